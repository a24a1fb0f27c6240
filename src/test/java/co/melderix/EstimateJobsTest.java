package co.melderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.melderix.backend.Backend;
import co.melderix.host.Host;
import co.melderix.host.HostWebView;
import co.melderix.ui.activities.CreateEstimate;
import co.melderix.ui.activities.PCAppIntroActivity;
import co.melderix.ui.activities.PreviewEstimate;
import co.melderix.ui.activities.SplashScreen;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 77-82: estimate settings, business details, a lead's estimates, create, preview/PDF/share, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class EstimateJobsTest {

    private final Backend backend = Host.backend();
    private final String user = "est" + System.nanoTime() + "@example.com";
    private String key;
    private String lead;

    /** An admin account made earlier, with one lead, created over HTTP as the app's create-lead screen does. */
    @Before
    public void account() throws Exception {
        String u = URLEncoder.encode(user, "UTF-8");
        call("RegistrationAPIJSON.php?name=Asha+Rao&phone=9876543210&email=" + u
                + "&organization=Rao+Traders&country=India&username=" + u + "&password=secret123", null);
        key = call("LoginAPIJSON.php?username=" + u + "&password=secret123", null).replaceAll(".*\"apiKey\":\"([^\"]+)\".*", "$1");
        lead = call("CreateCustomerEnquiryAPIJSON.php", "{\"custName\":\"Bala Traders\",\"email\":\"bala@example.com\"}")
                .replaceAll(".*\"customerID\":\"([^\"]+)\".*", "$1");
    }

    /** GET (body null) or POST of a JSON body with the session's keys. */
    private String call(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(("{\"username\":\"" + user + "\",\"apiKey\":\"" + key + "\"," + json.substring(1)).getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void settingsOverHttp() throws Exception {
        call("CreateQuotationSettingsAPIJSON.php", "{\"quotationNumberPrefix\":\"Q-\",\"startingNumber\":\"101\",\"validity\":\"15\","
                + "\"includeTaxInQuotation\":\"YES\",\"taxRate\":\"18\",\"termsAndConditions\":\"Net 30\",\"personalFooterNote\":\"Thanks\"}");
        call("CreateQuotationBusinessDetailsAPIJSON.php", "{\"businessName\":\"Rao Traders\",\"address\":\"1 Mill Road\","
                + "\"phone\":\"9876543210\",\"email\":\"sales@rao.example\",\"website\":\"rao.example\"}");
    }

    private void estimateOverHttp(String desc, String qty, String rate) throws Exception {
        call("CreateQuotationAPIJSON.php", "{\"customerID\":\"" + lead + "\",\"note\":\"\",\"lineItems\":[{\"slNo\":\"1\",\"desc\":\""
                + desc + "\",\"qty\":\"" + qty + "\",\"rate\":\"" + rate + "\"}]}");
    }

    private Host signIn() {
        Host host = new Host().launch(SplashScreen.class);
        if (host.activity() instanceof PCAppIntroActivity) host.click("Skip");
        return host.type("username", user).type("password", "secret123").click("btn_login").click("go_to_leads");
    }

    /** The lead's estimates, from its row in the Open list. */
    private Host quotes() {
        return signIn().click("Open").click("btn_create_quote");
    }

    private Map<String, String> orgSettings() {
        String org = backend.store.userByName(user).orgID;
        for (Map<String, String> m : backend.store.rows("settings")) {
            if (org.equals(m.get("orgID")) && "".equals(m.get("userName"))) return m;
        }
        return null;
    }

    private List<Map<String, String>> estimates() {
        List<Map<String, String>> out = new java.util.ArrayList<>();
        for (Map<String, String> e : backend.store.rows("estimates")) if (lead.equals(e.get("customerID"))) out.add(e);
        return out;
    }

    /** Edits a row of a settings screen through its dialog. */
    private static Host edit(Host host, String label, String value) {
        return host.click(label).type("et_body", value).dialog("positive");
    }

    /** Types into the n-th line of CreateEstimate, as a user does into the n-th row of fields. */
    private static void line(Host host, int n, String desc, String qty, String rate) {
        host.type("autoCompleteTextView#" + n, desc).type("et_quantity#" + n, qty).type("et_rate#" + n, rate);
    }

    /** Widget 2 x 12.5 and Gadget 3 x 40 typed into the first two rows, and a third row added. */
    private static void twoLinesAndARow(Host host) {
        line(host, 1, "Widget", "2", "12.5");
        host.click("btn_add_item");
        line(host, 2, "Gadget", "3", "40");
        host.click("btn_add_item");
    }

    /** The PDF the app wrote holds the lines Widget 2 x 12.5, Gadget 3 x 40 and Sprocket 1 x 7.25 with 18% tax, and the list shows it. */
    private static void threeLinesSaved(Host host) throws Exception {
        String pdf = PdfTextExtractor.getTextFromPage(new PdfReader(host.activity().getSharedPreferences("MELDERIX", 0).getString("ESTIMATE_PDF_PATH", null)), 1);
        assertTrue(pdf, pdf.contains("Widget") && pdf.contains("Gadget") && pdf.contains("Sprocket") && pdf.contains("USD 179.66"));
        assertTrue(host.back().screen().contains("USD 179.66"));
    }

    @Test
    public void estimateSettingsAreSavedAndShownAgain() {
        Host host = signIn().menu("action_settings").click("estimate_settings");
        edit(host, "Estimate number prefix", "Q-");
        edit(host, "Start estimate number from", "101");
        edit(host, "Validity (days)", "15");
        host.click("Tax rate (%)");
        assertEquals("Include tax is not enabled", ShadowToast.getTextOfLatestToast());
        host.click("switch_include_tax");
        edit(host, "Tax rate (%)", "eighteen");
        edit(host, "Tax rate (%)", "18");
        edit(host, "Terms and conditions", "Net 30");
        Map<String, String> s = orgSettings();
        assertEquals("Q-|101|15|YES|18.0|Net 30", s.get("quotationNumberPrefix") + "|" + s.get("startingNumber") + "|"
                + s.get("validity") + "|" + s.get("includeTaxInQuotation") + "|" + s.get("taxRate") + "|" + s.get("termsAndConditions"));
        String shown = new Host().launch(co.melderix.ui.activities.EstimateSettings.class).screen();
        assertTrue(shown, shown.contains("Q-, Start estimate number from, 101, Validity (days), 15 days"));
    }

    @Test
    public void businessDetailsAreSavedAndShownAgain() {
        Host host = signIn().menu("action_settings").click("biz_settings");
        edit(host, "Business name", "Rao Traders");
        edit(host, "Address", "1 Mill Road");
        edit(host, "Email", "sales@rao.example");
        assertEquals("Rao Traders|1 Mill Road|sales@rao.example", orgSettings().get("businessName") + "|"
                + orgSettings().get("address") + "|" + orgSettings().get("email"));
        String shown = new Host().launch(co.melderix.ui.activities.BusinessDetails.class).screen();
        assertTrue(shown, shown.contains("Business name, Rao Traders, Website, Address, 1 Mill Road"));
    }

    @Test
    public void aLeadsEstimatesAreListed() throws Exception {
        Host host = quotes();
        assertTrue(host.screen().contains("No estimates found"));
        settingsOverHttp();
        estimateOverHttp("Widget", "2", "12.5");
        estimateOverHttp("Gadget", "1", "100");
        String shown = quotes().screen();
        assertTrue(shown, shown.contains("Price estimate #Q-102") && shown.contains("USD 118.00"));
        assertTrue(shown, shown.contains("Price estimate #Q-101") && shown.contains("USD 29.50"));
        assertFalse(shown.contains("No estimates found"));
    }

    @Test
    public void createAnEstimateNumberedByTheSettingsWithTax() throws Exception {
        settingsOverHttp();
        signIn().menu("action_settings").click("estimate_settings");
        Host host = quotes().click("Create new estimate");
        assertTrue(host.activity() instanceof CreateEstimate);
        host.click("btn_preview");
        assertEquals("Please fill in every line item", ShadowToast.getTextOfLatestToast());
        assertTrue(host.screen().contains("(error: Description cannot be empty)"));
        twoLinesAndARow(host);
        line(host, 3, "Sprocket", "1", "7.25");
        host.click("btn_preview");
        assertTrue(host.activity() instanceof PreviewEstimate);
        host.click("actv_save");
        assertEquals("Successfully updated.", ShadowToast.getTextOfLatestToast());
        Map<String, String> e = estimates().get(0);
        assertEquals("Q-101|152.25|27.41|179.66", e.get("quotationNumber") + "|" + e.get("subTotal") + "|" + e.get("taxAmount") + "|" + e.get("total"));
        assertTrue(e.get("lines").contains("Gadget") && e.get("lines").contains("Sprocket"));
        threeLinesSaved(host);
    }

    @Test
    public void aFieldLeftEmptyAtPreviewThenFilledKeepsEveryLine() throws Exception {
        settingsOverHttp();
        Host host = quotes().click("Create new estimate");
        twoLinesAndARow(host);
        host.type("autoCompleteTextView#3", "Sprocket").type("et_quantity#3", "1");
        host.click("btn_preview");
        assertTrue(host.screen().contains("(error: Rate cannot be empty)"));
        assertEquals("Widget", ((TextView) host.view("autoCompleteTextView#1")).getText().toString());
        host.type("et_rate#3", ".").type("et_rate#3", "7.25").click("btn_preview").click("actv_save");
        threeLinesSaved(host);
    }

    @Test
    public void previewWritesThePdfAndSharesIt() throws Exception {
        settingsOverHttp();
        Host host = quotes().click("Create new estimate");
        line(host, 1, "Widget", "2", "12.5");
        host.click("btn_preview").click("actv_save_and_send");
        String path = host.activity().getSharedPreferences("MELDERIX", 0).getString("ESTIMATE_PDF_PATH", null);
        PdfReader pdf = new PdfReader(path);
        String text = PdfTextExtractor.getTextFromPage(pdf, 1);
        assertTrue(text, text.contains("Price Estimate # Q-101") && text.contains("Widget") && text.contains("Rao Traders"));
        assertTrue(text, text.contains("USD 25.00") && text.contains("Tax (18%)") && text.contains("USD 29.50"));
        Intent send = host.outside.get(host.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).toString().startsWith("content://co.melderix.fileprovider/"));
    }

    @Test
    public void deleteAnEstimate() throws Exception {
        settingsOverHttp();
        estimateOverHttp("Widget", "2", "12.5");
        estimateOverHttp("Gadget", "1", "100");
        Host host = quotes();
        ((RecyclerView) host.view("rv_estimates")).getChildAt(0).performLongClick();
        host.settle();
        host.click("Delete estimate");
        assertEquals("Estimate Q-102 deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, estimates().size());
        ((RecyclerView) host.view("rv_estimates")).getChildAt(0).performLongClick();
        host.settle();
        String shown = host.click("Delete estimate").screen();
        assertTrue(shown, shown.contains("No estimates found"));
        assertEquals(0, estimates().size());
    }

    @Test
    public void estimatesAreNumberedFromTheSettingsAndNeedLines() throws Exception {
        settingsOverHttp();
        estimateOverHttp("Widget", "2", "12.5");
        assertTrue(call("CreateQuotationAPIJSON.php", "{\"customerID\":\"" + lead + "\",\"lineItems\":[]}")
                .contains("Please add at least one line item"));
        call("CreateQuotationSettingsAPIJSON.php", "{\"quotationNumberPrefix\":\"EST/\",\"startingNumber\":\"500\",\"taxRate\":\"-5\"}");
        assertEquals("Q-", orgSettings().get("quotationNumberPrefix")); // a negative rate is refused
        call("CreateQuotationSettingsAPIJSON.php", "{\"quotationNumberPrefix\":\"EST/\",\"startingNumber\":\"500\"}");
        estimateOverHttp("Gadget", "1", "100");
        estimateOverHttp("Gizmo", "1", "10");
        assertEquals("Q-101 EST/500 EST/501", estimates().get(0).get("quotationNumber") + " "
                + estimates().get(1).get("quotationNumber") + " " + estimates().get(2).get("quotationNumber"));
        assertEquals("100.00", estimates().get(1).get("total")); // tax is off once the settings leave it out
    }
}
