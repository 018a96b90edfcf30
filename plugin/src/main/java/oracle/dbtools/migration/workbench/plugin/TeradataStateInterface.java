/*
 * Contract for the export-tool state objects: format one column as SQL*Loader field text, and
 * handle the export command for a table's columns and data file, returning a boolean.
 */
package oracle.dbtools.migration.workbench.plugin;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.migration.datamove.offline.Offline3rdPartyPrintStream;

public interface TeradataStateInterface
{
		  
  public String formatSQLLoaderColumn(TeradataMachine machine, MdColumn srcCol, MdColumn col);
  
  public boolean getDataExportCommmand
  (
    TeradataMachine machine,
    String tableName,
    MdColumn columns[],
    String dataFileName,
    Offline3rdPartyPrintStream out
  );

}
