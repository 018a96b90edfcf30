package oracle.dbtools.migration.workbench.plugin.teradata;

import oracle.dbtools.migration.workbench.core.Quoter;
import oracle.dbtools.migration.workbench.plugin.TeradataMachine;

/**
 * Quotes Teradata identifiers for the host with the plugin's own rule, TeradataMachine.quote.
 */
public class TeradataQuoter implements Quoter {
  private final TeradataMachine machine;

  public TeradataQuoter(TeradataMachine machine) {
    this.machine = machine;
  }

  /**
   * All quoting rules live in TeradataMachine; for example, DB.T becomes "DB"."T".
   */
  public String quote(String identifier) {
    return machine.quote(identifier);
  }
}
