/*
 * Tests Teradata13Converter.convertObject key by key. Check constraints switch language, and date
 * and time defaults change only on a whole match. Version 13 column types are retyped. A key that
 * does not fit the object returns null and leaves the object unchanged. It also checks the objects
 * handed to the translator.
 */
package oracle.dbtools.migration.workbench.plugin.teradata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.MdTrigger;
import oracle.dbtools.metadata.persistence.MdView;

import org.junit.Test;

public class Teradata13ConverterTest {
  private final Teradata13Converter converter = new Teradata13Converter();

  private MdColumn column(String type, String defaultValue) {
    MdColumn c = new MdColumn(new DBObjectId(1), "C", 1);
    c.setColumnType(type);
    c.setPrecision(8);
    c.setScale(2);
    c.setDefaultValue(defaultValue);
    return c;
  }

  /** The new default, or null when the rule leaves the column alone. */
  private String convertDefault(String key, String defaultValue) throws Exception {
    MdColumn c = column("X", defaultValue);
    // convertObject changes the column in place; a null result means the rule did not apply.
    return converter.convertObject(c, key, null) == null ? null : c.getDefaultValue();
  }

  @Test
  public void checkConstraintsBecomeOracleSql() throws Exception {
    MdConstraint con = new MdConstraint(new DBObjectId(1), "TERADATALANG");
    // The result wraps the same constraint, whose language changed in place from TERADATALANG.
    assertSame(con, converter.convertObject(con, "TERADATA_CHECKCONSTRAINT", null).getOriginal());
    assertEquals("OracleSQL", con.getLanguage());
  }

  @Test
  public void defaultsChangeOnlyOnAWholeMatch() throws Exception {
    // CURRENT TIME(6) matches but bare CURRENT TIME does not; case is ignored, and any added
    // expression or a null default keeps the column as is.
    assertEquals("SYSTIMESTAMP", convertDefault("TERADATA_CHECK_TIME_DEFAULT", "CURRENT TIME(6)"));
    assertNull(convertDefault("TERADATA_CHECK_TIME_DEFAULT", "CURRENT TIME"));
    assertEquals("SYSTIMESTAMP", convertDefault("TERADATA_CHECK_TIMESTAMP_DEFAULT", "current timestamp(0)"));
    assertNull(convertDefault("TERADATA_CHECK_TIMESTAMP_DEFAULT", "CURRENT TIMESTAMP(0) + INTERVAL '1' DAY"));
    assertEquals("SYSDATE", convertDefault("TERADATA_CHECK_DATE_DEFAULT", "Date"));
    assertNull(convertDefault("TERADATA_CHECK_DATE_DEFAULT", "DATE - 1"));
    assertNull(convertDefault("TERADATA_CHECK_DATE_DEFAULT", null));
  }

  @Test
  public void version13Columns() throws Exception {
    MdColumn period = column("PERIODDATE", null);
    converter.convertObject(period, "TERADATA_PERIOD_COLUMN", null);
    // The type stays PERIODDATE, precision becomes 64 and scale is cleared from 2 to null.
    assertEquals(Arrays.asList("PERIODDATE", 64, null),
        Arrays.asList(period.getColumnType(), period.getPrecision(), period.getScale()));
    MdColumn geometry = column("USERDEFINEDTYPE", null);
    converter.convertObject(geometry, "TERADATA_ST_GEOMETRY_COLUMN", null);
    assertEquals("SDO_GEOMETRY", geometry.getColumnType());
    MdColumn mbr = column("MBR", null);
    converter.convertObject(mbr, "TERADATA_MBR_COLUMN", null);
    assertEquals("VARCHAR2", mbr.getColumnType());
  }

  @Test
  public void keysNoBranchTakesLeaveTheObjectAlone() throws Exception {
    MdColumn c = column("DATE", "DATE");
    assertNull(converter.convertObject(c, "TERADATA_COLUMNFORMAT", null));
    MdConstraint con = new MdConstraint(new DBObjectId(1), "TERADATALANG");
    assertNull(converter.convertObject(con, "TERADATA_PERIOD_COLUMN", null));
    // TERADATA_CHECKCONSTRAINT acts only on constraints, so a column is left alone.
    assertNull(converter.convertObject(c, "TERADATA_CHECKCONSTRAINT", null));
    assertEquals(Arrays.asList("DATE", "DATE", "TERADATALANG"), Arrays.asList(c.getColumnType(), c.getDefaultValue(), con.getLanguage()));
    // The order is that of TeradataTranslationList's add calls.
    assertEquals(Arrays.asList(MdView.class, MdStoredProgram.class, MdTrigger.class),
        converter.getSupportedTranslationObjects().getObjectTypes());
  }
}
