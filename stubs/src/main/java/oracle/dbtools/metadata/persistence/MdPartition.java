/* Stand-in for the host workbench's partition bean, inside a table. */
package oracle.dbtools.metadata.persistence;

public class MdPartition extends SqlObject {
  public MdPartition(DBObjectId tableId) {
    super(tableId, null);
  }
}
