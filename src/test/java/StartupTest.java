import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class StartupTest {

    @Test
    public void startShowsTheWindowsAndMakesTheConfigFolder() throws Exception {
        AppRunner.start();
        File config = new File(AppRunner.home, ".FABSpecs");
        assertTrue(new File(config, "fabspecs.ini").length() > 0);
        assertTrue(new File(config, "default.prj").length() > 0);
        assertTrue(new File(config, "python/registry").length() > 0);
        assertTrue(HostSim.getInstance().isShowing());
        assertTrue(AppRunner.eval("config.fabspecsProject.configFile").toString().endsWith("default.prj"));
    }

    @Test
    public void helpShowsAboutTheCopyrightsAndBothLicenses() throws Exception {
        AppRunner.start();
        SwingUtilities.invokeAndWait(() -> {
            HostSim.jMenuItemAbout.doClick();
            HostSim.jMenuItemCopyrights.doClick();
            HostSim.jMenuItemReadLicenseEnglish.doClick();
            HostSim.jMenuItemReadLicenseGerman.doClick();
        });
        assertTrue(HostSim.infoDialog.isShowing());
        for (String text : new String[] {"FABSpecs Copyright",
                Files.readAllLines(Paths.get("sw-transferagreement-en.txt")).get(2),
                Files.readAllLines(Paths.get("sw-ueberlassungsvertrag-de.txt")).get(2)})
            AppRunner.waitFor(() -> HostSim.ConsoleWindow.raw.getText().contains(text), 10000);
    }
}
