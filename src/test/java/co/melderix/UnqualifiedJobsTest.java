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
import android.widget.TextView;

import co.melderix.backend.Backend;
import co.melderix.backend.Store;
import co.melderix.host.Host;
import co.melderix.host.HostWebView;
import co.melderix.ui.activities.AddNotesActivityUnqualified;
import co.melderix.ui.activities.AddReminderUnqualified;
import co.melderix.ui.activities.CustomerDetailsActivityUnqualified;
import co.melderix.ui.activities.EditLeadUnqualified;
import co.melderix.ui.activities.LeadProfileUnqualified;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.activities.MainActivityUnqualified;
import co.melderix.ui.fragments.Task.TaskCreateNew;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 54-67: unqualified leads, from the hub's Unqualified card, and messaging them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class UnqualifiedJobsTest {

    private final TestAccount account = new TestAccount("unq");
    private final Backend backend = account.backend;
    private final String user = account.user;

    /** Signs up over HTTP, signs in through the app and opens the hub's Unqualified card. */
    private Host signIn() throws Exception {
        Host host = account.signIn().click("go_to_unqualified_lead");
        assertTrue(host.activity() instanceof MainActivityUnqualified);
        return host;
    }

    /** Calls an endpoint as the signed-in user. */
    private String call(String endpoint, String params) throws Exception {
        return account.get(endpoint + ".php?" + account.key() + "&" + params);
    }

    /** An unqualified lead made over HTTP, with its next follow-up days from today. */
    private String lead(String name, int days) throws Exception {
        return account.lead("CreateUnqualifiedLeadAPIJSON", name, "&phone1=98450" + (10000 + days + 50) + "&email=lead" + days
                + "@example.com&nextFollowupDate=" + backend.store.today().plusDays(days) + "&nextFollowupTime=10:30");
    }

    private Map<String, String> row(String customerID) {
        return backend.store.rows("leads").stream().filter(r -> customerID.equals(r.get("customerID"))).findFirst().get();
    }

    private List<String> timeline(String customerID, String type) {
        List<String> texts = new ArrayList<>();
        for (Map<String, String> t : backend.store.rows("timeline")) {
            if (t.get("customerID").equals(customerID) && t.get("type").equals(type)) texts.add(t.get("text"));
        }
        return texts;
    }

    private static Host unqualified() {
        return new Host().launch(MainActivityUnqualified.class);
    }

    @Test
    public void leadsCreatedOnTheFormShowInAllAssigned() throws Exception {
        Host host = signIn().click("plus").click("layoutFabLeadForm").click("cl_save");
        assertEquals("Please enter the name", ShadowToast.getTextOfLatestToast());
        host.type("cl_name", "Ravi Kumar").type("cl_phone", "9811122233").click("cl_save");
        host.click("plus").click("layoutFabLeadForm").type("cl_name", "Meera Shah").type("cl_phone", "9822233344").click("cl_save");
        String screen = host.screen();
        assertTrue(screen, screen.contains("Showing 2 of 2") && screen.contains("1. Meera Shah"));
        assertTrue(backend.store.rows("leads").stream().anyMatch(l -> "Ravi Kumar".equals(l.get("customerName"))
                && user.equals(l.get("owner")) && "no".equals(l.get("qualified")) && "9811122233".equals(l.get("customerPhone1"))));

        // Back before the server answers: the lead is still made, and the late answer finds no form.
        host.drawer("All Assigned").click("plus").click("layoutFabLeadForm").type("cl_name", "Anil Rao");
        host.view("cl_save").performClick();
        host.activity().onBackPressed();
        host.activity().getFragmentManager().executePendingTransactions();
        host.settle();
        assertTrue(backend.store.rows("leads").stream().anyMatch(l -> "Anil Rao".equals(l.get("customerName"))));
    }

    @Test
    public void allAssignedFiltersByCallStatus() throws Exception {
        signIn();
        String ravi = lead("Ravi Kumar", 0);
        lead("Meera Shah", 2);
        assertTrue(call("UpdateUnqualifiedLeadCallStatusAPIJSON", "customerID=" + ravi + "&callStatus="
                + backend.store.rows("callStatuses").stream().filter(c -> row(ravi).get("orgID").equals(c.get("orgID"))
                && "Interested".equals(c.get("callStatusName"))).findFirst().get().get("callStatusCode")).contains("\"statusCode\":\"1\""));
        Host host = unqualified().click("filter_unq");
        sheet(host, R.id.callStatus).click("Interested");
        sheet(host, R.id.doFilter);
        assertTrue(host.screen(), host.screen().contains("Showing 1 of 1") && host.screen().contains("1. Ravi Kumar"));
        host.click("filter_unq");
        assertEquals("Interested", ((TextView) ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && d.findViewById(R.id.doFilter) != null).findFirst().get().findViewById(R.id.callStatus)).getText().toString());
        sheet(host, R.id.cancel);
        sheet(host, R.id.callStatus).click("Interested");
        sheet(host, R.id.doFilter);
        assertTrue(host.screen(), host.screen().contains("Showing 1 of 1"));
        sheet(host.click("filter_unq"), R.id.cancel);
        sheet(host, R.id.imgdissmiss);
        assertTrue(host.screen(), unqualified().screen().contains("Showing 2 of 2"));
    }

    /** Clicks a view of the filter sheet, which stays open under the progress dialogs of the reload it starts. */
    private static Host sheet(Host host, int id) {
        Dialog filter = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.doFilter) != null).findFirst().get();
        filter.findViewById(id).performClick();
        host.settle();
        return host;
    }

    @Test
    public void todaysAndOverdueListTheLeadsDue() throws Exception {
        signIn();
        lead("Ravi Kumar", 0);
        lead("Old Lead", -2);
        lead("Later Lead", 3);
        String screen = unqualified().click("deal_today_tab").screen();
        assertTrue(screen, screen.contains("Ravi Kumar") && !screen.contains("Old Lead") && !screen.contains("Later Lead"));
        screen = unqualified().click("recent_leads_tab").screen();
        assertTrue(screen, screen.contains("Old Lead") && !screen.contains("Ravi Kumar") && !screen.contains("Later Lead"));
    }

    @Test
    public void everyPlusChoiceOpensInTheUnqualifiedLeads() throws Exception {
        Host host = signIn().click("deal_today_tab").menu("action_plus");
        assertFalse(host.screen(), host.screen().contains("Create User"));
        assertTrue(host.click("Create Lead").screen().contains("Choose lead location"));
        host = unqualified().click("deal_missed_tab").menu("action_plus").click("Create Task");
        assertTrue(host.activity() instanceof TaskCreateNew);
    }

    @Test
    public void aConvertedLeadShowsAmongTheQualified() throws Exception {
        signIn();
        lead("Meera Shah", 0);
        String ravi = lead("Ravi Kumar", 0);
        Host host = unqualified();
        host.click("more").popup("Convert to Lead");
        host.dialog("positive");
        assertEquals("yes", row(ravi).get("qualified"));
        String screen = host.click("deal_missed_tab").screen();
        assertTrue(screen, screen.contains("Ravi Kumar") && !screen.contains("Meera Shah"));
        host.click("clickablelayout");
        assertTrue(host.activity() instanceof CustomerDetailsActivityUnqualified);
        assertFalse(host.click("ll_change_deal_stage").screen().contains("Choose a Deal Stage")); // read-only here
        host.back();
        host.click("more").popup("Delete");
        host.dialog("positive");
        assertEquals("deleted", row(ravi).get("state"));
        assertFalse(host.screen(), host.screen().contains("Ravi Kumar"));
    }

    @Test
    public void searchFindsUnqualifiedLeadsByName() throws Exception {
        signIn();
        lead("Ravi Kumar", 0);
        lead("Meera Shah", 2);
        Host host = unqualified().menu("action_search_unq").type("search_src_text", "Meera");
        assertTrue(host.screen(), host.screen().contains("Meera Shah") && !host.screen().contains("Ravi Kumar"));
    }

    @Test
    public void callStatusChangesFromTheRowMenu() throws Exception {
        signIn();
        String ravi = lead("Ravi Kumar", 0);
        Host host = unqualified();
        host.click("more").popup("Change Call Status");
        host.click("Interested");
        assertEquals("Interested", row(ravi).get("callStatus"));
        assertTrue(call("UpdateUnqualifiedLeadCallStatusAPIJSON", "customerID=" + ravi + "&callStatus=x").contains("Please choose a call status"));
    }

    @Test
    public void aReminderMovesTheNextFollowup() throws Exception {
        signIn();
        String ravi = lead("Ravi Kumar", 0);
        Host host = unqualified().click("ll_add_reminder");
        assertTrue(host.activity() instanceof AddReminderUnqualified);
        host.click("btn_submit");
        assertEquals("Please choose the Followup Date", ShadowToast.getTextOfLatestToast());
        LocalDate day = backend.store.today().plusDays(3);
        host.click("followup_date");
        ((DatePickerDialog) host.currentDialog()).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        host.dialog("positive").click("followup_time");
        ((TimePickerDialog) host.currentDialog()).updateTime(9, 15);
        host.dialog("positive").type("notes", "Call after the demo").click("btn_submit");
        assertEquals(day + " 09:15", row(ravi).get("nextFollowupDate").substring(0, 16));
        AlarmManager am = (AlarmManager) host.activity().getSystemService(Context.ALARM_SERVICE);
        assertEquals(day.atTime(9, 15).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                shadowOf(am).peekNextScheduledAlarm().getTriggerAtMs());
        assertTrue(host.alarms().notification("Call after the demo").activity() instanceof MainActivity);
    }

    @Test
    public void notesAreAddedAndListed() throws Exception {
        signIn();
        lead("Ravi Kumar", 0);
        Host host = unqualified().click("ll_notes");
        assertTrue(host.activity() instanceof AddNotesActivityUnqualified);
        assertTrue(host.click("btn_add_notes").screen().contains("error:"));
        host.type("notes", "Asked for a quote").click("btn_add_notes");
        unqualified().click("ll_notes").type("notes", "Quote sent").click("btn_add_notes");
        String screen = unqualified().click("ll_notes").screen();
        assertTrue(screen, screen.contains("Asked for a quote") && screen.contains("Quote sent"));
    }

    @Test
    public void editChangesTheLead() throws Exception {
        signIn();
        String ravi = lead("Ravi Kumar", 0);
        Host host = unqualified();
        host.click("more").popup("Edit Lead");
        assertTrue(host.activity() instanceof EditLeadUnqualified);
        host.type("name", "").click("button_save");
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        host.type("name", "Ravi K Sharma").type("org", "Sharma Traders").click("button_save");
        assertEquals("Ravi K Sharma", row(ravi).get("customerName"));
    }

    @Test
    public void profileShowsTheLeadAndDeletesIt() throws Exception {
        signIn();
        String ravi = lead("Ravi Kumar", 0);
        Host host = unqualified();
        host.click("more").popup("Lead Profile");
        assertTrue(host.activity() instanceof LeadProfileUnqualified);
        assertTrue(host.screen(), host.screen().contains("Ravi Kumar"));
        host.click("fab_deletez").dialog("positive");
        assertEquals("deleted", row(ravi).get("state"));
    }

    @Test
    public void reassignHandsTheLeadToAnotherUser() throws Exception {
        signIn();
        String ravi = lead("Ravi Kumar", 0);
        Store.User a = backend.store.userByName(user);
        Store.User u = backend.store.newUser(a.orgID);
        u.outletID = a.outletID;
        u.userName = "vikram." + System.nanoTime();
        u.displayName = "Vikram Rao";
        u.privilegeID = "3";
        u.enabled = true;
        Host host = unqualified();
        host.click("more").popup("Reassign");
        host.click("Vikram Rao");
        assertEquals(u.userName, row(ravi).get("owner"));
    }

    @Test
    public void detailsTabsShowTheDealAndTheProfile() throws Exception {
        signIn();
        String old = lead("Old Lead", -2);
        Host host = unqualified().click("recent_leads_tab").click("clickablelayout");
        assertTrue(host.activity() instanceof CustomerDetailsActivityUnqualified);
        assertTrue(host.screen(), host.screen().contains("Open") && host.screen().contains("Not Called"));
        host.click("actv_call_status").click("Call Back");
        assertEquals("Call Back", row(old).get("callStatus"));
        host.click("actv_activity_type").click("Meeting");
        assertEquals("Meeting", row(old).get("followupType"));
        host.click("Lead Profile");
        assertTrue(host.screen(), host.screen().contains("Old Lead"));
    }

    @Test
    public void callsAndMessagesAreLoggedOnTheUnqualifiedTimeline() throws Exception {
        signIn();
        String ravi = lead("Ravi Kumar", 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Host host = unqualified().click("ll_call_new");
        assertEquals("tel", host.outside.get(0).getData().getScheme());
        unqualified().click("ll_sms").click("Proceed without template").type("message_content", "See you at 11").click("btn_send");
        unqualified().click("ll_mail_new").click("Proceed without template");
        unqualified().install("com.whatsapp").click("ll_whatsapp_new").click("Proceed without template").click("actv_continue");
        for (String type : new String[]{"Call", "SMS", "Email", "Whatsapp"}) assertFalse(type, timeline(ravi, type).isEmpty());
        host = unqualified().click("more").popup("Timeline");
        assertTrue(host.screen(), host.screen().contains("Sent a WhatsApp message: Hello"));
    }

    @Test
    public void theUnqualifiedEndpointsCheckTheirInput() throws Exception {
        signIn();
        String ravi = lead("Ravi Kumar", 0);
        assertTrue(call("CreateUnqualifiedLeadAPIJSON", "custName=+").contains("Please enter the customer name"));
        assertTrue(call("AddUnqualifiedReminderAPIJSON", "customerID=" + ravi + "&followUpDate=").contains("Please choose the follow-up date"));
        assertTrue(call("AddUnqualifiedLeadNotesAPIJSON", "customerID=" + ravi + "&notes=+").contains("Please enter the notes"));
        assertTrue(call("UpdateUnqualifiedLeadFollowupPersonAPIJSON", "customerID=" + ravi + "&followUpPerson=nobody")
                .contains("Please choose a valid follow-up person"));
        assertTrue(call("DeleteUnqualifiedLeadAPIJSON", "customerID=" + ravi).contains("\"statusCode\":\"1\""));
        assertTrue(call("ConvertToQualifiedLeadAPIJSON", "unqualifiedLeadID=" + ravi).contains("Only an open unqualified lead"));
        assertFalse(call("GetAllUquaifiedContactsForRecyclerViewAPIJSON", "startIndex=0&count=25").contains("Ravi Kumar"));
    }
}
