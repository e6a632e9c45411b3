import static org.junit.Assert.assertTrue;

import java.io.File;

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
}
