package co.melderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import co.melderix.backend.Backend;
import co.melderix.backend.Store;
import co.melderix.host.Host;
import co.melderix.host.HostWebView;
import co.melderix.ui.activities.AssignAllLeads;
import co.melderix.ui.activities.AttachedFilesList;
import co.melderix.ui.activities.DealsHistory;
import co.melderix.ui.activities.HistoryActivity;
import co.melderix.ui.activities.ImportContactActivity;
import co.melderix.ui.activities.LeadsNearMeActivity;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.activities.MapsActivity;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16 and 22-33: import, star, starred list, delete and restore, history, reassign, contacts, map, directions, files, leads near me. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class LeadCareJobsTest {

    private final TestAccount account = new TestAccount("care");
    private final Backend backend = account.backend;
    private final String user = account.user;

    /** Signs up over HTTP (a paid account), signs in through the app and opens the leads. */
    private Host signIn() throws Exception {
        account.signIn();
        return new Host().launch(MainActivity.class);
    }

    /** A lead made over HTTP with these extra parameters; its customerID. */
    private String lead(String name, String extra) throws Exception {
        return account.lead("CreateCustomerEnquiryAPIJSON", name, "&nextFollowupDate=" + LocalDate.now() + extra);
    }

    private Map<String, String> stored(String customerID) {
        for (Map<String, String> l : backend.store.rows("leads")) {
            if (customerID.equals(l.get("customerID"))) return l;
        }
        return null;
    }

    private Store.User colleague(String name) {
        Store.User me = backend.store.userByName(user);
        Store.User u = backend.store.newUser(me.orgID);
        u.outletID = me.outletID;
        u.userName = name.toLowerCase().replace(' ', '.') + "." + System.nanoTime();
        u.displayName = name;
        u.password = "pass1234";
        u.privilegeID = "3";
        u.enabled = true;
        return u;
    }

    @Test
    public void importMarksContactsAlreadyLeadsAndImportsTheChosen() throws Exception {
        Host host = signIn();
        lead("Ravi Kumar", "&phone1=9845011111");
        host.contact("Ravi Kumar", "98450 11111").contact("Meena Iyer", "9845022222").contact("Sunil Rao", "9845033333");
        host.click("deal_today_tab").click("fab_button_label").click("layoutFabContacts");
        assertTrue(host.activity() instanceof ImportContactActivity);
        assertEquals(View.GONE, host.view("fab").getVisibility()); // shown once a contact is chosen
        host.click("Meena Iyer").click("fab");
        assertEquals("Contacts successfully imported", ShadowToast.getTextOfLatestToast());
        backend.store.userByName(user).enabled = false;
        host.click("Sunil Rao").click("fab");
        assertEquals("Your session is not valid. Please sign in again.", ShadowToast.getTextOfLatestToast());
        int meena = 0, ravi = 0;
        for (Map<String, String> l : backend.store.rows("leads")) {
            if (user.equals(l.get("owner")) && "Meena Iyer".equals(l.get("customerName"))) meena++;
            if (user.equals(l.get("owner")) && "Ravi Kumar".equals(l.get("customerName"))) ravi++;
        }
        assertEquals(1, meena);
        assertEquals(1, ravi);
    }

    @Test
    public void starAndUnstarALead() throws Exception {
        Host host = signIn();
        String id = lead("Ravi Kumar", "&phone1=9845011111");
        host.click("pipeline_tab").click("stared");
        assertEquals("Lead successfully Starred", ShadowToast.getTextOfLatestToast());
        assertEquals("yes", stored(id).get("starred"));
        host.click("stared");
        assertEquals("Lead successfully UnStarred", ShadowToast.getTextOfLatestToast());
        assertEquals("no", stored(id).get("starred"));
    }

    @Test
    public void starredLeadsTab() throws Exception {
        Host host = signIn();
        lead("Ravi Kumar", "&phone1=9845011111");
        lead("Meena Iyer", "&phone1=9845022222");
        host.click("pipeline_tab").click("stared").click("starred_tab");
        String screen = host.screen();
        assertTrue(screen, screen.contains("Showing 1 of 1") && screen.contains("1. Meena Iyer") && !screen.contains("Ravi Kumar"));
    }

    @Test
    public void theStarredTabOffersSortOnceALeadIsStarred() throws Exception {
        Host host = signIn();
        String id = lead("Ravi Kumar", "&phone1=9845011111");
        host.click("starred_tab");
        assertFalse(host.view("sortBy").isShown());
        stored(id).put("starred", "yes");
        host.drawer("Deals History").back();
        assertTrue(host.screen(), host.view("sortBy").isShown() && host.view("filter").isShown());
    }

    @Test
    public void deleteThenRestoreFromTheDeletedDeals() throws Exception {
        Host host = signIn();
        lead("Meena Iyer", "&phone1=9845022222&dealSize=700");
        String id = lead("Ravi Kumar", "&phone1=9845011111&dealSize=1500");
        host.click("pipeline_tab").click("more").popup("Delete").dialog("positive");
        assertEquals("deleted", stored(id).get("state"));
        host.drawer("Deals History").click("Deleted");
        assertTrue(host.activity() instanceof DealsHistory);
        String screen = host.screen();
        assertTrue(screen, screen.contains("Ravi Kumar") && !screen.contains("Meena Iyer"));
        assertTrue(screen, screen.contains("Deal Amount : 1500") && screen.contains("Deleted On : " + LocalDate.now()));
        host.click("restore").dialog("positive");
        assertEquals("open", stored(id).get("state"));
        assertFalse(host.screen().contains("Deal Amount : 1500"));
    }

    @Test
    public void historyOfADeletedLead() throws Exception {
        Host host = signIn();
        String id = lead("Ravi Kumar", "&phone1=9845011111&dealSize=1500");
        host.click("pipeline_tab").click("more").popup("Delete").dialog("positive");
        host.drawer("Deals History").click("Deleted").click("mainLayout");
        assertTrue(host.activity() instanceof HistoryActivity);
        String screen = host.screen();
        assertTrue(screen, screen.contains("Lead deleted") && screen.contains("Lead created"));
    }

    @Test
    public void reassignOneLead() throws Exception {
        Host host = signIn();
        Store.User ravi = colleague("Ravi Menon");
        String id = lead("Meena Iyer", "&phone1=9845022222");
        host.click("pipeline_tab").click("more").popup("Reassign").click("Ravi Menon");
        assertEquals(ravi.userName, stored(id).get("owner"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("assigned to Ravi Menon"));
    }

    @Test
    public void reassignAllLeadsOfOneUserToAnother() throws Exception {
        Host host = signIn();
        Store.User ravi = colleague("Ravi Menon");
        String a = lead("Meena Iyer", "&phone1=9845022222"), b = lead("Sunil Rao", "&phone1=9845033333");
        host.drawer("Reassign Leads");
        assertTrue(host.activity() instanceof AssignAllLeads);
        host.click("assignUser");
        assertEquals("Please select From User", ShadowToast.getTextOfLatestToast());
        host.click("fromuser").click("Asha Rao").click("touser").click("Asha Rao").click("assignUser");
        assertEquals("Please select different user...", ShadowToast.getTextOfLatestToast());
        host.click("touser").click("Ravi Menon").click("assignUser").dialog("positive");
        assertEquals("Reassigned Successfully..", ShadowToast.getTextOfLatestToast());
        assertEquals(ravi.userName, stored(a).get("owner"));
        assertEquals(ravi.userName, stored(b).get("owner"));
    }

    @Test
    public void contactsDirectoryListsOpenWonAndLost() throws Exception {
        Host host = signIn();
        lead("Meena Iyer", "&phone1=9845022222");
        stored(lead("Sunil Rao", "&phone1=9845033333")).put("state", "won");
        host.drawer("Contacts");
        String screen = host.screen();
        assertTrue(screen, screen.contains("Meena Iyer") && screen.contains("Sunil Rao"));
    }

    @Test
    public void pipelineOnAMapAndDirections() throws Exception {
        Host host = signIn();
        lead("Meena Iyer", "&phone1=9845022222&address=" + URLEncoder.encode("MG Road, Bengaluru", "UTF-8") + "&latitude=12.97&longitude=77.60");
        host.click("pipeline_tab").click("more").popup("Directions");
        assertEquals("google.navigation:q=12.97,77.6&mode=d", host.outside.get(host.outside.size() - 1).getData().toString());
        host.drawer("Dashboard").menu("action_map");
        assertTrue(host.activity() instanceof MapsActivity);
        assertNotNull(((MapsActivity) host.activity()).getIntent().getStringArrayListExtra("addressMaps"));
    }

    @Test
    public void theMapGetsEachAddressOnceAfterReturnsToTheOpenTab() throws Exception {
        Host host = signIn();
        lead("Meena Iyer", "&address=" + URLEncoder.encode("MG Road, Bengaluru", "UTF-8") + "&latitude=12.97&longitude=77.60");
        lead("Sunil Rao", "&address=Mysuru&latitude=12.30&longitude=76.64");
        lead("Ravi Kumar", "");
        host.click("pipeline_tab").click("more").popup("Lead Profile").back().click("more").popup("Lead Profile").back();
        host.drawer("Dashboard").menu("action_map");
        assertEquals(2, ((MapsActivity) host.activity()).getIntent().getStringArrayListExtra("addressMaps").size());
    }

    @Test
    public void attachmentsUploadRenameDelete() throws Exception {
        Host host = signIn();
        String id = lead("Meena Iyer", "&phone1=9845022222");
        host.click("pipeline_tab").click("filesList");
        assertTrue(host.activity() instanceof AttachedFilesList);
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "quote.txt");
        Files.write(f.toPath(), "price list".getBytes(StandardCharsets.UTF_8));
        host.click("btn_upload_file");
        Intent pick = host.outside.get(host.outside.size() - 1);
        shadowOf(host.activity()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        for (int i = 0; i < 50 && !host.screen().contains("quote.txt"); i++) host.settle();
        assertEquals("1", stored(id).get("files"));
        host.click("quote.txt").click("Rename");
        rename(host, "").dialog("positive");
        assertEquals("Please enter a file name", ShadowToast.getTextOfLatestToast());
        host.click("quote.txt").click("Rename");
        rename(host, "prices.txt").dialog("positive");
        assertTrue(host.screen().contains("prices.txt") && !host.screen().contains("quote.txt"));
        host.click("prices.txt").click("Delete").dialog("positive");
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("0", stored(id).get("files"));
    }

    /** Types the new name into the rename dialog's only field. */
    private static Host rename(Host host, String name) {
        View v = host.currentDialog().getWindow().getDecorView();
        while (!(v instanceof EditText)) v = ((ViewGroup) v).getFocusedChild();
        ((EditText) v).setText(name);
        return host;
    }

    @Test
    public void leadsNearMeAreSortedByDistance() throws Exception {
        Host host = signIn();
        lead("Far Lead", "&phone1=9845022222&address=Mysuru&latitude=12.30&longitude=76.64");
        lead("Near Lead", "&phone1=9845033333&address=Indiranagar&latitude=12.97&longitude=77.64");
        host.location(12.97, 77.60).drawer("Leads Near Me");
        assertTrue(host.activity() instanceof LeadsNearMeActivity);
        String screen = host.screen();
        assertTrue(screen, screen.indexOf("Near Lead") >= 0 && screen.indexOf("Near Lead") < screen.indexOf("Far Lead"));
    }

    @Test
    public void theBackendRefusesWhatTheRulesForbid() throws Exception {
        signIn();
        String id = lead("Meena Iyer", "&phone1=9845022222");
        assertTrue(account.get("RestoreDeletedCustomerAPIJSON.php?" + account.key() + "&customerID=" + id).contains("not among the deleted"));
        assertTrue(account.get("DeleteCustomerAPIJSON.php?" + account.key() + "&customerID=" + id).contains("\"statusCode\":\"1\""));
        assertTrue(account.get("DeleteCustomerAPIJSON.php?" + account.key() + "&customerID=" + id).contains("already deleted"));
        assertTrue(account.get("GetNearbyLeadsAPIJSON.php?" + account.key() + "&latitude=&longitude=").contains("location is not known"));
        assertTrue(account.get("ReassignAllLeadsAPIJSON.php?" + account.key() + "&fromUserID=" + URLEncoder.encode(user, "UTF-8")
                + "&toUserID=nobody").contains("choose both users"));
        assertTrue(account.get("deleteFileAPIJSON.php?" + account.key() + "&customerID=" + id + "&fileID=999").contains("No such file"));
    }
}
