/*
 * Shows the followups scheduled for one date as a list of customers, fetched from the backend each
 * time the activity resumes. loadContacts sends a GET request with the date from the launching
 * intent, turns each entry of the "followups" array into a CustomerInfo and gives the list to a
 * new MyAdapter. chooseTemplate and chooseFileToShare store the channel and customer row in the
 * type and selectedRow fields before starting a child activity. onActivityResult reads those
 * fields back to pick the adapter method that sends the chosen template or file. callPhone keeps
 * its number in a field so onRequestPermissionsResult can call it again once CALL_PHONE is
 * granted.
 */
package co.melderix.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.melderix.R;
import co.melderix.adapters.MyAdapter;
import co.melderix.interpace.ChooseTemplate;
import co.melderix.models.CustomerInfo;
import co.melderix.models.EmailTemplateModel;
import co.melderix.models.WhatsappTemplateModel;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.upload.FilePath;
import co.melderix.utils.Config;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ChooseTemplate through chooseTemplate, which opens the template list for one customer
 * row and remembers that row for the result.
 */
public class FollowupsByDate extends AppCompatActivity implements View.OnClickListener, ChooseTemplate {
    RecyclerView allContactsListView;
    private Toolbar mToolbar;
    TextView totalSize = null;
    TextView noDataFound = null;
    private MyAdapter myAdapter;
    /**
     * Content Uri of the last file picked in the chooser, set in onActivityResult.
     */
    private Uri fileUri;
    private String filePath;
    /**
     * Request code shared by both file chooser branches; onActivityResult matches on it for the
     * attachment path.
     */
    public final static int PICKFILE_RESULT_CODE = 1;
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 125;
    /**
     * Channel of the pending child activity ("whatsapp", "text" or "email"), set by chooseTemplate
     * or chooseFileToShare. onActivityResult switches on it, so it must be set before the child
     * returns.
     */
    private String type;
    /**
     * Customer row that the pending template or file result belongs to, stored together with type.
     */
    private CustomerInfo selectedRow;
    /**
     * Request code for the template list, used for all three channels, not only email.
     */
    private static final int FETCH_EMAIL_TEMPLATE_REQUEST_CODE = 232;
    /**
     * Kept across the CALL_PHONE permission request so onRequestPermissionsResult can dial the
     * same number after the grant.
     */
    String phoneNumberToCall;


