/*
 * Tests check that the program's save actions write the settings file in the AppRunner home and
 * that loading it back restores GUI state. Widgets are set on the event thread, saves are
 * triggered through the menus, and the file is parsed again through the interpreter's config
 * module. Results are polled with waitFor. Reflection reaches private dialog fields and the
 * private `saveSettings`. The exit test runs that method on its own thread and clicks Yes in the
 * dialog it opens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.python.core.Options;

/** Jobs 1, 12 and 16: settings and the command history kept over a restart, and the exit. */
public class SettingsTest {
    static File ini;

    @BeforeClass
    public static void start() throws Exception {
        AppRunner.start();
        ini = new File(AppRunner.home, ".FABSpecs/fabspecs.ini");
    }

    static String py(String expression) {
        return AppRunner.eval(expression).toString();
    }

    static String saved(String section, String key) {
        // a file read while the save still writes it counts as not saved yet
        AppRunner.exec("try: _saved = config.FabspecsIni(config.fabspecsIni.filename)\nexcept Exception: _saved = None\n");
        // The and/or chain yields '' when the parse failed or the section or option is missing. A
        // stored empty value also reads as ''.
        return py("_saved and _saved.ini.has_option('" + section + "', '" + key + "') and _saved.get('" + section + "', '" + key + "') or ''");
    }

    /**
     * invokeAndWait blocks until the runnable has finished on the event thread, so the following
     * asserts see its effects.
     */
    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    @Test
    public void settingsAndHistorySurviveARestart() throws Exception {
        edt(() -> {
            HostSim.getInstance().setBounds(10, 20, 900, 700);
            HostSim.ConsoleWindow.setBounds(5, 300, 600, 200);
            MsgCenterFrame.jSplitPaneMsgCenter1.setDividerLocation(77);
            HostSim.jCheckBoxMenuItemLoadMostRecentProjectOnStartup.setSelected(false);
            SettingsDialog.jTextFieldExternalTextEditor.setText("gedit");
            JPythonInternalFrameClass.jComboBoxCmdLine.setSelectedItem("historyTest = 1");
        });
        // The saved Gui flags are checked below as 1 and 0, taken from these two values.
        Options.showJavaExceptions = true;
        SettingsDialog.showFABSpecsTraceback = false;
        // Running the command line puts "historyTest = 1" into the history, which is saved as
        // History1.
        edt(() -> {
            for (javax.swing.JInternalFrame f : HostSim.desktop.getAllFrames())
                if (f instanceof JPythonInternalFrameClass) ((JPythonInternalFrameClass) f).runPythonCommand();
        });
        AppRunner.waitFor(() -> saved("CommandLine", "History1").equals("historyTest = 1"), 10000);
        // With the file removed, the width poll below can only succeed once the menu save has
        // written it afresh.
        ini.delete();
        edt(() -> HostSim.jMenuSaveSettings.doClick());
        // The remaining keys are read without waiting once width has appeared in the same file.
        AppRunner.waitFor(() -> saved("FABSpecs", "width").equals("900"), 10000);
        assertEquals("300", saved("Console", "y"));
        assertEquals("77", saved("MessageCenter", "Divider1Location"));
        assertEquals("1", saved("Gui", "ShowPythonCoreJavaExceptions"));
        assertEquals("0", saved("Gui", "ShowFabspecsExceptions"));
        assertEquals("0", saved("FABSpecs", "LoadMostRecentProjectOnStartup"));
        assertTrue(saved("RecentProjects", "Project1").endsWith("default.prj"));

        // what the next start restores: the Java reads the places and flags, config the rest
        edt(() -> {
            HostSim.jCheckBoxMenuItemLoadMostRecentProjectOnStartup.setSelected(true);
            SettingsDialog.jTextFieldExternalTextEditor.setText("");
            // Index 0 stays an empty item, which is why the restored history entry is read at
            // index 1.
            JPythonInternalFrameClass.jComboBoxCmdLine.removeAllItems();
            JPythonInternalFrameClass.jComboBoxCmdLine.addItem("");
        });
        AppRunner.exec("config.fabspecsIni.load()\nconfig.fabspecsIni.apply_saved_options()\n");
        assertFalse(HostSim.jCheckBoxMenuItemLoadMostRecentProjectOnStartup.isSelected());
        assertEquals("gedit", SettingsDialog.jTextFieldExternalTextEditor.getText());
        assertEquals("historyTest = 1", JPythonInternalFrameClass.jComboBoxCmdLine.getItemAt(1));

        // the Settings dialog shows the flags
        edt(() -> HostSim.jMenuItemSettings.doClick());
        assertTrue(box("jCheckBoxShowJavaExceptions").isSelected());
        assertFalse(box("jCheckBoxShowFabspecsExceptions").isSelected());
        assertFalse(box("jCheckBoxShowFabspecsBuildDirectory").isEnabled());
        edt(() -> HostSim.settingsDialog.setVisible(false));
    }

