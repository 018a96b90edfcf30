/*
 * Tests Teradata12Plugin and Teradata13Plugin without a database. It covers version matching and
 * platform masks, identifier quoting and name truncation, and SQL*Loader field specs and field
 * references. It also checks the BTEQ export and convert commands written for an offline move, and
 * the offline capture scripts generated for shell or batch. col builds bare columns and read reads
 * generated files; TeradataPreferencePanelTest reuses both.
 */
package oracle.dbtools.migration.workbench.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.migration.datamove.offline.Offline3rdPartyPrintStream;
import oracle.dbtools.migration.workbench.core.MigrationPlugin.PluginSupportLevel;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TeradataPluginTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private final Teradata12Plugin p12 = new Teradata12Plugin();
  private final Teradata13Plugin p13 = new Teradata13Plugin();

  @Test
  public void eachPluginPrefersOnlyItsOwnVersion() {
    // Each plugin answers PREFERRED only for its own major version. It gives NONE for the other
    // version, for 14, and for another platform name.
    assertEquals(PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION, p12.getPlatformSupportLevel("Teradata", 12, 0, null));
    assertEquals(PluginSupportLevel.SUPPORT_LEVEL_NONE, p12.getPlatformSupportLevel("Teradata", 13, 0, null));
    assertEquals(PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION, p13.getPlatformSupportLevel("Teradata", 13, 0, null));
    assertEquals(PluginSupportLevel.SUPPORT_LEVEL_NONE, p13.getPlatformSupportLevel("Teradata", 12, 0, null));
    assertEquals(PluginSupportLevel.SUPPORT_LEVEL_NONE, p13.getPlatformSupportLevel("Teradata", 14, 0, null));
    assertEquals(PluginSupportLevel.SUPPORT_LEVEL_NONE, p12.getPlatformSupportLevel("DB2", 12, 0, null));
    // The two plugins report different platform masks.
    assertEquals(8192, p13.getPlatformMask());
    assertEquals(4096, p12.getPlatformMask());
  }

  @Test
  public void quoteNamesAndFileNames() {
    // quote wraps each dot-separated part in double quotes and leaves a part that is already
    // quoted as it is; null gives null.
    assertEquals("\"EMP\"", p12.quote("EMP"));
    assertEquals("\"DB\".\"EMP\"", p12.quote("DB.EMP"));
    assertEquals("\"DB\".EMP", p12.quote("\"DB\".EMP"));
    assertNull(p12.quote(null));
    // The quoter from getQuoter applies the same TeradataMachine.quote rule.
    assertEquals("\"DB\".\"T\"", p13.getQuoter().quote("DB.T"));
    // The input has 32 characters; trunk30 keeps the first 30, ending at Z1, and leaves shorter
    // names whole.
    assertEquals("NL_ABCDEFGHIJKLMNOPQRSTUVWXYZ1", p12.trunk30("NL_ABCDEFGHIJKLMNOPQRSTUVWXYZ123"));
    assertEquals("NL_X", p12.trunk30("NL_X"));
    // Space, slash, backslash and $ each become _ and .dat is appended; the second argument has no
    // effect on the result.
    assertEquals("DB.my_tab_a_b_c.dat", p12.createDataFileName("DB.my tab/a\\b$c", "ignored"));
  }

  @Test
  public void providerWhereNothingListensFails() {
    try {
      // Nothing listens on port 1, so the connect fails and must surface as
      // MigrationPluginException; fail covers a normal return.
      p12.getProvider("jdbc:teradata://localhost/DBS_PORT=1,LOGINTIMEOUT=5", "u", "p");
      fail();
    } catch (MigrationPluginException e) {
      // the driver's SQLException, wrapped
    }
  }

  /**
   * Nullability is stored as the string Y or N; object id and position are fixed at 1.
   */
  static MdColumn col(String name, String type, Integer precision, Integer scale, boolean nullable) {
    MdColumn c = new MdColumn(new DBObjectId(1), name, 1);
    c.setColumnType(type);
    c.setPrecision(precision);
    c.setScale(scale);
    c.setNullable(nullable ? "Y" : "N");
    return c;
  }

  private String field(Teradata12Plugin p, String type, Integer precision, Integer scale, boolean nullable) {
    MdColumn c = col("X", type, precision, scale, nullable);
    // The same column serves as source and target, as happens when a column keeps its type.
    return p.formatSQLLoaderColumn(c, c);
  }

  @Test
  public void loaderFieldsOfTheBteqPath() {
    // DECIMAL gets an external length of precision plus 2: 10 gives 12, 19 gives 21, and null
    // precision gives 2. A nullable column adds NULLIF on its NL_ indicator field.
    assertEquals("DECIMAL EXTERNAL(12) NULLIF NL_X='Y'", field(p12, "DECIMAL", 10, 2, true));
    assertEquals("INTEGER(4)", field(p12, "INTEGER", 4, 0, false));
    assertEquals("DECIMAL EXTERNAL(21)", field(p12, "BIGINTEGER", 19, 0, false));
    // DATE is read as 10 characters and turned into a date by TO_DATE on the field value.
    assertEquals("CHAR(10) \"TO_DATE(:X,  'YYYY-MM-DD')\"", field(p12, "DATE", 4, 0, false));
    // Interval types are read as plain CHAR of widths fixed per type.
    assertEquals("CHAR(19)", field(p12, "DAYSECOND", 2, 6, false));
    assertEquals("CHAR(12)", field(p12, "DAY", 2, 0, false));
    assertEquals("CHAR(12)", field(p12, "HOUR", 3, 0, false));
    assertEquals("CHAR(18)", field(p12, "MINUTETOSECOND", 2, 6, false));
    assertEquals("CHAR(6)", field(p12, "YEARMONTH", 2, 0, false));
    assertEquals("CHAR(7)", field(p12, "MONTH", 4, 0, false));
    // A LOB is read from the file named in its X_FILE field.
    assertEquals("LOBFILE(X_FILE) TERMINATED BY EOF NULLIF NL_X='Y'", field(p12, "BYTELARGEOBJECT", 100, 0, true));
    // A fixed Unicode column of precision 20 is read as CHAR(10).
    assertEquals("CHAR(10)", field(p12, "CHARFIXEDUNICODE", 20, 0, false));
    // In SQL*Loader's VARCHARC, the 6 is the length of the character-count prefix.
    assertEquals("VARCHARC(6)", field(p12, "CHARVARYINGLATIN", 20, 0, false));
    // The 12 plugin has no rule for PERIODDATE and gives this marker text, while the 13 plugin
    // reads it as CHAR(64).
    assertEquals("XXX(PERIODDATE)XXX", field(p12, "PERIODDATE", 64, 0, false));
    assertEquals("CHAR(64) NULLIF NL_X='Y'", field(p13, "PERIODDATE", 64, 0, true));
    assertEquals("VARCHARC(6)", field(p13, "MBR", 256, 0, false));
    // Geometry is loaded through an expression over the bound filler GEO_X, which
    // maybeQuoteSqlldrFieldReference declares.
    assertEquals("EXPRESSION \"SDO_GEOMETRY(:GEO_X)\"", field(p13, "ST_GEOMETRY", null, null, true));
    assertEquals("INTEGER(2)", field(p13, "SMALLINT", 2, 0, false));
    assertEquals("DECIMAL EXTERNAL(2)", field(p12, "DECIMAL", null, null, false));
  }

  @Test
  public void bteqExportAndConvertNameTheSameFile() throws Exception {
    File dir = tmp.newFolder();
    Offline3rdPartyPrintStream ps = p12.getOffline3rdPartyPrintStream(dir.getPath(), "master.sh");
    ps.startDatabase("Teradata", "DB");
    // The table name holds a space; both the BTEQ export and the master script's convert step must
    // use the sanitized name DB.MY_TAB.
    assertTrue(p12.getDataExportCommmand("DB.MY TAB", new MdColumn[] { col("ID", "INTEGER", 4, 0, false) }, "DB.MY TAB.DAT", ps));
    ps.endDatabase();
    assertTrue(read(dir, "unload_script.bteq").startsWith(".EXPORT INDICDATA FILE = data/DB.MY_TAB.exp\n"));
    assertTrue(read(dir, "master.sh").contains("java -jar convertdata.jar data/DB.MY_TAB.csv data/DB.MY_TAB.exp data/DB.MY_TAB.dat\n"));
  }

  @Test
  public void loaderFieldReferences() {
    MdColumn lob = col("DOC", "BYTELARGEOBJECT", 100, 0, true);
    // A nullable column is preceded by an NL_ indicator filler, and a LOB also by its _FILE name
    // filler.
    assertEquals("NL_DOC FILLER CHAR(1),\nDOC_FILE FILLER VARCHARC(6),\nDOC", p12.maybeQuoteSqlldrFieldReference(lob, lob));
    MdColumn id = col("ID", "INTEGER", 4, 0, false);
    assertEquals("ID", p12.maybeQuoteSqlldrFieldReference(id, id));
    MdColumn geo = col("G", "ST_GEOMETRY", null, null, true);
    MdColumn target = col("G", "SDO_GEOMETRY", null, null, true);
    // Geometry gets a BOUNDFILLER, so the expression in formatSQLLoaderColumn can read the value.
    assertEquals("NL_G FILLER CHAR(1),\nGEO_G BOUNDFILLER VARCHARC(6),\nG", p13.maybeQuoteSqlldrFieldReference(geo, target));
    MdColumn longName = col("A_VERY_LONG_COLUMN_NAME_OF_30_C", "INTEGER", 4, 0, true);
    // The name has 31 characters. NL_ plus the first 27 gives a 30-character indicator, and the
    // NULLIF below uses the same truncated name.
    assertEquals("NL_A_VERY_LONG_COLUMN_NAME_OF_ FILLER CHAR(1),\nA_VERY_LONG_COLUMN_NAME_OF_30_C",
        p12.maybeQuoteSqlldrFieldReference(longName, longName));
    assertEquals("INTEGER(4) NULLIF NL_A_VERY_LONG_COLUMN_NAME_OF_='Y'", p12.formatSQLLoaderColumn(longName, longName));
  }

  @Test
  public void captureScriptsOfEachVersion() throws Exception {
    File sh = tmp.newFolder("sh");
    // Format 2 writes startDump.sh and format 1 writes startDump.bat; the array lists the files
    // written.
    assertArrayEquals(new String[] { "startDump.sh", "extract.bteq", "teradata.ocp" },
        p12.getOfflineCapturer().generateScripts(sh.getPath(), 2));
    // Only the 13 extract query reads COLUMNUDTNAME.
    assertFalse(read(sh, "extract.bteq").contains("COLUMNUDTNAME"));
    assertTrue(read(sh, "startDump.sh").contains("extract.bteq"));
    assertTrue(read(sh, "teradata.ocp").contains("INDCONSTR_FILE="));

    File bat = tmp.newFolder("bat");
    Files.write(new File(bat, "teradata.ocp").toPath(), "mine".getBytes());
    assertArrayEquals(new String[] { "startDump.bat", "extract.bteq", "teradata.ocp" },
        p13.getOfflineCapturer().generateScripts(bat.getPath(), 1));
    assertTrue(read(bat, "extract.bteq").contains("COLUMNUDTNAME"));
    // An existing teradata.ocp is left untouched.
    assertEquals("mine", read(bat, "teradata.ocp"));
    assertFalse(new File(bat, "startDump.sh").exists());
  }

  static String read(File dir, String name) throws Exception {
    // Generated files are decoded as UTF-8.
    return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
  }
}
