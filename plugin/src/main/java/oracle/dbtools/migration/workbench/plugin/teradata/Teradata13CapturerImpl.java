/*
 * Reads column metadata from the Teradata 13 data dictionary and records each column, extending
 * the version-12 capturer. The constructor swaps in a column query that decodes the five PERIOD
 * type codes and returns the UDT name, and it registers those period codes in the inherited length
 * map. processColumnRow is then called once per result row with a position index. It builds an
 * MdColumn, attaches AdditionalProperty tags (period, ST_GEOMETRY, default-value checks, format,
 * max length, length code) that Teradata13Converter later reads, stores the column, and fires
 * listener events 3 and 4 around the store.
 */
package oracle.dbtools.migration.workbench.plugin.teradata;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.metadata.persistence.AdditionalProperty;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.CaptureAudience;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureEvent;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.plugin.Teradata13Plugin;

public class Teradata13CapturerImpl extends Teradata12CapturerImpl {

	public Teradata13CapturerImpl(MigrationStorer storer, Connection conn) {
		super(storer, conn);

		// Replaces the inherited column query with the version-13 text; static fields are
		// initialized when the class loads, so GET_COLUMN_QUERY_13 is already set although it is
		// declared below.
		GET_COLUMN_QUERY = GET_COLUMN_QUERY_13;
		// Each period code maps to PERIOD_LENGTH, which processColumnRow writes out as
		// TERADATA_DUMPLENDECODE for these raw types.
		m_typeMap.put("PD", Teradata13Plugin.PERIOD_LENGTH);
		m_typeMap.put("PM", Teradata13Plugin.PERIOD_LENGTH);
		m_typeMap.put("PS", Teradata13Plugin.PERIOD_LENGTH);
		m_typeMap.put("PT", Teradata13Plugin.PERIOD_LENGTH);
		m_typeMap.put("PZ", Teradata13Plugin.PERIOD_LENGTH);
	}

