/* Stand-in for the host workbench's object filter: a list of names (type 1) of one object type. */
package oracle.dbtools.migration.workbench.core;

import java.util.List;

public class MigrationObjectFilter {
  private final String objectType;
  private final List<String> objectNames;

  public MigrationObjectFilter(String objectType, List<String> objectNames) {
    this.objectType = objectType;
    this.objectNames = objectNames;
  }

  public int getFilterType() {
    return 1;
  }

  public String getObjectType() {
    return objectType;
  }

  public List<String> getObjectNames() {
    return objectNames;
  }

  /** A name list is matched by the caller, so it adds no where clause. */
  public String getWhereClause() {
    return "";
  }

  public String toWhereClause(String column) {
    return "";
  }
}
