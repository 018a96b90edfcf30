/* Stand-in for the host workbench's storer: puts captured objects into the repository. */
package oracle.dbtools.migration.workbench.core;

import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;

public class MigrationStorer {
  private final PersistenceManager pm;

  /** A storer on the host's repository. */
  public MigrationStorer() {
    this(MigrationAddin.getPersistenceManager());
  }

  public MigrationStorer(PersistenceManager pm) {
    this.pm = pm;
  }

  /** Gives the object a new id, keeps it and returns it. */
  public PersistableObject storeObject(PersistableObject o) throws PersistenceException {
    return pm.store(o);
  }

  public PersistenceUtility getPersistenceUtility() {
    return new PersistenceUtility(pm);
  }
}
