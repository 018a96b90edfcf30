/* Stand-in for the host workbench's menu action registry: the host's menus are not rebuilt, so nothing is added. */
package oracle.dbtools.raptor.dialogs.actions;

public class XMLBasedObjectAction {
  public static void registerPackage(String packageName) {
  }
}