	/**
	 * LENGTH takes TotalDigits for numeric columns and MaxLength otherwise; for example
	 * DECIMAL(10,2) gives LENGTH 10 and SCALE 2, while a 50-character VARCHAR gives LENGTH 50. The
	 * schema and table placeholders are trimmed and compared case-insensitively, and rows come
	 * back in FieldId order.
	 */
	protected static final String GET_COLUMN_QUERY_13 = "select   TRIM(DBC.TVFields.FieldName) \"COLNAME\"\n" +
			"       , CASE TRIM(DBC.TVFields.FieldType)\n" +
			"             WHEN 'AT' THEN 'ANSITIME'\n" +
			"             WHEN 'BF' THEN 'BYTEFIXED'\n" +
			"             WHEN 'BO' THEN 'BYTELARGEOBJECT'\n" +
			"             WHEN 'BS' THEN 'BINARYSTRING'\n" +
			"             WHEN 'BV' THEN 'BYTEVARYING'\n" +
			"             WHEN 'CF' THEN 'CHARFIXED' || ( CASE dbc.TVFields.CharType WHEN 1 THEN 'LATIN' WHEN '2' THEN 'UNICODE' WHEN '3' THEN 'KANJISJIS' WHEN 4 THEN 'GRAPHIC' WHEN 5 THEN 'KANJI1' ELSE 'LATIN' END)\n" +
			"             WHEN 'CO' THEN 'CHARLARGEOBJECT'\n" +
			"             WHEN 'CS' THEN 'CHARSTRING'\n" +
			"             WHEN 'CV' THEN 'CHARVARYING' || ( CASE dbc.TVFields.CharType WHEN 1 THEN 'LATIN' WHEN '2' THEN 'UNICODE' WHEN '3' THEN 'KANJISJIS' WHEN 4 THEN 'GRAPHIC' WHEN 5 THEN 'KANJI1' ELSE 'LATIN' END)\n" +
			"             WHEN 'D'  THEN 'DECIMAL'\n" +
			"             WHEN 'DA' THEN 'DATE'\n" +
			"             WHEN 'DH' THEN 'DAYHOUR'\n" +
			"             WHEN 'DI' THEN 'DAYINTERVAL'\n" +
			"             WHEN 'DM' THEN 'DAYMINUTE'\n" +
			"             WHEN 'DS' THEN 'DAYSECOND'\n" +
			"             WHEN 'DT' THEN 'DATETAG'\n" +
			"             WHEN 'DY' THEN 'DAY'\n" +
			"             WHEN 'F'  THEN 'REAL'\n" +
			"             WHEN 'GF' THEN 'GRAPHIC'\n" +
			"             WHEN 'GV' THEN 'VARGRAPHIC'\n" +
			"             WHEN 'HM' THEN 'HOURMINUTE'\n" +
			"             WHEN 'HR' THEN 'HOUR'\n" +
			"             WHEN 'HS' THEN 'HOURSECOND'\n" +
			"             WHEN 'I'  THEN 'INTEGER'\n" +
			"             WHEN 'I1' THEN 'BYTEINT'\n" +
			"             WHEN 'I2' THEN 'SMALLINT'\n" +
			"             WHEN 'I8' THEN 'BIGINTEGER'\n" +
			"             WHEN 'LF' THEN 'CHARFIXEDLOCALE'\n" +
			"             WHEN 'LV' THEN 'CHARVARYINGLOCALE'\n" +
			"             WHEN 'MI' THEN 'MINUTE'\n" +
			"             WHEN 'MO' THEN 'MONTH'\n" +
			"             WHEN 'MS' THEN 'MINUTETOSECOND'\n" +
			"             WHEN 'NM' THEN 'NUMBERTAG'\n" +
			"             WHEN 'PD' THEN 'PERIODDATE'\n" +
			"             WHEN 'PM' THEN 'PERIODTIMESTAMPWITHTIMEZONE'\n" +
			"             WHEN 'PS' THEN 'PERIODTIMESTAMP'\n" +
			"             WHEN 'PT' THEN 'PERIODTIME'\n" +
			"             WHEN 'PZ' THEN 'PERIODTIMEWITHTIMEZONE'\n" +
			"             WHEN 'SC' THEN 'SECOND'\n" +
			"             WHEN 'SZ' THEN 'TIMESTAMPWITHTIMEZONE'\n" +
			"             WHEN 'TM' THEN 'TIMETAG'\n" +
			"             WHEN 'TS' THEN 'TIMESTAMPWITHOUTTIMEZONE'\n" +
			"             WHEN 'TZ' THEN 'ANSITIMEWITHTIMEZONE'\n" +
			"             WHEN 'UF' THEN 'CHARFIXEDUNICODE'\n" +
			"             WHEN 'UT' THEN 'USERDEFINEDTYPE'\n" +
			"             WHEN 'UV' THEN 'CHARVARYINGUNICODE'\n" +
			"             WHEN 'YI' THEN 'YEARINTERVAL'\n" +
			"             WHEN 'YM' THEN 'YEARMONTH'\n" +
			"             WHEN 'YR' THEN 'YEAR'\n" +
			"             else TRIM(DBC.TVFields.FieldType)\n" +
			"         END \"TYPENAME\"\n" +
			"       , case\n" +
			"               when ((DBC.TVFields.TotalDigits IS NOT NULL)OR(DBC.TVFields.ImpliedPoint IS NOT NULL)) then (DBC.TVFields.TotalDigits(FORMAT 'Z9'))\n" +
			"               else (DBC.TVFields.MaxLength(FORMAT 'Z,ZZZ,ZZZ,ZZ9')) \n" +
			"         end \"LENGTH\"\n" +
			"       , DBC.TVFields.ImpliedPoint(FORMAT 'Z9') \"SCALE\"\n" +
			"       , DBC.TVFields.nullable \"NULLS\"\n" +
			"       , DBC.TVFields.DefaultValue \"DEFAULT\"\n" +
			"       , TRIM(DBC.TVFields.FieldFormat) \"COLUMNFORMAT\"\n" +
			"       , TRIM(DBC.TVFields.FieldType) \"RAWTYPENAME\"\n" +
			"       , DBC.TVFields.MaxLength(FORMAT 'Z,ZZZ,ZZZ,ZZ9') \"MAXLENGTH\"\n" +
			"       , DBC.TVFields.ColumnCheck \"CHECK\"\n" +
			"       , DBC.TVFields.TotalDigits (NAMED \"DecimalTotalDigits\" , FORMAT 'Z9')\n" +
			"       , DBC.TVFields.ImpliedPoint (NAMED \"DecimalFractionalDigits\" , FORMAT 'Z9')\n" +
			"       , DBC.tvfields.MaxLength (NAMED \"ColumnLength\" , FORMAT 'Z,ZZZ,ZZZ,ZZ9')\n" +
			"       , DBC.TVFields.UDTName \"UDTNAME\"\n" +
			"FROM\n" +
			"       DBC.TVM\n" +
			"           inner join DBC.Dbase on DBC.TVM.DatabaseId = dbase.DatabaseId\n" +
			"           inner join DBC.TVFields on DBC.TVM.tvmid = DBC.TVFields.tableid\n" +
			"WHERE\n" +
			"         UPPER(TRIM(DBC.DBase.DatabaseNameI))=UPPER(TRIM('${schema}')) and\n" +
			"         UPPER(TRIM(DBC.TVM.TVMNameI))=UPPER(TRIM('${table}'))\n" +
			"ORDER BY  DBC.TVFields.FieldId ";

