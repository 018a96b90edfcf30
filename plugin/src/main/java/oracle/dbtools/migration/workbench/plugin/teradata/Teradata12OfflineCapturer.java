/*
 * Captures Teradata metadata offline from text export files. Each file is named by a property,
 * read through BTEQExportReader, and turned into catalog, schema, table, column, index,
 * constraint, partition, trigger, view and stored-program objects, which are stored through
 * getStorer() with capture events fired around the stores. captureInitializeImpl must run first:
 * it sets the directory and properties that getLineReader needs, and it loads every unique and
 * primary key into m_tablePKeys for later foreign-key matching. captureStarting then picks the
 * database for the pass into m_dbName, and captureObjects dispatches each object type; tables
 * bring their indexes, constraints, triggers and partitions along. generateScripts separately
 * copies bundled extraction scripts to an output folder.
 */
package oracle.dbtools.migration.workbench.plugin.teradata;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.AdditionalProperty;
import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdConstraintDetail;
import oracle.dbtools.metadata.persistence.MdIndexDetail;
import oracle.dbtools.metadata.persistence.MdIndexe;
import oracle.dbtools.metadata.persistence.MdPartition;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.MdTrigger;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.capture.AbstractOfflineCapturer;
import oracle.dbtools.migration.capture.CaptureAudience;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureEvent;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.teradata.offline.Messages;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.plugin.Teradata13Plugin;
import oracle.dbtools.util.Resource;

/**
 * One instance keeps state across all calls of a capture: the key table loaded at initialization,
 * the schemas stored so far, and the database chosen for the current pass. Calls that depend on
 * that state only work in the same instance and in the order described for each method.
 */
public class Teradata12OfflineCapturer extends AbstractOfflineCapturer {

	/**
	 * Folder against which getLineReader resolves every export file name; it is set once in
	 * captureInitializeImpl.
	 */
	private String m_directory;
	/**
	 * Refreshed by getContextValues on every captureObjects call. It stays null when the context
	 * has no SCHEMAID or the lookup fails, and most capture methods call getName on it.
	 */
	private MdSchema m_ctxSchema;
	private DBObjectId m_ctxSchemaId;
	private DBObjectId m_ctxConnectionId;
	/**
	 * Context catalog. captureSchema uses its key as the parent of the stored schema, and
	 * captureTables reads its dummy flag and name to build qualified table names.
	 */
	private MdCatalog m_ctxCatalog;
	/**
	 * Holds the single catalog built by captureDummyCatalog; once set, later MD_CATALOGS requests
	 * store nothing more.
	 */
	private MdCatalog dummyCatalog = null;
	/**
	 * Maps property names such as "PKEY_FILE" or "TABLES_FILE" to file names that are relative to
	 * m_directory.
	 */
	private Properties m_props;
	/**
	 * Filled by captureSchema and keyed by trimmed schema name. captureStoredPrograms only stores
	 * programs whose database has an entry here, so schemas must be captured by this same instance
	 * before stored programs.
	 */
	private Map<String, MdSchema> m_schemas = new Hashtable<>();
	private ArrayList<String> m_dblist = null;
	/**
	 * Database of the current pass, set by captureStarting. Schemas, tables (through the MD_TABLES
	 * gate) and primary or unique keys are only captured when their name equals it exactly.
	 */
	private String m_dbName = null;

	/**
	 * Short type codes mapped to type names for mapTeradataType. Lookup uses the upper-cased code,
	 * and codes missing here fall back to the raw code itself.
	 */
	protected Map<String, String> typeMap = new Hashtable<String, String>() {
		{
			this.put("AT", "ANSITIME");
			this.put("BF", "BYTEFIXED");
			this.put("BO", "BYTELARGEOBJECT");
			this.put("BS", "BINARYSTRING");
			this.put("BV", "BYTEVARYING");
			this.put("CF", "CHARFIXED");
			this.put("CO", "CHARLARGEOBJECT");
			this.put("CS", "CHARSTRING");
			this.put("CV", "CHARVARYING");
			this.put("D", "DECIMAL");
			this.put("DA", "DATE");
			this.put("DH", "DAYHOUR");
			this.put("DI", "DAYINTERVAL");
			this.put("DM", "DAYMINUTE");
			this.put("DS", "DAYSECOND");
			this.put("DT", "DATETAG");
			this.put("DY", "DAY");
			this.put("F", "REAL");
			this.put("HM", "HOURMINUTE");
			this.put("HR", "HOUR");
			this.put("HS", "HOURSECOND");
			this.put("I", "INTEGER");
			this.put("I1", "BYTEINT");
			this.put("I2", "SMALLINT");
			this.put("I8", "BIGINTEGER");
			this.put("LF", "CHARFIXEDLOCALE");
			this.put("LV", "CHARVARYINGLOCALE");
			this.put("MI", "MINUTE");
			this.put("MO", "MONTH");
			this.put("MS", "MINUTETOSECOND");
			this.put("NM", "NUMBERTAG");
			this.put("SC", "SECOND");
			this.put("SZ", "TIMESTAMPWITHTIMEZONE");
			this.put("TM", "TIMETAG");
			this.put("TS", "TIMESTAMPWITHOUTTIMEZONE");
			this.put("TZ", "ANSITIMEWITHTIMEZONE");
			this.put("UF", "CHARFIXEDUNICODE");
			this.put("UT", "USERDEFINEDTYPE");
			this.put("UV", "CHARVARYINGUNICODE");
			this.put("YI", "YEARINTERVAL");
			this.put("YM", "YEARMONTH");
			this.put("YR", "YEAR");
		}
	};

	/**
	 * Starting value that getTypeLenCode returns for a code. One-letter codes appear both with and
	 * without a trailing space because the lookup uses the untrimmed type, so "I " and "I" both
	 * give 4. A zero here makes captureTables fall back to the column precision unless
	 * getTypeLenCode overrides it.
	 */
	protected Map<String, Integer> m_typeLenCodeMap = new Hashtable<String, Integer>() {
		{
			this.put("AT", 26);
			this.put("BF", 0);
			this.put("BO", -8);
			this.put("BS", 0);
			this.put("BV", -2);
			this.put("CF", 0);
			this.put("CO", -8);
			this.put("CS", 0);
			this.put("CV", 0);
			this.put("D ", 4);
			this.put("D", 4);
			this.put("DA", 10);
			this.put("DH", 0);
			this.put("DI", 0);
			this.put("DM", 0);
			this.put("DS", 0);
			this.put("DT", 0);
			this.put("DY", 0);
			this.put("F ", 0);
			this.put("F", 0);
			this.put("HM", 0);
			this.put("HR", 0);
			this.put("HS", 0);
			this.put("I ", 4);
			this.put("I", 4);
			this.put("I1", 1);
			this.put("I2", 2);
			this.put("I8", 8);
			this.put("LF", 0);
			this.put("LV", 0);
			this.put("MI", 11);
			this.put("MO", 0);
			this.put("MS", 0);
			this.put("NM", 0);
			this.put("SC", 0);
			this.put("SZ", 31);
			this.put("TM", 0);
			this.put("TS", 26);
			this.put("TZ", 21);
			this.put("UF", 0);
			this.put("UT", 0);
			this.put("UV", 0);
			this.put("YI", 0);
			this.put("YM", 0);
			this.put("YR", 0);
		}
	};

	/**
	 * Key "DB.TABLE" maps to constraint name, which maps to that constraint's rows (export column
	 * name to value) from PKEY_FILE. It covers every database in the file, not just the current
	 * one, so findPKey can match foreign keys that reference tables in other databases. The
	 * TreeMap keeps constraint names sorted, which decides which key findPKey tries first.
	 */
	Map<String, Map<String, List<Map<String, String>>>> m_tablePKeys = new TreeMap<>();

