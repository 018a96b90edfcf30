/* Stand-in for the host workbench's convert step: a converted copy of the captured model, as the host makes it. */
package oracle.dbtools.migration.convert;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.SqlObject;
import oracle.dbtools.migration.translation.api.ITranslator;
import oracle.dbtools.migration.workbench.core.AbstractMigrationPlugin;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ModelConverter {
  /**
   * Maps each column type through the plug-in's data type map, applies the default value rules, runs the
   * converter for each object that carries one of its property keys and translates the SQL of the objects it names.
   */
  public static PersistenceManager convert(AbstractMigrationPlugin plugin, PersistenceManager captured)
      throws ConvertException {
    Converter converter = plugin.getConverter();
    PersistenceManager converted = captured.copy();
    Map<String, String> defaults = readDefaultRules(converter.getDefaultValueMappingXML());
    for (MdColumn col : converted.getObjects(MdColumn.class, null)) {
      Element map = plugin.getDataTypeMap().get(col.getColumnType());
      if (map != null) {
        col.setColumnType(map.getAttribute("target"));
        col.setPrecision(size(map.getAttribute("precision"), col.getPrecision()));
        col.setScale(size(map.getAttribute("scale"), col.getScale()));
      }
      String rule = col.getDefaultValue() == null ? null : defaults.get(col.getDefaultValue().trim().toUpperCase());
      if (rule != null) {
        col.setDefaultValue(rule);
      }
    }
    for (PersistableObject o : converted.getObjects(PersistableObject.class, null)) {
      for (String key : converter.getPropertyKeyList()) {
        if (o.getProperty(key) != null) {
          converter.convertObject(o, key, converted);
        }
      }
    }
    ITranslator translator = converter.getPlaformTranslator();
    for (Class<? extends SqlObject> type : converter.getSupportedTranslationObjects().getObjectTypes()) {
      for (SqlObject o : converted.getObjects(type, null)) {
        if (o.getNativeSql() != null) {
          o.setNativeSql(translator.translate(o.getNativeSql()));
        }
      }
    }
    return converted;
  }

  /** Absent keeps the value, "none" clears it, a number replaces it. */
  private static Integer size(String attribute, Integer value) {
    if (attribute.isEmpty()) {
      return value;
    }
    return attribute.equals("none") ? null : Integer.valueOf(attribute);
  }

  private static Map<String, String> readDefaultRules(String resource) throws ConvertException {
    Map<String, String> rules = new HashMap<String, String>();
    try (InputStream in = ModelConverter.class.getResourceAsStream(resource)) {
      NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("rule");
      for (int i = 0; i < list.getLength(); i++) {
        Element rule = (Element) list.item(i);
        rules.put(rule.getAttribute("source").toUpperCase(), rule.getAttribute("target"));
      }
    } catch (Exception e) {
      throw new ConvertException("Cannot read " + resource + ": " + e);
    }
    return rules;
  }
}
