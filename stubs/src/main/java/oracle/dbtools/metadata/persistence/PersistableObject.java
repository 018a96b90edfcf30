/* Stand-in for the host workbench's repository object: a key, its container and its properties. */
package oracle.dbtools.metadata.persistence;

import java.util.ArrayList;
import java.util.List;

public abstract class PersistableObject implements Cloneable {
  private DBObjectId key;
  private DBObjectId containerId;
  private List<AdditionalProperty> properties = new ArrayList<AdditionalProperty>();

  protected PersistableObject(DBObjectId containerId) {
    this.containerId = containerId;
  }

  public DBObjectId getKey() {
    return key;
  }

  void setKey(DBObjectId key) {
    this.key = key;
  }

  public DBObjectId getContainerId() {
    return containerId;
  }

  public void addProperty(AdditionalProperty property, DBObjectId connectionId) {
    properties.add(property);
  }

  /** The value of the first property of that name, or null. */
  public String getProperty(String name) {
    for (AdditionalProperty p : properties) {
      if (p.getName().equals(name)) {
        return p.getValue();
      }
    }
    return null;
  }

  public List<AdditionalProperty> getProperties() {
    return properties;
  }

  /** A copy with the same key and its own property list, as the host's converted model holds. */
  public PersistableObject copy() {
    try {
      PersistableObject o = (PersistableObject) clone();
      o.properties = new ArrayList<AdditionalProperty>(properties);
      return o;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
