/* Stand-in for the host workbench's offline capturer base: the storer, the selected databases and their queue. */
package oracle.dbtools.migration.capture;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

public abstract class AbstractOfflineCapturer implements OfflineCapturer {
  private MigrationStorer storer = new MigrationStorer();
  private ArrayList<String> selected = new ArrayList<String>();
  private final LinkedList<String> queue = new LinkedList<String>();

  public MigrationStorer getStorer() {
    return storer;
  }

  public void setStorer(MigrationStorer storer) {
    this.storer = storer;
  }

  public void setSelectedDatabaseList(List<String> databases) {
    selected = new ArrayList<String>(databases);
  }

  public ArrayList<String> getSelectedDatabaseList() {
    return selected;
  }

  public void addDatabaseToCapture(String database) {
    queue.add(database);
  }

  /** The next queued database, or null when all are taken. */
  public String getNextDatabase() {
    return queue.poll();
  }

  public String captureInitialize(String directory, Properties props) throws OfflineCaptureException {
    return captureInitializeImpl(directory, props);
  }

  protected abstract String captureInitializeImpl(String directory, Properties props) throws OfflineCaptureException;
}
