/*
 * Shows a customer's details and their follow-up history as a timeline of cards. onCreate reads
 * the intent extras, binds the views, and then takes one of two paths. With a customerInfo JSON
 * extra, it fills the detail section from that JSON. With only a customer ID, it hides the detail
 * section instead. Both paths call loadContacts, which sends a GET to the customer history
 * endpoint and, on statusCode 1, turns each entry into a HistoryItem rendered by buildCards. The
 * fields custId, dummy, screen and userInfo carry intent data into the request, and the views
 * bound in initializeAll are shared by every later method.
 */
package co.melderix.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.models.HistoryItem;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.Tags.TagsEditText;
import co.melderix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends AppCompatActivity {
    TextView noDataFound=null;
    TextView name = null;
    TextView phone = null;
    TextView dealDescription = null;
    TextView email = null,notes = null;
    TextView companyName = null;
    TextView companyLabel = null,phone2Label = null,phone2 = null,address=null,addressLabel=null,refferedBy=null,referredByLabel = null,dealAmount=null,dealAmountLabel=null;
    TextView website = null;
    TextView websiteLabel = null;
    TextView emailLabel = null;
    TextView tagsLabel = null;
    TagsEditText tags=null;
    /**
     * Filled from the "customerId" extra; when non-empty it is sent as customerID and decides
     * whether the no-history message may appear.
     */
    String custId = "";
    TableLayout tableView;
    /**
     * linearLayout receives the history cards; linearLayoutMain is the customer detail section,
     * hidden when only a customer ID is given.
     */
    LinearLayout linearLayout,linearLayoutMain;
    TextView timelineText,nope;
    ImageView timelineImage,maps;
    /**
     * screen is sent as the "screen" request parameter; dummy defaults to "0", which lets
     * loadContacts add the IDs taken from userInfo.
     */
    String screen="",dummy="0",dummy2="";
    /**
     * Parsed customerInfo extra, read later by the map click listeners and loadContacts; stays
     * null when that extra is absent.
     */
    private JSONObject userInfo;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
        // Must run after setContentView, because it looks up the toolbar and header image in the
        // inflated layout.
        enableToolbar();
        noDataFound=(TextView)findViewById(R.id.no_data_found);
        tableView = (TableLayout) findViewById(R.id.table_view);
        linearLayout=(LinearLayout)findViewById(R.id.history_layout);
        linearLayoutMain=(LinearLayout)findViewById(R.id.linearLayoutMain);
        custId = getIntent().getStringExtra("customerId");
        screen=getIntent().getStringExtra("screen");
        // A "dummy" extra overrides the "0" default, so any other value stops loadContacts from
        // sending the followup and visit IDs.
        if (getIntent().hasExtra("dummy")){
            dummy=getIntent().getStringExtra("dummy");
        }
        else
        {
            dummy="0";
        }
        // dummy2 ends up holding the screen extra, or an empty string when that extra is absent.
        dummy2=getIntent().getStringExtra("screen");
        if (getIntent().hasExtra("screen")){
            dummy2=getIntent().getStringExtra("screen");
        }
        else
        {
            dummy2="";
        }
        Log.e("DUMMMY",dummy);
        Log.e("custId1",custId+"custid1");
        initializeAll();
        // initializeAll must come first, since checkForCustomerInfo writes straight into the view
        // fields it assigns.
        checkForCustomerInfo();
    }

    /**
     * Binds every detail view to its field; each lookup depends on the id existing in the history
     * layout, or the field is left null.
     */
    public void initializeAll() {
        name = (TextView) findViewById(R.id.name);
        email = (TextView) findViewById(R.id.email);
        phone = (TextView) findViewById(R.id.phone);
        website = (TextView) findViewById(R.id.website);
        websiteLabel = (TextView) findViewById(R.id.website_label);
        dealDescription = (TextView) findViewById(R.id.deal_description);
        notes = (TextView) findViewById(R.id.notes);
        timelineText = (TextView) findViewById(R.id.timelineText);
        nope = (TextView) findViewById(R.id.nope);
        maps = (ImageView) findViewById(R.id.maps);
        timelineImage = (ImageView) findViewById(R.id.timelineline);
        companyName = (TextView) findViewById(R.id.company_name);
        companyLabel =(TextView) findViewById(R.id.company_label);
        phone2Label=(TextView)findViewById(R.id.phone2_label);
        phone2=(TextView)findViewById(R.id.phone2);
        addressLabel=(TextView)findViewById(R.id.address_label);
        address=(TextView)findViewById(R.id.address);
        refferedBy=(TextView)findViewById(R.id.referred_by);
        referredByLabel=(TextView)findViewById(R.id.referred_by_label);
        tags=(TagsEditText)findViewById(R.id.tags);
        dealAmountLabel=(TextView)findViewById(R.id.deal_amount_label);
        dealAmount=(TextView)findViewById(R.id.deal_amount);
        emailLabel=(TextView)findViewById(R.id.email_label);
    }


    /**
     * Picks the display mode from the intent. With customerInfo it fills every detail field and
     * then loads history. With only a non-empty custId, it loads history and hides the detail
     * section and timeline header. Otherwise it only logs.
     */
    public void checkForCustomerInfo() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (null != bundle && bundle.containsKey("customerInfo")) {
                String customerInfo = bundle.getString("customerInfo");
                System.out.println("Customer INfo : " + customerInfo);
                // Each getString below throws JSONException when its key is missing, which jumps
                // to the catch, leaves later fields unfilled and skips loadContacts.
                userInfo = new JSONObject(customerInfo);
                name.setText(userInfo.getString("customerName"));
                // Optional fields follow one pattern: a non-empty value is shown, and an empty one
                // hides both the value and its label so no blank row remains.
                if (userInfo.getString("customerEmail").length()>0){
                    email.setText(userInfo.getString("customerEmail"));
                }
                else
                {
                    email.setVisibility(View.GONE);
                    emailLabel.setVisibility(View.GONE);
                }

                phone.setText(userInfo.getString("customerPhone1"));
                if (userInfo.getString("website").length()>0){
                    website.setText(userInfo.getString("website"));
                }
                else
                {
                    website.setVisibility(View.GONE);
                    websiteLabel.setVisibility(View.GONE);
                }
                dealDescription.setText(userInfo.getString("dealDescription"));
                if (userInfo.getString("notes").length()>0){
                    // Notes are rendered as HTML; when empty the text is cleared but the view
                    // stays visible, unlike the other optional fields.
                    notes.setText(Html.fromHtml(userInfo.getString("notes")));
                }
                else
                {
                    notes.setText("");
                }
                if (userInfo.getString("customerOrganization").length()>0){
                    companyName.setText(userInfo.getString("customerOrganization"));
                }
                else
                {
                    companyName.setVisibility(View.GONE);
                    companyLabel.setVisibility(View.GONE);
                }
                if (userInfo.getString("customerPhone2").length()>0){
                    phone2.setText(userInfo.getString("customerPhone2"));
                }
                else
                {
                    phone2.setVisibility(View.GONE);
                    phone2Label.setVisibility(View.GONE);
                }
                if (userInfo.getString("address").length()>0){
                    address.setText(Html.fromHtml(userInfo.getString("address")));
                }
                else
                {
                    // The map icon is hidden together with the address, since both open a map
                    // search for that address.
                    address.setVisibility(View.GONE);
                    maps.setVisibility(View.GONE);
                    addressLabel.setVisibility(View.GONE);
                }
                // Builds a maps.google.com query from the raw address, URI-encoded, so "12 Main
                // St" becomes q=12%20Main%20St. setPackage sends the VIEW intent only to the
                // Google Maps app.
                address.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = null;
                        try {
                             url="http://maps.google.com/maps?q="+Uri.encode(userInfo.getString("address"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent viewIntent =new Intent("android.intent.action.VIEW", Uri.parse(url));
                        viewIntent.setPackage("com.google.android.apps.maps");
                        startActivity(viewIntent);
                    }
                });
                // Same map search as tapping the address text, attached to the map icon.
                maps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = null;
                        try {
                            url="http://maps.google.com/maps?q="+Uri.encode(userInfo.getString("address"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent viewIntent =new Intent("android.intent.action.VIEW", Uri.parse(url));
                        viewIntent.setPackage("com.google.android.apps.maps");
                        startActivity(viewIntent);
                    }
                });

                if (userInfo.getString("referredBy").length()>0){
                    refferedBy.setText(userInfo.getString("referredBy"));
                }
                else
                {
                    referredByLabel.setVisibility(View.GONE);
                    refferedBy.setVisibility(View.GONE);
                }
                if (userInfo.getString("tags").length()>0){
                    // Splits on commas without trimming, so "a,b" gives two tags, while "a, b"
                    // gives "a" and " b".
                    String[] array = userInfo.getString("tags").split(",");
                    tags.setTags(array);
                }
                else
                {
                    tags.setVisibility(View.GONE);
                }
                if (userInfo.getString("dealSize").length()>0){
                    dealAmount.setText(userInfo.getString("dealSize"));
                }
                else
                {
                    dealAmount.setVisibility(View.GONE);
                    dealAmountLabel.setVisibility(View.GONE);
                }
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                // In this mode the request runs after all detail fields are filled, so userInfo is
                // set before loadContacts reads it.
                loadContacts();
            }
            else if(!"".equalsIgnoreCase(custId))
            {
                // The request is started before the detail section is hidden; the response arrives
                // through the callback either way.
                loadContacts();
                linearLayoutMain.setVisibility(View.GONE);
                timelineImage.setVisibility(View.GONE);
                timelineText.setVisibility(View.GONE);
            }
            else {
                System.out.println("No customer info found!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request parameters and, when the device reports a connection, sends a GET to
     * Config.CustomerHistory. The callback parses the response. Without a connection it only shows
     * the no-network dialog.
     */
    public void loadContacts(){


        try {
            String url = Config.CustomerHistory;
            List params = Utils.getDefaultParams();

            // The intent's customer ID is sent when non-empty. If the customerInfo path below also
            // applies, a second customerID taken from userInfo is appended too.
            if (!"".equalsIgnoreCase(custId)){
                Log.e("custId2",custId+"custid2");
                params.add(new BasicNameValuePair("customerID", custId));
            }

            // Only when dummy is "0" and customerInfo was parsed are the customer, followup and
            // visit IDs copied from it. get() throws JSONException for a missing key, which aborts
            // the whole request.
            if ("0".equalsIgnoreCase(dummy) && userInfo != null){
                params.add(new BasicNameValuePair("customerID", userInfo.get("customerID").toString()));

                params.add(new BasicNameValuePair("followupID", userInfo.get("followupID").toString()));

                params.add(new BasicNameValuePair("visitID", userInfo.get("visitID").toString()));
            }

            params.add(new BasicNameValuePair("screen", screen));


            // A slow connection still sends the request; it only adds a warning bar first.
            if (Utils.isInternetConnected(this)) {

                // Check network speed. If poor, show a warning to user
                if(!ConnectivityUtil.isConnectedFast(this))
                    Utils.showCookieBar(this, "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");

                ApiSender sender = new ApiSender(this, new ApiCallback() {

                    @Override
                    public void responseCallback(Context context,
                                                 Activity activity, String responseString) {
                        try {
                            JSONObject jsonObj = new JSONObject(responseString);
                            Log.e("Resp",responseString);
                            int statusCode = Integer
                                    .parseInt(jsonObj.getString("statusCode"));
                            // statusCode 1 is the success case. Any other value shows the server's
                            // statusMessage as a toast and renders nothing.
                            if (statusCode == 1) {
                                ArrayList<HistoryItem> data = new ArrayList<HistoryItem>();
                                JSONArray jsonarray = jsonObj.getJSONArray("customerHistory");
                                Log.e("json",jsonarray+"");
                                // when theres data that needs rendering
                                if (null != jsonObj.getJSONArray("customerHistory")) {
                                    JSONArray historyList = jsonObj
                                            .getJSONArray("customerHistory");
                                    // The returned object is not kept, but getJSONObject throws
                                    // when allInfo is absent, sending control to the catch before
                                    // any card is built.
                                    jsonObj.getJSONObject("allInfo");
                                    // Each history entry must have all eight keys read below; one
                                    // missing key throws and stops parsing, and nothing is
                                    // rendered.
                                    for (int i = 0; i < historyList.length(); i++) {
                                        JSONObject obj = historyList.getJSONObject(i);

                                        HistoryItem item = new HistoryItem();
                                        item.setCustomerID(obj.getString("customerID"));
                                        item.setFollowUpPerson(obj.getString("followupPerson"));
                                        item.setNotes(obj.getString("notes"));
                                        item.setDateOfEntry(obj.getString("dateOfEntry"));
                                        item.setNextFolloupDate(obj.getString("nextFollowupDate"));
                                        item.setStatus(obj.getString("status"));
                                        item.setSubStatus(obj.getString("subStatus"));
                                        item.setUpdatedBy(obj.getString("updatedBy"));
                                        data.add(item);
                                    }
                                    // The table, card list and no-data text only change when at
                                    // least one item was parsed; with none, they keep their layout
                                    // defaults.
                                    if (data.size()>0){
                                        tableView.setVisibility(View.VISIBLE);
                                        linearLayout.setVisibility(View.VISIBLE);
                                        noDataFound.setVisibility(View.GONE);
                                    }
                                    buildCards(data);
                                    System.out.println("DATA LOADED : " + data.size());
                                }
                                // The "nope" message appears only for an empty history when a
                                // customer ID came from the intent.
                                if((null == jsonarray || jsonarray.length() <= 0) &&
                                        !"".equalsIgnoreCase(custId)) {
                                    nope.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Utils.showToast(HistoryActivity.this, jsonObj
                                        .getString("statusMessage"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }, params);
                Log.e("param",params+"");
                sender.execute(url, "GET");
            } else {
                Utils.showNonetworkDialog(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Sets the header toolbar as the action bar titled "Timeline", hides the header logo, and
     * turns on the up arrow that onOptionsItemSelected handles.
     */
    public void enableToolbar(){
        mToolbar = (Toolbar) findViewById(R.id.header);
        setSupportActionBar(mToolbar);

        this.getSupportActionBar().setTitle("Timeline");
        ImageView logo = (ImageView)findViewById(R.id.head_image);
        logo.setVisibility(View.GONE);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    /**
     * Adds a header row to tableView, then one row per HistoryItem. Rows after the first call
     * accumulate, since the table is never cleared here.
     */
    public void buildTable(ArrayList<HistoryItem> array) {
        System.out.println("Array Size : " + array.size());

        // Create header
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.history_table_row_header, null);
        TextView assignedToHeader = (TextView) view.findViewById(R.id.field1);
        TextView notesHeader = (TextView) view.findViewById(R.id.field2);
        TextView dateOfEntry = (TextView) view.findViewById(R.id.field3);
        TextView nextFollowup = (TextView) view.findViewById(R.id.field4);
        TextView status = (TextView) view.findViewById(R.id.field5);
        assignedToHeader.setText("Assigned To");
        notesHeader.setText("Notes");
        dateOfEntry.setText("Date of Entry");
        nextFollowup.setText("Next FollowUp");
        status.setText("Status");

        tableView.addView(view);


        // i is advanced inside the body. The pre-increment means the first row tests 1 % 2 and
        // gets white, the second tests 2 % 2 and gets history_divid, and so on alternately.
        for (int i = 0; i < array.size(); ) {
            // Creating items
            HistoryItem rowItem = array.get(i);
            LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View child = mInflater.inflate(R.layout.history_table_row_item, null);

            if(++i  % 2 == 0) {
                child.setBackgroundColor(getResources().getColor(R.color.history_divid));
            } else {
                child.setBackgroundColor(getResources().getColor(R.color.white));
            }

            TextView assignedToCell = (TextView) child.findViewById(R.id.field1);
            TextView notesCell = (TextView) child.findViewById(R.id.field2);
            TextView entryDate = (TextView) child.findViewById(R.id.field3);
            TextView nextFollowupDate = (TextView) child
                    .findViewById(R.id.field4);
            TextView statusValue = (TextView) child.findViewById(R.id.field5);
            assignedToCell.setText(""+rowItem.getFollowUpPerson().toString());
            notesCell.setText(Html.fromHtml(rowItem.getNotes()));
            ViewGroup.LayoutParams params = notesCell .getLayoutParams();
            // Fixes the notes column at 350 pixels so long notes wrap inside the cell instead of
            // widening the row.
            params.width = 350;
            notesCell.setLayoutParams(params);
            entryDate.setText(rowItem.getDateOfEntry());
            nextFollowupDate.setText(rowItem.getNextFolloupDate());
            // Both a null and an empty status show the literal "none".
            if (rowItem.getStatus() == null || rowItem.getStatus().length() == 0) {
                statusValue.setText("none");
            } else {
                statusValue.setText(rowItem.getStatus());
            }

            tableView.addView(child);
        }
    }


    /**
     * Renders one card per HistoryItem into linearLayout after clearing the cards from any earlier
     * call. A header row is still appended to tableView on every call.
     */
    public void buildCards(ArrayList<HistoryItem> array) {
        System.out.println("Array Size : " + array.size());
        // Create header
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.history_table_row_header, null);
        TextView assignedToHeader = (TextView) view.findViewById(R.id.field1);
        TextView notesHeader = (TextView) view.findViewById(R.id.field2);
        TextView dateOfEntry = (TextView) view.findViewById(R.id.field3);
        TextView nextFollowup = (TextView) view.findViewById(R.id.field4);
        TextView status = (TextView) view.findViewById(R.id.field5);
        assignedToHeader.setText("Assigned To");
        notesHeader.setText("Notes");
        dateOfEntry.setText("Date of Entry");
        nextFollowup.setText("Next FollowUp");
        status.setText("Status");

        tableView.addView(view);
        linearLayout.removeAllViews();

        for (int i = 0; i < array.size(); ) {
            // Creating items
            final HistoryItem rowItem = array.get(i);
            LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View child = mInflater.inflate(R.layout.history_item, null);

            TextView updatedByText = (TextView) child.findViewById(R.id.assign_to);
            TextView notesText = (TextView) child.findViewById(R.id.notes_new);
            TextView assignedToText = (TextView) child.findViewById(R.id.dateOfEntry);
            TextView nextFollowupDate = (TextView) child
                    .findViewById(R.id.next_date);
            TextView statusValue = (TextView) child.findViewById(R.id.status_new);

            TextView sNo=(TextView)child.findViewById(R.id.sNo);
            TextView month=(TextView)child.findViewById(R.id.month);
            TextView year=(TextView)child.findViewById(R.id.year);
            TextView readMore=(TextView)child.findViewById(R.id.readMore);

            // Same pre-increment trick as buildTable with the colours swapped: the first card (1 %
            // 2) gets history_divid and the second (2 % 2) gets white.
            if(++i  % 2 == 0) {
                child.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                child.setBackgroundColor(getResources().getColor(R.color.history_divid));
            }
            updatedByText.setText("Updated By : "+rowItem.getUpdatedBy());
            // Relies on dateOfEntry having at least three space-separated parts; the first three
            // become day, month and year, so "05 Mar 2020" splits into "05", "Mar" and "2020".
            String [] date =  rowItem.getDateOfEntry().split(" ");
            String day =date[0];
            String sMonth = date[1];
            String sYear =  date[2];
            sNo.setText(day);
            month.setText(sMonth);
            year.setText(sYear);


            // Read more stays visible only for notes longer than 8000 characters. Empty notes and
            // notes of 8000 or fewer characters hide it.
            if ("".equalsIgnoreCase(rowItem.getNotes())){
                readMore.setVisibility(View.GONE);
            }
            else if (8000>=rowItem.getNotes().length()){
                readMore.setVisibility(View.GONE);
            }


            readMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFullMsgDialog(rowItem.getNotes());
                    Log.e("Full Message",rowItem.getNotes());
                }
            });

            // Unlike buildTable, notes are shown as plain text with only "<br />" removed, so
            // other HTML tags appear literally.
            notesText.setText(rowItem.getNotes().replace("<br />",""));
            // Any exception while building this line, such as from a null follow-up person, is
            // caught so the rest of the card still renders.
            try {
                assignedToText.setText(Html.fromHtml("Assigned to <b>"+rowItem.getFollowUpPerson().toString()+"</b>"));
            }
            catch (Exception e){
                e.printStackTrace();
            }

            nextFollowupDate.setText("Next followup : "+rowItem.getNextFolloupDate());
            if (rowItem.getStatus() == null || rowItem.getStatus().length() == 0) {
                statusValue.setText("none");
            } else {
                statusValue.setText(rowItem.getStatus());
            }

            linearLayout.addView(child);
        }
    }

    /**
     * Opens an untitled dialog showing the full note text. Its update button only dismisses the
     * dialog.
     */
    public void showFullMsgDialog(String fullMsg){

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.full_msg_dialog);

        Button update=(Button)dialog.findViewById(R.id.update);
        TextView textView=(TextView)dialog.findViewById(R.id.amountEdit);
        textView.setText(fullMsg);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.back_menu, menu);
        // Returning true makes the inflated back_menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int item_id = item.getItemId();
        // android.R.id.home is the toolbar's up arrow enabled in enableToolbar; it closes this
        // activity.
        if (item_id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
