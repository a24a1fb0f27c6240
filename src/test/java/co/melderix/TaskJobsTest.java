package co.melderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import co.melderix.backend.Backend;
import co.melderix.backend.Store;
import co.melderix.host.Host;
import co.melderix.host.HostWebView;
import co.melderix.ui.activities.PCAppIntroActivity;
import co.melderix.ui.activities.SplashScreen;
import co.melderix.ui.fragments.Task.TaskDashboard;
import co.melderix.ui.fragments.Task.TaskDetails;
import co.melderix.ui.fragments.Task.TasksListCommon;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 68-76: the task dashboard, the eight lists, create, details, edit, complete. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class TaskJobsTest {

    private static int accounts;
    private final Backend backend = Host.backend();
    private final String user = "task" + (++accounts) + "." + System.nanoTime() + "@example.com";
    private Store.User me;
    private Store.User mate;

    /** An admin with a teammate, signed in, on the task dashboard (the hub's Tasks card). */
    private Host dashboard() throws Exception {
        String enc = URLEncoder.encode(user, "UTF-8");
        try (InputStream in = new URL(backend.url() + "RegistrationAPIJSON.php?name=Asha+Rao&phone=9876543210&email="
                + enc + "&organization=Rao+Traders&country=India&username=" + enc + "&password=secret123").openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"statusCode\":\"1\""));
        }
        me = backend.store.userByName(user);
        synchronized (backend.store) {
            mate = backend.store.newUser(me.orgID);
            mate.outletID = me.outletID;
            mate.userName = "mate." + user;
            mate.email = mate.userName;
            mate.displayName = "Ravi Kumar";
            mate.password = "secret123";
            mate.privilegeID = "3";
        }
        Host host = new Host().launch(SplashScreen.class);
        if (host.activity() instanceof PCAppIntroActivity) host.click("Skip");
        return host.type("username", user).type("password", "secret123").click("btn_login").click("go_to_tasks");
    }

    @Test
    public void createATaskChecksTheFormThenFilesItForTheChosenLeadAndUser() throws Exception {
        Host host = dashboard();
        String lead = lead("Meera Iyer");
        lead("Karan Shah");
        host.click("add_task_fab").click("btn_save_and_submit");
        assertTrue(host.screen().contains("(error: Description should not be empty)"));
        host.type("description", "Send the brochure").click("btn_save_and_submit");
        assertTrue(host.screen().contains("(error: Date should not be empty)"));
        host.click("deadline").dialog("positive").click("timeline").dialog("positive").type("task_related", "meera");
        assertEquals(1, ((AutoCompleteTextView) host.view("task_related")).getAdapter().getCount());
        host.click("Meera Iyer").click("assigned_to").click("Ravi Kumar").click("btn_save_and_submit");
        assertTrue(host.activity() instanceof TaskDashboard);
        Map<String, String> task = backend.store.rows("tasks").get(backend.store.rows("tasks").size() - 1);
        assertEquals("Send the brochure", task.get("notes"));
        assertEquals(lead, task.get("customerID"));
        assertEquals(mate.userName, task.get("assignedTo"));
        assertEquals("1", text(host, "tasks_assigned_others_today_count"));
    }

    @Test
    public void dashboardCountsEachListFromTheHubCard() throws Exception {
        Host host = dashboard();
        task("Today one", me, 0, "Open");
        task("Today two", me, 0, "Open");
        task("Late one", me, -2, "Open");
        task("Next week", me, 7, "Open");
        task("Done one", me, -1, "Completed");
        task("Mate late", mate, -1, "Open");
        host = new Host().launch(TaskDashboard.class);
        assertEquals("2", text(host, "tasks_today_count"));
        assertEquals("4", text(host, "tasks_open_count"));
        assertEquals("1", text(host, "tasks_my_overdue_count"));
        assertEquals("1", text(host, "tasks_completed_count"));
        assertEquals("0", text(host, "tasks_assigned_others_today_count"));
        assertEquals("1", text(host, "tasks_assigned_others_count"));
        assertEquals("1", text(host, "tasks_other_overdue_count"));
        assertEquals("0", text(host, "tasks_other_completed_count"));
    }

    @Test
    public void theListsShowTheTasksThatFallInThemByDateOwnerAndState() throws Exception {
        Host host = dashboard();
        task("Today one", me, 0, "Open");
        task("Late one", me, -2, "Open");
        task("Done one", me, -1, "Completed");
        task("Mate today", mate, 0, "Open");
        String overdue = host.click("my_overdue_tasks_card").screen();
        assertTrue(overdue.contains("Late one") && !overdue.contains("Today one") && !overdue.contains("Done one"));
        String team = new Host().launch(TaskDashboard.class).click("assigned_to_others_today_tasks_card").screen();
        assertTrue(team.contains("Mate today") && !team.contains("Today one"));
        String done = new Host().launch(TaskDashboard.class).click("my_completed_tasks_card").screen();
        assertTrue(done.contains("Done one") && !done.contains("Late one"));
    }

    @Test
    public void completingATaskMovesItToTheCompletedList() throws Exception {
        Host host = dashboard();
        task("Call Meera", me, 0, "Open");
        task("Call Karan", me, 0, "Open");
        host.click("todays_task_card").click("Call Meera");
        assertTrue(host.activity() instanceof TaskDetails);
        host.click("task_complete_button").dialog("positive");
        assertTrue(host.activity() instanceof TasksListCommon);
        assertFalse(host.screen().contains("Call Meera"));
        assertTrue(host.screen().contains("Call Karan"));
        host = new Host().launch(TaskDashboard.class);
        assertEquals("1", text(host, "tasks_completed_count"));
        assertTrue(host.click("my_completed_tasks_card").screen().contains("Call Meera"));
    }

    @Test
    public void detailsShowTheTaskAndEditItsDescriptionAndDueDate() throws Exception {
        Host host = dashboard();
        Map<String, String> task = task("Quote for Meera", me, 0, "Open");
        host.click("open_tasks_card").click("Quote for Meera");
        assertEquals("Quote for Meera", text(host, "task_descriptionz"));
        host.click("edit_task_description").type("et_body", "Revised quote for Meera").dialog("positive");
        assertEquals("Revised quote for Meera", task.get("notes"));
        assertEquals("Revised quote for Meera", text(host, "task_descriptionz"));

        host.click("edit_task_completion_date");
        Dialog edit = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.edit_task_completion_date_1).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        edit.findViewById(R.id.edit_task_completion_time).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((AlertDialog) edit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(backend.store.today().toString(), task.get("dueDate"));
        assertTrue(text(host, "task_complete_by").startsWith(backend.store.today() + " "));
    }

    @Test
    public void anEditSentOfflineLeavesTheDetailsUsable() throws Exception {
        Host host = dashboard();
        task("Quote for Meera", me, 0, "Open");
        host.click("open_tasks_card").click("Quote for Meera").offline(true);
        host.click("edit_task_description").type("et_body", "Revised quote").dialog("positive");
        Dialog top = ShadowDialog.getLatestDialog();
        host.offline(false);
        assertFalse(top instanceof android.app.ProgressDialog && top.isShowing());
    }

    @Test
    public void reassignATaskFromItsDetails() throws Exception {
        Host host = dashboard();
        Map<String, String> task = task("Visit Meera", me, 1, "Open");
        host.click("open_tasks_card").click("Visit Meera").click("edit_task_assigned_to");
        Dialog reassign = ShadowDialog.getLatestDialog();
        reassign.findViewById(R.id.et_assigned_to).performClick();
        host.settle();
        host.click("Ravi Kumar");
        ((AlertDialog) reassign).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(mate.userName, task.get("assignedTo"));
        assertEquals(mate.userName, text(host, "task_assigned_to"));
    }

    @Test
    public void aReassignLeftWithCancelPicksNoOneForTheNext() throws Exception {
        Host host = dashboard();
        Map<String, String> first = task("Visit Meera", me, 0, "Open");
        Map<String, String> second = task("Call Karan", me, 0, "Open");
        host.click("todays_task_card").click("more").popup("Reassign Task");
        Dialog reassign = ShadowDialog.getLatestDialog();
        reassign.findViewById(R.id.et_assigned_to).performClick();
        host.settle();
        host.click("Ravi Kumar");
        ((AlertDialog) reassign).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ((android.view.ViewGroup) host.view("table_view")).getChildAt(1).findViewById(R.id.more).performClick();
        host.settle();
        host.popup("Reassign Task");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("Please select a user to assign this task", ShadowToast.getTextOfLatestToast());
        assertEquals(user, first.get("assignedTo"));
        assertEquals(user, second.get("assignedTo"));
    }

    @Test
    public void aSecondTaskFromTheLeadScreensIsTiedToNoLead() throws Exception {
        dashboard();
        lead("Meera Iyer");
        Host host = new Host().launch(co.melderix.ui.activities.MainActivity.class).menu("action_task").click("plus");
        host.type("description", "Send the brochure").click("deadline").dialog("positive").click("timeline")
                .dialog("positive").type("task_related", "meera").click("Meera Iyer").click("btn_save_and_submit");
        host.type("description", "Book the hall").click("deadline").dialog("positive").click("timeline")
                .dialog("positive").click("btn_save_and_submit");
        Map<String, String> last = backend.store.rows("tasks").get(backend.store.rows("tasks").size() - 1);
        assertEquals("Book the hall", last.get("notes"));
        assertEquals("", last.get("customerID"));
    }

    @Test
    public void onlyTheCreatorDeletesATask() throws Exception {
        Host host = dashboard();
        Map<String, String> mine = task("Visit Meera", me, 1, "Open");
        task("From Ravi", me, 1, "Open").put("createdBy", mate.userName);
        host.click("open_tasks_card").click("From Ravi");
        assertFalse(host.view("task_delete_button").isShown());
        host.back().click("Visit Meera").click("task_delete_button").dialog("positive");
        assertTrue(host.activity() instanceof TasksListCommon);
        assertFalse(backend.store.rows("tasks").contains(mine));
        assertFalse(host.screen().contains("Visit Meera"));
    }

    @Test
    public void taskNotesAreAddedAndListedNewestFirst() throws Exception {
        Host host = dashboard();
        task("Visit Meera", me, 1, "Open");
        host.click("open_tasks_card").click("Visit Meera").click("task_add_notes_button").click("btn_add_notes");
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        host.type("notes", "Sent the PDF").click("btn_add_notes");
        assertTrue(host.activity() instanceof TaskDetails);
        host.click("task_add_notes_button").type("notes", "She will call back").click("btn_add_notes")
                .click("task_add_notes_button");
        String notes = host.screen();
        assertTrue(notes.indexOf("She will call back") < notes.indexOf("Sent the PDF"));
        assertTrue(notes.indexOf("Sent the PDF") > 0);
    }

    @Test
    public void myOpenTasksFromTheLeadScreensToolbar() throws Exception {
        dashboard();
        task("Visit Meera", me, 1, "Open");
        task("Done one", me, 0, "Completed");
        task("Mate today", mate, 0, "Open");
        String screen = new Host().launch(co.melderix.ui.activities.MainActivity.class).menu("action_task").screen();
        assertTrue(screen.contains("Visit Meera") && !screen.contains("Done one") && !screen.contains("Mate today"));
    }

    @Test
    public void theServerRefusesAnEmptyTaskAndASecondCompletion() throws Exception {
        dashboard();
        Map<String, String> task = task("Done one", me, 0, "Completed");
        String key = backend.store.newSession(me);
        String auth = ".php?username=" + URLEncoder.encode(user, "UTF-8") + "&apiKey=" + key;
        assertTrue(get("CreateTaskAPIJSON" + auth + "&notes=+&targetDate=2030-01-01&targetTime=10:00+AM")
                .contains("Description should not be empty"));
        assertTrue(get("SetTaskToCompletedAPIJSON" + auth + "&taskID=" + task.get("taskID")).contains("already completed"));
    }

    private String get(String call) throws Exception {
        try (InputStream in = new URL(backend.url() + call).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private String lead(String name) {
        Map<String, String> row = new HashMap<>();
        synchronized (backend.store) {
            row.put("orgID", me.orgID);
            row.put("outletID", me.outletID);
            row.put("owner", user);
            row.put("qualified", "yes");
            row.put("state", "open");
            row.put("customerID", backend.store.nextId("lead") + "00");
            row.put("customerName", name);
            backend.store.rows("leads").add(row);
        }
        return row.get("customerID");
    }

    /** A task for this user, due this many days from today, created by the signed-in admin. */
    private Map<String, String> task(String notes, Store.User to, int days, String status) {
        Map<String, String> t = new HashMap<>();
        synchronized (backend.store) {
            String date = backend.store.today().plusDays(days).toString();
            t.put("orgID", me.orgID);
            t.put("taskID", backend.store.nextId("task"));
            t.put("customerID", "");
            t.put("notes", notes);
            t.put("priority", "High");
            t.put("dueDate", date);
            t.put("dueTime", "10:00 AM");
            t.put("due", date + " 10:00");
            t.put("createdOn", backend.store.today() + " 09:00:00");
            t.put("createdBy", user);
            t.put("assignedTo", to.userName);
            t.put("status", status);
            t.put("completedOn", "Completed".equals(status) ? backend.store.today() + " 11:00:00" : "");
            backend.store.rows("tasks").add(t);
        }
        return t;
    }

    private static String text(Host host, String id) {
        return ((TextView) host.view(id)).getText().toString();
    }
}
