/* Stand-in for the host workbench's data move coordinator: counts the rows each drone moved. */
package oracle.dbtools.migration.datamove;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataMoveMarshal {
  private final Map<String, Long> moved = new LinkedHashMap<String, Long>();

  public synchronized void addRowsMoved(String table, long rows) {
    moved.merge(table, rows, Long::sum);
  }

  public synchronized Map<String, Long> getRowsMoved() {
    return new LinkedHashMap<String, Long>(moved);
  }
}
