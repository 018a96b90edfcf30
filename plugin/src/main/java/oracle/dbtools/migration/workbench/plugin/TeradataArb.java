package oracle.dbtools.migration.workbench.plugin;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Teradata message bundles access class.
 */
public class TeradataArb extends MessagesBase
{
  /** Property key for Minimum FastExport Sessions property. */
  public static final String TERADATA_PREFS_FEXP_MIN_SESSIONS = "TERADATA_PREFS_FEXP_MIN_SESSIONS";

  /** Property key for Prefs group. */
  public static final String TERADATA_PREFS = "TERADATA_PREFS";

  /** Property key for Use FastExport property. */
  public static final String TERADATA_PREFS_USE_FEXP = "TERADATA_PREFS_USE_FEXP";

  /** Property key for Max FastExport Sessions property. */
  public static final String TERADATA_PREFS_FEXP_MAX_SESSIONS = "TERADATA_PREFS_FEXP_MAX_SESSIONS";

  /** The bundle's name. */
  private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.plugin.TeradataArb";
  /** The single instance of this class. */
  private static final TeradataArb INSTANCE = new TeradataArb();

  /**
   * Creates an instance of this class.
   */
  private TeradataArb()
  {
    // The class's own loader is passed so the bundle is found next to this class.
    super(BUNDLE_NAME, TeradataArb.class.getClassLoader());
  }

  /**
   * Gets an localized message from the resource bundle.
   * @param resKey the resource key
   * @return the message
   */
  public static String getString(final String resKey)
  {
    return INSTANCE.getStringImpl(resKey);
  }

  /**
   * Gets an localized message from the resource bundle.
   * @param resKey the resource key
   * @return the message
   */
  public static String get(final String resKey)
  {
    return getString(resKey);
  }

  /**
   * Gets an image from the resource bundle.
   * @param resKey the resource key
   * @return the image
   */
  public static Image getImage(final String resKey)
  {
    return INSTANCE.getImageImpl(resKey);
  }

  /**
   * Gets an localized message from the resource bundle.
   * @param msgKey the resource key
   * @param params The message's parameters.
   * @return the message
   */
  public static String format(final String msgKey, final Object ... params)
  {
    return INSTANCE.formatImpl(msgKey, params);
  }
  
  /**
   * Gets an icon.
   * @param iconKey the icon's key.
   * @return Gets an icon.
   */
  static public Icon getIcon(String iconKey)
  {
    return INSTANCE.getIconImpl(iconKey);
  }

  static public Integer getInteger(String resKey)
  {
    return INSTANCE.getIntegerImpl(resKey);
  }

}
