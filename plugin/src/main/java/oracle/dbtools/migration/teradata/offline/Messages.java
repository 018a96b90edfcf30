package oracle.dbtools.migration.teradata.offline;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Messages of the offline capture, from the bundle beside this class.
 */
public class Messages {
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("oracle.dbtools.migration.teradata.offline.Messages");

  /**
   * The text goes through MessageFormat, so a single quote in the bundle must be doubled.
   */
  public static String getString(String key, Object... params) {
    return MessageFormat.format(BUNDLE.getString(key), params);
  }
}
