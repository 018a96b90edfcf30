package oracle.dbtools.migration.workbench.plugin;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.migration.workbench.plugin.teradata.Teradata12Offline3rdPartyPrintStream;

import org.antlr.stringtemplate.StringTemplate;

/**
 * Base export state holding the machine used for field naming.
 */
public abstract class TeradataState implements TeradataStateInterface
{
  protected TeradataMachine machine = null;
    
  public TeradataState(TeradataMachine machine){
	  this.machine = machine;
  }
  
  /**
   * Writes the control file for a table and then its post-processing; returns false on any
   * exception and true otherwise.
   */
  public boolean generateCtl
  (
    Teradata12Offline3rdPartyPrintStream out,
    String table,
    MdColumn cols[],
    String queryString,
    StringTemplate control_template
  )
  {
    System.out.println("generateCtl " + table);
    try
    {
		// The shared template is reset and refilled, so the lock stops two tables mixing their
		// attributes.
		synchronized ( control_template ) {
	    control_template.reset();
	    for (int x = 0; x<cols.length; x++){
	    	// Each call adds to the multi-valued "columndetails" attribute, in array order.
	    	control_template.setAttribute("columndetails", new ColumnDetails(cols[x]));
	    }
	    control_template.setAttribute("table",table);
	    // Lines tagged ":#:DATA:" carry the rendered control file in the output stream.
	    out.println(Teradata12Offline3rdPartyPrintStream.CHANNEL_TABLE_SCRIPT + control_template.toString());
		}
	    postProcessTableData(out, queryString);
    }
    catch(Exception e)
    {
      return false;      
    }
    return true;
  }
  
  abstract public void postProcessTableData(Teradata12Offline3rdPartyPrintStream out, String queryString) throws Exception;

  /**
   * The data file name without a trailing ".dat" (in any letter case), with spaces, slashes,
   * backslashes and '$' made '_': the base of the .exp, .csv and .dat names, so the unload script
   * and the convertdata line name the same files.
   */
  protected static String dataFileBaseName(String fileName) {
    if (fileName.toLowerCase().endsWith(".dat"))
      fileName = fileName.substring(0, fileName.length() - 4);
    return fileName.replaceAll(Teradata12Offline3rdPartyPrintStream.REPLACEALLSTRING, "_");
  }
  

  /**
   * Used for adapting the MDColumn object for column names within the template
   */
  protected static class ColumnDetails {
	  MdColumn col;
	  public ColumnDetails(MdColumn col){
		  this.col = col;
	  }
	  /**
	   * @return property of MdColumn by key TERADATA_DUMPLENDECODE
	   */
	  public String getLencode(){
		  return col.getProperty("TERADATA_DUMPLENDECODE");
	  }
	  /**
	   * @return column name
	   */
	  public String getName(){
		  return col.getColumnName();
	  }
	  /**
	   * @return column type
	   */
	  public String getType(){
		  return col.getColumnType();
	  }
	  /**
	   * @return column order
	   */
	  public Integer getOrder(){
		  return col.getColumnOrder();
	  }
	  /**
	   * @return precision if not null,
	   * 		the scale otherwise (0 if that is null too).
	   */
	  public Integer getPrecision(){
		  if (col.getPrecision() ==null)
			  return getScale();
		  return col.getPrecision();
	  }
	  
	  /**
	   * @return scale if not null
	   * 		0 otherwise.
	   * 
	   */
	  public Integer getScale(){
		  if (col.getScale() ==null)
			  return 0;
		  return col.getScale();
	  }

	  /**
	   * @return Nullable if not null
	   * 		N otherwise.
	   */
	  public String getNullable(){
		  return col.getNullable()==null? "N":col.getNullable();
	  }
  }
	  
}
