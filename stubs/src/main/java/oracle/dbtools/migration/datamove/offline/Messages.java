/* Stand-in for the host workbench's data move message bundle: gives the key as its text. */
package oracle.dbtools.migration.datamove.offline;

public class Messages {
  public static String getString(String key) {
    return key;
  }
}
