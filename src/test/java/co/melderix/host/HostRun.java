package co.melderix.host;

import co.melderix.ui.activities.SplashScreen;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's start command: starts the backend stand-in, launches SplashScreen and takes the
 * steps of the file named by -Dhost.steps, one a line, printing the screen after each:
 * type ID TEXT | click ID-OR-TEXT | longclick ID-OR-TEXT (ID#N: the n-th shown view with that id) | menu ID | popup TEXT |
 * drawer TEXT | dialog positive|negative|neutral | scroll ID (to the list's end) | rate N (stars) | allow (the permission asked
 * for) | back | launch (start the app anew); what the device hands in: contact NAME|PHONE | pick NAME (from the phone book the app
 * opened) | file NAME|TEXT (the file picked where the app asked for one) | install PACKAGE | calllog NUMBER TYPE SECONDS |
 * location LAT LNG | place NAME|LAT|LNG (an address the device's lookup finds) | offline on|off | push KEY=VALUE;KEY=VALUE |
 * alarms (fire those set) | notification TEXT (tap it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostWebView.class, HostGeocoder.class})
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
                case "longclick": host.longClick(line.trim().substring(10)); break;
                case "popup": host.popup(line.trim().substring(6)); break;
                case "contact": host.contact(line.trim().substring(8).split("\\|")[0], line.trim().split("\\|")[1]); break;
                case "pick": host.pick(line.trim().substring(5)); break;
                case "file": host.file(line.trim().substring(5).split("\\|", 2)[0], line.trim().split("\\|", 2)[1]); break;
                case "install": host.install(w[1]); break;
                case "allow": host.allow(); break;
                case "scroll": host.scroll(w[1]); break;
                case "rate": host.rate(Integer.parseInt(w[1])); break;
                case "calllog": host.callLog(w[1], Integer.parseInt(w[2].split(" ")[0]), Integer.parseInt(w[2].split(" ")[1])); break;
                case "location": host.location(Double.parseDouble(w[1]), Double.parseDouble(w[2])); break;
                case "place": host.place(line.trim().substring(6).split("\\|")[0], Double.parseDouble(line.split("\\|")[1]), Double.parseDouble(line.split("\\|")[2])); break;
                case "offline": host.offline("on".equals(w[1])); break;
                case "push": host.push(data(line.trim().substring(5))); break;
                case "alarms": host.alarms(); break;
                case "notification": host.notification(line.trim().substring(13)); break;
                case "back": host.back(); break;
                case "launch": host = new Host().launch(SplashScreen.class); break;
                default: throw new IllegalArgumentException("unknown step: " + line);
            }
            System.out.println("== " + line.trim() + "\n" + host.screen());
        }
    }

    private static Map<String, String> data(String pairs) {
        Map<String, String> data = new LinkedHashMap<>();
        for (String pair : pairs.split(";")) data.put(pair.split("=", 2)[0], pair.split("=", 2)[1]);
        return data;
    }
}
