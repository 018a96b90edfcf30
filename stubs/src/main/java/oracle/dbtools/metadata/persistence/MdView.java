/* Stand-in for the host workbench's view bean, inside a schema. */
package oracle.dbtools.metadata.persistence;

public class MdView extends SqlObject {
  private String viewName;

  public MdView(DBObjectId schemaId, String language) {
    super(schemaId, language);
  }

  public String getViewName() {
    return viewName;
  }

  public void setViewName(String viewName) {
    this.viewName = viewName;
  }
}
