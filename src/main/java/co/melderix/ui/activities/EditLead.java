/*
 * Edit form for an existing customer: onCreate finds the views, fills them from a JSON string
 * passed as the customerInfo extra, sets up the toolbar and attaches server-backed autocomplete to
 * the tags and products fields. Saving goes through onClick. It needs a connection and a passing
 * validate, folds any trailing text in the tag fields into tags, and then updateCustomer sends the
 * fields plus the customerID kept from the loaded JSON to Config.EditCustomer and toasts the
 * server's status message. A contact picker can overwrite the name and phone fields. Back and the
 * up button ask for confirmation when any of the checked fields holds text.
 */
package co.melderix.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.autoCompletor.AutoCompleteAdapter;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.Tags.TagsEditText;
import co.melderix.utils.Utils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is an activity class for Editing a customer info
 * @see Activity
 * This class implements onClickListener
 * */

public class EditLead extends AppCompatActivity implements View.OnClickListener,GoogleApiClient.OnConnectionFailedListener{


    private EditText name;
    private EditText email;
    private EditText phone;
    private EditText phone2;
    private EditText referredBy;
    private EditText address;
    private EditText organization;
    private EditText dealSize;
    private TagsEditText tags;
    private TagsEditText products;
    private Toolbar mToolbar;
    private Button save;
    private Button contactPick;
    /**
     * Stays empty until loadCustomerData reads customerID; updateCustomer sends whatever is here,
     * so a screen opened without customerInfo sends an empty ID.
     */
    private String CustomerID = "";
    /**
     * This request code is passed to startActivityForResult and matched in onActivityResult to
     * send the picker's result to contactPicked.
     */
    private static final int RESULT_PICK_CONTACT = 666;
    private String[] tagItems;


