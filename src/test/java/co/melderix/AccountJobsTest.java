package co.melderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import co.melderix.backend.Backend;
import co.melderix.backend.Calls;
import co.melderix.backend.Payments;
import co.melderix.database.CreateLeadJson;
import co.melderix.database.DatabaseHandler;
import co.melderix.host.Host;
import co.melderix.host.HostWebView;
import co.melderix.ui.activities.ChangePassword;
import co.melderix.ui.activities.ChooseLandingPageActivity;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.activities.MainActivityUnqualified;
import co.melderix.ui.activities.PCAppIntroActivity;
import co.melderix.ui.activities.PaymentScreen;
import co.melderix.ui.activities.SignIn;
import co.melderix.ui.activities.SplashScreen;
import co.melderix.ui.activities.WonDealsListActivity;
import co.melderix.ui.fragments.Task.TaskDashboard;
import co.melderix.utils.SessionManager;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-9 and 103: launch, intro, sign-in, sign-up, passwords, logout, the hub, landing screen, pay now. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class AccountJobsTest {

    private static int accounts;
    private final Backend backend = Host.backend();
    private final String user = "user" + (++accounts) + "." + System.nanoTime() + "@example.com";

    /** An account made earlier (an earlier install signed it up). */
    private Backend account(String password) throws Exception {
        String enc = URLEncoder.encode(user, "UTF-8");
        try (InputStream in = new URL(backend.url() + "RegistrationAPIJSON.php?name=Asha+Rao&phone=9876543210&email="
                + enc + "&organization=Rao+Traders&country=India&username=" + enc + "&password=" + password).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"statusCode\":\"1\""));
        }
        return backend;
    }

    private Host launch() {
        Host host = new Host().launch(SplashScreen.class);
        if (host.activity() instanceof PCAppIntroActivity) host.click("Skip");
        return host;
    }

    private Host signIn(String password) {
        return launch().type("username", user).type("password", password).click("btn_login");
    }

    @Test
    public void launchShowsTheIntroOnceThenSignIn() {
        Host host = new Host().launch(SplashScreen.class);
        assertTrue(host.activity() instanceof PCAppIntroActivity);
        host.click("Skip");
        assertTrue(host.activity() instanceof SignIn);
        assertTrue(new Host().launch(SplashScreen.class).activity() instanceof SignIn);
    }

    @Test
    public void launchRefusesAnUnpaidAccountAndOpensTheHubOnceItIsPaid() throws Exception {
        account("secret123");
        assertTrue(signIn("secret123").activity() instanceof ChooseLandingPageActivity);
        Host host = new Host().launch(SplashScreen.class);
        assertTrue(host.activity() instanceof SignIn);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("unpaid"));

        Payments.markPaid(backend.store, backend.store.userByName(user).orgID);
        assertTrue(new Host().launch(SplashScreen.class).activity() instanceof ChooseLandingPageActivity);
    }

    @Test
    public void launchWithoutNetworkOffersReload() throws Exception {
        account("secret123");
        signIn("secret123");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Host host = new Host().launch(SplashScreen.class);
        assertTrue(host.activity() instanceof SplashScreen);
        assertEquals(View.VISIBLE, host.view("reload_now_rl").getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        host.click("reload_screen_img");
        assertTrue(host.activity() instanceof SignIn); // the account is unpaid
    }

    @Test
    public void signInRefusesAWrongPasswordWithTheServersMessage() throws Exception {
        account("secret123");
        Host host = signIn("secret124");
        assertTrue(host.activity() instanceof SignIn);
        assertTrue(host.screen().contains("Invalid username or password"));
        host.dialog("positive").type("password", "secret123").click("btn_login");
        assertTrue(host.activity() instanceof ChooseLandingPageActivity);
    }

    @Test
    public void signUpChecksItsFormThenCreatesTheAccount() {
        List<String> calls = Calls.record(backend, "RegistrationAPIJSON");
        Host host = launch().click("btn_sign_up").click("btn_sign_up");
        assertTrue(host.screen().contains("[Full name] (error:"));
        host.type("name", "Asha @ Rao").click("btn_sign_up");
        assertTrue(host.screen().contains("(error: Name cannot have special characters)"));
        host.type("name", "Asha Rao").type("mobile", "9876543210").type("email", user.replace("@", "#@"))
                .type("password", "secret123").type("company_name", "Rao Traders")
                .click("country").click("Albania").click("cb_terms").click("btn_sign_up");
        assertTrue(host.screen().contains("(error: Invalid Email)"));
        assertEquals(null, backend.store.userByName(user));

        host.type("email", user).click("btn_sign_up");
        assertTrue(host.activity() instanceof MainActivity);
        assertEquals("Rao Traders", backend.store.orgs.get(backend.store.userByName(user).orgID).name);
        Calls.stop(backend);
        assertEquals(Arrays.asList("POST RegistrationAPIJSON"), calls);
    }

    @Test
    public void forgotPasswordMailsANewOne() throws Exception {
        account("secret123");
        Host host = launch().click("btn_forgot").type("email", "nobody@example.com").click("btn_reset");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("No account"));
        host.type("email", user).click("btn_reset");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("new password"));
        String newPassword = backend.store.userByName(user).password;
        assertFalse(newPassword.equals("secret123"));
        assertTrue(backend.store.rows("outbox").get(backend.store.rows("outbox").size() - 1).get("body").contains(newPassword));
        assertTrue(signIn(newPassword).activity() instanceof ChooseLandingPageActivity);
    }

    @Test
    public void changePasswordFromSettings() throws Exception {
        account("secret123");
        List<String> calls = Calls.record(backend, "LoginAPIJSON", "ChangePasswordAPIJSON");
        Host host = signIn("secret123").click("go_to_leads").menu("action_settings").click("cPassword_button");
        assertTrue(host.activity() instanceof ChangePassword);
        host.type("current_password", "secret123").type("new_password", "better456")
                .type("confirm_password", "better456").click("btn_change_password");
        Calls.stop(backend);
        assertEquals("better456", backend.store.userByName(user).password);
        // passwords go in the request body, and the device keeps none as typed
        assertEquals(Arrays.asList("POST LoginAPIJSON", "POST ChangePasswordAPIJSON"), calls);
        String kept = RuntimeEnvironment.getApplication().getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE)
                .getString(SessionManager.KEY_PASSWORD, null);
        assertFalse(kept.contains("better456") || kept.contains("secret123"));
    }

    @Test
    public void aSecondPasswordChangeTakesTheNewCurrentPassword() throws Exception {
        account("secret123");
        Host host = signIn("secret123").click("go_to_leads").menu("action_settings").click("cPassword_button")
                .type("current_password", "secret123").type("new_password", "better456")
                .type("confirm_password", "better456").click("btn_change_password");
        host.click("cPassword_button").type("current_password", "better456").type("new_password", "best789")
                .type("confirm_password", "best789").click("btn_change_password");
        assertEquals("best789", backend.store.userByName(user).password);
    }

    @Test
    public void logoutClearsTheSessionAndTheOfflineQueue() throws Exception {
        account("secret123");
        Host host = signIn("secret123");
        DatabaseHandler db = new DatabaseHandler(host.activity());
        db.adddataClJsonObject(new CreateLeadJson("{\"custName\":\"Queued\"}"));
        assertEquals(1, db.getDataCountCreateLead());
        host.click("logout_tv_dashboard").dialog("positive");
        assertTrue(host.activity() instanceof SignIn);
        assertFalse(new SessionManager(host.activity()).isLoggedIn());
        assertEquals(0, db.getDataCountCreateLead());
    }

    @Test
    public void hubShowsItsCountsAndOpensItsFourCards() throws Exception {
        account("secret123");
        String org = backend.store.userByName(user).orgID;
        lead(org, "yes", "open");
        lead(org, "yes", "open");
        lead(org, "no", "open");
        lead(org, "yes", "won");
        Host host = signIn("secret123");
        assertEquals("2", text(host, "dashboard_qualified_count"));
        assertEquals("1", text(host, "dashboard_unqualified_count"));
        assertEquals("1", text(host, "dashboard_customer_count"));
        assertTrue(host.click("go_to_leads").activity() instanceof MainActivity);
        assertTrue(hub().click("go_to_unqualified_lead").activity() instanceof MainActivityUnqualified);
        assertTrue(hub().click("go_to_tasks").activity() instanceof TaskDashboard);
        assertTrue(hub().click("go_to_customers").activity() instanceof WonDealsListActivity);
    }

    @Test
    public void theChosenLandingScreenOpensAtTheNextLaunch() throws Exception {
        account("secret123");
        Payments.markPaid(backend.store, backend.store.userByName(user).orgID);
        signIn("secret123").click("bottom_info_tv").click("radio_qualified").click("btn_changescreen");
        assertTrue(new Host().launch(SplashScreen.class).activity() instanceof MainActivity);
    }

    @Test
    public void payNowOpensThePageThatSaysUnpaid() throws Exception {
        account("secret123");
        Host host = signIn("secret123").click("go_to_leads").drawer("Pay now").dialog("positive");
        assertTrue(host.activity() instanceof PaymentScreen);
        assertTrue(host.screen().contains("web page: Payment The account of Rao Traders is unpaid."));
    }

    /** The hub again (MainActivity's back asks to exit the process). */
    private static Host hub() {
        return new Host().launch(ChooseLandingPageActivity.class);
    }

    private void lead(String orgID, String qualified, String state) {
        Map<String, String> row = new HashMap<>();
        row.put("orgID", orgID);
        row.put("outletID", backend.store.userByName(user).outletID);
        row.put("owner", user);
        row.put("qualified", qualified);
        row.put("state", state);
        row.put("customerName", "Lead " + backend.store.rows("leads").size());
        backend.store.rows("leads").add(row);
    }

    private static String text(Host host, String id) {
        return ((android.widget.TextView) host.view(id)).getText().toString();
    }
}