	/**
	 * Stores the directory and properties, builds m_tablePKeys from PKEY_FILE, then hands each
	 * selected database to addDatabaseToCapture. A missing or unreadable key file gives a
	 * NullPointerException, which is not an IOException, so it leaves this method unwrapped; read
	 * failures are wrapped in OfflineCaptureException.
	 */
	protected String captureInitializeImpl(String directory, Properties props) throws OfflineCaptureException {
		this.m_directory = directory;
		this.m_props = props;

		try {
			LineNumberReader lnr = null;
			try {
				lnr = this.getLineReader("PKEY_FILE");
				if (lnr == null) {
					throw new NullPointerException("Unable to open primary key file");
				} else {
					BTEQExportReader ber = new BTEQExportReader(lnr);

					while (ber.next()) {
						String dbName = ber.get("DBNAME");
						String tabName = ber.get("TABNAME");
						String constname = ber.get("CONSTNAME");
						String type = ber.get("TYPE");
						String uniqueFlag = ber.get("UNIQUEFLAG");
						// The table entry is created before the type is checked, so a table that
						// has only other constraint types ends up with an empty map; those are
						// pruned after the loop.
						if (dbName != null && tabName != null && constname != null) {
							Map<String, List<Map<String, String>>> pk = this.m_tablePKeys.get(dbName + "." + tabName);
							if (pk == null) {
								pk = new TreeMap<>();
								this.m_tablePKeys.put(dbName + "." + tabName, pk);
							}

							// only primary keys and unique keys are remembered
							if (!type.equals("K") && !type.equals("U")
									&& (!type.equals("Q") && !type.equals("P") || uniqueFlag == null
											|| !uniqueFlag.equals("Y"))) {
								// For example, type "Q" with UNIQUEFLAG "Y" is kept, while "Q"
								// with "N" or with no flag is skipped. Values arrive trimmed from
								// BTEQExportReader.get.
								continue;
							}

							// The whole row is copied so findPKey and updateFKey can read COLNAME
							// and COLSEQ later.
							Map<String, String> row = new TreeMap<>();
							for (String colname : ber.getColumnNames()) {
								row.put(colname, ber.get(colname));
							}

							List<Map<String, String>> l = pk.get(constname);
							if (l == null) {
								l = new ArrayList<>();
								pk.put(constname, l);
							}

							l.add(row);
						}
					}

					// Names are collected first and removed afterwards, because removing from a
					// TreeMap while iterating its key set throws ConcurrentModificationException.
					// After pruning, findPKey gets null for tables that have no primary or unique
					// key.
					Vector<String> tabsToKill = new Vector<>();
					for (String tab : this.m_tablePKeys.keySet()) {
						if (this.m_tablePKeys.get(tab).size() == 0) {
							tabsToKill.add(tab);
						}
					}

					for (String tab : tabsToKill) {
						this.m_tablePKeys.remove(tab);
					}

					this.m_dblist = this.getSelectedDatabaseList();
					for (String db : this.m_dblist) {
						this.addDatabaseToCapture(db);
					}
				}
			} finally {
				if (lnr != null) {
					lnr.close();
				}

			}

			return "TeradataOffline";
		} catch (IOException e) {
			throw new OfflineCaptureException(e);
		}
	}

	@Override
	public void captureStarting() {
		// Must run before any capture that compares names with m_dbName, for example
		// captureSchema, the MD_TABLES gate and capturePrimaryKeyConstraints, or those comparisons
		// meet a null field.
		this.m_dbName = this.getNextDatabase();
	}

	@Override
	public String getModelName() throws CaptureException {
		return "Teradata";
	}

	@Override
	public String getSourceURL() throws CaptureException {
		return "/tmp/Teradata12";
	}

	@Override
	public void captureObjects(String objectType, CaptureContext context, MigrationObjectFilter filter) throws PersistenceException, CaptureException {

		this.getContextValues(context);

		try {
			if ("MD_CATALOGS".equals(objectType)) {
				this.captureDummyCatalog(context);
			} else if ("MD_SCHEMAS".equals(objectType)) {
				this.captureSchemas(context);
			} else {
				String schemaName;
				if ("MD_TABLES".equals(objectType)) {
					schemaName = this.m_ctxSchema.getName();
					// Tables and their dependent objects are only captured when the context schema
					// is the database of this pass; for any other schema the request stores
					// nothing.
					if (this.m_dbName != null && schemaName != null && this.m_dbName.equals(schemaName)) {
						this.captureTables(context);
						// Tables are read back from persistence after captureTables stores them,
						// to build the name-to-id map that the dependent captures use to attach
						// objects by bare table name within this schema.
						CloseableIterator tables = this.getStorer().getPersistenceUtility().getTablesForSchemaId(this.m_ctxSchemaId);
						Map<String, DBObjectId> tableIds = new HashMap<>();

						while (tables.hasNext()) {
							MdTable table = (MdTable) tables.next();
							tableIds.put(table.getTableName(), table.getKey());
						}

						tables.close();
						if (tableIds.size() > 0) {
							// These four run in sequence and share tableIds. An exception in one
							// skips the ones after it, since it propagates to the catch below.
							this.captureIndexes(context, tableIds);
							this.captureConstraints(context, tableIds);
							this.captureTriggers(context, tableIds);
							this.capturePartitions(context, tableIds);
						}
					}
				} else if ("MD_VIEWS".equals(objectType)) {
					this.captureViews(context);
				} else if (!objectType.equals("MD_INDEXES") && !objectType.equals("MD_TRIGGERS")) {
					if (objectType.equals("MD_STORED_PROGRAMS")) {
						this.captureStoredPrograms(context);
					} else if (objectType.equals("MD_CONSTRAINTS")) {
						// constraints are captured together with the tables
					}
				}
			}
		} catch (Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}

	}

