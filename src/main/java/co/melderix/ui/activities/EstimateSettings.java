/*
 * Lets a user view and edit one customer's quotation settings: validity in days, starting estimate
 * number, number prefix, tax inclusion and rate, terms, and footer note. On creation it fetches
 * the settings from the server, shows them in text views and copies them into the "MELDERIX"
 * shared preferences. Each edit dialog writes its value into those preferences and then calls
 * updateQuotationSettings. That method reads every key back and posts the whole set to the server,
 * so the preferences are the one store shared by the fetch, the dialogs and the upload. The tax
 * switch and the tax rate dialog share the stored "TAX_EANBLED" flag.
 */
package co.melderix.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.services.APIService;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiClient;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EstimateSettings extends AppCompatActivity {

    private static final String TAG = "EstimateSettings";
    private TextView tvValidity;
    private TextView tvEstimateStart;
    private TextView tvQuoteNoPrefix;
    private TextView tvTaxRate;
    private TextView tvTerms;
    private TextView tvFooter;
    private Switch switchIncludeTax;
    private LinearLayout llTaxRate;
    /**
     * Read from the "customerID" intent extra and sent as "customerID" with both the fetch and the
     * update request.
     */
    private String customerId;
    /**
     * Filled together by setUpCurrencyView in the same sorted order, so index i of
     * currencyDisplayNames is the display name of currencyArrayList at index i; both stay null
     * when that method skips its work.
     */
    private ArrayList<Currency> currencyArrayList;
    private ArrayList<String> currencyDisplayNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estimate_settings);
        setUpToolBar();
        findViewsByIds();
        // The change listener is attached last, at the end of onCreate, so this reset neither
        // writes the tax flag nor triggers an upload.
        switchIncludeTax.setChecked(false);
        // Must be set before getQuotationSetting runs, because that method adds it to the request
        // parameters.
        customerId = getIntent().getStringExtra("customerID");
        getQuotationSetting();
        setUpCurrencyView();
        setSwitchCheckedChangeListener();
    }

    private void setUpCurrencyView() {
        // Currency.getAvailableCurrencies exists only from API 19 (KITKAT); on older devices both
        // currency lists remain null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Set<Currency> currencySet = Currency.getAvailableCurrencies();
            currencyArrayList = new ArrayList(currencySet);
            // Sort currencies alphabetically by display name
            Collections.sort(currencyArrayList, new Comparator<Currency>() {
                @Override
                public int compare(Currency currency1, Currency currency2) {
                    // String.compareTo is case-sensitive and compares UTF-16 code units, and
                    // display names come from the default locale, so the order can change with the
                    // device language.
                    return currency1.getDisplayName().compareTo(currency2.getDisplayName());
                }
            });
            // Walks the sorted list so the names are added in the same order as their currencies.
            Iterator<Currency> itr = currencyArrayList.iterator();
            currencyDisplayNames = new ArrayList<>();
            while (itr.hasNext()) {
                Currency currency1 = itr.next();
                currencyDisplayNames.add(currency1.getDisplayName());
            }

            System.out.println(currencySet);
        }
    }

    /**
     * Every toggle enables or disables the tax rate row, stores the new flag, and uploads the full
     * settings set.
     */
    private void setSwitchCheckedChangeListener() {
        switchIncludeTax.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Enabling a LinearLayout does not enable or disable its children; the tax rate
                // dialog is gated separately by the stored flag in displayTaxRateDialog.
                llTaxRate.setEnabled(isChecked);
                // The flag is stored before the upload because updateQuotationSettings reads it
                // from preferences, not from the switch.
                EstimateSettings.this.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE).edit().putBoolean("TAX_EANBLED", isChecked).apply();
                updateQuotationSettings();
            }
        });
    }

    private void findViewsByIds() {
        tvValidity = (TextView) findViewById(R.id.tv_validity);
        tvEstimateStart = (TextView) findViewById(R.id.tv_estimate_start);
        tvQuoteNoPrefix = (TextView) findViewById(R.id.tv_estimate_no_prefix);
        tvTaxRate = (TextView) findViewById(R.id.tv_tax_rate);
        tvTerms = (TextView) findViewById(R.id.tv_terms);
        tvFooter = (TextView) findViewById(R.id.tv_footer);
        switchIncludeTax = (Switch) findViewById(R.id.switch_include_tax);
        llTaxRate = (LinearLayout) findViewById(R.id.ll_tax_rate);
    }

    /**
     * Shows the up arrow in the toolbar; tapping it closes this screen.
     */
    private void setUpToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sends a GET to Config.GetQuotationSettings through ApiSender with the default parameters
     * plus customerID, then fills the views and preferences from the reply. A weak connection only
     * shows a warning and the request is still sent; with no connection a dialog is shown and
     * nothing is sent.
     */
    public void getQuotationSetting() {
        List<NameValuePair> basicNameValuePairs = Utils.getDefaultParams();
        basicNameValuePairs.add(new BasicNameValuePair("customerID", customerId));

        if (Utils.isInternetConnected(this)) {
            if (!ConnectivityUtil.isConnectedFast(this)) {
                Utils.showCookieBar(this, "Error", "Weak Internet",
                        "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }
            new ApiSender(this, new ApiCallback() {
                public void responseCallback(Context ctx, Activity act, String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // statusCode arrives as a string; "1" means success, and any other
                            // value shows statusMessage as a toast without touching the views.
                            if (Integer.parseInt(object.getString("statusCode")) == 1) {
                                // quotationInfo holds a second JSON document as a string, which is
                                // parsed at the next step; an empty string means there are no
                                // stored settings, so the views keep their current values and the
                                // stored settings are cleared.
                                String quotationSettings = object.getString("quotationInfo");
                                if (!quotationSettings.isEmpty()) {
                                    JSONObject jobj;
                                    SharedPreferences.Editor editor =
                                            EstimateSettings.this.getSharedPreferences("MELDERIX", Context
                                            .MODE_PRIVATE).edit();
                                    jobj = new JSONObject(quotationSettings);
                                    // An empty validity is shown as "0". Either way " days" is
                                    // then appended, so a stored value of 30 is displayed as "30
                                    // days", which formatDays strips again when the value is
                                    // edited.
                                    if (jobj.getString("validity") != null && !jobj.getString("validity").isEmpty()) {
                                        tvValidity.setText(jobj.getString("validity"));
                                    } else {
                                        tvValidity.setText("0");
                                    }
                                    tvValidity.append(" days");
                                    tvEstimateStart.setText(jobj.getString("startingNumber"));
                                    tvQuoteNoPrefix.setText(jobj.getString("quotationNumberPrefix"));
                                    String isTAX = jobj.getString("includeTaxInQuotation");
                                    switchIncludeTax.setOnCheckedChangeListener(null);
                                    // Only "YES", in any letter case, turns tax on. For example,
                                    // "yes" checks the switch, while "NO" or "" unchecks it. The
                                    // same flag goes into the editor so that displayTaxRateDialog
                                    // sees the server's state.
                                    if (!isTAX.isEmpty() && isTAX.equalsIgnoreCase("YES")) {
                                        switchIncludeTax.setChecked(true);
                                        editor.putBoolean("TAX_EANBLED", true);
                                    } else {
                                        switchIncludeTax.setChecked(false);
                                        editor.putBoolean("TAX_EANBLED", false);
                                    }
                                    llTaxRate.setEnabled(switchIncludeTax.isChecked());
                                    setSwitchCheckedChangeListener();
                                    tvTaxRate.setText(jobj.getString("taxRate"));
                                    tvTerms.setText(jobj.getString("termsAndConditions"));
                                    tvFooter.setText(jobj.getString("personalFooterNote"));

                                    // The raw validity without the " days" suffix is stored, so a
                                    // later upload sends only the number.
                                    editor.putString("VALIDITY", jobj.getString("validity"));
                                    editor.putString("ESTIMATE_NUM_FROM", jobj.getString("startingNumber"));
                                    editor.putString("QUOTE_NUM_PREFIX", jobj.getString("quotationNumberPrefix"));
                                    // Stored as a float under "TAX_RATE", which displayDialogFloat
                                    // and updateQuotationSettings read back. For example, "12.5"
                                    // becomes 12.5f.
                                    try {
                                        editor.putFloat("TAX_RATE", Float.parseFloat(jobj.getString("taxRate")));
                                    } catch (NumberFormatException e) {
                                        editor.remove("TAX_RATE");
                                    }
                                    editor.putString("TERMS", jobj.getString("termsAndConditions"));
                                    editor.putString("note", jobj.getString("personalFooterNote"));
                                    // apply makes the new values visible at once to later reads
                                    // from the same preferences, while the disk write happens in
                                    // the background.
                                    editor.apply();
                                } else {
                                    EstimateSettings.this.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE).edit()
                                            .remove("VALIDITY").remove("ESTIMATE_NUM_FROM").remove("QUOTE_NUM_PREFIX")
                                            .remove("TAX_EANBLED").remove("TAX_RATE").remove("TERMS").remove("note").apply();
                                }
                            } else {
                                Utils.showToast(ctx, object.getString("statusMessage"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }
            }, basicNameValuePairs).execute(Config.GetQuotationSettings, "GET");
        } else {
            Utils.showNonetworkDialog(this);
        }
    }

    /**
     * Opens the tax rate editor only when the stored "TAX_EANBLED" flag is true (default false);
     * otherwise it only shows a toast. view.findViewById matches the view itself or one of its
     * descendants, so the clicked view must be tv_tax_rate or contain it.
     */
    public void displayTaxRateDialog(View view) {
        if (this.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE).getBoolean("TAX_EANBLED", false)) {
            displayDialogFloat("Tax Rate", view.findViewById(R.id.tv_tax_rate), "TAX_RATE");
        } else {
            Toast.makeText(this, "Include tax is not enabled", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each of these handlers passes the same preference key that the fetch writes, so an edit
     * overwrites the fetched value before the upload. The clicked view must be, or contain, the
     * named text view.
     */
    public void displayEstimateNoPrefixDialog(View view) {
        displayDialog("Estimate Number Prefix", view.findViewById(R.id.tv_estimate_no_prefix), "QUOTE_NUM_PREFIX", false);
    }

    public void displayEstimateStartDialog(View view) {
        displayDialog("Start Estimation Number From", view.findViewById(R.id.tv_estimate_start), "ESTIMATE_NUM_FROM", false);
    }

    /**
     * Validity is the only field edited with the numeric keyboard.
     */
    public void displayValidityDialog(View view) {
        displayDialog("Validity", view.findViewById(R.id.tv_validity), "VALIDITY", true);
    }

    public void displayTNCDialog(View view) {
        displayDialog("Terms And Conditions", view.findViewById(R.id.tv_terms), "TERMS", false);
    }

    public void displayFooterNote(View view) {
        displayDialog("Personal Footer Note", view.findViewById(R.id.tv_footer), "note", false);
    }

    /**
     * Inflates edit_settings, fills the field with the target view's current text, and on save
     * writes the text to the view, stores it under prefKey as a string, and uploads the full
     * settings. Cancel changes nothing.
     */
    private void displayDialog(String title, final View targetView, final String prefKey, boolean setNumericKeyboard) {
        LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.edit_settings, null);
        final TextView name = (TextView) view.findViewById(R.id.tv_title);
        EditText editText = (EditText) view.findViewById(R.id.et_body);
        if (setNumericKeyboard) {
            // TYPE_CLASS_NUMBER with no flags allows digits only, with no sign or decimal point.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        name.setText(title);
        String strBody = ((TextView) targetView).getText().toString();
        // The strip is chosen by matching the title text, so the title passed by
        // displayValidityDialog must stay exactly "Validity". For example, "30 days" is prefilled
        // as "30".
        if (title != null && title.equals("Validity")) {
            strBody = formatDays(strBody);
        }
        editText.setText(strBody);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                EditText bodyEditText = (EditText) view.findViewById(R.id.et_body);
                String body = bodyEditText.getText().toString();
                ((TextView) targetView).setText(body);
                // The value is stored before the upload because updateQuotationSettings rebuilds
                // the request from preferences.
                saveToPreferences(prefKey, body);
                updateQuotationSettings();
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Keeps the text before the first space, so "30 days" becomes "30". Null, empty, or space-free
     * input is returned unchanged. A leading space yields "", because the first element of the
     * split is empty.
     */
    private String formatDays(String number) {
        if (number != null && !number.isEmpty() && number.contains(" ")) {
            String[] splitNumber = number.split(" ");
            if (splitNumber.length > 0) {
                number = splitNumber[0];
            }
        }
        return number;
    }

    /**
     * Like displayDialog, but the field is prefilled from the stored "TAX_RATE" float rather than
     * from the view text, and the input must parse as a float before anything is saved.
     */
    private void displayDialogFloat(String title, final View targetView, final String prefKey) {
        LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.edit_settings_float, null);
        final TextView name = (TextView) view.findViewById(R.id.tv_title);
        final EditText editText = (EditText) view.findViewById(R.id.et_body);
        SharedPreferences soredPref = this.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
        // A missing rate defaults to 0, which String.valueOf renders as "0.0".
        String defalutVal = String.valueOf(soredPref.getFloat("TAX_RATE", 0));
        if (defalutVal != null) {
            editText.setText(defalutVal);
        }
        name.setText(title);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view)
                // Add action buttons
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        EditText bodyEditText = (EditText) view.findViewById(R.id.et_body);
                        String body = bodyEditText.getText().toString();
                        float rate;
                        try {
                            // Float.parseFloat trims surrounding whitespace and accepts forms such
                            // as "12.5" or "1e2". Empty or non-numeric text goes to the catch
                            // block, which closes the dialog without saving or uploading.
                            rate = Float.parseFloat(body);
                        } catch (NumberFormatException e) {
                            // Ignore input that is not a valid number
                            dialog.dismiss();
                            return;
                        }
                        ((TextView) targetView).setText(body);
                        // The rate is stored before the upload so that updateQuotationSettings
                        // sends the new value.
                        saveToPreferencesFloat(prefKey, rate);
                        updateQuotationSettings();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Each call opens its own editor and applies a single key.
     */
    private void saveToPreferences(String prefKey, String newVal) {
        SharedPreferences.Editor editor = getSharedPreferences("MELDERIX", Context.MODE_PRIVATE).edit();
        editor.putString(prefKey, newVal).apply();
    }

    private void saveToPreferencesFloat(String prefKey, float newVal) {
        SharedPreferences.Editor editor = getSharedPreferences("MELDERIX", Context.MODE_PRIVATE).edit();
        editor.putFloat(prefKey, newVal).apply();
    }

    /**
     * Collects every stored setting and uploads them together, so changing one field resends all
     * of them. Missing strings are sent as null, tax as false, and the rate as 0.
     */
    private void updateQuotationSettings() {
        SharedPreferences preferences = this.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
        String validity = preferences.getString("VALIDITY", null);
        String etFrom = preferences.getString("ESTIMATE_NUM_FROM", null);
        String qoutePrefix = preferences.getString("QUOTE_NUM_PREFIX", null);
        boolean isTaxEnabled = preferences.getBoolean("TAX_EANBLED", false);
        float taxRate = preferences.getFloat("TAX_RATE", 0);
        String tc = preferences.getString("TERMS", null);
        String note = preferences.getString("note", null);
        createQuotationSettings(validity, etFrom, qoutePrefix, isTaxEnabled, taxRate, tc, note);

    }

    /**
     * Posts the settings through the Retrofit APIService. A non-cancelable progress dialog blocks
     * the screen until either callback dismisses it. With no connection, a dialog is shown and
     * nothing is sent.
     */
    private void createQuotationSettings(final String validity, final String etFrom, final String qoutePrefix, final boolean taxEnabled,
                                         final float taxRate, final String tnc, final String note) {

        if (Utils.isInternetConnected(this)) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait");
            progressDialog.show();

            // On a weak connection the progress dialog is closed early, but the request below is
            // still sent.
            if (!ConnectivityUtil.isConnectedFast(this)) {
                Utils.showCookieBar(this, "Error", "Weak Internet",
                        "Sorry, Poor Internet connection!! Try to find a stronger signal");
                progressDialog.dismiss();
            }

            List<NameValuePair> basicNameValuePairs = Utils.getDefaultParams();
            basicNameValuePairs.add(new BasicNameValuePair("customerID", customerId));
            HashMap<String, String> params = new HashMap<>();
            Map<String, String> map = new HashMap<>();
            // Flattens the default parameters so that named fields can be picked out; if a name
            // repeats, the later value wins. Only the keys copied into params below are sent.
            for (NameValuePair nameValuePair : basicNameValuePairs) {
                map.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            APIService apiService = ApiClient.getRetrofitClient(getApplicationContext());
            params.put("orgID", map.get("orgID"));
            params.put("outletID", map.get("outletID"));
            params.put("crmVersion", map.get("crmVersion"));
            params.put("username", map.get("username"));
            params.put("apiKey", map.get("apiKey"));
            params.put("privilegeID", map.get("privilegeID"));
            params.put("deviceDate", map.get("deviceDate"));
            params.put("deviceTime", map.get("deviceTime"));
            params.put("timeZone", map.get("timeZone"));
            params.put("customerID", customerId);
            params.put("validity", validity);
            params.put("startingNumber", etFrom);
            params.put("quotationNumberPrefix", qoutePrefix);
            // Encodes the flag as the same "YES"/"NO" strings that the fetch parses.
            params.put("includeTaxInQuotation", taxEnabled ? "YES" : "NO");
            // For example, 12.5f is sent as "12.5" and an unset rate as "0.0".
            params.put("taxRate", String.valueOf(taxRate));
            params.put("termsAndConditions", tnc);
            params.put("personalFooterNote", note);
            Call<ResponseBody> responseBodyCall = apiService.createQuotationSettingsAPI(params);
            // Runs asynchronously; Retrofit on Android delivers both callbacks on the main thread,
            // so they can touch the dialog and show toasts.
            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull final Response<ResponseBody> response) {
                    progressDialog.dismiss();
                    Log.d(TAG, "onResponse: " + response);
                    try {
                        // A refused update comes back with statusCode other than 1; the saved
                        // settings are loaded again so the screen shows what the server holds.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (Integer.parseInt(jsonObject.getString("statusCode")) != 1) {
                            Utils.showToast(EstimateSettings.this, jsonObject.getString("statusMessage"));
                            getQuotationSetting();
                        }
                    } catch (Exception e) {
                        Toast.makeText(EstimateSettings.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull final Throwable t) {
                    progressDialog.dismiss();
                    Log.d(TAG, "onFailure: " + t.getMessage());
                    // Only transport failures, such as no route or a timeout, reach this branch
                    // and show the error toast.
                    Toast.makeText(EstimateSettings.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Utils.showNonetworkDialog(this);
        }

    }

}
