/* Stand-in for the host IDE's button text helper: an '&' marks the mnemonic. */
package oracle.ide.util;

import javax.swing.AbstractButton;

public class ResourceUtils {
  public static void resButton(AbstractButton button, String text) {
    int amp = text.indexOf('&');
    if (amp >= 0 && amp + 1 < text.length()) {
      button.setMnemonic(text.charAt(amp + 1));
      text = text.substring(0, amp) + text.substring(amp + 1);
    }
    button.setText(text);
  }
}