	/**
	 * Reads SCHEMAID, CONNECTIONID and CATALOG from the context. The schema object is reset to
	 * null first, so a schema from an earlier call is never reused; a NoSuchObjectException is
	 * logged and leaves it null.
	 */
	private void getContextValues(CaptureContext context) throws PersistenceException {
		this.m_ctxSchemaId = (DBObjectId) context.getContextVariable("SCHEMAID");
		this.m_ctxConnectionId = (DBObjectId) context.getContextVariable("CONNECTIONID");
		this.m_ctxCatalog = (MdCatalog) context.getContextVariable("CATALOG");
		this.m_ctxSchema = null;
		if (this.m_ctxSchemaId != null) {
			try {
				this.m_ctxSchema = MdSchema.retrieveExistingInstance(MigrationAddin.getPersistenceManager(),
						this.m_ctxSchemaId);
			} catch (NoSuchObjectException e) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),
						e);
			}
		}

	}

	/**
	 * Builds one catalog under the context connection, flagged "Y" as dummy and named "Teradata",
	 * stores it, and keeps the stored instance. Every call returns true. When such a catalog is
	 * the context catalog, captureTables leaves the catalog name out of qualified table names.
	 */
	private boolean captureDummyCatalog(CaptureContext context) throws PersistenceException {
		if (this.dummyCatalog != null) {
			return true;
		} else {
			this.dummyCatalog = new MdCatalog(this.m_ctxConnectionId);
			this.dummyCatalog.setDummyFlag("Y");
			this.dummyCatalog.setCatalogName("Teradata");
			// The same event object is fired before the store and again after it, with its id
			// changed from 3 to 4; every capture method here uses this pattern.
			CaptureEvent eve = new CaptureEvent(3, MigrationAddinArb.getString("MD_CATALOGS"), "");
			context.getAudience().fireListeners(eve);
			this.dummyCatalog = (MdCatalog) this.getStorer().storeObject(this.dummyCatalog);
			eve.setEventId(4);
			context.getAudience().fireListeners(eve);
			return true;
		}
	}

	/**
	 * Reads SCHEMAS_FILE and passes each non-null DBNAME to captureSchema, which keeps only the
	 * name equal to m_dbName. The reader is closed in the finally block whether or not storing
	 * fails.
	 */
	private void captureSchemas(CaptureContext context) throws PersistenceException, IOException {
		LineNumberReader lnr = null;

		try {
			lnr = this.getLineReader("SCHEMAS_FILE");
			BTEQExportReader ber = new BTEQExportReader(lnr);

			while (ber.next()) {
				String schname = ber.get("DBNAME");
				if (schname != null) {
					this.captureSchema(context, schname);
				}
			}
		} finally {
			if (lnr != null) {
				lnr.close();
			}

		}

	}

	/**
	 * Trims the name, stores a schema under the context catalog when it matches the current
	 * database, records it in m_schemas, and writes its key into the context as SCHEMAID. Later
	 * captureObjects calls read that variable through getContextValues and so work on this schema.
	 */
	private void captureSchema(CaptureContext context, String schname) throws PersistenceException {
		schname = schname.trim();
		if (this.m_dbName.equals(schname)) {
			MdSchema schema = new MdSchema(this.m_ctxCatalog.getKey());
			schema.setName(schname);
			CaptureEvent eve = new CaptureEvent(3, MigrationAddinArb.getString("MD_SCHEMAS"), schema.getName());
			context.getAudience().fireListeners(eve);
			MdSchema schem = (MdSchema) this.getStorer().storeObject(schema);
			this.m_schemas.put(schname, schem);
			eve.setEventId(4);
			context.getAudience().fireListeners(eve);
			context.setContextVariable("SCHEMAID", schem.getKey());
		}

	}

	/**
	 * Reads TABLES_FILE, where each row describes one column. A table is stored whenever the
	 * database or table name differs from the previous row, so a table's rows must be contiguous;
	 * if they are split, the same table name is stored twice. Columns are stored after their table
	 * and carry its stored key.
	 */
	private void captureTables(CaptureContext context) throws PersistenceException, IOException {
		LineNumberReader lnr = null;
		DBObjectId connectionId = (DBObjectId) context.getContextVariable("CONNECTIONID");

		try {
			lnr = this.getLineReader("TABLES_FILE");
			BTEQExportReader ber = new BTEQExportReader(lnr);
			// Empty last names make the first matching row always start a new table.
			String lastDbName = "";
			String lastTabName = "";
			String lastTabKey = "";
			MdTable table = null;

			// each row of the export is one column; a new table starts when db or table name changes
			int colOrder = 1;
			while (ber.next()) {
				String dbName = ber.get("DBNAME");
				String tabName = ber.get("TABNAME");
				if (dbName.equals(this.m_ctxSchema.getName())) {
					if (dbName != null && tabName != null) {
						boolean catDummy;
						if (!dbName.equals(lastDbName) || !tabName.equals(lastTabName)) {
							lastDbName = dbName;
							lastTabName = tabName;
							// Reset to 0 and incremented before each column is built, so a table's
							// first column gets order 1 and its third gets 3.
							colOrder = 0;
							if (this.m_ctxCatalog.getDummyFlag() == null) {
								catDummy = false;
							} else {
								catDummy = this.m_ctxCatalog.getDummyFlag().equals("Y");
							}

							// With a dummy catalog, schema "SALES" and table "ORDERS", the
							// qualified name is "SALES.ORDERS"; with a non-dummy catalog named "C"
							// it is "C.SALES.ORDERS".
							String qualifier = catDummy ? "" : this.m_ctxCatalog.getCatalogName() + ".";
							if (this.m_ctxSchema != null) {
								qualifier = qualifier + this.m_ctxSchema.getName() + ".";
							}

							MdTable newTable = new MdTable(this.m_ctxSchemaId, tabName, qualifier + tabName);
							newTable.setCreatedBy(dbName);
							CaptureEvent tableEve = new CaptureEvent(3, MigrationAddinArb.getString("MD_TABLES"),
									newTable.getTableName());
							context.getAudience().fireListeners(tableEve);
							table = (MdTable) this.getStorer().storeObject(newTable);
							tableEve.setEventId(4);
							context.getAudience().fireListeners(tableEve);
						}

						String typeName = ber.get("TYPENAME");
						String charType = ber.get("CHARTYPE");
						String udt = ber.get("COLUMNUDTNAME");
						String colType = this.mapTeradataType(typeName, charType, udt);
						String rawType = typeName;
						String len = ber.get("LENGTH");
						String scale = ber.get("SCALE");
						String nulls = ber.get("NULLS");
						String defval = ber.get("DEFAULTVAL");
						Integer dumpLen = null;
						++colOrder;
						MdColumn mCol = new MdColumn(table.getKey(), ber.get("COLNAME"), colOrder);
						String insert;
						String extra;
						if (colType != null) {
							// The exported length and scale are replaced by
							// Teradata13Plugin.PERIOD_LENGTH and 0, and the column is marked for
							// conversion. typeMap has no PERIOD entries, so this case only arises
							// when the raw code itself starts with PERIOD and passes through
							// unmapped.
							if (colType.startsWith("PERIOD")) {
								insert = "needconverting";
								mCol.addProperty(new AdditionalProperty("TERADATA_PERIOD_COLUMN", insert), connectionId);
								len = Integer.toString(Teradata13Plugin.PERIOD_LENGTH);
								scale = Integer.toString(0);
							} else if (colType.equals("USERDEFINEDTYPE")) {
								udt = ber.get("COLUMNUDTNAME");
								if (udt != null) {
									if (udt.equals("ST_GEOMETRY")) {
										insert = "needconverting";
										extra = "ST_GEOMETRY";
										mCol.addProperty(
												new AdditionalProperty("TERADATA_ST_GEOMETRY_COLUMN", insert),
												connectionId);
										colType = extra;
										dumpLen = -2;
									} else if (udt.equals("MBR")) {
										insert = "needconverting";
										extra = "MBR";
										mCol.addProperty(new AdditionalProperty("TERADATA_MBR_COLUMN", insert),
												connectionId);
										colType = extra;
										dumpLen = -2;
									}
								}
							}
						}

						CaptureAudience audience = context.getAudience();
						mCol.setColumnType(colType);
						String nullable;
						// NULLS "Y" in any case, or "1", gives "Y"; anything else, such as "0" or
						// "N", gives "N".
						if (!nulls.toUpperCase().equals("Y") && !nulls.equals("1")) {
							nullable = "N";
						} else {
							nullable = "Y";
						}

						mCol.setDefaultValue(defval);
						mCol.setNullable(nullable);
						// Precision and scale are only set when present and not the text "null".
						// Other non-numeric text throws NumberFormatException, which reaches the
						// catch in captureObjects and ends this table pass.
						if (len != null && !len.equals("null")) {
							mCol.setPrecision(Integer.valueOf(len));
						}

						if (scale != null && !scale.equals("null")) {
							mCol.setScale(Integer.valueOf(scale));
						}

						if (nullable != null && !nullable.equals("null")) {
							mCol.setNullable(nullable);
						}

						if (defval != null && !defval.equals("null")) {
							mCol.setDefaultValue(defval);
						}

						// The default text is copied into a property whose name depends on the
						// type family: time, timestamp or date.
						if (defval != null) {
							// colType is null when TYPENAME is missing, so a default on such a
							// column throws NullPointerException here.
							if (colType.equals("ANSITIME") || colType.equals("ANSITIMEWITHTIMEZONE")) {
								mCol.addProperty(
										new AdditionalProperty("TERADATA_CHECK_TIME_DEFAULT", defval),
										connectionId);
							}

							if (colType.equals("TIMESTAMPWITHTIMEZONE") || colType.equals("TIMESTAMPWITHOUTTIMEZONE")) {
								mCol.addProperty(
										new AdditionalProperty("TERADATA_CHECK_TIMESTAMP_DEFAULT",
												defval), connectionId);
							}

							if (colType.equals("DATE")) {
								mCol.addProperty(
										new AdditionalProperty("TERADATA_CHECK_DATE_DEFAULT", defval),
										connectionId);
							}
						}

						// Unless the user-defined-type branch already set it, dumpLen comes from
						// getTypeLenCode and falls back to the precision when that gives null or
						// 0. For example, "I" gives 4, "CF" with LENGTH 20 gives 20, and "CV"
						// gives 0 from the map and so takes LENGTH as its precision.
						rawType = ber.get("TYPENAME");
						Integer maxLength = ber.getInteger("LENGTH");
						Integer dTotalDigits = ber.getInteger("DTOTDIGITS");
						Integer dFracDigits = ber.getInteger("DFRACDIGITS");
						if (rawType != null) {
							if (dumpLen == null) {
								dumpLen = this.getTypeLenCode(rawType, maxLength, dTotalDigits, dFracDigits);
								if (dumpLen == null || dumpLen.intValue() == 0) {
									dumpLen = mCol.getPrecision();
								}

								if (dumpLen.intValue() > 64000) {
									System.out.println("> 64000");
								}
							}

							// The length code is only recorded when TYPENAME is present;
							// TERADATA_MAXLENGTH below keeps the raw exported LENGTH separately.
							mCol.addProperty(
									new AdditionalProperty("TERADATA_DUMPLENDECODE", dumpLen.toString()),
									connectionId);
						}

						if (maxLength != null) {
							mCol.addProperty(new AdditionalProperty("TERADATA_MAXLENGTH", maxLength.toString()),
									connectionId);
						}

						CaptureEvent colEve = new CaptureEvent(3, "COLUMN", mCol.getColumnName());
						audience.fireListeners(colEve);
						this.getStorer().storeObject(mCol);
						colEve.setEventId(4);
						audience.fireListeners(colEve);
					}
				}
			}
		} finally {
			if (lnr != null) {
				lnr.close();
			}

		}

	}

	/**
	 * Works in two passes. INDEXES_FILE creates the index headers, keyed as "db.table.index" such
	 * as "SALES.ORDERS.IDX1"; INDEXDETAILS_FILE then adds one column detail per row. Detail rows
	 * for indexes not stored in the first pass are ignored. The caller's tableIds map is refilled
	 * and changed in place.
	 */
	private void captureIndexes(CaptureContext context, Map<String, DBObjectId> tableIds) throws PersistenceException, IOException {
		String dbName;
		String tabName;
		CloseableIterator tables = this.getStorer().getPersistenceUtility().getTablesForSchemaId(this.m_ctxSchemaId);
		Map<String, MdIndexe> indexes = new HashMap<>();

		while (tables.hasNext()) {
			MdTable table = (MdTable) tables.next();
			tableIds.put(table.getTableName(), table.getKey());
		}

		tables.close();
		LineNumberReader lnr = null;

		MdIndexe index;
		try {
			lnr = this.getLineReader("INDEXES_FILE");
			BTEQExportReader ber = new BTEQExportReader(lnr);

			while (ber.next()) {
				dbName = ber.get("DBNAME");
				tabName = ber.get("TABNAME");
				if (dbName.equals(this.m_ctxSchema.getName())) {
					if (dbName != null && tabName != null) {
						String indname = ber.get("INDNAME");
						String indextype = ber.get("INDEXTYPE");
						String uniquerule = ber.get("UNIQUERULE");
						String createuser = ber.get("CREATEUSER");
						DBObjectId tableId = tableIds.get(tabName);
						if (tableId == null) {
							Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle")
									.log(Level.WARNING,
											Messages.getString("Teradata12OfflineCapturer.11", new String[] { indname }));
							// An index on an unknown table is skipped; the other indexes and their
							// details are still read.
							continue;
						}

						index = new MdIndexe(tableId);
						index.setIndexName(indname);
						index.setCreatedBy(createuser);
						// UNIQUERULE becomes the index type, while the exported INDEXTYPE is kept
						// only as the INDEX_TYPE property.
						index.setIndexType(uniquerule);
						index.addProperty(new AdditionalProperty("INDEX_TYPE", indextype),
								this.m_ctxConnectionId);
						CaptureEvent eve = new CaptureEvent(3, MigrationAddinArb.getString("MD_INDEXES"),
								index.getIndexName());
						context.getAudience().fireListeners(eve);
						MdIndexe storedInd = (MdIndexe) this.getStorer().storeObject(index);
						indexes.put(dbName + "." + tabName + "." + indname, storedInd);
						eve.setEventId(4);
						context.getAudience().fireListeners(eve);
					}
				}
			}
		} finally {
			if (lnr != null) {
				lnr.close();
				// Set to null so that, if opening the details file fails, the second finally block
				// does not close the first reader again.
				lnr = null;
			}

		}

		try {
			PersistenceUtility pUtil = this.getStorer().getPersistenceUtility();
			lnr = this.getLineReader("INDEXDETAILS_FILE");
			BTEQExportReader ber = new BTEQExportReader(lnr);

			while (ber.next()) {
				dbName = ber.get("DBNAME");
				tabName = ber.get("TABNAME");
				if (dbName.equals(this.m_ctxSchema.getName())) {
					if (dbName != null && tabName != null) {
						String indname = ber.get("INDNAME");
						index = indexes.get(dbName + "." + tabName + "." + indname);
						if (index != null) {
							String colName = ber.get("COLNAME");
							// COLSEQ must be an integer: getInt throws NumberFormatException when
							// the column is missing or holds non-numeric text.
							int colOrder = ber.getInt("COLSEQ");
							// The column id is resolved from columns that captureTables already
							// stored for the index's table.
							DBObjectId columnId = pUtil.getIdForColumn(index.getTableId(), colName);
							MdIndexDetail indexDetail = new MdIndexDetail(index.getKey(), columnId, colOrder);
							CaptureEvent eve = new CaptureEvent(3, MigrationAddinArb.getString("MD_INDEX_DETAILS"),
									index.getIndexName());
							context.getAudience().fireListeners(eve);
							this.getStorer().storeObject(indexDetail);
							eve.setEventId(4);
							context.getAudience().fireListeners(eve);
						}
					}
				}
			}
		} finally {
			if (lnr != null) {
				lnr.close();
			}

		}

	}

	/**
	 * Primary and unique keys, foreign keys, then check constraints, each read from its own file.
	 * An exception in one skips the ones after it.
	 */
	private void captureConstraints(CaptureContext context, Map<String, DBObjectId> tableIds)
			throws PersistenceException, IOException {
		this.capturePrimaryKeyConstraints(context, tableIds);
		this.captureForeignKeyConstraints(context, tableIds);
		this.captureCheckConstraints(context, tableIds);
	}

	/**
	 * Reads PKEY_FILE again, this time limited to m_dbName and to tables stored in this schema. It
	 * stores one constraint per name and one detail per row. Type "K" becomes PK; "U", "UNIQUE",
	 * or "Q"/"P" with UNIQUEFLAG "Y" become UNIQUE; other rows are skipped.
	 */
	private void capturePrimaryKeyConstraints(CaptureContext context, Map<String, DBObjectId> tableIds)
			throws PersistenceException, IOException {
		MdConstraint con = null;
		LineNumberReader lnr = null;
		Map<String, MdConstraint> constraints = new HashMap<>();
		Map<String, String> renamedConstraints = new HashMap<>();
		PersistenceUtility pUtil = this.getStorer().getPersistenceUtility();

		try {
			lnr = this.getLineReader("PKEY_FILE");
			BTEQExportReader ber = new BTEQExportReader(lnr);

			while (ber.next()) {
				String type = ber.get("TYPE");
				String newType = null;
				String constname = ber.get("CONSTNAME");
				String dbName = ber.get("DBNAME");
				String tabName = ber.get("TABNAME");
				String uniqueFlag = ber.get("UNIQUEFLAG");
				if (dbName != null && dbName.equals(this.m_dbName) && tabName != null) {
					DBObjectId tableId = tableIds.get(tabName);
					if (tableId != null) {
						if (type.trim().equals("K")) {
							newType = "PK";
						} else if (!type.trim().equals("U") && !type.trim().equals("UNIQUE")) {
							if (!type.trim().equals("Q") && !type.trim().equals("P") || uniqueFlag == null
									|| !uniqueFlag.equals("Y")) {
								continue;
							}

							newType = "UNIQUE";
						} else {
							newType = "UNIQUE";
						}

						// Constraints are keyed by name across the whole schema, so a repeated
						// name is first looked up here before deciding whether it belongs to
						// another table.
						con = constraints.get(constname);
						if (con != null) {
							// same constraint name on another table: make the name unique
							DBObjectId oid = con.getContainerId();
							// A name that was already used on another table gets the record number
							// added, "PK_X" on line 7 becoming "PK_X7"; later rows of that
							// constraint on that table use the new name.
							if (tableId.getId() != oid.getId()) {
								renamedConstraints.putIfAbsent(tabName + "." + constname, constname + ber.getRecordNo());
								constname = renamedConstraints.get(tabName + "." + constname);
								con = constraints.get(constname);
							}
						}

						// When no constraint exists under the current name, one is created and
						// stored, and the map is updated so later rows with that name only add
						// details.
						if (con == null && newType != null) {
							con = new MdConstraint(tableId, "TERADATALANG");
							con.setName(constname);
							con.setConstraintType(newType);
							con.setComments(ber.get("REMARKS"));
							CaptureEvent conEve = new CaptureEvent(3,
									MigrationAddinArb.getString("MD_CONSTRAINTS"), con.getName());
							context.getAudience().fireListeners(conEve);
							con = (MdConstraint) this.getStorer().storeObject(con);
							constraints.put(constname, con);
							conEve.setEventId(4);
							context.getAudience().fireListeners(conEve);
						} else if (newType == null) {
							Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle")
									.log(Level.WARNING, "Could not capture Constraint:" + constname
											+ " Unknown Type:" + type);
							continue;
						}

						// One detail per row, using COLSEQ for the order and COLNAME resolved
						// against the constraint's table. A row whose detail cannot be built is
						// logged and skipped, and the rest of the file is still read.
						MdConstraint storedCon = constraints.get(constname);
						if (storedCon != null) {
							int colOrder = ber.getInt("COLSEQ");
							String colName = ber.get("COLNAME");
							CaptureEvent eve = new CaptureEvent(3,
									MigrationAddinArb.getString("MD_CONSTRAINT_DETAILS"), colName);
							context.getAudience().fireListeners(eve);
							MdConstraintDetail constraintDetail = null;

							try {
								constraintDetail = new MdConstraintDetail(storedCon.getKey(), colOrder);
								DBObjectId columnId = pUtil.getIdForColumn(storedCon.getTableId(), colName);
								constraintDetail.setColumnId(columnId);
							} catch (Exception e) {
								Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
								continue;
							}

							this.getStorer().storeObject(constraintDetail);
							eve.setEventId(4);
							context.getAudience().fireListeners(eve);
						}
					}
				}
			}
		} finally {
			if (lnr != null) {
				lnr.close();
			}

		}
	}

	/**
	 * Reads INDCONSTR_FILE, whose headers are matched case-sensitively (NAME, TableName,
	 * IndexName, ConstraintText). Each matching row becomes a partition whose native SQL is the
	 * constraint text and whose comments hold "schema.table.index".
	 */
	private void capturePartitions(CaptureContext context, Map<String, DBObjectId> tableIds)
			throws PersistenceException, IOException {
		String schname;
		String tabName;
		String consName;
		MdPartition partition;
		CloseableIterator tables = this.getStorer().getPersistenceUtility().getTablesForSchemaId(this.m_ctxSchemaId);

		while (tables.hasNext()) {
			MdTable table = (MdTable) tables.next();
			tableIds.put(table.getTableName(), table.getKey());
		}

		tables.close();
		LineNumberReader lnr = null;

		try {
			lnr = this.getLineReader("INDCONSTR_FILE");
			BTEQExportReader ber = new BTEQExportReader(lnr);

			while (ber.next()) {
				schname = ber.get("NAME");
				tabName = ber.get("TableName");
				if (schname.equals(this.m_ctxSchema.getName())) {
					if (schname != null && tabName != null) {
						consName = ber.get("IndexName");
						String constrText = ber.get("ConstraintText");
						DBObjectId tableId = tableIds.get(tabName);
						if (tableId == null) {
							Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle")
									.log(Level.WARNING,
											Messages.getString("Teradata12OfflineCapturer.11", new String[] { consName }));
							return;
						}

						partition = new MdPartition(tableId);
						partition.setNativeSql(constrText);
						partition.setComments(schname + "." + tabName + "." + consName);
						CaptureEvent eve = new CaptureEvent(3, MigrationAddinArb.getString("MD_PARTITIONS"),
								partition.getComments());
						context.getAudience().fireListeners(eve);
						partition = (MdPartition) this.getStorer().storeObject(partition);
						eve.setEventId(4);
						context.getAudience().fireListeners(eve);
					}
				}
			}
		} finally {
			if (lnr != null) {
				lnr.close();
			}

		}

	}

	/**
	 * Collects the REFCOLNAME of every foreign-key row, then tries the referenced table's keys in
	 * sorted name order. The first key with the same number of columns whose COLNAMEs use up all
	 * those names is handed to updateFKey, and the method returns true. For example, FK columns
	 * A,B match key PK1 with columns B,A. A null map or no matching key returns false.
	 */
	private boolean findPKey(Map<String, List<Map<String, String>>> ptab, List<Map<String, String>> fkeys) {
		Vector<String> fkcols = new Vector<>();
		for (Map<String, String> fkey : fkeys) {
			fkcols.add(fkey.get("REFCOLNAME"));
		}

		// look for a key of the referenced table with exactly the referenced columns
		if (ptab == null) {
			return false;
		}
		for (String constname : ptab.keySet()) {
			List<Map<String, String>> pkcols = ptab.get(constname);
			if (fkeys.size() == pkcols.size()) {
				Vector<String> fkcols2 = new Vector<>(fkcols);
				for (Map<String, String> row : pkcols) {
					String colname = row.get("COLNAME");
					if (fkcols2.contains(colname)) {
						fkcols2.remove(colname);
						if (fkcols2.size() == 0) {
							this.updateFKey(fkeys, constname, pkcols);
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Writes the matched key name into every foreign-key row as REFCONSTNAME, and replaces each
	 * row's COLSEQ with the COLSEQ of the key column of the same name. For example, REFCOLNAME B
	 * at key position 1 gets COLSEQ 1. These are the same row maps held in fkDefs, so the change
	 * is seen by captureForeignKeyConstraints.
	 */
	private void updateFKey(List<Map<String, String>> fkeys, String constname, List<Map<String, String>> list) {
		for (Map<String, String> fkey : fkeys) {
			String fcolname = fkey.get("REFCOLNAME");
			fkey.put("REFCONSTNAME", constname);

			for (Map<String, String> tmap : list) {
				String colName = tmap.get("COLNAME");
				if (colName.equals(fcolname)) {
					fkey.put("COLSEQ", tmap.get("COLSEQ"));
				}
			}
		}

	}

	/**
	 * Groups FKEY_FILE rows by "TABLE.CONSTRAINT", matches each group to a key of the referenced
	 * table, and stores one constraint per name. For every row it then stores two details: the
	 * local column at COLSEQ and the referenced column at COLSEQ + 1 with ref flag "Y". For
	 * example, COLSEQ 1 gives details at 1 and 2.
	 */
	private void captureForeignKeyConstraints(CaptureContext context, Map<String, DBObjectId> tableIds)
			throws PersistenceException, IOException {
		LineNumberReader lnr = null;

		try {
			PersistenceUtility pUtil = this.getStorer().getPersistenceUtility();
			lnr = this.getLineReader("FKEY_FILE");
			BTEQExportReader ber = new BTEQExportReader(lnr);
			Map<String, MdConstraint> constraints = new HashMap<>();
			Map<String, List<Map<String, String>>> fkDefs = new TreeMap<>();

			// group the exported rows by table and constraint name
			while (ber.next()) {
				String dbName = ber.get("DBNAME");
				String tabName = ber.get("TABNAME");
				if (dbName != null && dbName.equals(this.m_ctxSchema.getName()) && tabName != null) {
					Map<String, String> row = new TreeMap<>();
					for (String colname : ber.getColumnNames()) {
						row.put(colname, ber.get(colname));
					}

					// Rows of one foreign key can span several export lines; the TreeMap processes
					// the groups in sorted key order.
					String fkKey = row.get("TABNAME") + "." + row.get("CONSTNAME");
					List<Map<String, String>> fkRows = fkDefs.get(fkKey);
					if (fkRows == null) {
						fkRows = new ArrayList<>();
						fkDefs.put(fkKey, fkRows);
					}

					fkRows.add(row);
				}
			}

			for (String fkKey : fkDefs.keySet()) {
				List<Map<String, String>> fkRows = fkDefs.get(fkKey);
				// The first row of a group supplies the table, the referenced schema and the
				// referenced table for the whole group.
				Map<String, String> fkRow = fkRows.get(0);
				String dbName = fkRow.get("DBNAME");
				String tabName = fkRow.get("TABNAME");
				String refSchema = fkRow.get("REFTABSCHEMA");
				String refTabName = fkRow.get("REFTABNAME");
				// With no key entry for the referenced table the foreign key is skipped.
				if (this.findPKey(this.m_tablePKeys.get(refSchema + "." + refTabName), fkRows)
						&& (dbName != null || dbName.equals(this.m_ctxSchema.getName())) && tabName != null) {
					String constname = fkRow.get("CONSTNAME");
					// The referenced schema is looked up by name under CATALOGID, so the
					// referenced table must already be stored; otherwise refTableId is null and
					// the group is skipped below.
					DBObjectId schId = pUtil.getIdForSchema((DBObjectId) context.getContextVariable("CATALOGID"),
							refSchema);
					DBObjectId refTableId = pUtil.getIdForTable(schId, refTabName);
					DBObjectId tableId = tableIds.get(tabName);
					if (tableId != null && refTableId != null) {
						if (constraints.get(constname) == null) {
							MdConstraint newConstraint = new MdConstraint(tableId, "TERADATALANG");
							newConstraint.setName(constname);
							newConstraint.setConstraintType("FOREIGN KEY");
							newConstraint.setComments(fkRow.get("REMARKS"));
							newConstraint.setReftableId(refTableId);
							CaptureEvent constr = new CaptureEvent(3, MigrationAddinArb.getString("MD_CONSTRAINTS"),
									newConstraint.getName());
							context.getAudience().fireListeners(constr);
							constraints.put(constname, (MdConstraint) this.getStorer().storeObject(newConstraint));
							constr.setEventId(4);
							context.getAudience().fireListeners(constr);
						}

						MdConstraint con = constraints.get(constname);
						if (con != null) {
							for (Map<String, String> fkDef : fkRows) {
								// COLSEQ here is the value written by updateFKey, taken from the
								// referenced key.
								int colOrder = Integer.valueOf(fkDef.get("COLSEQ"));
								String colName = fkDef.get("COLNAME");
								CaptureEvent eve = new CaptureEvent(3,
										MigrationAddinArb.getString("MD_CONSTRAINT_DETAILS"), colName);
								context.getAudience().fireListeners(eve);
								MdConstraintDetail constraintDetail = new MdConstraintDetail(con.getKey(), colOrder);
								constraintDetail.setColumnId(pUtil.getIdForColumn(con.getTableId(), colName));
								this.getStorer().storeObject(constraintDetail);
								eve.setEventId(4);
								context.getAudience().fireListeners(eve);
								String refColName = fkDef.get("REFCOLNAME");
								CaptureEvent refEve = new CaptureEvent(3,
										MigrationAddinArb.getString("MD_CONSTRAINT_DETAILS"), refColName);
								context.getAudience().fireListeners(refEve);
								MdConstraintDetail refDetail = new MdConstraintDetail(con.getKey(), colOrder + 1);
								refDetail.setRefFlag("Y");
								refDetail.setColumnId(pUtil.getIdForColumn(refTableId, refColName));
								this.getStorer().storeObject(refDetail);
								refEve.setEventId(4);
								context.getAudience().fireListeners(refEve);
							}
						}
					}
				}
			}
		} finally {
			if (lnr != null) {
				lnr.close();
			}

		}
	}

	/**
	 * Stores one CHECK constraint and one detail per matching row of CHECK_FILE, with no grouping.
	 * Rows with no name, or the text "null", get tabName + "_C" + a number. The numbering is
	 * shared across all tables in one call and is keyed by the condition text: for rows (T, X),
	 * (T, Y), (U, X) the names are T_C1, T_C2 and U_C1.
	 */
	private void captureCheckConstraints(CaptureContext context, Map<String, DBObjectId> tableIds)
			throws PersistenceException, IOException {
		LineNumberReader lnr = null;

		try {
			this.m_ctxSchema.getName();
			lnr = this.getLineReader("CHECK_FILE");
			BTEQExportReader ber = new BTEQExportReader(lnr);
			Map<String, MdConstraint> constraints = new HashMap<>();
			Map<String, Integer> uniqueColConstraints = new HashMap<>();
			int constrNo = 0;

			while (ber.next()) {
				String dbName = ber.get("DBNAME");
				String tabName = ber.get("TABNAME");
				if (dbName != null && dbName.equals(this.m_ctxSchema.getName()) && tabName != null) {
					DBObjectId tableId = tableIds.get(tabName);
					if (tableId != null) {
						DBObjectId connectionId = (DBObjectId) context.getContextVariable("CONNECTIONID");
						String type = null;
						String constname = ber.get("CONSTRAINT_NAME");
						String searchCondition = ber.get("SEARCH_CONDITION");
						String comment = "";
						String newType;
						if (constname == null || constname.equals("null")) {
							// unnamed check constraints (exported as the text "null") get a generated name, one
							// number per distinct condition
							Integer defaultConstraintNo = uniqueColConstraints.get(searchCondition);
							if (defaultConstraintNo == null) {
								++constrNo;
								defaultConstraintNo = Integer.valueOf(constrNo);
								uniqueColConstraints.put(searchCondition, defaultConstraintNo);
							}

							constname = tabName + "_C" + defaultConstraintNo;
						}

						newType = "CHECK";
						MdConstraint newConstraint = new MdConstraint(tableId, "TERADATALANG");
						newConstraint.setName(constname);
						newConstraint.setConstraintType(newType);
						newConstraint.setComments(comment);
						newConstraint.addProperty(
								new AdditionalProperty("TERADATA_CHECKCONSTRAINT", "needconverting"), connectionId);
						CaptureEvent eve = new CaptureEvent(3,
								MigrationAddinArb.getString("MD_CONSTRAINTS"), newConstraint.getName());
						context.getAudience().fireListeners(eve);
						newConstraint = (MdConstraint) this.getStorer().storeObject(newConstraint);
						constraints.put(constname, newConstraint);
						eve.setEventId(4);
						context.getAudience().fireListeners(eve);
						MdConstraintDetail constraintDetail = new MdConstraintDetail(newConstraint.getKey(), 1);
						// keep only the text between the outermost parentheses
						if (searchCondition.indexOf('(') >= 0 && searchCondition.lastIndexOf(')') >= 0) {
							String inner = searchCondition.substring(searchCondition.indexOf('(') + 1);
							searchCondition = inner.substring(0, inner.lastIndexOf(')'));
						}

						constraintDetail.setConstraintText(searchCondition);
						// A check condition is stored as text, without a column id.
						constraintDetail.setColumnId(null);
						CaptureEvent detailEve = new CaptureEvent(3,
								MigrationAddinArb.getString("MD_CONSTRAINT_DETAILS"), constname);
						context.getAudience().fireListeners(detailEve);
						constraintDetail = (MdConstraintDetail) this.getStorer().storeObject(constraintDetail);
						detailEve.setEventId(4);
						context.getAudience().fireListeners(detailEve);
					}
				}
			}
		} finally {
			if (lnr != null) {
				lnr.close();
			}

		}

	}

	/**
	 * Reads TRIGGERS_FILE. Rows whose table is missing from tableIds are skipped, and TRIGEVENT is
	 * passed both to the constructor and to setTriggerEvent. The trigger body is kept as native
	 * SQL from the TEXT column.
	 */
	private void captureTriggers(CaptureContext context, Map<String, DBObjectId> tableIds) throws PersistenceException, IOException {
		LineNumberReader lnr = null;

		try {
			lnr = this.getLineReader("TRIGGERS_FILE");
			BTEQExportReader ber = new BTEQExportReader(lnr);

			while (ber.next()) {
				String trigname = ber.get("TRIGNAME");
				String tabName = ber.get("TABNAME");
				// Triggers are matched by database and table name.
				if (tabName == null || !this.m_ctxSchema.getName().equals(ber.get("DBNAME"))) {
					continue;
				}

				DBObjectId tableId = tableIds.get(tabName);
				if (tableId == null) {
					continue;
				}

				MdTrigger trig = new MdTrigger(tableId, ber.get("TRIGEVENT"), "TERADATALANG");
				trig.setTriggerName(trigname);
				trig.setComments(ber.get("REMARKS"));
				trig.setTriggerEvent(ber.get("TRIGEVENT"));
				trig.setNativeSql(ber.get("TEXT"));
				CaptureEvent eve = new CaptureEvent(3, MigrationAddinArb.getString("MD_TRIGGERS"), trigname);
				context.getAudience().fireListeners(eve);
				this.getStorer().storeObject(trig);
				eve.setEventId(4);
				context.getAudience().fireListeners(eve);
			}
		} finally {
			if (lnr != null) {
				lnr.close();
			}

		}

	}

	/**
	 * Every row of VIEWDEFN_FILE for the context schema becomes a view under the schema id, with
	 * TEXT as native SQL and the database name as creator.
	 */
	private void captureViews(CaptureContext context) throws PersistenceException, IOException {
		LineNumberReader lnr = null;

		try {
			lnr = this.getLineReader("VIEWDEFN_FILE");
			BTEQExportReader ber = new BTEQExportReader(lnr);

			while (ber.next()) {
				String dbName = ber.get("DBNAME");
				String viewName = ber.get("VIEWNAME");
				String text = ber.get("TEXT");
				if (dbName.equals(this.m_ctxSchema.getName())) {
					MdView view = new MdView(this.m_ctxSchemaId, "TERADATALANG");
					view.setViewName(viewName);
					view.setNativeSql(text);
					view.setCreatedBy(dbName);
					CaptureEvent eve = new CaptureEvent(3, MigrationAddinArb.getString("MD_VIEWS"),
							view.getViewName());
					context.getAudience().fireListeners(eve);
					view = (MdView) this.getStorer().storeObject(view);
					eve.setEventId(4);
					context.getAudience().fireListeners(eve);
				}
			}
		} finally {
			if (lnr != null) {
				lnr.close();
			}

		}

	}

	/**
	 * Looks up the upper-cased code in typeMap. For CF, CO and CV it appends a character-set
	 * suffix chosen by charType, where "1" or any unknown value gives LATIN. For example, "cv"
	 * with "2" gives "CHARVARYINGUNICODE", and an unknown code "XX" gives "XX". A null code gives
	 * null.
	 */
	protected String mapTeradataType(String tdsType, String charType, String udtName) {
		if (tdsType == null) {
			return null;
		} else {
			String rawType = tdsType.toUpperCase();
			String colType = this.typeMap.get(rawType);
			if (rawType.equals("CF") || rawType.equals("CO") || rawType.equals("CV")) {
				if (charType.equals("1")) {
					colType = colType + "LATIN";
				} else if (charType.equals("2")) {
					colType = colType + "UNICODE";
				} else if (charType.equals("3")) {
					colType = colType + "KANJISJIS";
				} else if (charType.equals("4")) {
					colType = colType + "GRAPHIC";
				} else if (charType.equals("5")) {
					colType = colType + "KANJI1";
				} else {
					colType = colType + "LATIN";
				}
			}

			if (colType == null) {
				colType = rawType;
			}

			return colType;
		}
	}

	/**
	 * Stored programs are filed under the schema kept in m_schemas, so rows for a database whose
	 * schema was not captured earlier in this instance are skipped. Empty remarks or the text
	 * "null" are not stored as comments.
	 */
	private void captureStoredPrograms(CaptureContext context) throws PersistenceException, IOException {
		LineNumberReader lnr = null;

		try {
			lnr = this.getLineReader("PROCS_FILE");
			BTEQExportReader ber = new BTEQExportReader(lnr);

			while (ber.next()) {
				String dbName = ber.get("DBNAME");
				String name = ber.get("NAME");
				if (dbName != null && dbName.equals(this.m_ctxSchema.getName())) {
					MdSchema schema = this.m_schemas.get(dbName);
					if (schema == null) {
						continue;
					}

					MdStoredProgram prog = new MdStoredProgram(schema.getKey(), "TERADATALANG");
					prog.setName(name);
					prog.setProgramtype(ber.get("ROUTINETYPE"));
					String remark = ber.get("REMARKS");
					if (remark != null && remark.length() > 0 && !remark.equals("null")) {
						prog.setComments(remark);
					}

					String createTime = ber.get("CREATE_TIME");

					try {
						// Timestamp.valueOf accepts only yyyy-[m]m-[d]d hh:mm:ss[.f...]. Any parse
						// failure, including a null value, leaves the creation date unset without
						// an error.
						Timestamp timestamp = Timestamp.valueOf(createTime);
						prog.setCreatedOn(new Date(timestamp.getTime()));
					} catch (Exception e) {
					}

					prog.setNativeSql(ber.get("TEXT"));
					CaptureEvent eve = new CaptureEvent(3, MigrationAddinArb.getString("MD_STORED_PROGRAMS"),
							prog.getName());
					context.getAudience().fireListeners(eve);
					prog = (MdStoredProgram) this.getStorer().storeObject(prog);
					eve.setEventId(4);
					context.getAudience().fireListeners(eve);
				}
			}
		} finally {
			if (lnr != null) {
				lnr.close();
			}

		}

	}

	/**
	 * Copies each bundled file named by getFilesToWrite into outputDir and returns the bare file
	 * names in the same order. Files that already exist are left as they are but still listed.
	 */
	@Override
	public String[] generateScripts(String outputDir, int scriptType) throws OfflineCaptureException {
		String[] fileNames = this.getFilesToWrite(scriptType);
		String[] outFilenames = new String[fileNames.length];
		int i = 0;

		for (String resource : fileNames) {
			// output file name is the part after the last '/'
			String outFile = resource.substring(resource.lastIndexOf('/') + 1);
			outFilenames[i++] = outFile;
			this.writeFile(outputDir, resource, outFile);
		}

		return outFilenames;
	}

	protected String getFilesToWritePath() {
		return "/oracle/dbtools/migration/teradata/offline/resources12/";
	}

	/**
	 * scriptType 2 selects the shell start script; any other value selects the batch file. Both
	 * lists hold three names, each resolved under getFilesToWritePath by writeFile.
	 */
	protected String[] getFilesToWrite(int scriptType) {
		String[] fileNames;
		if (scriptType == 2) {
			fileNames = new String[] { "startDump.sh", "extract.bteq", "teradata.ocp" };
		} else {
			fileNames = new String[] { "startDump.bat", "extract.bteq", "teradata.ocp" };
		}

		return fileNames;
	}

	@Override
	public String[] getScriptFiles(int scriptType) throws OfflineCaptureException {
		return null;
	}

	@Override
	public void cleanUp() throws OfflineCaptureException {
	}

	/**
	 * Copies the resource at getFilesToWritePath() + resource into outLocation in 10000-byte
	 * chunks and returns the output path. An existing output file is returned at once without
	 * being overwritten. I/O failures are wrapped in OfflineCaptureException, and close failures
	 * in the finally block are ignored.
	 */
	public String writeFile(String outLocation, String resource, String fileName) throws OfflineCaptureException {
		BufferedInputStream fis = null;
		BufferedOutputStream fos = null;

		try {
			String path = this.getFilesToWritePath();
			fis = new BufferedInputStream(Resource.getResourceAsStream(this.getClass(), path + resource));
			File outfile = new File(outLocation + File.separator + fileName);
			if (outfile.exists()) {
				return outfile.getPath();
			} else {
				fos = new BufferedOutputStream(new FileOutputStream(outfile));
				byte[] bytes = new byte[10000];
				int bytesRead = 0;

				for (bytesRead = fis.read(bytes); bytesRead > -1; bytesRead = fis.read(bytes)) {
					fos.write(bytes, 0, bytesRead);
				}

				fos.flush();
				fis.close();
				return outfile.getPath();
			}
		} catch (FileNotFoundException e) {
			throw new OfflineCaptureException(e);
		} catch (IOException e) {
			throw new OfflineCaptureException(e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}

			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}

		}
	}

	/**
	 * Resolves the named property, trimmed, against m_directory. It returns null when the property
	 * is absent or the file is unreadable. The reader uses the platform default charset, and the
	 * caller owns it and closes it in its finally block.
	 */
	private LineNumberReader getLineReader(String propertyName) throws IOException {
		String filename = this.m_props.getProperty(propertyName);
		LineNumberReader lnr = null;
		if (filename != null) {
			File inputFile = new File(this.m_directory, filename.trim());
			if (inputFile.canRead()) {
				FileReader fr = new FileReader(inputFile);
				lnr = new LineNumberReader(fr);
			}
		}

		return lnr;
	}

	@Override
	public String getEnterpriseCaptureFileName() {
		return "TeradataEnterpriseCaptureViews.xml";
	}

	/**
	 * Starts from m_typeLenCodeMap, keyed by the untrimmed type, then overrides by trimmed code
	 * using precision or digit counts. For example, DH with 2 total digits gives 12, HM with 3
	 * gives 12, MS with 3 fraction digits gives 15 and with 0 gives 11, and YM with 2 gives 6. A
	 * code missing from the map gives null. Any exception, such as a null digit count on an
	 * interval type, gives 0, which captureTables replaces with the precision.
	 */
	protected Integer getTypeLenCode(String type, Integer precision, Integer dTotalDigits, Integer dFracDigits) {
		Integer len = Integer.valueOf(0);
		String code = type.trim();

		try {
			if (type != null) {
				len = this.m_typeLenCodeMap.get(type);
				if (code.equals("BF")) {
					len = precision;
				}

				if (code.equals("CF")) {
					len = precision;
				}

				if (code.equals("DH")) {
					len = Integer.valueOf(dTotalDigits.intValue() + 10);
				}

				if (code.equals("DM")) {
					len = Integer.valueOf(dTotalDigits.intValue() + 10);
				}

				if (code.equals("DS")) {
					// With fraction digits the code is total + fraction + 11; without, total
					// digits + 10. For 2 total and 0 fraction digits that is 12.
					len = Integer.valueOf(
							dFracDigits.intValue() > 0 ? dTotalDigits.intValue() + dFracDigits.intValue() + 11
									: dTotalDigits.intValue() + 10);
				}

				if (code.equals("DY")) {
					len = Integer.valueOf(dTotalDigits.intValue() + 10);
				}

				if (code.equals("HM")) {
					switch (dTotalDigits) {
					case 3:
						len = Integer.valueOf(12);
						break;
					case 4:
						len = Integer.valueOf(13);
						break;
					default:
						len = Integer.valueOf(11);
						break;
					}
				}

				if (code.equals("HR")) {
					switch (dTotalDigits) {
					case 3:
						len = Integer.valueOf(12);
						break;
					case 4:
						len = Integer.valueOf(13);
						break;
					default:
						len = Integer.valueOf(11);
						break;
					}
				}

				if (code.equals("HS")) {
					switch (dTotalDigits) {
					case 3:
						len = Integer.valueOf(dFracDigits.intValue() > 0 ? 13 : 12);
						break;
					case 4:
						len = Integer.valueOf(dFracDigits.intValue() > 0 ? 14 : 13);
						break;
					default:
						len = Integer.valueOf(dFracDigits.intValue() > 0 ? 12 : 11);
						break;
					}
				}

				if (code.equals("MO")) {
					switch (dTotalDigits) {
					case 3:
						len = Integer.valueOf(6);
						break;
					case 4:
						len = Integer.valueOf(7);
						break;
					default:
						len = Integer.valueOf(5);
						break;
					}
				}

				if (code.equals("MS")) {
					len = Integer.valueOf(dFracDigits.intValue() > 0 ? 12 + dFracDigits.intValue() : 11);
				}

				if (code.equals("SC")) {
					len = Integer.valueOf(dFracDigits.intValue() > 0 ? 12 + dFracDigits.intValue() : 11);
				}

				if (code.equals("YM")) {
					len = Integer.valueOf(dTotalDigits.intValue() + 4);
				}

				if (code.equals("YR")) {
					len = Integer.valueOf(dTotalDigits.intValue() + 4);
				}
			}

			return len;
		} catch (Exception e) {
			len = Integer.valueOf(0);
			return len;
		}
	}

	/**
	 * Reads a BTEQ export file: the first line holds the column names separated by '|',
	 * whose positions give the column boundaries of the following data lines.
	 */
	private class BTEQExportReader {

		/**
		 * The first column starts at 0, and each later column starts one past the '|' that ends
		 * the column before it.
		 */
		private Map<String, Integer> columnStartPosMap = new Hashtable<>();
		/**
		 * The last column has no end, so get reads it to the end of the line.
		 */
		private Map<String, Integer> columnEndPosMap = new Hashtable<>();
		private String headerLine;
		private String nextLine;
		private LineNumberReader lnr;
		private String[] columnNames;
		private int recordNo;

		/**
		 * The header "DBNAME |TABNAME|COLNAME" gives names DBNAME, TABNAME and COLNAME, with
		 * DBNAME at 0 to 7, TABNAME at 8 to 15 and COLNAME from 16 to the end of the line. Names
		 * are split on runs of the characters in the class, which include space and '|'. An empty
		 * file leaves no names or positions, so next returns false and get returns null.
		 */
		public BTEQExportReader(LineNumberReader lnr) throws IOException {
			this.lnr = lnr;
			this.headerLine = lnr.readLine();
			if (this.headerLine != null) {
				this.columnNames = this.headerLine.split("[  |]+");
				int linePos = 0;
				this.columnStartPosMap.put(this.columnNames[0], Integer.valueOf(linePos));

				for (int i = 1; i < this.columnNames.length; ++i) {
					// The search starts at the current column's start, so each '|' is found once,
					// in order.
					linePos = this.headerLine.indexOf('|', linePos);
					if (linePos >= 0) {
						this.columnEndPosMap.put(this.columnNames[i - 1], Integer.valueOf(linePos));
						this.columnStartPosMap.put(this.columnNames[i], Integer.valueOf(++linePos));
					}
				}

				this.nextLine = null;
			}

		}

		/**
		 * The row just read stays current for get until the next call; at the end of input the
		 * method returns false and the current row becomes null.
		 */
		public boolean next() throws IOException {
			this.nextLine = this.lnr.readLine();
			this.recordNo = this.lnr.getLineNumber();
			return this.nextLine != null;
		}

		/**
		 * Returns the trimmed text between the column's positions, or null for a name that is not
		 * in the header. The text "null" is returned as it is, and callers check for it. A data
		 * line shorter than a column's start position throws StringIndexOutOfBoundsException.
		 */
		public String get(String colname) {
			String val = null;
			Integer colStartPos = this.columnStartPosMap.get(colname);
			Integer colEndPos = this.columnEndPosMap.get(colname);
			if (colStartPos != null) {
				if (colEndPos == null) {
					val = this.nextLine.substring(colStartPos.intValue());
				} else {
					val = this.nextLine.substring(colStartPos.intValue(), colEndPos.intValue());
				}
			}

			return val != null ? val.trim() : null;
		}

		/**
		 * Throws NumberFormatException for a missing column and for any non-numeric text,
		 * including "null".
		 */
		public int getInt(String colname) {
			String val = this.get(colname);
			if (val == null) {
				throw new NumberFormatException("Null value");
			} else {
				return Integer.valueOf(val).intValue();
			}
		}

		/**
		 * Returns null for a missing column or the text "null"; any other non-numeric text still
		 * throws NumberFormatException.
		 */
		public Integer getInteger(String colname) {
			String val = this.get(colname);
			if (val != null && !val.equals("null")) {
				return Integer.valueOf(val);
			} else {
				return null;
			}
		}

		public String[] getColumnNames() {
			return this.columnNames;
		}

		public int getRecordNo() {
			return this.recordNo;
		}
	}
}
