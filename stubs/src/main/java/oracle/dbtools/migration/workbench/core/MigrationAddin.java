/* Stand-in for the host workbench's add-in: its repository and its migration settings. */
package oracle.dbtools.migration.workbench.core;

import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;

public class MigrationAddin {
  private static PersistenceManager s_pm = new PersistenceManager();
  private static final MigrationConfig s_config = new MigrationConfig();

  public static PersistenceManager getPersistenceManager() {
    return s_pm;
  }

  /** Starts a new, empty repository (a new migration project). */
  public static void setPersistenceManager(PersistenceManager pm) {
    s_pm = pm;
  }

  public static MigrationConfig getMigrationConfig() {
    return s_config;
  }
}
