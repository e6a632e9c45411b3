/*
 * Exercises project handling through the program's own menus and ConfigDialog: new, open, save as,
 * reload, the recent-projects menu, and how .prj files store file names relative to the project's
 * folder. All tests share one started program and a temp folder, dir, where write creates project
 * and script files together with their parent folders. File choosers the program opens are found
 * by scanning every showing window. They are answered by typing a path into the chooser's name
 * field and firing its approve action. py reads Python values back as strings, and edt blocks
 * until the event thread has run the given code.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2 and 3: projects (new, open, recent, reload) and the project dialog. */
public class ProjectTest {
    static File dir;

    @BeforeClass
    public static void start() throws Exception {
        AppRunner.start();
        dir = Files.createTempDirectory("fabspecs-prj").toFile();
    }

    static String py(String expression) {
        return AppRunner.eval(expression).toString();
    }

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static File write(String name, String text) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    static JFileChooser chooser(Component c) {
        // A depth-first search of the component tree that returns the first chooser found, or
        // null.
        if (c instanceof JFileChooser) return (JFileChooser) c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                JFileChooser found = chooser(child);
                if (found != null) return found;
            }
        return null;
    }

    /** The file chooser the program shows. */
    static JFileChooser shownChooser() throws Exception {
        // The one-element array lets the lambda keep its result. When several showing windows hold
        // a chooser, the last one scanned wins.
        JFileChooser[] found = new JFileChooser[1];
        AppRunner.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && chooser(w) != null) found[0] = chooser(w);
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    /** Answers the file chooser the program shows with file, typed into its name field. */
    static void choose(File file) throws Exception {
        JFileChooser c = shownChooser();
        // Typing the path and firing approve acts like pressing Enter in the name field. The cast
        // requires the chooser's UI to extend BasicFileChooserUI.
        edt(() -> {
            ((BasicFileChooserUI) c.getUI()).setFileName(file.getPath());
            ((BasicFileChooserUI) c.getUI()).getApproveSelectionAction().actionPerformed(null);
        });
    }

    @Test
    public void newProjectEditedSavedAsAndOpenedAgain() throws Exception {
        write("init.py", "initRan = 'yes'\ndef initTask(): pass\n");
        File prj = new File(dir, "made.prj");
        edt(() -> HostSim.jMenuItemNewProject.doClick());
        assertEquals("new.prj", py("config.fabspecsProject.configFile"));
        edt(() -> {
            // Sets passive mode, T3 33, port 5123, init.py as the only file, SML file logging and
            // a log name. Apply pushes these into the protocol and marks the project changed (1).
            HostSim.jMenuItemConfig.doClick();
            ConfigDialog.jRadioButtonPassive.doClick();
            ConfigDialog.jTextFieldHSMST3Timeout.setText("33");
            ConfigDialog.jTextFieldPortID.setText("5123");
            ConfigDialog.jListSmlFiles.setListData(new String[] {new File(dir, "init.py").getPath()});
            ConfigDialog.jCheckBoxFileLogSml.doClick();
            ConfigDialog.jTextFieldLogFile.setText("log%d.txt");
            ConfigDialog.jButtonApply.doClick();
        });
        assertEquals("33", py("defaultSimulator.protocol.getT3Timeout()"));
        assertEquals("0", py("defaultSimulator.protocol.getConnectMode()"));
        assertEquals("5123", py("defaultSimulator.protocol.lowlevel_protocol.PORT"));
        assertEquals("1", py("config.fabspecsProject.changed"));
        // invokeLater keeps the test thread free to answer the chooser that Save As shows.
        SwingUtilities.invokeLater(() -> ConfigDialog.jButtonSaveProjectAs.doClick());
        choose(prj);
        // The save writes the file, clears changed to 0, puts the project first among recent
        // projects and in the dialog title.
        AppRunner.waitFor(() -> prj.exists() && py("config.fabspecsProject.changed").equals("0"), 10000);
        assertEquals("Load Project: " + prj.getPath(), HostSim.jMenuItemLoadPreviousProject1.getToolTipText());
        assertEquals("Project: made.prj", HostSim.configDialog.getTitle());

        edt(() -> HostSim.jMenuItemNewProject.doClick());
        // New Project brings T3 back to 45. Loading the recent entry restores every field, stores
        // init.py as ./init.py and runs it, so initRan is "yes".
        assertEquals("45", ConfigDialog.jTextFieldHSMST3Timeout.getText());
        edt(() -> HostSim.jMenuItemLoadPreviousProject1.doClick());
        assertEquals("33", ConfigDialog.jTextFieldHSMST3Timeout.getText());
        assertEquals("5123", ConfigDialog.jTextFieldPortID.getText());
        assertTrue(ConfigDialog.jRadioButtonPassive.isSelected() && !ConfigDialog.jRadioButtonActive.isSelected());
        assertTrue(ConfigDialog.jCheckBoxFileLogSml.isSelected());
        assertEquals("log%d.txt", ConfigDialog.jTextFieldLogFile.getText());
        assertEquals("./init.py", ConfigDialog.jListSmlFiles.getModel().getElementAt(0));
        assertEquals("yes", py("initRan"));
        assertEquals("33", py("defaultSimulator.protocol.getT3Timeout()"));

        // Open Project... and Reload keep the project
        edt(() -> HostSim.jMenuItemNewProject.doClick());
        // Open Project sets configFile to the chosen path, and Refresh reloads the same project
        // with its values and files.
        SwingUtilities.invokeLater(() -> HostSim.jMenuItemOpenProject.doClick());
        choose(prj);
        AppRunner.waitFor(() -> py("config.fabspecsProject.configFile").equals(prj.getPath()), 10000);
        edt(() -> HostSim.jButtonRefresh.doClick());
        assertEquals(prj.getPath(), py("config.fabspecsProject.configFile"));
        assertEquals("33", ConfigDialog.jTextFieldHSMST3Timeout.getText());
        assertEquals("yes", py("initRan"));
        // New Project drops the project's functions from the Task Manager too
        edt(() -> HostSim.jMenuItemNewProject.doClick());
        for (int i = 0; i < TaskManagerFrame.jListTaskManagerFunctions.getModel().getSize(); i++)
            assertFalse("initTask".equals(TaskManagerFrame.jListTaskManagerFunctions.getModel().getElementAt(i)));
    }

    @Test
    public void applyResetsABadNumberAndSendsTheProtocolSettings() throws Exception {
        edt(() -> {
            HostSim.jMenuItemNewProject.doClick();
            // The letter in T5 triggers the key handler, called here with a null event. After this
            // Apply, T5 reads 10 and the protocol still has T6 5; a second key call and Apply then
            // send T6 7.
            ConfigDialog.jTextFieldHSMST6Timeout.setText("7");
            ConfigDialog.jTextFieldHSMST5Timeout.setText("x");
            HostSim.configDialog.jTextFieldHSMST5TimeoutKeyTyped(null);
            ConfigDialog.jButtonApply.doClick();
        });
        assertEquals("10", ConfigDialog.jTextFieldHSMST5Timeout.getText());
        assertEquals("5", py("defaultSimulator.protocol.getT6Timeout()"));
        edt(() -> {
            HostSim.configDialog.jTextFieldHSMST5TimeoutKeyTyped(null);
            ConfigDialog.jButtonApply.doClick();
        });
        assertEquals("7", py("defaultSimulator.protocol.getT6Timeout()"));

        edt(() -> {
            // Switching to SECSI sends the baud rate. Switching back to HSMS sends the IP address
            // and port, and T6 stays 7.
            ConfigDialog.jRadioButtonUseSECSI.doClick();
            ConfigDialog.jTextFieldSECSIBaud.setText("19200");
            ConfigDialog.jButtonApply.doClick();
        });
        assertEquals("19200", py("defaultSimulator.protocol.getBaud()"));
        edt(() -> {
            ConfigDialog.jRadioButtonUseHSMS.doClick();
            ConfigDialog.jTextFieldIPAddress.setText("127.0.0.1");
            ConfigDialog.jTextFieldPortID.setText("5124");
            HostSim.configDialog.jTextFieldPortIDKeyTyped(null);
            ConfigDialog.jButtonApply.doClick();
        });
        assertEquals("127.0.0.1", py("defaultSimulator.protocol.lowlevel_protocol.IPADDRESS"));
        assertEquals("5124", py("defaultSimulator.protocol.lowlevel_protocol.PORT"));
        assertEquals("7", py("defaultSimulator.protocol.getT6Timeout()"));
    }

    @Test
    public void prjRoundTripAndRelativeFileNames() throws Exception {
        write("sub/one.py", "order = ['one']\n");
        write("two.py", "order.append('two')\n");
        File three = write("abs/three.py", "order.append('three')\n");
        // Every section is filled in. The three files use a ./ name, a plain name and an absolute
        // path, and they run in listed order, which gives ['one', 'two', 'three'].
        File prj = write("all.prj", "[protocol]\ntype = SECSI\n"
                + "[hsms]\nipaddress = 127.0.0.1\nport = 5200\nmode = 0\nsessionid = 7\n"
                + "t3 = 31\nt5 = 12\nt6 = 6\nt7 = 11\nt8 = 4\nt5reconnect = 0\n"
                + "[secsi]\nport = /dev/ttyS9\nbaud = 4800\nmaster = 1\ndeviceid = 3\n"
                + "t1 = 0.7\nt2 = 9.5\nt3 = 40\nt4 = 44\nrty = 2\n"
                + "[files]\nfile1 = ./sub/one.py\nfile2 = two.py\nfile3 = " + three + "\n"
                + "[screenlog]\nsml = 1\nsmldiag = 0\nhexdump = 1\nprotocol = 0\ntimestamp = 1\nmaxlines = 500\n"
                + "[filelog]\nfilename = x%d.log\nsml = 0\nsmldiag = 1\nhexdump = 0\nprotocol = 1\n"
                + "timestamp = 0\nappend = 1\nmaxsize = 2000\n[sml]\nindentation = 3\n");
        edt(() -> HostSim.configDialog.loadProject(prj.getPath()));
        assertEquals("['one', 'two', 'three']", py("order"));
        assertTrue(ConfigDialog.jRadioButtonUseSECSI.isSelected() && !ConfigDialog.jRadioButtonUseHSMS.isSelected());
        assertEquals("4800", py("defaultSimulator.protocol.getBaud()"));
        assertEquals("0.7", py("defaultSimulator.protocol.getT1Timeout()"));
        assertEquals("3", py("defaultSimulator.getDeviceId()"));
        assertEquals(500, ConsoleOutputFrame.logWindowMaxNoOfLines);
        assertEquals(12, HostSim.t5_timeout);
        assertEquals("True", py("(logtool.screen_categories, logtool.file_categories, logtool.screen_timestamp,"
                + " logtool.file_timestamp, logtool.file_append, logtool.file_maxsize, getattr(logtool, '__log_file_name'))"
                + " == ({'sml': 1, 'smldiag': 0, 'hex': 1, 'protocol': 0}, {'sml': 0, 'smldiag': 1, 'hex': 0, 'protocol': 1},"
                + " 1, 0, 1, 2000, 'x%d.log')"));
        // The Java literal gives Python the string .\x.sml, which a backslash-separated ./ name
        // turns into a path in the project's folder. An absolute path comes back unchanged.
        assertEquals(new File(dir, "x.sml").getPath(), py("config.fabspecsProject.normalizeRelativeFile('.\\\\x.sml')"));
        assertEquals(three.getPath(), py("config.fabspecsProject.normalizeRelativeFile('" + three + "')"));

        // the dialog's Apply and a Save As give back the same file
        File copy = new File(dir, "copy.prj");
        edt(() -> {
            // Apply after the key handler writes the dialog back, and Save As to copy.prj must
            // give the same sections and keys as all.prj. The hsms section is kept even though the
            // protocol type is SECSI.
            HostSim.configDialog.jTextFieldHSMST3TimeoutKeyTyped(null);
            ConfigDialog.jButtonApply.doClick();
        });
        AppRunner.exec("config.fabspecsProject.save(saveAs='" + copy + "')");
        AppRunner.exec("import ConfigParser\n"
                + "def _items(f):\n"
                + "    c = ConfigParser.RawConfigParser()\n"
                + "    c.read(f)\n"
                + "    return dict([(s, dict(c.items(s))) for s in c.sections()])\n");
        assertEquals("True", py("_items('" + prj + "') == _items('" + copy + "')"));
        assertFalse(py("_items('" + copy + "')['hsms']").isEmpty());
    }

    @Test
    public void aFailingFileStopsTheLoadingAsSettingsSay() throws Exception {
        // bad.py sets afterBad 0 and then raises. With stop-on-error on, after.py never runs; with
        // it off, after.py runs and sets 1. The setting is switched back on afterwards.
        write("bad.py", "afterBad = 0\nraise ValueError('bad project file')\n");
        write("after.py", "afterBad = 1\n");
        File prj = write("bad.prj", "[files]\nfile1 = bad.py\nfile2 = after.py\n");
        edt(() -> HostSim.configDialog.loadProject(prj.getPath()));
        assertEquals("0", py("afterBad"));
        edt(() -> {
            HostSim.settingsDialog.jCheckBoxStopLoadingProjectOnError.setSelected(false);
            HostSim.configDialog.loadProject(prj.getPath());
            HostSim.settingsDialog.jCheckBoxStopLoadingProjectOnError.setSelected(true);
        });
        assertEquals("1", py("afterBad"));
    }

    @Test
    public void recentProjectsKeepTenNewestFirst() throws Exception {
        // Loads r0 to r10, then r5 again. The menu keeps the ten newest, with r5 moved to the
        // front and r0 dropped.
        File[] prj = new File[11];
        for (int i = 0; i < 11; i++) {
            prj[i] = write("r" + i + ".prj", "[protocol]\ntype = HSMS\n");
            String path = prj[i].getPath();
            edt(() -> HostSim.configDialog.loadProject(path));
        }
        edt(() -> HostSim.configDialog.loadProject(prj[5].getPath()));
        String[] expected = {"r5", "r10", "r9", "r8", "r7", "r6", "r4", "r3", "r2", "r1"};
        for (int i = 0; i < 10; i++) {
            javax.swing.JMenuItem item = (javax.swing.JMenuItem) HostSim.jMenuPreviousProjects.getMenuComponent(i);
            assertEquals("Load Project: " + new File(dir, expected[i] + ".prj"), item.getToolTipText());
            assertTrue(item.isEnabled());
        }
    }

    // issue 13: the Project dialog's file names count from the project's folder

    @Test
    public void saveAsIntoAnotherFolderKeepsTheFilesLoading() throws Exception {
        // Saving into folder q turns p's ./init.py into its absolute path and the absolute
        // q/mine.py into ./mine.py. A reload then still runs both files.
        write("p/init.py", "fromP = 1\n");
        File mine = write("q/mine.py", "fromQ = 1\n"), copy = new File(dir, "q/copy.prj");
        File prj = write("p/p.prj", "[files]\nfile1 = ./init.py\nfile2 = " + mine + "\n");
        edt(() -> HostSim.configDialog.loadProject(prj.getPath()));
        SwingUtilities.invokeLater(() -> ConfigDialog.jButtonSaveProjectAs.doClick());
        choose(copy);
        AppRunner.waitFor(() -> py("config.fabspecsProject.configFile").equals(copy.getPath()), 10000);
        assertEquals("['" + new File(dir, "p/init.py") + "', './mine.py']", py("config.fabspecsProject.getFiles()"));
        AppRunner.exec("fromP = fromQ = 0");
        edt(() -> HostSim.jButtonRefresh.doClick());
        assertEquals("(1, 1)", py("(fromP, fromQ)"));
    }

    /** Changes the list entry at index to file, as Files tab > Change... does. */
    static void change(int index, File file) throws Exception {
        // Selects the entry, opens the chooser through the menu item without blocking, answers it,
        // and flushes the event queue so the list is updated before the test reads it.
        edt(() -> ConfigDialog.jListSmlFiles.setSelectedIndex(index));
        SwingUtilities.invokeLater(() -> ConfigDialog.jMenuItemEditSmlFilename.doClick());
        choose(file);
        edt(() -> { });
    }

    @Test
    public void changeIntoASubfolderGivesThePathFromTheProjectFolder() throws Exception {
        File deep = write("c/sub/deep.py", ""), deep2 = write("c/sub/deep2.py", "");
        write("c/two.py", "");
        File prj = write("c/c.prj", "[files]\nfile1 = ./sub/deep.py\nfile2 = ./two.py\n");
        edt(() -> HostSim.configDialog.loadProject(prj.getPath()));
        // Each changed entry lands under the project's folder c and is stored as ./sub/....
        change(0, deep2);
        change(1, deep);
        assertEquals("./sub/deep2.py", ConfigDialog.jListSmlFiles.getModel().getElementAt(0));
        assertEquals("./sub/deep.py", ConfigDialog.jListSmlFiles.getModel().getElementAt(1));
    }

    @Test
    public void changeOfAPlainRelativeNameCountsFromTheProjectFolder() throws Exception {
        File deep = write("e/sub/deep.py", "");
        write("e/two.py", "");
        File prj = write("e/e.prj", "[files]\nfile1 = two.py\n");
        edt(() -> HostSim.configDialog.loadProject(prj.getPath()));
        // The plain name two.py is replaced by the new file's path from the project's folder,
        // ./sub/deep.py.
        change(0, deep);
        assertEquals("./sub/deep.py", ConfigDialog.jListSmlFiles.getModel().getElementAt(0));
    }

    @Test
    public void addFromASiblingFolderKeepsTheAbsolutePath() throws Exception {
        // p2x starts with the same letters as p2 but is not inside it, so a.sml keeps its absolute
        // canonical path while b.sml in p2 becomes ./b.sml.
        File a = write("x/p2x/a.sml", ""), b = write("x/p2/b.sml", "");
        File prj = write("x/p2/p.prj", "");
        edt(() -> HostSim.configDialog.loadProject(prj.getPath()));
        SwingUtilities.invokeLater(() -> ConfigDialog.jButtonProjectSettingsAddFile.doClick());
        choose(a);
        SwingUtilities.invokeLater(() -> ConfigDialog.jButtonProjectSettingsAddFile.doClick());
        choose(b);
        edt(() -> { });
        assertEquals(a.getCanonicalPath(), ConfigDialog.jListSmlFiles.getModel().getElementAt(0));
        assertEquals("./b.sml", ConfigDialog.jListSmlFiles.getModel().getElementAt(1));
    }

    @Test
    public void loggingEditWithNoLogOpenStartsInTheLogFilesFolder() throws Exception {
        File logs = new File(dir, "l/logs");
        logs.mkdirs();
        // With either a %d name or a file not yet written, the chooser opens in the logs folder
        // under the project's folder. The test cancels it and checks its current folder.
        for (String name : new String[] {"./logs/run_%d.log", "./logs/notYetWritten.log"}) {
            File prj = write("l/l.prj", "[filelog]\nfilename = " + name + "\n");
            edt(() -> HostSim.configDialog.loadProject(prj.getPath()));
            SwingUtilities.invokeLater(() -> ConfigDialog.jButtonEditLogFile.doClick());
            JFileChooser c = shownChooser();
            edt(c::cancelSelection);
            assertEquals(name, logs.getCanonicalFile(), c.getCurrentDirectory());
        }
    }
}
