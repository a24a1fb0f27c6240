package co.melderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import co.melderix.backend.Backend;
import co.melderix.backend.Payments;
import co.melderix.host.Host;
import co.melderix.host.HostWebView;
import co.melderix.ui.activities.ChooseLandingPageActivity;
import co.melderix.ui.activities.DealStagesActivity;
import co.melderix.ui.activities.LostActivity;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.activities.PCAppIntroActivity;
import co.melderix.ui.activities.SplashScreen;
import co.melderix.ui.activities.WonActivity;
import co.melderix.ui.activities.WonDealsListActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 43-50 and 52: won and lost deals, their lists and amounts, deal stages, deals history. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class DealsJobsTest {

    private static int accounts;
    private final Backend backend = Host.backend();
    private final String user = "deals" + (++accounts) + "." + System.nanoTime() + "@example.com";
    private JsonObject session;

    /** An account signed up over HTTP (as an earlier install would), paid by the test. */
    private void account() throws Exception {
        String enc = URLEncoder.encode(user, "UTF-8");
        session = call("RegistrationAPIJSON", "name=Ravi+Kumar&phone=9876543210&email=" + enc
                + "&organization=Kumar+Deals&country=India&username=" + enc + "&password=secret123").getAsJsonObject("userInfo");
        Payments.markPaid(backend.store, session.get("orgID").getAsString());
    }

    private JsonObject call(String name, String query) throws Exception {
        try (InputStream in = new URL(backend.url() + name + ".php?" + query).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A secured call as the account's user. */
    private JsonObject api(String name, String query) throws Exception {
        StringBuilder q = new StringBuilder("username=" + URLEncoder.encode(user, "UTF-8"));
        for (String k : new String[]{"orgID", "outletID", "apiKey", "privilegeID"}) q.append('&').append(k).append('=').append(session.get(k).getAsString());
        return call(name, q + "&" + query);
    }

    /** A lead created through the backend's create endpoint; returns its customerID. */
    private String lead(String name, String amount) throws Exception {
        return api("CreateCustomerEnquiryAPIJSON", "custName=" + URLEncoder.encode(name, "UTF-8") + "&dealSize=" + amount
                + "&phone1=98765" + (10000 + accounts * 100 + (int) (Math.random() * 99))).get("customerID").getAsString();
    }

    private String stage(String name) throws Exception {
        for (JsonElement e : api("GetDealSubStagesAPIJSON", "").getAsJsonArray("subStages")) {
            if (e.getAsJsonObject().get("subStageName").getAsString().equals(name)) return e.getAsJsonObject().get("subStageCode").getAsString();
        }
        return null;
    }

    private Map<String, String> row(String customerID) {
        for (Map<String, String> l : backend.store.rows("leads")) if (customerID.equals(l.get("customerID"))) return l;
        return null;
    }

    private Host signIn() {
        Host host = new Host().launch(SplashScreen.class);
        if (host.activity() instanceof PCAppIntroActivity) host.click("Skip");
        return host.type("username", user).type("password", "secret123").click("btn_login");
    }

    @Test
    public void markWonLeavesThePipelineAndShowsAmongTheWonDeals() throws Exception {
        account();
        lead("Meena Traders", "45000");
        String kiran = lead("Kiran Foods", "8000");
        Host host = signIn().click("go_to_leads").click("Open").click("more");
        assertTrue(host.popup("Won").activity() instanceof WonActivity);
        assertTrue(host.screen().contains("[8000]"));
        host.type("deal_amount_new", " ").click("done");
        assertEquals("Please enter the deal amount.", ShadowToast.getTextOfLatestToast());
        host.type("deal_amount_new", "47000").type("notes_new", "Signed today").click("done");
        assertTrue(host.activity() instanceof MainActivity);
        assertEquals("won", row(kiran).get("state"));
        assertTrue(host.screen().contains("Open LEADS, 1, USD 45000"));
        assertTrue(new Host().launch(ChooseLandingPageActivity.class).click("go_to_customers").screen().contains("1. Kiran Foods"));
    }

    @Test
    public void markLostAsksForAReasonForLosing() throws Exception {
        account();
        String arun = lead("Arun Stores", "12000");
        Host host = signIn().click("go_to_leads").click("Open").click("more");
        assertTrue(host.popup("Lost").activity() instanceof LostActivity);
        host.click("done");
        assertEquals("Please choose a reason", ShadowToast.getTextOfLatestToast());
        host.click("reason_for_losing").click("No budget").click("done");
        assertEquals("lost", row(arun).get("state"));
        assertEquals("No budget", row(arun).get("reasonForLosing"));
        assertEquals("12000", row(arun).get("dealAmount"));
    }

    @Test
    public void customersCardListsTheWonDealsAndEditsTheirAmount() throws Exception {
        account();
        String a = lead("Meena Traders", "45000"), b = lead("Kiran Foods", "8000");
        api("UpdateFollowupAPIJSON", "customerID=" + a + "&Status=WON&dealAmount=45000");
        api("UpdateFollowupAPIJSON", "customerID=" + b + "&Status=WON&dealAmount=8000");
        Host host = signIn().click("go_to_customers");
        assertTrue(host.activity() instanceof WonDealsListActivity);
        assertTrue(host.screen().contains("2 deals, 53000"));
        host.click("imgEdit").type("amountEdit", "").click("update");
        assertEquals("Please fill Amount", ShadowToast.getTextOfLatestToast());
        host.type("amountEdit", "50000").click("update");
        assertTrue(host.screen().contains("2 deals, 58000"));
        assertEquals(null, org.robolectric.Shadows.shadowOf(host.activity()).getOptionsMenu().findItem(R.id.action_search)); // no MainActivity here
    }

    @Test
    public void lostDealsListShowsTheirTotalsAndEditsTheirAmount() throws Exception {
        account();
        String a = lead("Arun Stores", "12000"), b = lead("Devi Textiles", "3000");
        api("UpdateFollowupAPIJSON", "customerID=" + a + "&Status=LOST&dealAmount=12000&reasonForLosing=No+budget");
        api("UpdateFollowupAPIJSON", "customerID=" + b + "&Status=LOST&dealAmount=3000&reasonForLosing=No+response");
        Host host = signIn().click("go_to_leads").drawer("Lost Deals");
        assertTrue(host.screen().contains("2 deals, 15000"));
        assertTrue(host.screen().contains("Reason : "));
        host.click("more_WonLost").popup("Edit Deal Amount").type("amountEdit", "4000").click("update");
        assertTrue(host.screen().contains("2 deals, 7000, 1. Arun Stores,  98765"));
        assertEquals("4000", row(a).get("dealAmount"));
    }

    @Test
    public void dealStagesShowCountsAndAmountsAddRenameDeleteAndOpenTheirLeads() throws Exception {
        account();
        String a = lead("Kiran Foods", "8000"), b = lead("Devi Textiles", "3000");
        String contacted = stage("Contacted");
        api("UpdateDealStageAPIJSON", "customerID=" + a + "&subStatusOfDeal=" + contacted);
        api("UpdateDealStageAPIJSON", "customerID=" + b + "&subStatusOfDeal=" + contacted);
        Host host = signIn().click("go_to_leads").drawer("Deal Stages");
        assertTrue(host.screen().contains("Contacted, Total Deals: 2, Amount: 11000"));
        host.click("fabImg").click("rb3").type("dealstagenamenew", "Site Visit").click("proceed");
        assertEquals("Please fill deal stage", ShadowToast.getTextOfLatestToast());
        host.click("selectDealstage").click("Contacted").click("proceed").back();
        assertTrue(host.screen().contains("1, New, Total Deals: 0, Amount: 0, 2, Site Visit, Total Deals: 0, Amount: 0, 3, Contacted"));
        host.click("imgEdit").type("amountEdit", "Contacted").click("update");
        assertEquals("The deal stage Contacted already exists", ShadowToast.getTextOfLatestToast());
        host.click("imgEdit").type("amountEdit", "Fresh").click("update").click("imgDelete").dialog("positive");
        assertTrue(host.screen().contains("1, Site Visit, Total Deals: 0, Amount: 0, 2, Contacted"));
        assertTrue(host.click("Contacted").activity() instanceof DealStagesActivity);
        assertTrue(host.screen().contains("Leads in this stage : 2, Total Deal Amount : 11000"));
    }

    @Test
    public void dealsHistoryShowsTheWonAndLostDealsWithTheirUser() throws Exception {
        account();
        String a = lead("Meena Traders", "45000"), b = lead("Arun Stores", "12000");
        api("UpdateFollowupAPIJSON", "customerID=" + a + "&Status=WON&dealAmount=45000");
        api("UpdateFollowupAPIJSON", "customerID=" + b + "&Status=LOST&dealAmount=12000&reasonForLosing=No+budget");
        Host host = signIn().click("go_to_leads").drawer("Deals History");
        assertTrue(host.screen().contains("1 deals, 45000, Meena Traders"));
        assertTrue(host.click("Lost").screen().contains("Arun Stores, 98765"));
        assertTrue(host.screen().contains("Lost On : " + backend.store.today() + ", User : Ravi Kumar, Reason : No budget"));
    }

    @Test
    public void closingAndEditingADealFollowTheBackendsRules() throws Exception {
        account();
        String a = lead("Meena Traders", "45000"), b = lead("Arun Stores", "12000");
        assertEquals("Please choose a reason for losing the deal", api("UpdateFollowupAPIJSON", "customerID=" + a + "&Status=LOST&dealAmount=1").get("statusMessage").getAsString());
        assertEquals("Please enter a valid deal amount", api("UpdateFollowupAPIJSON", "customerID=" + a + "&Status=WON&dealAmount=4x").get("statusMessage").getAsString());
        assertEquals("open", row(a).get("state"));
        api("UpdateFollowupAPIJSON", "customerID=" + a + "&Status=WON&dealAmount=45000");
        assertEquals("This deal is not among the lost deals", api("EditDealAmountAPIJSON", "customerID=" + a + "&dealStatus=lost&dealAmount=9").get("statusMessage").getAsString());
        api("UpdateDealStageAPIJSON", "customerID=" + b + "&subStatusOfDeal=" + stage("New"));
        assertEquals("Only a deal stage without open deals can be deleted", api("DeleteDealStageAPIJSON", "dealStageID=" + stage("New")).get("statusMessage").getAsString());
    }
}
