/*
 * A preference page lets the user turn FastExport use on or off and pick its minimum and maximum
 * session counts. onEntry copies the three DBConfig values into the controls, and onExit writes
 * them back. The static getters read the same keys straight from DBConfig for callers that do not
 * hold the panel. The two spinners keep the minimum no greater than the maximum by adjusting each
 * other, and the checkbox enables or disables both spinners and their labels.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

public class TeradataPreferencePanel extends DefaultTraversablePanel
{
    private static final long serialVersionUID = 0L;
    public static String TITLE = "Teradata";
    /**
     * Shared instance, created by getInstance on its first call.
     */
    private static TeradataPreferencePanel s_instance = null;
    private JCheckBox useFExp = new JCheckBox();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JSpinner fexpMinSessionsSpinner = new JSpinner();
    private JLabel fexpMinSessionsLabel = new JLabel();
    /**
     * The minimum defaults to 1 and the maximum to 4. Both models allow 1 up to Integer.MAX_VALUE
     * in steps of 1, so no session count below 1 can be entered.
     */
    private SpinnerNumberModel fexpMinSessionsModel = new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1);
    private JSpinner fexpMaxSessionsSpinner = new JSpinner();
    private JLabel fexpMaxSessionsLabel = new JLabel();
    private SpinnerNumberModel fexpMaxSessionsModel = new SpinnerNumberModel(4, 1, Integer.MAX_VALUE, 1);
    private JPanel fillPanel = new JPanel();

    public static TeradataPreferencePanel getInstance()
    {
        if (s_instance == null)
        {
            s_instance = new TeradataPreferencePanel();
        }
        return s_instance;
    }

    /**
     * The enabled state of the session controls follows the stored flag, the same rule
     * useFExp_actionPerformed applies on a click. Setting the model values here can fire
     * sessionsMinMaxUpdated.
     */
    public void onEntry(TraversableContext context)
    {
        DBConfig config = DBConfig.getInstance(context);
        boolean useFExp = config.getBoolean("TERADATAUSEFEXP");
        this.useFExp.setSelected(useFExp);
        this.fexpMaxSessionsLabel.setEnabled(useFExp);
        this.fexpMaxSessionsSpinner.setEnabled(useFExp);
        this.fexpMaxSessionsModel.setValue(config.getInt("TERADATAFEXPMAXSESSIONS"));
        this.fexpMinSessionsLabel.setEnabled(useFExp);
        this.fexpMinSessionsSpinner.setEnabled(useFExp);
        this.fexpMinSessionsModel.setValue(config.getInt("TERADATAFEXPMINSESSIONS"));
    }

    /**
     * Writes the current model values. Because the change handler keeps min no greater than max,
     * the stored pair stays ordered.
     */
    public void onExit(TraversableContext context) throws TraversalException
    {
        DBConfig config = DBConfig.getInstance(context);
        config.putBoolean("TERADATAUSEFEXP", this.useFExp.isSelected());
        config.putInt("TERADATAFEXPMAXSESSIONS", this.fexpMaxSessionsModel.getNumber().intValue());
        config.putInt("TERADATAFEXPMINSESSIONS", this.fexpMinSessionsModel.getNumber().intValue());
    }

    /**
     * The checkbox sits on row 0 across both columns. The min and max rows each put the label in
     * column 0 and the spinner in column 1. A fill panel on row 3 takes all spare space through
     * its weights, so the controls stay at the top left. Both spinners share one change handler.
     */
    private void jbInit() throws Exception
    {
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.useFExp.setName("useFExp");
        this.fexpMinSessionsSpinner.setName("fexpMinSessionsSpinner");
        this.fexpMinSessionsLabel.setName("fexpMinSessionsLabel");
        this.fexpMaxSessionsSpinner.setName("fexpMaxSessionsSpinner");
        this.fexpMaxSessionsLabel.setName("fexpMaxSessionsLabel");
        this.fillPanel.setName("fillPanel");
        setLayout(this.gridBagLayout1);
        ResourceUtils.resButton(this.useFExp, TeradataArb.getString(TeradataArb.TERADATA_PREFS_USE_FEXP));
        this.useFExp.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                TeradataPreferencePanel.this.useFExp_actionPerformed(e);
            }
        });
        this.fexpMaxSessionsLabel.setText(TeradataArb.getString(TeradataArb.TERADATA_PREFS_FEXP_MAX_SESSIONS));
        this.fexpMaxSessionsSpinner.setModel(this.fexpMaxSessionsModel);
        this.fexpMaxSessionsSpinner.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                TeradataPreferencePanel.this.sessionsMinMaxUpdated(e);
            }
        });
        this.fexpMinSessionsLabel.setText(TeradataArb.getString(TeradataArb.TERADATA_PREFS_FEXP_MIN_SESSIONS));
        this.fexpMinSessionsSpinner.setModel(this.fexpMinSessionsModel);
        this.fexpMinSessionsSpinner.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                TeradataPreferencePanel.this.sessionsMinMaxUpdated(e);
            }
        });
        add(this.useFExp, new GridBagConstraints(0, 0, 2, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4,
                        4), 0, 0));
        add(this.fexpMinSessionsSpinner, new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
        add(this.fexpMinSessionsLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
        add(this.fexpMaxSessionsSpinner, new GridBagConstraints(1, 2, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
        add(this.fexpMaxSessionsLabel, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
        add(this.fillPanel, new GridBagConstraints(0, 3, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    public TeradataPreferencePanel()
    {
        setHelpID("f1_dbteradatasparams_html");
        setDefaultTitle("Teradata");
        // A failure while building the controls is only logged at WARNING, with the top stack
        // frame as the message. The panel is still created, possibly incomplete.
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            Logger logger = Logger.getLogger(getClass().getName());
            logger.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }

    /**
     * Re-entry guard for sessionsMinMaxUpdated: setting one model from inside the handler makes
     * that spinner fire its own change event.
     */
    private boolean ignoreUpdate = false;

    /**
     * The handler decides which spinner moved by comparing the component names set in jbInit. With
     * min 3 and max 5, lowering max to 2 sets min to 2. With min 3 and max 5, raising min to 6
     * sets max to 6.
     */
    private void sessionsMinMaxUpdated(ChangeEvent e)
    {
        if (this.ignoreUpdate)
        {
            return;
        }
        this.ignoreUpdate = true;
        try
        {
            Object source = e.getSource();
            if ((source instanceof JSpinner))
            {
                int min = this.fexpMinSessionsModel.getNumber().intValue();
                int max = this.fexpMaxSessionsModel.getNumber().intValue();
                JSpinner spinner = (JSpinner) source;
                if (spinner.getName().equals(this.fexpMaxSessionsSpinner.getName()))
                {
                    if (max < min)
                    {
                        this.fexpMinSessionsModel.setValue(Integer.valueOf(max));
                    }
                } else if ((spinner.getName().equals(this.fexpMinSessionsSpinner.getName())) &&
                                (min > max))
                {
                    this.fexpMaxSessionsModel.setValue(Integer.valueOf(min));
                }
            }
        }
        finally
        {
            // Cleared in finally, so an exception in the handler does not leave every later change
            // ignored.
            this.ignoreUpdate = false;
        }
    }

    /**
     * These getters use DBConfig.getInstance() without a context, with the same keys that onExit
     * writes.
     */
    public static boolean isUseFExp()
    {
        return DBConfig.getInstance().getBoolean("TERADATAUSEFEXP");
    }

    public static int getFexpMaxSessions()
    {
        return DBConfig.getInstance().getInt("TERADATAFEXPMAXSESSIONS");
    }

    public static int getFexpMinSessions()
    {
        return DBConfig.getInstance().getInt("TERADATAFEXPMINSESSIONS");
    }

    /**
     * Each click reapplies the checkbox state to all four session controls. The spinner values are
     * kept and still saved on exit even while disabled.
     */
    private void useFExp_actionPerformed(ActionEvent e)
    {
        this.fexpMinSessionsLabel.setEnabled(this.useFExp.isSelected());
        this.fexpMinSessionsSpinner.setEnabled(this.useFExp.isSelected());
        this.fexpMaxSessionsLabel.setEnabled(this.useFExp.isSelected());
        this.fexpMaxSessionsSpinner.setEnabled(this.useFExp.isSelected());
    }
}
