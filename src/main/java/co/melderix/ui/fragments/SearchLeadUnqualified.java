/*
 * Searches leads from a SearchView in the action bar and lists the matching customers in a
 * RecyclerView, then lets each row start a call, a template message or a file share. Each text
 * change with more than two non-blank characters sends a GET request whose status filter depends
 * on the fragment held in Utils.backToFragment. The response is parsed into CustomerInfo objects,
 * wrapped in a new MyAdapterUnqualified and re-sorted by the sort index stored in the session. Row
 * actions arrive through chooseTemplate, chooseFileToShare and callPhone, which store the chosen
 * row and medium in fields that onActivityResult and onRequestPermissionsResult read once the
 * picker or permission dialog returns. Closing the search puts the fragment held in
 * Utils.backToFragment back into content_frame.
 */
package co.melderix.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.melderix.R;
import co.melderix.adapters.MyAdapterUnqualified;
import co.melderix.interpace.ChooseTemplate;
import co.melderix.models.CustomerInfo;
import co.melderix.models.EmailTemplateModel;
import co.melderix.models.WhatsappTemplateModel;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.MessageActivity;
import co.melderix.ui.activities.TemplateListActivity;
import co.melderix.upload.FilePath;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;
import co.melderix.utils.UtilsCallback;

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
 * Also serves as the ChooseTemplate callback handed to the adapter, so template requests from a
 * row come back to chooseTemplate here.
 */
public class SearchLeadUnqualified extends Fragment implements View.OnClickListener, ChooseTemplate {

    RecyclerView allContactsListView;
    View view;
    MyAdapterUnqualified searchAdapterObj;
    /**
     * Built fresh for every successful search response. It stays null until the first response
     * arrives, which the sort button checks for.
     */
    ArrayList<CustomerInfo> searchList;
    TextView totalSize = null,noDataFound = null;
    Button sort;
    private SearchView searchView = null;
    /**
     * Kept so that a call blocked by a missing CALL_PHONE permission can be retried from
     * onRequestPermissionsResult once the user grants it.
     */
    String phoneNumberToCall;

