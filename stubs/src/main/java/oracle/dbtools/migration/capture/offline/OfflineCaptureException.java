/* Stand-in for the host workbench's offline capture exception. */
package oracle.dbtools.migration.capture.offline;

public class OfflineCaptureException extends Exception {
  public OfflineCaptureException(Throwable cause) {
    super(cause);
  }
}
