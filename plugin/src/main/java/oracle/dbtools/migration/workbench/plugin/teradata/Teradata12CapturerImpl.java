/*
 * Reads Teradata dictionary tables through a JDBC connection and turns each row into a migration
 * metadata object that is handed to a MigrationStorer. captureObjects is the entry point and picks
 * one capture routine by object type string. Each routine builds its SQL from a template, lets the
 * CaptureContext fill the ${...} placeholders, adds any MigrationObjectFilter, runs the query with
 * QueryCapture.issueSQL and walks the rows. SCHEMAID, TABLEID, CATALOGID and CONNECTIONID come
 * from context variables, so the caller must set them before asking for schema- or table-scoped
 * objects. Around each stored object a CaptureEvent is fired with id 3 before storing and id 4
 * after, and a cancel request stops the row loops.
 */
package oracle.dbtools.migration.workbench.plugin.teradata;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.AdditionalProperty;
import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdConstraintDetail;
import oracle.dbtools.metadata.persistence.MdIndexDetail;
import oracle.dbtools.metadata.persistence.MdIndexe;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.MdTrigger;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.capture.CaptureAudience;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureEvent;
import oracle.dbtools.migration.capture.QueryCapture;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

/**
 * Captures metadata objects from a Teradata 12 server.
 * <p>
 * This implementation issues SQL against the database system tables
 * to obtain the metadata of the objects to be captured.
 */
public class Teradata12CapturerImpl  {
	/**
	 * Lists every database except the names in the NOT IN list. The name comes back as column 1,
	 * which captureSchemas tests against the filter before QueryCapture.processSchemaRow handles
	 * the row.
	 */
	private static final String GET_SCHEMA_QUERY = 
		"select databasenamei from dbc.dbase where databasenamei NOT IN ('TDPUSER', 'TDUSER', 'TWM', 'SQLJ','SYSTEMFE','DEFAULT','SYSSPATIAL','CRASHDUMPS','SYSLIB')";
	
	/**
	 * Returns the tables (tablekind 'T') of the database named by ${schema}. Both sides are
	 * trimmed and upper-cased, so ' sales ' and 'SALES' select the same database. TABLE_NAME is
	 * column 1, which captureTables compares with the filter names.
	 */
	private static final String GET_TABLE_QUERY =
		"select dbc.tvm.TVMName TABLE_NAME\n" + 
		"                                               , dbc.tvm.TVMID ID\n" + 
		"                                          from   dbc.tvm\n" + 
		"                                               , dbc.dbase\n" + 
		"                                          where  dbc.tvm.tablekind='T'\n" + 
		"                                             and dbc.tvm.databaseID=dbc.dbase.databaseID\n" + 
		"                                             and UPPER(TRIM(dbc.dbase.databasenamei))=UPPER(TRIM('${schema}')) ";
	
	/**
	 * Returns one row per column of ${table} in ${schema}, in FieldId order. processColumnRow
	 * reads the first six columns by position, so their order must stay: name, mapped type name,
	 * LENGTH, SCALE, NULLS, DEFAULT. LENGTH takes TotalDigits when TotalDigits or ImpliedPoint is
	 * set, and MaxLength otherwise. For CF, CO and CV the CharType name is appended, with LATIN as
	 * the fallback. The later named columns feed the TERADATA_ properties and getTypeLenCode.
	 */
	private static final String GET_COLUMN_QUERY_12 =
			"select   TRIM(DBC.TVFields.FieldName) \"COLNAME\"\n" + 
			"       , CASE TRIM(DBC.TVFields.FieldType)\n" + 
			"             WHEN 'AT' THEN 'ANSITIME'\n" + 
			"             WHEN 'BF' THEN 'BYTEFIXED'\n" + 
			"             WHEN 'BO' THEN 'BYTELARGEOBJECT'\n" + 
			"             WHEN 'BS' THEN 'BINARYSTRING'\n" + 
			"             WHEN 'BV' THEN 'BYTEVARYING'\n" + 
			"             WHEN 'CF' THEN 'CHARFIXED' || ( CASE dbc.TVFields.CharType WHEN 1 THEN 'LATIN' WHEN '2' THEN 'UNICODE' WHEN '3' THEN 'KANJISJIS' WHEN 4 THEN 'GRAPHIC' WHEN 5 THEN 'KANJI1' ELSE 'LATIN' END)\n" + 
			"             WHEN 'CO' THEN 'CHARLARGEOBJECT' || ( CASE dbc.TVFields.CharType WHEN 1 THEN 'LATIN' WHEN '2' THEN 'UNICODE' WHEN '3' THEN 'KANJISJIS' WHEN 4 THEN 'GRAPHIC' WHEN 5 THEN 'KANJI1' ELSE 'LATIN' END)\n" + 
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
			"FROM\n" + 
			"       DBC.TVM\n" + 
			"           inner join DBC.Dbase on DBC.TVM.DatabaseId = dbase.DatabaseId\n" + 
			"           inner join DBC.TVFields on DBC.TVM.tvmid = DBC.TVFields.tableid\n" + 
			"WHERE\n" + 
			"         UPPER(TRIM(DBC.DBase.DatabaseNameI))=UPPER(TRIM('${schema}')) and\n" + 
			"         UPPER(TRIM(DBC.TVM.TVMNameI))=UPPER(TRIM('${table}'))\n" + 
			"ORDER BY  DBC.TVFields.FieldId ";
	
	/**
	 * This field is not final, and getColumnQuery reads it at call time, so assigning another
	 * template here changes the SQL that every instance issues.
	 */
	protected static String GET_COLUMN_QUERY = GET_COLUMN_QUERY_12;

	/**
	 * Returns the views of ${schema}. READONLY and VALID are constants in the select list. TEXT
	 * takes CreateText when it is present and RequestText otherwise. captureViews reads VIEWNAME,
	 * TEXT and OWNER by label.
	 */
	private static final String GET_VIEW_QUERY =
			"select dbc.tvm.TVMName VIEWNAME\n" + 
			"                                              , dbc.dbase.DatabaseName OWNER\n" + 
			"                                              , 'TRUE' READONLY\n" + 
			"                                              , 'TRUE' VALID\n" + 
			"                                              , CASE\n" + 
			"                                                    WHEN dbc.TVM.CreateText  IS NOT NULL THEN dbc.TVM.CreateText \n" + 
			"                                                    ELSE dbc.TVM.RequestText \n" + 
			"                                                END TEXT\n" + 
			"                                              , dbc.tvm.TVMID ID                                         from   dbc.tvm inner join dbc.dbase on dbc.tvm.databaseID=dbc.dbase.databaseID\n" + 
			"                                         where  dbc.tvm.tablekind='V'\n" + 
			"                                            and UPPER(TRIM(dbc.dbase.databasenamei))=UPPER(TRIM('${schema}')) ";
	
	/**
	 * Returns the named indexes of one table. The Name is not null test drops unnamed indexes, and
	 * select unique collapses the one row per index column into one row per index. INDEXTYPE and
	 * UNIQUERULE drive the PRIMARY, UNIQUE or NON_UNIQUE choice in captureIndexes.
	 */
	private static final String GET_INDEXES_QUERY = 
				"select unique DBC.Indexes.TableId ID\n" + 
				"                                       , DBC.Indexes.Name INDNAME\n" + 
				"                                       , DBC.Indexes.IndexType INDEXTYPE\n" + 
				"                                       , DBC.Indexes.UniqueFlag UNIQUERULE\n" + 
				"                                       , DBC.userdb.Name CREATEUSER\n" + 
				"                                  from    DBC.Indexes inner join DBC.userdb on DBC.Indexes.CreateUID=DBC.userdb.id \n" + 
				"                                                     inner join DBC.Dbase on dbc.dbase.databaseid=dbc.Indexes.databaseid \n" + 
				"                                                     inner join DBC.TVM on DBC.TVM.TVMId=DBC.Indexes.TableId\n" + 
				"                                 where   DBC.Indexes.Name is not null and\n" + 
				"                                         UPPER(TRIM(DBC.TVM.TVMNameI))=UPPER(TRIM('${table}')) and \n" + 
				"                                         UPPER(TRIM(DBC.DBase.DatabaseNameI))=UPPER(TRIM('${schema}')) ";
	
