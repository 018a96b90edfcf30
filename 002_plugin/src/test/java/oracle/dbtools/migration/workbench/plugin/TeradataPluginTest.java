package oracle.dbtools.migration.workbench.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import oracle.dbtools.migration.workbench.core.MigrationPlugin.PluginSupportLevel;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;

import org.junit.Test;

public class TeradataPluginTest {
  private final Teradata12Plugin p12 = new Teradata12Plugin();
  private final Teradata13Plugin p13 = new Teradata13Plugin();

  @Test
  public void eachPluginPrefersOnlyItsOwnVersion() {
    assertEquals(PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION, p12.getPlatformSupportLevel("Teradata", 12, 0, null));
    assertEquals(PluginSupportLevel.SUPPORT_LEVEL_NONE, p12.getPlatformSupportLevel("Teradata", 13, 0, null));
    assertEquals(PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION, p13.getPlatformSupportLevel("Teradata", 13, 0, null));
    assertEquals(PluginSupportLevel.SUPPORT_LEVEL_NONE, p13.getPlatformSupportLevel("Teradata", 12, 0, null));
    assertEquals(PluginSupportLevel.SUPPORT_LEVEL_NONE, p13.getPlatformSupportLevel("Teradata", 14, 0, null));
    assertEquals(PluginSupportLevel.SUPPORT_LEVEL_NONE, p12.getPlatformSupportLevel("DB2", 12, 0, null));
    assertEquals(8192, p13.getPlatformMask());
    assertEquals(4096, p12.getPlatformMask());
  }

  @Test
  public void quoteNamesAndFileNames() {
    assertEquals("\"EMP\"", p12.quote("EMP"));
    assertEquals("\"DB\".\"EMP\"", p12.quote("DB.EMP"));
    assertEquals("\"DB\".EMP", p12.quote("\"DB\".EMP"));
    assertNull(p12.quote(null));
    assertEquals("\"DB\".\"T\"", p13.getQuoter().quote("DB.T"));
    assertEquals("NL_ABCDEFGHIJKLMNOPQRSTUVWXYZ1", p12.trunk30("NL_ABCDEFGHIJKLMNOPQRSTUVWXYZ123"));
    assertEquals("NL_X", p12.trunk30("NL_X"));
    assertEquals("DB.my_tab_a_b_c.dat", p12.createDataFileName("DB.my tab/a\\b$c", "ignored"));
  }

  @Test
  public void providerWhereNothingListensFails() {
    try {
      p12.getProvider("jdbc:teradata://localhost/DBS_PORT=1,LOGINTIMEOUT=5", "u", "p");
      fail();
    } catch (MigrationPluginException e) {
      // the driver's SQLException, wrapped
    }
  }
}
