/* Stand-in for the host workbench's converter interface: what the host calls on a plug-in's converter. */
package oracle.dbtools.migration.convert;

import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.translation.api.ITranslator;

public interface Converter {
  String[] getPropertyKeyList();

  ConvertResult convertObject(PersistableObject o, String key, PersistenceManager pm) throws ConvertException;

  String getDefaultValueMappingXML();

  ObjectTranslationList getSupportedTranslationObjects();

  ITranslator getPlaformTranslator();
}
