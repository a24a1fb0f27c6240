package co.melderix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.codemybrainsout.ratingdialog.RatingDialog;

import co.melderix.backend.Backend;
import co.melderix.host.Host;
import co.melderix.host.HostWebView;
import co.melderix.ui.activities.Feedback;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.activities.MainActivityUnqualified;
import co.melderix.ui.activities.SplashScreen;
import co.melderix.ui.activities.PCAppIntroActivity;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 91-95 and 102: profile, templates, help centre, feedback, refer a friend, the e-mailed report. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class SettingsJobsTest {

    private static int accounts;
    private final Backend backend = Host.backend();
    private final String user = "set" + (++accounts) + "." + System.nanoTime() + "@example.com";

    /** Signs up (as an earlier install did), signs in and opens the qualified leads. */
    private Host leads() throws Exception {
        String enc = URLEncoder.encode(user, "UTF-8");
        try (InputStream in = new URL(backend.url() + "RegistrationAPIJSON.php?name=Asha+Rao&phone=9876543210&email="
                + enc + "&organization=Rao+Traders&country=India&username=" + enc + "&password=secret123").openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"statusCode\":\"1\""));
        }
        Host host = new Host().launch(SplashScreen.class);
        if (host.activity() instanceof PCAppIntroActivity) host.click("Skip");
        return host.type("username", user).type("password", "secret123").click("btn_login").click("go_to_leads");
    }

    @Test
    public void profileIsReadAndSaved() throws Exception {
        Host host = leads().menu("action_settings").click("profile_button");
        assertTrue(host.screen().contains("[Rao Traders], [India]"));
        host.type("monthly_target", "abc").click("btn_save");
        assertEquals("Please enter a valid monthly sales target", ShadowToast.getTextOfLatestToast());
        host.type("monthly_target", "25000").type("org_name", "Rao Traders Ltd").click("btn_save");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(host.click("profile_button").screen().contains("[Rao Traders Ltd], [India], [USD], [25000]"));
    }

    @Test
    public void textTemplatesAreCreatedListedAndDeleted() throws Exception {
        Host host = leads().menu("action_settings").click("rl_text_template").click("fab_create_template")
                .type("acetTemplateName", "").click("btn_save");
        assertEquals("Please enter a Template name", ShadowToast.getTextOfLatestToast());
        host.type("acetTemplateName", "Greeting").type("acetText", "Dear [Name], welcome").click("btn_save");
        host.click("fab_create_template").type("acetTemplateName", "Reminder").type("acetText", "Dear [Name], call me").click("btn_save");
        assertTrue(host.screen(), host.screen().contains("Greeting") && host.screen().contains("Reminder"));
        host.click("imgDelete").dialog("positive");
        assertEquals(1, templates("text").size());
        assertEquals("Reminder", templates("text").get(0).get("templateName"));
    }

    @Test
    public void emailTemplatesAreCreated() throws Exception {
        Host host = leads().menu("action_settings").click("rl_email_template").click("fab_create_template")
                .type("acetTemplateName", "Offer").click("btn_save");
        assertEquals("Please enter a Template subject", ShadowToast.getTextOfLatestToast());
        host.type("acetMailSubject", "Our offer").click("btn_save");
        assertTrue(host.screen(), host.screen().contains("Our offer"));
        assertEquals("Dear [Name], ", templates("email").get(0).get("emailMessage"));
    }

    @Test
    public void aTemplateIsChosenWhenMailingALead() throws Exception {
        Host host = leads().menu("action_settings").click("rl_email_template").click("fab_create_template")
                .type("acetTemplateName", "Offer").type("acetMailSubject", "Our offer").click("btn_save");
        Map<String, String> lead = new java.util.HashMap<>();
        String[] kv = {"orgID", backend.store.userByName(user).orgID, "outletID", backend.store.userByName(user).outletID,
                "owner", user, "qualified", "yes", "state", "open", "customerName", "Ravi Kumar", "customerEmail", "ravi@example.com"};
        for (int i = 0; i < kv.length; i += 2) lead.put(kv[i], kv[i + 1]);
        backend.store.rows("leads").add(lead);
        host = new Host().launch(MainActivity.class).click("Open").click("ll_mail_new").click("Choose from templates").click("Offer");
        Intent mail = last(host.outside);
        assertTrue(mail.toString() + mail.getExtras(), String.valueOf(mail.getExtras()).contains("Our offer"));
    }

    @Test
    public void reportIsMailedForADateRange() throws Exception {
        Host host = leads().drawer("Reports").click("btn_send");
        assertEquals("Please choose the From Date", ShadowToast.getTextOfLatestToast());
        host.click("from_date").dialog("positive").click("to_date").dialog("positive")
                .type("email", "a@example.com, b@example").click("btn_send");
        assertTrue(host.screen().contains("(error: Invalid email format)"));
        int sent = backend.store.rows("outbox").size();
        host.type("email", "a@example.com, b@example.com").click("btn_send");
        assertEquals(sent + 2, backend.store.rows("outbox").size());
    }

    @Test
    public void feedbackIsSentFromTheHelpCentre() throws Exception {
        Host host = leads().drawer("Help & Support").click("feedback_button").click("submit");
        assertTrue(host.activity() instanceof Feedback);
        host.type("feedackEText", "Please add a dark theme").click("submit");
        assertEquals("Please add a dark theme", last(backend.store.rows("feedback")).get("feedback"));
    }

    @Test
    public void theRatingDialogsFormSendsFeedbackOnTheFifthVisit() throws Exception {
        Host host = leads(); // the first visit of the leads screen
        for (int visit = 2; visit <= 5; visit++) host = new Host().launch(MainActivity.class);
        Dialog rating = rating(); // below 4 stars: its feedback form opens
        ((RatingBar) rating.findViewById(R.id.dialog_rating_rating_bar)).setRating(2);
        int sent = backend.store.rows("feedback").size();
        rating.findViewById(R.id.dialog_rating_button_feedback_submit).performClick();
        assertEquals(sent, backend.store.rows("feedback").size());
        ((EditText) rating.findViewById(R.id.dialog_rating_feedback)).setText("Reminders come late");
        rating.findViewById(R.id.dialog_rating_button_feedback_submit).performClick();
        host.settle();
        assertEquals("Thanks for the feedback..", ShadowToast.getTextOfLatestToast());
        assertEquals("Reminders come late", last(backend.store.rows("feedback")).get("feedback"));
        assertEquals(user, last(backend.store.rows("feedback")).get("userName"));
    }

    @Test
    public void theUnqualifiedLeadsRatingDialogWaitsForTheFifthVisit() throws Exception {
        Host host = leads();
        for (int visit = 2; visit <= 4; visit++) host = new Host().launch(MainActivityUnqualified.class);
        assertNull(rating());
        host = new Host().launch(MainActivityUnqualified.class);
        ((RatingBar) rating().findViewById(R.id.dialog_rating_rating_bar)).setRating(1);
        ((EditText) rating().findViewById(R.id.dialog_rating_feedback)).setText("Too many taps to add a lead");
        rating().findViewById(R.id.dialog_rating_button_feedback_submit).performClick();
        host.settle();
        assertEquals("Too many taps to add a lead", last(backend.store.rows("feedback")).get("feedback"));
    }

    @Test
    public void helpCentreMailsAndWhatsappsSupport() throws Exception {
        Host host = leads().drawer("Help & Support").click("rl_whatsapp");
        assertEquals("Sorry, We could not find Whatsapp on your device!!", ShadowToast.getTextOfLatestToast());
        host.install("com.whatsapp").click("rl_whatsapp");
        assertEquals("com.whatsapp", last(host.outside).getPackage());
        assertEquals("https://api.whatsapp.com/send?phone=+915550100123&text=Hello", last(host.outside).getDataString());
        Intent mail = (Intent) host.click("cus_button").outside.get(host.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@helpdesk-site.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void helpCentreOpensTheFaqAndTheStore() throws Exception {
        Host host = leads().drawer("Help & Support").click("faqs_button").click("rate_button");
        assertEquals("http://helpdesk-site.example/faqs.html", host.outside.get(host.outside.size() - 2).getDataString());
        assertEquals("market://details?id=co.melderix", last(host.outside).getDataString());
    }

    @Test
    public void referAFriendSharesTheReferralUrl() throws Exception {
        Host host = leads().drawer("Refer a Friend");
        Intent share = last(host.outside);
        share = share.hasExtra(Intent.EXTRA_INTENT) ? (Intent) share.getParcelableExtra(Intent.EXTRA_INTENT) : share;
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Referral.php?referredBy="));
    }

    @Test
    public void theInstallReferrerIsReportedOnce() throws Exception {
        // The device's Play Store, which hands the app its install referrer.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo store = new android.content.pm.PackageInfo();
        store.packageName = "com.android.vending";
        store.setLongVersionCode(80837300);
        shadowOf(app.getPackageManager()).installPackage(store);
        android.content.pm.ResolveInfo service = new android.content.pm.ResolveInfo();
        service.serviceInfo = new android.content.pm.ServiceInfo();
        service.serviceInfo.packageName = "com.android.vending";
        service.serviceInfo.name = "com.google.android.finsky.externalreferrer.GetInstallReferrerService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE")
                .setComponent(new android.content.ComponentName("com.android.vending", service.serviceInfo.name)), service);
        final String[] referrer = {"utm_source=friend"};
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName("com.android.vending", service.serviceInfo.name),
                new com.google.android.finsky.externalreferrer.IGetInstallReferrerService.Stub() {
                    @Override
                    public android.os.Bundle c(android.os.Bundle in) {
                        android.os.Bundle out = new android.os.Bundle();
                        out.putString("install_referrer", referrer[0]);
                        return out;
                    }
                });
        leads();
        referrer[0] = "utm_source=later";
        new Host().launch(MainActivity.class);
        String referred = null;
        for (Map<String, String> m : backend.store.rows("settings")) {
            if (user.equals(m.get("userName"))) referred = m.get("referrer");
        }
        assertEquals("utm_source=friend", referred);
    }

    @Test
    public void speechLanguageIsChosenInSettings() throws Exception {
        Host host = leads().menu("action_settings").click("tts_language_setting").click("Hindi");
        assertEquals("Hindi selected", ShadowToast.getTextOfLatestToast());
        assertEquals("hi-IN", host.activity().getSharedPreferences("MELDERIX", 0).getString("speechToTextLanguage", ""));
    }

    private List<Map<String, String>> templates(String kind) {
        List<Map<String, String>> mine = new java.util.ArrayList<>();
        for (Map<String, String> t : backend.store.rows("templates")) {
            if (user.equals(t.get("user")) && kind.equals(t.get("kind"))) mine.add(t);
        }
        return mine;
    }

    /** The rating dialog on screen (progress dialogs shown after it may hide it from host.currentDialog()). */
    private static Dialog rating() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof RatingDialog && d.isShowing()) return d;
        }
        return null;
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
