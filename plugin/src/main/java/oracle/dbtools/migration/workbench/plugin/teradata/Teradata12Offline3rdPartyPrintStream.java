/*
 * Produces offline unload files for one Teradata database. It copies a helper jar into the output
 * directory and keeps one PrintWriter per named channel: the BTEQ script, the FastExport script
 * and a CSV per table. Each println is routed by a ":#:NAME:" tag. startDatabase opens the two
 * script writers and writes the FastExport header from a StringTemplate group. startTable and
 * endTable open and close data/<table>.csv. endDatabase writes the FastExport tail and closes
 * every writer. Lines tagged SCRIPT go to the inherited stream. Untagged lines go to the BTEQ
 * writer when it is open, and otherwise to the inherited stream.
 */
package oracle.dbtools.migration.workbench.plugin.teradata;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.migration.datamove.offline.Messages;
import oracle.dbtools.migration.datamove.offline.Offline3rdPartyPrintStream;
import oracle.dbtools.migration.workbench.plugin.Teradata12Plugin;
import oracle.dbtools.migration.workbench.plugin.TeradataPreferencePanel;
import oracle.ide.Ide;

import org.antlr.stringtemplate.CommonGroupLoader;
import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.language.AngleBracketTemplateLexer;

public class Teradata12Offline3rdPartyPrintStream extends Offline3rdPartyPrintStream {
	/**
	 * Loaded lazily by getTemplateGroup, then reused for both the FastExport header and tail.
	 */
	protected StringTemplateGroup m_templateGroup = null;
	protected String catalog = null;
	protected String schema = null;

	/**
	 * A tag is prefix, name and suffix, such as ":#:BTEQ:". println finds the end of the tag at
	 * the first ':' after the prefix, so channel names must not contain ':'.
	 */
	public static final String CHANNEL_PREFIX = ":#:";
	public static final String CHANNEL_SUFFIX = ":";
	public static final String CHANNEL_CMD_SCRIPT = CHANNEL_PREFIX +"SCRIPT"+CHANNEL_SUFFIX;
	public static final String CHANNEL_BTEQ_SCRIPT = CHANNEL_PREFIX + "BTEQ" + CHANNEL_SUFFIX;
	public static final String CHANNEL_FEXP_SCRIPT = CHANNEL_PREFIX + "FEXP" + CHANNEL_SUFFIX;
	public static final String CHANNEL_TABLE_SCRIPT = CHANNEL_PREFIX+"DATA"+CHANNEL_SUFFIX;

    /**
     * A regex class matching space, backslash, slash or dollar. startTable replaces each of these
     * with '_', so "my tab/x" gives "my_tab_x.csv".
     */
    public static final String REPLACEALLSTRING = "[ \\\\/$]";

	
	/**
	 * Keys are full tags, including prefix and suffix. The table entry is removed between tables,
	 * while the script entries stay until the end.
	 */
	protected Map<String, PrintWriter> channels = new TreeMap<String, PrintWriter>();

	public Teradata12Offline3rdPartyPrintStream(String destinationSchema, String dataDumpDir) {
		super("Teradata", destinationSchema, dataDumpDir);
	}

	protected String getConvertDataJarPath() {
		return "/oracle/dbtools/migration/teradata/offline/resources12/convertdata.jar";
	}
	
