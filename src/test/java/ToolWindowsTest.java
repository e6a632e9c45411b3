/*
 * Drives the running program's tool windows from the test thread: the Python command line, the
 * script editor, the Task Manager, the Window menu and the Python classes that project scripts
 * import. All tests share one program started in start(), so Python globals, the saved command
 * history and open frames carry over from one test to the next. Swing calls go to the event thread
 * through edt. Keys reach listeners directly through key, and effects that come from Python
 * threads are polled with AppRunner.waitFor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 8, 9, 10, 14 and 15: the Python Command window, the editor, the Task Manager, the Window
 * menu and the classes project scripts use. */
public class ToolWindowsTest {
    @BeforeClass
    public static void start() throws Exception {
        AppRunner.start();
    }

    /**
     * invokeAndWait blocks until r has finished on the event thread, so the test sees its effects
     * on the next line. It must not be called from the event thread itself.
     */
    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Gives the Python value's toString, e.g. "2" for a Python int 2, so results can be compared
     * as strings.
     */
    static String py(String expression) {
        return AppRunner.eval(expression).toString();
    }

    static List<Object> items(JList list) {
        List<Object> items = new ArrayList<>();
        // Copies the model at this moment, so later changes to the list are not reflected in the
        // returned list.
        for (int i = 0; i < list.getModel().getSize(); i++) items.add(list.getModel().getElementAt(i));
        return items;
    }

