/* Stand-in for the host workbench's repository iterator. */
package oracle.dbtools.metadata.persistence;

import java.util.Iterator;

public class CloseableIterator implements Iterator<Object> {
  private final Iterator<?> it;

  public CloseableIterator(Iterator<?> it) {
    this.it = it;
  }

  public boolean hasNext() {
    return it.hasNext();
  }

  public Object next() {
    return it.next();
  }

  public void close() {
  }
}
