/*
 * Offline capturer for Teradata 13 that builds on the version-12 one. The constructor adds graphic
 * and period type codes to the inherited name map and length-code map, with each period code using
 * PERIOD_LENGTH. mapTeradataType picks out the ST_GEOMETRY and MBR user-defined types and leaves
 * every other type to the superclass. Generated files are taken from the version-13 resource
 * folder.
 */
package oracle.dbtools.migration.workbench.plugin.teradata;

import oracle.dbtools.migration.workbench.plugin.Teradata13Plugin;

public class Teradata13OfflineCapturer extends Teradata12OfflineCapturer {

	public Teradata13OfflineCapturer() {

		typeMap.put("GF", "GRAPHIC");
		typeMap.put("GV", "VARGRAPHIC");
		typeMap.put("PD", "PERIODDATE");
		typeMap.put("PM", "PERIODTIMESTAMPWITHTIMEZONE");
		typeMap.put("PS", "PERIODTIMESTAMP");
		typeMap.put("PT", "PERIODTIME");
		typeMap.put("PZ", "PERIODTIMEWITHTIMEZONE");

		// These length codes are kept per raw type code, in parallel with the type names above.
		m_typeLenCodeMap.put("GF", 0);
		m_typeLenCodeMap.put("GV", -8);
		m_typeLenCodeMap.put("PD", Teradata13Plugin.PERIOD_LENGTH);
		m_typeLenCodeMap.put("PM", Teradata13Plugin.PERIOD_LENGTH);
		m_typeLenCodeMap.put("PS", Teradata13Plugin.PERIOD_LENGTH);
		m_typeLenCodeMap.put("PT", Teradata13Plugin.PERIOD_LENGTH);
		m_typeLenCodeMap.put("PZ", Teradata13Plugin.PERIOD_LENGTH);

	}

	@Override
	protected String mapTeradataType(String fieldTypeStr, String canonicalTypeStr, String udtName) {

		// Only a UT field with a non-null UDT name of exactly ST_GEOMETRY or MBR is mapped here;
		// names are case-sensitive, so "mbr" falls through to the superclass.
		if (fieldTypeStr != null && fieldTypeStr.equals("UT") && udtName != null) {
			if (udtName.equals("ST_GEOMETRY")) {
				return "ST_GEOMETRY";
			} else if (udtName.equals("MBR")) {
				return "MBR";
			}
		}
		return super.mapTeradataType(fieldTypeStr, canonicalTypeStr, udtName);
	}
	
	@Override
	protected String getFilesToWritePath(){
		return "/oracle/dbtools/migration/teradata/offline/resources13/";
	}


}
