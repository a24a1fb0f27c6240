package co.melderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;

import co.melderix.backend.Backend;
import co.melderix.host.Host;
import co.melderix.host.HostWebView;
import co.melderix.ui.activities.DownloadCallTracker;
import co.melderix.ui.activities.EditOfflineCreatelead;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.activities.Offline;
import co.melderix.ui.activities.OpenActivityNew;
import co.melderix.utils.SessionManager;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 104, 42, 41 and 105: working offline and syncing, push notifications, reminders' alarms, the call tracker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class OfflinePushJobsTest {

    private final TestAccount account = new TestAccount("off");
    private final Backend backend = account.backend;
    private final String user = account.user;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signs up over HTTP and signs in through the app. */
    private void signIn() throws Exception {
        account.signIn();
    }

    /** A lead made over HTTP, with its next follow-up days from today. */
    private String lead(String name, int days) throws Exception {
        return account.lead("CreateCustomerEnquiryAPIJSON", name, "&phone1=98450" + (10000 + days + 50)
                + "&nextFollowupDate=" + backend.store.today().plusDays(days) + "&nextFollowupTime=10:30");
    }

    private Map<String, String> stored(String name) {
        return backend.store.rows("leads").stream().filter(l -> name.equals(l.get("customerName")) && user.equals(l.get("owner")))
                .findFirst().orElse(null);
    }

    private static Host pick(Host host, String dateId, LocalDate day, String timeId, int hour, int minute) {
        host.click(dateId);
        ((DatePickerDialog) host.currentDialog()).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        host.dialog("positive").click(timeId);
        ((TimePickerDialog) host.currentDialog()).updateTime(hour, minute);
        return host.dialog("positive");
    }

    /** The Offline screen's Leads tab, "Add lead": a lead typed into EditOfflineCreatelead and saved offline. */
    private static Host addOffline(Host host, String name, String phone, String date) {
        return host.click("Leads").click("Add lead").type("name", name).type("phone", phone)
                .type("followup_date", date).type("followup_time", "11:00 AM").click("btn_save").click("workOffline");
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void rescheduleOfflineIsQueuedAndSentBackOnline() throws Exception {
        signIn();
        String ravi = lead("Ravi Kumar", 0);
        Host host = new Host().launch(MainActivity.class).click("deal_today_tab").click("ll_add_reminder");
        assertTrue(host.activity() instanceof OpenActivityNew);
        new Host().offline(true);
        LocalDate day = backend.store.today().plusDays(3);
        pick(host, "followup_date", day, "followup_time", 9, 15).type("notes", "Call back after the demo").click("btn_submit");
        host.click("workOffline");
        assertTrue(host.activity() instanceof Offline);
        String screen = host.click("Rescheduled").screen();
        assertTrue(screen, screen.contains("Ravi Kumar") && screen.contains(day + " , 09:15 AM") && screen.contains("Call back after the demo"));
        assertTrue(stored("Ravi Kumar").get("nextFollowupDate").startsWith(backend.store.today().toString()));

        host.offline(false);
        host.menu("Sync all");
        assertTrue(host.activity() instanceof MainActivity);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertEquals(day + " 09:15:00", stored("Ravi Kumar").get("nextFollowupDate"));
        assertEquals("Call back after the demo", stored("Ravi Kumar").get("notes"));
        assertEquals(ravi, stored("Ravi Kumar").get("customerID"));
    }

    @Test
    public void leadsCreatedOfflineAreQueuedThenSyncedIntoTheLists() throws Exception {
        signIn();
        Host host = new Host().launch(MainActivity.class).menu("action_plus").click("Create Lead");
        new Host().offline(true);
        host.type("custname", "Ravi Kumar").type("phone", "9811122233").type("dealsize", "1500").type("address2", "12 MG Road")
                .click("button_save");
        host.click("workOffline");
        assertEquals("Please choose the Followup Date", ShadowToast.getTextOfLatestToast());
        String today = backend.store.today().toString();
        host.type("followup_date", today).type("followup_time", "10:30 AM").click("workOffline");
        assertTrue(host.activity() instanceof Offline);
        host.click("Leads").click("Add lead").type("name", "Meena Iyer").type("phone", "98")
                .type("followup_date", today).type("followup_time", "11:00 AM").click("btn_save");
        assertTrue(host.screen().contains("error: Phone should have at least 7 characters"));
        host.type("phone", "9822233344").click("btn_save").click("workOffline");
        String screen = host.click("Leads").screen();
        assertTrue(screen, screen.contains("Ravi Kumar") && screen.contains("1500") && screen.contains("Meena Iyer"));
        assertEquals(null, stored("Ravi Kumar"));

        host.offline(false);
        host.menu("Sync all");
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertEquals("1500", stored("Ravi Kumar").get("dealAmount"));
        assertEquals("12 MG Road", stored("Ravi Kumar").get("address"));
        screen = new Host().launch(MainActivity.class).click("deal_today_tab").screen();
        assertTrue(screen, screen.contains("Showing 2 of 2") && screen.contains("Ravi Kumar") && stored("Meena Iyer") != null);
    }

    @Test
    public void offlineScreensServeTodaysFollowupsAndLookupsFromTheCache() throws Exception {
        signIn();
        lead("Ravi Kumar", 0);
        lead("Later Lead", 2);
        new Host().launch(MainActivity.class);
        new Host().offline(true);
        Host host = new Host().launch(Offline.class);
        assertTrue(host.screen(), host.screen().contains("Ravi Kumar") && !host.screen().contains("Later Lead"));
        host.click("Leads").click("Add lead").click("type_of_followup").click("Meeting");
        host.click("deal_stage").click("Proposal Sent");
        assertTrue(host.screen(), host.screen().contains("[Meeting]") && host.screen().contains("[Proposal Sent]"));
    }

    @Test
    public void queuedRowsAreEditedAndDeleted() throws Exception {
        signIn();
        new Host().launch(MainActivity.class);
        new Host().offline(true);
        String today = backend.store.today().toString();
        Host host = addOffline(new Host().launch(Offline.class), "Ravi Kumar", "9811122233", today);
        addOffline(host, "Meena Iyer", "9822233344", today);
        host.click("Edit");
        assertTrue(host.activity() instanceof EditOfflineCreatelead);
        host.type("name", "Ravi K Sharma").click("btn_save").click("workOffline");
        host = new Host().launch(Offline.class).click("Leads");
        assertTrue(host.screen(), host.screen().contains("Ravi K Sharma") && host.screen().contains("Not Synced"));
        host.click("Delete").dialog("positive");
        assertFalse(host.screen().contains("Ravi K Sharma"));
        assertTrue(host.screen().contains("Meena Iyer"));
    }

    @Test
    public void aLeadTheServerRejectsStaysQueuedWithItsMessageUntilMended() throws Exception {
        signIn();
        new Host().launch(MainActivity.class);
        new Host().offline(true);
        Host host = addOffline(new Host().launch(Offline.class), "Ravi Kumar", "9811122233", "21/12/2026");
        host.offline(false);
        host.menu("Sync all");
        assertEquals("Failed to upload some leads.", ShadowToast.getTextOfLatestToast());
        assertTrue(host.activity() instanceof Offline);
        String screen = host.click("Leads").screen();
        assertTrue(screen, screen.contains("Please choose the follow-up date") && screen.contains("21/12/2026"));
        assertEquals(null, stored("Ravi Kumar"));
        host.click("Edit").type("followup_date", backend.store.today().toString()).click("btn_save");
        assertEquals(backend.store.today() + " 11:00:00", stored("Ravi Kumar").get("nextFollowupDate"));
        assertFalse(new Host().launch(Offline.class).click("Leads").screen().contains("21/12/2026"));
    }

    @Test
    public void aQueuedLeadSavedOnlineRemindsAtItsStoredTime() throws Exception {
        signIn();
        new Host().launch(MainActivity.class);
        new Host().offline(true);
        LocalDate day = backend.store.today().plusDays(2);
        Host host = addOffline(new Host().launch(Offline.class), "Ravi Kumar", "9811122233", day.toString());
        host.offline(false);
        host.click("Leads").click("Edit").click("btn_save");
        assertEquals(day + " 11:00:00", stored("Ravi Kumar").get("nextFollowupDate"));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(day.atTime(11, 0).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli(),
                shadowOf(am).peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void pushShowsItsNotificationAndOpensTodaysFollowups() throws Exception {
        signIn();
        String ravi = lead("Ravi Kumar", 0);
        Map<String, String> data = new HashMap<>();
        data.put("title", "Follow-up due");
        data.put("body", "Call Ravi Kumar at 10:30");
        data.put("activity_name", "todays");
        data.put("customer_ID", ravi);
        Host host = new Host().push(data);
        Notification n = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Call Ravi Kumar at 10:30", shadowOf(n).getContentText());
        assertEquals(ravi, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("CUSTOMER_ID_IN_IT"));
        SessionManager.storeInSession("deviceToken", "token-" + user);
        String screen = host.notification("Follow-up due").screen();
        assertTrue(screen, screen.contains("Showing 1 of 1") && screen.contains("Ravi Kumar"));
        assertTrue(new Host().launch(MainActivity.class).screen().contains("Monthly Target"));
        assertTrue(backend.store.rows("settings").stream().anyMatch(m -> ("token-" + user).equals(m.get("deviceToken"))));
    }

    @Test
    public void reminderAlarmFiresItsNotificationAtTheFollowupTime() throws Exception {
        signIn();
        new Host().launch(MainActivity.class);
        LocalDate day = backend.store.today().plusDays(2);
        Host host = new Host().launch(Offline.class).click("Leads").click("Add lead").type("name", "Meena Iyer").type("phone", "9822233344");
        pick(host, "followup_date", day, "followup_time", 16, 45).type("notes", "Bring the brochure").click("btn_save");
        assertEquals("Lead created successfully", ShadowToast.getTextOfLatestToast());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(day.atTime(16, 45).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm.getTriggerAtMs());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        host.alarms();
        assertEquals("MeldeRix", shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentTitle());
        assertTrue(host.notification("Bring the brochure").activity() instanceof MainActivity);
    }

    @Test
    public void callTrackerShowsTheLatestVersionAndItsDownload() throws Exception {
        signIn();
        Host host = new Host().launch(MainActivity.class).drawer("Call Tracker");
        assertTrue(host.activity() instanceof DownloadCallTracker);
        assertTrue(host.screen().contains("Latest version: 1.0"));
        host.click("Download");
        assertEquals(backend.url() + "CallTracker.apk", host.outside.get(0).getDataString());
        new Host().offline(true);
        assertTrue(new Host().launch(DownloadCallTracker.class).screen().contains("No Internet Connection"));
    }
}
