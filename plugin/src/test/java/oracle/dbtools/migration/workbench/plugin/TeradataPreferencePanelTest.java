/*
 * Tests the FastExport settings of TeradataPreferencePanel. A checkbox enables the session
 * spinners, and the minimum and maximum stay ordered. Once saved, the choice makes
 * Teradata13Plugin write a FastExport unload script and command instead of the convertdata step.
 * Before each test dbconfig.file points at a file in a temporary folder, so saved preferences stay
 * out of the real configuration; the old value is put back after.
 */
package oracle.dbtools.migration.workbench.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.migration.datamove.offline.Offline3rdPartyPrintStream;
import oracle.ide.panels.TraversableContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TeradataPreferencePanelTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  private String savedConfig;
  private final TraversableContext context = new TraversableContext();
  private TeradataPreferencePanel page;

  @Before
  public void ownPreferences() throws Exception {
    // setProperty returns the previous value, which restorePreferences puts back.
    savedConfig = System.setProperty("dbconfig.file", new File(tmp.getRoot(), "prefs.properties").getPath());
    page = new TeradataPreferencePanel();
    // onEntry must run before find, which looks the components up by name.
    page.onEntry(context);
  }

  @After
  public void restorePreferences() {
    System.setProperty("dbconfig.file", savedConfig);
  }

  /**
   * Searches only the panel's direct children and fails with the missing name.
   */
  private <T> T find(String name, Class<T> type) {
    for (Component c : page.getComponents()) {
      if (name.equals(c.getName())) {
        return type.cast(c);
      }
    }
    throw new AssertionError(name);
  }

  @Test
  public void sessionsStayOrderedAndFollowTheCheckbox() {
    JCheckBox use = find("useFExp", JCheckBox.class);
    JSpinner min = find("fexpMinSessionsSpinner", JSpinner.class);
    JSpinner max = find("fexpMaxSessionsSpinner", JSpinner.class);
    assertEquals("Use FastExport for the offline data move", use.getText());
    assertEquals("Minimum sessions:", find("fexpMinSessionsLabel", JLabel.class).getText());
    assertFalse(use.isSelected());
    assertFalse(min.isEnabled());
    assertEquals(1, min.getValue());
    assertEquals(4, max.getValue());

    // Raising the minimum above the maximum lifts the maximum to 6; lowering the maximum below the
    // minimum pulls the minimum down to 3.
    min.setValue(6);
    assertEquals(6, max.getValue());
    max.setValue(3);
    assertEquals(3, min.getValue());

    // doClick toggles the box and fires its listeners, which enable or disable both spinners and
    // their labels.
    use.doClick();
    assertTrue(min.isEnabled() && max.isEnabled() && find("fexpMaxSessionsLabel", JLabel.class).isEnabled());
    use.doClick();
    assertFalse(min.isEnabled() || max.isEnabled());
  }

  @Test
  public void savedChoiceSwitchesTheUnloadToFastExport() throws Exception {
    find("useFExp", JCheckBox.class).doClick();
    find("fexpMaxSessionsSpinner", JSpinner.class).setValue(6);
    find("fexpMinSessionsSpinner", JSpinner.class).setValue(2);
    // onExit saves the choices; the static getters read them back.
    page.onExit(context);
    assertTrue(TeradataPreferencePanel.isUseFExp());
    assertEquals(2, TeradataPreferencePanel.getFexpMinSessions());
    assertEquals(6, TeradataPreferencePanel.getFexpMaxSessions());

    Teradata13Plugin plugin = new Teradata13Plugin();
    File dir = tmp.newFolder("move");
    Offline3rdPartyPrintStream ps = plugin.getOffline3rdPartyPrintStream(dir.getPath(), "master.sh");
    ps.startDatabase("Teradata", "DB");
    MdColumn period = TeradataPluginTest.col("P", "PERIODDATE", 64, 0, true);
    MdColumn[] cols = { TeradataPluginTest.col("ID", "INTEGER", 4, 0, false), period,
        TeradataPluginTest.col("G", "ST_GEOMETRY", null, null, true) };
    assertTrue(plugin.getDataExportCommmand("DB.T", cols, "DB.T.dat", ps));
    ps.endDatabase();
    ps.finished();
    // The FastExport command goes into the master script once the stream is finished.
    plugin.setConnectStatement(ps);

    String fexp = TeradataPluginTest.read(dir, "unload_script.fexp");
    // SESSIONS takes the maximum 6 and then the minimum 2.
    assertTrue(fexp, fexp.startsWith(".LOGTABLE DB.LogTable;\n.BEGIN EXPORT SESSIONS 6 2;\n"
        + ".EXPORT OUTFILE data/DB.T.dat MODE RECORD FORMAT TEXT;\n"));
    // The period column is cast to CHAR(64) and trimmed; fields end with <EOFD> and the record
    // with <EORD>.
    assertTrue(fexp, fexp.contains("trim(CAST(\"P\" AS CHAR(64))) end || '<EOFD>'\n       || '' || '<EORD>'\nFROM \"DB\".\"T\";"));
    assertTrue(fexp, fexp.trim().endsWith(".END EXPORT;\n.LOGOFF;"));
    String master = TeradataPluginTest.read(dir, "master.sh");
    assertTrue(master, master.contains("\n" + Teradata12Plugin.FEXP_CMD_UNIX + "\n"));
    // With FastExport there is no convertdata step.
    assertFalse(master, master.contains("convertdata.jar"));
    // The loader field for a period column is the same as on the BTEQ path.
    assertEquals("CHAR(64) NULLIF NL_P='Y'", plugin.formatSQLLoaderColumn(period, period));
  }
}
