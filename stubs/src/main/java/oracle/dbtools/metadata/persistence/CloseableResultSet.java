/* Stand-in for the host workbench's query result holder: closes the result set with its statement. */
package oracle.dbtools.metadata.persistence;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CloseableResultSet {
  private final ResultSet rs;

  public CloseableResultSet(ResultSet rs) {
    this.rs = rs;
  }

  public ResultSet getResultSet() {
    return rs;
  }

  public void close() throws SQLException {
    rs.getStatement().close();
  }
}
