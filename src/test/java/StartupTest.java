import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class StartupTest {

    @Test
    public void startShowsTheWindowsAndMakesTheConfigFolder() throws Exception {
        AppRunner.start();
        File config = new File(AppRunner.home, ".FABSpecs");
        // File.length() gives 0 for a missing file as well as an empty one, so this one check
        // covers both cases.
        assertTrue(new File(config, "fabspecs.ini").length() > 0);
        assertTrue(new File(config, "default.prj").length() > 0);
        assertTrue(new File(config, "python/registry").length() > 0);
        assertTrue(HostSim.getInstance().isShowing());
        assertTrue(AppRunner.eval("config.fabspecsProject.configFile").toString().endsWith("default.prj"));
    }

    @Test
    public void helpShowsAboutTheCopyrightsAndBothLicenses() throws Exception {
        AppRunner.start();
        // invokeAndWait runs the four clicks on the event thread and returns only after every
        // handler has run.
        SwingUtilities.invokeAndWait(() -> {
            HostSim.jMenuItemAbout.doClick();
            HostSim.jMenuItemCopyrights.doClick();
            HostSim.jMenuItemReadLicenseEnglish.doClick();
            HostSim.jMenuItemReadLicenseGerman.doClick();
        });
        assertTrue(HostSim.infoDialog.isShowing());
        // The third line (index 2) of each license file is read relative to the working directory,
        // so the test must run where those files lie. waitFor polls the Console for up to 10000 ms
        // per text.
        for (String text : new String[] {"FABSpecs Copyright",
                Files.readAllLines(Paths.get("sw-transferagreement-en.txt")).get(2),
                Files.readAllLines(Paths.get("sw-ueberlassungsvertrag-de.txt")).get(2)})
            AppRunner.waitFor(() -> AppRunner.console().contains(text), 10000);
    }

    @Test
    public void anInstallFolderWithEscapedCharactersIsFoundByItsName() throws Exception {
        // A space and a percent sign are both escaped in a file URL (as %20 and %25), so the
        // program must turn its location back into this plain name.
        File inst = new File(Files.createTempDirectory("fabspecs-inst").toFile(), "fab 100% specs");
        File classes = new File(inst, "classes");
        classes.mkdirs();
        // The class file is copied into the install folder, and that folder is put first on the
        // child's classpath, so the copy is the one loaded and its location lies inside inst.
        Files.copy(Paths.get(fabspecs.class.getResource("fabspecs.class").toURI()), new File(classes, "fabspecs.class").toPath());
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + inst,
                "-cp", classes + File.pathSeparator + System.getProperty("java.class.path"), "fabspecs")
                .redirectErrorStream(true).start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            String line;
            while ((line = out.readLine()) != null && !line.startsWith("instDir: ")) ;
            assertEquals("instDir: " + inst.getCanonicalPath(), line);
        } finally {
            // destroyForcibly ends the child whether it is still running after printing the line
            // or the read failed.
            p.destroyForcibly();
        }
    }
}
