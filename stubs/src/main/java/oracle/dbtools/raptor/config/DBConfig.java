/*
 * Stand-in for the host workbench's preferences: kept in a properties file between runs. The file is
 * ~/.teradata-migration/dbconfig.properties unless the system property dbconfig.file names another.
 */
package oracle.dbtools.raptor.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import oracle.ide.panels.TraversableContext;

public class DBConfig {
  /** The host's defaults of keys never saved. */
  private static final Properties DEFAULTS = new Properties();
  static {
    DEFAULTS.setProperty("TERADATAUSEFEXP", "false");
    DEFAULTS.setProperty("TERADATAFEXPMINSESSIONS", "1");
    DEFAULTS.setProperty("TERADATAFEXPMAXSESSIONS", "4");
  }

  private final File file;
  private final Properties values = new Properties(DEFAULTS);

  private DBConfig() {
    file = new File(System.getProperty("dbconfig.file",
        System.getProperty("user.home") + "/.teradata-migration/dbconfig.properties"));
    if (file.isFile()) {
      try (InputStream in = new FileInputStream(file)) {
        values.load(in);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  public static DBConfig getInstance() {
    return new DBConfig();
  }

  public static DBConfig getInstance(TraversableContext context) {
    return getInstance();
  }

  public boolean getBoolean(String key) {
    return Boolean.parseBoolean(values.getProperty(key));
  }

  public int getInt(String key) {
    String v = values.getProperty(key);
    return v == null ? 0 : Integer.parseInt(v);
  }

  public void putBoolean(String key, boolean value) {
    put(key, String.valueOf(value));
  }

  public void putInt(String key, int value) {
    put(key, String.valueOf(value));
  }

  private void put(String key, String value) {
    values.setProperty(key, value);
    file.getAbsoluteFile().getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file)) {
      values.store(out, "preferences");
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
