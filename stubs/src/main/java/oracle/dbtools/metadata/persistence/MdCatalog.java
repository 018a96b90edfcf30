/* Stand-in for the host workbench's catalog bean, inside a connection. */
package oracle.dbtools.metadata.persistence;

public class MdCatalog extends PersistableObject {
  private String catalogName;
  private String dummyFlag;

  public MdCatalog(DBObjectId connectionId) {
    super(connectionId);
  }

  public String getCatalogName() {
    return catalogName;
  }

  public void setCatalogName(String catalogName) {
    this.catalogName = catalogName;
  }

  public String getDummyFlag() {
    return dummyFlag;
  }

  public void setDummyFlag(String dummyFlag) {
    this.dummyFlag = dummyFlag;
  }
}
