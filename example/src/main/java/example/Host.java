/*
 * Drives a Teradata migration plug-in from the command line. run parses the options, and pick
 * instantiates the plug-in that prefers the requested version. run then generates capture scripts,
 * or does an offline job, or an online job. The offline job captures export files, converts the
 * model and writes data-move scripts. The online job captures a live or H2-loaded server,
 * converts, and copies rows into an Oracle connection. Each capture fills a fresh
 * PersistenceManager registered with MigrationAddin; CaptureContext variables carry the catalog,
 * schema and table ids from one captureObjects call to the next. printAndConvert prints both
 * models, and the move methods pair captured and converted tables by their shared key.
 */
package example;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import oracle.dbtools.metadata.persistence.AdditionalProperty;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdConstraintDetail;
import oracle.dbtools.metadata.persistence.MdIndexDetail;
import oracle.dbtools.metadata.persistence.MdIndexe;
import oracle.dbtools.metadata.persistence.MdPartition;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.MdTrigger;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.convert.ModelConverter;
import oracle.dbtools.migration.datamove.DataMoveMarshal;
import oracle.dbtools.migration.datamove.offline.Offline3rdPartyPrintStream;
import oracle.dbtools.migration.workbench.core.AbstractMigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.core.StatementProvider;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;
import oracle.dbtools.migration.workbench.plugin.TeradataArb;
import oracle.dbtools.migration.workbench.plugin.TeradataPreferencePanel;
import oracle.ide.panels.TraversableContext;

import org.antlr.stringtemplate.StringTemplate;
import org.h2.tools.RunScript;

import standin.OracleTarget;
import standin.TeradataServer;

/**
 * The host's part: loads a Teradata plug-in the way the workbench does and drives its jobs.
 */
public class Host {
  /**
   * Tried in this order; the first whose support level for the version is PREFERRED wins.
   */
  static final String[] PLUGINS = { "oracle.dbtools.migration.workbench.plugin.Teradata12Plugin",
      "oracle.dbtools.migration.workbench.plugin.Teradata13Plugin" };
  /**
   * The order matters: catalogs come first so setCatalog can fill the context, and schemas come
   * next so the SCHEMAID check can stop a database that is absent.
   */
  static final String[] OFFLINE_TYPES = { "MD_CATALOGS", "MD_SCHEMAS", "MD_TABLES", "MD_VIEWS", "MD_STORED_PROGRAMS" };
  static final String USAGE = "usage: Host (scripts --out DIR [--bat] | offline --capture DIR --databases A[,B] --out OUT"
      + " | online (--dictionary FILE.sql --databases A[,B] | --url URL [--user U] [--password P])) --version N | prefs";

  /**
   * The exit code is whatever run returns: 0 on success, 1 when no plug-in matches or the
   * connection fails, 2 for bad usage.
   */
  public static void main(String[] args) throws Exception {
    System.exit(run(args, System.out));
  }

