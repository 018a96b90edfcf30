/* Stand-in for the host workbench's query helpers of the online capture. */
package oracle.dbtools.migration.capture;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

public class QueryCapture {
  public static CloseableResultSet issueSQL(String sql, Connection conn, CaptureContext context) throws SQLException {
    return new CloseableResultSet(conn.createStatement().executeQuery(sql));
  }

  /** Stores the schema named by column 1 under the context's catalog. */
  public static void processSchemaRow(ResultSet rs, MigrationStorer storer, CaptureContext context)
      throws SQLException, PersistenceException {
    MdSchema schema = new MdSchema((DBObjectId) context.getContextVariable("CATALOGID"));
    schema.setName(rs.getString(1).trim());
    store(schema, "MD_SCHEMAS", schema.getName(), storer, context);
  }

  /** Stores the table named by column 1 under the context's schema. */
  public static void processTableRow(ResultSet rs, MigrationStorer storer, CaptureContext context)
      throws SQLException, PersistenceException {
    String name = rs.getString(1).trim();
    MdTable table = new MdTable((DBObjectId) context.getContextVariable("SCHEMAID"), name,
        context.getContextVariable("SCHEMA") + "." + name);
    store(table, "MD_TABLES", name, storer, context);
  }

  private static void store(PersistableObject o, String type, String name,
      MigrationStorer storer, CaptureContext context) throws PersistenceException {
    CaptureEvent event = new CaptureEvent(3, type, name);
    context.getAudience().fireListeners(event);
    storer.storeObject(o);
    event.setEventId(4);
    context.getAudience().fireListeners(event);
  }
}
