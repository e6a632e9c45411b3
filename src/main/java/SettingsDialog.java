/*
 * Builds a settings dialog with two tabs. The GUI tab holds an external editor text field and a
 * look-and-feel chooser. The Debugging tab holds project loading, verbosity and traceback options.
 * Each control applies its value as soon as it changes: the look-and-feel combo switches UIManager
 * and restyles HostSim's static windows, the verbosity combo runs a short script in HostSim's
 * shared Jython interpreter, and the traceback boxes set static flags in Jython's Options or in
 * this class. show() copies the current look and feel and those flags back into the controls just
 * before the dialog appears.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.python.core.Options;

/**
 * Several members are public static, so other classes reach the combo, the text field and the
 * flags through the class rather than through an instance.
 */
public class SettingsDialog extends JDialog {
    
    //---------------------------------------------------------------------------
    /**
     * Parent frame.
     */
    private Frame parent;
    
    //---------------------------------------------------------------------------
    /**
     * Create a settings dialog box.
     * @param parent Parent frame.
     * @param modal true to halt the GUI on this dialog.
    */
    public SettingsDialog(Frame parent, boolean modal) {
        
        // The modal flag goes straight to JDialog; when it is true, show() or setVisible(true)
        // blocks the caller until the dialog is hidden.
        super(parent, modal);
        this.parent=parent;
        initComponents();
        jButtonSelectTextFieldEditor.setVisible(false);
        // pack() comes after initComponents so the dialog is sized from the components' preferred
        // sizes, such as the 200 by 20 text field.
        pack();
    }
    
