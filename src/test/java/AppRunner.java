import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.swing.JInternalFrame;
import javax.swing.text.JTextComponent;

import org.python.core.PyObject;

/**
 * Test helper: starts the program once per test JVM (surefire forks one per test class) the way
 * fabspecs.main does, in a fresh home folder, and waits for the startup to finish.
 */
public final class AppRunner {
    public static File home;

    /**
     * Starts the program only once per JVM. Later calls return at once, so their arguments are
     * ignored.
     */
    public static synchronized void start(String... args) throws Exception {
        if (HostSim._instance != null) return;
        home = Files.createTempDirectory("fabspecs-home").toFile();
        // This must come before fabspecs.main, so that the program's config folder is created
        // under the fresh temporary home.
        System.setProperty("user.home", home.getPath());
        fabspecs.main(args);
        // Up to 60 s for the four tool windows to appear, then up to 60 s for the startup status
        // text.
        waitFor(() -> frame("Console") != null && frame("Message Center") != null
                && frame("Task Manager") != null && frame("Python Command") != null, 60000);
        waitFor(() -> text(HostSim.status_text).startsWith("Startup finished"), 60000);
    }

    /**
     * Polls every 50 ms. A condition that already holds returns at once. Past the deadline it
     * throws AssertionError, which fails the test.
     */
    public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(50);
        }
    }

    /** The text of a field that another thread may be writing: getText() gives null when it reads mid-change. */
    public static String text(JTextComponent field) {
        String text;
        while ((text = field.getText()) == null) Thread.yield();
        return text;
    }

    /** What the Console window shows. */
    public static String console() {
        return text(HostSim.ConsoleWindow.raw);
    }

    /** Runs Python in the program's interpreter, as the Python Command window does. */
    public static void exec(String code) {
        HostSim.jPythonInterpreter.exec(code);
    }

    public static PyObject eval(String expression) {
        return HostSim.jPythonInterpreter.eval(expression);
    }

    public static JInternalFrame frame(String title) {
        for (JInternalFrame f : HostSim.desktop.getAllFrames())
            if (title.equals(f.getTitle())) return f;
        return null;
    }
}
