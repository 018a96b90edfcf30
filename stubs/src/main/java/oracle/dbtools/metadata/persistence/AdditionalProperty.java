/* Stand-in for the host workbench's name/value property of a repository object. */
package oracle.dbtools.metadata.persistence;

public class AdditionalProperty {
  private final String name;
  private final String value;

  public AdditionalProperty(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