	/**
	 * Returns the columns of one index, with FieldPosition as COLSEQ. ${index} comes from the
	 * INDEX context variable that captureIndexDetails sets, already quote-doubled by quoteLiteral.
	 * Unlike ${table} and ${schema}, it is compared without trimming or case folding.
	 */
	private static final String GET_INDEX_DETAILS_QUERY =
			"select  DBC.TVFields.FieldName COLNAME" + 
			"                                           , DBC.Indexes.FieldPosition COLSEQ\n" + 
			"                                     from    DBC.TVFields\n" + 
			"                                           , DBC.Indexes\n" + 
			"                                           , DBC.Dbase\n" + 
			"                                           , DBC.TVM\n" + 
			"                                     where   DBC.TVFields.TableId= DBC.Indexes.TableId and\n" + 
			"                                             DBC.TVFields.FieldId=DBC.Indexes.FieldId and\n" + 
			"                                             dbc.dbase.databaseid=dbc.Indexes.databaseid and\n" + 
			"                                             DBC.TVM.TVMId=DBC.Indexes.TableId and\n" + 
			"                                             DBC.Indexes.Name='${index}' and\n" + 
			"                                             UPPER(TRIM(DBC.TVM.TVMNameI))=UPPER(TRIM('${table}')) and \n" + 
			"                                             UPPER(TRIM(DBC.DBase.DatabaseNameI))=UPPER(TRIM('${schema}')) ";
	
	/**
	 * Returns the triggers owned by ${schema} whose subject table matches ${triggersubject}.
	 * dbc.Dbase is joined twice: once as the trigger's database for OWNER and once as the subject
	 * table's database for TABSCHEMA. ${triggersubject} is filled only while getTriggerQuery runs.
	 */
	private static final String GET_TRIGGERS_QUERY =
				"select  dbc.TriggersTbl.TriggerName TRIGNAME\n" + 
				"                                           , TRIG_DB.DatabaseName OWNER\n" + 
				"                                           , TABLE_DB.DatabaseName TABSCHEMA\n" + 
				"                                           , dbc.TVM.TVMName TABNAME\n" + 
				"                                           , dbc.TriggersTbl.TriggerEvent TRIGEVENT\n" + 
				"                                           , dbc.TriggersTbl.TriggerEnabled VALID\n" + 
				"                                           , dbc.TriggersTbl.CreateText TEXT\n" + 
				"                                           , dbc.TriggersTbl.CommentString REMARKS\n" + 
				"                                     from    dbc.TVM\n" + 
				"                                           , dbc.Dbase TRIG_DB\n" + 
				"                                           , dbc.Dbase TABLE_DB\n" + 
				"                                           , dbc.TriggersTbl\n" + 
				"                                     where   dbc.TriggersTbl.TableId=dbc.TVM.TVMId and\n" + 
				"                                             TABLE_DB.databaseid=dbc.TriggersTbl.subjectTabDBaseId and\n" + 
				"                                             TRIG_DB.databaseid=dbc.TriggersTbl.databaseid and\n" + 
				"                                             UPPER(TRIM(dbc.TVM.TVMNameI))=UPPER(TRIM('${triggersubject}')) and\n" + 
				"                                             UPPER(TRIM(TRIG_DB.databasename))=UPPER(TRIM('${schema}')) ";
	
	/**
	 * Returns the stored routines of ${schema}. Table kinds F, A, B, R and S are reported as
	 * FUNCTION, and P and E as PROCEDURE. The outer WHERE keeps only those kinds, so the NONE
	 * branch never yields a row. captureProcedures reads NAME, ROUTINETYPE, TEXT, CREATE_TIME and
	 * REMARKS.
	 */
	private static final String GET_PROCEDURES_QUERY =
				"select dbc.TVM.TVMName NAME\n" + 
				"          , CASE \n" + 
				"                WHEN dbc.TVM.TableKind in ('F', 'A', 'B', 'R', 'S') THEN 'FUNCTION'\n" + 
				"                WHEN dbc.TVM.TableKind in ('P', 'E') THEN 'PROCEDURE'\n" + 
				"                ELSE 'NONE'\n" + 
				"           END  ROUTINETYPE\n" + 
				"           ,  CASE\n" + 
				"                 WHEN dbc.TVM.CreateText  IS NOT NULL THEN dbc.TVM.CreateText \n" + 
				"                 ELSE dbc.TVM.RequestText \n" + 
				"              END TEXT\n" + 
				"           , dbc.TVM.CreateTimeStamp  CREATE_TIME\n" + 
				"           , dbc.TVM.CommentString REMARKS\n" + 
				"from  dbc.TVM\n" + 
				"        , dbc.Dbase\n" + 
				"where dbc.TVM.TableKind in ('F', 'A', 'B', 'R', 'S', 'P', 'E') \n" + 
				"            and dbc.TVM.DatabaseId=dbc.Dbase.DatabaseId\n" + 
				"            and UPPER(TRIM(dbc.Dbase.DatabaseNameI))=UPPER(TRIM('${schema}')) ";
	
	/**
	 * Returns the key and unique index rows for one table, one row per index column. An unnamed
	 * index gets a built name of table name, underscore, index type and index number, so a type K
	 * index number 1 on ORDERS becomes ORDERS_K1. Names are cast to CHAR(30), which pads them;
	 * capturePrimaryKeyConstraints trims them for that reason.
	 */
	private static final String GET_PK_CONSTRAINTS_QUERY = 
				"SELECT\n" + 
				"       CAST(TRANSLATE(COALESCE (indexes.Name, TRIM(tvm.TVMName) || '_' || TRIM(DBC.Indexes.IndexType) || TRIM(indexes.IndexNumber) ) USING UNICODE_TO_LOCALE WITH ERROR) AS CHAR(30)) (NAMED CONSTNAME)\n" + 
				"     , indexes.IndexType \"TYPE\"\n" + 
				"     , CAST(TRANSLATE(dbase.DatabaseName USING UNICODE_TO_LOCALE WITH ERROR) AS CHAR(30)) (NAMED TABSCHEMA)\n" + 
				"     , CAST(TRANSLATE(tvm.TVMName USING UNICODE_TO_LOCALE WITH ERROR) AS CHAR(30)) (NAMED TABNAME)\n" + 
				"     , CAST(TRANSLATE(tvfields.FieldName USING UNICODE_TO_LOCALE WITH ERROR) AS CHAR(30)) (NAMED COLNAME)\n" + 
				"     , indexes.FieldPosition(NAMED ColumnPosition,FORMAT 'Z9') (NAMED COLSEQ)\n" + 
				"     , '' \"REMARKS\"\n" + 
				"     , indexes.IndexNumber(FORMAT 'ZZ9')\n" + 
				"     , indexes.UniqueFlag\n" + 
				"     , indexes.CreateTimeStamp\n" + 
				"     , indexes.LastAlterTimeStamp\n" + 
				"     , indexes.IndexMode\n" + 
				"     , indexes.AccessCount\n" + 
				"     , indexes.LastAccessTimeStamp\n" + 
				"FROM\n" + 
				"     DBC.tvm\n" + 
				"        inner join DBC.Indexes  on DBC.TVM.TVMId=DBC.Indexes.TableId\n" + 
				"        inner join DBC.TVFields on DBC.TVM.TVMId=DBC.TVFields.tableid\n" + 
				"        inner join DBC.DBase    on DBC.TVM.DatabaseId=DBC.Dbase.DatabaseId\n" + 
				"WHERE\n" + 
				"      DBC.Indexes.IndexType in ('K', 'P', 'Q', 'U')\n" + 
				"  AND tvfields.fieldid = indexes.fieldid\n" + 
				"  AND UPPER(TRIM(dbc.DBase.DatabaseNameI))=UPPER(TRIM('${schema}'))\n" + 
				"  AND UPPER(TRIM(TABNAME))=UPPER(TRIM('${table}')) \n" + 
				"ORDER BY CONSTNAME, TabName, IndexNumber, ColSeq\n";
	
	/**
	 * Returns the table-level check constraints (ConstraintType 'C') of one table, and distinct
	 * removes repeated rows. A name may be null, and captureCheckConstraintsRS then numbers it.
	 */
	private static final String GET_CK_CONSTRAINTS_QUERY =
				"select distinct\n" + 
				"               TRIM(DBC.TableConstraints.Name)        (NAMED CONSTRAINT_NAME)\n" + 
				"             , TRIM(DBC.TableConstraints.TableCheck)  (NAMED SEARCH_CONDITION)\n" + 
				"             , DBC.TableConstraints.IndexNumber       (NAMED INDEX_NUMBER)\n" + 
				"        from DBC.TableConstraints inner join DBC.TVM on DBC.TableConstraints.TVMId=DBC.TVM.TVMId\n" + 
				"        inner join DBC.DBase on DBC.TVM.DatabaseId=DBC.DBase.DatabaseId\n" + 
				"        where DBC.TableConstraints.ConstraintType='C' and UPPER(TRIM(DBC.TVM.TVMName))=UPPER(TRIM('${table}'))\n" + 
				"        and UPPER(TRIM(DBC.DBase.DatabaseNameI))=UPPER(TRIM('${schema}'))\n";
	