	@Override
	public void startDatabase(String cat, String sch) {
		System.out.println("startDatabase "+cat+"."+sch);
		// Catalog and schema are stored and the jar is copied before super.startDatabase runs.
		// writeFile leaves an existing convertdata.jar untouched.
		this.catalog = cat;
		this.schema = sch;
		writeFile(getWriteDir(), getConvertDataJarPath(),
				"convertdata.jar");
		String unloadFname = getWriteDir() + File.separator
				+ "unload_script.bteq";

		super.startDatabase(cat, sch);

        // SCRIPT-tagged lines go to the inherited stream without their tag, so these commands
        // reach the generated command script.
        println(CHANNEL_CMD_SCRIPT+"mkdir data");
        println(CHANNEL_CMD_SCRIPT+"mkdir log");

        // The preference only picks which unload command the command script runs; both unload
        // scripts are still written.
        if (TeradataPreferencePanel.isUseFExp()) {
          println(CHANNEL_CMD_SCRIPT+Teradata12Plugin.FEXP_CMD_WIN);
        } else {
          println(CHANNEL_CMD_SCRIPT+Teradata12Plugin.BTEQ_CMD_WIN);
        }
        // A null encoding means the PrintWriter uses the platform default charset.
        String encoding = Ide.getEnvironOptions().getEncoding();

        try {
            PrintWriter os = null;
            if (encoding == null) {
                os = new PrintWriter(unloadFname);
            } else {
                os = new PrintWriter(unloadFname, encoding);
            }
            // If opening fails, no BTEQ channel is registered. BTEQ-tagged lines then reach the
            // inherited stream with their tag still attached.
            channels.put(CHANNEL_BTEQ_SCRIPT, os);
        } catch (FileNotFoundException e) {
            m_logger.log(Level.SEVERE, Messages
                    .getString("Offline3rdPartyPrintStream.6"), new Object[] {
                            unloadFname, e.getMessage() });
            Logger.getLogger(
                    this.getClass().getName()).log(
                    Level.WARNING, 
                    e.getStackTrace()[0].toString(), e);

        } catch (UnsupportedEncodingException e) {
            m_logger.log(Level.SEVERE, Messages
                    .getString("Offline3rdPartyPrintStream.7"), new Object[] {
                            unloadFname, e.getMessage() });
            Logger.getLogger(
                    this.getClass().getName()).log(
                    Level.WARNING, 
                    e.getStackTrace()[0].toString(), e);
        }

        unloadFname = getWriteDir() + File.separator
        + "unload_script.fexp";

		// open the fexp unload script and write its header
		try {
			PrintWriter os = null;
			if (encoding == null) {
				os = new PrintWriter(unloadFname);
			} else {
				os = new PrintWriter(unloadFname, encoding);
			}

	        // The channel must be registered before the header is printed, because println looks
	        // it up by tag.
	        channels.put(CHANNEL_FEXP_SCRIPT, os);
	        StringTemplateGroup grp = this.getTemplateGroup();
	        StringTemplate st = grp.getTemplateDefinition("FexpUnloadHead");
	        st.reset();
	        // For schema "SALES" the log table becomes "SALES.LogTable".
	        st.setAttribute("logtable", sch+".LogTable");
	        println(CHANNEL_FEXP_SCRIPT+st.toString());

		} catch (FileNotFoundException e) {
			m_logger.log(Level.SEVERE, Messages
					.getString("Offline3rdPartyPrintStream.6"), new Object[] {
					unloadFname, e.getMessage() });
			Logger.getLogger(
				    this.getClass().getName()).log(
					Level.WARNING, 
					e.getStackTrace()[0].toString(), e);

		} catch (UnsupportedEncodingException e) {
			m_logger.log(Level.SEVERE, Messages
					.getString("Offline3rdPartyPrintStream.7"), new Object[] {
					unloadFname, e.getMessage() });
			Logger.getLogger(
				    this.getClass().getName()).log(
					Level.WARNING, 
					e.getStackTrace()[0].toString(), e);
		}
	}

    public final void startTableOld(String tname) {
        System.out.println("startTable called "+tname);
    }

    public final void endTableOld() {
        System.out.println("endTable called");
    }

	
	@Override
	public void startTable(String tname) {
		System.out.println("startTable "+tname);
		// close the writer if active
		if (channels.containsKey(CHANNEL_TABLE_SCRIPT)) {
			PrintWriter pr = channels.get(CHANNEL_TABLE_SCRIPT);
			if (pr != null) {
				try {
					pr.flush();
					pr.close();
				} catch (Throwable e) {
				} finally {
					channels.remove(CHANNEL_TABLE_SCRIPT);
				}
			}
		}

		try {
			// create the printer and add it.
			String replacedTableName = tname.replaceAll(REPLACEALLSTRING, "_");
			String encoding = Ide.getEnvironOptions().getEncoding();
			PrintWriter pr = null;
			File dataDir = new File(this.writeDir, "data");
			File dataFile = new File(dataDir, replacedTableName + ".csv");
			// The data directory is created here directly; the "mkdir data" line only goes into
			// the command script.
			if (!dataDir.isDirectory()) {
				dataDir.mkdirs();
			}
			if (encoding == null) {
				pr = new PrintWriter(dataFile);
			} else {
				pr = new PrintWriter(dataFile, encoding);
			}
			channels.put(CHANNEL_TABLE_SCRIPT, pr);

		} catch (FileNotFoundException e) {
			Logger.getLogger(
				    this.getClass().getName()).log(
					Level.WARNING, 
					e.getStackTrace()[0].toString(), e);

		} catch (UnsupportedEncodingException e) {
			Logger.getLogger(
				    this.getClass().getName()).log(
					Level.WARNING, 
					e.getStackTrace()[0].toString(), e);
		}
	}

