/* Stand-in for the host workbench's repository: an in-memory store of the captured and converted objects. */
package oracle.dbtools.metadata.persistence;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PersistenceManager {
  private long lastId = 0;
  private final Map<DBObjectId, PersistableObject> objects = new LinkedHashMap<DBObjectId, PersistableObject>();

  /** Gives the object a new id and keeps it. */
  public synchronized PersistableObject store(PersistableObject o) {
    o.setKey(new DBObjectId(++lastId));
    objects.put(o.getKey(), o);
    return o;
  }

  public synchronized PersistableObject get(DBObjectId id) {
    return objects.get(id);
  }

  /** The stored objects of a class, in the order they were stored, optionally inside one container. */
  public synchronized <T extends PersistableObject> List<T> getObjects(Class<T> type, DBObjectId containerId) {
    List<T> found = new ArrayList<T>();
    for (PersistableObject o : objects.values()) {
      if (type.isInstance(o) && (containerId == null || containerId.equals(o.getContainerId()))) {
        found.add(type.cast(o));
      }
    }
    return found;
  }

  /** A copy of every object, under the same ids. */
  public synchronized PersistenceManager copy() {
    PersistenceManager c = new PersistenceManager();
    c.lastId = lastId;
    for (PersistableObject o : objects.values()) {
      c.objects.put(o.getKey(), o.copy());
    }
    return c;
  }
}
