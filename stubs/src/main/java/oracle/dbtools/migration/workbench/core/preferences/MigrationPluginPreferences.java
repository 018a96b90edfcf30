/* Stand-in for the host workbench's plug-in preference page type. */
package oracle.dbtools.migration.workbench.core.preferences;

public interface MigrationPluginPreferences {
}
