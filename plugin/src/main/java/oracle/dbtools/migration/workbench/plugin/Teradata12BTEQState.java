/*
 * Generates the Teradata 12 side of an offline data move: for each table, a BTEQ export script,
 * SQL*Loader field clauses, and a command that runs convertdata.jar. getDataExportCommmand loads
 * the StringTemplate group on first use, opens the table on the print stream, and builds one
 * SELECT expression per column with getColumnPattern. It then fills the shared "Unload" template,
 * writes the result, and closes the table. formatSQLLoaderColumn yields load-side field widths
 * that match the CHAR widths the export expressions produce. postProcessTableData emits the
 * convertdata.jar call over the .csv, .exp and .dat files for the same base name.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.migration.datamove.offline.Offline3rdPartyPrintStream;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.migration.workbench.plugin.teradata.Teradata12Offline3rdPartyPrintStream;

import org.antlr.stringtemplate.CommonGroupLoader;
import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.language.AngleBracketTemplateLexer;

class Teradata12BTEQState extends TeradataState {
	 
	  /**
	   * Template group shared by every call on this state; it stays null until loadTemplates fills
	   * it, so any use must follow that call.
	   */
	  protected StringTemplateGroup m_templateGroup = null;

	public Teradata12BTEQState(TeradataMachine machine) {
		super(machine);
		
	}

	/**
	 * Returns true once the table's script is written and false on any exception. endTable runs on
	 * both paths, so each startTable is matched.
	 */
	@Override
	public boolean getDataExportCommmand(TeradataMachine machine,
			String tableName, MdColumn[] columns, String fileName,
			Offline3rdPartyPrintStream stream) {
	    MigrationConfig migrationConfig = MigrationAddin.getMigrationConfig();
		try {
	        loadTemplates();
	        stream.startTable(tableName);
			// Only a Teradata 12 print stream gets the control file from the "GenerateControlCSV"
			// template; other streams still get the unload script.
			if (stream instanceof Teradata12Offline3rdPartyPrintStream) {
				generateCtl((Teradata12Offline3rdPartyPrintStream)stream, tableName,  columns, fileName, m_templateGroup.getTemplateDefinition("GenerateControlCSV"));
			}
			// "EMP.dat" and "EMP" both give "data/EMP.exp", the .exp name that postProcessTableData
			// passes to convertdata.jar.
			String dotExp = "data/" + dataFileBaseName(fileName) + ".exp";
			
			
	        // Both delimiters are wrapped in single quotes so the template can place them as SQL
	        // string literals.
	        String eofd = "'" + migrationConfig.getEndColumnDelimiter() + "'";  // from migrationConfig
	        String eord = "'" + migrationConfig.getEndRowDelimiter() + "'";

			String [] collist = new String[columns.length];
			for (int i = 0; i < columns.length; i++) {
				MdColumn column = columns[i];
				
				String dataType = column.getColumnType();
				String name = column.getColumnName();
				Integer precision = column.getPrecision();
				Integer scale = column.getScale();
				int scaleInt; 
				int precisionInt;
				// A null precision or scale becomes 0, so an undeclared DECIMAL gives DECIMAL(0,0)
				// and CHAR(2).
				if(precision == null) 
					precisionInt = 0;
				else
					precisionInt = precision.intValue();
				if(scale == null)
					scaleInt = 0;
				else
					scaleInt = scale.intValue();
				
				// A DATE column HIRED, for example, becomes "HIRED"(FORMAT 'Y4-MM-DD') (CHAR(10)).
				collist[i] = getColumnPattern(name, dataType, precisionInt, scaleInt);
			}
			
			StringTemplate unloadTemplate = m_templateGroup.getTemplateDefinition("Unload");
			// getTemplateDefinition hands back the group's own template, and setAttribute on a
			// name already set adds a value instead of replacing it. Without reset, each table
			// would inherit the previous table's outfile and columns.
			unloadTemplate.reset();
			unloadTemplate.setAttribute("outfile", dotExp);
			unloadTemplate.setAttribute("collist", collist);
			// The table name goes through machine.quote, whereas column names in collist are
			// wrapped in plain double quotes.
			unloadTemplate.setAttribute("table", machine.quote(tableName));

			unloadTemplate.setAttribute("eofd", eofd);
			unloadTemplate.setAttribute("eord", eord);
	        // The script is prefixed with the BTEQ channel marker that the stream receives with
	        // each line.
	        stream.println(Teradata12Offline3rdPartyPrintStream.CHANNEL_BTEQ_SCRIPT + unloadTemplate.toString());
			
	        stream.endTable();
			
		} catch (Exception x) {
			// Any failure, including a missing template, is logged, ends the table and returns false.
			Logger.getLogger(getClass().getName()).log(Level.WARNING, x.getMessage(), x);
			stream.endTable();
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the SELECT expression that renders one column as fixed-width text. For DECIMAL with
	 * name AMT, precision 10 and scale 2, it gives CAST(CAST("AMT" AS DECIMAL(10,2)) AS CHAR(12)).
	 * A null dataType throws here, and the caller's catch turns that into false.
	 */
	public String getColumnPattern (String name, String dataType, int precision, int scale) {
		String column = "";
		if (dataType.equals("DECIMAL")) {
			column = "CAST(CAST(\""+name+"\" AS DECIMAL("+precision+","+scale+")) AS CHAR("+(precision+2)+"))";
			
		} else if (dataType.equals("DATE")) {
			column = "\""+name+"\"(FORMAT 'Y4-MM-DD') (CHAR(10))";
		} else if (dataType.equals("ANSITIME")) {
			column = "\""+name+"\"(FORMAT 'HH:MI:SS.S(6)') (CHAR(15))";
		} else if (dataType.equals("ANSITIMEWITHTIMEZONE")) {
			column = "\""+name+"\"(FORMAT 'HH:MI:SS.S(6)Z') (CHAR(21))";
		} else if (dataType.equals("TIMESTAMPWITHOUTTIMEZONE")) {
			column = "\""+name+"\"(FORMAT 'Y4-MM-DDbHH:MI:SS.S(6)') (CHAR(26))";
		} else if (dataType.equals("TIMESTAMPWITHTIMEZONE")) {
			column = "\""+name+"\"(FORMAT 'Y4-MM-DD HH:MI:SS.S(6)Z') (CHAR(31))";
	    } else if (dataType.equals("DAY") || dataType.equals("DAYHOUR") || dataType.equals("DAYMINUTE") || dataType.equals("DAYSECOND")) {
				column = "CAST(\""+name+"\" AS INTERVAL DAY("+precision+") TO SECOND("+scale+"))";
	    } else if (dataType.equals("HOUR") || dataType.equals("HOURMINUTE") || dataType.equals("HOURSECOND")) {
	        int prec;
			// Precision 3 maps to 2, 4 maps to 3, and anything else maps to 1. For example, HOUR
			// with precision 4 and scale 6 gives INTERVAL DAY(3) TO SECOND(6).
			switch (precision) {
			case 3:
				prec = 2;
				break;
			case 4:
				prec = 3;
				break;
			default:
				prec = 1;
			}
			column = "CAST(\""+name+"\" AS INTERVAL DAY(" + prec + ") TO SECOND("+scale+"))";
	    } else if (dataType.equals("MINUTE") || dataType.equals("MINUTETOSECOND") || dataType.equals("SECOND")) {
				// Minute and second types have no day part of their own, so they use DAY(1), and
				// only the scale varies.
				column = "CAST(\""+name+"\" AS INTERVAL DAY(1) TO SECOND("+scale+"))";
	    } else if (dataType.equals("YEAR") || dataType.equals("YEARMONTH")) {
				column = "CAST(\""+name+"\" AS INTERVAL YEAR("+precision+") TO MONTH)";
	    } else if (dataType.equals("MONTH")) {
			int prec;
			switch (precision) {
			case 3:
				prec = 2;
				break;
			case 4:
				prec = 3;
				break;
			default:
				prec = 1;
			}
				column = "CAST(\""+name+"\" AS INTERVAL YEAR("+prec+") TO MONTH)";
		} else {
			// Types not listed above are selected by quoted name alone, with no cast or format.
			column = "\""+name+"\"";
		}
		return column;
	}
	
	/**
	 * Builds the SQL*Loader field clause for one column. A nullable DATE column HIRED, for
	 * example, gives CHAR(10) NULLIF <filler>='Y' "TO_DATE(:HIRED,  'YYYY-MM-DD')". The widths
	 * must stay equal to the CHAR widths in getColumnPattern, or fields would misalign.
	 */
	@Override
	public String formatSQLLoaderColumn(TeradataMachine machine, MdColumn srcCol, MdColumn col) {
		
		String controlLine = "";
		String nullif = "";
		String name = col.getColumnName();
		// Nullability, type and sizes come from srcCol, but the field name comes from col.
		boolean isNullable = srcCol.getNullableFlag();
		String dataType = srcCol.getColumnType();
		// A missing precision or scale is treated as 0, as the export side does.
		Integer precision = srcCol.getPrecision() == null ? 0 : srcCol.getPrecision();
		Integer scale = srcCol.getScale() == null ? 0 : srcCol.getScale();
		
		// The NULLIF compares a companion filler field, named from NULLIF_FILLER_PREFIX plus the
		// column name and passed through machine.trunk30, with 'Y'.
		if (isNullable)
			nullif += " NULLIF " + machine.trunk30(Teradata12Plugin.NULLIF_FILLER_PREFIX + name) + "='Y'";
		
		if (dataType.equals("DECIMAL")) {
			// Two wider than the precision, the same width as the export cast; precision 10 gives
			// DECIMAL EXTERNAL(12).
			controlLine = "DECIMAL EXTERNAL("+(precision+2)+")"+nullif;
		} else if (dataType.equals("BYTEINT")) {
			controlLine = "INTEGER(1)" + nullif;
		} else if (dataType.equals("SMALLINT")) {
			controlLine = "INTEGER(2)" + nullif;
		} else if (dataType.equals("INTEGER")) {
			controlLine = "INTEGER(4)"+nullif;
		} else if (dataType.equals("BIGINTEGER")) {
			controlLine = "DECIMAL EXTERNAL(21)"+nullif;	
		} else if (dataType.equals("REAL")) {
			controlLine = "DOUBLE"+nullif;
		} else if (dataType.equals("DATE")) {
			controlLine = "CHAR(10)"+nullif+" \"TO_DATE(:"+name+",  'YYYY-MM-DD')\"";
		} else if (dataType.equals("ANSITIME")) {
			controlLine = "CHAR(15)"+nullif+" \"TO_TIMESTAMP(:"+name+",  'HH24:MI:SS.FF6')\"";
		} else if (dataType.equals("ANSITIMEWITHTIMEZONE")) {
			controlLine = "CHAR(21)"+nullif+" \"TO_TIMESTAMP_TZ(:"+name+",  'HH24:MI:SS.FF6TZH:TZM')\"";
		} else if (dataType.equals("TIMESTAMPWITHOUTTIMEZONE")) {
			controlLine = "CHAR(26)"+nullif+" \"TO_TIMESTAMP(:"+name+",  'YYYY-MM-DD HH24:MI:SS.FF6')\"";
	    } else if (dataType.equals("TIMESTAMPWITHTIMEZONE")) {
			controlLine= "CHAR(31)"+nullif+" \"TO_TIMESTAMP_TZ(:"+name+",  'YYYY-MM-DD HH24:MI:SS.FF6TZH:TZM')\"";
	    } else if (dataType.equals("DAY") || dataType.equals("DAYHOUR") || dataType.equals("DAYMINUTE") || dataType.equals("DAYSECOND")) {
			// Width is precision plus 10, plus scale+1 when scale is positive. Precision 2 and
			// scale 6 give 2+10+7, that is CHAR(19).
			controlLine = "CHAR("+(precision+10+(scale>0?scale+1:0))+")"+nullif;
	    } else if (dataType.equals("HOUR") || dataType.equals("HOURMINUTE") || dataType.equals("HOURSECOND")) {
	            int prec;
				switch (precision) {
				case 3:
					prec = 2;
					break;
				case 4:
					prec = 3;
					break;
				default:
					prec = 1;
				}
	    		// Uses the same 3→2, 4→3, else 1 mapping as the export side, so the widths agree
	    		// with the DAY(prec) cast.
	    		controlLine = "CHAR("+(prec+10+(scale>0?scale+1:0))+")"+nullif;
	    } else if (dataType.equals("MINUTE") || dataType.equals("MINUTETOSECOND") || dataType.equals("SECOND")) {
	    	// 11 equals the DAY formula with a day precision of 1, which matches the DAY(1) export
	    	// cast. Scale 6 gives CHAR(18).
	    	controlLine = "CHAR("+(11+(scale>0?scale+1:0))+")"+nullif;
	    } else if (dataType.equals("YEAR") || dataType.equals("YEARMONTH")) {
	    	// Precision 2 gives CHAR(6).
	    	controlLine = "CHAR("+(precision+4)+")"+nullif;
	    } else if (dataType.equals("MONTH")) {
			Integer prec;
			switch (precision) {
			case 3:
				prec = 2;
				break;
			case 4:
				prec = 3;
				break;
			default:
				prec = 1;
			}
			controlLine = "CHAR(" + (prec+4) +")" + nullif;
	    } else if (dataType.equals("BYTELARGEOBJECT") ||
				   dataType.equals("CHARLARGEOBJECTLATIN") ||
				   dataType.equals("CHARLARGEOBJECTGRAPHIC") ||
				   dataType.equals("CHARLARGEOBJECTUNICODE") ||
				   dataType.equals("CHARLARGEOBJECTKANJI1") ||
				   dataType.equals("CHARLARGEOBJECTKANJISJIS")) {
	    	controlLine = "LOBFILE(" + name + "_FILE) TERMINATED BY EOF" + nullif;
	    } else if (dataType.equals("BYTEFIXED")) {
	    	controlLine = "RAW("+ precision +")" + nullif;		
	    } else if (dataType.equals("BYTEVARYING")) {
	    	controlLine = "VARRAWC(10," + precision + ")" + nullif;		    		    	
	    } else if (dataType.equals("CHARFIXEDLATIN")) {	    	
	    	controlLine = "CHAR(" + precision + ")" + nullif;
		} else if (dataType.equals("CHARFIXEDGRAPHIC")		|| 
				dataType.equals("CHARFIXEDUNICODE")) {
			// Integer division halves the stored precision, so 20 gives CHAR(10) and 21 gives
			// CHAR(10) as well.
			controlLine = "CHAR(" + (precision/2)+ ")" + nullif;
		} else if (dataType.equals("CHARFIXEDKANJI1")		||
				dataType.equals("CHARFIXEDKANJISJIS")) {
			controlLine = "CHAR(" + precision + ")" + nullif;
	    } else if (dataType.equals("CHARVARYINGLATIN")) {
	    	// Every varying character type reads a 6-digit length prefix before the data, whatever
	    	// its precision.
	    	controlLine = "VARCHARC(6)" + nullif;
		} else if (dataType.equals("CHARVARYINGGRAPHIC") ||
				dataType.equals("CHARVARYINGUNICODE") ||
				dataType.equals("CHARVARYINGKANJI1") ||
				dataType.equals("CHARVARYINGKANJISJIS"))
			controlLine = "VARCHARC(6)" + nullif;
	    else {		    	
	    	// An unmatched type yields a visible XXX(type)XXX marker in the control text instead
	    	// of an exception.
	    	controlLine = "XXX(" + dataType + ")XXX";
	    	System.out.println("UNHANDLED TYPE " + dataType + nullif);
	    }		
				    
		return controlLine;	    
	}

	/**
	 * Loads the "OfflineCapturer" group at most once per instance; later calls return at once.
	 */
	protected void loadTemplates()
	  {
	    if (this.m_templateGroup == null) {
	      // Both registrations are static on StringTemplateGroup, so they apply process-wide and
	      // not only to this instance.
	      StringTemplateGroup.registerGroupLoader(new CommonGroupLoader("oracle/dbtools/migration/workbench/plugin/teradata/templates", null));
	      StringTemplateGroup.registerDefaultLexer(AngleBracketTemplateLexer.class);
	      
	      this.m_templateGroup = StringTemplateGroup.loadGroup("OfflineCapturer");
	    }
	  }

	/**
	 * Emits one command-script line that runs convertdata.jar with the .csv, .exp and .dat paths
	 * in that order.
	 */
	@Override
	public void postProcessTableData(Teradata12Offline3rdPartyPrintStream stream, String  tablename) throws Exception {
		// The same base name as getDataExportCommmand gives the .exp file.
		String fileName = dataFileBaseName(tablename);
		// The paths are joined with the local File.separator, while the export side writes "data/"
		// with a forward slash.
		stream.println(Teradata12Offline3rdPartyPrintStream.CHANNEL_CMD_SCRIPT + "java -jar convertdata.jar " + 
									"data" + File.separator +  fileName + ".csv " +
									"data" + File.separator +  fileName + ".exp " +
									"data" + File.separator +  fileName + ".dat");
	}

}
