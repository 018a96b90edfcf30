/* Stand-in for the host workbench's common part of objects that carry native SQL in a language. */
package oracle.dbtools.metadata.persistence;

public abstract class SqlObject extends PersistableObject {
  private String language;
  private String nativeSql;
  private String comments;
  private String createdBy;

  protected SqlObject(DBObjectId containerId, String language) {
    super(containerId);
    this.language = language;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public String getNativeSql() {
    return nativeSql;
  }

  public void setNativeSql(String nativeSql) {
    this.nativeSql = nativeSql;
  }

  public String getComments() {
    return comments;
  }

  public void setComments(String comments) {
    this.comments = comments;
  }

  public String getCreatedBy() {
    return createdBy;
  }

  public void setCreatedBy(String createdBy) {
    this.createdBy = createdBy;
  }
}
