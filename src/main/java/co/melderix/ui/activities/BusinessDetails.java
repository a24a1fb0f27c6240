/*
 * Shows and edits a customer's business details: name, website, address, phone and email. On
 * creation it reads the customer ID from the launching intent and fetches the details with a GET
 * through ApiSender. It then fills the five TextViews and caches the same values in the "MELDERIX"
 * preferences. Tapping a field opens an edit dialog; saving puts the value in the TextView and in
 * preferences, then posts all five TextView values through the Retrofit service, and a refused
 * post triggers a fresh fetch. The TextViews are the shared state, because the post reads them
 * back rather than reading preferences.
 */
package co.melderix.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.services.APIService;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiClient;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BusinessDetails extends AppCompatActivity {

    private static final String TAG = BusinessDetails.class.getSimpleName();
    /**
     * These views both display the details and are the source the update request is built from, so
     * whatever text they hold is what gets posted.
     */
    private TextView tvBizName, tvWebsite, tvAddress, tvPhoneNumber, tvEmail;
    /**
     * Taken from the "customerID" intent extra, which is null if the extra is absent; the value is
     * passed as it is into every request this screen builds.
     */
    private String customerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_details);

        setUpToolBar();
        // Views must be bound before the fetch starts because its callback writes into them, and
        // customerId must be set first because the request reads it.
        findViewsByIds();
        customerId = getIntent().getStringExtra("customerID");
        getQuotationBizDetails();
    }

    private void findViewsByIds() {
        tvBizName = findViewById(R.id.tv_biz_name);
        tvWebsite = findViewById(R.id.tv_website);
        tvPhoneNumber = findViewById(R.id.tv_phone);
        tvAddress = findViewById(R.id.tv_address);
        tvEmail = findViewById(R.id.tv_email);
    }

    private void setUpToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The navigation icon just finishes this activity, returning to the screen that started
        // it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Fetches the details for customerId and fills the views and preferences. When offline it does
     * nothing, so the views keep their layout text. It is also called again after a refused
     * update, to restore what the server holds.
     */
    public void getQuotationBizDetails() {

        // prepare the Request
        List<NameValuePair> params = Utils.getDefaultParams();
        params.add(new BasicNameValuePair("customerID", customerId));

        // check if you are connected or not
        if (Utils.isInternetConnected(this)) {

            new ApiSender(this, new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String response) {

                    // process the response
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        // statusCode arrives as a string and is parsed to an int; 1 means success,
                        // and any other value shows the server's statusMessage as a toast.
                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                            // quotationBusinessInfo is itself a JSON string, parsed a second time
                            // below; an empty string leaves both the views and the preferences
                            // untouched.
                            String quotationDetails = jsonObject.getString("quotationBusinessInfo");

                            if (!quotationDetails.isEmpty()) {
                                JSONObject jsonObject1 = new JSONObject(quotationDetails);
                                // Each getString throws if its key is missing, so a missing later
                                // key can leave earlier fields already set on screen while nothing
                                // is saved to preferences.
                                tvBizName.setText(jsonObject1.getString("businessName"));
                                tvWebsite.setText(jsonObject1.getString("website"));
                                tvAddress.setText(jsonObject1.getString("address"));
                                tvPhoneNumber.setText(jsonObject1.getString("phone"));
                                tvEmail.setText(jsonObject1.getString("email"));

                                // save to preferences
                                SharedPreferences.Editor editor = getSharedPreferences("MELDERIX", MODE_PRIVATE).edit();
                                editor.putString("BIZ_NAME", jsonObject1.getString("businessName"));
                                editor.putString("WEBSITE", jsonObject1.getString("website"));
                                editor.putString("ADDRESS", jsonObject1.getString("address"));
                                editor.putString("PHONE", jsonObject1.getString("phone"));
                                editor.putString("EMAIL", jsonObject1.getString("email"));
                                editor.apply();
                            }
                        } else {
                            Utils.showToast(context, jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing key ends here with the generic error toast.
                        e.printStackTrace();
                        Utils.showToast(context, getString(R.string.error));
                    }
                }
            }, params).execute(Config.GetQuotationBusinessDetails, "GET");
        }
    }

    /**
     * Opens an edit dialog prefilled with valueView's current text; valueView must be a TextView
     * or the cast fails. Save replaces the view's text, stores it under KEY and posts the whole
     * record. Cancel only dismisses, leaving the view and preferences unchanged.
     */
    private void displayDialog(String title, final View valueView, final String KEY) {

        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.edit_settings, null);

        TextView tvTitleDialog = dialogView.findViewById(R.id.tv_title);
        final EditText etBody = dialogView.findViewById(R.id.et_body);

        tvTitleDialog.setText(title);
        etBody.setText(((TextView) valueView).getText().toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String itemValue = ((EditText) dialogView.findViewById(R.id.et_body)).getText().toString();

                        ((TextView) valueView).setText(itemValue);
                        // Saved locally before the server answers; if the server refuses,
                        // getQuotationBizDetails re-fetches and overwrites these entries with the
                        // server's values.
                        saveToPreferences(KEY, itemValue);
                        updateBusinessDetails();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Collects the current text of all five views, so editing one field re-sends every field.
     */
    private void updateBusinessDetails() {
        // prepare the request
        String bizName = tvBizName.getText().toString();
        String address = tvAddress.getText().toString();
        String website = tvWebsite.getText().toString();
        String phone = tvPhoneNumber.getText().toString();
        String email = tvEmail.getText().toString();

        createQuotationBusinessDetailsNew(bizName, website, address, phone, email);
    }

    private void createQuotationBusinessDetails(String bizName, String website, String address, String phone, String email) {

        // prepare the Request
        List<NameValuePair> params = Utils.getDefaultParams();
        params.add(new BasicNameValuePair("customerID", customerId));
        params.add(new BasicNameValuePair("businessName", bizName));
        params.add(new BasicNameValuePair("website", website));
        params.add(new BasicNameValuePair("address", address));
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("email", email));

        // check if you are connected or not
        if (Utils.isInternetConnected(this)) {

            new ApiSender(this, new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String response) {

                    // process the response
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                            String businessDetails = jsonObject.getString("quotationBusinessInfo");

                        } else {
                            Utils.showToast(context, jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, params).execute(Config.CreateQuotationBusinessDetails, "POST");

        }
    }

    /**
     * Posts the full record through Retrofit. When offline it returns silently, with no dialog or
     * message. The progress dialog cannot be cancelled, so it blocks the screen until one of the
     * two callbacks dismisses it.
     */
    private void createQuotationBusinessDetailsNew(final String bizName, final String website,
                                                   final String address, final String phone,
                                                   final String email) {

        if (Utils.isInternetConnected(this)) {
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
            dialog.setMessage("Please wait");
            dialog.show();

            // prepare the request
            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("customerID", customerId));

            // Flattens the default params into a map so values can be picked by name; if a name
            // repeats, the later pair wins.
            Map<String, String> pairs = new HashMap<>();

            for (NameValuePair param : params) {
                pairs.put(param.getName(), param.getValue());
            }

            APIService apiService = ApiClient.getRetrofitClient(getApplicationContext());
            Map<String, String> body = new HashMap<>();

            // Only these nine default keys are copied into the body, so any other default param is
            // dropped; a key absent from the defaults is put with a null value.
            body.put("orgID", pairs.get("orgID"));
            body.put("outletID", pairs.get("outletID"));
            body.put("crmVersion", pairs.get("crmVersion"));
            body.put("username", pairs.get("username"));
            body.put("apiKey", pairs.get("apiKey"));
            body.put("privilegeID", pairs.get("privilegeID"));
            body.put("deviceDate", pairs.get("deviceDate"));
            body.put("deviceTime", pairs.get("deviceTime"));
            body.put("timeZone", pairs.get("timeZone"));

            body.put("customerID", customerId);
            body.put("businessName", bizName);
            body.put("website", website);
            body.put("address", address);
            body.put("phone", phone);
            body.put("email", email);

            // enqueue runs the call in the background and delivers the callbacks on the main
            // thread, so they can touch the dialog and toasts directly.
            apiService.createQuotationBusinessDetails(body).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Dismissed before parsing, so the dialog closes whatever the parse outcome.
                    dialog.dismiss();
                    Log.d(TAG, "onResponse: " + response);
                    try {
                        // A refused update comes back with statusCode other than 1; the saved
                        // values are loaded again so the screen shows what the server holds.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (Integer.parseInt(jsonObject.getString("statusCode")) != 1) {
                            Utils.showToast(BusinessDetails.this, jsonObject.getString("statusMessage"));
                            getQuotationBizDetails();
                        }
                    } catch (Exception e) {
                        // Any read or parse failure lands here, including a null body on a non-2xx
                        // HTTP status; the edited values stay on screen and no reload happens.
                        Toast.makeText(BusinessDetails.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A transport failure has no status to read, so the edited values remain both
                    // on screen and in preferences.
                    dialog.dismiss();
                    Log.d(TAG, "onFailure: " + t.getMessage());
                    Toast.makeText(BusinessDetails.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Writes one key into the same "MELDERIX" file that the fetch fills; apply() does not wait for
     * the disk write.
     */
    private void saveToPreferences(String key, String details) {
        SharedPreferences.Editor editor = getSharedPreferences("MELDERIX", MODE_PRIVATE).edit();
        editor.putString(key, details);
        editor.apply();
    }

    /**
     * Its single View parameter fits a layout onClick handler. The value view is looked up inside
     * the clicked view, so the clicked view must be or contain tv_biz_name; otherwise
     * displayDialog gets null and fails when it reads the text.
     */
    public void displayBizNameDialog(View view) {
        View tvBizName = view.findViewById(R.id.tv_biz_name);
        String title = "Business Name";
        String key = "BIZ_NAME";
        displayDialog(title, tvBizName, key);
    }

    /**
     * Same lookup rule as the business-name handler, using tv_website and the WEBSITE key.
     */
    public void displayWebsiteDialog(View view) {
        View tvWebsite = view.findViewById(R.id.tv_website);
        String title = "Website";
        String key = "WEBSITE";
        displayDialog(title, tvWebsite, key);
    }

    /**
     * Same lookup rule, using tv_address and the ADDRESS key.
     */
    public void displayAddressDialog(View view) {
        View tvAddress = view.findViewById(R.id.tv_address);
        String title = "Address";
        String key = "ADDRESS";
        displayDialog(title, tvAddress, key);
    }

    /**
     * Same lookup rule, using tv_phone and the PHONE key, which the fetch also fills.
     */
    public void displayPhoneNoDialog(View view) {
        View tvPhone = view.findViewById(R.id.tv_phone);
        String title = "Phone Number";
        String key = "PHONE";
        displayDialog(title, tvPhone, key);
    }

    /**
     * Same lookup rule, using tv_email and the EMAIL key.
     */
    public void displayEmailDialog(View view) {
        View tvEmail = view.findViewById(R.id.tv_email);
        String title = "Email";
        String key = "EMAIL";
        displayDialog(title, tvEmail, key);
    }
}
