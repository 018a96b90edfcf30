/* Stand-in for the host workbench's "object not in the repository" exception. */
package oracle.dbtools.metadata.persistence;

public class NoSuchObjectException extends PersistenceException {
  public NoSuchObjectException(DBObjectId id) {
    super("No object " + id);
  }
}
