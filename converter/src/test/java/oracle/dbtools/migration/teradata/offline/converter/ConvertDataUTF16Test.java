/*
 * Tests the ConvertDataUTF16 command-line entry. It builds a binary INDICDATA export in memory,
 * runs main on temporary files and compares the .dat it writes byte for byte with an expected file
 * built by hand. record assembles one export record from little-endian integers and UTF-16LE text,
 * and datRecord assembles the matching output record. run writes the metadata CSV and the export,
 * then calls main. The second test redirects System.out to check that a wrong end-of-record byte
 * is reported while the record's data is still written.
 */
package oracle.dbtools.migration.teradata.offline.converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConvertDataUTF16Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Nine column lines, in the same order as the fields that record writes. run puts one extra
	 * line that is not column metadata in front of them.
	 */
	private static final String CSV = "ID,INTEGER,1,4,10,0,N\n"
			+ "NAME,CHARVARYINGLATIN,2,0,20,,Y\n"
			+ "BORN,DATE,3,10,0,0,Y\n"
			+ "BIG,BIGINTEGER,4,8,19,0,N\n"
			+ "DOC,BYTELARGEOBJECT,5,-8,100,0,Y\n"
			+ "B1,BYTEINT,6,1,3,0,N\n"
			+ "S2,SMALLINT,7,2,5,0,N\n"
			+ "I3,INTEGER,8,4,10,0,N\n"
			+ "I4,INTEGER,9,4,10,0,N\n";

	private static byte[] u16(String s) {
		return s.getBytes(StandardCharsets.UTF_16LE);
	}

	/**
	 * Writes the low n bytes of v, least significant first. For example, v=300 with n=2 gives 0x2C
	 * then 0x01. Because the shift is arithmetic, a negative v such as -5 with n=8 yields its
	 * two's-complement bytes.
	 */
	private static void le(ByteArrayOutputStream out, long v, int n) {
		for (int i = 0; i < n; i++) {
			out.write((int) (v >> (8 * i)) & 0xff);
		}
	}

	/** One INDICDATA record: length, two indicator bytes, the nine fields, end byte. */
	private static byte[] record(int ind0, int id, String name, String born, long big, byte[] doc, int end) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// First indicator byte, which the tests set per column: 0x20 marks BORN as NULL. The
		// second indicator byte is always zero.
		body.write(ind0);
		body.write(0);
		le(body, id, 4);
		byte[] n = u16(name);
		// NAME is preceded by its byte count, not its character count, so "Ann" gives 6.
		le(body, n.length, 2);
		body.writeBytes(n);
		// BORN has no length prefix, so callers must pass exactly ten characters (20 bytes), as
		// both tests do.
		body.writeBytes(u16(born));
		le(body, big, 8);
		// DOC carries an eight-byte length prefix; an empty array writes a length of zero and no
		// bytes.
		le(body, doc.length, 8);
		body.writeBytes(doc);
		// B1, S2, I3 and I4 always get 7, 300, 5 and 6, in 1, 2, 4 and 4 bytes. The test expects
		// these bytes copied unchanged into the .dat.
		body.write(7);
		le(body, 300, 2);
		le(body, 5, 4);
		le(body, 6, 4);
		ByteArrayOutputStream rec = new ByteArrayOutputStream();
		// The two-byte record length counts only the body: not itself and not the end byte.
		le(rec, body.size(), 2);
		rec.writeBytes(body.toByteArray());
		// '\n' is the normal terminator; the second test passes 'X' and '\r' instead.
		rec.write(end);
		return rec.toByteArray();
	}

	/** One .dat record: its six-digit length, then ID's raw bytes, the UTF-16LE text and the raw tail. */
	private static void datRecord(ByteArrayOutputStream out, int id, String text, byte[] tail) {
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		le(r, id, 4);
		r.writeBytes(u16(text));
		r.writeBytes(tail);
		// The length is six decimal digits encoded as UTF-16LE, so it takes 12 bytes. It counts
		// only the record bytes that follow it.
		out.writeBytes(u16(String.format("%06d", r.size())));
		out.writeBytes(r.toByteArray());
	}

	private File run(byte[] export) throws Exception {
		File csv = tmp.newFile("t.csv");
		Files.write(csv.toPath(), ("not,a,metadata,line\n" + CSV).getBytes(StandardCharsets.US_ASCII));
		File exp = tmp.newFile("t.exp");
		Files.write(exp.toPath(), export);
		File dat = new File(tmp.getRoot(), "t.dat");
		// main takes the CSV, the export and the output path. The test expects large-object files
		// next to the .dat, named from its base name "t".
		ConvertDataUTF16.main(new String[] { csv.getPath(), exp.getPath(), dat.getPath() });
		return dat;
	}

	@Test
	public void convertsExportToLoaderFile() throws Exception {
		ByteArrayOutputStream export = new ByteArrayOutputStream();
		export.writeBytes(record(0, 1, "Ann", "2020-01-31", 12345678901L, new byte[] { 1, 2, 3 }, '\n'));
		// BORN (column 3) is NULL: bit 5 of the first indicator byte
		export.writeBytes(record(0x20, 2, "Bo", "          ", -5, new byte[0], '\n'));
		File dat = run(export.toByteArray());

		// Raw bytes of the last four fields, which the test expects to pass through without
		// conversion.
		ByteArrayOutputStream rest = new ByteArrayOutputStream();
		rest.writeBytes(new byte[] { 7 });
		le(rest, 300, 2);
		le(rest, 5, 4);
		le(rest, 6, 4);
		byte[] tail = rest.toByteArray();

		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		// NAME becomes flag N, a six-digit character count and the text. BIG becomes 21
		// zero-padded digits. DOC becomes N, the count 000018 and the 18-character file name
		// holding its three bytes.
		datRecord(expected, 1, "N000003Ann" + "N2020-01-31" + "000000000012345678901" + "N000018t.0000000000000001", tail);
		// The NULL BORN gets flag Y and keeps its blanks. -5 becomes "-" followed by 20 digits.
		// The empty DOC gives N000000 and no file.
		datRecord(expected, 2, "N000002Bo" + "Y          " + "-00000000000000000005" + "N000000", tail);
		assertArrayEquals(expected.toByteArray(), Files.readAllBytes(dat.toPath()));
		assertArrayEquals(new byte[] { 1, 2, 3 },
				Files.readAllBytes(new File(tmp.getRoot(), "t.0000000000000001").toPath()));
		// Only the first record's DOC produces a large-object file.
		assertEquals(1, tmp.getRoot().list((d, n) -> n.startsWith("t.000")).length);
	}

	@Test
	public void wrongEndOfRecordIsReportedAndReadingGoesOn() throws Exception {
		ByteArrayOutputStream export = new ByteArrayOutputStream();
		export.writeBytes(record(0, 1, "A", "2020-01-01", 1, new byte[0], 'X'));
		export.writeBytes(record(0, 2, "B", "2020-01-02", 2, new byte[0], '\r'));
		PrintStream old = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// main prints to System.out, so it is swapped for a buffer and restored in finally even
		// when run throws.
		System.setOut(new PrintStream(console, true));
		File dat;
		try {
			dat = run(export.toByteArray());
		} finally {
			System.setOut(old);
		}
		// 'X' is reported as 0x58 together with the row number 1.
		assertTrue(console.toString().contains("End of record not correct - 0x58 Row 1"));
		// ISO-8859-1 maps each byte to one character, so contains can search for a UTF-16LE byte
		// sequence.
		String raw = new String(Files.readAllBytes(dat.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(raw.contains(new String(u16("N000001B"), StandardCharsets.ISO_8859_1)));
	}
}
