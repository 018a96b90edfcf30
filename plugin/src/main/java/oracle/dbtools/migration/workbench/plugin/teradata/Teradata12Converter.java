/*
 * Supplies the Teradata-specific settings that AbstractConverter asks for: the parser class name,
 * the resource holding the default-value mapping rules, the emulation package name and the
 * translation list. It also applies four keyed fix-ups in convertObject. Each key that
 * getPropertyKeyList returns selects one branch. A branch that applies changes the passed object
 * in place and wraps that same object in a TeraConvertResult; otherwise convertObject returns
 * null.
 */
package oracle.dbtools.migration.workbench.plugin.teradata;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.convert.AbstractConverter;
import oracle.dbtools.migration.convert.ConvertException;
import oracle.dbtools.migration.convert.ConvertResult;
import oracle.dbtools.migration.convert.ObjectTranslationList;
import oracle.dbtools.migration.parser.ParserFactory;
import oracle.dbtools.migration.translation.api.ITranslator;

// Converter for Teradata metadata, rewriting check constraints
// and time/timestamp/date column defaults for Oracle
public class Teradata12Converter extends AbstractConverter {

  public Teradata12Converter() {
		super();
	}

	public ITranslator getPlaformTranslator()
  {
    return ParserFactory.getParser("oracle.dbtools.migration.teradata.parser.TeradataParserMain");
  }

  public String getDefaultValueMappingXML()
  {
    return "/oracle/dbtools/migration/workbench/plugin/teradata/Teradata12DefaultValuesMappingRules.xml";
  }

  /**
   * These four keys are exactly the tranKey values that convertObject tests for, so a key added
   * here without a matching branch there always produces null.
   */
  public String[] getPropertyKeyList()
  {
    final String[] keyList = {"TERADATA_CHECKCONSTRAINT", "TERADATA_CHECK_TIME_DEFAULT", "TERADATA_CHECK_TIMESTAMP_DEFAULT", "TERADATA_CHECK_DATE_DEFAULT"};

    return keyList;
  }

  /**
   * Returns null when the key is unknown, the object is the wrong type, the default value is null
   * or the pattern fails. The keys are distinct, so at most one branch can fire per call.
   */
  public ConvertResult convertObject(PersistableObject o, String tranKey, PersistenceManager nameSpacePersistMgr) throws ConvertException
  {
    // do pre-processing
    if (tranKey.equals("TERADATA_CHECKCONSTRAINT")) {
      if (o instanceof MdConstraint) {
        MdConstraint constraint = (MdConstraint) o;
        constraint.getLanguage();
        // Only the language tag is changed here; this method does not rewrite the constraint's
        // text.
        constraint.setLanguage("OracleSQL");
        return new TeraConvertResult(constraint);
      }
    }

    // TERADATA_CHECK_TIME_DEFAULT = "Current Time(X)" to "systimestamp"
    if (tranKey.equals("TERADATA_CHECK_TIME_DEFAULT")) {
      if (o instanceof MdColumn) {
        MdColumn column = (MdColumn)o;
        String exp = column.getDefaultValue();
        if (exp != null) {
          String lowercaseExp = exp.toLowerCase();
          // matches needs the whole string, so "CURRENT TIME(0)" lower-cases to "current time(0)"
          // and becomes SYSTIMESTAMP. "current time" with no precision, or with trailing text, is
          // left as it is.
          if (lowercaseExp.matches("current time\\((\\p{Digit})+\\)")) {
            column.setDefaultValue("SYSTIMESTAMP");
            return new TeraConvertResult(column);
          }
        }
      }
    }

    if (tranKey.equals("TERADATA_CHECK_TIMESTAMP_DEFAULT")) {
      if (o instanceof MdColumn) {
        MdColumn column = (MdColumn) o;
        String exp = column.getDefaultValue();
        if (exp != null) {
          String lowercaseExp = exp.toLowerCase();
          // Same rule with a precision, for example "Current Timestamp(6)" becomes SYSTIMESTAMP.
          if (lowercaseExp.matches("current timestamp\\((\\p{Digit})+\\)")) {
            column.setDefaultValue("SYSTIMESTAMP");
            return new TeraConvertResult(column);
          }
        }
      }
    }

    if (tranKey.equals("TERADATA_CHECK_DATE_DEFAULT")) {
      if (o instanceof MdColumn) {
        MdColumn column = (MdColumn) o;
        String exp = column.getDefaultValue();
        if (exp != null) {
          String lowercaseExp = exp.toLowerCase();
          // Case is ignored by lower-casing, but the whole value must be exactly "date": "DATE"
          // becomes SYSDATE, while "date - 1" does not.
          if (lowercaseExp.matches("date")) {
            column.setDefaultValue("SYSDATE");
            return new TeraConvertResult(column);
          }
        }
      }
    }


    // do nothing
    return null;
  }

  /**
   * Returns the same, already modified object as the original, with no derived objects and no
   * ordering requirement.
   */
  protected static class TeraConvertResult implements ConvertResult
  {
    PersistableObject original = null;

    public TeraConvertResult (PersistableObject o){
      original = o;
    }

    public PersistableObject getOriginal()
    {
      return original;
    }

    public PersistableObject[] getDerivedObjects()
    {
      return null;
    }
    public boolean maintainOrder()
    {
      return false;
    }
  }

  public String getEmulationPkgName () {
  return "teradata_utilities";
  }

  public ObjectTranslationList getSupportedTranslationObjects()
  {
    return new TeradataTranslationList();
  }
}
