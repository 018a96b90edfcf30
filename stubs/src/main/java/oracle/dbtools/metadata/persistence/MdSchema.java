/* Stand-in for the host workbench's schema bean, inside a catalog. */
package oracle.dbtools.metadata.persistence;

public class MdSchema extends PersistableObject {
  private String name;

  public MdSchema(DBObjectId catalogId) {
    super(catalogId);
  }

  public static MdSchema retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws NoSuchObjectException {
    PersistableObject o = pm.get(id);
    if (!(o instanceof MdSchema)) {
      throw new NoSuchObjectException(id);
    }
    return (MdSchema) o;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
