/* Stand-in for the host workbench's capture context: the context variables, the audience and cancel. */
package oracle.dbtools.migration.capture;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CaptureContext {
  private static final Pattern VARIABLE = Pattern.compile("\\$\\{(\\w+)\\}");
  private final Map<String, Object> variables = new HashMap<String, Object>();
  private final CaptureAudience audience = new CaptureAudience();

  public Object getContextVariable(String name) {
    return variables.get(name);
  }

  public void setContextVariable(String name, Object value) {
    variables.put(name, value);
  }

  public void resetContextVariable(String name) {
    variables.remove(name);
  }

  /** Replaces each ${name} by the variable NAME; an unset variable is left as written. */
  public String applyToSQLString(String sql) {
    Matcher m = VARIABLE.matcher(sql);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      Object value = variables.get(m.group(1).toUpperCase());
      m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value.toString()));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  public CaptureAudience getAudience() {
    return audience;
  }

  /** The host's cancel button is not rebuilt: a capture runs to its end. */
  public boolean shouldCancel() {
    return false;
  }
}
