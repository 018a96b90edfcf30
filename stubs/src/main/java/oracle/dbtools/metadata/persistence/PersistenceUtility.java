/* Stand-in for the host workbench's repository look-ups: ids by container and name, null when absent. */
package oracle.dbtools.metadata.persistence;

import java.util.List;

public class PersistenceUtility {
  private final PersistenceManager pm;

  public PersistenceUtility(PersistenceManager pm) {
    this.pm = pm;
  }

  public CloseableIterator getTablesForSchemaId(DBObjectId schemaId) {
    return new CloseableIterator(pm.getObjects(MdTable.class, schemaId).iterator());
  }

  public DBObjectId getIdForSchema(DBObjectId catalogId, String name) {
    for (MdSchema s : pm.getObjects(MdSchema.class, catalogId)) {
      if (same(s.getName(), name)) {
        return s.getKey();
      }
    }
    return null;
  }

  public DBObjectId getIdForTable(DBObjectId schemaId, String name) {
    return find(pm.getObjects(MdTable.class, schemaId), name);
  }

  public DBObjectId getIdForColumn(DBObjectId tableId, String name) {
    return find(pm.getObjects(MdColumn.class, tableId), name);
  }

  private DBObjectId find(List<? extends PersistableObject> objects, String name) {
    for (PersistableObject o : objects) {
      String n = o instanceof MdTable ? ((MdTable) o).getTableName() : ((MdColumn) o).getColumnName();
      if (same(n, name)) {
        return o.getKey();
      }
    }
    return null;
  }

  /** Teradata names compare without case and padding. */
  private static boolean same(String a, String b) {
    return a != null && b != null && a.trim().equalsIgnoreCase(b.trim());
  }
}
