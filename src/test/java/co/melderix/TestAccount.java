package co.melderix;

import static org.junit.Assert.assertTrue;

import co.melderix.backend.Backend;
import co.melderix.backend.Payments;
import co.melderix.backend.Store;
import co.melderix.host.Host;
import co.melderix.ui.activities.PCAppIntroActivity;
import co.melderix.ui.activities.SplashScreen;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** The user of a job's test: an organisation signed up over HTTP and paid (as only tests may), signed in through the app. */
final class TestAccount {

    private static int accounts;
    final Backend backend = Host.backend();
    final String user;

    TestAccount(String prefix) {
        user = prefix + (++accounts) + "." + System.nanoTime() + "@example.com";
    }

    String get(String path) throws Exception {
        try (InputStream in = new URL(backend.url() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Signs up over HTTP (a paid account), launches the app and signs in. */
    Host signIn() throws Exception {
        String enc = URLEncoder.encode(user, "UTF-8");
        assertTrue(get("RegistrationAPIJSON.php?name=Asha+Rao&phone=9876543210&email=" + enc
                + "&organization=Rao+Traders&country=India&username=" + enc + "&password=secret123").contains("\"statusCode\":\"1\""));
        Payments.markPaid(backend.store, backend.store.userByName(user).orgID);
        Host host = new Host().launch(SplashScreen.class);
        if (host.activity() instanceof PCAppIntroActivity) host.click("Skip");
        return host.type("username", user).type("password", "secret123").click("btn_login");
    }

    /** The signed-in user's name and apiKey, as request parameters. */
    String key() throws Exception {
        String key = null;
        for (Map.Entry<String, Store.User> e : backend.store.sessions.entrySet()) {
            if (e.getValue().userName.equals(user)) key = e.getKey();
        }
        return "username=" + URLEncoder.encode(user, "UTF-8") + "&apiKey=" + key;
    }

    /** A lead made over HTTP through that endpoint with these further parameters; its customerID. */
    String lead(String endpoint, String name, String params) throws Exception {
        String answer = get(endpoint + ".php?" + key() + "&custName=" + URLEncoder.encode(name, "UTF-8") + params);
        assertTrue(answer, answer.contains("\"statusCode\":\"1\""));
        return answer.replaceAll(".*\"customerID\":\"([^\"]*)\".*", "$1");
    }
}
