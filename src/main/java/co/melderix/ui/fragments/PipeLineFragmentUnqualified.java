/*
 * Shows the unqualified-lead list in a RecyclerView whose rows live in the
 * PipelineFragmentDataSaver singleton, which also holds the totals, the map lists, the filter
 * selections and the filtered and all-loaded flags. Two full-reload methods replace the rows from
 * index 0, and two paged methods append after a null placeholder row that the adapter's load-more
 * callback adds; each pair has an unfiltered and a filtered variant, and each method cancels the
 * other kind of sender before it runs. A successful response is parsed into CustomerInfo rows and
 * passed through sortByPreviousOption, whose callback lets load-more run again, while failures go
 * through endFailedLoad. The filter dialog opens only after loadFilterData has fetched its option
 * lists. chooseTemplate and chooseFileToShare store the row and channel that onActivityResult
 * reads when the picked template or file comes back.
 */
package co.melderix.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.melderix.R;
import co.melderix.adapters.MyAdapterUnqualified;
import co.melderix.interpace.ChooseTemplate;
import co.melderix.models.CustomerInfo;
import co.melderix.models.EmailTemplateModel;
import co.melderix.models.WhatsappTemplateModel;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.ImportContactActivity;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.activities.MainActivityUnqualified;
import co.melderix.ui.activities.MessageActivity;
import co.melderix.ui.activities.SettingsNew;
import co.melderix.ui.activities.TemplateListActivity;
import co.melderix.ui.fragments.Task.MyTasks;
import co.melderix.upload.FilePath;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.DataSaverHelper.PipelineFragmentDataSaver;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;
import co.melderix.utils.UtilsCallback;

import com.google.gson.Gson;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.aviran.cookiebar2.CookieBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is given this fragment as its ChooseTemplate, so a row's template action comes back
 * to chooseTemplate. onClick serves the listeners set on the sort button and the sortBy layout.
 * Most state that outlives the view is kept in PipelineFragmentDataSaver rather than in fields, so
 * a new instance of this fragment works on the rows and filter choices of the one before it.
 */
public class PipeLineFragmentUnqualified extends Fragment implements View.OnClickListener, ChooseTemplate {


    /**
     * Passed to startActivityForResult by chooseFileToShare for both the WhatsApp and the email
     * cases. onActivityResult matches it to turn the picked file into a content Uri and hand it to
     * the adapter for the channel held in type.
     */
    public static final int PICKFILE_RESULT_CODE = 1;
    /**
     * Request code for the storage permission asked for in chooseFileToShare.
     * onRequestPermissionsResult only shows a toast when it is denied; a grant does not reopen the
     * file chooser, so the user taps the share action again.
     */
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 125;
    /**
     * Request code for the contacts permission asked for by the import-contacts row of the FAB
     * menu. When onRequestPermissionsResult sees a grant for it, it opens ImportContactActivity
     * directly.
     */
    private static final int PERMISSION_READ_CONTACTS = 123;

    /**
     * onActivityResult matches this code with RESULT_OK and non-null data to open
     * CreateLeadUnqualified prefilled with the name, number and country code read from the
     * returned extras.
     */
    private static final int REQUEST_CODE_CALL_LOG_ACTIVITY = 2042;
    /**
     * Used for every template request made by chooseTemplate, whether the type is text, WhatsApp
     * or email. onActivityResult matches it and then branches on the stored type to decide what to
     * do with the returned template JSON.
     */
    private static final int FETCH_EMAIL_TEMPLATE_REQUEST_CODE = 232;

    private static int index;
    private static int top;

    TextView totalLeads = null;
    TextView pipelineSize = null;
    TextView noDataFound = null;
    Button sort;

    /**
     * Filled from the first element of minMaxDealAmount each time loadFilterData succeeds; both
     * stay empty strings until then, and are replaced with whatever optString returns, which is an
     * empty string when the key is absent.
     */
    String minimumValueGot = "";
    String maximumValueGot = "";

    /**
     * Built over the singleton's list object itself, so every add, remove or clear on
     * getPipeLineData must be followed by a notify call on this adapter, or the RecyclerView and
     * the list fall out of step.
     */
    MyAdapterUnqualified myAdapter;
    SessionManager session;
    JSONArray personsList;
    RecyclerView allContactsRecyclerView;

    /**
     * apiSender runs the unfiltered loads and apiSenderFilter the filtered ones. Each loader calls
     * cancel(false) on the other before it executes, and onDestroy calls it on both, so a late
     * response from the previous mode does not append rows after a mode switch.
     */
    private ApiSender apiSender;
    private ApiSender apiSenderFilter;
    View view;
    EditText branchName,userName,dealStage,callStatus, et_lead_interest;
    EditText min_probability,max_probability;
    private TextView currentLeadCount;
    String finalPriviledgeID;
    RelativeLayout sortBy, filter, location;
    /**
     * The outlet, deal stage and call status arrays are kept from the last successful
     * loadFilterData. showBranchNames, showDealStages and showCallStatus read them as the choices
     * of their pickers and do nothing while they are still null or empty.
     */
    private JSONArray outletResults;
    private JSONArray dealStageResults;
    private JSONArray callStatusResults;
    private JSONArray minMaxDealAmount;
    private String maxProbBeforeTextChanged;
    private String minProbBeforeTextChanged;
    /**
     * type and selectedRow are written by chooseTemplate and chooseFileToShare before an activity
     * is started for a result, and read in onActivityResult; they must be set first, because that
     * is the only way the result knows which row and channel it belongs to.
     */
    private String type;
    private CustomerInfo selectedRow;
    private Uri fileUri;
    private String filePath;
    /**
     * Set from the outletID of the branch picked in showBranchNames; the loaders send the copy
     * saved in PipelineFragmentDataSaver, not this field.
     */
    String branchID;


    /**
     * Static, so the values live as long as the process and are shared by every instance of this
     * fragment. They are sent as the count parameter. load10ContactsFromXPosition adds 50 to the
     * normal count after each call, so the counts sent go 25, 75, 125;
     * load10ContactsFromFilterFromXPosition adds 25 to the filter count, giving 25, 50, 75.
     * loadContactsFromXPosition sends the normal count without changing it.
     */
    private static int LAST_LOADED_UPTO_FOR_NORMAL = 25;
    private static int LAST_LOADED_UPTO_FOR_FILTER = 25;
    /**
     * Set by each response: true when the page had no leads. sortByPreviousOption reads it to mark
     * all data as loaded. noData is set only when that empty page also left the row list empty,
     * which switches the list to the "No Result Found" state.
     */
    boolean isCompleteLoading = false;
    boolean noData = false;

    private int LEAD_COUNT_REQUEST = 25;

    /**
     * Builds the view and then resets the shared cache: the rows and map lists are cleared, but
     * the cached total and pipeline size strings are shown until a response replaces them. The
     * first fetch is not started here; onResume runs after this and starts the full reload that
     * fills the list.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.tab_all_assigned_unqualified, container, false);

        totalLeads = (TextView) view.findViewById(R.id.totalLeads);

        pipelineSize = (TextView) view.findViewById(R.id.pipelineSize);

        noDataFound = (TextView) view.findViewById(R.id.no_data_found);

        currentLeadCount = (TextView) view.findViewById(R.id.currentLeadCount);

        RelativeLayout plus = (RelativeLayout) view.findViewById(R.id.plus);


        // A LinearLayoutManager gives a vertical list; the adapter gets the RecyclerView itself as
        // well, for its load-more callback.
        allContactsRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        allContactsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        myAdapter = new MyAdapterUnqualified(getActivity(), PipelineFragmentDataSaver.getInstance().getPipeLineData(), 1, this, allContactsRecyclerView);

        allContactsRecyclerView.setAdapter(myAdapter);

        // Clear so that the first Apply in a filter dialog runs the filtered load.
        isResetClicked = false;

        /**
         * Fab Button Setup
         */

        setUpFabLayout();
        // setUpFabLayout has just run with fabLayoutVisibility false, so it took the closing
        // branch and flipped the flag to true; the first tap on plus then opens the menu.
        totalLeads.setText("");
        pipelineSize.setText("");
        currentLeadCount.setText("");
        allContactsRecyclerView.setAdapter(myAdapter);
        myAdapter.notifyDataSetChanged();
        // Set before any request exists, so scrolling cannot start a page load before the reload
        // from onResume completes; that load's sortByPreviousOption callback or endFailedLoad sets
        // it back to false.
        isFetchingData = true;
        // The singleton outlives this view, so rows left by an earlier instance are dropped here;
        // the loads started later rebuild the rows and the map lists.
        PipelineFragmentDataSaver.getInstance().getPipeLineData().clear();
        PipelineFragmentDataSaver.getInstance().getNameMaps().clear();
        PipelineFragmentDataSaver.getInstance().getTimeMaps().clear();
        PipelineFragmentDataSaver.getInstance().getTypeMaps().clear();
        PipelineFragmentDataSaver.getInstance().getAddressMaps().clear();
        // A cached total of "0" is shown as blank rather than as zero; any other cached value,
        // including an empty string after a refresh or reset, is shown as it is.
        if (PipelineFragmentDataSaver.getInstance().getTotalLeadsString().equalsIgnoreCase("0")) {
            totalLeads.setText("");
        } else {
            totalLeads.setText(PipelineFragmentDataSaver.getInstance().getTotalLeadsString());
        }
        pipelineSize.setText(PipelineFragmentDataSaver.getInstance().getPipelineSizeString());
        // Until a response arrives, both numbers come from the cached total, for example "Showing
        // 40 of 40" when "40" is cached. sortByPreviousOption later replaces the first number with
        // the real row count.
        currentLeadCount.setText("Showing " + (PipelineFragmentDataSaver.getInstance().getTotalLeadsString()) + " of " + (PipelineFragmentDataSaver.getInstance().getTotalLeadsString()));
        allContactsRecyclerView.setAdapter(myAdapter);
        myAdapter.notifyDataSetChanged();


        // A filter applied on an earlier visit is still active, because isFilteredData lives in
        // the singleton; the toast tells the user why the list may be short.
        if (PipelineFragmentDataSaver.getInstance().isFilteredData()) {
            Toasty.info(getActivity(), "Filter is applied. You can reset the filter to view all leads", Toast.LENGTH_LONG, true).show();
        }
        // Scroll-triggered paging. A null row is appended as a loading placeholder and the next
        // page starts at the list size with that placeholder counted: with 25 rows loaded, the
        // null goes in at index 25, the size becomes 26, and the request is made with startIndex
        // 26. Whether the filtered or unfiltered path is used depends on the flag that the last
        // loader left in the singleton.
        myAdapter.setLoadMore(() -> {

            // isFetchingData is set before each request and cleared in the sortByPreviousOption
            // callback, or in endFailedLoad when a load fails. Scroll events that arrive while a page is in flight
            // therefore add no second placeholder and no second request.
            if (PipelineFragmentDataSaver.getInstance().isAllDataLoaded() || isFetchingData) {
                return;
            }

            allContactsRecyclerView.setVisibility(View.VISIBLE);
            // The null element is the placeholder row. A successful response removes it before
            // appending the new rows; a failure removes it in endFailedLoad.
            PipelineFragmentDataSaver.getInstance().getPipeLineData().add(null);
            myAdapter.notifyItemInserted(PipelineFragmentDataSaver.getInstance().getPipeLineData().size() - 1);

            if (PipelineFragmentDataSaver.getInstance().isFilteredData()) {
                int currentSize = PipelineFragmentDataSaver.getInstance().getPipeLineData().size();
                load10ContactsFromFilterFromXPosition(currentSize);
            } else {
                int currentSize = PipelineFragmentDataSaver.getInstance().getPipeLineData().size();
                load10ContactsFromXPosition(currentSize);
            }

        });


        SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Nothing is reloaded until the user confirms. The dialog cannot be cancelled, so one of
        // its two buttons always runs, and both paths end the refresh spinner.
        swipeContainer.setOnRefreshListener(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(Config.AppName);
            builder.setCancelable(false);
            builder.setMessage("Are you sure you want to refersh?");
            builder.setPositiveButton("Yes", (dialog1, id) -> {
                // A slow link only adds a warning bar; the refresh still goes ahead. Without any
                // connection, the else branch shows a bar and stops the spinner instead.
                if (Utils.isInternetConnected(getActivity())) {

                    if(!ConnectivityUtil.isConnectedFast(getActivity()))
                    {
                        Utils.showCookieBar(getActivity(),"Error",
                                "Weak Internet","Sorry, Poor Internet connection!! Try to find a stronger signal");
                    }

                    // Tells whichever response comes back first to stop the spinner; the spinner
                    // stays on until then.
                    isSwiping = true;
                    allContactsRecyclerView.setVisibility(View.VISIBLE);
                    totalLeads.setText("");
                    pipelineSize.setText("");
                    currentLeadCount.setText("");
                    // Drops every cached row, map entry, total and the all-loaded flag, so a list
                    // that had been fully loaded can page again. The filter choices are kept, so a
                    // refresh stays in the same mode.
                    PipelineFragmentDataSaver.getInstance().getPipeLineData().clear();
                    PipelineFragmentDataSaver.getInstance().getNameMaps().clear();
                    PipelineFragmentDataSaver.getInstance().getTimeMaps().clear();
                    PipelineFragmentDataSaver.getInstance().getTypeMaps().clear();
                    PipelineFragmentDataSaver.getInstance().getAddressMaps().clear();
                    PipelineFragmentDataSaver.getInstance().setTotalLeadsString("");
                    PipelineFragmentDataSaver.getInstance().setTotalFinalLeadsString("");
                    PipelineFragmentDataSaver.getInstance().setPipelineSizeString("");
                    PipelineFragmentDataSaver.getInstance().setAllDataLoaded(false);
                    isFetchingData = true;
                    // Restarts from index 0 through the paged loader of the current mode. With an
                    // empty list, that loader also tells ApiSender that this is a first load.
                    if (PipelineFragmentDataSaver.getInstance().isFilteredData()) {
                        load10ContactsFromFilterFromXPosition(0);
                    } else {
                        load10ContactsFromXPosition(0);
                    }
                } else {
                    CookieBar.build(getActivity())
                            .setTitle("You are Offline!!")
                            .setMessage("Please check your internet connection.")
                            .setCookiePosition(CookieBar.BOTTOM)
                            .setAnimationIn(android.R.anim.slide_in_left, android.R.anim.slide_in_left)
                            .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right)
                            .setBackgroundColor(R.color.md_red_700)
                            .setMessageColor(R.color.md_white_1000)
                            .setDuration(10000)
                            .show();
                    // No request was made on this path, so no response will stop the spinner; it
                    // is stopped here.
                    SwipeRefreshLayout swipeContainer1 = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
                    swipeContainer1.setRefreshing(false);
                }
            });
            // A refused refresh leaves the data alone and only stops the spinner that the swipe
            // started.
            builder.setNegativeButton("No", (dialog12, id) -> {

                SwipeRefreshLayout swipeContainer12 = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
                swipeContainer12.setRefreshing(false);

            });
            AlertDialog alertDialog = builder.show();


        });


        sort = (Button) view.findViewById(R.id.sort);
        filter = (RelativeLayout) view.findViewById(R.id.filter_unq);
        sortBy = (RelativeLayout) view.findViewById(R.id.sortBy);


        // The plus button toggles the FAB menu through showTaskAlert, which calls setUpFabLayout.
        plus.setOnClickListener(view -> {

            showTaskAlert();

        });


        sortBy.setOnClickListener(this);


        // Fetches the filter options first; the dialog is shown from that request's callback, not
        // here.
        filter.setOnClickListener(view -> {
            try {
                loadFilterData();
            } catch (Exception e) {
                e.printStackTrace();
            }

        });

        // Asks the activity to rebuild its menu, so onCreateOptionsMenu replaces any menu left by
        // the previous screen with this fragment's menu.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("All Assigned (Unq)");


        // Registered with this fragment as listener, but onClick acts on the sortBy id alone.
        sort.setOnClickListener(this);

        // Stores "-1" as the sort choice each time the view is created; sortByPreviousOption reads
        // this key after every load, so a sort picked on an earlier visit is not reapplied to a
        // new view.
        String index = "-1";
        SessionManager.storeInSession(Config.PipelineSortIndex, index);

        return view;
    }

    /**
     * Read as "open the menu on the next call": setUpFabLayout opens the menu when it is true and
     * closes it when false, then flips it. Starting from false, the call in onCreateView closes
     * the menu and leaves true, the first plus tap opens it and leaves false, and the backdrop
     * listener flips it back.
     */
    private boolean fabLayoutVisibility = false;

    /**
     * Each call looks the views up again and sets their click listeners again, then shows or hides
     * the menu from fabLayoutVisibility. It runs once from onCreateView and again on each plus
     * tap.
     */
    private void setUpFabLayout() {
        RelativeLayout layoutBackdrop = (RelativeLayout) view.findViewById(R.id.rlMenuLayout);
        LinearLayout layoutFabContacts = (LinearLayout) view.findViewById(R.id.layoutFabContacts);
        LinearLayout layoutFabLeadForm = (LinearLayout) view.findViewById(R.id.layoutFabLeadForm);

        // The lead-form row opens an empty CreateLeadUnqualified; the null arguments leave the
        // name, number and country code unset.
        layoutFabLeadForm.setOnClickListener((view1 -> {
            openCreateLead(null, null, null);
        }));

        // From API level 23 on, this asks for the contacts permission at runtime when it is
        // missing and opens the import screen when it is granted. Below level 23 the click does
        // nothing.
        layoutFabContacts.setOnClickListener((view12 -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (SessionManager.context.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_READ_CONTACTS);

                } else {
                    Intent intent = new Intent(SessionManager.context, ImportContactActivity.class);
                    startActivity(intent);
                }

            }

        }));



        // Open state: a dimmed backdrop that takes clicks, the label swapped for the close text
        // and the plus icon tinted. The lead-form row is shown while the contacts row stays
        // hidden.
        if (fabLayoutVisibility) {
            layoutBackdrop.setBackgroundColor(Color.parseColor("#99999999"));
            layoutBackdrop.setClickable(true);
            layoutBackdrop.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.fab_button_label)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.fab_button_close)).setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((ImageView) view.findViewById(R.id.iv_plus)).setImageTintList(getResources().getColorStateList(R.color.md_blue_400));
            }
            layoutFabLeadForm.setVisibility(View.VISIBLE);
            layoutFabContacts.setVisibility(View.GONE);

        } else {
            // Closed state: a transparent backdrop that ignores clicks and is hidden, the label
            // back, no tint and both rows hidden.
            layoutBackdrop.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            layoutBackdrop.setClickable(false);
            layoutBackdrop.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.fab_button_label)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.fab_button_close)).setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((ImageView) view.findViewById(R.id.iv_plus)).setImageTintList(null);
            }
            layoutFabContacts.setVisibility(View.GONE);
            layoutFabLeadForm.setVisibility(View.GONE);
        }

        fabLayoutVisibility = !fabLayoutVisibility;

        // Closes the menu from the backdrop or the plusTemp view, resetting the label to "Lead"
        // and flipping the flag so that the next plus tap opens the menu again.
        View.OnClickListener listener = (view1 -> {
            ((TextView) view.findViewById(R.id.fab_button_label)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.fab_button_close)).setVisibility(View.GONE);
            layoutBackdrop.setClickable(false);
            layoutBackdrop.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.fab_button_label)).setText("Lead");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((ImageView) view.findViewById(R.id.iv_plus)).setImageTintList(null);
            }
            layoutFabContacts.setVisibility(View.GONE);
            layoutFabLeadForm.setVisibility(View.GONE);
            fabLayoutVisibility = !fabLayoutVisibility;

        });
        layoutBackdrop.setOnClickListener(listener);
        view.findViewById(R.id.plusTemp).setOnClickListener(listener);
    }


    /**
     * Only onResume uses this; with no active network it shows the no-network dialog and skips the
     * reload.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    ///// FILTER START

    public void loadFilterData() {

        // Sends a GET to the pipeline filter-data endpoint with screen "pipeline_unq". With
        // statusCode 1 the callback stores the outlet list, rebuilds the person, call status and
        // deal stage name and key lists in the singleton, and keeps the minimum and maximum deal
        // amounts. It then opens the filter dialog with the privilegeID read from the stored
        // userInfo JSON. Offline, only a bar is shown and no dialog opens.
        if (Utils.isInternetConnected(getActivity())) {

            List<NameValuePair> pairs = Utils.getDefaultParams();
            pairs.add(new BasicNameValuePair("screen", "pipeline_unq"));

            new ApiSender(getActivity(), (context, activity, response) -> {
                try {
                    // getJSONArray throws JSONException when a key is missing, which lands in the
                    // catch below; the parse stops there and no dialog opens.
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("Response", response);
                    if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {

                        if (jsonObject.getJSONArray("outlets") != null) {

                            outletResults = jsonObject.getJSONArray("outlets");
                        }

                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                            if (jsonObject.getJSONArray("followupPersons") != null) {
                                // The name and key lists are cleared together and filled in the
                                // same order, so index i of each refers to the same person;
                                // getSelectedPersonKey finds a name's index and reads the key at
                                // that index.
                                PipelineFragmentDataSaver.getInstance().getPersonsNameArray().clear();
                                PipelineFragmentDataSaver.getInstance().getPersonsKeyArray().clear();

                                personsList = jsonObject.getJSONArray("followupPersons");
                                JSONArray followupPersons = jsonObject.getJSONArray("followupPersons");
                                for (int i = 0; i < followupPersons.length(); i++) {
                                    JSONObject followupPerson = followupPersons.getJSONObject(i);
                                    PipelineFragmentDataSaver.getInstance().getPersonsNameArray().add(followupPerson.getString("userDisplayName"));
                                    PipelineFragmentDataSaver.getInstance().getPersonsKeyArray().add(followupPerson.getString("followUpPerson"));
                                }
                            }
                        }

                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                            if (jsonObject.getJSONArray("callStatuses") != null) {
                                callStatusResults = jsonObject.getJSONArray("callStatuses");
                            }
                            PipelineFragmentDataSaver.getInstance().getCallStatusNameArray().clear();
                            PipelineFragmentDataSaver.getInstance().getCallStatusKeyArray().clear();
                            // If callStatuses were absent the exception would already have stopped
                            // the parse, so at this point callStatusResults holds the array from
                            // this response.
                            for (int i = 0; i < callStatusResults.length(); i++) {
                                JSONObject callStatus = callStatusResults.getJSONObject(i);
                                PipelineFragmentDataSaver.getInstance().getCallStatusNameArray().add(callStatus.getString("callStatusName"));
                                PipelineFragmentDataSaver.getInstance().getCallStatusKeyArray().add(callStatus.getString("callStatusCode"));
                            }
                        }

                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                            if (jsonObject.getJSONArray("subStages") != null) {
                                dealStageResults = jsonObject.getJSONArray("subStages");
                            }
                            PipelineFragmentDataSaver.getInstance().getDealStageNameArray().clear();
                            PipelineFragmentDataSaver.getInstance().getDealStageKeyArray().clear();
                            for (int i = 0; i < dealStageResults.length(); i++) {
                                JSONObject dealStage = dealStageResults.getJSONObject(i);
                                PipelineFragmentDataSaver.getInstance().getDealStageNameArray().add(dealStage.getString("subStageName"));
                                PipelineFragmentDataSaver.getInstance().getDealStageKeyArray().add(dealStage.getString("subStageCode"));
                            }
                        }

                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                            if (jsonObject.getJSONArray("minMaxDealAmount") != null) {
                                minMaxDealAmount = jsonObject.getJSONArray("minMaxDealAmount");
                                // Only the first element of minMaxDealAmount is read; an empty
                                // array makes getJSONObject(0) throw and ends the parse before the
                                // dialog is shown.
                                JSONObject dealAmount = minMaxDealAmount.getJSONObject(0);
                                String MINIMUM = dealAmount.optString("minimum");
                                String MAXIMUM = dealAmount.optString("maximum");
                                Log.e("MINIMUM",MINIMUM);
                                Log.e("MAXIMUM",MAXIMUM);
                                minimumValueGot = MINIMUM;
                                maximumValueGot = MAXIMUM;
                            }
                        } else {
                            Utils.showToast(context, jsonObject.getString("statusMessage"));
                        }

                        // userInfo is a JSON string in the session; privilegeID decides which
                        // fields the dialog hides. It is passed to getFilterDialog first and
                        // stored in finalPriviledgeID afterwards.
                        String userInfoStr = SessionManager.getFromSession("userInfo");
                        JSONObject userInfo = new JSONObject(userInfoStr);
                        getFilterDialog(userInfo.get("privilegeID").toString());
                        finalPriviledgeID = userInfo.get("privilegeID").toString();

                    } else {
                        Utils.showToast(context, jsonObject.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }, pairs).execute(Config.GetFilterDataPipelineUnq, "GET");


        } else {

            // The offline notice is shown for ten seconds at the bottom, and no filter request is
            // made.
            CookieBar.build(getActivity())
                    .setTitle("You are Offline!!")
                    .setMessage("Please check your internet connection.")
                    .setCookiePosition(CookieBar.BOTTOM)
                    .setAnimationIn(android.R.anim.slide_in_left, android.R.anim.slide_in_left)
                    .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right)
                    .setBackgroundColor(R.color.md_red_700)
                    .setMessageColor(R.color.md_white_1000)
                    .setDuration(10000)
                    .show();
        }
    }

    /**
     * Each call builds a new Dialog and points the branchName, userName, dealStage and callStatus
     * fields at its EditTexts. The getSelected*Key methods read those fields, so key lookups
     * always use the text of the most recently built dialog, even after it has been dismissed.
     */
    public void getFilterDialog(String privilegeId) {

        Dialog dialog;
        EditText dealAmountRangeEditText, expectedClosureDateFromEditText;
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.choose_filter_unqualified);

        Button doFilter = (Button) dialog.findViewById(R.id.doFilter);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        ImageView imgdelBN = (ImageView) dialog.findViewById(R.id.imgdelBN);

        ImageView imgdissmiss = (ImageView) dialog.findViewById(R.id.imgdissmiss);
        imgdissmiss.setOnClickListener((view) -> dialog.dismiss());

        RelativeLayout relBN = (RelativeLayout) dialog.findViewById(R.id.relBN);
        expectedClosureDateFromEditText = (EditText) dialog.findViewById(R.id.et_expected_closure_date_from);

        branchName = (EditText) dialog.findViewById(R.id.branchName);
        // A tag of -1 means no branch has been picked in this dialog; showBranchNames replaces it
        // with the index of the picked outlet.
        branchName.setTag(-1);
        userName = (EditText) dialog.findViewById(R.id.userName);
        dealAmountRangeEditText = (EditText) dialog.findViewById(R.id.dealAmountRange);
        dealStage = (EditText) dialog.findViewById(R.id.dealStage);
        callStatus = (EditText) dialog.findViewById(R.id.callStatus);

        // With a filter active, the fields are prefilled from the values saved in the singleton,
        // so reopening the dialog shows the current choices; empty saved values leave a field
        // blank.
        if (PipelineFragmentDataSaver.getInstance().isFilteredData()) {

            if (PipelineFragmentDataSaver.getInstance().getSelectedPersonValue().length() != 0) {
                userName.setText(PipelineFragmentDataSaver.getInstance().getSelectedPersonValue());
            }

            if (PipelineFragmentDataSaver.getInstance().getSelectedDealStageValue().length() != 0) {
                dealStage.setText(PipelineFragmentDataSaver.getInstance().getSelectedDealStageValue());
            }

            if (PipelineFragmentDataSaver.getInstance().getFinalOutletName().length() != 0) {
                branchName.setText(PipelineFragmentDataSaver.getInstance().getFinalOutletName());
            }
            if (PipelineFragmentDataSaver.getInstance().getSelectedCallStatusValue().length() != 0) {
                callStatus.setText(PipelineFragmentDataSaver.getInstance().getSelectedCallStatusValue());
            }

        }

        // Privilege ID "2" hides the branch field, and "3" hides both the branch and the user
        // fields; any other ID shows all fields.
        if (privilegeId.equalsIgnoreCase("2")) {
            branchName.setVisibility(View.GONE);
            relBN.setVisibility(View.GONE);
        } else if (privilegeId.equalsIgnoreCase("3")) {
            branchName.setVisibility(View.GONE);
            relBN.setVisibility(View.GONE);
            userName.setVisibility(View.GONE);
        }

        // Clears only the branch text. The saved outlet name and id stay in the singleton, and the
        // loaders still send that id as branchID.
        imgdelBN.setOnClickListener(v -> branchName.setText(""));

        // Cancel clears the stored filter and reloads the filter data, which opens a fresh dialog.
        // It then clears isResetClicked so that dialog's first Apply runs the filtered load, and
        // reset() reloads the unfiltered list.
        cancel.setOnClickListener(view -> {
            PipelineFragmentDataSaver.getInstance().resetFilter();
            allContactsRecyclerView.setAdapter(myAdapter);
            dialog.dismiss();
            loadFilterData();
            isResetClicked = false;
            reset();
        });
        // Picking a branch also clears the user field and reloads the person list for that branch,
        // so the next user pick offers only that branch's people.
        branchName.setOnClickListener(view -> {
            showBranchNames();
        });

        // Offers the person names loaded by loadFilterData or by the last branch pick.
        userName.setOnClickListener(view -> {

            buildFollowUpPersons();

        });

        dealAmountRangeEditText.setOnClickListener(view -> {
        });

        // Offers the call status names taken from the last loadFilterData response.
        callStatus.setOnClickListener(view -> {
            showCallStatus();
        });

        //////////////// doFilter  /////////////////


        doFilter.setOnClickListener(view -> {

            // Apply runs the filtered load unless isResetClicked is set; Cancel leaves it cleared,
            // so Apply right after a reset filters normally.
            if (!isResetClicked) {

                // Unlike a paged load, the total and size labels are blanked here and the no-data
                // text is changed to the filter wording, because the list is about to be replaced
                // by the filtered result.
                allContactsRecyclerView.setVisibility(View.VISIBLE);

                // The old rows are cleared and the all-loaded flag is dropped before the request,
                // so the filtered result starts from an empty list and can page again.
                isCompleteLoading = false;
                totalLeads.setText("");
                pipelineSize.setText("");
                currentLeadCount.setText("");
                noDataFound.setText("Sorry, No records found for this filter criteria");
                PipelineFragmentDataSaver.getInstance().getPipeLineData().clear();
                PipelineFragmentDataSaver.getInstance().setAllDataLoaded(false);
                allContactsRecyclerView.setAdapter(myAdapter);
                myAdapter.notifyDataSetChanged();
                isFetchingData = true;
                // A full filtered reload from 0. Building its parameters calls
                // getSelectedPersonKey and the other key lookups, which read this dialog's fields
                // and save their values in the singleton.
                loadContactsFromFilterFromXPosition(0);
            }

            // Applying closes the dialog. Dismissing without Apply leaves the list and the saved
            // filter as they were.
            isResetClicked = false;
            dialog.dismiss();
        });

        dialog.show();

        // Building the dialog also starts an unfiltered full reload, but only when no filter is
        // active, so an applied filter is kept while the dialog is open.
        if (!PipelineFragmentDataSaver.getInstance().isFilteredData()) {
            loadContactsFromXPosition(0);
        }


    }

    /**
     * Fetches the follow-up persons of one branch and replaces the singleton's name and key lists
     * with them. Offline it returns without a request or a message, and the lists keep their
     * previous contents.
     */
    public void loadFollowUpPersons(String outletID) {
        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
            nameValuePairs.add(new BasicNameValuePair("branchID", outletID));
            new ApiSender(getActivity(), (context, activity, response) -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                        if (jsonObject.getJSONArray("followupPersons") != null) {
                            PipelineFragmentDataSaver.getInstance().getPersonsNameArray().clear();
                            PipelineFragmentDataSaver.getInstance().getPersonsKeyArray().clear();

                            personsList = jsonObject.getJSONArray("followupPersons");
                            JSONArray followupPersons = jsonObject.getJSONArray("followupPersons");
                            for (int i = 0; i < followupPersons.length(); i++) {
                                JSONObject followupPerson = followupPersons.getJSONObject(i);
                                PipelineFragmentDataSaver.getInstance().getPersonsNameArray().add(followupPerson.getString("userDisplayName"));
                                PipelineFragmentDataSaver.getInstance().getPersonsKeyArray().add(followupPerson.getString("followUpPerson"));
                            }
                        }
                    } else {
                        Utils.showToast(context, jsonObject.getString("statusMessage"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }, nameValuePairs).execute(Config.GetFollowUpPersons, "GET");
        }
    }

    /**
     * Resolves the user chosen in the filter to its key. With no dialog built yet (userName null),
     * it returns the saved key, or an empty string when none is saved. Otherwise it saves the
     * field text as the selected value and scans the names with trimmed, case-insensitive
     * equality: the text " ab " matches the name "AB" at index 2 and returns key 2, which is also
     * saved. When nothing matches it returns an empty string and leaves the saved key as it was.
     */
    public String getSelectedPersonKey() {
        String followUpPerson = "";

        if ((PipelineFragmentDataSaver.getInstance().getSelectedPersonKey().length() != 0) && userName == null) {
            return PipelineFragmentDataSaver.getInstance().getSelectedPersonKey();
        }

        if (userName != null) {
            PipelineFragmentDataSaver.getInstance().setSelectedPersonValue(userName.getText().toString());
        } else {
            return followUpPerson;
        }

        if (PipelineFragmentDataSaver.getInstance().getPersonsNameArray().size() > 0) {

            for (int i = 0; i < PipelineFragmentDataSaver.getInstance().getPersonsNameArray().size(); i++) {

                // Debug output for every comparison; the match below uses the same trimmed,
                // case-insensitive test.
                System.out.println(PipelineFragmentDataSaver.getInstance().getPersonsNameArray().get(i).trim() + " == " + userName.getText().toString().trim() + " status : " + PipelineFragmentDataSaver.getInstance().getPersonsNameArray().get(i).toString().trim().equalsIgnoreCase(userName.getText().toString().trim()));

                if (PipelineFragmentDataSaver.getInstance().getPersonsNameArray().get(i).toString().trim().equalsIgnoreCase(userName.getText().toString().trim())) {
                    System.out.println("MATCHED : " + PipelineFragmentDataSaver.getInstance().getPersonsNameArray().get(i) + " == " + userName.getText().toString().trim());
                    followUpPerson = PipelineFragmentDataSaver.getInstance().getPersonsKeyArray().get(i);
                    PipelineFragmentDataSaver.getInstance().setSelectedPersonKey(followUpPerson);
                    break;
                }
            }
        }

        return followUpPerson;
    }

    /**
     * Copies the current person names into an array for the chooser; userName is given as the
     * field that receives the choice. An empty list gives an empty array.
     */
    public void buildFollowUpPersons() {
        String[] persons = new String[PipelineFragmentDataSaver.getInstance().getPersonsNameArray().size()];
        persons = PipelineFragmentDataSaver.getInstance().getPersonsNameArray().toArray(persons);

        Utils.buildSpinnerWithDialog(getActivity(), persons, "Choose a User", userName);
    }

    /**
     * Lists the outlet names from the last filter data. A pick writes the name into the field,
     * saves the name and the outletID in the singleton, stores the list position in the tag and
     * reads it back to find the outlet. It then clears the user field and reloads that branch's
     * persons. Nothing is shown while the outlet array is null or empty.
     */
    public void showBranchNames() {
        try {
            if (outletResults != null) {
                if (outletResults.length() > 0) {
                    String[] outletNames = new String[outletResults.length()];
                    for (int i = 0; i < outletResults.length(); i++) {
                        JSONObject singleOutlet = outletResults.getJSONObject(i);
                        outletNames[i] = singleOutlet.getString("outletName");
                    }

                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Choose a Branch");

                        builder.setItems(outletNames, (dialog, position) -> {

                            branchName.setText(outletNames[position]);
                            PipelineFragmentDataSaver.getInstance().setFinalOutletName(outletNames[position]);
                            branchName.setTag(position);
                            try {
                                // The tag was just set to the position, so this reads outlet index
                                // position; outletID comes from the same JSON element as the name
                                // shown.
                                String outletID = outletResults.getJSONObject(Integer.parseInt(branchName.getTag().toString())).getString("outletID");
                                branchID = outletID;
                                PipelineFragmentDataSaver.getInstance().setFinalOutletId(outletID);
                                userName.setText("");
                                loadFollowUpPersons(outletID);
                                isFilterApplied = true;
                            } catch (JSONException jsone) {
                                jsone.printStackTrace();
                            }

                            dialog.dismiss();
                        });

                        // Set the negative/no button click listener
                        builder.setNegativeButton("Cancel", (dialog, which) -> {
                            dialog.dismiss();
                        });

                        // Initialize the AlertDialog using builder object
                        AlertDialog dialog = builder.create();

                        ListView listView = dialog.getListView();
                        listView.setDivider(new ColorDrawable(Color.GRAY)); // set color
                        listView.setDividerHeight(1); // set height
                        dialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the deal stage chooser from the subStages array of the last filter data; with no data
     * it does nothing.
     */
    public void showDealStages() {
        try {
            if (dealStageResults != null) {
                if (dealStageResults.length() > 0) {
                    String[] dealStageNames = new String[dealStageResults.length()];
                    for (int i = 0; i < dealStageResults.length(); i++) {
                        JSONObject singleDealStage = dealStageResults.getJSONObject(i);
                        dealStageNames[i] = singleDealStage.getString("subStageName");
                    }
                    Utils.buildSpinnerWithDialog(getActivity(), dealStageNames, "Choose a Deal Stage", dealStage);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as getSelectedPersonKey, against the deal stage name and key lists, with the
     * deal stage field saved as the selected value. Here a built dialog also sets isFilterApplied,
     * even when the field is empty and no key is found.
     */
    public String getSelectedDealStageKey() {
        String dealStageID = "";

        if ((PipelineFragmentDataSaver.getInstance().getSelectedDealStageKey().length() != 0) && dealStage == null) {
            return PipelineFragmentDataSaver.getInstance().getSelectedDealStageKey();
        }

        if (dealStage != null) {
            PipelineFragmentDataSaver.getInstance().setSelectedDealStageValue(dealStage.getText().toString());
            isFilterApplied = true;
        } else {
            return dealStageID;
        }

        if (PipelineFragmentDataSaver.getInstance().getDealStageNameArray().size() > 0) {

            for (int i = 0; i < PipelineFragmentDataSaver.getInstance().getDealStageNameArray().size(); i++) {

                System.out.println(PipelineFragmentDataSaver.getInstance().getDealStageNameArray().get(i).trim() + " == " + dealStage.getText().toString().trim() + " dealStage : " + PipelineFragmentDataSaver.getInstance().getDealStageNameArray().get(i).toString().trim().equalsIgnoreCase(dealStage.getText().toString().trim()));

                if (PipelineFragmentDataSaver.getInstance().getDealStageNameArray().get(i).trim().equalsIgnoreCase(dealStage.getText().toString().trim())) {
                    System.out.println("MATCHED : " + PipelineFragmentDataSaver.getInstance().getDealStageNameArray().get(i) + " == " + dealStage.getText().toString().trim());
                    dealStageID = PipelineFragmentDataSaver.getInstance().getDealStageKeyArray().get(i);
                    PipelineFragmentDataSaver.getInstance().setSelectedDealStageKey(dealStageID);
                    break;
                }
            }
        }

        return dealStageID;
    }


    /**
     * Builds the call status chooser from the callStatuses array of the last filter data; with no
     * data it does nothing.
     */
    public void showCallStatus() {
        try {
            if (callStatusResults != null) {
                if (callStatusResults.length() > 0) {
                    String[] callStatusNames = new String[callStatusResults.length()];
                    for (int i = 0; i < callStatusResults.length(); i++) {
                        JSONObject singleCallStatus = callStatusResults.getJSONObject(i);
                        callStatusNames[i] = singleCallStatus.getString("callStatusName");
                    }
                    Utils.buildSpinnerWithDialog(getActivity(), callStatusNames, "Choose a Call Status", callStatus);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as the deal stage one, against the call status name and key lists: a trimmed,
     * case-insensitive name match returns and saves the key at the same index, and no match
     * returns an empty string.
     */
    public String getSelectedCallStatusKey() {
        String callStatusID = "";

        if ((PipelineFragmentDataSaver.getInstance().getSelectedCallStatusKey().length() != 0) && callStatus == null) {
            return PipelineFragmentDataSaver.getInstance().getSelectedCallStatusKey();
        }

        if (callStatus != null) {
            PipelineFragmentDataSaver.getInstance().setSelectedCallStatusValue(callStatus.getText().toString());
            isFilterApplied = true;
        } else {
            return callStatusID;
        }

        if (PipelineFragmentDataSaver.getInstance().getCallStatusNameArray().size() > 0) {

            for (int i = 0; i < PipelineFragmentDataSaver.getInstance().getCallStatusNameArray().size(); i++) {

                System.out.println(PipelineFragmentDataSaver.getInstance().getCallStatusNameArray().get(i).trim() + " == " + callStatus.getText().toString().trim() + " callStatus : " + PipelineFragmentDataSaver.getInstance().getCallStatusNameArray().get(i).toString().trim().equalsIgnoreCase(callStatus.getText().toString().trim()));

                if (PipelineFragmentDataSaver.getInstance().getCallStatusNameArray().get(i).trim().equalsIgnoreCase(callStatus.getText().toString().trim())) {
                    System.out.println("MATCHED : " + PipelineFragmentDataSaver.getInstance().getCallStatusNameArray().get(i) + " == " + callStatus.getText().toString().trim());
                    callStatusID = PipelineFragmentDataSaver.getInstance().getCallStatusKeyArray().get(i);
                    PipelineFragmentDataSaver.getInstance().setSelectedCallStatusKey(callStatusID);
                    break;
                }
            }
        }

        return callStatusID;
    }

    /**
     * From API level 23 on, a missing CALL_PHONE permission triggers a request with code 10001 and
     * no call; the user has to tap again after granting. From API level 29 ACTION_DIAL is used,
     * which opens the dialer with the number; earlier levels use ACTION_CALL, which places the
     * call. The activity is started through SessionManager.context with FLAG_ACTIVITY_NEW_TASK,
     * which Android requires when the starting context is not an Activity.
     */
    public void callPhone(String Phone) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (SessionManager.context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 10001);
            } else {
                Intent intent;
                Uri uri = Uri.parse("tel:" + Phone);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    intent = new Intent(Intent.ACTION_DIAL, uri);
                } else {
                    intent = new Intent(Intent.ACTION_CALL, uri);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                SessionManager.context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Phone));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SessionManager.context.startActivity(intent);
        }
    }

    /////////////////  FILTER END

    @Override
    public void onResume() {
        // This is where a new view gets its first data, because onCreateView only clears the
        // cache. The full reload of the current mode replaces the whole list, so coming back to
        // this screen refreshes it from index 0.
        super.onResume();

        if (!isNetworkAvailable()) {
            Utils.showNonetworkDialog(getActivity());
            return;
        }

        // Records "OpenUnqualified" as the current screen in the MELDERIX preferences; apply
        // writes it asynchronously.
        getActivity().getSharedPreferences("MELDERIX", Context.MODE_PRIVATE).edit()
                .putString("screenName", "OpenUnqualified")
                .apply();

        if (PipelineFragmentDataSaver.getInstance().isFilteredData()) {
            loadContactsFromFilterFromXPosition(0);
        } else {
            loadContactsFromXPosition(0);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        /**
         * Clear existing menu
         * as we re-initialize the menu based on the options below*/
        menu.clear();

        inflater.inflate(R.menu.task_menu_unqualified, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Menu actions: plus opens the shared task alert with the privilege ID stored under the
     * "privillageID" session key; tasks opens MyTasks on the back stack. Search stores this
     * fragment in Utils.backToFragment and replaces it without adding to the back stack.
     * Switch-to-lead starts MainActivity and then goes on to the super call, because that branch
     * has no return.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        if (id == R.id.action_plus) {
            Utils.showTaskAlert(getActivity(), this, SessionManager.getFromSession("privillageID"));
            return true;
        }
        else if (id == R.id.action_task) {
            FragmentManager fm = getFragmentManager();
            MyTasks myTasks = new MyTasks();
            fm.beginTransaction().replace(R.id.content_frame, myTasks).addToBackStack(null).commit();
            return true;
        } else if (id == R.id.action_search_unq) {
            SearchLeadUnqualified searchLeadUnqualified = new SearchLeadUnqualified();
            Utils.backToFragment = this;
            getFragmentManager().beginTransaction().replace(R.id.content_frame, searchLeadUnqualified).commit();
            return true;
        } else if (id == R.id.action_settings_unq) {
            Intent i = new Intent(getActivity(), SettingsNew.class);
            startActivity(i);
            return true;
        } else if (id == R.id.action_switch_to_lead) {
            Intent i = new Intent(getActivity(), MainActivity.class);
            startActivity(i);
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Toggles the FAB menu; the open or closed state comes from fabLayoutVisibility.
     */
    public void showTaskAlert() {
        setUpFabLayout();
    }

    /**
     * Loads one unfiltered page from startIndex and appends it to the shared list. Every filter
     * parameter is sent empty, and count is the static normal counter. isLoadingFirstTime is true
     * only when the list is empty, as after a refresh or reset; it is passed to ApiSender. The
     * filtered sender is cancelled and the filtered flag is cleared before the request runs. The
     * counter grows by 50 afterwards, even when there was no network.
     */
    public void load10ContactsFromXPosition(int startIndex) {

        if (Utils.isInternetConnected(getActivity())) {

            if(!ConnectivityUtil.isConnectedFast(getActivity()))
            {
                Utils.showCookieBar(getActivity(),"Error",
                        "Weak Internet","Sorry, Poor Internet connection!! Try to find a stronger signal");
            }


            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();

            String restApi;

            noData = false;

            nameValuePairs.add(new BasicNameValuePair("selectedUserName", ""));
            nameValuePairs.add(new BasicNameValuePair("branchID", ""));
            nameValuePairs.add(new BasicNameValuePair("dealStage", ""));
            nameValuePairs.add(new BasicNameValuePair("minAmount", ""));
            nameValuePairs.add(new BasicNameValuePair("maxAmount", ""));
            nameValuePairs.add(new BasicNameValuePair("count", "" + LAST_LOADED_UPTO_FOR_NORMAL));
            nameValuePairs.add(new BasicNameValuePair("startIndex", Integer.toString(startIndex)));
            nameValuePairs.add(new BasicNameValuePair("deviceToken", SessionManager.getFromSession("deviceToken")));

            restApi = Config.GetAllContactsForRecyclerViewUnqualified;

            // Measured before the request, while the list still has its old contents, so a
            // load-more call, whose placeholder makes the size at least 1, is never treated as a
            // first load.
            boolean isLoadingFirstTime = PipelineFragmentDataSaver.getInstance().getPipeLineData().size() == 0;

            apiSender = new ApiSender(getActivity(), (context, activity, response) -> {
                try {

                    if (PipelineFragmentDataSaver.getInstance().isFirstTime()) {
                        PipelineFragmentDataSaver.getInstance().setFirstTime(true);
                    }

                    // The first response after a confirmed refresh stops the spinner, whether the
                    // response succeeded or not.
                    if (isSwiping) {
                        SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
                        swipeContainer.setRefreshing(false);
                        isSwiping = false;
                    }

                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("PP", jsonObject.toString());

                    if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {

                        // The list still holds its placeholder here, so a load-more that returns
                        // no leads keeps the filter and sort controls. They are hidden only when
                        // an empty page arrives for a list that was already empty, as after a
                        // refresh or reset.
                        if (jsonObject.getJSONArray("allLeads").length() == 0) {
                            if (PipelineFragmentDataSaver.getInstance().getPipeLineData().size() == 0) {
                                filter.setVisibility(View.GONE);
                                sortBy.setVisibility(View.GONE);
                            }
                        } else {
                            filter.setVisibility(View.VISIBLE);
                            sortBy.setVisibility(View.VISIBLE);
                        }

                        JSONArray pipeline = null;
                        JSONObject leadNumber = null;

                        if (jsonObject.getJSONArray("allLeads") != null) {
                            pipeline = jsonObject.getJSONArray("allLeads");
                            leadNumber = jsonObject.getJSONObject("allInfo");

                            // pipelineSize is shown and cached unless it is null or, once trimmed,
                            // equal to "USD" in any case; " usd " is skipped and the old label
                            // stays.
                            if (!jsonObject.isNull("pipelineSize")) {

                                if (!jsonObject.getString("pipelineSize").trim().equalsIgnoreCase("USD")) {
                                    pipelineSize.setText("" + jsonObject.getString("pipelineSize"));
                                    PipelineFragmentDataSaver.getInstance().setPipelineSizeString(jsonObject.getString("pipelineSize"));
                                }
                            }

                            if (!jsonObject.isNull("totalLeads")) {
                                // totalLeads is parsed as an int, so "120" is shown as 120; a
                                // non-numeric value throws NumberFormatException, which the
                                // JSONException catch does not handle.
                                int intTotalLead = Integer.parseInt(jsonObject.getString("totalLeads"));
                                totalLeads.setText("" + intTotalLead);
                                PipelineFragmentDataSaver.getInstance().setTotalLeadsString("" + intTotalLead);
                                PipelineFragmentDataSaver.getInstance().setTotalFinalLeadsString("" + intTotalLead);
                            }

                            // Removes the trailing placeholder before new rows are appended. With
                            // 26 entries and the null at index 25, removal leaves 25 entries and
                            // the adapter is told that position 25 went away.
                            if (PipelineFragmentDataSaver.getInstance().getPipeLineData().size() != 0) {
                                if (PipelineFragmentDataSaver.getInstance().getPipeLineData().get(PipelineFragmentDataSaver.getInstance().getPipeLineData().size() - 1) == null) {
                                    PipelineFragmentDataSaver.getInstance().getPipeLineData().remove(PipelineFragmentDataSaver.getInstance().getPipeLineData().size() - 1);
                                    myAdapter.notifyItemRemoved(PipelineFragmentDataSaver.getInstance().getPipeLineData().size());
                                }
                            }


                            // An empty page means the end of the data: isCompleteLoading makes
                            // sortByPreviousOption set all-data-loaded, which stops load-more.
                            // noData is set only when no rows remain at all.
                            if (jsonObject.getJSONArray("allLeads").length() == 0) {
                                isCompleteLoading = true;
                                if (PipelineFragmentDataSaver.getInstance().getPipeLineData().size() == 0) {
                                    noData = true;
                                }
                            } else {
                                isCompleteLoading = false;
                            }

                            for (int i = 0; i < pipeline.length(); i++) {
                                JSONObject singleContact = pipeline.getJSONObject(i);
                                CustomerInfo customerInfo = new CustomerInfo();
                                customerInfo.setCustomerID(singleContact.getString("customerID"));
                                customerInfo.setCustomerName(singleContact.getString("customerName"));

                                // Each phone is stored as country code, a space, then the number;
                                // on Android, getString returns a JSON null as the text "null",
                                // which then appears in this string.
                                String contact1WithCode = singleContact.getString("countryCode1") + " " + singleContact.getString("customerPhone1");
                                String contact2WithCOde = singleContact.getString("countryCode2") + " " + singleContact.getString("customerPhone2");

                                customerInfo.setCustomerPhone1(contact1WithCode);
                                customerInfo.setCustomerPhone2(contact2WithCOde);

                                customerInfo.setCustomerEmail(singleContact.getString("customerEmail"));

                                customerInfo.setDealDescription(singleContact.getString("dealDescription"));
                                customerInfo.setCustomerWebsite(singleContact.getString("website"));
                                customerInfo.setCustomerOrganization(singleContact.getString("customerOrganization"));
                                customerInfo.setNextFollowupdate(singleContact.getString("nextFollowupDate"));
                                customerInfo.setFollowupPerson(singleContact.getString("followupPerson"));

                                customerInfo.setVisitID(singleContact.getString("visitID"));
                                // Html.fromHtml turns the HTML notes into plain text, so tags are
                                // dropped and entities are decoded before the notes are stored.
                                customerInfo.setNotes(Html.fromHtml(singleContact.getString("notes")).toString());
                                customerInfo.setDealSize(singleContact.getString("dealAmount"));
                                customerInfo.setAddress(singleContact.getString("address"));
                                customerInfo.setReferredBy(singleContact.getString("referredBy"));
                                customerInfo.setFollowUpDate(singleContact.getString("nextFollowupDateDisplay"));
                                customerInfo.setFollowUptype(singleContact.getString("followupType"));
                                customerInfo.setDealStage(singleContact.getString("subStatus"));
                                customerInfo.setLeadInterest(singleContact.getString("leadInterest"));
                                customerInfo.setProbabilityOfClosure(singleContact.getString("probabilityPercentage"));
                                customerInfo.setOverdueFlag(singleContact.getString("overDueFlag"));
                                customerInfo.setNewLeadFlag(singleContact.getString("newFlag"));
                                customerInfo.setLeadSince(singleContact.getString("daysSinceCreation"));
                                customerInfo.setLastActivity(singleContact.getString("lastActivity"));
                                customerInfo.setCallStatus(singleContact.getString("callStatus"));

                                // Only leads with a non-empty address get entries in the address,
                                // type, time and name lists, so those lists are shorter than the
                                // row list whenever some addresses are empty: three leads with one
                                // blank address give two entries in each.
                                if (!"".equalsIgnoreCase(singleContact.getString("address"))) {
                                    PipelineFragmentDataSaver.getInstance().getAddressMaps().add(singleContact.getString("address"));
                                    // On Android, getString gives the text "null" for a JSON null,
                                    // so this test catches both a JSON null and the literal word;
                                    // either way an empty type is stored, keeping the four lists
                                    // the same length.
                                    if (singleContact.getString("followupType").equalsIgnoreCase("null")) {
                                        PipelineFragmentDataSaver.getInstance().getTypeMaps().add("");
                                    } else if (singleContact.isNull("followupType")) {
                                        PipelineFragmentDataSaver.getInstance().getTypeMaps().add("");
                                    } else {
                                        PipelineFragmentDataSaver.getInstance().getTypeMaps().add(singleContact.getString("followupType"));
                                    }

                                    // The display date is split on "@" into date and time: "D@T"
                                    // is stored as "D @ T", and a value with no "@" becomes "D @ "
                                    // with an empty time.
                                    String[] timeDate = singleContact.getString("nextFollowupDateDisplay").split("@");
                                    String date = timeDate[0];
                                    String time = "";

                                    if (timeDate.length > 1) {
                                        time = timeDate[1];
                                    }

                                    PipelineFragmentDataSaver.getInstance().getTimeMaps().add(date + " @ " + time);
                                    PipelineFragmentDataSaver.getInstance().getNameMaps().add(singleContact.getString("customerName"));
                                }

                                // Only a non-null "starred" value equal to "yes" in any case marks
                                // the row as starred; anything else unstars it.
                                if (!singleContact.isNull("starred") && singleContact.getString("starred").equalsIgnoreCase("yes")) {
                                    customerInfo.setStarStatus(true);
                                } else {
                                    customerInfo.setStarStatus(false);
                                }

                                // Null or empty tags and products are stored as empty strings, so
                                // the row always holds a non-null value for them.
                                if (!singleContact.isNull("tags") && (singleContact.getString("tags").length() > 0)) {
                                    customerInfo.setTags(singleContact.getString("tags"));
                                } else {
                                    customerInfo.setTags("");
                                }
                                if (!singleContact.isNull("products") && (singleContact.getString("products").length() > 0)) {
                                    customerInfo.setProducts(singleContact.getString("products"));
                                } else {
                                    customerInfo.setProducts("");
                                }

                                customerInfo.setFileCount(singleContact.getString("files"));
                                customerInfo.setEstimates(singleContact.getString("estimates"));

                                PipelineFragmentDataSaver.getInstance().getPipeLineData().add(customerInfo);
                            }
                            // Must run after every row of the page has been appended, because its
                            // callback re-sorts the whole list, updates the count label and lets
                            // load-more run again.
                            sortByPreviousOption();
                            System.out.println("DATA LOADED : " + PipelineFragmentDataSaver.getInstance().getPipeLineData().size());
                        }

                        // getJSONObject throws when allInfo is missing, so reaching the cast means
                        // the object exists. The host activity must be MainActivityUnqualified;
                        // otherwise the cast throws ClassCastException, which the JSONException
                        // catch does not handle.
                        if (jsonObject.getJSONObject("allInfo") != null) {
                            JSONObject allInfo = jsonObject.getJSONObject("allInfo");
                            MainActivityUnqualified mainActivityUnqualified = ((MainActivityUnqualified) getActivity());
                            mainActivityUnqualified.updateTabCounts(allInfo);
                        }


                    } else {
                        // A non-1 statusCode shows the server's message. endFailedLoad removes the
                        // placeholder and clears isFetchingData, so scrolling can retry the page.
                        Utils.showToast(getActivity(), jsonObject.getString("statusMessage"));
                        endFailedLoad();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    endFailedLoad();
                }
            }, nameValuePairs, isLoadingFirstTime);

            String[] params = new String[]{restApi, "GET"};
            // Cancelling the filtered sender keeps a late filtered response from appending to the
            // unfiltered list; clearing the flag sends later load-more calls down the unfiltered
            // path.
            if (apiSenderFilter != null) {
                apiSenderFilter.cancel(false);
            }
            PipelineFragmentDataSaver.getInstance().setFilteredData(false);
            apiSender.execute(params);


        } else {
            Utils.showNonetworkDialog(getActivity());
            endFailedLoad();
        }

        // Grows the static count by 50 after every call, including offline ones: counts sent are
        // 25, 75, 125 and so on. Being static, the larger count carries over to later instances of
        // this fragment in the same process.
        LAST_LOADED_UPTO_FOR_NORMAL += 50;

    }

    /**
     * Full unfiltered reload: the rows and map lists are replaced only after a response with
     * statusCode 1 arrives, so a failed request leaves the old rows on screen. selectedUserName is
     * the only filter value sent; the others go out empty. count is the current normal counter and
     * is not changed, and ApiSender is always told that this is a first load.
     */
    public void loadContactsFromXPosition(int startIndex) {

        if (Utils.isInternetConnected(getActivity())) {

            if(!ConnectivityUtil.isConnectedFast(getActivity()))
            {
                Utils.showCookieBar(getActivity(),"Error",
                        "Weak Internet","Sorry, Poor Internet connection!! Try to find a stronger signal");
            }

            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();

            String restApi;

            noData = false;

            // getSelectedPersonKey is not read-only: once a dialog has been built, each call saves
            // the user field's text as the selected value, and a match also saves the key.
            System.out.println("__loadContactsFromXPosition__" + "SELECTED ---" + getSelectedPersonKey());

            if ("".equalsIgnoreCase(getSelectedPersonKey())) {

                nameValuePairs.add(new BasicNameValuePair("selectedUserName", ""));

            } else {

                nameValuePairs.add(new BasicNameValuePair("selectedUserName", getSelectedPersonKey()));

            }


            nameValuePairs.add(new BasicNameValuePair("branchID", ""));

            nameValuePairs.add(new BasicNameValuePair("dealStage", ""));


            nameValuePairs.add(new BasicNameValuePair("minAmount", ""));
            nameValuePairs.add(new BasicNameValuePair("maxAmount", ""));
            nameValuePairs.add(new BasicNameValuePair("count", "" + LAST_LOADED_UPTO_FOR_NORMAL));
            nameValuePairs.add(new BasicNameValuePair("startIndex", Integer.toString(startIndex)));
            nameValuePairs.add(new BasicNameValuePair("deviceToken", SessionManager.getFromSession("deviceToken")));

            nameValuePairs.add(new BasicNameValuePair("leadInterest", ""));
            nameValuePairs.add(new BasicNameValuePair("probabilityPercentageFrom", ""));
            nameValuePairs.add(new BasicNameValuePair("probabilityPercentageTo", ""));
            nameValuePairs.add(new BasicNameValuePair("expectedClosureDateFrom", ""));
            nameValuePairs.add(new BasicNameValuePair("expectedClosureDateTo", ""));


            restApi = Config.GetAllContactsForRecyclerViewUnqualified;

            apiSender = new ApiSender(getActivity(), (context, activity, response) -> {
                try {

                    if (PipelineFragmentDataSaver.getInstance().isFirstTime()) {
                        PipelineFragmentDataSaver.getInstance().setFirstTime(true);
                    }

                    if (isSwiping) {
                        SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
                        swipeContainer.setRefreshing(false);
                        isSwiping = false;
                    }

                    JSONObject jsonObject = null;

                    // Unparseable text yields a null object here instead of an exception, which
                    // sends the callback to the generic "something went wrong" toast and
                    // endFailedLoad.
                    try {
                        jsonObject = new JSONObject(response);
                        Log.e("PP", jsonObject.toString());
                    } catch (JSONException e) {
                        jsonObject = null;
                    }


                    if(jsonObject!=null)
                    {
                   if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {

                        // Clearing happens only after success. Because the list was just emptied,
                        // the placeholder check below finds nothing, and an empty response here
                        // always hides the filter and sort controls.
                        PipelineFragmentDataSaver.getInstance().getPipeLineData().clear();
                        PipelineFragmentDataSaver.getInstance().getNameMaps().clear();
                        PipelineFragmentDataSaver.getInstance().getTimeMaps().clear();
                        PipelineFragmentDataSaver.getInstance().getTypeMaps().clear();
                        PipelineFragmentDataSaver.getInstance().getAddressMaps().clear();

                        if (jsonObject.getJSONArray("allLeads").length() == 0) {
                            if (PipelineFragmentDataSaver.getInstance().getPipeLineData().size() == 0) {
                                filter.setVisibility(View.GONE);
                                sortBy.setVisibility(View.GONE);
                            }
                        } else {
                            filter.setVisibility(View.VISIBLE);
                            sortBy.setVisibility(View.VISIBLE);
                        }

                        JSONArray pipeline = null;
                        JSONObject leadNumber = null;

                        if (jsonObject.getJSONArray("allLeads") != null) {
                            pipeline = jsonObject.getJSONArray("allLeads");
                            leadNumber = jsonObject.getJSONObject("allInfo");

                            if (!jsonObject.isNull("pipelineSize")) {

                                if (!jsonObject.getString("pipelineSize").trim().equalsIgnoreCase("USD")) {
                                    pipelineSize.setText("" + jsonObject.getString("pipelineSize"));
                                    PipelineFragmentDataSaver.getInstance().setPipelineSizeString(jsonObject.getString("pipelineSize"));
                                }
                            }

                            if (!jsonObject.isNull("totalLeads")) {
                                int intTotalLead = Integer.parseInt(jsonObject.getString("totalLeads"));
                                totalLeads.setText("" + intTotalLead);
                                PipelineFragmentDataSaver.getInstance().setTotalLeadsString("" + intTotalLead);
                                PipelineFragmentDataSaver.getInstance().setTotalFinalLeadsString("" + intTotalLead);
                            }

                            if (PipelineFragmentDataSaver.getInstance().getPipeLineData().size() != 0) {
                                if (PipelineFragmentDataSaver.getInstance().getPipeLineData().get(PipelineFragmentDataSaver.getInstance().getPipeLineData().size() - 1) == null) {
                                    PipelineFragmentDataSaver.getInstance().getPipeLineData().remove(PipelineFragmentDataSaver.getInstance().getPipeLineData().size() - 1);
                                    myAdapter.notifyItemRemoved(PipelineFragmentDataSaver.getInstance().getPipeLineData().size());
                                }
                            }


                            // With the list emptied above, an empty response both marks the data
                            // complete and sets noData, so the list is hidden and "No Result
                            // Found" is shown.
                            if (jsonObject.getJSONArray("allLeads").length() == 0) {
                                isCompleteLoading = true;
                                if (PipelineFragmentDataSaver.getInstance().getPipeLineData().size() == 0) {
                                    noData = true;
                                }
                            } else {
                                isCompleteLoading = false;
                            }

                            for (int i = 0; i < pipeline.length(); i++) {
                                JSONObject singleContact = pipeline.getJSONObject(i);
                                CustomerInfo customerInfo = new CustomerInfo();
                                customerInfo.setCustomerID(singleContact.getString("customerID"));
                                customerInfo.setCustomerName(singleContact.getString("customerName"));

                                String contact1WithCode = singleContact.getString("countryCode1") + " " + singleContact.getString("customerPhone1");
                                String contact2WithCOde = singleContact.getString("countryCode2") + " " + singleContact.getString("customerPhone2");

                                customerInfo.setCustomerPhone1(contact1WithCode);
                                customerInfo.setCustomerPhone2(contact2WithCOde);

                                customerInfo.setCustomerEmail(singleContact.getString("customerEmail"));

                                customerInfo.setDealDescription(singleContact.getString("dealDescription"));
                                customerInfo.setCustomerWebsite(singleContact.getString("website"));
                                customerInfo.setCustomerOrganization(singleContact.getString("customerOrganization"));
                                customerInfo.setNextFollowupdate(singleContact.getString("nextFollowupDate"));
                                customerInfo.setFollowupPerson(singleContact.getString("followupPerson"));

                                customerInfo.setVisitID(singleContact.getString("visitID"));
                                customerInfo.setNotes(Html.fromHtml(singleContact.getString("notes")).toString());
                                customerInfo.setDealSize(singleContact.getString("dealAmount"));
                                customerInfo.setAddress(singleContact.getString("address"));
                                customerInfo.setReferredBy(singleContact.getString("referredBy"));
                                customerInfo.setFollowUpDate(singleContact.getString("nextFollowupDateDisplay"));
                                customerInfo.setFollowUptype(singleContact.getString("followupType"));
                                customerInfo.setDealStage(singleContact.getString("subStatus"));
                                customerInfo.setLeadInterest(singleContact.getString("leadInterest"));
                                customerInfo.setProbabilityOfClosure(singleContact.getString("probabilityPercentage"));
                                customerInfo.setOverdueFlag(singleContact.getString("overDueFlag"));
                                customerInfo.setNewLeadFlag(singleContact.getString("newFlag"));
                                customerInfo.setLeadSince(singleContact.getString("daysSinceCreation"));
                                customerInfo.setLastActivity(singleContact.getString("lastActivity"));
                                customerInfo.setCallStatus(singleContact.getString("callStatus"));

                                if (!"".equalsIgnoreCase(singleContact.getString("address"))) {
                                    PipelineFragmentDataSaver.getInstance().getAddressMaps().add(singleContact.getString("address"));
                                    if (singleContact.getString("followupType").equalsIgnoreCase("null")) {
                                        PipelineFragmentDataSaver.getInstance().getTypeMaps().add("");
                                    } else if (singleContact.isNull("followupType")) {
                                        PipelineFragmentDataSaver.getInstance().getTypeMaps().add("");
                                    } else {
                                        PipelineFragmentDataSaver.getInstance().getTypeMaps().add(singleContact.getString("followupType"));
                                    }

                                    String[] timeDate = singleContact.getString("nextFollowupDateDisplay").split("@");
                                    String date = timeDate[0];
                                    String time = "";

                                    if (timeDate.length > 1) {
                                        time = timeDate[1];
                                    }

                                    PipelineFragmentDataSaver.getInstance().getTimeMaps().add(date + " @ " + time);
                                    PipelineFragmentDataSaver.getInstance().getNameMaps().add(singleContact.getString("customerName"));
                                }

                                if (!singleContact.isNull("starred") && singleContact.getString("starred").equalsIgnoreCase("yes")) {
                                    customerInfo.setStarStatus(true);
                                } else {
                                    customerInfo.setStarStatus(false);
                                }

                                if (!singleContact.isNull("tags") && (singleContact.getString("tags").length() > 0)) {
                                    customerInfo.setTags(singleContact.getString("tags"));
                                } else {
                                    customerInfo.setTags("");
                                }
                                if (!singleContact.isNull("products") && (singleContact.getString("products").length() > 0)) {
                                    customerInfo.setProducts(singleContact.getString("products"));
                                } else {
                                    customerInfo.setProducts("");
                                }

                                customerInfo.setFileCount(singleContact.getString("files"));
                                customerInfo.setEstimates(singleContact.getString("estimates"));

                                PipelineFragmentDataSaver.getInstance().getPipeLineData().add(customerInfo);
                            }
                            Log.d("DEBUGGING", "loadContactsFromXPosition: PipelineFragmentDataSaver.getInstance().getPipeLineData():" + PipelineFragmentDataSaver.getInstance().getPipeLineData().size());
                            sortByPreviousOption();
                            System.out.println("DATA LOADED : " + PipelineFragmentDataSaver.getInstance().getPipeLineData().size());
                        }

                        if (jsonObject.getJSONObject("allInfo") != null) {
                            JSONObject allInfo = jsonObject.getJSONObject("allInfo");
                            MainActivityUnqualified mainActivityUnqualified = ((MainActivityUnqualified) getActivity());
                            mainActivityUnqualified.updateTabCounts(allInfo);
                        }


                    } else {
                        Utils.showToast(getActivity(), jsonObject.getString("statusMessage"));
                        endFailedLoad();
                    }
                    }
                    else{
                        Utils.showToast(getActivity(), "Oops..Something went wrong. Please try again");
                        endFailedLoad();
                    }

                } catch (JSONException e) {
                    // A JSONException thrown while reading fields is logged with its message and
                    // ends the load the same way as a bad status code.
                    Log.d("PipelineException", "responseCallback: " + e.getMessage());
                    e.printStackTrace();
                    endFailedLoad();
                }
            }, nameValuePairs, true);

            String[] params = new String[]{restApi, "GET"};
            if (apiSenderFilter != null) {
                apiSenderFilter.cancel(false);
            }
            // Clearing the flag here moves the screen back to unfiltered paging, even though
            // selectedUserName may still have been sent.
            PipelineFragmentDataSaver.getInstance().setFilteredData(false);
            apiSender.execute(params);


        } else {
            Utils.showNonetworkDialog(getActivity());
            endFailedLoad();
        }

    }

    /**
     * Loads one filtered page from startIndex and appends it. Filter parameters are always sent,
     * as empty strings when nothing is chosen, and count is the static filter counter, which grows
     * by 25 after each call. Unlike the unfiltered page loader, the callback does not change the
     * visibility of the filter and sort controls and fills no map lists.
     */
    public void load10ContactsFromFilterFromXPosition(int startIndex) {

        if (Utils.isInternetConnected(getActivity())) {

            if(!ConnectivityUtil.isConnectedFast(getActivity()))
            {
                Utils.showCookieBar(getActivity(),"Error",
                        "Weak Internet","Sorry, Poor Internet connection!! Try to find a stronger signal");
            }

            noData = false;

            // True only when the list is empty; a load-more call has its placeholder in the list,
            // so it is never a first load.
            boolean isLoadingFirstTime = PipelineFragmentDataSaver.getInstance().getPipeLineData().size() == 0;

            String restApi;

            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();

            // Each key lookup runs twice when its value is non-empty; both calls resolve the same
            // field text, so the value sent matches the value tested.
            if ("".equalsIgnoreCase(getSelectedPersonKey())) {
                nameValuePairs.add(new BasicNameValuePair("selectedUserName", ""));
            } else {
                nameValuePairs.add(new BasicNameValuePair("selectedUserName", getSelectedPersonKey()));
            }

            // The branch comes from the saved outlet id, so a branch picked earlier stays in
            // effect until resetFilter clears it or another branch is picked, even if the branch
            // field was emptied.
            nameValuePairs.add(new BasicNameValuePair("branchID", PipelineFragmentDataSaver.getInstance().getFinalOutletId()));

            if ("".equalsIgnoreCase(getSelectedDealStageKey())) {
                nameValuePairs.add(new BasicNameValuePair("dealStage", ""));
            } else {
                nameValuePairs.add(new BasicNameValuePair("dealStage", getSelectedDealStageKey()));
            }

            if ("".equalsIgnoreCase(getSelectedCallStatusKey())) {
                nameValuePairs.add(new BasicNameValuePair("callStatus", ""));
            } else {
                nameValuePairs.add(new BasicNameValuePair("callStatus", getSelectedCallStatusKey()));
            }

            nameValuePairs.add(new BasicNameValuePair("count", "" + LAST_LOADED_UPTO_FOR_FILTER));
            nameValuePairs.add(new BasicNameValuePair("startIndex", Integer.toString(startIndex)));

            // Lead interest, probability range and closure dates are read from the singleton; this
            // screen's dialog has no fields that write them.
            nameValuePairs.add(new BasicNameValuePair("leadInterest", PipelineFragmentDataSaver.getInstance().getLeadInterest()));
            nameValuePairs.add(new BasicNameValuePair("probabilityPercentageFrom", PipelineFragmentDataSaver.getInstance().getProbabilityPercentageFrom()));
            nameValuePairs.add(new BasicNameValuePair("probabilityPercentageTo", PipelineFragmentDataSaver.getInstance().getProbabilityPercentageTo()));
            nameValuePairs.add(new BasicNameValuePair("expectedClosureDateFrom", PipelineFragmentDataSaver.getInstance().getExpectedClosureDateFrom()));
            nameValuePairs.add(new BasicNameValuePair("expectedClosureDateTo", PipelineFragmentDataSaver.getInstance().getExpectedClosureDateTo()));

            Log.e("params0", "params0" + nameValuePairs);

            restApi = Config.GetAllContactsForRecyclerViewUnqualified;

            apiSenderFilter = new ApiSender(getActivity(), (context, activity, response) -> {
                try {
                    if (PipelineFragmentDataSaver.getInstance().isFirstTime()) {
                        PipelineFragmentDataSaver.getInstance().setFirstTime(true);
                    }

                    if (isSwiping) {
                        SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
                        swipeContainer.setRefreshing(false);
                        isSwiping = false;
                    }
                    JSONObject jsonObject = new JSONObject(response);

                    if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {


                        JSONArray pipeline = null;
                        JSONObject leadNumber = null;

                        if (jsonObject.getJSONArray("allLeads") != null) {
                            pipeline = jsonObject.getJSONArray("allLeads");
                            leadNumber = jsonObject.getJSONObject("allInfo");

                            if (!jsonObject.isNull("pipelineSize")) {

                                if (!jsonObject.getString("pipelineSize").trim().equalsIgnoreCase("USD")) {
                                    pipelineSize.setText("" + jsonObject.getString("pipelineSize"));
                                    PipelineFragmentDataSaver.getInstance().setPipelineSizeString(jsonObject.getString("pipelineSize"));
                                }
                            }

                            if (!jsonObject.isNull("totalLeads")) {
                                int intTotalLead = Integer.parseInt(jsonObject.getString("totalLeads"));
                                totalLeads.setText("" + intTotalLead);
                                PipelineFragmentDataSaver.getInstance().setTotalLeadsString("" + intTotalLead);
                                PipelineFragmentDataSaver.getInstance().setTotalFinalLeadsString("" + intTotalLead);
                            }

                            // Same placeholder removal as the unfiltered loader: the trailing null
                            // goes before new rows are appended, and the adapter is told at the
                            // old last index.
                            if (PipelineFragmentDataSaver.getInstance().getPipeLineData().size() != 0) {
                                if (PipelineFragmentDataSaver.getInstance().getPipeLineData().get(PipelineFragmentDataSaver.getInstance().getPipeLineData().size() - 1) == null) {
                                    PipelineFragmentDataSaver.getInstance().getPipeLineData().remove(PipelineFragmentDataSaver.getInstance().getPipeLineData().size() - 1);
                                    myAdapter.notifyItemRemoved(PipelineFragmentDataSaver.getInstance().getPipeLineData().size());
                                }
                            }


                            if (jsonObject.getJSONArray("allLeads").length() == 0) {
                                isCompleteLoading = true;
                                if (PipelineFragmentDataSaver.getInstance().getPipeLineData().size() == 0) {
                                    noData = true;
                                }
                            } else {
                                isCompleteLoading = false;
                            }

                            for (int i = 0; i < pipeline.length(); i++) {
                                JSONObject singleContact = pipeline.getJSONObject(i);
                                CustomerInfo customerInfo = new CustomerInfo();
                                customerInfo.setCustomerID(singleContact.getString("customerID"));
                                customerInfo.setCustomerName(singleContact.getString("customerName"));

                                String contact1WithCode = singleContact.getString("countryCode1") + " " + singleContact.getString("customerPhone1");
                                String contact2WithCOde = singleContact.getString("countryCode2") + " " + singleContact.getString("customerPhone2");

                                customerInfo.setCustomerPhone1(contact1WithCode);
                                customerInfo.setCustomerPhone2(contact2WithCOde);

                                customerInfo.setCustomerEmail(singleContact.getString("customerEmail"));

                                customerInfo.setDealDescription(singleContact.getString("dealDescription"));
                                customerInfo.setCustomerWebsite(singleContact.getString("website"));
                                customerInfo.setCustomerOrganization(singleContact.getString("customerOrganization"));
                                customerInfo.setFollowUpDate(singleContact.getString("nextFollowupDateDisplay"));
                                customerInfo.setNextFollowupdate(singleContact.getString("nextFollowupDate"));
                                customerInfo.setFollowupPerson(singleContact.getString("followupPerson"));

                                customerInfo.setVisitID(singleContact.getString("visitID"));
                                customerInfo.setNotes(Html.fromHtml(singleContact.getString("notes")).toString());
                                customerInfo.setDealSize(singleContact.getString("dealAmount"));
                                customerInfo.setAddress(singleContact.getString("address"));
                                customerInfo.setReferredBy(singleContact.getString("referredBy"));
                                customerInfo.setFollowUptype(singleContact.getString("followupType"));
                                customerInfo.setDealStage(singleContact.getString("subStatus"));
                                customerInfo.setLeadInterest(singleContact.getString("leadInterest"));
                                customerInfo.setProbabilityOfClosure(singleContact.getString("probabilityPercentage"));
                                customerInfo.setOverdueFlag(singleContact.getString("overDueFlag"));
                                customerInfo.setNewLeadFlag(singleContact.getString("newFlag"));
                                customerInfo.setLeadSince(singleContact.getString("daysSinceCreation"));
                                customerInfo.setLastActivity(singleContact.getString("lastActivity"));
                                customerInfo.setCallStatus(singleContact.getString("callStatus"));

                                if (!singleContact.isNull("starred") && singleContact.getString("starred").equalsIgnoreCase("yes")) {
                                    customerInfo.setStarStatus(true);
                                } else {
                                    customerInfo.setStarStatus(false);
                                }
                                if (!singleContact.isNull("tags") && (singleContact.getString("tags").length() > 0)) {
                                    customerInfo.setTags(singleContact.getString("tags"));
                                } else {
                                    customerInfo.setTags("");
                                }
                                if (!singleContact.isNull("products") && (singleContact.getString("products").length() > 0)) {
                                    customerInfo.setProducts(singleContact.getString("products"));
                                } else {
                                    customerInfo.setProducts("");
                                }

                                customerInfo.setFileCount(singleContact.getString("files"));
                                customerInfo.setEstimates(singleContact.getString("estimates"));

                                PipelineFragmentDataSaver.getInstance().getPipeLineData().add(customerInfo);
                            }
                            sortByPreviousOption();
                            System.out.println("DATA LOADED : " + PipelineFragmentDataSaver.getInstance().getPipeLineData().size());
                        }

                        if (jsonObject.getJSONObject("allInfo") != null) {
                            JSONObject allInfo = jsonObject.getJSONObject("allInfo");
                            MainActivityUnqualified mainActivityUnqualified = ((MainActivityUnqualified) getActivity());
                            mainActivityUnqualified.updateTabCounts(allInfo);
                        }


                    } else {
                        Utils.showToast(getActivity(), jsonObject.getString("statusMessage"));
                        endFailedLoad();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    endFailedLoad();
                }
            }, nameValuePairs, isLoadingFirstTime);

            String[] params = new String[]{restApi, "GET"};
            // The unfiltered sender is cancelled and the filtered flag is set before execute, so
            // load-more keeps paging through this filtered path.
            if (apiSender != null) {
                apiSender.cancel(false);
            }

            PipelineFragmentDataSaver.getInstance().setFilteredData(true);
            apiSenderFilter.execute(params);

        } else {
            Utils.showNonetworkDialog(getActivity());
            endFailedLoad();
        }
        // The filter count grows by 25 per call: 25, 50, 75. This includes offline calls, and the
        // value is shared by later instances of this fragment.
        LAST_LOADED_UPTO_FOR_FILTER += 25;
    }


    /**
     * Full filtered reload from startIndex. Unlike the paged version, a parameter is added only
     * when its value is non-empty, so unset filters are left out of the request. count and
     * startIndex come from int values, so their strings are never empty and they are always sent.
     * The callback clears only the rows, not the map lists, before parsing.
     */
    public void loadContactsFromFilterFromXPosition(int startIndex) {

        if (Utils.isInternetConnected(getActivity())) {

            if(!ConnectivityUtil.isConnectedFast(getActivity()))
            {
                Utils.showCookieBar(getActivity(),"Error",
                        "Weak Internet","Sorry, Poor Internet connection!! Try to find a stronger signal");
            }

            noData = false;

            String restApi;
            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();

            // Resolved once and reused, so the value tested is the value sent; the call still
            // saves the dialog's user text and any matched key in the singleton.
            String selectedPersonKey = getSelectedPersonKey();
            System.out.println("-----" + "SELECTED --- " + selectedPersonKey);

            if (selectedPersonKey != null && !selectedPersonKey.isEmpty()) {
                nameValuePairs.add(new BasicNameValuePair("selectedUserName", selectedPersonKey));
            }

            String finalOutletId = PipelineFragmentDataSaver.getInstance().getFinalOutletId();
            if (finalOutletId != null && !finalOutletId.isEmpty()) {
                nameValuePairs.add(new BasicNameValuePair("branchID", finalOutletId));
            }

            String selectedDealStageKey = getSelectedDealStageKey();
            if (selectedDealStageKey != null && !selectedDealStageKey.isEmpty()) {
                nameValuePairs.add(new BasicNameValuePair("dealStage", selectedDealStageKey));
            }

            String selectedCallStatusKey = getSelectedCallStatusKey();
            if (selectedCallStatusKey != null && !selectedCallStatusKey.isEmpty()) {
                nameValuePairs.add(new BasicNameValuePair("callStatus", selectedCallStatusKey));
            }

            String countValue = "" + LAST_LOADED_UPTO_FOR_FILTER;
            if (!countValue.isEmpty()) {
                nameValuePairs.add(new BasicNameValuePair("count", countValue));
            }

            String startIndexStr = Integer.toString(startIndex);
            if (!startIndexStr.isEmpty()) {
                nameValuePairs.add(new BasicNameValuePair("startIndex", startIndexStr));
            }

            String leadInterest = PipelineFragmentDataSaver.getInstance().getLeadInterest();
            if (leadInterest != null && !leadInterest.isEmpty()) {
                nameValuePairs.add(new BasicNameValuePair("leadInterest", leadInterest));
            }

            String probabilityPercentageFrom = PipelineFragmentDataSaver.getInstance().getProbabilityPercentageFrom();
            if (probabilityPercentageFrom != null && !probabilityPercentageFrom.isEmpty()) {
                nameValuePairs.add(new BasicNameValuePair("probabilityPercentageFrom", probabilityPercentageFrom));
            }

            String probabilityPercentageTo = PipelineFragmentDataSaver.getInstance().getProbabilityPercentageTo();
            if (probabilityPercentageTo != null && !probabilityPercentageTo.isEmpty()) {
                nameValuePairs.add(new BasicNameValuePair("probabilityPercentageTo", probabilityPercentageTo));
            }

            String expectedClosureDateFrom = PipelineFragmentDataSaver.getInstance().getExpectedClosureDateFrom();
            if (expectedClosureDateFrom != null && !expectedClosureDateFrom.isEmpty()) {
                nameValuePairs.add(new BasicNameValuePair("expectedClosureDateFrom", expectedClosureDateFrom));
            }

            String expectedClosureDateTo = PipelineFragmentDataSaver.getInstance().getExpectedClosureDateTo();
            if (expectedClosureDateTo != null && !expectedClosureDateTo.isEmpty()) {
                nameValuePairs.add(new BasicNameValuePair("expectedClosureDateTo", expectedClosureDateTo));
            }

            restApi = Config.GetAllContactsForRecyclerViewUnqualified;

            // Logs every parameter name and value about to be sent.
            for(int i = 0  ; i < nameValuePairs.size() ; i++)
            {
                Log.d("DEBUGGING", "loadContactsFromFilterFromXPosition: "+nameValuePairs.get(i).getName()+": "+ nameValuePairs.get(i).getValue());
            }

            apiSenderFilter = new ApiSender(getActivity(), (context, activity, response) -> {
                Log.d("DEBUGGING", "loadContactsFromFilterFromXPosition: response: "+response);
                try {
                    if (PipelineFragmentDataSaver.getInstance().isFirstTime()) {
                        PipelineFragmentDataSaver.getInstance().setFirstTime(true);
                    }

                    if (isSwiping) {
                        SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
                        swipeContainer.setRefreshing(false);
                        isSwiping = false;
                    }
                    JSONObject jsonObject = new JSONObject(response);

                    if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {

                        // Only the rows are cleared after a successful response; the address,
                        // type, time and name lists keep whatever the last unfiltered load put
                        // there.
                        PipelineFragmentDataSaver.getInstance().getPipeLineData().clear();

                        JSONArray pipeline = null;
                        JSONObject leadNumber = null;

                        if (jsonObject.getJSONArray("allLeads") != null) {
                            pipeline = jsonObject.getJSONArray("allLeads");
                            leadNumber = jsonObject.getJSONObject("allInfo");

                            if (!jsonObject.isNull("pipelineSize")) {

                                if (!jsonObject.getString("pipelineSize").trim().equalsIgnoreCase("USD")) {
                                    pipelineSize.setText("" + jsonObject.getString("pipelineSize"));
                                    PipelineFragmentDataSaver.getInstance().setPipelineSizeString(jsonObject.getString("pipelineSize"));
                                }
                            }

                            if (!jsonObject.isNull("totalLeads")) {
                                int intTotalLead = Integer.parseInt(jsonObject.getString("totalLeads"));
                                totalLeads.setText("" + intTotalLead);
                                PipelineFragmentDataSaver.getInstance().setTotalLeadsString("" + intTotalLead);
                                PipelineFragmentDataSaver.getInstance().setTotalFinalLeadsString("" + intTotalLead);
                            }

                            if (PipelineFragmentDataSaver.getInstance().getPipeLineData().size() != 0) {
                                if (PipelineFragmentDataSaver.getInstance().getPipeLineData().get(PipelineFragmentDataSaver.getInstance().getPipeLineData().size() - 1) == null) {
                                    PipelineFragmentDataSaver.getInstance().getPipeLineData().remove(PipelineFragmentDataSaver.getInstance().getPipeLineData().size() - 1);
                                    myAdapter.notifyItemRemoved(PipelineFragmentDataSaver.getInstance().getPipeLineData().size());
                                }
                            }


                            // The list was just emptied, so an empty filtered result always sets
                            // noData, which hides the list and shows "No Result Found" once
                            // sorting completes.
                            if (jsonObject.getJSONArray("allLeads").length() == 0) {
                                isCompleteLoading = true;
                                if (PipelineFragmentDataSaver.getInstance().getPipeLineData().size() == 0) {
                                    noData = true;
                                }
                            } else {
                                isCompleteLoading = false;
                            }

                            for (int i = 0; i < pipeline.length(); i++) {
                                JSONObject singleContact = pipeline.getJSONObject(i);
                                CustomerInfo customerInfo = new CustomerInfo();
                                customerInfo.setCustomerID(singleContact.getString("customerID"));
                                customerInfo.setCustomerName(singleContact.getString("customerName"));

                                String contact1WithCode = singleContact.getString("countryCode1") + " " + singleContact.getString("customerPhone1");
                                String contact2WithCOde = singleContact.getString("countryCode2") + " " + singleContact.getString("customerPhone2");

                                customerInfo.setCustomerPhone1(contact1WithCode);
                                customerInfo.setCustomerPhone2(contact2WithCOde);

                                customerInfo.setCustomerEmail(singleContact.getString("customerEmail"));

                                customerInfo.setDealDescription(singleContact.getString("dealDescription"));
                                customerInfo.setCustomerWebsite(singleContact.getString("website"));
                                customerInfo.setCustomerOrganization(singleContact.getString("customerOrganization"));
                                customerInfo.setFollowUpDate(singleContact.getString("nextFollowupDateDisplay"));
                                customerInfo.setNextFollowupdate(singleContact.getString("nextFollowupDate"));
                                customerInfo.setFollowupPerson(singleContact.getString("followupPerson"));

                                customerInfo.setVisitID(singleContact.getString("visitID"));
                                customerInfo.setNotes(Html.fromHtml(singleContact.getString("notes")).toString());
                                customerInfo.setDealSize(singleContact.getString("dealAmount"));
                                customerInfo.setAddress(singleContact.getString("address"));
                                customerInfo.setReferredBy(singleContact.getString("referredBy"));
                                customerInfo.setFollowUptype(singleContact.getString("followupType"));
                                customerInfo.setDealStage(singleContact.getString("subStatus"));
                                customerInfo.setLeadInterest(singleContact.getString("leadInterest"));
                                customerInfo.setOverdueFlag(singleContact.getString("overDueFlag"));
                                customerInfo.setProbabilityOfClosure(singleContact.getString("probabilityPercentage"));
                                customerInfo.setNewLeadFlag(singleContact.getString("newFlag"));
                                customerInfo.setLeadSince(singleContact.getString("daysSinceCreation"));
                                customerInfo.setLastActivity(singleContact.getString("lastActivity"));
                                customerInfo.setCallStatus(singleContact.getString("callStatus"));

                                if (!singleContact.isNull("starred") && singleContact.getString("starred").equalsIgnoreCase("yes")) {
                                    customerInfo.setStarStatus(true);
                                } else {
                                    customerInfo.setStarStatus(false);
                                }
                                if (!singleContact.isNull("tags") && (singleContact.getString("tags").length() > 0)) {
                                    customerInfo.setTags(singleContact.getString("tags"));
                                } else {
                                    customerInfo.setTags("");
                                }

                                if (!singleContact.isNull("products") && (singleContact.getString("products").length() > 0)) {
                                    customerInfo.setProducts(singleContact.getString("products"));
                                } else {
                                    customerInfo.setProducts("");
                                }


                                customerInfo.setFileCount(singleContact.getString("files"));
                                customerInfo.setEstimates(singleContact.getString("estimates"));

                                PipelineFragmentDataSaver.getInstance().getPipeLineData().add(customerInfo);
                            }
                            sortByPreviousOption();
                            System.out.println("DATA LOADED : " + PipelineFragmentDataSaver.getInstance().getPipeLineData().size());
                        }

                        if (jsonObject.getJSONObject("allInfo") != null) {
                            JSONObject allInfo = jsonObject.getJSONObject("allInfo");
                            MainActivityUnqualified mainActivityUnqualified = ((MainActivityUnqualified) getActivity());
                            mainActivityUnqualified.updateTabCounts(allInfo);
                        }


                    } else {
                        Utils.showToast(getActivity(), jsonObject.getString("statusMessage"));
                        endFailedLoad();
                    }
                } catch (JSONException e) {
                    Log.d("PipelineException", "responseCallback: " + e.getMessage());
                    e.printStackTrace();
                    endFailedLoad();
                }
            }, nameValuePairs, true);

            String[] params = new String[]{restApi, "GET"};
            if (apiSender != null) {
                apiSender.cancel(false);
            }
            // Marks the screen as filtered, so the load-more callback picks the paged filtered
            // loader next.
            PipelineFragmentDataSaver.getInstance().setFilteredData(true);
            apiSenderFilter.execute(params);

        } else {
            Utils.showNonetworkDialog(getActivity());
            endFailedLoad();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the sortBy layout's id is handled. The sort dialog sorts the shared list and
        // records the choice under the PipelineSortIndex key; its callback only refreshes the
        // adapter.
        int id = v.getId();
        if (id == R.id.sortBy) {
            Utils.getInstance().showSortDialogPipeline(getActivity(), null, new UtilsCallback() {
                @Override
                public void sortCallback(ArrayList<CustomerInfo> customerData) {
                    myAdapter.notifyDataSetChanged();
                    System.out.println("Data sorted...!");
                }
            }, PipelineFragmentDataSaver.getInstance().getPipeLineData(), Config.PipelineSortIndex);

        }
    }

    /**
     * Reapplies the stored sort choice to the shared list after each load. A missing key gives -1;
     * the "-1" stored in onCreateView parses to the same value. Parsing uses Integer.parseInt, so
     * any other non-numeric stored value would throw.
     */
    public void sortByPreviousOption() {
        String cIndex = null;
        int index = -1;
        cIndex = SessionManager.getFromSession(Config.PipelineSortIndex);
        if (cIndex != null)
            index = Integer.parseInt(cIndex);

        Utils.getInstance().sortCustomerListByCategory(getActivity(), new UtilsCallback() {
            @Override
            public void sortCallback(ArrayList<CustomerInfo> customerData) {
                // isFetchingData goes back to false here. A load whose response fails to parse or
                // has a non-1 statusCode, or that finds no network, never reaches here, so
                // endFailedLoad clears it instead and load-more can run again.
                isFetchingData = false;
                // The refresh comes after the sort, so the rows are drawn in their new order, and
                // setLoaded is called as endFailedLoad also does after a failed load.
                myAdapter.notifyDataSetChanged();
                myAdapter.setLoaded();
                // With 50 rows and a cached total of "120" the label reads "Showing 50 of 120"; an
                // empty list leaves the label as it was.
                if (PipelineFragmentDataSaver.getInstance().getPipeLineData().size() != 0) {
                    currentLeadCount.setText("Showing " + PipelineFragmentDataSaver.getInstance().getPipeLineData().size() + " of " + PipelineFragmentDataSaver.getInstance().getTotalLeadsString());
                }
                // Setting all-data-loaded makes the load-more callback return at once, until a
                // refresh, a reset or Apply in the filter dialog clears it again.
                if (isCompleteLoading) {
                    PipelineFragmentDataSaver.getInstance().setAllDataLoaded(true);
                    if (!noData) {
                        Toast.makeText(getActivity().getApplicationContext(),
                                "Data Loading Completed", Toast.LENGTH_SHORT).show();
                    } else {
                        // With no rows at all, the list is hidden; a refresh, a reset or a filter
                        // load makes it visible again.
                        allContactsRecyclerView.setVisibility(View.GONE);
                        Toast.makeText(getActivity().getApplicationContext(), "No Result Found", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, PipelineFragmentDataSaver.getInstance().getPipeLineData(), index);
    }

    // Ends a load that failed or found no network: a trailing load-more placeholder is dropped
    // and load-more may run again.
    private void endFailedLoad() {
        int size = PipelineFragmentDataSaver.getInstance().getPipeLineData().size();
        // The index is taken before removal: 26 entries with the null at 25 remove index 25 and
        // notify position 25. A list with no trailing placeholder, as after a failed full reload,
        // is left as it is.
        if (size != 0 && PipelineFragmentDataSaver.getInstance().getPipeLineData().get(size - 1) == null) {
            PipelineFragmentDataSaver.getInstance().getPipeLineData().remove(size - 1);
            myAdapter.notifyItemRemoved(size - 1);
        }
        isFetchingData = false;
        myAdapter.setLoaded();
    }


    @Override
    public void onDestroy() {
        // The trailing placeholder is removed because the list lives on in the singleton after
        // this fragment. Both senders are then cancelled, so responses arriving later do not touch
        // this fragment's views.
        super.onDestroy();

        if (PipelineFragmentDataSaver.getInstance().getPipeLineData().size() != 0) {
            if (PipelineFragmentDataSaver.getInstance().getPipeLineData().get(PipelineFragmentDataSaver.getInstance().getPipeLineData().size() - 1) == null) {
                PipelineFragmentDataSaver.getInstance().getPipeLineData().remove(PipelineFragmentDataSaver.getInstance().getPipeLineData().size() - 1);
                myAdapter.notifyDataSetChanged();
            }
        }

        if (apiSender != null) {
            apiSender.cancel(false);
        }


        if (apiSenderFilter != null) {
            apiSenderFilter.cancel(false);
        }
    }

    /**
     * Handles three results. A template returns as JSON in TEMPLATE_OBJECT and is used according
     * to the stored type: text opens MessageActivity with the row as JSON, while WhatsApp and
     * email templates are parsed with Gson and sent through the adapter. A call-log pick opens
     * lead creation with its extras. A picked file is resolved to a path and wrapped as a
     * FileProvider Uri for the adapter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FETCH_EMAIL_TEMPLATE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("TEMPLATE_OBJECT");
            Gson gson = new Gson();
            // A type other than text, WhatsApp or email matches no case, so nothing is sent.
            if (type != null) {
                switch (type) {
                    case "text":
                        Intent intent = new Intent(getActivity().getApplicationContext(), MessageActivity.class);
                        Bundle extras = new Bundle();
                        extras.putString("customerInfo", gson.toJson(selectedRow));
                        extras.putString("TEMPLATE_OBJECT", result);
                        intent.putExtras(extras);
                        startActivity(intent);
                        break;
                    case "whatsapp":
                        WhatsappTemplateModel whatsappTemplateModel = gson.fromJson(result, WhatsappTemplateModel.class);
                        myAdapter.sendTextWithTemplate(whatsappTemplateModel, selectedRow);
                        break;
                    case "email":
                        EmailTemplateModel emailTemplateModel = gson.fromJson(result, EmailTemplateModel.class);
                        myAdapter.sendEmailWithTemplate(emailTemplateModel, selectedRow);
                        break;

                }
            }


        } else if (requestCode == REQUEST_CODE_CALL_LOG_ACTIVITY && resultCode == Activity.RESULT_OK) {
            if ((data != null)) {
                String customerName = data.getStringExtra("customerName");
                String customerNumber = data.getStringExtra("customerNumber");
                String countryCode = data.getStringExtra("countryCode1");

                openCreateLead(customerName, customerNumber, countryCode);

            }

        } else if (requestCode == PICKFILE_RESULT_CODE && resultCode == Activity.RESULT_OK) {

            // FilePath.getPath resolves the picked Uri to a file path, and FileProvider builds the
            // shareable Uri. The "co.melderix.fileprovider" authority must match a provider
            // declared in the app manifest, or getUriForFile throws IllegalArgumentException.
            fileUri = data.getData();
            filePath = FilePath.getPath(getContext(), fileUri);
            File file = new File(filePath);
            Uri contentUri = FileProvider.getUriForFile(getContext(), "co.melderix.fileprovider", file);

            // Only WhatsApp and email accept attachments; a text type, or a null type, drops the
            // picked file.
            if (type != null) {
                switch (type) {
                    case "whatsapp":
                        myAdapter.sendWhatsappWithMedia(contentUri, selectedRow);
                        break;
                    case "email":
                        myAdapter.sendEmailWithAttachment(contentUri, selectedRow);
                        break;
                }
            }
        }

    }

    private void sendWhatsappwithFile(Uri contentUri, String customerName, String customerPhone) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("*/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.setPackage("com.whatsapp");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String toNumber = "910000000001"; // number with country code, without "+" or leading zeros

        shareIntent.putExtra("jid", toNumber + "@s.whatsapp.net");
        startActivity(shareIntent);


    }

    /**
     * Replaces the content frame with CreateLeadUnqualified on the back stack, so Back returns to
     * this list. The three values go in the arguments bundle; null values from the FAB row leave
     * the form empty.
     */
    private void openCreateLead(String customerName, String customerNnumber, String countryCode) {
        FragmentManager fm = getFragmentManager();
        Fragment createLeadWithCallLogAsPrefill;
        createLeadWithCallLogAsPrefill = new CreateLeadUnqualified();
        Bundle bundle = new Bundle();
        bundle.putString("customerName", customerName);
        bundle.putString("customerNumber", customerNnumber);
        bundle.putString("countryCode1", countryCode);
        createLeadWithCallLogAsPrefill.setArguments(bundle);
        fm.beginTransaction().replace(R.id.content_frame, createLeadWithCallLogAsPrefill).addToBackStack(null).commit();
    }


    /**
     * Stores the row and type first, because onActivityResult needs both to act on the template
     * returned. The type is mapped to a TEMPLATE_TYPE extra; an unknown or null type adds no
     * extra. The customer ID and the isCalledFromOtherPage flag are always added, and the shared
     * template request code is used for every type.
     */
    @Override
    public void chooseTemplate(CustomerInfo customerInfo, String type) {

        this.selectedRow = customerInfo;
        this.type = type;
        Intent intent = new Intent(getActivity().getApplicationContext(), TemplateListActivity.class);
        if (type != null) {
            switch (type) {
                case "text":
                    intent.putExtra("TEMPLATE_TYPE", "TEMPLATE_TEXT");
                    break;
                case "whatsapp":
                    intent.putExtra("TEMPLATE_TYPE", "TEMPLATE_WHATSAPP");
                    break;
                case "email":
                    intent.putExtra("TEMPLATE_TYPE", "TEMPLATE_EMAIL");
                    break;
            }
        }

        intent.putExtra("isCalledFromOtherPage", true);
        intent.putExtra("customerID", customerInfo.getCustomerID());
        startActivityForResult(intent, FETCH_EMAIL_TEMPLATE_REQUEST_CODE);
    }

    /**
     * From API level 23 on, a missing storage permission is requested and the method returns
     * without storing the row, so the user has to tap again. With the permission granted, the row
     * and type are stored and a chooser for any file is opened. The WhatsApp case puts the
     * customer's name, country code and phone on the GET_CONTENT intent as extras. Below API level
     * 23 nothing happens.
     */
    public void chooseFileToShare(CustomerInfo customerInfo, String type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (SessionManager.context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission
                        .READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);

            } else {

                this.selectedRow = customerInfo;
                this.type = type;

                if (type != null) {
                    switch (type) {
                        case "whatsapp":
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("*/*");
                            String customerName = customerInfo.getCustomerName();
                            String countryCode = customerInfo.getCountryCode1();
                            String customerPhoneNumber = customerInfo.getCustomerPhone1();
                            intent.putExtra("customerName", customerName);
                            intent.putExtra("countryCode", countryCode);
                            intent.putExtra("customerPhone", customerPhoneNumber);
                            startActivityForResult(Intent.createChooser(intent, "Choose a file"), PICKFILE_RESULT_CODE);
                            break;
                        case "email":
                            Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
                            intent2.setType("*/*");
                            startActivityForResult(Intent.createChooser(intent2, "Choose a file"), PICKFILE_RESULT_CODE);
                            break;
                    }
                }
            }

        }
    }

    /**
     * An empty grantResults array, as when the request was interrupted, returns before
     * grantResults[0] is read. Each request code is checked on its own. A contacts grant opens the
     * import screen at once; the phone and storage codes only show a toast on denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0)
            return;
        if (requestCode == PERMISSION_READ_CONTACTS) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Toast.makeText(getContext(), "Please enable permission to import contacts.", Toast.LENGTH_LONG).show();
                }

            } else {
                Intent intent = new Intent(SessionManager.context, ImportContactActivity.class);
                startActivity(intent);
            }
        }


        // 10001 is the request code used by callPhone. A grant starts no call here; the user has
        // to tap call again.
        if (requestCode == 10001) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Toast.makeText(getContext(), "Please enable Phone Permissions to Call leads", Toast.LENGTH_LONG).show();
                }
            }
        }

        if (requestCode == REQUEST_READ_EXTERNAL_STORAGE) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Toast.makeText(getContext(), "Please enable permission to access Phone storage.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Set only by a confirmed swipe refresh, and cleared by the first response callback of any
     * loader, which also stops the spinner.
     */
    private boolean isSwiping = false;

    /**
     * Full reset to the unfiltered list: the view is made visible, labels and the whole cache are
     * cleared, the filter choices go through resetFilter, and load-more is blocked while the first
     * page loads from index 0 through the paged unfiltered loader.
     */
    private void reset() {
        allContactsRecyclerView.setVisibility(View.VISIBLE);
        totalLeads.setText("");
        pipelineSize.setText("");
        currentLeadCount.setText("");
        PipelineFragmentDataSaver.getInstance().getPipeLineData().clear();
        PipelineFragmentDataSaver.getInstance().getNameMaps().clear();
        PipelineFragmentDataSaver.getInstance().getTimeMaps().clear();
        PipelineFragmentDataSaver.getInstance().getTypeMaps().clear();
        PipelineFragmentDataSaver.getInstance().getAddressMaps().clear();
        PipelineFragmentDataSaver.getInstance().setTotalLeadsString("");
        PipelineFragmentDataSaver.getInstance().setTotalFinalLeadsString("");
        PipelineFragmentDataSaver.getInstance().setPipelineSizeString("");
        PipelineFragmentDataSaver.getInstance().setAllDataLoaded(false);
        PipelineFragmentDataSaver.getInstance().resetFilter();
        allContactsRecyclerView.setAdapter(myAdapter);
        myAdapter.notifyDataSetChanged();
        // Set before the request so that scrolling cannot add a second placeholder while the list
        // is empty; sortByPreviousOption's callback or endFailedLoad clears it again.
        isFetchingData = true;
        load10ContactsFromXPosition(0);
    }

    /**
     * Read by the dialog's Apply button: while it is true, Apply skips the filtered load and only
     * clears it and closes the dialog. onCreateView, Cancel and Apply all set it to false.
     */
    boolean isResetClicked;
    /**
     * Guards load-more against overlapping page requests. It is set true by onCreateView,
     * confirmed swipe refresh, Apply and reset, and cleared when a load finishes or fails.
     */
    private boolean isFetchingData = false;

    /**
     * Set true when a branch is picked and when the deal stage or call status lookup finds a built
     * dialog.
     */
    boolean isFilterApplied = false;

}