	@Override
	public void endTable() {
		PrintWriter pr =  channels.get(CHANNEL_TABLE_SCRIPT);
		System.out.println("endTeraTable");
		// No table writer is open when startTable failed to create the file.
		if (pr != null) {
			pr.flush();
			pr.close();
		}
		// Removed even when no writer existed, so later DATA-tagged lines fall back to the BTEQ
		// writer or the inherited stream.
		channels.remove(CHANNEL_TABLE_SCRIPT);
	}

	@Override
	public void endDatabase() {
		System.out.println("endDatabase");
		// GENERATE FEXP SCRIPT
		
        StringTemplateGroup grp = this.getTemplateGroup();
        // The tail must be printed while the FEXP writer is still open, before super.endDatabase
        // and the close loop.
        StringTemplate st = grp.getTemplateDefinition("FexpUnloadTail");
        st.reset();
        println(CHANNEL_FEXP_SCRIPT+st.toString());

		super.endDatabase();
        // flush and close all channels
        for (PrintWriter pr : channels.values()) {
        	if (pr != null) {
	            try {
	                pr.flush();
	                pr.close();
	            } catch (Exception e) {}
        	}
        }
	}

	@Override
	public void finished() {
		System.out.println("finished");
		super.finished();
	}


	/**
	 * Strips the tag and writes to the matching writer. For example, ":#:FEXP:.LOGOFF;" writes
	 * ".LOGOFF;" to the FEXP writer, and ":#:SCRIPT:mkdir log" sends "mkdir log" to the inherited
	 * stream. An unregistered tag keeps the default BTEQ writer and leaves the text unchanged.
	 */
	@Override
    public void println(String s) {
		// route the line to the channel named by its marker prefix
		PrintWriter writer = channels.get(CHANNEL_BTEQ_SCRIPT);
		String text = s;
		if (text != null) {
			if (text.startsWith(CHANNEL_PREFIX) && text.indexOf(":", CHANNEL_PREFIX.length())>0) {
				// The channel string includes the closing ':', so it can be compared directly with
				// the tag constants.
				String channel = text.substring(0, text.indexOf(":", CHANNEL_PREFIX.length())+1);

				// print out to the same PrintStream.
				if (channel.equals(CHANNEL_CMD_SCRIPT))
				{
					super.println(text.substring(text.indexOf(":", CHANNEL_PREFIX.length())+1));
					return;
				} else {
					if (channels.containsKey(channel)) {
						writer = channels.get(channel);
						text = s.substring(text.indexOf(":", CHANNEL_PREFIX.length())+1);
					}
				}
			} 
			else {
				System.out.println("Non Channel Print");
			}

			// With no BTEQ writer and no matching channel, the whole original line, tag included,
			// goes to the inherited stream.
			if (writer == null) {
				super.println(s);
			} else {
				writer.println(text);			
			}
		} else {
			writer.println(text);
		}
    }

	/**
	 * Copies a classpath resource into fPath/fName unless that file exists. Returns the target
	 * path, or logs an I/O failure and returns null.
	 */
	public String writeFile(final String fPath, final String rPath, final String fName) 
	{
		InputStream is = null;
		BufferedOutputStream os = null;
		try 
		{
			is = this.getClass().getResourceAsStream(rPath);
			is = new BufferedInputStream(is);
			File f = new File(fPath + File.separator + fName);
			// An existing file is kept, so a jar from an earlier run is not replaced; its path is
			// still returned.
			if (!(f.exists())) 
			{
				os = new BufferedOutputStream(new FileOutputStream(f));
				// Copies in 10000-byte chunks until read returns -1 at end of stream.
				byte[] buffer = new byte[10000];
				int nbread = is.read(buffer);
				while (nbread > -1)
				{
					os.write(buffer, 0, nbread);
					nbread = is.read(buffer);
				} 
				os.flush();
				is.close();
			}
			return f.getPath();
		} 
		catch (IOException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getMessage(), e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ee) {
				  
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException ee) {
				  
				}
			}
		}
		return null;
	}
	
	/**
	 * Registers the loader for the templates package and the angle-bracket lexer through static
	 * StringTemplateGroup methods, then loads the "OfflineCapturer" group once and caches it.
	 */
	protected StringTemplateGroup getTemplateGroup() {
		if (m_templateGroup == null) {
			StringTemplateGroup.registerGroupLoader(new CommonGroupLoader( "oracle/dbtools/migration/workbench/plugin/teradata/templates", null));
			StringTemplateGroup.registerDefaultLexer(AngleBracketTemplateLexer.class); 
			m_templateGroup = StringTemplateGroup.loadGroup("OfflineCapturer");
		}
		return m_templateGroup;
	}	
}
