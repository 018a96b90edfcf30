/*
 * Stand-in for the host workbench's parser factory. The Teradata SQL translator is a separate program that is not
 * rebuilt here: the translator this gives leaves the SQL as it is and says so in a leading comment.
 */
package oracle.dbtools.migration.parser;

import oracle.dbtools.migration.translation.api.ITranslator;

public class ParserFactory {
  public static ITranslator getParser(final String parserClassName) {
    return new ITranslator() {
      public String translate(String sql) {
        return "/* not translated: " + parserClassName + " is not available (stand-in) */\n" + sql;
      }
    };
  }
}
