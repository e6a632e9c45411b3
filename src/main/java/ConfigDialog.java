/*
 * Shows the project settings dialog, which has three tabs: protocol parameters for HSMS-SS or
 * SECS-I, the list of files loaded with the project, and logging options. It passes these settings
 * to an embedded Python interpreter reached through HostSim. Every edit handler calls
 * setChangedState(CHANGED), which puts '* ' in front of the title and enables Apply. Apply sets
 * needsSave and runs setNewProjectOptions. That method compares the dialog values with values read
 * back from the Python equipment object and builds one script that holds only the setters that
 * differ. It disconnects first when a connection setting changed, then returns the dialog to
 * UNCHANGED, which enables Save. Save, Save As and loadProject also work through Python scripts.
 * The instance fields currProj and currLoadDir carry the project file and the last chooser folder
 * from one file action to the next; apart from those two and the two constants, every field is
 * static and shared by all instances.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.accessibility.AccessibleContext;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

public class ConfigDialog extends JDialog
  {
    /**
     * Builds and packs the components first, then sets the state fields. setChangedState is not
     * called here, so the title stays "Project" until the first edit, apply or load. UNCHANGED and
     * CHANGED must keep the values 0 and 1, because setButtonEnabledStates switches on those
     * literals and not on the constants.
     */
    public ConfigDialog(Frame parent)
      {
        // false makes the dialog modeless, so the main window stays usable while the dialog is
        // open.
        super(parent, false);
        initComponents();
        pack();
        // connectStateActive is assigned only here, and it points at the Active radio button
        // object itself, not at a copy of its state.
        connectStateActive = jRadioButtonActive;
        UNCHANGED = 0;
        CHANGED = 1;
        // changedState is static, so the constructor resets the changed flag shared by every
        // instance of the dialog.
        changedState = UNCHANGED;
        needsSave = false;
        // A null currLoadDir makes the first file chooser fall back to the project file's folder,
        // and then to the user home.
        currLoadDir = null;
      }

    /**
     * The option handlers like this one only record that the dialog now differs from the applied
     * settings. The control values are read later, when setNewProjectOptions runs on Apply.
     */
    private void jCheckBoxFileLogTimestampActionPerformed(ActionEvent event)
        {
          setChangedState(CHANGED);
        }
  
    private void jCheckBoxScreenLogTimestampActionPerformed(ActionEvent event)
        {
          setChangedState(CHANGED);
        }
  
    /**
     * keyTyped fires for keys that produce a character. It does not fire for text put into the
     * field with setText, so the resets done in setNewProjectOptions do not mark the dialog
     * changed again.
     */
    final void jTextFieldLoggingWindowMaxLinesKeyTyped(KeyEvent event)
        {
          setChangedState(CHANGED);
        }
  
    /**
     * Opens the log file in the external editor through the Python exteditor module. A chooser
     * first lets the user confirm or change which file is opened. This handler changes no settings
     * and does not touch changedState.
     */
    private void jButtonEditLogFileActionPerformed(ActionEvent event)
      {
        String path = "";
        String resp = HostSim.jPythonInterpreter.eval("logtool.get_log_file_name()").toString();
  
  
        // An empty result from get_log_file_name() falls back to the configured name, resolved
        // against the project location as logtool does when it opens the file.
        if (resp.length() == 0) {
          resp = HostSim.jPythonInterpreter.eval("config.fabspecsProject.normalizeRelativeFile(logtool.__log_file_name)").toString();
        }
  
        // A '%' after the first character marks a name template (the tooltip describes %d being
        // replaced by a timestamp). No file exists under the template name, nor under one not
        // written yet, so only its directory is used as the chooser start (the chooser falls
        // back to the home folder for a missing file). A '%' at index 0 is not treated as a
        // template.
        if (resp.indexOf('%') > 0 || !new File(resp).exists()) {
          path = new File(resp).getParent();
        } else {
          path = resp;
        }
  
        // path is null when the name has no parent folder, as with a bare name such as
        // fabspecs.log. The chooser then starts in currLoadDir, which is filled from the project
        // file name or the user home if it is still unset.
        if (path == null || path.length() == 0) {
          if (currLoadDir == null)
            currLoadDir = getCurrentProjectFileName();
  
          if (currLoadDir == null)
            currLoadDir = fabspecs.getUserHome();
        }
  
        JFileChooser chooser = null;
  
        // getCanonicalFile can throw an IOException. Any failure here ends the action without
        // showing a message.
        try {
          if (path != null)
            chooser = new JFileChooser(new File(path).getCanonicalFile());
          else
            chooser = new JFileChooser(new File(currLoadDir).getCanonicalFile());
  
  
        } catch (Exception e) {
          return ;
        }
  
        int returnVal = chooser.showDialog(this, "Select");
  
        // A cancelled chooser normally has no selected file, and that ends the action before
        // anything is sent to Python.
        if (chooser.getSelectedFile() == null)
          return ;
  
        // Only an approved choice replaces path. Otherwise path keeps the folder or file worked
        // out above, and that path is what gets opened.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          path = chooser.getSelectedFile().getPath();
        }
  
        // The regex matches one backslash, and the replacement writes two. Example: C:\logs\a.log
        // becomes C:\\logs\\a.log, which a Python double-quoted literal reads back as the original
        // path.
        String name = path.replaceAll("\\\\", "\\\\\\\\");
  
        String pystr1 = "import exteditor;\n"
                        + "exteditor.editfile(\"" + name + "\",1)";
  
        // The whole call runs as one Python statement. A path holding a double quote would end the
        // literal early, because only backslashes are escaped.
        HostSim.jPythonInterpreter.exec(pystr1);
  
        // The chooser folder is remembered, so the next chooser opened from this dialog starts
        // there.
        currLoadDir = chooser.getSelectedFile().getParent();
      }

  
    final void jTextFieldSECSIRtyKeyTyped(KeyEvent event)
        {
          setChangedState(CHANGED);
        }
  
    final void jTextFieldSECSIT4TimeoutKeyTyped(KeyEvent event)
        {
          setChangedState(CHANGED);
        }
  
    final void jTextFieldSECSIT3TimeoutKeyTyped(KeyEvent event)
        {
          setChangedState(CHANGED);
        }
  
    final void jTextFieldSECSIT2TimeoutKeyTyped(KeyEvent event)
        {
          setChangedState(CHANGED);
        }
  
    final void jTextFieldSECSIT1TimeoutKeyTyped(KeyEvent event)
        {
          setChangedState(CHANGED);
        }
  
    final void jTextFieldSECSIBaudKeyTyped(KeyEvent event)
        {
          setChangedState(CHANGED);
        }
  
    final void jTextFieldSECSIPortKeyTyped(KeyEvent event)
        {
          setChangedState(CHANGED);
        }
  
    final void jTextFieldSECSIDeviceIDKeyTyped(KeyEvent event)
        {
          setChangedState(CHANGED);
        }
  
    private void jRadioButtonSECSISlaveActionPerformed(ActionEvent event)
        {
          setChangedState(CHANGED);
        }
  
    private void jRadioButtonSECSIMasterActionPerformed(ActionEvent event)
        {
          setChangedState(CHANGED);
        }
  
    /**
     * Recolours the two option panels before marking the change, so the chosen protocol's panel
     * turns green at once. The protocol object itself is only replaced when Apply runs
     * setNewProjectOptions.
     */
    private void jRadioButtonUseSECSIActionPerformed(ActionEvent event)
        {
          setProtocolPanelHighlight();
          setChangedState(CHANGED);
        }
  
    private void jTextFieldLogFileActionPerformed(ActionEvent event)
        {
          setChangedState(CHANGED);
        }
  
    /**
     * Switching tabs changes no setting, so it does not mark the dialog changed.
     */
    private void jTabbedPaneSettingsStateChanged(ChangeEvent event)
        {
        }
  
    final void jTextFieldMaxLogFileSizeKeyTyped(KeyEvent event)
        {
          setChangedState(CHANGED);
        }
  
    final void jTextFieldSmlIndentationSizeKeyTyped(KeyEvent event)
        {
          setChangedState(CHANGED);
        }
  
    /**
     * Any selection change also marks the dialog changed, including a plain click on an entry and
     * the selection reset done by setListData. This enables Apply even when the file list is the
     * same.
     */
    private void jListSmlFilesValueChanged(ListSelectionEvent event)
        {
          setChangedState(CHANGED);
          // The per-entry buttons and popup items need a selection. An empty selection disables
          // them; any selection enables them again.
          if ( jListSmlFiles.isSelectionEmpty() )
            {
              disableProjectFilesButtons();
            }
          else {
              enableProjectFilesButtons();
            }
        }
  
    final void jTextFieldHSMST8TimeoutKeyTyped(KeyEvent event)
        {
          setChangedState(CHANGED);
        }
  
    final void jTextFieldHSMST7TimeoutKeyTyped(KeyEvent event)
        {
          setChangedState(CHANGED);
        }
  
    final void jTextFieldHSMST6TimeoutKeyTyped(KeyEvent event)
        {
          setChangedState(CHANGED);
        }
  
    final void jTextFieldHSMST5TimeoutKeyTyped(KeyEvent event)
        {
          setChangedState(CHANGED);
        }
  
    final void jTextFieldHSMST3TimeoutKeyTyped(KeyEvent event)
        {
          setChangedState(CHANGED);
        }
  
    final void jTextFieldPortIDKeyTyped(KeyEvent event)
        {
          setChangedState(CHANGED);
        }
  
    final void jTextFieldIPAddressKeyTyped(KeyEvent event)
        {
          setChangedState(CHANGED);
        }
  
    final void jTextFieldDeviceIdKeyTyped(KeyEvent event)
        {
          setChangedState(CHANGED);
        }
  
    private void jCheckBoxFileLogAppendActionPerformed(ActionEvent event)
        {
          setChangedState(CHANGED);
        }
  
    private void jCheckBoxFileLogProtocolAdditionalActionPerformed(ActionEvent event)
        {
          setChangedState(CHANGED);
        }
  
    private void jCheckBoxFileLogProtocolHexDumpActionPerformed(ActionEvent event)
        {
          setChangedState(CHANGED);
        }
  
    private void jCheckBoxFileLogSmlAdditionalActionPerformed(ActionEvent event)
        {
          setChangedState(CHANGED);
        }
  
    private void jCheckBoxFileLogSmlActionPerformed(ActionEvent event)
        {
          setChangedState(CHANGED);
        }
  
    private void jCheckBoxLogProtocolAdditionalActionPerformed(ActionEvent event)
        {
          setChangedState(CHANGED);
        }
  
    private void jCheckBoxLogProtocolHexDumpActionPerformed(ActionEvent event)
        {
          setChangedState(CHANGED);
        }
  
    private void jCheckBoxLogSmlAdditionalActionPerformed(ActionEvent event)
        {
          setChangedState(CHANGED);
        }
  
    private void jCheckBoxLogSmlActionPerformed(ActionEvent event)
        {
          setChangedState(CHANGED);
        }
  
    /**
     * Runs immediately through HostSim.exec and does not wait for Apply. The dialog's changed
     * state is not touched.
     */
    private void jButtonStopLoggingActionPerformed(ActionEvent event)
        {
          String pystr =
          "import logtool\n" +
          "logtool.__close_logfile()\n";
          HostSim.exec(pystr);
        }
  
    /**
     * Opens the log file at once through Python, using whatever settings Python currently holds.
     * Log options still waiting for Apply in the dialog are not used.
     */
    private void jButtonStartLoggingActionPerformed(ActionEvent event)
        {
          String pystr =
          "import logtool\n" +
          "logtool.__open_logfile()\n";
          HostSim.exec(pystr);
        }
  
    /**
     * Picks a new log file name and puts it into the log file text field. Only that field,
     * currLoadDir and the changed state are updated here; nothing is sent to Python.
     */
    private void jButtonSelectLogFileActionPerformed(ActionEvent event)
        {
          AccessibleContext context = jListSmlFiles.getAccessibleContext();
          // The start point comes from the filelog Filename entry of the project configuration,
          // resolved by normalizeRelativeFile. It does not come from the text currently typed in
          // jTextFieldLogFile.
          String resp = HostSim.jPythonInterpreter.eval("config.fabspecsProject.normalizeRelativeFile(config.fabspecsProject.get(\"filelog\",\"Filename\"))\n").toString();
  
          // A name template such as logs/run%d.log cannot be shown as a file, so the chooser opens
          // in its folder, logs. A '%' in the first position does not count.
          if (resp.indexOf('%') > 0) {
            resp = new File(resp).getParent();
          }
  
          if (currLoadDir == null)
            currLoadDir = getCurrentProjectFileName();
  
          if (currLoadDir == null)
            currLoadDir = fabspecs.getUserHome();
  
          JFileChooser chooser = null;
  
          try {
            // resp is null only when the template name had no parent folder. Then currLoadDir,
            // which was filled just above, is used.
            if (resp != null)
              chooser = new JFileChooser(new File(resp).getCanonicalFile());
            else
              chooser = new JFileChooser(new File(currLoadDir).getCanonicalFile());
  
          } catch (Exception e) {
            return ;
          }
  
          int returnVal = chooser.showDialog(this, "Select");
  
          if (chooser.getSelectedFile() == null)
            return ;
  
          String name = "";
  
          if (returnVal == JFileChooser.APPROVE_OPTION) {
            name = chooser.getSelectedFile().getPath();
            // The state is marked changed before the field text is replaced. Both happen only for
            // an approved choice.
            setChangedState(CHANGED);
            if (name != null) {
              jTextFieldLogFile.setText(name);
              currLoadDir = chooser.getSelectedFile().getParent();
            }
          }
        }
  
    /**
     * Same as the SECS-I handler: the highlight is updated at once, and the protocol switch
     * happens on Apply.
     */
    private void jRadioButtonUseHSMSActionPerformed(ActionEvent event)
        {
          setProtocolPanelHighlight();
          setChangedState(CHANGED);
        }
  
    /**
     * Swaps the selected entry with the one below it. Example: [a, b, c] with b selected becomes
     * [a, c, b], with b still selected at index 2.
     */
    private void jButtonProjectSettingsMoveDownActionPerformed(ActionEvent event)
        {
          // The list is read back through the JList's accessibility children, one per row. Each
          // child's accessible name is the text the row shows, so the rebuilt Vector holds
          // strings.
          AccessibleContext context = jListSmlFiles.getAccessibleContext();
          if ( !jListSmlFiles.isSelectionEmpty() )
            {
              int selectPos = jListSmlFiles.getSelectedIndex();
              // The last row has no neighbour below it, so the button does nothing for that row.
              if (selectPos + 1 < context.getAccessibleChildrenCount())
                {
                  // The initial capacity of 100 is only a sizing hint. The Vector grows when a
                  // list has more rows.
                  Vector llist = new Vector(100);
                  for (int i = 0; i < context.getAccessibleChildrenCount(); i++)
                    {
                      llist.addElement(context.getAccessibleChild(i).getAccessibleContext().getAccessibleName());
                    }
                  int moveToPos = selectPos + 1;
                  String selectedEntry = (String)llist.get(selectPos);
                  String neighbourEntry = (String)llist.get(moveToPos);
                  llist.set(moveToPos, selectedEntry);
                  llist.set(selectPos, neighbourEntry);
                  // setListData replaces the model, which clears the selection and disables the
                  // entry buttons through jListSmlFilesValueChanged. The setSelectedIndex call
                  // that follows enables them again.
                  jListSmlFiles.setListData(llist);
                  jListSmlFiles.setSelectedIndex(moveToPos);
                  setChangedState(CHANGED);
                }
            }
        }
  
    /**
     * Mirror of the move-down handler. Example: [a, b, c] with b selected becomes [b, a, c]; the
     * first row cannot move up.
     */
    private void jButtonProjectSetingsMoveUpActionPerformed(ActionEvent event)
        {
          AccessibleContext context = jListSmlFiles.getAccessibleContext();
          if ( !jListSmlFiles.isSelectionEmpty() )
            {
              int selectPos = jListSmlFiles.getSelectedIndex();
              if (selectPos > 0)
                {
                  Vector llist = new Vector(100);
                  for (int i = 0; i < context.getAccessibleChildrenCount(); i++)
                    {
                      llist.addElement(context.getAccessibleChild(i).getAccessibleContext().getAccessibleName());
                    }
                  int moveToPos = selectPos - 1;
                  String selectedEntry = (String)llist.get(selectPos);
                  String neighbourEntry = (String)llist.get(moveToPos);
                  llist.set(moveToPos, selectedEntry);
                  llist.set(selectPos, neighbourEntry);
                  jListSmlFiles.setListData(llist);
                  jListSmlFiles.setSelectedIndex(moveToPos);
                  setChangedState(CHANGED);
                }
            }
        }
  
    /**
     * Loads every selected list entry into the running session. An entry ending in .sml, in any
     * letter case, is imported into the message center. An entry ending in .py is executed. Any
     * other entry is only reported on standard output.
     */
    private void jMenuItemImportSmlFileActionPerformed(ActionEvent event)
        {
  
          // getSelectedValues returns the selected entries in list order, so files are loaded top
          // to bottom. An empty selection gives an empty array, and nothing happens.
          Object selSmlFiles[] = jListSmlFiles.getSelectedValues();
          int nFiles = selSmlFiles.length;
  
          for (int i = 0; i < nFiles; ++i) {
              String f = (String) selSmlFiles[i];
  
              // Relative entries such as ./sub/a.sml are resolved against the project folder by
              // Python. convertSeparator doubles backslashes first, so Windows paths survive the
              // double-quoted literal.
              String pystr = "config.fabspecsProject.normalizeRelativeFile(\""+
              convertSeparator(f)+"\")\n";
              String absPath = HostSim.jPythonInterpreter.eval(pystr).toString();
  
              if (absPath != null) {
                  // matches must cover the whole string, and (?i) ignores case. Example:
                  // ./setup.PY goes to the Python branch, while a.sml.bak is unknown.
                  if (absPath.matches("(?i).*[.]sml")) {
                      HostSim.getInstance().MsgCenterWindow.importSmlFile(convertSeparator(absPath));
                  } else if (absPath.matches("(?i).*[.]py")) {
                      System.out.println("Loading " + absPath);
                      // The script runs through execThread. Inside the single-quoted Python
                      // literal, each ' in the path is escaped. After execfile, the task manager's
                      // list of global functions is refreshed within the same script.
                      HostSim.execThread("import os;execfile(os.path.abspath(repr('" + 
                          convertSeparator(absPath).replace("'", "\\'") +
                          "')[1:-1]));HostSim.TaskManagerWindow.updateGlobalFunctions()");
                  } else
                      System.out.println("Unknown File type: " + absPath);
              }
          }
  
        }

  
    /**
     * Replaces the selected list entry with a file picked in a chooser. A relative entry stays
     * relative when the new file is inside the project's folder (or below it).
     */
    private void jMenuItemEditSmlFilenameActionPerformed(ActionEvent event)
        {
          String path = "";
  
          AccessibleContext context = jListSmlFiles.getAccessibleContext();
          String f = (String) jListSmlFiles.getSelectedValue();
  
          // With no selected entry, getSelectedValue returns null and nothing happens.
          if (f == null) {
              return ;
          }
  
          File selectedFile = new File(f);
          boolean isRelative = false;
          // An entry counts as project-relative when it is no absolute path (./x, .\x or x).
          if ( !selectedFile.isAbsolute() ) isRelative=true;
  
          if (isRelative == true) {
              String pystr = "config.fabspecsProject.normalizeRelativeFile(\""+
              convertSeparator(f)+"\")\n";
              // A relative entry is first resolved to an absolute path, so the isFile check and
              // the chooser folder refer to the real file.
              String absPath = HostSim.jPythonInterpreter.eval(pystr).toString();
              selectedFile = new File(absPath);
          }
  
          // An entry whose file is missing, or is a directory, cannot be changed here. The action
          // ends without a message.
          if (!selectedFile.isFile())
              return ;
  
          if ( selectedFile.getParent() == null)
              return ;
  
          // The chooser opens in the folder of the current file. Its Change button is the approve
          // button.
          JFileChooser chooser = new JFileChooser(selectedFile.getParent());
          int returnVal = chooser.showDialog(this, "Change");
          if (chooser.getSelectedFile() == null)
              return ;
  
          String name = "";
  
          if (returnVal == JFileChooser.APPROVE_OPTION) {
              name = chooser.getSelectedFile().getPath();
              path = chooser.getSelectedFile().getPath();
  
              // The relative form is kept only when the new file is inside the project's folder.
              String basedir = HostSim.jPythonInterpreter.eval("config.fabspecsProject.normalizeRelativeFile('.')").toString();
              // The check is made only for entries that were relative. An absolute entry stays
              // absolute, even when the new file lies in the project folder. Adding File.separator
              // to basedir keeps a folder such as /p2 from matching /p.
              if ( (isRelative == true) && path.startsWith(basedir + File.separator) ) {
                      // Example: with the project folder /p and the chosen file /p/sub/b.sml,
                      // the stored entry is ./sub/b.sml.
                      path = "."+path.substring(basedir.length());
              }
  
              // The capacity comes from the component count. This is only a sizing hint; the
              // Vector grows to the number of rows.
              Vector llist = new Vector(jListSmlFiles.getComponentCount());
              for (int i = 0; i < context.getAccessibleChildrenCount(); i++)
                  {
                      // Each selected row receives the new path, and all other rows keep their
                      // text. With one selected row, only that entry is replaced.
                      if (!jListSmlFiles.isSelectedIndex(i)) {
                          llist.addElement(context.getAccessibleChild(i).getAccessibleContext().getAccessibleName());
                      } else {
                          llist.addElement(path);
                      }
                  }
  
              // The new model clears the selection, so the entry buttons are disabled until a row
              // is selected again.
              jListSmlFiles.setListData(llist);
              setChangedState(CHANGED);
          }
        }
  
    /**
     * Removes every selected entry from the list. The change reaches the project only when the
     * settings are applied and saved.
     */
    private void jMenuItemRemoveSmlFileActionPerformed(ActionEvent event)
      {
        // Without a selection, a warning dialog is shown and the list is left alone.
        if (jListSmlFiles.getSelectedValue() == null ) {
            JOptionPane.showMessageDialog(this, "No file selected!",
                                          "No file selected",
                                          JOptionPane.WARNING_MESSAGE);
            return ;
        }
  
        AccessibleContext context = jListSmlFiles.getAccessibleContext();
        Vector llist = new Vector(100);
        // Only rows that are not selected are copied, so one click removes all selected entries.
        // Example: [a, b, c] with a and c selected leaves [b].
        for (int i = 0; i < context.getAccessibleChildrenCount(); i++)
          {
            if (!jListSmlFiles.isSelectedIndex(i)) {
                llist.addElement(context.getAccessibleChild(i).getAccessibleContext().getAccessibleName());
            }
          }
  
  
        jListSmlFiles.setListData(llist);
        setChangedState(CHANGED);
      }

  
    /**
     * Adds one or more .py or .sml files to the end of the project list. Files inside the project
     * folder are stored as ./ paths, and all other files as absolute canonical paths.
     */
    private void jMenuItemAddSmlFileActionPerformed(ActionEvent event)
      {
        if (currLoadDir == null)
          currLoadDir = getCurrentProjectFileName();
  
        if (currLoadDir == null)
          currLoadDir = fabspecs.getUserHome();
  
        JFileChooser chooser = null;
  
        try {
          // currLoadDir may name a file, such as the project file. The chooser then opens in that
          // file's folder.
          chooser = new JFileChooser(new File(currLoadDir).getCanonicalFile());
  
        } catch (Exception e) {
          return ;
        }
  
        ExtensionFileFilter pyfilter = new ExtensionFileFilter
        ("Python files (*.py)", "py");
        ExtensionFileFilter smlfilter = new ExtensionFileFilter
        ("SML files (*.sml)",   "sml");
        ExtensionFileFilter pysmlfilter = new ExtensionFileFilter
        ("Python or sml files (*.py, *.sml)",   new String[] {"py", "sml"});
  
  
        chooser.addChoosableFileFilter(pyfilter);
        chooser.addChoosableFileFilter(smlfilter);
        chooser.addChoosableFileFilter(pysmlfilter);
        // Removing the accept-all filter limits the chooser to the three extension filters. The
        // combined filter is preset so both file types show at first.
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        chooser.setFileFilter(pysmlfilter);
        chooser.setMultiSelectionEnabled(true);
  
        int returnVal = chooser.showDialog(this, "Select");
  
        // A cancelled chooser usually has no selected file, and then nothing is added.
        if (chooser.getSelectedFile() == null)
          return ;
  
        String name = "";
        File curprj = null;
        String basedir = "";
        try {
          // basedir is the canonical folder of the project file. If currProj is null, new
          // File(null) throws a NullPointerException, and the action ends after the chooser
          // without adding anything.
          curprj = new File(currProj).getCanonicalFile();
          basedir = curprj.getParentFile().getCanonicalPath();
        } catch (Exception e) {
          return ;
        }
  
        if (returnVal == JFileChooser.APPROVE_OPTION)
          {
            File f[] = chooser.getSelectedFiles();
            for (int i = 0; i < f.length; ++i) {
              try {
                // The canonical path resolves . and .. segments and links, so the prefix test
                // below compares real folders. A failure ends the loop and keeps the files already
                // added.
                name = f[i].getCanonicalPath();
              } catch (Exception e) {
                return ;
              }
  
              // Example: with basedir /p and a chosen file /p/sub/x.sml, the entry becomes
              // ./sub/x.sml. Other files (also /px/x.sml) keep their canonical absolute path.
              if (name.startsWith(basedir + File.separator)) {
                  name = "."+name.substring(basedir.length(), name.length());
              }
  
              // Only the first file updates currLoadDir. It is taken from
              // chooser.getSelectedFile(), not from f[i].
              if (i == 0 && f[i].getParent() != null)
                currLoadDir = chooser.getSelectedFile().getParent();
              // The list is rebuilt from its current rows plus the new name, once for each chosen
              // file. No duplicate check is made, so a file already in the list is added again.
              AccessibleContext context = jListSmlFiles.getAccessibleContext();
              Vector llist = new Vector(context.getAccessibleChildrenCount() + 1);
              for (int j = 0; j < context.getAccessibleChildrenCount(); j++)
                {
                  llist.addElement(context.getAccessibleChild(j).getAccessibleContext().getAccessibleName());
                }
              llist.addElement(name);
              jListSmlFiles.setListData(llist);
              setChangedState(CHANGED);
            }
          }
      }
  
    /**
     * Opens each selected entry in the external editor through Python. Errors are printed, and
     * files after the failing one are not opened.
     */
    private void jMenuItemEditSmlFileActionPerformed(ActionEvent event)
      {
        try {
            Object selSmlFiles[] = jListSmlFiles.getSelectedValues();
            for (Object val: selSmlFiles) {
                // The first escaping protects the entry inside the normalizeRelativeFile literal.
                // The result from Python contains single backslashes again, so it is escaped a
                // second time for the editfile literal.
                String f = ((String)val).replaceAll("\\\\","\\\\\\\\");
                String fname = HostSim.jPythonInterpreter.eval("config.fabspecsProject.normalizeRelativeFile(\""+
                    f+"\")\n").toString();
                fname = fname.replaceAll("\\\\","\\\\\\\\");
  
                String pystr1 = "import exteditor;\n"+
                "exteditor.editfile(\""+fname+"\",1)";
                HostSim.jPythonInterpreter.exec(pystr1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
      }
  
    /**
     * Shows the file popup menu on a right-button press. The modifiers are compared by equality,
     * so a press with Shift, Ctrl or Alt held down matches neither branch.
     */
    final void jListSmlFilesMousePressed(MouseEvent event)
      {
        if ( event.getModifiers() == InputEvent.BUTTON1_MASK )
          {
            // A left-button press, single or double, has no action here; selection is left to the
            // JList.
            if ( event.getClickCount() == 2 )
              {
              }
          }
        else {
            // The popup opens at the pointer, relative to the component that got the press.
            if ( (event.getModifiers() == InputEvent.BUTTON3_MASK)
                && (event.getClickCount() == 1) )
                jPopupMenuAddRemoveSmlFiles.show(event.getComponent(),
                                                 event.getX(),
                                                 event.getY() );
          }
      }

  
    private void jButtonSaveProjectAsActionPerformed(ActionEvent event)
      {
          saveProjectAs();
      }

    private void jButtonSaveProjectActionPerformed(ActionEvent event)
      {
          saveProject();
      }
  
    /**
     * Active and Passive are not in a ButtonGroup, so each handler sets both buttons itself to
     * keep exactly one selected.
     */
    private void jRadioButtonActiveActionPerformed(ActionEvent event)
      {
        jRadioButtonPassive.setSelected(false);
        jRadioButtonActive.setSelected(true);
        setChangedState(CHANGED);
      }
  
    private void jRadioButtonPassiveActionPerformed(ActionEvent event)
      {
        jRadioButtonPassive.setSelected(true);
        jRadioButtonActive.setSelected(false);
        setChangedState(CHANGED);
      }
  
    /**
     * The dialog is hidden and disposed without applying. Edits that were not applied are not sent
     * to Python, and the changed state stays as it was.
     */
    private void jButtonCloseActionPerformed(ActionEvent event)
      {
        setVisible(false);
        dispose();
      }
  
    /**
     * needsSave is set before the options are applied, so the final setChangedState(UNCHANGED)
     * enables Save. If setNewProjectOptions stops on invalid input, the state stays CHANGED and
     * Save stays disabled.
     */
    private void jButtonApplyActionPerformed(ActionEvent event)
      {
        needsSave = true;
        setNewProjectOptions();
      }
  
    /**
     * Add stays enabled because it needs no selection. All other per-entry buttons and popup items
     * are turned off.
     */
    public void disableProjectFilesButtons()
      {
        jButtonProjectSettingsRemoveFile.setEnabled(false);
        jButtonProjectSettingsEditFile.setEnabled(false);
        jButtonProjectSettingsLoadFile.setEnabled(false);
        jButtonProjectSettingsRemoveFile.setEnabled(false);
        jButtonProjectSetingsMoveUp.setEnabled(false);
        jButtonProjectSettingsMoveDown.setEnabled(false);
        jMenuItemRemoveSmlFile.setEnabled(false);
        jMenuItemEditSmlFile.setEnabled(false);
        jMenuItemEditSmlFilename.setEnabled(false);
        jMenuItemImportSmlFile.setEnabled(false);
      }
  
    /**
     * Edit is enabled only when an external editor is entered in the settings dialog.
     * HostSim.settingsDialog must exist before a list entry is selected, because its field is read
     * here.
     */
    public void enableProjectFilesButtons()
      {
        String text = HostSim.settingsDialog.jTextFieldExternalTextEditor.getText();
        jButtonProjectSettingsRemoveFile.setEnabled(true);
        if (text.compareTo("")!=0) {
          jButtonProjectSettingsEditFile.setEnabled(true);
          jMenuItemEditSmlFile.setEnabled(true);
        }
        jButtonProjectSettingsLoadFile.setEnabled(true);
        jButtonProjectSettingsRemoveFile.setEnabled(true);
        jButtonProjectSetingsMoveUp.setEnabled(true);
        jButtonProjectSettingsMoveDown.setEnabled(true);
        jMenuItemRemoveSmlFile.setEnabled(true);
        jMenuItemEditSmlFilename.setEnabled(true);
        jMenuItemImportSmlFile.setEnabled(true);
      }
  
    /**
     * Pushes the dialog values to the Python equipment object. Each logging flag and protocol
     * parameter is compared with the value read from Python, and a setter is appended to pystr
     * only when they differ. Invalid protocol input selects tab 0, resets the field, beeps and
     * returns before anything is executed. Connection-relevant changes set reconnect, which
     * disconnects a live link before the script runs. Display options follow after the script has
     * run.
     */
    public void setNewProjectOptions()
      {
        // pystr collects Python statements, each ending in a newline, and is executed in a single
        // HostSim.exec call further down.
        String pystr = "";
        int log = 0;
        int changed = 0;
  
        // The screen and file checkboxes feed one equipment flag, so the flag is 1 when either of
        // the two is checked. The | on booleans gives the same result as ||.
        if ( (jCheckBoxLogSml.isSelected() | jCheckBoxFileLogSml.isSelected()) != false )
          {
            log = 1;
          }
  
        changed = 0;
        // The Python result is converted to a Java Integer through __tojava__. When the value
        // equals the current setting, no setter is written, so an Apply without changes adds no
        // logging statements.
        if (log != ((Integer)HostSim.jPythonInterpreter.eval(HostSim.equipmentVariableName+".getLogSml()").__tojava__(Integer.class)).intValue() )
          {
            changed = 1;
          }
  
        if (changed != 0)
          {
            pystr = pystr+HostSim.equipmentVariableName+".setLogSml ("+log+");\n";
          }

        log = 0;
        if ( (jCheckBoxLogSmlAdditional.isSelected() | jCheckBoxFileLogSmlAdditional.isSelected()) != false )
          {
            log = 1;
          }
  
        changed = 0;
        if (log != ((Integer)HostSim.jPythonInterpreter.eval(HostSim.equipmentVariableName+".getLogAdditional()").__tojava__(Integer.class)).intValue() )
          {
            changed = 1;
          }
  
        if (changed != 0)
          {
            pystr = pystr+HostSim.equipmentVariableName+".setLogAdditional ("+log+");\n";
          }
        log = 0;
        if ( (jCheckBoxLogProtocolHexDump.isSelected() | jCheckBoxFileLogProtocolHexDump.isSelected()) != false )
          {
            log = 1;
          }
  
        changed = 0;
        if (log != ((Integer)HostSim.jPythonInterpreter.eval(HostSim.equipmentVariableName+".getLogHex()").__tojava__(Integer.class)).intValue() )
          {
            changed = 1;
          }
  
        if (changed != 0)
          {
            pystr = pystr+HostSim.equipmentVariableName+".setLogHex ("+log+");\n";
          }

        // After this block, log holds the protocol diagnostic flag. The SECS-I switch below uses
        // it again for the new protocol object.
        log = 0;
        if ( (jCheckBoxLogProtocolAdditional.isSelected() | jCheckBoxFileLogProtocolAdditional.isSelected()) != false )
          {
            log = 1;
          }
        changed = 0;
        if (log != ((Integer)HostSim.jPythonInterpreter.eval(HostSim.equipmentVariableName+".protocol.getLogAdditional()").__tojava__(Integer.class)).intValue() )
          {
            changed = 1;
          }
  
        if (changed != 0)
          {
            pystr = pystr+HostSim.equipmentVariableName+".protocol.setLogAdditional ("+log+");\n";
          }


          // set when the protocol settings require a reconnect
          int reconnect = 0;
          int isHsmsSelected = 0;
          // isinstance returns a Python boolean, converted here to 0 or 1. It tells whether the
          // protocol now installed in Python is HSMS-SS, and it decides between comparing values
          // and writing all of them.
          if (0 == ((Integer)HostSim.jPythonInterpreter.eval("isinstance("+HostSim.equipmentVariableName+".protocol, hsms_ss.hsms_ss_class)").__tojava__(Integer.class)).intValue() )
              {
              isHsmsSelected = 0;      
              }
            else 
              {
              isHsmsSelected = 1;
              }
        // determine whether it has changed
        if ( jRadioButtonUseHSMS.isSelected() && isHsmsSelected==0 ) 
          {
            reconnect = 1;
          }

        // The HSMS-SS branch. When the current protocol is not HSMS-SS, a new protocol object is
        // installed at localhost:5000, and every later setting in this branch is written, because
        // the comparisons treat a new object as changed.
        if ( jRadioButtonUseHSMS.isSelected() )
          {
                if (isHsmsSelected==0) 
                  {
                  pystr = pystr+"import hsms_ss\n";
                  pystr = pystr+"import tcpipbase;\n";
                  pystr = pystr+"hsms_low_level_protocol = [tcpipbase.tcpip_base_class,(\"localhost\",5000)];\n";
                  pystr = pystr+HostSim.equipmentVariableName+".setProtocol(hsms_ss.hsms_ss_class( hsms_low_level_protocol));\n";
                  }            
            int connectMode;
            // The connect mode is encoded as 1 for Active and 0 for Passive.
            if ( jRadioButtonActive.isSelected() )
              {
                connectMode = 1;
              }
            else
              {
                connectMode = 0;
              }
            changed = 0;
            
            // The current mode is read only from an existing HSMS object. A newly installed one
            // always gets the mode written.
            if (isHsmsSelected != 0)
              {
                if (connectMode != ((Integer)HostSim.jPythonInterpreter.eval(HostSim.equipmentVariableName+".protocol.getConnectMode()").__tojava__(Integer.class)).intValue() )
                  {
                    changed = 1;
                  }
              }
            else 
              changed = 1;
            if (changed != 0)
              {
                reconnect = 1;
                pystr = pystr+HostSim.equipmentVariableName+".protocol.setConnectMode("+connectMode+");\n";
              }
            int tmpDeviceId;
            try
              { 
                tmpDeviceId = Integer.parseInt(jTextFieldDeviceId.getText());
                // A valid number clears changed before the comparison with the equipment's current
                // ID.
                changed = 0;
              }
            catch (Exception e)
              {
                // On invalid input, the Protocol tab is shown, the field is reset to 0 and
                // focused, and the method returns. Nothing in pystr is executed, and the dialog
                // stays CHANGED.
                jTabbedPaneSettings.setSelectedIndex(0);
                jTextFieldDeviceId.setText("0");
                jTextFieldDeviceId.requestFocus();
                Toolkit.getDefaultToolkit().beep();
                return ;
              }

            try 
            {
              // The current ID is read from the equipment object. Any exception while reading
              // counts as a change, so the ID is written.
              if (tmpDeviceId != ((Integer)HostSim.jPythonInterpreter.eval(HostSim.equipmentVariableName+".getDeviceId()").__tojava__(Integer.class)).intValue() )
                {
                  changed = 1;
                }
              }
            catch (Exception e)
              {
                changed = 1;
              }
            if (changed != 0)
              {
                reconnect = 1;
                // The field text itself goes into the script, not tmpDeviceId. The text has
                // already parsed as an integer at this point.
                pystr = pystr+HostSim.equipmentVariableName+".setDeviceId("+jTextFieldDeviceId.getText()+");\n";
              }
            changed = 0;
  
            // An empty address is refused: the field is set to localhost and the method returns
            // before executing anything.
            if (jTextFieldIPAddress.getText().compareTo("")==0)
              {
                jTabbedPaneSettings.setSelectedIndex(0);
                jTextFieldIPAddress.setText("localhost");
                jTextFieldIPAddress.requestFocus();
                Toolkit.getDefaultToolkit().beep();
                return ;
              }
            
            if (isHsmsSelected == 0 || 0 != jTextFieldIPAddress.getText().compareTo(HostSim.jPythonInterpreter.eval(HostSim.equipmentVariableName+".protocol.lowlevel_protocol.IPADDRESS ").toString()) )
                {
                  changed = 1;
                }
            if (changed != 0)
            {
              reconnect = 1;
                // The address is placed in a single-quoted Python string.
                pystr = pystr+HostSim.equipmentVariableName+".protocol.lowlevel_protocol.IPADDRESS ='"+jTextFieldIPAddress.getText()+"';\n";
              }
            changed = 0;
  
            int tmpPort;
            try
            {
                tmpPort = Integer.parseInt(jTextFieldPortID.getText());
            }
            catch (Exception e)
              {
                jTabbedPaneSettings.setSelectedIndex(0);
                jTextFieldPortID.setText("5000");
                jTextFieldPortID.requestFocus();
                Toolkit.getDefaultToolkit().beep();
                return ;
              }

            try 
            { 
              // As with the address, a new protocol skips the read. A read that raises an
              // exception counts as a change.
              if (isHsmsSelected == 0 || tmpPort != ((Integer)HostSim.jPythonInterpreter.eval(HostSim.equipmentVariableName+".protocol.lowlevel_protocol.PORT").__tojava__(Integer.class)).intValue() )
                  {
                    changed = 1;
                  }
              }
            catch (Exception e)
              {
                changed = 1;
              }
            if (changed != 0)
            {
              reconnect = 1;
                pystr = pystr+HostSim.equipmentVariableName+".protocol.lowlevel_protocol.PORT ="+jTextFieldPortID.getText()+";\n";
              }
            changed = 0;

            int tmpT3;
            try
            {
                // T3 must be a whole number of seconds. Invalid text resets the field to 45.
                tmpT3 = Integer.parseInt(jTextFieldHSMST3Timeout.getText());
            }
            catch (Exception e)
              {
                jTabbedPaneSettings.setSelectedIndex(0);
                jTextFieldHSMST3Timeout.setText("45");
                jTextFieldHSMST3Timeout.requestFocus();
                Toolkit.getDefaultToolkit().beep();
                return ;
              }

            try 
            { 
              // A new protocol object (isHsmsSelected 0) gets every timeout. An exception while
              // reading the current value counts as a change.
              if (isHsmsSelected == 0 || tmpT3 != ((Integer)HostSim.jPythonInterpreter.eval(HostSim.equipmentVariableName+".protocol.getT3Timeout()").__tojava__(Integer.class)).intValue() )
                {
                  changed = 1;
                }
              }
            catch (Exception e)
              {
                changed = 1;
              }
            if (changed != 0)
            {
              reconnect = 1;
                pystr = pystr+HostSim.equipmentVariableName+".protocol.setT3Timeout("+jTextFieldHSMST3Timeout.getText()+");\n";
              }
            changed = 0;

            int tmpT5;
            try
              {
                // T5 must be a whole number. Invalid text resets the field to 10 and stops the
                // apply.
                tmpT5 = Integer.parseInt(jTextFieldHSMST5Timeout.getText());
              }
            catch (Exception e)
              {
                jTabbedPaneSettings.setSelectedIndex(0);
                jTextFieldHSMST5Timeout.setText("10");
                jTextFieldHSMST5Timeout.requestFocus();
                Toolkit.getDefaultToolkit().beep();
                return ;
              }

            try
              { 
              if (isHsmsSelected == 0 || tmpT5 != ((Integer)HostSim.jPythonInterpreter.eval(HostSim.equipmentVariableName+".protocol.getT5Timeout()").__tojava__(Integer.class)).intValue() )
                {
                  changed = 1;
                }
              }
            catch (Exception e)
              {
                changed = 1;
              }
            if (changed != 0)
            {
              reconnect = 1;
                pystr = pystr+HostSim.equipmentVariableName+".protocol.setT5Timeout("+jTextFieldHSMST5Timeout.getText()+");\n";
              }
            changed = 0;

            int tmpT6;
            try
            {
                // T6 must be a whole number. Invalid text resets the field to 5 and stops the
                // apply.
                tmpT6 = Integer.parseInt(jTextFieldHSMST6Timeout.getText());
              }
            catch (Exception e)
              {
                jTabbedPaneSettings.setSelectedIndex(0);
                jTextFieldHSMST6Timeout.setText("5");
                jTextFieldHSMST6Timeout.requestFocus();
                Toolkit.getDefaultToolkit().beep();
                return ;
              }

            try
              { 
              if (isHsmsSelected == 0 || tmpT6 != ((Integer)HostSim.jPythonInterpreter.eval(HostSim.equipmentVariableName+".protocol.getT6Timeout()").__tojava__(Integer.class)).intValue() ) changed = 1;
              }
            catch (Exception e)
              {
                changed = 1;
              }
            if (changed != 0)
              {
                reconnect = 1;
                pystr = pystr+HostSim.equipmentVariableName+".protocol.setT6Timeout("+jTextFieldHSMST6Timeout.getText()+");\n";
              }
            changed = 0;

            int tmpT7;
            try
              {
                // T7 must be a whole number. Invalid text resets the field to 10 and stops the
                // apply.
                tmpT7 = Integer.parseInt(jTextFieldHSMST7Timeout.getText());
              }
            catch (Exception e)
              {
                jTabbedPaneSettings.setSelectedIndex(0);
                jTextFieldHSMST7Timeout.setText("10");
                jTextFieldHSMST7Timeout.requestFocus();
                Toolkit.getDefaultToolkit().beep();
                return ;
              }

            try
              {
              if (isHsmsSelected == 0 || tmpT7 != ((Integer)HostSim.jPythonInterpreter.eval(HostSim.equipmentVariableName+".protocol.getT7Timeout()").__tojava__(Integer.class)).intValue() ) changed = 1;
              }
            catch (Exception e)
              {
                changed = 1;
              }
            if (changed != 0)
              {
                reconnect = 1;
                pystr = pystr+HostSim.equipmentVariableName+".protocol.setT7Timeout("+jTextFieldHSMST7Timeout.getText()+");\n";
              }
            changed = 0;

            int tmpT8;
            try
              {
                // T8 must be a whole number. Invalid text resets the field to 5 and stops the
                // apply.
                tmpT8 = Integer.parseInt(jTextFieldHSMST8Timeout.getText());
              }
            catch (Exception e)
              {
                jTabbedPaneSettings.setSelectedIndex(0);
                jTextFieldHSMST8Timeout.setText("5");
                jTextFieldHSMST8Timeout.requestFocus();
                Toolkit.getDefaultToolkit().beep();
                return ;
              }

            try 
              { 
                if (isHsmsSelected == 0 || tmpT8 != ((Integer)HostSim.jPythonInterpreter.eval(HostSim.equipmentVariableName+".protocol.getT8Timeout()").__tojava__(Integer.class)).intValue() ) changed = 1;
              }
            catch (Exception e)
              {
                changed = 1;
              }
            if (changed != 0)
              {
                reconnect = 1;
                pystr = pystr+HostSim.equipmentVariableName+".protocol.setT8Timeout("+jTextFieldHSMST8Timeout.getText()+");\n";
              }
          }
        else
          {
            // When switching to SECS-I, a new secsi protocol object is installed first, with the
            // protocol log flag that was written above to the object it replaces.
            if (isHsmsSelected != 0) 
              {
              pystr = pystr+"import secsi\n";
              pystr = pystr+HostSim.equipmentVariableName+".setProtocol(secsi.secsi())\n";
              pystr = pystr+HostSim.equipmentVariableName+".protocol.setLogAdditional ("+log+");\n";
              }
            int tmpDeviceId;
            try
              {
                // The SECS-I branch. Here isHsmsSelected != 0 means a new secsi object was
                // installed above, and every compared setting below is then written.
                tmpDeviceId = Integer.parseInt(jTextFieldSECSIDeviceID.getText());
              }
            catch (Exception e)
              {
                jTabbedPaneSettings.setSelectedIndex(0);
                jTextFieldSECSIDeviceID.setText("0");
                jTextFieldSECSIDeviceID.requestFocus();
                Toolkit.getDefaultToolkit().beep();
                return ;
              }

            changed = 0;
            try
              {
                // The current ID is read from the protocol object here, while the HSMS branch
                // reads it from the equipment. Both branches write it through the equipment's
                // setDeviceId.
                if (isHsmsSelected != 0 || tmpDeviceId != ((Integer)HostSim.jPythonInterpreter.eval(HostSim.equipmentVariableName+".protocol.getDeviceId()").__tojava__(Integer.class)).intValue() ) changed = 1;
              }
            catch (Exception e)
              {
                changed = 1;
              }
            if (changed != 0)
              {
                reconnect = 1;
                pystr = pystr+HostSim.equipmentVariableName+".setDeviceId("+jTextFieldSECSIDeviceID.getText()+");\n";
              }

            changed = 0;
            int tmpBaud;
            try
              {
                // The baud rate must be an integer. Invalid text resets the field to 9600 and
                // stops the apply.
                tmpBaud = Integer.parseInt(jTextFieldSECSIBaud.getText());
              }
            catch (Exception e)
              {
                jTabbedPaneSettings.setSelectedIndex(0);
                jTextFieldSECSIBaud.setText("9600");
                jTextFieldSECSIBaud.requestFocus();
                Toolkit.getDefaultToolkit().beep();
                return ;
              }

            try
              {
                if (isHsmsSelected != 0 || tmpBaud != ((Integer)HostSim.jPythonInterpreter.eval(HostSim.equipmentVariableName+".protocol.getBaud()").__tojava__(Integer.class)).intValue() ) changed = 1;
              }
            catch (Exception e)
              {
                changed = 1;
              }
            if (changed != 0)
              {
                reconnect = 1;
                pystr = pystr+HostSim.equipmentVariableName+".protocol.setBaud("+jTextFieldSECSIBaud.getText()+");\n";
              }
            changed = 0;
            // An empty serial port name is refused: the field is set to COM1 and the method
            // returns.
            if (jTextFieldSECSIPort.getText().compareTo("")==0)
              {
                jTabbedPaneSettings.setSelectedIndex(0);
                jTextFieldSECSIPort.setText("COM1");
                jTextFieldSECSIPort.requestFocus();
                Toolkit.getDefaultToolkit().beep();
                return ;
              }

            // The current port is compared only when SECS-I is already active. After a switch, the
            // port is written without a comparison; reconnect is already set by the device ID
            // step, which is forced for a new object.
            if (isHsmsSelected == 0)
              {
                 if ( 0 != jTextFieldSECSIPort.getText().compareTo(HostSim.jPythonInterpreter.eval(HostSim.equipmentVariableName+".protocol.getPort()").toString()) )
                    {
                      changed = 1;
                    }
                if (changed != 0)
                  {
                    reconnect = 1;
                    // The port name is placed in single quotes. The comparison above is on text,
                    // so COM1 and com1 count as different.
                    pystr = pystr+HostSim.equipmentVariableName+".protocol.setPort ('"+jTextFieldSECSIPort.getText()+"');\n";
                  }
             }
            else   
                  pystr = pystr+HostSim.equipmentVariableName+".protocol.setPort ('"+jTextFieldSECSIPort.getText()+"');\n";
   
            int masterslave;
            // The master/slave role is encoded as 1 for Master and 0 for Slave.
            if (jRadioButtonSECSIMaster.isSelected())
              {
                masterslave = 1;
              }
            else
              {
                masterslave = 0;
              }

            
            if (isHsmsSelected == 0)
              {
                changed = 0;

                if (masterslave != ((Integer)HostSim.jPythonInterpreter.eval(HostSim.equipmentVariableName+".protocol.getMS()").__tojava__(Integer.class)).intValue() ) changed = 1;
                if (changed != 0)
                  {
                    reconnect = 1;
                    pystr = pystr+HostSim.equipmentVariableName+".protocol.setMS("+masterslave+");\n";
                  }
              }
               else
                  pystr = pystr+HostSim.equipmentVariableName+".protocol.setMS("+masterslave+");\n";
               
            changed = 0;

            float tmpT1;
            try
              {
                // T1 is parsed as a float, so values such as 0.5 are allowed. Invalid text resets
                // the field to 0.5.
                tmpT1 = Float.parseFloat(jTextFieldSECSIT1Timeout.getText());
              }
            catch (Exception e)
              {
                jTabbedPaneSettings.setSelectedIndex(0);
                jTextFieldSECSIT1Timeout.setText("0.5");
                jTextFieldSECSIT1Timeout.requestFocus();
                Toolkit.getDefaultToolkit().beep();
                return ;
              }

            try
              {
              // Differences below 0.1 s count as equal. Example: with 0.5 applied, typing 0.55
              // writes nothing, while 1.0 writes setT1Timeout(1.0).
              if (isHsmsSelected != 0 || 0.1 <= Math.abs(tmpT1 - ((Float)HostSim.jPythonInterpreter.eval(HostSim.equipmentVariableName+".protocol.getT1Timeout()").__tojava__(Float.class)).floatValue() ) ) changed = 1;
              }
            catch (Exception e)
              {
                changed = 1;
              }
            if (changed != 0)
              {
                reconnect = 1;
                pystr = pystr+HostSim.equipmentVariableName+".protocol.setT1Timeout("+jTextFieldSECSIT1Timeout.getText()+");\n";
              }
            changed = 0;

            float tmpT2;
            try
              {
                tmpT2 = Float.parseFloat(jTextFieldSECSIT2Timeout.getText());
              }
            catch (Exception e)
              {
                jTabbedPaneSettings.setSelectedIndex(0);
                jTextFieldSECSIT2Timeout.setText("10.0");
                jTextFieldSECSIT2Timeout.requestFocus();
                Toolkit.getDefaultToolkit().beep();
                return ;
              }
            try
              {
              // T2 uses a 0.2 s tolerance. Example: with 10.0 applied, 10.1 writes nothing, while
              // 10.5 is written. Invalid text resets the field to 10.0.
              if (isHsmsSelected != 0 || 0.2 <= Math.abs(tmpT2 - ((Float)HostSim.jPythonInterpreter.eval(HostSim.equipmentVariableName+".protocol.getT2Timeout()").__tojava__(Float.class)).floatValue() ) ) changed = 1;
              }
            catch (Exception e)
              {
                changed = 1;
              }
            if (changed != 0)
              {
                reconnect = 1;
                pystr = pystr+HostSim.equipmentVariableName+".protocol.setT2Timeout("+jTextFieldSECSIT2Timeout.getText()+");\n";
              }
            changed = 0;

            int tmpT3;
            try
              {
                // SECS-I T3 and T4 are whole seconds, and invalid text resets either one to 45.
                tmpT3 = Integer.parseInt(jTextFieldSECSIT3Timeout.getText());
              }
            catch (Exception e)
              {
                jTabbedPaneSettings.setSelectedIndex(0);
                jTextFieldSECSIT3Timeout.setText("45");
                jTextFieldSECSIT3Timeout.requestFocus();
                Toolkit.getDefaultToolkit().beep();
                return ;
              }
            try
              {
              if (isHsmsSelected != 0 || tmpT3 != ((Integer)HostSim.jPythonInterpreter.eval(HostSim.equipmentVariableName+".protocol.getT3Timeout()").__tojava__(Integer.class)).intValue() ) changed = 1;
              }
            catch (Exception e)
              {
                changed = 1;
              }
            if (changed != 0)
              {
                reconnect = 1;
                pystr = pystr+HostSim.equipmentVariableName+".protocol.setT3Timeout("+jTextFieldSECSIT3Timeout.getText()+");\n";
              }
            changed = 0;

            int tmpT4;
            try
              {
                tmpT4 = Integer.parseInt(jTextFieldSECSIT4Timeout.getText());
              }
            catch (Exception e)
              {
                jTabbedPaneSettings.setSelectedIndex(0);
                jTextFieldSECSIT4Timeout.setText("45");
                jTextFieldSECSIT4Timeout.requestFocus();
                Toolkit.getDefaultToolkit().beep();
                return ;
              }
            try
              {
              if (isHsmsSelected != 0 || tmpT4 != ((Integer)HostSim.jPythonInterpreter.eval(HostSim.equipmentVariableName+".protocol.getT4Timeout()").__tojava__(Integer.class)).intValue() ) changed = 1;
              }
            catch (Exception e)
              {
                changed = 1;
              }
            if (changed != 0)
              {
                reconnect = 1;
                pystr = pystr+HostSim.equipmentVariableName+".protocol.setT4Timeout("+jTextFieldSECSIT4Timeout.getText()+");\n";
              }
            changed = 0;

            int tmpRty;
            try
              {
                // The retry count must be an integer. Invalid text resets the field to 3 and stops
                // the apply.
                tmpRty = Integer.parseInt(jTextFieldSECSIRty.getText());
              }
            catch (Exception e)
              {
                jTabbedPaneSettings.setSelectedIndex(0);
                jTextFieldSECSIRty.setText("3");
                jTextFieldSECSIRty.requestFocus();
                Toolkit.getDefaultToolkit().beep();
                return ;
              }
            try
              {
              if (isHsmsSelected != 0 || tmpRty != ((Integer)HostSim.jPythonInterpreter.eval(HostSim.equipmentVariableName+".protocol.getRTY()").__tojava__(Integer.class)).intValue() ) changed = 1;
              }
            catch (Exception e)
              {
                changed = 1;
              }
            if (changed != 0)
              {
                reconnect = 1;
                pystr = pystr+HostSim.equipmentVariableName+".protocol.setRTY("+jTextFieldSECSIRty.getText()+");\n";
              }
          }
        // A protocol change takes effect only after the link is dropped. If either watch thread
        // exists, the connection is closed, and the method waits 500 ms before the script changes
        // protocol settings. No new connection is opened here.
        if (reconnect != 0)
          {
            boolean watchThreadRunning = false;
  
            if ( HostSim.commWatchThread != null )
              {
                watchThreadRunning = true;
              }
  
            if ( HostSim.connectionWatchThread != null )
              {
                watchThreadRunning = true;
              }
  
            if (watchThreadRunning != false)
              {
                HostSim._instance.disconnect();
  
                try
                  {
                    // An interrupt during the pause is ignored, and the script runs anyway.
                    Thread.sleep(500L);
                  }
                catch (Exception e) {}
              }
  
          }
        // All collected statements run in one call. When nothing differs, pystr is empty.
        HostSim.exec(pystr);
  
        try
          {
            // The console line limit is set directly on the console window object. Invalid text
            // resets the field and beeps, but does not stop the method, so the later steps still
            // run.
            HostSim.ConsoleWindow.logWindowMaxNoOfLines = Integer.parseInt(jTextFieldLoggingWindowMaxLines.getText());
          }
        catch (Exception e)
          {
            jTabbedPaneSettings.setSelectedIndex(2);
            jTextFieldLoggingWindowMaxLines.setText("100000");
            jTextFieldLoggingWindowMaxLines.requestFocus();
            Toolkit.getDefaultToolkit().beep();
          }
        String tabSizeScript = "import config\n";
        int iTabSize = 4;

        try 
        { 
            // This check comes after the protocol script has run. An invalid indentation size
            // therefore leaves the protocol and logging changes in force while the dialog stays
            // CHANGED.
            iTabSize = Integer.parseInt(jTextFieldSmlIndentationSize.getText());
        } 
        catch (Exception e) {
            jTabbedPaneSettings.setSelectedIndex(2);
            jTextFieldSmlIndentationSize.setText("4");
            jTextFieldSmlIndentationSize.requestFocus();
            Toolkit.getDefaultToolkit().beep();
            return ;
        }
  
        tabSizeScript = tabSizeScript+HostSim.equipmentVariableName+".setTabSize("+iTabSize+");\n";
        // applyDialogSettings runs in the same exec, after setTabSize. An exception from this
        // script is handled like invalid indentation text.
        tabSizeScript = tabSizeScript+"config.fabspecsProject.applyDialogSettings();";
        try {
          HostSim.exec(tabSizeScript);
        } catch (Exception e)
          {
            jTabbedPaneSettings.setSelectedIndex(2);
            jTextFieldSmlIndentationSize.setText("4");
            jTextFieldSmlIndentationSize.requestFocus();
            Toolkit.getDefaultToolkit().beep();
            return ;
          }
        // The dialog is marked UNCHANGED only when every step succeeded. Together with needsSave
        // set by Apply, this enables Save.
        setChangedState(UNCHANGED);
      }
  
    /**
     * Asks the Python project object to refill the dialog from its current settings. Save As calls
     * this after saving.
     */
    public void getProjectSettings()
      {
        HostSim.exec("import config\n"+
                      "config.fabspecsProject.updateProjectSettingsDialog();");
      }

    /**
     * Lets the user pick a .prj file and loads it with loadProject. The start folder follows the
     * same fallback as the other choosers: currLoadDir, then the project file, then the user home.
     */
    public void selectProject()
      {
        if (currLoadDir == null)
          currLoadDir = getCurrentProjectFileName();
        if (currLoadDir == null)
          currLoadDir = fabspecs.getUserHome();
        JFileChooser chooser = null;
        try
          {
            chooser = new JFileChooser(new File(currLoadDir).getCanonicalFile());
          }
        catch (Exception e)
          {
            return ;
          }
        ExtensionFileFilter filter = new ExtensionFileFilter
        ("Project files (*.prj)",   "prj");
        chooser.addChoosableFileFilter(filter);
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        chooser.setFileFilter(filter);
        int returnVal = chooser.showDialog(this, "Load Project");
        if (chooser.getSelectedFile() == null)
          return ;
        String name = "";
        if (returnVal == JFileChooser.APPROVE_OPTION)
          {
            name = chooser.getSelectedFile().getPath();
            if (name != null)
              {
                currLoadDir = chooser.getSelectedFile().getParent();
                loadProject(convertSeparator(name));
              }
          }
      }

    /**
     * Replaces each backslash with two File.separator characters and copies every other character
     * unchanged. Example on Windows: C:\p\x.sml becomes C:\\p\\x.sml, which a Python string
     * literal reads back as the original. With a / separator, a\b becomes a//b.
     */
    public String convertSeparator(String f)
      {
        String nachher = "";
        int i = 0;
        for (; i < f.length(); i++)
          {
            if ( f.charAt(i) == '\\' )
              {
                nachher = nachher + File.separator;
                nachher = nachher + File.separator;
              }
            else
              {
                nachher = nachher + f.substring(i, i + 1);
              }
          }
        return nachher;
      }

    /**
     * Resets the Python session and loads the given project. One script closes the log file, drops
     * non-kept modules and globals, removes toolbar buttons and toolbars not on the keep lists,
     * disposes Python-defined windows, and then calls config.loadProject. The Java side then
     * points the script and log folders at the project folder and marks the dialog unchanged.
     * keep_modules, keep_globals, keep_buttons and keep_toolbars must already exist in the
     * interpreter.
     */
    public void loadProject(String name)
      {
        String res = "";
        // currLoadDir gets a trailing separator. It is the project folder used later for pydir and
        // logdir.
        currLoadDir = new File(name).getParent() + File.separator;
        currProj = name;
        res = res+"import logtool\n";
        res = res+"import HostSim\n";
        res = res+"import sys\n";
        res = res+"logtool.__close_logfile()\n";
        // Modules removed from sys.modules run their code again on their next import, so the
        // project gets fresh copies of every module not in keep_modules.
        res = res+"for i in sys.modules.keys():\n";
        res = res+" if not i in keep_modules:\n";
        res = res+"  del sys.modules[i]\n";
        // Later lines of this script use HostSim, fabdbg, defaultSimulator, keep_buttons and
        // keep_toolbars as globals, so these names have to survive this sweep. The loop variable i
        // is itself a global, and the extra test deletes it even if keep_globals lists it.
        res = res+"for i in globals().keys():\n";
        res = res+" if not i in keep_globals or i == 'i':\n";
        res = res+"  HostSim.exec( 'del ' + i)\n";
        res = res+"import config\n";
        res = res+"import javax.swing\n";
        res = res+"c = 0\n";
        res = res+"ok = 1\n";
        res = res+"while ok:\n";
        // getComponentAtIndex returns None past the last item, which ends the walk by clearing ok.
        res = res+" b=HostSim.jToolBarMainToolbar.getComponentAtIndex(c)\n";
        res = res+" if b != None:\n";
        res = res+"  removed=0\n";
        // Only components whose class is exactly JButton are removed. Subclasses, separators and
        // buttons named in keep_buttons stay.
        res = res+"  if b.__class__ == javax.swing.JButton:\n";
        res = res+"   if not b.getName() or not b.getName() in keep_buttons:\n";
        res = res+"    HostSim.jToolBarMainToolbar.remove(b)\n";
        res = res+"    HostSim.jToolBarMainToolbar.updateUI()\n";
        res = res+"    removed=1\n";
        // The index advances only when nothing was removed, because a removal shifts the next item
        // into the same index.
        res = res+"  if not removed:\n";
        res = res+"   c += 1\n";
        res = res+" else:\n";
        res = res+"  ok = 0\n";
        // The outer loop repeats until the toolbar panel holds exactly len(keep_toolbars)
        // components.
        res = res+"while HostSim.jPanelToolBarPanel.getComponentCount() != len(keep_toolbars):\n";
        res = res+" c=0\n";
        res = res+" while c < HostSim.jPanelToolBarPanel.getComponentCount():\n";
        res = res+"  try:\n";
        res = res+"   b=HostSim.jPanelToolBarPanel.getComponent(c)\n";
        res = res+"   if b != None:\n";
        res = res+"    if not b.getName() or not b.getName() in keep_toolbars:\n";
        res = res+"     HostSim.jPanelToolBarPanel.remove(b)\n";
        res = res+"     HostSim.jPanelToolBarPanel.updateUI()\n";
        // Here c advances even after a removal, so the component shifted into that index is
        // skipped until the next pass of the outer loop.
        res = res+"   c += 1\n";
        // Errors while reading or removing a panel component are ignored, and the loop goes on.
        res = res+"  except:\n";
        res = res+"   pass\n";
        // The helper names ok, c and b are deleted so they do not stay behind as globals of the
        // new project.
        res = res+"del ok\n";
        res = res+"del c\n";
        res = res+"del b\n";
        
        // goal: destroy all PyInstances, except the debugger
        res = res+"for w in HostSim.getInstance().getOwnedWindows():\n";
        // Only Python-defined windows are proxy classes (org.python.proxies...). Java windows are left alone.
        res = res+" if w.getClass().__module__ == 'org.python.proxies':\n";
        // The debugger window is the one Python-defined window kept open. All other windows owned
        // by the main window are disposed.
        res = res+"  if isinstance(w, fabdbg.FABDebugger):\n";
        res = res+"   pass\n";
        res = res+"  else:\n";
        res = res+"   w.dispose()\n";
        res = res+"   del w\n";


        // for Java Frames
        res = res+"import java\n";
        // Top-level frames defined in Python are disposed as well, whatever their owner.
        res = res+"for f in java.awt.Frame.getFrames():\n";
        res = res+" if f.getClass().__module__ == 'org.python.proxies':\n";
        res = res+"  f.dispose()\n";
        res = res+"  del f\n";

        // Internal frames on the main window's desktop are handled the same way.
        res = res+"for f in HostSim.getInstance().desktop.getAllFrames():\n";
        res = res+" if f.getClass().__module__ == 'org.python.proxies':\n";
        res = res+"  f.dispose()\n";
        res = res+"  del f\n";

        res = res+"defaultSimulator.clearMessages()\n";
        // The project path is passed through convertSeparator, so backslashes arrive intact inside
        // the double-quoted literal.
        res = res+"config.loadProject(\""+convertSeparator(name)+"\") \n";
        res = res+"HostSim.updateKeysMsgCenter()\n";
        // The whole reset runs as one exec. If a line fails, HostSim.exec determines what happens;
        // the Java state below is updated after the call returns.
        HostSim.exec(res);
  
        HostSim.jPythonScriptDialog.pydir = convertSeparator(currLoadDir);
        HostSim.ConsoleWindow.logdir = convertSeparator(currLoadDir);
        // A freshly loaded project has nothing to save, so Save is disabled by the UNCHANGED state
        // that follows.
        needsSave = false;
        setChangedState(UNCHANGED);
      }

  
    /**
     * Saves through the Python project object, then clears needsSave, which disables Save and
     * Apply. Settings not yet applied are not part of what Python saves.
     */
    private void saveProject()
        {
          String pystr = "import config\n";
          pystr = pystr + "config.fabspecsProject.save() \n";
          HostSim.execThread(pystr);
          needsSave = false;
          setChangedState(UNCHANGED);
        }

    /**
     * Saves the project under a name the user picks, asking before it overwrites an existing file.
     * The chosen name is used exactly as typed, and no .prj extension is added.
     */
    private void saveProjectAs()
      {
        JFileChooser chooser = null;
          try {
              // A new or default project opens the chooser in the user home with a suggested name.
              // Any other project starts at its own file. A null currProj throws in this test and
              // ends the action.
              if ("new.prj".equals(currProj) || currProj.endsWith("default.prj")) {
                  String userHome = fabspecs.getUserHome();
                  chooser = new JFileChooser(new File(userHome).getCanonicalFile());
                  if ("new.prj".equals(currProj))
                      chooser.setSelectedFile(new File("new.prj"));
                  else
                      chooser.setSelectedFile(new File("default.prj"));
              } else {
                  chooser = new JFileChooser(
                      new File(currProj).getCanonicalFile());  
                  // Preselecting the current file lets the user confirm the same name.
                  chooser.setSelectedFile(new File(currProj).getCanonicalFile());
              }
          } catch (Exception e) {
              return ;
          }
  
        ExtensionFileFilter filter = new ExtensionFileFilter
        ("Project files (*.prj)",   "prj");
        chooser.addChoosableFileFilter(filter);
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        chooser.setFileFilter(filter);
        int returnVal = chooser.showDialog(this, "Save");
        if (chooser.getSelectedFile() == null)
          return ;
        String name = "";
        if (returnVal == JFileChooser.APPROVE_OPTION)
          {
            name = chooser.getSelectedFile().getPath();
  
            // check if the file already exists.
            if (chooser.getSelectedFile().exists())
              {
                String msg = "File "+name+" exists. Do you want to overwrite?";
                int respval = JOptionPane.showConfirmDialog(this,
                                                            msg,
                                                            "Overwrite file?",
                                                            JOptionPane.YES_NO_OPTION,
                                                            JOptionPane.QUESTION_MESSAGE);
  
                // Any answer other than Yes, including closing the question dialog, cancels the
                // save.
                if (respval != JOptionPane.YES_OPTION)
                  {
                    return ;
                  }
              }
            if (name != null)
                {
                  currLoadDir = chooser.getSelectedFile().getParent();
                  // currProj is updated before saving, so the title set by setChangedState shows
                  // the new file name.
                  currProj = name;
                  String pystr = "import config\n";
                  pystr = pystr + "config.fabspecsProject.save(saveAs=\""+convertSeparator(name)+"\") \n";
                  HostSim.exec(pystr);
                  needsSave = false;
                  setChangedState(UNCHANGED);
                  // The dialog is refilled from the project just saved.
                  getProjectSettings();
                }
          }
      }

  
    /**
     * Records the state and updates the buttons and both window titles. currProj must be set
     * before the first call, because new File(null) throws. Example: CHANGED with currProj
     * /p/demo.prj gives the dialog title "Project: * demo.prj", and the main window title gets "*
     * demo.prj" plus a fixed suffix.
     */
    private void setChangedState(int state)
      {
        String title;
        title = (state == CHANGED) ? "* " : "";
        title = title + new File(currProj).getName();
        changedState = state;
        setButtonEnabledStates();
        setTitle("Project: " + title);
        HostSim.getInstance().setTitle(title + " - FABSpecs");
      }
  
    /**
     * UNCHANGED with needsSave set enables Save and disables Apply. UNCHANGED without needsSave
     * disables both. CHANGED enables Apply and disables Save until the changes are applied. Close
     * is enabled in every listed state, and other values leave the buttons alone.
     */
    private void setButtonEnabledStates()
      {
        switch (changedState) {
          case 0:
            if (needsSave)
              {
                jButtonClose.setEnabled(true);
                jButtonApply.setEnabled(false);
                jButtonSaveProject.setEnabled(true);
              }
            else
              {
                jButtonClose.setEnabled(true);
                jButtonApply.setEnabled(false);
                jButtonSaveProject.setEnabled(false);
              }
            break;
  
          case 1:
            jButtonClose.setEnabled(true);
            jButtonApply.setEnabled(true);
            jButtonSaveProject.setEnabled(false);
            break;
  
          default:
            break;
        }
      }

    private void setProtocolPanelHighlight()
      {
        if (jRadioButtonUseHSMS.isSelected())
          {
            // The panel not in use gets the look-and-feel's default panel colour back, so only one
            // panel is green.
            jPanelSECSIOptions.setBackground(UIManager.getDefaults().getColor("Panel.background"));
            jPanelHSMSOptions.setBackground(Color.green);
          }
  
        if (jRadioButtonUseSECSI.isSelected())
          {
            jPanelSECSIOptions.setBackground(Color.green);
            jPanelHSMSOptions.setBackground(UIManager.getDefaults().getColor("Panel.background"));
          }
      }

    /**
     * Returns currProj when it is not null. Only a null currProj triggers the lookup of the
     * project file through a temporary Python global, and the result is cached in currProj.
     * Callers use the path as a chooser start, and the chooser then opens the file's folder.
     */
    public String getCurrentProjectFileName()
      {
        if (currProj != null) {
            if (currProj != "") 
              return currProj;
        } else {
            HostSim.getInstance().jPythonInterpreter.exec("import os;\n"+
            "import config;\n"+
            "tmp_prjfile=config.fabspecsProject.configFile;\n");
            // The Python value is converted with toString, and the temporary name is deleted right
            // after so it does not stay in the session.
            currProj = HostSim.jPythonInterpreter.eval("tmp_prjfile").toString();

            HostSim.getInstance().jPythonInterpreter.exec("del tmp_prjfile;\n");
        }
  
        return currProj;
      }
    /**
     * Called when the window is closed from its title bar. It behaves like the Close button and
     * applies nothing.
     */
    final void closeDialog(WindowEvent event)
      {
        setVisible(false);
        dispose();
      }
  
    /**
     * Overrides the deprecated show() so the protocol highlight matches the radio buttons whenever
     * the dialog appears.
     */
    public void show()
      {
        setProtocolPanelHighlight();
        super.show(); 
      }
  
    /**
     * Creates every component, wires each listener to its handler method, and lays out the three
     * tabs and the button row. The tab order matters: setNewProjectOptions selects index 0 for
     * protocol errors and index 2 for logging errors.
     */
    private void initComponents()
      {
        jPopupMenuAddRemoveSmlFiles = new JPopupMenu();
        jMenuItemAddSmlFile = new JMenuItem();
        jMenuItemRemoveSmlFile = new JMenuItem();
        jMenuItemEditSmlFile = new JMenuItem();
        jMenuItemEditSmlFilename = new JMenuItem();
        jMenuItemImportSmlFile = new JMenuItem();
        buttonGroupProtocol = new ButtonGroup();
        buttonGroupMasterSlave = new ButtonGroup();
        jTabbedPaneSettings = new JTabbedPane();
        jPanelProtocolSettings = new JPanel();
        jPanelProtocolSelection = new JPanel();
        jLabelProtocolToUse = new JLabel();
        jRadioButtonUseHSMS = new JRadioButton();
        jRadioButtonUseSECSI = new JRadioButton();
        jPanelProtocolOptions = new JPanel();
        jPanelHSMSOptions = new JPanel();
        jPanelHSMSOptionsLabels = new JPanel();
        jLabelDeviceID = new JLabel();
        jLabelIPAddress = new JLabel();
        jLabelPortID = new JLabel();
        jLabelConnectMode = new JLabel();
        jLabelHSMST3Timeout = new JLabel();
        jLabelHSMST5Timeout = new JLabel();
        jLabelHSMST6Timeout = new JLabel();
        jLabelHSMST7Timeout = new JLabel();
        jLabelHSMST8Timeout = new JLabel();
        jPanelHSMSOptionsSettings = new JPanel();
        jTextFieldDeviceId = new JTextField();
        jTextFieldIPAddress = new JTextField();
        jTextFieldPortID = new JTextField();
        jPanelConnectMode = new JPanel();
        jRadioButtonActive = new JRadioButton();
        jRadioButtonPassive = new JRadioButton();
        jTextFieldHSMST3Timeout = new JTextField();
        jTextFieldHSMST5Timeout = new JTextField();
        jTextFieldHSMST6Timeout = new JTextField();
        jTextFieldHSMST7Timeout = new JTextField();
        jTextFieldHSMST8Timeout = new JTextField();
        jPanelSECSIOptions = new JPanel();
        jPanelSECSIOptionsLabels = new JPanel();
        jLabelSECSIDeviceID = new JLabel();
        jLabelSECSIPort = new JLabel();
        jLabelSECSIBaud = new JLabel();
        jLabelSECSIMasterSlave = new JLabel();
        jLabelSECSIT1Timeout = new JLabel();
        jLabelSECSIT2Timeout = new JLabel();
        jLabelSECSIT3Timeout = new JLabel();
        jLabelSECSIT4Timeout = new JLabel();
        jLabelSECSIRty = new JLabel();
        jPanelSECSIOptionsSettings = new JPanel();
        jTextFieldSECSIDeviceID = new JTextField();
        jTextFieldSECSIPort = new JTextField();
        jTextFieldSECSIBaud = new JTextField();
        jPanelSECSIMasterSlave = new JPanel();
        jRadioButtonSECSIMaster = new JRadioButton();
        jRadioButtonSECSISlave = new JRadioButton();
        jTextFieldSECSIT1Timeout = new JTextField();
        jTextFieldSECSIT2Timeout = new JTextField();
        jTextFieldSECSIT3Timeout = new JTextField();
        jTextFieldSECSIT4Timeout = new JTextField();
        jTextFieldSECSIRty = new JTextField();
        jPanelStartupSettings = new JPanel();
        jPanelSmlFilesBorder = new JPanel();
        jScrollPaneProjectSmlFiles = new JScrollPane();
        jListSmlFiles = new JList();
        jPanelProjectFilesButtonPanel = new JPanel();
        jButtonProjectSettingsAddFile = new JButton();
        jButtonProjectSettingsEditFile = new JButton();
        jButtonProjectSettingsLoadFile = new JButton();
        jButtonProjectSetingsMoveUp = new JButton();
        jButtonProjectSettingsMoveDown = new JButton();
        jButtonProjectSettingsRemoveFile = new JButton();
        jPanelLogging = new JPanel();
        jPanelLogToCheckboxes = new JPanel();
        jPanelLogToScreenCheckboxes = new JPanel();
        jLabelScreenLoggingOptions = new JLabel();
        jCheckBoxLogSml = new JCheckBox();
        jCheckBoxLogSmlAdditional = new JCheckBox();
        jCheckBoxLogProtocolHexDump = new JCheckBox();
        jCheckBoxLogProtocolAdditional = new JCheckBox();
        jCheckBoxScreenLogTimestamp = new JCheckBox();
        jPanel1 = new JPanel();
        jTextFieldLoggingWindowMaxLines = new JTextField();
        jLabelLogWindowMaxLines1 = new JLabel();
        jSeparator1 = new JSeparator();
        jPanelLogToFileCheckboxes = new JPanel();
        jLabelFileLoggingOptions = new JLabel();
        jCheckBoxFileLogSml = new JCheckBox();
        jCheckBoxFileLogSmlAdditional = new JCheckBox();
        jCheckBoxFileLogProtocolHexDump = new JCheckBox();
        jCheckBoxFileLogProtocolAdditional = new JCheckBox();
        jCheckBoxFileLogAppend = new JCheckBox();
        jCheckBoxFileLogTimestamp = new JCheckBox();
        jPanelLogToFileOptions = new JPanel();
        jLabelMaxLogFileSize = new JLabel();
        jTextFieldMaxLogFileSize = new JTextField();
        jLabelLogFileName = new JLabel();
        jTextFieldLogFile = new JTextField();
        jButtonSelectLogFile = new JButton();
        jPanelStartStopLogging = new JPanel();
        jButtonStartLogging = new JButton();
        jButtonStopLogging = new JButton();
        jButtonEditLogFile = new JButton();
        jPanelMiscLoggingOptions = new JPanel();
        jLabelSMLIndentationSize = new JLabel();
        jTextFieldSmlIndentationSize = new JTextField();
        jPanelConfigButtons = new JPanel();
        jButtonClose = new JButton();
        jButtonApply = new JButton();
        jButtonSaveProject = new JButton();
        jButtonSaveProjectAs = new JButton();
        // Add is the only popup item enabled from the start. The others wait for a list selection.
        jMenuItemAddSmlFile.setText("Add...");
        jMenuItemAddSmlFile.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jMenuItemAddSmlFileActionPerformed(event);
              }
            
          });
        jPopupMenuAddRemoveSmlFiles.add(jMenuItemAddSmlFile);
        jMenuItemRemoveSmlFile.setText("Remove");
        jMenuItemRemoveSmlFile.setEnabled(false);
        jMenuItemRemoveSmlFile.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jMenuItemRemoveSmlFileActionPerformed(event);
              }
            
          });
        jPopupMenuAddRemoveSmlFiles.add(jMenuItemRemoveSmlFile);
        jMenuItemEditSmlFile.setText("Edit File (extern)...");
        jMenuItemEditSmlFile.setEnabled(false);
        jMenuItemEditSmlFile.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jMenuItemEditSmlFileActionPerformed(event);
              }
            
          });
        jPopupMenuAddRemoveSmlFiles.add(jMenuItemEditSmlFile);
        jMenuItemEditSmlFilename.setText("Change...");
        jMenuItemEditSmlFilename.setEnabled(false);
        jMenuItemEditSmlFilename.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jMenuItemEditSmlFilenameActionPerformed(event);
              }
            
          });
        jPopupMenuAddRemoveSmlFiles.add(jMenuItemEditSmlFilename);
        jMenuItemImportSmlFile.setText("Load");
        jMenuItemImportSmlFile.setEnabled(false);
        jMenuItemImportSmlFile.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jMenuItemImportSmlFileActionPerformed(event);
              }
            
          });
        jPopupMenuAddRemoveSmlFiles.add(jMenuItemImportSmlFile);
        setTitle("Project");
        setName("dialogConfiguration");
        // Closing from the title bar goes through closeDialog, which hides and disposes the
        // dialog.
        addWindowListener(new WindowAdapter()
          {
            public void windowClosing(WindowEvent event)
              {
                closeDialog(event);
              }
            
          });
        jTabbedPaneSettings.setMinimumSize(new Dimension(600, 375));
        jTabbedPaneSettings.addChangeListener(new ChangeListener()
          {
            public void stateChanged(ChangeEvent event)
              {
                jTabbedPaneSettingsStateChanged(event);
              }
            
          });
        jPanelProtocolSettings.setLayout(new BorderLayout());
        jPanelProtocolSelection.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED),
                         BorderFactory.createEtchedBorder()));
        jPanelProtocolSelection.setMinimumSize(new Dimension(100, 100));
        jPanelProtocolSelection.setLayout(new FlowLayout(FlowLayout.LEFT));
        jLabelProtocolToUse.setText("Protocol To Use:");
        jPanelProtocolSelection.add(jLabelProtocolToUse);
        // HSMS-SS and SECS-I share a ButtonGroup, so selecting one deselects the other. HSMS-SS is
        // selected at start.
        buttonGroupProtocol.add(jRadioButtonUseHSMS);
        jRadioButtonUseHSMS.setSelected(true);
        jRadioButtonUseHSMS.setText("HSMS-SS");
        jRadioButtonUseHSMS.setToolTipText("Network communications.");
        jRadioButtonUseHSMS.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jRadioButtonUseHSMSActionPerformed(event);
              }
            
          });
        jPanelProtocolSelection.add(jRadioButtonUseHSMS);
        buttonGroupProtocol.add(jRadioButtonUseSECSI);
        jRadioButtonUseSECSI.setText("SECS-I");
        jRadioButtonUseSECSI.setToolTipText("Serial communications.");
        jRadioButtonUseSECSI.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jRadioButtonUseSECSIActionPerformed(event);
              }
            
          });
        jPanelProtocolSelection.add(jRadioButtonUseSECSI);
        jPanelProtocolSettings.add(jPanelProtocolSelection, "North");
        // One row with two cells places the HSMS-SS and SECS-I panels side by side, each taking
        // half of the width.
        jPanelProtocolOptions.setLayout(new GridLayout(1, 2));
        jPanelHSMSOptions.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED),
                         BorderFactory.createTitledBorder("HSMS-SS Options")));
        jPanelHSMSOptions.setLayout(new GridBagLayout());
        // Nine rows of equal height match the nine settings stacked to the right of the labels.
        jPanelHSMSOptionsLabels.setLayout(new GridLayout(9, 1));
        jLabelDeviceID.setText("Session ID:");
        jLabelDeviceID.setPreferredSize(new Dimension(100, 20));
        jLabelDeviceID.setMinimumSize(new Dimension(40, 16));
        jLabelDeviceID.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jPanelHSMSOptionsLabels.add(jLabelDeviceID);
        jLabelIPAddress.setText("IP Address");
        jLabelIPAddress.setPreferredSize(new Dimension(100, 20));
        jLabelIPAddress.setMinimumSize(new Dimension(40, 16));
        jLabelIPAddress.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jPanelHSMSOptionsLabels.add(jLabelIPAddress);
        jLabelPortID.setText("Port");
        jLabelPortID.setPreferredSize(new Dimension(100, 20));
        jLabelPortID.setMinimumSize(new Dimension(40, 16));
        jLabelPortID.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jPanelHSMSOptionsLabels.add(jLabelPortID);
        jLabelConnectMode.setText("Connect Mode:");
        jLabelConnectMode.setToolTipText("Specifies the logic this local entity will use during HSMS connection establishment.");
        jLabelConnectMode.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jLabelConnectMode.setMinimumSize(new Dimension(40, 16));
        jLabelConnectMode.setPreferredSize(new Dimension(100, 20));
        jPanelHSMSOptionsLabels.add(jLabelConnectMode);
        jLabelHSMST3Timeout.setText("T3: ");
        jLabelHSMST3Timeout.setToolTipText("Reply timeout.");
        jLabelHSMST3Timeout.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jLabelHSMST3Timeout.setMinimumSize(new Dimension(40, 16));
        jLabelHSMST3Timeout.setPreferredSize(new Dimension(100, 20));
        jPanelHSMSOptionsLabels.add(jLabelHSMST3Timeout);
        jLabelHSMST5Timeout.setText("T5: ");
        jLabelHSMST5Timeout.setToolTipText("Connect separation timeout.");
        jLabelHSMST5Timeout.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jLabelHSMST5Timeout.setMinimumSize(new Dimension(40, 16));
        jLabelHSMST5Timeout.setPreferredSize(new Dimension(100, 20));
        jPanelHSMSOptionsLabels.add(jLabelHSMST5Timeout);
        jLabelHSMST6Timeout.setText("T6: ");
        jLabelHSMST6Timeout.setToolTipText("Control transaction timeout.");
        jLabelHSMST6Timeout.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jLabelHSMST6Timeout.setMinimumSize(new Dimension(40, 16));
        jLabelHSMST6Timeout.setPreferredSize(new Dimension(100, 20));
        jPanelHSMSOptionsLabels.add(jLabelHSMST6Timeout);
        jLabelHSMST7Timeout.setText("T7: ");
        jLabelHSMST7Timeout.setToolTipText("Not selected timeout.");
        jLabelHSMST7Timeout.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jLabelHSMST7Timeout.setMinimumSize(new Dimension(40, 16));
        jLabelHSMST7Timeout.setPreferredSize(new Dimension(100, 20));
        jPanelHSMSOptionsLabels.add(jLabelHSMST7Timeout);
        jLabelHSMST8Timeout.setText("T8: ");
        jLabelHSMST8Timeout.setToolTipText("Network intercharacter timeout.");
        jLabelHSMST8Timeout.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jLabelHSMST8Timeout.setMinimumSize(new Dimension(40, 16));
        jLabelHSMST8Timeout.setPreferredSize(new Dimension(100, 20));
        jPanelHSMSOptionsLabels.add(jLabelHSMST8Timeout);
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 0.5D;
        gridBagConstraints1.weighty = 1.0D;
        jPanelHSMSOptions.add(jPanelHSMSOptionsLabels, gridBagConstraints1);
        jPanelHSMSOptionsSettings.setLayout(new GridBagLayout());
        jTextFieldDeviceId.setColumns(15);
        jTextFieldDeviceId.setText("1");
        jTextFieldDeviceId.setToolTipText("Valid Range: 0..32767");
        jTextFieldDeviceId.setMinimumSize(new Dimension(100, 20));
        jTextFieldDeviceId.addKeyListener(new KeyAdapter()
          {
            public void keyTyped(KeyEvent event)
              {
                jTextFieldDeviceIdKeyTyped(event);
              }
            
          });
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        // Only gridx is set, so each settings component takes the next relative row below the
        // previous one, in the same order as the labels.
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.weighty = 1.0D;
        jPanelHSMSOptionsSettings.add(jTextFieldDeviceId, gridBagConstraints2);
        jTextFieldIPAddress.setColumns(15);
        jTextFieldIPAddress.setText("localhost");
        jTextFieldIPAddress.setToolTipText("Passive entity.");
        jTextFieldIPAddress.setMinimumSize(new Dimension(100, 20));
        jTextFieldIPAddress.addKeyListener(new KeyAdapter()
          {
            public void keyTyped(KeyEvent event)
              {
                jTextFieldIPAddressKeyTyped(event);
              }
            
          });
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.weighty = 1.0D;
        jPanelHSMSOptionsSettings.add(jTextFieldIPAddress, gridBagConstraints3);
        jTextFieldPortID.setColumns(15);
        jTextFieldPortID.setText("5000");
        jTextFieldPortID.setToolTipText("Passive entity.");
        jTextFieldPortID.setMinimumSize(new Dimension(100, 20));
        jTextFieldPortID.addKeyListener(new KeyAdapter()
          {
            public void keyTyped(KeyEvent event)
              {
                jTextFieldPortIDKeyTyped(event);
              }
            
          });
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.weighty = 1.0D;
        jPanelHSMSOptionsSettings.add(jTextFieldPortID, gridBagConstraints4);
        jPanelConnectMode.setBorder(BorderFactory.createEtchedBorder());
        jPanelConnectMode.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jPanelConnectMode.setMinimumSize(new Dimension(40, 16));
        jPanelConnectMode.setPreferredSize(new Dimension(120, 20));
        jPanelConnectMode.setLayout(new GridBagLayout());
        // Active is the starting connect mode. Passive is kept exclusive by the handlers, not by a
        // ButtonGroup.
        jRadioButtonActive.setSelected(true);
        jRadioButtonActive.setText("Active");
        jRadioButtonActive.setMaximumSize(new Dimension(64, 20));
        jRadioButtonActive.setMinimumSize(new Dimension(100, 20));
        jRadioButtonActive.setPreferredSize(new Dimension(64, 20));
        jRadioButtonActive.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jRadioButtonActiveActionPerformed(event);
              }
            
          });
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.anchor = GridBagConstraints.WEST;
        gridBagConstraints5.weightx = 1.0D;
        jPanelConnectMode.add(jRadioButtonActive, gridBagConstraints5);
        jRadioButtonPassive.setText("Passive");
        jRadioButtonPassive.setMaximumSize(new Dimension(64, 20));
        jRadioButtonPassive.setMinimumSize(new Dimension(100, 20));
        jRadioButtonPassive.setPreferredSize(new Dimension(64, 20));
        jRadioButtonPassive.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jRadioButtonPassiveActionPerformed(event);
              }
            
          });
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 1;
        gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints6.anchor = GridBagConstraints.WEST;
        gridBagConstraints6.weightx = 1.0D;
        jPanelConnectMode.add(jRadioButtonPassive, gridBagConstraints6);
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.fill = GridBagConstraints.BOTH;
        gridBagConstraints7.ipady = 20;
        gridBagConstraints7.weighty = 1.0D;
        jPanelHSMSOptionsSettings.add(jPanelConnectMode, gridBagConstraints7);
        jTextFieldHSMST3Timeout.setColumns(15);
        jTextFieldHSMST3Timeout.setText("45");
        jTextFieldHSMST3Timeout.setToolTipText("1-120 (45) seconds");
        jTextFieldHSMST3Timeout.setMinimumSize(new Dimension(100, 20));
        jTextFieldHSMST3Timeout.addKeyListener(new KeyAdapter()
          {
            public void keyTyped(KeyEvent event)
              {
                jTextFieldHSMST3TimeoutKeyTyped(event);
              }
            
          });
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.weighty = 1.0D;
        jPanelHSMSOptionsSettings.add(jTextFieldHSMST3Timeout, gridBagConstraints8);
        jTextFieldHSMST5Timeout.setColumns(15);
        jTextFieldHSMST5Timeout.setText("10");
        jTextFieldHSMST5Timeout.setToolTipText("1 - 240 (10) seconds");
        jTextFieldHSMST5Timeout.setMinimumSize(new Dimension(100, 20));
        jTextFieldHSMST5Timeout.addKeyListener(new KeyAdapter()
          {
            public void keyTyped(KeyEvent event)
              {
                jTextFieldHSMST5TimeoutKeyTyped(event);
              }
            
          });
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 0;
        gridBagConstraints9.weighty = 1.0D;
        jPanelHSMSOptionsSettings.add(jTextFieldHSMST5Timeout, gridBagConstraints9);
        jTextFieldHSMST6Timeout.setColumns(15);
        jTextFieldHSMST6Timeout.setText("5");
        jTextFieldHSMST6Timeout.setToolTipText("1 - 240 (5)  seconds");
        jTextFieldHSMST6Timeout.setMinimumSize(new Dimension(100, 20));
        jTextFieldHSMST6Timeout.addKeyListener(new KeyAdapter()
          {
            public void keyTyped(KeyEvent event)
              {
                jTextFieldHSMST6TimeoutKeyTyped(event);
              }
            
          });
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.weighty = 1.0D;
        jPanelHSMSOptionsSettings.add(jTextFieldHSMST6Timeout, gridBagConstraints10);
        jTextFieldHSMST7Timeout.setColumns(15);
        jTextFieldHSMST7Timeout.setText("10");
        jTextFieldHSMST7Timeout.setToolTipText("1 - 120 (10) seonds");
        jTextFieldHSMST7Timeout.setMinimumSize(new Dimension(100, 20));
        jTextFieldHSMST7Timeout.addKeyListener(new KeyAdapter()
          {
            public void keyTyped(KeyEvent event)
              {
                jTextFieldHSMST7TimeoutKeyTyped(event);
              }
            
          });
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.weighty = 1.0D;
        jPanelHSMSOptionsSettings.add(jTextFieldHSMST7Timeout, gridBagConstraints11);
        jTextFieldHSMST8Timeout.setColumns(15);
        jTextFieldHSMST8Timeout.setText("5");
        jTextFieldHSMST8Timeout.setToolTipText("1 - 120 (5) seconds");
        jTextFieldHSMST8Timeout.setMinimumSize(new Dimension(100, 20));
        jTextFieldHSMST8Timeout.addKeyListener(new KeyAdapter()
          {
            public void keyTyped(KeyEvent event)
              {
                jTextFieldHSMST8TimeoutKeyTyped(event);
              }
            
          });
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.weighty = 1.0D;
        jPanelHSMSOptionsSettings.add(jTextFieldHSMST8Timeout, gridBagConstraints12);
        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 1;
        gridBagConstraints13.gridy = 0;
        gridBagConstraints13.fill = GridBagConstraints.BOTH;
        gridBagConstraints13.anchor = GridBagConstraints.WEST;
        gridBagConstraints13.weightx = 0.5D;
        gridBagConstraints13.weighty = 1.0D;
        jPanelHSMSOptions.add(jPanelHSMSOptionsSettings, gridBagConstraints13);
        jPanelProtocolOptions.add(jPanelHSMSOptions);
        jPanelSECSIOptions.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED),
                         BorderFactory.createTitledBorder("SECS-I Options")));
        jPanelSECSIOptions.setEnabled(false);
        jPanelSECSIOptions.setLayout(new GridBagLayout());
        jPanelSECSIOptionsLabels.setMinimumSize(new Dimension(100, 100));
        // As on the HSMS side, nine label rows face nine settings rows. Here the rows are placed
        // with explicit gridy values from 0 to 8.
        jPanelSECSIOptionsLabels.setLayout(new GridLayout(9, 1));
        jLabelSECSIDeviceID.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelSECSIDeviceID.setText("Device ID:");
        jLabelSECSIDeviceID.setToolTipText("Identifier assigned to the equipment. The host has no device ID.");
        jLabelSECSIDeviceID.setFocusable(false);
        jLabelSECSIDeviceID.setHorizontalTextPosition(SwingConstants.LEFT);
        jLabelSECSIDeviceID.setPreferredSize(new Dimension(80, 20));
        jPanelSECSIOptionsLabels.add(jLabelSECSIDeviceID);
        jLabelSECSIPort.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelSECSIPort.setText("Port");
        jLabelSECSIPort.setFocusable(false);
        jLabelSECSIPort.setHorizontalTextPosition(SwingConstants.LEFT);
        jLabelSECSIPort.setPreferredSize(new Dimension(80, 20));
        jPanelSECSIOptionsLabels.add(jLabelSECSIPort);
        jLabelSECSIBaud.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelSECSIBaud.setText("Baud Rate");
        jLabelSECSIBaud.setFocusable(false);
        jLabelSECSIBaud.setHorizontalTextPosition(SwingConstants.LEFT);
        jLabelSECSIBaud.setPreferredSize(new Dimension(80, 20));
        jPanelSECSIOptionsLabels.add(jLabelSECSIBaud);
        jLabelSECSIMasterSlave.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelSECSIMasterSlave.setText("Master Slave:");
        jLabelSECSIMasterSlave.setToolTipText("Contention resolution. Equipment is master; host is slave.");
        jLabelSECSIMasterSlave.setFocusable(false);
        jLabelSECSIMasterSlave.setHorizontalTextPosition(SwingConstants.LEFT);
        jLabelSECSIMasterSlave.setMaximumSize(null);
        jLabelSECSIMasterSlave.setMinimumSize(new Dimension(100, 20));
        jLabelSECSIMasterSlave.setPreferredSize(new Dimension(100, 20));
        jLabelSECSIMasterSlave.setRequestFocusEnabled(false);
        jLabelSECSIMasterSlave.setVerifyInputWhenFocusTarget(false);
        jPanelSECSIOptionsLabels.add(jLabelSECSIMasterSlave);
        jLabelSECSIT1Timeout.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelSECSIT1Timeout.setText("T1: ");
        jLabelSECSIT1Timeout.setToolTipText("Intercharacter timeout. Detects an interruption between characters.");
        jLabelSECSIT1Timeout.setFocusable(false);
        jLabelSECSIT1Timeout.setHorizontalTextPosition(SwingConstants.LEFT);
        jLabelSECSIT1Timeout.setPreferredSize(new Dimension(80, 20));
        jLabelSECSIT1Timeout.setRequestFocusEnabled(false);
        jLabelSECSIT1Timeout.setVerifyInputWhenFocusTarget(false);
        jPanelSECSIOptionsLabels.add(jLabelSECSIT1Timeout);
        jLabelSECSIT2Timeout.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelSECSIT2Timeout.setText("T2: ");
        jLabelSECSIT2Timeout.setToolTipText("Protocol timeout. ");
        jLabelSECSIT2Timeout.setFocusable(false);
        jLabelSECSIT2Timeout.setHorizontalTextPosition(SwingConstants.LEFT);
        jLabelSECSIT2Timeout.setPreferredSize(new Dimension(80, 20));
        jLabelSECSIT2Timeout.setRequestFocusEnabled(false);
        jLabelSECSIT2Timeout.setVerifyInputWhenFocusTarget(false);
        jPanelSECSIOptionsLabels.add(jLabelSECSIT2Timeout);
        jLabelSECSIT3Timeout.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelSECSIT3Timeout.setText("T3: ");
        jLabelSECSIT3Timeout.setToolTipText("Reply timeout.");
        jLabelSECSIT3Timeout.setFocusable(false);
        jLabelSECSIT3Timeout.setHorizontalTextPosition(SwingConstants.LEFT);
        jLabelSECSIT3Timeout.setPreferredSize(new Dimension(80, 20));
        jLabelSECSIT3Timeout.setRequestFocusEnabled(false);
        jLabelSECSIT3Timeout.setVerifyInputWhenFocusTarget(false);
        jPanelSECSIOptionsLabels.add(jLabelSECSIT3Timeout);
        jLabelSECSIT4Timeout.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelSECSIT4Timeout.setText("T4: ");
        jLabelSECSIT4Timeout.setToolTipText("Inter-block timeout.");
        jLabelSECSIT4Timeout.setFocusable(false);
        jLabelSECSIT4Timeout.setHorizontalTextPosition(SwingConstants.LEFT);
        jLabelSECSIT4Timeout.setPreferredSize(new Dimension(80, 20));
        jLabelSECSIT4Timeout.setRequestFocusEnabled(false);
        jLabelSECSIT4Timeout.setVerifyInputWhenFocusTarget(false);
        jPanelSECSIOptionsLabels.add(jLabelSECSIT4Timeout);
        jLabelSECSIRty.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelSECSIRty.setText("RTY: ");
        jLabelSECSIRty.setToolTipText("Retry limit.");
        jLabelSECSIRty.setFocusable(false);
        jLabelSECSIRty.setHorizontalTextPosition(SwingConstants.LEFT);
        jLabelSECSIRty.setPreferredSize(new Dimension(80, 20));
        jLabelSECSIRty.setRequestFocusEnabled(false);
        jLabelSECSIRty.setVerifyInputWhenFocusTarget(false);
        jPanelSECSIOptionsLabels.add(jLabelSECSIRty);
        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 0;
        gridBagConstraints14.gridy = 0;
        gridBagConstraints14.fill = GridBagConstraints.BOTH;
        gridBagConstraints14.anchor = GridBagConstraints.WEST;
        gridBagConstraints14.weightx = 0.5D;
        jPanelSECSIOptions.add(jPanelSECSIOptionsLabels, gridBagConstraints14);
        jPanelSECSIOptionsSettings.setPreferredSize(new Dimension(300, 188));
        jPanelSECSIOptionsSettings.setLayout(new GridBagLayout());
        jTextFieldSECSIDeviceID.setColumns(15);
        jTextFieldSECSIDeviceID.setText("1");
        jTextFieldSECSIDeviceID.setToolTipText("Valid Range: 0..32767");
        jTextFieldSECSIDeviceID.setMinimumSize(new Dimension(100, 20));
        jTextFieldSECSIDeviceID.addKeyListener(new KeyAdapter()
          {
            public void keyTyped(KeyEvent event)
              {
                jTextFieldSECSIDeviceIDKeyTyped(event);
              }
            
          });
        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.gridy = 0;
        gridBagConstraints15.anchor = GridBagConstraints.WEST;
        gridBagConstraints15.weighty = 1.0D;
        jPanelSECSIOptionsSettings.add(jTextFieldSECSIDeviceID, gridBagConstraints15);
        jTextFieldSECSIPort.setColumns(15);
        jTextFieldSECSIPort.setText("COM1");
        jTextFieldSECSIPort.setToolTipText("Name of serial communications port valid for current hardware and operating system.");
        jTextFieldSECSIPort.setMinimumSize(new Dimension(100, 20));
        jTextFieldSECSIPort.addKeyListener(new KeyAdapter()
          {
            public void keyTyped(KeyEvent event)
              {
                jTextFieldSECSIPortKeyTyped(event);
              }
            
          });
        GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
        gridBagConstraints16.gridx = 0;
        gridBagConstraints16.gridy = 1;
        gridBagConstraints16.anchor = GridBagConstraints.WEST;
        gridBagConstraints16.weighty = 1.0D;
        jPanelSECSIOptionsSettings.add(jTextFieldSECSIPort, gridBagConstraints16);
        jTextFieldSECSIBaud.setColumns(15);
        jTextFieldSECSIBaud.setText("9600");
        jTextFieldSECSIBaud.setToolTipText("SEMI E4: 150, 300, 1200, 2400, 4800, 9600, 19200");
        jTextFieldSECSIBaud.setMinimumSize(new Dimension(100, 20));
        jTextFieldSECSIBaud.addKeyListener(new KeyAdapter()
          {
            public void keyTyped(KeyEvent event)
              {
                jTextFieldSECSIBaudKeyTyped(event);
              }
            
          });
        GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
        gridBagConstraints17.gridx = 0;
        gridBagConstraints17.gridy = 2;
        gridBagConstraints17.anchor = GridBagConstraints.WEST;
        gridBagConstraints17.weighty = 1.0D;
        jPanelSECSIOptionsSettings.add(jTextFieldSECSIBaud, gridBagConstraints17);
        jPanelSECSIMasterSlave.setBorder(BorderFactory.createEtchedBorder());
        jPanelSECSIMasterSlave.setEnabled(false);
        jPanelSECSIMasterSlave.setMinimumSize(new Dimension(100, 20));
        jPanelSECSIMasterSlave.setPreferredSize(new Dimension(126, 20));
        jPanelSECSIMasterSlave.setLayout(new GridBagLayout());
        // Master and Slave share a ButtonGroup. Slave is selected at start.
        buttonGroupMasterSlave.add(jRadioButtonSECSIMaster);
        jRadioButtonSECSIMaster.setText("Master");
        jRadioButtonSECSIMaster.setToolTipText("Equipment behavior.");
        jRadioButtonSECSIMaster.setMaximumSize(null);
        jRadioButtonSECSIMaster.setMinimumSize(new Dimension(100, 20));
        jRadioButtonSECSIMaster.setPreferredSize(new Dimension(100, 20));
        jRadioButtonSECSIMaster.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jRadioButtonSECSIMasterActionPerformed(event);
              }
            
          });
        GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
        gridBagConstraints18.gridx = 0;
        gridBagConstraints18.gridy = 0;
        gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints18.anchor = GridBagConstraints.WEST;
        jPanelSECSIMasterSlave.add(jRadioButtonSECSIMaster, gridBagConstraints18);
        buttonGroupMasterSlave.add(jRadioButtonSECSISlave);
        jRadioButtonSECSISlave.setSelected(true);
        jRadioButtonSECSISlave.setText("Slave");
        jRadioButtonSECSISlave.setToolTipText("Host behavior");
        jRadioButtonSECSISlave.setMaximumSize(null);
        jRadioButtonSECSISlave.setMinimumSize(new Dimension(64, 20));
        jRadioButtonSECSISlave.setPreferredSize(new Dimension(100, 20));
        jRadioButtonSECSISlave.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jRadioButtonSECSISlaveActionPerformed(event);
              }
            
          });
        GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
        gridBagConstraints19.gridx = 0;
        gridBagConstraints19.gridy = 1;
        gridBagConstraints19.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints19.anchor = GridBagConstraints.WEST;
        jPanelSECSIMasterSlave.add(jRadioButtonSECSISlave, gridBagConstraints19);
        GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
        gridBagConstraints20.gridx = 0;
        gridBagConstraints20.gridy = 3;
        gridBagConstraints20.ipady = 25;
        gridBagConstraints20.anchor = GridBagConstraints.WEST;
        gridBagConstraints20.weighty = 1.0D;
        jPanelSECSIOptionsSettings.add(jPanelSECSIMasterSlave, gridBagConstraints20);
        jTextFieldSECSIT1Timeout.setColumns(15);
        jTextFieldSECSIT1Timeout.setText("0.5");
        jTextFieldSECSIT1Timeout.setToolTipText("0.1 - 10 (0.5) seconds");
        jTextFieldSECSIT1Timeout.setMinimumSize(new Dimension(100, 20));
        jTextFieldSECSIT1Timeout.addKeyListener(new KeyAdapter()
          {
            public void keyTyped(KeyEvent event)
              {
                jTextFieldSECSIT1TimeoutKeyTyped(event);
              }
            
          });
        GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
        gridBagConstraints21.gridx = 0;
        gridBagConstraints21.gridy = 4;
        gridBagConstraints21.anchor = GridBagConstraints.WEST;
        gridBagConstraints21.weighty = 1.0D;
        jPanelSECSIOptionsSettings.add(jTextFieldSECSIT1Timeout, gridBagConstraints21);
        jTextFieldSECSIT2Timeout.setColumns(15);
        jTextFieldSECSIT2Timeout.setText("10");
        jTextFieldSECSIT2Timeout.setToolTipText("0.2 - 25 (10) seconds");
        jTextFieldSECSIT2Timeout.setMinimumSize(new Dimension(100, 20));
        jTextFieldSECSIT2Timeout.addKeyListener(new KeyAdapter()
          {
            public void keyTyped(KeyEvent event)
              {
                jTextFieldSECSIT2TimeoutKeyTyped(event);
              }
            
          });
        GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
        gridBagConstraints22.gridx = 0;
        gridBagConstraints22.gridy = 5;
        gridBagConstraints22.anchor = GridBagConstraints.WEST;
        gridBagConstraints22.weighty = 1.0D;
        jPanelSECSIOptionsSettings.add(jTextFieldSECSIT2Timeout, gridBagConstraints22);
        jTextFieldSECSIT3Timeout.setColumns(15);
        jTextFieldSECSIT3Timeout.setText("45");
        jTextFieldSECSIT3Timeout.setToolTipText("1-120 (45) seconds");
        jTextFieldSECSIT3Timeout.setMinimumSize(new Dimension(100, 20));
        jTextFieldSECSIT3Timeout.addKeyListener(new KeyAdapter()
          {
            public void keyTyped(KeyEvent event)
              {
                jTextFieldSECSIT3TimeoutKeyTyped(event);
              }
            
          });
        GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
        gridBagConstraints23.gridx = 0;
        gridBagConstraints23.gridy = 6;
        gridBagConstraints23.anchor = GridBagConstraints.WEST;
        gridBagConstraints23.weighty = 1.0D;
        jPanelSECSIOptionsSettings.add(jTextFieldSECSIT3Timeout, gridBagConstraints23);
        jTextFieldSECSIT4Timeout.setColumns(15);
        jTextFieldSECSIT4Timeout.setText("45");
        jTextFieldSECSIT4Timeout.setToolTipText("1-120 (45) seconds");
        jTextFieldSECSIT4Timeout.setMinimumSize(new Dimension(100, 20));
        jTextFieldSECSIT4Timeout.addKeyListener(new KeyAdapter()
          {
            public void keyTyped(KeyEvent event)
              {
                jTextFieldSECSIT4TimeoutKeyTyped(event);
              }
            
          });
        GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
        gridBagConstraints24.gridx = 0;
        gridBagConstraints24.gridy = 7;
        gridBagConstraints24.anchor = GridBagConstraints.WEST;
        gridBagConstraints24.weighty = 1.0D;
        jPanelSECSIOptionsSettings.add(jTextFieldSECSIT4Timeout, gridBagConstraints24);
        jTextFieldSECSIRty.setColumns(15);
        jTextFieldSECSIRty.setText("3");
        jTextFieldSECSIRty.setToolTipText("0 - 31 (3)");
        jTextFieldSECSIRty.setMinimumSize(new Dimension(100, 20));
        jTextFieldSECSIRty.addKeyListener(new KeyAdapter()
          {
            public void keyTyped(KeyEvent event)
              {
                jTextFieldSECSIRtyKeyTyped(event);
              }
            
          });
        GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
        gridBagConstraints25.gridx = 0;
        gridBagConstraints25.gridy = 8;
        gridBagConstraints25.anchor = GridBagConstraints.WEST;
        gridBagConstraints25.weighty = 1.0D;
        jPanelSECSIOptionsSettings.add(jTextFieldSECSIRty, gridBagConstraints25);
        GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
        gridBagConstraints26.gridx = 1;
        gridBagConstraints26.gridy = 0;
        gridBagConstraints26.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints26.anchor = GridBagConstraints.WEST;
        gridBagConstraints26.weightx = 0.5D;
        gridBagConstraints26.weighty = 1.0D;
        jPanelSECSIOptions.add(jPanelSECSIOptionsSettings, gridBagConstraints26);
        jPanelProtocolOptions.add(jPanelSECSIOptions);
        jPanelProtocolSettings.add(jPanelProtocolOptions, "Center");
        // Protocol is tab index 0.
        jTabbedPaneSettings.addTab("Protocol", null, jPanelProtocolSettings, "");
        jPanelStartupSettings.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED),
                         BorderFactory.createEtchedBorder()));
        jPanelStartupSettings.setLayout(new BorderLayout());
        jPanelSmlFilesBorder.setBorder(BorderFactory.createTitledBorder("Files to load with this Project"));
        jPanelSmlFilesBorder.setLayout(new BorderLayout());
        // A fixed-width font keeps the path entries aligned in columns.
        jListSmlFiles.setFont(new Font("Courier New", Font.PLAIN, 12));
        jListSmlFiles.setToolTipText("Use the right mouse button to change the contents");
        jListSmlFiles.addListSelectionListener(new ListSelectionListener()
          {
            public void valueChanged(ListSelectionEvent event)
              {
                jListSmlFilesValueChanged(event);
              }
            
          });
        jListSmlFiles.addMouseListener(new MouseAdapter()
          {
            public void mousePressed(MouseEvent event)
              {
                jListSmlFilesMousePressed(event);
              }
            
          });
        jScrollPaneProjectSmlFiles.setViewportView(jListSmlFiles);
        jPanelSmlFilesBorder.add(jScrollPaneProjectSmlFiles, "Center");
        // A row count of -1 with one column lets GridLayout add rows as buttons are added, one
        // button per row.
        jPanelProjectFilesButtonPanel.setLayout(new GridLayout(-1, 1));
        jButtonProjectSettingsAddFile.setMnemonic('d');
        jButtonProjectSettingsAddFile.setText("Add...");
        jButtonProjectSettingsAddFile.setToolTipText("Add SML or script file to the project");
        // The Add, Edit, Load and Remove buttons reuse the popup item handlers, so the buttons and
        // the popup menu behave the same way.
        jButtonProjectSettingsAddFile.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jMenuItemAddSmlFileActionPerformed(event);
              }
            
          });
        jPanelProjectFilesButtonPanel.add(jButtonProjectSettingsAddFile);
        jButtonProjectSettingsEditFile.setMnemonic('E');
        jButtonProjectSettingsEditFile.setText("Edit...");
        jButtonProjectSettingsEditFile.setToolTipText("Edit the contents of the selected file (external Editor)");
        jButtonProjectSettingsEditFile.setEnabled(false);
        jButtonProjectSettingsEditFile.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jMenuItemEditSmlFileActionPerformed(event);
              }
            
          });
        jPanelProjectFilesButtonPanel.add(jButtonProjectSettingsEditFile);
        jButtonProjectSettingsLoadFile.setMnemonic('l');
        jButtonProjectSettingsLoadFile.setText("Load File");
        jButtonProjectSettingsLoadFile.setToolTipText("Load/Reload  the selected file into the global namespace");
        jButtonProjectSettingsLoadFile.setEnabled(false);
        jButtonProjectSettingsLoadFile.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jMenuItemImportSmlFileActionPerformed(event);
              }
            
          });
        jPanelProjectFilesButtonPanel.add(jButtonProjectSettingsLoadFile);
        jButtonProjectSetingsMoveUp.setMnemonic('u');
        jButtonProjectSetingsMoveUp.setText("Up");
        jButtonProjectSetingsMoveUp.setToolTipText("Move up selected entry");
        jButtonProjectSetingsMoveUp.setEnabled(false);
        jButtonProjectSetingsMoveUp.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jButtonProjectSetingsMoveUpActionPerformed(event);
              }
            
          });
        jPanelProjectFilesButtonPanel.add(jButtonProjectSetingsMoveUp);
        jButtonProjectSettingsMoveDown.setMnemonic('w');
        jButtonProjectSettingsMoveDown.setText("Down");
        jButtonProjectSettingsMoveDown.setToolTipText("Move down selected entry");
        jButtonProjectSettingsMoveDown.setEnabled(false);
        jButtonProjectSettingsMoveDown.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jButtonProjectSettingsMoveDownActionPerformed(event);
              }
            
          });
        jPanelProjectFilesButtonPanel.add(jButtonProjectSettingsMoveDown);
        jButtonProjectSettingsRemoveFile.setMnemonic('R');
        jButtonProjectSettingsRemoveFile.setText("Remove");
        jButtonProjectSettingsRemoveFile.setToolTipText("Remove the selected file from the project");
        jButtonProjectSettingsRemoveFile.setEnabled(false);
        jButtonProjectSettingsRemoveFile.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jMenuItemRemoveSmlFileActionPerformed(event);
              }
            
          });
        jPanelProjectFilesButtonPanel.add(jButtonProjectSettingsRemoveFile);
        jPanelSmlFilesBorder.add(jPanelProjectFilesButtonPanel, "East");
        jPanelStartupSettings.add(jPanelSmlFilesBorder, "North");
        // Files is tab index 1.
        jTabbedPaneSettings.addTab("Files", null, jPanelStartupSettings, "");
        jPanelLogging.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED),
                         BorderFactory.createEtchedBorder()));
        jPanelLogging.setLayout(new GridBagLayout());
        jPanelLogToCheckboxes.setBorder(BorderFactory.createEtchedBorder());
        jPanelLogToCheckboxes.setMinimumSize(new Dimension(1, 400));
        jPanelLogToCheckboxes.setPreferredSize(new Dimension(1, 300));
        jPanelLogToCheckboxes.setRequestFocusEnabled(false);
        jPanelLogToCheckboxes.setVerifyInputWhenFocusTarget(false);
        jPanelLogToCheckboxes.setLayout(new GridBagLayout());
        jPanelLogToScreenCheckboxes.setLayout(new GridBagLayout());
        jLabelScreenLoggingOptions.setText("Screen Logging Options");
        GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
        gridBagConstraints27.gridx = 0;
        gridBagConstraints27.gridy = 0;
        gridBagConstraints27.fill = GridBagConstraints.BOTH;
        gridBagConstraints27.anchor = GridBagConstraints.WEST;
        gridBagConstraints27.insets = new Insets(0, 5, 10, 0);
        jPanelLogToScreenCheckboxes.add(jLabelScreenLoggingOptions, gridBagConstraints27);
        jCheckBoxLogSml.setText("SML");
        jCheckBoxLogSml.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jCheckBoxLogSml.setMinimumSize(new Dimension(140, 16));
        jCheckBoxLogSml.setPreferredSize(new Dimension(140, 16));
        jCheckBoxLogSml.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jCheckBoxLogSmlActionPerformed(event);
              }
            
          });
        GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
        gridBagConstraints28.gridx = 0;
        gridBagConstraints28.gridy = 1;
        gridBagConstraints28.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints28.anchor = GridBagConstraints.WEST;
        jPanelLogToScreenCheckboxes.add(jCheckBoxLogSml, gridBagConstraints28);
        jCheckBoxLogSmlAdditional.setText("SML Diagnostic");
        jCheckBoxLogSmlAdditional.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jCheckBoxLogSmlAdditional.setMinimumSize(new Dimension(140, 16));
        jCheckBoxLogSmlAdditional.setPreferredSize(new Dimension(140, 16));
        jCheckBoxLogSmlAdditional.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jCheckBoxLogSmlAdditionalActionPerformed(event);
              }
            
          });
        GridBagConstraints gridBagConstraints29 = new GridBagConstraints();
        gridBagConstraints29.gridx = 0;
        gridBagConstraints29.gridy = 2;
        gridBagConstraints29.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints29.anchor = GridBagConstraints.WEST;
        jPanelLogToScreenCheckboxes.add(jCheckBoxLogSmlAdditional, gridBagConstraints29);
        jCheckBoxLogProtocolHexDump.setText("Hex Dump");
        jCheckBoxLogProtocolHexDump.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jCheckBoxLogProtocolHexDump.setMinimumSize(new Dimension(140, 16));
        jCheckBoxLogProtocolHexDump.setPreferredSize(new Dimension(140, 16));
        jCheckBoxLogProtocolHexDump.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jCheckBoxLogProtocolHexDumpActionPerformed(event);
              }
            
          });
        GridBagConstraints gridBagConstraints30 = new GridBagConstraints();
        gridBagConstraints30.gridx = 0;
        gridBagConstraints30.gridy = 3;
        gridBagConstraints30.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints30.anchor = GridBagConstraints.WEST;
        jPanelLogToScreenCheckboxes.add(jCheckBoxLogProtocolHexDump, gridBagConstraints30);
        jCheckBoxLogProtocolAdditional.setText("Protocol Diagnostic");
        jCheckBoxLogProtocolAdditional.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jCheckBoxLogProtocolAdditional.setMinimumSize(new Dimension(140, 16));
        jCheckBoxLogProtocolAdditional.setPreferredSize(new Dimension(140, 16));
        jCheckBoxLogProtocolAdditional.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jCheckBoxLogProtocolAdditionalActionPerformed(event);
              }
            
          });
        GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
        gridBagConstraints31.gridx = 0;
        gridBagConstraints31.gridy = 4;
        gridBagConstraints31.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints31.anchor = GridBagConstraints.WEST;
        jPanelLogToScreenCheckboxes.add(jCheckBoxLogProtocolAdditional, gridBagConstraints31);
        jCheckBoxScreenLogTimestamp.setText("Log With Timestamp");
        jCheckBoxScreenLogTimestamp.setToolTipText("Prepend a timestamp to each log line.");
        jCheckBoxScreenLogTimestamp.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jCheckBoxScreenLogTimestamp.setMinimumSize(new Dimension(140, 16));
        jCheckBoxScreenLogTimestamp.setPreferredSize(new Dimension(160, 16));
        jCheckBoxScreenLogTimestamp.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jCheckBoxScreenLogTimestampActionPerformed(event);
              }
            
          });
        GridBagConstraints gridBagConstraints53 = new GridBagConstraints();
        gridBagConstraints53.gridx = 0;
        gridBagConstraints53.gridy = 5;
        gridBagConstraints53.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints53.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints53.anchor = GridBagConstraints.WEST;
        jPanelLogToScreenCheckboxes.add(jCheckBoxScreenLogTimestamp, gridBagConstraints53);
        jPanel1.setLayout(new GridBagLayout());
        jTextFieldLoggingWindowMaxLines.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldLoggingWindowMaxLines.setText("1000000");
        jTextFieldLoggingWindowMaxLines.setMaximumSize(new Dimension(50, 20));
        jTextFieldLoggingWindowMaxLines.setMinimumSize(new Dimension(50, 20));
        jTextFieldLoggingWindowMaxLines.setPreferredSize(new Dimension(70, 20));
        jTextFieldLoggingWindowMaxLines.addKeyListener(new KeyAdapter()
          {
            public void keyTyped(KeyEvent event)
              {
                jTextFieldLoggingWindowMaxLinesKeyTyped(event);
              }
            
          });
        GridBagConstraints gridBagConstraints33 = new GridBagConstraints();
        gridBagConstraints33.gridx = 1;
        gridBagConstraints33.gridy = 0;
        gridBagConstraints33.gridwidth = 6;
        gridBagConstraints33.weightx = 0.3;
        gridBagConstraints33.weighty = 1.0;

        gridBagConstraints33.insets = new Insets(0, 4, 0, 0);
        jPanel1.add(jTextFieldLoggingWindowMaxLines, gridBagConstraints33);
        jLabelLogWindowMaxLines1.setText("Log Window Max. Lines");
        jLabelLogWindowMaxLines1.setMaximumSize(new Dimension(200, 200));
        jLabelLogWindowMaxLines1.setMinimumSize(new Dimension(120, 20));
        jLabelLogWindowMaxLines1.setPreferredSize(new Dimension(140, 20));
        GridBagConstraints gridBagConstraints34 = new GridBagConstraints();
        gridBagConstraints34.gridx = 0;
        gridBagConstraints34.gridy = 0;
        gridBagConstraints34.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints34.anchor = GridBagConstraints.WEST;
        gridBagConstraints34.weightx = 0.6;
        gridBagConstraints34.insets = new Insets(0, 5, 0, 0);
        jPanel1.add(jLabelLogWindowMaxLines1, gridBagConstraints34);
        GridBagConstraints gridBagConstraints51 = new GridBagConstraints();
        gridBagConstraints51.gridx = 0;
        gridBagConstraints51.gridy = 6;
        gridBagConstraints51.ipadx = 39;
        gridBagConstraints51.ipady = 10;
        gridBagConstraints51.anchor = GridBagConstraints.WEST;
        gridBagConstraints51.insets = new Insets(21, 0, 21, 0);
        jPanelLogToScreenCheckboxes.add(jPanel1, gridBagConstraints51);
        GridBagConstraints layaddscreencheckbox = new GridBagConstraints();
        layaddscreencheckbox.anchor = GridBagConstraints.NORTH;
        layaddscreencheckbox.weightx = 0.33;
        jPanelLogToCheckboxes.add(jPanelLogToScreenCheckboxes, layaddscreencheckbox);
        jSeparator1.setOrientation(SwingConstants.VERTICAL);
        jSeparator1.setMinimumSize(new Dimension(1, 100));
        jSeparator1.setPreferredSize(new Dimension(1, 1));
        jSeparator1.setRequestFocusEnabled(false);
        jSeparator1.setVerifyInputWhenFocusTarget(false);
        GridBagConstraints gridBagConstraints35 = new GridBagConstraints();
        gridBagConstraints35.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints35.ipadx = 10;
        jPanelLogToCheckboxes.add(jSeparator1, gridBagConstraints35);
        jPanelLogToFileCheckboxes.setLayout(new GridBagLayout());
        jLabelFileLoggingOptions.setText("File Logging Options:");
        jLabelFileLoggingOptions.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jLabelFileLoggingOptions.setMinimumSize(new Dimension(140, 16));
        jLabelFileLoggingOptions.setPreferredSize(new Dimension(140, 16));
        GridBagConstraints gridBagConstraints36 = new GridBagConstraints();
        gridBagConstraints36.gridx = 0;
        gridBagConstraints36.gridy = 0;
        gridBagConstraints36.fill = GridBagConstraints.BOTH;
        gridBagConstraints36.anchor = GridBagConstraints.WEST;
        gridBagConstraints36.insets = new Insets(0, 5, 10, 0);
        jPanelLogToFileCheckboxes.add(jLabelFileLoggingOptions, gridBagConstraints36);
        jCheckBoxFileLogSml.setText("SML");
        jCheckBoxFileLogSml.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jCheckBoxFileLogSml.setMinimumSize(new Dimension(140, 16));
        jCheckBoxFileLogSml.setPreferredSize(new Dimension(140, 16));
        jCheckBoxFileLogSml.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jCheckBoxFileLogSmlActionPerformed(event);
              }
            
          });
        GridBagConstraints gridBagConstraints37 = new GridBagConstraints();
        gridBagConstraints37.gridx = 0;
        gridBagConstraints37.gridy = 1;
        gridBagConstraints37.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints37.anchor = GridBagConstraints.WEST;
        jPanelLogToFileCheckboxes.add(jCheckBoxFileLogSml, gridBagConstraints37);
        jCheckBoxFileLogSmlAdditional.setText("SML Diagnostic");
        jCheckBoxFileLogSmlAdditional.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jCheckBoxFileLogSmlAdditional.setMinimumSize(new Dimension(140, 16));
        jCheckBoxFileLogSmlAdditional.setPreferredSize(new Dimension(140, 16));
        jCheckBoxFileLogSmlAdditional.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jCheckBoxFileLogSmlAdditionalActionPerformed(event);
              }
            
          });
        GridBagConstraints gridBagConstraints38 = new GridBagConstraints();
        gridBagConstraints38.gridx = 0;
        gridBagConstraints38.gridy = 2;
        gridBagConstraints38.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints38.anchor = GridBagConstraints.WEST;
        jPanelLogToFileCheckboxes.add(jCheckBoxFileLogSmlAdditional, gridBagConstraints38);
        jCheckBoxFileLogProtocolHexDump.setText("Hex Dump");
        jCheckBoxFileLogProtocolHexDump.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jCheckBoxFileLogProtocolHexDump.setMinimumSize(new Dimension(140, 16));
        jCheckBoxFileLogProtocolHexDump.setPreferredSize(new Dimension(140, 16));
        jCheckBoxFileLogProtocolHexDump.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jCheckBoxFileLogProtocolHexDumpActionPerformed(event);
              }
            
          });
        GridBagConstraints gridBagConstraints39 = new GridBagConstraints();
        gridBagConstraints39.gridx = 0;
        gridBagConstraints39.gridy = 3;
        gridBagConstraints39.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints39.anchor = GridBagConstraints.WEST;
        jPanelLogToFileCheckboxes.add(jCheckBoxFileLogProtocolHexDump, gridBagConstraints39);
        jCheckBoxFileLogProtocolAdditional.setText("Protocol Diagnostic");
        jCheckBoxFileLogProtocolAdditional.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jCheckBoxFileLogProtocolAdditional.setMinimumSize(new Dimension(140, 16));
        jCheckBoxFileLogProtocolAdditional.setPreferredSize(new Dimension(140, 16));
        jCheckBoxFileLogProtocolAdditional.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jCheckBoxFileLogProtocolAdditionalActionPerformed(event);
              }
            
          });
        GridBagConstraints gridBagConstraints40 = new GridBagConstraints();
        gridBagConstraints40.gridx = 0;
        gridBagConstraints40.gridy = 4;
        gridBagConstraints40.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints40.anchor = GridBagConstraints.WEST;
        jPanelLogToFileCheckboxes.add(jCheckBoxFileLogProtocolAdditional, gridBagConstraints40);
        jCheckBoxFileLogAppend.setText("Append To File");
        jCheckBoxFileLogAppend.setToolTipText("<html><body>\nChecked: Append to an existing log file.<br>\nNot checked: Overwite. If the file exists, it contents will be lost.\n</body></html>");
        jCheckBoxFileLogAppend.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jCheckBoxFileLogAppend.setMinimumSize(new Dimension(140, 16));
        jCheckBoxFileLogAppend.setPreferredSize(new Dimension(140, 16));
        jCheckBoxFileLogAppend.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jCheckBoxFileLogAppendActionPerformed(event);
              }
            
          });
        GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
        gridBagConstraints41.gridx = 0;
        gridBagConstraints41.gridy = 6;
        gridBagConstraints41.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints41.anchor = GridBagConstraints.WEST;
        jPanelLogToFileCheckboxes.add(jCheckBoxFileLogAppend, gridBagConstraints41);
        jCheckBoxFileLogTimestamp.setText("Log With Timestamp");
        jCheckBoxFileLogTimestamp.setToolTipText("Prepend a timestamp to each log line.");
        jCheckBoxFileLogTimestamp.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jCheckBoxFileLogTimestamp.setMinimumSize(new Dimension(140, 16));
        jCheckBoxFileLogTimestamp.setPreferredSize(new Dimension(160, 16));
        jCheckBoxFileLogTimestamp.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jCheckBoxFileLogTimestampActionPerformed(event);
              }
            
          });
        GridBagConstraints gridBagConstraints52 = new GridBagConstraints();
        gridBagConstraints52.gridx = 0;
        gridBagConstraints52.gridy = 5;
        gridBagConstraints52.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints52.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints52.anchor = GridBagConstraints.WEST;
        jPanelLogToFileCheckboxes.add(jCheckBoxFileLogTimestamp, gridBagConstraints52);
        jPanelLogToFileOptions.setLayout(new GridBagLayout());
        jLabelMaxLogFileSize.setText("Max. Log File Size:");
        jLabelMaxLogFileSize.setMaximumSize(new Dimension(200, 200));
        jLabelMaxLogFileSize.setMinimumSize(new Dimension(110, 20));
        jLabelMaxLogFileSize.setPreferredSize(new Dimension(110, 20));
        GridBagConstraints gridBagConstraints42 = new GridBagConstraints();
        gridBagConstraints42.gridx = 0;
        gridBagConstraints42.gridy = 0;
        gridBagConstraints42.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints42.anchor = GridBagConstraints.WEST;
        gridBagConstraints42.weightx = 0.2;
        gridBagConstraints42.insets = new Insets(0, 5, 0, 0);
        jPanelLogToFileOptions.add(jLabelMaxLogFileSize, gridBagConstraints42);
        jTextFieldMaxLogFileSize.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldMaxLogFileSize.setText("1000000");
        jTextFieldMaxLogFileSize.setToolTipText("Maximum size of log file in bytes.");
        jTextFieldMaxLogFileSize.setMaximumSize(new Dimension(100, 20));
        jTextFieldMaxLogFileSize.setMinimumSize(new Dimension(80, 20));
        jTextFieldMaxLogFileSize.setPreferredSize(new Dimension(80, 20));
        jTextFieldMaxLogFileSize.addKeyListener(new KeyAdapter()
          {
            public void keyTyped(KeyEvent event)
              {
                jTextFieldMaxLogFileSizeKeyTyped(event);
              }
            
          });
        GridBagConstraints gridBagConstraints43 = new GridBagConstraints();
        gridBagConstraints43.gridx = 1;
        gridBagConstraints43.gridy = 0;
        gridBagConstraints43.anchor = GridBagConstraints.WEST;
        gridBagConstraints43.weightx = 0.8;
        jPanelLogToFileOptions.add(jTextFieldMaxLogFileSize, gridBagConstraints43);
        jLabelLogFileName.setText("Log File Name:");
        jLabelLogFileName.setToolTipText("<html>\n<body> \nEnter the name of the log file or press the Select button to open a file chooser dialog.<br> If you type in a name, press the enter key to complete typing. Then press the Apply button to set the new name.<br> If you enter %d into the file name, then a time stamp of the current time will be generated when you start logging and inserted into the file name at the location of the %d.<br> You may also enter a relative path to the file, i.e.: .\\test.log<br> This will be resolved relative to the location of your project file. </body></html>");
        jLabelLogFileName.setMaximumSize(new Dimension(200, 200));
        jLabelLogFileName.setMinimumSize(new Dimension(120, 20));
        jLabelLogFileName.setPreferredSize(new Dimension(90, 20));
        GridBagConstraints gridBagConstraints44 = new GridBagConstraints();
        gridBagConstraints44.gridx = 0;
        gridBagConstraints44.gridy = 1;
        gridBagConstraints44.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints44.anchor = GridBagConstraints.WEST;
        gridBagConstraints44.weightx = 0.2;
        gridBagConstraints44.insets = new Insets(0, 5, 0, 0);
        jPanelLogToFileOptions.add(jLabelLogFileName, gridBagConstraints44);
        jTextFieldLogFile.setText("fabspecs.log");
        jTextFieldLogFile.setToolTipText("");
        jTextFieldLogFile.setMinimumSize(new Dimension(100, 20));
        jTextFieldLogFile.setPreferredSize(null);
        jTextFieldLogFile.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jTextFieldLogFileActionPerformed(event);
              }
            
          });
        GridBagConstraints gridBagConstraints45 = new GridBagConstraints();
        gridBagConstraints45.gridx = 1;
        gridBagConstraints45.gridy = 1;
        gridBagConstraints45.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints45.anchor = GridBagConstraints.WEST;
        gridBagConstraints45.weightx = 0.8;
        jPanelLogToFileOptions.add(jTextFieldLogFile, gridBagConstraints45);
        jButtonSelectLogFile.setMnemonic('e');
        jButtonSelectLogFile.setText("Select...");
        jButtonSelectLogFile.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonSelectLogFile.setMaximumSize(new Dimension(75, 25));
        jButtonSelectLogFile.setMinimumSize(new Dimension(75, 25));
        jButtonSelectLogFile.setPreferredSize(new Dimension(75, 20));
        jButtonSelectLogFile.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jButtonSelectLogFileActionPerformed(event);
              }
            
          });
        GridBagConstraints gridBagConstraints46 = new GridBagConstraints();
        gridBagConstraints46.gridx = 1;
        gridBagConstraints46.gridy = 2;
        gridBagConstraints46.ipadx = 5;
        gridBagConstraints46.anchor = GridBagConstraints.WEST;
        gridBagConstraints46.weightx = 0.8;
        jPanelLogToFileOptions.add(jButtonSelectLogFile, gridBagConstraints46);
        GridBagConstraints gridBagConstraints47 = new GridBagConstraints();
        gridBagConstraints47.gridx = 0;
        gridBagConstraints47.gridy = 7;
        gridBagConstraints47.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints47.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints47.anchor = GridBagConstraints.WEST;
        gridBagConstraints47.weightx = 1.0;
        gridBagConstraints47.insets = new Insets(10, 0, 10, 0);
        jPanelLogToFileCheckboxes.add(jPanelLogToFileOptions, gridBagConstraints47);
        jPanelStartStopLogging.setLayout(new GridBagLayout());
        jButtonStartLogging.setMnemonic('a');
        jButtonStartLogging.setText("Start");
        jButtonStartLogging.setToolTipText("Start logging to file.");
        jButtonStartLogging.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jButtonStartLoggingActionPerformed(event);
              }
            
          });
        GridBagConstraints gridBagConstraints48 = new GridBagConstraints();
        jPanelStartStopLogging.add(jButtonStartLogging, gridBagConstraints48);
        jButtonStopLogging.setMnemonic('p');
        jButtonStopLogging.setText("Stop");
        jButtonStopLogging.setToolTipText("Stop logging to file.");
        // Stop starts disabled. No shown handler enables it.
        jButtonStopLogging.setEnabled(false);
        jButtonStopLogging.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jButtonStopLoggingActionPerformed(event);
              }
            
          });
        GridBagConstraints gridBagConstraints49 = new GridBagConstraints();
        jPanelStartStopLogging.add(jButtonStopLogging, gridBagConstraints49);
        jButtonEditLogFile.setMnemonic('d');
        jButtonEditLogFile.setText("Edit");
        jButtonEditLogFile.setToolTipText("Open the current log file in the external editor.");
        jButtonEditLogFile.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jButtonEditLogFileActionPerformed(event);
              }
            
          });
        GridBagConstraints gridBagConstraints50 = new GridBagConstraints();
        jPanelStartStopLogging.add(jButtonEditLogFile, gridBagConstraints50);
        GridBagConstraints gridBagConstraints54 = new GridBagConstraints();
        gridBagConstraints54.gridx = 0;
        gridBagConstraints54.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints54.anchor = GridBagConstraints.WEST;
        gridBagConstraints54.insets = new Insets(10, 0, 10, 0);
        jPanelLogToFileCheckboxes.add(jPanelStartStopLogging, gridBagConstraints54);
        GridBagConstraints layaddfilecheckbox = new GridBagConstraints();
        layaddfilecheckbox.gridwidth=GridBagConstraints.REMAINDER;
        layaddfilecheckbox.fill=GridBagConstraints.HORIZONTAL;
        layaddfilecheckbox.anchor=GridBagConstraints.NORTH;

        layaddfilecheckbox.weightx = 0.66;
        jPanelLogToCheckboxes.add(jPanelLogToFileCheckboxes, layaddfilecheckbox);


        GridBagConstraints gridBagConstraints56 = new GridBagConstraints();
        gridBagConstraints56.gridx = 0;
        gridBagConstraints56.fill = GridBagConstraints.BOTH;
        gridBagConstraints56.weightx = 1.0;
        gridBagConstraints56.weighty = 1.0;
        jPanelLogging.add(jPanelLogToCheckboxes, gridBagConstraints56);

        jPanelMiscLoggingOptions.setBorder(BorderFactory.createEtchedBorder());
        jPanelMiscLoggingOptions.setLayout(new GridBagLayout());
        jLabelSMLIndentationSize.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelSMLIndentationSize.setText("SML Indentation Size:");
        jLabelSMLIndentationSize.setToolTipText("Number of spaces used to indent message levels in SML output.");
        jLabelSMLIndentationSize.setHorizontalTextPosition(SwingConstants.LEFT);
        jLabelSMLIndentationSize.setMaximumSize(new Dimension(200, 200));
        jLabelSMLIndentationSize.setMinimumSize(new Dimension(140, 20));
        jLabelSMLIndentationSize.setPreferredSize(new Dimension(140, 20));
        jLabelSMLIndentationSize.setRequestFocusEnabled(false);
        jLabelSMLIndentationSize.setVerifyInputWhenFocusTarget(false);
        GridBagConstraints gridBagConstraints57 = new GridBagConstraints();
        gridBagConstraints57.gridx = 0;
        gridBagConstraints57.gridy = 0;
        gridBagConstraints57.anchor = GridBagConstraints.WEST;
        gridBagConstraints57.insets = new Insets(0, 12, 0, 4);
        jPanelMiscLoggingOptions.add(jLabelSMLIndentationSize, gridBagConstraints57);
        jTextFieldSmlIndentationSize.setHorizontalAlignment(SwingConstants.TRAILING);
        jTextFieldSmlIndentationSize.setText("4");
        jTextFieldSmlIndentationSize.setToolTipText("1..24 (4)");
        jTextFieldSmlIndentationSize.setMaximumSize(new Dimension(100, 20));
        jTextFieldSmlIndentationSize.setMinimumSize(new Dimension(40, 20));
        jTextFieldSmlIndentationSize.setPreferredSize(new Dimension(40, 20));
        jTextFieldSmlIndentationSize.addKeyListener(new KeyAdapter()
          {
            public void keyTyped(KeyEvent event)
              {
                jTextFieldSmlIndentationSizeKeyTyped(event);
              }
            
          });
        GridBagConstraints gridBagConstraints58 = new GridBagConstraints();
        gridBagConstraints58.gridx = 1;
        gridBagConstraints58.gridy = 0;
        gridBagConstraints58.anchor = GridBagConstraints.WEST;
        gridBagConstraints58.weightx = 1.0;
        jPanelMiscLoggingOptions.add(jTextFieldSmlIndentationSize, gridBagConstraints58);

        GridBagConstraints gridBagConstraints59 = new GridBagConstraints();
        gridBagConstraints59.gridx = 0;
        gridBagConstraints59.fill = GridBagConstraints.BOTH;
        jPanelLogging.add(jPanelMiscLoggingOptions, gridBagConstraints59);


        // Logging is tab index 2. It holds the console line limit and the indentation size checked
        // by setNewProjectOptions.
        jTabbedPaneSettings.addTab("Logging", null, jPanelLogging, "");
        getContentPane().add(jTabbedPaneSettings, "Center");
        jPanelConfigButtons.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED),
                         BorderFactory.createEtchedBorder()));
        jButtonClose.setMnemonic('C');
        jButtonClose.setText("Close");
        jButtonClose.setToolTipText("Close the dialog");
        jButtonClose.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jButtonCloseActionPerformed(event);
              }
            
          });
        jPanelConfigButtons.add(jButtonClose);
        jButtonApply.setMnemonic('A');
        jButtonApply.setText("Apply");
        jButtonApply.setToolTipText("Transfer settings in dialog to protocol engine and program");
        jButtonApply.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jButtonApplyActionPerformed(event);
              }
            
          });
        jPanelConfigButtons.add(jButtonApply);
        jButtonSaveProject.setMnemonic('S');
        jButtonSaveProject.setText("Save");
        jButtonSaveProject.setToolTipText("Save settings in dialog to project file");
        jButtonSaveProject.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jButtonSaveProjectActionPerformed(event);
              }
            
          });
        jPanelConfigButtons.add(jButtonSaveProject);
        jButtonSaveProjectAs.setMnemonic('v');
        jButtonSaveProjectAs.setText("Save As...");
        jButtonSaveProjectAs.setToolTipText("Save the project under a new name");
        jButtonSaveProjectAs.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
              {
                jButtonSaveProjectAsActionPerformed(event);
              }
            
          });
        jPanelConfigButtons.add(jButtonSaveProjectAs);
        // The Close, Apply, Save and Save As buttons sit below the tabs and stay visible on every
        // tab.
        getContentPane().add(jPanelConfigButtons, "South");
      }

    /**
     * Every component field is static, so outside code can reach the controls without a dialog
     * reference. A second dialog instance replaces them for everyone.
     */
    public static ButtonGroup          buttonGroupMasterSlave;
    public static ButtonGroup          buttonGroupProtocol;
    public static JButton              jButtonApply;
    public static JButton              jButtonClose;
    public static JButton              jButtonEditLogFile;
    public static JButton              jButtonProjectSetingsMoveUp;
    public static JButton              jButtonProjectSettingsAddFile;
    public static JButton              jButtonProjectSettingsEditFile;
    public static JButton              jButtonProjectSettingsLoadFile;
    public static JButton              jButtonProjectSettingsMoveDown;
    public static JButton              jButtonProjectSettingsRemoveFile;
    public static JButton              jButtonSaveProject;
    public static JButton              jButtonSaveProjectAs;
    public static JButton              jButtonSelectLogFile;
    public static JButton              jButtonStartLogging;
    public static JButton              jButtonStopLogging;
    public static JCheckBox            jCheckBoxFileLogAppend;
    public static JCheckBox            jCheckBoxFileLogProtocolAdditional;
    public static JCheckBox            jCheckBoxFileLogProtocolHexDump;
    public static JCheckBox            jCheckBoxFileLogSml;
    public static JCheckBox            jCheckBoxFileLogSmlAdditional;
    public static JCheckBox            jCheckBoxFileLogTimestamp;
    public static JCheckBox            jCheckBoxLogProtocolAdditional;
    public static JCheckBox            jCheckBoxLogProtocolHexDump;
    public static JCheckBox            jCheckBoxLogSml;
    public static JCheckBox            jCheckBoxLogSmlAdditional;
    public static JCheckBox            jCheckBoxScreenLogTimestamp;
    public static JLabel               jLabelConnectMode;
    public static JLabel               jLabelDeviceID;
    public static JLabel               jLabelFileLoggingOptions;
    public static JLabel               jLabelHSMST3Timeout;
    public static JLabel               jLabelHSMST5Timeout;
    public static JLabel               jLabelHSMST6Timeout;
    public static JLabel               jLabelHSMST7Timeout;
    public static JLabel               jLabelHSMST8Timeout;
    public static JLabel               jLabelIPAddress;
    public static JLabel               jLabelLogFileName;
    public static JLabel               jLabelLogWindowMaxLines1;
    public static JLabel               jLabelMaxLogFileSize;
    public static JLabel               jLabelPortID;
    public static JLabel               jLabelProtocolToUse;
    public static JLabel               jLabelSECSIBaud;
    public static JLabel               jLabelSECSIDeviceID;
    public static JLabel               jLabelSECSIMasterSlave;
    public static JLabel               jLabelSECSIPort;
    public static JLabel               jLabelSECSIRty;
    public static JLabel               jLabelSECSIT1Timeout;
    public static JLabel               jLabelSECSIT2Timeout;
    public static JLabel               jLabelSECSIT3Timeout;
    public static JLabel               jLabelSECSIT4Timeout;
    public static JLabel               jLabelSMLIndentationSize;
    public static JLabel               jLabelScreenLoggingOptions;
    public static JList                jListSmlFiles;
    public static JMenuItem            jMenuItemAddSmlFile;
    public static JMenuItem            jMenuItemEditSmlFile;
    public static JMenuItem            jMenuItemEditSmlFilename;
    public static JMenuItem            jMenuItemImportSmlFile;
    public static JMenuItem            jMenuItemRemoveSmlFile;
    public static JPanel               jPanel1;
    public static JPanel               jPanelConfigButtons;
    public static JPanel               jPanelConnectMode;
    public static JPanel               jPanelHSMSOptions;
    public static JPanel               jPanelHSMSOptionsLabels;
    public static JPanel               jPanelHSMSOptionsSettings;
    public static JPanel               jPanelLogToCheckboxes;
    public static JPanel               jPanelLogToFileCheckboxes;
    public static JPanel               jPanelLogToFileOptions;
    public static JPanel               jPanelLogToScreenCheckboxes;
    public static JPanel               jPanelLogging;
    public static JPanel               jPanelMiscLoggingOptions;
    public static JPanel               jPanelProjectFilesButtonPanel;
    public static JPanel               jPanelProtocolOptions;
    public static JPanel               jPanelProtocolSelection;
    public static JPanel               jPanelProtocolSettings;
    public static JPanel               jPanelSECSIMasterSlave;
    public static JPanel               jPanelSECSIOptions;
    public static JPanel               jPanelSECSIOptionsLabels;
    public static JPanel               jPanelSECSIOptionsSettings;
    public static JPanel               jPanelSmlFilesBorder;
    public static JPanel               jPanelStartStopLogging;
    public static JPanel               jPanelStartupSettings;
    public static JPopupMenu           jPopupMenuAddRemoveSmlFiles;
    public static JRadioButton         jRadioButtonActive;
    public static JRadioButton         jRadioButtonPassive;
    public static JRadioButton         jRadioButtonSECSIMaster;
    public static JRadioButton         jRadioButtonSECSISlave;
    public static JRadioButton         jRadioButtonUseHSMS;
    public static JRadioButton         jRadioButtonUseSECSI;
    public static JScrollPane          jScrollPaneProjectSmlFiles;
    public static JSeparator           jSeparator1;
    public static JTabbedPane          jTabbedPaneSettings;
    public static JTextField           jTextFieldDeviceId;
    public static JTextField           jTextFieldHSMST3Timeout;
    public static JTextField           jTextFieldHSMST5Timeout;
    public static JTextField           jTextFieldHSMST6Timeout;
    public static JTextField           jTextFieldHSMST7Timeout;
    public static JTextField           jTextFieldHSMST8Timeout;
    public static JTextField           jTextFieldIPAddress;
    public static JTextField           jTextFieldLogFile;
    public static JTextField           jTextFieldLoggingWindowMaxLines;
    public static JTextField           jTextFieldMaxLogFileSize;
    public static JTextField           jTextFieldPortID;
    public static JTextField           jTextFieldSECSIBaud;
    public static JTextField           jTextFieldSECSIDeviceID;
    public static JTextField           jTextFieldSECSIPort;
    public static JTextField           jTextFieldSECSIRty;
    public static JTextField           jTextFieldSECSIT1Timeout;
    public static JTextField           jTextFieldSECSIT2Timeout;
    public static JTextField           jTextFieldSECSIT3Timeout;
    public static JTextField           jTextFieldSECSIT4Timeout;
    public static JTextField           jTextFieldSmlIndentationSize;
    /**
     * Holds the Active radio button object assigned in the constructor.
     */
    public static JRadioButton         connectStateActive;
    /**
     * Holds UNCHANGED or CHANGED. It is static, so the state is shared by all instances, and
     * setButtonEnabledStates reads it.
     */
    public static int                  changedState;
    /**
     * UNCHANGED and CHANGED are assigned once, in the constructor. They are 0 and 1, which matches
     * the case labels in setButtonEnabledStates.
     */
    public final int                   UNCHANGED;
    public final int                   CHANGED;
    /**
     * Set by Apply and cleared by Save, Save As and loadProject. It decides whether Save is
     * enabled in the UNCHANGED state.
     */
    public static boolean              needsSave;
    /**
     * Path of the current project file. loadProject, Save As and getCurrentProjectFileName set it,
     * and setChangedState reads it for the titles.
     */
    String currProj;
    /**
     * Folder, or file, where the next chooser opens. It is updated after successful choices and
     * set by loadProject.
     */
    String currLoadDir = null;



    /**
     * A chooser filter that matches file names by extension, ignoring case. Directories always
     * pass, so the user can still move between folders.
     */
    private class ExtensionFileFilter extends FileFilter
      {
        String description;
        String extensions[];

        public ExtensionFileFilter(String description, String extension)
          {
            this(description, new String[]{ extension });
          }

        /**
         * A null description is built from the first extension and the extension count. Example:
         * {"py", "sml"} gives py{2}.
         */
        public ExtensionFileFilter(String description, String extensions[])
          {
            if (description == null)
              {
                this.description = extensions[0] + "{" + extensions.length + "}";
              }
            else
              {
                this.description = description;
              }
            // The array is cloned before lower-casing, so the caller's array is not changed.
            this.extensions = extensions.clone();
            toLower(this.extensions);
          }

        private void toLower(String array[])
          {
            for (int i = 0; i < array.length; i++)
              {
                array[i] = array[i].toLowerCase();
              }
          }

        public String getDescription()
          {
            return description;
          }

        public boolean accept(File file)
          {
            if (file.isDirectory())
              {
                return true;
              }
            String path = file.getAbsolutePath().toLowerCase();
            for (int i = 0; i < extensions.length; i++)
              {
                String extension = extensions[i];
                // The extension must follow a dot. Example: data.SML is accepted for sml, while
                // datasml is rejected.
                if ((path.endsWith(extension)) && (path.charAt(path.length() - extension.length() - 1) == '.'))
                  {
                    return true;
                  }
              }
            return false;
          }
      }

    }
