/*
 * Shows the converted ("qualified") leads, loads them in pages from GetAllConvertedLeads, and lets
 * the user filter, sort, map and message them. All list data lives in the shared
 * TodaysFragmentDataSaver instance rather than in this fragment, so it outlives the fragment and
 * the adapter redraws it immediately. onResume reloads from index 0, and scrolling appends pages
 * through load10ContactsFromXPosition or its filtered twin. Every successful response ends in
 * sortByPreviousOption, which clears the isFetchingData guard. The filter dialog depends on
 * loadFilterData having filled its pickers and amount bounds, and template and file actions record
 * a row and type that onActivityResult later reads.
 */
package co.melderix.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.melderix.R;
import co.melderix.adapters.MyAdapterUnqualified;
import co.melderix.interpace.ChooseTemplate;
import co.melderix.interpace.ILoadMore;
import co.melderix.models.CustomerInfo;
import co.melderix.models.EmailTemplateModel;
import co.melderix.models.WhatsappTemplateModel;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.ImportContactActivity;
import co.melderix.ui.activities.MainActivityUnqualified;
import co.melderix.ui.activities.MapsActivity;
import co.melderix.ui.activities.MessageActivity;
import co.melderix.ui.activities.SettingsNew;
import co.melderix.ui.activities.TemplateListActivity;
import co.melderix.ui.fragments.Task.MyTasks;
import co.melderix.ui.fragments.Task.TaskCreateNew;
import co.melderix.upload.FilePath;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.DataSaverHelper.PipelineFragmentDataSaver;
import co.melderix.utils.DataSaverHelper.TodaysFragmentDataSaver;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;
import co.melderix.utils.UtilsCallback;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.aviran.cookiebar2.CookieBar;
import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the sort row. It implements ChooseTemplate so the adapter,
 * which is given this fragment at construction, can pass back a row and a message type.
 */
public class QualifiedLeadsFragment extends Fragment implements View.OnClickListener ,ChooseTemplate {
    View view;
    TextView workOffline;
    Button sort;
    RecyclerView allContactsRecyclerView;
    SessionManager session;
    SharedPreferences sharedPreferences;

    private TextView currentLeadCount;

    SharedPreferences.Editor editor;

    RelativeLayout relativeLayout;

    RelativeLayout filter;
    RelativeLayout sortBy;
    RelativeLayout location;

    /**
     * Request code for the file chooser opened in chooseFileToShare. onActivityResult matches on
     * it to send the picked file through the adapter.
     */
    public static final int PICKFILE_RESULT_CODE = 1;
    /**
     * This constant and REQUEST_READ_EXTERNAL_STORAGE are both 125. A storage permission result
     * delivered to this fragment therefore lands in the same onRequestPermissionsResult case,
     * whichever constant asked for it.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 125;
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 125;

    MyAdapterUnqualified myAdapter;

    /**
     * Shows the total taken from allInfo.converted in each response. onCreateView seeds it from
     * the saved total string.
     */
    TextView totalSize = null;
    TextView noDataFound = null;


    /**
     * Static page-size counter for unfiltered loads, sent as the "count" parameter; because it is
     * static it keeps its value across fragment instances. load10ContactsFromXPosition adds 20
     * after every call, so the first call sends 20 and the next sends 40.
     * loadContactsFromXPosition sends whatever value the counter has reached without changing it.
     */
    private static int LAST_LOADED_UPTO_FOR_NORMAL = 20;
    /**
     * Same counter for filtered loads. Only load10ContactsFromFilterFromXPosition advances it, by
     * 20 per call.
     */
    private static int LAST_LOADED_UPTO_FOR_FILTER = 20;
    /**
     * Amount bounds kept as strings from the filter metadata. getFilterDialog parses both, taking 0
     * for a bound that is not a whole number.
     */
    String minimumValueGot = "";
    String maximumValueGot = "";
    EditText branchName, userName, dealStage;
    String branchID;
    JSONArray personsList;
    /**
     * Arrays kept from loadFilterData. outletResults feeds showBranchNames and the outlet ID
     * lookup; dealStageResults feeds showDealStages.
     */
    private JSONArray outletResults, minMaxDealAmount, dealStageResults;

    String finalPriviledgeID;

    /**
     * Set from totalLeads in every response. It is true when the server reports fewer than
     * LEAD_COUNT_REQUEST leads or no total at all. sortByPreviousOption then marks all data
     * loaded, which stops onLoadMore from asking for more pages.
     */
    private boolean isCompleteLoading = false;
    /**
     * True only when a response has no totalLeads and the shared list is empty.
     * sortByPreviousOption then hides the list and shows a no-leads toast instead of the
     * completion toast.
     */
    private boolean noData = false;

    /**
     * Threshold for isCompleteLoading. A totalLeads of "15" is below 20 and ends paging; "20" or
     * more keeps paging open.
     */
    private int LEAD_COUNT_REQUEST = 20;

    private Uri fileUri;

    private String filePath;
    private static final int FETCH_EMAIL_TEMPLATE_REQUEST_CODE = 232;
    /**
     * Result code for the call-log activity. When it returns OK with data, onActivityResult opens
     * CreateLead prefilled from its extras.
     */
    private static final int REQUEST_CODE_CALL_LOG_ACTIVITY = 2042;


    /**
     * True from a confirmed pull-to-refresh until the next load callback runs. That callback stops
     * the spinner and clears the flag.
     */
    private boolean isSwiping = false;
    /**
     * Guard against overlapping page loads. It is set before a reset, refresh or filter reload and
     * checked by onLoadMore. sortByPreviousOption's callback clears it, and endFailedLoad clears it
     * when an unfiltered page load fails or finds no network.
     */
    private boolean isFetchingData = false;

    /**
     * Message channel ("email", "text" or "whatsapp") and the row it applies to. chooseTemplate or
     * chooseFileToShare stores them, and onActivityResult reads them when the chooser returns.
     * They must therefore be set before that activity starts.
     */
    private String type;
    private CustomerInfo selectedRow;
    /**
     * Senders for the unfiltered and filtered loaders. Each loader cancels the other's sender
     * before executing its own, and onDestroy cancels both.
     */
    private ApiSender apiSender;
    private ApiSender apiSenderFilter;

    /**
     * Request code that onRequestPermissionsResult handles by opening ImportContactActivity when
     * the permission is granted.
     */
    private static final int PERMISSION_READ_CONTACTS = 123;

    private boolean fabLayoutVisibility = false;


