/* Stand-in for the host workbench's capture listeners: its progress display is not rebuilt, the events are logged. */
package oracle.dbtools.migration.capture;

import java.util.logging.Logger;

public class CaptureAudience {
  private static final Logger LOG = Logger.getLogger(CaptureAudience.class.getName());

  public void fireListeners(CaptureEvent event) {
    LOG.fine(event.getEventId() + " " + event.getObjectType() + " " + event.getObjectName());
  }
}
