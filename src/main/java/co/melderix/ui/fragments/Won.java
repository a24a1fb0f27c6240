/*
 * Shows the deals marked as won. Each time the fragment resumes it fetches them from the server,
 * turns every JSON entry into a CustomerInfo, and hands the list to a WonAndLostAdapter inside a
 * RecyclerView. onCreateView binds the views, and it must run before loadContacts, which uses
 * those fields. Sorting goes through Utils, with the chosen index kept in the session under
 * Config.WonSortIndex, so every reload reapplies the last order. The adapter calls chooseTemplate,
 * which saves the row and channel in fields that onActivityResult reads when the template picker
 * returns.
 */
package co.melderix.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.melderix.R;
import co.melderix.adapters.WonAndLostAdapter;
import co.melderix.interpace.ChooseTemplate;
import co.melderix.models.CustomerInfo;
import co.melderix.models.EmailTemplateModel;
import co.melderix.models.WhatsappTemplateModel;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.activities.MapsActivity;
import co.melderix.ui.activities.MessageActivity;
import co.melderix.ui.activities.TemplateListActivity;
import co.melderix.ui.fragments.Task.MyTasks;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.DataSaverHelper.PipelineFragmentDataSaver;
import co.melderix.utils.HideShowScrollListener;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;
import co.melderix.utils.UtilsCallback;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.aviran.cookiebar2.CookieBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to clicks on the sort button and implements ChooseTemplate so the adapter can ask this
 * fragment to open the template picker.
 */
public class Won extends Fragment implements View.OnClickListener, ChooseTemplate
{

    /**
     * Rows from the latest successful response. A new list replaces it on every load and goes to
     * both the adapter and the sort helpers. It stays null until a response with statusCode 1
     * arrives.
     */
    ArrayList<CustomerInfo> listData;
    RelativeLayout pipeline_topPanel;
    SessionManager session;
    TextView noDataFound = null;
    RecyclerView recyclerView;
    LinearLayout linearLayout;
    Button sort;
    View view;
    TextView wonDealsCountTextView, wonAmountTextView;
    TableLayout tableView;
    SharedPreferences sharedPreferences;
    RelativeLayout sortLayout;
    RelativeLayout lastSelectedCard = null;
    private WonAndLostAdapter adapter;
    private CharSequence noDataText;
    /**
     * Passed to startActivityForResult in chooseTemplate and matched in onActivityResult; results
     * under any other code are ignored.
     */
    private static final int FETCH_EMAIL_TEMPLATE_REQUEST_CODE = 232;
    /**
     * Set by chooseTemplate and read when the picker returns. Only a type of "email", "text" or
     * "whatsapp" leads to any action there.
     */
    private CustomerInfo selectedRow;
    private String type;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment returns the view itself and the framework
        // attaches it.
        view = inflater.inflate(R.layout.deals_won_list, container, false);
        noDataFound = view.findViewById(R.id.no_data_found);
        noDataText = noDataFound.getText();
        wonDealsCountTextView = view.findViewById(R.id.wonDealsCountTextView);
        wonAmountTextView = view.findViewById(R.id.wonAmountTextView);

