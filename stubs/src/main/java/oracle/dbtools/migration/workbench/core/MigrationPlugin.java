/* Stand-in for the host workbench's plug-in interface: what the host calls on a loaded plug-in. */
package oracle.dbtools.migration.workbench.core;

import java.sql.Connection;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.convert.Converter;
import oracle.dbtools.migration.datamove.DataMoveMarshal;
import oracle.dbtools.migration.datamove.offline.Offline3rdPartyPrintStream;
import oracle.dbtools.migration.datamove.online.DataMoveAudience;
import oracle.dbtools.migration.datamove.online.DataMoveDrone;

import org.antlr.stringtemplate.StringTemplate;

public interface MigrationPlugin {
  enum PluginSupportLevel {
    SUPPORT_LEVEL_NONE, SUPPORT_LEVEL_SUPPORTED, SUPPORT_LEVEL_PREFERRED_VERSION
  }

  PluginSupportLevel getPlatformSupportLevel(String platform, int majorVersion, int minorVersion, String vendorVersion);

  void initialize();

  void registerMenuItems();

  String getPlatformName();

  String getPluginName();

  String getVersionNumber();

  String getPublishedVersion();

  int getPlatformMask();

  ThirdPartyDbProvider getProvider(Connection conn);

  ThirdPartyDbProvider getProvider(String url, String userName, String password) throws MigrationPluginException;

  Converter getConverter();

  OfflineCapturer getOfflineCapturer();

  Offline3rdPartyPrintStream getOffline3rdPartyPrintStream(String directoryPath, String fileName);

  boolean getDataExportCommmand(String tableName, MdColumn[] columns, String outputFileName, Offline3rdPartyPrintStream ps);

  StringTemplate getLoadCtlStatementTemplate();

  String maybeQuoteSqlldrFieldReference(MdColumn source, MdColumn target);

  String formatSQLLoaderColumn(MdColumn source, MdColumn target);

  String createDataFileName(String tableName, String columnName);

  void setConnectStatement(Offline3rdPartyPrintStream os);

  StatementProvider getStatementProviderForDataMove();

  Quoter getQuoter();

  DataMoveDrone getDataMoveDrone(String sourceTableName, DataMoveMarshal marshal, Connection sourceConnection,
      Connection targetConnection, Quoter quoter, StatementProvider descriptor, boolean qualifyNames,
      int insertBatchCount, DataMoveAudience audience, boolean rawCopy);
}
