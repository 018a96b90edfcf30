/* Stand-in for the host workbench's list of the object types whose SQL goes to the platform translator. */
package oracle.dbtools.migration.convert;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.metadata.persistence.SqlObject;

public class ObjectTranslationList {
  private final List<Class<? extends SqlObject>> types = new ArrayList<Class<? extends SqlObject>>();

  protected void add(Class<? extends SqlObject> type) {
    types.add(type);
  }

  public List<Class<? extends SqlObject>> getObjectTypes() {
    return types;
  }
}
