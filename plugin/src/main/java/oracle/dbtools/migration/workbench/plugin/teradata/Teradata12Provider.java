package oracle.dbtools.migration.workbench.plugin.teradata;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;

/**
 * Online source for a Teradata connection: captures through Teradata13CapturerImpl when the
 * server's major version is 13 or more, else through Teradata12CapturerImpl.
 */
public class Teradata12Provider extends ThirdPartyDbProvider {
  private Teradata12CapturerImpl capturer = null;

  public Teradata12Provider(Connection conn) {
    super(conn);
  }

  /**
   * Made on first use, over the storer the host has set by then.
   */
  public Teradata12CapturerImpl getCapturer() throws SQLException {
    if (capturer == null) {
      // The server version is read only on the first call; every later call reuses the capturer
      // chosen here.
      if (getConnection().getMetaData().getDatabaseMajorVersion() >= 13)
        capturer = new Teradata13CapturerImpl(getStorer(), getConnection());
      else
        capturer = new Teradata12CapturerImpl(getStorer(), getConnection());
    }
    return capturer;
  }

  public void captureObjects(String objectType, CaptureContext context, MigrationObjectFilter filter) throws CaptureException {
    try {
      getCapturer().captureObjects(objectType, context, filter);
    } catch (SQLException e) {
      // A metadata failure while choosing the capturer, or a SQL failure during capture, reaches
      // the caller only as a CaptureException.
      throw new CaptureException(e);
    }
  }
}
