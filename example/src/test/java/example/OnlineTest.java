/*
 * Runs the online path end to end. capture starts a Teradata server for one major version and
 * loads testdata/teradata.sql into it with H2's RunScript. It then gets the plugin's provider over
 * that connection and captures the named databases through Host. The capture tests render the
 * model with OfflineTest.model and match fixed text. The move tests convert the captured model
 * with ModelConverter, send rows to an Oracle target through Host.moveOnline and match the printed
 * report. move reads the provider and model that capture stored in fields, so each move test calls
 * capture first.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.convert.ModelConverter;
import oracle.dbtools.migration.workbench.core.AbstractMigrationPlugin;
import oracle.dbtools.migration.workbench.plugin.teradata.Teradata12CapturerImpl;
import oracle.dbtools.migration.workbench.plugin.teradata.Teradata12Provider;
import oracle.dbtools.migration.workbench.plugin.teradata.Teradata13CapturerImpl;

import org.h2.tools.RunScript;
import org.junit.Test;

import standin.OracleTarget;
import standin.TeradataServer;

/** The online capture and data move on the Teradata stand-in loaded with testdata/teradata.sql. */
public class OnlineTest {
  /**
   * Set by capture and read by move; JUnit 4 makes a new instance for each test method, so these
   * never carry over between tests.
   */
  private Teradata12Provider provider;
  private PersistenceManager captured;

  /**
   * version chooses both the plugin, through Host.pick, and the server started for it; dbs are
   * passed on as the list of databases to capture.
   */
  private AbstractMigrationPlugin capture(int version, String... dbs) throws Exception {
    AbstractMigrationPlugin plugin = Host.pick(version);
    Connection teradata = TeradataServer.start(version);
    try (Reader sql = new FileReader("testdata/teradata.sql")) {
      // The script runs on the same connection the provider captures from, so the schema and rows
      // exist before the capture starts.
      RunScript.execute(teradata, sql);
    }
    // The cast gives access to getCapturer; a provider of any other class fails here with
    // ClassCastException.
    provider = (Teradata12Provider) plugin.getProvider(teradata);
    captured = Host.captureOnline(provider, Arrays.asList(dbs));
    return plugin;
  }

  @Test
  public void version12CapturesThroughThe12Capturer() throws Exception {
    // The name is given in lower case, yet the model below is expected to show schema SHOP.
    capture(12, "shop");
    // Teradata12Provider chooses by the connection's major version: 12 is below 13, so the plain
    // capturer. The exact class is compared because Teradata13CapturerImpl is assigned to a
    // Teradata12CapturerImpl field and so is a subclass.
    assertEquals(Teradata12CapturerImpl.class, provider.getCapturer().getClass());
    String m = OfflineTest.model(captured);
    // Each column line gives name, type(precision,scale), nullability, default and the captured
    // properties. TERADATA_CHECK_DATE_DEFAULT is the key that Teradata13Converter uses to turn the
    // DATE default into SYSDATE.
    assertTrue(m, m.startsWith("schema SHOP\n  table CUSTOMER\n"
        + "    column CUST_ID INTEGER(4,0) nullable N default null {TERADATA_DUMPLENDECODE=4, TERADATA_COLUMNFORMAT=-(10)9, TERADATA_MAXLENGTH=4}\n"
        + "    column NAME CHARVARYINGLATIN(60,0) nullable Y default null {TERADATA_DUMPLENDECODE=60, TERADATA_COLUMNFORMAT=X(60), TERADATA_MAXLENGTH=60}\n"
        + "    column SINCE DATE(4,0) nullable Y default DATE {TERADATA_DUMPLENDECODE=10, TERADATA_CHECK_DATE_DEFAULT=DATE, TERADATA_COLUMNFORMAT=YYYY-MM-DD, TERADATA_MAXLENGTH=4}\n"));
    // Check constraints carry TERADATA_CHECKCONSTRAINT=needconverting, the key on which the
    // converter switches their language to OracleSQL.
    assertTrue(m, m.contains("    index CUST_NAME_UX UNIQUE [NAME]\n"
        + "    constraint CUSTOMER_K1 PK [CUST_ID] [TERADATALANG]\n"
        + "    constraint CUSTOMER_C1 CHECK [] RATING BETWEEN 1 AND 5 [TERADATALANG] {TERADATA_CHECKCONSTRAINT=needconverting}\n"));
    // TAKEN is the interval column whose values the move test later expects as INTERVAL DAY TO
    // SECOND literals.
    assertTrue(m, m.contains("    column TAKEN DAYSECOND(2,6) nullable Y default null {TERADATA_DUMPLENDECODE=16, TERADATA_MAXLENGTH=12}\n"));
    // ORDERS has both a PRIMARY index and a PK constraint named PK_ORDERS. The trigger is matched
    // only up to the start of its source.
    assertTrue(m, m.contains("    index PK_ORDERS PRIMARY [ORDER_ID]\n"
        + "    constraint PK_ORDERS PK [ORDER_ID] [TERADATALANG]\n"
        + "    constraint ORDERS_FK1 FOREIGN KEY [CUST_ID] references SHOP.CUSTOMER [CUST_ID] [TERADATALANG]\n"
        + "    constraint ORDERS_C1 CHECK [] ORDER_ID > 0 [TERADATALANG] {TERADATA_CHECKCONSTRAINT=needconverting}\n"
        + "    constraint CHK_AMOUNT CHECK [] AMOUNT >= 0 [TERADATALANG] {TERADATA_CHECKCONSTRAINT=needconverting}\n"
        + "    trigger TRG_ORDERS_LOG on I: CREATE TRIGGER SHOP.TRG_ORDERS_LOG"));
    // Views and procedures sit at schema level with two-space indent, and their Teradata source is
    // kept as captured.
    assertTrue(m, m.contains("  view V_BIG_ORDERS: REPLACE VIEW SHOP.V_BIG_ORDERS AS SELECT ORDER_ID, AMOUNT FROM SHOP.ORDERS WHERE AMOUNT > 100;\n"
        + "  PROCEDURE ADD_ORDER: REPLACE PROCEDURE SHOP.ADD_ORDER("));
    // Only shop was asked for, so nothing of the GEO database may appear.
    assertTrue(m, !m.contains("GEO"));
    // ARCHIVE.ORDERS' checks stay out of SHOP.ORDERS
    assertFalse(m, m.contains("ORDER_ID < 0"));
  }