    /**
     * Builds the list over the shared saved list, so leads loaded by an earlier instance appear at
     * once. It then wires paging, pull-to-refresh, the map row, the filter row and the sort row.
     * The network load itself starts in onResume, which the lifecycle runs after this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_qualified_leads, container, false);

        totalSize = (TextView) view.findViewById(R.id.totalSize);


        noDataFound = (TextView) view.findViewById(R.id.no_data_found);

        sort = (Button) view.findViewById(R.id.sort);

        workOffline = (TextView) view.findViewById(R.id.workOffline);
        filter = (RelativeLayout) view.findViewById(R.id.filter);

        sortBy = (RelativeLayout) view.findViewById(R.id.sortBy);
        location = (RelativeLayout) view.findViewById(R.id.location);

        relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        currentLeadCount = (TextView) view.findViewById(R.id.currentLeadCount);

        allContactsRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        allContactsRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter holds the very list returned by getTodayListData. Every add, remove or clear
        // on that list elsewhere in this class changes what the adapter shows, and must be
        // followed by a notify call.
        myAdapter = new MyAdapterUnqualified(getActivity(), TodaysFragmentDataSaver.getInstance().getTodayListData(), 3, this,  allContactsRecyclerView);
        allContactsRecyclerView.setAdapter(myAdapter);

        if (!isNetworkAvailable()) {
            Utils.showNonetworkDialog(getActivity());
            relativeLayout.setVisibility(View.GONE);
        } else {
            relativeLayout.setVisibility(View.GONE);
        }

        filter.setVisibility(View.GONE);

        // A stored total of "0" is shown as blank rather than as zero.
        if (TodaysFragmentDataSaver.getInstance().getTotalSizeString().equalsIgnoreCase("0")) {
            totalSize.setText("");
        } else {
            totalSize.setText(TodaysFragmentDataSaver.getInstance().getTotalSizeString());
        }

        int list_size = TodaysFragmentDataSaver.getInstance().getTodayListData().size();
        String totalCount = TodaysFragmentDataSaver.getInstance().getTotalSizeString();

        // Builds text such as "Showing 40 of 120" from the list size and the stored total. Before
        // any response arrives, the total is whatever string was saved last, which may be empty.
        currentLeadCount.setText("Showing " + TodaysFragmentDataSaver.getInstance().getTodayListData().size() + " of " + TodaysFragmentDataSaver.getInstance().getTotalSizeString());

        allContactsRecyclerView.setAdapter(myAdapter);

        myAdapter.notifyDataSetChanged();

        // When the saved list came from a filter, a snackbar offering a reset is posted 100 ms
        // later on a Handler created here.
        if (TodaysFragmentDataSaver.getInstance().isFilteredData()) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.recycler_view).getRootView(), "Filter Applied. Click to reset", Snackbar.LENGTH_LONG);
                    snackbar.setAction("Reset", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reset empties the shared list and all four map lists, then drops
                            // every filter selection. It reloads the first unfiltered page, so the
                            // map row afterwards reflects only the newly loaded leads.
                            allContactsRecyclerView.setVisibility(View.VISIBLE);
                            totalSize.setText("");
                            currentLeadCount.setText("");
                            TodaysFragmentDataSaver.getInstance().getTodayListData().clear();
                            TodaysFragmentDataSaver.getInstance().getNameMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getTimeMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getTypeMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getAddressMaps().clear();
                            TodaysFragmentDataSaver.getInstance().setTotalSizeString("");
                            TodaysFragmentDataSaver.getInstance().setAllDataLoaded(false);
                            TodaysFragmentDataSaver.getInstance().resetFilter();
                            allContactsRecyclerView.setAdapter(myAdapter);
                            myAdapter.notifyDataSetChanged();
                            // Setting isFetchingData before the load stops onLoadMore from
                            // starting a second page request while this one is in flight.
                            isFetchingData = true;
                            load10ContactsFromXPosition(0);
                            snackbar.dismiss();
                        }
                    });
                    snackbar.show();

                }
            }, 100);
        }

        // Paging callback. It runs only while the saved state is not fully loaded and no fetch is
        // pending. It appends a null placeholder row, then after 100 ms requests the next page
        // through the filtered or unfiltered loader, matching the kind of list being shown.
        myAdapter.setLoadMore(new ILoadMore() {
            @Override
            public void onLoadMore() {
                if (!TodaysFragmentDataSaver.getInstance().isAllDataLoaded() && !isFetchingData) {

                    allContactsRecyclerView.setVisibility(View.VISIBLE);
                    // The null entry is the loading row. Each loader removes a trailing null
                    // before adding results, and onDestroy removes it if the fragment goes away
                    // first.
                    TodaysFragmentDataSaver.getInstance().getTodayListData().add(null);
                    myAdapter.notifyItemInserted(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1);

                    if (TodaysFragmentDataSaver.getInstance().isFilteredData()) {
                        // means this is for loading more data
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The start index is the list size read when this delayed runnable
                                // runs, not when the scroll happened.
                                load10ContactsFromFilterFromXPosition(TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                            }
                        }, 100);

                    } else {
                        // means this is for loading more data
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                load10ContactsFromXPosition(TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                            }
                        }, 100);

                    }
                }
            }
        });

        // Lookup the swipe container view
        final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            // Pull-to-refresh asks for confirmation first. Because the layout is already showing
            // its spinner when this runs, the No branch and the offline branch must each call
            // setRefreshing(false) themselves.
            @Override
            public void onRefresh() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle(Config.AppName);
                alertDialog.setCancelable(false);
                alertDialog.setMessage("Are you sure you want to reload the data?");
                alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if(Utils.isInternetConnected(getActivity())){
                            // isSwiping tells whichever load callback runs next to stop the
                            // spinner.
                            isSwiping = true;

                            allContactsRecyclerView.setVisibility(View.VISIBLE);
                            totalSize.setText("");
                            currentLeadCount.setText("");
                            // The shared list and map lists are emptied before loading from 0, so
                            // the first page replaces the old data instead of extending it. The
                            // filter choice is kept, so a filtered list refreshes with the same
                            // filter.
                            TodaysFragmentDataSaver.getInstance().getTodayListData().clear();
                            TodaysFragmentDataSaver.getInstance().getNameMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getTimeMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getTypeMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getAddressMaps().clear();
                            TodaysFragmentDataSaver.getInstance().setTotalSizeString("");
                            TodaysFragmentDataSaver.getInstance().setAllDataLoaded(false);

                            isFetchingData = true;

                            if (TodaysFragmentDataSaver.getInstance().isFilteredData()) {
                                load10ContactsFromFilterFromXPosition(0);
                            } else {
                                load10ContactsFromXPosition(0);
                            }
                        }else{
                            CookieBar.build(getActivity())
                                    .setTitle("You are Offline!!")
                                    .setMessage("Please check your internet connection.")
                                    .setCookiePosition(CookieBar.BOTTOM) // Cookie will be displayed at the bottom
                                    .setAnimationIn(android.R.anim.slide_in_left, android.R.anim.slide_in_left)
                                    .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right)
                                    .setBackgroundColor(R.color.md_red_700)
                                    .setMessageColor(R.color.md_white_1000)
                                    .setDuration(10000)
                                    .show();
                            SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
                            swipeContainer.setRefreshing(false);
                        }


                    }
                });
                alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
                        swipeContainer.setRefreshing(false);
                    }
                });
                alertDialog.show();

            }
        });

        // Preferences file where each unfiltered load writes its raw response under
        // "qualifiedLeadsData".
        sharedPreferences = SessionManager.context.getSharedPreferences("MeldeRix", Context.MODE_PRIVATE);

        // Map row for this list. With no addresses it only shows a toast; with up to 10 it opens
        // MapsActivity directly; with more it asks first. The four parallel lists travel as extras
        // under fixed names that both branches must keep in step.
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {
                    if (TodaysFragmentDataSaver.getInstance().getAddressMaps().size() == 0) {
                        Toast.makeText(getActivity(), "None of your leads has location information.", Toast.LENGTH_LONG).show();
                    } else if (TodaysFragmentDataSaver.getInstance().getAddressMaps().size() <= 10) {
                        Intent i = new Intent(getActivity(), MapsActivity.class);
                        i.putStringArrayListExtra("addressMaps", TodaysFragmentDataSaver.getInstance().getAddressMaps());
                        i.putStringArrayListExtra("typeMaps", TodaysFragmentDataSaver.getInstance().getTypeMaps());
                        i.putStringArrayListExtra("timeMaps", TodaysFragmentDataSaver.getInstance().getTimeMaps());
                        i.putStringArrayListExtra("nameMaps", TodaysFragmentDataSaver.getInstance().getNameMaps());
                        startActivity(i);
                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(Config.AppName);
                        // The prompt compares addresses with all loaded leads, for example "12 out
                        // of 40", because leads without an address add nothing to the map lists.
                        builder.setMessage(TodaysFragmentDataSaver.getInstance().getAddressMaps().size() + " out of " + TodaysFragmentDataSaver.getInstance().getTodayListData().size() + " in your today's followup have addresses. It may take a while to show them on the map. Proceed to view them on the map ?");
                        builder.setPositiveButton("Show",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent i = new Intent(getActivity(), MapsActivity.class);
                                        i.putStringArrayListExtra("addressMaps", TodaysFragmentDataSaver.getInstance().getAddressMaps());
                                        i.putStringArrayListExtra("typeMaps", TodaysFragmentDataSaver.getInstance().getTypeMaps());
                                        i.putStringArrayListExtra("timeMaps", TodaysFragmentDataSaver.getInstance().getTimeMaps());
                                        i.putStringArrayListExtra("nameMaps", TodaysFragmentDataSaver.getInstance().getNameMaps());
                                        startActivity(i);
                                    }
                                });

                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Location not available offline.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Works only online. loadFilterData opens the dialog itself once the filter metadata
        // arrives, so nothing is shown if that request fails.
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (isNetworkAvailable()) {
                        loadFilterData();
                    } else {
                        Toast.makeText(getActivity(), "Filter not available offline.", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The sort row goes to this fragment's onClick, which opens the shared sort dialog.
        sortBy.setOnClickListener(this);


        // Needed to load the menu action bar items
        getActivity().invalidateOptionsMenu();

        // Needed so the framework calls onCreateOptionsMenu on this fragment and it can inflate
        // its own menu.
        setHasOptionsMenu(true);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Qualified");

        // Resets the stored sort index to -1 each time the view is built. sortByPreviousOption
        // reads this key after every load, so responses are sorted with -1 unless another value
        // has been stored under it since.
        SessionManager.storeInSession(Config.TodaySortIndex,"-1");

        return view;
    }

    /**
     * Opens CreateLead with the name, number and country code as fragment arguments. It adds a
     * back-stack entry so Back returns here; onActivityResult calls it after the call-log activity
     * returns.
     */
    private void openCreateLead(String customerName, String customerNumber, String countryCode1) {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = null;
        fragment = new CreateLead();
        Bundle args = new Bundle();
        args.putString("customerName", customerName);
        args.putString("customerNumber", customerNumber);
        args.putString("countryCode1", countryCode1);
        fragment.setArguments(args);
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    // Check for network availability
    private boolean isNetworkAvailable() {
        // True only when an active network exists and reports connected. getActivity() must be
        // non-null, so this works only while the fragment is attached.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Records this screen's name in preferences, then reloads from index 0 with the loader that
     * matches the current filter state. Both loaders used here replace the shared list on success
     * rather than appending to it.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Stored under "screenName" in the "MELDERIX" preferences file. The name differs in case
        // from the file used for the response cache, so the two are separate files.
        getActivity().getSharedPreferences("MELDERIX", Context.MODE_PRIVATE).edit().putString("screenName","qualified").apply();

        if (!isNetworkAvailable()) {
            Utils.showNonetworkDialog(getActivity());
        }
        if (TodaysFragmentDataSaver.getInstance().isFilteredData()) {
            loadContactsFromFilterFromXPosition(0);
        } else {
            loadContactsFromXPosition(0);
        }
    }

    /**
     * menu.clear() removes items the activity or earlier fragments contributed before this
     * screen's menu is inflated.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.task_menu_unqualified, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Handles the menu items. Plus shows the shared task alert with the session privilege ID, Task
     * opens MyTasks with a back-stack entry, Settings starts SettingsNew, and Map uses the
     * pipeline's address lists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.action_plus) {
            String privillageID = SessionManager.getFromSession("privillageID");

            Utils.showTaskAlert(getActivity(), QualifiedLeadsFragment.this, privillageID);

            return true;
        } else if (itemId == R.id.action_task) {
            FragmentManager fragmentManager = getFragmentManager();
            MyTasks myTasks = new MyTasks();
            fragmentManager.beginTransaction().replace(R.id.content_frame, myTasks).addToBackStack(null).commit();
            return true;
        } else if (itemId == R.id.action_search_unq) {
            SearchLeadUnqualified searchFragment = new SearchLeadUnqualified();
            // Search replaces this fragment without a back-stack entry. It stores this fragment in
            // Utils.backToFragment before switching.
            Utils.backToFragment = QualifiedLeadsFragment.this;
            FragmentManager searchFragmentManager = getFragmentManager();
            searchFragmentManager.beginTransaction().replace(R.id.content_frame, searchFragment).commit();
            return true;
        } else if (itemId == R.id.action_settings_unq) {
            Intent i = new Intent(getActivity(), SettingsNew.class);
            startActivity(i);
            return true;
        } else if (itemId == R.id.action_map) {
            // Unlike the location row, the menu map reads PipelineFragmentDataSaver's lists. It
            // uses the same branches: none, up to 10, and more than 10.
            if (isNetworkAvailable()) {
                if (PipelineFragmentDataSaver.getInstance().getAddressMaps().size() == 0) {
                    Toast.makeText(getActivity(), "None of your leads has location information.", Toast.LENGTH_LONG).show();
                } else if (PipelineFragmentDataSaver.getInstance().getAddressMaps().size() <= 10) {
                    Intent intent = new Intent(getActivity(), MapsActivity.class);
                    intent.putStringArrayListExtra("addressMaps", PipelineFragmentDataSaver.getInstance().getAddressMaps());
                    intent.putStringArrayListExtra("typeMaps", PipelineFragmentDataSaver.getInstance().getTypeMaps());
                    intent.putStringArrayListExtra("timeMaps", PipelineFragmentDataSaver.getInstance().getTimeMaps());
                    intent.putStringArrayListExtra("nameMaps", PipelineFragmentDataSaver.getInstance().getNameMaps());
                    startActivity(intent);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(Config.AppName);
                    builder.setMessage(PipelineFragmentDataSaver.getInstance().getAddressMaps().size() + " out of " + PipelineFragmentDataSaver.getInstance().getPipeLineData().size() + " in your pipeline have addresses. It may take a while to show them on the map. Proceed to view them on the map ?");
                    builder.setPositiveButton("Show",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getActivity(), MapsActivity.class);
                                    intent.putStringArrayListExtra("addressMaps", PipelineFragmentDataSaver.getInstance().getAddressMaps());
                                    intent.putStringArrayListExtra("typeMaps", PipelineFragmentDataSaver.getInstance().getTypeMaps());
                                    intent.putStringArrayListExtra("timeMaps", PipelineFragmentDataSaver.getInstance().getTimeMaps());
                                    intent.putStringArrayListExtra("nameMaps", PipelineFragmentDataSaver.getInstance().getNameMaps());
                                    startActivity(intent);
                                }
                            });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    AlertDialog alert11 = builder.create();
                    alert11.show();

                }
            } else {
                Toast.makeText(getActivity(), "Location not available offline.", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches filter metadata with screen=todays. On status 1 it rebuilds the persons and
     * deal-stage name and key arrays in the shared saver, keeps outlets and stages for the
     * pickers, and stores the amount bounds. It then opens getFilterDialog with the privilege ID
     * from the session's userInfo JSON. A missing array or key throws JSONException, which is
     * printed, and no dialog opens.
     */
    public void loadFilterData() {
        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("screen", "todays"));
            ApiSender apiSender = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context mContext, Activity mActivity, String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Log.e("Response", result);
                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                            if (jsonObject.getJSONArray("outlets") != null) {
                                outletResults = jsonObject.getJSONArray("outlets");
                            }
                            if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                                // Names and keys are cleared together and filled in the same loop,
                                // so index i of one always matches index i of the other.
                                // getSelectedPersonKey relies on this pairing.
                                TodaysFragmentDataSaver.getInstance().getPersonsNameArray().clear();
                                TodaysFragmentDataSaver.getInstance().getPersonsKeyArray().clear();
                                if (jsonObject.getJSONArray("followupPersons") != null) {
                                    personsList = jsonObject.getJSONArray("followupPersons");

                                    JSONArray jsonArray = jsonObject.getJSONArray("followupPersons");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        TodaysFragmentDataSaver.getInstance().getPersonsNameArray().add(object.getString("userDisplayName"));
                                        TodaysFragmentDataSaver.getInstance().getPersonsKeyArray().add(object.getString("followUpPerson"));
                                    }
                                }
                            }
                            // The stage name and key arrays are paired the same way by index for
                            // getSelectedDealStageKey. dealStageResults is replaced only when the
                            // response has subStages.
                            TodaysFragmentDataSaver.getInstance().getDealStageNameArray().clear();
                            TodaysFragmentDataSaver.getInstance().getDealStageKeyArray().clear();
                            if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                                if (jsonObject.getJSONArray("subStages") != null) {
                                    dealStageResults = jsonObject.getJSONArray("subStages");
                                }
                                for (int i = 0; i < dealStageResults.length(); i++) {
                                    JSONObject object = dealStageResults.getJSONObject(i);
                                    TodaysFragmentDataSaver.getInstance().getDealStageNameArray().add(object.getString("subStageName"));
                                    TodaysFragmentDataSaver.getInstance().getDealStageKeyArray().add(object.getString("subStageCode"));
                                }
                            }

                            if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                                if (jsonObject.getJSONArray("minMaxDealAmount") != null) {
                                    minMaxDealAmount = jsonObject.getJSONArray("minMaxDealAmount");
                                    // Only the first element of minMaxDealAmount is used.
                                    // optString gives an empty string for a missing field, which
                                    // getFilterDialog takes as 0.
                                    JSONObject object = minMaxDealAmount.getJSONObject(0);
                                    String minimumValue = object.optString("minimum");
                                    String maximumValue = object.optString("maximum");

                                    Log.e("MINIMUM", minimumValue);
                                    Log.e("MAXIMUM", maximumValue);

                                    minimumValueGot = minimumValue;
                                    maximumValueGot = maximumValue;

                                }
                            } else {
                                Utils.showToast(mContext, jsonObject.getString("statusMessage"));
                            }

                            // The session must hold userInfo as a JSON string containing
                            // privilegeID. That ID decides which pickers the dialog hides.
                            JSONObject loggedinPersonDetails = new JSONObject(SessionManager.getFromSession("userInfo"));
                            getFilterDialog(loggedinPersonDetails.get("privilegeID").toString());
                            finalPriviledgeID = loggedinPersonDetails.get("privilegeID").toString();
                        } else {
                            Utils.showToast(mContext, jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, params);
            apiSender.execute(Config.GetAllConvertedLeads, "GET");
        } else {
            CookieBar.build(getActivity())
                    .setTitle("You are Offline!!")
                    .setMessage("Please check your internet connection.")
                    .setCookiePosition(CookieBar.BOTTOM) // Cookie will be displayed at the bottom
                    .setAnimationIn(android.R.anim.slide_in_left, android.R.anim.slide_in_left)
                    .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right)
                    .setBackgroundColor(R.color.md_red_700)
                    .setMessageColor(R.color.md_white_1000)
                    .setDuration(10000)
                    .show();
        }
    }


    /**
     * Offers "Create Lead" and "Create Task" in a list dialog with grey one-pixel dividers.
     */
    public void showTaskAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Choose your option");

        String[] types = {"Create Lead", "Create Task"};

        alertDialog.setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FragmentManager fragmentManager = getFragmentManager();
                Fragment fragment = null;
                // Index 0 shows CreateLead in place of this fragment, with a back-stack entry. Any
                // other index starts TaskCreateNew from the session context and stores this
                // fragment in Utils.backToFragment.
                if (which == 0) {
                    fragment = new CreateLead();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                } else {
                    Intent mIntent = new Intent(SessionManager.context, TaskCreateNew.class);
                    SessionManager.context.startActivity(mIntent);
                    Utils.backToFragment = QualifiedLeadsFragment.this;
                }
                dialog.dismiss();
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialogObj = alertDialog.create();

        ListView listView = alertDialogObj.getListView();
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(1);

        alertDialogObj.show();
    }


    /**
     * Appends one unfiltered page starting at last_loaded_upto, with every filter parameter sent
     * empty. A slow connection only triggers a warning; the request still goes out. On status 1
     * the callback caches the raw response, updates the completion flags and total, removes the
     * loading placeholder, and appends each lead as a CustomerInfo. sortByPreviousOption then
     * redraws the list. Offline, a cookie bar appears and the refresh spinner is stopped.
     */
    public void load10ContactsFromXPosition(int last_loaded_upto) {
        if (Utils.isInternetConnected(getActivity())) {

            boolean isConnected = ConnectivityUtil.isConnectedFast(getActivity());

            if (!isConnected) {
                Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }
            noData = false;

            List<NameValuePair> params = Utils.getDefaultParams();

            Log.e("1", "1");

            params.add(new BasicNameValuePair("consultantID", ""));
            params.add(new BasicNameValuePair("subStatus", ""));
            params.add(new BasicNameValuePair("selectedUserName", ""));
            params.add(new BasicNameValuePair("branchID", ""));
            params.add(new BasicNameValuePair("dealStage", ""));
            params.add(new BasicNameValuePair("minAmount", ""));
            params.add(new BasicNameValuePair("maxAmount", ""));

            // Example of the static counter: a fresh process sends count 20, and the following
            // call sends 40, because the field grows by 20 at the end of every call.
            params.add(new BasicNameValuePair("count", "" + LAST_LOADED_UPTO_FOR_NORMAL));

            params.add(new BasicNameValuePair("startIndex", Integer.toString(last_loaded_upto)));

            Log.e("Qualified","todaysrequest"+ params);

            String API = Config.GetAllConvertedLeads;

            // isFirstLoad is true when the shared list is empty, as after a reset, refresh or
            // filter apply. It is passed through to ApiSender.
            boolean isFirstLoad = false;
            if(TodaysFragmentDataSaver.getInstance().getTodayListData().size() == 0){
                isFirstLoad = true;
            }

            apiSender = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context mContext, Activity mActivity, String result) {
                    try {

                        if (TodaysFragmentDataSaver.getInstance().isFirstTime()) {
                            TodaysFragmentDataSaver.getInstance().setFirstTime(true);
                        }

                        // The spinner is stopped before parsing, so it stops even when parsing
                        // then fails.
                        if (isSwiping) {
                            SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
                            swipeContainer.setRefreshing(false);
                            isSwiping = false;
                        }

                        JSONObject jsonObject = new JSONObject(result);
                        editor = sharedPreferences.edit();
                        editor.putString("qualifiedLeadsData", result);
                        editor.commit();
                        Log.e("Result===todayresponse", result);
                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {

                            // An empty page hides the filter and sort rows only when the list is
                            // also empty. A later empty page leaves them visible because earlier
                            // leads remain.
                            if (jsonObject.getJSONArray("allLeads").length() == 0 && TodaysFragmentDataSaver.getInstance().getTodayListData().size() == 0) {
                                filter.setVisibility(View.GONE);
                                sortBy.setVisibility(View.GONE);
                            } else {
                                sortBy.setVisibility(View.VISIBLE);
                            }

                            // For example, totalLeads "15" sets isCompleteLoading and "45" clears
                            // it. A null totalLeads also marks loading complete and, if the list
                            // is empty, sets noData.
                            if (!jsonObject.isNull("totalLeads")) {
                                int totalLeads = Integer.parseInt(jsonObject.getString("totalLeads"));
                                if (totalLeads < LEAD_COUNT_REQUEST) {
                                    isCompleteLoading = true;
                                } else {
                                    isCompleteLoading = false;
                                }
                            } else {
                                isCompleteLoading = true;
                                if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() == 0) {
                                    noData = true;
                                }
                            }

                            if (jsonObject.getJSONArray("allLeads") != null) {
                                JSONArray jsonArray = jsonObject.getJSONArray("allLeads");
                                JSONObject jsonObjecta = jsonObject.getJSONObject("allInfo");

                                // The visible total comes from allInfo.converted. A null or "0"
                                // value leaves both the text and the stored total unchanged.
                                if (!jsonObjecta.isNull("converted") && !jsonObjecta.getString("converted").trim().equalsIgnoreCase("0")) {
                                    totalSize.setText(jsonObjecta.getString("converted"));
                                    TodaysFragmentDataSaver.getInstance().setTotalSizeString(jsonObjecta.getString("converted"));
                                }


                                // Drop the trailing loading placeholder
                                if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() != 0) {
                                    if (TodaysFragmentDataSaver.getInstance().getTodayListData().get(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1) == null) {
                                        TodaysFragmentDataSaver.getInstance().getTodayListData().remove(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1);
                                        // After removal the list size equals the old last index,
                                        // which is the position reported. For example, 21 rows
                                        // ending in null become 20, and position 20 is reported
                                        // removed.
                                        myAdapter.notifyItemRemoved(TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                                    }
                                }

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    CustomerInfo customerInfo = new CustomerInfo();
                                    // getString throws JSONException for any missing field. That
                                    // aborts the rest of the batch in the outer catch, so every
                                    // lead must carry every field read below.
                                    customerInfo.setCustomerID(object.getString("customerID"));
                                    customerInfo.setCustomerName(object.getString("customerName"));
                                    // Each phone is stored as country code, a space, then the
                                    // number; code "91" with number "12345" becomes "91 12345".
                                    String phone1 = object.getString("countryCode1") + " " + object.getString("customerPhone1");
                                    String phone2 = object.getString("countryCode2") + " " + object.getString("customerPhone2");
                                    customerInfo.setCustomerPhone1(phone1);
                                    customerInfo.setCustomerPhone2(phone2);
                                    customerInfo.setCustomerEmail(object.getString("customerEmail"));
                                    customerInfo.setDealDescription(object.getString("dealDescription"));
                                    customerInfo.setCustomerWebsite(object.getString("website"));
                                    customerInfo.setCustomerOrganization(object.getString("customerOrganization"));
                                    customerInfo.setFollowUpDate(object.getString("nextFollowupDateDisplay"));
                                    customerInfo.setFollowupPerson(object.getString("followupPerson"));
                                    customerInfo.setNotes(object.getString("notes"));
                                    customerInfo.setDealSize(object.getString("dealAmount"));
                                    customerInfo.setAddress(object.getString("address"));
                                    customerInfo.setReferredBy(object.getString("referredBy"));
                                    customerInfo.setCompareFollowUpDate(object.getString("nextFollowupDate"));
                                    customerInfo.setFollowUptype(object.getString("followupType"));
                                    customerInfo.setDealStage(object.getString("subStatus"));
                                    customerInfo.setLeadInterest(object.getString("leadInterest"));
                                    customerInfo.setProbabilityOfClosure(object.getString("probabilityPercentage"));
                                    customerInfo.setNewLeadFlag(object.getString("newFlag"));
                                    customerInfo.setLeadSince(object.getString("daysSinceCreation"));
                                    customerInfo.setLastActivity(object.getString("lastActivity"));
                                    customerInfo.setOverdueFlag(object.getString("overDueFlag"));
                                    customerInfo.setCallStatus(object.getString("callStatus"));
                                    // Only leads with a non-empty address add entries to the map
                                    // lists, in the order address, follow-up type, time label,
                                    // name.
                                    if (!"".equalsIgnoreCase(object.getString("address"))) {
                                        TodaysFragmentDataSaver.getInstance().getAddressMaps().add(object.getString("address"));
                                        // A follow-up type that is JSON null, or the literal
                                        // string "null", is stored as an empty string.
                                        if (object.getString("followupType").equalsIgnoreCase("null")) {
                                            TodaysFragmentDataSaver.getInstance().getTypeMaps().add("");
                                        } else {
                                            if (object.isNull("followupType")) {
                                                TodaysFragmentDataSaver.getInstance().getTypeMaps().add("");
                                            } else {
                                                TodaysFragmentDataSaver.getInstance().getTypeMaps().add(object.getString("followupType"));
                                            }
                                        }

                                        try {
                                            String dateStr = object.getString("nextFollowupDateDisplay");
                                            // Splitting "X@Y" on "@" gives "X" and "Y", which are
                                            // stored as "X @ Y". A value without "@" throws at
                                            // parts[1]; the catch prints it, and the loop carries
                                            // on with the next lead.
                                            String[] parts = dateStr.split("@");
                                            String date = parts[0];
                                            String time = parts[1];
                                            TodaysFragmentDataSaver.getInstance().getTimeMaps().add(date + " @ " + time);
                                            TodaysFragmentDataSaver.getInstance().getNameMaps().add(object.getString("customerName"));
                                        } catch (Exception e) {
                                            System.out.println("Exception thrown" + e.getMessage());
                                            e.printStackTrace();
                                        }
                                    }

                                    // A lead is starred only when starred equals "yes", ignoring
                                    // case. Any other value, or null, is false.
                                    if (!object.isNull("starred") && object.getString("starred").equalsIgnoreCase("yes")) {
                                        customerInfo.setStarStatus(true);
                                    } else {
                                        customerInfo.setStarStatus(false);
                                    }

                                    // Null or empty tags and products are stored as empty strings,
                                    // so later readers never see null.
                                    if (!object.isNull("tags") && object.getString("tags").length() > 0) {
                                        customerInfo.setTags(object.getString("tags"));
                                    } else {
                                        customerInfo.setTags("");
                                    }

                                    if (!object.isNull("products") && object.getString("products").length() > 0) {
                                        customerInfo.setProducts(object.getString("products"));
                                    } else {
                                        customerInfo.setProducts("");
                                    }

                                    customerInfo.setFileCount(object.getString("files"));
                                    customerInfo.setEstimates(object.getString("estimates"));
                                    TodaysFragmentDataSaver.getInstance().getTodayListData().add(customerInfo);
                                }

                                // Sorting and the UI refresh happen in sortByPreviousOption's
                                // callback, including clearing isFetchingData and setting the
                                // all-loaded flag.
                                sortByPreviousOption();

                                System.out.println("DATA LOADED : " + TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                            }

                            // Tab counts go to the host activity. It must be a
                            // MainActivityUnqualified, or the cast throws ClassCastException.
                            if (jsonObject.getJSONObject("allInfo") != null) {
                                JSONObject contactsInfo = jsonObject.getJSONObject("allInfo");
                                ((MainActivityUnqualified) getActivity()).updateTabCounts(contactsInfo);
                            }
                        } else {
                            Utils.showToast(getActivity(), jsonObject.getString("statusMessage"));
                            endFailedLoad();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        endFailedLoad();
                    }
                }

            }, params,isFirstLoad);

            // Marks the saved list as unfiltered before the request goes out. From then on,
            // onResume, onLoadMore and refresh choose the unfiltered loaders.
            TodaysFragmentDataSaver.getInstance().setFilteredData(false);

            // Cancels any pending filtered request before this one is sent.
            if (apiSenderFilter != null) {
                apiSenderFilter.cancel(false);
            }

            apiSender.execute(API, "GET");
        } else {
            CookieBar.build(getActivity())
                    .setTitle("You are Offline!!")
                    .setMessage("Please check your internet connection.")
                    .setCookiePosition(CookieBar.BOTTOM) // Cookie will be displayed at the bottom
                    .setAnimationIn(android.R.anim.slide_in_left, android.R.anim.slide_in_left)
                    .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right)
                    .setBackgroundColor(R.color.md_red_700)
                    .setMessageColor(R.color.md_white_1000)
                    .setDuration(10000)
                    .show();

            SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
            swipeContainer.setRefreshing(false);
            endFailedLoad();
        }
        LAST_LOADED_UPTO_FOR_NORMAL += 20;

    }


    /**
     * Reloads unfiltered leads from last_loaded_upto, replacing the list rather than extending it,
     * because the callback clears the shared list and map lists once status is 1. Unlike
     * load10ContactsFromXPosition, it leaves the count unchanged, always passes true to ApiSender,
     * and shows the no-network dialog when offline. Example: after two page loads the counter is
     * 60, so onResume asks for 60 leads from index 0.
     */
    public void loadContactsFromXPosition(int last_loaded_upto) {
        if (Utils.isInternetConnected(getActivity())) {

            boolean isConnected = ConnectivityUtil.isConnectedFast(getActivity());

            if (!isConnected) {
                Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }

            noData = false;

            List<NameValuePair> params = Utils.getDefaultParams();

            Log.e("1", "1");

            params.add(new BasicNameValuePair("consultantID", ""));
            params.add(new BasicNameValuePair("subStatus", ""));
            params.add(new BasicNameValuePair("selectedUserName", ""));
            params.add(new BasicNameValuePair("branchID", ""));
            params.add(new BasicNameValuePair("dealStage", ""));
            params.add(new BasicNameValuePair("minAmount", ""));
            params.add(new BasicNameValuePair("maxAmount", ""));

            params.add(new BasicNameValuePair("count", "" + LAST_LOADED_UPTO_FOR_NORMAL));

            params.add(new BasicNameValuePair("startIndex", Integer.toString(last_loaded_upto)));

            Log.e("todaysrequest", "todaysrequest" + params);

            String API = Config.GetAllConvertedLeads;
            apiSender = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context mContext, Activity mActivity, String result) {
                    try {

                        if (TodaysFragmentDataSaver.getInstance().isFirstTime()) {
                            TodaysFragmentDataSaver.getInstance().setFirstTime(true);
                        }

                        if (isSwiping) {
                            SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
                            swipeContainer.setRefreshing(false);
                            isSwiping = false;
                        }

                        JSONObject jsonObject = new JSONObject(result);
                        editor = sharedPreferences.edit();
                        editor.putString("qualifiedLeadsData", result);
                        editor.commit();

                        Log.e("Result===todayresponse", result);
                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {

                            // Clearing only after a status-1 response keeps the old list on screen
                            // when the request fails or returns an error status.
                            TodaysFragmentDataSaver.getInstance().getTodayListData().clear();
                            TodaysFragmentDataSaver.getInstance().getNameMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getTimeMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getTypeMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getAddressMaps().clear();

                            // Right after the clear above the list is empty, so the filter and
                            // sort rows hide whenever this response has no leads.
                            if (jsonObject.getJSONArray("allLeads").length() == 0 && TodaysFragmentDataSaver.getInstance().getTodayListData().size() == 0) {
                                filter.setVisibility(View.GONE);
                                sortBy.setVisibility(View.GONE);
                            } else {
                                sortBy.setVisibility(View.VISIBLE);
                            }

                            if (!jsonObject.isNull("totalLeads")) {
                                int totalLeads = Integer.parseInt(jsonObject.getString("totalLeads"));
                                if (totalLeads < LEAD_COUNT_REQUEST) {
                                    isCompleteLoading = true;
                                } else {
                                    isCompleteLoading = false;
                                }
                            } else {
                                isCompleteLoading = true;
                                if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() == 0) {
                                    noData = true;
                                }
                            }

                            if (jsonObject.getJSONArray("allLeads") != null) {
                                JSONArray jsonArray = jsonObject.getJSONArray("allLeads");
                                JSONObject jsonObjecta = jsonObject.getJSONObject("allInfo");

                                if (!jsonObjecta.isNull("converted") && !jsonObjecta.getString("converted").trim().equalsIgnoreCase("0")) {
                                    totalSize.setText(jsonObjecta.getString("converted"));
                                    TodaysFragmentDataSaver.getInstance().setTotalSizeString(jsonObjecta.getString("converted"));
                                }


                                // Drop the trailing loading placeholder
                                if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() != 0) {
                                    if (TodaysFragmentDataSaver.getInstance().getTodayListData().get(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1) == null) {
                                        TodaysFragmentDataSaver.getInstance().getTodayListData().remove(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1);
                                        myAdapter.notifyItemRemoved(TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                                    }
                                }

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    CustomerInfo customerInfo = new CustomerInfo();
                                    customerInfo.setCustomerID(object.getString("customerID"));
                                    customerInfo.setCustomerName(object.getString("customerName"));
                                    String phone1 = object.getString("countryCode1") + " " + object.getString("customerPhone1");
                                    String phone2 = object.getString("countryCode2") + " " + object.getString("customerPhone2");
                                    customerInfo.setCustomerPhone1(phone1);
                                    customerInfo.setCustomerPhone2(phone2);
                                    customerInfo.setCustomerEmail(object.getString("customerEmail"));
                                    customerInfo.setDealDescription(object.getString("dealDescription"));
                                    customerInfo.setCustomerWebsite(object.getString("website"));
                                    customerInfo.setCustomerOrganization(object.getString("customerOrganization"));
                                    customerInfo.setFollowUpDate(object.getString("nextFollowupDateDisplay"));
                                    customerInfo.setFollowupPerson(object.getString("followupPerson"));
                                    customerInfo.setNotes(object.getString("notes"));
                                    customerInfo.setDealSize(object.getString("dealAmount"));
                                    customerInfo.setAddress(object.getString("address"));
                                    customerInfo.setReferredBy(object.getString("referredBy"));
                                    customerInfo.setCompareFollowUpDate(object.getString("nextFollowupDate"));
                                    customerInfo.setFollowUptype(object.getString("followupType"));
                                    customerInfo.setDealStage(object.getString("subStatus"));
                                    customerInfo.setLeadInterest(object.getString("leadInterest"));
                                    customerInfo.setProbabilityOfClosure(object.getString("probabilityPercentage"));
                                    customerInfo.setNewLeadFlag(object.getString("newFlag"));
                                    customerInfo.setLeadSince(object.getString("daysSinceCreation"));
                                    customerInfo.setLastActivity(object.getString("lastActivity"));
                                    customerInfo.setOverdueFlag(object.getString("overDueFlag"));
                                    customerInfo.setCallStatus(object.getString("callStatus"));
                                    if (!"".equalsIgnoreCase(object.getString("address"))) {
                                        TodaysFragmentDataSaver.getInstance().getAddressMaps().add(object.getString("address"));
                                        if (object.getString("followupType").equalsIgnoreCase("null")) {
                                            TodaysFragmentDataSaver.getInstance().getTypeMaps().add("");
                                        } else {
                                            if (object.isNull("followupType")) {
                                                TodaysFragmentDataSaver.getInstance().getTypeMaps().add("");
                                            } else {
                                                TodaysFragmentDataSaver.getInstance().getTypeMaps().add(object.getString("followupType"));
                                            }
                                        }

                                        // A nextFollowupDateDisplay without "@" throws at
                                        // parts[1]; the catch prints it, and the loop carries on.
                                        try {
                                            String dateStr = object.getString("nextFollowupDateDisplay");
                                            String[] parts = dateStr.split("@");
                                            String date = parts[0];
                                            String time = parts[1];
                                            TodaysFragmentDataSaver.getInstance().getTimeMaps().add(date + " @ " + time);
                                            TodaysFragmentDataSaver.getInstance().getNameMaps().add(object.getString("customerName"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (!object.isNull("starred") && object.getString("starred").equalsIgnoreCase("yes")) {
                                        customerInfo.setStarStatus(true);
                                    } else {
                                        customerInfo.setStarStatus(false);
                                    }

                                    if (!object.isNull("tags") && object.getString("tags").length() > 0) {
                                        customerInfo.setTags(object.getString("tags"));
                                    } else {
                                        customerInfo.setTags("");
                                    }

                                    if (!object.isNull("products") && object.getString("products").length() > 0) {
                                        customerInfo.setProducts(object.getString("products"));
                                    } else {
                                        customerInfo.setProducts("");
                                    }

                                    customerInfo.setFileCount(object.getString("files"));
                                    customerInfo.setEstimates(object.getString("estimates"));
                                    TodaysFragmentDataSaver.getInstance().getTodayListData().add(customerInfo);
                                }

                                sortByPreviousOption();

                                System.out.println("DATA LOADED : " + TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                            }

                            if (jsonObject.getJSONObject("allInfo") != null) {
                                JSONObject contactsInfo = jsonObject.getJSONObject("allInfo");
                                ((MainActivityUnqualified) getActivity()).updateTabCounts(contactsInfo);
                            }
                        } else {
                            Utils.showToast(getActivity(), jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }, params, true);

            // Marks the list as unfiltered, so later onResume and paging calls use the unfiltered
            // loaders.
            TodaysFragmentDataSaver.getInstance().setFilteredData(false);

            if (apiSenderFilter != null) {
                apiSenderFilter.cancel(false);
            }

            apiSender.execute(API, "GET");
        } else {
            Utils.showNonetworkDialog(getActivity());
        }

    }


    /**
     * Filtered counterpart of load10ContactsFromXPosition. It sends the selected person key,
     * outlet ID, stage key and amount bounds held in the shared saver, appends the page, and
     * advances the filter counter by 20. It does not cache the response in preferences, and it
     * does not set file counts or estimates on the leads.
     */
    public void load10ContactsFromFilterFromXPosition(int last_loaded_upto) {
        if (Utils.isInternetConnected(getActivity())) {
            boolean isConnected = ConnectivityUtil.isConnectedFast(getActivity());

            if (!isConnected) {
                Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }

            noData = false;

            List<NameValuePair> params = Utils.getDefaultParams();

            // getSelectedPersonKey also saves the user field text as the selected value, so
            // calling it here updates the saver as well as supplying the key.
            if ("".equalsIgnoreCase(getSelectedPersonKey())) {
                params.add(new BasicNameValuePair("selectedUserName", ""));
            } else {
                params.add(new BasicNameValuePair("selectedUserName", getSelectedPersonKey()));
            }

            params.add(new BasicNameValuePair("branchID", TodaysFragmentDataSaver.getInstance().getFinalOutletId()));

            if ("".equalsIgnoreCase(getSelectedDealStageKey())) {
                params.add(new BasicNameValuePair("dealStage", ""));
            } else {
                params.add(new BasicNameValuePair("dealStage", getSelectedDealStageKey()));
            }

            // The amounts are the last values the dialog stored. -1 means unset until
            // getFilterDialog replaces it with a server bound.
            params.add(new BasicNameValuePair("minAmount", "" + TodaysFragmentDataSaver.getInstance().getFinalMinValue()));
            params.add(new BasicNameValuePair("maxAmount", "" + TodaysFragmentDataSaver.getInstance().getFinalMaxValue()));

            params.add(new BasicNameValuePair("count", "" + LAST_LOADED_UPTO_FOR_FILTER));

            params.add(new BasicNameValuePair("startIndex", Integer.toString(last_loaded_upto)));

            // isFirstLoad is true after Apply or reset, because both empty the shared list before
            // calling this.
            boolean isFirstLoad = false;
            if(TodaysFragmentDataSaver.getInstance().getTodayListData().size() == 0){
                isFirstLoad = true;
            }

            String API = Config.GetAllConvertedLeads;

            apiSenderFilter = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context mContext, Activity mActivity, String result) {
                    try {

                        if (TodaysFragmentDataSaver.getInstance().isFirstTime()) {
                            TodaysFragmentDataSaver.getInstance().setFirstTime(true);
                        }

                        if (isSwiping) {
                            SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
                            swipeContainer.setRefreshing(false);
                            isSwiping = false;
                        }

                        JSONObject jsonObject = new JSONObject(result);

                        Log.e("totalLeads", result);
                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {

                            int resultsCount = jsonObject.getJSONArray("allLeads").length();

                            if (!jsonObject.isNull("totalLeads")) {
                                int totalLeads = Integer.parseInt(jsonObject.getString("totalLeads"));
                                if (totalLeads < LEAD_COUNT_REQUEST) {
                                    isCompleteLoading = true;
                                } else {
                                    isCompleteLoading = false;
                                }
                            } else {
                                isCompleteLoading = true;
                                if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() == 0) {
                                    noData = true;
                                }
                            }

                            if (jsonObject.getJSONArray("allLeads") != null) {
                                JSONArray jsonArray = jsonObject.getJSONArray("allLeads");
                                JSONObject jsonObjecta = jsonObject.getJSONObject("allInfo");

                                if (!jsonObjecta.isNull("converted") && !jsonObjecta.getString("converted").trim().equalsIgnoreCase("0")) {
                                    totalSize.setText(jsonObjecta.getString("converted"));
                                    TodaysFragmentDataSaver.getInstance().setTotalSizeString(jsonObjecta.getString("converted"));
                                }

                                // Drop the trailing loading placeholder
                                if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() != 0) {
                                    if (TodaysFragmentDataSaver.getInstance().getTodayListData().get(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1) == null) {
                                        TodaysFragmentDataSaver.getInstance().getTodayListData().remove(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1);
                                        myAdapter.notifyItemRemoved(TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                                    }
                                }

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    CustomerInfo customerInfo = new CustomerInfo();
                                    customerInfo.setCustomerID(object.getString("customerID"));
                                    customerInfo.setCustomerName(object.getString("customerName"));
                                    String phone1 = object.getString("countryCode1") + " " + object.getString("customerPhone1");
                                    String phone2 = object.getString("countryCode2") + " " + object.getString("customerPhone2");
                                    customerInfo.setCustomerPhone1(phone1);
                                    customerInfo.setCustomerPhone2(phone2);
                                    customerInfo.setCustomerEmail(object.getString("customerEmail"));
                                    customerInfo.setDealDescription(object.getString("dealDescription"));
                                    customerInfo.setCustomerWebsite(object.getString("website"));
                                    customerInfo.setCustomerOrganization(object.getString("customerOrganization"));
                                    customerInfo.setFollowUpDate(object.getString("nextFollowupDateDisplay"));
                                    customerInfo.setFollowupPerson(object.getString("followupPerson"));
                                    customerInfo.setNotes(object.getString("notes"));
                                    customerInfo.setDealSize(object.getString("dealAmount"));
                                    customerInfo.setAddress(object.getString("address"));
                                    customerInfo.setReferredBy(object.getString("referredBy"));
                                    customerInfo.setCompareFollowUpDate(object.getString("nextFollowupDate"));
                                    customerInfo.setFollowUptype(object.getString("followupType"));
                                    customerInfo.setDealStage(object.getString("subStatus"));
                                    customerInfo.setLeadInterest(object.getString("leadInterest"));
                                    customerInfo.setProbabilityOfClosure(object.getString("probabilityPercentage"));
                                    customerInfo.setNewLeadFlag(object.getString("newFlag"));
                                    customerInfo.setLeadSince(object.getString("daysSinceCreation"));
                                    customerInfo.setLastActivity(object.getString("lastActivity"));
                                    customerInfo.setOverdueFlag(object.getString("overDueFlag"));
                                    customerInfo.setCallStatus(object.getString("callStatus"));
                                    if (!"".equalsIgnoreCase(object.getString("address"))) {
                                        TodaysFragmentDataSaver.getInstance().getAddressMaps().add(object.getString("address"));
                                        if (object.getString("followupType").equalsIgnoreCase("null")) {
                                            TodaysFragmentDataSaver.getInstance().getTypeMaps().add("");
                                        } else {
                                            if (object.isNull("followupType")) {
                                                TodaysFragmentDataSaver.getInstance().getTypeMaps().add("");
                                            } else {
                                                TodaysFragmentDataSaver.getInstance().getTypeMaps().add(object.getString("followupType"));
                                            }
                                        }
                                        try {
                                            String dateStr = object.getString("nextFollowupDateDisplay");
                                            String[] parts = dateStr.split("@");
                                            String date = parts[0];
                                            String time = parts[1];
                                            // Filtered loads store only the part after "@" in
                                            // timeMaps; "X@Y" gives "Y", whereas unfiltered loads
                                            // store "X @ Y".
                                            TodaysFragmentDataSaver.getInstance().getTimeMaps().add(time);
                                            TodaysFragmentDataSaver.getInstance().getNameMaps().add(object.getString("customerName"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (!object.isNull("starred") && object.getString("starred").equalsIgnoreCase("yes")) {
                                        customerInfo.setStarStatus(true);
                                    } else {
                                        customerInfo.setStarStatus(false);
                                    }

                                    if (!object.isNull("tags") && object.getString("tags").length() > 0) {
                                        customerInfo.setTags(object.getString("tags"));
                                    } else {
                                        customerInfo.setTags("");
                                    }

                                    if (!object.isNull("products") && object.getString("products").length() > 0) {
                                        customerInfo.setProducts(object.getString("products"));
                                    } else {
                                        customerInfo.setProducts("");
                                    }

                                    TodaysFragmentDataSaver.getInstance().getTodayListData().add(customerInfo);
                                }

                                sortByPreviousOption();

                                System.out.println("DATA LOADED : " + TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                            }

                            if (jsonObject.getJSONObject("allInfo") != null) {
                                JSONObject contactsInfo = jsonObject.getJSONObject("allInfo");
                                ((MainActivityUnqualified) getActivity()).updateTabCounts(contactsInfo);
                            }
                        } else {
                            Utils.showToast(getActivity(), jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, params, isFirstLoad);

            // Marks the list as filtered. onResume, onLoadMore, refresh and the reset snackbar
            // then treat it as filtered.
            TodaysFragmentDataSaver.getInstance().setFilteredData(true);

            // Cancels any pending unfiltered request before this one is sent.
            if (apiSender != null) {
                apiSender.cancel(false);
            }

            apiSenderFilter.execute(API, "GET");
        } else {
            Utils.showNonetworkDialog(getActivity());
        }
        LAST_LOADED_UPTO_FOR_FILTER += 20;
    }

    /**
     * Filtered reload that replaces the list on success; onResume calls it when a filter is
     * active. It sends the current filter counter without advancing it, so the reload covers as
     * many leads as paging has reached.
     */
    public void loadContactsFromFilterFromXPosition(int last_loaded_upto) {
        if (Utils.isInternetConnected(getActivity())) {
            boolean isConnected = ConnectivityUtil.isConnectedFast(getActivity());

            if (!isConnected) {
                Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }

            noData = false;

            List<NameValuePair> params = Utils.getDefaultParams();

            if ("".equalsIgnoreCase(getSelectedPersonKey())) {
                params.add(new BasicNameValuePair("selectedUserName", ""));
            } else {
                params.add(new BasicNameValuePair("selectedUserName", getSelectedPersonKey()));
            }

            params.add(new BasicNameValuePair("branchID", TodaysFragmentDataSaver.getInstance().getFinalOutletId()));

            if ("".equalsIgnoreCase(getSelectedDealStageKey())) {
                params.add(new BasicNameValuePair("dealStage", ""));
            } else {
                params.add(new BasicNameValuePair("dealStage", getSelectedDealStageKey()));
            }

            params.add(new BasicNameValuePair("minAmount", "" + TodaysFragmentDataSaver.getInstance().getFinalMinValue()));
            params.add(new BasicNameValuePair("maxAmount", "" + TodaysFragmentDataSaver.getInstance().getFinalMaxValue()));

            params.add(new BasicNameValuePair("count", "" + LAST_LOADED_UPTO_FOR_FILTER));

            params.add(new BasicNameValuePair("startIndex", Integer.toString(last_loaded_upto)));

            String API = Config.GetAllConvertedLeads;

            apiSenderFilter = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context mContext, Activity mActivity, String result) {
                    try {

                        if (TodaysFragmentDataSaver.getInstance().isFirstTime()) {
                            TodaysFragmentDataSaver.getInstance().setFirstTime(true);
                        }

                        if (isSwiping) {
                            SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
                            swipeContainer.setRefreshing(false);
                            isSwiping = false;
                        }

                        JSONObject jsonObject = new JSONObject(result);

                        Log.e("totalLeads", result);
                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {

                            // The clear happens only on status 1, so an error response leaves the
                            // filtered list as it was.
                            TodaysFragmentDataSaver.getInstance().getTodayListData().clear();
                            TodaysFragmentDataSaver.getInstance().getNameMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getTimeMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getTypeMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getAddressMaps().clear();

                            if (!jsonObject.isNull("totalLeads")) {
                                int totalLeads = Integer.parseInt(jsonObject.getString("totalLeads"));
                                if (totalLeads < LEAD_COUNT_REQUEST) {
                                    isCompleteLoading = true;
                                } else {
                                    isCompleteLoading = false;
                                }
                            } else {
                                isCompleteLoading = true;
                                if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() == 0) {
                                    noData = true;
                                }
                            }

                            if (jsonObject.getJSONArray("allLeads") != null) {
                                JSONArray jsonArray = jsonObject.getJSONArray("allLeads");
                                JSONObject jsonObjecta = jsonObject.getJSONObject("allInfo");

                                if (!jsonObjecta.isNull("converted") && !jsonObjecta.getString("converted").trim().equalsIgnoreCase("0")) {
                                    totalSize.setText(jsonObjecta.getString("converted"));
                                    TodaysFragmentDataSaver.getInstance().setTotalSizeString(jsonObjecta.getString("converted"));
                                }

                                // Drop the trailing loading placeholder
                                if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() != 0) {
                                    if (TodaysFragmentDataSaver.getInstance().getTodayListData().get(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1) == null) {
                                        TodaysFragmentDataSaver.getInstance().getTodayListData().remove(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1);
                                        myAdapter.notifyItemRemoved(TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                                    }
                                }

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    CustomerInfo customerInfo = new CustomerInfo();
                                    customerInfo.setCustomerID(object.getString("customerID"));
                                    customerInfo.setCustomerName(object.getString("customerName"));
                                    String phone1 = object.getString("countryCode1") + " " + object.getString("customerPhone1");
                                    String phone2 = object.getString("countryCode2") + " " + object.getString("customerPhone2");
                                    customerInfo.setCustomerPhone1(phone1);
                                    customerInfo.setCustomerPhone2(phone2);
                                    customerInfo.setCustomerEmail(object.getString("customerEmail"));
                                    customerInfo.setDealDescription(object.getString("dealDescription"));
                                    customerInfo.setCustomerWebsite(object.getString("website"));
                                    customerInfo.setCustomerOrganization(object.getString("customerOrganization"));
                                    customerInfo.setFollowUpDate(object.getString("nextFollowupDateDisplay"));
                                    customerInfo.setFollowupPerson(object.getString("followupPerson"));
                                    customerInfo.setNotes(object.getString("notes"));
                                    customerInfo.setDealSize(object.getString("dealAmount"));
                                    customerInfo.setAddress(object.getString("address"));
                                    customerInfo.setReferredBy(object.getString("referredBy"));
                                    customerInfo.setCompareFollowUpDate(object.getString("nextFollowupDate"));
                                    customerInfo.setFollowUptype(object.getString("followupType"));
                                    customerInfo.setDealStage(object.getString("subStatus"));
                                    customerInfo.setLeadInterest(object.getString("leadInterest"));
                                    customerInfo.setProbabilityOfClosure(object.getString("probabilityPercentage"));
                                    customerInfo.setNewLeadFlag(object.getString("newFlag"));
                                    customerInfo.setLeadSince(object.getString("daysSinceCreation"));
                                    customerInfo.setLastActivity(object.getString("lastActivity"));
                                    customerInfo.setOverdueFlag(object.getString("overDueFlag"));
                                    customerInfo.setCallStatus(object.getString("callStatus"));
                                    if (!"".equalsIgnoreCase(object.getString("address"))) {
                                        TodaysFragmentDataSaver.getInstance().getAddressMaps().add(object.getString("address"));
                                        // Here only JSON null becomes an empty type; the literal
                                        // string "null" is stored as it is.
                                        if (object.isNull("followupType")) {
                                            TodaysFragmentDataSaver.getInstance().getTypeMaps().add("");
                                        } else {
                                            TodaysFragmentDataSaver.getInstance().getTypeMaps().add(object.getString("followupType"));
                                        }
                                        try {
                                            String dateStr = object.getString("nextFollowupDateDisplay");
                                            String[] parts = dateStr.split("@");
                                            String date = parts[0];
                                            String time = parts[1];
                                            TodaysFragmentDataSaver.getInstance().getTimeMaps().add(time);
                                            TodaysFragmentDataSaver.getInstance().getNameMaps().add(object.getString("customerName"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (!object.isNull("starred") && object.getString("starred").equalsIgnoreCase("yes")) {
                                        customerInfo.setStarStatus(true);
                                    } else {
                                        customerInfo.setStarStatus(false);
                                    }

                                    if (!object.isNull("tags") && object.getString("tags").length() > 0) {
                                        customerInfo.setTags(object.getString("tags"));
                                    } else {
                                        customerInfo.setTags("");
                                    }

                                    if (!object.isNull("products") && object.getString("products").length() > 0) {
                                        customerInfo.setProducts(object.getString("products"));
                                    } else {
                                        customerInfo.setProducts("");
                                    }


                                    TodaysFragmentDataSaver.getInstance().getTodayListData().add(customerInfo);
                                }

                                sortByPreviousOption();

                                System.out.println("DATA LOADED : " + TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                            }

                            if (jsonObject.getJSONObject("allInfo") != null) {
                                JSONObject contactsInfo = jsonObject.getJSONObject("allInfo");
                                ((MainActivityUnqualified) getActivity()).updateTabCounts(contactsInfo);
                            }
                        } else {
                            Utils.showToast(getActivity(), jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, params, true);

            TodaysFragmentDataSaver.getInstance().setFilteredData(true);

            if (apiSender != null) {
                apiSender.cancel(false);
            }

            apiSenderFilter.execute(API, "GET");
        } else {
            Utils.showNonetworkDialog(getActivity());
        }
    }

    /**
     * Builds the filter dialog: branch, user and stage pickers, an amount range bar mirrored by
     * two number fields, and Apply and Cancel buttons. Selections are written to the shared saver
     * as the user makes them, and Apply starts a filtered reload from index 0. It requires
     * minimumValueGot and maximumValueGot to hold integers, as loadFilterData leaves them.
     */
    public void getFilterDialog(final String privilageId) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.choose_filter);

        Button doFilter = (Button) dialog.findViewById(R.id.doFilter);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);

        branchName = (EditText) dialog.findViewById(R.id.branchName);
        // A tag of -1 means no branch has been picked yet. showBranchNames replaces it with the
        // picked index.
        branchName.setTag(-1);

        userName = (EditText) dialog.findViewById(R.id.userName);

        EditText dealAmountRange = (EditText) dialog.findViewById(R.id.dealAmountRange);


        dealStage = (EditText) dialog.findViewById(R.id.dealStage);

        ImageView imageView = (ImageView) dialog.findViewById(R.id.imgdissmiss);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // initiate the dealamount values
        final RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>( getActivity());

        // An empty or non-integer bound counts as 0.
        final int mini = minimumValueGot.matches("\\d+") ? Integer.parseInt(minimumValueGot) : 0;
        final int maxi = maximumValueGot.matches("\\d+") ? Integer.parseInt(maximumValueGot) : 0;


        final EditText minEditText = (EditText) dialog.findViewById(R.id.minEditText);
        final EditText maxEditText = (EditText) dialog.findViewById(R.id.maxEditText);

        // Digits only, with no sign and no decimal point, so the watchers parse an unsigned
        // number. Input longer than the int range still makes parseInt throw.
        minEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        maxEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        minEditText.setKeyListener(DigitsKeyListener.getInstance(false, false));
        maxEditText.setKeyListener(DigitsKeyListener.getInstance(false, false));

        minEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is ignored, so clearing the field keeps the last stored minimum. A
                // typed minimum is accepted only if it is below the server maximum. With bounds
                // 100–5000, typing 6000 changes nothing, and typing 300 moves the thumb and stores
                // 300. Every keystroke is checked, so typing "45" stores 4 and then 45.
                if(minEditText.getText().length() == 0){
                    return;
                }
                int minValue = Integer.parseInt(minEditText.getText().toString().trim());
                if(minValue < maxi){
                    seekBar.setSelectedMinValue(minValue);
                    TodaysFragmentDataSaver.getInstance().setFinalMinValue(minValue);
                }

            }
        });

        maxEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(maxEditText.getText().length() == 0){
                    return;
                }

                int maxvalue = Integer.parseInt(maxEditText.getText().toString().trim());
                // Same rule for the maximum: a typed value is accepted only if it is above the
                // server minimum. Example: with bounds 100–5000, typing 50 is ignored.
                if(maxvalue > mini){
                    seekBar.setSelectedMaxValue(maxvalue);
                    TodaysFragmentDataSaver.getInstance().setFinalMaxValue(maxvalue);
                }
            }
        });


        // The text fields are refilled from the saved selection only when the current list is
        // filtered.
        if (TodaysFragmentDataSaver.getInstance().isFilteredData()) {
            if(TodaysFragmentDataSaver.getInstance().getSelectedPersonValue().length() != 0){
                userName.setText(TodaysFragmentDataSaver.getInstance().getSelectedPersonValue());
            }

            if(TodaysFragmentDataSaver.getInstance().getSelectedDealStageValue().length() != 0){
                dealStage.setText(TodaysFragmentDataSaver.getInstance().getSelectedDealStageValue());
            }

            if(TodaysFragmentDataSaver.getInstance().getFinalOutletName().length() != 0){
                branchName.setText(TodaysFragmentDataSaver.getInstance().getFinalOutletName());
            }
        }

        // Privilege ID "2" hides the branch picker, and "3" hides both the branch and user
        // pickers. Any other ID shows both.
        if (privilageId.equalsIgnoreCase("2")) {
            branchName.setVisibility(View.GONE);
        } else if (privilageId.equalsIgnoreCase("3")){
            branchName.setVisibility(View.GONE);
            userName.setVisibility(View.GONE);
        }

        try {

            // -1 marks an unset bound. It is replaced with the server bound, so requests made
            // after the dialog has opened never send -1.
            if(TodaysFragmentDataSaver.getInstance().getFinalMinValue() == -1){
                TodaysFragmentDataSaver.getInstance().setFinalMinValue(mini);
            }
            if(TodaysFragmentDataSaver.getInstance().getFinalMaxValue() == -1){
                TodaysFragmentDataSaver.getInstance().setFinalMaxValue(maxi);
            }

            // When both bounds are equal, the bar spans from 100 up to that value instead. For
            // example, a minimum and maximum of 5000 give a 100–5000 range with 100 selected by
            // default.
            if (mini == maxi) {
                seekBar.setRangeValues(100, maxi);
                seekBar.setSelectedMinValue(100);
                seekBar.setSelectedMaxValue(maxi);


                // Saved bounds are restored only for a filtered list. Otherwise the defaults are
                // shown, although the saved bounds remain in the saver until the user changes
                // them.
                if(TodaysFragmentDataSaver.getInstance().getFinalMinValue() != -1 && TodaysFragmentDataSaver.getInstance().isFilteredData()){
                    seekBar.setSelectedMinValue(TodaysFragmentDataSaver.getInstance().getFinalMinValue());
                    minEditText.setText(TodaysFragmentDataSaver.getInstance().getFinalMinValue()+"");
                }else{
                    seekBar.setSelectedMinValue(100);
                    minEditText.setText("100");
                }
                if(TodaysFragmentDataSaver.getInstance().getFinalMaxValue() != -1 && TodaysFragmentDataSaver.getInstance().isFilteredData()){
                    seekBar.setSelectedMaxValue(TodaysFragmentDataSaver.getInstance().getFinalMaxValue());
                    maxEditText.setText(TodaysFragmentDataSaver.getInstance().getFinalMaxValue()+"");
                }else{
                    seekBar.setSelectedMaxValue(maxi);
                    maxEditText.setText(maxi+"");
                }

            } else {
                seekBar.setRangeValues(mini, maxi);

                if(TodaysFragmentDataSaver.getInstance().getFinalMinValue() != -1 && TodaysFragmentDataSaver.getInstance().isFilteredData()){
                    seekBar.setSelectedMinValue(TodaysFragmentDataSaver.getInstance().getFinalMinValue());
                    minEditText.setText(TodaysFragmentDataSaver.getInstance().getFinalMinValue()+"");
                }else{
                    seekBar.setSelectedMinValue(mini);
                    minEditText.setText(mini+"");
                }
                if(TodaysFragmentDataSaver.getInstance().getFinalMaxValue() != -1 && TodaysFragmentDataSaver.getInstance().isFilteredData()){
                    seekBar.setSelectedMaxValue(TodaysFragmentDataSaver.getInstance().getFinalMaxValue());
                    maxEditText.setText(TodaysFragmentDataSaver.getInstance().getFinalMaxValue()+"");
                }else{
                    seekBar.setSelectedMaxValue(maxi);
                    maxEditText.setText(maxi+"");
                }
            }

            seekBar.setTextAboveThumbsColor(getResources().getColor(R.color.black));

            // add RangeSeekBar to pre-defined layout
            FrameLayout layout = (FrameLayout) dialog.findViewById(R.id.seekbar_placeholder);
            // The bar is created in code and added to the placeholder frame from the dialog
            // layout; the frame must exist in choose_filter.
            layout.addView(seekBar);


            // handle changed range values
            seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

                    // Dragging stores both bounds and writes them into the text fields. That fires
                    // the text watchers with the same numbers.
                    TodaysFragmentDataSaver.getInstance().setFinalMinValue(minValue);
                    TodaysFragmentDataSaver.getInstance().setFinalMaxValue(maxValue);

                    minEditText.setText(minValue+"");
                    maxEditText.setText(maxValue+"");
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel clears every filter selection, then calls loadFilterData. On success that
                // opens a fresh dialog with new metadata and the reset values; the list itself is
                // not reloaded here.
                TodaysFragmentDataSaver.getInstance().resetFilter();
                allContactsRecyclerView.setAdapter(myAdapter);

                dialog.dismiss();

                loadFilterData();
            }
        });

        // Branch, user and stage fields act as buttons that open pickers writing back into those
        // fields.
        branchName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBranchNames();
            }
        });


        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buildFollowUpPersons();
            }
        });

        dealAmountRange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        dealStage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDealStages();
            }
        });

        doFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Apply empties the shared list and the map lists, and resets the completion
                // state. It blocks paging through isFetchingData until the first filtered page
                // returns.
                allContactsRecyclerView.setVisibility(View.VISIBLE);
                isCompleteLoading = false;
                totalSize.setText("");
                currentLeadCount.setText("");
                TodaysFragmentDataSaver.getInstance().getTodayListData().clear();
                TodaysFragmentDataSaver.getInstance().getNameMaps().clear();
                TodaysFragmentDataSaver.getInstance().getTimeMaps().clear();
                TodaysFragmentDataSaver.getInstance().getTypeMaps().clear();
                TodaysFragmentDataSaver.getInstance().getAddressMaps().clear();
                TodaysFragmentDataSaver.getInstance().setAllDataLoaded(false);
                allContactsRecyclerView.setAdapter(myAdapter);
                myAdapter.notifyDataSetChanged();

                isFetchingData = true;

                // Starting at index 0 with an empty list makes the loader pass isFirstLoad as
                // true.
                load10ContactsFromFilterFromXPosition(0);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Offers the stage names from dealStageResults in a picker that writes into the dealStage
     * field. It does nothing when the array is missing or empty.
     */
    public void showDealStages() {
        try {
            if (dealStageResults != null) {
                if (dealStageResults.length() > 0) {
                    String[] dealStages = new String[dealStageResults.length()];
                    for (int i = 0; i < dealStageResults.length(); i++) {
                        JSONObject object = dealStageResults.getJSONObject(i);
                        dealStages[i] = object.getString("subStageName");
                    }
                    Utils.buildSpinnerWithDialog(getActivity(), dealStages, "Choose a Deal Stage", dealStage);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the stage key for a request. If the dialog field does not exist yet, it returns the
     * stored key when there is one. Otherwise it saves the field text as the selected value and
     * searches the name list, trimmed and ignoring case, returning and storing the key at the
     * matching index. Example: names [Won, Lost] and keys [W, L] with text " lost " give L. With
     * no match it returns an empty string and leaves the stored key unchanged.
     */
    public String getSelectedDealStageKey() {
        if (TodaysFragmentDataSaver.getInstance().getSelectedDealStageKey().length() != 0 && dealStage == null) {
            return TodaysFragmentDataSaver.getInstance().getSelectedDealStageKey();
        }
        String status = "";
        if (dealStage != null) {
            TodaysFragmentDataSaver.getInstance().setSelectedDealStageValue(dealStage.getText().toString());
            if (TodaysFragmentDataSaver.getInstance().getDealStageNameArray().size() > 0) {
                for (int i = 0; i < TodaysFragmentDataSaver.getInstance().getDealStageNameArray().size(); i++) {
                    System.out.println(TodaysFragmentDataSaver.getInstance().getDealStageNameArray().get(i).trim() + " == " + dealStage.getText().toString().trim() + " dealStage : " + TodaysFragmentDataSaver.getInstance().getDealStageNameArray().get(i).toString().trim().equalsIgnoreCase(dealStage.getText().toString().trim()));
                    if (TodaysFragmentDataSaver.getInstance().getDealStageNameArray().get(i).trim().equalsIgnoreCase(dealStage.getText().toString().trim())) {
                        System.out.println("MATCHED : " + TodaysFragmentDataSaver.getInstance().getDealStageNameArray().get(i) + " == " + dealStage.getText().toString().trim());
                        status = TodaysFragmentDataSaver.getInstance().getDealStageKeyArray().get(i);
                        TodaysFragmentDataSaver.getInstance().setSelectedDealStageKey(status);
                        break;
                    }
                }
            }
        }
        return status;
    }


    /**
     * Reloads the persons name and key arrays for one branch from GetFollowUpPersons. Both arrays
     * are cleared and refilled together, keeping them index-aligned. When offline it does nothing.
     */
    public void loadFollowUpPersons(String outletID) {
        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("branchID", outletID));
            ApiSender apiSender = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context mContext, Activity mActivity, String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {

                            TodaysFragmentDataSaver.getInstance().getPersonsNameArray().clear();
                            TodaysFragmentDataSaver.getInstance().getPersonsKeyArray().clear();
                            if (jsonObject.getJSONArray("followupPersons") != null) {
                                personsList = jsonObject.getJSONArray("followupPersons");

                                JSONArray jsonArray = jsonObject.getJSONArray("followupPersons");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    TodaysFragmentDataSaver.getInstance().getPersonsNameArray().add(object.getString("userDisplayName"));
                                    TodaysFragmentDataSaver.getInstance().getPersonsKeyArray().add(object.getString("followUpPerson"));
                                }
                            }
                        } else {
                            Utils.showToast(mContext, jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, params);
            apiSender.execute(Config.GetFollowUpPersons, "GET");
        }
    }

    /**
     * Same lookup as getSelectedDealStageKey, applied to the user field and the persons arrays. It
     * returns the stored key only while the dialog field does not exist.
     */
    public String getSelectedPersonKey() {
        if (TodaysFragmentDataSaver.getInstance().getSelectedPersonKey().length() != 0 && userName == null) {
            return TodaysFragmentDataSaver.getInstance().getSelectedPersonKey();
        } else {
            String status = "";
            if (userName != null) {
                TodaysFragmentDataSaver.getInstance().setSelectedPersonValue(userName.getText().toString());
                if (TodaysFragmentDataSaver.getInstance().getPersonsNameArray().size() > 0) {
                    for (int i = 0; i < TodaysFragmentDataSaver.getInstance().getPersonsNameArray().size(); i++) {
                        System.out.println(TodaysFragmentDataSaver.getInstance().getPersonsNameArray().get(i).trim() + " == " + userName.getText().toString().trim() + " status : " + TodaysFragmentDataSaver.getInstance().getPersonsNameArray().get(i).toString().trim().equalsIgnoreCase(userName.getText().toString().trim()));
                        if (TodaysFragmentDataSaver.getInstance().getPersonsNameArray().get(i).trim().equalsIgnoreCase(userName.getText().toString().trim())) {
                            System.out.println("MATCHED : " + TodaysFragmentDataSaver.getInstance().getPersonsNameArray().get(i) + " == " + userName.getText().toString().trim());
                            status = TodaysFragmentDataSaver.getInstance().getPersonsKeyArray().get(i);
                            TodaysFragmentDataSaver.getInstance().setSelectedPersonKey(status);
                            break;
                        }
                    }
                }
            }
            return status;
        }
    }

    /**
     * Copies the current person names into an array for the picker that writes into userName. When
     * no persons are loaded, it passes an empty array.
     */
    public void buildFollowUpPersons() {
        String[] itemsList = null;
        itemsList = new String[TodaysFragmentDataSaver.getInstance().getPersonsNameArray().size()];
        itemsList = TodaysFragmentDataSaver.getInstance().getPersonsNameArray().toArray(itemsList);
        Utils.buildSpinnerWithDialog(getActivity(), itemsList, "Choose a User", userName);
    }

    /**
     * Lists outlet names. Picking one shows it and stores the outlet name and ID in the saver. It
     * also clears the user field and reloads that branch's persons, so a user chosen earlier for
     * another branch is dropped.
     */
    public void showBranchNames() {
        try {
            if (outletResults != null) {
                if (outletResults.length() > 0) {
                    final String[] branches = new String[outletResults.length()];
                    for (int i = 0; i < outletResults.length(); i++) {
                        JSONObject object = outletResults.getJSONObject(i);
                        branches[i] = object.getString("outletName");
                    }
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle("Choose a Branch");
                    alertDialog.setItems(branches, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            branchName.setText(branches[which]);
                            TodaysFragmentDataSaver.getInstance().setFinalOutletName(branches[which]);
                            // The tag carries the picked index, so the outlet ID is read from the
                            // same position in outletResults.
                            branchName.setTag(which);
                            try {
                                String branchID = outletResults.getJSONObject(Integer.parseInt(branchName.getTag().toString())).getString("outletID");
                                QualifiedLeadsFragment.this.branchID = branchID;

                                TodaysFragmentDataSaver.getInstance().setFinalOutletId(branchID);

                                userName.setText("");
                                loadFollowUpPersons(branchID);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    });

                    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialogObj = alertDialog.create();

                    // Show the Alert Dialog box
                    ListView lv = alertDialogObj.getListView();
                    lv.setDivider(new ColorDrawable(Color.GRAY));
                    lv.setDividerHeight(1);
                    alertDialogObj.show();

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With an empty list the sort row only shows a toast. Otherwise it opens the shared sort
     * dialog on the saved list.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.sortBy){
            if(TodaysFragmentDataSaver.getInstance().getTodayListData().size() == 0){
                Toast.makeText(getActivity(),"No Data to Sort..",Toast.LENGTH_SHORT).show();
            }else{
                // The callback ignores sortedResult and only redraws the shared list, so any new
                // order must come from changes made to that list in place.
                Utils.getInstance().showSortDialog(getActivity(), null, new UtilsCallback() {
                    @Override
                    public void sortCallback(ArrayList<CustomerInfo> sortedResult) {
                        myAdapter.notifyDataSetChanged();
                        System.out.println("Data sorted...!");
                    }
                }, TodaysFragmentDataSaver.getInstance().getTodayListData(), Config.TodaySortIndex);
            }
        }
    }

    /**
     * Re-applies the stored sort index after each load. Its callback then ends the fetch, redraws,
     * tells the adapter that loading finished, and updates "Showing X of Y". When
     * isCompleteLoading is set, it marks all data loaded and shows either a completion toast or,
     * when noData is true, hides the list and count.
     */
    public void sortByPreviousOption(){

        int sort_value = -1;
        // A missing index leaves -1. A stored value that is not an integer makes parseInt throw.
        if(null != SessionManager.getFromSession(Config.TodaySortIndex)){
            sort_value = Integer.parseInt(SessionManager.getFromSession(Config.TodaySortIndex));
        }

        Utils.getInstance().sortCustomerListByCategory(getActivity(), new UtilsCallback() {
            @Override
            public void sortCallback(ArrayList<CustomerInfo> sortedResult) {
                isFetchingData = false;

                myAdapter.notifyDataSetChanged();
                myAdapter.setLoaded();
                // The count line is left unchanged when the list is empty.
                if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() != 0) {
                    currentLeadCount.setText("Showing " + TodaysFragmentDataSaver.getInstance().getTodayListData().size() + " of " + TodaysFragmentDataSaver.getInstance().getTotalSizeString());
                }
                if (isCompleteLoading) {

                    TodaysFragmentDataSaver.getInstance().setAllDataLoaded(true);
                    if (!noData) {

                        Toast.makeText(getActivity().getApplicationContext(), "Data Loading Completed!!", Toast.LENGTH_SHORT).show();
                    } else {

                        allContactsRecyclerView.setVisibility(View.GONE);
                        currentLeadCount.setVisibility(View.GONE);
                        Toast.makeText(getActivity().getApplicationContext(), "No Qualified leads found ", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, TodaysFragmentDataSaver.getInstance().getTodayListData(), sort_value);
    }

    /**
     * Ends a failed page load: removes a trailing loading placeholder and lets onLoadMore run
     * again.
     */
    private void endFailedLoad() {
        isFetchingData = false;
        if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() != 0) {
            if (TodaysFragmentDataSaver.getInstance().getTodayListData().get(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1) == null) {
                TodaysFragmentDataSaver.getInstance().getTodayListData().remove(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1);
                myAdapter.notifyItemRemoved(TodaysFragmentDataSaver.getInstance().getTodayListData().size());
            }
        }
        myAdapter.setLoaded();
    }

    /**
     * The shared list outlives this fragment, and the next onCreateView gives it straight to a new
     * adapter. A pending loading placeholder is therefore removed here, and then both senders are
     * cancelled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() != 0) {
            if (TodaysFragmentDataSaver.getInstance().getTodayListData().get(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1) == null) {
                TodaysFragmentDataSaver.getInstance().getTodayListData().remove(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1);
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
     * Dispatches on the request code. Template results and picked files are sent for the row and
     * type stored earlier by chooseTemplate or chooseFileToShare.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == FETCH_EMAIL_TEMPLATE_REQUEST_CODE) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                final String selectedTemplate = data.getStringExtra("TEMPLATE_OBJECT");
                Gson gson = new Gson();

                // A null type ignores the template result. Email and WhatsApp parse the template
                // JSON with Gson into their models before calling the adapter.
                if(null != type){
                    switch (type){
                        case "email":
                            EmailTemplateModel eModel = gson.fromJson(selectedTemplate, EmailTemplateModel.class);

                            myAdapter.sendEmailWithTemplate(eModel,selectedRow);
                            break;
                        case "text":
                            Intent intent1 = new Intent(getActivity().getApplicationContext(), MessageActivity.class);
                            Bundle bundle = new Bundle();
                            // The text channel passes the row as Gson JSON, together with the raw
                            // template string, to MessageActivity instead of sending through the
                            // adapter.
                            bundle.putString("customerInfo", new Gson().toJson(selectedRow));
                            bundle.putString("TEMPLATE_OBJECT", selectedTemplate);
                            intent1.putExtras(bundle);
                            startActivity(intent1);
                            break;
                        case "whatsapp":
                            WhatsappTemplateModel whatsappModel = gson.fromJson(selectedTemplate, WhatsappTemplateModel.class);
                            myAdapter.sendTextWithTemplate(whatsappModel,selectedRow);
                            break;
                    }
                }
            }
        }

        // An OK result carrying a name, number and country code opens CreateLead prefilled with
        // them.
        if (requestCode == REQUEST_CODE_CALL_LOG_ACTIVITY) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {

                if (data != null) {
                    String customerName = data.getStringExtra("customerName");
                    String customerNumber = data.getStringExtra("customerNumber");
                    String countryCode1 = data.getStringExtra("countryCode1");

                    openCreateLead(customerName, customerNumber, countryCode1);
                }
            }
        }

        // data must be non-null for an OK result here, and FilePath.getPath must return a path,
        // because the File is built from it directly.
        if (requestCode == PICKFILE_RESULT_CODE && resultCode == Activity.RESULT_OK) {

            // Get the Uri of the selected file

            fileUri = data.getData();
            filePath = FilePath.getPath(SessionManager.context, fileUri);

            File requestFile = new File(filePath);
            // The authority string must match a FileProvider declared for the app, and the file
            // must lie in a directory that provider exposes; otherwise getUriForFile throws
            // IllegalArgumentException.
            Uri file = FileProvider.getUriForFile(SessionManager.context, "co.melderix.fileprovider", requestFile);

            if(null != type){
                switch (type){
                    case "email":
                        myAdapter.sendEmailWithAttachment(file,selectedRow);
                        break;
                    case "whatsapp":
                        myAdapter.sendWhatsappWithMedia(file,selectedRow);
                        break;
                }
            }
        }
    }


    /**
     * Records the row and channel, then opens TemplateListActivity for a result. The customer ID
     * and the isCalledFromOtherPage flag go with it, and onActivityResult completes the send.
     */
    @Override
    public void chooseTemplate(CustomerInfo customerInfo, String type) {
        selectedRow = customerInfo;

        this.type = type;
        Intent intent = new Intent(getActivity().getApplicationContext(), TemplateListActivity.class);
        // A null or unrecognised type leaves TEMPLATE_TYPE unset but still opens the template
        // list.
        if (type != null) {
            switch (type) {
                case "email":
                    intent.putExtra("TEMPLATE_TYPE", "TEMPLATE_EMAIL");
                    break;
                case "text":
                    intent.putExtra("TEMPLATE_TYPE", "TEMPLATE_TEXT");
                    break;
                case "whatsapp":
                    intent.putExtra("TEMPLATE_TYPE", "TEMPLATE_WHATSAPP");
                    break;
            }
        }
        intent.putExtra("isCalledFromOtherPage", true);
        intent.putExtra("customerID", customerInfo.getCustomerID());

        startActivityForResult(intent, FETCH_EMAIL_TEMPLATE_REQUEST_CODE);
    }

    /**
     * Picks any file type for sending by email or WhatsApp once storage read permission is held.
     * The row and type are recorded only on that path, immediately before the chooser opens.
     */
    public void chooseFileToShare(CustomerInfo customerInfo, String type ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (SessionManager.context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // When permission is missing, only the request is made. No row or type is recorded
                // and no chooser opens, so the user must start the share again after granting.
                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            } else {
                selectedRow = customerInfo;
                this.type = type;

                if (type != null) {
                    switch (type){
                        case "email":
                            // Intent to show all kinds of file
                            Intent emailIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            emailIntent.setType("*/*");
                            startActivityForResult(Intent.createChooser(emailIntent, "Choose a file"), PICKFILE_RESULT_CODE);
                            break;
                        case "whatsapp":
                            // Intent to show all kinds of file
                            Intent whatsappIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            whatsappIntent.setType("*/*");
                            // The customer's name and phone travel as extras on the GET_CONTENT
                            // intent wrapped by the chooser.
                            whatsappIntent.putExtra("customerName", customerInfo.getCustomerName());
                            whatsappIntent.putExtra("countryCode", customerInfo.getCountryCode1());
                            whatsappIntent.putExtra("customerPhone", customerInfo.getCustomerPhone1());
                            startActivityForResult(Intent.createChooser(whatsappIntent, "Choose a file"), PICKFILE_RESULT_CODE);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Calls or dials the given number after checking CALL_PHONE. Request code 10001 ties a refusal
     * to the toast in onRequestPermissionsResult.
     */
    public void callPhone(String customerPhone) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (SessionManager.context.checkSelfPermission(Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.CALL_PHONE},
                        10001);
            } else {
                Uri callUri = Uri.parse("tel:" + customerPhone);
                Intent callIntent;

                // From API 29 on this opens the dialer with the number filled in. Earlier versions
                // place the call directly, which relies on the CALL_PHONE grant checked above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    callIntent = new Intent(Intent.ACTION_DIAL, callUri);
                } else {
                    callIntent = new Intent(Intent.ACTION_CALL, callUri);
                }

                // NEW_TASK lets startActivity run from a non-Activity context such as the one held
                // in SessionManager.
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                callIntent.setData(callUri);
                SessionManager.context.startActivity(callIntent);
            }
        }
    }

    /**
     * Reads grantResults[0], so each request must carry exactly one permission. An empty result
     * array, as on a cancelled request, is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0)
            return;

        switch (requestCode) {
            case PERMISSION_READ_CONTACTS: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(SessionManager.context, ImportContactActivity.class));
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Toast.makeText(getContext(), "Please enable permission to import contacts.", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }

            // 10001 is the code callPhone uses. A grant here does not retry the call; only a
            // refusal produces a message.
            case 10001: {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Toast.makeText(getContext(), "Please enable Phone Permissions to Call leads", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }

            // A grant does not reopen the file chooser, so the user must choose to share again.
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Toast.makeText(getContext(), "Please enable permission to access Phone storage.", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }

        }
    }


    /**
     * Returns true when the permission is held or the device is below Marshmallow. Otherwise it
     * shows the rationale dialog or asks directly, and returns false.
     */
    public boolean checkPermissionREAD_EXTERNAL_STORAGE(
            final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The context must be an Activity, because it is cast both for the rationale check
                // and for the request. The outcome is delivered later to a permissions callback,
                // not returned here.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showDialogNew("External storage", context,
                            Manifest.permission.READ_EXTERNAL_STORAGE);

                } else {
                    ActivityCompat
                            .requestPermissions(
                                    (Activity) context,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    REQUEST_READ_EXTERNAL_STORAGE);
                }
                return false;
            } else {

                return true;
            }

        } else {
            return true;
        }
    }

    /**
     * Shows "<msg> permission is necessary" in a cancellable dialog. Cancelling makes no request.
     */
    public void showDialogNew(final String msg, final Context context,
                              final String permission) {
        android.app.AlertDialog.Builder alertBuilder = new android.app.AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission necessary");
        alertBuilder.setMessage(msg + " permission is necessary");
        // Yes requests the permission passed in, always under REQUEST_READ_EXTERNAL_STORAGE,
        // whatever permission that is.
        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{permission},
                        REQUEST_READ_EXTERNAL_STORAGE);
            }
        });
        android.app.AlertDialog alert = alertBuilder.create();
        alert.show();
    }
}
