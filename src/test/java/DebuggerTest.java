import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** Job 11: the debugger (Debug > Open Debugger) stops a script run as the Task Manager runs it. */
public class DebuggerTest {
    static final String SCRIPT = "def dbgjob():\n    global dbg_result\n    a = 1\n    b = a + 1\n    dbg_result = a + b\n";

    JDialogDebugger dialog;
    JPanelDebuggerText panel;

    /** Opens the debugger from the menu with the script in a tab, a breakpoint on line 4, disarmed. */
    void openWithBreakpoint() throws Exception {
        AppRunner.start();
        File script = new File(AppRunner.home, "dbg.py");
        Files.write(script.toPath(), SCRIPT.getBytes());
        AppRunner.exec("execfile(r'" + script.getPath() + "')");
        // The menu click runs on the event thread and the dialog may show later, so the test polls
        // debugger() instead of reading it at once.
        SwingUtilities.invokeAndWait(() -> HostSim.jMenuItemOpenDebugger.doClick());
        AppRunner.waitFor(() -> debugger() != null, 20000);
        dialog = debugger();
        SwingUtilities.invokeAndWait(() -> {
            panel = dialog.addPanel(script.getPath());
            panel.removeAllBreakPoints();
            panel.setBreakPoints("4");
            dialog.stopDebugging();
        });
    }

    /**
     * Returns a showing debugger dialog owned by the main window, or null while none shows yet.
     */
    static JDialogDebugger debugger() {
        for (Window w : HostSim.getInstance().getOwnedWindows())
            if (w instanceof JDialogDebugger && w.isShowing()) return (JDialogDebugger) w;
        return null;
    }

    static void click(javax.swing.AbstractButton b) throws Exception {
        SwingUtilities.invokeAndWait(() -> b.doClick());
    }

    /** Runs dbgjob() the way the Task Manager does. */
    static PythonThread run() {
        // Resetting dbg_result to 0 lets a later check for 3 prove that this run finished the
        // function.
        AppRunner.exec("dbg_result = 0");
        return HostSim.execThread("dbgjob()", "dbgjob");
    }

    void waitForStopAt(int line) throws InterruptedException {
        // A stop counts only when three things agree: the panel's current line, an enabled Next
        // button and a status text naming that line.
        AppRunner.waitFor(() -> panel.currentBreakPoint == line && JDialogDebugger.jButtonNext.isEnabled()
                && AppRunner.text(JDialogDebugger.jTextFieldStatus).contains("line " + line), 20000);
    }

    @Test
    public void stopsAtTheBreakpointStepsShowsWatchesAndContinues() throws Exception {
        openWithBreakpoint();
        dialog.setWatch("a", "<undefined>");
        click(JDialogDebugger.jButtonToggleDebug);
        PythonThread t = run();
        waitForStopAt(4);
        AppRunner.waitFor(() -> "1".equals(JDialogDebugger.jTable1.getValueAt(0, 1)), 5000);

        click(JDialogDebugger.jButtonNext);
        waitForStopAt(5);
        SwingUtilities.invokeAndWait(() -> dialog.setWatch("b", "<undefined>"));
        dialog.setUserAction(JDialogDebugger.USER_ACTION_UPDATE_WATCH);
        AppRunner.waitFor(() -> "2".equals(JDialogDebugger.jTable1.getValueAt(1, 1)), 5000);
        assertTrue(t.isAlive());

        click(JDialogDebugger.jButtonContinue);
        t.join(10000);
        assertFalse(t.isAlive());
        assertEquals(3, AppRunner.eval("dbg_result").asInt());
        AppRunner.waitFor(() -> panel.currentBreakPoint == -1 && !JDialogDebugger.jButtonNext.isEnabled(), 5000);
        SwingUtilities.invokeAndWait(() -> dialog.stopDebugging());
    }

    @Test
    public void aBreakpointListWithSpacesIsSetSortedAndShown() throws Exception {
        openWithBreakpoint();
        SwingUtilities.invokeAndWait(() -> panel.setBreakPoints("5, 2"));
        assertEquals("[2, 4, 5]", panel.breakPoints.toString());
        assertEquals("\nX\n\nX\nX\n", panel.jTextAreaDebuggerSymbols.getText());
    }

    @Test
    public void aPythonCommandRunsAndSavesItsHistoryWhileAScriptWaitsAtABreakpoint() throws Exception {
        openWithBreakpoint();
        click(JDialogDebugger.jButtonToggleDebug);
        PythonThread t = run();
        waitForStopAt(4);
        File ini = new File(AppRunner.home, ".FABSpecs/fabspecs.ini");
        SwingUtilities.invokeAndWait(() -> JPythonInternalFrameClass.jComboBoxCmdLine.setSelectedItem("dbg_cmd = 7"));
        click(JPythonInternalFrameClass.jButtonCmdLineRun);
        AppRunner.waitFor(() -> AppRunner.eval("globals().get('dbg_cmd') == 7 and 'dbg_cmd = 7' in open(r'"
                + ini + "').read()").__nonzero__(), 10000);
        assertTrue(t.isAlive());
        click(JDialogDebugger.jButtonToggleDebug);
        t.join(10000);
        assertFalse(t.isAlive());
    }

    @Test
    public void debugStopReleasesAWaitingScriptAndADisarmedOneRunsThrough() throws Exception {
        openWithBreakpoint();
        click(JDialogDebugger.jButtonToggleDebug);
        assertEquals("Debug Stop", JDialogDebugger.jButtonToggleDebug.getText());
        PythonThread t = run();
        waitForStopAt(4);
        click(JDialogDebugger.jButtonToggleDebug);
        t.join(10000);
        assertFalse(t.isAlive());
        assertEquals(3, AppRunner.eval("dbg_result").asInt());
        assertEquals("Debug Start", JDialogDebugger.jButtonToggleDebug.getText());
        AppRunner.waitFor(() -> panel.currentBreakPoint == -1, 5000);

        t = run();
        t.join(10000);
        assertFalse(t.isAlive());
        assertEquals(3, AppRunner.eval("dbg_result").asInt());
        assertEquals(-1, panel.currentBreakPoint);
    }
}
