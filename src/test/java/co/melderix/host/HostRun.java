package co.melderix.host;

import co.melderix.ui.activities.SplashScreen;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's start command: starts the backend stand-in, launches SplashScreen and takes the
 * steps of the file named by -Dhost.steps, one a line, printing the screen after each:
 * type ID TEXT | click ID-OR-TEXT | menu ID | drawer TEXT | dialog positive|negative|neutral | back | launch (start the app anew).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class HostRun {

    @Test
    public void run() throws Exception {
        Host.backend();
        Host host = new Host().launch(SplashScreen.class);
        System.out.println("== start\n" + host.screen());
        String steps = System.getProperty("host.steps", "src/test/resources/host/example.steps");
        for (String line : Files.readAllLines(Paths.get(steps), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] w = line.trim().split(" ", 3);
            switch (w[0]) {
                case "type": host.type(w[1], w.length > 2 ? w[2] : ""); break;
                case "click": host.click(line.trim().substring(6)); break;
                case "menu": host.menu(w[1]); break;
                case "drawer": host.drawer(line.trim().substring(7)); break;
                case "dialog": host.dialog(w[1]); break;
                case "back": host.back(); break;
                case "launch": host = new Host().launch(SplashScreen.class); break;
                default: throw new IllegalArgumentException("unknown step: " + line);
            }
            System.out.println("== " + line.trim() + "\n" + host.screen());
        }
    }
}
