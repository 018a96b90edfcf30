/*
 * Stand-in for a Teradata server, which cannot be had here: an H2 in-memory database in MySQL mode holding the
 * DBC dictionary tables (resource standin/dbc.sql) and the user tables, behind a connection that rewrites the few
 * Teradata-only phrases the capture queries use and reports the Teradata version it stands for.
 */
package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.h2.tools.RunScript;

public class TeradataServer {
  private static final AtomicInteger s_count = new AtomicInteger();
  private static final String NAME = "(\"[^\"]+\"|\\w+)";
  private static final String FORMAT = "FORMAT\\s*'[^']*'";
  private static final Pattern[] PHRASES = {
    Pattern.compile("\\(NAMED\\s+" + NAME + "\\s*,\\s*" + FORMAT + "\\)\\s*(\\(NAMED\\s+" + NAME + "\\))", Pattern.CASE_INSENSITIVE),
    Pattern.compile("\\(NAMED\\s+" + NAME + "\\s*(,\\s*" + FORMAT + "\\s*)?\\)", Pattern.CASE_INSENSITIVE),
    Pattern.compile("\\(" + FORMAT + "\\)", Pattern.CASE_INSENSITIVE),
    Pattern.compile("^(\\s*)select\\s+unique\\b", Pattern.CASE_INSENSITIVE),
    Pattern.compile("TRANSLATE\\((.*?)\\s+USING\\s+\\w+\\s+WITH\\s+ERROR\\)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL),
  };
  private static final String[] REPLACEMENTS = { "$2", " AS $1", "", "$1select distinct", "$1" };

  /** A new, empty server for Teradata majorVersion, with its dictionary tables. */
  public static Connection start(int majorVersion) throws SQLException {
    Connection h2 = DriverManager.getConnection("jdbc:h2:mem:teradata" + s_count.incrementAndGet() + ";MODE=MySQL");
    try (Reader dbc = new InputStreamReader(TeradataServer.class.getResourceAsStream("dbc.sql"), StandardCharsets.UTF_8)) {
      RunScript.execute(h2, dbc);
    } catch (IOException e) {
      throw new SQLException(e);
    }
    return (Connection) wrap(Connection.class, h2, majorVersion);
  }

  /** The query as H2 takes it. */
  private static String rewrite(String sql) {
    for (int i = 0; i < PHRASES.length; i++) {
      sql = PHRASES[i].matcher(sql).replaceAll(REPLACEMENTS[i]);
    }
    return sql;
  }

  private static Object wrap(final Class<?> type, final Object target, final int majorVersion) {
    InvocationHandler handler = (proxy, method, args) -> {
      if (args != null && args.length > 0 && args[0] instanceof String
          && (method.getName().startsWith("prepare") || method.getName().startsWith("execute") || method.getName().equals("addBatch"))) {
        args[0] = rewrite((String) args[0]);
      }
      // A real Teradata server reports its own name and version; here both are fixed, the version
      // being the one start was given.
      if (method.getName().equals("getDatabaseMajorVersion")) {
        return majorVersion;
      }
      if (method.getName().equals("getDatabaseProductName")) {
        return "Teradata";
      }
      try {
        Object result = method.invoke(target, args);
        if (method.getReturnType() == Statement.class || method.getReturnType() == DatabaseMetaData.class) {
          return wrap(method.getReturnType(), result, majorVersion);
        }
        return result;
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }
    };
    return Proxy.newProxyInstance(TeradataServer.class.getClassLoader(), new Class<?>[] { type }, handler);
  }
}