        tableView = view.findViewById(R.id.table_view);
        linearLayout =  view.findViewById(R.id.deals_wonLayout);
        sort = view.findViewById(R.id.sort);
        sortLayout = view.findViewById(R.id.sort_layout);
        sort.setOnClickListener(this);
        // Invalidating the menu and enabling options menus makes the host rebuild its menu through
        // this fragment's onCreateOptionsMenu.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        recyclerView = view.findViewById(R.id.recyclerview);
        // Ties the sort bar to scrolling. onHide makes the bar visible and runs the slide
        // animation, but only when the bar was GONE, so repeated calls don't restart it. onShow
        // hides the bar again.
        recyclerView.addOnScrollListener(new HideShowScrollListener() {
            @Override
            public void onHide() {
                if(sortLayout.getVisibility() == View.GONE) {
                    sortLayout.setVisibility(View.VISIBLE);
                    slideUp(sortLayout);
                }
            }

            @Override
            public void onShow() {
                sortLayout.setVisibility(View.GONE);
            }
        });
        // Resets the stored sort choice to -1 each time the view is created. -1 is the same value
        // sortByPreviousOption falls back to when nothing is stored.
        SessionManager.storeInSession(Config.WonSortIndex, "-1");
        // Kept so loadContacts can read the comingFromDashboard flag without fetching the
        // preferences again.
        sharedPreferences = getActivity().getSharedPreferences("MELDERIX", Activity.MODE_PRIVATE);
        return view;
    }
    /**
     * Makes the view visible and slides it down from one view-height above its place over 500 ms.
     * fillAfter keeps it at the end position once the animation finishes. getHeight is the last
     * laid-out height, so a view that was never laid out just appears without moving.
     */
    public void slideUp(View view){
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(
                0,                 // fromXDelta
                0,                 // toXDelta
                -view.getHeight(),  // fromYDelta
                0);                // toYDelta
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Refetches on every resume, so coming back from a map, task or message screen always
        // shows fresh server data.
        loadContacts();
        try {
            // Records this screen under both preference keys. Any exception, such as getActivity
            // returning null, is only printed, so resuming continues.
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("MELDERIX", Activity.MODE_PRIVATE).edit();
            editor.putString("screenName", "Won").apply();
            editor.putString("screenNameNEW", "Won").apply();

        }catch (Exception e){
            System.out.println("***** SCREENAME NOT SET IN WON!!! -> "+ e.getMessage());
        }
    }

    /*Options Menu Creation Starts From Here*/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by another fragment before inflating task_menu, so entries don't pile
        // up.
        menu.clear();
        if (getActivity() instanceof MainActivity) { // its items open into MainActivity's content_frame; WonDealsListActivity has none
            inflater.inflate(R.menu.task_menu, menu);
            ((MainActivity) getActivity()).checkTaskCount(menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Swaps CreateLead into content_frame and adds the change to the back stack, so pressing back
     * returns here.
     */
    public void showTaskAlert() {
        FragmentManager fragmentManager = getFragmentManager();
        CreateLead menufrag = new CreateLead();
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, menufrag).addToBackStack(null).commit();
    }

    /**
     * False when there is no active network at all, as well as when one exists but is not
     * connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_plus) {
            // The session's privillageID value is passed to Utils together with this fragment.
            Utils.showTaskAlert(getContext(), this, SessionManager.getFromSession("privillageID"));
            return true;
        }
        if (id == R.id.action_map) {
            if (isNetworkAvailable()) {
                // The map action has three cases, based on the address list in the shared
                // PipelineFragmentDataSaver, not on this fragment's listData. With no addresses a
                // toast appears. With 1 to 10 the map opens at once. With more, a dialog asks
                // first, e.g. 25 addresses out of 40 pipeline leads reads "25 out of 40 in your
                // pipeline have addresses…".
                if (PipelineFragmentDataSaver.getInstance().getAddressMaps().size() == 0) {
                    Toast.makeText(getActivity(), "None of your leads has location information.", Toast.LENGTH_LONG).show();
                }
                else if (PipelineFragmentDataSaver.getInstance().getAddressMaps().size() <= 10)
                {
                    Intent i = new Intent(getActivity(), MapsActivity.class);
                    // Four matching lists go to MapsActivity under fixed extra keys.
                    i.putStringArrayListExtra("addressMaps", PipelineFragmentDataSaver.getInstance().getAddressMaps());
                    i.putStringArrayListExtra("typeMaps", PipelineFragmentDataSaver.getInstance().getTypeMaps());
                    i.putStringArrayListExtra("timeMaps", PipelineFragmentDataSaver.getInstance().getTimeMaps());
                    i.putStringArrayListExtra("nameMaps", PipelineFragmentDataSaver.getInstance().getNameMaps());
                    startActivity(i);
                }
                else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle(Config.AppName);
                    alertDialog.setMessage(PipelineFragmentDataSaver.getInstance().getAddressMaps().size() +
                            " out of " +
                            PipelineFragmentDataSaver.getInstance().getPipeLineData().size() +
                            " in your pipeline have addresses. It may take a while to show them on the map. Proceed to view them on the map ?");
                    alertDialog.setPositiveButton("Show",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(getActivity(), MapsActivity.class);
                                    i.putStringArrayListExtra("addressMaps", PipelineFragmentDataSaver.getInstance().getAddressMaps());
                                    i.putStringArrayListExtra("typeMaps", PipelineFragmentDataSaver.getInstance().getTypeMaps());
                                    i.putStringArrayListExtra("timeMaps", PipelineFragmentDataSaver.getInstance().getTimeMaps());
                                    i.putStringArrayListExtra("nameMaps", PipelineFragmentDataSaver.getInstance().getNameMaps());
                                    startActivity(i);
                                }
                            });
                    alertDialog.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                // Cancel does nothing beyond the dialog's own dismiss.
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    alertDialog.show();
                }
            } else
                Toast.makeText(getActivity(), "Location not available offline.", Toast.LENGTH_SHORT).show();
            return true;
        }
        if (id == R.id.action_task) {
            FragmentManager fragmentManager = getFragmentManager();
            MyTasks menufrag = new MyTasks();
            // Added to the back stack, so back returns from MyTasks to this list.
            fragmentManager.beginTransaction().replace(R.id.content_frame, menufrag).addToBackStack(null).commit();
            return true;
        }
        if (id == R.id.action_search) {
            ((MainActivity)getActivity()).headImage.setVisibility(View.GONE);
            SearchLead searchLead = new SearchLead();
            Utils.backToFragment = this;
            getFragmentManager().beginTransaction().replace(R.id.content_frame,searchLead).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /*Options Menu Creation Ends Here*/
    public void loadContacts() {
        // Starts every load in the empty state: table hidden, no-data text shown, sort bar hidden.
        // Only a response with at least one row switches to the list, so an empty or failed fetch
        // leaves the no-data view up.
        tableView.setVisibility(View.GONE);
        noDataFound.setVisibility(View.VISIBLE);
        sortLayout.setVisibility(View.GONE);
        if (Utils.isInternetConnected(getActivity())) {
            noDataFound.setText(noDataText);
            // A slow link only shows a warning; the request is still sent.
            if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                Utils.showCookieBar(getActivity(), "Error", "Weak Internet",
                        "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }
            // Only the default parameters are sent; the request goes out as GET to
            // Config.GetWonList.
            List<NameValuePair> postParmas = Utils.getDefaultParams();
            new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String rs) {
                    JSONObject obj = null;
                    try {
                        Log.d("WonException", "responseCallback: "+rs);
                        obj = new JSONObject(rs);
                        Log.e("RS ", obj.toString());
                        // Only a statusCode of 1 counts as success. Any other value shows the
                        // server's statusMessage as a toast.
                        if (Integer.parseInt(obj.getString("statusCode")) == 1) {
                            listData = new ArrayList<>();
                            if (obj.getJSONArray("wonLeads") != null) {
                                // Both totals are optional. When a total is absent or null, its
                                // text view keeps whatever it showed before.
                                if(!obj.isNull("totalWonLeads"))
                                    wonDealsCountTextView.setText(obj.getString("totalWonLeads")+ " deals");
                                if(!obj.isNull("totalWonAmount"))
                                    wonAmountTextView.setText(obj.getString("totalWonAmount"));
                                JSONArray jArray = obj.getJSONArray("wonLeads");
                                // allInfo is required: getJSONObject throws JSONException when it
                                // is missing. That skips the whole list update and goes to the
                                // catch block below.
                                JSONObject allInfo = obj.getJSONObject("allInfo");
                                for (int r = 0; r < jArray.length(); r++) {
                                    JSONObject c = jArray.getJSONObject(r);
                                    CustomerInfo customerRowItem = new CustomerInfo();
                                    customerRowItem.setCustomerID(c.getString("customerID"));
                                    customerRowItem.setCustomerName(c.getString("customerName"));
                                    String customerPhone1, customerPhone2;
                                    // Each phone is the country code, a space and the number, e.g.
                                    // "44" and "12345" give "44 12345".
                                    customerPhone1 = c.getString("countryCode1") + " "+c.getString("customerPhone1");
                                    customerPhone2 = c.getString("countryCode2") + " "+c.getString("customerPhone2");
                                    customerRowItem.setCustomerPhone1(customerPhone1);
                                    customerRowItem.setCustomerPhone2(customerPhone2);
                                    customerRowItem.setCustomerEmail(c.getString("customerEmail"));
                                    customerRowItem.setCustomerOrganization(c.getString("customerOrganization"));
                                    customerRowItem.setNotes(c.getString("notes"));
                                    customerRowItem.setDealSize(c.getString("dealAmount"));
                                    // The closure date from the response is stored in the
                                    // next-followup-date field of the row.
                                    customerRowItem.setNextFollowupDate(c.getString("dateOfClosure"));
                                    customerRowItem.setFollowupPerson(c.getString("followupPerson"));
                                    // Starred is true only when the key is present, not null, and
                                    // equal to "yes" in any letter case.
                                    if(!c.isNull("starred")&&c.getString("starred").equalsIgnoreCase("yes")){
                                        customerRowItem.setStarStatus(true);
                                    }else{
                                        customerRowItem.setStarStatus(false);
                                    }
                                    // Tags and products become "" when they are missing, null or
                                    // empty, so rows built here never hold null for them.
                                    if(!c.isNull("tags")&&c.getString("tags").length()>0){
                                        customerRowItem.setTags(c.getString("tags"));
                                    }else{
                                        customerRowItem.setTags("");
                                    }
                                    if(!c.isNull("products")&&c.getString("products").length()>0){
                                        customerRowItem.setProducts(c.getString("products"));
                                    }else{
                                        customerRowItem.setProducts("");
                                    }
                                    listData.add(customerRowItem);
                                }
                                // With zero rows the empty state set at the top of this method
                                // stays visible.
                                if (listData.size() > 0) {
                                    tableView.setVisibility(View.VISIBLE);
                                    noDataFound.setVisibility(View.GONE);
                                    sortLayout.setVisibility(View.VISIBLE);
                                }
                                // buildRecyclerView hides the list when it is empty.
                                // sortByPreviousOption then reapplies the stored order, which
                                // rebuilds the list a second time.
                                buildRecyclerView(listData);
                                sortByPreviousOption();
                                // Tab counts on MainActivity are updated unless
                                // comingFromDashboard equals "YES" in any letter case. A missing
                                // key defaults to "", so counts are updated.
                                if(!sharedPreferences.getString("comingFromDashboard", "").equalsIgnoreCase("YES")){
                                    if (allInfo != null) {
                                        ((MainActivity) getActivity()).updateTabCounts(obj.getJSONObject("allInfo"));
                                    }
                                }
                            }
                        } else {
                            Utils.showToast(getActivity(), obj.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        // Parse errors are logged, the partial list is dropped, and the empty
                        // state shows a load error message.
                        listData = new ArrayList<>();
                        noDataFound.setText("Unable to load won deals.");
                        Log.d("WonException", "responseCallback: "+e.getMessage());
                        e.printStackTrace();
                    }
                }
            }, postParmas
            ).execute(Config.GetWonList, "GET");
        } else {
            // Offline: a red cookie bar shows at the bottom for 10 seconds, and the no-data text
            // changes to an offline message.
            CookieBar.build(getActivity())
                    .setTitle("You are Offline!!")
                    .setMessage("Please check your internet connection.")
                    .setCookiePosition(CookieBar.BOTTOM)
                    .setAnimationIn(android.R.anim.slide_in_left, android.R.anim.slide_in_left)
                    .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right)
                    .setBackgroundColor(R.color.md_red_700)
                    .setMessageColor(R.color.md_white_1000)
                    .setDuration(10000).show();
            noDataFound.setText("Please check your internet Connection!!");
        }
    }

    private void buildRecyclerView(ArrayList<CustomerInfo> listData) {
        // Looks the view up again from the stored root. A null or empty list hides the
        // RecyclerView and returns, leaving any earlier adapter attached. Otherwise each call
        // creates a new adapter and a new layout manager.
        recyclerView = view.findViewById(R.id.recyclerview);
        if (listData == null || listData.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        adapter = new WonAndLostAdapter(listData, getContext(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.sort){
            // Four choices are offered. The same Config.WonSortIndex key that sortByPreviousOption
            // reads is passed to the dialog along with listData.
            CharSequence[] options = {"Lead Name - A to Z", "Name - Z to A", "Deal Amount - 1 to 9", "Deal Amount - 9 to 1"};
            Utils.getInstance().showSortDialogNew(getActivity(), options, new UtilsCallback() {
                @Override
                public void sortCallback(ArrayList<CustomerInfo> sortedList) {
                    // Rebuilds from the listData field rather than from the sortedList argument.
                    buildRecyclerView(listData);
                    System.out.println("Data sorted...!");
                }
            }, listData, Config.WonSortIndex);
        }
    }
    public void sortByPreviousOption(){
        int previousIndex;
        // Reads the stored index as an int and falls back to -1 when nothing is stored. A stored
        // value that is not numeric makes parseInt throw NumberFormatException.
        if(SessionManager.getFromSession(Config.WonSortIndex)!=null){
            previousIndex = Integer.parseInt(SessionManager.getFromSession(Config.WonSortIndex));
        }else{
            previousIndex = -1;
        }
        Utils.getInstance().sortCustomerListByCategoryNew(getActivity(), new UtilsCallback() {
            @Override
            public void sortCallback(ArrayList<CustomerInfo> sortedList) {
                // As in onClick, the rebuild uses the listData field rather than the callback
                // argument.
                buildRecyclerView(listData);
            }
        }, listData, previousIndex);
    }
    public void updateDealAmount(String customerID, String dealAmount){
        if (Utils.isInternetConnected(getActivity())) {

            List<NameValuePair> postParmas = Utils
                    .getDefaultParams();

            // Sends the new amount together with the customer and a fixed dealStatus of "won" as a
            // GET to Config.EditdealAmount.
            postParmas.add(new BasicNameValuePair("dealAmount", dealAmount));
            postParmas.add(new BasicNameValuePair("customerID", customerID));
            postParmas.add(new BasicNameValuePair("dealStatus", "won"));
            new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String rs){
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(rs);
                        if(Integer.parseInt(obj.getString("statusCode"))==1){
                            // A reload and toast happen only when statusCode is 1 and
                            // statusMessage is "Success" in any letter case. Code 1 with any other
                            // message does nothing.
                            if(obj.getString("statusMessage").equalsIgnoreCase("Success")){
                                loadContacts();
                                Toast.makeText(getActivity(),"Deal Amount updated Successfully..",Toast.LENGTH_SHORT).show();
                            }

                        }else{
                            Utils.showToast(context, obj.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, postParmas).execute(Config.EditdealAmount, "GET");
        }else
            Utils.showNonetworkDialog(getActivity());
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, and any result other than RESULT_OK, are ignored. On
        // RESULT_OK the data intent must carry TEMPLATE_OBJECT.
        if (requestCode == FETCH_EMAIL_TEMPLATE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("TEMPLATE_OBJECT");
                Gson gson = new Gson();
                // Uses the type saved by chooseTemplate. When it is null, or not one of the three
                // cases, nothing happens.
                if(type!=null)
                    switch (type)
                    {
                        case "email":
                        {
                            EmailTemplateModel emailTemplateModel =  gson.fromJson(result,
                                    EmailTemplateModel.class);
                            // Uses the adapter built by the last load, so a list must have been
                            // shown before the picker was opened.
                            adapter.sendEmailWithTemplate(emailTemplateModel,selectedRow);
                            break;
                        }
                        case "text":
                        {
                            // For text the template is not parsed here. The raw JSON string and
                            // the row, serialized with Gson, go on to MessageActivity.
                            Intent messageIntent = new Intent(getActivity().getApplicationContext(), MessageActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("customerInfo", new Gson().toJson(selectedRow));
                            bundle.putString("TEMPLATE_OBJECT", result);
                            messageIntent.putExtras(bundle);
                            startActivity(messageIntent);
                            break;
                        }
                        case "whatsapp":
                        {
                            WhatsappTemplateModel whatsappTemplateModel =  gson.fromJson(result,
                                    WhatsappTemplateModel.class);
                            // For WhatsApp the template is parsed into WhatsappTemplateModel and
                            // sent through the adapter with the saved row.
                            adapter.sendTextWithTemplate(whatsappTemplateModel,selectedRow);
                            break;
                        }
                    }
            }
        }
    }

    @Override
    public void chooseTemplate(CustomerInfo selectedRow, String type) {
        // Saves the row and channel before starting the picker so onActivityResult can act on them
        // when the result comes back.
        this.type = type;
        this.selectedRow = selectedRow;
        Intent fetchEmailIntent = new Intent(getActivity().getApplicationContext(), TemplateListActivity.class);
        // A null or unknown type adds no TEMPLATE_TYPE extra, but the picker still starts.
        if (type != null)
            switch (type)
            {
                case "email":
                {
                    fetchEmailIntent.putExtra("TEMPLATE_TYPE", "TEMPLATE_EMAIL");
                    break;
                }
                case "text":
                {
                    fetchEmailIntent.putExtra("TEMPLATE_TYPE", "TEMPLATE_TEXT");
                    break;
                }
                case "whatsapp":
                {
                    fetchEmailIntent.putExtra("TEMPLATE_TYPE", "TEMPLATE_WHATSAPP");
                    break;
                }
            }

        fetchEmailIntent.putExtra("isCalledFromOtherPage", true);
        // selectedRow must not be null here, because getCustomerID is called on it.
        fetchEmailIntent.putExtra("customerID", selectedRow.getCustomerID());

        startActivityForResult(fetchEmailIntent, FETCH_EMAIL_TEMPLATE_REQUEST_CODE);
    }
}
