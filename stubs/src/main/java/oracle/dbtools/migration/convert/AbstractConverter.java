/* Stand-in for the host workbench's converter base. */
package oracle.dbtools.migration.convert;

public abstract class AbstractConverter implements Converter {
}
