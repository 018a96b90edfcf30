/* Stand-in for the host workbench's identifier quoter of a source platform. */
package oracle.dbtools.migration.workbench.core;

public interface Quoter {
  String quote(String identifier);
}
