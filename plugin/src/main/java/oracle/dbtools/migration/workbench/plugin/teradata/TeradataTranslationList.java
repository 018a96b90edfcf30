package oracle.dbtools.migration.workbench.plugin.teradata;

import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.MdTrigger;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.migration.convert.ObjectTranslationList;

/**
 * The captured objects whose Teradata SQL goes to the translator: those stored with TERADATALANG
 * and native SQL.
 */
public class TeradataTranslationList extends ObjectTranslationList {
  /**
   * Teradata13ConverterTest expects exactly these three types, in this order.
   */
  public TeradataTranslationList() {
    add(MdView.class);
    add(MdStoredProgram.class);
    add(MdTrigger.class);
  }
}
