/*
 * Runs the usage example written in build/start.sh's header comment through the launcher and
 * checks where it ends. The example's words are collected from that comment, written one per line
 * to a temporary actions file, and handed to Launch through the launch.actions property. Meanwhile
 * api.base.url points at a local server seeded from stubs/server/seed.json on a free port. After
 * Launch.androidVm() and then launch() return, the open windows must include FFStarNewsActivity.
 */
package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.WindowManagerGlobal;

import com.iqiyi.mall.fanfan.ShadowTabHostWithIndicators;
import com.iqiyi.mall.fanfan.ui.activity.starnews.FFStarNewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velreren.basecore.imageloader.fresco.ShadowReusingBitmapFactory;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

/**
 * The start's own example (build/start.sh's, which README points to), run by the launcher as start.sh runs it, ends
 * on the second launch's screen. (A first launch starts the SDKs, once a process: surefire runs this class in a JVM of its own.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {ShadowReusingBitmapFactory.class, ShadowTabHostWithIndicators.class})
public class StartExampleTest {
    @Test
    public void theExampleRunsToTheSecondLaunchsScreen() throws Exception {
        List<String> example = new ArrayList<>();
        boolean in = false;
        for (String line : Files.readAllLines(Paths.get("build/start.sh"), StandardCharsets.UTF_8)) {
            in = line.startsWith("#   build/start.sh - ") || in && line.startsWith("#     ");
            if (in) {
                // Drops the leading # and spaces, the "build/start.sh - " prefix when present,
                // backslashes and double quotes, then splits on whitespace: "#     relaunch x \"
                // yields relaunch and x.
                example.addAll(Arrays.asList(line.replaceFirst("^#\\s+(build/start.sh - )?", "").replace("\\", "").replace("\"", "").trim().split("\\s+")));
            }
        }
        // The example must end with relaunch and one word after it; with fewer than two words
        // get() throws instead.
        assertEquals("relaunch", example.get(example.size() - 2));
        Path actions = Files.createTempFile("actions", ".txt");
        Files.write(actions, example);
        // Port 0 lets the server take any free port, which port() then reports for the base URL.
        StandInServer server = new StandInServer(new InputStreamReader(new FileInputStream("stubs/server/seed.json"), StandardCharsets.UTF_8)).start(0);
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.port() + "/");
        System.setProperty("launch.actions", actions.toString());
        try {
            Launch.androidVm();
            new Launch().launch();
        } finally {
            // This cleanup runs even when the launch throws, so the properties, the server and the
            // temporary file do not outlast the test.
            System.clearProperty("launch.actions");
            System.clearProperty("api.base.url");
            server.stop();
            Files.delete(actions);
        }
        // The window names are joined into one string so that a failed assertion prints every open
        // window.
        String windows = Arrays.toString(WindowManagerGlobal.getInstance().getViewRootNames());
        assertTrue(windows, windows.contains(FFStarNewsActivity.class.getName())); // the second launch's main opens the star news
    }
}
