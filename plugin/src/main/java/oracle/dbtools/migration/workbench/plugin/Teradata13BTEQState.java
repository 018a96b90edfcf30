package oracle.dbtools.migration.workbench.plugin;

import oracle.dbtools.metadata.persistence.MdColumn;

/*
 * WARNING: class is Package local so any utilisation of this class should be
 * made in the context of the Teradata13Plugin class itself.
 * 
 */
class Teradata13BTEQState extends Teradata12BTEQState {
  public Teradata13BTEQState(TeradataMachine machine) {
    super (machine);
  }
  
  /**
   * Given MdColumn (column) object build the line that SqlLoader uses to describe
   * the column.
   *
   * Implement any functionality over-riding implementation in TeradataPlugin class.
   *
   * @param machineContext delegate TeradataPlugin instance, for broad client context
   * @param typeSource column supplying the type and nullability
   * @param col column supplying the name
   * @return column definition string to place in the sqlldr control file
   */
  public String formatSQLLoaderColumn(TeradataMachine machineContext, MdColumn typeSource, MdColumn col) {
    // The name is taken from col, but the type and nullability come from typeSource.
    String typeString = "";
    String colName = col.getColumnName();
    boolean maybeNull = typeSource.getNullableFlag();
    String colType = typeSource.getColumnType();
    
    // If the column can have nulls prefix its original type with a NULLIF
    // and a corresponding FILLER column
    String header = "";
    
    if ( maybeNull ) {
      // The generated filler name must match the one built by maybeQuoteSqlldrFieldReference,
      // which also uses trunk30 and the NL_ prefix. The row is null when that field holds 'Y'.
      header = " NULLIF " + machineContext.trunk30(Teradata12Plugin.NULLIF_FILLER_PREFIX + colName) + "='Y'";
    }
    // Handle each Teradata column type we support
    if ( colType.equals("PERIODDATE")) {
      // The Period types are loaded as CHAR(64), matching the CHAR(64) cast in getColumnPattern.
      typeString = "CHAR(" + Teradata13Plugin.PERIOD_LENGTH + ")" + header;
    } else if ( colType.equals("PERIODTIMESTAMPWITHTIMEZONE")) {
      typeString = "CHAR(" + Teradata13Plugin.PERIOD_LENGTH + ")" + header;
    } else if ( colType.equals("PERIODTIMESTAMP")) {
      typeString = "CHAR(" + Teradata13Plugin.PERIOD_LENGTH + ")" + header;
    } else if ( colType.equals("PERIODTIME")) {
      typeString = "CHAR(" + Teradata13Plugin.PERIOD_LENGTH + ")" + header;
    } else if ( colType.equals("PERIODTIMEWITHTIMEZONE")) {
      typeString = "CHAR(" + Teradata13Plugin.PERIOD_LENGTH + ")" + header;
    } else if ( colType.equals("MBR")) {
      typeString = "VARCHARC(6)" + header;
    } else if ( colType.equals("ST_GEOMETRY")) {
      String prefixFillerName = machineContext.trunk30(Teradata12Plugin.GEO_BOUNDFILLER_PREFIX + col.getColumnName());
      // ST_GEOMETRY builds its value from the GEO_ bound filler. No NULLIF header is added, even
      // for nullable columns.
      typeString = "EXPRESSION \"SDO_GEOMETRY(:" + prefixFillerName +")\"";
    } else {
      // Types not listed here fall back to the Teradata 12 formatting.
      return super.formatSQLLoaderColumn(machineContext, typeSource, col);
    }
    return typeString;
  }
  
  /**
   * Build a string used as an expression in column select in a Teradata Select,
   * to account of Teradata idiosyncracies in reading Period and other special
   * Teradata types.
   *
   * @param colName
   * @param colType
   * @param length (precision)
   * @param scale
   * @return expression to use for column in Select statement, for the column 'colName'
   */
  @Override
  public String getColumnPattern(String colName, String colType, int length, int scale) {
    String typeString = "";
    // Handle each Teradata column type we support
    if ( colType.equals("PERIODDATE")) {
      // The CAST widths must match the sqlldr field types: CHAR(64) for Period types,
      // VARCHAR(32000) for ST_GEOMETRY and VARCHAR(256) for MBR.
      typeString = "CAST(\"" + colName + "\" AS CHAR(" + Teradata13Plugin.PERIOD_LENGTH + "))";
    } else if ( colType.equals("PERIODTIMESTAMPWITHTIMEZONE") ) {
      typeString = "CAST(\"" + colName + "\" AS CHAR(" + Teradata13Plugin.PERIOD_LENGTH + "))";
    } else if ( colType.equals("PERIODTIMESTAMP") ) {
      typeString = "CAST(\"" + colName + "\" AS CHAR(" + Teradata13Plugin.PERIOD_LENGTH + "))";
    } else if ( colType.equals("PERIODTIME") ) {
      typeString = "CAST(\"" + colName + "\" AS CHAR(" + Teradata13Plugin.PERIOD_LENGTH + "))";
    } else if ( colType.equals("PERIODTIMEWITHTIMEZONE") ) {
      typeString = "CAST(\"" + colName + "\" AS CHAR(" + Teradata13Plugin.PERIOD_LENGTH + "))";
    } else if ( colType.equals("ST_GEOMETRY") ) {
      typeString = "CAST(\"" + colName + "\" AS VARCHAR(32000))";
    } else if ( colType.equals("MBR") ) {
      typeString = "CAST(\"" + colName + "\" AS VARCHAR(" + Teradata13Plugin.MBR_LENGTH + "))";
    } else {
      typeString = super.getColumnPattern(colName, colType, length, scale);
    }
    return typeString;
  }
}
