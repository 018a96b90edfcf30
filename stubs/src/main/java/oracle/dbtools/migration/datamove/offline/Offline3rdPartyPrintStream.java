/* Stand-in for the host workbench's offline data move writer: a PrintStream on the master script. */
package oracle.dbtools.migration.datamove.offline;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.logging.Logger;

public class Offline3rdPartyPrintStream extends PrintStream {
  protected Logger m_logger = Logger.getLogger(Offline3rdPartyPrintStream.class.getName());
  protected File writeDir;
  private final String platform;
  private final String fileName;

  public Offline3rdPartyPrintStream(String platform, String directoryPath, String fileName) {
    super(open(directoryPath, fileName), true);
    this.platform = platform;
    this.writeDir = new File(directoryPath);
    this.fileName = fileName;
    if (fileName.endsWith(".sh")) {
      print("#!/bin/bash\n");
    }
  }

  private static FileOutputStream open(String directoryPath, String fileName) {
    new File(directoryPath).mkdirs();
    try {
      return new FileOutputStream(new File(directoryPath, fileName));
    } catch (FileNotFoundException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public String getWriteDir() {
    return writeDir.getPath();
  }

  public String getDirectoryPath() {
    return writeDir.getPath();
  }

  public String getFilePathAndName() {
    return new File(writeDir, fileName).getPath();
  }

  public void startDatabase(String catalog, String schema) {
    print("# " + platform + " database " + schema + "\n");
  }

  public void startTable(String table) {
  }

  public void endTable() {
  }

  public void endDatabase() {
  }

  /** The master script is complete: it is flushed and closed. */
  public void finished() {
    close();
  }
}
