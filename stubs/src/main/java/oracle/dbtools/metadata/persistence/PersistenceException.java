/* Stand-in for the host workbench's repository exception. */
package oracle.dbtools.metadata.persistence;

public class PersistenceException extends Exception {
  public PersistenceException(String message) {
    super(message);
  }
}
