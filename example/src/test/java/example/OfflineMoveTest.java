/*
 * Checks the offline data-move output that Host writes for testdata/capture: master.sh, the
 * metadata CSV, the BTEQ unload script, a loader control file and the copied convertdata.jar. The
 * second test writes a hand-built INDICDATA export and runs the copied jar as a separate java
 * process. It then reads the resulting .dat back with the field layout it takes from the control
 * file, so the CSV, the jar and the control file must agree.
 */
package example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.migration.workbench.plugin.Teradata12Plugin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The offline data move scripts of testdata/capture, on the BTEQ path, and the convertdata round trip. */
public class OfflineMoveTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Runs the offline job with its console discarded, requires exit code 0 and returns the
   * directory of that database.
   */
  private File move(int version, String db) throws Exception {
    File out = tmp.newFolder();
    PrintStream console = new PrintStream(new ByteArrayOutputStream(), true);
    assertEquals(0, Host.run(new String[] { "offline", "--version", String.valueOf(version), "--capture",
        OfflineTest.CAPTURE, "--databases", db, "--out", out.getPath() }, console));
    return new File(out, db);
  }

  private static String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }

  @Test
  public void bteqScriptsCsvAndControlFiles() throws Exception {
    File dir = move(13, "HR");
    assertEquals("#!/bin/bash\n\nargs=(\"$@\")\n# Teradata database HR\n" + Teradata12Plugin.BTEQ_CMD_UNIX + "\n"
        + "java -jar convertdata.jar data/HR.EMPLOYEE.csv data/HR.EMPLOYEE.exp data/HR.EMPLOYEE.dat\n",
        read(new File(dir, "master.sh")).replace("mkdir data\nmkdir log\n", ""));
    assertEquals("EMP_ID,INTEGER,1,4,4,0,N\nNAME,CHARVARYINGUNICODE,2,120,120,0,Y\nSALARY,DECIMAL,3,4,10,2,Y\n"
        + "HIRED,DATE,4,10,4,0,Y\nSTART_TIME,ANSITIME,5,26,6,6,Y\nSTAY,PERIODDATE,6,64,64,0,Y\n"
        + "LOCATION,ST_GEOMETRY,7,16000,16000,0,Y\n", read(new File(dir, "data/HR.EMPLOYEE.csv")));
    String unload = read(new File(dir, "unload_script.bteq"));
    assertTrue(unload, unload.startsWith(".EXPORT INDICDATA FILE = data/HR.EMPLOYEE.exp\nSELECT \"EMP_ID\",\n"));
    assertTrue(unload, unload.contains("       CAST(CAST(\"SALARY\" AS DECIMAL(10,2)) AS CHAR(12)),\n"
        + "       \"HIRED\"(FORMAT 'Y4-MM-DD') (CHAR(10)),\n"));
    assertTrue(unload, unload.contains("FROM \"HR\".\"EMPLOYEE\";\n.EXPORT RESET"));
    // The version-12 plug-in is used for SALES to check the cast of the interval column TAKEN.
    assertTrue(unload, read(new File(move(12, "SALES"), "unload_script.bteq"))
        .contains("       CAST(\"TAKEN\" AS INTERVAL DAY(2) TO SECOND(6)),\n"));
    String ctl = read(new File(dir, "control/HR.EMPLOYEE.ctl"));
    assertTrue(ctl, ctl.contains("INFILE 'data/HR.EMPLOYEE.dat' \"VAR 6\"\nINTO TABLE HR.EMPLOYEE\n"));
    // Each nullable column is preceded by a one-character NL_ filler that its NULLIF tests for
    // 'Y'.
    assertTrue(ctl, ctl.contains("(\nEMP_ID INTEGER(4),\nNL_NAME FILLER CHAR(1),\nNAME VARCHARC(6) NULLIF NL_NAME='Y',\n"));
    assertTrue(ctl, ctl.contains("NL_LOCATION FILLER CHAR(1),\nGEO_LOCATION BOUNDFILLER VARCHARC(6),\n"
        + "LOCATION EXPRESSION \"SDO_GEOMETRY(:GEO_LOCATION)\"\n)"));
    assertTrue(new File(dir, "convertdata.jar").isFile());
  }

  private static void le(ByteArrayOutputStream out, long v, int n) {
    for (int i = 0; i < n; i++) {
      out.write((int) (v >> (8 * i)) & 0xff);
    }
  }

  private static byte[] u16(String s) {
    return s.getBytes(StandardCharsets.UTF_16LE);
  }

  /** One INDICDATA record of SALES.ORDERS as BTEQ exports it with the Unload select. */
  private static byte[] order(int indicators, int id, int emp, String amount, String ordered, String taken, String note) {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    body.write(indicators);
    le(body, id, 4);
    le(body, emp, 4);
    body.writeBytes(u16(amount));
    body.writeBytes(u16(ordered));
    body.writeBytes(u16(taken));
    le(body, note.length() * 2, 2);
    body.writeBytes(u16(note));
    ByteArrayOutputStream rec = new ByteArrayOutputStream();
    le(rec, body.size(), 2);
    rec.writeBytes(body.toByteArray());
    rec.write('\n');
    return rec.toByteArray();
  }

  /** Reads each record of the .dat field by field as the control file describes it, as text. */
  private static List<List<String>> load(String ctl, byte[] dat) {
    // Only field lines of these four types are parsed; BOUNDFILLER and EXPRESSION lines do not
    // match and read no bytes.
    Matcher f = Pattern.compile("(?m)^(\\w+) (FILLER )?(INTEGER|CHAR|DECIMAL EXTERNAL|VARCHARC)\\((\\d+)\\)").matcher(ctl);
    List<String[]> fields = new ArrayList<String[]>();
    while (f.find()) {
      fields.add(new String[] { f.group(3), f.group(4) });
    }
    List<List<String>> rows = new ArrayList<List<String>>();
    int pos = 0;
    while (pos < dat.length) {
      // The record length is six UTF-16LE digits (12 bytes) counting the bytes after them, so end
      // is where the next record starts.
      int end = pos + 12 + Integer.parseInt(new String(dat, pos, 12, StandardCharsets.UTF_16LE));
      pos += 12;
      List<String> row = new ArrayList<String>();
      for (String[] field : fields) {
        int n = Integer.parseInt(field[1]);
        if (field[0].equals("INTEGER")) {
          // Only the two low bytes are decoded, which covers the small ids in the test; the
          // position still advances by the declared size.
          row.add(String.valueOf((dat[pos] & 0xff) + ((dat[pos + 1] & 0xff) << 8)));
          pos += n;
        } else {
          // VARCHARC(n) starts with n digits giving the text's character count. For "first",
          // 000005 is followed by 10 bytes.
          if (field[0].equals("VARCHARC")) {
            pos += 2 * n;
            n = Integer.parseInt(new String(dat, pos - 2 * n, 2 * n, StandardCharsets.UTF_16LE));
          }
          // CHAR(n) and DECIMAL EXTERNAL(n) read n characters, that is 2n bytes.
          row.add(new String(dat, pos, 2 * n, StandardCharsets.UTF_16LE));
          pos += 2 * n;
        }
      }
      assertEquals("record ends where the control file's fields do", end, pos);
      rows.add(row);
    }
    return rows;
  }

  @Test
  public void csvConvertsAnExportThroughTheCopiedJar() throws Exception {
    File dir = move(13, "SALES");
    ByteArrayOutputStream export = new ByteArrayOutputStream();
    export.writeBytes(order(0, 10, 7, "        250.50", "2024-06-01 12:00:00.000000", "  1 02:03:04.500000", "first"));
    // EMP_ID (second column) is NULL
    export.writeBytes(order(0x40, 11, 0, "         99.99", "2024-06-02 08:30:00.000000", "  0 00:45:00.000000", ""));
    Files.write(new File(dir, "data/SALES.ORDERS.exp").toPath(), export.toByteArray());
    // The jar runs in the database directory so its relative data paths resolve; inheritIO shows
    // its output.
    Process p = new ProcessBuilder("java", "-jar", "convertdata.jar", "data/SALES.ORDERS.csv", "data/SALES.ORDERS.exp",
        "data/SALES.ORDERS.dat").directory(dir).inheritIO().start();
    assertEquals(0, p.waitFor());
    List<List<String>> rows = load(read(new File(dir, "control/SALES.ORDERS.ctl")),
        Files.readAllBytes(new File(dir, "data/SALES.ORDERS.dat").toPath()));
    // The NOT NULL ORDER_ID has no flag, and each later column follows its flag. In the second row
    // EMP_ID gets Y but still carries its zero value.
    assertArrayEquals(new Object[] { "10", "N", "7", "N", "        250.50", "N", "2024-06-01 12:00:00.000000", "N",
        "  1 02:03:04.500000", "N", "first" }, rows.get(0).toArray());
    assertArrayEquals(new Object[] { "11", "Y", "0", "N", "         99.99", "N", "2024-06-02 08:30:00.000000", "N",
        "  0 00:45:00.000000", "N", "" }, rows.get(1).toArray());
  }
}