    /** The release of a key on c, where the program handles its keys (to c's key listeners, as
     * without a window manager no window of the test has the focus). */
    static void key(Component c, int modifiers, int code) throws Exception {
        KeyEvent e = new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED);
        edt(() -> {
            // Calling the listeners directly bypasses dispatch, so only key listeners see the
            // event, not key bindings.
            for (java.awt.event.KeyListener l : c.getKeyListeners()) l.keyReleased(e);
        });
    }

    /** A press on the first cell of list, as the user's mouse gives it. */
    static void press(JList list, int modifiers, int clicks) throws Exception {
        // Point (5, 5) lies inside the first cell. The clicks value becomes the event's click
        // count, so 2 reads as a double-click.
        edt(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), modifiers, 5, 5, clicks, false)));
    }

    static <T extends Component> T find(Component c, Class<T> kind, String text) {
        // A null text matches any component of the kind. With a text, only an AbstractButton with
        // exactly that text matches. The search is depth-first and returns the first match.
        if (kind.isInstance(c) && (text == null || c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())))
            return kind.cast(c);
        // A JMenu keeps its items in its popup, not among its own components, so getMenuComponents
        // is needed to reach them.
        Component[] children = c instanceof javax.swing.JMenu ? ((javax.swing.JMenu) c).getMenuComponents()
                : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component child : children) {
            T found = find(child, kind, text);
            if (found != null) return found;
        }
        return null;
    }

    /** The showing window that holds a kind (with that text), once there is one. */
    static <T extends Component> T waitForShowing(Class<T> kind, String text) throws Exception {
        List<T> found = new ArrayList<>();
        AppRunner.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && find(w, kind, text) != null) return found.add(find(w, kind, text));
            return false;
        }, 10000);
        return found.get(0);
    }

    static void choose(File file) throws Exception {
        // Callers post the click that opens a modal chooser with invokeLater, because that click
        // doesn't return until the chooser closes and the test thread must be free to reach it
        // here.
        JFileChooser chooser = waitForShowing(JFileChooser.class, null);
        edt(() -> {
            chooser.setSelectedFile(file);
            // approveSelection closes the chooser as the approve button would, with file as the
            // selection.
            chooser.approveSelection();
        });
    }

    /** Opens the Window menu as a click does, picks the item with that text and closes the menu. */
    static void pickWindowMenu(String text) throws Exception {
        edt(() -> {
            HostSim.jMenuWindow.doClick(0);
            find(HostSim.jMenuWindow, JMenuItem.class, text).doClick(0);
            // Closes the menu the two clicks left open, so the next pick starts from a closed
            // menu.
            MenuSelectionManager.defaultManager().clearSelectedPath();
        });
    }

    /** A print from a new script, a log() and a traceback all reach the Console. */
    static void consoleShows(String marker) throws Exception {
        // In Python 2, print with two items writes "marker printed\n". The raise ends the script
        // with a traceback whose last line is "ValueError: marker raised".
        HostSim.execThread("print '" + marker + "', 'printed'\nlog('" + marker + " logged')\nraise ValueError('" + marker + " raised')\n");
        AppRunner.waitFor(() -> AppRunner.console().contains(marker + " printed\n")
                && AppRunner.console().contains(marker + " logged")
                && AppRunner.console().contains("ValueError: " + marker + " raised"), 10000);
    }

    @Test
    public void commandWindowRunsKeepsHistoryAndWalksItWithUpAndEscape() throws Exception {
        JTextField line = (JTextField) JPythonInternalFrameClass.jComboBoxCmdLine.getEditor().getEditorComponent();
        edt(() -> {
            // Leaves a single blank entry, so Up with no history keeps the line empty, as checked
            // next.
            JPythonInternalFrameClass.jComboBoxCmdLine.removeAllItems();
            JPythonInternalFrameClass.jComboBoxCmdLine.addItem("");
        });
        key(line, 0, KeyEvent.VK_UP);
        assertEquals("", line.getText());
        // the history is saved while a command runs: its output stays on one line
        String cmdB = "cmdB = cmdA + 1; print 'cmdB is',; time.sleep(0.5); print cmdB";
        AppRunner.exec("import time");
        for (String command : new String[] {"cmdA = 1", cmdB}) {
            // what Enter's press does in the focused line: the typed text becomes the selection
            edt(() -> JPythonInternalFrameClass.jComboBoxCmdLine.setSelectedItem(command));
            // Enter runs the selected command and empties the line.
            key(line, 0, KeyEvent.VK_ENTER);
            assertEquals("", line.getText());
        }
        AppRunner.waitFor(() -> AppRunner.console().contains("cmdB is 2\n"), 10000);
        AppRunner.waitFor(() -> py("globals().get('cmdB')").equals("2"), 10000);
        // _saved is a second FabspecsIni on the same file, so reloading it shows what reached the
        // disk. The expected list is newest first, and cmdB is quoted with double quotes because
        // it holds single quotes.
        AppRunner.exec("_saved = config.FabspecsIni(config.fabspecsIni.filename)\n_saved.load()\n");
        AppRunner.waitFor(() -> {
            AppRunner.exec("_saved.load()");
            return py("_saved.getList('CommandLine', 'History')").equals("[\"" + cmdB + "\", 'cmdA = 1']");
        }, 10000);
        // Up walks from the newest entry (cmdB, then cmdA) and wraps back to cmdB. Escape returns
        // to the blank entry.
        key(line, 0, KeyEvent.VK_UP);
        assertEquals(cmdB, line.getText());
        key(line, 0, KeyEvent.VK_UP);
        assertEquals("cmdA = 1", line.getText());
        key(line, 0, KeyEvent.VK_UP);
        assertEquals(cmdB, line.getText());
        key(line, 0, KeyEvent.VK_ESCAPE);
        assertEquals("", line.getText());
        // Esc also clears a typed line, which leaves the blank entry selected
        edt(() -> line.setText("typed"));
        key(line, 0, KeyEvent.VK_ESCAPE);
        assertEquals("", line.getText());
    }

    @Test
    public void editorRunsStopsSavesAndOpensAScript() throws Exception {
        File file = new File(Files.createTempDirectory("editor").toFile(), "edited.py");
        edt(() -> HostSim.jButtonJPythonScriptDialog.doClick());
        // The endless loop keeps the script running until Stop is pressed.
        edt(() -> JPythonScriptDialog.jEditorPanePythonScript.setText("n = 0\nwhile 1:\n    n += 1\n"));
        edt(() -> JPythonScriptDialog.jButtonRun.doClick());
        AppRunner.waitFor(() -> AppRunner.text(JPythonScriptDialog.status).equals("Script running..."), 10000);
        edt(() -> JPythonScriptDialog.jButtonStop.doClick());
        AppRunner.waitFor(() -> AppRunner.text(JPythonScriptDialog.status).equals("Script aborted (UserAbort)."), 10000);
        // Waits for the aborted script's thread to end, then checks that a new script still prints
        // to the Console.
        HostSim.jPythonScriptDialog.pythonThread.join(10000);
        consoleShows("after Stop");

        edt(() -> JPythonScriptDialog.jEditorPanePythonScript.setText("editorRan = 1\n"));
        // Ctrl+R in the editor runs the script as the Run button does.
        key(JPythonScriptDialog.jEditorPanePythonScript, InputEvent.CTRL_MASK, KeyEvent.VK_R);
        AppRunner.waitFor(() -> AppRunner.text(JPythonScriptDialog.status).equals("Script finished."), 10000);
        assertEquals("1", py("editorRan"));

        // The save chooser is modal, so the click is posted with invokeLater rather than run with
        // edt, which would block until the chooser closed.
        SwingUtilities.invokeLater(() -> JPythonScriptDialog.jButtonSave.doClick());
        choose(file);
        AppRunner.waitFor(() -> HostSim.jPythonScriptDialog.getTitle().endsWith("[" + file + "]"), 10000);
        assertEquals("editorRan = 1\n", new String(Files.readAllBytes(file.toPath())));
        edt(() -> JPythonScriptDialog.jEditorPanePythonScript.append("editorRan = 2\n"));
        // With a file already chosen, Ctrl+S writes to it without a chooser.
        key(JPythonScriptDialog.jEditorPanePythonScript, InputEvent.CTRL_MASK, KeyEvent.VK_S);
        assertEquals("editorRan = 1\neditorRan = 2\n", new String(Files.readAllBytes(file.toPath())));
        // an edit that keeps the length (one character replaced) is saved as well
        for (String text : new String[] {"editorRan = 1\neditorRan = 3\n", "editorRan = 1\neditorRan = 2\n"}) {
            edt(() -> JPythonScriptDialog.jEditorPanePythonScript.setText(text));
            key(JPythonScriptDialog.jEditorPanePythonScript, InputEvent.CTRL_MASK, KeyEvent.VK_S);
            assertEquals(text, new String(Files.readAllBytes(file.toPath())));
        }

        edt(() -> JPythonScriptDialog.jButtonNew.doClick());
        assertEquals("", JPythonScriptDialog.jEditorPanePythonScript.getText());
        SwingUtilities.invokeLater(() -> JPythonScriptDialog.jButtonOpen.doClick());
        choose(file);
        // Open loads the file only after the chooser closes, so the text is polled.
        AppRunner.waitFor(() -> AppRunner.text(JPythonScriptDialog.jEditorPanePythonScript).equals("editorRan = 1\neditorRan = 2\n"), 10000);
        edt(() -> JPythonScriptDialog.jButtonClose.doClick());
    }

    @Test
    public void taskManagerListsRunsShowsRemovesAndInterruptsTheProjectsFunctions() throws Exception {
        // The script defines functions and a class. After Refresh the list must hold only the
        // functions, not the class, the module time, HostSim or log.
        AppRunner.exec("import time, java\n"
                + "def tmQuick():\n    '''Quick one.'''\n    global tmRan\n    tmRan = 1\n"
                + "def tmLong():\n    while 1:\n        time.sleep(0.05)\n"
                + "def tmBusy():\n    while not java.lang.Thread.currentThread().isInterrupted(): pass\n    print 'tmBusy interrupted'\n"
                + "class TmClass:\n    pass\n");
        JList functions = TaskManagerFrame.jListTaskManagerFunctions;
        edt(() -> TaskManagerFrame.jButtonTaskManagerRefresh.doClick());
        List<Object> listed = items(functions);
        assertTrue(listed.contains("tmQuick") && listed.contains("tmLong"));
        assertFalse(listed.contains("TmClass") || listed.contains("HostSim") || listed.contains("time") || listed.contains("log"));

        edt(() -> functions.setSelectedValue("tmQuick", false));
        edt(() -> TaskManagerFrame.jMenuItemGobalFunctionsRun.doClick());
        AppRunner.waitFor(() -> py("globals().get('tmRan')").equals("1"), 10000);
        edt(() -> TaskManagerFrame.jMenuItemGlobalFunctionsShowInfo.doClick());
        AppRunner.waitFor(() -> AppRunner.console().contains("Doc.:  Quick one."), 10000);
        // Remove deletes the function both from the list and from the Python globals.
        edt(() -> TaskManagerFrame.jMenuItemGlobalFunctionsRemove.doClick());
        assertFalse(items(functions).contains("tmQuick"));
        assertEquals("False", py("'tmQuick' in globals()"));

        // a double-click runs tmLong; it shows under Active Tasks and a double-click there stops it;
        // tmBusy, interrupted, prints and ends
        JList tasks = TaskManagerFrame.jListTaskManagerRunningThreads;
        // tmLong sleeps forever and tmBusy spins until its thread is interrupted, so both end only
        // when stopped from Active Tasks. The list holds the Thread itself, named after the
        // function.
        for (String name : new String[] {"tmLong", "tmBusy"}) {
            // The list is replaced by this one name, so the press on the first cell hits it.
            edt(() -> functions.setListData(new Object[] {name}));
            press(functions, InputEvent.BUTTON1_MASK, 2);
            AppRunner.waitFor(() -> tasks.getModel().getSize() == 1, 10000);
            Thread task = (Thread) tasks.getModel().getElementAt(0);
            assertEquals(name, task.getName());
            edt(() -> tasks.setSelectedIndex(0));
            press(tasks, InputEvent.BUTTON1_MASK, 2);
            task.join(10000);
            assertFalse(task.isAlive());
            AppRunner.waitFor(() -> tasks.getModel().getSize() == 0, 10000);
        }
        consoleShows("after the interrupt");
        assertTrue(AppRunner.console().contains("tmBusy interrupted\n"));

        edt(() -> {
            // Moves the divider far off center so the button's effect is visible. The result is
            // half the maximum location, by integer division: a maximum of 401 gives 200.
            TaskManagerFrame.jSplitPaneTaskManagerTasks.setDividerLocation(10);
            TaskManagerFrame.jButtonTaskManagerCenterSlider.doClick(0);
        });
        assertEquals(TaskManagerFrame.jSplitPaneTaskManagerTasks.getMaximumDividerLocation() / 2,
                TaskManagerFrame.jSplitPaneTaskManagerTasks.getDividerLocation());
    }

    @Test
    public void windowMenuCascadesTilesIconifiesAndPicksAWindow() throws Exception {
        JInternalFrame console = AppRunner.frame("Console"), tasks = AppRunner.frame("Task Manager");
        pickWindowMenu("Cascade");
        // Cascade sizes frames to two thirds of the desktop width, e.g. 600 for a 900-pixel
        // desktop, and staggers their positions.
        assertEquals(HostSim.desktop.getWidth() * 2 / 3, console.getWidth());
        assertNotEquals(console.getLocation(), tasks.getLocation());
        pickWindowMenu("Tile");
        // Tile lays the frames side by side without overlap and within the desktop.
        assertFalse(console.getBounds().intersects(tasks.getBounds()));
        assertTrue(new java.awt.Rectangle(HostSim.desktop.getSize()).contains(console.getBounds()));

        pickWindowMenu("Iconify All");
        AppRunner.waitFor(() -> console.isIcon() && tasks.isIcon() && !console.isShowing(), 10000);
        // Picking an iconified frame by name restores and selects only that frame. Task Manager
        // stays iconified.
        pickWindowMenu("Console");
        assertTrue(console.isShowing() && !console.isIcon() && console.isSelected());
        assertTrue(tasks.isIcon());
        pickWindowMenu("Deiconify All");
        AppRunner.waitFor(() -> tasks.isShowing() && !tasks.isIcon() && console.isShowing(), 10000);
    }

    @Test
    public void projectScriptsUseTheDialogsFramesStatusAndHexDump() throws Exception {
        // doDialog blocks until a button is chosen, so it runs on its own named thread while the
        // test clicks No.
        PythonThread asking = HostSim.execThread("import ButtonDialog\n"
                + "answer = ButtonDialog('Question', 'Pick one', ['Yes', 'No']).doDialog()\n", "ask");
        AbstractButton no = waitForShowing(AbstractButton.class, "No");
        edt(() -> no.doClick());
        asking.join(10000);
        assertEquals("No", py("answer"));

        AppRunner.exec("import FABSpecsJDialog\nmyDialog = FABSpecsJDialog(False, 'My Dialog')\nmyDialog.setVisible(True)\n");
        // __tojava__ converts the Python object to a Java Window.
        Window dialog = (Window) AppRunner.eval("myDialog").__tojava__(Window.class);
        AppRunner.waitFor(dialog::isShowing, 10000);
        assertEquals(HostSim.getInstance(), dialog.getOwner());
        // This is the event a title-bar close sends. Afterwards the dialog is no longer
        // displayable, so the close disposed it.
        edt(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        assertFalse(dialog.isDisplayable());

        AppRunner.exec("import FABSpecsInternalFrame\n"
                + "class MyFrame(FABSpecsInternalFrame):\n"
                + "    def __init__(self):\n"
                + "        FABSpecsInternalFrame.__init__(self, 'My Frame')\n"
                + "        self.setTitle('My Frame')\n"
                + "        self.setBounds(20, 20, 200, 100)\n"
                + "myFrame = MyFrame()\nHostSim.desktop.add(myFrame)\nmyFrame.setVisible(True)\n");
        JInternalFrame frame = AppRunner.frame("My Frame");
        // The Console is brought to the front, so picking My Frame must raise it and select it.
        edt(() -> AppRunner.frame("Console").moveToFront());
        pickWindowMenu("My Frame");
        assertTrue(frame.isShowing() && frame.isSelected());
        edt(() -> frame.dispose());

        AppRunner.exec("HostSim.updateStatus('status from a script')");
        assertEquals("status from a script", HostSim.status_text.getText());
        // The 20 characters are split into rows of 16 bytes: 16 and then 4. Each row starts with
        // the prefix and ends with a space and a newline, and the Python list repr shows each
        // newline as \n.
        assertEquals("['HEX: 61 62 63 64 65 66 67 68 69 6a 6b 6c 6d 6e 6f 70 \\n', 'HEX: 71 72 73 74 \\n']",
                py("HostSim.getInstance().logHexDump('HEX: ', 'abcdefghijklmnopqrst')"));
    }
}
