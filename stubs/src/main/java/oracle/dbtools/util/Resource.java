/* Stand-in for the host workbench's resource helper. */
package oracle.dbtools.util;

import java.io.InputStream;

public class Resource {
  public static InputStream getResourceAsStream(Class<?> cls, String path) {
    return cls.getResourceAsStream(path);
  }
}
