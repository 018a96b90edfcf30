/* Stand-in for the host workbench's trigger bean, on a table. */
package oracle.dbtools.metadata.persistence;

public class MdTrigger extends SqlObject {
  private String triggerName;
  private String triggerEvent;

  public MdTrigger(DBObjectId tableId, String triggerEvent, String language) {
    super(tableId, language);
    this.triggerEvent = triggerEvent;
  }

  public String getTriggerName() {
    return triggerName;
  }

  public void setTriggerName(String triggerName) {
    this.triggerName = triggerName;
  }

  public String getTriggerEvent() {
    return triggerEvent;
  }

  public void setTriggerEvent(String triggerEvent) {
    this.triggerEvent = triggerEvent;
  }
}
