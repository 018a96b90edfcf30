/* Stand-in for the host workbench's column bean, inside a table. */
package oracle.dbtools.metadata.persistence;

public class MdColumn extends PersistableObject {
  private final String columnName;
  private final Integer columnOrder;
  private String columnType;
  private Integer precision;
  private Integer scale;
  private String nullable;
  private String defaultValue;

  public MdColumn(DBObjectId tableId, String columnName, int columnOrder) {
    super(tableId);
    this.columnName = columnName;
    this.columnOrder = columnOrder;
  }

  public DBObjectId getTableId() {
    return getContainerId();
  }

  public String getColumnName() {
    return columnName;
  }

  public Integer getColumnOrder() {
    return columnOrder;
  }

  public String getColumnType() {
    return columnType;
  }

  public void setColumnType(String columnType) {
    this.columnType = columnType;
  }

  public Integer getPrecision() {
    return precision;
  }

  public void setPrecision(Integer precision) {
    this.precision = precision;
  }

  public Integer getScale() {
    return scale;
  }

  public void setScale(Integer scale) {
    this.scale = scale;
  }

  public String getNullable() {
    return nullable;
  }

  public void setNullable(String nullable) {
    this.nullable = nullable;
  }

  public boolean getNullableFlag() {
    return "Y".equals(nullable);
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }
}
