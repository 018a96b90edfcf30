/* Stand-in for the host workbench's capture exception. */
package oracle.dbtools.migration.capture;

public class CaptureException extends Exception {
  public CaptureException(Throwable cause) {
    super(cause);
  }
}
