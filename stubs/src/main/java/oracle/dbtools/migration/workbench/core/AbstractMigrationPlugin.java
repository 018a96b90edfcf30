/* Stand-in for the host workbench's plug-in base: loads the plug-in's data type map and moves data online. */
package oracle.dbtools.migration.workbench.core;

import java.io.InputStream;
import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.dbtools.migration.datamove.DataMoveMarshal;
import oracle.dbtools.migration.datamove.online.DataMoveAudience;
import oracle.dbtools.migration.datamove.online.DataMoveDrone;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class AbstractMigrationPlugin implements MigrationPlugin {
  private final Map<String, Element> dataTypeMap = new LinkedHashMap<String, Element>();

  protected abstract String getSupportedMapsXMLFileName();

  /** Reads the data type map: one map element a source type, with its target and optional precision and scale. */
  public void initialize() {
    dataTypeMap.clear();
    try (InputStream in = getClass().getResourceAsStream(getSupportedMapsXMLFileName())) {
      NodeList maps = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("map");
      for (int i = 0; i < maps.getLength(); i++) {
        Element map = (Element) maps.item(i);
        dataTypeMap.put(map.getAttribute("source"), map);
      }
    } catch (Exception e) {
      throw new IllegalStateException("Cannot read " + getSupportedMapsXMLFileName(), e);
    }
  }

  /** Source type name to its map element; empty before initialize. */
  public Map<String, Element> getDataTypeMap() {
    return dataTypeMap;
  }

  public DataMoveDrone getDataMoveDrone(String sourceTableName, DataMoveMarshal marshal, Connection sourceConnection,
      Connection targetConnection, Quoter quoter, StatementProvider descriptor, boolean qualifyNames,
      int insertBatchCount, DataMoveAudience audience, boolean rawCopy) {
    return new DataMoveDrone(sourceTableName, marshal, sourceConnection, targetConnection, quoter, descriptor,
        qualifyNames, insertBatchCount, audience, rawCopy);
  }
}