	@Override
	protected void processColumnRow(ResultSet results, MigrationStorer storer, CaptureContext ctx, int colIdx)
			throws PersistenceException, SQLException {

		// The caller must already have put TABLEID and CONNECTIONID into the capture context;
		// every property added below is stored under CONNECTIONID.
		DBObjectId tableId = (DBObjectId) ctx.getContextVariable("TABLEID");
		DBObjectId connID = (DBObjectId) ctx.getContextVariable("CONNECTIONID");
		int i = 0;
		// Column 1 is COLNAME; colIdx is taken as the column's position within its table.
		MdColumn column = new MdColumn(tableId, results.getString(1), colIdx);
		CaptureAudience captureAudience = ctx.getAudience();
		final String colType = results.getString("TYPENAME");
		// ResultSet.getInt returns 0 for SQL NULL, so a missing LENGTH or SCALE becomes 0, never
		// null.
		Integer colLength = results.getInt("LENGTH");
		Integer colScale = results.getInt("SCALE");

		if (colType != null) {
			// PERIOD columns ignore the dictionary length and scale and are fixed at PERIOD_LENGTH
			// with scale 0, then tagged so the converter can rework them.
			if (colType.startsWith("PERIOD")) {
				column.addProperty(new AdditionalProperty("TERADATA_PERIOD_COLUMN", "needconverting"), connID);
				colLength = Teradata13Plugin.PERIOD_LENGTH;
				colScale = 0;
			} else if (colType.equals("USERDEFINEDTYPE")) {
				String UDT = results.getString("UDTNAME");
				// Only the ST_GEOMETRY UDT is tagged; any other user-defined type keeps the
				// USERDEFINEDTYPE name and gets no tag.
				if (UDT != null && UDT.equals("ST_GEOMETRY")) {
					column.addProperty(new AdditionalProperty("TERADATA_ST_GEOMETRY_COLUMN", "needconverting"), connID);
				}
			}
		}
		column.setColumnType(colType);
		column.setPrecision(colLength);
		column.setScale(colScale);

		String nullStr = results.getString("NULLS").trim();
		String convertedNullable = "";
		// Nullability is normalized to Y or N: "y", "Y" and "1" give Y, and any other value, such
		// as "N" or "0", gives N.
		if (nullStr.toUpperCase().equals("Y") || nullStr.equals("1")) {
			convertedNullable = "Y";
		} else {
			convertedNullable = "N";
		}
		String defValue = results.getString("DEFAULT");
		column.setDefaultValue(defValue);
		column.setNullable(convertedNullable);
		String colFormat = results.getString("COLUMNFORMAT");
		String rawTypeName = results.getString("RAWTYPENAME");
		Integer maxLength = results.getInt("MAXLENGTH");
		if (rawTypeName != null) {
			// The lookup uses the raw two-letter code, not the decoded TYPENAME. Precision has
			// already been set above, so a PERIOD column whose code is unmapped would still fall
			// back to PERIOD_LENGTH; for example, an unmapped "CV" column of length 50 records
			// "50".
			Integer typelength = m_typeMap.get(rawTypeName);
			if (typelength == null)
				typelength = 0;
			// no length code mapped for this type: fall back to the column precision
			if (typelength == 0)
				typelength = column.getPrecision();
			column.addProperty(new AdditionalProperty("TERADATA_DUMPLENDECODE", typelength.toString()), connID);
		}
		if (defValue != null) {
			// Time, timestamp and date defaults are tagged with the raw default text so the
			// converter can check them later. Other types keep their default only through
			// setDefaultValue.
			if (colType.equals("ANSITIME") || colType.equals("ANSITIMEWITHTIMEZONE")) {
				column.addProperty(new AdditionalProperty("TERADATA_CHECK_TIME_DEFAULT", defValue), connID);
			}
			if (colType.equals("TIMESTAMPWITHTIMEZONE") || colType.equals("TIMESTAMPWITHOUTTIMEZONE")) {
				column.addProperty(new AdditionalProperty("TERADATA_CHECK_TIMESTAMP_DEFAULT", defValue), connID);

			}
			if (colType.equals("DATE")) {
				column.addProperty(new AdditionalProperty("TERADATA_CHECK_DATE_DEFAULT", defValue), connID);
			}
		}
		if (colFormat != null)
			column.addProperty(new AdditionalProperty("TERADATA_COLUMNFORMAT", colFormat), connID);
		// maxLength comes from getInt and is boxed, so it is never null and TERADATA_MAXLENGTH is
		// always added, as "0" when MAXLENGTH is NULL.
		if (maxLength != null)
			column.addProperty(new AdditionalProperty("TERADATA_MAXLENGTH", maxLength.toString()), connID);

		String colCheck = results.getString("CHECK");
		// the check text between the outer parentheses is extracted but not recorded
		if (colCheck != null && colCheck.indexOf('(') >= 0 && colCheck.lastIndexOf(')') >= 0) {
			colCheck = colCheck.substring(colCheck.indexOf('(') + 1);
			colCheck = colCheck.substring(0, colCheck.lastIndexOf(')'));
		}
		// The same event object is sent twice: id 3 before storing and id 4 after. If storeObject
		// throws, listeners never receive the id 4 event.
		CaptureEvent eventStart = new CaptureEvent(3, "COLUMN", column.getColumnName());
		captureAudience.fireListeners(eventStart);
		storer.storeObject(column);
		eventStart.setEventId(4);
		captureAudience.fireListeners(eventStart);

	}

}
