/* Stand-in for the host workbench's menu action registry: keeps the packages a plug-in registers. */
package oracle.dbtools.raptor.dialogs.actions;

import java.util.ArrayList;
import java.util.List;

public class XMLBasedObjectAction {
  private static final List<String> s_packages = new ArrayList<String>();

  public static void registerPackage(String packageName) {
    s_packages.add(packageName);
  }

  public static List<String> getRegisteredPackages() {
    return s_packages;
  }
}