    //---------------------------------------------------------------------------
    /**
     * Sets up the GUI elements.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jTabbedPane1 = new JTabbedPane();
        jPanelSettings = new JPanel();
        jLabelExternalTextEdior = new JLabel();
        jTextFieldExternalTextEditor = new JTextField();
        jButtonSelectTextFieldEditor = new JButton();
        jLabelPLAF = new JLabel();
        jComboBoxPLAF = new JComboBox<String>();
        jLabelTmp = new JLabel();
        jPanelDebuggingOptions = new JPanel();
        jPanelDebuggingOptionsPanel1 = new JPanel();
        jCheckBoxStopLoadingProjectOnError = new JCheckBox();
        jPanelDebuggingOptionsPanel2 = new JPanel();
        jComboBoxPythonVerbosityLevel = new JComboBox<String>();
        jPanelDebuggingOptionsPanel3 = new JPanel();
        jCheckBoxShowJavaExceptions = new JCheckBox();
        jCheckBoxShowPythonProxyExceptions = new JCheckBox();
        jCheckBoxShowFabspecsExceptions = new JCheckBox();
        jCheckBoxShowFabspecsBuildDirectory = new JCheckBox();
        jPanel5 = new JPanel();
        jButtonSettingsDialogClose = new JButton();

        setTitle("Settings");
        // The window close box runs the same hide-and-dispose as the Close button.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // GUI
        jPanelSettings.setLayout(new GridBagLayout());
        jPanelSettings.setBorder(new EtchedBorder());
        
        // External Text Editor
        jLabelExternalTextEdior.setText("External Text Editor:");
        // Row 0 of the grid places the label in column 0, the text field in column 1 and the
        // button in column 2; the insets put 10 pixels left and right of the label and the button.
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 0;
        gridBagConstraints12.insets=new Insets(0,10,0,10);
        jPanelSettings.add(jLabelExternalTextEdior,gridBagConstraints12);
        
        jTextFieldExternalTextEditor.setPreferredSize(new Dimension(200,20));
        gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 1;
        gridBagConstraints12.gridy = 0;
        gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
        // weightx 1.0 gives this column all the extra width when the dialog grows, and HORIZONTAL
        // fill stretches the field into it.
        gridBagConstraints12.weightx=1.0d;
        jPanelSettings.add(jTextFieldExternalTextEditor,gridBagConstraints12);

        jButtonSelectTextFieldEditor.setToolTipText("Not yet implemented.");
        jButtonSelectTextFieldEditor.setText("Select...");
        jButtonSelectTextFieldEditor.setEnabled(false);
        gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 2;
        gridBagConstraints12.gridy = 0;
        gridBagConstraints12.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints12.insets=new Insets(0,10,0,10);
        jPanelSettings.add(jButtonSelectTextFieldEditor,gridBagConstraints12);

        // Plaf Chooser
        jLabelPLAF.setText("Look & Feel:");
        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.gridy = 1;
        gridBagConstraints15.insets=new Insets(10,10,0,10);
        jPanelSettings.add(jLabelPLAF,gridBagConstraints15);
        
        // Combo index i and plafs[i] describe the same installed entry; setCurrentPLAF matches on
        // the entry name and getCurrentPLAF matches on its class name.
        plafs = UIManager.getInstalledLookAndFeels();
        for (int i=0;i<plafs.length;i++) {
            jComboBoxPLAF.addItem(plafs[i].getName());
        }
        
        // The listener is added after the items because the first addItem selects item 0, which
        // would otherwise fire the listener and switch the look and feel while the dialog is being
        // built.
        jComboBoxPLAF.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxPLAFActionPerformed(evt);
            }
        });
        
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 1;
        gridBagConstraints10.gridy = 1;
        gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.weightx=1.0d;
        gridBagConstraints10.insets=new Insets(10,0,0,0);
        jPanelSettings.add(jComboBoxPLAF,gridBagConstraints10);
        
        // The blank label fills column 2 of row 1, under the button, so the combo stays in the
        // same column as the text field.
        jLabelTmp.setText("  ");
        gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 2;
        gridBagConstraints10.gridy = 1;
        jPanelSettings.add(jLabelTmp,gridBagConstraints10);
        
        jTabbedPane1.addTab("GUI",jPanelSettings);

        // The three debugging panels are placed WEST, CENTER and SOUTH in this BorderLayout.
        jPanelDebuggingOptions.setLayout(new BorderLayout());
        
        // Stop loading project on error
        jPanelDebuggingOptionsPanel1.setLayout(new GridLayout(1,1));
        jPanelDebuggingOptionsPanel1.setBorder(new TitledBorder(new EtchedBorder() ,"Project Loading"));
        
        jCheckBoxStopLoadingProjectOnError.setToolTipText("When selected loading a project stopps if a project file causes an error.");
        // This box starts selected; config reads it when a project loads its files.
        jCheckBoxStopLoadingProjectOnError.setSelected(true);
        jCheckBoxStopLoadingProjectOnError.setText("Stop loading a project on error.");
        jPanelDebuggingOptionsPanel1.add(jCheckBoxStopLoadingProjectOnError);
        jPanelDebuggingOptions.add(jPanelDebuggingOptionsPanel1,BorderLayout.WEST);

        // Verbose settings
        jPanelDebuggingOptionsPanel2.setLayout(new GridLayout(1,1));
        jPanelDebuggingOptionsPanel2.setBorder(new TitledBorder(new EtchedBorder() ,"Python Verbosity Level"));

        // Each item's text is pasted into the verbosity script as the python.verbose value, so
        // these exact strings are what the registry receives.
        jComboBoxPythonVerbosityLevel.setModel(new DefaultComboBoxModel<String>(new String[] {"error", "warning", "message", "comment", "debug"}));
        jComboBoxPythonVerbosityLevel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxPythonVerbosityLevelActionPerformed(evt);
            }
        });
        jPanelDebuggingOptionsPanel2.add(jComboBoxPythonVerbosityLevel);
        jPanelDebuggingOptions.add(jPanelDebuggingOptionsPanel2,BorderLayout.CENTER);

        // Exception settings
        jPanelDebuggingOptionsPanel3.setLayout(new GridLayout(4,1));
        
        jPanelDebuggingOptionsPanel3.setBorder(new TitledBorder(new EtchedBorder() ,"Traceback Logging"));

        // Java Exceptions
        jCheckBoxShowJavaExceptions.setToolTipText("Enable this only for debugging the Python interpreter");
        jCheckBoxShowJavaExceptions.setText("Show Python internal Exceptions");
        jCheckBoxShowJavaExceptions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxShowJavaExceptionsActionPerformed(evt);
            }
        });
        jPanelDebuggingOptionsPanel3.add(jCheckBoxShowJavaExceptions);

        // Python Proxy Exceptions
        jCheckBoxShowPythonProxyExceptions.setToolTipText("Enable this only for debugging the Python interpreter");
        jCheckBoxShowPythonProxyExceptions.setText("Show Python Proxy Exceptions");
        jCheckBoxShowPythonProxyExceptions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxShowPythonProxyExceptionsActionPerformed(evt);
            }
        });
        jPanelDebuggingOptionsPanel3.add(jCheckBoxShowPythonProxyExceptions);
        
        // FABSpecs Exceptions
        jCheckBoxShowFabspecsExceptions.setToolTipText("Enable this only for debugging FABSpecs");
        jCheckBoxShowFabspecsExceptions.setText("Show FABSpecs Modules in Tracebacks");
        jCheckBoxShowFabspecsExceptions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxShowFabspecsExceptionsActionPerformed(evt);
            }
        });
        jPanelDebuggingOptionsPanel3.add(jCheckBoxShowFabspecsExceptions);
        
        // FABSpecs Build Directory
        jCheckBoxShowFabspecsBuildDirectory.setToolTipText("Enable this only for debugging FABSpecs");
        jCheckBoxShowFabspecsBuildDirectory.setText("Show Build Directory For FABSpecs Modules In Tracebacks");
        // The box starts disabled, and only the traceback box's handler and show() enable it, each
        // time matching the state of the traceback box.
        jCheckBoxShowFabspecsBuildDirectory.setEnabled(false);
        jCheckBoxShowFabspecsBuildDirectory.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxShowFabspecsBuildDirectoryActionPerformed(evt);
            }
        });
        jPanelDebuggingOptionsPanel3.add(jCheckBoxShowFabspecsBuildDirectory);
        jPanelDebuggingOptions.add(jPanelDebuggingOptionsPanel3,BorderLayout.SOUTH);

        jTabbedPane1.addTab("Debugging",jPanelDebuggingOptions);

        getContentPane().add(jTabbedPane1,BorderLayout.NORTH);

        jPanel5.setBorder(new EtchedBorder());
        jButtonSettingsDialogClose.setText("Close");
        jButtonSettingsDialogClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSettingsDialogCloseActionPerformed(evt);
            }
        });
        jPanel5.add(jButtonSettingsDialogClose);

        getContentPane().add(jPanel5,BorderLayout.SOUTH);

    }//GEN-END:initComponents

    private void jCheckBoxShowFabspecsBuildDirectoryActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxShowFabspecsBuildDirectoryActionPerformed
        // This writes the static flag that show() later copies back into this box.
        showFABSpecsBuildDirectory=jCheckBoxShowFabspecsBuildDirectory.isSelected();
    }//GEN-LAST:event_jCheckBoxShowFabspecsBuildDirectoryActionPerformed

    private void jCheckBoxShowFabspecsExceptionsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxShowFabspecsExceptionsActionPerformed
        showFABSpecsTraceback=jCheckBoxShowFabspecsExceptions.isSelected();
        // The build directory option is meaningful only while tracebacks are shown, so its box is
        // enabled exactly when the traceback box is selected.
        jCheckBoxShowFabspecsBuildDirectory.setEnabled(jCheckBoxShowFabspecsExceptions.isSelected());
    }//GEN-LAST:event_jCheckBoxShowFabspecsExceptionsActionPerformed

    private void jCheckBoxShowPythonProxyExceptionsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxShowPythonProxyExceptionsActionPerformed
        // This writes Jython's static Options field directly, so code reading Options sees the new
        // value at once, with no script run.
        Options.showPythonProxyExceptions=jCheckBoxShowPythonProxyExceptions.isSelected();
    }//GEN-LAST:event_jCheckBoxShowPythonProxyExceptionsActionPerformed

    private void jCheckBoxShowJavaExceptionsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxShowJavaExceptionsActionPerformed
        Options.showJavaExceptions=jCheckBoxShowJavaExceptions.isSelected();
    }//GEN-LAST:event_jCheckBoxShowJavaExceptionsActionPerformed

    private void jComboBoxPythonVerbosityLevelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxPythonVerbosityLevelActionPerformed
        // set the verbosity in the python registry and reload the options from it
        String script="";
        // The script sets python.verbose in the registry and then makes Options reload from it;
        // for example, choosing "debug" runs sys.registry.setProperty('python.verbose','debug')
        // followed by org.python.core.Options.setFromRegistry().
        script+="import sys\n";
        script+="import org\n";
        script+="sys.registry.setProperty('python.verbose','"+jComboBoxPythonVerbosityLevel.getSelectedItem()+"')\n";
        script+="org.python.core.Options.setFromRegistry()\n";

        // Its return value is discarded; the call is made before the static interpreter field is
        // read.
        HostSim.getInstance();
        // exec runs synchronously on the calling thread, which is the event thread here, so the
        // GUI waits until the script finishes.
        HostSim.jPythonInterpreter.exec(script);        
    }//GEN-LAST:event_jComboBoxPythonVerbosityLevelActionPerformed

    private void jComboBoxPLAFActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxPLAFActionPerformed
        // This also fires when show() selects a different entry, which reapplies the look and feel
        // that is already in use.
        setCurrentPLAF((String)jComboBoxPLAF.getSelectedItem());
    }//GEN-LAST:event_jComboBoxPLAFActionPerformed

    //---------------------------------------------------------------------------
    /**
     * Switches to the installed look and feel with the given name.
    */
    public void setCurrentPLAF(String currentLaf) {
        // fall back to the first installed laf
        UIManager.LookAndFeelInfo laf = plafs[0];
        // The loop checks every entry without stopping, so if two entries share a name the last
        // one wins; a name with no match leaves plafs[0].
        for (int i=0;i<plafs.length;i++) {
            if (currentLaf.compareTo(plafs[i].getName())==0) laf = plafs[i];
        }
        
        try {
            // setLookAndFeel loads the class by name and throws if it cannot be loaded or is not
            // supported on this platform, which sends control to the catch block.
            UIManager.setLookAndFeel(laf.getClassName());
            // Components that already exist keep their old UI delegates until they are restyled,
            // so the parent and HostSim's four static dialogs are refreshed one by one; this
            // dialog is included through HostSim.settingsDialog.
            SwingUtilities.updateComponentTreeUI(parent);
            SwingUtilities.updateComponentTreeUI(HostSim.configDialog);
            SwingUtilities.updateComponentTreeUI(HostSim.infoDialog);
            SwingUtilities.updateComponentTreeUI(HostSim.settingsDialog);
            SwingUtilities.updateComponentTreeUI(HostSim.jPythonScriptDialog);
        } catch (Exception e) {
            // Someting went wrong set back to system default
            e.printStackTrace();
            try {
                // The fallback applies the platform's system look and feel and restyles the same
                // five windows.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                SwingUtilities.updateComponentTreeUI(parent);
                SwingUtilities.updateComponentTreeUI(HostSim.configDialog);
                SwingUtilities.updateComponentTreeUI(HostSim.infoDialog);
                SwingUtilities.updateComponentTreeUI(HostSim.settingsDialog);
                SwingUtilities.updateComponentTreeUI(HostSim.jPythonScriptDialog);
            } catch (Exception ex) {
                // If the fallback fails too, the error is only printed, and the method still goes
                // on to move the Console caret.
                ex.printStackTrace();
            }
        }
        // The new look and feel gives the Console a new caret at the top, and the Console only
        // follows its output while the caret is at the end.
        HostSim.ConsoleWindow.raw.setCaretPosition(HostSim.ConsoleWindow.raw.getDocument().getLength());
    }
    