	/**
	 * Returns the column-level checks held in TVFields.ColumnCheck. CONSTRAINT_NAME is always null
	 * here, so every row gets a generated TABLE_Cn name that continues the numbering of the
	 * table-level pass.
	 */
	private static final String GET_COL_CK_CONSTRAINTS_QUERY = 
				"select\n" + 
				"      null                           (NAMED CONSTRAINT_NAME)\n" + 
				"    , TRIM(DBC.TVFIELDS.COLUMNCHECK) (named SEARCH_CONDITION)\n" + 
				"    , TRIM(DBC.TVM.TVMNAME) (named TABNAME)\n" + 
				"    , TRIM(DBC.TVFields.FieldName) (named COLNAME)\n" + 
				"from DBC.TVFIELDS inner join DBC.TVM on DBC.TVFields.TableId=DBC.TVM.TVMId\n" + 
				"inner join DBC.DBase on DBC.TVM.DatabaseId=DBC.DBase.DatabaseId\n" + 
				"where DBC.TVFields.ColumnCheck IS NOT NULL and UPPER(TRIM(DBC.TVM.TVMName))=UPPER(TRIM('${table}'))\n" + 
				"and UPPER(TRIM(DBC.DBase.DatabaseNameI))=UPPER(TRIM('${schema}'))\n";
	
	/**
	 * Returns one row per referencing column of each foreign key leaving ${table}. Each row is
	 * joined to the referenced table, its column (REFCOLNAME) and the referenced index
	 * (REFKEYNAME, COLSEQ). TYPE is the constant 'R', which captureForeignKeyConstraints checks.
	 * When CONSTNAME is null, IDXID is used to build the name.
	 */
	private static final String GET_FK_CONSTRAINTS_QUERY =
				"select  distinct\n" + 
				"         LOCAL_DB.DatabaseName \"TABSCHEMA\"\n" + 
				"       , LOCAL_TVM.TVMName \"TABNAME\"\n" + 
				"       , REF_DB.DatabaseName \"REFTABSCHEMA\"\n" + 
				"       , REF_TVM.TVMName \"REFTABNAME\"\n" + 
				"       , RT.ReferenceIdxName \"CONSTNAME\"\n" + 
				"       , LOCAL_FLD.FieldName \"COLNAME\"\n" + 
				"       , REF_FLD.FieldName \"REFCOLNAME\"\n" + 
				"       , IND.Name \"REFKEYNAME\"\n" + 
				"       , IND.FieldPosition \"COLSEQ\"\n" + 
				"       , 'R' \"TYPE\"\n" + 
				"       , '' \"REMARKS\"\n" + 
				"       , RT.ForeignKeyFID \"FKID\"\n" + 
				"       , RT.ReferenceIdx \"IDXID\"\n" + 
				"from\n" + 
				"    dbc.ReferencedTbls RT\n" + 
				"         inner join dbc.Dbase LOCAL_DB on LOCAL_DB.DatabaseId=RT.ReferencingDbID\n" + 
				"         inner join dbc.TVM LOCAL_TVM on LOCAL_TVM.TVMId=RT.ReferencingTblID\n" + 
				"         inner join dbc.Dbase REF_DB on REF_DB.DatabaseId=RT.ReferencedDbID\n" + 
				"         inner join dbc.TVM REF_TVM on REF_TVM.TVMId=RT.ReferencedTblID\n" + 
				"         inner join dbc.TVFields LOCAL_FLD on LOCAL_FLD.tableId=RT.ReferencingTblID and LOCAL_FLD.FieldId=RT.ForeignKeyFID\n" + 
				"         inner join dbc.TVFields REF_FLD on REF_FLD.tableId=RT.ReferencedTblID and REF_FLD.FieldId=RT.ParentKeyFID\n" + 
				"         inner join dbc.Indexes IND on IND.tableId=RT.ReferencedTblID and IND.FieldId=RT.ParentKeyFID\n" + 
				"where UPPER(TRIM(LOCAL_DB.DatabaseNameI))=UPPER(TRIM('${schema}')) and UPPER(TRIM(LOCAL_TVM.TVMNameI))=UPPER(TRIM('${table}'))\n" + 
				"order by TABNAME, LOCAL_FLD.FieldId";
	
	private static final String GET_TABLE_CHECK_CONSTRAINTS_QUERY =
				"";
	
	private static final String GET_COLUMN_CHECK_CONSTRAINTS_QUERY =
			"";
	
	/**
	 * Default length codes for the Teradata raw type codes, used by
	 * getTypeLenCode when no type specific length is computed.
	 */
	protected Map<String, Integer> m_typeMap = new Hashtable<String, Integer>() {{
	    put("AT",26);    // ANSI Time
		put("BF",0);   // Byte Fixed
		put("BO",-8);    // BLOB
		put("BS",0); // Binary String
		put("BV",-2); // Byte Varying
		put("CF",0);    // Character Fixed
		put("CO",-8);     	// Character large Object
		put("CS",0); 	    // Character String
		put("CV",0);   // Character Varying
		// Keys with and without a trailing blank both exist because getTypeLenCode looks the name
		// up before trimming it.
		put("D ",4);	// Decimal, with trailing blank
		put("D",4);    // Decimal 
		put("DA",10);		// Date
		put("DH",0);	// DAYsToHOURs (for interval datatype)
		put("DI",0);	// Day interval
		put("DM",0);	// DAYsToMINUTEs (for interval)
		put("DS",0);	// DAYsToSECONDs (for interval)
		put("DT",0);	// Datetag 
		put("DY",0);	// DAYs (for interval)
		put("F ",0); // FLOAT, with trailing blank
		put( "F",0);     // FLOAT -- Real numbers in Teradata
		put("HM",0);	// HOURs to MINUTEs (for interval)
		put("HR",0);	// HOURs (for interval)
		put("HS",0);	// HOURs to SECONDs (for interval)
		put("I ",4);   // Integer, with trailing blank
		put("I",4);    // Integer
		put("I1",1); // BYTEINT
		put("I2",2); // SMALLINT
		put("I8",8);  // BIGINT
		put("LF",0);		// LATIN type -- Character Fixed
		put("LV",0);   // LATIN type -- Character Varying
		put("MI",11);    // MINUTE interval
		put("MO",0);    // MONTH interval
		put("MS",0);    // MINUTEs to SECONDs (for interval)
		put("NM",0);	// Numeric Tag
		put("SC",0);    // SECOND interval
		put("SZ",31);	// Timestamp w TimeZone
		put("TM",0);		// Time Tag
		put("TS",26);    // Timestamp WO TimeZone
		put("TZ",21);		// ANSI Time w TimeZone
		put("UF",0);    // Character Fixed - Unicode
		put("UT",0);   // User-defined type
		put("UV",0);   // Character Varying - Unicode
		put("YI",0);  // YEAR interval
		put("YM",0);  // YEAR to MONTH interval
		put("YR",0);  // YEAR (for interval)
	 }};
	
	/**
	 * Language id given to every constraint, stored program, trigger and view this class creates.
	 */
	public static final String TERADATA_LANGUAGE_ID = "TERADATALANG";

	// A JDBC Connection object established on the account that contains
	// the objects to be captured
	private Connection m_sourceConnection = null;

	// A repository where captured objects will be stored
	private MigrationStorer m_storer = null;

	/**
	 * Keeps the storer and the source connection for the life of the capturer; every capture
	 * routine uses both. Neither is checked for null.
	 */
	public Teradata12CapturerImpl(MigrationStorer storer, Connection sourceConnection) {
		setStorer(storer);
		m_sourceConnection = sourceConnection;
	}

	private void setStorer(MigrationStorer storer) {
		m_storer = storer;
	}

	/**
	 * Capture routines reach the storer through this getter rather than through the field.
	 */
	public MigrationStorer getStorer() {
		return m_storer;
	}

	public Connection getConnection() {
		return m_sourceConnection;
	}

