package co.melderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.melderix.backend.Backend;
import co.melderix.host.Host;
import co.melderix.host.HostWebView;
import co.melderix.ui.activities.CallLogActivity;
import co.melderix.ui.activities.FollowupsByDate;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.activities.MessageActivity;
import co.melderix.ui.activities.Offline;
import co.melderix.ui.activities.OpenActivity;
import co.melderix.ui.activities.OpenActivityNew;
import co.melderix.ui.activities.SetReminderActivity;
import co.melderix.ui.activities.SignIn;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

/** Jobs 34-38, 40 and 97-100: follow-ups, reminders, the calendar, notes and messaging a lead. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class FollowupJobsTest {

    private final TestAccount account = new TestAccount("fu");
    private final Backend backend = account.backend;

    /** Signs up over HTTP, signs in through the app and opens the leads. */
    private Host signIn() throws Exception {
        return account.signIn();
    }

    /** A lead made over HTTP, with its next follow-up days from today. */
    private String lead(String name, int days) throws Exception {
        return account.lead("CreateCustomerEnquiryAPIJSON", name, "&phone1=98450" + (10000 + days + 50) + "&email=lead" + days
                + "@example.com&nextFollowupDate=" + backend.store.today().plusDays(days) + "&nextFollowupTime=10:30");
    }

    private static Host leads() {
        return new Host().launch(MainActivity.class);
    }

    private List<String> timeline(String customerID, String type) {
        List<String> texts = new ArrayList<>();
        for (Map<String, String> t : backend.store.rows("timeline")) {
            if (t.get("customerID").equals(customerID) && t.get("type").equals(type)) texts.add(t.get("text"));
        }
        return texts;
    }

    @Test
    public void todaysFollowupsListTheOpenLeadsDueToday() throws Exception {
        signIn();
        lead("Ravi Kumar", 0);
        lead("Meena Iyer", 0);
        lead("Old Lead", -2);
        lead("Later Lead", 3);
        String screen = leads().click("deal_today_tab").screen();
        assertTrue(screen, screen.contains("Showing 2 of 2") && screen.contains("1. Ravi Kumar"));
        assertFalse(screen.contains("Old Lead") || screen.contains("Later Lead"));
    }

    @Test
    public void overdueFollowupsListTheLeadsDueBeforeToday() throws Exception {
        signIn();
        lead("Ravi Kumar", 0);
        lead("Old Lead", -2);
        String screen = leads().click("recent_leads_tab").screen();
        assertTrue(screen, screen.contains("Showing 1 of 1") && screen.contains("1. Old Lead") && screen.contains("OVERDUE"));
    }

    @Test
    public void calendarCountsEachDayAndOpensTheFollowupsOfADay() throws Exception {
        signIn();
        lead("Ravi Kumar", 0);
        lead("Asha Menon", 3);
        lead("Vikram Shah", 3);
        lead("Nisha Patel", 3);
        Host host = leads().click("deal_calendar_tab");
        assertTrue(host.screen(), host.screen().contains("1 FollowUps") && host.screen().contains("3 FollowUps"));
        host.click("3 FollowUps");
        assertTrue(host.activity() instanceof FollowupsByDate);
        assertTrue(host.screen(), host.screen().contains("Asha Menon") && !host.screen().contains("Ravi Kumar"));
    }

    @Test
    public void theCalendarOpensAgainAndLogoutWorksAfterIt() throws Exception {
        signIn();
        Host host = leads().click("deal_calendar_tab").click("pipeline_tab").click("deal_calendar_tab");
        assertTrue(host.screen(), host.screen().contains("fragment: CaldroidSampleCustomFragment"));
        host.drawer("Logout").dialog("positive");
        assertTrue(host.screen(), host.activity() instanceof SignIn);
    }

    @Test
    public void backFromJanuaryShowsDecemberOfTheYearBefore() throws Exception {
        signIn();
        Host host = leads().click("deal_calendar_tab");
        while (!text(host, "month").equals("January")) host.click("month_left_button");
        int year = Integer.parseInt(text(host, "year"));
        host.click("month_left_button");
        assertEquals("December " + (year - 1), text(host, "month") + " " + text(host, "year"));
    }

    private static String text(Host host, String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    @Test
    public void rescheduleMovesTheLeadToItsNewDate() throws Exception {
        signIn();
        String ravi = lead("Ravi Kumar", 0);
        lead("Meena Iyer", 0);
        lead("Asha Menon", 3);
        Host host = leads().click("deal_today_tab").click("ll_add_reminder");
        assertTrue(host.activity() instanceof OpenActivityNew);
        host.click("btn_submit");
        assertEquals("Please choose the Followup Date", ShadowToast.getTextOfLatestToast());
        LocalDate day = backend.store.today().plusDays(3);
        host.click("followup_date");
        ((DatePickerDialog) host.currentDialog()).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        host.dialog("positive").click("followup_time");
        ((TimePickerDialog) host.currentDialog()).updateTime(9, 15);
        host.dialog("positive").type("notes", "Call back after the demo").click("btn_submit");
        assertTrue(host.activity() instanceof MainActivity);
        assertEquals(day + " 09:15", backend.store.rows("leads").stream().filter(r -> ravi.equals(r.get("customerID")))
                .findFirst().get().get("nextFollowupDate").substring(0, 16));
        host = leads().click("deal_calendar_tab").click("2 FollowUps");
        assertTrue(host.screen().contains(", 2, 1. Ravi Kumar"));
        AlarmManager am = (AlarmManager) host.activity().getSystemService(Context.ALARM_SERVICE);
        assertEquals(day.atTime(9, 15).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                shadowOf(am).peekNextScheduledAlarm().getTriggerAtMs());
        assertTrue(host.alarms().notification("Call back after the demo").activity() instanceof MainActivity);
    }

    @Test
    public void notesAreAddedAndListed() throws Exception {
        signIn();
        lead("Ravi Kumar", 0);
        Host host = leads().click("deal_today_tab").click("ll_notes").click("btn_add_notes");
        assertTrue(host.screen().contains("error:"));
        host.type("notes", "Asked for a quote").click("btn_add_notes");
        assertTrue(host.activity() instanceof MainActivity);
        leads().click("deal_today_tab").click("ll_notes").type("notes", "Quote sent").click("btn_add_notes");
        String screen = leads().click("deal_today_tab").click("ll_notes").screen();
        assertTrue(screen, screen.contains("Asked for a quote") && screen.contains("Quote sent"));
    }

    @Test
    public void callingALeadDialsAndIsLogged() throws Exception {
        signIn();
        String ravi = lead("Ravi Kumar", 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Host host = leads().click("deal_today_tab").click("ll_call_new");
        assertEquals("tel", host.outside.get(0).getData().getScheme());
        assertEquals(1, timeline(ravi, "Call").size());
    }

    @Test
    public void smsOpensTheMessageAppAndIsLogged() throws Exception {
        signIn();
        String ravi = lead("Ravi Kumar", 0);
        Host host = leads().click("deal_today_tab").click("ll_sms").click("Proceed without template");
        assertTrue(host.activity() instanceof MessageActivity);
        host.type("message_content", "See you at 11").click("btn_send");
        assertEquals("smsto", host.outside.get(0).getData().getScheme());
        assertEquals(1, timeline(ravi, "SMS").size());
    }

    @Test
    public void whatsappOpensWhatsappAndIsLogged() throws Exception {
        signIn();
        String ravi = lead("Ravi Kumar", 0);
        Host host = leads().install("com.whatsapp").click("deal_today_tab").click("ll_whatsapp_new").click("Proceed without template");
        host.click("actv_continue");
        assertEquals("com.whatsapp", host.outside.get(0).getPackage());
        assertEquals(Arrays.asList("Sent a WhatsApp message: Hello"), timeline(ravi, "Whatsapp"));
    }

    @Test
    public void emailOpensTheMailAppAndIsLogged() throws Exception {
        signIn();
        String ravi = lead("Ravi Kumar", 0);
        Host host = leads().click("deal_today_tab").click("ll_mail_new").click("Proceed without template");
        assertEquals("mailto", host.outside.get(0).getData().getScheme());
        assertEquals(1, timeline(ravi, "Email").size());
    }
    @Test
    public void theCallLogHandsACallerToANewLead() throws Exception {
        signIn();
        Host host = leads().click("pipeline_tab").callLog("+919845012345", 1, 60).callLog("9812398765", 3, 0)
                .callLog("+15551234567", 1, 30);
        host.click("plus").click("layoutFabCallLog");
        assertTrue(host.activity() instanceof CallLogActivity);
        String screen = host.screen();
        assertTrue(screen, screen.contains("+919845012345") && screen.contains("9812398765"));
        host.click("9812398765");
        assertTrue(host.activity() instanceof MainActivity);
        assertEquals("9812398765", ((EditText) host.view("phone")).getText().toString().replace(" ", ""));
        host = leads().click("pipeline_tab").click("plus").click("layoutFabCallLog").click("+15551234567");
        assertEquals("5551234567", ((EditText) host.view("phone")).getText().toString().replace(" ", "")); // a one-digit code
    }

    @Test
    public void aReminderIsSetOnAWonDeal() throws Exception {
        signIn();
        String ravi = lead("Ravi Kumar", 0);
        row(ravi).put("state", "won");
        Host host = leads().click("deal_missed_tab").click("ll_comm").click("reminderLayout");
        assertTrue(host.activity() instanceof SetReminderActivity);
        host.click("btn_set_reminder");
        assertEquals("Please choose the date and time", ShadowToast.getTextOfLatestToast());
        LocalDate day = backend.store.today().plusDays(30);
        host.click("reminder_date");
        ((DatePickerDialog) host.currentDialog()).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        host.dialog("positive").click("reminder_time");
        ((TimePickerDialog) host.currentDialog()).updateTime(11, 0);
        host.dialog("positive").type("reminder_notes", "Ask about a repeat order").click("btn_set_reminder");
        assertEquals("Reminder set successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(day + " 11:00", row(ravi).get("nextFollowupDate").substring(0, 16));
    }

    @Test
    public void whatsappSendsTheChosenTemplate() throws Exception {
        signIn();
        String ravi = lead("Ravi Kumar", 0);
        assertTrue(account.get("CreateTextTemplateAPIJSON.php?" + account.key() + "&templateName=Greeting&textMessage=Namaste+from+Rao+Traders").contains("\"statusCode\":\"1\""));
        Host host = leads().install("com.whatsapp").click("deal_today_tab").click("ll_whatsapp_new").click("Choose from templates");
        host.click("Greeting");
        // The number has no country code: the app asks to go on (the list's reload showed a progress dialog since).
        int go = RuntimeEnvironment.getApplication().getResources().getIdentifier("actv_continue", "id", "co.melderix");
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(go) != null) d.findViewById(go).performClick();
        host.settle();
        assertEquals("com.whatsapp", host.outside.get(0).getPackage());
        assertEquals(Arrays.asList("Sent a WhatsApp message: Namaste from Rao Traders"), timeline(ravi, "Whatsapp"));
    }

    @Test
    public void aTemplatePickedForALeadGreetsItByName() throws Exception {
        signIn();
        lead("Ravi Kumar", 0);
        assertTrue(account.get("CreateTextTemplateAPIJSON.php?" + account.key() + "&templateName=Greeting&textMessage=Dear+%5BName%5D%2C+see+you+at+11").contains("\"statusCode\":\"1\""));
        Host host = leads().click("deal_today_tab").click("ll_sms").click("Choose from templates").click("Greeting");
        assertEquals("Dear Ravi Kumar, see you at 11", ((EditText) host.view("message_content")).getText().toString());
    }

    @Test
    public void voiceInputFillsTheNotes() throws Exception {
        signIn();
        lead("Ravi Kumar", 0);
        Host host = leads().click("deal_today_tab").click("ll_add_reminder");
        View mic = host.view("speech_to_text_1");
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowSpeechRecognizer speech = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getLastRecognizerIntent().getAction());
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("Call after the demo")));
        speech.triggerOnResults(heard);
        assertEquals("Call after the demo", ((EditText) host.view("notes")).getText().toString().trim());
    }

    @Test
    public void aFollowupIsUpdatedFromTheOfflineList() throws Exception {
        signIn();
        String ravi = lead("Ravi Kumar", 0);
        leads().click("deal_today_tab"); // the list the offline screen keeps
        Host host = new Host().launch(Offline.class).click("Notes");
        assertTrue(host.activity() instanceof OpenActivity);
        host.click("btn_submit");
        assertEquals("Please choose the Followup Date", ShadowToast.getTextOfLatestToast());
        LocalDate day = backend.store.today().plusDays(2);
        host.click("followup_date");
        ((DatePickerDialog) host.currentDialog()).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        host.dialog("positive").click("followup_time");
        ((TimePickerDialog) host.currentDialog()).updateTime(16, 45);
        host.dialog("positive").type("notes", "Visited, wants a demo").click("btn_submit");
        assertTrue(host.screen(), host.activity() instanceof Offline);
        assertEquals(day + " 16:45", row(ravi).get("nextFollowupDate").substring(0, 16));
    }

    private Map<String, String> row(String customerID) {
        return backend.store.rows("leads").stream().filter(r -> customerID.equals(r.get("customerID"))).findFirst().get();
    }
}
