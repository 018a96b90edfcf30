/*
 * Builds the per-table scripts for moving Teradata data offline. getDataExportCommmand loads the
 * template group once and writes a control file and a FastExport unload script to the print
 * stream, bracketed by startTable and endTable. Each column of that script comes from
 * getColumnPattern, which renders the column as trimmed text with fixed widths.
 * formatSQLLoaderColumn describes the same column for SQL*Loader, so both methods must agree on
 * type names, widths and formats. When the FastExport preference is off, postProcessTableData
 * instead emits a command that converts the table's CSV file.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.migration.datamove.offline.Offline3rdPartyPrintStream;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.migration.workbench.plugin.teradata.Teradata12Offline3rdPartyPrintStream;

import org.antlr.stringtemplate.CommonGroupLoader;
import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.language.AngleBracketTemplateLexer;

class Teradata12FEXPState
  extends TeradataState
{
  /**
   * Null until loadTemplates first runs; after that, this instance reuses the same group for every
   * table.
   */
  protected StringTemplateGroup m_templateGroup = null;
  
  public Teradata12FEXPState(TeradataMachine teradataMachine)
  {
    super(teradataMachine);
  }
  
  /**
   * Returns true only when the script was written. Any exception is logged and yields false, and
   * endTable is still called on both paths.
   */
  @Override
  public boolean getDataExportCommmand(TeradataMachine machine, String tableName, MdColumn[] tableColumns, String fileName, Offline3rdPartyPrintStream printStream)
  {
    MigrationConfig config = MigrationAddin.getMigrationConfig();
    try
    {
      // Must run before the two getTemplateDefinition calls, because m_templateGroup is still null
      // on the first call.
      loadTemplates();
      printStream.startTable(tableName);
      // The control file is only produced for the Teradata 12 stream subtype; other streams get
      // just the unload script.
      if ((printStream instanceof Teradata12Offline3rdPartyPrintStream)) {
        generateCtl((Teradata12Offline3rdPartyPrintStream)printStream, tableName, tableColumns, fileName, this.m_templateGroup.getTemplateDefinition("GenerateControlCSV"));
      }
      String datFileSpec;
      // The check ignores case, so "T.DAT" loses its extension here, as in postProcessTableData.
      if (fileName.toLowerCase().endsWith(".dat"))
      {
        // For example, "orders.dat" becomes "data/orders.dat" and "orders" becomes
        // "data/orders.dat", so the extension is never doubled.
        datFileSpec = "data/" + fileName.substring(0, fileName.length() - 4) + ".dat";
      }
      else
      {
        datFileSpec = "data/" + fileName + ".dat";
      }
      String endColumnDelimiter = config.getEndColumnDelimiter();
      // The delimiters are wrapped in single quotes so the template can place them as string
      // literals in the script.
      String endColumnDelimiterQ = "'" + endColumnDelimiter + "'";
      String endRowDelimiter = config.getEndRowDelimiter();
      String endRowDelimiterQ = "'" + endRowDelimiter + "'";
      // The schema is the part before the first dot, e.g. "SALES.ORDERS" gives "SALES", so the log
      // table is "SALES.LogTable". A name without a dot makes substring throw, which ends in the
      // catch block and returns false.
      String logTableSchema = tableName.substring(0, tableName.indexOf("."));
      
      String[] colList = new String[tableColumns.length];
      for (int i = 0; i < tableColumns.length; i++)
      {
        MdColumn column = tableColumns[i];
        String columnType = column.getColumnType();
        String columnName = column.getColumnName();
        Integer precision = column.getPrecision();
        Integer scale = column.getScale();
        // getColumnPattern takes int arguments, so a null Integer would throw on unboxing; missing
        // values are treated as 0.
        if (precision == null) {
          precision = 0;
        }
        if (scale == null) {
          scale = 0;
        }
        colList[i] = getColumnPattern(columnName, columnType, precision, scale);
      }
      StringTemplate fexpUnloadCommandText = this.m_templateGroup.getTemplateDefinition("FexpUnload");
      // The definition comes from the shared group and keeps attributes from the previous table.
      // In StringTemplate, setting an attribute that is already set adds to it instead of
      // replacing it, so without reset a second table would mix in the first table's values.
      fexpUnloadCommandText.reset();
      fexpUnloadCommandText.setAttribute("maxsessions", TeradataPreferencePanel.getFexpMaxSessions());
      fexpUnloadCommandText.setAttribute("minsessions", TeradataPreferencePanel.getFexpMinSessions());
      fexpUnloadCommandText.setAttribute("logtable", logTableSchema + ".LogTable");
      fexpUnloadCommandText.setAttribute("outfile", datFileSpec);
      fexpUnloadCommandText.setAttribute("collist", colList);
      fexpUnloadCommandText.setAttribute("table", machine.quote(tableName));
      fexpUnloadCommandText.setAttribute("eofd", endColumnDelimiterQ);
      fexpUnloadCommandText.setAttribute("eord", endRowDelimiterQ);
      printStream.println(Teradata12Offline3rdPartyPrintStream.CHANNEL_FEXP_SCRIPT + fexpUnloadCommandText.toString());
      printStream.endTable();
      return true;
    }
    catch (Exception e)
    {
      // The stack trace is logged with the warning, and endTable keeps every startTable paired
      // even on failure.
      Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
      printStream.endTable();
    }
    return false;
  }
  
  /**
   * Produces a SQL expression that is empty text when the column is null and trimmed text
   * otherwise. Types are compared case-sensitively, and a null columnType throws. The character
   * widths used here match those in formatSQLLoaderColumn.
   */
  public String getColumnPattern(String columnName, String columnType, int precision, int scale)
  {
    // Column name quoted as a Teradata identifier
    String quotedName = "\"" + columnName + "\"";
    
    String colString = "";
    if (columnType.equals("DECIMAL"))
    {
      // Precision 10 gives CHAR(12), which equals the DECIMAL EXTERNAL(12) that
      // formatSQLLoaderColumn expects.
      String mod = "CAST(" + quotedName + " AS CHAR(" + (precision + 2) + "))";
      colString = "case when " + quotedName + " is null then '' else trim(" + mod + ") end";
    }
    else if (columnType.equals("DATE"))
    {
      // 'Y4-MM-DD' yields ten characters, matching CHAR(10) here and the 'YYYY-MM-DD' mask used on
      // the load side.
      String dateFmt = "FORMAT 'Y4-MM-DD'";
      String mod = quotedName + "(" + dateFmt + ") (CHAR(10))";
      colString = "case when " + quotedName + " is null then '' else trim(" + mod + ") end";
    }
    else if (columnType.equals("ANSITIME"))
    {
      // Eight characters for HH:MI:SS, plus the point and six fractional digits, give the 15 in
      // CHAR(15).
      String dateFmt = "FORMAT 'HH:MI:SS.S(6)'";
      String mod = quotedName + "(" + dateFmt + ") (CHAR(15))";
      colString = "case when " + quotedName + " is null then '' else trim(" + mod + ") end";
    }
    else if (columnType.equals("ANSITIMEWITHTIMEZONE"))
    {
      String dateFmt = "FORMAT 'HH:MI:SS.S(6)Z'";
      String mod = quotedName + "(" + dateFmt + ") (CHAR(21))";
      colString = "case when " + quotedName + " is null then '' else trim(" + mod + ") end";
    }
    else if (columnType.equals("TIMESTAMPWITHOUTTIMEZONE"))
    {
      // In a Teradata FORMAT, b places a blank between date and time, which matches the space in
      // the load side's 'YYYY-MM-DD HH24:MI:SS.FF6' mask.
      String dateFmt = "FORMAT 'Y4-MM-DDbHH:MI:SS.S(6)'";
      String mod = quotedName + "(" + dateFmt + ") (CHAR(26))";
      colString = "case when " + quotedName + " is null then '' else trim(" + mod + ") end";
    }
    else if (columnType.equals("TIMESTAMPWITHTIMEZONE"))
    {
      String dateFmt = "FORMAT 'Y4-MM-DD HH:MI:SS.S(6)Z'";
      String mod = quotedName + "(" + dateFmt + ") (CHAR(31))";
      colString = "case when " + quotedName + " is null then '' else trim(" + mod + ") end";
    }
    else if ((columnType.equals("DAY")) || (columnType.equals("DAYHOUR")) || (columnType.equals("DAYMINUTE")) || (columnType.equals("DAYSECOND")))
    {
      // Every day-based interval is cast to DAY TO SECOND, so the text always has the same layout
      // whatever the source unit.
      String mod = "CAST(" + quotedName + " AS INTERVAL DAY(" + precision + ") TO SECOND(" + scale + "))";
      colString = "case when " + quotedName + " is null then '' else trim(" + mod + ") end";
    }
    else if ((columnType.equals("HOUR")) || (columnType.equals("HOURMINUTE")) || (columnType.equals("HOURSECOND")))
    {
      // Maps the column precision to a day precision: 3 gives 2, 4 gives 3, and any other value
      // gives 1. For example, HOUR(4) is cast as INTERVAL DAY(3). formatSQLLoaderColumn repeats
      // this mapping to size the field.
      int truePrecision = 1;
      switch (precision)
      {
      case 3: 
        truePrecision = 2;
        break;
      case 4: 
        truePrecision = 3;
      }
      String mod = "CAST(" + quotedName + " AS INTERVAL DAY(" + truePrecision + ") TO SECOND(" + scale + "))";
      colString = "case when " + quotedName + " is null then '' else trim(" + mod + ") end";
    }
    else if ((columnType.equals("MINUTE")) || (columnType.equals("MINUTETOSECOND")) || (columnType.equals("SECOND")))
    {
      // The day part is fixed at DAY(1), which fits the constant 11 used for these types on the
      // load side.
      String mod = "CAST(" + quotedName + " AS INTERVAL DAY(1) TO SECOND(" + scale + "))";
      colString = "case when " + quotedName + " is null then '' else trim(" + mod + ") end";
    }
    else if ((columnType.equals("YEAR")) || (columnType.equals("YEARMONTH")))
    {
      String mod = "CAST(" + quotedName + " AS INTERVAL YEAR(" + precision + ") TO MONTH)";
      colString = "case when " + quotedName + " is null then '' else trim(" + mod + ") end";
    }
    else if (columnType.equals("MONTH"))
    {
      // Uses the same 3→2, 4→3 and otherwise 1 mapping as the hour types, but applied to the YEAR
      // precision.
      int truePrecision = 1;
      switch (precision)
      {
      case 3: 
        truePrecision = 2;
        break;
      case 4: 
        truePrecision = 3;
      }
      String mod = "CAST(" + quotedName + " AS INTERVAL YEAR(" + truePrecision + ") TO MONTH)";
      colString = "case when " + quotedName + " is null then '' else trim(" + mod + ") end";
    }
    else
    {
      // Any other type is trimmed as it is, with no cast or format.
      colString = "case when " + quotedName + " is null then '' else trim(" + quotedName + ") end";
    }
    return colString;
  }
  
  /**
   * Type, precision, scale and nullability come from srcCol, while the field name comes from col.
   * Nullable columns get a NULLIF on a filler field, so the value loads as null when that filler
   * holds 'Y'.
   */
  @Override
  public String formatSQLLoaderColumn(TeradataMachine machine, MdColumn srcCol, MdColumn col)
  {
    String fieldType = "";
    
    String columnName = col.getColumnName();
    boolean nullable = srcCol.getNullableFlag();
    String columnType = srcCol.getColumnType();
    // A missing precision or scale is treated as 0, as the export side does.
    Integer precision = srcCol.getPrecision() == null ? 0 : srcCol.getPrecision();
    Integer scale = srcCol.getScale() == null ? 0 : srcCol.getScale();
    String endPattern = "";
    if (nullable) {
      endPattern = " NULLIF " + machine.trunk30(Teradata12Plugin.NULLIF_FILLER_PREFIX + columnName) + "='Y'";
    }
    if (columnType.equals("DECIMAL"))
    {
      // Precision 10 gives DECIMAL EXTERNAL(12), the same width as the export cast.
      fieldType = "DECIMAL EXTERNAL(" + (precision.intValue() + 2) + ")" + endPattern;
    }
    else if (columnType.equals("BYTEINT"))
    {
      fieldType = "INTEGER(1)" + endPattern;
    }
    else if (columnType.equals("SMALLINT"))
    {
      fieldType = "INTEGER(2)" + endPattern;
    }
    else if (columnType.equals("INTEGER"))
    {
      fieldType = "INTEGER(4)" + endPattern;
    }
    else if (columnType.equals("BIGINTEGER"))
    {
      fieldType = "DECIMAL EXTERNAL(21)" + endPattern;
    }
    else if (columnType.equals("REAL"))
    {
      fieldType = "DOUBLE" + endPattern;
    }
    else if (columnType.equals("DATE"))
    {
      // The quoted SQL string converts the bound text with TO_DATE using the same layout that the
      // export's FORMAT produced.
      fieldType = "CHAR(10)" + endPattern + " " + "\"TO_DATE(:" + columnName + ",  'YYYY-MM-DD')\"";
    }
    else if (columnType.equals("ANSITIME"))
    {
      fieldType = "CHAR(15)" + endPattern + " " + "\"TO_TIMESTAMP(:" + columnName + ",  'HH24:MI:SS.FF6')\"";
    }
    else if (columnType.equals("ANSITIMEWITHTIMEZONE"))
    {
      fieldType = "CHAR(21)" + endPattern + " " + "\"TO_TIMESTAMP_TZ(:" + columnName + ",  'HH24:MI:SS.FF6TZH:TZM')\"";
    }
    else if (columnType.equals("TIMESTAMPWITHOUTTIMEZONE"))
    {
      fieldType = "CHAR(26)" + endPattern + " " + "\"TO_TIMESTAMP(:" + columnName + ",  'YYYY-MM-DD HH24:MI:SS.FF6')\"";
    }
    else if (columnType.equals("TIMESTAMPWITHTIMEZONE"))
    {
      fieldType = "CHAR(31)" + endPattern + " " + "\"TO_TIMESTAMP_TZ(:" + columnName + ",  'YYYY-MM-DD HH24:MI:SS.FF6TZH:TZM')\"";
    }
    else if ((columnType.equals("DAY")) || (columnType.equals("DAYHOUR")) || (columnType.equals("DAYMINUTE")) || (columnType.equals("DAYSECOND")))
    {
      // DAY with precision 2 and scale 6 gives 2 + 10 + 7 = CHAR(19). With scale 0 there is no
      // fraction or point, so CHAR(12).
      fieldType = "CHAR(" + (precision.intValue() + 10 + (scale.intValue() > 0 ? scale.intValue() + 1 : 0)) + ")" + endPattern;
    }
    else if ((columnType.equals("HOUR")) || (columnType.equals("HOURMINUTE")) || (columnType.equals("HOURSECOND")))
    {
      int truePrecision = 1;
      switch (precision.intValue())
      {
      case 3: 
        truePrecision = 2;
        break;
      case 4: 
        truePrecision = 3;
      }
      // HOURSECOND with precision 4 and scale 6 maps to truePrecision 3, giving 3 + 10 + 7 =
      // CHAR(20).
      fieldType = "CHAR(" + (truePrecision + 10 + (scale.intValue() > 0 ? scale.intValue() + 1 : 0)) + ")" + endPattern;
    }
    else if ((columnType.equals("MINUTE")) || (columnType.equals("MINUTETOSECOND")) || (columnType.equals("SECOND")))
    {
      fieldType = "CHAR(" + (11 + (scale.intValue() > 0 ? scale.intValue() + 1 : 0)) + ")" + endPattern;
    }
    else if ((columnType.equals("YEAR")) || (columnType.equals("YEARMONTH")))
    {
      // YEAR(2) gives CHAR(6).
      fieldType = "CHAR(" + (precision.intValue() + 4) + ")" + endPattern;
    }
    else if (columnType.equals("MONTH"))
    {
      int truePrecision = 1;
      switch (precision.intValue())
      {
      case 3: 
        truePrecision = 2;
        break;
      case 4: 
        truePrecision = 3;
      }
      fieldType = "CHAR(" + (truePrecision + 4) + ")" + endPattern;
    }
    else if ((columnType.equals("BYTELARGEOBJECT")) || (columnType.equals("CHARLARGEOBJECTLATIN")) || (columnType.equals("CHARLARGEOBJECTGRAPHIC")) || (columnType.equals("CHARLARGEOBJECTUNICODE")) || (columnType.equals("CHARLARGEOBJECTKANJI1")) || (columnType.equals("CHARLARGEOBJECTKANJISJIS")))
    {
      // LOB data is not read inline; each value is read whole from the file named by the
      // columnName_FILE field.
      fieldType = "LOBFILE(" + columnName + "_FILE) TERMINATED BY EOF" + endPattern;
    }
    else if (columnType.equals("BYTEFIXED"))
    {
      fieldType = "RAW(" + precision + ")" + endPattern;
    }
    else if (columnType.equals("BYTEVARYING"))
    {
      // In SQL*Loader, VARRAWC reads a character length prefix ten digits wide, followed by at
      // most precision bytes.
      fieldType = "VARRAWC(10," + precision + ")" + endPattern;
    }
    else if (columnType.equals("CHARFIXEDLATIN"))
    {
      fieldType = "CHAR(" + precision + ")" + endPattern;
    }
    else if ((columnType.equals("CHARFIXEDGRAPHIC")) || (columnType.equals("CHARFIXEDUNICODE")))
    {
      // Integer division halves the stored byte length; 20 gives CHAR(10).
      fieldType = "CHAR(" + precision.intValue() / 2 + ")" + endPattern;
    }
    else if ((columnType.equals("CHARFIXEDKANJI1")) || (columnType.equals("CHARFIXEDKANJISJIS")))
    {
      fieldType = "CHAR(" + precision + ")" + endPattern;
    }
    else if (columnType.equals("CHARVARYINGLATIN"))
    {
      // VARCHARC(6) means each value starts with a six-character length prefix.
      fieldType = "VARCHARC(6)" + endPattern;
    }
    else if ((columnType.equals("CHARVARYINGGRAPHIC")) || (columnType.equals("CHARVARYINGUNICODE")) || (columnType.equals("CHARVARYINGKANJI1")) || (columnType.equals("CHARVARYINGKANJISJIS")))
    {
      fieldType = "VARCHARC(6)" + endPattern;
    }
    else
    {
      // No exception is raised here. The returned marker "XXX(type)XXX" ends up in the generated
      // field list, and the type is printed to standard output.
      fieldType = "XXX(" + columnType + ")XXX";
      System.out.println("UNHANDLED TYPE " + columnType + endPattern);
    }
    return fieldType;
  }
  
  /**
   * Loads the "OfflineCapturer" group on the first call only. The loader and the default lexer are
   * registered statically on StringTemplateGroup, so they apply to every group loaded after this
   * point.
   */
  protected void loadTemplates()
  {
    if (this.m_templateGroup == null)
    {
      StringTemplateGroup.registerGroupLoader(new CommonGroupLoader("oracle/dbtools/migration/workbench/plugin/teradata/templates", null));
      
      StringTemplateGroup.registerDefaultLexer(AngleBracketTemplateLexer.class);
      this.m_templateGroup = StringTemplateGroup.loadGroup("OfflineCapturer");
    }
  }
  
  @Override
  public void postProcessTableData(Teradata12Offline3rdPartyPrintStream printStream, String dataFileName)
    throws Exception
  {
    // The conversion step is added only when the FastExport preference is off.
    if (!TeradataPreferencePanel.isUseFExp())
    {
      // The base name forms a single path token in the script line.
      String datFileName = dataFileBaseName(dataFileName);
      // For a base name of orders on a system with a "/" separator, this emits "java -jar
      // convertdata.jar data/orders.csv data/orders.exp data/orders.dat". File.separator is taken
      // from the JVM that generates the script.
      printStream.println(Teradata12Offline3rdPartyPrintStream.CHANNEL_CMD_SCRIPT + "java -jar convertdata.jar data" + File.separator + datFileName + ".csv " + "data" + File.separator + datFileName + ".exp " + "data" + File.separator + datFileName + ".dat");
    }
  }
}
