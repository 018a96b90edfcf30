/*
 * Teradata 13 support builds on the version 12 plugin by supplying version 13 converter, offline
 * capturer, print stream, data-type map and BTEQ and FastExport state objects. It claims preferred
 * support only for major version 13. Loader column text is delegated to the inherited state
 * object, which calls back into this class as the TeradataMachine for name truncation. The online
 * data mover built here wraps SDO_GEOMETRY target columns in a constructor call when inserting.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.convert.Converter;
import oracle.dbtools.migration.datamove.DataMoveMarshal;
import oracle.dbtools.migration.datamove.offline.Offline3rdPartyPrintStream;
import oracle.dbtools.migration.datamove.online.DataMoveAudience;
import oracle.dbtools.migration.datamove.online.DataMoveDrone;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.Quoter;
import oracle.dbtools.migration.workbench.core.StatementProvider;
import oracle.dbtools.migration.workbench.plugin.teradata.Teradata13Converter;
import oracle.dbtools.migration.workbench.plugin.teradata.Teradata13Offline3rdPartyPrintStream;
import oracle.dbtools.migration.workbench.plugin.teradata.Teradata13OfflineCapturer;

public class Teradata13Plugin extends Teradata12Plugin implements TeradataMachine{
	
	// Teradata13FEXPState takes its MBR_LENGTH and PERIOD_LENGTH from these
	public static final int PERIOD_LENGTH = 64;
	public static final int MBR_LENGTH = 256;

  /**
   * m_converter is set after super(), so a Teradata 13 converter is in place once construction
   * finishes. getConverter recreates it lazily if it is ever null.
   */
  public Teradata13Plugin(){
	  super();
	  m_converter = new Teradata13Converter();
  }
  
  @Override
  public String getPluginName() {
      return "Teradata 13";
  }

  @Override
  public String getVersionNumber() {
      return "13.0";
  }

  public Converter getConverter(){
    if (m_converter == null)
      m_converter = new Teradata13Converter();
    return m_converter;
  }
  
  /**
   * Minor and published versions are ignored. Any 13.x on the matching platform name is preferred,
   * and anything else gets no support.
   */
  public MigrationPlugin.PluginSupportLevel getPlatformSupportLevel(String name, int majorVersion, int minorVersion, String publishedVersion)
  {
    if(name.equals(getPlatformName()) && majorVersion == 13)
      return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION;
    return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_NONE;
  }

  public int getPlatformMask()
  {
      return 8192;
  }

  @Override
  public String getPublishedVersion()
  {
    return "13";
  }

  public OfflineCapturer getOfflineCapturer()
  {
    return new Teradata13OfflineCapturer();
  }
  
  /**
   * Get the base datatypes map xml file name
   * @return the resource path of the file
   */
  @Override
  protected String getSupportedMapsXMLFileName()
  {
    return "/oracle/dbtools/migration/workbench/plugin/Teradata13DataTypesMap.xml";
  }
  
  public Offline3rdPartyPrintStream getOffline3rdPartyPrintStream(String dataDir, String table) {
    return(new Teradata13Offline3rdPartyPrintStream(dataDir, table));
  }

  
  /**
   * Delegates to the state object inherited from the superclass, passing this plugin so the state
   * can call trunk30 and quote.
   */
  public String formatSQLLoaderColumn(MdColumn srcCol, MdColumn col){
	  return state.formatSQLLoaderColumn(this, srcCol, col);
  }
   
  /**
   * For ST_GEOMETRY, this emits up to three field entries: a CHAR(1) null-indicator filler (only
   * for nullable columns), a BOUNDFILLER VARCHARC(6) carrying the geometry text, and the column
   * name itself. The FEXP state's formatSQLLoaderColumn supplies that last column's spec as an
   * SDO_GEOMETRY expression over the bound filler, so the trunk30 names built here must match the
   * ones it builds.
   */
  @Override
  public String maybeQuoteSqlldrFieldReference(MdColumn srcCol, MdColumn col)
  {
    String type = srcCol.getColumnType();
    if (type.equals("ST_GEOMETRY"))
    {
      StringBuffer buf = new StringBuffer();
      if (col.getNullableFlag()){
          buf.append(trunk30(NULLIF_FILLER_PREFIX + col.getColumnName()) + " FILLER CHAR(1),\n");
      }
      buf.append(trunk30(GEO_BOUNDFILLER_PREFIX + col.getColumnName()) + " BOUNDFILLER VARCHARC(6),\n");
      buf.append(col.getColumnName());
      return buf.toString();
    }

    return super.maybeQuoteSqlldrFieldReference(srcCol, col);
  }
  
  @Override
  public void initialize() {
     super.initialize();
  }
  
  
  @Override
  protected TeradataStateInterface getBTEQState()
  {
    return new Teradata13BTEQState(this);
  }

  @Override
  protected TeradataStateInterface getFEXPState()
  {
    return new Teradata13FEXPState(this);
  }
  
  public DataMoveDrone getDataMoveDrone(String sourceTableName, DataMoveMarshal marshal, 
      Connection sourceConnection, Connection targetConnection, Quoter quoter, 
      StatementProvider descriptor, boolean qualifyNames, int insertBatchCount,
      DataMoveAudience audience, boolean rawCopy)
  {
    return new DataMoveDrone(sourceTableName, marshal, sourceConnection, targetConnection, quoter,
        descriptor, qualifyNames, insertBatchCount, audience, rawCopy)
    {
      public void run()
      {
        super.run();
      }
      protected void doDataMove()
      {
        super.doDataMove();
      }
      // The INSERT is built by position, so cols[i] must describe targetColumnNames[i] and cols
      // must be at least as long. For columns A (NUMBER) and G (SDO_GEOMETRY) into table T, it
      // yields "INSERT INTO T(A, G) VALUES (?, SDO_GEOMETRY(?))". The type check ignores case.
      protected PreparedStatement createInsertPreparedStatement(String targetColumnNames[])
          throws SQLException
      {
        StringBuffer stmt = new StringBuffer();
        MdColumn cols[] = m_descriptor.getTargetColumns();
        StringBuffer vals = new StringBuffer();
        stmt.append("INSERT INTO ");
        stmt.append(m_descriptor.getTargetTableName(m_qualifyNames));
        stmt.append('(');
        for(int i = 0; i < targetColumnNames.length; i++)
        {
          String type = cols[i].getColumnType();
          stmt.append(targetColumnNames[i]);
          if(type.equalsIgnoreCase("SDO_GEOMETRY"))
            vals.append("SDO_GEOMETRY(?)");
          else
            vals.append('?');
          if(i != targetColumnNames.length - 1)
          {
            stmt.append(", ");
            vals.append(", ");
          }
        }

        stmt.append(") VALUES (");
        stmt.append(vals);
        stmt.append(')');
        return m_targetConnection.prepareStatement(stmt.toString());
      }

    };
  }
  	
}
