/* Stand-in for the host IDE's preference page: a JPanel that the dialog enters and leaves. */
package oracle.ide.panels;

import javax.swing.JPanel;

public class DefaultTraversablePanel extends JPanel {
  private String helpID;
  private String defaultTitle;

  public void setHelpID(String helpID) {
    this.helpID = helpID;
  }

  public String getHelpID() {
    return helpID;
  }

  public void setDefaultTitle(String defaultTitle) {
    this.defaultTitle = defaultTitle;
  }

  public String getDefaultTitle() {
    return defaultTitle;
  }

  public void onEntry(TraversableContext context) {
  }

  public void onExit(TraversableContext context) throws TraversalException {
  }
}
