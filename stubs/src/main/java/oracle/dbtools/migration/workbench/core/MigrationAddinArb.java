/* Stand-in for the host workbench's message bundle: gives the key as its text. */
package oracle.dbtools.migration.workbench.core;

public class MigrationAddinArb {
  public static String getString(String key) {
    return key;
  }
}
