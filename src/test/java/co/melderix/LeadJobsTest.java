package co.melderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import co.melderix.activities.DealsOnlyTimeline;
import co.melderix.backend.Backend;
import co.melderix.host.Host;
import co.melderix.host.HostWebView;
import co.melderix.ui.activities.AddMoreFieldsActivity;
import co.melderix.ui.activities.EditLeadWithSelectedFields;
import co.melderix.ui.activities.LeadProfileNew;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.activities.SplashScreen;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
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
    }

    @Test
    public void aWonCustomerGetsANewDeal() {
        Host host = signUp();
        create(host, "Ravi Kumar", "9811122233", "1500", LocalDate.now().toString());
        stored("Ravi Kumar").put("state", "won");
        host.click("deal_missed_tab").click("ll_comm").click("ll_new_deal");
        assertTrue(host.activity() instanceof EditLeadWithSelectedFields);
        host.type("dealsize", "900").click("button_save");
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
    }

    @Test
    public void profileTimelineAndEditFromTheRowMenu() throws Exception {
        Host host = signUp();
        create(host, "Ravi Kumar", "9811122233", "1500", LocalDate.now().toString());
        popup(host.click("more"), "Lead Profile");
        assertTrue(host.activity() instanceof LeadProfileNew);
        assertTrue(host.screen().contains("Ravi Kumar"));
        host.back();
        popup(host.click("more"), "Timeline");
        assertTrue(host.activity() instanceof DealsOnlyTimeline);
        assertTrue(host.screen().contains("Lead created"));
        host.back();
        popup(host.click("more"), "Edit Lead");
        assertTrue(host.activity() instanceof EditLeadWithSelectedFields);
        host.type("cust_name", "Ravi K Sharma").click("button_save");
        assertEquals("Ravi K Sharma", stored("Ravi K Sharma").get("customerName"));
    }

    /** Picks an item of the popup menu on screen (it lives in its own window). */
    @SuppressWarnings("unchecked")
    private static void popup(Host host, String title) throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global);
        ListView list = listIn(roots.get(roots.size() - 1));
        for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
            if (title.equals(String.valueOf(list.getAdapter().getItem(pos)))) {
                list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
            }
        }
        host.settle();
    }

    private static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = listIn(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }
}
