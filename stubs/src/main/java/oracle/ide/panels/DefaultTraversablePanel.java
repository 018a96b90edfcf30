/* Stand-in for the host IDE's preference page: a JPanel that the dialog enters and leaves. */
package oracle.ide.panels;

import javax.swing.JPanel;

public class DefaultTraversablePanel extends JPanel {
  /** The host's help system is not rebuilt. */
  public void setHelpID(String helpID) {
  }

  /** The host's dialog titles its pages; the stand-in dialog takes the title from the plug-in's bundle. */
  public void setDefaultTitle(String defaultTitle) {
  }

  public void onEntry(TraversableContext context) {
  }

  public void onExit(TraversableContext context) throws TraversalException {
  }
}
