package oracle.dbtools.migration.workbench.plugin;

/**
 * Callback used by export states to name and quote loader fields.
 */
public interface TeradataMachine
{
  /**
   * Shortens a generated name; both FastExport and control-file code call it so their names agree.
   */
  public abstract String trunk30(String name);

  /**
   * @param str a string with maybe blanks that need quoting
   * @return the resulting string.
   */
  public abstract String quote(final String str);

}