    private GoogleApiClient mGoogleApiClient;
    private static final LatLngBounds BOUNDS_GREATER_SYDNEY = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));



    /**
     * Holds the address: it is looked up in onCreate rather than in initializeAll, and both
     * loadCustomerData and updateCustomer use it for the address.
     */
    AutoCompleteTextView location_edttxt;
    // Sets up the edit lead screen
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_lead);
        //Initializing our Button for Contacts...
        contactPick = (Button)findViewById(R.id.contact_picker);
        contactPick.setOnClickListener(this);

        location_edttxt = (AutoCompleteTextView)findViewById(R.id.location_edttxt);

        //Call the Functions
        initializeAll();
        // Must follow initializeAll, because loadCustomerData writes into the fields that
        // initializeAll looks up.
        loadData(); //Loading data from the intent extras
        enableToolbar(); //Enabling Action bar with BackButton Enabled
        buildAutoCompleteForAssignTo();

    }

    @Override
    public void onBackPressed() {

        // Leaves without a prompt only when all nine listed fields are empty; text in any one of
        // them raises the confirmation dialog.
        if(

                name.getText().toString().length()==0 &&
                        phone.getText().toString().length()==0 &&
                        phone2.getText().toString().length()==0&&
                        email.getText().toString().length() ==0 &&
                        organization.getText().toString().length()==0 &&
                        address.getText().toString().length()==0 &&
                        referredBy.getText().toString().length()==0 &&
                        dealSize.getText().toString().length()==0 &&
                        tags.getText().toString().length()==0){

            onSuperBackPressed();

        }else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Because the dialog is not cancelable, it can be dismissed only with Yes or No.
            builder.setMessage("Are you sure you want to leave this screen without saving changes?")
                    .setCancelable(false)
                    .setPositiveButton("Yes",(dialog, which) -> {

                        // Calls the default back handling directly; calling onBackPressed here
                        // would run the check again and reopen the dialog.
                        onSuperBackPressed();

                    })
                    .setNegativeButton("No",(dialog, which) -> {
                        dialog.cancel();
                    });
            AlertDialog alert = builder.create();
            alert.show();

        }
    }

    /**
     * Runs the inherited back handling and skips the unsaved-changes check in the override above.
     */
    public void onSuperBackPressed(){

        super.onBackPressed();


    }


    //Autocomplete for the tags and products fields
    private void buildAutoCompleteForAssignTo() {
        //TO AutoComplete Text Views For Tags
        String[] tag2 = new String[]{
                "tag"
        };
        // Each adapter gets the activity, the string searchTerm, the endpoint from Config, a
        // one-element array and the JSON key, which is tags here and products below.
        String url_for_tag = Config.GetTags;
        String json_important_main_tag = "tags";
        String searchTerm = "searchTerm"; // Your search term if it is a part of URL
        AutoCompleteAdapter arrayAdapter2 = new AutoCompleteAdapter(this, searchTerm,url_for_tag,tag2,json_important_main_tag);
        tags.setAdapter(arrayAdapter2);

        tags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        //Setting up AutoComplete For the Products
        String[] product = new String[]{
                "product"
        };
        // Same setup as for tags, pointed at the products endpoint and the products key.
        String url_for_product = Config.GetTagsForProducts;
        String json_important_main_product = "products";
        String searchTerm2 = "searchTerm";

        AutoCompleteAdapter arrayAdapter3 = new AutoCompleteAdapter(this,searchTerm2,url_for_product,product,json_important_main_product);
        products.setAdapter(arrayAdapter3);
        products.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }

        });

    }

    // Initializing our Views
    public void initializeAll(){
        // Each cast must match the edit_lead layout; a wrong view type throws ClassCastException
        // here.
        name = (EditText)findViewById(R.id.name);
        phone = (EditText)findViewById(R.id.phone);
        phone2 = (EditText)findViewById(R.id.phone2);
        email = (EditText)findViewById(R.id.email);
        referredBy = (EditText)findViewById(R.id.referred_by);
        organization = (EditText)findViewById(R.id.organization);
        address = (EditText)findViewById(R.id.address);
        dealSize = (EditText)findViewById(R.id.deal_amount);
        save = (Button) findViewById(R.id.btn_save);
        // The activity itself is the click listener, and onClick tells the save button from the
        // contact picker by view id.
        save.setOnClickListener(this);
        tags = (TagsEditText)findViewById(R.id.tags);
        products = (TagsEditText)findViewById(R.id.products);

    }


    private void getAutoSuggestPlaceName(){

    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    //Enable ToolBar with back button enabled
    public void enableToolbar(){

        // In this layout the toolbar has the id header; the head_image logo is hidden and the
        // title is set to Edit Lead.
        mToolbar = (Toolbar)findViewById(R.id.header);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Edit Lead");
        ImageView logo = (ImageView) findViewById(R.id.head_image);
        logo.setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



    }


    public void loadData(){
        // Nothing is filled when the intent has no extras, no customerInfo key, or a null value
        // for it; the form then stays empty and CustomerID stays blank.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {

            if (extras.containsKey("customerInfo")){
                String customerInfo = extras.getString("customerInfo");
                if (customerInfo != null) {
                    System.out.println("Customer INfo : "+customerInfo);
                    loadCustomerData(customerInfo);
                }
            }

        }
    }

    public void loadCustomerData(String customerInfo){
        try {
            // Each field is read with getString, which throws JSONException when its key is
            // missing; the catch then stops the filling, so the fields after the missing key keep
            // their old text.
            JSONObject c = new JSONObject(customerInfo);
            CustomerID = c.getString("customerID");
            name.setText(c.getString("customerName"));
            phone.setText(c.getString("customerPhone1"));
            phone2.setText(c.getString("customerPhone2"));
            // The stored address goes through Html.fromHtml, so any markup in it is rendered;
            // updateCustomer later sends back only the plain text of this field.
            location_edttxt.setText(Html.fromHtml(c.getString("address")));
            referredBy.setText(c.getString("referredBy"));
            email.setText(c.getString("customerEmail"));
            organization.setText(c.getString("customerOrganization"));
            dealSize.setText(""+c.getString("dealSize"));
            // Tags arrive as one comma-separated string. isNull is true for both a missing key and
            // JSON null, and the length check skips an empty string, so in those cases the tag
            // field is left untouched. For example, "a,b" becomes the two tags a and b.
            if(c.isNull("tags") == false) {
                if (c.getString("tags").length() > 0) {
                    String[] tagArry = c.getString("tags").toString().split(",");

                    tags.setTags(tagArry);

                }
            }
            // Products follow the same rule as tags.
            if(c.isNull("products") == false) {
                if (c.getString("products").length() > 0) {
                    String[] tagArry = c.getString("products").toString().split(",");
                    products.setTags(tagArry);
                }
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public void updateCustomer(){

        // Starts from the shared default parameters and appends the form values; some keys here,
        // such as phone1 and email, differ from the JSON keys that loadCustomerData reads.
        List<NameValuePair> customerInfo = Utils.getDefaultParams();
        customerInfo.add(new BasicNameValuePair("customerID", CustomerID));
        customerInfo.add(new BasicNameValuePair("customerName", name.getText().toString()));
        customerInfo.add(new BasicNameValuePair("phone1", phone.getText().toString()));
        customerInfo.add(new BasicNameValuePair("phone2", phone2.getText().toString()));
        customerInfo.add(new BasicNameValuePair("email", email.getText().toString()));
        customerInfo.add(new BasicNameValuePair("organization", organization.getText().toString()));
        customerInfo.add(new BasicNameValuePair("address", location_edttxt.getText().toString().trim()));
        customerInfo.add(new BasicNameValuePair("referredBy", referredBy.getText().toString()));
        customerInfo.add(new BasicNameValuePair("tags", tags.getTagsByComma()));
        customerInfo.add(new BasicNameValuePair("products", products.getTagsByComma()));
        // A blank or whitespace-only deal size is sent as "0"; any other text is sent untrimmed,
        // exactly as typed.
        if(dealSize.getText().toString().trim().length()==0){
            customerInfo.add(new BasicNameValuePair("dealSize", "0"));
        }else{
            customerInfo.add(new BasicNameValuePair("dealSize", dealSize.getText().toString()));
        }

        // With no connection the method returns without sending anything.
        if (Utils.isInternetConnected(this)) {
            ApiCallback apiCallback = new ApiCallback() {
                @Override
                public void responseCallback(Context mContext, Activity mActivity, String response) {
                    try {
                        JSONObject mainObj = new JSONObject(response);
                        // A reply with statusCode 1 and any other reply are handled alike: both
                        // toast the server's statusMessage, and the screen stays open either way.
                        if(Integer.parseInt(mainObj.getString("statusCode")) == 1){
                            Utils.showToast(EditLead.this,mainObj.getString("statusMessage"));
                        }else{
                            Utils.showToast(EditLead.this,mainObj.getString("statusMessage"));
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
            };
            ApiSender apiSender = new ApiSender(this, apiCallback, customerInfo);
            // The endpoint and the method name GET are passed to ApiSender.execute, and the
            // response text reaches responseCallback above.
            apiSender.execute(Config.EditCustomer, "GET");
        }

    }



    /***** This is a Click Event Listener for all views*****/

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // Without a connection a tap on save does nothing, and no message is shown here.
                if(!Utils.isInternetConnected(EditLead.this)) break;
                if(validate()){
                    Utils.hideKeyboard(this);
                    // Text typed after the last committed tag is folded in as a tag. The committed
                    // tags are joined with spaces to measure their length, and everything past
                    // that length is taken as the pending text. For example, if getTagsByComma
                    // gives a,b and the field text is "a b c", then enteredTags is "a b" (length
                    // 3) and notExistedTag is " c". The substring needs the field text to be at
                    // least as long as enteredTags, or it throws StringIndexOutOfBoundsException.
                    if(tags.getText().toString().length() > 0){
                        String enteredTags = tags.getTagsByComma().replace(","," ");
                        String notExistedTag = tags.getText().toString().substring(enteredTags.length(),tags.getText().toString().length());
                        String[] tagsAsCSVformat = {tags.getTagsByComma(),notExistedTag};
                        tags.setTags(tagsAsCSVformat);
                    }
                    // Products are folded in the same way as tags.
                    if(products.getText().toString().length() > 0){
                        String enteredProducts = products.getTagsByComma().replace(","," ");
                        String notExistedProducts = products.getText().toString().substring(enteredProducts.length(),products.getText().toString().length());
                        String[] productsAsCSVformat = {products.getTagsByComma(),notExistedProducts};
                        products.setTags(productsAsCSVformat);
                    }
                    // Runs after the folding above, so the tags it reads are the ones just set.
                    updateCustomer();
                }
                break;
            case R.id.contact_picker:
                pickContact();
                break;
        }
    }

    public void pickContact() {

        // Picking from the Phone data URI returns a single phone row, so contactPicked can read
        // NUMBER and DISPLAY_NAME directly from the returned URI.
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

        startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);

    }


    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // check whether the result is ok

        if (resultCode == Activity.RESULT_OK) {

            // Check for the request code, we might be usign multiple startActivityForReslut

            switch (requestCode) {

                case RESULT_PICK_CONTACT:


                    contactPicked(data);
                    break;
            }

        } else {

            // Any result other than OK shows this toast, including the user backing out of the
            // picker, whatever the request code.
            Utils.showToast(this, "Failed to pick the contacts");

        }



    }


    /**
     * Fills the name and phone fields from the picked row; any exception, including one caused by
     * a null data intent or URI, is caught and printed.
     */
    private void contactPicked(Intent data) {

        Cursor cursor = null;

        try {

            String phoneNo = null;
            // This local shadows the name field, which is why the views are written through this.
            // below.
            String name = null;

            // getData() method will have the Content Uri of the selected contact

            Uri uri = data.getData();

            //Query the content uri

            cursor = getContentResolver().query(uri, null, null, null, null);

            // The row is read without checking that moveToFirst succeeded. An empty or null cursor
            // throws, the catch below swallows it, and the finally block closes the cursor.
            cursor.moveToFirst();

            // column index of the phone number

            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

            // column index of the contact name

            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

            // getColumnIndex returns -1 for a missing column, and getString(-1) then throws into
            // the catch.
            phoneNo = cursor.getString(phoneIndex);

            name = cursor.getString(nameIndex);

            // Set the value to the textviews

            this.name.setText(name);
            this.phone.setText(phoneNo);


        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

    }

    /*****
     * This is a Specific Method Designed for Input Validation for this Particular Screen
     * All the Views are checked for their Values
     * *************/
    public boolean validate(){

        // The checks run in order and stop at the first failure: the name against Utils.minLength
        // and Utils.maxLength, the deal size against 0 and 20, then the phone against the phone
        // length limits. No other field is checked.
        if(!Utils.validate(name, "Name", false, Utils.minLength, Utils.maxLength)) return false;
        if(!Utils.validate( dealSize, "Deal Size", false, 0, 20)) return false;
        if(!Utils.validate( phone, "Phone", false, Utils.phoneMinLength, Utils.phoneMaxLength)) return false;

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates back_menu into the toolbar.
        getMenuInflater().inflate(R.menu.back_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // The up arrow goes through onBackPressed, so it gets the same unsaved-changes prompt
            // as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

}
