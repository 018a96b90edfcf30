/* Stand-in for the host workbench's SQL translator interface. */
package oracle.dbtools.migration.translation.api;

public interface ITranslator {
  String translate(String sql);
}
