/*
 * Offline print stream for Teradata 13 that works as in version 12 but points at the version-13
 * convertdata.jar resource.
 */
package oracle.dbtools.migration.workbench.plugin.teradata;

public class Teradata13Offline3rdPartyPrintStream extends Teradata12Offline3rdPartyPrintStream{

	public Teradata13Offline3rdPartyPrintStream(String outPath, String dmpDataPath) {
		super(outPath, dmpDataPath);
	}

	@Override
	protected String getConvertDataJarPath(){
		return "/oracle/dbtools/migration/teradata/offline/resources13/convertdata.jar";
	}
}