    @Test
    public void eachLookAndFeelIsSavedAndShownAndTheConsoleFollowsItsOutput() throws Exception {
        // The test requires GTK+ to be installed, and the failure message lists the names found.
        List<String> lafs = new ArrayList<>();
        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) lafs.add(info.getName());
        assertTrue(lafs.toString(), lafs.contains("GTK+"));
        // Metal is appended, so the loop ends with it selected and saved, even if it is also in
        // the installed list.
        lafs.add("Metal");
        for (String laf : lafs) {
            edt(() -> HostSim.settingsDialog.setVisible(true));
            edt(() -> SettingsDialog.jComboBoxPLAF.setSelectedItem(laf));
            edt(() -> HostSim.ConsoleWindow.writeRaw("after " + laf + "\n"));
            // A caret at the document end means the console follows its newest output after the
            // look-and-feel change.
            assertEquals(HostSim.ConsoleWindow.raw.getDocument().getLength(), HostSim.ConsoleWindow.raw.getCaretPosition());
            edt(() -> HostSim.jMenuSaveSettings.doClick());
            AppRunner.waitFor(() -> saved("Gui", "PluggableLookAndFeel").equals(laf), 10000);
            // the dialog shown again selects it, as the next start's matching of the saved name
            edt(() -> HostSim.settingsDialog.setVisible(false));
            edt(() -> HostSim.settingsDialog.setVisible(true));
            assertEquals(laf, SettingsDialog.jComboBoxPLAF.getSelectedItem());
        }
        edt(() -> HostSim.settingsDialog.setVisible(false));
    }

    static JCheckBox box(String name) throws Exception {
        Field f = SettingsDialog.class.getDeclaredField(name);
        f.setAccessible(true);
        return (JCheckBox) f.get(HostSim.settingsDialog);
    }

    /**
     * Depth-first search returning the first JButton whose text matches exactly, or null if none
     * does.
     */
    static JButton button(Component c, String text) {
        if (c instanceof JButton && text.equals(((JButton) c).getText())) return (JButton) c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                JButton found = button(child, text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void exitAsksToSaveAChangedProject() throws Exception {
        File prj = new File(Files.createTempDirectory("fabspecs-exit").toFile(), "exit.prj");
        // A minimal project whose only setting is the HSMS protocol type.
        Files.write(prj.toPath(), "[protocol]\ntype = HSMS\n".getBytes());
        edt(() -> {
            HostSim.configDialog.loadProject(prj.getPath());
            ConfigDialog.jTextFieldHSMST7Timeout.setText("17");
            // Calling the key handler with a null event marks the field as edited, as typing
            // would.
            HostSim.configDialog.jTextFieldHSMST7TimeoutKeyTyped(null);
            ConfigDialog.jButtonApply.doClick();
            HostSim.jCheckBoxMenuItemSaveSettingsOnExit.doClick();
        });
        // With the file deleted, its absence at the end shows that no settings were written.
        ini.delete();
        // the exit's own step before System.exit: asks though settings are not saved
        Method exitSave = HostSim.class.getDeclaredMethod("saveSettings");
        exitSave.setAccessible(true);
        // The modal Yes/No dialog blocks its caller, so `saveSettings` runs on its own thread.
        // Reflection errors are rethrown unchecked.
        Thread exit = new Thread(() -> {
            try {
                exitSave.invoke(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        exit.start();
        JButton[] yes = new JButton[1];
        // The dialog is found as any showing window holding both a Yes and a No button.
        AppRunner.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && button(w, "Yes") != null && button(w, "No") != null) yes[0] = button(w, "Yes");
            return yes[0] != null;
        }, 10000);
        Thread.sleep(500); // JOptionPane resets its value when its dialog has been shown
        edt(() -> yes[0].doClick());
        exit.join(10000);
        String text = new String(Files.readAllBytes(prj.toPath()));
        // The failure message carries the file text, whether the thread still runs, and the
        // changed flag.
        assertTrue(text + exit.isAlive() + py("config.fabspecsProject.changed"), text.contains("t7 = 17"));
        // After saving, the project's changed flag reads 0.
        assertEquals("0", py("config.fabspecsProject.changed"));
        assertFalse(ini.exists());
    }
}
