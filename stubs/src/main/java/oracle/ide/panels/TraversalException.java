/* Stand-in for the host IDE's exception that keeps a page open. */
package oracle.ide.panels;

public class TraversalException extends Exception {
  public TraversalException(String message) {
    super(message);
  }
}
