/*
 * Shows an estimate as a PDF and lets the user save it to the server, email it, or go back to
 * editing. onCreate stores intent values in the "MELDERIX" preferences and requests quotation
 * settings. The response callback writes those settings to the same store, has PdfMaker build the
 * file, reads the totals back and loads the cached PDF into the viewer. The save buttons post the
 * line items and totals, and can then open a share chooser with the PDF attached. Back and toolbar
 * navigation both return an unsaved new estimate to CreateEstimate.
 */
package co.melderix.ui.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import co.melderix.R;
import co.melderix.models.EstimateItem;
import co.melderix.models.QuotationBusinessDetails;
import co.melderix.models.QuotationSettings;
import co.melderix.models.QuotationSettingsForPreview;
import co.melderix.services.APIService;
import co.melderix.services.ApiClient;
import co.melderix.utils.Utils;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * State lives in two places, these fields and the "MELDERIX" preferences store; the store also
 * outlives this screen, so values written here stay visible elsewhere afterwards.
 */
public class PreviewEstimate extends AppCompatActivity {

    /**
     * Log tag used by both network failure messages.
     */
    private String TAG = "create_quote";

    private boolean taxEnabled;
    private List<EstimateItem> estimateItems;

    /**
     * All three start at zero and are filled only after the settings response. subTotal and tax
     * are refreshed from preferences only when tax is enabled; otherwise subTotal stays zero and
     * tax keeps the rate from settings.
     */
    private float totalAmount = 0, subTotal = 0, tax = 0;
    private String quotationNumber, note, includeTaxInQuotation, currency, date, businessName, address, email, phone, terms,
            startingNumber, customerId, customerName, customerEmail, website, bitlyLink, validity, username;
    /**
     * Resolved against getExternalCacheDir in loadPdfViewer; File(parent, child) joins the two, so
     * the leading slash still yields a mypdf folder inside the cache directory.
     */
    private static final String FILENAME = "/mypdf/estimate.pdf";
    private LinearLayout llPdfViewer;
    private boolean estimateSaved; // If the estimate is saved, then actual quotation API has triggered
    private String previewEstimateOpenedFrom; // EXISTING_ESTIMATE | CREATE_ESTIMATE

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_estimate);
        // Read first because setButtonDisplays, the settings callback, saveToPreferences and both
        // back handlers branch on it. The extra is required, since a switch or equals on a null
        // String throws NullPointerException.
        previewEstimateOpenedFrom = getIntent().getStringExtra("PREVIEW_EST_OPENED_FROM");

        setUpToolbar();

        // The same list object is passed to PdfMaker, sent in the create request and handed back
        // to CreateEstimate on navigation.
        estimateItems = (List<EstimateItem>) getIntent().getSerializableExtra("LINE_ITEMS");
        customerName = getIntent().getStringExtra("customerName");
        customerEmail = getIntent().getStringExtra("customerEmail");
        quotationNumber = getIntent().getStringExtra("QUOTATION_NUMBER");
        date = getIntent().getStringExtra("DATE");
        validity = getIntent().getStringExtra("VALIDITY");

        // Must run before the settings request, which reads the customerId assigned here.
        saveIntentDataToPref();
        getQuotationSettingsForPreview();
        // A fresh preview always starts unsaved, so Save triggers the create call and Back returns
        // to editing.
        estimateSaved = false;
        setButtonDisplays();
    }

    private void setButtonDisplays () {
        // Any value other than the two cases leaves all three buttons as the layout defines them.
        switch (previewEstimateOpenedFrom) {
            case "CREATE_ESTIMATE":
                findViewById(R.id.actv_send).setVisibility(View.GONE);
                findViewById(R.id.actv_save).setVisibility(View.VISIBLE);
                findViewById(R.id.actv_save_and_send).setVisibility(View.VISIBLE);
                break;
            case "EXISTING_ESTIMATE":
                findViewById(R.id.actv_send).setVisibility(View.VISIBLE);
                findViewById(R.id.actv_save).setVisibility(View.GONE);
                findViewById(R.id.actv_save_and_send).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Only the line items are passed in; loadPdfViewer then expects the result at the cache path
     * in FILENAME.
     */
    private void createPdf () {
        PdfMaker pdfMaker = new PdfMaker(this.getApplicationContext());
        pdfMaker.createFromIText(estimateItems);
    }
    /**
     * Intent values are persisted at once, so that code reading from "MELDERIX" (the PDF builder,
     * CreateEstimate) sees this estimate's customer, currency, note, date, number and validity.
     * The settings call later overwrites some of them.
     */
    private void saveIntentDataToPref() {
        // Kept in fields because the settings request and back navigation reuse customerId, and
        // the settings response may replace currency and note.
        customerId = getIntent().getStringExtra("customerID");
        currency = getIntent().getStringExtra("currency");
        note = getIntent().getStringExtra("note");

        SharedPreferences sharedPreferences = getSharedPreferences("MELDERIX", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("customerID", customerId);
        editor.putString("currency", currency);
        editor.putString("note", note);
        editor.putString("DATE", date);
        editor.putString("QUOTATION_NUMBER", quotationNumber);
        editor.putString("VALIDITY", validity);
        // apply updates the in-memory store at once and writes to disk in the background, so later
        // reads in this activity already see these values.
        editor.apply();
    }

    private void getQuotationSettingsForPreview () {
        // Not cancelable, so it blocks the screen until the reply arrives; both callbacks dismiss
        // it.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("Please wait");
        pd.show();

        // making the parameter to send
        List<NameValuePair> params = Utils.getDefaultParams();
        // The default pairs are flattened into a map, so a repeated name keeps its last value.
        // Only the nine named keys below are copied, and a missing key becomes a null value in the
        // request.
        params.add(new BasicNameValuePair("customerID", customerId));
        Map<String, String> map = new HashMap<>();
        for (NameValuePair p: params) {
            map.put(p.getName(), p.getValue());
        }

        APIService apiService = ApiClient.getRetrofitClient(getApplicationContext());
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("orgID", map.get("orgID"));
        paramsMap.put("outletID",map.get("outletID"));
        paramsMap.put("crmVersion",map.get("crmVersion"));
        paramsMap.put("username",map.get("username"));
        paramsMap.put("apiKey",map.get("apiKey"));
        paramsMap.put("privilegeID",map.get("privilegeID"));
        paramsMap.put("deviceDate",map.get("deviceDate"));
        paramsMap.put("deviceTime",map.get("deviceTime"));
        paramsMap.put("timeZone",map.get("timeZone"));
        paramsMap.put("customerID", customerId);
        // Retrofit on Android delivers these callbacks on the main thread, which is why they touch
        // dialogs, toasts and views directly.
        apiService.getQuotationSettingsForPreview(paramsMap).enqueue(new Callback<QuotationSettingsForPreview>() {
            @Override
            public void onResponse(Call<QuotationSettingsForPreview> call, Response<QuotationSettingsForPreview> response) {
                pd.dismiss();

                // parsing the json response
                if (!response.isSuccessful()) {
                    // On an HTTP error nothing is stored or built, so the viewer stays empty.
                    Toast.makeText(PreviewEstimate.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    return;
                }
                QuotationSettingsForPreview quotationSettingsForPreview = response.body();
                username = quotationSettingsForPreview.getUserName();
                // Only a new estimate takes the server-issued number; an existing one keeps the
                // number passed in the intent.
                if (PreviewEstimate.this.previewEstimateOpenedFrom.equals("CREATE_ESTIMATE")) {
                    quotationNumber = quotationSettingsForPreview.getQuotationNumber();
                }
                bitlyLink = quotationSettingsForPreview.getBitlyLink();
                // Normalised so an empty string, not null, is stored under BITLY_LINK.
                if (bitlyLink == null) bitlyLink = "";
                QuotationSettings quotationSettings = quotationSettingsForPreview.getQuotationSettings();

                // When the settings block is absent, currency, note and validity keep their intent
                // values and terms, startingNumber and includeTaxInQuotation stay null.
                if (quotationSettings != null) {
                    currency = quotationSettings.getCurrency();
                    // Example: "18" parses to 18.0, and an empty or null rate gives 0; the value
                    // is stored as TAX_RATE.
                    tax = quotationSettings.getTaxRate() != null && !quotationSettings.getTaxRate().isEmpty() ? Float.parseFloat(quotationSettings.getTaxRate()) : 0;
                    note = quotationSettings.getPersonalFooterNote();
                    terms = quotationSettings.getTermsAndConditions();
                    startingNumber = quotationSettings.getStartingNumber();
                    includeTaxInQuotation = quotationSettings.getIncludeTaxInQuotation();
                    validity = quotationSettings.getValidity();
                }

                // Covers both a null intent extra and a null currency from settings.
                if (currency == null) currency = "";

                QuotationBusinessDetails quotationBusinessDetails = quotationSettingsForPreview.getQuotationBusinessDetails();
                // Without business details, these five fields stay null and are stored as null.
                if (quotationBusinessDetails != null) {
                    businessName = quotationBusinessDetails.getBusinessName();
                    address = quotationBusinessDetails.getAddress();
                    phone = quotationBusinessDetails.getPhone();
                    email = quotationBusinessDetails.getEmail();
                    website = quotationBusinessDetails.getWebsite();
                }

                // Order matters. PdfMaker and loadRequiredEstimateValues read from the "MELDERIX"
                // preferences, so the settings are written first, then the PDF is made, then
                // totals are read back, and only then is the cached file shown.
                saveToPreferences();
                createPdf();
                loadRequiredEstimateValues();
                loadPdfViewer();
            }

            @Override
            public void onFailure(Call<QuotationSettingsForPreview> call, Throwable t) {
                pd.dismiss();
                Log.d(TAG, "onFailure getQuotationSettingsForPreview: " + t.getMessage());
                Toast.makeText(PreviewEstimate.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * TAX_EANBLED must keep exactly this spelling, because loadRequiredEstimateValues reads the
     * same key.
     */
    private void saveToPreferences () {
        SharedPreferences sharedPreferences = getSharedPreferences("MELDERIX", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("currency", currency);
        editor.putString("BIZ_NAME", businessName);
        editor.putString("ADDRESS", address);
        editor.putString("PHONE", phone);
        editor.putString("EMAIL", email);
        editor.putString("USER_NAME", username);
        // DATE and QUOTATION_NUMBER are written again because quotationNumber may now hold the
        // server-issued value.
        editor.putString("DATE", date);
        editor.putString("QUOTATION_NUMBER", quotationNumber);
        editor.putFloat("TAX_RATE", tax);
        editor.putString("note", note);
        editor.putString("TERMS", terms);
        editor.putString("QUOTATION_STARTING_NUMBER", startingNumber);
        editor.putString("WEBSITE", website);
        editor.putString("BITLY_LINK", bitlyLink);
        // Only "yes", in any letter case, enables tax; null or any other text disables it.
        if (includeTaxInQuotation != null && includeTaxInQuotation.equalsIgnoreCase("yes")) {
            editor.putBoolean("TAX_EANBLED", true);
        } else {
            editor.putBoolean("TAX_EANBLED", false);
        }

        // Only a new estimate turns validity into an expiry date; an existing one keeps the text
        // it already has.
        if (previewEstimateOpenedFrom.equals("CREATE_ESTIMATE")) {
            try {
                // Example: validity "15" gives today plus 15 days. A null or non-numeric value
                // makes parseInt throw NumberFormatException, which falls through to the 30-day
                // default below.
                int days = Integer.parseInt(validity);
                Calendar now = Calendar.getInstance();
                now.add(Calendar.DATE, days);
                // Without a Locale, SimpleDateFormat uses the device default, so the short month
                // name follows the device language; the pattern gives a two-digit day and a
                // four-digit year.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
                String newDate = dateFormat.format(now.getTime());
                validity = newDate;
            } catch (Exception e) {
                Calendar now = Calendar.getInstance();
                now.add(Calendar.DATE, 30);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
                String newDate = dateFormat.format(now.getTime());
                validity = newDate;
            }

            // Replaces the VALIDITY value written earlier by saveIntentDataToPref.
            editor.putString("VALIDITY", validity);
        }
        editor.apply();
    }

    private void loadPdfViewer () {
        // Loads whatever sits at the cache path, without checking that the file exists.
        PDFView pdfView = findViewById(R.id.pdfView);
        File file = new File(getExternalCacheDir(),FILENAME);
        pdfView.fromFile(file).load();
    }

    private void loadRequiredEstimateValues () {
        SharedPreferences sharedPreferences = getSharedPreferences("MELDERIX", MODE_PRIVATE);
        // SUBTOTAL and TOTAL are never written in this class, so they come from whatever is
        // already in the store. With tax disabled, subTotal is not read and stays at zero.
        taxEnabled = sharedPreferences.getBoolean("TAX_EANBLED", false);
        if (taxEnabled) {
            tax = sharedPreferences.getFloat("TAX_RATE", 0);
            subTotal = sharedPreferences.getFloat("SUBTOTAL", 0);
        }
        // TOTAL is read in both cases and defaults to 0 when missing.
        totalAmount = sharedPreferences.getFloat("TOTAL", 0);
    }

    private void setUpToolbar () {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // if previousEstimate is opened from Existing -- View All estimates , then simply go back to the estimates
                if (PreviewEstimate.this.previewEstimateOpenedFrom.equals("EXISTING_ESTIMATE")) {
                    PreviewEstimate.this.finish();
                } else {
                    // An unsaved new estimate returns to CreateEstimate with the same items, and
                    // the customer details go through preferences rather than the intent. This
                    // block mirrors onBackPressed, so the two must change together.
                    if (!estimateSaved) {
                        // PUT THE LINE ITEMS, CUST Detail etc
                        Intent mainIntent = new Intent(PreviewEstimate.this, CreateEstimate.class);
                        mainIntent.putExtra("LINE_ITEMS", (Serializable) estimateItems);
                        SharedPreferences sharedPreferences = getSharedPreferences("MELDERIX", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("customerID", customerId);
                        editor.putString("customerName", customerName);
                        editor.putString("customerEmail", customerEmail);
                        editor.apply();
                        startActivity(mainIntent);
                        PreviewEstimate.this.finish();
                    } else {
                        PreviewEstimate.this.finish();
                    }
                }

            }
        });
    }

    /**
     * Putting null for a key removes it from SharedPreferences, so later reads get their default.
     */
    private void clearQuotationNumbers () {
        SharedPreferences sharedPreferences = getSharedPreferences("MELDERIX", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("QUOTATION_NUMBER", null);
        editor.apply();
    }

    /**
     * Posts the estimate and takes the assigned quotation number from the reply. toSend chains
     * into sendEmail once any reply arrives.
     */
    private void createQuotationForQuoteNum(boolean toSend) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("Please wait");
        pd.show();

        // making the parameter to send
        List<NameValuePair> params = Utils.getDefaultParams();
        params.add(new BasicNameValuePair("customerID", customerId));
        Map<String, String> map = new HashMap<>();
        for (NameValuePair p: params) {
            map.put(p.getName(), p.getValue());
        }

        APIService apiService = ApiClient.getRetrofitClient(getApplicationContext());
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("orgID", map.get("orgID"));
        paramsMap.put("outletID",map.get("outletID"));
        paramsMap.put("crmVersion",map.get("crmVersion"));
        paramsMap.put("username",map.get("username"));
        paramsMap.put("apiKey",map.get("apiKey"));
        paramsMap.put("privilegeID",map.get("privilegeID"));
        paramsMap.put("deviceDate",map.get("deviceDate"));
        paramsMap.put("deviceTime",map.get("deviceTime"));
        paramsMap.put("timeZone",map.get("timeZone"));
        paramsMap.put("customerID", customerId);
        // The totals are whatever loadRequiredEstimateValues last read, so they are zero if the
        // preview never finished loading.
        paramsMap.put("subTotal", subTotal);
        paramsMap.put("tax", tax);
        paramsMap.put("total", totalAmount);
        paramsMap.put("lineItems", estimateItems);
        paramsMap.put("note", note);
        apiService.createQuotationAPI(paramsMap).enqueue(new Callback<HashMap<String, Object>>() {
            @Override
            public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                // Any reply, even one without a body, marks the estimate saved. After that, Save
                // only shows a message and Save and Send goes straight to email; only onFailure
                // clears the flag.
                estimateSaved = true;
                pd.dismiss();
                // the quotation number follows the ':' in the status message
                HashMap<String, Object> map = response.body();
                if (map == null) {
                    Toast.makeText(PreviewEstimate.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    return;
                }
                String statusMessage = (String) map.get("statusMessage");
                if (statusMessage != null) {
                    // Example: "Quotation added:104" splits in two and the number becomes "104".
                    // "added: 104" keeps the leading space, " 104"; "a:b:c" keeps only "b"; a
                    // message with no colon leaves the number unchanged.
                    String [] parts = statusMessage.split(":");
                    String quotationNumberAdded =  "";
                    if (parts.length > 1 ) {
                        quotationNumberAdded = parts[1];
                        quotationNumber = quotationNumberAdded;

                        // SAVE THE ESTIMATE NUMBER TO PREF
                        SharedPreferences sharedPreferences = getSharedPreferences("MELDERIX", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("QUOTATION_NUMBER", quotationNumber);
                        editor.apply();

                        // update the pdf file with new quotation number
                        PdfMaker pdfMaker = new PdfMaker(PreviewEstimate.this.getApplicationContext());
                        // Rebuilt so the attached file carries the new number. The viewer is not
                        // reloaded, so the PDF on screen still shows the old one.
                        pdfMaker.createFromIText(estimateItems);
                    }
                }

                // For Save and Send, the chooser opens even when the reply carried no new number,
                // and the previous number is used.
                if (toSend) {
                    sendEmail();
                }
                Toast.makeText(PreviewEstimate.this, "Successfully updated.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                estimateSaved = false;
                pd.dismiss();
                Log.d(TAG, "onFailure createQuotation: " + t.getMessage());
                Toast.makeText(PreviewEstimate.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the same request as createQuotationForQuoteNum but ignores the reply body:
     * estimateSaved and the quotation number stay as they were, and the PDF is not rebuilt.
     */
    private void createQuotation(boolean toSend) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("Please wait");
        pd.show();

        // making the parameter to send
        List<NameValuePair> params = Utils.getDefaultParams();
        params.add(new BasicNameValuePair("customerID", customerId));
        Map<String, String> map = new HashMap<>();
        for (NameValuePair p: params) {
            map.put(p.getName(), p.getValue());
        }

        APIService apiService = ApiClient.getRetrofitClient(getApplicationContext());
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("orgID", map.get("orgID"));
        paramsMap.put("outletID",map.get("outletID"));
        paramsMap.put("crmVersion",map.get("crmVersion"));
        paramsMap.put("username",map.get("username"));
        paramsMap.put("apiKey",map.get("apiKey"));
        paramsMap.put("privilegeID",map.get("privilegeID"));
        paramsMap.put("deviceDate",map.get("deviceDate"));
        paramsMap.put("deviceTime",map.get("deviceTime"));
        paramsMap.put("timeZone",map.get("timeZone"));
        paramsMap.put("customerID", customerId);
        paramsMap.put("subTotal", subTotal);
        paramsMap.put("tax", tax);
        paramsMap.put("total", totalAmount);
        paramsMap.put("lineItems", estimateItems);
        paramsMap.put("note", note);
        apiService.createQuotationAPI(paramsMap).enqueue(new Callback<HashMap<String, Object>>() {
            @Override
            public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                pd.dismiss();
                if (toSend) {
                    sendEmail();
                }
                Toast.makeText(PreviewEstimate.this, "Successfully updated.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                pd.dismiss();
                Log.d(TAG, "onFailure createQuotation: " + t.getMessage());
                Toast.makeText(PreviewEstimate.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The attachment path comes from "ESTIMATE_PDF_PATH" in preferences, not from the cache file
     * shown in the viewer. A null path makes new File throw before the try, and the path must sit
     * under a root exposed by the "co.melderix.fileprovider" authority.
     */
    private void sendEmail () {
        String destination = getPdfPath();
        File filePath = new File(destination);
        // getUriForFile throws IllegalArgumentException for a path outside the provider's roots,
        // and this call sits outside the try, so only ActivityNotFoundException is caught.
        Uri fileToPlace = FileProvider.getUriForFile(this.getApplicationContext(), "co.melderix.fileprovider",
                filePath);
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("plain/text");
            // A recipient is set only for a real address; an empty value or the literal text
            // "null" leaves the field for the user to fill.
            if(customerEmail!=null && !customerEmail.isEmpty() && !customerEmail.equalsIgnoreCase("null"))
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{ customerEmail });
            // Example: number "104" gives a subject of "Price Estimate 104 from" followed by the
            // business name.
            i.putExtra(Intent.EXTRA_SUBJECT, "Price Estimate " + quotationNumber + " from " + businessName);

            i.putExtra(Intent.EXTRA_STREAM, fileToPlace);

            // Name and phone each add a line only when present, so the signature lists whichever
            // exist, then the business name.
            String nameToUse = this.username!=null && !this.username.isEmpty()? this.username+"\n" : "";
            String phoneToUse = this.phone != null && !this.phone.isEmpty() ? this.phone +"\n" : "";
            i.putExtra(Intent.EXTRA_TEXT, "Dear Customer,\n\nPlease find attached the Price Estimate for your reference.\n\n We hope this estimate meets your business requirements. We will be glad to answer any questions you may have.\n\nI Look forward to your response.\n\nThank you for your interest\n\nWarm regards,\n" +
                     nameToUse + phoneToUse + this.businessName);
            startActivity(Intent.createChooser(i, ""));
        } catch(ActivityNotFoundException e) {
            Toast.makeText(this, "Please enable the permission to mail., Activity not found!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null when no PDF path has been stored, which sendEmail does not guard against.
     */
    private String getPdfPath () {
        SharedPreferences sharedPreferences = getSharedPreferences("MELDERIX", MODE_PRIVATE);
        return sharedPreferences.getString("ESTIMATE_PDF_PATH", null);
    }

    /**
     * Takes a View so it can serve as a click handler. Once the estimate is saved, a second tap
     * only shows a message instead of sending another create request.
     */
    public void save(View view) {
        if (!estimateSaved) {
            createQuotationForQuoteNum(false);
        } else {
            Toast.makeText(this, "Your estimate is saved", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unsaved: creates the quotation first, then emails from the reply. Saved: emails at once with
     * the current number.
     */
    public void saveAndSend(View view) {
        if (!estimateSaved) {
            createQuotationForQuoteNum(true);
        } else {
            sendEmail();
        }
    }

    /**
     * Emails without saving; setButtonDisplays shows this button only for existing estimates.
     */
    public void send(View view) {
        sendEmail();
    }

    @Override
    public void onBackPressed() {
        // if previousEstimate is opened from Existing -- View All estimates , then simply go back to the estimates
        if (PreviewEstimate.this.previewEstimateOpenedFrom.equals("EXISTING_ESTIMATE")) {
            PreviewEstimate.this.finish();
        } else {
            // super.onBackPressed is not called, so every branch finishes explicitly. This logic
            // mirrors the toolbar navigation handler, so keep the two in step.
            if (!estimateSaved) {
                // PUT THE LINE ITEMS, CUST Detail etc
                Intent mainIntent = new Intent(PreviewEstimate.this, CreateEstimate.class);
                mainIntent.putExtra("LINE_ITEMS", (Serializable) estimateItems);
                SharedPreferences sharedPreferences = getSharedPreferences("MELDERIX", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("customerID", customerId);
                editor.putString("customerName", customerName);
                editor.putString("customerEmail", customerEmail);
                editor.apply();
                startActivity(mainIntent);
                PreviewEstimate.this.finish();
            } else {
                PreviewEstimate.this.finish();
            }
        }
    }
}