    //---------------------------------------------------------------------------
    /**
     * Returns the name of the current look and feel.
    */
    public String getCurrentPLAF() {
        // This returns the installed entry's name, the same form used for the combo items and for
        // setCurrentPLAF; the look and feel's own name can differ ("GTK look and feel", "GTK+").
        String className = UIManager.getLookAndFeel().getClass().getName();
        // Installed entries are matched by class name because the name the look and feel reports
        // can differ from the entry name shown in the combo.
        for (int i=0;i<plafs.length;i++) {
            if (className.equals(plafs[i].getClassName())) return plafs[i].getName();
        }
        // When no installed entry matches, the look and feel's own name is returned, and show()
        // then finds no matching combo item.
        return UIManager.getLookAndFeel().getName();
    }

    //---------------------------------------------------------------------------
    private void jButtonSettingsDialogCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSettingsDialogCloseActionPerformed
        // This hides the dialog and releases its native resources; a later show() makes it
        // displayable again with the same components and values.
        setVisible(false);
        dispose();
    }//GEN-LAST:event_jButtonSettingsDialogCloseActionPerformed

    //---------------------------------------------------------------------------
    /**
     * Closes the dialog.
     */
    final void closeDialog(WindowEvent evt) {//GEN-FIRST:event_closeDialog
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeDialog

    //---------------------------------------------------------------------------
    /**
     * Selects the current look and feel in the combo box, then shows the dialog.
     */
    @Override
    public void show() {
 
        // The cast relies on the combo keeping the DefaultComboBoxModel that JComboBox creates by
        // default and that addItem fills.
        DefaultComboBoxModel model = (DefaultComboBoxModel)jComboBoxPLAF.getModel();
        String currentLAF = getCurrentPLAF();
        
        // Every item is compared; if no item matches, for example when getCurrentPLAF fell back to
        // the look and feel's own name, the current selection is left unchanged.
        for (int i=0;i<model.getSize();i++) {
            Object o = model.getElementAt(i);
            // When the item differs from the current selection, setSelectedItem fires the combo's
            // action listener, which reapplies the current look and feel through setCurrentPLAF.
            if (currentLAF.compareTo((String)o)==0) model.setSelectedItem(o);
        }
        // The traceback boxes show the flags, which the saved settings set at startup.
        jCheckBoxShowJavaExceptions.setSelected(Options.showJavaExceptions);
        jCheckBoxShowPythonProxyExceptions.setSelected(Options.showPythonProxyExceptions);
        jCheckBoxShowFabspecsExceptions.setSelected(showFABSpecsTraceback);
        jCheckBoxShowFabspecsBuildDirectory.setSelected(showFABSpecsBuildDirectory);
        // The enabled state follows the traceback flag here, the same rule the traceback box's
        // handler applies.
        jCheckBoxShowFabspecsBuildDirectory.setEnabled(showFABSpecsTraceback);
        
        // This shows the dialog and blocks until it is hidden when the dialog is modal.
        super.show();
    }
    
    // Variables declaration - do not modify
    private JButton jButtonSelectTextFieldEditor;
    private JCheckBox jCheckBoxShowFabspecsBuildDirectory;
    private JCheckBox jCheckBoxShowFabspecsExceptions;
    private JCheckBox jCheckBoxShowJavaExceptions;
    private JCheckBox jCheckBoxShowPythonProxyExceptions;
    private JButton jButtonSettingsDialogClose;
    /**
     * This is public so other classes can read the box's state directly.
     */
    public JCheckBox jCheckBoxStopLoadingProjectOnError;
    /**
     * This is static, so each new SettingsDialog replaces the combo that other classes reach
     * through the class.
     */
    public static JComboBox jComboBoxPLAF;
    private JComboBox jComboBoxPythonVerbosityLevel;
    private JLabel jLabelExternalTextEdior;
    private JLabel jLabelPLAF;
    private JLabel jLabelTmp;
    private JPanel jPanel5;
    private JPanel jPanelDebuggingOptions;
    private JPanel jPanelDebuggingOptionsPanel1;
    private JPanel jPanelDebuggingOptionsPanel2;
    private JPanel jPanelDebuggingOptionsPanel3;
    private JPanel jPanelSettings;
    private JTabbedPane jTabbedPane1;
    /**
     * This is static, so the most recently built dialog's field is the one other classes read.
     */
    public static JTextField jTextFieldExternalTextEditor;
    // End of variables declaration

    private UIManager.LookAndFeelInfo[] plafs;

    /** Read by fablib's log_traceback: show fablib frames, and with their build directory. */
    public static boolean showFABSpecsTraceback = true;
    /**
     * Both flags default to true until a box handler changes them.
     */
    public static boolean showFABSpecsBuildDirectory = true;
    
}