    /**
     * The medium ("email", "whatsapp" or "text") and the row chosen before a picker is launched.
     * onActivityResult reads both to decide what to send and to whom, so they must be set before
     * startActivityForResult.
     */
    private String type;
    private CustomerInfo selectedRow;
    /**
     * Request codes that onActivityResult and onRequestPermissionsResult use to tell the template
     * picker, the file picker and the storage permission request apart; the call permission uses
     * the literal 10001.
     */
    private static final int FETCH_EMAIL_TEMPLATE_REQUEST_CODE = 232;
    public static final int PICKFILE_RESULT_CODE = 1;
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 125;
    private Uri fileUri;
    private String filePath;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.search_lead, container, false);

        totalSize = view.findViewById(R.id.totalSize);
        noDataFound = view.findViewById(R.id.no_data_found);
        allContactsListView = view.findViewById(R.id.recycler_view);
        allContactsListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        sort = view.findViewById(R.id.sort);
        sort.setOnClickListener(this);

        // Invalidating before setHasOptionsMenu makes the activity rebuild its menu, so this
        // fragment's search item gets inflated in onCreateOptionsMenu.
        getActivity().invalidateOptionsMenu();

        setHasOptionsMenu(true);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Search Lead");

        return view;
    }

    /**
     * Hides the keyboard, clears the action bar title and swaps content_frame back to the fragment
     * that opened the search. When Utils.backToFragment is null only the keyboard and title
     * change.
     */
    public void closeSearchView(){
        Utils.hideKeyboard(getActivity());

        Fragment lastFragment = Utils.backToFragment;

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("");


        if(lastFragment != null){

            getActivity().getFragmentManager().beginTransaction().replace(R.id.content_frame, lastFragment).commit();

        }
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, which is treated the same
     * as a network that is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the no-network dialog also appears when returning from the
        // dialer, a picker or another activity.
        if(!isNetworkAvailable()){
            Utils.showNonetworkDialog(getActivity());
        }
    }

    private SearchView.OnQueryTextListener queryTextListener;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_main, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        // If the menu has no search item, searchView keeps whatever value it already had, and the
        // block below only runs when it is non-null.
        if(searchItem != null){

           searchView = (SearchView) searchItem.getActionView();
        }

        if(searchView != null){
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            // The hint is HTML so that it shows as small grey text; Html.fromHtml turns it into a
            // styled CharSequence.
            String colorS  = "<font color = #89878a><small>Name, Phone, Email, Tags</small></font>";
            searchView.setQueryHint(Html.fromHtml(colorS));

            queryTextListener = new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String newText) {
                    // The log call also stores the latest text in gSearchTerm, which the response
                    // handler later compares against to drop results for a query that has since
                    // become too short.
                    Log.i("onQueryTextChange", gSearchTerm = newText);


                    // A request goes out on each keystroke, so several responses may be in flight
                    // at once and each one replaces the list when it arrives.
                    searchCustomer(newText);




                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {

                    // Submitting only logs, because searching is already driven by text changes.
                    Log.i("onQueryTextSubmit", query);

                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);
            // Expanding the view right away opens the search field as soon as the fragment's menu
            // is shown.
            searchView.setIconified(false);

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {

                    // Mirrors closeSearchView without hiding the keyboard.
                    Fragment lastFragment = Utils.backToFragment;

                    ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("");


                    if(lastFragment != null){

                        getActivity().getFragmentManager().beginTransaction().replace(R.id.content_frame, lastFragment).commit();

                    }

                    // Returning false leaves the SearchView's own close handling in place, such as
                    // clearing the query and collapsing.
                    return false;
                }
            });
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    String gSearchTerm;
    /**
     * The trimmed length must be over 2: "ab" or "  a" send nothing, "abc" sends a request.
     * Nothing is cleared for short terms here; clearing happens only when a late response meets a
     * short gSearchTerm.
     */
    public void searchCustomer(String searchTerm){

        if(searchTerm.trim().length() > 2){


            // The status filter comes from the class name of the fragment that opened the search:
            // DealsWon gives "WON", DealsLost gives "LOST", and any other or null fragment sends
            // an empty status.
            String status = "";
            if(Utils.backToFragment != null && Utils.backToFragment.getClass().getSimpleName().equalsIgnoreCase("DealsWon") ){

                status = "WON";

            }else if(Utils.backToFragment != null && Utils.backToFragment.getClass().getSimpleName().equalsIgnoreCase("DealsLost") ){

                status = "LOST";

            }

            if(Utils.isInternetConnected(getActivity())){

                // A slow connection only shows a warning bar; the request is still sent.
                if(!ConnectivityUtil.isConnectedFast(getActivity())){

                    Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
                }

                List<NameValuePair> params = Utils.getDefaultParams();
                params.add(new BasicNameValuePair("searchTerm", searchTerm));
                params.add(new BasicNameValuePair("status", status));

                ApiSender senderWLoad = new ApiSender(getActivity(), new ApiCallback() {
                    @Override
                    public void responseCallback(Context context, Activity activity, String result) {

                        try {

                            JSONObject object = new JSONObject(result);

                            Log.e("Response search", result);

                            // statusCode arrives as a string and is parsed to an int; "1" means
                            // success and any other value shows the server's statusMessage as a
                            // toast.
                            if(Integer.parseInt(object.getString("statusCode"))  ==  1){

                                CustomerInfo info;

                                searchList = new ArrayList<CustomerInfo>();


                                if(object.getJSONArray("searchResults")  != null){

                                    int index;

                                    JSONObject obj;

                                    // getJSONArray throws a JSONException when searchResults is
                                    // missing or not an array, which the catch below logs, leaving
                                    // the previous list on screen.
                                    JSONArray data = object.getJSONArray("searchResults");

                                    // The count label is updated for every response, including
                                    // an empty array.
                                    totalSize.setText(data.length()+" Found");

                                    if(data.length() > 0){


                                        for(index = 0; index < data.length(); index++){

                                            obj = data.getJSONObject(index);
                                            info = new CustomerInfo();
                                            info.setCustomerID(obj.getString("customerID"));

                                            info.setCustomerName(obj.getString("customerName").toString());
                                            // The stored phone is the country code followed by the
                                            // number, e.g. countryCode1 "91" and customerPhone1
                                            // "12345" give "9112345"; the country code is also
                                            // kept on its own in setCountryCode1.
                                            info.setCustomerPhone1(obj.getString("countryCode1").toString() + obj.getString("customerPhone1").toString());
                                            info.setCustomerPhone2(obj.getString("customerPhone2").toString());
                                            info.setCustomerEmail(obj.getString("customerEmail").toString());
                                            info.setDealDescription(obj.getString("dealDescription"));
                                            info.setCustomerWebsite(obj.getString("website"));
                                            info.setCustomerOrganization(obj.getString("customerOrganization"));
                                            // The same nextFollowupDateDisplay field feeds both
                                            // setNextFollowupDate and setFollowUpDate.
                                            info.setNextFollowupDate(obj.getString("nextFollowupDateDisplay"));
                                            info.setFollowupPerson(obj.getString("followupPerson"));
                                            info.setVisitID(obj.getString("visitID"));
                                            info.setNotes(obj.getString("notes"));
                                            info.setDealSize(obj.getString("dealAmount"));
                                            info.setFollowUpDate(obj.getString("nextFollowupDateDisplay"));
                                            info.setFollowUptype(obj.getString("followupType"));
                                            info.setDealStage(obj.getString("subStatus"));
                                            info.setAddress(obj.getString("address"));
                                            info.setReferredBy(obj.getString("referredBy"));
                                            info.setLeadInterest(obj.getString("leadInterest"));
                                            info.setProbabilityOfClosure(obj.getString("probabilityPercentage"));

                                            info.setOverdueFlag(obj.getString("overDueFlag"));
                                            info.setNewLeadFlag(obj.getString("newFlag"));
                                            info.setLastActivity(obj.getString("lastActivity"));
                                            info.setLeadSince(obj.getString("daysSinceCreation"));
                                            info.setFileCount(obj.getString("files"));
                                            info.setEstimates(obj.getString("estimates"));
                                            info.setCountryCode1(obj.getString("countryCode1"));
                                            info.setCallStatus(obj.getString("callStatus"));

                                            // Starred only when the field is present and equals
                                            // "yes" in any case; null, missing or any other value
                                            // means not starred.
                                            if(!obj.isNull("starred") && obj.getString("starred").equalsIgnoreCase("yes")){

                                                info.setStarStatus(true);

                                            }else{

                                                info.setStarStatus(false);
                                            }

                                            // A null or empty tags value is stored as "", so later
                                            // code never sees null here; products below follows
                                            // the same rule.
                                            if(!obj.isNull("tags") && obj.getString("tags").length() > 0){

                                                info.setTags(obj.getString("tags"));

                                            }else{

                                                info.setTags("");
                                            }

                                            if(!obj.isNull("products") && obj.getString("products").length() > 0){

                                                info.setProducts(obj.getString("products"));

                                            }else{

                                                info.setProducts("");
                                            }

                                            searchList.add(info);

                                        }
                                    }

                                    // A new adapter is built for each response, even when the
                                    // result array is empty.
                                    searchAdapterObj = new MyAdapterUnqualified(SearchLeadUnqualified.this.getActivity(), searchList, 5,SearchLeadUnqualified.this,allContactsListView);

                                    // The check uses gSearchTerm, the latest text, rather than the
                                    // term this request was sent with. If the user typed "abc" and
                                    // then deleted back to "ab" before the reply, "ab" has length
                                    // 2, so the results are discarded, the list is shown empty and
                                    // the label reads "0 Found". This length is not trimmed,
                                    // unlike the check in searchCustomer.
                                    if(gSearchTerm.length() > 2){

                                        allContactsListView.setAdapter(searchAdapterObj);

                                        // Reapplies the stored sort after the adapter is attached,
                                        // so every new result set appears in the user's chosen
                                        // order.
                                        sortByPreviousOption();

                                    }else{

                                        searchList.clear();
                                        allContactsListView.setAdapter(searchAdapterObj);
                                        searchAdapterObj.notifyDataSetChanged();

                                        totalSize.setText("0 Found");
                                    }
                                }

                            }else{

                                Utils.showToast(getActivity(), object.getString("statusMessage"));
                            }

                        } catch (JSONException e) {

                            Log.e("Response search", "JSONException: "+e.getMessage());

                            e.printStackTrace();

                        }catch (Exception e){

                            Log.e("Response search", "Exception: "+e.getMessage());

                            e.printStackTrace();
                        }
                    }
                }, params);

                senderWLoad.execute(Config.SearchCustomerUnqualified, "GET");

            }else{

                Utils.showNonetworkDialog(getActivity());
            }


        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.sort:

                // Before the first search response there is no list or adapter to sort, so the
                // button does nothing.
                if (searchList == null || searchAdapterObj == null) {
                    break;
                }
                // Passes the Config.TodaySortIndex key, the same session key that
                // sortByPreviousOption reads. The callback ignores sortedContacts and only asks
                // the adapter to redraw.
                Utils.getInstance().showSortDialog(getActivity(), null, new UtilsCallback() {
                    @Override
                    public void sortCallback(ArrayList<CustomerInfo> sortedContacts) {

                        searchAdapterObj.notifyDataSetChanged();
                        System.out.println("Data sorted...!");
                    }
                }, searchList, Config.TodaySortIndex);

                break;

        }
    }

    /**
     * Reads the saved sort index from the session, using -1 when nothing is stored, and sorts
     * searchList with it. As with the sort dialog, the callback only redraws the adapter.
     */
    public void sortByPreviousOption(){

        int sortIndex = SessionManager.getFromSession(Config.TodaySortIndex) != null ? Integer.parseInt(SessionManager.getFromSession(Config.TodaySortIndex)) : -1;

        Utils.getInstance().sortCustomerListByCategory(getActivity(), new UtilsCallback() {
            @Override
            public void sortCallback(ArrayList<CustomerInfo> sortedContacts) {

                searchAdapterObj.notifyDataSetChanged();
            }
        }, searchList, sortIndex);
    }

    /**
     * Records the row and medium for onActivityResult, then opens TemplateListActivity with the
     * matching TEMPLATE_TYPE extra. A null or unrecognised medium still opens the activity, just
     * without that extra. Any exception is printed and swallowed.
     */
    @Override
    public void chooseTemplate(CustomerInfo customerInfo, String s) {

        try {

            type = s;
            selectedRow = customerInfo;

            Intent intent = new Intent(getActivity(), TemplateListActivity.class);


            if (s != null) {
                switch (s) {
                    case "email": {
                        intent.putExtra("TEMPLATE_TYPE", "TEMPLATE_EMAIL");
                        break;
                    }

                    case "whatsapp": {
                        intent.putExtra("TEMPLATE_TYPE", "TEMPLATE_WHATSAPP");
                        break;
                    }

                    case "text": {
                        intent.putExtra("TEMPLATE_TYPE", "TEMPLATE_TEXT");
                        break;
                    }

                }
            }

            intent.putExtra("isCalledFromOtherPage", true);
            // The customer ID travels with the request so the template list knows which lead it is
            // for.
            intent.putExtra("customerID", customerInfo.getCustomerID());

            startActivityForResult(intent, FETCH_EMAIL_TEMPLATE_REQUEST_CODE);

        } catch (Exception e) {

            System.out.println("Exception thrown line 349 -" + e.getMessage());
        }
    }

    /**
     * When READ_EXTERNAL_STORAGE is missing it only asks for the permission and returns without
     * recording the row. onRequestPermissionsResult does not reopen the picker, so the user has to
     * start the share again after granting.
     */
    public void chooseFileToShare(CustomerInfo info, String medium) {

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (SessionManager.context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);

                } else {

                    // Set only on the path that actually launches the picker, so that
                    // onActivityResult sends to this row with this medium.
                    selectedRow = info;
                    type = medium;

                    if (medium != null) {

                        switch (medium) {

                            case "whatsapp" : {

                                Intent chooseFile;
                                Intent intent;
                                chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                                chooseFile.setType("*/*");

                                // Sends data to Activity
                                chooseFile.putExtra("customerName", info.getCustomerName());
                                chooseFile.putExtra("countryCode", info.getCountryCode1());
                                chooseFile.putExtra("customerPhone", info.getCustomerPhone1());

                                // Wrapping in a chooser lets the user pick any app that can return
                                // content; the result comes back with PICKFILE_RESULT_CODE.
                                intent = Intent.createChooser(chooseFile, "Choose a file");
                                startActivityForResult(intent, PICKFILE_RESULT_CODE);
                                break;

                            }

                            case "email": {

                                Intent chooseFile;
                                Intent intent;
                                chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                                chooseFile.setType("*/*");
                                intent = Intent.createChooser(chooseFile, "Choose a file");

                                startActivityForResult(intent, PICKFILE_RESULT_CODE);


                                break;
                            }

                        }
                    }

                }
            }

        } catch (Exception e) {

            System.out.println("Exception thrown line 387 -" + e.getMessage());
        }
    }

    /**
     * On M and above a missing CALL_PHONE permission triggers a request with code 10001, and
     * onRequestPermissionsResult calls this method again with the stored number if it is granted.
     * Exceptions are printed and swallowed.
     */
    public void callPhone(String phoneNumber) {

        this.phoneNumberToCall = phoneNumber;

        try {
            // Below API level M the permission is granted at install, so the call is placed directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (SessionManager.context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){

                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 10001);

                } else {

                    try {

                        Uri uri = Uri.parse("tel:" + phoneNumber);

                        Intent intent;

                        // From Q onward the number is only opened in the dialer (ACTION_DIAL);
                        // older versions place the call at once with ACTION_CALL.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                            intent = new Intent(Intent.ACTION_DIAL, uri);

                        } else {

                            intent = new Intent(Intent.ACTION_CALL, uri);
                        }

                        // NEW_TASK is needed because the intent is started from
                        // SessionManager.context rather than from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(uri);
                        SessionManager.context.startActivity(intent);

                    }catch (Exception e){

                        // If starting the call fails, the number is opened in the dialer instead.
                        Uri uri = Uri.parse("tel:" + phoneNumber);
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        SessionManager.context.startActivity(intent);
                    }
                }
            } else {

                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SessionManager.context.startActivity(intent);
            }
        } catch (Exception e) {

            System.out.println("Exception thrown line 414 -" + e.getMessage());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The template result is handled by the medium recorded in chooseTemplate. Text opens
        // MessageActivity with the row serialised to JSON by Gson and the raw template string.
        // WhatsApp and email parse the template into their model classes and pass it to the
        // adapter to send. Any other type does nothing.
        if(requestCode == FETCH_EMAIL_TEMPLATE_REQUEST_CODE && resultCode == Activity.RESULT_OK){

            String templateStringData = data.getStringExtra("TEMPLATE_OBJECT");

            Gson gson = new Gson();

            if (type != null) {

                switch (type) {

                    case "text": {

                        Intent intent = new Intent(getActivity().getApplicationContext(), MessageActivity.class);
                        Bundle bundle1 = new Bundle();
                        Gson gsonObj = new Gson();
                        String str = gsonObj.toJson(selectedRow);
                        bundle1.putString("customerInfo", str);
                        bundle1.putString("TEMPLATE_OBJECT", templateStringData);
                        intent.putExtras(bundle1);
                        startActivity(intent);
                        break;

                    }

                    case "whatsapp": {

                        WhatsappTemplateModel model = gson.fromJson(templateStringData, WhatsappTemplateModel.class);
                        // searchAdapterObj is the adapter from the latest search response, which
                        // also exists whenever a row could have raised this request.
                        searchAdapterObj.sendTextWithTemplate(model, selectedRow);
                        break;

                    }

                    case "email": {

                        EmailTemplateModel model = gson.fromJson(templateStringData, EmailTemplateModel.class);
                        searchAdapterObj.sendEmailWithTemplate(model, selectedRow);
                        break;

                    }
                }
            }

        } else if(requestCode == PICKFILE_RESULT_CODE &&  resultCode == Activity.RESULT_OK){

            // The picked content Uri is turned into a file path by FilePath.getPath and then back
            // into a content Uri through the app's FileProvider authority, so the file can be
            // handed to another app for sharing.
            fileUri = data.getData();
            filePath = FilePath.getPath(SessionManager.context, fileUri);

            File file = new File(filePath);

            Uri path = FileProvider.getUriForFile(SessionManager.context, "co.melderix.fileprovider", file);

            // Routes to WhatsApp media or an email attachment according to the medium recorded in
            // chooseFileToShare; "text" and other types are ignored.
            if (type != null) {

                switch (type) {

                    case "whatsapp": {

                        searchAdapterObj.sendWhatsappWithMedia(path, selectedRow);
                        break;

                    }

                    case "email": {

                        searchAdapterObj.sendEmailWithAttachment(path, selectedRow);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults is checked for length first, because it is empty when the request is
        // cancelled.
        if (requestCode == REQUEST_READ_EXTERNAL_STORAGE && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Toast.makeText(getContext(), "Please enable permission to access Phone storage.", Toast.LENGTH_LONG).show();
            }
        }

        // 10001 is the call permission request from callPhone. On grant, the number stored in
        // phoneNumberToCall is dialled by calling callPhone again, which now passes its permission
        // check.
        if (requestCode == 10001 && grantResults.length > 0) {

            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    Toast.makeText(getContext(), "Please enable Phone Permissions to Call leads", Toast.LENGTH_LONG).show();

                }

            } else {

                callPhone(phoneNumberToCall);

            }
        }
    }
}
