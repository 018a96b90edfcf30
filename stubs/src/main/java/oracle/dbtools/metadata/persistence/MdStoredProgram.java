/* Stand-in for the host workbench's procedure or function bean, inside a schema. */
package oracle.dbtools.metadata.persistence;

import java.util.Date;

public class MdStoredProgram extends SqlObject {
  private String name;
  private String programtype;
  private Date createdOn;

  public MdStoredProgram(DBObjectId schemaId, String language) {
    super(schemaId, language);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getProgramtype() {
    return programtype;
  }

  public void setProgramtype(String programtype) {
    this.programtype = programtype;
  }

  public void setCreatedOn(Date createdOn) {
    this.createdOn = createdOn;
  }
}