  @Test
  public void version13CapturesPeriodAndGeometry() throws Exception {
    // Major version 13 gives Teradata13CapturerImpl, which tags PERIOD and geometry columns with
    // their own needconverting keys.
    capture(13, "GEO");
    assertEquals(Teradata13CapturerImpl.class, provider.getCapturer().getClass());
    String m = OfflineTest.model(captured);
    // The geometry column arrives as USERDEFINEDTYPE(16000,0); on the TERADATA_ST_GEOMETRY_COLUMN
    // key the converter retypes it to SDO_GEOMETRY.
    assertTrue(m, m.contains("    column OPEN_PERIOD PERIODDATE(64,0) nullable Y default null {TERADATA_PERIOD_COLUMN=needconverting, TERADATA_DUMPLENDECODE=64, TERADATA_MAXLENGTH=8}\n"
        + "    column SHAPE USERDEFINEDTYPE(16000,0) nullable Y default null {TERADATA_ST_GEOMETRY_COLUMN=needconverting, TERADATA_DUMPLENDECODE=16000, TERADATA_MAXLENGTH=16000}\n"
        + "    constraint SITES_K1 PK [SITE_ID] [TERADATALANG]\n"));
  }

  /**
   * Converts the model stored by the last capture, moves rows from the provider's connection to
   * target, and returns what Host.moveOnline printed.
   */
  private String move(AbstractMigrationPlugin plugin, Connection target) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Both the captured model and its converted form come from the same capture, so they describe
    // the same objects.
    Host.moveOnline(plugin, provider.getConnection(), captured, ModelConverter.convert(plugin, captured), target,
        new PrintStream(out, true));
    // toString decodes the bytes with the platform default charset.
    return out.toString();
  }

  @Test
  public void intervalRowsReachTheTargetThroughTheCasts() throws Exception {
    String out = move(capture(12, "SHOP"), OracleTarget.start());
    // Row 12 shows that nulls pass through as null in every nullable column.
    assertTrue(out, out.contains("SHOP.ORDERS: 3 rows moved\n"
        + "  10 | 1 | 250.50 | INTERVAL '1 02:03:04.5' DAY TO SECOND | 2024-06-01 12:00:00\n"
        + "  11 | 2 | 99.99 | INTERVAL '0 00:45:00' DAY TO SECOND | 2024-06-02 08:30:00\n"
        + "  12 | null | null | null | null\n"));
    // Only the first CUSTOMER row is matched.
    assertTrue(out, out.contains("SHOP.CUSTOMER: 2 rows moved\n  1 | Ada | 2020-05-01 00:00:00 | 5\n"));
  }

  @Test
  public void geometryGoesInThroughSdoGeometry() throws Exception {
    final Connection oracle = OracleTarget.start();
    final List<String> prepared = new ArrayList<String>();
    // A dynamic proxy records the SQL of each prepareStatement call and forwards every call
    // unchanged to the Oracle connection.
    Connection target = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
        (proxy, method, args) -> {
          if (method.getName().equals("prepareStatement")) {
            // Every prepareStatement overload of Connection takes the SQL string as its first
            // argument.
            prepared.add((String) args[0]);
          }
          return method.invoke(oracle, args);
        });
    String out = move(capture(13, "GEO"), target);
    // Exactly one statement is prepared. Its SHAPE parameter is wrapped in SDO_GEOMETRY(?), so the
    // value sent is turned into a geometry by the target, while OPEN_PERIOD is bound directly.
    assertEquals(Arrays.asList("INSERT INTO GEO.SITES(SITE_ID, OPEN_PERIOD, SHAPE) VALUES (?, ?, SDO_GEOMETRY(?))"), prepared);
    // The period prints as a pair of dates and the geometry as the text POINT (10 20).
    assertTrue(out, out.contains("GEO.SITES: 2 rows moved\n  1 | ('2024-01-01', '2024-12-31') | POINT (10 20)\n  2 | null | null\n"));
  }
}
