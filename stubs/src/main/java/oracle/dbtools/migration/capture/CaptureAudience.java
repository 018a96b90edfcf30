/* Stand-in for the host workbench's capture listeners. */
package oracle.dbtools.migration.capture;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class CaptureAudience {
  private final List<Consumer<CaptureEvent>> listeners = new ArrayList<Consumer<CaptureEvent>>();

  public void addListener(Consumer<CaptureEvent> listener) {
    listeners.add(listener);
  }

  public void fireListeners(CaptureEvent event) {
    for (Consumer<CaptureEvent> l : listeners) {
      l.accept(event);
    }
  }
}
