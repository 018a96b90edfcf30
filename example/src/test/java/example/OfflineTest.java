/*
 * Captures testdata/capture through Host.captureOffline, with the plug-in Host.pick chooses for a
 * version, and compares the text of Host.printModel with expected lines. The tests cover version
 * 13 and version 12 captures, rows that cannot be placed in the model, a database missing from the
 * capture directory, and the model after ModelConverter.convert.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.convert.ModelConverter;
import oracle.dbtools.migration.workbench.core.AbstractMigrationPlugin;

import org.junit.Test;

/** The offline capture of testdata/capture and its convert. */
public class OfflineTest {
  static final String CAPTURE = "testdata/capture";
  /**
   * Collects the capture's messages. JUnit builds a new instance per test, so each test sees only
   * its own.
   */
  private final ByteArrayOutputStream console = new ByteArrayOutputStream();

  private PersistenceManager capture(AbstractMigrationPlugin plugin, String... dbs) throws Exception {
    return Host.captureOffline(plugin.getOfflineCapturer(), CAPTURE, Arrays.asList(dbs), new PrintStream(console, true));
  }

  static String model(PersistenceManager pm) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Host.printModel(pm, new PrintStream(out, true));
    return out.toString();
  }

  @Test
  public void version13CapturesBothDatabases() throws Exception {
    String m = model(capture(Host.pick(13), "HR", "SALES"));
    // Each column line shows type(precision,scale), nullable flag, default and sorted additional
    // properties.
    assertTrue(m, m.contains("schema HR\n  table EMPLOYEE\n"
        + "    column EMP_ID INTEGER(4,0) nullable N default null {TERADATA_DUMPLENDECODE=4, TERADATA_MAXLENGTH=4}\n"
        + "    column NAME CHARVARYINGUNICODE(120,0) nullable Y default null {TERADATA_DUMPLENDECODE=120, TERADATA_MAXLENGTH=120}\n"
        + "    column SALARY DECIMAL(10,2) nullable Y default 0 {TERADATA_DUMPLENDECODE=4, TERADATA_MAXLENGTH=10}\n"
        + "    column HIRED DATE(4,0) nullable Y default DATE {TERADATA_CHECK_DATE_DEFAULT=DATE, TERADATA_DUMPLENDECODE=10, TERADATA_MAXLENGTH=4}\n"
        + "    column START_TIME ANSITIME(6,6) nullable Y default CURRENT TIME(6) {TERADATA_CHECK_TIME_DEFAULT=CURRENT TIME(6), TERADATA_DUMPLENDECODE=26, TERADATA_MAXLENGTH=6}\n"
        + "    column STAY PERIODDATE(64,0) nullable Y default null {TERADATA_PERIOD_COLUMN=needconverting, TERADATA_DUMPLENDECODE=64, TERADATA_MAXLENGTH=8}\n"
        + "    column LOCATION ST_GEOMETRY(16000,0) nullable Y default null {TERADATA_DUMPLENDECODE=16000, TERADATA_MAXLENGTH=16000}\n"
        + "    index EMP_HIRED_IX N [HIRED, NAME] {INDEX_TYPE=S}\n"
        + "    constraint EMP_NAME_UQ UNIQUE [NAME] [TERADATALANG]\n"
        + "    constraint PK_EMPLOYEE PK [EMP_ID] [TERADATALANG]\n"
        + "    constraint CHK_SALARY CHECK [] SALARY > 0 [TERADATALANG] {TERADATA_CHECKCONSTRAINT=needconverting}\n"
        + "    constraint EMPLOYEE_C1 CHECK [] EMP_ID > 0 [TERADATALANG] {TERADATA_CHECKCONSTRAINT=needconverting}\n"
        + "    trigger TRG_EMP_AUDIT on I: CREATE TRIGGER HR.TRG_EMP_AUDIT"));
    assertTrue(m, m.contains("  view V_EMPLOYEE: REPLACE VIEW HR.V_EMPLOYEE AS SELECT EMP_ID, NAME FROM HR.EMPLOYEE;\n"
        + "  PROCEDURE RAISE_SALARY: REPLACE PROCEDURE HR.RAISE_SALARY("));
    assertTrue(m, m.contains("    column TAKEN DAYSECOND(2,6) nullable Y default null {TERADATA_DUMPLENDECODE=19, TERADATA_MAXLENGTH=2}\n"));
    assertTrue(m, m.contains("    constraint PK_ORDERS PK [ORDER_ID] [TERADATALANG]\n"
        + "    constraint FK_ORDERS_EMP FOREIGN KEY [EMP_ID] references HR.EMPLOYEE [EMP_ID] [TERADATALANG]\n"
        + "    constraint ORDERS_C1 CHECK [] AMOUNT >= 0 [TERADATALANG] {TERADATA_CHECKCONSTRAINT=needconverting}\n"
        + "    partition SALES.ORDERS.PARTITION_1: PARTITION BY RANGE_N(ORDERED"));
  }

  @Test
  public void version12CapturesOneDatabaseAtATime() throws Exception {
    String m = model(capture(Host.pick(12), "SALES"));
    // SALES alone leaves out HR, and the foreign key to HR.EMPLOYEE is dropped with it.
    assertFalse(m, m.contains("HR"));
    // the referenced table was not captured: no foreign key
    assertFalse(m, m.contains("FOREIGN KEY"));
    assertTrue(m, m.contains("    constraint PK_ORDERS PK"));
    m = model(capture(Host.pick(12), "HR"));
    // With version 12, STAY reads as PD(8,0), where version 13 gives PERIODDATE(64,0).
    assertTrue(m, m.contains("    column STAY PD(8,0) nullable Y default null {TERADATA_DUMPLENDECODE=8,"));
    assertTrue(m, m.contains("    column LOCATION ST_GEOMETRY(16000,0) nullable Y default null "
        + "{TERADATA_ST_GEOMETRY_COLUMN=needconverting, TERADATA_DUMPLENDECODE=-2, TERADATA_MAXLENGTH=16000}"));
  }

  @Test
  public void rowsThatCannotBePlacedAreSkippedAndSharedNamesKeptApart() throws Exception {
    // OPS, LOGS and HR are captured together into one repository.
    String m = model(capture(Host.pick(12), "OPS", "LOGS", "HR"));
    // OPS: a column with no LENGTH, an index on a table not captured, two tables with a two-column key of the same
    // name; LOGS: a foreign key to a table with no key; HR.EMPLOYEE's trigger stays off OPS.EMPLOYEE
    assertTrue(m, m.contains("    column GRADE INTEGER(null,0) nullable Y default null {TERADATA_DUMPLENDECODE=4}\n"
        + "  table SHIFT\n"));
    assertTrue(m, m.contains("    index SHIFT_SITE_IX N [SITE_ID] {INDEX_TYPE=S}\n"
        + "    constraint PK_KEY PK [SHIFT_ID, SITE_ID] [TERADATALANG]\n"));
    // The second table's key of the same name is stored as PK_KEY7.
    assertTrue(m, m.contains("    constraint PK_KEY7 PK [SITE_ID, SHIFT_ID] [TERADATALANG]\n"));
    assertTrue(m, m.contains("    constraint ENTRY_C1 CHECK [] ENTRY_ID > 0"));
    // Splitting on the trigger name yields one piece more than its number of occurrences, so this
    // asserts exactly one.
    assertEquals(m, 1, m.split("trigger TRG_EMP_AUDIT").length - 1);
  }

  @Test
  public void databaseNotInTheFolderCapturesNothing() throws Exception {
    PersistenceManager pm = capture(Host.pick(13), "NOPE");
    // An absent database leaves no schema in the repository.
    assertEquals(0, pm.getObjects(MdSchema.class, null).size());
    assertTrue(console.toString().contains("Database NOPE is not in the capture: nothing captured"));
  }

  @Test
  public void convertMapsTypesDefaultsAndRules() throws Exception {
    AbstractMigrationPlugin plugin = Host.pick(13);
    PersistenceManager captured = capture(plugin, "HR", "SALES");
    String m = model(ModelConverter.convert(plugin, captured));
    assertTrue(m, m.contains("    column EMP_ID NUMBER(10,0) nullable N"));
    assertTrue(m, m.contains("    column NAME NVARCHAR2(120,null)"));
    assertTrue(m, m.contains("    column HIRED DATE(null,null) nullable Y default SYSDATE"));
    assertTrue(m, m.contains("    column START_TIME TIMESTAMP(6,null) nullable Y default SYSTIMESTAMP"));
    assertTrue(m, m.contains("    column STAY VARCHAR2(64,null)"));
    assertTrue(m, m.contains("    column LOCATION SDO_GEOMETRY(null,null)"));
    // CURRENT_TIMESTAMP is turned by the default value rules, not by the converter
    assertTrue(m, m.contains("    column ORDERED TIMESTAMP(6,null) nullable Y default SYSTIMESTAMP"));
    // TAKEN becomes an interval type whose precision and scale are unset.
    assertTrue(m, m.contains("    column TAKEN INTERVAL DAY(9) TO SECOND(6)(null,null)"));
    assertTrue(m, m.contains("    constraint CHK_SALARY CHECK [] SALARY > 0 [OracleSQL]"));
    assertTrue(m, m.contains("  view V_EMPLOYEE: /* not translated: "));
    // the captured model is left as it was
    assertTrue(model(captured).contains("    column HIRED DATE(4,0) nullable Y default DATE"));
  }
}
