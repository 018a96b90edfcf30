/* Stand-in for the host IDE's environment: the file encoding it writes with. */
package oracle.ide;

public class Ide {
  private static final EnvironOptions s_options = new EnvironOptions();

  public static EnvironOptions getEnvironOptions() {
    return s_options;
  }

  public static class EnvironOptions {
    public String getEncoding() {
      return "UTF-8";
    }
  }
}
