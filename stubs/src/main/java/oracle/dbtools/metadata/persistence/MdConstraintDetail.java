/* Stand-in for the host workbench's constraint column or condition bean, inside a constraint. */
package oracle.dbtools.metadata.persistence;

public class MdConstraintDetail extends PersistableObject {
  private final int detailOrder;
  private DBObjectId columnId;
  private String refFlag;
  private String constraintText;

  public MdConstraintDetail(DBObjectId constraintId, int detailOrder) {
    super(constraintId);
    this.detailOrder = detailOrder;
  }

  public int getDetailOrder() {
    return detailOrder;
  }

  public DBObjectId getColumnId() {
    return columnId;
  }

  public void setColumnId(DBObjectId columnId) {
    this.columnId = columnId;
  }

  public String getRefFlag() {
    return refFlag;
  }

  public void setRefFlag(String refFlag) {
    this.refFlag = refFlag;
  }

  public String getConstraintText() {
    return constraintText;
  }

  public void setConstraintText(String constraintText) {
    this.constraintText = constraintText;
  }
}
