/* Stand-in for the host workbench's convert exception. */
package oracle.dbtools.migration.convert;

public class ConvertException extends Exception {
  public ConvertException(String message) {
    super(message);
  }
}
