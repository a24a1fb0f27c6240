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
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.melderix.R;
import co.melderix.adapters.MyAdapter;
import co.melderix.interpace.ChooseTemplate;
import co.melderix.interpace.ILoadMore;
import co.melderix.models.CustomerInfo;
import co.melderix.models.EmailTemplateModel;
import co.melderix.models.WhatsappTemplateModel;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.ImportContactActivity;
import co.melderix.ui.activities.LeadsNearMeActivity;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.activities.MapsActivity;
import co.melderix.ui.activities.MessageActivity;
import co.melderix.ui.activities.TemplateListActivity;
import co.melderix.ui.fragments.Task.MyTasks;
import co.melderix.ui.fragments.Task.TaskCreateNew;
import co.melderix.upload.FilePath;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.DataSaverHelper.PipelineFragmentDataSaver;
import co.melderix.utils.DataSaverHelper.TodaysFragmentDataSaver;
import co.melderix.utils.HideShowScrollListener;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;
import co.melderix.utils.UtilsCallback;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.aviran.cookiebar2.CookieBar;
import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is the click listener for the sort row and the ChooseTemplate passed as the fourth
 * MyAdapter constructor argument. A template pick on a row therefore comes back through
 * chooseTemplate, and the picked template later returns through onActivityResult.
 */
public class TodaysFragment extends Fragment implements View.OnClickListener, ChooseTemplate {

    /**
     * Request code for the file chooser opened by chooseFileToShare. onActivityResult matches it,
     * turns the picked file into a FileProvider URI and sends it over the channel stored in type.
     */
    public static final int PICKFILE_RESULT_CODE = 1;
    /**
     * One request code covers the template list for every channel ("text", "email" and
     * "whatsapp"), not just email. onActivityResult branches on the stored type to decide what to
     * do with the returned template JSON.
     */
    private static final int FETCH_EMAIL_TEMPLATE_REQUEST_CODE = 232;
    /**
     * Only matched in onActivityResult, where a successful result's customer name, number and
     * country code prefill a new CreateLead screen.
     */
    private static final int REQUEST_CODE_CALL_LOG_ACTIVITY = 2042;
    /**
     * Permission request code for READ_CONTACTS, used by the contacts entry of the create menu.
     * onRequestPermissionsResult opens ImportContactActivity when the permission is granted.
     */
    private static final int PERMISSION_READ_CONTACTS = 123;
    /**
     * Both storage constants equal 125. This one is used when the fragment itself requests the
     * permission, so the result reaches this fragment's onRequestPermissionsResult.
     */
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 125;
    /**
     * Used by checkPermissionREAD_EXTERNAL_STORAGE and showDialogNew, which request through the
     * Activity. Their results are therefore delivered to the activity's callback rather than this
     * fragment's, even though the code number is shared.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 125;
    /**
     * The header's total-count label. A total of "0" is shown as empty text rather than as a zero.
     */
    TextView totalSize = null;
    TextView workOffline;
    TextView noDataFound = null;
    Button sort;
    /**
     * location opens the map views, filter opens the filter dialog, and sortBy is the sort row
     * handled by onClick. relativeLayout is hidden whether or not the device is online.
     */
    RelativeLayout location, filter, sortBy, relativeLayout;
    /**
     * The deal-amount bounds read from the first minMaxDealAmount entry in loadFilterData. They
     * stay empty until that call succeeds, and getFilterDialog parses them with Integer.parseInt.
     */
    String minimumValueGot = "";
    String maximumValueGot = "";
    /**
     * The inflated root view. setUpFabLayout and the response callbacks look up child views
     * through it, so it must be set in onCreateView before either runs.
     */
    View view;
    /**
     * Dialog fields created by getFilterDialog. They stay null until the dialog has been built
     * once, which is how getSelectedPersonKey and getSelectedDealStageKey decide whether to trust
     * the saved key or re-read the typed text.
     */
    EditText userName, branchName, dealStage;
    RelativeLayout pipeline_topPanel;
    /**
     * Branch list from the filter-data response. showBranchNames builds its choices from it and
     * maps the chosen index back to an outletID.
     */
    private JSONArray outletResults;
    /**
     * Set by every response handler: true when the server reports fewer than LEAD_COUNT_REQUEST
     * rows, or no count at all. sortByPreviousOption reads it to mark all data loaded in the
     * saver.
     */
    private boolean isCompleteLoading = false;
    /**
     * True only when a response has no "result" count while the list is empty.
     * sortByPreviousOption then hides the list and shows the "no reminders" toast instead of the
     * completion toast.
     */
    private boolean noData = false;
    /**
     * The page-size threshold compared with the server's "result" count. For example, a reply with
     * result 15 is below 20, so paging is treated as finished.
     */
    private int LEAD_COUNT_REQUEST = 20;
    /**
     * These counters are static, so they are shared by every instance of this fragment and survive
     * its recreation. Each call of the matching load10 method sends the current value as "count"
     * and then adds 20, giving 20, 40, 60 and so on.
     */
    private static int LAST_LOADED_UPTO_FOR_NORMAL = 20;
    private static int LAST_LOADED_UPTO_FOR_FILTER = 20;
    /**
     * Set only when a swipe refresh is confirmed online. The next response callback uses it to
     * stop the refresh spinner and then resets it.
     */
    private boolean isSwiping = false;
    /**
     * Guards onLoadMore against starting a second page while one is in flight. It is set before
     * reset and refresh loads and cleared in the sortByPreviousOption callback, or in
     * endFailedLoad when an unfiltered page load fails or finds no network.
     */
    private boolean isFetchingData = false;
    /**
     * Raw minMaxDealAmount array from the filter data. Only its first object is read.
     */
    private JSONArray minMaxDealAmount;
    /**
     * Deal stages from the filter-data response. It is used to fill the saver's parallel name/key
     * arrays and the stage picker in showDealStages.
     */
    private JSONArray dealStageResults;
    /**
     * The state the next setUpFabLayout call will apply: true means open the menu. It flips after
     * every call and in the dismiss listener.
     */
    private boolean fabLayoutVisibility = false;
    /**
     * Sender for the unfiltered loaders. The filtered loaders and onDestroy cancel it.
     */
    private ApiSender apiSender;
    /**
     * Sender for the filtered loaders. The unfiltered loaders and onDestroy cancel it.
     */
    private ApiSender apiSenderFilter;
    private TextView currentLeadCount;
    /**
     * Created over the list returned by the saver, so the loaders change rows by mutating that
     * list and notifying this adapter rather than handing it a new list.
     */
    MyAdapter myAdapter;
    /**
     * Remembered so the CALL_PHONE permission callback can retry the call with the same number
     * after the user grants access.
     */
    String phoneNumberToCall;

    /**
     * branchID is set when a branch is chosen in showBranchNames; finalPriviledgeID is set after
     * the filter data arrives.
     */
    String branchID, finalPriviledgeID;
    /**
     * followupPersons array from the latest filter-data or branch-person response.
     */
    JSONArray personsList;
    SessionManager session;
    /**
     * editor is reassigned in several places: to the "MELDERIX" file for the screen-name keys,
     * and to the "MeldeRix" file when a response is cached.
     */
    SharedPreferences.Editor editor;
    /**
     * Opened on the "MeldeRix" file in onCreateView. Preference file names are case-sensitive, so
     * this is a different file from the "MELDERIX" one used for the screen name.
     */
    SharedPreferences sharedPreferences;
    String filePath;
    RecyclerView allContactsRecyclerView;
    /**
     * selectedRow and type record which customer and channel a template or file pick was started
     * for. Both are set before the picker opens and read when onActivityResult delivers the
     * choice.
     */
    private CustomerInfo selectedRow;
    /**
     * URI of the file picked for sharing
     */
    private Uri fileUri;
    private String type;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false because the fragment framework adds the
        // returned view to the container itself.
        view = inflater.inflate(R.layout.tab_todays, container, false);
        totalSize = view.findViewById(R.id.totalSize);
        noDataFound = view.findViewById(R.id.no_data_found);
        sort = view.findViewById(R.id.sort);
        workOffline = view.findViewById(R.id.workOffline);

        filter = view.findViewById(R.id.filter);
        sortBy = view.findViewById(R.id.sortBy);
        location = view.findViewById(R.id.location);
        relativeLayout = view.findViewById(R.id.relativeLayout);
        currentLeadCount = view.findViewById(R.id.currentLeadCount);

        allContactsRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The adapter is created before any network call, so rows kept in the saver from an
        // earlier visit appear at once.
        allContactsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        myAdapter = new MyAdapter(getActivity(), TodaysFragmentDataSaver.getInstance().getTodayListData(), 3, this, allContactsRecyclerView);
        allContactsRecyclerView.setAdapter(myAdapter);

        // The first call runs with fabLayoutVisibility false, so it lays out the closed menu and
        // flips the flag to true. The next tap on plus therefore opens the menu.
        setUpFabLayout();
        pipeline_topPanel = view.findViewById(R.id.rl_overdue_topbar);

        // Each tap re-runs the whole setup, which both toggles the menu state and re-registers the
        // menu listeners.
        view.findViewById(R.id.plus).setOnClickListener(view -> setUpFabLayout());
        //check network connection
        if (!isNetworkAvailable()) {
            Utils.showNonetworkDialog(getActivity());
            relativeLayout.setVisibility(View.GONE);
        } else {
            // The list container is hidden on both branches. When online, the host is cast to
            // MainActivity to refresh its task count, so this fragment assumes that host.
            relativeLayout.setVisibility(View.GONE);
            //update task count
            ((MainActivity) getActivity()).updateTaskCount();
        }

        // Toggles the top panel as the list scrolls: the onHide callback makes the panel visible
        // and slides it in, and onShow hides it.
        allContactsRecyclerView.addOnScrollListener(new HideShowScrollListener() {
            @Override
            public void onHide() {

                // The visibility check keeps repeated onHide calls from restarting the slide
                // animation on a panel that is already showing.
                if (pipeline_topPanel.getVisibility() == View.GONE) {
                    pipeline_topPanel.setVisibility(View.VISIBLE);
                    slideUp(pipeline_topPanel);
                }
            }

            @Override
            public void onShow() {
                pipeline_topPanel.setVisibility(View.GONE);
            }
        });

        // The filter row starts hidden, although its click listener is still registered further
        // down.
        filter.setVisibility(View.GONE);
        // The saver stores the total as text. A total of "0" leaves the label empty rather than
        // showing a zero.
        if (TodaysFragmentDataSaver.getInstance().getTotalSizeString().equalsIgnoreCase("0")) {
            totalSize.setText("");
        } else {
            totalSize.setText(TodaysFragmentDataSaver.getInstance().getTotalSizeString());
        }

        int leadCount = TodaysFragmentDataSaver.getInstance().getTodayListData().size();
        String totalCount = TodaysFragmentDataSaver.getInstance().getTotalSizeString();

        // Built from the rows currently in the saver. For example, 20 rows with a total of "57"
        // reads "Showing 20 of 57".
        currentLeadCount.setText("Showing " + TodaysFragmentDataSaver.getInstance().getTodayListData().size() + " of " + TodaysFragmentDataSaver.getInstance().getTotalSizeString());

        // The adapter is attached again and fully notified so the rows are rebuilt from the
        // saver's current contents after recreation.
        allContactsRecyclerView.setAdapter(myAdapter);

        myAdapter.notifyDataSetChanged();

