/* Stand-in for the host workbench's online data mover: selects the source rows and inserts them into the target. */
package oracle.dbtools.migration.datamove.online;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.migration.datamove.DataMoveMarshal;
import oracle.dbtools.migration.workbench.core.Quoter;
import oracle.dbtools.migration.workbench.core.StatementProvider;

public class DataMoveDrone implements Runnable {
  protected final String m_sourceTableName;
  protected final DataMoveMarshal m_marshal;
  protected final Connection m_sourceConnection;
  protected final Connection m_targetConnection;
  protected final Quoter m_quoter;
  protected final StatementProvider m_descriptor;
  protected final boolean m_qualifyNames;
  protected final int m_insertBatchCount;
  protected final DataMoveAudience m_audience;
  protected final boolean m_rawCopy;

  public DataMoveDrone(String sourceTableName, DataMoveMarshal marshal, Connection sourceConnection,
      Connection targetConnection, Quoter quoter, StatementProvider descriptor, boolean qualifyNames,
      int insertBatchCount, DataMoveAudience audience, boolean rawCopy) {
    m_sourceTableName = sourceTableName;
    m_marshal = marshal;
    m_sourceConnection = sourceConnection;
    m_targetConnection = targetConnection;
    m_quoter = quoter;
    m_descriptor = descriptor;
    m_qualifyNames = qualifyNames;
    m_insertBatchCount = insertBatchCount;
    m_audience = audience;
    m_rawCopy = rawCopy;
  }

  public void run() {
    doDataMove();
  }

  /** Reports the rows moved, or the failure, to the audience. */
  protected void doDataMove() {
    long rows = 0;
    MdColumn[] source = m_descriptor.getSourceColumns();
    MdColumn[] target = m_descriptor.getTargetColumns();
    StringBuilder select = new StringBuilder("SELECT ");
    String[] targetNames = new String[target.length];
    for (int i = 0; i < source.length; i++) {
      select.append(i > 0 ? ", " : "").append(
          m_rawCopy ? m_quoter.quote(source[i].getColumnName())
              : m_descriptor.getColumnSelectPattern(m_quoter.quote(source[i].getColumnName()), source[i]));
      targetNames[i] = target[i].getColumnName();
    }
    select.append(" FROM ").append(m_quoter.quote(m_sourceTableName));
    try (Statement st = m_sourceConnection.createStatement();
        ResultSet rs = st.executeQuery(select.toString());
        PreparedStatement insert = createInsertPreparedStatement(targetNames)) {
      while (rs.next()) {
        for (int i = 1; i <= targetNames.length; i++) {
          insert.setObject(i, rs.getObject(i));
        }
        insert.addBatch();
        if (++rows % m_insertBatchCount == 0) {
          insert.executeBatch();
          m_audience.report(m_sourceTableName, rows, null);
        }
      }
      insert.executeBatch();
      m_marshal.addRowsMoved(m_sourceTableName, rows);
      m_audience.report(m_sourceTableName, rows, null);
    } catch (SQLException e) {
      m_audience.report(m_sourceTableName, rows, e);
    }
  }

  protected PreparedStatement createInsertPreparedStatement(String[] targetColumnNames) throws SQLException {
    StringBuilder sql = new StringBuilder("INSERT INTO ").append(m_descriptor.getTargetTableName(m_qualifyNames))
        .append('(').append(String.join(", ", targetColumnNames)).append(") VALUES (");
    for (int i = 0; i < targetColumnNames.length; i++) {
      sql.append(i > 0 ? ", ?" : "?");
    }
    return m_targetConnection.prepareStatement(sql.append(')').toString());
  }
}
