/* Stand-in for the host workbench's table bean, inside a schema. */
package oracle.dbtools.metadata.persistence;

public class MdTable extends PersistableObject {
  private final String tableName;
  private final String qualifiedName;
  private String createdBy;

  public MdTable(DBObjectId schemaId, String tableName, String qualifiedName) {
    super(schemaId);
    this.tableName = tableName;
    this.qualifiedName = qualifiedName;
  }

  public String getTableName() {
    return tableName;
  }

  public String getQualifiedName() {
    return qualifiedName;
  }

  public String getCreatedBy() {
    return createdBy;
  }

  public void setCreatedBy(String createdBy) {
    this.createdBy = createdBy;
  }
}
