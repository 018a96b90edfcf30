/*
 * Serves as the Teradata 12 plug-in for the migration workbench. It reports its platform identity
 * and version support, opens JDBC connections through the Teradata driver and wraps them in a
 * provider, and hands out the converter, quoter, offline capturer, print stream and SQL*Loader
 * template for this platform. Export commands and SQL*Loader column lines go to a state delegate,
 * which the constructor sets to either the BTEQ or the FastExport delegate according to a
 * preference. After offline scripts are generated, setConnectStatement rewrites the generated
 * shell script and then unload_script.bteq in place, each through a temporary file that replaces
 * the original.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.convert.Converter;
import oracle.dbtools.migration.datamove.offline.Offline3rdPartyPrintStream;
import oracle.dbtools.migration.workbench.core.AbstractMigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;
import oracle.dbtools.migration.workbench.core.Quoter;
import oracle.dbtools.migration.workbench.core.StatementProvider;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;
import oracle.dbtools.migration.workbench.core.preferences.MigrationPluginPreferences;
import oracle.dbtools.migration.workbench.plugin.teradata.Teradata12Converter;
import oracle.dbtools.migration.workbench.plugin.teradata.Teradata12Offline3rdPartyPrintStream;
import oracle.dbtools.migration.workbench.plugin.teradata.Teradata12OfflineCapturer;
import oracle.dbtools.migration.workbench.plugin.teradata.Teradata12Provider;
import oracle.dbtools.migration.workbench.plugin.teradata.TeradataQuoter;
import oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction;

import org.antlr.stringtemplate.CommonGroupLoader;
import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.language.AngleBracketTemplateLexer;

public class Teradata12Plugin extends AbstractMigrationPlugin implements TeradataMachine {
  
  /**
   * Prefix for the one-character FILLER field written for each nullable column; the NULLIF clauses
   * built by the state delegates use the same prefix, truncated by trunk30, so both must stay in
   * step.
   */
  public static final String NULLIF_FILLER_PREFIX = "NL_";
  /**
   * Prefix for the filler field that the ST_GEOMETRY column expression reads through
   * SDO_GEOMETRY(:GEO_<name>).
   */
  public static final String GEO_BOUNDFILLER_PREFIX = "GEO_";

  // -- Teradata command strings -----------------------------------------------
  public static final String BTEQ_CMD_WIN =
    "bteq -e UTF8 -c UTF16 .logon %1/%2,%3 < unload_script.bteq";
  /**
   * The Unix forms read logon values from ${args[0..2]}, a bash array that setConnectStatement
   * declares right after the shebang line; the Windows forms use %1 to %3 instead.
   */
  public static final String BTEQ_CMD_UNIX =
    "bteq -e UTF8 -c UTF16 .logon ${args[0]}/${args[1]},${args[2]} < unload_script.bteq";
  public static final String FEXP_CMD_WIN = 
    "fexp  -i UTF8 -u UTF8 -c UTF16 -r \".logon %1/%2,%3 ;\" < unload_script.fexp";
  public static final String FEXP_CMD_UNIX = 
    "fexp  -i UTF8 -u UTF8 -c UTF16 -r \".logon ${args[0]}/${args[1]},${args[2]} ;\" < unload_script.fexp";

  /**
   * Created on the first getConverter call and then reused by this instance.
   */
  protected Converter m_converter = null;
  /**
   * Stays null until loadTemplates runs, which happens on the first getLoadCtlStatementTemplate
   * call.
   */
  protected StringTemplateGroup m_templateGroup = null;
  
  // -- Teradata jdbc driver name ----------------------------------------------
  public static final String DRIVER_CLASS = "com.teradata.jdbc.TeraDriver";
  /**
   * Static, so it is shared by every plug-in instance; it is set only after the driver class has
   * been instantiated, so a failed load is tried again on the next call.
   */
  protected static boolean s_driverLoaded = false;
  
  
  // -- Third Party export state delegate, abstraction of specific smarts for BTeq and FExp
  //    

  protected TeradataStateInterface bteqState = null;
  protected TeradataStateInterface fexpState = null;
  /**
   * Active delegate, always one of bteqState or fexpState as picked by initState.
   */
  protected TeradataStateInterface state;
  
  
  /**
   * Both delegates must exist before initState runs, because initState only picks between them;
   * getBTEQState and getFEXPState are protected so that subclasses can supply their own delegates.
   */
  public Teradata12Plugin() {
    super();
    bteqState = getBTEQState();
    fexpState = getFEXPState();
    state = initState();
  }

  public String getPlatformName() {
    return "Teradata";
  }


  public String getPluginName() {
    return "Teradata 12";

  }

  public String getVersionNumber() {
    return "12.0";
  }

  public MigrationPluginPreferences getPreferencePanel() {
    return null;
  }

  public void registerMenuItems() {
    XMLBasedObjectAction.registerPackage("oracle.dbtools.migration.workbench.plugin.teradata");
  }


  /**
   * Only the platform name and a major version of 12 are tested, so a Teradata 12.x source of any
   * minor or vendor version gets the preferred level and everything else gets none.
   */
  public MigrationPlugin.PluginSupportLevel getPlatformSupportLevel(String pluginPlatform, int majorVersion,
                                                                    int minorVersion, String vendorVersion) {
    if (pluginPlatform.equals(getPlatformName()) && majorVersion == 12) {
      return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION;
    } else
      return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_NONE;
  }

  public String getPlatformNameforNavigator() {
    return "Teradata";
  }


  public String getPublishedVersion() {
    return "12";
  }

  /**
   * All three URL-based overloads load the driver first and then go through
   * getProvider(Connection); any SQLException from DriverManager is wrapped in
   * MigrationPluginException.
   */
  public ThirdPartyDbProvider getProvider(String url) throws MigrationPluginException {
    try {
      loadDriver();
      return getProvider(DriverManager.getConnection(url));
    } catch (SQLException e) {
      throw new MigrationPluginException(e);
    }
  }

  /**
   * Class.forName runs the driver's static initializer, which is how JDBC drivers register with
   * DriverManager; the newInstance call adds its own checked exceptions, each rethrown wrapped.
   */
  protected static void loadDriver() throws MigrationPluginException {
    if (!s_driverLoaded) {
      try {
        Class.forName(DRIVER_CLASS).newInstance();
        s_driverLoaded = true;
      } catch (ClassNotFoundException e) {
        throw new MigrationPluginException(e);
      } catch (InstantiationException e) {
        throw new MigrationPluginException(e);
      } catch (IllegalAccessException e) {
        throw new MigrationPluginException(e);
      }
    }
  }

  public ThirdPartyDbProvider getProvider(String url, Properties props) throws MigrationPluginException {
    try {
      loadDriver();
      return getProvider(DriverManager.getConnection(url, props));
    } catch (SQLException e) {
      throw new MigrationPluginException(e);
    }
  }
  
  public ThirdPartyDbProvider getProvider(String url, String userName,
                                          String password) throws MigrationPluginException {
    try {
      loadDriver();
      return getProvider(DriverManager.getConnection(url, userName, password));
    } catch (SQLException e) {
      throw new MigrationPluginException(e);
    }
  }
  
  /**
   * Opens nothing itself; the given connection is handed to the provider as is.
   */
  public ThirdPartyDbProvider getProvider(Connection conn) {
    return new Teradata12Provider(conn);
  }
  
  public Converter getConverter() {
    if (m_converter == null)
      m_converter = new Teradata12Converter();
    return m_converter;
  }

  /**
   * Registers a group loader for the classpath template directory and the angle-bracket lexer with
   * StringTemplateGroup as process-wide static settings, then loads the OfflineCapturer group once
   * for this instance.
   */
  private void loadTemplates() {
    if (m_templateGroup == null) {
      StringTemplateGroup.registerGroupLoader(new CommonGroupLoader("oracle/dbtools/migration/workbench/plugin/teradata/templates",
                                                                    null));
      StringTemplateGroup.registerDefaultLexer(AngleBracketTemplateLexer.class);
      m_templateGroup = StringTemplateGroup.loadGroup("OfflineCapturer");
    }
  }
  
  /**
   * Build the command for BTEQ or FExp export of Teradata data (logon excluded).
   * @param tableName
   * @param columns
   * @param outputFileName the name of the file name relative to the directoryPath
   */
  public boolean getDataExportCommmand(String tableName, MdColumn[] columns, 
                                       String outputFileName, Offline3rdPartyPrintStream ps) {
      return state.getDataExportCommmand(this, tableName, columns, outputFileName, ps);
  }


  /**
   * Quote identifiers using double-quotes.
   * @param str
   * 
   * @see oracle.dbtools.migration.workbench.plugin.TeradataMachine#quote(String)
   */
  public String quote(String str) {
    // A string with any double quote is returned unchanged, and null gives null. Otherwise each
    // dot-separated part is quoted, so db.tab becomes "db"."tab"; split drops trailing empty
    // parts, so a trailing dot is lost.
    String retStr = null;
    if (str != null) {
      if (str.contains("\"")) // Already quoted
        retStr = str;
      else if (str.contains(".")) {
        String[] parts = str.split("\\.");
        String sepr = "";
        retStr = "";
        for (String part : parts) {
          retStr += sepr + "\"" + part + "\"";
          sepr = ".";
        }
      } else 
        retStr = "\"" + str + "\"";
    }
    return retStr;
  }
  
  protected String getLobFileOption(){
      return "";
  }
  
  /**
   * Return file name extension for unloaded data files.
   * @return data file name extension for data unloaded by the Teradata utilities.
   */
  public String getDatafileExtension () {
    return "dat";
  }
  
  /**
   * Return extension for exported BTeq text, output from BTeq.
   */
  public String getBTEQExportExtension() { return "exp"; }
                                        

  /**
   * The name and nullability come from col and the type from columnTypeSource. For a nullable
   * CHARLARGEOBJECTLATIN column NOTES the result is NL_NOTES FILLER CHAR(1), then NOTES_FILE
   * FILLER VARCHARC(6), then NOTES, each on its own line; for a non-nullable non-LOB column it is
   * just the name.
   */
  public String maybeQuoteSqlldrFieldReference (MdColumn columnTypeSource, MdColumn col) {
    StringBuffer strBffr = new StringBuffer();
    if ( col.getNullableFlag() ) {
      strBffr.append(trunk30(NULLIF_FILLER_PREFIX + col.getColumnName()));
      
      strBffr.append(" FILLER CHAR(1),\n");
    }
    strBffr.append(col.getColumnName());
    
    String colType = columnTypeSource.getColumnType();
    if ( colType.equals("BYTELARGEOBJECT") ||
         colType.equals("CHARLARGEOBJECTLATIN") ||
         colType.equals("CHARLARGEOBJECTGRAPHIC") ||
         colType.equals("CHARLARGEOBJECTUNICODE") ||
         colType.equals("CHARLARGEOBJECTKANJI1") ||
         colType.equals("CHARLARGEOBJECTKANJISJIS")
       ) {
      strBffr.append("_FILE FILLER VARCHARC(6),\n");
      strBffr.append(col.getColumnName());
    }
    return strBffr.toString();
  }

  /**
   * Trunk the supplied string to 30 characters, used for the FILLER column
   * names we generate.
   */
  public String trunk30(String str) {
    // Example: NL_ plus a 29-character column name gives 31 characters, which are cut to the first
    // 30; the NULLIF clause calls this same method, so both sides produce the same name.
    if (str.length() > 30)
      return str.substring(0, 30);
    else
      return str;
  }
  
  public String formatSQLLoaderColumn(MdColumn srcCol, MdColumn col) {
    return state.formatSQLLoaderColumn(this, srcCol, col);
  }

  // - Get the supported Data Type Map to use during Convert.
  //
  protected String getSupportedMapsXMLFileName() {
    return "/oracle/dbtools/migration/workbench/plugin/Teradata12DataTypesMap.xml";
  }

  public void initialize() {
    super.initialize();
  }
  

  // ---------------------------------------------------------------------------------
  // Create default Offline Extractor for plug-in.
  // ---------------------------------------------------------------------------------
  public OfflineCapturer getOfflineCapturer() {
    return new Teradata12OfflineCapturer();
  }
  // ---------------------------------------------------------------------------------
  // Create default offline print stream for plug-in.
  // ---------------------------------------------------------------------------------
  public Offline3rdPartyPrintStream getOffline3rdPartyPrintStream(String directoryPath, String fileName) {
    return new Teradata12Offline3rdPartyPrintStream(directoryPath, fileName);
  }

  public StringTemplate getLoadCtlStatementTemplate() {
    loadTemplates();
    return m_templateGroup.getInstanceOf("LoadCtlStatement");
  }
  
  /*
   * @see oracle.dbtools.migration.workbench.core.AbstractMigrationPlugin#getStatementProviderForDataMove()
   */
  public StatementProvider getStatementProviderForDataMove() {
    // Columns of Teradata interval types are wrapped in a CAST to an interval form, and NAMED
    // keeps the alias as the result column name; any other type returns the bare alias.
    return new StatementProvider() {
      @Override
      public String getColumnSelectPattern(String aliasName, MdColumn col) {
        String retColExprn = aliasName;
        // Extract the crucial column attributes
        String colType = col.getColumnType();
        String colName = col.getColumnName();
        Integer prec = col.getPrecision();
        Integer scale = col.getScale();
        // Cast the Teradata INTERVAL types; any other column selects the alias as is.
        if ( colType.equals("DAY") || colType.equals("DAYHOUR") ||
             colType.equals("DAYMINUTE") || colType.equals("DAYSECOND") ) {
          // Example: DAYHOUR with precision 2 and no scale on column C with alias a gives CAST("C"
          // AS INTERVAL DAY(2) TO SECOND) (NAMED a).
          retColExprn = "CAST(\"" + colName + "\" AS INTERVAL DAY" + (prec != null ? ("("+ prec + ")"): "") + " TO SECOND" + (scale != null ? ("(" + scale + ")"): "") +
                  ") (NAMED " + aliasName + ")";
        } else if (colType.equals("HOUR") || colType.equals("HOURMINUTE") ||
                   colType.equals("HOURSECOND")) {
          // The source precision maps to the leading DAY precision as 3 to 2, 4 to 3 and anything
          // else to 1; the switch unboxes prec, so a null precision throws NullPointerException.
          Integer realPresc = 0;
          switch (prec) {
            case 3:
              realPresc = 2;
              break;
            case 4:
              realPresc = 3;
              break;
            default:
              realPresc = 1;
          }
          retColExprn = "CAST(\"" + colName + "\" AS INTERVAL DAY(" + realPresc + ") TO SECOND" + (scale != null ? ("("+ scale + ")"): "") +
                  ") (NAMED " + aliasName + ")";
        } else if (colType.equals("MINUTE") || colType.equals("MINUTETOSECOND") ||
                   colType.equals("SECOND")) {
          retColExprn = "CAST(\"" + colName + "\" AS INTERVAL DAY(1) TO SECOND" + (scale != null ? ("("+ scale + ")"): "") +
                  ") (NAMED " + aliasName + ")";
        } else if (colType.equals("YEAR") || colType.equals("YEARMONTH")) {
          // Unlike the other interval branches, the precision is inserted as it stands, with no
          // null check and no remapping.
          retColExprn = "CAST(\"" + colName + "\" AS INTERVAL YEAR(" + prec + ") TO MONTH" + 
                  ") (NAMED " + aliasName + ")";
        } else if (colType.equals("MONTH")) {
          // Same precision mapping as the HOUR branch, here applied to the YEAR precision.
          Integer realPresc = 0;
          switch (prec) {
            case 3:
              realPresc = 2;
              break;
            case 4:
              realPresc = 3;
              break;
            default:
              realPresc = 1;
          }
          retColExprn = "CAST(\"" + colName + "\" AS INTERVAL YEAR(" + realPresc + ") TO MONTH" + 
                  ") (NAMED " + aliasName + ")";
        }
        return retColExprn;
      }
    };
  }
  
  public String createDataFileName(String tableName, String columnName) {
    // Spaces, backslashes, slashes and dollar signs become underscores, so my tab$1 gives
    // my_tab_1.dat; the column name plays no part.
    return tableName.replaceAll("[ \\\\/$]", "_") + "." + getDatafileExtension();
  }
  public Quoter getQuoter() {
    return new TeradataQuoter(this);
  }
  public int getPlatformMask() {
    return 4096;
  }
  
  /*
   * (non-Javadoc)
   * @see oracle.dbtools.migration.workbench.plugin.TeradataMachine#setConnectStatement()
   */
  public void setConnectStatement(Offline3rdPartyPrintStream os) {
    // The last dot in the print stream's file path is replaced to form the script and temp names,
    // e.g. /out/unload.cmd gives /out/unload.sh and /out/unload.tmp; a path with no dot makes
    // substring throw.
    String shellFileName = os.getFilePathAndName();
    shellFileName = shellFileName.substring(0,shellFileName.lastIndexOf("."))+".sh";
    String shellFileNameTmp = shellFileName.substring(0, shellFileName.lastIndexOf("."))+".tmp";
    
    File shellFile = new File(shellFileName);
    File shellFileTmp = new File(shellFileNameTmp);
    
    // Inserted after the shebang line so that the ${args[n]} references in the Unix command
    // strings take the script's own arguments.
    String args = "args=(\"$@\")";
    BufferedReader reader=null;
    BufferedWriter writer=null;
    
    try{
      // The reader is opened before the exists check, so a missing script raises
      // FileNotFoundException, which is ignored; the reader then stays null and the file swap in
      // finally is skipped.
      reader = new BufferedReader(new FileReader(shellFile));
      writer = new BufferedWriter(new FileWriter(shellFileTmp));
      if(!shellFile.exists())
        return;
      String currentLine;
      // Despite the indentation, every statement after the shebang test runs on each line: a line
      // containing bteq or fexp is replaced whole by the Unix command, then each /" sequence
      // becomes \", and the line is written out.
      while((currentLine = reader.readLine()) != null) {
        //updating line for cmd parameters
        if(currentLine.contains("#!/bin/bash"))
        currentLine = currentLine + '\n'+'\n' + args; 
    
        //updating line for disk run
        if(currentLine.contains("bteq"))
          currentLine = BTEQ_CMD_UNIX;
          if(currentLine.contains("fexp"))
            currentLine = FEXP_CMD_UNIX;
            if(currentLine.contains("/\""))
              currentLine = currentLine.replaceAll("/\"", "\\\\\"");
              String newLine = currentLine + '\n';
              writer.append(newLine);
      }
    } catch (FileNotFoundException fileE) {
    } catch (IOException ioE) {
    } finally {
      // The writer is flushed and closed before the swap so that the temp file is complete; the
      // original is deleted and the temp renamed only if the reader was opened.
      try {
        if(writer != null)
          writer.flush();
      }
      catch(IOException unexpectedExpn) {}
      
      try{
        if(writer != null)
          writer.close();
      }
      catch(IOException unexpectedExpn){}
      
      try{
        if(reader != null) {
          reader.close();
          shellFile.delete();
          shellFileTmp.renameTo(new File(shellFileName));
        }
      }
      catch(IOException unexpectedExpn){}
    }
    // Runs even when the script rewrite above failed silently.
    removeDirNameFromBteqFile (os);
    
  }
  
  
  
  /**
   * Copies unload_script.bteq from the output directory with every line containing mkdir data or
   * mkdir log left out, using the same temp-file and rename steps as setConnectStatement; read
   * errors are ignored.
   */
  private void removeDirNameFromBteqFile(Offline3rdPartyPrintStream os) {
    String bteqFileName = os.getDirectoryPath() + File.separator + "unload_script.bteq";
    String bteqFileNameTmp = bteqFileName.substring(0, bteqFileName.lastIndexOf("."))+".tmp";
    
    File shellFile = new File(bteqFileName);
    File shellFileTmp = new File(bteqFileNameTmp);
    
    String dataDirName = "mkdir data";
    String logDirName = "mkdir log";
    BufferedReader reader=null;
    BufferedWriter writer=null;
    
    try{
      reader = new BufferedReader(new FileReader(shellFile));
      writer = new BufferedWriter(new FileWriter(shellFileTmp));
      if(shellFile.exists()){
        String currentLine;
        while((currentLine = reader.readLine()) != null) {
          if(!currentLine.contains(dataDirName) && !currentLine.contains(logDirName)){
          String newLine = currentLine + '\n';
          writer.append(newLine);
          }
        }
      }
    } catch (FileNotFoundException fileE) {
    } catch (IOException ioE) {
    } finally {
      try {
        if(writer != null)
          writer.flush();
      }
      catch(IOException unexpectedExpn) {}
      
      try{
        if(writer != null)
          writer.close();
      }
      catch(IOException unexpectedExpn){}
      
      try{
        if(reader != null) {
          reader.close();
          shellFile.delete();
          shellFileTmp.renameTo(new File(bteqFileName));
        }
      }
      catch(IOException unexpectedExpn){}
    }
  }

  /**
   * Initialise the state delegate to use BTEQ or fast export
   */
  protected TeradataStateInterface initState(){
      // The preference is read only when this runs, which is at construction, so a later change of
      // the setting does not affect an existing instance unless initState is called again.
      if (TeradataPreferencePanel.isUseFExp()){
        state = fexpState;
      }else{
        state = bteqState;
      }
      return state;
  }
  
  
  /**
   * Override this method to instantiate class, suitable for Teradata12,
   * required by export.
   */
  protected TeradataStateInterface getFEXPState() {
    return new Teradata12FEXPState(this);
  }
  
  protected TeradataStateInterface getBTEQState() {
    return new Teradata12BTEQState(this);
  }

  
}
