/* Stand-in for the host workbench's constraint bean, inside a table. */
package oracle.dbtools.metadata.persistence;

public class MdConstraint extends PersistableObject {
  private String language;
  private String name;
  private String constraintType;
  private String comments;
  private DBObjectId reftableId;

  public MdConstraint(DBObjectId tableId, String language) {
    super(tableId);
    this.language = language;
  }

  public DBObjectId getTableId() {
    return getContainerId();
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getConstraintType() {
    return constraintType;
  }

  public void setConstraintType(String constraintType) {
    this.constraintType = constraintType;
  }

  public String getComments() {
    return comments;
  }

  public void setComments(String comments) {
    this.comments = comments;
  }

  public DBObjectId getReftableId() {
    return reftableId;
  }

  public void setReftableId(DBObjectId reftableId) {
    this.reftableId = reftableId;
  }
}
