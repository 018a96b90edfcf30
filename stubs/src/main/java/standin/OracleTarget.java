/*
 * Stand-in for the Oracle target database of the online data move: an H2 in-memory database in Oracle mode that
 * knows SDO_GEOMETRY as a type holding the geometry text and as a function of that name.
 */
package standin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

public class OracleTarget {
  private static final AtomicInteger s_count = new AtomicInteger();

  public static Connection start() throws SQLException {
    Connection conn = DriverManager.getConnection("jdbc:h2:mem:oracle" + s_count.incrementAndGet() + ";MODE=Oracle");
    try (Statement st = conn.createStatement()) {
      // Oracle's SDO_GEOMETRY is an object type, here only text.
      st.execute("CREATE DOMAIN SDO_GEOMETRY AS VARCHAR(32000)");
      st.execute("CREATE ALIAS SDO_GEOMETRY FOR 'standin.OracleTarget.sdoGeometry'");
    }
    return conn;
  }

  /** SDO_GEOMETRY(text): the geometry, kept as its text. */
  public static String sdoGeometry(String text) {
    return text;
  }
}
