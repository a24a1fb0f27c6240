/*
 * Loads the user's lead list from the server, then reads the device's phone contacts and shows
 * them in a searchable list, marking phones whose number matches a server lead. onResume calls
 * loadContacts, whose response stores customersList and then starts the contacts loader.
 * onLoadFinished builds phoneContacts, binds the adapter and runs the number matching on a
 * background thread. It then rebinds on the UI thread. The floating button posts selectedList as
 * "leads" and reloads the server list on success, so the same chain runs again.
 */
package co.melderix.ui.activities;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.melderix.R;
import co.melderix.adapters.RvAdapter;
import co.melderix.interpace.ContactSelectedListener;
import co.melderix.models.PhoneContact;
import co.melderix.services.ApiClient;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.DataSaverHelper.PipelineFragmentDataSaver;
import co.melderix.utils.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImportContactActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, ContactSelectedListener {
    public FloatingActionButton button;
    /**
     * Contacts to post as "leads"; loadContacts empties it on every reload, so a selection lasts
     * only until the next server fetch.
     */
    public List<PhoneContact> selectedList;
    /**
     * Server leads from the last successful fetch. onLoadFinished replaces null with an empty
     * array so the matching thread can still run, with nothing to match.
     */
    public JSONArray customersList;
    /**
     * Rebuilt from scratch on each onLoadFinished; the adapter, the search box and the matching
     * thread all read this same list.
     */
    public ArrayList<PhoneContact> phoneContacts;
    private String searchString;
    private ProgressDialog pDialog, pDialogNew;
    private static final String SELECTION = ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " LIKE ?";
    /**
     * Holds one LIKE argument; onCreateLoader overwrites slot 0 before the loader is built.
     */
    private String[] selectionArgs = { searchString };
    private Cursor cursor;
    private static final String[] PROJECTION =
            {
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.LOOKUP_KEY,
                    ContactsContract.Contacts.DISPLAY_NAME_PRIMARY
            };
    private RvAdapter rvAdapter;
    private RecyclerView recyclerView;
    /**
     * The list's scroll state, captured when the button is tapped and applied again when the
     * post-import reload's response arrives.
     */
    private Parcelable recylerViewState;
    private TextView loading_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_contact);
        loading_data = findViewById(R.id.loading_data);
        setUpToolBar();
        setUpFab();
        selectedList = new ArrayList<>();
    }


    /**
     * The tap records the scroll position first, because the reload that follows a successful
     * import rebuilds the adapter and would otherwise jump to the top.
     */
    private void setUpFab(){
        button = findViewById(R.id.fab);
        button.setOnClickListener(view -> {
            recylerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
            sendImportedContactToAPI();
        });
    }


    /**
     * @desc ToolBar settings
     */
    private void setUpToolBar(){
        Toolbar toolbar1 = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        toolbar1.setNavigationOnClickListener(view -> {
            // Navigation up and the back key both finish with RESULT_OK, so the caller gets the
            // same result however the screen is left.
            setResult(RESULT_OK);
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * @desc Sends the selected contacts to the API
     */
    private void sendImportedContactToAPI(){
        // The sync dialog is shown before the checks, so both branches below must dismiss it.
        setProgressDialogNew();
        // The else branch handles both a lost connection and an empty selection, and shows the
        // no-network dialog in either case.
        if(Utils.isInternetConnected(this) && selectedList.size() > 0) {
            List<NameValuePair> params = Utils.getDefaultParams();
            // Default parameters are copied into the map as name-value entries, and the selected
            // PhoneContact objects are added under "leads". The map is passed as one argument to
            // createMultipleCustomerEnquiry.
            HashMap<String, Object> postMap = new HashMap<>();

            for (NameValuePair nameValuePair : params){
                postMap.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            postMap.put("leads", selectedList);

            Call<HashMap<String, Object>> call;
            call = ApiClient.getRetrofitClient(getApplicationContext()).createMultipleCustomerEnquiry(postMap);
            call.enqueue(new Callback<HashMap<String, Object>>() {
                @Override
                public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                    // The dialog is dismissed first so it closes on every outcome; only the string
                    // "1" in statusCode counts as success.
                    pDialogNew.dismiss();
                    // A refusal shows the server's message, as the other senders do.
                    if (response.body() == null || !"1".equals(response.body().get("statusCode"))) {
                        Toast.makeText(ImportContactActivity.this, response.body() == null ? getString(R.string.error) : String.valueOf(response.body().get("statusMessage")), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(ImportContactActivity.this,"Contacts successfully imported",Toast.LENGTH_SHORT).show();
                    // It reloads so that newly imported numbers show as already imported.
                    loadContacts();
                }

                @Override
                public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                    pDialogNew.dismiss();
                    Toast.makeText(ImportContactActivity.this,getString(R.string.error),Toast.LENGTH_SHORT).show();
                }
            });
        } else
        {
            Utils.showNonetworkDialog(this);
            pDialogNew.dismiss();
        }
    }

    /**
     * @desc Show Progress
     */
    private void setProgressDialog() {
        // Non-cancelable, so the user cannot dismiss it; onResume closes it after loadContacts
        // returns.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading ... Please wait");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * @desc Show Progress
     */
    private void setProgressDialogNew() {
        System.out.println("INSIDE DIALOG FUNCTION");
        pDialogNew = new ProgressDialog(this);
        pDialogNew.setMessage("Syncing your Phone Contacts with AcmeLeads Contacts... This may take a while..Please wait");
        pDialogNew.setIndeterminate(false);
        pDialogNew.setCancelable(false);
        pDialogNew.show();
    }

    /**
     * @desc CursorLoader implementation.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With an empty search string the argument becomes "%%", and DISPLAY_NAME_PRIMARY LIKE
        // '%%' matches every contact whose primary name is not null.
        searchString = "";
        selectionArgs[0] = "%" + searchString + "%";
        return new CursorLoader(
                ImportContactActivity.this,
                ContactsContract.Contacts.CONTENT_URI, // URI
                PROJECTION, // Projection
                SELECTION, // Selection
                selectionArgs, // Selection args
                null // No sort order
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.i("ImportActivity.java", "onLoadFinished");

         // The list is built from this separate query on the phone-number table, sorted by display
         // name, rather than from the loader's cursor passed in as data.
         cursor = getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                null,
                null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

        phoneContacts = new ArrayList<>();

        if(cursor != null){
            PhoneContact phoneContact = null;

            // Counts every row read. Each contact stores the index of the first row of its name
            // group.
            int index = 0;
            // Rows are sorted by name; consecutive rows with the same name become one contact
            while(cursor.moveToNext()){
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                // For rows Ann/111, Ann/222 and Bob/333, this gives two contacts: Ann with phone1
                // 111 and cursorIndex 0, and Bob with phone1 333 and cursorIndex 2. Later numbers
                // under the same name are dropped.
                if(phoneContact == null
                        || !phoneContact.custName.equals(name)){

                    phoneContact = new PhoneContact();
                    phoneContact.cursorIndex = index;
                    phoneContact.custName = name;
                    phoneContact.phone1 = phone;

                    phoneContacts.add(phoneContact);
                }
                index++;
            }

            if (customersList == null)
                customersList = new JSONArray();
            recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    Log.d("onScrollChange", "onScrollStateChanged: newState = " + newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    Log.d("onScrollChange", "onScrollStateChanged: dx = " + dx + ", dy = " + dy);
                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        Log.d("onScrollChange", "onScrollChange: scrollX = "+scrollX+", scrollY = "+scrollY+", oldScrollX = "+oldScrollX+", oldScrollY = "+oldScrollY);
                    }
                });
            }

            // A new adapter over the full phoneContacts list is set on each load; the search box
            // later swaps in other adapters over subsets of it.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            rvAdapter = new RvAdapter(this, phoneContacts, this);
            recyclerView.setAdapter(rvAdapter);

            setProgressDialogNew();
            // Registers a text listener on every load, so after several reloads the same EditText
            // holds several watchers.
            setUpSearchBox();

            System.out.println("SERVER CONTACTS = " + customersList.length());
            System.out.println("Phone Contacts = " + phoneContacts.size());

            pDialogNew.dismiss();
            loading_data.setVisibility(View.GONE);

            // Marks phone contacts whose number matches a contact already on the server
            Thread t1 = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The outer loop runs over the shorter list. In this branch each server number
                    // marks only the first phone contact that contains it. In the else branch each
                    // phone contact is marked on its first matching server number.
                    if(customersList.length() < phoneContacts.size())
                    {
                        System.out.println("Server Contacts Less than Phone Contacts");
                        for(int i = 0; i < customersList.length(); i++)
                        {
                            try {
                                // Spaces are stripped from both numbers before the test, and an
                                // empty server number is skipped so it cannot match everything.
                                JSONObject eachCustomer = (JSONObject) customersList.get(i);
                                String serverContactNumber = eachCustomer.getString("customerPhone1");
                                String serverCtcPhone1 = serverContactNumber == null ? null:
                                        serverContactNumber.trim().replaceAll(" ","");
                                for(int z=0; z < phoneContacts.size(); z++){
                                    PhoneContact phoneContact = phoneContacts.get(z);
                                    String phone1 = phoneContact.phone1 == null ? null :
                                            phoneContact.phone1.replaceAll(" ","");
                                    if (phone1 != null && serverCtcPhone1 != null && !serverCtcPhone1.isEmpty()) {
                                        // Containment rather than equality lets a prefixed phone
                                        // number match: "+91 98765 43210" becomes "+919876543210",
                                        // which contains the server value "9876543210".
                                        if (phone1.contains(serverCtcPhone1)) {
                                            phoneContacts.get(z).selected = true;
                                            phoneContacts.get(z).isImported = true;
                                            System.out.println("MATCHED ...  " + phoneContacts.get(z).custName);
                                            break;
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                pDialogNew.dismiss();
                                e.printStackTrace();
                            }
                        }
                    }
                    else
                    {
                        for(int z=0; z < phoneContacts.size(); z++) {
                            System.out.println("PHONE Contacts Less than SERVER Contacts");
                            PhoneContact phoneContact = phoneContacts.get(z);
                            String phone1 = phoneContact.phone1 == null ? null :
                                    phoneContact.phone1.replaceAll(" ","");
                            for (int i = 0; i < customersList.length(); i++) {
                                try {
                                    JSONObject eachCustomer = (JSONObject) customersList.get(i);
                                    String serverContactNumber = eachCustomer.getString("customerPhone1");
                                    String serverCtcPhone1 = serverContactNumber == null ? null :
                                            serverContactNumber.trim().replaceAll(" ", "");

                                    if (phone1 != null && serverCtcPhone1 != null && !serverCtcPhone1.isEmpty()) {
                                        if (phone1.contains(serverCtcPhone1)) {
                                            phoneContacts.get(z).selected = true;
                                            phoneContacts.get(z).isImported = true;
                                            System.out.println("MATCHED ...  " + phoneContacts.get(z).custName);
                                            break;
                                        }
                                    }

                                } catch (JSONException e) {
                                    pDialogNew.dismiss();
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // The marks were set off the UI thread; rebind the rows that show them.
                    runOnUiThread(() -> rvAdapter.notifyDataSetChanged());
                }
            });
            // The thread changes the PhoneContact objects that the adapter already holds, so the
            // rebind only has to redraw them.
            t1.start();
        }
    }

    /**
     * @desc Search the contacts implementation.
     */
    private void setUpSearchBox() {
        EditText et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The match is a case-insensitive substring of the name, so "an" finds "Ann" and
                // "Dan". Contacts without a name never match.
                if(editable != null && editable.length() > 0){
                    ArrayList<PhoneContact> searchedList = new ArrayList<>();
                    // Each keystroke builds a fresh filtered list and adapter. The filtered list
                    // holds the same PhoneContact objects, so flags set on them also appear in the
                    // full list.
                    for(PhoneContact phoneContact : phoneContacts){
                        if(phoneContact.custName != null
                                && phoneContact.custName.toLowerCase().contains(editable.toString().toLowerCase())){
                            searchedList.add(phoneContact);

                        }
                    }

                    rvAdapter = new RvAdapter(ImportContactActivity.this, searchedList, ImportContactActivity.this);
                    recyclerView.setAdapter(rvAdapter);

                }
                else {
                    // An emptied box restores an adapter over the complete phoneContacts list.
                    rvAdapter = new RvAdapter(ImportContactActivity.this, phoneContacts, ImportContactActivity.this);
                    recyclerView.setAdapter(rvAdapter);
                }


            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.i("Import Contact Activity", "onLoaderReset");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The dialog is closed as soon as loadContacts returns. An exception thrown before that
        // return shows its message in a long toast instead.
        setProgressDialog();
        try {
            // Runs on every resume, so coming back to the screen always fetches the server list
            // again and rebuilds the contacts.
            loadContacts();
            pDialog.dismiss();
        }catch (Exception e){
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * @desc Gets Contacts from API
     */
    public void loadContacts(){
        // clear the previously selected contacts before reloading
        if(selectedList != null)
            selectedList.clear();

        Log.d("INSIDE LOAD CONTACTS", "HELLLOOO");
        if(Utils.isInternetConnected(this)) {
            List<NameValuePair> params = Utils.getDefaultParams();
            String selectedUserName = "";
            String selectedBranch = "";
            String dealLeadStage = "";
            String minAmount = "";
            String maxAmount = "";
            int startIndex = 0;
            // The filter values are empty strings, and the page request is fixed at startIndex 0
            // with count 1000.
            int count = 1000;

            // ADD PARAMETERS WHICH HAS TO BE SENT
            params.add(new BasicNameValuePair("selectedUserName", selectedUserName));
            params.add(new BasicNameValuePair("branchID", selectedBranch));
            params.add(new BasicNameValuePair("dealStage", dealLeadStage));
            params.add(new BasicNameValuePair("minAmount", minAmount));
            params.add(new BasicNameValuePair("maxAmount", maxAmount));
            params.add(new BasicNameValuePair("count", "" + count));

            params.add(new BasicNameValuePair("startIndex", "" + startIndex));

            String url = Config.GetAllContactsForRecyclerView;

            // The callback parses the response, then always starts the contacts loader, even when
            // the JSON is unreadable or the status is not 1. In those cases customersList keeps
            // its earlier value.
            ApiSender apiSender = new ApiSender(this, (context, activity, response) -> {
                try {
                    JSONObject resultObj = new JSONObject(response);
                    int statusCode = Integer.parseInt(resultObj.getString("statusCode"));
                    if (statusCode == 1) {
                        // Only a status of 1 empties the pipeline data held by that singleton and
                        // replaces customersList.
                        PipelineFragmentDataSaver.getInstance().getPipeLineData().clear();
                        if (resultObj.getJSONArray("allLeads") != null) {
                            customersList = resultObj.getJSONArray("allLeads");
                            // Reading element 0 of an empty "allLeads" array throws a
                            // JSONException, which the catch below absorbs; customersList has
                            // already been replaced by then.
                            JSONObject listData = (JSONObject) customersList.get(0);
                        }
                    } else {
                        Utils.showToast(this, resultObj.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Loader id 0 is reused across reloads. When a loader with that id already exists,
                // initLoader keeps it rather than creating a new one, and a finished loader's data
                // is passed to onLoadFinished again.
                getSupportLoaderManager().initLoader(0, null, this);
                // restore the scroll position saved before the import
                if(recyclerView!=null) {
                    // On the first load recyclerView is still null, so nothing is restored until
                    // the list exists.
                    recyclerView.getLayoutManager().onRestoreInstanceState(recylerViewState);}
            }, params);
            apiSender.execute(url, "GET");

        }
        else Utils.showNonetworkDialog(this);
    }


    /**
     * Row selection callbacks from the adapter arrive here, and this implementation does nothing
     * with them.
     */
    @Override
    public void notifyItem(int position, boolean isSelected, int checkedPosition) {

    }
}
