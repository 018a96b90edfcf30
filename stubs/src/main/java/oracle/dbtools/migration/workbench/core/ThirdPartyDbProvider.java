/* Stand-in for the host workbench's online source: a connection whose objects are captured into the storer. */
package oracle.dbtools.migration.workbench.core;

import java.sql.Connection;

import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;

public abstract class ThirdPartyDbProvider {
  private final Connection connection;
  private MigrationStorer storer = new MigrationStorer();

  protected ThirdPartyDbProvider(Connection connection) {
    this.connection = connection;
  }

  public Connection getConnection() {
    return connection;
  }

  public MigrationStorer getStorer() {
    return storer;
  }

  public void setStorer(MigrationStorer storer) {
    this.storer = storer;
  }

  public abstract void captureObjects(String objectType, CaptureContext context, MigrationObjectFilter filter)
      throws PersistenceException, CaptureException;
}
