/*
 * Converts captured Teradata 13 objects by handling the column tags that the version-13 capturer
 * attaches. getPropertyKeyList names the tags this converter answers to. For each tag,
 * convertObject rewrites the MdColumn in place and wraps it in a TeraConvertResult, and any other
 * tag or object is passed to the version-12 converter. Default-value mapping rules come from a
 * version-13 XML resource.
 */
package oracle.dbtools.migration.workbench.plugin.teradata;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.convert.ConvertException;
import oracle.dbtools.migration.convert.ConvertResult;
import oracle.dbtools.migration.workbench.plugin.Teradata13Plugin;

public class Teradata13Converter extends Teradata12Converter {

	@Override
	public String[] getPropertyKeyList() {

		return new String[] {
				"TERADATA_CHECKCONSTRAINT",
				"TERADATA_PERIOD_COLUMN", "TERADATA_ST_GEOMETRY_COLUMN", "TERADATA_MBR_COLUMN",  "TERADATA_CHECK_TIME_DEFAULT", "TERADATA_CHECK_TIMESTAMP_DEFAULT", "TERADATA_CHECK_DATE_DEFAULT" };
	}
		
	@Override
	public ConvertResult convertObject(PersistableObject po, String propName, PersistenceManager pm) throws ConvertException {
		// The capturer stored scale 0 for period columns; here scale is cleared to null and
		// precision is reset to PERIOD_LENGTH.
		if (propName.equals("TERADATA_PERIOD_COLUMN") && po instanceof MdColumn) {
			MdColumn col = (MdColumn) po;
			col.setPrecision(Teradata13Plugin.PERIOD_LENGTH);
			col.setScale(null);
			return new TeraConvertResult(col);
		}
		else if (propName.equals("TERADATA_ST_GEOMETRY_COLUMN") && po instanceof MdColumn) {
			MdColumn col = (MdColumn) po;
			col.setColumnType("SDO_GEOMETRY");
			return new TeraConvertResult(col);
		}
		else if (propName.equals("TERADATA_MBR_COLUMN") && po instanceof MdColumn) {
			MdColumn col = (MdColumn) po;
			col.setColumnType("VARCHAR2");
			return new TeraConvertResult(col);
		}
		else {
			return super.convertObject(po, propName, pm);
		}					
	}


	@Override
	public String getDefaultValueMappingXML() {
		
		return "/oracle/dbtools/migration/workbench/plugin/teradata/Teradata13DefaultValuesMappingRules.xml";
	}
}
