/* Stand-in for the host workbench's repository object id (not the real product). */
package oracle.dbtools.metadata.persistence;

public class DBObjectId {
  private final long id;

  public DBObjectId(long id) {
    this.id = id;
  }

  public long getId() {
    return id;
  }

  public boolean equals(Object o) {
    return o instanceof DBObjectId && ((DBObjectId) o).id == id;
  }

  public int hashCode() {
    return Long.hashCode(id);
  }

  public String toString() {
    return String.valueOf(id);
  }
}
