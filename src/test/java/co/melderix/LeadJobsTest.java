package co.melderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import co.melderix.activities.DealsOnlyTimeline;
import co.melderix.backend.Backend;
import co.melderix.host.Host;
import co.melderix.host.HostGeocoder;
import co.melderix.host.HostWebView;
import co.melderix.ui.activities.AddMoreFieldsActivity;
import co.melderix.ui.activities.EditLeadWithSelectedFields;
import co.melderix.ui.activities.LeadProfileNew;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.activities.SplashScreen;
import co.melderix.ui.fragments.PipeLineFragment;
import co.melderix.models.CustomerInfo;
import co.melderix.utils.DataSaverHelper.PipelineFragmentDataSaver;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10, 13, 14, 17, 19, 20, 21: dashboard, pipeline, create, edit, profile, timeline and search of qualified leads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class LeadJobsTest {

    private static int accounts;
    private final Backend backend = Host.backend();
    private final String user = "lead" + (++accounts) + "." + System.nanoTime() + "@example.com";

    /** A new account signed up through the app: it lands on the dashboard. */
    private Host signUp() {
        Host host = new Host().launch(SplashScreen.class).click("Skip").click("btn_sign_up")
                .type("name", "Asha Rao").type("mobile", "9876543210").type("email", user)
                .type("password", "secret123").type("company_name", "Rao Traders")
                .click("country").click("Albania").click("cb_terms").click("btn_sign_up");
        assertTrue(host.activity() instanceof MainActivity);
        return host;
    }

    private static Host create(Host host, String name, String phone, String amount, String date) {
        return host.menu("action_plus").click("Create Lead").type("custname", name).type("phone", phone)
                .type("dealsize", amount).type("followup_date", date).click("button_save");
    }

    private Map<String, String> stored(String name) {
        for (Map<String, String> l : backend.store.rows("leads")) {
            if (name.equals(l.get("customerName")) && user.equals(l.get("owner"))) return l;
        }
        return null;
    }

    @Test
    public void createdLeadsShowInThePipelineAndTodaysList() {
        Host host = signUp().menu("action_plus").click("Create Lead").click("button_save");
        assertEquals("Please enter lead name", ShadowToast.getTextOfLatestToast());
        create(host, "Ravi Kumar", "9811122233", "1500", LocalDate.now().toString());
        assertTrue(host.screen().contains("1. Ravi Kumar"));
        create(host, "Meera Shah", "9822233344", "2500", LocalDate.now().plusDays(7).toString());
        String screen = host.screen();
        assertTrue(screen, screen.contains("Showing 2 of 2") && screen.contains("1. Meera Shah") && screen.contains("USD 4000"));
        host.click("deal_today_tab");
        assertTrue(host.screen().contains("Ravi Kumar"));
        assertTrue(!host.screen().contains("Meera Shah"));
        assertEquals("2500", stored("Meera Shah").get("dealAmount"));
    }

    @Test
    public void createdLeadKeepsTheDealAmountAndOrganizationTypedOnScreen() {
        Host host = signUp().menu("action_plus").click("Create Lead").type("custname", "Kiran Deshpande")
                .type("phone", "9833344455");
        host.type(field(host.activity().getWindow().getDecorView(), "Deal amount"), "2300")
                .type(field(host.activity().getWindow().getDecorView(), "Organization"), "Deshpande Foods")
                .type("followup_date", LocalDate.now().toString()).click("button_save");
        assertEquals("2300", stored("Kiran Deshpande").get("dealAmount"));
        assertEquals("Deshpande Foods", stored("Kiran Deshpande").get("customerOrganization"));
    }

    /** The id name of the first field on screen with that hint, where a user finds it. */
    private static String field(View v, String hint) {
        if (!v.isShown()) return null;
        if (v instanceof EditText) {
            CharSequence h = ((EditText) v).getHint();
            for (View p = v; h == null && p.getParent() instanceof View; p = (View) p.getParent()) {
                if (p.getParent() instanceof TextInputLayout) h = ((TextInputLayout) p.getParent()).getHint();
            }
            if (h != null && hint.contentEquals(h)) return v.getResources().getResourceEntryName(v.getId());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String found = field(((ViewGroup) v).getChildAt(i), hint);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void dashboardShowsTheMonthsAndTheTabCounts() {
        Host host = signUp();
        create(host, "Ravi Kumar", "9811122233", "1500", LocalDate.now().toString());
        host.drawer("Dashboard");
        assertTrue(host.screen().contains("Monthly Target"));
        assertEquals("1", ((android.widget.TextView) host.view("todays_count")).getText().toString());
        assertEquals("1", ((android.widget.TextView) host.view("pipeline_count")).getText().toString());
    }

    @Test
    public void monthlyTargetChecksItsValueThenShowsOnTheDashboard() {
        Host host = signUp().click("edit_monthly_target").type("et_body", "lots").dialog("positive");
        assertEquals("Please enter valid value", ShadowToast.getTextOfLatestToast());
        host.type("et_body", "50000").dialog("positive");
        assertTrue(host.screen().contains("Monthly Target - USD 50"));
    }

    @Test
    public void dealDetailsChangeTheStageAndTheFollowupType() {
        Host host = signUp();
        create(host, "Ravi Kumar", "9811122233", "1500", LocalDate.now().toString());
        host.click("1. Ravi Kumar").click("ll_change_deal_stage").click("Negotiation");
        assertEquals("Negotiation", stored("Ravi Kumar").get("subStatus"));
        host.click("ll_change_activity_type").click("Meeting");
        assertEquals("Meeting", stored("Ravi Kumar").get("followupType"));
        assertTrue(host.screen(), host.screen().contains("Follow-up type changed to Meeting"));
    }

    @Test
    public void theCreateFormShowsTheChosenFields() {
        Host host = signUp().menu("action_plus").click("Create Lead").click("tv_add_fields");
        assertTrue(host.activity() instanceof AddMoreFieldsActivity);
        host.click("switch_attr_value13").click("button_save");
        assertTrue(host.activity() instanceof MainActivity);
        assertEquals("NO", backend.store.rows("selectedFields").get(backend.store.rows("selectedFields").size() - 1).get("jobTitle"));
        assertEquals(View.GONE, host.menu("action_plus").click("Create Lead").view("til_jobtitle").getVisibility());
        assertTrue(host.click("customer_group").screen().contains("Choose a Customer Group"));
    }

    @Test
    public void aWonCustomerGetsANewDeal() {
        Host host = signUp();
        create(host, "Ravi Kumar", "9811122233", "1500", LocalDate.now().toString());
        stored("Ravi Kumar").put("state", "won");
        host.click("deal_missed_tab").click("ll_comm").click("ll_new_deal");
        assertTrue(host.activity() instanceof EditLeadWithSelectedFields);
        host.type("dealsize", "900").click("button_save");
        assertFalse(host.activity() instanceof EditLeadWithSelectedFields);
        int deals = 0;
        for (Map<String, String> l : backend.store.rows("leads")) {
            if ("Ravi Kumar".equals(l.get("customerName")) && user.equals(l.get("owner")) && "open".equals(l.get("state")) && "900".equals(l.get("dealAmount"))) deals++;
        }
        assertEquals(1, deals);
    }

    @Test
    public void theTutorLeadsToSettings() {
        Host host = signUp().click("btn_next");
        assertTrue(host.screen(), host.screen().contains("[Monthly target], Save"));
    }

    @Test
    public void searchFindsLeadsByNameOrPhone() {
        Host host = signUp();
        create(host, "Ravi Kumar", "9811122233", "1500", LocalDate.now().toString());
        create(host, "Meera Shah", "9822233344", "2500", LocalDate.now().toString());
        host.drawer("Dashboard").menu("action_search").type("search_src_text", "Meera");
        assertTrue(host.screen().contains("Meera Shah") && !host.screen().contains("Ravi Kumar"));
        host.type("search_src_text", "98111");
        assertTrue(host.screen().contains("Ravi Kumar") && !host.screen().contains("Meera Shah"));
        host.type("search_src_text", "Zzzz");
        assertTrue(host.screen(), host.screen().contains("0 Found") && !host.screen().contains("Ravi Kumar"));
    }

    @Test
    public void profileTimelineAndEditFromTheRowMenu() throws Exception {
        Host host = signUp();
        create(host, "Ravi Kumar", "9811122233", "1500", LocalDate.now().toString());
        host.click("more").popup("Lead Profile");
        assertTrue(host.activity() instanceof LeadProfileNew);
        assertTrue(host.screen().contains("Ravi Kumar"));
        host.back();
        host.click("more").popup("Timeline");
        assertTrue(host.activity() instanceof DealsOnlyTimeline);
        assertTrue(host.screen().contains("Lead created"));
        host.back();
        host.click("more").popup("Edit Lead");
        assertTrue(host.activity() instanceof EditLeadWithSelectedFields);
        host.type("cust_name", "Ravi K Sharma").click("button_save");
        assertEquals("Ravi K Sharma", stored("Ravi K Sharma").get("customerName"));
    }

    /** A lead made over HTTP for the signed-in account, with extra request parameters (k=v&...). */
    private String lead(String name, String amount, String extra) throws Exception {
        String key = null;
        for (Map.Entry<String, co.melderix.backend.Store.User> e : backend.store.sessions.entrySet()) {
            if (e.getValue().userName.equals(user)) key = e.getKey();
        }
        String url = backend.url() + "CreateCustomerEnquiryAPIJSON.php?username=" + java.net.URLEncoder.encode(user, "UTF-8")
                + "&apiKey=" + key + "&custName=" + java.net.URLEncoder.encode(name, "UTF-8") + "&phone1=98" + (10000000 + name.hashCode() % 9000000)
                + "&dealSize=" + amount + "&nextFollowupDate=" + backend.store.today() + "&nextFollowupTime=10:30&" + extra;
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            String answer = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(answer, answer.contains("\"statusCode\":\"1\""));
            return answer;
        }
    }

    @Test
    public void pipelineLoadsTheNextPageOnScrollAndSortsLocally() throws Exception {
        signUp();
        for (int i = 1; i <= 24; i++) lead("Lead " + (char) ('A' + i % 26) + i, String.valueOf(100 * i), "");
        Field pageSize = PipeLineFragment.class.getDeclaredField("LAST_LOADED_UPTO_FOR_NORMAL");
        pageSize.setAccessible(true);
        pageSize.set(null, 10); // the first page's size; each later page asks for 50 more
        Host host = new Host().launch(MainActivity.class).click("pipeline_tab");
        RecyclerView rv = (RecyclerView) host.view("recycler_view");
        assertTrue(host.screen(), host.screen().contains("Showing 10 of 24"));
        rv.scrollToPosition(9);
        host.settle();
        assertTrue(host.screen(), host.screen().contains("Showing 20 of 24"));
        rv.scrollToPosition(19);
        host.settle();
        assertTrue(host.screen(), host.screen().contains("Showing 24 of 24"));
        Set<String> names = new HashSet<>();
        for (CustomerInfo c : PipelineFragmentDataSaver.getInstance().getPipeLineData()) names.add(c.getCustomerName());
        assertEquals(24, names.size());
        host.click("sortBy").click("Deal Amount - 9 to 1");
        rv.scrollToPosition(0);
        host.settle();
        assertTrue(host.screen(), host.screen().contains("1. Lead Y24"));
        host.click("sortBy").click("Lead Name - A to Z");
        assertEquals("Lead B1", PipelineFragmentDataSaver.getInstance().getPipeLineData().get(0).getCustomerName());
    }

    @Test
    public void pipelineFiltersByInterestProbabilityAndAmount() throws Exception {
        signUp();
        lead("Hot Big", "5000", "leadInterest=HOT&probabilityPercentage=80");
        lead("Hot Small", "300", "leadInterest=HOT&probabilityPercentage=70");
        lead("Cold Small", "200", "leadInterest=COLD&probabilityPercentage=10");
        lead("Unrated", "1200", "");
        Host host = new Host().launch(MainActivity.class).click("pipeline_tab").click("filter");
        tap(host, "doFilter");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please select any filter criteria"));
        tap(host, "relleadint").click("HOT");
        ((EditText) sheet().findViewById(id("min_probability"))).setText("75");
        String screen = tap(host, "doFilter").screen();
        assertTrue(screen, screen.contains("Showing 1 of 1") && screen.contains("1. Hot Big"));
        tap(host.click("filter"), "relleadint").click("NOT SET");
        ((EditText) sheet().findViewById(id("min_probability"))).setText("");
        screen = tap(host, "doFilter").screen();
        assertTrue(screen, screen.contains("Showing 1 of 1") && screen.contains("1. Unrated"));
        screen = tap(host.click("filter"), "dialog_tick_id").screen(); // Reset: the filter stays until then
        assertTrue(screen, screen.contains("Showing 4 of 4"));
    }

    /** Clicks a view of the filter sheet. */
    private static Host tap(Host host, String idName) {
        sheet().findViewById(id(idName)).performClick();
        host.settle();
        return host;
    }

    @Test
    public void createLeadFromThePhoneBook() throws Exception {
        Host host = signUp().contact("Sunita Rao", "9845011111").contact("Arjun Mehta", "9845022222");
        host.menu("action_plus").click("Create Lead").click("contact_picker").pick("Sunita Rao");
        assertEquals("Sunita Rao", ((EditText) host.view("custname")).getText().toString());
        host.type("followup_date", LocalDate.now().toString()).click("button_save");
        assertEquals("9845011111", stored("Sunita Rao").get("customerPhone1").replace(" ", ""));
    }

    @Test
    @Config(shadows = {HostWebView.class, HostGeocoder.class})
    public void createLeadSuggestsTagsAndTakesAPlaceAndAReminderTime() throws Exception {
        Host host = signUp();
        lead("Old Lead", "100", "tags=Premium,Export&products=Solar+Panel");
        host.menu("action_plus").click("Create Lead");
        AutoCompleteTextView tags = (AutoCompleteTextView) host.view("tags2");
        tags.setText("Pre");
        tags.setSelection(3);
        tags.append("m"); // typed at the cursor: the tag being typed is looked up
        host.settle();
        assertEquals("Premium", String.valueOf(tags.getAdapter().getItem(0)));
        AutoCompleteTextView products = (AutoCompleteTextView) host.view("tags_products");
        products.setText("Sola");
        products.setSelection(4);
        products.append("r"); // a product named on an earlier lead
        host.settle();
        assertEquals("Solar Panel", String.valueOf(products.getAdapter().getItem(0)));
        host.click("reminder_time").click("1 hour before");
        host.click("choose_from_map").type("et_lead_address", "MG Road, Bengaluru").click("btn_choose_location");
        assertEquals("Tap the map or enter an address that can be found", ShadowToast.getTextOfLatestToast());
        host.place("MG Road, Bengaluru", 12.9716, 77.5946).click("btn_choose_location");
        assertTrue(host.screen(), host.activity() instanceof MainActivity);
        create(host, "Kiran Das", "9833344455", "700", LocalDate.now().toString());
        Map<String, String> kiran = stored("Kiran Das");
        assertEquals("MG Road, Bengaluru|12.9716|77.5946", kiran.get("address") + "|" + kiran.get("latitude") + "|" + kiran.get("longitude"));
        assertTrue(kiran.toString(), kiran.get("reminderBefore").length() > 0);
    }

    @Test
    @Config(shadows = {HostWebView.class, HostGeocoder.class})
    public void aLeadSavedWithoutAPlaceHasNone() {
        Host host = signUp().menu("action_plus").click("Create Lead").click("choose_from_map");
        host.place("MG Road, Bengaluru", 12.9716, 77.5946).type("et_lead_address", "MG Road, Bengaluru").click("btn_choose_location");
        create(host, "Kiran Das", "9833344455", "700", LocalDate.now().toString());
        create(host, "Lata Sen", "9844455566", "300", LocalDate.now().toString());
        assertEquals("12.9716", stored("Kiran Das").get("latitude"));
        assertNull(stored("Lata Sen").get("latitude"));
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "co.melderix");
    }

    /** The filter sheet on screen (a progress dialog may have come and gone after it). */
    private static Dialog sheet() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i) instanceof BottomSheetDialog) return shown.get(i);
        }
        throw new IllegalStateException("no filter sheet");
    }
}