        //Snackbar for Filter
        if (TodaysFragmentDataSaver.getInstance().isFilteredData()) {
            // Runs only when the saver says the last load was filtered. The snackbar is posted 100
            // ms later on the main thread, so it is built after onCreateView has returned the
            // view.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override

                public void run() {
                    // The snackbar is attached to the root view so it shows over the whole screen,
                    // and its Reset action clears the filter.
                    final Snackbar snackbar = Snackbar.make(view.findViewById(R.id.recycler_view).getRootView(), "Filter Applied. Click to reset", Snackbar.LENGTH_LONG);
                    snackbar.setAction("Reset", new View.OnClickListener() {

                        @Override

                        public void onClick(View v) {

                            //reset all params

                            allContactsRecyclerView.setVisibility(View.VISIBLE);
                            totalSize.setText("");
                            currentLeadCount.setText("");


                            // The list and the four map lists are cleared together so their
                            // indexes stay aligned. Otherwise later appends would pair addresses
                            // with the wrong names and times.
                            TodaysFragmentDataSaver.getInstance().getTodayListData().clear();
                            TodaysFragmentDataSaver.getInstance().getNameMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getTimeMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getTypeMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getAddressMaps().clear();


                            TodaysFragmentDataSaver.getInstance().setTotalSizeString("");
                            // Clearing the all-loaded flag lets onLoadMore page again after the
                            // reset.
                            TodaysFragmentDataSaver.getInstance().setAllDataLoaded(false);

                            // Drops the saved filter choices so the dialog and the filtered
                            // request parameters start empty next time.
                            TodaysFragmentDataSaver.getInstance().resetFilter();

                            allContactsRecyclerView.setAdapter(myAdapter);
                            myAdapter.notifyDataSetChanged();

                            // Marks a load in flight so onLoadMore does not add a second page
                            // before this one lands. The sortByPreviousOption callback clears it.
                            isFetchingData = true;
                            // Reloads from index 0 with the appending unfiltered loader, which
                            // also sets the saver's filtered flag to false before sending.
                            load10ContactsFromXPosition(0);
                            snackbar.dismiss();
                        }

                    });

                    snackbar.show();

                }

            }, 100);

        }

        // Paging is driven by the adapter's load-more callback.
        myAdapter.setLoadMore(new ILoadMore() {
            @Override
            public void onLoadMore() {
                // Pages only while the server has not reported the end and no other load is
                // pending.
                if (!(TodaysFragmentDataSaver.getInstance().isAllDataLoaded()) && !(isFetchingData)) {
                    allContactsRecyclerView.setVisibility(View.VISIBLE);
                    // A null row is appended as a placeholder at the end of the list. Every loader
                    // removes a trailing null before appending real rows, and onDestroy removes
                    // one left behind.
                    TodaysFragmentDataSaver.getInstance().getTodayListData().add(null);
                    myAdapter.notifyItemInserted(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1);
                // The mode is read from the saver so paging continues with the same filter the
                // list was built with.
                if (TodaysFragmentDataSaver.getInstance().isFilteredData()) {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The start index is read when the delayed task runs, so it includes
                            // the placeholder. For example, 20 rows plus the null gives startIndex
                            // 21.
                            load10ContactsFromFilterFromXPosition(TodaysFragmentDataSaver.getInstance().getTodayListData().size());

                        }
                    }, 100);

                }
                else {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The unfiltered branch pages the same way, also starting from the
                            // list size that includes the placeholder.
                            load10ContactsFromXPosition(TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                        }
                    }, 100);
                  }
                }
            }
        });


        // The refresh only runs after the user confirms in a dialog. Both "No" and the offline
        // path stop the spinner themselves.
        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        ((SwipeRefreshLayout) view.findViewById(R.id.swipeContainer)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                // Setting Dialog Title
                alertDialogBuilder.setTitle(Config.AppName);
                alertDialogBuilder.setCancelable(false);
                // Setting Dialog Message
                alertDialogBuilder.setMessage("Are you sure you want to reload the data?");

                // Setting Positive "Yes" Button
                alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The connection is checked only after the user confirms, so going offline
                        // while the dialog is open still reaches the offline branch.
                        if (Utils.isInternetConnected(getActivity())) {
                            // Lets the response callback, rather than this handler, stop the
                            // refresh spinner once data has arrived.
                            isSwiping = true;

                            allContactsRecyclerView.setVisibility(View.VISIBLE);

                            totalSize.setText("");
                            currentLeadCount.setText("");

                            // The same reset as the filter snackbar, except that the saved filter
                            // is kept.
                            TodaysFragmentDataSaver.getInstance().getTodayListData().clear();
                            TodaysFragmentDataSaver.getInstance().getNameMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getTimeMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getTypeMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getAddressMaps().clear();

                            TodaysFragmentDataSaver.getInstance().setTotalSizeString("");
                            TodaysFragmentDataSaver.getInstance().setAllDataLoaded(false);

                            isFetchingData = true;

                            // Reloads in the mode the list was last built in, so a filtered list
                            // is refreshed with the same filter.
                            if (TodaysFragmentDataSaver.getInstance().isFilteredData()) {
                                load10ContactsFromFilterFromXPosition(0);
                            } else {
                                load10ContactsFromXPosition(0);
                            }

                        } else {

                            // Shown for ten seconds at the bottom of the screen.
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
                            ((SwipeRefreshLayout) view.findViewById(R.id.swipeContainer)).setRefreshing(false);
                        }
                    }
                });
                // Setting Negative "NO" Button
                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((SwipeRefreshLayout) view.findViewById(R.id.swipeContainer)).setRefreshing(false);

                    }
                });

                // Showing Alert Message
                alertDialogBuilder.show();
            }
        });

        // The cache file that every unfiltered response is written to under the key "todaysdata",
        // through SessionManager's stored context rather than this fragment's activity.
        sharedPreferences = SessionManager.context.getSharedPreferences("MeldeRix", Context.MODE_PRIVATE);

        // Maps only the leads in the saver that have an address, using the four index-aligned map
        // lists the loaders fill.
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    // There are three cases: no addresses shows a toast, 10 or fewer opens
                    // LeadsNearMeActivity directly, and more than 10 asks first and then opens
                    // MapsActivity.
                    if (TodaysFragmentDataSaver.getInstance().getAddressMaps().size() == 0) {
                        Toast.makeText(getActivity(), "None of your leads has location information.", Toast.LENGTH_LONG).show();
                    } else if (TodaysFragmentDataSaver.getInstance().getAddressMaps().size() <= 10) {
                        Intent intent = new Intent(getActivity(), LeadsNearMeActivity.class);
                        // The four extras are parallel lists: entry i of each describes the same
                        // lead, as the loaders append all four together.
                        intent.putStringArrayListExtra("addressMaps", TodaysFragmentDataSaver.getInstance().getAddressMaps());
                        intent.putStringArrayListExtra("typeMaps", TodaysFragmentDataSaver.getInstance().getTypeMaps());
                        intent.putStringArrayListExtra("timeMaps", TodaysFragmentDataSaver.getInstance().getTimeMaps());
                        intent.putStringArrayListExtra("nameMaps", TodaysFragmentDataSaver.getInstance().getNameMaps());
                        startActivity(intent);
                    } else {

                        // For example, 14 addressed leads among 30 loaded rows produces "14 out of
                        // 30 in your today's followup have addresses..." before the map opens.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        // Setting Dialog Title
                        alertDialogBuilder.setTitle(Config.AppName);

                        // Setting Dialog Message
                        alertDialogBuilder.setMessage(TodaysFragmentDataSaver.getInstance().getAddressMaps().size() + " out of " + TodaysFragmentDataSaver.getInstance().getTodayListData().size() + " in your today's followup have addresses. It may take a while to show them on the map. Proceed to view them on the map ?");

                        // Setting Positive "Show" Button
                        alertDialogBuilder.setPositiveButton("Show", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getActivity(), MapsActivity.class);
                                intent.putStringArrayListExtra("addressMaps", TodaysFragmentDataSaver.getInstance().getAddressMaps());
                                intent.putStringArrayListExtra("typeMaps", TodaysFragmentDataSaver.getInstance().getTypeMaps());
                                intent.putStringArrayListExtra("timeMaps", TodaysFragmentDataSaver.getInstance().getTimeMaps());
                                intent.putStringArrayListExtra("nameMaps", TodaysFragmentDataSaver.getInstance().getNameMaps());

                                startActivity(intent);
                            }
                        });
                        // Setting Negative "Cancel" Button
                        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        // Showing Alert Message
                        alertDialogBuilder.show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Location not available offline.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (isNetworkAvailable()) {
                        // Opening the filter always begins with a fresh filter-data request. The
                        // dialog is built only inside that request's callback.
                        loadFilterData();
                    } else {
                        Toast.makeText(getActivity(), "Filter not available offline.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // The sort row is routed to this fragment's onClick.
        sortBy.setOnClickListener(this);


        // invalidateOptionsMenu together with setHasOptionsMenu makes the activity rebuild its
        // menu through onCreateOptionsMenu, which clears it and inflates task_menu.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Today");

        // The saved sort choice is reset to "-1" every time the view is created, so the first
        // sortByPreviousOption after that gets -1.
        SessionManager.storeInSession(Config.TodaySortIndex, "-1");

        try {
            // Marks the current screen as "Open" under two keys in the "MELDERIX" file. apply
            // writes in the background, and a failure is only printed so the view is still
            // returned.
            editor = getActivity().getSharedPreferences("MELDERIX", Context.MODE_PRIVATE).edit();
            editor.putString("screenName", "Open").apply();
            editor.putString("screenNameNEW", "Open").apply();
            System.out.println("SCREEN NAME SET IN TODAYS....->" + getActivity().getSharedPreferences("MELDERIX", Context.MODE_PRIVATE).getString("screenNameNEW", null));

        } catch (Exception e) {
            System.out.println("****SCREENNAME NOT SET IN TODAYS!!! -> " + e.getMessage());
        }

        return view;
    }

    /**
     * Makes the view visible and moves it from one view-height above its place down to it over 500
     * ms. For example, a 120 px panel starts 120 px higher; fillAfter keeps it at the end
     * position.
     */
    public void slideUp(View topView) {
        topView.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(0, 0, -topView.getHeight(), 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        topView.startAnimation(animate);
    }

    /**
     * Toggles the floating create menu. It is called once from onCreateView, where it starts
     * closed, and again on every tap of plus.
     */
    private void setUpFabLayout() {
        RelativeLayout moreMenuLayout = view.findViewById(R.id.rlMenuLayout);
        LinearLayout fabContacts = view.findViewById(R.id.layoutFabContacts);
        LinearLayout fabLead = view.findViewById(R.id.layoutFabLeadForm);
        // The lead entry opens an empty CreateLead; the three nulls become null arguments in its
        // bundle.
        fabLead.setOnClickListener(v -> openCreateLead(null,null,null));

        // The contacts entry asks for READ_CONTACTS when needed. onRequestPermissionsResult opens
        // the import screen once the permission is granted.
        fabContacts.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (SessionManager.context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_READ_CONTACTS);
                } else
                    startActivity(new Intent(SessionManager.context, ImportContactActivity.class));
            }
        });

        // When true, the menu layer is shown with a tinted, clickable background that catches
        // taps. The label is swapped for the close text and the plus icon is tinted with the theme
        // color.
        if (fabLayoutVisibility) {
            moreMenuLayout.setBackgroundColor(Color.parseColor("#99999999"));
            moreMenuLayout.setClickable(true);
            moreMenuLayout.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.fab_button_label)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.fab_button_close)).setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((ImageView) view.findViewById(R.id.iv_plus)).setImageTintList(getResources().getColorStateList(R.color.app_theme_color));
            }
            // The visibility changes are posted with no delay, so they run as separate messages on
            // the main thread after the current call returns.
            new Handler().postDelayed(() -> fabLead.setVisibility(View.VISIBLE), 0L);
            new Handler().postDelayed(() -> fabContacts.setVisibility(View.VISIBLE), 0);

        } else {
            // The closed state: the menu layer gets a different background, stops catching clicks
            // and is hidden, the icon tint is cleared and the two entries are hidden.
            moreMenuLayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            moreMenuLayout.setClickable(false);
            moreMenuLayout.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.fab_button_label)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.fab_button_close)).setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((ImageView) view.findViewById(R.id.iv_plus)).setImageTintList(null);
            }
            new Handler().postDelayed(() -> fabContacts.setVisibility(View.GONE), 0);
            new Handler().postDelayed(() -> fabLead.setVisibility(View.GONE), 0);
        }
        // Flipping at the end means the next call applies the opposite state.
        fabLayoutVisibility = !fabLayoutVisibility;
        // A shared listener closes the menu from a tap on the background layer or on plusTemp. It
        // restores the "Lead" label and flips the flag, so the next plus tap opens the menu again.
        View.OnClickListener moreMenuListener = v -> {
            ((TextView) view.findViewById(R.id.fab_button_label)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.fab_button_close)).setVisibility(View.GONE);
            moreMenuLayout.setClickable(false);
            moreMenuLayout.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.fab_button_label)).setText("Lead");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((ImageView) view.findViewById(R.id.iv_plus)).setImageTintList(null);
            }
            new Handler().postDelayed(() -> fabContacts.setVisibility(View.GONE), 0);
            new Handler().postDelayed(() -> fabLead.setVisibility(View.GONE), 0);
            fabLayoutVisibility = !fabLayoutVisibility;
        };

        // This listener is attached again on every call, and the new instance replaces the old
        // one.
        moreMenuLayout.setOnClickListener(moreMenuListener);
        view.findViewById(R.id.plusTemp).setOnClickListener(moreMenuListener);
    }

    /**
     * Replaces the main content frame with CreateLead and adds it to the back stack, so Back
     * returns here. Null arguments are stored as null entries in the bundle.
     */
    private void openCreateLead(String customerName, String customerNumber, String countryCode) {
        // Uses the platform FragmentManager, matching this class's android.app.Fragment base.
        FragmentManager fragmentManager = getFragmentManager();
        Fragment createLeadFragment = new CreateLead();
        Bundle args = new Bundle();
        args.putString("customerName", customerName);
        args.putString("customerNumber", customerNumber);
        args.putString("countryCode1", countryCode);
        createLeadFragment.setArguments(args);
        fragmentManager.beginTransaction().replace(R.id.content_frame, createLeadFragment).addToBackStack(null).commit();
    }

    /**
     * Returns false when the system reports no active network, and otherwise whether that network
     * is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Stores the number before anything else, so the permission callback can call back into this
     * method with it after the user grants CALL_PHONE.
     */
    public void callPhone(String phone) {
        try {
            phoneNumberToCall = phone;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The request code 10001 is the one onRequestPermissionsResult matches to retry
                // the call.
                if (SessionManager.context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 10001);
                } else {
                    try {
                        Uri number = Uri.parse("tel:" + phone);
                        Intent callIntent;
                        // On Android 10 and later the dialer opens with the number filled in; on
                        // older releases ACTION_CALL places the call directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            callIntent = new Intent(Intent.ACTION_DIAL, number);
                        } else {
                            callIntent = new Intent(Intent.ACTION_CALL, number);
                        }
                        // NEW_TASK is required because the call is started from SessionManager's
                        // stored context rather than from an activity.
                        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        callIntent.setData(number);
                        SessionManager.context.startActivity(callIntent);
                    } catch (Exception ex) {
                        Uri number = Uri.parse("tel:" + phone);
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                        SessionManager.context.startActivity(callIntent);
                    }
                }
            } else {
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SessionManager.context.startActivity(callIntent);
            }
        } catch (Exception e) {
            System.out.println("Exception thrown line 571 -" + e.getMessage());
        }
    }


    /**
     * Reloads from index 0 with the clearing loaders on every resume, in the mode the saver last
     * recorded. Returning from another screen therefore replaces the whole list.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            // The same screen-name write as in onCreateView, repeated on every resume.
            editor = getActivity().getSharedPreferences("MELDERIX", Context.MODE_PRIVATE).edit();
            editor.putString("screenName", "Open").apply();
            editor.putString("screenNameNEW", "Open").apply();
            System.out.println("SCREEN NAME SET IN TODAYS....->" + getActivity().getSharedPreferences("MELDERIX", Context.MODE_PRIVATE).getString("screenNameNEW", null));

        } catch (Exception e) {
            System.out.println("****SCREENNAME NOT SET IN TODAYS!!! -> " + e.getMessage());
        }

        //check network connection
        if (!isNetworkAvailable()) {
            Utils.showNonetworkDialog(getActivity());
        }

        ((MainActivity) getActivity()).updateTaskCount();

        // onResume runs right after onCreateView, so a first visit shows the saved rows and then
        // immediately replaces them with this reload.
        if (TodaysFragmentDataSaver.getInstance().isFilteredData()) {
            loadContactsFromFilterFromXPosition(0);
        } else {
            loadContactsFromXPosition(0);
        }

    }

    /**
     * Clearing first keeps the activity's own items out of this screen's menu. MainActivity's
     * checkTaskCount then receives the freshly inflated menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.task_menu, menu);
        ((MainActivity) getActivity()).checkTaskCount(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Handles the four task_menu items. Any other item falls through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_plus) {
            // The plus item goes through Utils.showTaskAlert with the session's "privillageID",
            // not this class's showTaskAlert method.
            Utils.showTaskAlert(getActivity(), this, SessionManager.getFromSession("privillageID"));
            return true;
        } else if (id == R.id.action_task) {
            //task tab
            FragmentManager fragmentManager = getFragmentManager();
            Fragment tasks = new MyTasks();
            fragmentManager.beginTransaction().replace(R.id.content_frame, tasks)
                    .addToBackStack(null)
                    .commit();
            return true;
        } else if (id == R.id.action_search) {
            ((MainActivity) getActivity()).headImage.setVisibility(View.GONE);
            // Search replaces the content frame without a back-stack entry. Utils.backToFragment
            // is pointed at this instance and the head image is hidden first.
            SearchLead searchLead = new SearchLead();
            Utils.backToFragment = this;
            getFragmentManager().beginTransaction().replace(R.id.content_frame, searchLead).commit();
            return true;
        } else if (id == R.id.action_map) {

            if (isNetworkAvailable()) {
                // The map item reads the PipelineFragmentDataSaver lists, not today's lists, and
                // opens MapsActivity in both the small and the large case.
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
                    // Above 10 addresses it asks first. The message counts addresses against the
                    // pipeline's loaded rows, for example "25 out of 40 in your pipeline...".
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    // Setting Dialog Title
                    alertDialogBuilder.setTitle(Config.AppName);

                    // Setting Dialog Message
                    alertDialogBuilder.setMessage(PipelineFragmentDataSaver.getInstance().getAddressMaps().size() + " out of " + PipelineFragmentDataSaver.getInstance().getPipeLineData().size() + " in your pipeline have addresses. It may take a while to show them on the map. Proceed to view them on the map ?");

                    // Setting Positive "Show" Button
                    alertDialogBuilder.setPositiveButton("Show", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), MapsActivity.class);
                            intent.putStringArrayListExtra("addressMaps", PipelineFragmentDataSaver.getInstance().getAddressMaps());
                            intent.putStringArrayListExtra("typeMaps", PipelineFragmentDataSaver.getInstance().getTypeMaps());
                            intent.putStringArrayListExtra("timeMaps", PipelineFragmentDataSaver.getInstance().getTimeMaps());
                            intent.putStringArrayListExtra("nameMaps", PipelineFragmentDataSaver.getInstance().getNameMaps());
                            startActivity(intent);
                        }
                    });
                    // Setting Negative "Cancel" Button
                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    // Showing Alert Message
                    alertDialogBuilder.show();
                }

            } else {
                Toast.makeText(getActivity(), "Location not available offline.", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches branch, person, deal-stage and amount-range choices and then opens the filter
     * dialog. Both the filter row and the dialog's cancel button call it.
     */
    public void loadFilterData() {
        try {
            //check network connection
            if (Utils.isInternetConnected(getActivity())) {
                List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
                // The "screen" parameter with value "todays" is added to the default parameters
                // for the filter-data endpoint.
                nameValuePairs.add(new BasicNameValuePair("screen", "todays"));
                ApiSender apiSender = new ApiSender(getActivity(), new ApiCallback() {
                    @Override
                    public void responseCallback(Context context, Activity activity, String result) {

                        try {
                            // org.json's getJSONArray throws rather than returning null, so a
                            // missing "outlets", "followupPersons" or "subStages" key ends the
                            // callback in the catch before the dialog opens.
                            JSONObject resultObj = new JSONObject(result);
                            Log.e("Response", result);

                            // Only a statusCode of 1 is treated as success; any other code shows
                            // the server's statusMessage instead.
                            if (Integer.parseInt(resultObj.getString("statusCode")) == 1) {
                                if (resultObj.getJSONArray("outlets") != null) {
                                    outletResults = resultObj.getJSONArray("outlets");

                                }
                                if (Integer.parseInt(resultObj.getString("statusCode")) == 1) {

                                    // The person names and keys are cleared and refilled together.
                                    // getSelectedPersonKey relies on name i and key i belonging to
                                    // the same person.
                                    TodaysFragmentDataSaver.getInstance().getPersonsNameArray().clear();
                                    TodaysFragmentDataSaver.getInstance().getPersonsKeyArray().clear();

                                    if (resultObj.getJSONArray("followupPersons") != null) {

                                        personsList = resultObj.getJSONArray("followupPersons");
                                        JSONArray followupInfoArray = resultObj.getJSONArray("followupPersons");

                                        // Each person contributes a display name
                                        // ("userDisplayName") and a key ("followUpPerson") at the
                                        // same index.
                                        for (int n = 0; n < followupInfoArray.length(); n++) {
                                            JSONObject object = followupInfoArray.getJSONObject(n);
                                            TodaysFragmentDataSaver.getInstance().getPersonsNameArray().add(object.getString("userDisplayName"));
                                            TodaysFragmentDataSaver.getInstance().getPersonsKeyArray().add(object.getString("followUpPerson"));

                                        }
                                    }
                                }

                                // Stage names and codes are parallel in the same way, and
                                // getSelectedDealStageKey returns the code at the matched name's
                                // index.
                                TodaysFragmentDataSaver.getInstance().getDealStageNameArray().clear();
                                TodaysFragmentDataSaver.getInstance().getDealStageKeyArray().clear();
                                if (Integer.parseInt(resultObj.getString("statusCode")) == 1) {

                                    if (resultObj.getJSONArray("subStages") != null) {
                                        dealStageResults = resultObj.getJSONArray("subStages");
                                    }
                                    for (int p = 0; p < dealStageResults.length(); p++) {
                                        JSONObject obj = dealStageResults.getJSONObject(p);

                                        TodaysFragmentDataSaver.getInstance().getDealStageNameArray().add(obj.getString("subStageName"));
                                        TodaysFragmentDataSaver.getInstance().getDealStageKeyArray().add(obj.getString("subStageCode"));
                                    }

                                }
                                if (Integer.parseInt(resultObj.getString("statusCode")) == 1) {

                                    if (resultObj.getJSONArray("minMaxDealAmount") != null) {
                                        minMaxDealAmount = resultObj.getJSONArray("minMaxDealAmount");

                                        // Only the first object is read, and optString gives ""
                                        // for a missing bound. That "" later makes
                                        // getFilterDialog's parseInt throw, so the dialog is not
                                        // shown.
                                        JSONObject object = minMaxDealAmount.getJSONObject(0);
                                        String minValue = object.optString("minimum");
                                        String maxValue = object.optString("maximum");

                                        Log.e("MINIMUM", minValue);
                                        Log.e("MAXIMUM", maxValue);

                                        minimumValueGot = minValue;
                                        maximumValueGot = maxValue;
                                    }

                                } else {
                                    Utils.showToast(context, resultObj.getString("statusMessage"));
                                }

                                // The privilege ID comes from the "userInfo" JSON kept in the
                                // session and controls which dialog fields are hidden.
                                JSONObject jsonObject = new JSONObject(SessionManager.getFromSession("userInfo"));
                                getFilterDialog(jsonObject.get("privilegeID").toString());
                                finalPriviledgeID = jsonObject.get("privilegeID").toString();

                            } else {
                                Utils.showToast(context, resultObj.getString("statusMessage"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, nameValuePairs);
                // The request is sent as a GET; the dialog appears only when the response arrives.
                apiSender.execute(Config.GetFilterDataPipeline, "GET");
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

            }
        } catch (Exception e) {
            System.out.println("Exception thrown line 761 -" + e.getMessage());
        }
    }

    /**
     * Rebuilds today's rows from a saved response string, such as the "todaysdata" copy the
     * unfiltered loaders cache. It applies the local date check itself and does not touch the four
     * map lists.
     */
    public void loadContactsOffline(String contacts) {
        try {
            //get today's current date(Only)
            DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance();
            Date date = new Date();

            Calendar c = Calendar.getInstance();
            SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
            // Today's date as yyyy-MM-dd from the device clock, used to keep only rows whose
            // nextFollowupDate is today.
            String currentDate = df1.format(c.getTime());

            Log.e("CURRENT===>", "" + currentDate);

            JSONObject jsonObject = new JSONObject(contacts);
            Log.e("Result", contacts);
            if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {

                // Hides the filter and sort rows only when the response has no rows and nothing is
                // loaded yet.
                if (jsonObject.getJSONArray("todaysFollowups").length() == 0 && TodaysFragmentDataSaver.getInstance().getTodayListData().size() == 0) {
                    filter.setVisibility(View.GONE);
                    sortBy.setVisibility(View.GONE);
                }

                if (jsonObject.getJSONArray("todaysFollowups") != null) {
                    JSONArray contactsArray = jsonObject.getJSONArray("todaysFollowups");
                    JSONObject allInfoObject = jsonObject.getJSONObject("allInfo");

                    // Unlike the online loaders, the total is shown even when it is "0", and it is
                    // not stored in the saver.
                    if (!allInfoObject.isNull("todaysFollowups"))
                        totalSize.setText(allInfoObject.getString("todaysFollowups").toString());

                    for (int i = 0; i < contactsArray.length(); i++) {
                        JSONObject object = contactsArray.getJSONObject(i);
                        CustomerInfo customer = new CustomerInfo();

                        customer.setCustomerID(object.getString("customerID"));
                        customer.setCustomerName(object.getString("customerName"));

                        String number1, number2;

                        // Each phone is stored as country code, a space, then the number. For
                        // example, codes "91" and number "12345" give "91 12345".
                        number1 = object.getString("countryCode1").toString() + " " + object.getString("customerPhone1").toString();
                        number2 = object.getString("countryCode2").toString() + " " + object.getString("customerPhone2").toString();

                        customer.setCustomerPhone1(number1);
                        customer.setCustomerPhone2(number2);
                        customer.setCustomerEmail(object.getString("customerEmail"));
                        customer.setCustomerOrganization(object.getString("customerOrganization"));
                        customer.setFollowUpDate(object.getString("nextFollowupDateDisplay"));
                        customer.setFollowupPerson(object.getString("followupPerson"));
                        customer.setNotes(object.getString("notes"));
                        customer.setDealSize(object.getString("dealAmount"));
                        customer.setAddress(object.getString("address"));
                        customer.setReferredBy(object.getString("referredBy"));
                        customer.setFollowupDoneFlag(object.getString("followupDoneFlag"));
                        customer.setCompareFollowUpDate(object.getString("nextFollowupDate"));
                        customer.setFollowupID(object.getString("followupID")); customer.setVisitID(object.getString("visitID"));
                        customer.setFollowUptype(object.getString("followupType"));
                        customer.setDealStage(object.getString("subStatus"));
                        customer.setLeadInterest(object.getString("leadInterest"));
                        customer.setProbabilityOfClosure(object.getString("probabilityPercentage"));
                        customer.setNewLeadFlag(object.getString("newFlag"));
                        customer.setLeadSince(object.getString("daysSinceCreation"));
                        customer.setLastActivity(object.getString("lastActivity"));
                        customer.setOverdueFlag(object.getString("overDueFlag"));
                        customer.setLatitude(object.getString("latitude"));
                        customer.setLongitude(object.getString("longitude"));
                        if (!object.isNull("starred")) {
                            if (object.getString("starred").equalsIgnoreCase("yes"))
                                customer.setStarStatus(true);
                            else customer.setStarStatus(false);
                        } else {
                            customer.setStarStatus(false);
                        }

                        if (!object.isNull("tags")) {
                            if (object.getString("tags").length() > 0) {
                                customer.setTags(object.getString("tags"));
                            } else {
                                customer.setTags("");
                            }
                        } else {
                            customer.setTags("");
                        }

                        if (!object.isNull("products")) {
                            if (object.getString("products").length() > 0) {
                                customer.setProducts(object.getString("products"));
                            } else {
                                customer.setProducts("");
                            }
                        } else {
                            customer.setProducts("");
                        }

                        customer.setFileCount(object.getString("files"));
                        customer.setEstimates(object.getString("estimates"));

                        // An exact string comparison, so only rows whose nextFollowupDate is in
                        // the same yyyy-MM-dd form and equal to today are added.
                        if (customer.getCompareFollowUpDate().equalsIgnoreCase(currentDate)) {
                            TodaysFragmentDataSaver.getInstance().getTodayListData().add(customer);
                        }
                    }

                    // Rows are appended without being cleared first, so the caller decides whether
                    // the list starts empty. The sort callback then refreshes the adapter.
                    sortByPreviousOption();

                    System.out.println("DATA LOADED : " + TodaysFragmentDataSaver.getInstance().getTodayListData().size());

                }

                if (jsonObject.getJSONObject("allInfo") != null) {
                    ((MainActivity) getActivity()).updateTabCounts(jsonObject.getJSONObject("allInfo"));
                }
            } else {
                Utils.showToast(getActivity(), jsonObject.getString("statusMessage"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //showing Add Task alert --------
    public void showTaskAlert() {
        // Offers "Create Lead" and "Create Task". Choosing index 0 replaces the content with
        // CreateLead; any other index starts TaskCreateNew and points Utils.backToFragment here.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Choose your option");

            String[] options = {"Create Lead", "Create Task"};
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    FragmentManager fragmentManager = getFragmentManager();
                    if (which == 0) {
                        Fragment createLeadFragment = new CreateLead();
                        fragmentManager.beginTransaction().replace(R.id.content_frame, createLeadFragment)
                                .addToBackStack(null)
                                .commit();

                    } else {
                        // The task screen is started from SessionManager's stored context rather
                        // than from this fragment.
                        Intent intent = new Intent(SessionManager.context, TaskCreateNew.class);
                        SessionManager.context.startActivity(intent);
                        Utils.backToFragment = TodaysFragment.this;
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // The dialog must be created before its list view exists, so the divider can only be
            // set between create and show.
            AlertDialog levelDialog = builder.create();
            ListView listView = levelDialog.getListView();
            listView.setDivider(new ColorDrawable(Color.GRAY));

            // list divider height in px
            listView.setDividerHeight(1);

            levelDialog.show();
        } catch (Exception e) {
            System.out.println("Exception thrown line 905 -" + e.getMessage());
        }
    }

    /**
     * Appends one page of unfiltered rows starting at startIndex. It is used for paging, resets
     * and refreshes, and never clears the list.
     */
    public void load10ContactsFromXPosition(int startIndex) {
        try {

            //check network connection
            if (Utils.isInternetConnected(getActivity())) {

                // A slow connection only shows a warning; the request is still sent.
                if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                    Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
                }

                noData = false;

                List<NameValuePair> nameValuePairs = Utils.getDefaultParams();

                Log.e("1", "1");

                // The filter parameters are sent as empty strings so the server returns the
                // unfiltered list.
                nameValuePairs.add(new BasicNameValuePair("consultantID", ""));
                nameValuePairs.add(new BasicNameValuePair("subStatus", ""));
                nameValuePairs.add(new BasicNameValuePair("selectedUserName", ""));
                nameValuePairs.add(new BasicNameValuePair("branchID", ""));
                nameValuePairs.add(new BasicNameValuePair("dealStage", ""));
                nameValuePairs.add(new BasicNameValuePair("minAmount", ""));
                nameValuePairs.add(new BasicNameValuePair("maxAmount", ""));
                // "count" is the growing static counter rather than a fixed page size. For
                // example, the third call in a process sends count 60.
                nameValuePairs.add(new BasicNameValuePair("count", "" + LAST_LOADED_UPTO_FOR_NORMAL));
                nameValuePairs.add(new BasicNameValuePair("startIndex", Integer.toString(startIndex)));
                Log.e("todaysrequest", "todaysrequest" + nameValuePairs);

                String url = Config.GetTodaysFollowupsRecyclerView;
                boolean progress = false;

                // The progress indicator is requested only for the first page. Later pages rely on
                // the placeholder row that onLoadMore appends.
                if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() == 0) {
                    progress = true;
                } else {
                    progress = false;
                }


                apiSender = new ApiSender(getActivity(), new ApiCallback() {
                    @Override
                    public void responseCallback(Context context, Activity activity, String result) {


                        try {

                            if (TodaysFragmentDataSaver.getInstance().isFirstTime()) {
                                TodaysFragmentDataSaver.getInstance().setFirstTime(true);
                            }

                            // Stops the pull-to-refresh spinner only for loads started by a
                            // confirmed swipe.
                            if (isSwiping) {
                                ((SwipeRefreshLayout) view.findViewById(R.id.swipeContainer)).setRefreshing(false);
                                isSwiping = false;
                            }

                            JSONObject jsonObject = new JSONObject(result);
                            // The raw response is written under "todaysdata" in the "MeldeRix"
                            // file before parsing. commit writes it immediately rather than in the
                            // background.
                            editor = sharedPreferences.edit();
                            editor.putString("todaysdata", result);
                            editor.commit();
                            Log.e("Result===todayresponse", result);

                            if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {

                                // Checked before this page is appended, so the rows are hidden
                                // only when both the response and the list are empty.
                                if (jsonObject.getJSONArray("todaysFollowups").length() == 0 && TodaysFragmentDataSaver.getInstance().getTodayListData().size() == 0) {
                                    filter.setVisibility(View.GONE);
                                    sortBy.setVisibility(View.GONE);
                                } else {
                                    sortBy.setVisibility(View.VISIBLE);
                                }

                                // A missing "result" count also ends paging, and with an empty
                                // list it marks noData so the list is hidden after sorting.
                                if (!jsonObject.isNull("result")) {
                                    int loadedCount = Integer.parseInt(jsonObject.getString("result"));

                                    // For example, result 20 keeps paging open, while result 19
                                    // marks loading complete.
                                    if (loadedCount < LEAD_COUNT_REQUEST) {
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


                                if (jsonObject.getJSONArray("todaysFollowups") != null) {
                                    JSONArray contactsArray = jsonObject.getJSONArray("todaysFollowups");
                                    JSONObject allInfoObject = jsonObject.getJSONObject("allInfo");

                                    // A total of "0" leaves both the label and the saved total
                                    // untouched, so an earlier non-zero total stays.
                                    if (!allInfoObject.isNull("todaysFollowups")) {
                                        //check for 0
                                        if (!allInfoObject.getString("todaysFollowups").trim().equalsIgnoreCase("0")) {
                                            totalSize.setText(allInfoObject.getString("todaysFollowups").toString());
                                            TodaysFragmentDataSaver.getInstance().setTotalSizeString(allInfoObject.getString("todaysFollowups").toString());
                                        }
                                    }

                                    // Removes the trailing null placeholder that onLoadMore added
                                    // before the real rows go in.
                                    if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() != 0) {
                                        if (TodaysFragmentDataSaver.getInstance().getTodayListData().get(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1) == null) {
                                            TodaysFragmentDataSaver.getInstance().getTodayListData().remove(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1);
                                            // The index notified is the size after removal, which
                                            // equals the old placeholder position. For example, 21
                                            // entries become 20 and item 20 is reported removed.
                                            myAdapter.notifyItemRemoved(TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                                        }
                                    }

                                    for (int i = 0; i < contactsArray.length(); i++) {

                                        JSONObject object = contactsArray.getJSONObject(i);
                                        CustomerInfo customer = new CustomerInfo();

                                        customer.setCustomerID(object.getString("customerID"));
                                        customer.setCustomerName(object.getString("customerName"));
                                        String number1, number2;
                                        // Phones are stored as country code, a space, then the
                                        // number, for both phone slots.
                                        number1 = object.getString("countryCode1").toString() + " " + object.getString("customerPhone1").toString();
                                        number2 = object.getString("countryCode2").toString() + " " + object.getString("customerPhone2").toString();
                                        customer.setCustomerPhone1(number1);
                                        customer.setCustomerPhone2(number2);
                                        customer.setCustomerEmail(object.getString("customerEmail"));
                                        customer.setDealDescription(object.getString("dealDescription"));
                                        customer.setCustomerWebsite(object.getString("website"));
                                        customer.setCustomerOrganization(object.getString("customerOrganization"));
                                        customer.setFollowUpDate(object.getString("nextFollowupDateDisplay"));
                                        customer.setFollowupPerson(object.getString("followupPerson"));
                                        customer.setNotes(object.getString("notes"));
                                        customer.setDealSize(object.getString("dealAmount"));
                                        customer.setAddress(object.getString("address"));
                                        customer.setReferredBy(object.getString("referredBy"));
                                        customer.setCompareFollowUpDate(object.getString("nextFollowupDate"));
                                        customer.setFollowupID(object.getString("followupID")); customer.setVisitID(object.getString("visitID"));
                                        customer.setFollowUptype(object.getString("followupType"));
                                        customer.setDealStage(object.getString("subStatus"));
                                        customer.setLeadInterest(object.getString("leadInterest"));
                                        customer.setProbabilityOfClosure(object.getString("probabilityPercentage"));
                                        customer.setNewLeadFlag(object.getString("newFlag"));
                                        customer.setLeadSince(object.getString("daysSinceCreation"));
                                        customer.setLastActivity(object.getString("lastActivity"));
                                        customer.setOverdueFlag(object.getString("overDueFlag"));
                                        customer.setLatitude(object.getString("latitude"));
                                        customer.setLongitude(object.getString("longitude"));

                                        // Only leads with a non-empty address feed the map lists.
                                        // All four lists get one entry per such lead, keeping them
                                        // index-aligned.
                                        if (!"".equalsIgnoreCase(object.getString("address"))) {
                                            TodaysFragmentDataSaver.getInstance().getAddressMaps().add(object.getString("address"));
                                            // A followupType that is JSON null, or the literal
                                            // text "null", becomes an empty type label.
                                            if (object.getString("followupType").equalsIgnoreCase("null")) {
                                                TodaysFragmentDataSaver.getInstance().getTypeMaps().add("");
                                            } else {
                                                if (object.isNull("followupType")) {
                                                    TodaysFragmentDataSaver.getInstance().getTypeMaps().add("");
                                                } else {
                                                    TodaysFragmentDataSaver.getInstance().getTypeMaps().add(object.getString("followupType"));
                                                }
                                            }
                                            // The display date is split at '@' and rejoined with
                                            // spaced separators. For example, "X@Y" is stored as
                                            // "X @ Y"; an input without '@' has no second part.
                                            String input = object.getString("nextFollowupDateDisplay");
                                            String part1 = input.split("@")[0];
                                            String part2 = input.split("@")[1];
                                            TodaysFragmentDataSaver.getInstance().getTimeMaps().add(part1 + " @ " + part2);
                                            TodaysFragmentDataSaver.getInstance().getNameMaps().add(object.getString("customerName"));
                                        }


                                        // The star is on only for a case-insensitive "yes"; a
                                        // missing or null value leaves it off.
                                        if (!object.isNull("starred")) {
                                            if (object.getString("starred").equalsIgnoreCase("yes"))
                                                customer.setStarStatus(true);
                                            else customer.setStarStatus(false);
                                        } else {
                                            customer.setStarStatus(false);
                                        }

                                        // Null or empty tags and products are both stored as "",
                                        // so later code sees empty text rather than null.
                                        if (!object.isNull("tags")) {
                                            if (object.getString("tags").length() > 0) {
                                                customer.setTags(object.getString("tags"));
                                            } else {
                                                customer.setTags("");
                                            }
                                        } else {
                                            customer.setTags("");
                                        }

                                        if (!object.isNull("products")) {
                                            if (object.getString("products").length() > 0) {
                                                customer.setProducts(object.getString("products"));
                                            } else {
                                                customer.setProducts("");
                                            }
                                        } else {
                                            customer.setProducts("");
                                        }

                                        customer.setFileCount(object.getString("files"));
                                        customer.setEstimates(object.getString("estimates"));

                                        // Rows are appended in server order. sortByPreviousOption
                                        // reorders the whole list afterwards.
                                        TodaysFragmentDataSaver.getInstance().getTodayListData().add(customer);
                                    }
                                    // The sort callback is where isFetchingData is cleared and the
                                    // adapter is told the page has loaded.
                                    sortByPreviousOption();
                                    System.out.println("DATA LOADED : " + TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                                }

                                // getJSONObject throws when the key is missing, so this check
                                // never stops a present "allInfo" from reaching MainActivity's tab
                                // counts.
                                if (jsonObject.getJSONObject("allInfo") != null) {
                                    ((MainActivity) getActivity()).updateTabCounts(jsonObject.getJSONObject("allInfo"));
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
                }, nameValuePairs, progress);

                // The mode is switched when the request is sent, not when it answers, so the
                // snackbar and paging see unfiltered mode straight away.
                TodaysFragmentDataSaver.getInstance().setFilteredData(false);

                // Cancels any filtered request still running, so its rows are not mixed into this
                // unfiltered list.
                if (apiSenderFilter != null) {
                    apiSenderFilter.cancel(false);
                }
                apiSender.execute(url, "GET");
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
                ((SwipeRefreshLayout) view.findViewById(R.id.swipeContainer)).setRefreshing(false);
                endFailedLoad();
            }

            // The counter grows after every call that gets past the network check, including the
            // offline branch.
            LAST_LOADED_UPTO_FOR_NORMAL += 20;
        } catch (Exception e) {
            System.out.println("Exception thrown line 1130 -" + e.getMessage());
        }
    }

    /**
     * Like load10ContactsFromXPosition, but a successful response replaces the whole list.
     * onResume uses it, and it shows the progress indicator every time.
     */
    public void loadContactsFromXPosition(int startIndex) {
        try {
            //check network connection
            if (Utils.isInternetConnected(getActivity())) {
                if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                    Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
                }
                noData = false;
                List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
                Log.e("1", "1");
                nameValuePairs.add(new BasicNameValuePair("consultantID", ""));
                nameValuePairs.add(new BasicNameValuePair("subStatus", ""));
                nameValuePairs.add(new BasicNameValuePair("selectedUserName", ""));
                nameValuePairs.add(new BasicNameValuePair("branchID", ""));
                nameValuePairs.add(new BasicNameValuePair("dealStage", ""));
                nameValuePairs.add(new BasicNameValuePair("minAmount", ""));
                nameValuePairs.add(new BasicNameValuePair("maxAmount", ""));
                nameValuePairs.add(new BasicNameValuePair("count", "" + LAST_LOADED_UPTO_FOR_NORMAL));
                nameValuePairs.add(new BasicNameValuePair("startIndex", Integer.toString(startIndex)));
                Log.e("todaysrequest", "todaysrequest" + nameValuePairs);
                String url = Config.GetTodaysFollowupsRecyclerView;

                // The last argument is always true here, so the progress indicator shows even when
                // rows are already on screen.
                apiSender = new ApiSender(getActivity(), (context, activity, result) -> {
                    try {
                        if (TodaysFragmentDataSaver.getInstance().isFirstTime()) {
                            TodaysFragmentDataSaver.getInstance().setFirstTime(true);
                        }
                        if (isSwiping) {
                            ((SwipeRefreshLayout) view.findViewById(R.id.swipeContainer)).setRefreshing(false);
                            isSwiping = false;
                        }
                        JSONObject jsonObject = new JSONObject(result);
                        editor = sharedPreferences.edit();
                        editor.putString("todaysdata", result);
                        editor.commit();
                        Log.e("Result===todayresponse", result);
                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                            // The list and all four map lists are cleared only after a successful
                            // status, so a failed request leaves the current rows in place.
                            TodaysFragmentDataSaver.getInstance().getTodayListData().clear();
                            TodaysFragmentDataSaver.getInstance().getNameMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getTimeMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getTypeMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getAddressMaps().clear();
                            // The list was just cleared, so this hides the filter and sort rows
                            // whenever the response itself has no rows.
                            if (jsonObject.getJSONArray("todaysFollowups").length() == 0 && TodaysFragmentDataSaver.getInstance().getTodayListData().size() == 0) {
                                filter.setVisibility(View.GONE);
                                sortBy.setVisibility(View.GONE);
                            } else {
                                sortBy.setVisibility(View.VISIBLE);
                            }
                            if (!jsonObject.isNull("result")) {
                                int loadedCount = Integer.parseInt(jsonObject.getString("result"));
                                if (loadedCount < LEAD_COUNT_REQUEST) {
                                    isCompleteLoading = true;
                                } else {
                                    isCompleteLoading = false;
                                }
                            } else {
                                // Because the list is empty at this point, a missing "result"
                                // always sets noData here.
                                isCompleteLoading = true;
                                if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() == 0) {
                                    noData = true;
                                }
                            }
                            if (jsonObject.getJSONArray("todaysFollowups") != null) {
                                JSONArray contactsArray = jsonObject.getJSONArray("todaysFollowups");
                                JSONObject allInfoObject = jsonObject.getJSONObject("allInfo");
                                if (!allInfoObject.isNull("todaysFollowups")) {
                                    //check for 0
                                    if (!allInfoObject.getString("todaysFollowups").trim().equalsIgnoreCase("0")) {
                                        totalSize.setText(allInfoObject.getString("todaysFollowups"));
                                        TodaysFragmentDataSaver.getInstance().setTotalSizeString(allInfoObject.getString("todaysFollowups"));
                                    }
                                }
                                // The list is empty after the clear above, so no placeholder is
                                // found at this point.
                                if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() != 0) {
                                    if (TodaysFragmentDataSaver.getInstance().getTodayListData().get(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1) == null) {
                                        TodaysFragmentDataSaver.getInstance().getTodayListData().remove(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1);
                                        myAdapter.notifyItemRemoved(TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                                    }
                                }
                                for (int i = 0; i < contactsArray.length(); i++) {
                                    JSONObject object = contactsArray.getJSONObject(i);
                                    CustomerInfo customer = new CustomerInfo();
                                    customer.setCustomerID(object.getString("customerID"));
                                    customer.setCustomerName(object.getString("customerName"));
                                    String number1, number2;
                                    number1 = object.getString("countryCode1").toString() + " " + object.getString("customerPhone1").toString();
                                    number2 = object.getString("countryCode2").toString() + " " + object.getString("customerPhone2").toString();
                                    customer.setCustomerPhone1(number1);
                                    customer.setCustomerPhone2(number2);
                                    customer.setCustomerEmail(object.getString("customerEmail"));
                                    customer.setDealDescription(object.getString("dealDescription"));
                                    customer.setCustomerWebsite(object.getString("website"));
                                    customer.setCustomerOrganization(object.getString("customerOrganization"));
                                    customer.setFollowUpDate(object.getString("nextFollowupDateDisplay"));
                                    customer.setFollowupPerson(object.getString("followupPerson"));
                                    customer.setNotes(object.getString("notes"));
                                    customer.setDealSize(object.getString("dealAmount"));
                                    customer.setAddress(object.getString("address"));
                                    customer.setReferredBy(object.getString("referredBy"));
                                    customer.setCompareFollowUpDate(object.getString("nextFollowupDate"));
                                    customer.setFollowupID(object.getString("followupID")); customer.setVisitID(object.getString("visitID"));
                                    customer.setFollowUptype(object.getString("followupType"));
                                    customer.setDealStage(object.getString("subStatus"));
                                    customer.setLeadInterest(object.getString("leadInterest"));
                                    customer.setProbabilityOfClosure(object.getString("probabilityPercentage"));
                                    customer.setNewLeadFlag(object.getString("newFlag"));
                                    customer.setLeadSince(object.getString("daysSinceCreation"));
                                    customer.setLastActivity(object.getString("lastActivity"));
                                    customer.setOverdueFlag(object.getString("overDueFlag"));
                                    customer.setLatitude(object.getString("latitude"));
                                    customer.setLongitude(object.getString("longitude"));
                                    // Map entries are rebuilt from scratch with this response, so
                                    // they match the replaced list.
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
                                        // Joined with spaced separators as in the appending
                                        // loader, so "X@Y" becomes "X @ Y".
                                        String input = object.getString("nextFollowupDateDisplay");

                                        String part1 = input.split("@")[0];
                                        String part2 = input.split("@")[1];
                                        TodaysFragmentDataSaver.getInstance().getTimeMaps().add(part1 + " @ " + part2);

                                        TodaysFragmentDataSaver.getInstance().getNameMaps().add(object.getString("customerName"));
                                    }
                                    if (!object.isNull("starred")) {
                                        if (object.getString("starred").equalsIgnoreCase("yes"))
                                            customer.setStarStatus(true);
                                        else customer.setStarStatus(false);
                                    } else {
                                        customer.setStarStatus(false);
                                    }

                                    if (!object.isNull("tags")) {
                                        if (object.getString("tags").length() > 0) {
                                            customer.setTags(object.getString("tags"));
                                        } else {
                                            customer.setTags("");
                                        }
                                    } else {
                                        customer.setTags("");
                                    }

                                    if (!object.isNull("products")) {
                                        if (object.getString("products").length() > 0) {
                                            customer.setProducts(object.getString("products"));
                                        } else {
                                            customer.setProducts("");
                                        }
                                    } else {
                                        customer.setProducts("");
                                    }

                                    customer.setFileCount(object.getString("files"));
                                    customer.setEstimates(object.getString("estimates"));

                                    TodaysFragmentDataSaver.getInstance().getTodayListData().add(customer);
                                }

                                // Sorting also updates the "Showing X of Y" label and the
                                // completion state from the flags set above.
                                sortByPreviousOption();

                                System.out.println("DATA LOADED : " + TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                            }
                            if (jsonObject.getJSONObject("allInfo") != null) {
                                ((MainActivity) getActivity()).updateTabCounts(jsonObject.getJSONObject("allInfo"));
                            }
                        } else {
                            Utils.showToast(getActivity(), jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, nameValuePairs, true);

                // As in the appending loader, the mode flips to unfiltered as soon as the request
                // is sent.
                TodaysFragmentDataSaver.getInstance().setFilteredData(false);

                if (apiSenderFilter != null) {
                    apiSenderFilter.cancel(false);
                }

                apiSender.execute(url, "GET");
            } else {

               // Offline, this loader shows the no-network dialog instead of the offline cookie
               // bar.
               Utils.showNonetworkDialog(getActivity());
            }
        } catch (Exception e) {
            System.out.println("Exception thrown line 1367 -" + e.getMessage());
        }
    }

    /**
     * Appends one page of filtered rows. It sends the keys resolved from the dialog or the saver,
     * and it is used for filter paging, applying a filter and refreshing a filtered list.
     */
    public void load10ContactsFromFilterFromXPosition(int startIndex) {
        try {

            //check network connection
            if (Utils.isInternetConnected(getActivity())) {
                if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                    Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
                }

                noData = false;
                List<NameValuePair> nameValuePairs = Utils.getDefaultParams();

                // getSelectedPersonKey may re-read the dialog's text and store the matching key in
                // the saver. An unmatched name sends an empty user.
                if ("".equalsIgnoreCase(getSelectedPersonKey())) {
                    nameValuePairs.add(new BasicNameValuePair("selectedUserName", ""));
                } else {
                    nameValuePairs.add(new BasicNameValuePair("selectedUserName", getSelectedPersonKey()));
                }

                // The branch ID is the one stored when a branch was chosen in showBranchNames.
                nameValuePairs.add(new BasicNameValuePair("branchID", TodaysFragmentDataSaver.getInstance().getFinalOutletId()));

                if ("".equalsIgnoreCase(getSelectedDealStageKey())) {
                    nameValuePairs.add(new BasicNameValuePair("dealStage", ""));
                } else {
                    nameValuePairs.add(new BasicNameValuePair("dealStage", getSelectedDealStageKey()));
                }

                // The amount bounds come from the saver, set by the dialog's text fields or the
                // range bar.
                nameValuePairs.add(new BasicNameValuePair("minAmount", "" + TodaysFragmentDataSaver.getInstance().getFinalMinValue()));
                nameValuePairs.add(new BasicNameValuePair("maxAmount", "" + TodaysFragmentDataSaver.getInstance().getFinalMaxValue()));
                // The filter counter grows independently of the unfiltered counter.
                nameValuePairs.add(new BasicNameValuePair("count", "" + LAST_LOADED_UPTO_FOR_FILTER));
                nameValuePairs.add(new BasicNameValuePair("startIndex", Integer.toString(startIndex)));
                Log.e("filterrequest", "filterrequest " + nameValuePairs);

                boolean progress = false;

                // As with the unfiltered pages, only the first page asks for the progress
                // indicator.
                if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() == 0) {
                    progress = true;
                } else {
                    progress = false;
                }
                String url = Config.GetTodaysFollowupsRecyclerView;

                apiSenderFilter = new ApiSender(getActivity(), new ApiCallback() {
                    @Override
                    public void responseCallback(Context context, Activity activity, String result) {

                        try {
                            if (TodaysFragmentDataSaver.getInstance().isFirstTime()) {
                                TodaysFragmentDataSaver.getInstance().setFirstTime(true);
                            }

                            if (isSwiping) {
                                ((SwipeRefreshLayout) view.findViewById(R.id.swipeContainer)).setRefreshing(false);
                                isSwiping = false;
                            }
                            // Filtered responses are not written to the "todaysdata" cache.
                            JSONObject jsonObject = new JSONObject(result);
                            Log.e("Result", result);
                            // Unlike the unfiltered loaders, an empty filtered result does not
                            // hide the filter and sort rows, so the filter can still be changed.
                            if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                                jsonObject.getJSONArray("todaysFollowups").length();
                                if (!jsonObject.isNull("result")) {
                                    int loadedCount = Integer.parseInt(jsonObject.getString("result"));
                                    if (loadedCount < LEAD_COUNT_REQUEST) {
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

                                if (jsonObject.getJSONArray("todaysFollowups") != null) {
                                    JSONArray contactsArray = jsonObject.getJSONArray("todaysFollowups");
                                    JSONObject allInfoObject = jsonObject.getJSONObject("allInfo");

                                    if (!allInfoObject.isNull("todaysFollowups")) {
                                        //check for 0
                                        if (!allInfoObject.getString("todaysFollowups").trim().equalsIgnoreCase("0")) {
                                            totalSize.setText(allInfoObject.getString("todaysFollowups").toString());
                                            TodaysFragmentDataSaver.getInstance().setTotalSizeString(allInfoObject.getString("todaysFollowups").toString());
                                        }
                                    }

                                    if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() != 0) {
                                        if (TodaysFragmentDataSaver.getInstance().getTodayListData().get(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1) == null) {
                                            TodaysFragmentDataSaver.getInstance().getTodayListData().remove(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1);
                                            myAdapter.notifyItemRemoved(TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                                        }
                                    }
                                    // Filtered rows do not copy the files and estimates fields.
                                    for (int i = 0; i < contactsArray.length(); i++) {

                                        JSONObject object = contactsArray.getJSONObject(i);

                                        CustomerInfo customer = new CustomerInfo();
                                        customer.setCustomerID(object.getString("customerID"));
                                        customer.setCustomerName(object.getString("customerName"));

                                        String number1, number2;
                                        number1 = object.getString("countryCode1").toString() + " " + object.getString("customerPhone1").toString();
                                        number2 = object.getString("countryCode2").toString() + " " + object.getString("customerPhone2").toString();
                                        customer.setCustomerPhone1(number1);
                                        customer.setCustomerPhone2(number2);
                                        customer.setCustomerEmail(object.getString("customerEmail"));
                                        customer.setDealDescription(object.getString("dealDescription"));
                                        customer.setCustomerWebsite(object.getString("website"));
                                        customer.setCustomerOrganization(object.getString("customerOrganization"));
                                        customer.setFollowUpDate(object.getString("nextFollowupDateDisplay"));
                                        customer.setFollowupPerson(object.getString("followupPerson"));
                                        customer.setNotes(object.getString("notes"));
                                        customer.setDealSize(object.getString("dealAmount"));
                                        customer.setAddress(object.getString("address"));
                                        customer.setReferredBy(object.getString("referredBy"));
                                        customer.setCompareFollowUpDate(object.getString("nextFollowupDate"));
                                        customer.setFollowupID(object.getString("followupID")); customer.setVisitID(object.getString("visitID"));
                                        customer.setFollowUptype(object.getString("followupType"));
                                        customer.setDealStage(object.getString("subStatus"));
                                        customer.setLeadInterest(object.getString("leadInterest"));
                                        customer.setProbabilityOfClosure(object.getString("probabilityPercentage"));
                                        customer.setNewLeadFlag(object.getString("newFlag"));
                                        customer.setLeadSince(object.getString("daysSinceCreation"));
                                        customer.setLastActivity(object.getString("lastActivity"));
                                        customer.setOverdueFlag(object.getString("overDueFlag"));
                                        customer.setLatitude(object.getString("latitude"));
                                        customer.setLongitude(object.getString("longitude"));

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

                                            String input = object.getString("nextFollowupDateDisplay");
                                            String part1 = input.split("@")[0];
                                            // The display date is split at '@' as in the other
                                            // loaders.
                                            String part2 = input.split("@")[1];

                                            // Unlike the unfiltered loaders, only the text after
                                            // the first '@' is stored. For example, "X@Y" stores
                                            // "Y".
                                            TodaysFragmentDataSaver.getInstance().getTimeMaps().add(part2);
                                            TodaysFragmentDataSaver.getInstance().getNameMaps().add(object.getString("customerName"));
                                        }


                                        if (!object.isNull("starred")) {
                                            if (object.getString("starred").equalsIgnoreCase("yes"))
                                                customer.setStarStatus(true);
                                            else customer.setStarStatus(false);
                                        } else {
                                            customer.setStarStatus(false);
                                        }

                                        if (!object.isNull("tags")) {
                                            if (object.getString("tags").length() > 0) {
                                                customer.setTags(object.getString("tags"));
                                            } else {
                                                customer.setTags("");
                                            }
                                        } else {
                                            customer.setTags("");
                                        }

                                        if (!object.isNull("products")) {
                                            if (object.getString("products").length() > 0) {
                                                customer.setProducts(object.getString("products"));
                                            } else {
                                                customer.setProducts("");
                                            }
                                        } else {
                                            customer.setProducts("");
                                        }

                                        // Rows are appended to whatever is already in the list;
                                        // callers that start over clear it first.
                                        TodaysFragmentDataSaver.getInstance().getTodayListData().add(customer);
                                    }
                                    sortByPreviousOption();

                                    System.out.println("DATA LOADED : " + TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                                }

                                if (jsonObject.getJSONObject("allInfo") != null) {
                                    ((MainActivity) getActivity()).updateTabCounts(jsonObject.getJSONObject("allInfo"));
                                }

                            } else {
                                Utils.showToast(getActivity(), jsonObject.getString("statusMessage"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, nameValuePairs, progress);
                // The saver is marked as filtered when the request is sent. onResume, the refresh
                // dialog and paging then reuse the filter.
                TodaysFragmentDataSaver.getInstance().setFilteredData(true);

                // Cancels any unfiltered request still running, so its rows do not land in the
                // filtered list.
                if (apiSender != null) {
                    apiSender.cancel(false);
                }
                apiSenderFilter.execute(url, "GET");
            } else {


                Utils.showNonetworkDialog(getActivity());
            }
            // Grows by 20 per call, like the unfiltered counter.
            LAST_LOADED_UPTO_FOR_FILTER += 20;
        } catch (Exception e) {
            System.out.println("Exception thrown line 1576 -" + e.getMessage());
        }
    }

    /**
     * Replaces the list with a filtered result from startIndex. onResume uses it when the saver is
     * in filter mode, and it shows the progress indicator every time.
     */
    public void loadContactsFromFilterFromXPosition(int startIndex) {
        try {

            //check network connection
            if (Utils.isInternetConnected(getActivity())) {
                if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                    Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
                }

                noData = false;
                List<NameValuePair> nameValuePairs = Utils.getDefaultParams();

                if ("".equalsIgnoreCase(getSelectedPersonKey())) {
                    nameValuePairs.add(new BasicNameValuePair("selectedUserName", ""));
                } else {
                    nameValuePairs.add(new BasicNameValuePair("selectedUserName", getSelectedPersonKey()));
                }

                nameValuePairs.add(new BasicNameValuePair("branchID", TodaysFragmentDataSaver.getInstance().getFinalOutletId()));

                if ("".equalsIgnoreCase(getSelectedDealStageKey())) {
                    nameValuePairs.add(new BasicNameValuePair("dealStage", ""));
                } else {
                    nameValuePairs.add(new BasicNameValuePair("dealStage", getSelectedDealStageKey()));
                }

                nameValuePairs.add(new BasicNameValuePair("minAmount", "" + TodaysFragmentDataSaver.getInstance().getFinalMinValue()));
                nameValuePairs.add(new BasicNameValuePair("maxAmount", "" + TodaysFragmentDataSaver.getInstance().getFinalMaxValue()));
                // The shared filter counter is sent but not increased here; only the appending
                // variant raises it.
                nameValuePairs.add(new BasicNameValuePair("count", "" + LAST_LOADED_UPTO_FOR_FILTER));
                nameValuePairs.add(new BasicNameValuePair("startIndex", Integer.toString(startIndex)));
                String url = Config.GetTodaysFollowupsRecyclerView;

                apiSenderFilter = new ApiSender(getActivity(), new ApiCallback() {
                    @Override
                    public void responseCallback(Context context, Activity activity, String result) {

                        try {
                            if (TodaysFragmentDataSaver.getInstance().isFirstTime()) {
                                TodaysFragmentDataSaver.getInstance().setFirstTime(true);
                            }

                            if (isSwiping) {
                                ((SwipeRefreshLayout) view.findViewById(R.id.swipeContainer)).setRefreshing(false);
                                isSwiping = false;
                            }
                            JSONObject jsonObject = new JSONObject(result);
                            Log.e("Result", result);
                            if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                                // The list and map lists are cleared only after a successful
                                // status, keeping the old rows on failure.
                                TodaysFragmentDataSaver.getInstance().getTodayListData().clear();
                                TodaysFragmentDataSaver.getInstance().getNameMaps().clear();
                                TodaysFragmentDataSaver.getInstance().getTimeMaps().clear();
                                TodaysFragmentDataSaver.getInstance().getTypeMaps().clear();
                                TodaysFragmentDataSaver.getInstance().getAddressMaps().clear();

                                if (!jsonObject.isNull("result")) {
                                    int loadedCount = Integer.parseInt(jsonObject.getString("result"));
                                    if (loadedCount < LEAD_COUNT_REQUEST) {
                                        isCompleteLoading = true;
                                    } else {
                                        isCompleteLoading = false;
                                    }
                                } else {
                                    isCompleteLoading = true;
                                    // The list is empty after the clear above, so a missing count
                                    // always marks noData.
                                    if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() == 0) {
                                        noData = true;
                                    }
                                }


                                if (jsonObject.getJSONArray("todaysFollowups") != null) {
                                    JSONArray contactsArray = jsonObject.getJSONArray("todaysFollowups");
                                    JSONObject allInfoObject = jsonObject.getJSONObject("allInfo");

                                    if (!allInfoObject.isNull("todaysFollowups")) {
                                        //check for 0
                                        if (!allInfoObject.getString("todaysFollowups").trim().equalsIgnoreCase("0")) {
                                            totalSize.setText(allInfoObject.getString("todaysFollowups").toString());
                                            TodaysFragmentDataSaver.getInstance().setTotalSizeString(allInfoObject.getString("todaysFollowups").toString());
                                        }
                                    }

                                    if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() != 0) {
                                        if (TodaysFragmentDataSaver.getInstance().getTodayListData().get(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1) == null) {
                                            TodaysFragmentDataSaver.getInstance().getTodayListData().remove(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1);
                                            myAdapter.notifyItemRemoved(TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                                        }
                                    }
                                    for (int i = 0; i < contactsArray.length(); i++) {

                                        JSONObject object = contactsArray.getJSONObject(i);

                                        CustomerInfo customer = new CustomerInfo();
                                        customer.setCustomerID(object.getString("customerID"));
                                        customer.setCustomerName(object.getString("customerName"));
                                        String number1, number2;
                                        number1 = object.getString("countryCode1").toString() + " " + object.getString("customerPhone1").toString();
                                        number2 = object.getString("countryCode2").toString() + " " + object.getString("customerPhone2").toString();
                                        customer.setCustomerPhone1(number1);
                                        customer.setCustomerPhone2(number2);
                                        customer.setCustomerEmail(object.getString("customerEmail"));
                                        customer.setDealDescription(object.getString("dealDescription"));
                                        customer.setCustomerWebsite(object.getString("website"));
                                        customer.setCustomerOrganization(object.getString("customerOrganization"));
                                        customer.setFollowUpDate(object.getString("nextFollowupDateDisplay"));
                                        customer.setFollowupPerson(object.getString("followupPerson"));
                                        customer.setNotes(object.getString("notes"));
                                        customer.setDealSize(object.getString("dealAmount"));
                                        customer.setAddress(object.getString("address"));
                                        customer.setReferredBy(object.getString("referredBy"));
                                        customer.setCompareFollowUpDate(object.getString("nextFollowupDate"));
                                        customer.setFollowupID(object.getString("followupID")); customer.setVisitID(object.getString("visitID"));
                                        customer.setFollowUptype(object.getString("followupType"));
                                        customer.setDealStage(object.getString("subStatus"));
                                        customer.setLeadInterest(object.getString("leadInterest"));
                                        customer.setProbabilityOfClosure(object.getString("probabilityPercentage"));
                                        customer.setNewLeadFlag(object.getString("newFlag"));
                                        customer.setLeadSince(object.getString("daysSinceCreation"));
                                        customer.setLastActivity(object.getString("lastActivity"));
                                        customer.setOverdueFlag(object.getString("overDueFlag"));
                                        customer.setLatitude(object.getString("latitude"));
                                        customer.setLongitude(object.getString("longitude"));

                                        if (!"".equalsIgnoreCase(object.getString("address"))) {
                                            TodaysFragmentDataSaver.getInstance().getAddressMaps().add(object.getString("address"));
                                            // Here only a JSON null becomes an empty type label;
                                            // the literal text "null" is kept as it is.
                                            if (object.isNull("followupType")) {
                                                TodaysFragmentDataSaver.getInstance().getTypeMaps().add("");
                                            } else {
                                                TodaysFragmentDataSaver.getInstance().getTypeMaps().add(object.getString("followupType"));
                                            }
                                            String input = object.getString("nextFollowupDateDisplay");
                                            String part1 = input.split("@")[0];
                                            String part2 = input.split("@")[1];

                                            // As in the other filtered loader, only the text after
                                            // the first '@' is kept.
                                            TodaysFragmentDataSaver.getInstance().getTimeMaps().add(part2);
                                            TodaysFragmentDataSaver.getInstance().getNameMaps().add(object.getString("customerName"));
                                        }


                                        if (!object.isNull("starred")) {
                                            if (object.getString("starred").equalsIgnoreCase("yes"))
                                                customer.setStarStatus(true);
                                            else customer.setStarStatus(false);
                                        } else {
                                            customer.setStarStatus(false);
                                        }

                                        if (!object.isNull("tags")) {
                                            if (object.getString("tags").length() > 0) {
                                                customer.setTags(object.getString("tags"));
                                            } else {
                                                customer.setTags("");
                                            }
                                        } else {
                                            customer.setTags("");
                                        }

                                        if (!object.isNull("products")) {
                                            if (object.getString("products").length() > 0) {
                                                customer.setProducts(object.getString("products"));
                                            } else {
                                                customer.setProducts("");
                                            }
                                        } else {
                                            customer.setProducts("");
                                        }

                                        TodaysFragmentDataSaver.getInstance().getTodayListData().add(customer);
                                    }
                                    sortByPreviousOption();

                                    System.out.println("DATA LOADED : " + TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                                }

                                if (jsonObject.getJSONObject("allInfo") != null) {
                                    ((MainActivity) getActivity()).updateTabCounts(jsonObject.getJSONObject("allInfo"));
                                }

                            } else {
                                Utils.showToast(getActivity(), jsonObject.getString("statusMessage"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, nameValuePairs, true);
                // Filter mode is recorded when the request is sent, before any response.
                TodaysFragmentDataSaver.getInstance().setFilteredData(true);

                if (apiSender != null) {
                    apiSender.cancel(false);
                }
                apiSenderFilter.execute(url, "GET");
            } else {
              Utils.showNonetworkDialog(getActivity());
            }

        } catch (Exception e) {
            System.out.println("Exception thrown line 1775 -" + e.getMessage());
        }
    }

    /**
     * Builds the filter dialog from the fields fetched by loadFilterData. Choices and amounts are
     * written into the saver as the user edits them, and "filter" reloads the list from index 0
     * with them.
     */
    public void getFilterDialog(String priviledgeID) {

        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.choose_filter);

            Button doFilter = (Button) dialog.findViewById(R.id.doFilter);
            Button cancel = (Button) dialog.findViewById(R.id.cancel);
            branchName = (EditText) dialog.findViewById(R.id.branchName);
            // The tag -1 marks that no branch has been picked; showBranchNames replaces it with
            // the chosen index.
            branchName.setTag(-1);
            userName = (EditText) dialog.findViewById(R.id.userName);
            EditText dealAmountRange = (EditText) dialog.findViewById(R.id.dealAmountRange);
            dealStage = (EditText) dialog.findViewById(R.id.dealStage);
            ImageView imgdissmiss = (ImageView) dialog.findViewById(R.id.imgdissmiss);
            imgdissmiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The range bar is created in code and added to the placeholder frame below once its
            // range is set.
            final RangeSeekBar<Integer> seekBar = new RangeSeekBar<>(getActivity());
            // If either bound is empty or not an integer, parseInt throws. The outer catch then
            // only prints the error, and the dialog is never shown.
            final int mini = Integer.parseInt(minimumValueGot);
            final int maxi = Integer.parseInt(maximumValueGot);

            EditText minEditText = (EditText) dialog.findViewById(R.id.minEditText);
            EditText maxEditText = (EditText) dialog.findViewById(R.id.maxEditText);
            // The raw input type and the digits-only key listener limit both fields to unsigned
            // whole numbers.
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
                    // An empty field is ignored, so clearing the text keeps the last saved
                    // minimum.
                    if (minEditText.getText().length() == 0)
                        return;
                    int minValue = Integer.parseInt(minEditText.getText().toString().trim());
                    // A minimum at or above the server maximum is ignored. For example, with
                    // maximum 5000, typing 6000 leaves both the bar and the saved minimum
                    // unchanged.
                    if (minValue >= maxi) {

                    } else {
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
                    // An empty field keeps the last saved maximum.
                    if (maxEditText.getText().length() == 0)
                        return;
                    int maxValue = Integer.parseInt(maxEditText.getText().toString().trim());
                    // A maximum at or below the server minimum is ignored. For example, with
                    // minimum 100, typing 50 changes nothing.
                    if (maxValue <= mini) {

                    } else {
                        seekBar.setSelectedMaxValue(maxValue);
                        TodaysFragmentDataSaver.getInstance().setFinalMaxValue(maxValue);

                    }
                }
            });

            // The text fields are prefilled only when the saver holds an active filter; empty
            // saved values leave the fields blank.
            if (TodaysFragmentDataSaver.getInstance().isFilteredData()) {
                if (TodaysFragmentDataSaver.getInstance().getSelectedPersonValue().length() != 0) {
                    userName.setText(TodaysFragmentDataSaver.getInstance().getSelectedPersonValue());
                }
                if (TodaysFragmentDataSaver.getInstance().getSelectedDealStageValue().length() != 0) {
                    dealStage.setText(TodaysFragmentDataSaver.getInstance().getSelectedDealStageValue());
                }
                if (TodaysFragmentDataSaver.getInstance().getFinalOutletName().length() != 0) {
                    branchName.setText(TodaysFragmentDataSaver.getInstance().getFinalOutletName());
                }
            }
            // Privilege "2" hides the branch field, and "3" hides both the branch and user fields.
            if (priviledgeID.equalsIgnoreCase("2")) {
                branchName.setVisibility(View.GONE);
            } else if (priviledgeID.equalsIgnoreCase("3")) {
                branchName.setVisibility(View.GONE);
                userName.setVisibility(View.GONE);
            }

            try {
                // -1 marks a bound that has not been chosen yet; it is replaced with the server
                // bound before the bar is set up.
                if (TodaysFragmentDataSaver.getInstance().getFinalMinValue() == -1) {
                    TodaysFragmentDataSaver.getInstance().setFinalMinValue(mini);
                }
                if (TodaysFragmentDataSaver.getInstance().getFinalMaxValue() == -1) {
                    TodaysFragmentDataSaver.getInstance().setFinalMaxValue(maxi);
                }

                // When both server bounds are equal, the bar is given 100 as its lower end so it
                // has a span. For example, bounds of 500 and 500 give a range of 100 to 500.
                if (mini == maxi) {
                    seekBar.setRangeValues(100, maxi);
                    seekBar.setSelectedMinValue(100);
                    seekBar.setSelectedMaxValue(maxi);

                    // Saved bounds are restored only in filter mode; otherwise the defaults are
                    // shown. Setting the text also runs the text watchers above.
                    if (TodaysFragmentDataSaver.getInstance().getFinalMinValue() != -1 && TodaysFragmentDataSaver.getInstance().isFilteredData()) {
                        seekBar.setSelectedMinValue(TodaysFragmentDataSaver.getInstance().getFinalMinValue());
                        minEditText.setText("" + TodaysFragmentDataSaver.getInstance().getFinalMinValue());
                    } else {
                        seekBar.setSelectedMinValue(100);
                        minEditText.setText("100");
                    }

                    if (TodaysFragmentDataSaver.getInstance().getFinalMaxValue() != -1 && TodaysFragmentDataSaver.getInstance().isFilteredData()) {
                        seekBar.setSelectedMaxValue(TodaysFragmentDataSaver.getInstance().getFinalMaxValue());
                        maxEditText.setText("" + TodaysFragmentDataSaver.getInstance().getFinalMaxValue());
                    } else {
                        seekBar.setSelectedMaxValue(maxi);
                        maxEditText.setText("" + maxi);
                    }
                } else {
                    // The normal case uses the server bounds as the bar's range. Each thumb starts
                    // at the saved bound in filter mode, or at the range end otherwise.
                    seekBar.setRangeValues(mini, maxi);

                    if (TodaysFragmentDataSaver.getInstance().getFinalMinValue() != -1 && TodaysFragmentDataSaver.getInstance().isFilteredData()) {
                        seekBar.setSelectedMinValue(TodaysFragmentDataSaver.getInstance().getFinalMinValue());
                        minEditText.setText("" + TodaysFragmentDataSaver.getInstance().getFinalMinValue());
                    } else {
                        seekBar.setSelectedMinValue(mini);
                        minEditText.setText("" + mini);
                    }

                    if (TodaysFragmentDataSaver.getInstance().getFinalMaxValue() != -1 && TodaysFragmentDataSaver.getInstance().isFilteredData()) {
                        seekBar.setSelectedMaxValue(TodaysFragmentDataSaver.getInstance().getFinalMaxValue());
                        maxEditText.setText("" + TodaysFragmentDataSaver.getInstance().getFinalMaxValue());
                    } else {
                        seekBar.setSelectedMaxValue(maxi);
                        maxEditText.setText("" + maxi);
                    }
                }

                // color of the values shown above the thumbs
                seekBar.setTextAboveThumbsColor(getResources().getColor(R.color.black));

                // The bar only becomes visible once it is added to the placeholder frame from the
                // dialog layout.
                FrameLayout layout = (FrameLayout) dialog.findViewById(R.id.seekbar_placeholder);
                layout.addView(seekBar);
                seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                    @Override
                    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {

                        // Moving either thumb saves both bounds at once and writes them into the
                        // text fields, which then run their own checks against the server bounds.
                        TodaysFragmentDataSaver.getInstance().setFinalMinValue((Integer) minValue);
                        TodaysFragmentDataSaver.getInstance().setFinalMaxValue((Integer) maxValue);

                        minEditText.setText("" + minValue);
                        maxEditText.setText("" + maxValue);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // Cancel clears the saved filter and then calls loadFilterData, whose response
                    // opens a fresh, empty dialog instead of simply closing.
                    TodaysFragmentDataSaver.getInstance().resetFilter();
                    allContactsRecyclerView.setAdapter(myAdapter);
                    dialog.dismiss();
                    loadFilterData();
                }
            });

            branchName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBranchNames();
                }
            });


            userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buildFollowUpPersons();
                }
            });

            dealAmountRange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });


            dealStage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDealStages();
                }
            });

            doFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    allContactsRecyclerView.setVisibility(View.VISIBLE);
                    // Clears the loading state and the list so the filtered results start from
                    // index 0.
                    isCompleteLoading = false;
                    totalSize.setText("");
                    currentLeadCount.setText("");

                    // The row list and the map lists are cleared here, so the filtered page
                    // is not appended to entries from the earlier list.
                    TodaysFragmentDataSaver.getInstance().getTodayListData().clear();
                    TodaysFragmentDataSaver.getInstance().getNameMaps().clear();
                    TodaysFragmentDataSaver.getInstance().getTimeMaps().clear();
                    TodaysFragmentDataSaver.getInstance().getTypeMaps().clear();
                    TodaysFragmentDataSaver.getInstance().getAddressMaps().clear();
                    TodaysFragmentDataSaver.getInstance().setAllDataLoaded(false);

                    allContactsRecyclerView.setAdapter(myAdapter);
                    myAdapter.notifyDataSetChanged();

                    isFetchingData = true;
                    // The filtered request resolves the person and stage keys from this dialog's
                    // text at send time, then the dialog closes.
                    load10ContactsFromFilterFromXPosition(0);

                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            System.out.println("Exception thrown line 2006 -" + e.getMessage());
        }
    }

    /**
     * Lists the stage names from the latest filter-data response. Nothing is shown when that
     * response had no stages or has not arrived.
     */
    public void showDealStages() {
        try {
            if (dealStageResults != null) {
                if (dealStageResults.length() > 0) {
                    String[] dealStage_arr = new String[dealStageResults.length()];

                    for (int f = 0; f < dealStageResults.length(); f++) {
                        JSONObject object = dealStageResults.getJSONObject(f);
                        dealStage_arr[f] = object.getString("subStageName");
                    }

                    // The names array and the dealStage field are passed to
                    // Utils.buildSpinnerWithDialog, and getSelectedDealStageKey later matches the
                    // field's text by name.
                    Utils.buildSpinnerWithDialog(getActivity(), dealStage_arr, "Choose a Deal Stage", dealStage);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the stage key to send. With no dialog built yet it returns the saved key; otherwise
     * it matches the field's text against the saved stage names and returns the code at the same
     * index, or "".
     */
    public String getSelectedDealStageKey() {

        // Only before the dialog has ever been built (dealStage is null) is the saved key trusted
        // as it is.
        if (TodaysFragmentDataSaver.getInstance().getSelectedDealStageKey().length() != 0 && dealStage == null) {
            return TodaysFragmentDataSaver.getInstance().getSelectedDealStageKey();
        } else {
            if (dealStage != null) {
                // The field's current text is saved as the selected value even when it later
                // matches nothing.
                TodaysFragmentDataSaver.getInstance().setSelectedDealStageValue(dealStage.getText().toString());

                if (TodaysFragmentDataSaver.getInstance().getDealStageNameArray().size() > 0) {

                    for (int index = 0; index < TodaysFragmentDataSaver.getInstance().getDealStageNameArray().size(); index++) {

                        System.out.println(TodaysFragmentDataSaver.getInstance().getDealStageNameArray().get(index).trim() + " == " + dealStage.getText().toString().trim() +
                                " dealStage : " + TodaysFragmentDataSaver.getInstance().getDealStageNameArray().get(index).toString().trim().equalsIgnoreCase(dealStage.getText().toString().trim()));

                        // The match trims and ignores case. For example, a field reading " won"
                        // matches a stored name "Won" and returns that index's code.
                        if (TodaysFragmentDataSaver.getInstance().getDealStageNameArray().get(index).trim().equalsIgnoreCase(dealStage.getText().toString().trim())) {

                            System.out.println("MATCHED : " + TodaysFragmentDataSaver.getInstance().getDealStageNameArray().get(index) + " == "
                                    + dealStage.getText().toString().trim());

                            // A match is also saved in the saver as the selected key, so it is
                            // kept for later requests.
                            TodaysFragmentDataSaver.getInstance().setSelectedDealStageKey(TodaysFragmentDataSaver.getInstance().getDealStageKeyArray().get(index));
                            return TodaysFragmentDataSaver.getInstance().getDealStageKeyArray().get(index);
                        }
                    }
                } else {
                    return "";
                }
                // No match returns "" without clearing the saved key.
                return "";
            } else {
                return "";
            }
        }
    }

    /**
     * Reloads the person choices for one branch. It is called after a branch is picked, so the
     * user list narrows to that branch.
     */
    public void loadFollowUpPersons(String branchID) {
        try {
            //check network connection
            if (Utils.isInternetConnected(getActivity())) {
                List<NameValuePair> nameValuePairs = Utils.getDefaultParams();

                nameValuePairs.add(new BasicNameValuePair("branchID", branchID));
                ApiSender apiSender = new ApiSender(getActivity(), new ApiCallback() {
                    @Override
                    public void responseCallback(Context context, Activity activity, String result) {

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {

                                // Names and keys are cleared and refilled together to keep index i
                                // paired.
                                TodaysFragmentDataSaver.getInstance().getPersonsNameArray().clear();
                                TodaysFragmentDataSaver.getInstance().getPersonsKeyArray().clear();

                                if (jsonObject.getJSONArray("followupPersons") != null) {

                                    personsList = jsonObject.getJSONArray("followupPersons");
                                    JSONArray followupInfoArray = jsonObject.getJSONArray("followupPersons");

                                    for (int n = 0; n < followupInfoArray.length(); n++) {
                                        JSONObject object = followupInfoArray.getJSONObject(n);
                                        TodaysFragmentDataSaver.getInstance().getPersonsNameArray().add(object.getString("userDisplayName"));
                                        TodaysFragmentDataSaver.getInstance().getPersonsKeyArray().add(object.getString("followUpPerson"));

                                    }
                                }
                            } else {
                                Utils.showToast(context, jsonObject.getString("statusMessage"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, nameValuePairs);
                apiSender.execute(Config.GetFollowUpPersons, "GET");
            }
        } catch (Exception e) {
            System.out.println("Exception thrown line 2085 -" + e.getMessage());
        }
    }

    /**
     * Resolves the person key the same way as the stage key. Before any dialog exists it uses the
     * saved key; otherwise it matches userName's trimmed text, ignoring case, against the saved
     * names and returns the key at that index, or "".
     */
    public String getSelectedPersonKey() {

        // A saved key is returned only while userName is still null, that is, before the dialog
        // has been built.
        if (TodaysFragmentDataSaver.getInstance().getSelectedPersonKey().length() != 0 && userName == null) {
            return TodaysFragmentDataSaver.getInstance().getSelectedPersonKey();
        } else {
            if (userName != null) {
                TodaysFragmentDataSaver.getInstance().setSelectedPersonValue(userName.getText().toString());

                if (TodaysFragmentDataSaver.getInstance().getPersonsNameArray().size() > 0) {

                    for (int p = 0; p < TodaysFragmentDataSaver.getInstance().getPersonsNameArray().size(); p++) {

                        System.out.println(TodaysFragmentDataSaver.getInstance().getPersonsNameArray().get(p).trim() + " == " + userName.getText().toString().trim() +
                                " status : " + TodaysFragmentDataSaver.getInstance().getPersonsNameArray().get(p).toString().trim().equalsIgnoreCase(userName.getText().toString().trim()));

                        // For example, a field reading "Sam " matches a stored "sam" at index 2,
                        // and the key at index 2 is returned and saved.
                        if (TodaysFragmentDataSaver.getInstance().getPersonsNameArray().get(p).trim().equalsIgnoreCase(userName.getText().toString().trim())) {

                            System.out.println("MATCHED : " + TodaysFragmentDataSaver.getInstance().getPersonsNameArray().get(p) + " == "
                                    + userName.getText().toString().trim());

                            TodaysFragmentDataSaver.getInstance().setSelectedPersonKey(TodaysFragmentDataSaver.getInstance().getPersonsKeyArray().get(p));
                            return TodaysFragmentDataSaver.getInstance().getPersonsKeyArray().get(p);
                        }
                    }
                } else {
                    return "";
                }
                return "";
            } else {
                return "";
            }
        }
    }

    /**
     * Shows the current person names, which may already be narrowed by a branch choice, with the
     * userName field passed to Utils.buildSpinnerWithDialog.
     */
    public void buildFollowUpPersons() {
        String[] userNamesArray = new String[TodaysFragmentDataSaver.getInstance().getPersonsNameArray().size()];

        // The array is created at the list's size so toArray fills it and returns the same array.
        userNamesArray = TodaysFragmentDataSaver.getInstance().getPersonsNameArray().toArray(userNamesArray);
        Utils.buildSpinnerWithDialog(getActivity(), userNamesArray, "Choose a User", userName);
    }

    /**
     * Offers the branch names from the filter data. A pick stores the name and outletID in the
     * saver and reloads that branch's persons.
     */
    public void showBranchNames() {
        try {
            if (outletResults != null) {
                if (outletResults.length() > 0) {
                    // Name i in this array comes from outlet i, so the picked index can be used to
                    // look up the ID.
                    final String[] branches = new String[outletResults.length()];

                    for (int f = 0; f < outletResults.length(); f++) {
                        JSONObject object = outletResults.getJSONObject(f);
                        branches[f] = object.getString("outletName");
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Choose a Branch");

                    builder.setItems(branches, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The chosen name is shown and saved, so reopening the dialog in
                            // filter mode prefills it.
                            branchName.setText(branches[which]);
                            TodaysFragmentDataSaver.getInstance().setFinalOutletName(branches[which]);
                            // The index is kept in the field's tag and read back on the next line
                            // to find the outletID.
                            branchName.setTag(which);

                            try {
                                String outletId = outletResults.getJSONObject(Integer.parseInt(branchName.getTag().toString())).getString("outletID");
                                branchID = outletId;
                                // The person field is emptied because the earlier choice may not
                                // belong to the new branch. The branch's persons are then
                                // requested.
                                TodaysFragmentDataSaver.getInstance().setFinalOutletId(outletId);
                                //reset followupperson
                                userName.setText("");

                                //getUsers also
                                loadFollowUpPersons(outletId);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    // The dialog must be created before its list view exists, so the divider is
                    // set between create and show.
                    AlertDialog levelDialog = builder.create();
                    ListView listView = levelDialog.getListView();
                    listView.setDivider(new ColorDrawable(Color.GRAY));
                    // list divider height in px
                    listView.setDividerHeight(1);
                    levelDialog.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the sort row is routed here.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.sortBy) {
            // An empty list shows a toast instead of the sort dialog.
            if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() == 0) {
                Toast.makeText(getActivity(), "No Data to Sort..", Toast.LENGTH_SHORT).show();
            } else {

                // The callback only refreshes the adapter and does not replace the list. The
                // dialog also receives the saver's list and the Config.TodaySortIndex session key.
                Utils.getInstance().showSortDialog(getActivity(), null, new UtilsCallback() {
                    @Override
                    public void sortCallback(ArrayList<CustomerInfo> customerInfos) {
                        myAdapter.notifyDataSetChanged();
                        System.out.println("Data sorted...!");
                    }
                }, TodaysFragmentDataSaver.getInstance().getTodayListData(), Config.TodaySortIndex);
            }
        }

    }

    /**
     * Re-applies the saved sort to the saver's list after each load. Its callback also finishes
     * the load: it clears isFetchingData, marks the adapter loaded, updates the count label and
     * records whether all data has arrived.
     */
    public void sortByPreviousOption() {
        int prevSelectedId = -1;
        // A missing session value means -1; a stored value must be an integer string for parseInt.
        if (SessionManager.getFromSession(Config.TodaySortIndex) != null) {
            prevSelectedId = Integer.parseInt(SessionManager.getFromSession(Config.TodaySortIndex));
        }

        Utils.getInstance().sortCustomerListByCategory(getActivity(), new UtilsCallback() {
            @Override
            public void sortCallback(ArrayList<CustomerInfo> customerInfos) {

                // Clearing this here is what lets onLoadMore request the next page. Every loader
                // that reaches sorting ends its fetch through this callback.
                isFetchingData = false;
                myAdapter.notifyDataSetChanged();
                // setLoaded is called after each page so the adapter will report load-more again.
                myAdapter.setLoaded();

                // The label is only updated when rows exist, so an empty result keeps the previous
                // text.
                if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() != 0) {
                    currentLeadCount.setText("Showing " + TodaysFragmentDataSaver.getInstance().getTodayListData().size() + " of " + TodaysFragmentDataSaver.getInstance().getTotalSizeString());
                }

                // Once the server has signalled the end, the saver is marked fully loaded, which
                // stops onLoadMore.
                if (isCompleteLoading) {
                    TodaysFragmentDataSaver.getInstance().setAllDataLoaded(true);
                    // With rows, a completion toast is shown; with none, the list is hidden and
                    // the "No Reminders found for today" toast is shown.
                    if (!noData) {
                        Toast.makeText(getActivity().getApplicationContext(), "Data Loading Completed!!", Toast.LENGTH_SHORT).show();
                    } else {
                        //Hide recycler view

                        allContactsRecyclerView.setVisibility(View.GONE);

                        Toast.makeText(getActivity().getApplicationContext(), "No Reminders found for today", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }, TodaysFragmentDataSaver.getInstance().getTodayListData(), prevSelectedId);
    }

    /**
     * Ends a failed page load: removes a trailing placeholder and lets onLoadMore run again.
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
     * The saver outlives this fragment, so a placeholder left by an unfinished page is removed
     * before the view goes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a null in the last position is removed; real rows stay in the saver for the next
        // visit.
        int i = TodaysFragmentDataSaver.getInstance().getTodayListData().size();
        if (i != 0) {
            if (TodaysFragmentDataSaver.getInstance().getTodayListData().get(i - 1) == null) {
                TodaysFragmentDataSaver.getInstance().getTodayListData().remove(i - 1);
                myAdapter.notifyDataSetChanged();
            }
        }
        // Both senders are cancelled so their callbacks do not run against this destroyed
        // fragment.
        if (apiSender != null) {
            apiSender.cancel(false);
        }

        if (apiSenderFilter != null) {
            apiSenderFilter.cancel(false);
        }
    }

    /**
     * Dispatches the results of the template list, the request code matched as the call log, and
     * the file chooser. Each uses the selectedRow and type stored before its activity was started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The template comes back as JSON under "TEMPLATE_OBJECT".
        if (requestCode == FETCH_EMAIL_TEMPLATE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("TEMPLATE_OBJECT");
            Gson gson = new Gson();

            if (type != null) {
                // A null or unknown type drops the result without any action.
                switch (type) {
                    case "text":
                        // Text templates open MessageActivity with the customer serialized to JSON
                        // by Gson and the raw template string.
                        Intent intent = new Intent(getActivity().getApplicationContext(), MessageActivity.class);
                        Bundle b = new Bundle();
                        b.putString("customerInfo", new Gson().toJson(selectedRow));
                        b.putString("TEMPLATE_OBJECT", result);

                        intent.putExtras(b);
                        startActivity(intent);
                        break;
                    // Email and WhatsApp templates are turned into their models and handed to the
                    // adapter together with the stored customer.
                    case "email":
                        EmailTemplateModel model = gson.fromJson(result, EmailTemplateModel.class);
                        myAdapter.sendEmailWithTemplate(model, selectedRow);
                        break;
                    case "whatsapp":
                        WhatsappTemplateModel model1 = gson.fromJson(result, WhatsappTemplateModel.class);
                        myAdapter.sendTextWithTemplate(model1, selectedRow);
                        break;
                }
            }


        } else if (requestCode == REQUEST_CODE_CALL_LOG_ACTIVITY && resultCode == Activity.RESULT_OK) {
            // A successful result opens CreateLead prefilled with the returned customerName,
            // customerNumber and countryCode1.
            if (data != null) {
                openCreateLead(data.getStringExtra("customerName"), data.getStringExtra("customerNumber"), data.getStringExtra("countryCode1"));
            }

        } else if (requestCode == PICKFILE_RESULT_CODE && resultCode == Activity.RESULT_OK) {

            // FilePath.getPath turns the content URI into a file path, which is then wrapped in a
            // File.
            fileUri = data.getData();
            filePath = FilePath.getPath(SessionManager.context, fileUri);
            File imagefile = new File(filePath);

            // The file is shared through the app's FileProvider authority, giving a content URI
            // the receiving app can read.
            Uri imageUri = FileProvider.getUriForFile(SessionManager.context, "co.melderix.fileprovider", imagefile);

            // Only "email" and "whatsapp" send the file; other types ignore it.
            if (type != null) {
                switch (type) {
                    case "email":
                        myAdapter.sendEmailWithAttachment(imageUri, selectedRow);
                        break;
                    case "whatsapp":
                        myAdapter.sendWhatsappWithMedia(imageUri, selectedRow);
                        break;
                }
            }

        }
    }

    /**
     * Called by the adapter through ChooseTemplate. It remembers the row and channel, then opens
     * the template list for that channel and expects a result.
     */
    @Override
    public void chooseTemplate(CustomerInfo customerInfo, String type) {
        /**
         * Go to template list activity
         */
        try {
            // These fields must be set before the activity starts, because onActivityResult reads
            // them to route the chosen template.
            selectedRow = customerInfo;
            this.type = type;
            Intent intent = new Intent(getActivity().getApplicationContext(), TemplateListActivity.class);
            /**
             * Set template type here to fetch respective templates
             */
            if (type != null) {
                // Maps the channel to the template list type. An unknown type sends no
                // TEMPLATE_TYPE extra.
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

            // The template list is told it was opened from another screen and for which
            // customerID.
            intent.putExtra("isCalledFromOtherPage", true);
            intent.putExtra("customerID", customerInfo.getCustomerID());

            // All three channels share one request code, and onActivityResult tells them apart by
            // the stored type.
            startActivityForResult(intent, FETCH_EMAIL_TEMPLATE_REQUEST_CODE);
        } catch (Exception e) {
            System.out.println("Exception thrown line 2323 -" + e.getMessage());
        }
    }

    /**
     * Opens a file chooser for the given channel once storage permission is held. The chosen file
     * comes back through PICKFILE_RESULT_CODE.
     */
    public void chooseFileToShare(CustomerInfo customerInfo, String type) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without the permission it only requests it. When granted,
                // onRequestPermissionsResult does not reopen the chooser, so the share has to be
                // started again.
                if (SessionManager.context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            REQUEST_READ_EXTERNAL_STORAGE);
                } else

                {
                    // Row and channel are stored only on the granted path, just before the chooser
                    // opens.
                    selectedRow = customerInfo;
                    this.type = type;
                    // pick a file to share over the chosen channel
                    if (type != null) {
                        switch (type) {
                            case "whatsapp":
                                // Any file type can be picked. The customer extras are set on the
                                // inner picker intent, not on the chooser wrapper.
                                Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
                                intent1.setType("*/*");
                                intent1.putExtra("customerName", customerInfo.getCustomerName());
                                intent1.putExtra("countryCode", customerInfo.getCountryCode1());
                                intent1.putExtra("customerPhone", customerInfo.getCustomerPhone1());
                                startActivityForResult(Intent.createChooser(intent1, "Choose a file"), PICKFILE_RESULT_CODE);
                                break;
                            case "email":
                                // For email, any file type can be picked, with no extras.
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("*/*");
                                startActivityForResult(Intent.createChooser(intent, "Choose a file"), PICKFILE_RESULT_CODE);
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Exception thrown line 2360 -" + e.getMessage());
        }
    }

    /**
     * Handles the three requests this fragment makes and reads the first grant result of each.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request delivers an empty result array.
        if (grantResults.length == 0) return;
        // A denied contacts request shows a toast, while a granted one opens the contact import
        // screen.
        if (requestCode == PERMISSION_READ_CONTACTS) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    Toast.makeText(getContext(), "Please enable permission to import contacts.", Toast.LENGTH_LONG).show();
            } else {
                startActivity(new Intent(SessionManager.context, ImportContactActivity.class));
            }
        }

        // 10001 is the code callPhone uses. Granting retries the call with the stored number.
        if (requestCode == 10001) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    Toast.makeText(getContext(), "Please enable Phone Permissions to Call leads", Toast.LENGTH_LONG).show();
            } else {
                callPhone(phoneNumberToCall);
            }
        }

        // Storage results only report denial; a grant does not repeat the file pick.
        if (requestCode == REQUEST_READ_EXTERNAL_STORAGE) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    Toast.makeText(getContext(), "Please enable permission to access Phone storage.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true on releases before API 23 or when the permission is already held. Otherwise it
     * asks for it, with an explanation dialog when the system recommends one, and returns false.
     */
    public boolean checkPermissionREAD_EXTERNAL_STORAGE(
            final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The context is cast to Activity, so the caller must pass an activity, not an
                // application context.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showDialogNew("External storage", context,
                            Manifest.permission.READ_EXTERNAL_STORAGE);

                } else {
                    ActivityCompat
                            .requestPermissions(
                                    (Activity) context,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                // false means the permission was only requested; the caller has to wait for the
                // result, which is delivered to the activity.
                return false;
            } else {
                return true;
            }

        } else {
            return true;
        }
    }

    /**
     * Explains why a permission is needed and asks for it again when the user confirms.
     */
    public void showDialogNew(final String msg, final Context context,
                              final String permission) {
        android.app.AlertDialog.Builder alertBuilder = new android.app.AlertDialog.Builder(
                context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission necessary");
        // The message is the given name plus " permission is necessary". For example, "External
        // storage" gives "External storage permission is necessary".
        alertBuilder.setMessage(msg + " permission is necessary");
        // Whatever permission is passed, the request uses the storage request code, so the
        // activity's result handler sees 125.
        alertBuilder.setPositiveButton(android.R.string.yes,
                (dialog, which) -> ActivityCompat.requestPermissions((Activity) context,
                        new String[]{permission},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE));
        android.app.AlertDialog alert = alertBuilder.create();
        alert.show();
    }
}
