/* Stand-in for the host workbench's data move listener. */
package oracle.dbtools.migration.datamove.online;

public interface DataMoveAudience {
  /** Rows moved so far for a table; error is set when the move failed. */
  void report(String table, long rows, Exception error);
}
