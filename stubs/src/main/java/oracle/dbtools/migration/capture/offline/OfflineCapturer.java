/* Stand-in for the host workbench's offline capturer interface: what the host calls on a plug-in's capturer. */
package oracle.dbtools.migration.capture.offline;

import java.util.List;
import java.util.Properties;

import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

public interface OfflineCapturer {
  void setStorer(MigrationStorer storer);

  void setSelectedDatabaseList(List<String> databases);

  String captureInitialize(String directory, Properties props) throws OfflineCaptureException;

  void captureStarting();

  String getModelName() throws CaptureException;

  String getSourceURL() throws CaptureException;

  void captureObjects(String objectType, CaptureContext context, MigrationObjectFilter filter)
      throws PersistenceException, CaptureException;

  String[] generateScripts(String outputDir, int scriptType) throws OfflineCaptureException;

  String[] getScriptFiles(int scriptType) throws OfflineCaptureException;

  void cleanUp() throws OfflineCaptureException;

  String getEnterpriseCaptureFileName();
}
