/* Stand-in for the host workbench's data move settings: the delimiters of unloaded data. */
package oracle.dbtools.migration.workbench.core.preferences;

public class MigrationConfig {
  public String getEndColumnDelimiter() {
    return "<EOFD>";
  }

  public String getEndRowDelimiter() {
    return "<EORD>";
  }
}