  public static int run(String[] args, PrintStream out) throws Exception {
    Map<String, String> opts = new HashMap<String, String>();
    String command = "";
    // "--bat" is the only option with no value. Any other "--name" takes the next argument, and a
    // repeated option keeps its last value. A bare word sets the command, and the last one wins. A
    // trailing "--name" with no value left also becomes the command, which then falls through to
    // USAGE.
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("--bat")) {
        opts.put("bat", "");
      } else if (args[i].startsWith("--") && i + 1 < args.length) {
        opts.put(args[i].substring(2), args[++i]);
      } else {
        command = args[i];
      }
    }
    // prefs is checked before the version, so it needs no --version.
    if (command.equals("prefs")) {
      return prefs(out);
    }
    if (!opts.containsKey("version")) {
      out.println(USAGE);
      return 2;
    }
    // A version that is not a number makes parseInt throw NumberFormatException out of run.
    int version = Integer.parseInt(opts.get("version"));
    AbstractMigrationPlugin plugin = pick(version);
    if (plugin == null) {
      out.println("No plug-in supports Teradata " + version);
      return 1;
    }
    out.println("Plug-in " + plugin.getPluginName() + " for " + plugin.getPlatformName() + ": version "
        + plugin.getVersionNumber() + ", published " + plugin.getPublishedVersion() + ", mask " + plugin.getPlatformMask());
    if (command.equals("scripts")) {
      // The output directory is created before generateScripts writes into it. The script names it
      // returns are relative to that directory.
      new File(opts.get("out")).mkdirs();
      // --bat passes 1; otherwise 2 is passed.
      String[] files = plugin.getOfflineCapturer().generateScripts(opts.get("out"), opts.containsKey("bat") ? 1 : 2);
      for (String f : files) {
        out.println("wrote " + new File(opts.get("out"), f));
      }
    } else if (command.equals("offline")) {
      // --databases is required here. Names are split on commas only, so spaces around them are
      // kept.
      List<String> dbs = Arrays.asList(opts.get("databases").split(","));
      PersistenceManager captured = captureOffline(plugin.getOfflineCapturer(), opts.get("capture"), dbs, out);
      PersistenceManager converted = printAndConvert(plugin, captured, out);
      writeOfflineMove(plugin, captured, converted, new File(opts.get("out")), out);
    } else if (command.equals("online")) {
      ThirdPartyDbProvider provider;
      // --url connects through the plug-in; user and password are null when omitted. A
      // MigrationPluginException is reported and gives exit code 1.
      if (opts.containsKey("url")) {
        try {
          provider = plugin.getProvider(opts.get("url"), opts.get("user"), opts.get("password"));
        } catch (MigrationPluginException e) {
          out.println("Cannot connect: " + e);
          return 1;
        }
      } else {
        // Without --url, the dictionary SQL file is run with H2's RunScript on the TeradataServer
        // connection before the plug-in wraps it. Failures on this path are not caught.
        Connection teradata = TeradataServer.start(version);
        try (Reader sql = new FileReader(opts.get("dictionary"))) {
          RunScript.execute(teradata, sql);
        }
        provider = plugin.getProvider(teradata);
      }
      // Online, --databases is optional; null lets captureOnline take every schema.
      List<String> dbs = opts.containsKey("databases") ? Arrays.asList(opts.get("databases").split(",")) : null;
      PersistenceManager captured = captureOnline(provider, dbs);
      PersistenceManager converted = printAndConvert(plugin, captured, out);
      moveOnline(plugin, provider.getConnection(), captured, converted, OracleTarget.start(), out);
    } else {
      out.println(USAGE);
      return 2;
    }
    return 0;
  }

  /** The plug-in that prefers this Teradata version, initialized and registered; null when none does. */
  public static AbstractMigrationPlugin pick(int version) throws Exception {
    for (String name : PLUGINS) {
      // Each class is loaded by name and built with its no-argument constructor. Names after the
      // first match are never loaded. initialize and registerMenuItems run only on the plug-in
      // that is returned.
      AbstractMigrationPlugin plugin = (AbstractMigrationPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
      // The version is passed both as a number and as its string form.
      if (plugin.getPlatformSupportLevel("Teradata", version, 0, String.valueOf(version))
          == MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION) {
        plugin.initialize();
        plugin.registerMenuItems();
        return plugin;
      }
    }
    return null;
  }

  /** Loads the export files named in dir/teradata.ocp, one selected database after the other. */
  public static PersistenceManager captureOffline(OfflineCapturer capturer, String dir, List<String> dbs, PrintStream out)
      throws Exception {
    PersistenceManager pm = newRepository();
    // teradata.ocp in the capture directory is read as Properties and handed to captureInitialize.
    Properties props = new Properties();
    try (Reader r = new FileReader(new File(dir, "teradata.ocp"))) {
      props.load(r);
    }
    // The storer and the database list are set before captureInitialize.
    capturer.setStorer(new MigrationStorer(pm));
    capturer.setSelectedDatabaseList(dbs);
    capturer.captureInitialize(dir, props);
    CaptureContext ctx = newContext();
    for (String db : dbs) {
      capturer.captureStarting();
      ctx.resetContextVariable("SCHEMAID");
      for (String type : OFFLINE_TYPES) {
        capturer.captureObjects(type, ctx, null);
        // The catalog must be in the context before schemas and later types are captured.
        if (type.equals("MD_CATALOGS")) {
          setCatalog(ctx, pm);
        } else if (type.equals("MD_SCHEMAS") && ctx.getContextVariable("SCHEMAID") == null) {
          out.println("Database " + db + " is not in the capture: nothing captured");
          break;
        }
      }
    }
    return pm;
  }

  /** Captures the catalog, the databases of the list (all when null) and their objects from the provider's server. */
  public static PersistenceManager captureOnline(ThirdPartyDbProvider provider, List<String> dbs) throws Exception {
    PersistenceManager pm = newRepository();
    provider.setStorer(new MigrationStorer(pm));
    CaptureContext ctx = newContext();
    // Order: the catalog, then schemas restricted to the list, then per schema its tables, views
    // and programs, then per table its columns, indexes, constraints and triggers.
    provider.captureObjects("MD_CATALOGS", ctx, null);
    setCatalog(ctx, pm);
    provider.captureObjects("MD_SCHEMAS", ctx, dbs == null ? null : new MigrationObjectFilter("MD_SCHEMAS", dbs));
    for (MdSchema schema : pm.getObjects(MdSchema.class, null)) {
      ctx.setContextVariable("SCHEMA", schema.getName());
      ctx.setContextVariable("SCHEMAID", schema.getKey());
      for (String type : new String[] { "MD_TABLES", "MD_VIEWS", "MD_STORED_PROGRAMS" }) {
        provider.captureObjects(type, ctx, null);
      }
      List<MdTable> tables = pm.getObjects(MdTable.class, schema.getKey());
      // Each type is captured across all tables of the schema before the next type starts.
      for (String type : new String[] { "MD_COLUMNS", "MD_INDEXES", "MD_CONSTRAINTS", "MD_TRIGGERS" }) {
        for (MdTable table : tables) {
          ctx.setContextVariable("TABLE", table.getTableName());
          ctx.setContextVariable("TABLEID", table.getKey());
          provider.captureObjects(type, ctx, null);
        }
      }
      // Clearing the table variables keeps the next schema's table, view and program captures from
      // seeing this schema's last table.
      ctx.resetContextVariable("TABLE");
      ctx.resetContextVariable("TABLEID");
    }
    return pm;
  }

  private static PersistenceManager newRepository() {
    PersistenceManager pm = new PersistenceManager();
    // Each new repository is registered with MigrationAddin, so the addin holds the one created
    // last.
    MigrationAddin.setPersistenceManager(pm);
    return pm;
  }

  private static CaptureContext newContext() {
    CaptureContext ctx = new CaptureContext();
    // Every context uses connection id 0.
    ctx.setContextVariable("CONNECTIONID", new DBObjectId(0));
    return ctx;
  }

  private static void setCatalog(CaptureContext ctx, PersistenceManager pm) {
    // Uses the first catalog in the repository; get(0) throws when none was captured.
    MdCatalog catalog = pm.getObjects(MdCatalog.class, null).get(0);
    ctx.setContextVariable("CATALOG", catalog);
    ctx.setContextVariable("CATALOGID", catalog.getKey());
  }

  /**
   * Prints the captured model, converts it with the plug-in and prints the converted repository
   * that it returns.
   */
  private static PersistenceManager printAndConvert(AbstractMigrationPlugin plugin, PersistenceManager captured,
      PrintStream out) throws Exception {
    out.println("== Captured model");
    printModel(captured, out);
    PersistenceManager converted = ModelConverter.convert(plugin, captured);
    out.println("== Converted model");
    printModel(converted, out);
    return converted;
  }

  /** Each schema with its tables, their columns, indexes, constraints, triggers and partitions, views and programs. */
  public static void printModel(PersistenceManager pm, PrintStream out) {
    // Tables are looked up by their schema's key, and columns, indexes, constraints, triggers and
    // partitions by their table's key. Precision and scale print as "null" when unset.
    for (MdSchema schema : pm.getObjects(MdSchema.class, null)) {
      out.println("schema " + schema.getName());
      for (MdTable table : pm.getObjects(MdTable.class, schema.getKey())) {
        out.println("  table " + table.getTableName());
        for (MdColumn c : pm.getObjects(MdColumn.class, table.getKey())) {
          out.println("    column " + c.getColumnName() + " " + c.getColumnType() + "(" + c.getPrecision() + ","
              + c.getScale() + ") nullable " + c.getNullable() + " default " + c.getDefaultValue() + properties(c));
        }
        for (MdIndexe index : pm.getObjects(MdIndexe.class, table.getKey())) {
          List<String> cols = new ArrayList<String>();
          for (MdIndexDetail d : pm.getObjects(MdIndexDetail.class, index.getKey())) {
            cols.add(name(pm, d.getColumnId()));
          }
          out.println("    index " + index.getIndexName() + " " + index.getIndexType() + " " + cols + properties(index));
        }
        for (MdConstraint con : pm.getObjects(MdConstraint.class, table.getKey())) {
          List<String> cols = new ArrayList<String>();
          List<String> refs = new ArrayList<String>();
          String text = "";
          // A detail with constraint text, as a CHECK has, sets the text, and a later one
          // overwrites it. Other details name a column, collected into refs when the ref flag is
          // "Y" and into cols otherwise.
          for (MdConstraintDetail d : pm.getObjects(MdConstraintDetail.class, con.getKey())) {
            if (d.getConstraintText() != null) {
              text = " " + d.getConstraintText();
            } else {
              ("Y".equals(d.getRefFlag()) ? refs : cols).add(name(pm, d.getColumnId()));
            }
          }
          // The " references" part appears only when the constraint has a referenced table id.
          out.println("    constraint " + con.getName() + " " + con.getConstraintType() + " " + cols
              + (con.getReftableId() != null ? " references " + name(pm, con.getReftableId()) + " " + refs : "")
              + text + " [" + con.getLanguage() + "]" + properties(con));
        }
        for (MdTrigger trigger : pm.getObjects(MdTrigger.class, table.getKey())) {
          out.println("    trigger " + trigger.getTriggerName() + " on " + trigger.getTriggerEvent() + ": "
              + trigger.getNativeSql());
        }
        for (MdPartition partition : pm.getObjects(MdPartition.class, table.getKey())) {
          out.println("    partition " + partition.getComments() + ": " + partition.getNativeSql());
        }
      }
      for (MdView view : pm.getObjects(MdView.class, schema.getKey())) {
        out.println("  view " + view.getViewName() + ": " + view.getNativeSql());
      }
      for (MdStoredProgram program : pm.getObjects(MdStoredProgram.class, schema.getKey())) {
        out.println("  " + program.getProgramtype() + " " + program.getName() + ": " + program.getNativeSql());
      }
    }
  }

  /**
   * Resolves an id to a table's qualified name or a column's name. A null id, an unknown id or any
   * other kind of object gives "?".
   */
  private static String name(PersistenceManager pm, DBObjectId id) {
    PersistableObject o = id == null ? null : pm.get(id);
    if (o instanceof MdTable) {
      return ((MdTable) o).getQualifiedName();
    }
    return o instanceof MdColumn ? ((MdColumn) o).getColumnName() : "?";
  }

  /**
   * Formats additional properties as " {A=1, B=2}", or as an empty string when there are none.
   */
  private static String properties(PersistableObject o) {
    StringBuilder sb = new StringBuilder();
    for (AdditionalProperty p : o.getProperties()) {
      sb.append(sb.length() == 0 ? " {" : ", ").append(p.getName()).append('=').append(p.getValue());
    }
    return sb.length() == 0 ? "" : sb.append('}').toString();
  }

  /** The stored columns of a table, in column order. */
  static MdColumn[] columns(PersistenceManager pm, MdTable table) {
    // The array order is the order getObjects returns, which writeOfflineMove relies on to pair
    // source and target columns.
    return pm.getObjects(MdColumn.class, table.getKey()).toArray(new MdColumn[0]);
  }

  /**
   * The offline data move of each captured database into OUT/database: the master script, the unload script, a
   * metadata CSV and a loader control file per table, and convertdata.jar.
   */
  public static void writeOfflineMove(MigrationPlugin plugin, PersistenceManager captured, PersistenceManager converted,
      File outDir, PrintStream out) throws Exception {
    for (MdSchema schema : captured.getObjects(MdSchema.class, null)) {
      // Each captured schema gets its own subdirectory of outDir named after it.
      File dir = new File(outDir, schema.getName());
      Offline3rdPartyPrintStream ps = plugin.getOffline3rdPartyPrintStream(dir.getPath(), "master.sh");
      // The schema's container is cast to MdCatalog for the database's catalog name.
      ps.startDatabase(((MdCatalog) captured.get(schema.getContainerId())).getCatalogName(), schema.getName());
      File controlDir = new File(dir, "control");
      controlDir.mkdirs();
      for (MdTable table : captured.getObjects(MdTable.class, schema.getKey())) {
        MdColumn[] src = columns(captured, table);
        // The converted table is found by the captured table's key, so both repositories must use
        // the same keys.
        MdColumn[] target = columns(converted, (MdTable) converted.get(table.getKey()));
        String qualified = schema.getName() + "." + table.getTableName();
        // The plug-in names the data file. The control file takes that name with a trailing ".dat"
        // changed to ".ctl", for example HR.EMPLOYEE.dat to control/HR.EMPLOYEE.ctl.
        String dataFile = plugin.createDataFileName(qualified, null);
        // The plug-in writes this table's export command into ps.
        plugin.getDataExportCommmand(qualified, src, dataFile, ps);
        StringTemplate ctl = plugin.getLoadCtlStatementTemplate();
        ctl.setAttribute("table", qualified);
        ctl.setAttribute("datafile", "data/" + dataFile);
        // src[i] and target[i] must be the same column. Setting "fields" again and again builds a
        // multi-valued StringTemplate attribute, one entry per column.
        for (int i = 0; i < src.length; i++) {
          ctl.setAttribute("fields", plugin.maybeQuoteSqlldrFieldReference(src[i], target[i]) + " "
              + plugin.formatSQLLoaderColumn(src[i], target[i]));
        }
        try (Writer w = new FileWriter(new File(controlDir, dataFile.replaceAll("\\.dat$", ".ctl")))) {
          w.write(ctl.toString() + "\n");
        }
      }
      // The database is closed and the stream finished before the plug-in adds its connect
      // statement to it.
      ps.endDatabase();
      ps.finished();
      plugin.setConnectStatement(ps);
      // Prints every file under the database directory, depth first and sorted by name.
      list(dir, out);
    }
  }

  private static void list(File f, PrintStream out) {
    if (f.isDirectory()) {
      File[] files = f.listFiles();
      Arrays.sort(files);
      for (File c : files) {
        list(c, out);
      }
    } else {
      out.println("wrote " + f);
    }
  }

  /**
   * Creates each converted table in the Oracle target, moves its rows through the plug-in's data move drone and
   * prints the target's rows.
   */
  public static void moveOnline(MigrationPlugin plugin, Connection source, PersistenceManager captured,
      PersistenceManager converted, Connection target, PrintStream out) throws Exception {
    // One marshal serves all tables; rows moved are looked up per qualified name and default to 0.
    DataMoveMarshal marshal = new DataMoveMarshal();
    out.println("== Data move");
    for (MdSchema schema : converted.getObjects(MdSchema.class, null)) {
      try (Statement st = target.createStatement()) {
        // Schemas and tables come from the converted model; the captured model supplies only the
        // source columns.
        st.execute("CREATE SCHEMA " + schema.getName());
        for (MdTable table : converted.getObjects(MdTable.class, schema.getKey())) {
          MdColumn[] cols = columns(converted, table);
          String qualified = schema.getName() + "." + table.getTableName();
          st.execute(createTable(qualified, cols));
          StatementProvider provider = plugin.getStatementProviderForDataMove();
          // The captured columns are found with the converted table's key, so the keys must match
          // across both repositories.
          provider.setTables(columns(captured, table), schema.getName(), table.getTableName(), cols);
          // run is called directly, so each table's move finishes on this thread before its rows
          // are read back. The callback prints only failures.
          plugin.getDataMoveDrone(qualified, marshal, source, target, plugin.getQuoter(), provider, true, 100,
              (t, rows, error) -> {
                if (error != null) {
                  out.println(t + ": failed after " + rows + " rows: " + error);
                }
              }, false).run();
          out.println(qualified + ": " + marshal.getRowsMoved().getOrDefault(qualified, 0L) + " rows moved");
          // Rows are printed with their columns joined by " | "; a SQL NULL prints as "null".
          try (ResultSet rs = st.executeQuery("SELECT * FROM " + qualified)) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
              StringBuilder row = new StringBuilder("  ");
              for (int i = 1; i <= md.getColumnCount(); i++) {
                row.append(i > 1 ? " | " : "").append(rs.getString(i));
              }
              out.println(row);
            }
          }
        }
      }
    }
  }

  /** Oracle DDL of a converted table; sizes only where the Oracle type takes them. */
  static String createTable(String qualified, MdColumn[] cols) {
    StringBuilder sql = new StringBuilder("CREATE TABLE " + qualified + " (");
    for (int i = 0; i < cols.length; i++) {
      MdColumn c = cols[i];
      String type = c.getColumnType();
      // The whole type name must match. VARCHAR2, NVARCHAR2, CHAR, NCHAR, RAW and NUMBER take the
      // precision, and only NUMBER adds the scale: NUMBER with 10 and 0 gives NUMBER(10,0), and
      // NVARCHAR2 with 120 gives NVARCHAR2(120).
      if (type.matches("N?VARCHAR2|N?CHAR|RAW|NUMBER") && c.getPrecision() != null) {
        type += "(" + c.getPrecision() + (c.getScale() != null && type.equals("NUMBER") ? "," + c.getScale() : "") + ")";
      } else if (type.matches("N?VARCHAR2|RAW")) {
        type += "(4000)";
      }
      sql.append(i > 0 ? ", " : "").append(c.getColumnName()).append(' ').append(type)
          .append(c.getNullableFlag() ? "" : " NOT NULL");
    }
    return sql.append(')').toString();
  }

  /** The preference page in a dialog, as the host shows it: entered on opening, left on OK; Cancel keeps the values. */
  static int prefs(PrintStream out) throws Exception {
    // invokeAndWait runs the dialog on the event thread and blocks until it returns. The modal
    // setVisible in turn blocks until OK or Cancel disposes the dialog, so prefs returns only
    // after it closes.
    SwingUtilities.invokeAndWait(() -> {
      final TeradataPreferencePanel page = TeradataPreferencePanel.getInstance();
      final TraversableContext context = new TraversableContext();
      final JDialog dialog = new JDialog((Frame) null, TeradataArb.getString(TeradataArb.TERADATA_PREFS), true);
      JButton ok = new JButton("OK");
      JButton cancel = new JButton("Cancel");
      ok.addActionListener(e -> {
        try {
          // onExit stores the page's values. If it throws, "Not saved" is printed and the dialog
          // still closes.
          page.onExit(context);
          out.println("Saved: FastExport " + TeradataPreferencePanel.isUseFExp() + ", sessions "
              + TeradataPreferencePanel.getFexpMinSessions() + " to " + TeradataPreferencePanel.getFexpMaxSessions());
        } catch (Exception x) {
          out.println("Not saved: " + x);
        }
        dialog.dispose();
      });
      cancel.addActionListener(e -> dialog.dispose());
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttons.add(ok);
      buttons.add(cancel);
      // onEntry loads the current values into the page before it is shown.
      page.onEntry(context);
      dialog.getContentPane().add(page, BorderLayout.CENTER);
      dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
      dialog.pack();
      dialog.setLocationRelativeTo(null);
      dialog.setVisible(true);
    });
    return 0;
  }
}
