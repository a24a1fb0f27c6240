package co.melderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.location.LocationManager;
import android.widget.EditText;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import co.melderix.backend.Backend;
import co.melderix.backend.Calls;
import co.melderix.backend.Store;
import co.melderix.host.Host;
import co.melderix.location.LocationWorker;
import co.melderix.ui.activities.BranchManagementActivity;
import co.melderix.ui.activities.ChooseLandingPageActivity;
import co.melderix.ui.activities.EditUserInfo;
import co.melderix.ui.activities.GpsMapView;
import co.melderix.ui.activities.PCAppIntroActivity;
import co.melderix.ui.activities.SettingsNew;
import co.melderix.ui.activities.SignIn;
import co.melderix.ui.activities.SplashScreen;
import co.melderix.ui.activities.TeamManagement;
import co.melderix.ui.activities.UserLocationAddress;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 83-90: add, edit, disable and enable users; branches; location history and tracking; attendance. */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {

    private static final TimeZone ZONE = TimeZone.getDefault();
    private static int accounts;
    private final Backend backend = Host.backend();
    private final String tag = "t" + (++accounts) + "." + System.nanoTime();
    private final String admin = tag + "@example.com";

    /** An admin's account (signed up earlier), signed in on this device. */
    private Host admin() throws Exception {
        try (InputStream in = new URL(backend.url() + "RegistrationAPIJSON.php?name=Asha+Rao&phone=9876543210&email="
                + admin + "&organization=Rao+Traders&country=India&username=" + admin + "&password=secret123").openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"statusCode\":\"1\""));
        }
        return signIn(admin, "secret123");
    }

    /** A user of the admin's org and branch, made earlier. */
    private Store.User member(String name, boolean enabled) {
        Store.User a = backend.store.userByName(admin);
        Store.User u = backend.store.newUser(a.orgID);
        u.outletID = a.outletID;
        u.userName = tag + name.split(" ")[0].toLowerCase();
        u.password = "pass1234";
        u.displayName = name;
        u.email = u.userName + "@example.com";
        u.phone = "9876500009";
        u.privilegeID = "3";
        u.enabled = enabled;
        return u;
    }

    private static Host signIn(String user, String password) {
        Host host = new Host().launch(SplashScreen.class);
        if (host.activity() instanceof PCAppIntroActivity) host.click("Skip");
        return host.type("username", user).type("password", password).click("btn_login");
    }

    @Test
    public void addUserChecksTheFormThenTheNewUserSignsIn() throws Exception {
        Host host = admin().click("go_to_leads").menu("action_settings").click("user_management_tv").click("btn_submit");
        assertEquals("Please choose User Type", ShadowToast.getTextOfLatestToast());
        host.click("user_type").click("Normal User ( Executive )").click("branch_office").click("Rao Traders")
                .type("name", "Ravi Kumar").type("mobile", "9876500001").type("email", tag + "ravi@example.com")
                .type("user_id", tag + "ravi").type("password", "ravi1234").type("confirm_password", "ravi9999")
                .click("btn_submit");
        assertEquals("Password mismatched", String.valueOf(((EditText) host.view("password")).getError()));
        assertNull(backend.store.userByName(tag + "ravi"));

        List<String> calls = Calls.record(backend, "AddUserAPIJSON");
        host.type("confirm_password", "ravi1234").click("btn_submit");
        Calls.stop(backend);
        assertEquals(Collections.singletonList("POST AddUserAPIJSON"), calls); // the passwords go in the body
        assertEquals("User successfully added", ShadowToast.getTextOfLatestToast());
        assertEquals("3", backend.store.userByName(tag + "ravi").privilegeID);
        assertTrue(signIn(tag + "ravi", "ravi1234").activity() instanceof ChooseLandingPageActivity);
    }

    @Test
    public void createUserFromThePlusMenuSendsThePasswordsInTheBody() throws Exception {
        Host host = admin().click("go_to_leads").menu("action_plus").click("Create User");
        List<String> calls = Calls.record(backend, "AddUserAPIJSON");
        host.click("user_type").click("Normal User ( Executive )").click("branch_office").click("Rao Traders")
                .type("name", "Sunil Rao").type("mobile", "9876500002").type("email", tag + "sunil@example.com")
                .type("user_id", tag + "sunil").type("password", "sunil1234").type("confirm_password", "sunil1234")
                .click("btn_submit");
        Calls.stop(backend);
        assertEquals(Collections.singletonList("POST AddUserAPIJSON"), calls);
        assertEquals("3", backend.store.userByName(tag + "sunil").privilegeID);
    }

    @Test
    public void editUserChangesTheNameAndRefusesATakenEmail() throws Exception {
        admin();
        Store.User ravi = member("Ravi Kumar", true);
        Host host = new Host().launch(TeamManagement.class).click("Edit");
        host.click("userName").click("Ravi Kumar");
        host.click("proceed");
        assertTrue(host.activity() instanceof EditUserInfo);
        assertEquals("9876500009", ((EditText) host.view("mobile")).getText().toString());
        host.type("email", admin).click("proceed");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("is already registered"));
        host.type("name", "Ravi K Sharma").type("email", "ravi.sharma@example.com").click("proceed");
        assertEquals("Data Updated Successfully...", ShadowToast.getTextOfLatestToast());
        assertEquals("Ravi K Sharma", ravi.displayName);
        assertEquals("ravi.sharma@example.com", ravi.email);
    }

    @Test
    public void aDisabledUserCannotSignIn() throws Exception {
        admin();
        Store.User ravi = member("Ravi Kumar", true);
        member("Meena Shah", true);
        Host host = new Host().launch(TeamManagement.class).click("Disable");
        host.click("proceed");
        assertEquals("Please select a user..", ShadowToast.getTextOfLatestToast());
        host.click("userName").click("Ravi Kumar");
        host.click("proceed").dialog("positive");
        assertEquals("User disabled successfully..", ShadowToast.getTextOfLatestToast());
        assertFalse(ravi.enabled);
        Host ravis = signIn(ravi.userName, "pass1234");
        assertTrue(ravis.activity() instanceof SignIn);
        assertTrue(ravis.screen().contains("Your account has been disabled"));
    }

    @Test
    public void anEnabledUserSignsInAgain() throws Exception {
        admin();
        Store.User ravi = member("Ravi Kumar", false);
        Host host = new Host().launch(TeamManagement.class).click("Enable");
        host.click("userName").click("Ravi Kumar");
        host.click("proceed").dialog("positive");
        assertEquals("User enabled successfully..", ShadowToast.getTextOfLatestToast());
        assertTrue(ravi.enabled);
        assertTrue(signIn(ravi.userName, "pass1234").activity() instanceof ChooseLandingPageActivity);
    }

    @Test
    public void branchesAreListedAddedAndRenamed() throws Exception {
        Host host = admin().click("go_to_leads").menu("action_settings").click("branch_management_tv");
        assertTrue(host.activity() instanceof BranchManagementActivity);
        host.type("b_name", "North Zone").click("btn_submit").type("b_name", "South Zone").click("btn_submit");
        assertEquals("Branch Added Successfully...", ShadowToast.getTextOfLatestToast());
        host.type("b_name", "north zone").click("btn_submit");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("already exists"));
        assertTrue(host.screen().contains("North Zone") && host.screen().contains("South Zone"));
        host.click("imgEdit").type("amountEdit", "Head Office").click("update");
        assertEquals("Successfully Edited", ShadowToast.getTextOfLatestToast());
        assertTrue(host.screen().contains("Head Office"));
        assertEquals(3, outlets(backend.store.userByName(admin).orgID));
    }

    @Test
    public void trackingOnSavesTheDevicesLocation() throws Exception {
        admin();
        Host host = new Host().launch(SettingsNew.class).location(12.9716, 77.5946).click("switchTrackLocation");
        assertEquals("Location Tracking is turned ON", ShadowToast.getTextOfLatestToast());
        assertEquals("12.9716", saved(admin).get("latitude"));
        assertEquals("77.5946", saved(admin).get("longitude"));
        host.click("switchTrackLocation");
        assertEquals("Location Tracking has been turned OFF", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationHistoryListsAUsersPlacesInATimeRange() throws Exception {
        admin();
        Store.User ravi = member("Ravi Kumar", true);
        String day = backend.store.today() + " ";
        place(ravi, day + "09:15:00", "12.9716");
        place(ravi, day + "11:40:00", "12.9352");
        place(ravi, day + "18:05:00", "13.0108");
        place(member("Meena Shah", true), day + "10:00:00", "12.9000");
        Host host = new Host().launch(GpsMapView.class).click("viewmap_address");
        assertEquals("Please choose Person", ShadowToast.getTextOfLatestToast());
        host.click("selectuser").click("Ravi Kumar").click("fromDate").dialog("positive").click("fromTime");
        ((TimePickerDialog) host.currentDialog()).updateTime(9, 0);
        host.dialog("positive").click("toTime");
        ((TimePickerDialog) host.currentDialog()).updateTime(12, 0);
        host.dialog("positive").click("viewmap_address");
        assertTrue(host.activity() instanceof UserLocationAddress);
        assertTrue(host.screen().contains("Total Locations Captured: 2"));
        assertTrue(host.screen().contains("Location Details for: Ravi Kumar"));
    }

    @Test
    public void attendanceMarksTheDayAndTheLocationWorkerPostsTheLocation() throws Exception {
        deviceHour(9);
        Host host = admin().click("go_to_leads").drawer("Attendance").click("btn_attn_start").dialog("negative");
        assertEquals("Successfully marked Start of the day", ShadowToast.getTextOfLatestToast());
        Map<String, String> today = backend.store.rows("attendance").get(backend.store.rows("attendance").size() - 1);
        assertEquals(admin, today.get("userName"));
        host.location(12.9716, 77.5946).click("switchTrackLocation"); // the periodic LocationWorker runs at once, then every 20 minutes
        WorkInfo worker = WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork("PC_BACKGROUND_LocationUpdate").get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, worker.getState());
        assertTrue(worker.getTags().contains(LocationWorker.class.getName()));
        assertEquals("12.9716", saved(admin).get("latitude"));
        host.click("btn_attn_end");
        assertEquals("Successfully marked End of the work day", ShadowToast.getTextOfLatestToast());
        assertFalse(today.get("logout").isEmpty());
        assertTrue(host.screen().contains(backend.store.today().toString()));
    }

    @Test
    public void theLocationWorkerPostsOnlyBefore8pmWithLocationAndDataOn() throws Exception {
        deviceHour(21);
        Host host = admin().location(12.9716, 77.5946);
        WorkManager work = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        locationWorker(work, host);
        assertNull(saved(admin));
        deviceHour(9);
        locationWorker(work, host.offline(true));
        assertNull(saved(admin));
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locationWorker(work, host.offline(false));
        assertNull(saved(admin));
        locationWorker(work, host.location(12.9352, 77.6245));
        assertEquals("12.9352", saved(admin).get("latitude"));
    }

    /** One run of the LocationWorker, as WorkManager starts it. */
    private static void locationWorker(WorkManager work, Host host) {
        work.enqueue(OneTimeWorkRequest.from(LocationWorker.class));
        host.settle(); // the worker is started from the main thread
    }

    /** The device's clock shows this hour: its time zone is moved so (and put back after the test). */
    private static void deviceHour(int hour) {
        int offset = Math.floorMod(hour - LocalTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
    }

    @After
    public void restoreTheZone() {
        TimeZone.setDefault(ZONE);
    }

    /** The last location stored for a user, or null. */
    private Map<String, String> saved(String userName) {
        Map<String, String> last = null;
        for (Map<String, String> l : backend.store.rows("locations")) {
            last = userName.equals(l.get("userName")) ? l : last;
        }
        return last;
    }

    private void place(Store.User u, String time, String latitude) {
        Map<String, String> row = new HashMap<>();
        row.put("orgID", u.orgID);
        row.put("userName", u.userName);
        row.put("latitude", latitude);
        row.put("longitude", "77.5946");
        row.put("time", time);
        backend.store.rows("locations").add(row);
    }

    private int outlets(String orgID) {
        int n = 0;
        for (Map<String, String> o : backend.store.rows("outlets")) {
            n += orgID.equals(o.get("orgID")) ? 1 : 0;
        }
        return n;
    }
}
