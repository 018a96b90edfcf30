/* Stand-in for the host workbench's index column bean, inside an index. */
package oracle.dbtools.metadata.persistence;

public class MdIndexDetail extends PersistableObject {
  private final DBObjectId columnId;
  private final int detailOrder;

  public MdIndexDetail(DBObjectId indexId, DBObjectId columnId, int detailOrder) {
    super(indexId);
    this.columnId = columnId;
    this.detailOrder = detailOrder;
  }

  public DBObjectId getColumnId() {
    return columnId;
  }

  public int getDetailOrder() {
    return detailOrder;
  }
}
