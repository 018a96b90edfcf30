/* Stand-in for the host workbench's data move statement describer: the tables and columns of one move. */
package oracle.dbtools.migration.workbench.core;

import oracle.dbtools.metadata.persistence.MdColumn;

public class StatementProvider {
  private String targetSchema;
  private String targetTableName;
  private MdColumn[] sourceColumns;
  private MdColumn[] targetColumns;

  public void setTables(MdColumn[] sourceColumns, String targetSchema, String targetTableName,
      MdColumn[] targetColumns) {
    this.sourceColumns = sourceColumns;
    this.targetSchema = targetSchema;
    this.targetTableName = targetTableName;
    this.targetColumns = targetColumns;
  }

  /** The select list entry of a source column; the alias is the quoted column name. */
  public String getColumnSelectPattern(String aliasName, MdColumn col) {
    return aliasName;
  }

  public MdColumn[] getSourceColumns() {
    return sourceColumns;
  }

  public MdColumn[] getTargetColumns() {
    return targetColumns;
  }

  public String getTargetTableName(boolean qualify) {
    return qualify ? targetSchema + "." + targetTableName : targetTableName;
  }
}
