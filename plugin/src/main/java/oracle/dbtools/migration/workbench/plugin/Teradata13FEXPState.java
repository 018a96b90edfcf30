/*
 * Teradata 13 column types that the version 12 state does not handle are mapped here to two
 * matching pieces of text. getColumnPattern builds the SELECT expression that exports each column
 * as text, and formatSQLLoaderColumn builds the SQL*Loader field spec that reads that text back.
 * The PERIOD types and MBR are exported as a trimmed CAST to text, with NULL turned into an empty
 * string. ST_GEOMETRY is exported empty and rebuilt through an expression. Every other type falls
 * through to the superclass.
 */
package oracle.dbtools.migration.workbench.plugin;

import oracle.dbtools.metadata.persistence.MdColumn;

class Teradata13FEXPState extends Teradata12FEXPState
{
  /**
   * Taken from Teradata13Plugin; the CAST in getColumnPattern and the CHAR field in the loader
   * control file must use the same width.
   */
  static final int PERIOD_LENGTH = Teradata13Plugin.PERIOD_LENGTH;
  static final int MBR_LENGTH = Teradata13Plugin.MBR_LENGTH;
 
  public Teradata13FEXPState(TeradataMachine machine)
  {
    super(machine);
  }
  
  /**
   * The NULLIF clause depends on the source column's nullability. It names a filler field built by
   * trunk30 from the prefix and the target column name, so it must match the filler the plugin
   * declares. For a nullable PERIODDATE with PERIOD_LENGTH 64, the result is "CHAR(64) NULLIF
   * <filler>='Y'".
   */
  public String formatSQLLoaderColumn(TeradataMachine machine, MdColumn srcCol, MdColumn col)
  {
    String ret = "";
    String columnName = col.getColumnName();
    boolean nullable = srcCol.getNullableFlag();
    String dataType = srcCol.getColumnType();
    String nullif = "";
    if (nullable)
      nullif = " NULLIF " + machine.trunk30(Teradata12Plugin.NULLIF_FILLER_PREFIX + columnName) + "='Y'";
    if (dataType.equals("PERIODDATE"))
    {
      ret = "CHAR(" + PERIOD_LENGTH + ")" + nullif;
      return ret;
    }
    if (dataType.equals("PERIODTIMESTAMPWITHTIMEZONE"))
    {
      ret = "CHAR(" + PERIOD_LENGTH + ")" + nullif;
      return ret;
    }
    if (dataType.equals("PERIODTIMESTAMP"))
    {
      ret = "CHAR(" + PERIOD_LENGTH + ")" + nullif;
      return ret;
    }
    if (dataType.equals("PERIODTIME"))
    {
      ret = "CHAR(" + PERIOD_LENGTH + ")" + nullif;
      return ret;
    }
    if (dataType.equals("PERIODTIMEWITHTIMEZONE"))
    {
      ret = "CHAR(" + PERIOD_LENGTH + ")" + nullif;
      return ret;
    }
    if(dataType.equals("MBR"))
    {
      ret = "VARCHARC(6)" + nullif;
      return ret;
    }
    // ST_GEOMETRY gets no NULLIF. Its value comes from the bound filler that
    // maybeQuoteSqlldrFieldReference declares under the same trunk30 name, wrapped in
    // SDO_GEOMETRY.
    if(dataType.equals("ST_GEOMETRY"))
    {
        String geoColumn = machine.trunk30(Teradata12Plugin.GEO_BOUNDFILLER_PREFIX + col.getColumnName());
        ret = "EXPRESSION \"SDO_GEOMETRY(:" + geoColumn + ")\"";
      return ret;
    }
    return super.formatSQLLoaderColumn(machine, srcCol, col);
  }
  /**
   * For column P of type PERIODDATE, the result is case when "P" is null then '' else
   * trim(CAST("P" AS CHAR(64))) end. The trim strips the padding from the fixed-width cast.
   */
  public String getColumnPattern(String colname, String type, int precision, int scale){
    String ret = "";
    if (type.equals("PERIODDATE")){
    	String tmp = "CAST(\"" + colname + "\" AS CHAR(" + PERIOD_LENGTH + "))";
    	ret = "case when \"" + colname + "\" is null then '' else trim(" + tmp + ") end";
    }
    else if (type.equals("PERIODTIMESTAMPWITHTIMEZONE")){
    	String tmp = "CAST(\"" + colname + "\" AS CHAR(" + PERIOD_LENGTH + "))";
    	ret = "case when \"" + colname + "\" is null then '' else trim(" + tmp + ") end";
    }
    else if (type.equals("PERIODTIMESTAMP")){
    	String tmp = "CAST(\"" + colname + "\" AS CHAR(" + PERIOD_LENGTH + "))";
    	ret = "case when \"" + colname + "\" is null then '' else trim(" + tmp + ") end";
    }
    else if (type.equals("PERIODTIME")){
    	String tmp = "CAST(\"" + colname + "\" AS CHAR(" + PERIOD_LENGTH + "))";
    	ret = "case when \"" + colname + "\" is null then '' else trim(" + tmp + ") end";
    }
    else if (type.equals("PERIODTIMEWITHTIMEZONE")){
    	String tmp = "CAST(\"" + colname + "\" AS CHAR(" + PERIOD_LENGTH + "))";
    	ret = "case when \"" + colname + "\" is null then '' else trim(" + tmp + ") end";
    }
    else if (type.equals("ST_GEOMETRY")){
      // ST_GEOMETRY is always exported as an empty string.
      ret = "''";
    }
    else if (type.equals("MBR")){
    	String tmp = "CAST(\"" + colname + "\" AS VARCHAR(" + MBR_LENGTH + "))";
    	ret = "case when \"" + colname + "\" is null then '' else trim(" + tmp + ") end";
     }
    else{
    	ret =  super.getColumnPattern(colname, type, precision, scale);
    }
    return ret;
  }

	
}
