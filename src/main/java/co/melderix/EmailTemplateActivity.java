package co.melderix;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import co.melderix.models.EmailTemplateModel;
import co.melderix.services.ApiClient;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.Utils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one email template and, only in TEMPLATE_CREATE mode, saves a new one to the server.
 */
public class EmailTemplateActivity extends AppCompatActivity {

    AppCompatEditText acetTemplateName;
    AppCompatEditText acetMailSubject;
    AppCompatEditText acetMailMessage;
    Button btn_save;
    private EmailTemplateModel model;
    String mode;
    ProgressDialog pDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_template);
        setUpToolBar();
        // Gson returns null for a null or empty extra, so model can be null and the fields then
        // stay blank.
        String templateJson  = getIntent().getStringExtra("TEMPLATE_OBJECT");
        model = new Gson().fromJson(templateJson, EmailTemplateModel.class);
        acetTemplateName = findViewById(R.id.acetTemplateName);
        acetMailSubject = findViewById(R.id.acetMailSubject);
        acetMailMessage = findViewById(R.id.acetMailMessage);
        btn_save = findViewById(R.id.btn_save);
        mode = getIntent().getStringExtra("TEMPLATE_MODE");
        // Any mode other than TEMPLATE_CREATE, including none, gives a read-only view with no save
        // button.
        if(mode !=null && !mode.isEmpty() && mode.equals("TEMPLATE_CREATE")){
            btn_save.setVisibility(View.VISIBLE);
            setBtnSaveClickListener();
        } else{
            btn_save.setVisibility(View.GONE);
        }
        if(model == null){
            return;
        }
        // String.valueOf turns a null serial number into the text "null", which is why the check
        // below compares against that literal.
        String templateCodeName = String.valueOf(model.getSerialNumber());
        String templateName = model.getTemplateName();
        String emailMsg = model.getEmailMessage();
        String emailSubject = model.getEmailSubject();
        // A template with no name but a serial number shows as "Template #" plus that number, e.g.
        // serial 12 gives "Template #12".
        if(templateName == null && !templateCodeName.equals("null")) {
            templateName = "Template #" + templateCodeName;
        }
        acetTemplateName.setText(templateName !=null?Html.fromHtml(templateName):"");
        acetMailMessage.setText(Html.fromHtml(emailMsg));
        acetMailSubject.setText(Html.fromHtml(emailSubject));
        acetMailMessage.requestFocus();
    }

    /**
     * Builds and shows a new, non-cancelable dialog each call; every path that calls it must
     * dismiss pDialog.
     */
    private void setProgressDialog(){
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Checks name, subject and message in that order and stops at the first empty one, so only one
     * toast shows.
     */
    private void setBtnSaveClickListener(){
        btn_save.setOnClickListener(view -> {
            String templateTitle = acetTemplateName.getText().toString();
            String mailSubject = acetMailSubject.getText().toString();
            String mailMessage = acetMailMessage.getText().toString();
            if(templateTitle.isEmpty()){
                Toast.makeText(EmailTemplateActivity.this,"Please enter a Template name",Toast.LENGTH_SHORT).show();
                return;
            } else if(mailSubject.isEmpty()){
                Toast.makeText(EmailTemplateActivity.this,"Please enter a Template subject",Toast.LENGTH_SHORT).show();
                return;
            } else if(mailMessage.isEmpty()){
                Toast.makeText(EmailTemplateActivity.this,"Please enter a message",Toast.LENGTH_SHORT).show();
                return;
            }
            setProgressDialog();
            final Context current =this;
            if (Utils.isInternetConnected(current)) {

                // A slow link only warns and closes the dialog; the request below is still sent.
                if (!ConnectivityUtil.isConnectedFast(this)) {
                    Utils.showCookieBar(current, "Error", "Weak Internet",
                            "Sorry, Poor Internet connection!! Try to find a stronger signal");
                    pDialog.dismiss();
                }

                // Default params go in first so the template fields put afterwards replace any
                // default with the same key.
                List<NameValuePair> defaultParams = Utils.getDefaultParams();
                Map<String,String> params = new HashMap<>();
                for (NameValuePair nameValuePair : defaultParams) {
                    params.put(nameValuePair.getName(), nameValuePair.getValue());
                }
                params.put("templateName", templateTitle);
                params.put("emailMessage", mailMessage);
                params.put("emailSubject", mailSubject);

                Call<HashMap<String, Object>> call =
                        ApiClient.getRetrofitClient(EmailTemplateActivity.this).createEmailTemplateAPIJSON(params);
                call.enqueue(new Callback<HashMap<String, Object>>() {
                    @Override
                    public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                        pDialog.dismiss();
                        HashMap<String, Object> body = response.body();
                        // The cast assumes statusCode arrives as a string; a missing statusCode
                        // counts as success, like "1".
                        String statusCode = body != null ? (String) body.get("statusCode") : null;
                        if (body != null && (statusCode == null || statusCode.equals("1"))) {
                            Toast.makeText(EmailTemplateActivity.this, "Successfully created email template", Toast.LENGTH_SHORT).show();
                            EmailTemplateActivity.this.finish();
                        } else {
                            Toast.makeText(EmailTemplateActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                        pDialog.dismiss();
                        Toast.makeText(EmailTemplateActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                Utils.showNonetworkDialog(current);
                pDialog.dismiss();
                return;
            }

        });
    }

    private void setUpToolBar(){
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setNavigationOnClickListener(view -> finish());
    }
}