	/**
	 * Routes one object type to its capture routine. A cancel seen before starting fires an event
	 * with id -1 and the type name, then returns without querying. SQLException and
	 * PersistenceException are logged at WARNING and not rethrown, so a failed step looks like a
	 * normal return to the caller. MD_SYNONYMS and any type string not listed do nothing.
	 */
	public void captureObjects(String typeOfObject, CaptureContext context, MigrationObjectFilter filter) {
		if(context.shouldCancel()) {
			CaptureEvent event = new CaptureEvent(-1,typeOfObject,"");
			context.getAudience().fireListeners(event);
			return;
		}
		try {
			// Type strings are compared exactly and case-sensitively; a lower-case name matches no
			// branch.
			if(typeOfObject.equals("MD_CATALOGS")) {
				captureCatalog(context);
			} else if(typeOfObject.equals("MD_SCHEMAS")) {
				captureSchemas(context,filter);
			} else if(typeOfObject.equals("MD_TABLES")) {
				captureTables(context, filter);
			} else if(typeOfObject.equals("MD_VIEWS")) {
				captureViews(context, filter);
			} else if(typeOfObject.equals("MD_COLUMNS")) {
				captureColumns(context, filter);
			} else if(typeOfObject.equals("MD_INDEXES")) {
				captureIndexes(context, filter);
			} else if(typeOfObject.equals("MD_TRIGGERS")) {
				captureTriggers(context, filter);
			} else if(typeOfObject.equals("MD_STORED_PROGRAMS")) {
				captureProcedures(context, filter);
			} else if(typeOfObject.equals("MD_CONSTRAINTS")) {
				// Constraints take no filter; all three kinds are captured for the current TABLEID
				// by captureConstraints.
				captureConstraints(context);
			} else if(typeOfObject.equals("MD_SYNONYMS")) {
				// Synonyms are not supported
			}
		} catch (SQLException e) {
			// The first stack element is the log message, so the line names the throwing method;
			// the full exception is attached as well.
			Logger.getLogger(getClass().getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e);
		} catch (PersistenceException e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e);
		}
	}
	
	/**
	 * Stores one MdStoredProgram per routine row under the context's SCHEMAID. The filter's
	 * toWhereClause on TVMName narrows the query first, then processFilter does. For a name-list
	 * filter (type 1), rows whose upper-cased name is not in the set are skipped in Java.
	 */
	private void captureProcedures(CaptureContext context, MigrationObjectFilter filter)
		throws SQLException,PersistenceException {
		CloseableResultSet rs = null;
		try {	
			StringBuffer procQuery = getStoredPgmQuery(context);
			DBObjectId schemaId = (DBObjectId) context.getContextVariable("SCHEMAID");

			if(filter != null) {
				StringBuffer where = new StringBuffer();
				where.append(filter.toWhereClause("dbc.TVM.TVMName "));
				// replaceAll turns every WHERE into AND, so the generated clause joins the
				// conditions the template already has after its own WHERE.
				procQuery.append(where.toString().replaceAll("WHERE", "AND"));
			}
			Set<String> filterSet = new HashSet<String>();
			processFilter(filter, procQuery, filterSet, "MD_STORED_PROGRAMS", true);
			rs = QueryCapture.issueSQL(procQuery.toString(),m_sourceConnection,context);
			ResultSet procRS = rs.getResultSet();
			// The cancel test runs after next(), so when a cancel arrives one row is fetched but
			// not processed.
			while(procRS.next() && !context.shouldCancel()) {
				String procName = procRS.getString("NAME");
				if(filter != null && filter.getFilterType() == 1 && !filterSet.contains(procName.toUpperCase()))
					continue;
				MdStoredProgram procedure = new MdStoredProgram(schemaId,TERADATA_LANGUAGE_ID);
				procedure.setName(procName);
				procedure.setProgramtype(procRS.getString("ROUTINETYPE"));
				String comment = procRS.getString("REMARKS");
				// Null or empty remarks leave the program's comments unset.
				if(comment != null && comment.length() > 0) procedure.setComments(comment);
				procedure.setNativeSql(procRS.getString("TEXT"));
				Timestamp ts = procRS.getTimestamp("CREATE_TIME");
				// The creation timestamp is turned into a java.sql.Date built from its
				// milliseconds.
				procedure.setCreatedOn(new Date(ts.getTime()));
				CaptureEvent event = new CaptureEvent(3,MigrationAddinArb.getString("MD_STORED_PROGRAMS"), procedure.getName());
				context.getAudience().fireListeners(event);
				// The store call is wrapped by events: id 3 before it, then the same event object
				// with id 4 after it.
				MdStoredProgram pgm = (MdStoredProgram) (getStorer().storeObject(procedure));
				event.setEventId(4);
				context.getAudience().fireListeners(event);
			}
		} finally {
			if(rs != null)
				rs.close();
		}
	}

	/**
	 * Overridable hook that substitutes context values into GET_PROCEDURES_QUERY. It returns a
	 * StringBuffer so callers can append filter text.
	 */
	protected StringBuffer getStoredPgmQuery(CaptureContext context) {
		String substitutedSql = context.applyToSQLString(GET_PROCEDURES_QUERY);
		return new StringBuffer(substitutedSql);
	}

	/**
	 * Builds PK and UNIQUE constraints for the current TABLEID from per-column rows. The first row
	 * of a name creates and stores the MdConstraint and records the stored copy in conMap. Every
	 * row, the first included, then adds an MdConstraintDetail at its COLSEQ. For example, rows
	 * for ORDERS_K1 with column ID at seq 1 and column REGION at seq 2 give one PK with two
	 * details.
	 */
	private void capturePrimaryKeyConstraints(CaptureContext context)
			throws SQLException, PersistenceException {
		DBObjectId tableId = (DBObjectId) context.getContextVariable("TABLEID");
		String primaryKeyConstraintsQuery = getPKConstrQuery(context);
		// The query is issued before the try, so the finally block guards only the row loop.
		CloseableResultSet crs = QueryCapture.issueSQL(primaryKeyConstraintsQuery.toString(),m_sourceConnection, context);
		try {
			ResultSet constrRS = crs.getResultSet();
			Map<String,MdConstraint> conMap = new HashMap<String,MdConstraint>();
			PersistenceUtility utility = getStorer().getPersistenceUtility();
			while(constrRS.next() && !context.shouldCancel()) {
				String type = constrRS.getString("TYPE");
				String indexType = null;								
				String constrName = constrRS.getString("CONSTNAME");
				String uniqueFlag = constrRS.getString("UniqueFlag");
				if(constrName != null)
					constrName = constrName.trim();
				// Type mapping: K is a primary key and U a unique constraint. P and Q count as
				// unique only when UniqueFlag is Y. Any other type is skipped with continue.
				if(type.trim().equals("K")) {
					indexType = "PK";
				} else if (type.trim().equals("U") || type.trim().equals("UNIQUE")) {
					indexType = "UNIQUE";							
				// handle like unique if unique flagged. Account for both Q and 
				// P indexes
				} else if (type.trim().equals("Q") || type.trim().equals("P")) {	
					if( uniqueFlag != null && uniqueFlag.equals("Y")) {
						indexType = "UNIQUE";
					} else {
						continue;
					}
				} else {
					continue;
				}
				
				// conMap is keyed on the trimmed name, so later rows of the same constraint skip
				// creation and go straight to the detail step.
				if(conMap.get(constrName) == null && indexType != null) {					
					MdConstraint constr = new MdConstraint(tableId,TERADATA_LANGUAGE_ID);
					constr.setName(constrName);
					constr.setConstraintType(indexType);
					constr.setComments(constrRS.getString("REMARKS"));
					CaptureEvent event = new CaptureEvent(3,MigrationAddinArb.getString("MD_CONSTRAINTS"), constr.getName());

					context.getAudience().fireListeners(event);
					// The map holds the object returned by storeObject, because the details need
					// its key.
					conMap.put(constrName,(MdConstraint) getStorer().storeObject(constr));
					event.setEventId(4);
					context.getAudience().fireListeners(event);
				} else if (indexType == null) {
					Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").log(Level.WARNING,"Could not capture Constraint:" + constrName + " Unknown Type:" + type);
					continue;
				}
				MdConstraint con = conMap.get(constrName);
				if(con != null) {
					int position = constrRS.getInt("COLSEQ");
					String colName = constrRS.getString("COLNAME");
					CaptureEvent colEvent = new CaptureEvent(3,MigrationAddinArb.getString("MD_CONSTRAINT_DETAILS"), colName);
					context.getAudience().fireListeners(colEvent);
					MdConstraintDetail detail = new MdConstraintDetail(con.getKey(),position);
					// The column id is looked up by name within the constraint's table through the
					// persistence utility.
					detail.setColumnId(utility.getIdForColumn(con.getTableId(),colName));
					detail = (MdConstraintDetail) getStorer().storeObject(detail);
					colEvent.setEventId(4);
					context.getAudience().fireListeners(colEvent);
				}
			}
		} finally {
			if(crs != null)
				crs.close();
		}
	}
	
	/**
	 * Overridable hook that returns GET_PK_CONSTRAINTS_QUERY with context values substituted.
	 */
	protected String getPKConstrQuery(CaptureContext context) {
		String substitutedSql = context.applyToSQLString(GET_PK_CONSTRAINTS_QUERY);
		return substitutedSql;
	}
	
	/**
	 * Builds FOREIGN KEY constraints for the current TABLEID. Each row resolves the referenced
	 * schema and table ids through the persistence utility, starting from CATALOGID, before the
	 * constraint is created. Each row then stores two details: the local column at COLSEQ, and the
	 * referenced column, flagged with RefFlag Y, at COLSEQ plus one.
	 */
	private void captureForeignKeyConstraints(CaptureContext context)
		throws SQLException, PersistenceException {
		DBObjectId tableId = (DBObjectId) context.getContextVariable("TABLEID");
		String tableName = (String) context.getContextVariable("TABLE");
		String schemaName = (String) context.getContextVariable("SCHEMA");
		String foreignKeyConstraintsQuery = getFKConstrQuery(context);
		CloseableResultSet crs = QueryCapture.issueSQL(foreignKeyConstraintsQuery.toString(),m_sourceConnection, context);
		try {
			ResultSet constrRS = crs.getResultSet();
			Map<String,MdConstraint> conMap = new HashMap<String,MdConstraint>();
			PersistenceUtility utility = getStorer().getPersistenceUtility();
			while(constrRS.next() && !context.shouldCancel()) {
				String type = constrRS.getString("TYPE");
				String constrName = constrRS.getString("CONSTNAME");
				String refTableSchema = constrRS.getString("REFTABSCHEMA");
				DBObjectId catalogId = (DBObjectId) context.getContextVariable("CATALOGID");
				// These lookups run for every row, including rows of a constraint already in
				// conMap.
				DBObjectId refSchemaId = utility.getIdForSchema(catalogId,refTableSchema);
				DBObjectId refTableId = utility.getIdForTable(refSchemaId,constrRS.getString("REFTABNAME"));
				// A null name is replaced by table name, _FK and the referenced index id, so
				// ORDERS with IDXID 2 gives ORDERS_FK2.
				if(constrName == null) {
					constrName = constrRS.getString("TABNAME") + "_FK" + constrRS.getShort("IDXID");
				} else {
					constrName = constrName.trim();
				}
				// The query always sends 'R'. 'FOREIGN KEY' is accepted as well, and any other
				// type is logged and skipped.
				if(type.trim().equals("R") || type.trim().equals("FOREIGN KEY")) {
					if(conMap.get(constrName) == null) {
						MdConstraint constr = new MdConstraint(tableId,TERADATA_LANGUAGE_ID);
						constr.setName(constrName);
						constr.setConstraintType("FOREIGN KEY");
						constr.setComments(constrRS.getString("REMARKS"));
						// refTableId is null when the lookups found no referenced table; it is
						// stored as given.
						constr.setReftableId(refTableId);
						CaptureEvent event = new CaptureEvent(3,MigrationAddinArb.getString("MD_CONSTRAINTS"), constr.getName());
						context.getAudience().fireListeners(event);
						conMap.put(constrName,(MdConstraint) getStorer().storeObject(constr));
						event.setEventId(4);
						context.getAudience().fireListeners(event);
					}
				} else {
					Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").log(Level.WARNING,"Could not capture Constraint:" + constrName + " Unknown Type:" + type);
					continue;
				}
				MdConstraint con = conMap.get(constrName);
				if(con != null) {
					int position = constrRS.getInt("COLSEQ");
					String colName = constrRS.getString("COLNAME");
					CaptureEvent localColumnEvent = new CaptureEvent(3,MigrationAddinArb.getString("MD_CONSTRAINT_DETAILS"), colName);
					context.getAudience().fireListeners(localColumnEvent);
					MdConstraintDetail detail = new MdConstraintDetail(con.getKey(),position);
					detail.setColumnId(utility.getIdForColumn(con.getTableId(),colName));
					detail = (MdConstraintDetail) getStorer().storeObject(detail);
					localColumnEvent.setEventId(4);
					context.getAudience().fireListeners(localColumnEvent);
					String refColName = constrRS.getString("REFCOLNAME");
					CaptureEvent refColumnEvent = new CaptureEvent(3,MigrationAddinArb.getString("MD_CONSTRAINT_DETAILS"), refColName);
					context.getAudience().fireListeners(refColumnEvent);
					// The referenced-column detail takes position + 1, so with COLSEQ 1 the local
					// detail is at 1 and the referenced detail at 2.
					MdConstraintDetail refDetail = new MdConstraintDetail(con.getKey(),position + 1);
					refDetail.setRefFlag("Y");
					// Without a referenced table id or column name, the detail is stored with no
					// column id.
					if(refTableId != null && refColName != null) {
						refDetail.setColumnId(utility.getIdForColumn(refTableId,refColName));
					}
					refDetail = (MdConstraintDetail) getStorer().storeObject(refDetail);
					refColumnEvent.setEventId(4);
					context.getAudience().fireListeners(refColumnEvent);
				}
			}
		} finally {
			if(crs != null)
				crs.close();
		}
	}
	
	/**
	 * Overridable hook that returns GET_FK_CONSTRAINTS_QUERY with context values substituted.
	 */
	protected String getFKConstrQuery(CaptureContext context) {
		String substitutedSql = context.applyToSQLString(GET_FK_CONSTRAINTS_QUERY);
		return substitutedSql;
	}

	/**
	 * Runs the table-level check query, then the column-level one. Both passes share searchIndex
	 * and searchIndexes, so generated names keep counting: if an unnamed table-level check becomes
	 * ORDERS_C1, the first new column-level check becomes ORDERS_C2. Each result set is closed in
	 * its own finally before the next query is issued.
	 */
	private void captureCheckConstraints(CaptureContext context)
		throws SQLException, PersistenceException {
		String tableCheckConstraintsQuery = getCheckConstrQuery(context);
		HashMap<String,MdConstraint> constraints = new HashMap<String,MdConstraint>();
		// searchIndexes maps a search condition text to the number it was given.
		HashMap<String,Integer>      searchIndexes = new HashMap<String,Integer>();
		int searchIndex = 0;
		CloseableResultSet crs = QueryCapture.issueSQL(tableCheckConstraintsQuery.toString(),m_sourceConnection, context);
		try {
			ResultSet tblConstrRS = crs.getResultSet();
		
   		   // The returned counter carries over into the column-level pass.
   		   searchIndex = captureCheckConstraintsRS(context, tblConstrRS, searchIndex, constraints, searchIndexes);
		} finally {
			if(crs != null)
				crs.close();
		}
		// process column-level check constraints
		crs = QueryCapture.issueSQL(getColCheckConstrQuery(context).toString(),m_sourceConnection, context);
		try {
			ResultSet colConstrRS = crs.getResultSet();		
			captureCheckConstraintsRS(context, colConstrRS, searchIndex, constraints, searchIndexes);				
		} finally {
			if(crs != null)
				crs.close();
		}
	}
	
	/**
	 * Stores one CHECK MdConstraint and one detail per row, and returns the updated counter. A
	 * null name becomes TABLE + _C + n, where n is given once per distinct search condition, so
	 * two unnamed rows with the same text get the same name. The detail has position 1 and no
	 * column id. Its text is what lies between the first '(' and the last ')', so CHECK (qty > 0)
	 * is stored as qty > 0.
	 */
	private int captureCheckConstraintsRS(CaptureContext context, ResultSet constRS, int searchIndex, 
							Map<String,MdConstraint> constraints, Map<String,Integer> searchIndexes) throws SQLException, PersistenceException {
		DBObjectId tableId = (DBObjectId) context.getContextVariable("TABLEID");
		DBObjectId connectionId = (DBObjectId) context.getContextVariable("CONNECTIONID");
		String tableName = (String) context.getContextVariable("TABLE");
		while(constRS.next() && !context.shouldCancel()) {
			String constrName = constRS.getString("CONSTRAINT_NAME");
			String searchCondition = constRS.getString("SEARCH_CONDITION");
			String comment = "";
			if(constrName == null) {
				// unnamed constraints are numbered per distinct search condition
				Integer index = searchIndexes.get(searchCondition);
				if(index == null) {
					searchIndex++;
					index = searchIndex;
					searchIndexes.put(searchCondition,index);
				}
				constrName = tableName + "_C" + index.intValue();
			} else {
				constrName = constrName.trim();
			}
			String constrType = "CHECK";
			MdConstraint constr = new MdConstraint(tableId,TERADATA_LANGUAGE_ID);
			constr.setName(constrName);
			constr.setConstraintType(constrType);
			constr.setComments(comment);
			// The TERADATA_CHECKCONSTRAINT property marks the text as needing conversion and is
			// attached under CONNECTIONID.
			constr.addProperty(new AdditionalProperty("TERADATA_CHECKCONSTRAINT","needconverting"),connectionId);
			CaptureEvent event = new CaptureEvent(3,MigrationAddinArb.getString("MD_CONSTRAINTS"), constr.getName());
			context.getAudience().fireListeners(event);
			constr = (MdConstraint) getStorer().storeObject(constr);
			constraints.put(constrName,constr);
			event.setEventId(4);
			context.getAudience().fireListeners(event);
			MdConstraintDetail detail = new MdConstraintDetail(constr.getKey(),1);
			// Text with no '(' or no ')' is stored unchanged.
			if(searchCondition.indexOf('(') >= 0 && searchCondition.lastIndexOf(')') >= 0) {
				String c = searchCondition.substring(searchCondition.indexOf('(') + 1);
				searchCondition = c.substring(0,c.lastIndexOf(')'));
			}
			detail.setConstraintText(searchCondition);
			detail.setColumnId(null);
			CaptureEvent colEvent = new CaptureEvent(3,MigrationAddinArb.getString("MD_CONSTRAINT_DETAILS"), constrName);
			context.getAudience().fireListeners(colEvent);			
			detail =(MdConstraintDetail) getStorer().storeObject(detail);
			colEvent.setEventId(4);
			context.getAudience().fireListeners(colEvent);
		}
		return searchIndex;
	}
	
	/**
	 * Overridable hook that returns GET_CK_CONSTRAINTS_QUERY with context values substituted.
	 */
	protected String getCheckConstrQuery(CaptureContext context) {
		String substitutedSql = context.applyToSQLString(GET_CK_CONSTRAINTS_QUERY);
		return substitutedSql;
	}
	
	/**
	 * Overridable hook that returns GET_COL_CK_CONSTRAINTS_QUERY with context values substituted.
	 */
	protected String getColCheckConstrQuery(CaptureContext context) {
		String substitutedSql = context.applyToSQLString(GET_COL_CK_CONSTRAINTS_QUERY);
		return substitutedSql;
	}
	
	/**
	 * The three kinds run in this order on the same context. Each issues its own query and keeps
	 * its own name map.
	 */
	private void captureConstraints(CaptureContext context)
	throws SQLException, PersistenceException {
		capturePrimaryKeyConstraints(context);
		captureForeignKeyConstraints(context);
		captureCheckConstraints(context);
	}
	
	/**
	 * Stores one MdTrigger per row for the current TABLEID, using TRIGEVENT both in the
	 * constructor and as the trigger event. Filtering works as in captureProcedures: toWhereClause
	 * on TRIGNAME with WHERE turned into AND, processFilter for where-clause text, and a name set
	 * for list filters.
	 */
	private void captureTriggers(CaptureContext context, MigrationObjectFilter filter)
		throws SQLException, PersistenceException {
		CloseableResultSet crs = null;
		try {
			StringBuffer triggersQuery = getTriggerQuery(context);
			if(filter != null) {
				StringBuffer where = new StringBuffer();
				where.append(filter.toWhereClause("TRIGNAME "));
				triggersQuery.append(where.toString().replaceAll("WHERE", "AND"));
			}
			Set<String> filterSet = new HashSet<String>();
			processFilter(filter, triggersQuery, filterSet, "MD_TRIGGERS", true);		
			crs = QueryCapture.issueSQL(triggersQuery.toString(),m_sourceConnection, context);
			ResultSet tblConstrRS = crs.getResultSet();
			while(tblConstrRS.next() && !context.shouldCancel()) {
				String trigName = tblConstrRS.getString("TRIGNAME");
				if(filter != null && filter.getFilterType() == 1 && !filterSet.contains(trigName.toUpperCase()))
					continue;
				// TABLEID is read from the context for each row, and the triggers attach to
				// whatever table it names at that moment.
				DBObjectId tableId = (DBObjectId) context.getContextVariable("TABLEID");
				MdTrigger trigger = new MdTrigger(tableId,tblConstrRS.getString("TRIGEVENT"),TERADATA_LANGUAGE_ID);
				trigger.setTriggerName(trigName);
				trigger.setComments(tblConstrRS.getString("REMARKS"));
				trigger.setTriggerEvent(tblConstrRS.getString("TRIGEVENT"));
				trigger.setNativeSql(tblConstrRS.getString("TEXT"));
				CaptureEvent event = new CaptureEvent(3,MigrationAddinArb.getString("MD_TRIGGERS"), trigName);
				context.getAudience().fireListeners(event);
				getStorer().storeObject(trigger);
				event.setEventId(4);
				context.getAudience().fireListeners(event);
			}
		} finally {
			if(crs != null) crs.close();
		}
	}
	
	/**
	 * Picks the trigger subject name from TABLE, then VIEW, then empty text, and doubles its
	 * quotes. It sets that as TRIGGERSUBJECT only for the substitution and resets it right after,
	 * so later substitutions do not see it.
	 */
	protected StringBuffer getTriggerQuery(CaptureContext context) {
		String table = (String) context.getContextVariable("TABLE");
		if(table == null) 
			table = (String) context.getContextVariable("VIEW");
		if(table == null)
			table = "";
		context.setContextVariable("TRIGGERSUBJECT",quoteLiteral(table));
		String substitutedSql = context.applyToSQLString(GET_TRIGGERS_QUERY);
		context.resetContextVariable("TRIGGERSUBJECT");
		return new StringBuffer(substitutedSql);
	}
	
	/**
	 * Stores each index of the current table, then its columns. captureIndexDetails runs right
	 * after the store because the details are keyed on the stored index.
	 */
	private void captureIndexes(CaptureContext context, MigrationObjectFilter filter) 
		throws SQLException, PersistenceException {
		CloseableResultSet crs = null;
		try {
			StringBuffer indexQuery = getIndexQuery(context);
			if(filter != null) {
				StringBuffer where = new StringBuffer();
				where.append(filter.toWhereClause("DBC.Indexes.NAME "));
				indexQuery.append(where.toString().replaceAll("WHERE", "AND"));
			}
			Set<String> filterSet = new HashSet<String>();
			processFilter(filter, indexQuery, filterSet, "MD_INDEXES", true);		
			crs = QueryCapture.issueSQL(indexQuery.toString(),m_sourceConnection, context);
			ResultSet indRS = crs.getResultSet();
			while(indRS.next() && !context.shouldCancel()) {
				// INDNAME is trimmed before filtering and storing; the query already excludes null
				// names.
				String indName = indRS.getString("INDNAME").trim();
				if(filter != null && filter.getFilterType() == 1 && !filterSet.contains(indName.toUpperCase()))
					continue;
				DBObjectId tableId = (DBObjectId) context.getContextVariable("TABLEID");
				MdIndexe index = new MdIndexe(tableId);
				index.setIndexName(indName);
				String type = indRS.getString("INDEXTYPE");
				String unique = indRS.getString("UNIQUERULE");
				// K marks the primary index. Otherwise UNIQUERULE Y gives UNIQUE and any other
				// value gives NON_UNIQUE.
				if(type.equals("K")) {
					index.setIndexType("PRIMARY"); 
				} else if(unique.equals("Y")) {
					index.setIndexType("UNIQUE");
				} else {
					index.setIndexType("NON_UNIQUE");
				}
				String creator = indRS.getString("CREATEUSER");
				if(creator != null) {
					index.setCreatedBy(creator.trim());
				}
				CaptureEvent event = new CaptureEvent(3,MigrationAddinArb.getString("MD_INDEXES"), index.getIndexName());
				context.getAudience().fireListeners(event);
				index = (MdIndexe) getStorer().storeObject(index);
				event.setEventId(4);
				context.getAudience().fireListeners(event);
				// The stored copy returned by storeObject is passed on, because its key is needed
				// for the details.
				captureIndexDetails(index, context);
			}
		} finally {
			if(crs != null) crs.close();
		}
	}
	
	/**
	 * Overridable hook that returns GET_INDEXES_QUERY with context values substituted, as a
	 * StringBuffer for appending filters.
	 */
	protected StringBuffer getIndexQuery(CaptureContext context) {
		String substitutedSql = context.applyToSQLString(GET_INDEXES_QUERY);
		return new StringBuffer(substitutedSql);
	}
	
	/**
	 * Sets INDEX to the quote-doubled index name just long enough to build the details query, then
	 * resets it. Each result row becomes an MdIndexDetail, with the column id looked up by name in
	 * the index's table and the COLSEQ position. This loop does not check for cancel, so an index
	 * that has started is finished.
	 */
	private void captureIndexDetails(MdIndexe index, CaptureContext context)  throws SQLException, PersistenceException {
		PersistenceUtility utility = getStorer().getPersistenceUtility();
		context.setContextVariable("INDEX",quoteLiteral(index.getIndexName()));
		String indexDetailsQuery = getIndexDetailsQuery(context);
		context.resetContextVariable("INDEX");
		CloseableResultSet crs = QueryCapture.issueSQL(indexDetailsQuery,m_sourceConnection, context);
		try {
			ResultSet detailsRS = crs.getResultSet();
			while(detailsRS.next()) {
				String columnName = detailsRS.getString("COLNAME");
				int position = detailsRS.getInt("COLSEQ");
				DBObjectId columnId = utility.getIdForColumn(index.getTableId(),columnName);
				MdIndexDetail detail = new MdIndexDetail(index.getKey(),columnId,position);
				CaptureEvent event = new CaptureEvent(3,MigrationAddinArb.getString("MD_INDEX_DETAILS"), index.getIndexName());
				context.getAudience().fireListeners(event);
				detail = (MdIndexDetail) getStorer().storeObject(detail);
				event.setEventId(4);
				context.getAudience().fireListeners(event);
			}
		} finally {
			if(crs != null) crs.close();
		}
	}
	
	/**
	 * Overridable hook that returns GET_INDEX_DETAILS_QUERY with context values substituted.
	 */
	protected String getIndexDetailsQuery(CaptureContext context) {
		String substitutedSql = context.applyToSQLString(GET_INDEX_DETAILS_QUERY);
		return substitutedSql;
	}
	
	/**
	 * Doubles single quotes so a name can sit inside a SQL string literal: O'Brien becomes
	 * O''Brien. Null stays null.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Applies a filter to a query and a name set. A filter for another object type raises
	 * IllegalArgumentException. A where-clause filter (type 2) appends its text after a space. A
	 * name-list filter (type 1) adds each name to filterSet, upper-cased when upperCase is true,
	 * for the caller's row test. A null filter changes nothing.
	 */
	protected void processFilter(MigrationObjectFilter filter, StringBuffer sb, Set<String> filterSet, String objectType, boolean upperCase) {
		if(filter != null && !filter.getObjectType().equals(objectType))
			throw new IllegalArgumentException("Filter is of incorrect type " + filter.getObjectType());
		// filter type 2: where clause, filter type 1: list of object names
		if(filter != null && filter.getFilterType() == 2) {
			sb.append(" ").append(filter.getWhereClause());
		}
		if(filter != null && filter.getFilterType() == 1) {
			for(String n : filter.getObjectNames()) {
				filterSet.add(upperCase ? n.toUpperCase() : n);
			}			
		}

	}
	
	/**
	 * Columns take the filter only through processFilter; a name list fills filterSet, which is
	 * passed on to doCaptureColumns.
	 */
	private void captureColumns(CaptureContext context, MigrationObjectFilter filter) 
		throws SQLException, PersistenceException {
		HashSet<String> filterSet = new HashSet<String>();
		StringBuffer sb = getColumnQuery(context);
		processFilter(filter, sb, filterSet, "MD_COLUMNS", true);
		doCaptureColumns(sb.toString(),m_sourceConnection, getStorer(), context, filterSet);
	}
	
	/**
	 * Overridable hook that reads GET_COLUMN_QUERY at call time and substitutes context values.
	 */
	protected StringBuffer getColumnQuery(CaptureContext context) {
		String substitutedSql = context.applyToSQLString(GET_COLUMN_QUERY);
		return new StringBuffer(substitutedSql);
	}
	
	/**
	 * Issues the column query and passes each row to processColumnRow with a 1-based position that
	 * rises by one per row. The query's ORDER BY FieldId therefore decides column order. The
	 * result set is closed in the finally block.
	 */
	public void doCaptureColumns(String colQuery, Connection src, MigrationStorer storer, CaptureContext context, Set<String> filterSet) 
		throws PersistenceException, SQLException {
		CloseableResultSet crs = QueryCapture.issueSQL(colQuery,src, context);
		try {
			ResultSet colRS = crs.getResultSet();
			int position = 1;
			while(colRS.next()) {
				// On cancel an event with id -1 is fired for MD_COLUMNS before returning; the
				// result set is closed in either case.
				if(context.shouldCancel()) {
					CaptureEvent event = new CaptureEvent(-1,"MD_COLUMNS","");
					context.getAudience().fireListeners(event);
					return;
				}
				processColumnRow(colRS, storer, context, position++);
			}
		} finally {
			crs.close();
		}
	}
	
	/**
	 * Builds and stores one MdColumn for the current TABLEID. Name, type, precision, scale,
	 * nullability and default are read by positions 1 to 6 of the column query. The rest is read
	 * by label and attached as TERADATA_ properties under CONNECTIONID. Any replacement for
	 * GET_COLUMN_QUERY must keep that column order and those labels.
	 */
	protected void processColumnRow(ResultSet colRS, MigrationStorer storer, CaptureContext context, int position) 
		throws PersistenceException, SQLException {
		DBObjectId tableId = (DBObjectId) context.getContextVariable("TABLEID");
		DBObjectId connectionId = (DBObjectId) context.getContextVariable("CONNECTIONID");
		MdColumn col = new MdColumn(tableId, colRS.getString(1), position);
		CaptureAudience audience = context.getAudience();
		String type = colRS.getString(2);
		col.setColumnType(type);
		// getInt returns 0 for SQL NULL, so a missing LENGTH or SCALE becomes 0.
		col.setPrecision(colRS.getInt(3));
		col.setScale(colRS.getInt(4));
		String nullable = colRS.getString(5).trim();
		// Y in either case, or 1, means nullable; every other value, such as N or 0, becomes N.
		if(nullable.toUpperCase().equals("Y") || nullable.equals("1")) {
			nullable = "Y";
		} else {
			nullable = "N";
		}
		String defaultValue = colRS.getString(6);
		col.setDefaultValue(defaultValue);
		col.setNullable(nullable);
		String columnFormat = colRS.getString("COLUMNFORMAT");
		String rawType = colRS.getString("RAWTYPENAME");		
		Integer maxLength = colRS.getInt("MAXLENGTH");
		Integer totalDigits = colRS.getInt("DecimalTotalDigits");
		Integer impliedPoint = colRS.getInt("DecimalFractionalDigits");
		Integer characterLength = colRS.getInt("ColumnLength");
		
		// store type lengths in an additional property
		if(rawType != null) {
			// A null or zero result from getTypeLenCode falls back to the precision. For example,
			// a code mapped to 0 with LENGTH 40 stores 40.
			Integer typelength = getTypeLenCode (rawType, characterLength, impliedPoint, totalDigits);
			if(typelength == null || typelength == 0) {
				typelength = col.getPrecision();
			}
			if(typelength > 64000) {
			}
			// The length code is stored as text in the TERADATA_DUMPLENDECODE property.
			col.addProperty(new AdditionalProperty("TERADATA_DUMPLENDECODE",typelength.toString()),connectionId);
		}		
		
		// record the default values of ANSITIME, ANSITIMEWITHTIMEZONE,
		// TIMESTAMPWITHTIMEZONE, TIMESTAMPWITHOUTTIMEZONE and DATE columns
		// so that they can be checked later
		if(defaultValue != null) {
			if(type.equals("ANSITIME") || type.equals("ANSITIMEWITHTIMEZONE") ) {
				col.addProperty(new AdditionalProperty("TERADATA_CHECK_TIME_DEFAULT",defaultValue),connectionId);
			}
			if(type.equals("TIMESTAMPWITHTIMEZONE") || type.equals("TIMESTAMPWITHOUTTIMEZONE")) {
				col.addProperty(new AdditionalProperty("TERADATA_CHECK_TIMESTAMP_DEFAULT",defaultValue),connectionId);
			}
			if(type.equals("DATE")) {
				col.addProperty(new AdditionalProperty("TERADATA_CHECK_DATE_DEFAULT",defaultValue),connectionId);
			}
		}
		
		// The trimmed FieldFormat, when present, is kept as TERADATA_COLUMNFORMAT.
		if(columnFormat != null) {
			col.addProperty(new AdditionalProperty("TERADATA_COLUMNFORMAT",columnFormat),connectionId);
		}
		
		if(maxLength != null) {
			col.addProperty(new AdditionalProperty("TERADATA_MAXLENGTH",maxLength.toString()),connectionId);
		}
		
		// check constraints on the column
		String checkText = colRS.getString("CHECK");
		if(checkText!=null&&checkText.indexOf('(') >= 0 && checkText.lastIndexOf(')') >= 0) {
				String c = checkText.substring(checkText.indexOf('(') + 1);
				checkText = c.substring(0,c.lastIndexOf(')'));
		}
		
		// The event type here is the literal COLUMN rather than a resource string.
		CaptureEvent event = new CaptureEvent(3,"COLUMN", col.getColumnName());
		audience.fireListeners(event);
		storer.storeObject(col);
		event.setEventId(4);
		audience.fireListeners(event);
	}
	
	/**
	 * Stores one catalog named Teradata, with dummy flag Y, for the current CONNECTIONID; no query
	 * is issued.
	 */
	private void captureCatalog(CaptureContext context) throws PersistenceException {
		DBObjectId connectionId = (DBObjectId) context.getContextVariable("CONNECTIONID");
		MdCatalog catalog = new MdCatalog(connectionId);
		catalog.setDummyFlag("Y");
		catalog.setCatalogName("Teradata");
		CaptureEvent event = new CaptureEvent(3,MigrationAddinArb.getString("MD_CATALOGS"), catalog.getCatalogName());
		context.getAudience().fireListeners(event);
		getStorer().storeObject(catalog);
		event.setEventId(4);
		context.getAudience().fireListeners(event);
	}
	
	/**
	 * Runs the schema query with any where-clause filter appended and hands each kept row to
	 * QueryCapture.processSchemaRow. For a name-list filter, rows whose upper-cased name in column
	 * 1 is not in filterSet are skipped.
	 */
	private void captureSchemas(CaptureContext context, MigrationObjectFilter filter) 
		throws SQLException, PersistenceException {
		Set<String> filterSet = new HashSet<String>();
		CloseableResultSet crs = null;
		StringBuffer query = new StringBuffer(getSchemaQuery());
		processFilter(filter, query, filterSet, "MD_SCHEMAS", true);
		try {
		crs = QueryCapture.issueSQL(query.toString(),m_sourceConnection, context);
		ResultSet schemaRS = crs.getResultSet();
		while(schemaRS.next() && !context.shouldCancel()) {
			String schemaName = schemaRS.getString(1);
			if(filter != null && filter.getFilterType() == 1 && !filterSet.contains(schemaName.toUpperCase()))
				continue;
			QueryCapture.processSchemaRow(schemaRS, getStorer(),context);
		}
		} finally {
			if(crs != null) crs.close();
		}
	}
	
	/**
	 * Overridable hook; the schema query needs no context substitution.
	 */
	protected String getSchemaQuery() {
		return GET_SCHEMA_QUERY;
	}
			
	/**
	 * Stores one MdView per row under SCHEMAID, with its name, TEXT as native SQL and OWNER as
	 * creator. Only toWhereClause on VIEWNAME narrows the query here. processFilter is not called,
	 * so no name set is checked.
	 */
	private void captureViews(CaptureContext context, MigrationObjectFilter filter) 
		throws SQLException, PersistenceException {
		CloseableResultSet crs = null;
		try {
			StringBuffer viewQuery = getViewQuery(context);
			if(filter != null) {
				StringBuffer where = new StringBuffer();
				where.append(filter.toWhereClause("VIEWNAME "));
				viewQuery.append(where.toString().replaceAll("WHERE", "AND"));
			}
			crs = QueryCapture.issueSQL(viewQuery.toString(),m_sourceConnection, context);
			DBObjectId schemaId = (DBObjectId) context.getContextVariable("SCHEMAID");
			ResultSet viewRS = crs.getResultSet();
			while(viewRS.next() && !context.shouldCancel()) {
				MdView view = new MdView(schemaId,TERADATA_LANGUAGE_ID);
				view.setViewName(viewRS.getString("VIEWNAME"));
				view.setNativeSql(viewRS.getString("TEXT"));
				view.setCreatedBy(viewRS.getString("OWNER"));
				CaptureEvent event = new CaptureEvent(3,MigrationAddinArb.getString("MD_VIEWS"), view.getViewName());											
				context.getAudience().fireListeners(event);
				view = (MdView) getStorer().storeObject(view);
				event.setEventId(4);
				context.getAudience().fireListeners(event);
			}
		} finally {
			if(crs != null) crs.close();
		}
	}

	/**
	 * Overridable hook that returns GET_VIEW_QUERY with context values substituted, as a
	 * StringBuffer for appending filters.
	 */
	protected StringBuffer getViewQuery(CaptureContext context) {
		String substitutedSql = context.applyToSQLString(GET_VIEW_QUERY);
		return new StringBuffer(substitutedSql);
	}
	
	/**
	 * Derives the length code stored as TERADATA_DUMPLENDECODE. It starts from m_typeMap, looked
	 * up with the untrimmed name, then for the listed trimmed codes replaces that value with a
	 * figure from the column's digits. DH, DM and DY give impliedPoint + 10; YM and YR give
	 * impliedPoint + 4; MS and SC give 12 + totalDigits when totalDigits is positive and 11
	 * otherwise. Codes that are neither in the map nor listed return null. Any exception during
	 * the work makes the result 0.
	 */
	protected Integer getTypeLenCode (String rawTypeName, Integer characterLength, Integer impliedPoint, Integer totalDigits) {
        // The initial 0 is overwritten by the map lookup whenever the name is not null.
        Integer return_value = 0;
        // rawType is the trimmed name used in every comparison below.
        String rawType = rawTypeName.trim();
        try {
            if ( rawTypeName != null )
            {
            	return_value = m_typeMap.get(rawTypeName);            	
            	// BF and CF take the column length from the query, so a CF column with
            	// ColumnLength 20 yields 20.
            	if (rawType.equals("BF"))
            		return_value = characterLength;
            	if (rawType.equals("CF"))            	
            		return_value = characterLength;        
            	if (rawType.equals("DH"))            	
            		return_value = impliedPoint + 10;         
            	if (rawType.equals("DM"))            	
            		return_value = impliedPoint + 10;         
            	// DS example: impliedPoint 2 with totalDigits 0 gives 2 + 0 + 11 = 13, and
            	// impliedPoint 2 with totalDigits 6 gives 2 + 10 = 12.
            	if (rawType.equals("DS"))            	
            		return_value = totalDigits > 0 ? impliedPoint + 10 : impliedPoint + totalDigits + 11;            				            	
            	if (rawType.equals("DY"))            		
                    return_value = impliedPoint + 10;        
            	// HM and HR map impliedPoint 3 to 12, 4 to 13 and anything else to 11. Switching
            	// on the Integer unboxes it.
            	if (rawType.equals("HM"))            
            		switch(impliedPoint) { 
	            		case 3: return_value = 12; break;
	            		case 4: return_value = 13; break;
	            		default: return_value = 11; break;           		
            		}            	
            	if (rawType.equals("HR")) 
            		switch(impliedPoint) { 
	            		case 3: return_value = 12; break;
	            		case 4: return_value = 13; break;
	            		default: return_value = 11; break;           		
            		}            	
            	// HS adds one to each HR value when totalDigits is positive, so impliedPoint 3
            	// with totalDigits 2 gives 13.
            	if (rawType.equals("HS"))
            		switch(impliedPoint) { 
	            		case 3: return_value = totalDigits > 0 ? 13 : 12; break;
	            		case 4: return_value = totalDigits > 0 ? 14 : 13; break;
	            		default: return_value = totalDigits > 0 ? 12 : 11; break;           		
	            	}            	
            	// MO maps impliedPoint 3 to 6, 4 to 7 and any other value to 5.
            	if (rawType.equals("MO")) 
            		switch(impliedPoint) { 
	             		case 3: return_value = 6; break;
	             		case 4: return_value = 7; break;
	             		default: return_value = 5; break;           		
	            	}                          	            	
            	// MS with totalDigits 3 gives 12 + 3 = 15, and with totalDigits 0 gives 11; SC
            	// follows the same rule.
            	if (rawType.equals("MS")) 
            		return_value = totalDigits > 0 ? 12 + totalDigits : 11;   
            	if (rawType.equals("SC"))           		
            		return_value = totalDigits > 0 ? 12 + totalDigits : 11;                
            	// YM with impliedPoint 2 gives 2 + 4 = 6; YR computes the same way.
            	if (rawType.equals("YM"))            		
            		return_value = impliedPoint + 4;
            	if (rawType.equals("YR"))             		
            		return_value = impliedPoint + 4;                       
            }
        } catch (Exception ex) {
        	// A null Integer unboxed in any branch above lands here and yields 0.
        	return_value = 0;
        }	
        return return_value;
    }

	/**
	 * Runs the table query with any where-clause filter text and hands each kept row to
	 * QueryCapture.processTableRow. For a name-list filter, the upper-cased TABLE_NAME in column 1
	 * must be in filterSet.
	 */
	private void captureTables(CaptureContext context, MigrationObjectFilter filter) 
		throws SQLException,PersistenceException {
		Set<String> filterSet = new HashSet<String>();
		CloseableResultSet crs = null;
		StringBuffer query = new StringBuffer(getTableQuery(context));
		processFilter(filter, query, filterSet, "MD_TABLES", true);
		try {
			crs = QueryCapture.issueSQL(query.toString(),m_sourceConnection, context);
			ResultSet tabRS = crs.getResultSet();
			while(tabRS.next() && !context.shouldCancel()) {
				if(filter != null && filter.getFilterType() == 1 && !filterSet.contains(tabRS.getString(1).toUpperCase()))
					continue;
				QueryCapture.processTableRow(tabRS, getStorer(),context);
			}
		} finally {
			if(crs != null) crs.close();
		}
	}
	
	/**
	 * Overridable hook that returns GET_TABLE_QUERY with context values substituted.
	 */
	protected String getTableQuery(CaptureContext context) {
		String substitutedSql = context.applyToSQLString(GET_TABLE_QUERY);
		return substitutedSql;
	}
}
