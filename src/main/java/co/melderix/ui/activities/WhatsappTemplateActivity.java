/*
 * Shows one text template taken as JSON from the TEMPLATE_OBJECT extra and, in create mode, posts
 * a new template to the server. onCreate parses the model, then shows and wires the save button
 * only when TEMPLATE_MODE is "TEMPLATE_CREATE". In any other mode the fields are filled, but edits
 * are never sent. The save handler checks both fields, shows a progress dialog, sends the name and
 * message along with the default parameters, and finishes the activity on success.
 */
package co.melderix.ui.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.models.WhatsappTemplateModel;
import co.melderix.services.ApiClient;
import co.melderix.utils.Utils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WhatsappTemplateActivity extends AppCompatActivity {
    WhatsappTemplateModel model;
    ProgressDialog pDialog;
    AppCompatEditText acetTemplateName, acetText;
    Button btn_save;
    String mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsapp_template);
        setUpToolBar();
        String templateObject = getIntent().getStringExtra("TEMPLATE_OBJECT");
        Gson gson = new Gson();
        // Gson returns null for a null or empty string, which the check below guards against
        // before the model is read.
        model = gson.fromJson(templateObject, WhatsappTemplateModel.class);
        acetTemplateName = findViewById(R.id.acetTemplateName);
        acetText = findViewById(R.id.acetText);
        btn_save = findViewById(R.id.btn_save);

        mode = getIntent().getStringExtra("TEMPLATE_MODE");
        if (mode != null && !mode.isEmpty() && mode.equals("TEMPLATE_CREATE")) {
            btn_save.setVisibility(View.VISIBLE);
            setBtnSaveClickListener();
        } else {
            btn_save.setVisibility(View.GONE);
        }

        // The save listener is already set at this point, so even without a model a new template
        // can be typed and saved.
        if (model == null) return;
        String serialNumb = String.valueOf(model.getSerialNumber());
        String templateName = model.getTemplateName();
        String textMessage = model.getTextMessage();

        // A missing name falls back to the serial number, so serial 7 gives "Template #7". A null
        // serial becomes the text "null" through String.valueOf, which skips the fallback and
        // leaves the field empty.
        if (templateName == null && !serialNumb.equals("null")) {
            templateName = "Template #" + serialNumb;
        }
        // Stored values are parsed as HTML, so markup and entities display as formatted text
        // instead of raw tags.
        acetTemplateName.setText(templateName != null ? Html.fromHtml(templateName) : "");
        acetText.setText(Html.fromHtml(textMessage));
        acetText.requestFocus();
    }

    /**
     * Replaces pDialog with a new dialog that is already shown. Every path after a save attempt
     * dismisses it.
     */
    private void setProgressDialog() {
        pDialog = new ProgressDialog(WhatsappTemplateActivity.this);
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    private void setBtnSaveClickListener() {
        btn_save.setOnClickListener(v -> {
            // The checks run on the raw text, so input of only spaces passes. The name is checked
            // before the message, so only one toast appears at a time.
            String templateName = acetTemplateName.getText().toString();
            String textMessage = acetText.getText().toString();
            if (templateName.isEmpty()) {
                Toast.makeText(this, "Please enter a Template name", Toast.LENGTH_SHORT).show();
                return;
            }

            if (textMessage.isEmpty()) {
                Toast.makeText(this, "Please enter a Template message", Toast.LENGTH_SHORT).show();
                return;
            }

            // The dialog is shown before the connection check so that both branches dismiss the
            // same instance.
            setProgressDialog();
            // With no connection, the dialog is dismissed, an error is shown and the save is not sent.
            if (Utils.isInternetConnected(WhatsappTemplateActivity.this)) {
                List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
                Map<String, String> fields = new HashMap<>();
                for (NameValuePair pair : nameValuePairs)
                    fields.put(pair.getName(), pair.getValue());
                fields.put("templateName", templateName);
                fields.put("textMessage", textMessage);
                Call<HashMap<String, Object>> createTemplateCall = ApiClient.getRetrofitClient(WhatsappTemplateActivity.this).createTextTemplateAPIJSON(fields);
                createTemplateCall.enqueue(new Callback<HashMap<String, Object>>() {
                    @Override
                    public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                        pDialog.dismiss();
                        if (response.body() == null) {
                            Toast.makeText(WhatsappTemplateActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Only a non-null code other than "1" counts as a failure. A body without
                        // statusCode takes the success branch, and a value that is not a String
                        // throws ClassCastException here.
                        String statusCode = (String) response.body().get("statusCode");
                        if (statusCode != null && !statusCode.equals("1")) {
                            Toast.makeText(WhatsappTemplateActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(WhatsappTemplateActivity.this, "Successfully created Template", Toast.LENGTH_SHORT).show();
                            // Finishing returns to the screen that opened this one without setting
                            // a result.
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                        pDialog.dismiss();
                        Toast.makeText(WhatsappTemplateActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                pDialog.dismiss();
                Toast.makeText(WhatsappTemplateActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setUpToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