    /**
     * Only looks up views; the list is filled in onResume, which also runs after the first
     * onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_by_date);

        // Must run after setContentView because it looks up the header view, and it reads the
        // "dateVal" extra.
        enableToolbar();
        totalSize = findViewById(R.id.totalSize);
        noDataFound = findViewById(R.id.no_data_found);
        allContactsListView = (RecyclerView) findViewById(R.id.recycler_view);
    }


    /**
     * Reloads on every resume, so the list is fetched again after returning from the template
     * list, the message screen or a file chooser.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadContacts();
    }


    //Fetch the contacts from backend----------------------------------------

    public void loadContacts() {
        try {
            // Starts in the empty state with the list hidden and the no-data text shown. Only a
            // successful response with at least one followup switches it, so an error status, an
            // empty array or no connection leaves the empty text in place.
            allContactsListView.setVisibility(View.GONE);
            noDataFound.setVisibility(View.VISIBLE);

            // Default params plus the "selectedDate" extra; count 100 and startIndex 0 ask for the
            // first page of up to 100 followups.
            List<NameValuePair> params = Utils.getDefaultParams();

            String selectedDate = getIntent().getStringExtra("selectedDate");
            params.add(new BasicNameValuePair("date", selectedDate));
            params.add(new BasicNameValuePair("count", "100"));
            params.add(new BasicNameValuePair("startIndex", "0"));

            // Without a connection no request is sent and the empty state set above stays.
            if (Utils.isInternetConnected(FollowupsByDate.this)) {
                // ApiSender performs the GET to Config.FollowupsByDate and passes the raw response
                // text to responseCallback, which updates the views directly.
                new ApiSender(FollowupsByDate.this, new ApiCallback() {
                    @Override
                    public void responseCallback(Context context, Activity activity, String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // statusCode arrives as a string and is parsed; 1 means success, and
                            // any other value shows the server's statusMessage as a toast.
                            if (Integer.parseInt(jObj.getString("statusCode")) == 1) {
                                ArrayList<CustomerInfo> finalCustomers = new ArrayList<>();
                                // getJSONArray throws JSONException when the key is missing or not
                                // an array, so such a response ends in the catch below and the
                                // empty state stays.
                                if (jObj.getJSONArray("followups") != null) {
                                    JSONArray customersJsonArray = jObj.getJSONArray("followups");

                                    // The count shown comes from the server's "result" value, or
                                    // "0" when it is absent or JSON null. It is set before the
                                    // loop, so it need not match the number of rows built.
                                    if(!jObj.isNull("result")){
                                        totalSize.setText(jObj.getString("result"));
                                    }else{
                                        totalSize.setText("0");
                                    }

                                    for (int i = 0; i < customersJsonArray.length(); i++) {
                                        JSONObject customer_obj = customersJsonArray.getJSONObject(i);
                                        CustomerInfo contact = new CustomerInfo();
                                        contact.setCustomerID(customer_obj.getString("customerID"));
                                        contact.setCustomerName(customer_obj.getString("customerName"));
                                        // The raw numbers are read first and replaced below only
                                        // when a country code is present.
                                        String phone1 = customer_obj.getString("customerPhone1");
                                        String phone2 = customer_obj.getString("customerPhone2");
                                        // Prefix the country codes only when one is present
                                        if (!"null".equalsIgnoreCase(customer_obj.getString("countryCode1")) && !"".equalsIgnoreCase(customer_obj.getString("countryCode1"))) {
                                            // getString turns a JSON null into the text "null",
                                            // hence that check above. For countryCode1 "+91" and
                                            // customerPhone1 "98765" this gives "+91 98765".
                                            phone1 = customer_obj.getString("countryCode1") + " " + customer_obj.getString("customerPhone1");
                                            // countryCode2 is only checked inside the countryCode1
                                            // branch, so when countryCode1 is empty or null,
                                            // phone2 stays without a prefix even if countryCode2
                                            // is set.
                                            if (!"null".equalsIgnoreCase(customer_obj.getString("countryCode2")) && !"".equalsIgnoreCase(customer_obj.getString("countryCode2"))) {
                                                phone2 = customer_obj.getString("countryCode2") + " " + customer_obj.getString("customerPhone2");
                                            }
                                        }
                                        contact.setCustomerPhone1(phone1);
                                        contact.setCustomerPhone2(phone2);
                                        contact.setAddress(customer_obj.getString("address"));
                                        contact.setCustomerEmail(customer_obj.getString("customerEmail"));
                                        contact.setDealDescription(customer_obj.getString("dealDescription"));
                                        contact.setCustomerWebsite(customer_obj.getString("website"));
                                        contact.setCustomerOrganization(customer_obj.getString("customerOrganization"));
                                        contact.setFollowupPerson(customer_obj.getString("followupPerson"));
                                        contact.setVisitID(customer_obj.getString("visitID"));
                                        contact.setNotes(customer_obj.getString("notes"));
                                        contact.setDealSize(customer_obj.getString("dealAmount"));
                                        contact.setReferredBy(customer_obj.getString("referredBy"));
                                        // Tags and products set here are overwritten further down
                                        // by the versions that map JSON null to an empty string.
                                        contact.setTags(customer_obj.getString("tags"));
                                        contact.setProducts(customer_obj.getString("products"));

                                        // The display form of the next followup date is stored,
                                        // not a raw date.
                                        contact.setFollowUpDate(customer_obj.getString("nextFollowupDateDisplay"));
                                        contact.setDealStage(customer_obj.getString("subStatus"));
                                        contact.setFollowUptype(customer_obj.getString("followupType"));
                                        contact.setLeadInterest(customer_obj.getString("leadInterest"));

                                        contact.setProbabilityOfClosure(customer_obj.getString("probabilityPercentage"));
                                        contact.setOverdueFlag(customer_obj.getString("overDueFlag"));
                                        contact.setNewLeadFlag(customer_obj.getString("newFlag"));
                                        contact.setLeadSince(customer_obj.getString("daysSinceCreation"));
                                        contact.setLastActivity(customer_obj.getString("lastActivity"));
                                        contact.setFileCount(customer_obj.getString("files"));
                                        contact.setEstimates(customer_obj.getString("estimates"));
                                        contact.setLatitude(customer_obj.getString("latitude"));
                                        contact.setLongitude(customer_obj.getString("longitude"));


                                        // Starred only when "starred" is present, not JSON null
                                        // and equals "yes" in any case; isNull is also true for a
                                        // missing key, so that case gives false.
                                        if (customer_obj.isNull("starred") == false && customer_obj.getString("starred").equalsIgnoreCase("yes")) {
                                            contact.setStarStatus(true);
                                        } else {
                                            contact.setStarStatus(false);
                                        }
                                        // A JSON null or empty tags value becomes "", so the row
                                        // never holds the text "null" here; products below follow
                                        // the same rule.
                                        if (customer_obj.isNull("tags") == false && customer_obj.getString("tags").length() > 0) {
                                            contact.setTags(customer_obj.getString("tags"));
                                        } else {
                                            contact.setTags("");
                                        }

                                        if (customer_obj.isNull("products") == false && customer_obj.getString("products").length() > 0) {
                                            contact.setProducts(customer_obj.getString("products"));
                                        } else {
                                            contact.setProducts("");
                                        }
                                        finalCustomers.add(contact);
                                    }


                                    // The adapter is built only when at least one row arrived.
                                    // With zero rows, the hidden list keeps any adapter from an
                                    // earlier load.
                                    if (finalCustomers.size() > 0) {
                                        allContactsListView.setVisibility(View.VISIBLE);
                                        noDataFound.setVisibility(View.GONE);
                                        // Each successful load creates a fresh adapter and layout
                                        // manager, replacing the previous ones, and myAdapter then
                                        // points at the new adapter for onActivityResult.
                                        myAdapter = new MyAdapter(FollowupsByDate.this, finalCustomers, 0, null, allContactsListView);
                                        allContactsListView.setLayoutManager(new LinearLayoutManager(FollowupsByDate.this));
                                        allContactsListView.setAdapter(myAdapter);
                                    }
                                    System.out.println("DATA LOADED : " + finalCustomers.size());
                                }
                            } else {
                                Utils.showToast(FollowupsByDate.this, jObj.getString("statusMessage"));
                            }

                        } catch (JSONException e) {
                            // Parse errors are only printed; the screen keeps the empty state set
                            // at the start.
                            e.printStackTrace();
                        }
                    }
                }, params).execute(Config.FollowupsByDate, "GET");
            }
        }catch(Exception ex){
            // The outer catch covers failures while building or sending the request, such as a
            // missing view or intent extra.
            System.out.println("Exception thrown line 194 -"+ex.getMessage());
        }
    }

    //Creating the back button in the toolbar--------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates back_menu into the toolbar; returning true shows it.
        getMenuInflater().inflate(R.menu.back_menu, menu);
        return true;
    }

    public void enableToolbar() {
        // Title is the "dateVal" extra with every "th" removed, so "25th March" becomes "25
        // March". The extra must be present, because replace on a null string throws before the
        // title is set.
        mToolbar = (Toolbar) findViewById(R.id.header);
        setSupportActionBar(mToolbar);
        String selectedDateval = getIntent().getStringExtra("dateVal");
        selectedDateval = selectedDateval.replace("th", "");
        getSupportActionBar().setTitle(selectedDateval);
        ImageView headImage = (ImageView) findViewById(R.id.head_image);
        // The header image is hidden on this screen, so only the date title shows.
        headImage.setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen and returns to whatever started it.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        view.getId();

    }

    //Opens the template list for sending a message, WhatsApp or email--------------------------------------------

    @Override
    public void chooseTemplate(final CustomerInfo customerRow, final String typeValue) {
        // The channel and row are stored first because the template list returns only the chosen
        // template, not the customer or channel it was for.
        try {
            type = typeValue;
            selectedRow = customerRow;
            Intent i = new Intent(FollowupsByDate.this, TemplateListActivity.class);

            // Maps the channel to the TEMPLATE_TYPE extra. With a null or unknown value the extra
            // is left out but the list still opens.
            if (typeValue != null) {
                switch (typeValue) {
                    case "whatsapp":
                        i.putExtra("TEMPLATE_TYPE", "TEMPLATE_WHATSAPP");
                        break;
                    case "text":
                        i.putExtra("TEMPLATE_TYPE", "TEMPLATE_TEXT");
                        break;
                    case "email":
                        i.putExtra("TEMPLATE_TYPE", "TEMPLATE_EMAIL");
                        break;
                }
            }
            i.putExtra("isCalledFromOtherPage", true);
            // customerRow must be non-null; a null row throws here, is caught below and nothing
            // opens.
            i.putExtra("customerID", customerRow.getCustomerID());
            // The chosen template comes back in onActivityResult under
            // FETCH_EMAIL_TEMPLATE_REQUEST_CODE.
            startActivityForResult(i, FETCH_EMAIL_TEMPLATE_REQUEST_CODE);
        }catch(Exception ex){
            System.out.println("Exception thrown line 267 -"+ex.getMessage());
        }
    }

    // Opens the file chooser to pick an attachment-----------------------------------

    public void chooseFileToShare(final CustomerInfo customerRow, final String typeValue) {
        try {
            // Everything below runs only on API 23 and later; on older versions this method opens
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (SessionManager.context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // When the permission is missing it is requested, and the file chooser below
                    // still opens for the row stored just after.
                    requestPermissions(
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            REQUEST_READ_EXTERNAL_STORAGE);


                } else {

                    selectedRow = customerRow;
                }

                // Stored for the PICKFILE_RESULT_CODE branch of onActivityResult, which sends the
                // picked file to this row over this channel.
                type = typeValue;
                selectedRow = customerRow;

                // Only "whatsapp" and "email" open a chooser; "text" or any other value stores the
                // fields but starts nothing.
                if (typeValue != null) {
                    switch (typeValue) {
                        case "whatsapp":
                            // Accepts any MIME type; customer name, country code and phone travel
                            // as extras on the GET_CONTENT intent.
                            Intent intentWhats = new Intent(Intent.ACTION_GET_CONTENT);
                            intentWhats.setType("*/*");
                            intentWhats.putExtra("customerName", customerRow.getCustomerName());
                            intentWhats.putExtra("countryCode", customerRow.getCountryCode1());
                            intentWhats.putExtra("customerPhone", customerRow.getCustomerPhone1());
                            startActivityForResult(Intent.createChooser(intentWhats, "Choose a file"), PICKFILE_RESULT_CODE);
                            break;
                        case "email":
                            // The email chooser carries no customer extras; the row is taken from
                            // selectedRow when the file comes back.
                            Intent intentEmail = new Intent(Intent.ACTION_GET_CONTENT);
                            intentEmail.setType("*/*");
                            startActivityForResult(Intent.createChooser(intentEmail, "Choose a file"), PICKFILE_RESULT_CODE);
                            break;
                    }
                }

            }
        }catch(Exception ex){
            System.out.println("Exception thrown line 305 -"+ex.getMessage());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // TEMPLATE_OBJECT holds the chosen template as JSON, decoded with Gson into the model for
        // the stored channel.
        if (requestCode == FETCH_EMAIL_TEMPLATE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String templateData = data.getStringExtra("TEMPLATE_OBJECT");
            Gson gson = new Gson();

            if (type != null) {
                switch (type) {
                    case "whatsapp":
                        WhatsappTemplateModel whatsappTemplateModel = gson.fromJson(templateData, WhatsappTemplateModel.class);
                        // WhatsApp and email templates are handed to the adapter together with the
                        // row stored in chooseTemplate.
                        myAdapter.sendTextWithTemplate(whatsappTemplateModel, selectedRow);
                        break;
                    case "text":
                        // For "text", MessageActivity receives the customer serialised to JSON and
                        // the template JSON unchanged, under the keys customerInfo and
                        // TEMPLATE_OBJECT.
                        Intent i = new Intent(FollowupsByDate.this, MessageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("customerInfo", new Gson().toJson(selectedRow));
                        bundle.putString("TEMPLATE_OBJECT", templateData);
                        i.putExtras(bundle);
                        startActivity(i);
                        break;
                    case "email":
                        EmailTemplateModel emailTemplateModel = gson.fromJson(templateData, EmailTemplateModel.class);
                        myAdapter.sendEmailWithTemplate(emailTemplateModel, selectedRow);
                        break;
                }
            }
        } else if (requestCode == PICKFILE_RESULT_CODE && resultCode == Activity.RESULT_OK) {

            // The picked content Uri is turned into a file path by FilePath, wrapped in a File and
            // turned back into a content Uri through FileProvider. The authority string must match
            // a provider declared in the manifest, or getUriForFile throws.
            fileUri = data.getData();
            filePath = FilePath.getPath(SessionManager.context, fileUri);
            File filetoUpload = new File(filePath);
            Uri filecontentUri = FileProvider.getUriForFile(SessionManager.context, "co.melderix.fileprovider", filetoUpload);

            // Only "whatsapp" and "email" are handled, matching the two channels for which
            // chooseFileToShare opens a chooser.
            if (type != null) {
                switch (type) {
                    case "whatsapp":
                        myAdapter.sendWhatsappWithMedia(filecontentUri, selectedRow);
                        break;
                    case "email":
                        myAdapter.sendEmailWithAttachment(filecontentUri, selectedRow);
                        break;
                }
            }
        }
    }

    //Opens up the dialer or places the call to the given number-------------------------

    public void callPhone(String selectedPhone) {
        try {
            // Stored before the permission check so that onRequestPermissionsResult can dial the
            // same number after a grant.
            phoneNumberToCall = selectedPhone;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without the permission, CALL_PHONE is requested under code 10001 and the method
                // returns; the call is made from onRequestPermissionsResult once the user grants
                // it.
                if (SessionManager.context.checkSelfPermission(android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(
                            new String[]{android.Manifest.permission.CALL_PHONE},
                            10001);


                } else {
                    try {
                        Uri mobileNumber = Uri.parse("tel:" + selectedPhone);
                        Intent callIntent;
                        // On Android 10 and later ACTION_DIAL opens the dialer with the number
                        // filled in, leaving the user to press call; earlier versions use
                        // ACTION_CALL, which places the call directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            callIntent = new Intent(Intent.ACTION_DIAL, mobileNumber);
                        } else {
                            callIntent = new Intent(Intent.ACTION_CALL, mobileNumber);
                        }

                        // FLAG_ACTIVITY_NEW_TASK starts the dialer or call screen in its own task.
                        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        callIntent.setData(mobileNumber);
                        startActivity(callIntent);

                    } catch (Exception ex) {
                        // When starting the call intent throws, the dialer is opened with the
                        // number instead, which needs no permission.
                        Uri mobileNumber = Uri.parse("tel:" + selectedPhone);
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, mobileNumber);

                        startActivity(callIntent);
                    }
                }

            } else {
                // Below API 23 permissions are granted at install, so ACTION_CALL is started
                // without a runtime check.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + selectedPhone));
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(callIntent);
            }
        }catch(Exception ex){
            System.out.println("Exception thrown line 385 -"+ex.getMessage());
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {


        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A storage denial, or an empty result from a cancelled request, only shows a toast; a
        // grant does nothing more here, because chooseFileToShare has already opened the chooser.
        if (requestCode == REQUEST_READ_EXTERNAL_STORAGE) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Toast.makeText(FollowupsByDate.this, "Please enable permission to access Phone storage.", Toast.LENGTH_LONG).show();
                }
            }

        }
        // 10001 is callPhone's request code. On a grant, callPhone runs again with the stored
        // number and now passes the permission check.
        if (requestCode == 10001) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Toast.makeText(FollowupsByDate.this, "Please enable Phone Permissions to Call leads", Toast.LENGTH_LONG).show();
                }
            } else {
                callPhone(phoneNumberToCall);
            }

        }
    }

}
