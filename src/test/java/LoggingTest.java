/*
 * Checks the Console window and logtool's routing of log output to the screen and to a file, in
 * one program started once for all tests. fileSettings sets logtool's module-level file name,
 * append flag, size limit, timestamps and category switches straight through the interpreter.
 * Tests then open and close the log with logtool's functions or with the config dialog's Start and
 * Stop buttons, and read the written file back. Private Console widgets are reached by reflection,
 * and dialogs the program opens are answered through ToolWindowsTest's helpers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Console output, the log (logtool, fabspecs builtins), file logging and the external editor. */
public class LoggingTest {

    @BeforeClass
    public static void start() throws Exception {
        AppRunner.start();
        // the project (default.prj in the config folder) loads after the windows are up
    }

    static void waitForConsole(String text) throws InterruptedException {
        AppRunner.waitFor(() -> AppRunner.console().contains(text), 10000);
    }

    static File configDir() {
        return new File(AppRunner.home, ".FABSpecs");
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    /** Sets the log file settings as config does from a project, with every category to both. */
    static void fileSettings(String name, int append, int maxsize) {
        // Both timestamps are off, so file contents can be compared as exact strings. Every
        // category goes to both screen and file unless a test changes it.
        AppRunner.exec("import logtool\nsetattr(logtool, '__log_file_name', '" + name + "')\n"
                + "logtool.file_append = " + append + "\nlogtool.file_maxsize = " + maxsize + "\n"
                + "logtool.screen_timestamp = 0\nlogtool.file_timestamp = 0\n"
                + "logtool.screen_categories = dict.fromkeys(['sml','smldiag','hex','protocol'], 1)\n"
                + "logtool.file_categories = dict.fromkeys(['sml','smldiag','hex','protocol'], 1)\n");
    }

    static String logFileName() {
        return AppRunner.eval("logtool.get_log_file_name()").toString();
    }

    @Test
    public void consoleShowsStartupInformationPrintsAndTracebacks() throws Exception {
        waitForConsole("System Information:");
        // execThread runs the code on its own thread; both the printed line and the
        // ZeroDivisionError traceback must still reach the Console.
        HostSim.execThread("print 'printed by a script'\n1/0\n");
        waitForConsole("printed by a script");
        waitForConsole("ZeroDivisionError");
        HostSim.jMenuItemReadLicenseEnglish.doClick();
        waitForConsole("software transfer agreement goes here");
    }

    @Test
    public void logMessageDialogLogsEachLine() throws Exception {
        // Both fields are private to ConsoleOutputFrame, so reflection with setAccessible reads
        // them. They are read on the event thread, where the text is set and the button clicked.
        Field area = ConsoleOutputFrame.class.getDeclaredField("jTextAreaEnterLogMessage");
        Field enter = ConsoleOutputFrame.class.getDeclaredField("jButtonLogTheMessage");
        area.setAccessible(true);
        enter.setAccessible(true);
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JTextArea) area.get(HostSim.ConsoleWindow)).setText("first message line\nit's C:\\the second");
                ((JButton) enter.get(HostSim.ConsoleWindow)).doClick();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Each line of the message shows as its own Console line, with the quote and the backslash
        // unchanged.
        waitForConsole("first message line\n");
        waitForConsole("it's C:\\the second\n");
    }

    @Test
    public void consoleSaveAsWritesTheTextAndTellsAFailedSave() throws Exception {
        Field item = ConsoleOutputFrame.class.getDeclaredField("jMenuItemSaveAs");
        item.setAccessible(true);
        JMenuItem saveAs = (JMenuItem) item.get(HostSim.ConsoleWindow);
        waitForConsole("System Information:");
        // with no folder saved yet, Save As proposes fabspecs.log in the project's folder
        ConsoleOutputFrame.logdir = null;
        SwingUtilities.invokeLater(saveAs::doClick);
        JFileChooser chooser = ToolWindowsTest.waitForShowing(JFileChooser.class, null);
        File log = new File(configDir(), "fabspecs.log").getCanonicalFile();
        assertEquals(log, chooser.getSelectedFile());
        SwingUtilities.invokeAndWait(chooser::approveSelection);
        AppRunner.waitFor(() -> !chooser.isShowing(), 10000);
        // An empty invokeAndWait returns only after every event queued before it, including the
        // save, has run.
        SwingUtilities.invokeAndWait(() -> {});  // the save runs once the chooser has closed
        assertTrue(read(log).contains("System Information:"));
        // a save that fails says so
        SwingUtilities.invokeLater(saveAs::doClick);
        // The folder "missing" does not exist, so the save fails and a message starting "Cannot
        // save" and the path shows; OK closes it.
        ToolWindowsTest.choose(new File(configDir(), "missing/console.log"));
        JOptionPane pane = ToolWindowsTest.waitForShowing(JOptionPane.class, null);
        assertTrue(pane.getMessage().toString().startsWith("Cannot save " + new File(configDir(), "missing/console.log")));
        AbstractButton ok = ToolWindowsTest.waitForShowing(AbstractButton.class, "OK");
        SwingUtilities.invokeAndWait(ok::doClick);
    }

    @Test
    public void startAndStopWriteTheLogFileAndShowTheStatus() throws Exception {
        fileSettings("started_%d.log", 1, 0);
        SwingUtilities.invokeAndWait(() -> ConfigDialog.jButtonStartLogging.doClick());
        // JDialogDebugger's Ctrl-L compares the label with ==, so it must hold the literal
        assertSame("Logging.", HostSim.LoggingStatus.getText());
        assertFalse(ConfigDialog.jButtonStartLogging.isEnabled());
        assertTrue(ConfigDialog.jButtonStopLogging.isEnabled());
        // The file lands in the config folder, and %d is replaced by an 8-digit and a 6-digit
        // group joined by an underscore.
        File log = new File(logFileName());
        assertEquals(configDir().getCanonicalFile(), log.getParentFile().getCanonicalFile());
        assertTrue(log.getName().matches("started_\\d{8}_\\d{6}\\.log"));
        AppRunner.exec("log('a line for the file')");
        SwingUtilities.invokeAndWait(() -> ConfigDialog.jButtonStopLogging.doClick());
        assertEquals("Not Logging.", HostSim.LoggingStatus.getText());
        assertTrue(ConfigDialog.jButtonStartLogging.isEnabled());
        // After Stop, get_log_file_name gives "". The file holds just the logged line, with no
        // timestamp because file_timestamp is 0.
        assertEquals("", logFileName());
        assertEquals("a line for the file\n", read(log));
        AppRunner.exec("logtool.__close_logfile()");  // none open: nothing happens
    }

    @Test
    public void categoriesGoToScreenAndFileAsRouted() throws Exception {
        fileSettings("categories.log", 0, 0);
        // With screen hex off, file sml off and file timestamps on, "sml to screen" reaches only
        // the Console and "hex to file" only the file. logn, which has no category, reaches both.
        // The regex requires the file to hold exactly the two stamped lines.
        AppRunner.exec("logtool.screen_categories['hex'] = 0\nlogtool.file_categories['sml'] = 0\n"
                + "logtool.file_timestamp = 1\nlogtool.__open_logfile()\n"
                + "logtool.logcat('sml', 'sml to screen')\nlogtool.logcat('hex', 'hex to file')\n"
                + "logtool.logn('end of categories')\nlogtool.__close_logfile()\n");
        waitForConsole("end of categories");
        assertTrue(AppRunner.console().contains("sml to screen"));
        assertFalse(AppRunner.console().contains("hex to file"));
        String file = read(new File(configDir(), "categories.log"));
        assertTrue(file, file.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} hex to file\n"
                + "\\S+ \\S+ end of categories\n"));
    }

    @Test
    public void fileRulesAppendMaxSizeAndRelativeNames() throws Exception {
        File dir = new File(configDir(), "logs");
        dir.mkdir();
        // With append 1, two open-write-close rounds leave two lines. With append 0, the next open
        // starts the file over with one line.
        String openWriteClose = "logtool.__open_logfile()\nlogtool.logn('0123456789')\nlogtool.__close_logfile()\n";
        fileSettings("./logs/rules.log", 1, 0);
        AppRunner.exec(openWriteClose + openWriteClose);
        File log = new File(dir, "rules.log");
        assertEquals("0123456789\n0123456789\n", read(log));
        fileSettings("./logs/rules.log", 0, 0);
        AppRunner.exec(openWriteClose);
        assertEquals("0123456789\n", read(log));
        // past 25 bytes a new file is started: rules_1.log, then rules_2.log
        fileSettings("./logs/rules.log", 1, 25);
        // Each line is 11 bytes. rules.log holds 11 from the step before and reaches 22 with the
        // first line. The second line would make 33, past 25, so it and the third go to
        // rules_1.log (22 bytes), and rules_2.log is never made.
        AppRunner.exec("logtool.__open_logfile()\nfor i in range(3): logtool.logn('0123456789')\n"
                + "logtool.__close_logfile()\n");
        assertEquals("0123456789\n0123456789\n", read(log));
        assertEquals("0123456789\n0123456789\n", read(new File(dir, "rules_1.log")));
        assertFalse(new File(dir, "rules_2.log").exists());
        // %d is the time logging started, also in the name of a new file a second later
        fileSettings("./logs/roll_%d.log", 0, 15);
        // With a limit of 15, the second 11-byte line opens a new file. The 1.1-second sleep puts
        // that in a later clock second, yet the name keeps the start time from %d and only gains
        // _1.
        AppRunner.exec("import time\nlogtool.__open_logfile()\nfirst = logtool.get_log_file_name()\n"
                + "logtool.logn('0123456789')\ntime.sleep(1.1)\nlogtool.logn('0123456789')\n");
        assertEquals(AppRunner.eval("first").toString().replace(".log", "_1.log"), logFileName());
        AppRunner.exec("logtool.__close_logfile()");
    }

    @Test
    public void tracebacksHonourTheSettings() throws Exception {
        // Bad's __str__ raises, so log(Bad()) fails and log_traceback prints it. The code runs
        // three times: with FABSpecs frames hidden, then with them shown without their folder,
        // then with full paths.
        String code = "class Bad:\n    def __str__(self): raise ValueError('bad text')\n"
                + "try:\n    log(Bad())\nexcept:\n    log_traceback()\n";
        // logtool's folder, taken from its __file__, is what the third run's traceback must
        // contain.
        File lib = new File(AppRunner.eval("__import__('logtool').__file__").toString()).getParentFile();
        SettingsDialog.showFABSpecsTraceback = false;
        AppRunner.exec(code);
        SettingsDialog.showFABSpecsTraceback = true;
        SettingsDialog.showFABSpecsBuildDirectory = false;
        AppRunner.exec(code);
        SettingsDialog.showFABSpecsBuildDirectory = true;
        AppRunner.exec(code);
        waitForConsole(lib.getPath());
        // Splitting on the traceback header leaves the three runs' tracebacks as the last three
        // parts, oldest first.
        String[] parts = AppRunner.console().split("Traceback \\(most recent call last\\):\n");
        String hidden = parts[parts.length - 3], named = parts[parts.length - 2], full = parts[parts.length - 1];
        assertTrue(hidden.contains("ValueError: bad text") && !hidden.contains("logtool.py"));
        assertTrue(named.contains("File \"logtool.py\"") && !named.contains(lib.getPath()));
        assertTrue(full.contains("File \"" + new File(lib, "logtool.py").getPath() + "\""));
    }

    @Test
    public void editFunctionStartsTheExternalEditorOnItsLine() throws Exception {
        File dir = Files.createTempDirectory("editor").toFile();
        File editor = new File(dir, "editor.sh");
        File args = new File(dir, "args");
        // The script writes its arguments to a .tmp file and then renames it, so args appears only
        // once complete and polling exists() is enough.
        Files.write(editor.toPath(), ("#!/bin/sh\necho \"$@\" > " + args + ".tmp; mv " + args + ".tmp " + args + "\n").getBytes());
        editor.setExecutable(true);
        File script = new File(dir, "edited.py");
        Files.write(script.toPath(), "\ndef edited_function():\n    pass\n".getBytes());
        AppRunner.exec("execfile(r'" + script + "')");
        SwingUtilities.invokeAndWait(() -> {
            SettingsDialog.jTextFieldExternalTextEditor.setText(editor + " +%l");
            HostSim.TaskManagerWindow.updateGlobalFunctions();
            TaskManagerFrame.jListTaskManagerFunctions.setSelectedValue("edited_function", false);
            HostSim.TaskManagerWindow.editGlobalFunctionFromPopup();
        });
        AppRunner.waitFor(args::exists, 10000);
        assertEquals("+2 " + script + "\n", read(args));
    }
}
