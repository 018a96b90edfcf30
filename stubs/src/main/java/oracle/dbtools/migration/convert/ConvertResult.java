/* Stand-in for the host workbench's result of converting one object. */
package oracle.dbtools.migration.convert;

import oracle.dbtools.metadata.persistence.PersistableObject;

public interface ConvertResult {
  PersistableObject getOriginal();

  PersistableObject[] getDerivedObjects();

  boolean maintainOrder();
}
