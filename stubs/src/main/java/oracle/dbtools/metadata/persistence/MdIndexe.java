/* Stand-in for the host workbench's index bean, inside a table. */
package oracle.dbtools.metadata.persistence;

public class MdIndexe extends PersistableObject {
  private String indexName;
  private String indexType;
  private String createdBy;

  public MdIndexe(DBObjectId tableId) {
    super(tableId);
  }

  public DBObjectId getTableId() {
    return getContainerId();
  }

  public String getIndexName() {
    return indexName;
  }

  public void setIndexName(String indexName) {
    this.indexName = indexName;
  }

  public String getIndexType() {
    return indexType;
  }

  public void setIndexType(String indexType) {
    this.indexType = indexType;
  }

  public String getCreatedBy() {
    return createdBy;
  }

  public void setCreatedBy(String createdBy) {
    this.createdBy = createdBy;
  }
}
