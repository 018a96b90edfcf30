/*
 * Converts a binary export file into a record file in which each record is prefixed by its length,
 * using column metadata read from a seven-field CSV. readMetaDataCSV builds one Metadata per CSV
 * line. readData maps each column's type string through typeHandlerMap to a TypeHandler created by
 * reflection. For each record, readData reads a two-byte prefix and a null-indicator bitmap, then
 * has each handler read, transform and append its column to a reused ByteArray. It then writes the
 * record's byte size as six zero-padded digits in the chosen charset, followed by the record
 * bytes. Handlers share this instance's encoding, charSize, LOB base name and LOB counter, so
 * readData sets lobFileName before any handler processes data.
 */
package oracle.dbtools.migration.teradata.offline.converter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ConvertDataUTF16 {
	/**
	 * Charset for every piece of text this class writes: Y/N flags, length prefixes, LOB entry
	 * names and number strings. It falls back to the platform default if the UTF-16LE lookup
	 * throws.
	 */
	private Charset encoding; 
    private static String encodingName = "UTF-16LE";
    private String lobFileName = null;
    /**
     * Bytes per encoded character, measured in the constructor and used to turn widths given in
     * characters into byte counts for the handlers.
     */
    private int charSize = 2;
    /**
     * LOB counter shared by every LOB column in this instance; it is incremented before each
     * non-empty LOB is written, so numbering starts at 1.
     */
    private int lobFileUnique = 0;
    
    /**
     * Set up encoding variables based on encoding
     */
    public ConvertDataUTF16() {
    	try {
			encoding = Charset.forName(encodingName);
		} catch (Exception e) {
			encoding = Charset.defaultCharset();
		}
        // Takes the backing-array length of one encoded space as the character width, so switching
        // to the fallback charset changes every width derived from charSize.
        charSize = encoding.encode(" ").array().length;
    }
    
    /**
     * Read CSV file into an array of metadata
     * 
     * @param csvFile
     * @return
     * @throws Exception
     */
    public Metadata[] readMetaDataCSV(String csvFile) throws Exception {
    	List<Metadata> mdList = new Vector<Metadata>();
    	try (LineNumberReader lnr = new LineNumberReader(new FileReader(csvFile))) {
    		for (String line = lnr.readLine(); line != null; line = lnr.readLine()) {
    			// Any line that does not split into exactly seven fields is skipped silently. The
    			// fields are name, type, order, length code, precision, scale and nullable flag.
    			// split drops trailing empty strings, so a line whose last field is empty also
    			// yields fewer than seven and is skipped.
    			String[] split = line.split(",");
    			if (split != null && split.length == 7) {
        			// A non-numeric length, order or precision throws NumberFormatException, which
        			// leaves the method after the reader is closed by try-with-resources.
        			long len = Long.valueOf(split[3]);
        			// Set length for a large object before reading
        			if (split[1].equals("BYTELARGEOBJECT") || split[1].equals("BYTEVARYING")) {
        				// Shifting left by 8 multiplies the length code by 256, so a code of 4
        				// becomes 1024.
        				len = len << 8;
        			}
        			mdList.add(new Metadata(split[0], split[1], Integer.valueOf(split[2]), len, Integer.valueOf(split[4]), split[5], split[6]));
    			}
    		}
    	}
    	// The array keeps CSV line order, and readData treats that order as the column order in
    	// each record; the order field is not used for sorting.
    	return mdList.toArray(new Metadata[mdList.size()]);
    }
    
    /**
     * Convert a number to a string - i.e. a having fixed width with padding on the left
     * 
     * @param len
     * @param width
     * @param padding
     * @return
     */
    private String numToString(long len, int width, char padding) {
		// Left-pads the decimal form of len to width characters; longer values are kept whole, not
		// truncated. For example, (42, 6, '0') gives "000042".
		String lenStr = String.valueOf(len);
		boolean negative = len < 0;
		// The padding count includes the minus sign, so a value that fits comes out exactly width
		// characters long; a zero or negative count adds nothing.
		int paddingLen = width - lenStr.length();
		StringBuffer sb = new StringBuffer();
		// With zero padding the sign moves ahead of the zeros: -42 at width 6 gives "-00042". With
		// other padding, for example a space, it stays beside the digits: "   -42".
		if (negative && padding == '0') {
			lenStr = lenStr.substring(1);
			sb.append('-');
		}
		for (int i=0; i < paddingLen; i++) {
			sb.append(padding);
		}
		sb.append(lenStr);
		return sb.toString();		
    	
    }

    /**
     * Lookup type handler for meta data and instantiate handler objects
     * 
     * @param md
     * @return
     * @throws Exception
     */
    private TypeHandler[] getTypeHandlers(Metadata[] md) throws Exception {
    	// One handler per column at the same index as its metadata, so handlers[i] reads column i
    	// of every record.
    	TypeHandler[] handlers = new TypeHandler[md.length];
    	for (int i=0; i < md.length; i++) {
    		// Type strings not in the map fall back to PrecisionLengthTypeHandler, which copies
    		// lencode bytes verbatim.
    		Class<? extends TypeHandler> typeHandlerClass = typeHandlerMap.get(md[i].getType());
    		if (typeHandlerClass == null) {
    			typeHandlerClass = PrecisionLengthTypeHandler.class;
    		}   		
    		Constructor<? extends TypeHandler> constructor;
    		Object[] args = null;
    		try {
    			// Try to instantiate handler first with the containing class and metadata
    			constructor = typeHandlerClass.getConstructor(new Class[]{ConvertDataUTF16.class,Metadata.class});
    			args = new Object[]{this,md[i]};
    		} catch (NoSuchMethodException e1) {
				// Try to instantiate with just the containing class
   				try {
					constructor = typeHandlerClass.getConstructor(new Class[]{ConvertDataUTF16.class});
	    			args = new Object[]{this};
				} catch (NoSuchMethodException e2) {
					constructor = null;
				}
    		}
    		if (constructor == null) {
    			// If neither constructor shape exists, the column still gets a fixed-width handler
    			// sized from its length code.
    			handlers[i] = new PrecisionLengthTypeHandler(md[i]);
    		} else {
    			// An exception inside a handler constructor surfaces wrapped in
    			// InvocationTargetException.
    			handlers[i] = constructor.newInstance(args);
    		}
    	}
    	return handlers;
    }
    
    /**
     * Read data from input stream into output file
     * 
     * @param is
     * @param md
     * @param out
     * @throws Exception
     */
    public void readData(InputStream is, Metadata[] md, String out) throws Exception {
    	// Handlers are built before the output file is opened, so a failure here leaves no output
    	// file created or truncated.
    	TypeHandler[] handlers = getTypeHandlers(md);
    	// A single buffer serves all records; clearing it at the top of each loop keeps the size
    	// written for a record limited to that record's bytes.
    	ByteArray byteArray = new ByteArray();
    	// One indicator bit per column, rounded up to whole bytes: 9 columns need (9+7)/8 = 2
    	// bytes.
    	int numNullIndicatorBytes = (md.length + 7)/8;
    	byte[] nullIndicatorBytes = new byte[numNullIndicatorBytes];
        DataInputStream dis = new DataInputStream(is);
        DataOutputStream dos = new DataOutputStream(new FileOutputStream(out));
        // LOB files are named from the output path with its last extension removed. Output "t.dat"
        // gives base "t", so the first LOB goes to "t.0000000000000001".
        lobFileName = out;
        if (lobFileName.lastIndexOf('.') >= 0) {
        	lobFileName = lobFileName.substring(0, lobFileName.lastIndexOf('.'));
        }
        
    	try {
    		boolean nullIndicators[] = new boolean[md.length];
    		int row = 1;
    		// The loop has no exit test of its own; it normally ends when a read throws
    		// EOFException, which is caught below.
    		for (;;) {
    			byteArray.clear();
    			// If EOF of first of 2 bytes - get out of loop
    			int lowbyte = dis.readUnsignedByte();
    			int hibyte = dis.readUnsignedByte();
    			if (lowbyte < 0 || hibyte < 0) {
    				break;
    			}
    			String lenStr = null;
    			// Get null indicator bytes
    			dis.read(nullIndicatorBytes);
    			for (int i=0; i < md.length; i++) {
    				byte indByte = nullIndicatorBytes[i/8];
    				// Bits are taken most significant first: column 0 is bit 7 of byte 0, and
    				// column 9 is bit 6 of byte 1. A set bit marks the column null.
    				nullIndicators[i] = ((indByte >> (7 - (i % 8))) & 1) == 1;
    			}
    			for (int i=0; i < handlers.length; i++) {
    				// Every column's bytes are read even when its indicator marks it null, because
    				// each handler reads its fixed or length-prefixed width regardless.
    				Object data = handlers[i].getData(dis);
    				data = handlers[i].processData(data);
    				// Nullable columns get a one-character Y or N flag before their data.
    				// Non-nullable columns get no flag even if their bit is set.
    				if (md[i].getNullable()) {
    					byteArray.write(nullIndicators[i] ? "Y".getBytes(encoding) : "N".getBytes(encoding));
    				}
    				handlers[i].putData(byteArray, data);
    			}
    			// Each record must end with a newline or carriage-return byte. Any other byte is
    			// reported with its hex value and row number, and conversion continues. At end of
    			// input read returns -1, which prints as ffffffff.
    			int eol = dis.read();
    			if (eol != '\n' && eol != '\r') {
    				System.out.println("End of record not correct - 0x" + Integer.toHexString(eol) + " Row "
    						+ row);
    			}
    			// The prefix counts bytes, not characters, and excludes itself: a 100-byte record
    			// is preceded by "000100", which is 12 bytes at charSize 2.
    			lenStr = numToString(byteArray.size(), 6, '0');
    			dos.write(lenStr.getBytes(encoding));
    			byteArray.flush(dos);
    			row++;
    		}
    	} catch (EOFException e) {
    	} finally {
    		// Close failures are swallowed so the input stream is still closed; the caller's
    		// stream is closed here as well.
    		try {
    			dos.close();
    		} catch (Throwable t) {
    			// do nothing - cleaning up
    		}
    		try {
    			dis.close();
    		} catch (Throwable t) {
    			// do nothing - cleaning up
    		}
    	}
    }
    
    /**
     * Read short from data input stream
     * 
     * @param dis
     * @return
     * @throws IOException
     */
    protected int readShort(DataInputStream dis) throws IOException {
    	// Little-endian unsigned 16-bit value: bytes 0x34, 0x12 give 0x1234 = 4660, within the
    	// range 0 to 65535.
    	int val = dis.readUnsignedByte() + dis.readUnsignedByte() * 256;
    	return val;
    }
    
    /**
     * Read long from data input stream
     * 
     * @param dis
     * @return
     * @throws IOException
     */
    protected long readLong(DataInputStream dis) throws IOException {
    	// Assembles eight bytes with the first byte least significant, so bytes 01 00 00 00 00 00
    	// 00 00 give 1. A last byte of 0x80 or more wraps the result negative.
    	long val = 0;
    	int[] valBytes = new int[8];
    	for (int i=0; i < valBytes.length; i++) {
    		valBytes[i] = dis.readUnsignedByte();
    	}
    	for (int i=7; i >= 0; i--) {
    		val = val * 256 + valBytes[i];
    	}
    	return val;
    }
    
    /**
     * Read integer from data input stream
     * 
     * @param dis
     * @return
     * @throws IOException
     */
    protected int readInt(DataInputStream dis) throws IOException {
    	// Same little-endian assembly as readLong over four bytes. Int arithmetic wraps, so FF FF
    	// FF FF gives -1.
    	int val = 0;
    	int[] valBytes = new int[4];
    	for (int i=0; i < valBytes.length; i++) {
    		valBytes[i] = dis.readUnsignedByte();
    	}
    	for (int i=3; i >= 0; i--) {
    		val = val * 256 + valBytes[i];
    	}
    	return val;
    }
    
    /**
     * Convert data from an export file to UTF-16 with a 6 character length preceding each record
     * 
     * Arguments require are: meta data CSV file, input export file, and output .dat file
     * 
     * @param args
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
    	ConvertDataUTF16 converter = new ConvertDataUTF16();
    	String csvFile = null;
    	String exportFile = null;
    	String datFile = null;

    	// Exactly three arguments are taken as the metadata CSV, the export input and the output
    	// file; any other count uses the built-in paths below.
    	if (args.length == 3) {
    		csvFile = args[0];
    		exportFile = args[1];
    		datFile = args[2];
    	} else {
    		String baseDir = "C:/m/datamove/p2/2012-07-17_18-14-39/Teradata/tduser";
    		String table = "tduser.t_new_period";
    		csvFile = baseDir + "/data/" + table + ".dat.csv";
    		exportFile = baseDir + "/data/" + table + ".exp";
    		datFile = baseDir + "/data/" + table + ".dat";
    	}
    	
    	Metadata[] md = converter.readMetaDataCSV(csvFile);
    	
    	InputStream is = new FileInputStream(exportFile);
    	
    	// readData closes the input stream in its finally block, so main does not close it.
    	converter.readData(is, md, datFile);
    }
    
    /**
     * An ACTUAL array of bytes
     */
    private class ByteArray {
    	/**
    	 * Bytes are kept in 16384-byte chunks so growth appends a chunk instead of copying. Index
    	 * n lives in chunk n/16384 at offset n%16384; for example, 20000 is chunk 1, offset 3616.
    	 */
    	private static final int BUFSIZE = 16384;
    	ArrayList<byte[]> arrayBytes = new ArrayList<byte[]>();
    	int count = 0;

    	/**
    	 * Clear byte array
    	 */
    	void clear() {
    		// Dropping every chunk means the next record allocates fresh chunks as it grows.
    		arrayBytes.clear();
    		count = 0; 
    	}
    	
    	/**
    	 * Get byte by index
    	 * 
    	 * @param index
    	 * @return
    	 */
    	public byte get(int index) {
    		if (index > count) {
    			throw new IndexOutOfBoundsException(index + ">" + count);
    		}
    		if (index < 0) {
    			throw new IndexOutOfBoundsException(index + "<0");
    		}
    		int bufNum = index / BUFSIZE;
    		byte[] buf = arrayBytes.get(bufNum);
    		return buf[index % BUFSIZE];
    	}

    	/**
    	 * Set element value
    	 * 
    	 * @param index
    	 * @param element
    	 * @return
    	 */
    	public byte set(int index, byte element) {
    		if (index > count) {
    			throw new IndexOutOfBoundsException(index + ">" + count);
    		}
    		if (index < 0) {
    			throw new IndexOutOfBoundsException(index + "<0");
    		}
    		int bufNum = index / BUFSIZE;
    		byte[] buf = arrayBytes.get(bufNum);
    		// Returns the byte that was at the position before the overwrite.
    		byte old = buf[index % BUFSIZE];
    		buf[index % BUFSIZE] = element;
    		return old;
    	}

    	/**
    	 * Add an element to the array
    	 * 
    	 * @param element
    	 * @return
    	 */
    	public boolean add(byte element) {
    		// The post-increment claims the slot first. Reaching a chunk boundary appends a new
    		// chunk; for example, index 16384 creates chunk 1.
    		int index = count++;
    		int bufNum = index / BUFSIZE;
    		byte[] buf = null;
    		if (bufNum < arrayBytes.size()) {
    			buf = arrayBytes.get(bufNum);
    		} else {
    			buf = new byte[BUFSIZE];
    			for (int i=0; i < BUFSIZE; i++) {
    				buf[i] = 0;
    			}
    			arrayBytes.add(buf);
    		}
    		buf[index % BUFSIZE] = element;
    		return true;
    	}
    	
    	/**
    	 * Write a byte array to array
    	 * 
    	 * @param bytes
    	 */
    	public void write(byte[] bytes) {
    		for (byte b : bytes) {
    			add(b);
    		}
    	}

    	/**
    	 * Return size of byte array
    	 * 
    	 * @return
    	 */
    	public int size() {
    		return count;
    	}
    	
    	/**
    	 * Check if byte array is empty
    	 * 
    	 * @return
    	 */
    	public boolean isEmpty() {
    		return count == 0;
    	}
    	
    	/**
    	 * Write entire byte array to output stream
    	 * 
    	 * @param os
    	 * @throws IOException
    	 */
    	public void flush(OutputStream os) throws IOException {
			// Writes whole chunks and then only the used part of the last one: a count of 20000
			// writes 16384 bytes, then 3616.
			int total = count;
    		for (byte[] buf : arrayBytes) {
    			int len = total > buf.length ? buf.length : total;
    			os.write(buf, 0, len);
    			total -= len;
    		}
    	}
    }

    /**
     * Metadata from CSV file
     */
    private class Metadata {
    	String name;
    	String type;
    	int order;
    	/**
    	 * Holds the CSV length field, already shifted by 8 for the two byte types in
    	 * readMetaDataCSV.
    	 */
    	long lencode;
    	int precision;
    	int scale;
    	boolean nullable;
    	
    	public Metadata(String name, String type, int order, long lencode, int precision, String scaleStr, String nullable) {
			super();
			this.name = name;
			this.type = type;
			this.order = order;
			this.lencode = lencode;
			this.precision = precision;
			// An empty scale field means 0; any other non-numeric value throws
			// NumberFormatException.
			if (scaleStr.equals("")) {
				this.scale = 0;
			} else {
				this.scale = Integer.valueOf(scaleStr);
			}
			// Only the exact string "Y" marks a column nullable; "y" or "YES" do not.
			this.nullable = nullable.equals("Y");
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public int getOrder() {
			return order;
		}

		public long getLencode() {
			return lencode;
		}

		public int getPrecision() {
			return precision;
		}

		public int getScale() {
			return scale;
		}

		public boolean getNullable() {
			return nullable;
		}
    	
    }
    
    /**
     * Type handler interface
     */
    private interface TypeHandler {
    	/**
    	 * For each record, readData calls getData, passes its result to processData, and passes
    	 * that result to putData. The object passed between them depends on the handler: a byte
    	 * array, a Long, a String or null.
    	 */
    	public Object getData(DataInputStream dis) throws IOException;
    	public Object processData(Object data);
    	public void putData(ByteArray byteArray, Object data);
    }
    
    /**
     * Fixed length type handler
     *
     */
    private class FixedLengthTypeHandler implements TypeHandler {
    	Metadata metadata;
    	/**
    	 * Allocated once and refilled for every record, so getData returns the same array each
    	 * time; putData copies it into the ByteArray before the next read.
    	 */
    	byte[] buf;
    	
    	public FixedLengthTypeHandler(int len) {
    		setLen(len);
    	}
    	
		/**
		 * Lets a subclass work out its width before calling setLen.
		 */
		protected FixedLengthTypeHandler() {
		}
		
		protected void setLen(int len) {
        	buf = new byte[len];
		}

		@Override
		public Object getData(DataInputStream dis) throws IOException {
			// A zero-length buffer consumes nothing from the stream and adds nothing to the
			// record.
			if (buf != null && buf.length > 0) {
				dis.read(buf);
			}
			return buf;
		}

		@Override
		public Object processData(Object data) {
			return data;
		}

		@Override
		public void putData(ByteArray byteArray, Object data) {
			byte[] byteData = (byte[])data;
			byteArray.write(byteData);
		}
    	
    }


    /**
     * Fixed length handler using the length code for length
     *
     */
    private class PrecisionLengthTypeHandler extends FixedLengthTypeHandler {
    	Metadata metadata;

		public PrecisionLengthTypeHandler(Metadata metadata) {
			// Reads exactly lencode bytes, with the long cast to int.
			super((int)metadata.getLencode());
			this.metadata = metadata;
		}

    }

    private class CharFixedDoubleByteTypeHandler extends FixedLengthTypeHandler {
    	Metadata metadata;

		public CharFixedDoubleByteTypeHandler(Metadata metadata) {
			super((int)metadata.getLencode());
			this.metadata = metadata;
		}

    }

    private class CharFixedSingleByteTypeHandler extends FixedLengthTypeHandler {
    	Metadata metadata;

		public CharFixedSingleByteTypeHandler(Metadata metadata) {
			// The character count is capped at 32000 and then scaled by charSize: a code of 50
			// reads 100 bytes at charSize 2, and a code of 40000 reads 64000 bytes.
			super((metadata.getLencode() > 32000 ? 32000 : (int)metadata .getLencode())*charSize);
			this.metadata = metadata;
		}

    }

    private class PeriodTypeHandler extends FixedLengthTypeHandler {
    	Metadata metadata;

		public PeriodTypeHandler(Metadata metadata) {
			// The cast binds before the multiplication, so the width is twice the length code: a
			// code of 4 reads 8 bytes.
			super((int)metadata.getLencode()*2);
			this.metadata = metadata;
		}

    }

    /**
     * Varying length type handler
     *
     */
    private class CharVaryingTypeHandler implements TypeHandler {
    	/**
    	 * Width in characters of the length prefix written ahead of the value.
    	 */
    	int lenghtOfLength = 6;
    	Metadata metadata;
    	
		public CharVaryingTypeHandler(Metadata md) {
			this.metadata = md;
		}
		public int getLength(DataInputStream dis) throws IOException {
			// A two-byte little-endian byte count precedes the value in the input.
			return readShort(dis);
		}
		@Override
		public Object getData(DataInputStream dis) throws IOException {
			int length = getLength(dis);
			byte[] buf = new byte[length];
			dis.read(buf);
			return buf;
		}
		@Override
		public Object processData(Object data) {
			return data;
		}
		@Override
		public void putData(ByteArray byteArray, Object data) {
			byte[] buf = (byte[]) data;
			// The prefix counts characters, not bytes: 20 bytes at charSize 2 writes "000010", and
			// an odd byte count rounds down.
			byteArray.write(numToString(buf.length/charSize, lenghtOfLength, '0').getBytes(encoding));
			byteArray.write(buf);
		}
    }
    
    private class MBRTypeHandler extends FixedLengthTypeHandler {
    	Metadata metadata;

		public MBRTypeHandler(Metadata metadata) {
			// Reads twice the length code in bytes, as the period handler does.
			super((int)metadata.getLencode()*2);
			this.metadata = metadata;
		}

    }

    private class DateTypeHandler extends FixedLengthTypeHandler {
		public DateTypeHandler(Metadata metadata) {
			// Fixed width of 10 characters scaled by charSize, which is 20 bytes at charSize 2.
			super(10 * charSize);
			this.metadata = metadata;
		}
    }
    
    private class TimeTypeHandler extends FixedLengthTypeHandler {
		public TimeTypeHandler(Metadata metadata) {
			// 15 characters, or 30 bytes at charSize 2.
			super(15 * charSize);
			this.metadata = metadata;
		}
    }
    
    private class TimeWithTZTypeHandler extends FixedLengthTypeHandler {
		public TimeWithTZTypeHandler(Metadata metadata) {
			// 21 characters, or 42 bytes at charSize 2.
			super(21 * charSize);
			this.metadata = metadata;
		}
    }
    
    private class TimestampTypeHandler extends FixedLengthTypeHandler {
		public TimestampTypeHandler(Metadata metadata) {
			// 26 characters, or 52 bytes at charSize 2.
			super(26 * charSize);
			this.metadata = metadata;
		}
    }
    
    private class TimestampWithTZTypeHandler extends FixedLengthTypeHandler {
		public TimestampWithTZTypeHandler(Metadata metadata) {
			// 31 characters, or 62 bytes at charSize 2.
			super(31 * charSize);
			this.metadata = metadata;
		}
    }
    
    private class IntervalTypeHandler extends FixedLengthTypeHandler {
		public IntervalTypeHandler(Metadata metadata) {
			// The no-argument superclass constructor leaves the buffer unset until setLen, because
			// the width depends on type, precision and scale.
			super();
			setLen(getIntervalLength(metadata));
		}

		protected int getIntervalLength(Metadata metadata) {
			// Works out the width in characters from the type group, precision and scale, then
			// scales it by charSize at the end.
			int len = metadata.getPrecision();
			int scale = metadata.getScale();
			String dataType = metadata.getType();
			// Handle special scenarios, Type = [DAY | DAY HOUR | DAY MINUTE | DAY SECOND]
			if (dataType.equals("DAY") || dataType.equals("DAYHOUR") || dataType.equals("DAYMINUTE") || dataType.equals("DAYSECOND")) {
				// Day group: precision plus 10, plus 1 + scale when scale is positive. Precision 2
				// with scale 6 gives 2+10+7 = 19 characters, 38 bytes at charSize 2.
				len += 10;
				if (scale > 0) {
					len += 1 + scale;
				}
			
			// Type - [HOUR | HOUR MINUTE | HOUR SECOND]
			} else if (dataType.equals("HOUR") || dataType.equals("HOURMINUTE") || dataType.equals("HOURSECOND")) {
				// Hour group remaps precision 3 to 2, 4 to 3 and any other value to 1 before
				// adding 10: precision 4 with scale 0 gives 13 characters.
				switch (len) {
					case 3:
						len = 2; break;
					case 4:
						len = 3; break;
					default:
						len = 1;
				}
				len += 10;
				if (scale > 0) {
					len += 1 + scale;
				}

			// Type - [MINUTE | MINUTE SECOND | SECOND]
			} else if (dataType.equals("MINUTE") || dataType.equals("MINUTETOSECOND") || dataType.equals("SECOND")) {
				// Minute group ignores precision and starts from 11 characters: scale 3 gives
				// 11+1+3 = 15.
				len = 11;
				if (scale > 0) {
					len += 1 + scale;
				}

			// Type - [YEAR | YEAR MONTH]
			} else if (dataType.equals("YEAR") || dataType.equals("YEARMONTH")) {
				// Year group adds 4 to the precision and ignores scale.
				len += 4;

			// Type - [MONTH]
			} else if (dataType.equals("MONTH")) {
				// Month uses the same remap as the hour group, then adds 4: precision 3 gives 6
				// characters.
				switch (len) {
					case 3:
						len = 2; break;
					case 4:
						len = 3; break;
					default:
						len = 1;
				}
				len += 4;
			}

			return len * charSize;
		}    	
    }
    
    /**
     * Decimal type handler
     * 
     */
    private class DecimalTypeHandler implements TypeHandler {
    	Metadata metadata;
    	byte[] buf;
    	int bufLen;
    	
		public DecimalTypeHandler(Metadata metadata) {
			this.metadata = metadata;
			// Set max length - precision + extra for sign and dot
	       	int len = metadata.getPrecision();
	       	// Precision plus two characters: precision 10 at charSize 2 reads 24 bytes.
	       	bufLen = (len + 2) * charSize;
        	buf = new byte[bufLen];
		}
		
		@Override
		public Object getData(DataInputStream dis) throws IOException {
			if (buf.length > 0) {
				dis.read(buf);
			}
			return buf;
		}

		@Override
		public Object processData(Object data) {
			return data;
		}

		@Override
		public void putData(ByteArray byteArray, Object data) {
			byte[] byteData = (byte[])data;
			byteArray.write(byteData);
		}
    }
    
    /**
     * Integer type handler
     * 
     */
    private class Integer1TypeHandler implements TypeHandler {
    	Metadata metadata;
    	byte[] buf;
    	
		public Integer1TypeHandler(Metadata metadata) {
			this.metadata = metadata;
        	// The single raw byte is copied unchanged, not converted to text; the 2-, 4- and
        	// 8-byte handlers below work the same way.
        	buf = new byte[1];
		}
		
		@Override
		public Object getData(DataInputStream dis) throws IOException {
			dis.read(buf);
			return buf;
		}

		@Override
		public Object processData(Object data) {
			return data;
		}

		@Override
		public void putData(ByteArray byteArray, Object data) {
			byte[] byteData = (byte[])data;
			byteArray.write(byteData);
		}
    }

    private class Integer2TypeHandler implements TypeHandler {
    	Metadata metadata;
    	byte[] buf;
    	
		public Integer2TypeHandler(Metadata metadata) {
			this.metadata = metadata;
        	buf = new byte[2];
		}
		
		@Override
		public Object getData(DataInputStream dis) throws IOException {
			dis.read(buf);
			return buf;
		}

		@Override
		public Object processData(Object data) {
			return data;
		}

		@Override
		public void putData(ByteArray byteArray, Object data) {
			byte[] byteData = (byte[])data;
			byteArray.write(byteData);
		}
    }

    private class RealTypeHandler implements TypeHandler {
    	Metadata metadata;
    	byte[] buf;
    	
		public RealTypeHandler(Metadata metadata) {
			this.metadata = metadata;
        	buf = new byte[8];
		}
		
		@Override
		public Object getData(DataInputStream dis) throws IOException {
			dis.read(buf);
			return buf;
		}

		@Override
		public Object processData(Object data) {
			return data;
		}

		@Override
		public void putData(ByteArray byteArray, Object data) {
			byte[] byteData = (byte[])data;
			byteArray.write(byteData);
		}
    }

    private class Integer8TypeHandler implements TypeHandler {
    	Metadata metadata;
    	
		public Integer8TypeHandler(Metadata metadata) {
			this.metadata = metadata;
		}
		
		@Override
		public Object getData(DataInputStream dis) throws IOException {
			// Unlike the other integer handlers, this one decodes the eight bytes little-endian so
			// the value can be rewritten as text.
			Long i8 = readLong(dis);
			return i8;
		}

		@Override
		public Object processData(Object data) {
			Long i8 = (Long)data;
			// Zero-padded to 21 characters: -42 becomes "-", eighteen zeros and "42", which is 42
			// bytes once encoded at charSize 2.
			return numToString(i8, 21, '0');
		}

		@Override
		public void putData(ByteArray byteArray, Object data) {
			String numStr = (String)data;
			byteArray.write(numStr.getBytes(encoding));
		}
    }

    private class Integer4TypeHandler implements TypeHandler {
    	Metadata metadata;
    	byte[] buf;
		public Integer4TypeHandler(Metadata metadata) {
			this.metadata = metadata;
        	buf = new byte[4];
		}
		
		@Override
		public Object getData(DataInputStream dis) throws IOException {
			dis.read(buf);
			return buf;
		}

		@Override
		public Object processData(Object data) {
			return data;
		}

		@Override
		public void putData(ByteArray byteArray, Object data) {
			byte[] byteData = (byte[])data;
			byteArray.write(byteData);
		}
    }
    
    /**
     * Handlers with a length before data
     * 
     */
    private abstract class OfflineLengthDataTypeHandler implements TypeHandler {
    	Metadata metadata;

    	public OfflineLengthDataTypeHandler(Metadata metadata) {
    		this.metadata = metadata;
    	}

    	/**
    	 * Subclasses define how the length preceding the value is read.
    	 */
    	public abstract int getLength(DataInputStream dis) throws IOException;

    	@Override
    	public Object getData(DataInputStream dis) throws IOException {
    		int len = getLength(dis);
    		byte[] buf = new byte[len];
    		if (buf.length > 0) {
    			// A zero length consumes nothing and produces an empty array, which processData
    			// turns into null.
    			dis.read(buf);
    		}
    		return buf;
    	}

    	@Override
    	public Object processData(Object data) {
    		byte[] byteData = (byte[])data;
    		int lobLen = byteData.length;
    		// Each non-empty value goes to its own file. The shared counter is incremented first,
    		// so numbers run from 1 across all LOB columns and rows.
    		if (lobLen > 0) {
    			FileOutputStream lobFOS = null;
    			lobFileUnique++;
    			String lobFile = lobFileName + "." + numToString(lobFileUnique, 16, '0');
    			// The record keeps only the text after the last '/': base "out/t" gives the entry
    			// "t.0000000000000001".
    			String entry = lobFile.lastIndexOf('/') < 0 ? lobFile : lobFile.substring(lobFile.lastIndexOf('/') + 1);  
    			try {
    				// If creating or writing the file throws, the exception is ignored and the
    				// entry name is still returned for the record.
    				lobFOS = new FileOutputStream(lobFile);
    				lobFOS.write(byteData);
    			} catch (IOException e) {
    				// do nothing - assume file not created
    			} finally {
    				try {			
    					if (lobFOS != null)
    						lobFOS.close();
    				} catch (IOException e) {
    					// do nothing
    				}
    			}
    			return entry; 
    		}
    		return null; 
    	}

    	@Override
    	public void putData(ByteArray byteArray, Object data) {
    		if (data != null) {
    			String name = (String)data;
    			// Writes the entry's length in characters as six digits, then the entry itself: an
    			// 18-character name writes "000018" followed by the name.
    			byteArray.write(numToString(name.length(), 6, '0').getBytes(encoding));
    			byteArray.write(name.getBytes(encoding));
    		} else {
    			// Write out length of zero
    			byteArray.write(numToString(0, 6, '0').getBytes(encoding));
    		}
    	}
    }

    private class LOBOfflineLengthDataTypeHandler extends OfflineLengthDataTypeHandler {
		public LOBOfflineLengthDataTypeHandler(Metadata md) {
			super(md);
		}
		public int getLength(DataInputStream dis) throws IOException {
			// The eight-byte little-endian length is cast to int.
			return (int) readLong(dis);
		}
    }

    /**
     * Varying length type handler
     *
     */
    private class ByteVaryingLengthValueDataTypeHandler implements TypeHandler {
    	/**
    	 * Width of a five-digit prefix that counts bytes, unlike the character count written by
    	 * CharVaryingTypeHandler.
    	 */
    	int lenghtOfLength = 5;
    	Metadata metadata;
    	
		public ByteVaryingLengthValueDataTypeHandler(Metadata md) {
			this.metadata = md;
		}
		public int getLength(DataInputStream dis) throws IOException {
			return readShort(dis);
		}
		@Override
		public Object getData(DataInputStream dis) throws IOException {
			int length = getLength(dis);
			byte[] buf = new byte[length];
			dis.read(buf);
			return buf;
		}
		@Override
		public Object processData(Object data) {
			return data;
		}
		@Override
		public void putData(ByteArray byteArray, Object data) {
			byte[] buf = (byte[]) data;
			// 300 bytes write "00300" followed by the raw bytes.
			byteArray.write(numToString(buf.length, lenghtOfLength, '0').getBytes(encoding));
			byteArray.write(buf);
		}
    }


	/**
	 * Type handler for each data type
	 */
    private Map<String, Class<? extends TypeHandler>> typeHandlerMap = new Hashtable<String, Class<? extends TypeHandler>>() {
		{
			// Keys must match the CSV type field exactly, including case; any type missing from
			// the map falls back to PrecisionLengthTypeHandler in getTypeHandlers.
			put("ANSITIME", TimeTypeHandler.class);
			put("BYTEFIXED", PrecisionLengthTypeHandler.class);
			put("BYTELARGEOBJECT", LOBOfflineLengthDataTypeHandler.class);
			put("BINARYSTRING", PrecisionLengthTypeHandler.class);
			put("BYTEVARYING", ByteVaryingLengthValueDataTypeHandler.class);
			put("CHARFIXEDLATIN", CharFixedSingleByteTypeHandler.class);
			put("CHARFIXEDGRAPHIC", CharFixedDoubleByteTypeHandler.class);
			put("CHARFIXEDUNICODE", CharFixedDoubleByteTypeHandler.class);
			put("CHARFIXEDKANJI1", CharFixedSingleByteTypeHandler.class);
			put("CHARFIXEDKANJISJIS", CharFixedSingleByteTypeHandler.class);
			put("CHARLARGEOBJECTLATIN", LOBOfflineLengthDataTypeHandler.class);
			put("CHARLARGEOBJECTGRAPHIC", LOBOfflineLengthDataTypeHandler.class);
			put("CHARLARGEOBJECTUNICODE", LOBOfflineLengthDataTypeHandler.class);
			put("CHARLARGEOBJECTKANJI1", LOBOfflineLengthDataTypeHandler.class);
			put("CHARLARGEOBJECTKANJISJIS", LOBOfflineLengthDataTypeHandler.class);
			put("CHARSTRING", PrecisionLengthTypeHandler.class);
			put("CHARVARYINGLATIN", CharVaryingTypeHandler.class);
			put("CHARVARYINGGRAPHIC", CharVaryingTypeHandler.class);
			put("CHARVARYINGUNICODE", CharVaryingTypeHandler.class);
			put("CHARVARYINGKANJI1", CharVaryingTypeHandler.class);
			put("CHARVARYINGKANJISJIS", CharVaryingTypeHandler.class);
			put("DECIMAL", DecimalTypeHandler.class);
			put("DATE", DateTypeHandler.class);
			put("DAYHOUR", IntervalTypeHandler.class);
			put("DAYINTERVAL", PrecisionLengthTypeHandler.class);
			put("DAYMINUTE", IntervalTypeHandler.class);
			put("DAYSECOND", IntervalTypeHandler.class);
			put("DATETAG", PrecisionLengthTypeHandler.class);
			put("DAY", IntervalTypeHandler.class);
			put("REAL", RealTypeHandler.class);
			put("HOURMINUTE", IntervalTypeHandler.class);
			put("HOUR", IntervalTypeHandler.class);
			put("HOURSECOND", IntervalTypeHandler.class);
			put("INTEGER", Integer4TypeHandler.class);
			put("BYTEINT", Integer1TypeHandler.class);
			put("SMALLINT", Integer2TypeHandler.class);
			put("BIGINTEGER", Integer8TypeHandler.class);
			put("MINUTE", IntervalTypeHandler.class);
			put("MONTH", IntervalTypeHandler.class);
			put("MINUTETOSECOND", IntervalTypeHandler.class);
			put("NUMBERTAG", PrecisionLengthTypeHandler.class);
			put("SECOND", IntervalTypeHandler.class);
			put("TIMESTAMPWITHTIMEZONE", TimestampWithTZTypeHandler.class);
			put("TIMETAG", PrecisionLengthTypeHandler.class);
			put("TIMESTAMPWITHOUTTIMEZONE", TimestampTypeHandler.class);	
			put("ANSITIMEWITHTIMEZONE", TimeWithTZTypeHandler.class);

			put("USERDEFINEDTYPE", PrecisionLengthTypeHandler.class);
			put("YEARINTERVAL", PrecisionLengthTypeHandler.class);
			put("YEARMONTH", IntervalTypeHandler.class);
			put("YEAR", IntervalTypeHandler.class);
			put("PERIODDATE", PeriodTypeHandler.class);
			put("PERIODTIMESTAMPWITHTIMEZONE", PeriodTypeHandler.class);
			put("PERIODTIMESTAMP", PeriodTypeHandler.class);
			put("PERIODTIME", PeriodTypeHandler.class);
			put("PERIODTIMEWITHTIMEZONE", PeriodTypeHandler.class);
			// These types read a two-byte byte count and write a six-digit character count
			// followed by the bytes.
			put("MBR", CharVaryingTypeHandler.class);
			put("ST_GEOMETRY", CharVaryingTypeHandler.class);
		}
	};

   
}
