/* Stand-in for the host workbench's capture progress event (3: object starts, 4: object stored, -1: cancelled). */
package oracle.dbtools.migration.capture;

public class CaptureEvent {
  private int eventId;
  private final String objectType;
  private final String objectName;

  public CaptureEvent(int eventId, String objectType, String objectName) {
    this.eventId = eventId;
    this.objectType = objectType;
    this.objectName = objectName;
  }

  public int getEventId() {
    return eventId;
  }

  public void setEventId(int eventId) {
    this.eventId = eventId;
  }

  public String getObjectType() {
    return objectType;
  }

  public String getObjectName() {
    return objectName;
  }
}
