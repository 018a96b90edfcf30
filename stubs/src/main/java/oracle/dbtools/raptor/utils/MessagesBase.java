/* Stand-in for the host workbench's message bundle base: reads the .properties bundle of the given name. */
package oracle.dbtools.raptor.utils;

import java.awt.Image;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;

public class MessagesBase {
  private final ResourceBundle bundle;

  protected MessagesBase(String bundleName, ClassLoader loader) {
    bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault(), loader);
  }

  /** The text of the key, or the key itself when the bundle lacks it. */
  protected String getStringImpl(String key) {
    try {
      return bundle.getString(key);
    } catch (MissingResourceException e) {
      return key;
    }
  }

  protected String formatImpl(String key, Object... params) {
    return MessageFormat.format(getStringImpl(key), params);
  }

  protected Integer getIntegerImpl(String key) {
    return Integer.valueOf(getStringImpl(key));
  }

  /** The bundle holds no images. */
  protected Image getImageImpl(String key) {
    return null;
  }

  protected Icon getIconImpl(String key) {
    return null;
  }
}
