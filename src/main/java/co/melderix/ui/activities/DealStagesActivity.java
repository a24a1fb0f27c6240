/*
 * Shows the leads in one deal sub-stage and lets the user act on a single lead. init copies the
 * stage name, deal count, amount and sub-stage code from the launching intent into the header, and
 * onResume fetches that stage's leads through Retrofit, replacing the count and the list. The list
 * rows are rendered by MyAdapter, and the public chooseTemplate, chooseFileToShare and callPhone
 * methods handle row actions. type and selectedRow are shared state: they are set before a
 * template picker or file chooser is launched, and onActivityResult reads them to decide which
 * adapter send method gets the result. phoneNumberToCall carries a number across a CALL_PHONE
 * permission request.
 */
package co.melderix.ui.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.melderix.R;
import co.melderix.adapters.MyAdapter;
import co.melderix.interpace.ChooseTemplate;
import co.melderix.models.CustomerDealStageResponse;
import co.melderix.models.CustomerInfo;
import co.melderix.models.EmailTemplateModel;
import co.melderix.models.WhatsappTemplateModel;
import co.melderix.services.ApiClient;
import co.melderix.upload.FilePath;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DealStagesActivity extends AppCompatActivity implements ChooseTemplate {
    private ProgressDialog pDialog;
    /**
     * dealStage becomes the toolbar title, and subStageCode is sent with the lead request to pick
     * the stage; both come from intent extras in init.
     */
    private String dealStage, subStageCode;
    private MyAdapter adapter;
    /**
     * type holds the channel of the pending action ("text", "email" or "whatsapp"), and filePath
     * holds the local path resolved from a picked file.
     */
    private String type, filePath;
    private Uri fileUri;
    /**
     * The lead that the pending template or file pick belongs to; it is set before
     * startActivityForResult and read back in onActivityResult.
     */
    private CustomerInfo selectedRow;
    /**
     * The storage request code is matched again in onRequestPermissionsResult, and the template
     * and file codes tell the two kinds of onActivityResult apart.
     */
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 125;
    private static final int FETCH_EMAIL_TEMPLATE_REQUEST_CODE = 232;
    public static final int PICKFILE_RESULT_CODE = 1;
    /**
     * Keeps the number while CALL_PHONE is being requested so the grant callback can call
     * callPhone with it again.
     */
    String phoneNumberToCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_stages);
        // init must run before setupToolbar because setupToolbar titles the bar with dealStage,
        // which init reads from the intent; in the other order the title would be null.
        init();
        setupToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so this is both the first load and a refresh each time
        // the screen comes back, for example after the template or file screens close.
        getCustomerDealStageWise();
    }

    public void getCustomerDealStageWise() {
        try {
            // The dialog is shown before the connectivity check, so both the offline branch and
            // every network outcome have to dismiss it.
            setProgressDialog();
            if (Utils.isInternetConnected(this)) {
                // The default params plus subStageCode are flattened into a map for Retrofit; if
                // two pairs share a name, the later value wins.
                List<NameValuePair> params = Utils.getDefaultParams();
                params.add(new BasicNameValuePair("subStageCode", subStageCode));
                Map<String, String> mapParams = new HashMap<>();
                for (NameValuePair obj : params) {
                    mapParams.put(obj.getName(), obj.getValue());
                }
                ApiClient.getRetrofitClient(this).getCustomerDealStageWise(mapParams).enqueue(new Callback<CustomerDealStageResponse>() {
                    @Override
                    public void onResponse(Call<CustomerDealStageResponse> call, Response<CustomerDealStageResponse> response) {
                        Log.e("*****RESPONSE*****", response.toString());
                        pDialog.dismiss();
                        CustomerDealStageResponse res = response.body();
                        try {
                            // A null body gives null data, which shows a count of "0" and hides
                            // the list. The cast expects getAllLeads to return an ArrayList, and
                            // any exception here ends in the error toast.
                            ArrayList<CustomerInfo> data = res != null ? (ArrayList<CustomerInfo>) res.getAllLeads() : null;
                            // The server's count replaces the one passed in the intent; for
                            // example, 5 leads shows "Leads in this stage : 5".
                            setLeadCount(data != null ? String.valueOf(data.size()) : "0");
                            setUpRecyclerView(data);
                        } catch (Exception ignored) {
                            Toast.makeText(DealStagesActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<CustomerDealStageResponse> call, Throwable t) {
                        pDialog.dismiss();
                        Toast.makeText(DealStagesActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // When offline, the dialog is closed without a message and the list from the last
                // load stays as it was.
                pDialog.dismiss();
            }
        } catch (Exception e) {
            System.out.println("Exception thrown line 113 -" + e.getMessage());
        }
    }

    /**
     * Each call creates a new dialog and overwrites pDialog. A previous dialog that is still
     * showing is dismissed first.
     */
    private void setProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    private void init() {
        try {
            // A missing extra yields null, and string concatenation in the setters then shows the
            // word "null", for example "Total Deal Amount : null".
            dealStage = getIntent().getStringExtra("DEAL_STAGE");
            String noOfDeals = getIntent().getStringExtra("NO_OF_DEALS");
            subStageCode = getIntent().getStringExtra("SUB_STAGE_CODE");
            setTotalAmt(getIntent().getStringExtra("DEAL_STAGE_AMT"));
            setLeadCount(noOfDeals);
        } catch (Exception e) {
            System.out.println("Exception thrown line 137 -" + e.getMessage());
        }
    }

    private void setLeadCount(String noOfDeals) {
        AppCompatTextView tv_no_of_leads = findViewById(R.id.tv_lead_count);
        tv_no_of_leads.setText("Leads in this stage : " + noOfDeals);
    }

    private void setTotalAmt(String amt) {
        AppCompatTextView tv_total_amt = findViewById(R.id.tv_total_amt);
        tv_total_amt.setText("Total Deal Amount : " + amt);
    }

    private void setUpRecyclerView(ArrayList<CustomerInfo> data) {
        try {
            RecyclerView rv_leads = findViewById(R.id.rv_leads);
            // The list is made visible first so that a GONE left by an earlier empty result is
            // undone when leads come back.
            rv_leads.setVisibility(View.VISIBLE);
            if (data != null && data.size() > 0) {
                // A new adapter is built on every non-empty load and stored in the field, so
                // onActivityResult always works with the adapter of the latest load.
                adapter = new MyAdapter(this, data, 0, null, rv_leads);
                rv_leads.setLayoutManager(new LinearLayoutManager(this));
                rv_leads.setAdapter(adapter);
            } else {
                // With null or empty data, the old adapter stays in the field, but the list is
                // hidden.
                rv_leads.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            System.out.println("Exception thrown line 167 -" + e.getMessage());
        }
    }

    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.header);
        setSupportActionBar(toolbar);
        // requireNonNull throws if no action bar is set; the line above installs the toolbar as
        // the action bar first.
        Objects.requireNonNull(getSupportActionBar()).setTitle(dealStage);
        ImageView imageView = findViewById(R.id.head_image);
        imageView.setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.back_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked template comes back as a JSON string in TEMPLATE_OBJECT and is parsed into
        // the model that matches type. "text" and a null type send nothing.
        if (requestCode == FETCH_EMAIL_TEMPLATE_REQUEST_CODE && resultCode == RESULT_OK) {
            String json = data.getStringExtra("TEMPLATE_OBJECT");
            Gson gson = new Gson();
            if (type != null) {
                switch (type) {
                    case "text":
                        break;
                    case "email":
                        EmailTemplateModel emailTemplateModel = gson.fromJson(json, EmailTemplateModel.class);
                        // This relies on adapter having been created by setUpRecyclerView and on
                        // selectedRow set in chooseTemplate.
                        adapter.sendEmailWithTemplate(emailTemplateModel, selectedRow);
                        break;
                    case "whatsapp":
                        WhatsappTemplateModel whatsappTemplateModel = gson.fromJson(json, WhatsappTemplateModel.class);
                        adapter.sendTextWithTemplate(whatsappTemplateModel, selectedRow);
                        break;
                }
            }
        } else if (requestCode == PICKFILE_RESULT_CODE && resultCode == RESULT_OK) {
            // The picked content URI is kept in the field and turned into a file path. That file
            // is then wrapped again as a FileProvider URI under the co.melderix.fileprovider
            // authority, and the local variable of the same name holds that URI.
            fileUri = data.getData();
            filePath = FilePath.getPath(SessionManager.context, fileUri);
            File file = new File(filePath);
            Uri fileUri = FileProvider.getUriForFile(SessionManager.context, "co.melderix.fileprovider", file);
            if (type != null) {
                switch (type) {
                    case "text":
                        break;
                    case "email":
                        adapter.sendEmailWithAttachment(fileUri, selectedRow);
                        break;
                    case "whatsapp":
                        adapter.sendWhatsappWithMedia(fileUri, selectedRow);
                        break;
                }
            }
        }
    }

    @Override
    public void chooseTemplate(CustomerInfo customerInfo, String type) {
        try {
            this.type = type;
            this.selectedRow = customerInfo;
            Intent intent = new Intent(this, TemplateListActivity.class);
            if (type != null) {
                switch (type) {
                    case "whatsapp":
                        intent.putExtra("TEMPLATE_TYPE", "TEMPLATE_WHATSAPP");
                        break;
                    case "text":
                        intent.putExtra("TEMPLATE_TYPE", "TEMPLATE_TEXT");
                        break;
                    case "email":
                        intent.putExtra("TEMPLATE_TYPE", "TEMPLATE_EMAIL");
                        break;
                }
            }
            intent.putExtra("isCalledFromOtherPage", true);
            intent.putExtra("customerID", customerInfo.getCustomerID());
            startActivityForResult(intent, FETCH_EMAIL_TEMPLATE_REQUEST_CODE);
        } catch (Exception e) {
            System.out.println("Exception thrown line 265 -" + e.getMessage());
        }
    }


    /**
     * Without storage permission, this only requests it and returns; type and selectedRow stay
     * unchanged, so the action has to be started again after the grant.
     */
    public void chooseFileToShare(CustomerInfo customerInfo, String type) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int result = SessionManager.context.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
                if (result != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, REQUEST_READ_EXTERNAL_STORAGE);
                } else {
                    // The state is stored only in the granted branch, right before the chooser
                    // opens, so onActivityResult sees the row and channel of this pick.
                    selectedRow = customerInfo;
                    this.type = type;
                    if (type != null) {
                        switch (type) {
                            case "text":
                                break;
                            case "email":
                                Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                fileIntent.setType("*/*");
                                startActivityForResult(Intent.createChooser(fileIntent, "Choose a file"), PICKFILE_RESULT_CODE);
                                break;
                            case "whatsapp":
                                Intent fileIntent1 = new Intent(Intent.ACTION_GET_CONTENT);
                                fileIntent1.setType("*/*");
                                fileIntent1.putExtra("customerName", customerInfo.getCustomerName());
                                fileIntent1.putExtra("countryCode", customerInfo.getCountryCode1());
                                fileIntent1.putExtra("customerPhone", customerInfo.getCustomerPhone1());
                                startActivityForResult(Intent.createChooser(fileIntent1, "Choose a file"), PICKFILE_RESULT_CODE);
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Exception thrown line 137 -" + e.getMessage());
        }
    }

    /**
     * Below API 23 the call is placed directly.
     */
    public void callPhone(String phoneNumberOne) {
        try {
            phoneNumberToCall = phoneNumberOne;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int result = SessionManager.context.checkSelfPermission(Manifest.permission.CALL_PHONE);
                // When the permission is denied, the number stays in phoneNumberToCall and the
                // call is retried from onRequestPermissionsResult.
                if (result != PackageManager.PERMISSION_GRANTED) {
                    // The code 10001 is matched literally in onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 10001);
                } else {
                    try {
                        String uri = "tel:" + phoneNumberOne;
                        Uri uri2 = Uri.parse(uri);
                        // From API 29 on only open the dialer instead of calling directly
                        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new Intent(Intent.ACTION_DIAL, uri2) : new Intent(Intent.ACTION_CALL, uri2);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(uri));
                        startActivity(intent);
                    } catch (Exception e) {
                        String uri = "tel:" + phoneNumberOne;
                        Uri uri2 = Uri.parse(uri);
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri2);
                        startActivity(intent);
                    }
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumberOne));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            System.out.println("Exception thrown line 137 -" + e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is checked for length first, because a cancelled request delivers an
        // empty result array.
        if (requestCode == REQUEST_READ_EXTERNAL_STORAGE && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Toast.makeText(DealStagesActivity.this, "Please enable permission to access Phone storage.", Toast.LENGTH_LONG).show();
        }
        if (requestCode == 10001) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Toast.makeText(DealStagesActivity.this, "Please enable Phone Permissions to Call leads", Toast.LENGTH_LONG).show();
                }
            } else {
                // After a grant, the same number goes through callPhone again, and this time the
                // permission check passes, so the call intent starts.
                callPhone(phoneNumberToCall);
            }
        }
    }
}
