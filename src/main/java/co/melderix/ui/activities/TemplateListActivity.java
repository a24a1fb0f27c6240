/*
 * Lists email or text templates fetched from the server, and lets the user start a new one, delete
 * one, or pick one to send back to the calling screen. The TEMPLATE_TYPE extra picks the branch
 * throughout: exactly "TEMPLATE_EMAIL" means email, and any other value, null included, means
 * text. Every onResume reloads the list, and every reload puts a fresh progress dialog into
 * pDialog, which the delete calls later reuse. Both adapters receive this activity as their
 * ClickListeners. A confirmed delete refetches the list on success, and a select returns the
 * template as JSON through setResult and closes the screen.
 */
package co.melderix.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.melderix.EmailTemplateActivity;
import co.melderix.R;
import co.melderix.adapters.EmailTemplatesAdapter;
import co.melderix.adapters.WhatsappTemplatesAdapter;
import co.melderix.interpace.ClickListeners;
import co.melderix.models.EmailTemplateModel;
import co.melderix.models.EmailTemplateResponse;
import co.melderix.models.TextTemplateResponse;
import co.melderix.models.WhatsappTemplateModel;
import co.melderix.services.ApiClient;
import co.melderix.utils.Config;
import co.melderix.utils.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TemplateListActivity extends AppCompatActivity implements ClickListeners {
    /**
     * Set from the TEMPLATE_TYPE extra in onCreate and compared against "TEMPLATE_EMAIL" to choose
     * the endpoint, the adapter and the editor screen.
     */
    String templateType = null;
    String pageTitle = null;
    RecyclerView rvTemplates;
    AppCompatTextView actvNoTemplate;
    FloatingActionButton fab_create_template;
    private ProgressDialog pDialog;
    /**
     * True when the screen was opened to pick a template. It hides the create button and is passed
     * to both adapters.
     */
    private boolean isCalledFromOtherPage = false;
    /**
     * Sent as the customerID field. List fetches send it as an empty string when it is null, and
     * email deletes send it only when it is non-empty.
     */
    private String customerID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_list);
        rvTemplates = findViewById(R.id.rvTemplateList);
        actvNoTemplate = findViewById(R.id.actvNoTemplate);
        fab_create_template = findViewById(R.id.fab_create_template);

        templateType = getIntent().getStringExtra("TEMPLATE_TYPE");
        isCalledFromOtherPage = getIntent().getBooleanExtra("isCalledFromOtherPage", false);
        customerID = getIntent().getStringExtra("customerID");
        pageTitle = getIntent().getStringExtra("pageTitle");
        setUpToolBar(pageTitle);

        if (isCalledFromOtherPage) {
            fab_create_template.setVisibility(View.GONE);
        } else {
            fab_create_template.setVisibility(View.VISIBLE);
        }

        fab_create_template.setOnClickListener(v -> {
            Intent intent;
            // The literal comes first, so a null templateType falls to the text branch instead of
            // throwing.
            if ("TEMPLATE_EMAIL".equals(templateType)) {
                 intent = new Intent(TemplateListActivity.this, EmailTemplateActivity.class);
                // A blank model with a greeting already filled in is serialized with Gson and
                // passed as TEMPLATE_OBJECT for the editor to read.
                EmailTemplateModel model = new EmailTemplateModel();
                model.setTemplateName("");
                model.setEmailSubject("");
                model.setEmailMessage("Dear [Name], ");
                Gson gson = new Gson();
                String s = gson.toJson(model);
                intent.putExtra("TEMPLATE_OBJECT", s);
            } else {
                // WhatsappTemplateActivity parses this JSON back into a model, and it shows its
                // save button only for the TEMPLATE_CREATE mode set below.
                WhatsappTemplateModel model = new WhatsappTemplateModel();
                model.setTextMessage("Dear [Name], ");
                Gson gson = new Gson();
                String s = gson.toJson(model);
                intent = new Intent(TemplateListActivity.this, WhatsappTemplateActivity.class);
                intent.putExtra("TEMPLATE_OBJECT", s);
            }
            intent.putExtra("TEMPLATE_MODE", "TEMPLATE_CREATE");
            startActivity(intent);
        });
    }
    // Delete selected email template

    private void deleteEmailTemplateAPIJSON(String templateID) {
        // pDialog is created by setProgressDialog, which onResume always calls first, so it exists
        // by the time a delete can be confirmed. With no connection the dialog is not shown.
        if (Utils.isInternetConnected(TemplateListActivity.this)) {
            pDialog.show();
            // The default parameters from Utils are copied into a plain map because the API call
            // takes a field map. A later put with the same name overwrites a default.
            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
            Map<String, String> fields = new HashMap<>();
            for (NameValuePair pair : nameValuePairs)
                fields.put(pair.getName(), pair.getValue());

            // The server finds the template by templateID. customerID is added only when it holds
            // text, so a null or empty value sends no key at all.
            fields.put("templateID", templateID);
            if(customerID!=null && !customerID.isEmpty()) {
                fields.put("customerID", customerID);
            }
            Call<HashMap<String, Object>> deleteTemplateCall = ApiClient.getRetrofitClient(TemplateListActivity.this).deleteEmailTemplateAPIJSON(fields);
            deleteTemplateCall.enqueue(new Callback<HashMap<String, Object>>() {
                @Override
                public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                    pDialog.dismiss();
                    // response.body() is null on a non-2xx reply, which gives the error toast. A
                    // statusCode that is not a String throws ClassCastException. Only "1" counts
                    // as success.
                    HashMap<String, Object> body = response.body();
                    String statusCode = body != null ? (String) body.get("statusCode") : null;
                    if (statusCode != null && statusCode.equals("1")) {
                        Toast.makeText(TemplateListActivity.this, "Successfully deleted the template", Toast.LENGTH_SHORT).show();
                        // Reloading builds a new dialog and resets either the list or the empty
                        // view to what the server now holds.
                        getEmailTemplatesAPIJSON();
                    } else {
                        Toast.makeText(TemplateListActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                    pDialog.dismiss();
                    Toast.makeText(TemplateListActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // Delete selected text template
    private void deleteTextTemplateAPIJSON(String templateID) {
        if (Utils.isInternetConnected(TemplateListActivity.this)) {
            pDialog.show();
            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
            Map<String, String> fields = new HashMap<>();
            for (NameValuePair pair : nameValuePairs) fields.put(pair.getName(), pair.getValue());
            // Unlike the email delete, this request carries only the defaults and templateID, with
            // no customerID.
            fields.put("templateID", templateID);
            Call<HashMap<String, Object>> deleteTemplateCall = ApiClient.getRetrofitClient(TemplateListActivity.this).deleteTextTemplateAPIJSON(fields);
            deleteTemplateCall.enqueue(new Callback<HashMap<String, Object>>() {
                @Override
                public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                    pDialog.dismiss();
                    HashMap<String, Object> body = response.body();
                    String statusCode = body != null ? (String) body.get("statusCode") : null;
                    if (statusCode != null && statusCode.equals("1")) {
                        Toast.makeText(TemplateListActivity.this, "Successfully deleted the template", Toast.LENGTH_SHORT).show();
                        // On success the text list is refetched, which also switches to the empty
                        // view if the last template was removed.
                        getTextTemplatesAPIJSON();
                    } else {
                        Toast.makeText(TemplateListActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                    pDialog.dismiss();
                    Toast.makeText(TemplateListActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The title comes from the pageTitle extra and may be null. The navigation arrow only finishes
     * the activity.
     */
    private void setUpToolBar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(title);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the list each time the screen comes back
        // to the front, such as after the create editor finishes.
        if (templateType != null && templateType.equals("TEMPLATE_EMAIL")) {
            getEmailTemplatesAPIJSON();
        } else {
            getTextTemplatesAPIJSON();
        }
    }
    /**
     * Each call replaces pDialog with a new dialog that is shown and cannot be cancelled, so every
     * path after it must dismiss it, as both fetch methods do.
     */
    private void setProgressDialog() {
        pDialog = new ProgressDialog(TemplateListActivity.this);
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    private void getTextTemplatesAPIJSON() {
        setProgressDialog();
        // When offline, the dialog is dismissed at once and whatever list was shown before stays
        // on screen unchanged.
        if (Utils.isInternetConnected(TemplateListActivity.this)) {
            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
            Map<String, String> map = new HashMap<>();
            for (NameValuePair nameValuePair : nameValuePairs)
                map.put(nameValuePair.getName(), nameValuePair.getValue());
            // A null customerID is replaced so that the customerID key is present on every list
            // request.
            String cId = (customerID==null) ? "": customerID;
            map.put("customerID",cId);
            Call<TextTemplateResponse> templatesCall = ApiClient.getRetrofitClient(TemplateListActivity.this).getTextTemplatesAPIJSON(map);
            templatesCall.enqueue(new Callback<TextTemplateResponse>() {
                @Override
                public void onResponse(Call<TextTemplateResponse> call, Response<TextTemplateResponse> response) {
                    pDialog.dismiss();
                    TextTemplateResponse templatesResponse = response.body();
                    // body() may be null on an HTTP error, which shows the error toast. A null or
                    // empty list shows the "no template" view.
                    if (templatesResponse == null) {
                        Toast.makeText(TemplateListActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    List<WhatsappTemplateModel> templates = templatesResponse.getTemplates();
                    if (templates != null && templates.size() != 0) {
                        rvTemplates.setVisibility(View.VISIBLE);
                        actvNoTemplate.setVisibility(View.GONE);
                        // A new adapter and layout manager are set on every fetch, so the old list
                        // is replaced rather than updated in place.
                        setUpWhatsappTemplateRecyclerView(templates);
                    } else {
                        rvTemplates.setVisibility(View.GONE);
                        actvNoTemplate.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<TextTemplateResponse> call, Throwable t) {
                    pDialog.dismiss();
                    Toast.makeText(TemplateListActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            pDialog.dismiss();
        }
    }

    /**
     * Works like getTextTemplatesAPIJSON but uses the email endpoint, response type and adapter.
     * The same dialog, offline and empty-list handling apply.
     */
    private void getEmailTemplatesAPIJSON() {
        setProgressDialog();
        if (Utils.isInternetConnected(TemplateListActivity.this)) {
            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
            Map<String, String> map = new HashMap<>();
            for (NameValuePair nameValuePair : nameValuePairs)
                map.put(nameValuePair.getName(), nameValuePair.getValue());
            String cId = (customerID==null) ? "": customerID;
            map.put("customerID",cId);
            Call<EmailTemplateResponse> templatesCall = ApiClient.getRetrofitClient(TemplateListActivity.this).getEmailTemplatesAPIJSON(map);
            templatesCall.enqueue(new Callback<EmailTemplateResponse>() {
                @Override
                public void onResponse(Call<EmailTemplateResponse> call, Response<EmailTemplateResponse> response) {
                    pDialog.dismiss();
                    EmailTemplateResponse templatesResponse = response.body();
                    // A null body, as on a non-2xx reply, shows the error toast and leaves the
                    // current list as it was.
                    if (templatesResponse == null) {
                        Toast.makeText(TemplateListActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    List<EmailTemplateModel> templates = templatesResponse.getTemplates();
                    if (templates != null && templates.size() != 0) {
                        rvTemplates.setVisibility(View.VISIBLE);
                        actvNoTemplate.setVisibility(View.GONE);
                        setUpEmailTemplateRecyclerView(templates);
                    } else {
                        rvTemplates.setVisibility(View.GONE);
                        actvNoTemplate.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<EmailTemplateResponse> call, Throwable t) {
                    pDialog.dismiss();
                    Toast.makeText(TemplateListActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            pDialog.dismiss();
        }
    }

    private void setUpEmailTemplateRecyclerView(List<EmailTemplateModel> templates) {
        // The activity is passed both as the context and as the ClickListeners target.
        // isCalledFromOtherPage is forwarded so the adapter knows whether the screen was opened to
        // pick a template.
        EmailTemplatesAdapter adapter = new EmailTemplatesAdapter(TemplateListActivity.this, templates, TemplateListActivity.this, isCalledFromOtherPage);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        rvTemplates.setLayoutManager(layoutManager);
        rvTemplates.setAdapter(adapter);
    }

    private void setUpWhatsappTemplateRecyclerView(List<WhatsappTemplateModel> templates) {
        WhatsappTemplatesAdapter adapter = new WhatsappTemplatesAdapter(TemplateListActivity.this, templates, TemplateListActivity.this, isCalledFromOtherPage);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        rvTemplates.setLayoutManager(layoutManager);
        rvTemplates.setAdapter(adapter);
    }

    @Override
    public void delete(String templateID) {
        // Both branches show the same confirmation, and Cancel does nothing. Only OK starts a
        // delete, and the branch decides which endpoint it calls.
        if ("TEMPLATE_EMAIL".equals(templateType)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(TemplateListActivity.this);
            // Setting Dialog Title
            alertDialog.setTitle(Config.AppName);
            // Setting Dialog Message
            alertDialog.setMessage("Are you sure you want to delete this template?");
            // On pressing OK button
            alertDialog.setPositiveButton("OK", (dialog, which) -> {
                deleteEmailTemplateAPIJSON(templateID);
            });
            // on pressing cancel button
            alertDialog.setNegativeButton("Cancel", (dialog, which) -> {
            });
            alertDialog.show();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(TemplateListActivity.this);
            // Setting Dialog Title
            alertDialog.setTitle(Config.AppName);
            // Setting Dialog Message
            alertDialog.setMessage("Are you sure you want to delete this template?");
            // On pressing OK button
            alertDialog.setPositiveButton("OK", (dialog, which) -> {
                deleteTextTemplateAPIJSON(templateID);
            });
            // on pressing cancel button
            alertDialog.setNegativeButton("Cancel", (dialog, which) -> {
            });
            alertDialog.show();
        }
    }

    @Override
    public void select(WhatsappTemplateModel model) {
        // The chosen template goes back as Gson JSON under TEMPLATE_OBJECT with RESULT_OK, so the
        // caller must parse it into the matching model type.
        Intent intent = new Intent();
        intent.putExtra("TEMPLATE_OBJECT", new Gson().toJson(model));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void select(EmailTemplateModel model) {
        // Uses the same extra key and result code as the text overload, so the caller tells the
        // two apart only by the type it parses.
        Intent intent = new Intent();
        intent.putExtra("TEMPLATE_OBJECT", new Gson().toJson(model));
        setResult(RESULT_OK, intent);
        finish();
    }
}
