/*
 * Shows the unqualified leads due for follow-up today as a paged list, with pull-to-refresh, a
 * filter dialog, sorting, a map view, and per-row template, file and call actions. The rows, the
 * four map lists, the total, the filter choices and the load flags all live in the
 * TodaysFragmentDataSaver singleton, so they outlive this fragment and onCreateView reuses them.
 * Both request paths hit the same endpoint: the unfiltered loaders use apiSender and the filtered
 * ones use apiSenderFilter. Each path cancels the other and sets the saver's filtered flag, which
 * onResume, refresh and load-more read to pick a path. The load10 loaders append a page after a
 * null placeholder row, while the others clear and rebuild the list. Every successful load ends in
 * sortByPreviousOption, which refreshes the adapter and clears isFetchingData.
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
 * Acts as the click listener for the sortBy view only. It also implements ChooseTemplate, so the
 * adapter can hand a row and a channel type back through chooseTemplate.
 */
public class TodaysFragmentUnqualified extends Fragment implements View.OnClickListener, ChooseTemplate {

    /**
     * Shows the server's count of today's followups. A stored total of "0" is shown blank, and
     * sortByPreviousOption writes "0" here only when nothing was found.
     */
    TextView totalSize = null;
    TextView noDataFound = null;
    /**
     * Bound to myAdapter, which reads TodaysFragmentDataSaver's list directly. Every change to
     * that list must therefore be followed by an adapter notification.
     */
    RecyclerView allContactsRecyclerView;

    View view;
    Button sort;
    TextView workOffline;
    RelativeLayout filter,location;
    RelativeLayout sortBy;
    RelativeLayout relativeLayout;
    private TextView currentLeadCount;
    EditText userName,branchName,dealStage;

    private ApiSender apiSender;
    private ApiSender apiSenderFilter;

    /**
     * Preferences file opened in onCreateView. Every unfiltered response is written into it under
     * "todaysdata" through editor.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Last followupPersons array from the server. The name and key lists used for lookups are kept
     * in the data saver instead.
     */
    JSONArray personsList;
    /**
     * Branch list from the filter response. showBranchNames shows its outletName values and reads
     * outletID at the chosen index.
     */
    private JSONArray outletResults;
    /**
     * Deal stage list from the filter response, read by showDealStages to build the stage picker.
     */
    private JSONArray dealStageResults;
    /**
     * Raw minMaxDealAmount array from the filter response. Only its first element is read, into
     * the two strings below.
     */
    private JSONArray minMaxDealAmount;

    /**
     * Deal amount bounds as text from the filter response. getFilterDialog parses them with
     * Integer.parseInt to bound the range seek bar and the typed values.
     */
    String minimumValueGot = "", maximumValueGot = "";

    /**
     * Sent as "count" by the unfiltered loaders. It is static, so it survives across fragment
     * instances in the process. load10ContactsFromXPosition adds 20 after every call, whether or
     * not the request went out. Trace: 20 on the first page, then 40, then 60.
     */
    private static int LAST_LOADED_UPTO_FOR_NORMAL = 20;
    /**
     * The same growing count for the filtered loaders. Only load10ContactsFromFilterFromXPosition
     * advances it.
     */
    private static int LAST_LOADED_UPTO_FOR_FILTER = 20;

    MyAdapterUnqualified myAdapter;

    String branchID;

    /**
     * Row and channel type remembered by chooseTemplate or chooseFileToShare. onActivityResult
     * acts on them once the picked template or file comes back.
     */
    private CustomerInfo selectedRow;
    private String type;
    private static final int PERMISSION_READ_CONTACTS = 123;
    /**
     * Set by each response. It is true when the server's "result" is below LEAD_COUNT_REQUEST or
     * absent, and sortByPreviousOption then marks all data loaded so load-more stops asking.
     */
    private boolean isCompleteLoading = false;
    /**
     * True only when "result" is absent and no rows are held. sortByPreviousOption then hides the
     * list and shows the no-reminders toast instead of the completion toast.
     */
    private boolean noData = false;
    /**
     * Fixed threshold for the completion test; it does not grow with the count sent. Example: a
     * result of 19 marks loading complete, while 20 keeps paging on.
     */
    private int LEAD_COUNT_REQUEST = 20;
    /**
     * Set only by a confirmed pull-to-refresh. Whichever response arrives next stops the refresh
     * spinner and clears it.
     */
    private boolean isSwiping = false;
    /**
     * Keeps load-more from starting a request while one is running. It is set before the reset,
     * refresh and filter loads, and cleared in the sortByPreviousOption callback, or when an
     * unfiltered page load fails or finds no network. A non-success response on the other paths
     * leaves it set.
     */
    private boolean isFetchingData = false;

    /**
     * Builds the view over the list kept in TodaysFragmentDataSaver, so rows loaded by an earlier
     * instance appear at once. The reload itself is left to onResume.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_todays_unqualified, container, false);
        totalSize = view.findViewById(R.id.totalSize);
        noDataFound = view.findViewById(R.id.no_data_found);
        sort = (Button) view.findViewById(R.id.sort);
        workOffline = (TextView) view.findViewById(R.id.workOffline);
        filter = (RelativeLayout) view.findViewById(R.id.filter);
        sortBy = (RelativeLayout) view.findViewById(R.id.sortBy);
        location = (RelativeLayout) view.findViewById(R.id.location);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        currentLeadCount = view.findViewById(R.id.currentLeadCount);
        allContactsRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        allContactsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter wraps the saver's list itself. Adds, removes and clears made on that list
        // anywhere in this class show up only after an adapter notification.
        myAdapter = new MyAdapterUnqualified(getActivity(), TodaysFragmentDataSaver.getInstance().getTodayListData(),3,this,allContactsRecyclerView);
        allContactsRecyclerView.setAdapter(myAdapter);
        // The first call runs with fabLayoutVisibility false, so the menu is laid out collapsed
        // and the flag flips to true. The next tap on plus then expands it.
        setUpFabLayout();

        View view2 = view.findViewById(R.id.plus);
        // Each tap re-runs setUpFabLayout, which toggles the menu and binds its listeners again.
        view2.setOnClickListener(v -> {
            setUpFabLayout();
        });
        // The no-network dialog appears only when offline. relativeLayout ends hidden in both
        // branches, and the filter entry is hidden as well.
        if (!isNetworkAvailable()) {
            Utils.showNonetworkDialog(getActivity());
            relativeLayout.setVisibility(View.GONE);
        } else {
            relativeLayout.setVisibility(View.GONE);
        }
        filter.setVisibility(View.GONE);

        // A total of "0" is shown as blank text rather than as a number.
        if (TodaysFragmentDataSaver.getInstance().getTotalSizeString().equalsIgnoreCase("0"))
            totalSize.setText("");
        else
            totalSize.setText(TodaysFragmentDataSaver.getInstance().getTotalSizeString());

        TodaysFragmentDataSaver.getInstance().getTodayListData().size();
        TodaysFragmentDataSaver.getInstance().getTotalSizeString();
        // Example: 20 rows held with a stored total of "35" shows "Showing 20 of 35".
        currentLeadCount.setText("Showing " + TodaysFragmentDataSaver.getInstance().getTodayListData().size() + " of " + TodaysFragmentDataSaver.getInstance().getTotalSizeString());

        allContactsRecyclerView.setAdapter(myAdapter);
        myAdapter.notifyDataSetChanged();

        // When the saver says the last load was filtered, a snackbar offers a reset. It is posted
        // with a 100 ms delay, so it runs after onCreateView has returned.
        if (TodaysFragmentDataSaver.getInstance().isFilteredData()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Snackbar mySnackbar = Snackbar.make(view.findViewById(R.id.recycler_view).getRootView(), "Filter Applied. Click to reset", Snackbar.LENGTH_LONG);
                    mySnackbar.setAction("Reset", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reset wipes the rows, the four map lists and the total, clears the
                            // loaded flag and the filter, then starts an unfiltered load from 0.
                            // isFetchingData is set first so load-more waits for that load.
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

                            isFetchingData = true;
                            load10ContactsFromXPosition(0);
                            mySnackbar.dismiss();
                        }
                    });
                    mySnackbar.show();

                }
            }, 100);
        }

        // Called by the adapter when more rows are wanted. It returns at once when everything is
        // loaded or a request is running; otherwise the request starts 100 ms later on the main
        // thread.
        myAdapter.setLoadMore(new ILoadMore() {
            @Override
            public void onLoadMore() {
                if (TodaysFragmentDataSaver.getInstance().isAllDataLoaded() || isFetchingData) {
                    // nothing to load when all data is loaded or a request is already running
                    return;
                }

                allContactsRecyclerView.setVisibility(View.VISIBLE);
                // Appends a null entry as a placeholder row. Each loader's callback removes a
                // trailing null before adding rows, and onDestroy removes it if no response came.
                TodaysFragmentDataSaver.getInstance().getTodayListData().add(null);
                myAdapter.notifyItemInserted(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1);

                // The saver's filtered flag decides which request path loads the next page.
                if (TodaysFragmentDataSaver.getInstance().isFilteredData()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The size read here includes the null placeholder, so with 20 rows
                            // loaded the page request uses startIndex 21.
                            load10ContactsFromFilterFromXPosition(TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                        }
                    }, 100);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Load more data
                            load10ContactsFromXPosition(TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                        }
                    }, 100);
                }
            }
        });

        // The same SwipeRefreshLayout is looked up again inside the callbacks to stop its spinner.
        final SwipeRefreshLayout pullToRefresh = view.findViewById(R.id.swipeContainer);
        pullToRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // Refresh asks for confirmation first. Every exit that does not start a load stops the
        // spinner itself.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // check if they want to reload data, when data is already available
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle(Config.AppName);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage("Are you sure you want to reload the data?");
                alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (Utils.isInternetConnected(getActivity())) {
                            // isSwiping lets the next response callback stop the spinner.
                            isSwiping = true;
                            allContactsRecyclerView.setVisibility(View.VISIBLE);
                            totalSize.setText("");
                            currentLeadCount.setText("");
                            // The rows and the four parallel map lists are cleared together, so
                            // the map lists stay aligned with each other for the map screen.
                            TodaysFragmentDataSaver.getInstance().getTodayListData().clear();
                            TodaysFragmentDataSaver.getInstance().getNameMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getTimeMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getTypeMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getAddressMaps().clear();
                            TodaysFragmentDataSaver.getInstance().setTotalSizeString("");
                            TodaysFragmentDataSaver.getInstance().setAllDataLoaded(false);

                            // Set before loading, so load-more cannot start a second request
                            // during the refresh.
                            isFetchingData = true;

                            // Reloads in the current mode from position 0. Both loaders chosen
                            // here append, which works because the list was just emptied.
                            if (TodaysFragmentDataSaver.getInstance().isFilteredData()) {
                                load10ContactsFromFilterFromXPosition(0);
                            } else
                                load10ContactsFromXPosition(0);
                        } else {
                            // Offline: shows the banner and stops the spinner, leaving the
                            // existing rows in place.
                            CookieBar.build(getActivity())
                                    .setTitle("You are Offline!!")
                                    .setMessage("Please check your internet connection.")
                                    .setCookiePosition(CookieBar.BOTTOM)
                                    .setAnimationIn(android.R.anim.slide_in_left, android.R.anim.slide_in_left)
                                    .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right)
                                    .setBackgroundColor(R.color.md_red_700)
                                    .setMessageColor(R.color.md_white_1000)  // white color 1000
                                    .setDuration(10000)
                                    .show();
                            final SwipeRefreshLayout pullToRefresh = view.findViewById(R.id.swipeContainer);
                            pullToRefresh.setRefreshing(false);
                        }
                    }
                });

                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No also stops the spinner, because the refresh gesture already started
                        // it.
                        final SwipeRefreshLayout pullToRefresh = view.findViewById(R.id.swipeContainer);
                        pullToRefresh.setRefreshing(false);
                    }
                });

                alertDialogBuilder.show();

            }
        });

        // Opened through SessionManager.context under "MeldeRix". SharedPreferences names are
        // case-sensitive, so this is a different file from the "MELDERIX" one written in
        // onResume.
        sharedPreferences = SessionManager.context.getSharedPreferences("MeldeRix", Context.MODE_PRIVATE);

        // Map button for today's rows. With no addresses it shows a toast, with up to 10 it opens
        // the map directly, and with more than 10 it asks first. Example: 12 addresses among 30
        // rows gives "12 out of 30 in your today's followup have addresses...".
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {
                    if (TodaysFragmentDataSaver.getInstance().getAddressMaps().size() == 0) {
                        Toast.makeText(getActivity(), "None of your leads has location information.", Toast.LENGTH_LONG).show();
                    } else if (TodaysFragmentDataSaver.getInstance().getAddressMaps().size() <= 10) {
                        // The four lists are parallel: entry i of addressMaps, typeMaps, timeMaps
                        // and nameMaps all describe the same lead. That is why the loaders always
                        // append to all four together.
                        Intent mapIntent = new Intent(getActivity(), MapsActivity.class);
                        mapIntent.putStringArrayListExtra("addressMaps", TodaysFragmentDataSaver.getInstance().getAddressMaps());
                        mapIntent.putStringArrayListExtra("typeMaps", TodaysFragmentDataSaver.getInstance().getTypeMaps());
                        mapIntent.putStringArrayListExtra("timeMaps", TodaysFragmentDataSaver.getInstance().getTimeMaps());
                        mapIntent.putStringArrayListExtra("nameMaps", TodaysFragmentDataSaver.getInstance().getNameMaps());
                        startActivity(mapIntent);
                    } else {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setTitle(Config.AppName);
                        alertDialogBuilder.setMessage(TodaysFragmentDataSaver.getInstance().getAddressMaps().size() + " out of " + TodaysFragmentDataSaver.getInstance().getTodayListData().size() + " in your today's followup have addresses. It may take a while to show them on the map. Proceed to view them on the map ?");
                        alertDialogBuilder.setPositiveButton("Show", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                Intent mapIntent = new Intent(getActivity(), MapsActivity.class);
                                mapIntent.putStringArrayListExtra("addressMaps", TodaysFragmentDataSaver.getInstance().getAddressMaps());
                                mapIntent.putStringArrayListExtra("typeMaps", TodaysFragmentDataSaver.getInstance().getTypeMaps());
                                mapIntent.putStringArrayListExtra("timeMaps", TodaysFragmentDataSaver.getInstance().getTimeMaps());
                                mapIntent.putStringArrayListExtra("nameMaps", TodaysFragmentDataSaver.getInstance().getNameMaps());
                                startActivity(mapIntent);
                            }
                        });

                        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        alertDialogBuilder.show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Location not available offline.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Filter fetches its options from the server first; the dialog opens only from that
        // response. Errors thrown while starting the fetch are caught and printed here.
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

        sortBy.setOnClickListener(this);

        // Registers this fragment's menu and sets the title on the host AppCompatActivity's
        // support action bar. A host of another type would fail the cast.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Today (Unq)");

        // Each new view resets the saved sort choice to "-1", which sortByPreviousOption reads
        // back as its default option.
        SessionManager.storeInSession(Config.TodaySortIndex, "-1");
        return view;
    }

    /**
     * Whether the next setUpFabLayout call expands (true) or collapses (false) the menu. It is
     * flipped at the end of every call and by the collapse listener.
     */
    private boolean fabLayoutVisibility = false;

    /**
     * Toggles the floating menu between expanded and collapsed according to fabLayoutVisibility.
     * It binds the entry and overlay listeners again on every call.
     */
    private void setUpFabLayout() {
        RelativeLayout rlMenuLayout = view.findViewById(R.id.rlMenuLayout);
        LinearLayout layoutFabContacts = view.findViewById(R.id.layoutFabContacts);
        LinearLayout layoutFabLeadForm = view.findViewById(R.id.layoutFabLeadForm);

        // The lead-form entry opens an empty create-lead screen.
        layoutFabLeadForm.setOnClickListener(v -> {
            openCreateLead(null, null, null);
        });

        // Importing contacts needs READ_CONTACTS on API 23+. When it is missing, the request goes
        // out under PERMISSION_READ_CONTACTS and onRequestPermissionsResult opens the import
        // screen once granted. Below API 23 this tap does nothing.
        layoutFabContacts.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (SessionManager.context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = {Manifest.permission.READ_CONTACTS};
                    requestPermissions(permissions, PERMISSION_READ_CONTACTS);
                } else {
                    Intent intent = new Intent(SessionManager.context, ImportContactActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Expanded: the overlay is shown and clickable, and the close label replaces the plus
        // label. Only the lead-form entry is made visible; the contacts entry stays hidden.
        if (fabLayoutVisibility) {
            rlMenuLayout.setBackgroundColor(Color.parseColor("#99999999"));
            rlMenuLayout.setClickable(true);
            rlMenuLayout.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.fab_button_label)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.fab_button_close)).setVisibility(View.VISIBLE);
            // setImageTintList exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((ImageView) view.findViewById(R.id.iv_plus)).setImageTintList(getResources().getColorStateList(R.color.app_theme_color));
            }

            // A delay of 0 queues the visibility change to run after the current call returns
            // rather than immediately.
            new Handler().postDelayed(() ->
                    layoutFabLeadForm.setVisibility(View.VISIBLE), 0);
            new Handler().postDelayed(() ->
                    layoutFabContacts.setVisibility(View.GONE), 0);

        } else{
            // Collapsed: the overlay becomes transparent, non-clickable and gone, both entries are
            // hidden and the plus tint is cleared.
            rlMenuLayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            rlMenuLayout.setClickable(false);
            rlMenuLayout.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.fab_button_label)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.fab_button_close)).setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((ImageView) view.findViewById(R.id.iv_plus)).setImageTintList(null);
            }

            new Handler().postDelayed(() ->
                    layoutFabContacts.setVisibility(View.GONE), 0);
            new Handler().postDelayed(() ->
                    layoutFabLeadForm.setVisibility(View.GONE), 0);
        }
        fabLayoutVisibility = !fabLayoutVisibility;

        // Shared collapse listener for the overlay and plusTemp. It hides the menu, restores the
        // "Lead" label and flips fabLayoutVisibility back, so the next plus tap expands again.
        View.OnClickListener onClickListener2 =  v -> {
            ((TextView) view.findViewById(R.id.fab_button_label)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.fab_button_close)).setVisibility(View.GONE);
            rlMenuLayout.setClickable(false);
            rlMenuLayout.setVisibility(View.GONE);

            ((TextView) view.findViewById(R.id.fab_button_label)).setText("Lead");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((ImageView) view.findViewById(R.id.iv_plus)).setImageTintList(null);
            }

            new Handler().postDelayed(() ->
                    layoutFabContacts.setVisibility(View.GONE), 0);
            new Handler().postDelayed(() ->
                    layoutFabLeadForm.setVisibility(View.GONE), 0);
            fabLayoutVisibility = !fabLayoutVisibility;
        };

        rlMenuLayout.setOnClickListener(onClickListener2);
        view.findViewById(R.id.plusTemp).setOnClickListener(onClickListener2);
    }

    /**
     * Replaces the content frame with CreateLeadUnqualified, passing name, number and country code
     * as arguments. Any of them may be null for a blank form. The transaction goes on the back
     * stack, so Back returns here.
     */
    private void openCreateLead(String name, String number, String countryCode1) {
        FragmentManager supportFragmentManager = getFragmentManager();
        CreateLeadUnqualified createLeadUnqualified = new CreateLeadUnqualified();
        Bundle bundle = new Bundle();
        bundle.putString("customerName", name);
        bundle.putString("customerNumber", number);
        bundle.putString("countryCode1", countryCode1);
        createLeadUnqualified.setArguments(bundle);
        supportFragmentManager.beginTransaction().
                replace(R.id.content_frame, createLeadUnqualified).
                addToBackStack(null).
                commit();
    }

    /**
     * True only when an active network exists and reports connected. It reads getActivity(), so it
     * must run while the fragment is attached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Records "todays" as the current screen, then reloads the whole list from position 0 in the
     * current mode, replacing what the shared list holds.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences1 = getActivity().getSharedPreferences("MELDERIX",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = sharedPreferences1.edit();
        editor1.putString("screenName","todays");
        editor1.apply();
        if (!isNetworkAvailable()) {
            Utils.showNonetworkDialog(getActivity());
        }

        if (TodaysFragmentDataSaver.getInstance().isFilteredData()) {
            loadContactsFromFilterFromXPosition(0);
        } else {
            // The replace loaders send the current static count. After one paged load it is
            // already 40, so a resume asks for 40 rows starting at 0.
            loadContactsFromXPosition(0);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever the host put in the menu before inflating this screen's items.
        menu.clear();
        inflater.inflate(R.menu.task_menu_unqualified, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Dispatches this screen's menu items. Each handled item returns true, and anything else goes
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Plus defers to Utils.showTaskAlert with the session's "privillageID" value.
        if (id == R.id.action_plus) {
            Utils.showTaskAlert(getActivity(), TodaysFragmentUnqualified.this, SessionManager.getFromSession("privillageID"));
            return true;
        }
        // The tasks screen replaces the content frame and is added to the back stack.
        if (id == R.id.action_task) {
            FragmentManager supportFragmentManager = getFragmentManager();
            MyTasks myTasks = new MyTasks();
            supportFragmentManager.beginTransaction().
                    replace(R.id.content_frame, myTasks).
                    addToBackStack(null).
                    commit();
            return true;
        }
        // Search opens without a back-stack entry. Utils.backToFragment records this fragment as
        // the one to return to.
        if (id == R.id.action_search_unq) {
            SearchLeadUnqualified searchLeadFrag = new SearchLeadUnqualified();
            Utils.backToFragment = TodaysFragmentUnqualified.this;
            getFragmentManager().beginTransaction().
                    replace(R.id.content_frame, searchLeadFrag).commit();
            return true;
        }

        // The map item works on PipelineFragmentDataSaver's lists, not today's. It follows the
        // same rules as the location button: none, up to 10, or more than 10 with a prompt.
        if (id == R.id.action_map) {
            if (isNetworkAvailable()) {
                if (PipelineFragmentDataSaver.getInstance().getAddressMaps().size() == 0) {
                    Toast.makeText(getActivity(), "None of your leads has location information.", Toast.LENGTH_LONG).show();
                } else if (PipelineFragmentDataSaver.getInstance().getAddressMaps().size() <= 10) {
                    Intent mapIntent = new Intent(getActivity(), MapsActivity.class);
                    mapIntent.putStringArrayListExtra("addressMaps", PipelineFragmentDataSaver.getInstance().getAddressMaps());
                    mapIntent.putStringArrayListExtra("typeMaps", PipelineFragmentDataSaver.getInstance().getTypeMaps());
                    mapIntent.putStringArrayListExtra("timeMaps", PipelineFragmentDataSaver.getInstance().getTimeMaps());
                    mapIntent.putStringArrayListExtra("nameMaps", PipelineFragmentDataSaver.getInstance().getNameMaps());
                    startActivity(mapIntent);
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle(Config.AppName);
                    // The count in the prompt is taken against the pipeline data size, not today's
                    // rows.
                    alertDialogBuilder.setMessage(PipelineFragmentDataSaver.getInstance().getAddressMaps().size() + " out of " + PipelineFragmentDataSaver.getInstance().getPipeLineData().size() + " in your pipeline have addresses. It may take a while to show them on the map. Proceed to view them on the map ?");
                    alertDialogBuilder.setPositiveButton("Show", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent mapIntent = new Intent(getActivity(), MapsActivity.class);
                            mapIntent.putStringArrayListExtra("addressMaps", PipelineFragmentDataSaver.getInstance().getAddressMaps());
                            mapIntent.putStringArrayListExtra("typeMaps", PipelineFragmentDataSaver.getInstance().getTypeMaps());
                            mapIntent.putStringArrayListExtra("timeMaps", PipelineFragmentDataSaver.getInstance().getTimeMaps());
                            mapIntent.putStringArrayListExtra("nameMaps", PipelineFragmentDataSaver.getInstance().getNameMaps());
                            startActivity(mapIntent);
                        }
                    });

                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    alertDialogBuilder.show();
                }
            } else {
                Toast.makeText(getActivity(), "Location not available offline.", Toast.LENGTH_SHORT).show();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // get all filter data
    public void loadFilterData() {
        // Fetches the filter options from the today endpoint with "screen" set to "todays". On
        // success it fills the branch list, the parallel person and deal stage lists and the
        // amount bounds, then opens getFilterDialog. getJSONArray throws when a key is missing, so
        // any absent list ends in the catch and no dialog opens.
        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("screen", "todays"));

            // The sender is local to this call and is not cancelled by onDestroy.
            ApiSender filterDataSender = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Log.e("Response", result);
                        // statusCode must parse as an integer. Any value other than 1 shows the
                        // server's statusMessage and no dialog.
                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                            if (jsonObject.getJSONArray("outlets") != null) {
                                outletResults = jsonObject.getJSONArray("outlets");
                            }

                            if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                                // Person names and keys are cleared and refilled together, so
                                // index i in one list matches index i in the other.
                                // getSelectedPersonKey relies on that.
                                TodaysFragmentDataSaver.getInstance().getPersonsNameArray().clear();
                                TodaysFragmentDataSaver.getInstance().getPersonsKeyArray().clear();
                                if (jsonObject.getJSONArray("followupPersons") != null) {
                                    personsList = jsonObject.getJSONArray("followupPersons");
                                    JSONArray nameAndKeyArray = jsonObject.getJSONArray("followupPersons");
                                    for (int i = 0; i < nameAndKeyArray.length(); i++) {
                                        JSONObject row = nameAndKeyArray.getJSONObject(i);
                                        TodaysFragmentDataSaver.getInstance().getPersonsNameArray().add(row.getString("userDisplayName"));
                                        TodaysFragmentDataSaver.getInstance().getPersonsKeyArray().add(row.getString("followUpPerson"));
                                    }
                                }
                            }

                            // Deal stage names and keys are kept parallel in the same way for
                            // getSelectedDealStageKey.
                            TodaysFragmentDataSaver.getInstance().getDealStageNameArray().clear();
                            TodaysFragmentDataSaver.getInstance().getDealStageKeyArray().clear();
                            if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                                if (jsonObject.getJSONArray("subStages") != null) {
                                    dealStageResults = jsonObject.getJSONArray("subStages");
                                }

                                for (int i = 0; i < dealStageResults.length(); i++) {
                                    JSONObject dealStageObject = dealStageResults.getJSONObject(i);
                                    TodaysFragmentDataSaver.getInstance().getDealStageNameArray().add(dealStageObject.getString("subStageName"));
                                    TodaysFragmentDataSaver.getInstance().getDealStageKeyArray().add(dealStageObject.getString("subStageCode"));
                                }
                            }
                            // now min and max amount

                            if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                                if (jsonObject.getJSONArray("minMaxDealAmount") != null) {
                                    minMaxDealAmount = jsonObject.getJSONArray("minMaxDealAmount");
                                    // Only the first element of minMaxDealAmount is read.
                                    // optString returns "" when minimum or maximum is missing.
                                    JSONObject object = minMaxDealAmount.getJSONObject(0);
                                    String minimum = object.optString("minimum");
                                    String maximum = object.optString("maximum");
                                    Log.e("MINIMUM", minimum);
                                    Log.e("MAXIMUM", maximum);
                                    minimumValueGot = minimum;
                                    maximumValueGot = maximum;
                                }
                            } else {
                                Utils.showToast(context, jsonObject.getString("statusMessage"));
                            }

                            // privilegeID comes from the "userInfo" JSON stored in the session,
                            // and decides which pickers the dialog hides.
                            JSONObject jsonObject1 = new JSONObject(SessionManager.getFromSession("userInfo"));
                            getFilterDialog(jsonObject1.get("privilegeID").toString());
                            // Stored only after the dialog has been built.
                            finalPriviledgeID = jsonObject1.get("privilegeID").toString();
                        } else {
                            Utils.showToast(context, jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, params);

            // Same endpoint as the list loaders; the filter options are read from its response.
            String url = Config.GetTodaysFollowupsAPIJSONUnqualified;
            String method = "GET";
            String[] requestArgs = new String[]{url, method};
            filterDataSender.execute(requestArgs);
        } else {
            // Offline: only the banner is shown, and no dialog opens.
            CookieBar.build(getActivity())
                    .setTitle("You are Offline!!")
                    .setMessage("Please check your internet connection.")
                    .setCookiePosition(CookieBar.BOTTOM)
                    .setAnimationIn(android.R.anim.slide_in_left, android.R.anim.slide_in_left)
                    .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right)
                    .setBackgroundColor(R.color.md_red_700)
                    .setMessageColor(R.color.md_white_1000)  // white color 1000
                    .setDuration(10000)
                    .show();
        }
    }

    /**
     * Privilege id of the last filter dialog, kept after it opens.
     */
    String finalPriviledgeID;

    /**
     * Shows a two-item chooser. Item 0 opens CreateLead in the content frame with a back-stack
     * entry. Item 1 starts TaskCreateNew through SessionManager.context and records this fragment
     * in Utils.backToFragment.
     */
    public void showTaskAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose your option");
        builder.setItems(new String[]{"Create Lead", "Create Task"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FragmentManager supportFragmentManager = getFragmentManager();
                if (which == 0) {
                    CreateLead createLead;
                    createLead = new CreateLead();
                    supportFragmentManager.beginTransaction().
                            replace(R.id.content_frame, createLead).
                            addToBackStack(null).
                            commit();
                } else {
                    Intent intent = new Intent(SessionManager.context, TaskCreateNew.class);
                    SessionManager.context.startActivity(intent);
                    Utils.backToFragment = TodaysFragmentUnqualified.this;
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The dialog is created first so its list view can be given grey one-pixel dividers before
        // it is shown.
        final AlertDialog alertDialog = builder.create();
        final ListView listView = alertDialog.getListView();
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(1);
        alertDialog.show();
    }

    // loads data starting at the given position and appends it to the list
    public void load10ContactsFromXPosition(int xposition) {
        // Page loader. It sends count=LAST_LOADED_UPTO_FOR_NORMAL and startIndex=xposition with
        // every filter parameter empty, appends the response rows to the shared list and ends in
        // sortByPreviousOption. When offline it shows the banner and stops the refresh spinner
        // instead.
        if (Utils.isInternetConnected(getActivity())) {
            // A slow connection only triggers a warning; the request still goes out.
            if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                Utils.showCookieBar(getActivity(),
                        "Error",
                        "Weak Internet",
                        "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }

            noData = false;
            List<NameValuePair> contactRequestParamsList = Utils.getDefaultParams();

            Log.e("1", "1");
            // Empty filter values request the unfiltered list.
            contactRequestParamsList.add(new BasicNameValuePair("consultantID", ""));
            contactRequestParamsList.add(new BasicNameValuePair("subStatus", ""));
            contactRequestParamsList.add(new BasicNameValuePair("selectedUserName", ""));
            contactRequestParamsList.add(new BasicNameValuePair("branchID", ""));
            contactRequestParamsList.add(new BasicNameValuePair("dealStage", ""));
            contactRequestParamsList.add(new BasicNameValuePair("minAmount", ""));
            contactRequestParamsList.add(new BasicNameValuePair("maxAmount", ""));
            contactRequestParamsList.add(new BasicNameValuePair("count", "" + LAST_LOADED_UPTO_FOR_NORMAL));
            // startIndex is the caller's position: 0 for a reset, or the list size including the
            // placeholder for load-more.
            contactRequestParamsList.add(new BasicNameValuePair("startIndex", Integer.toString(xposition)));
            Log.e("todaysrequest", "todaysrequest" + contactRequestParamsList);

            String apiUrl = Config.GetTodaysFollowupsAPIJSONUnqualified;
            boolean showGIF = false;

            // showGIF is true only when the list is empty, so first loads and page loads pass
            // different flags to ApiSender.
            if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() == 0) {
                showGIF = true;
            }

            apiSender = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String result) {
                    try {
                        if (TodaysFragmentDataSaver.getInstance().isFirstTime())
                            TodaysFragmentDataSaver.getInstance().setFirstTime(true);

                        // Only the refresh flow sets isSwiping, so the spinner is stopped here
                        // once data arrives.
                        if (isSwiping) {
                            SwipeRefreshLayout pullToRefresh = view.findViewById(R.id.swipeContainer);
                            pullToRefresh.setRefreshing(false);
                            isSwiping = false;
                        }

                        JSONObject jsonObject = new JSONObject(result);
                        // save todays result to session
                        editor = sharedPreferences.edit();
                        // The raw response is saved under "todaysdata" before its status is
                        // checked, so a failed response overwrites the saved one too.
                        editor.putString("todaysdata", result);
                        editor.commit();

                        Log.e("Result===todayresponse", result);
                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                            // An empty response while no rows are held hides the filter and sort
                            // entries.
                            if (jsonObject.getJSONArray("todaysFollowups").length() == 0 &&
                                    TodaysFragmentDataSaver.getInstance().getTodayListData().size() == 0) {
                                filter.setVisibility(View.GONE);
                                sortBy.setVisibility(View.GONE);
                            } else {
                                sortBy.setVisibility(View.VISIBLE);
                            }

                            // Example: a "result" of 12 against LEAD_COUNT_REQUEST 20 marks
                            // loading complete, and 20 or more keeps paging on. A null "result"
                            // also marks it complete, and with no rows held it sets noData.
                            if (!jsonObject.isNull("result")) {
                                if (Integer.parseInt(jsonObject.getString("result")) < LEAD_COUNT_REQUEST) {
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
                                JSONArray results = jsonObject.getJSONArray("todaysFollowups");

                                JSONObject allInfo = jsonObject.getJSONObject("allInfo");
                                // The total is updated only for a present, non-"0" count, so a "0"
                                // keeps the previous total text.
                                if (!allInfo.isNull("todaysFollowups") && !allInfo.getString("todaysFollowups").trim().equalsIgnoreCase("0")) {
                                    totalSize.setText(allInfo.getString("todaysFollowups"));
                                    TodaysFragmentDataSaver.getInstance().setTotalSizeString(allInfo.getString("todaysFollowups"));
                                }

                                // Drops the trailing null placeholder added by load-more. Example:
                                // 20 rows plus the null make 21 entries; after removal the size is
                                // 20, which is the removed position passed to notifyItemRemoved.
                                if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() != 0) {
                                    if (TodaysFragmentDataSaver.getInstance().getTodayListData().get(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1) == null) {
                                        TodaysFragmentDataSaver.getInstance().getTodayListData().remove(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1);
                                        myAdapter.notifyItemRemoved(TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                                    }
                                }

                                for (int i = 0; i < results.length(); i++) {
                                    JSONObject row = results.getJSONObject(i);
                                    CustomerInfo customerInfo = new CustomerInfo();

                                    // Every getString key below is required. A missing key throws
                                    // JSONException, so the rows already added stay and the rest
                                    // of the response, sortByPreviousOption included, is skipped.
                                    customerInfo.setCustomerID(row.getString("customerID"));
                                    customerInfo.setCustomerName(row.getString("customerName"));
                                    // Each phone is stored as the country code, a space, then the
                                    // number.
                                    String contact1 = row.getString("countryCode1") + " " + row.getString("customerPhone1");
                                    String contact2 = row.getString("countryCode2") + " " + row.getString("customerPhone2");
                                    customerInfo.setCustomerPhone1(contact1);
                                    customerInfo.setCustomerPhone2(contact2);
                                    customerInfo.setCustomerEmail(row.getString("customerEmail"));
                                    customerInfo.setDealDescription(row.getString("dealDescription"));
                                    customerInfo.setCustomerWebsite(row.getString("website"));
                                    customerInfo.setCustomerOrganization(row.getString("customerOrganization"));
                                    customerInfo.setFollowUpDate(row.getString("nextFollowupDateDisplay"));
                                    customerInfo.setFollowupPerson(row.getString("followupPerson"));
                                    customerInfo.setNotes(row.getString("notes"));
                                    customerInfo.setDealSize(row.getString("dealAmount"));
                                    customerInfo.setAddress(row.getString("address"));
                                    customerInfo.setReferredBy(row.getString("referredBy"));
                                    customerInfo.setCompareFollowUpDate(row.getString("nextFollowupDate"));
                                    customerInfo.setFollowUptype(row.getString("followupType"));
                                    customerInfo.setDealStage(row.getString("subStatus"));
                                    customerInfo.setLeadInterest(row.getString("leadInterest"));
                                    customerInfo.setProbabilityOfClosure(row.getString("probabilityPercentage"));

                                    customerInfo.setNewLeadFlag(row.getString("newFlag"));
                                    customerInfo.setLeadSince(row.getString("daysSinceCreation"));
                                    customerInfo.setLastActivity(row.getString("lastActivity"));
                                    customerInfo.setOverdueFlag(row.getString("overDueFlag"));
                                    customerInfo.setCallStatus(row.getString("callStatus"));

                                    // Only rows with a non-empty address feed the four map lists,
                                    // so those lists can be shorter than the row list.
                                    if (!"".equalsIgnoreCase(row.getString("address"))) {
                                        TodaysFragmentDataSaver.getInstance().getAddressMaps().add(row.getString("address"));

                                        // A followupType that is JSON null or the text "null" is
                                        // stored as an empty type, keeping typeMaps the same
                                        // length as addressMaps.
                                        if (row.getString("followupType").equalsIgnoreCase("null")) {
                                            TodaysFragmentDataSaver.getInstance().getTypeMaps().add("");
                                        } else {
                                            if (row.isNull("followupType")) {
                                                TodaysFragmentDataSaver.getInstance().getTypeMaps().add("");
                                            } else {
                                                TodaysFragmentDataSaver.getInstance().getTypeMaps().add(row.getString("followupType"));
                                            }
                                        }

                                        // nextFollowupDateDisplay is expected to contain "@". The
                                        // part before it is the date and the part after is the
                                        // time, rejoined with " @ ". Example: "A@B" becomes "A @
                                        // B".
                                        String[] split = row.getString("nextFollowupDateDisplay").split("@");
                                        String date = split[0];
                                        String time = split[1];
                                        // append both date and time
                                        TodaysFragmentDataSaver.getInstance().getTimeMaps().add(date + " @ " + time);

                                        TodaysFragmentDataSaver.getInstance().getNameMaps().add(row.getString("customerName"));
                                    }

                                    // Only a "starred" value of "yes", in any letter case, stars
                                    // the row; null or any other value leaves it unstarred.
                                    if (row.isNull("starred")) {
                                        customerInfo.setStarStatus(false);
                                    } else {
                                        if (row.getString("starred").equalsIgnoreCase("yes")) {
                                            customerInfo.setStarStatus(true);
                                        } else {
                                            customerInfo.setStarStatus(false);
                                        }
                                    }

                                    // Null or empty tags and products are stored as "".
                                    if (!row.isNull("tags") && row.getString("tags").length() > 0) {
                                        customerInfo.setTags(row.getString("tags"));
                                    } else {
                                        customerInfo.setTags("");
                                    }

                                    if (!row.isNull("products") && row.getString("products").length() > 0) {
                                        customerInfo.setProducts(row.getString("products"));
                                    } else {
                                        customerInfo.setProducts("");
                                    }

                                    customerInfo.setFileCount(row.getString("files"));
                                    customerInfo.setEstimates(row.getString("estimates"));

                                    TodaysFragmentDataSaver.getInstance().getTodayListData().add(customerInfo);
                                }
                                // Re-applies the saved sort and finishes the load: it refreshes
                                // the adapter, updates the count text, clears isFetchingData and
                                // handles completion.
                                sortByPreviousOption();
                                System.out.println("DATA LOADED : " + TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                            }

                            // Tab counts go to the host, which must be a MainActivityUnqualified
                            // for the cast to succeed. getJSONObject throws rather than returning
                            // null when allInfo is missing.
                            if (jsonObject.getJSONObject("allInfo") != null) {
                                ((MainActivityUnqualified) getActivity()).updateTabCounts(jsonObject.getJSONObject("allInfo"));
                            }
                        } else {
                            // A non-success status shows the message, drops the placeholder and
                            // lets load-more run again.
                            Utils.showToast(getActivity(), jsonObject.getString("statusMessage"));
                            clearLoadMorePlaceholder();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        clearLoadMorePlaceholder();
                    }
                }
            }, contactRequestParamsList, showGIF);

            String url = apiUrl;
            String method = "GET";
            String[] requestArgs = new String[]{url, method};

            // Marks the saver as unfiltered before the request runs, so load-more and onResume
            // keep using this path.
            TodaysFragmentDataSaver.getInstance().setFilteredData(false);

            // Asks any pending filtered request to cancel, so only one of the two paths has a
            // request in flight.
            if (apiSenderFilter != null) {
                apiSenderFilter.cancel(false);
            }

            apiSender.execute(requestArgs);
        } else {
            CookieBar.build(getActivity())
                    .setTitle("You are Offline!!")
                    .setMessage("Please check your internet connection.")
                    .setCookiePosition(CookieBar.BOTTOM)
                    .setAnimationIn(android.R.anim.slide_in_left, android.R.anim.slide_in_left)
                    .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right)
                    .setBackgroundColor(R.color.md_red_700)
                    .setMessageColor(R.color.md_white_1000)  // white color 1000
                    .setDuration(10000)
                    .show();
            // Offline: the spinner is stopped as well, in case a refresh started this load, and
            // any load-more placeholder is dropped.
            final SwipeRefreshLayout pullToRefresh = view.findViewById(R.id.swipeContainer);
            pullToRefresh.setRefreshing(false);
            clearLoadMorePlaceholder();
        }

        // Runs on every call, after the request is queued or skipped, so the next page asks for 20
        // more rows.
        LAST_LOADED_UPTO_FOR_NORMAL = LAST_LOADED_UPTO_FOR_NORMAL + 20;
    }

    /**
     * Full reload used by onResume. It sends the same request as the page loader but always passes
     * true as the loading flag, and on success clears the rows and map lists before adding the
     * response. It leaves the static count unchanged, and when offline it shows the no-network
     * dialog instead of the banner.
     */
    public void loadContactsFromXPosition(int xposition) {
        if (Utils.isInternetConnected(getActivity())) {
            if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                Utils.showCookieBar(getActivity(),
                        "Error",
                        "Weak Internet",
                        "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }

            noData = false;
            List<NameValuePair> contactRequestParamsList = Utils.getDefaultParams();

            Log.e("1", "1");
            contactRequestParamsList.add(new BasicNameValuePair("consultantID", ""));
            contactRequestParamsList.add(new BasicNameValuePair("subStatus", ""));
            contactRequestParamsList.add(new BasicNameValuePair("selectedUserName", ""));
            contactRequestParamsList.add(new BasicNameValuePair("branchID", ""));
            contactRequestParamsList.add(new BasicNameValuePair("dealStage", ""));
            contactRequestParamsList.add(new BasicNameValuePair("minAmount", ""));
            contactRequestParamsList.add(new BasicNameValuePair("maxAmount", ""));
            contactRequestParamsList.add(new BasicNameValuePair("count", "" + LAST_LOADED_UPTO_FOR_NORMAL));
            contactRequestParamsList.add(new BasicNameValuePair("startIndex", Integer.toString(xposition)));
            Log.e("todaysrequest", "todaysrequest" + contactRequestParamsList);

            String apiUrl = Config.GetTodaysFollowupsAPIJSONUnqualified;

            // The assignment replaces apiSender, so onDestroy and the filtered loaders cancel only
            // the latest unfiltered request.
            apiSender = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String result) {
                    try {
                        if (TodaysFragmentDataSaver.getInstance().isFirstTime())
                            TodaysFragmentDataSaver.getInstance().setFirstTime(true);

                        if (isSwiping) {
                            SwipeRefreshLayout pullToRefresh = view.findViewById(R.id.swipeContainer);
                            pullToRefresh.setRefreshing(false);
                            isSwiping = false;
                        }
                        JSONObject jsonObject = new JSONObject(result);
                        // save todays result to session
                        editor = sharedPreferences.edit();
                        editor.putString("todaysdata", result);
                        editor.commit();
                        Log.e("Result===todayresponse", result);
                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                            // Clearing happens only after a success status, so a failed reload
                            // keeps the rows already shown.
                            TodaysFragmentDataSaver.getInstance().getTodayListData().clear();
                            TodaysFragmentDataSaver.getInstance().getNameMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getTimeMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getTypeMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getAddressMaps().clear();

                            if (jsonObject.getJSONArray("todaysFollowups").length() == 0 &&
                                    TodaysFragmentDataSaver.getInstance().getTodayListData().size() == 0) {
                                filter.setVisibility(View.GONE);
                                sortBy.setVisibility(View.GONE);
                            } else {
                                sortBy.setVisibility(View.VISIBLE);
                            }

                            // The list was just cleared, so here a null "result" always sets
                            // noData.
                            if (!jsonObject.isNull("result")) {
                                if (Integer.parseInt(jsonObject.getString("result")) < LEAD_COUNT_REQUEST) {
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
                                JSONArray results = jsonObject.getJSONArray("todaysFollowups");

                                JSONObject allInfo = jsonObject.getJSONObject("allInfo");
                                if (!allInfo.isNull("todaysFollowups") && !allInfo.getString("todaysFollowups").trim().equalsIgnoreCase("0")) {
                                    totalSize.setText(allInfo.getString("todaysFollowups"));
                                    TodaysFragmentDataSaver.getInstance().setTotalSizeString(allInfo.getString("todaysFollowups"));
                                }

                                if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() != 0) {
                                    if (TodaysFragmentDataSaver.getInstance().getTodayListData().get(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1) == null) {
                                        TodaysFragmentDataSaver.getInstance().getTodayListData().remove(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1);
                                        myAdapter.notifyItemRemoved(TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                                    }
                                }

                                for (int i = 0; i < results.length(); i++) {
                                    JSONObject row = results.getJSONObject(i);
                                    CustomerInfo customerInfo = new CustomerInfo();

                                    customerInfo.setCustomerID(row.getString("customerID"));
                                    customerInfo.setCustomerName(row.getString("customerName"));
                                    String contact1 = row.getString("countryCode1") + " " + row.getString("customerPhone1");
                                    String contact2 = row.getString("countryCode2") + " " + row.getString("customerPhone2");
                                    customerInfo.setCustomerPhone1(contact1);
                                    customerInfo.setCustomerPhone2(contact2);
                                    customerInfo.setCustomerEmail(row.getString("customerEmail"));
                                    customerInfo.setDealDescription(row.getString("dealDescription"));
                                    customerInfo.setCustomerWebsite(row.getString("website"));
                                    customerInfo.setCustomerOrganization(row.getString("customerOrganization"));
                                    customerInfo.setFollowUpDate(row.getString("nextFollowupDateDisplay"));
                                    customerInfo.setFollowupPerson(row.getString("followupPerson"));
                                    customerInfo.setNotes(row.getString("notes"));
                                    customerInfo.setDealSize(row.getString("dealAmount"));
                                    customerInfo.setAddress(row.getString("address"));
                                    customerInfo.setReferredBy(row.getString("referredBy"));
                                    customerInfo.setCompareFollowUpDate(row.getString("nextFollowupDate"));
                                    customerInfo.setFollowUptype(row.getString("followupType"));
                                    customerInfo.setDealStage(row.getString("subStatus"));
                                    customerInfo.setLeadInterest(row.getString("leadInterest"));
                                    customerInfo.setProbabilityOfClosure(row.getString("probabilityPercentage"));

                                    customerInfo.setNewLeadFlag(row.getString("newFlag"));
                                    customerInfo.setLeadSince(row.getString("daysSinceCreation"));
                                    customerInfo.setLastActivity(row.getString("lastActivity"));
                                    customerInfo.setOverdueFlag(row.getString("overDueFlag"));
                                    customerInfo.setCallStatus(row.getString("callStatus"));

                                    if (!"".equalsIgnoreCase(row.getString("address"))) {
                                        TodaysFragmentDataSaver.getInstance().getAddressMaps().add(row.getString("address"));

                                        if (row.getString("followupType").equalsIgnoreCase("null")) {
                                            TodaysFragmentDataSaver.getInstance().getTypeMaps().add("");
                                        } else {
                                            if (row.isNull("followupType")) {
                                                TodaysFragmentDataSaver.getInstance().getTypeMaps().add("");
                                            } else {
                                                TodaysFragmentDataSaver.getInstance().getTypeMaps().add(row.getString("followupType"));
                                            }
                                        }
                                        // Uses the same "@" split as the page loader, so timeMaps
                                        // holds the date and the time.
                                        String[] split = row.getString("nextFollowupDateDisplay").split("@");
                                        String date = split[0];
                                        String time = split[1];
                                        // append both date and time
                                        TodaysFragmentDataSaver.getInstance().getTimeMaps().add(date + " @ " + time);

                                        TodaysFragmentDataSaver.getInstance().getNameMaps().add(row.getString("customerName"));
                                    }

                                    if (row.isNull("starred")) {
                                        customerInfo.setStarStatus(false);
                                    } else {
                                        if (row.getString("starred").equalsIgnoreCase("yes")) {
                                            customerInfo.setStarStatus(true);
                                        } else {
                                            customerInfo.setStarStatus(false);
                                        }
                                    }

                                    if (!row.isNull("tags") && row.getString("tags").length() > 0) {
                                        customerInfo.setTags(row.getString("tags"));
                                    } else {
                                        customerInfo.setTags("");
                                    }

                                    if (!row.isNull("products") && row.getString("products").length() > 0) {
                                        customerInfo.setProducts(row.getString("products"));
                                    } else {
                                        customerInfo.setProducts("");
                                    }

                                    customerInfo.setFileCount(row.getString("files"));
                                    customerInfo.setEstimates(row.getString("estimates"));


                                    TodaysFragmentDataSaver.getInstance().getTodayListData().add(customerInfo);
                                }
                                // Every successful reload ends here, which also clears
                                // isFetchingData and marks completion.
                                sortByPreviousOption();
                                System.out.println("DATA LOADED : " + TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                            }

                            if (jsonObject.getJSONObject("allInfo") != null) {
                                ((MainActivityUnqualified) getActivity()).updateTabCounts(jsonObject.getJSONObject("allInfo"));
                            }
                        } else {
                            Utils.showToast(getActivity(), jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, contactRequestParamsList, true);

            String url = apiUrl;
            String method = "GET";
            String[] requestArgs = new String[]{url, method};
            // A reload also marks the unfiltered mode and asks any filtered request to cancel.
            TodaysFragmentDataSaver.getInstance().setFilteredData(false);

            if (apiSenderFilter != null) {
                apiSenderFilter.cancel(false);
            }

            apiSender.execute(requestArgs);
        } else {
            // Offline: shows the dialog; the shared rows are left untouched.
            Utils.showNonetworkDialog(getActivity());
        }
    }

    /**
     * Filtered page loader. It builds the filter parameters from the saver and the dialog fields,
     * appends the rows, marks filtered mode, cancels the unfiltered sender and advances
     * LAST_LOADED_UPTO_FOR_FILTER by 20 on every call. Unlike the unfiltered loaders, it sends no
     * consultantID or subStatus keys.
     */
    public void load10ContactsFromFilterFromXPosition(int xposition) {
        if (Utils.isInternetConnected(getActivity())) {
            if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                Utils.showCookieBar(getActivity(),
                        "Error",
                        "Weak Internet",
                        "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }

            noData = false;
            List<NameValuePair> contactRequestParamsList = Utils.getDefaultParams();

            // getSelectedPersonKey also writes the field text into the saver as a side effect. It
            // runs twice here when the key is non-empty.
            if ("".equalsIgnoreCase(getSelectedPersonKey())) {
                contactRequestParamsList.add(new BasicNameValuePair("selectedUserName", ""));
            } else {
                contactRequestParamsList.add(new BasicNameValuePair("selectedUserName", getSelectedPersonKey()));
            }

            // branchID is the outlet id stored by showBranchNames.
            contactRequestParamsList.add(new BasicNameValuePair("branchID", TodaysFragmentDataSaver.getInstance().getFinalOutletId()));

            if ("".equalsIgnoreCase(getSelectedDealStageKey())) {
                contactRequestParamsList.add(new BasicNameValuePair("dealStage", ""));
            } else {
                contactRequestParamsList.add(new BasicNameValuePair("dealStage", getSelectedDealStageKey()));
            }

            // Min and max are sent exactly as the saver holds them. getFilterDialog treats -1 as
            // unset and replaces it with the server bounds.
            contactRequestParamsList.add(new BasicNameValuePair("minAmount", "" + TodaysFragmentDataSaver.getInstance().getFinalMinValue()));
            contactRequestParamsList.add(new BasicNameValuePair("maxAmount", "" + TodaysFragmentDataSaver.getInstance().getFinalMaxValue()));

            contactRequestParamsList.add(new BasicNameValuePair("count", "" + LAST_LOADED_UPTO_FOR_FILTER));
            contactRequestParamsList.add(new BasicNameValuePair("startIndex", Integer.toString(xposition)));

            Log.e("filterrequest", "filterrequest " + contactRequestParamsList);
            // showGIF is true only for an empty list, and is passed to ApiSender in the same position as
            // in the other loads.
            boolean showGIF = TodaysFragmentDataSaver.getInstance().getTodayListData().size() == 0;

            String apiUrl = Config.GetTodaysFollowupsAPIJSONUnqualified;

            apiSenderFilter = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String result) {
                    try {
                        if (TodaysFragmentDataSaver.getInstance().isFirstTime())
                            TodaysFragmentDataSaver.getInstance().setFirstTime(true);

                        if (isSwiping) {
                            SwipeRefreshLayout pullToRefresh = view.findViewById(R.id.swipeContainer);
                            pullToRefresh.setRefreshing(false);
                            isSwiping = false;
                        }
                        JSONObject jsonObject = new JSONObject(result);
                        Log.e("Result", result);
                        // Filtered responses are not saved under "todaysdata".
                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                            int dataLoadedInThisRequest = jsonObject.getJSONArray("todaysFollowups").length();
                            if (!jsonObject.isNull("result")) {
                                if (Integer.parseInt(jsonObject.getString("result")) < LEAD_COUNT_REQUEST) {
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
                                JSONArray results = jsonObject.getJSONArray("todaysFollowups");
                                JSONObject allInfo = jsonObject.getJSONObject("allInfo");
                                if (!allInfo.isNull("todaysFollowups") && !allInfo.getString("todaysFollowups").trim().equalsIgnoreCase("0")) {
                                    totalSize.setText(allInfo.getString("todaysFollowups"));
                                    TodaysFragmentDataSaver.getInstance().setTotalSizeString(allInfo.getString("todaysFollowups"));
                                }

                                if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() != 0) {
                                    if (TodaysFragmentDataSaver.getInstance().getTodayListData().get(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1) == null) {
                                        TodaysFragmentDataSaver.getInstance().getTodayListData().remove(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1);
                                        myAdapter.notifyItemRemoved(TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                                    }
                                }

                                for (int i = 0; i < results.length(); i++) {
                                    JSONObject row = results.getJSONObject(i);
                                    CustomerInfo customerInfo = new CustomerInfo();

                                    customerInfo.setCustomerID(row.getString("customerID"));
                                    customerInfo.setCustomerName(row.getString("customerName"));
                                    String contact1 = row.getString("countryCode1") + " " + row.getString("customerPhone1");
                                    String contact2 = row.getString("countryCode2") + " " + row.getString("customerPhone2");
                                    customerInfo.setCustomerPhone1(contact1);
                                    customerInfo.setCustomerPhone2(contact2);
                                    customerInfo.setCustomerEmail(row.getString("customerEmail"));
                                    customerInfo.setDealDescription(row.getString("dealDescription"));
                                    customerInfo.setCustomerWebsite(row.getString("website"));
                                    customerInfo.setCustomerOrganization(row.getString("customerOrganization"));
                                    customerInfo.setFollowUpDate(row.getString("nextFollowupDateDisplay"));
                                    customerInfo.setFollowupPerson(row.getString("followupPerson"));
                                    customerInfo.setNotes(row.getString("notes"));
                                    customerInfo.setDealSize(row.getString("dealAmount"));
                                    customerInfo.setAddress(row.getString("address"));
                                    customerInfo.setReferredBy(row.getString("referredBy"));
                                    customerInfo.setCompareFollowUpDate(row.getString("nextFollowupDate"));
                                    customerInfo.setFollowUptype(row.getString("followupType"));
                                    customerInfo.setDealStage(row.getString("subStatus"));
                                    customerInfo.setLeadInterest(row.getString("leadInterest"));
                                    customerInfo.setProbabilityOfClosure(row.getString("probabilityPercentage"));

                                    customerInfo.setNewLeadFlag(row.getString("newFlag"));
                                    customerInfo.setLeadSince(row.getString("daysSinceCreation"));
                                    customerInfo.setLastActivity(row.getString("lastActivity"));
                                    customerInfo.setOverdueFlag(row.getString("overDueFlag"));
                                    customerInfo.setCallStatus(row.getString("callStatus"));


                                    if (!"".equalsIgnoreCase(row.getString("address"))) {
                                        TodaysFragmentDataSaver.getInstance().getAddressMaps().add(row.getString("address"));

                                        if (row.getString("followupType").equalsIgnoreCase("null")) {
                                            TodaysFragmentDataSaver.getInstance().getTypeMaps().add("");
                                        } else {
                                            if (row.isNull("followupType")) {
                                                TodaysFragmentDataSaver.getInstance().getTypeMaps().add("");
                                            } else {
                                                TodaysFragmentDataSaver.getInstance().getTypeMaps().add(row.getString("followupType"));
                                            }
                                        }

                                        // Unlike the unfiltered loaders, only the time part after
                                        // "@" is stored in timeMaps for filtered rows.
                                        String[] split = row.getString("nextFollowupDateDisplay").split("@");
                                        String date = split[0];
                                        String time = split[1];
                                        TodaysFragmentDataSaver.getInstance().getTimeMaps().add(time);
                                        TodaysFragmentDataSaver.getInstance().getNameMaps().add(row.getString("customerName"));
                                    }

                                    if (row.isNull("starred")) {
                                        customerInfo.setStarStatus(false);
                                    } else {
                                        if (row.getString("starred").equalsIgnoreCase("yes")) {
                                            customerInfo.setStarStatus(true);
                                        } else {
                                            customerInfo.setStarStatus(false);
                                        }
                                    }

                                    if (!row.isNull("tags") && row.getString("tags").length() > 0) {
                                        customerInfo.setTags(row.getString("tags"));
                                    } else {
                                        customerInfo.setTags("");
                                    }

                                    if (!row.isNull("products") && row.getString("products").length() > 0) {
                                        customerInfo.setProducts(row.getString("products"));
                                    } else {
                                        customerInfo.setProducts("");
                                    }
                                    // files and estimates are not read for filtered rows.
                                    TodaysFragmentDataSaver.getInstance().getTodayListData().add(customerInfo);
                                }
                                sortByPreviousOption();
                                System.out.println("DATA LOADED : " + TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                            }

                            if (jsonObject.getJSONObject("allInfo") != null) {
                                ((MainActivityUnqualified) getActivity()).updateTabCounts(jsonObject.getJSONObject("allInfo"));
                            }
                        } else {
                            Utils.showToast(getActivity(), jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, contactRequestParamsList, showGIF);

            String url = apiUrl;
            String method = "GET";
            String[] requestArgs = new String[]{url, method};
            // Filtered mode is recorded before sending, so onCreateView shows the reset snackbar
            // and load-more keeps paging through this path.
            TodaysFragmentDataSaver.getInstance().setFilteredData(true);

            // Asks the unfiltered sender to cancel, so only the filtered request is in flight.
            if (apiSender != null) {
                apiSender.cancel(false);
            }

            apiSenderFilter.execute(requestArgs);
        } else {
            Utils.showNonetworkDialog(getActivity());
        }

        // Runs on every call, whether online or not.
        LAST_LOADED_UPTO_FOR_FILTER = LAST_LOADED_UPTO_FOR_FILTER + 20;
    }

    // reloads the filtered list starting at the given position, replacing the current data
    public void loadContactsFromFilterFromXPosition(int xposition) {
        // Used by onResume in filtered mode. It sends the current filter count from 0 without
        // advancing it, and clears the rows and map lists only once a success status arrives.
        if (Utils.isInternetConnected(getActivity())) {
            if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                Utils.showCookieBar(getActivity(),
                        "Error",
                        "Weak Internet",
                        "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }

            noData = false;
            List<NameValuePair> contactRequestParamsList = Utils.getDefaultParams();

            if ("".equalsIgnoreCase(getSelectedPersonKey())) {
                contactRequestParamsList.add(new BasicNameValuePair("selectedUserName", ""));
            } else {
                contactRequestParamsList.add(new BasicNameValuePair("selectedUserName", getSelectedPersonKey()));
            }

            contactRequestParamsList.add(new BasicNameValuePair("branchID", TodaysFragmentDataSaver.getInstance().getFinalOutletId()));

            if ("".equalsIgnoreCase(getSelectedDealStageKey())) {
                contactRequestParamsList.add(new BasicNameValuePair("dealStage", ""));
            } else {
                contactRequestParamsList.add(new BasicNameValuePair("dealStage", getSelectedDealStageKey()));
            }

            contactRequestParamsList.add(new BasicNameValuePair("minAmount", "" + TodaysFragmentDataSaver.getInstance().getFinalMinValue()));
            contactRequestParamsList.add(new BasicNameValuePair("maxAmount", "" + TodaysFragmentDataSaver.getInstance().getFinalMaxValue()));

            contactRequestParamsList.add(new BasicNameValuePair("count", "" + LAST_LOADED_UPTO_FOR_FILTER));
            contactRequestParamsList.add(new BasicNameValuePair("startIndex", Integer.toString(xposition)));

            String apiUrl = Config.GetTodaysFollowupsAPIJSONUnqualified;

            apiSenderFilter = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String result) {
                    try {
                        if (TodaysFragmentDataSaver.getInstance().isFirstTime())
                            TodaysFragmentDataSaver.getInstance().setFirstTime(true);

                        if (isSwiping) {
                            SwipeRefreshLayout pullToRefresh = view.findViewById(R.id.swipeContainer);
                            pullToRefresh.setRefreshing(false);
                            isSwiping = false;
                        }
                        JSONObject jsonObject = new JSONObject(result);
                        Log.e("Result", result);
                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                            // After this clear, the placeholder check below finds an empty list,
                            // and a null "result" sets noData.
                            TodaysFragmentDataSaver.getInstance().getTodayListData().clear();
                            TodaysFragmentDataSaver.getInstance().getNameMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getTimeMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getTypeMaps().clear();
                            TodaysFragmentDataSaver.getInstance().getAddressMaps().clear();

                            if (!jsonObject.isNull("result")) {
                                if (Integer.parseInt(jsonObject.getString("result")) < LEAD_COUNT_REQUEST) {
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
                                JSONArray results = jsonObject.getJSONArray("todaysFollowups");
                                JSONObject allInfo = jsonObject.getJSONObject("allInfo");
                                if (!allInfo.isNull("todaysFollowups") && !allInfo.getString("todaysFollowups").trim().equalsIgnoreCase("0")) {
                                    totalSize.setText(allInfo.getString("todaysFollowups"));
                                    TodaysFragmentDataSaver.getInstance().setTotalSizeString(allInfo.getString("todaysFollowups"));
                                }

                                if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() != 0) {
                                    if (TodaysFragmentDataSaver.getInstance().getTodayListData().get(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1) == null) {
                                        TodaysFragmentDataSaver.getInstance().getTodayListData().remove(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1);
                                        myAdapter.notifyItemRemoved(TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                                    }
                                }

                                for (int i = 0; i < results.length(); i++) {
                                    JSONObject row = results.getJSONObject(i);
                                    CustomerInfo customerInfo = new CustomerInfo();

                                    customerInfo.setCustomerID(row.getString("customerID"));
                                    customerInfo.setCustomerName(row.getString("customerName"));
                                    String contact1 = row.getString("countryCode1") + " " + row.getString("customerPhone1");
                                    String contact2 = row.getString("countryCode2") + " " + row.getString("customerPhone2");
                                    customerInfo.setCustomerPhone1(contact1);
                                    customerInfo.setCustomerPhone2(contact2);
                                    customerInfo.setCustomerEmail(row.getString("customerEmail"));
                                    customerInfo.setDealDescription(row.getString("dealDescription"));
                                    customerInfo.setCustomerWebsite(row.getString("website"));
                                    customerInfo.setCustomerOrganization(row.getString("customerOrganization"));
                                    customerInfo.setFollowUpDate(row.getString("nextFollowupDateDisplay"));
                                    customerInfo.setFollowupPerson(row.getString("followupPerson"));
                                    customerInfo.setNotes(row.getString("notes"));
                                    customerInfo.setDealSize(row.getString("dealAmount"));
                                    customerInfo.setAddress(row.getString("address"));
                                    customerInfo.setReferredBy(row.getString("referredBy"));
                                    customerInfo.setCompareFollowUpDate(row.getString("nextFollowupDate"));
                                    customerInfo.setFollowUptype(row.getString("followupType"));
                                    customerInfo.setDealStage(row.getString("subStatus"));
                                    customerInfo.setLeadInterest(row.getString("leadInterest"));
                                    customerInfo.setProbabilityOfClosure(row.getString("probabilityPercentage"));

                                    customerInfo.setNewLeadFlag(row.getString("newFlag"));
                                    customerInfo.setLeadSince(row.getString("daysSinceCreation"));
                                    customerInfo.setLastActivity(row.getString("lastActivity"));
                                    customerInfo.setOverdueFlag(row.getString("overDueFlag"));
                                    customerInfo.setCallStatus(row.getString("callStatus"));

                                    if (!"".equalsIgnoreCase(row.getString("address"))) {
                                        TodaysFragmentDataSaver.getInstance().getAddressMaps().add(row.getString("address"));

                                        // Here a followupType that is JSON null becomes "", but
                                        // the text "null" is stored as it is.
                                        if (row.isNull("followupType")) {
                                            TodaysFragmentDataSaver.getInstance().getTypeMaps().add("");
                                        } else {
                                            TodaysFragmentDataSaver.getInstance().getTypeMaps().add(row.getString("followupType"));
                                        }

                                        // Only the time part after "@" goes into timeMaps, as in
                                        // the filtered page loader.
                                        String[] split = row.getString("nextFollowupDateDisplay").split("@");
                                        String date = split[0];
                                        String time = split[1];
                                        TodaysFragmentDataSaver.getInstance().getTimeMaps().add(time);
                                        TodaysFragmentDataSaver.getInstance().getNameMaps().add(row.getString("customerName"));
                                    }

                                    if (row.isNull("starred")) {
                                        customerInfo.setStarStatus(false);
                                    } else {
                                        if (row.getString("starred").equalsIgnoreCase("yes")) {
                                            customerInfo.setStarStatus(true);
                                        } else {
                                            customerInfo.setStarStatus(false);
                                        }
                                    }

                                    if (!row.isNull("tags") && row.getString("tags").length() > 0) {
                                        customerInfo.setTags(row.getString("tags"));
                                    } else {
                                        customerInfo.setTags("");
                                    }

                                    if (!row.isNull("products") && row.getString("products").length() > 0) {
                                        customerInfo.setProducts(row.getString("products"));
                                    } else {
                                        customerInfo.setProducts("");
                                    }
                                    TodaysFragmentDataSaver.getInstance().getTodayListData().add(customerInfo);
                                }
                                sortByPreviousOption();
                                System.out.println("DATA LOADED : " + TodaysFragmentDataSaver.getInstance().getTodayListData().size());
                            }
                            if (jsonObject.getJSONObject("allInfo") != null) {
                                ((MainActivityUnqualified) getActivity()).updateTabCounts(jsonObject.getJSONObject("allInfo"));
                            }
                        } else {
                            Utils.showToast(getActivity(), jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, contactRequestParamsList, true);

            String url = apiUrl;
            String method = "GET";
            String[] requestArgs = new String[]{url, method};

            // Keeps the saver in filtered mode for the next load-more and resume.
            TodaysFragmentDataSaver.getInstance().setFilteredData(true);

            if (apiSender != null) {
                apiSender.cancel(false);
            }

            apiSenderFilter.execute(requestArgs);
        } else {
            Utils.showNonetworkDialog(getActivity());
        }
    }

    /**
     * Needs CALL_PHONE on API 23+. When it is missing, the permission is requested under 10001 and
     * no call is made, so the user taps again once it is granted. Below API 23 the call is placed
     * directly.
     */
    public void callPhone(String phone) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (SessionManager.context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                String[] PERMISSION_CALL = {Manifest.permission.CALL_PHONE};
                requestPermissions(PERMISSION_CALL, 10001);
            } else {
                Uri number = Uri.parse("tel:" + phone);

                Intent intent1;
                // From API 29, ACTION_DIAL is used instead of ACTION_CALL, so no call starts
                // without the dialer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    intent1 = new Intent(Intent.ACTION_DIAL, number);
                // below API 29 the call is placed directly
                else
                    intent1 = new Intent(Intent.ACTION_CALL, number);

                // The activity is started from SessionManager.context, which needs
                // FLAG_ACTIVITY_NEW_TASK whenever that context is not an activity.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.setData(number);
                SessionManager.context.startActivity(intent1);
            }
        } else {
            Intent intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SessionManager.context.startActivity(intent1);
        }
    }

    /**
     * Builds the filter dialog: branch, user and deal stage pickers, plus a range seek bar and two
     * number fields for the deal amount, all writing their choices into the saver. Apply clears
     * the rows and starts a filtered load from 0. Cancel resets the filter and re-runs
     * loadFilterData, which reopens the dialog with fresh options.
     */
    public void getFilterDialog(String previlegeId) {
        Dialog filterDialog = new Dialog(getActivity());

        filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filterDialog.setContentView(R.layout.choose_filter);

        Button doFilter = filterDialog.findViewById(R.id.doFilter);
        Button cancel = filterDialog.findViewById(R.id.cancel);

        branchName = filterDialog.findViewById(R.id.branchName);
        // A tag of -1 means no branch is picked; showBranchNames replaces it with the chosen
        // index.
        branchName.setTag(-1);

        userName = filterDialog.findViewById(R.id.userName);

        EditText dealAmountRange = filterDialog.findViewById(R.id.dealAmountRange);
        dealStage = filterDialog.findViewById(R.id.dealStage);

        final ImageView ivDissmiss = filterDialog.findViewById(R.id.imgdissmiss);

        // The dismiss icon closes the dialog without applying or resetting anything.
        ivDissmiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDialog.dismiss();
            }
        });

        // this is the range to be used
        RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(getActivity());

        // Server bounds from loadFilterData; one that is not a whole number counts as 0.
        final int finalMinimum = minimumValueGot.matches("\\d+") ? Integer.parseInt(minimumValueGot) : 0;
        final int finalMaximum = maximumValueGot.matches("\\d+") ? Integer.parseInt(maximumValueGot) : 0;
        EditText minEditText = filterDialog.findViewById(R.id.minEditText);
        EditText maxEditText = filterDialog.findViewById(R.id.maxEditText);

        minEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        maxEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        // Digits only, with no sign or decimal point, so parseInt sees only non-negative whole
        // numbers.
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
                // An empty field is skipped rather than parsed.
                if (minEditText.getText().length() == 0) return;

                int minEditTextValue = Integer.parseInt(minEditText.getText().toString().trim());
                // A typed minimum is accepted only below the server maximum, not below the
                // currently selected maximum. Example: with bounds 500 and 9000, typing 700 sets
                // the thumb and stores 700, while typing 9500 changes nothing.
                if (minEditTextValue < finalMaximum) {
                    seekBar.setSelectedMinValue(minEditTextValue);
                    TodaysFragmentDataSaver.getInstance().setFinalMinValue(minEditTextValue);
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
                if (maxEditText.getText().length() == 0) return;

                int maxEditTextValue = Integer.parseInt(maxEditText.getText().toString().trim());
                // A typed maximum is accepted only above the server minimum, and each keystroke is
                // checked. Example: with minimum 500, typing 1200 passes through 1, 12 and 120,
                // which are ignored, before 1200 is stored.
                if (maxEditTextValue > finalMinimum) {
                    seekBar.setSelectedMaxValue(maxEditTextValue);
                    TodaysFragmentDataSaver.getInstance().setFinalMaxValue(maxEditTextValue);
                }
            }
        });
        // restore the previously selected filter values

        if (TodaysFragmentDataSaver.getInstance().isFilteredData()) {
            // Empty stored values leave their fields blank. The user text restored here is later
            // matched back to a key by getSelectedPersonKey.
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

        // Privilege "2" hides the branch picker, and "3" hides both the branch and user pickers;
        // any other id shows all three.
        if (previlegeId.equalsIgnoreCase("2")) {
            branchName.setVisibility(View.GONE);
        } else if (previlegeId.equalsIgnoreCase("3")) {
            branchName.setVisibility(View.GONE);
            userName.setVisibility(View.GONE);
        }

        try {
            // -1 marks an unset bound and is replaced by the server bound here. The != -1 tests
            // below therefore always pass, and restoring depends only on the filtered flag.
            if (TodaysFragmentDataSaver.getInstance().getFinalMinValue() == -1) {
                TodaysFragmentDataSaver.getInstance().setFinalMinValue(finalMinimum);
            }

            if (TodaysFragmentDataSaver.getInstance().getFinalMaxValue() == -1) {
                TodaysFragmentDataSaver.getInstance().setFinalMaxValue(finalMaximum);
            }

            // When both server bounds are equal, the seek bar range becomes 100 to the maximum
            // instead. Example: bounds 5000 and 5000 give a range of 100 to 5000, with thumbs at
            // 100 and 5000 unless filtered values are restored.
            if (finalMinimum == finalMaximum) {
                seekBar.setRangeValues(100, finalMaximum);
                seekBar.setSelectedMinValue(100);
                seekBar.setSelectedMaxValue(finalMaximum);

                if ((TodaysFragmentDataSaver.getInstance().getFinalMinValue() != -1 && TodaysFragmentDataSaver.getInstance().isFilteredData())) {
                    seekBar.setSelectedMinValue(TodaysFragmentDataSaver.getInstance().getFinalMinValue());
                    // setText fires the TextWatchers above, which store the value again when it
                    // passes their bound checks.
                    minEditText.setText(String.valueOf(TodaysFragmentDataSaver.getInstance().getFinalMinValue()));
                } else {
                    seekBar.setSelectedMinValue(100);
                    minEditText.setText(String.valueOf(100));
                }

                if (TodaysFragmentDataSaver.getInstance().getFinalMaxValue() != -1 && TodaysFragmentDataSaver.getInstance().isFilteredData()) {
                    seekBar.setSelectedMaxValue(TodaysFragmentDataSaver.getInstance().getFinalMaxValue());
                    maxEditText.setText(String.valueOf(TodaysFragmentDataSaver.getInstance().getFinalMaxValue()));

                } else {
                    seekBar.setSelectedMaxValue(finalMaximum);
                    maxEditText.setText(String.valueOf(finalMaximum));
                }
            } else {
                // Normal case: the range spans the server bounds, and the thumbs start there
                // unless the last load was filtered.
                seekBar.setRangeValues(finalMinimum, finalMaximum);

                if ((TodaysFragmentDataSaver.getInstance().getFinalMinValue() != -1 && TodaysFragmentDataSaver.getInstance().isFilteredData())) {
                    int min = TodaysFragmentDataSaver.getInstance().getFinalMinValue();
                    seekBar.setSelectedMinValue(min);
                    minEditText.setText(String.valueOf(min));
                } else {
                    seekBar.setSelectedMinValue(finalMinimum);
                    minEditText.setText(String.valueOf(finalMinimum));
                }

                if (TodaysFragmentDataSaver.getInstance().getFinalMaxValue() != -1 && TodaysFragmentDataSaver.getInstance().isFilteredData()) {
                    int max = TodaysFragmentDataSaver.getInstance().getFinalMaxValue();
                    seekBar.setSelectedMaxValue(max);
                    maxEditText.setText(String.valueOf(max));
                } else {
                    seekBar.setSelectedMaxValue(finalMaximum);
                    maxEditText.setText(String.valueOf(finalMaximum));
                }
            }

            seekBar.setTextAboveThumbsColor(getResources().getColor(R.color.black)); // the values above dragger
            FrameLayout seekBarPlaceHolder = (FrameLayout) filterDialog.findViewById(R.id.seekbar_placeholder);
            // The seek bar is created in code and added to the placeholder frame of the layout.
            // The whole setup sits in a try, so a failure leaves the dialog without a working
            // range.
            seekBarPlaceHolder.addView(seekBar);

            // keep the stored range and the text fields in sync with the seek bar
            seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
                       public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                           TodaysFragmentDataSaver.getInstance().setFinalMinValue(minValue);
                           TodaysFragmentDataSaver.getInstance().setFinalMaxValue(maxValue);

                           // Writing the fields triggers their watchers, which store the same
                           // values again when they are within bounds.
                           minEditText.setText(String.valueOf(minValue));
                           maxEditText.setText(String.valueOf(maxValue));
                       }
                   }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter is reset before loadFilterData runs, so the reopened dialog is built
                // from the reset saver state.
                TodaysFragmentDataSaver.getInstance().resetFilter();
                allContactsRecyclerView.setAdapter(myAdapter);
                filterDialog.dismiss();
                loadFilterData();
            }
        });

        // Branch picking also reloads the user list, so pick the branch before the user.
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
                // Apply empties the rows and clears the loaded flag before loading. Min and max
                // were already written into the saver as they changed; the person and deal stage
                // keys are resolved from the fields by the loader.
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

                // isFetchingData keeps load-more idle until the first filtered page is sorted in.
                isFetchingData = true;
                load10ContactsFromFilterFromXPosition(0);
                filterDialog.dismiss();
            }
        });
        filterDialog.show();
    }

    /**
     * Lists the subStageName values from the last filter response and hands them, with the
     * dealStage field, to Utils.buildSpinnerWithDialog. Nothing opens when no stages were loaded.
     */
    public void showDealStages() {
        try {
            if (dealStageResults != null && dealStageResults.length() > 0) {
                String valueArray[] = new String[dealStageResults.length()];
                for (int i = 0; i < dealStageResults.length(); i++) {
                    JSONObject outlet = dealStageResults.getJSONObject(i);
                    valueArray[i] = outlet.getString("subStageName");
                }
                Utils.buildSpinnerWithDialog(getActivity(), valueArray, "Choose a Deal Stage", dealStage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // get deal stage key
    public String getSelectedDealStageKey() {
        // Returns the stored key when one exists and the dialog was never built in this instance
        // (dealStage is null). Otherwise it saves the field text as the selected value and matches
        // it, trimmed and ignoring case, against the name list, then stores and returns the key at
        // the same index. Example: names Open and Won with keys S1 and S2, and field text "won ",
        // give "S2". With no match it returns "" and leaves any stored key in place.
        if (TodaysFragmentDataSaver.getInstance().getSelectedDealStageKey().length() != 0 && dealStage == null) {
            return TodaysFragmentDataSaver.getInstance().getSelectedDealStageKey();
        }

        String result = "";
        if (dealStage != null) {
            TodaysFragmentDataSaver.getInstance().setSelectedDealStageValue(dealStage.getText().toString());
            if (TodaysFragmentDataSaver.getInstance().getDealStageNameArray().size() > 0) {
                for (int i = 0; i < TodaysFragmentDataSaver.getInstance().getDealStageNameArray().size(); i++) {
                    System.out.println(TodaysFragmentDataSaver.getInstance().getDealStageNameArray().get(i).trim() + " == " + dealStage.getText().toString().trim() + " dealStage : " + TodaysFragmentDataSaver.getInstance().getDealStageNameArray().get(i).toString().trim().equalsIgnoreCase(dealStage.getText().toString().trim()));
                    if (TodaysFragmentDataSaver.getInstance().getDealStageNameArray().get(i).trim().equalsIgnoreCase(dealStage.getText().toString().trim())) {
                        System.out.println("MATCHED : " + TodaysFragmentDataSaver.getInstance().getDealStageNameArray().get(i) + " == " + dealStage.getText().toString().trim());
                        result = TodaysFragmentDataSaver.getInstance().getDealStageKeyArray().get(i);
                        TodaysFragmentDataSaver.getInstance().setSelectedDealStageKey(result);
                        return result;
                    }
                }
            }
        }
        return result;
    }

    // load follow up persons
    public void loadFollowUpPersons(String selectedOutletId) {
        // Fetches the users for one branch and replaces the parallel name and key lists. When
        // offline it does nothing, and a failed status keeps the old lists.
        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("branchID", selectedOutletId));

            ApiSender personsSender = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                            TodaysFragmentDataSaver.getInstance().getPersonsNameArray().clear();
                            TodaysFragmentDataSaver.getInstance().getPersonsKeyArray().clear();
                            if (jsonObject.getJSONArray("followupPersons") != null) {
                                personsList = jsonObject.getJSONArray("followupPersons");
                                JSONArray nameAndKeyArray = jsonObject.getJSONArray("followupPersons");
                                for (int i = 0; i < nameAndKeyArray.length(); i++) {
                                    JSONObject row = nameAndKeyArray.getJSONObject(i);
                                    TodaysFragmentDataSaver.getInstance().getPersonsNameArray().add(row.getString("userDisplayName"));
                                    TodaysFragmentDataSaver.getInstance().getPersonsKeyArray().add(row.getString("followUpPerson"));
                                }
                            }
                        } else {
                            Utils.showToast(context, jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, params);

            String url = Config.GetFollowUpPersons;
            String method = "GET";
            String[] requestArgs = new String[]{url, method};
            personsSender.execute(requestArgs);
        }
    }

    /**
     * Same lookup as getSelectedDealStageKey, over the person lists. It returns the stored key
     * when the dialog was never built; otherwise it matches the field text by trimmed,
     * case-insensitive name to the key at the same index, or returns "" when nothing matches.
     */
    public String getSelectedPersonKey() {
        if (TodaysFragmentDataSaver.getInstance().getSelectedPersonKey().length() != 0 && userName == null) {
            return TodaysFragmentDataSaver.getInstance().getSelectedPersonKey();
        }

        String result = "";
        if (userName != null) {
            TodaysFragmentDataSaver.getInstance().setSelectedPersonValue(userName.getText().toString());
            if (TodaysFragmentDataSaver.getInstance().getPersonsNameArray().size() > 0) {
                for (int i = 0; i < TodaysFragmentDataSaver.getInstance().getPersonsNameArray().size(); i++) {
                    System.out.println(TodaysFragmentDataSaver.getInstance().getPersonsNameArray().get(i).trim() + " == " + userName.getText().toString().trim() + " status : " + TodaysFragmentDataSaver.getInstance().getPersonsNameArray().get(i).toString().trim().equalsIgnoreCase(userName.getText().toString().trim()));
                    if (TodaysFragmentDataSaver.getInstance().getPersonsNameArray().get(i).trim().equalsIgnoreCase(userName.getText().toString().trim())) {
                        System.out.println("MATCHED : " + TodaysFragmentDataSaver.getInstance().getPersonsNameArray().get(i) + " == " + userName.getText().toString().trim());
                        result = TodaysFragmentDataSaver.getInstance().getPersonsKeyArray().get(i);
                        TodaysFragmentDataSaver.getInstance().setSelectedPersonKey(result);
                        return result;
                    }
                }
            }
        }

        return result;
    }

    public void buildFollowUpPersons() {
        // Copies the current person names, filled by loadFilterData or loadFollowUpPersons, into
        // an array for the picker.
        String value1Array[] = new String[TodaysFragmentDataSaver.getInstance().getPersonsNameArray().size()];
        value1Array = TodaysFragmentDataSaver.getInstance().getPersonsNameArray().toArray(value1Array);
        Utils.buildSpinnerWithDialog(getActivity(), value1Array, "Choose a User", userName);
    }

    /**
     * Picker over the outlet names from the filter response. Picking one stores the name and id in
     * the saver, empties the user field and reloads the users for that branch.
     */
    public void showBranchNames() {
        try {
            if (outletResults != null && outletResults.length() > 0) {
                final String[] valueArray = new String[outletResults.length()];
                for (int i = 0; i < outletResults.length(); i++) {
                    JSONObject outlet = outletResults.getJSONObject(i);
                    valueArray[i] = outlet.getString("outletName");
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Choose a Branch");
                builder.setItems(valueArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        branchName.setText(valueArray[which]);
                        TodaysFragmentDataSaver.getInstance().setFinalOutletName(valueArray[which]);
                        // The index is stored as the tag and read back to find the outletID at the
                        // same position of outletResults.
                        branchName.setTag(which);
                        try {
                            String outletId = outletResults.getJSONObject(Integer.parseInt(branchName.getTag().toString())).getString("outletID");
                            branchID = outletId;
                            TodaysFragmentDataSaver.getInstance().setFinalOutletId(outletId);
                            // The user field is emptied because the user list is about to be
                            // replaced with the new branch's users.
                            userName.setText("");
                            loadFollowUpPersons(outletId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                final AlertDialog alertDialog = builder.create();
                final ListView listView = alertDialog.getListView();
                listView.setDivider(new ColorDrawable(Color.GRAY));
                listView.setDividerHeight(1);
                alertDialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only sortBy is registered with this listener. An empty list shows a toast. Otherwise the
     * sort dialog gets the shared list and the Config.TodaySortIndex key, and its callback just
     * refreshes the adapter, which shows that same list.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sortBy) {
            if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() == 0) {
                Toast.makeText(getActivity(), "No Data to Sort..", Toast.LENGTH_SHORT).show();
            } else {
                Utils.getInstance().showSortDialog(getActivity(), null, new UtilsCallback() {
                    @Override
                    public void sortCallback(ArrayList<CustomerInfo> results) {
                        myAdapter.notifyDataSetChanged();
                        System.out.println("Data sorted...!");
                    }
                }, TodaysFragmentDataSaver.getInstance().getTodayListData(), Config.TodaySortIndex);
            }
        }
    }

    /**
     * Sorts the shared list by the option saved under Config.TodaySortIndex, or -1 when none is
     * stored. Its callback finishes a load: it clears isFetchingData, refreshes the adapter, tells
     * it loading ended, updates the count text and, when isCompleteLoading is set, marks all data
     * loaded.
     */
    public void sortByPreviousOption() {
        int selectedOption = -1;
        if (SessionManager.getFromSession(Config.TodaySortIndex) != null) {
            // The stored value must parse as an integer; onCreateView stores "-1".
            selectedOption = Integer.parseInt(SessionManager.getFromSession(Config.TodaySortIndex));
        }

        Utils.getInstance().sortCustomerListByCategory(getActivity(), new UtilsCallback() {
            @Override
            public void sortCallback(ArrayList<CustomerInfo> results) {
                isFetchingData = false;
                myAdapter.notifyDataSetChanged();
                // setLoaded tells the adapter that the pending load-more has finished.
                myAdapter.setLoaded();
                // The count text is left unchanged when no rows are held.
                if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() != 0)
                    currentLeadCount.setText("Showing " + TodaysFragmentDataSaver.getInstance().getTodayListData().size() + " of " + TodaysFragmentDataSaver.getInstance().getTotalSizeString());


                if (isCompleteLoading) {
                    // all data loaded
                    TodaysFragmentDataSaver.getInstance().setAllDataLoaded(true);
                    // noData means nothing exists for today: the list and count are hidden and the
                    // total reads "0". Otherwise a completion toast is shown.
                    if (!noData)
                        Toast.makeText(getActivity().getApplicationContext(), "Data Loading Completed!!", Toast.LENGTH_SHORT).show();
                    else {
                        allContactsRecyclerView.setVisibility(View.GONE);
                        currentLeadCount.setVisibility(View.GONE);
                        totalSize.setText("0");
                        Toast.makeText(getActivity().getApplicationContext(), "No Reminders found for today", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, TodaysFragmentDataSaver.getInstance().getTodayListData(), selectedOption);
    }

    // drops a trailing load-more placeholder and lets load-more run again
    private void clearLoadMorePlaceholder() {
        int last = TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1;
        if (last >= 0 && TodaysFragmentDataSaver.getInstance().getTodayListData().get(last) == null) {
            TodaysFragmentDataSaver.getInstance().getTodayListData().remove(last);
            myAdapter.notifyItemRemoved(last);
        }
        isFetchingData = false;
        myAdapter.setLoaded();
    }


    /**
     * The list lives in the saver and outlives this fragment, so a leftover null placeholder is
     * removed before the next view reuses the list. Both senders are then asked to cancel.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // remove the trailing load-more placeholder

        if (TodaysFragmentDataSaver.getInstance().getTodayListData().size() != 0)
            if (TodaysFragmentDataSaver.getInstance().getTodayListData().get(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1) == null) {
                TodaysFragmentDataSaver.getInstance().getTodayListData().remove(TodaysFragmentDataSaver.getInstance().getTodayListData().size() - 1);
                myAdapter.notifyDataSetChanged();
            }

        if (apiSender != null) {
            apiSender.cancel(false);
        }
        if (apiSenderFilter != null) {
            apiSenderFilter.cancel(false);
        }
    }

    /**
     * Request code for which onActivityResult opens a prefilled create-lead form from the returned
     * call-log data.
     */
    private static final int REQUEST_CODE_CALL_LOG_ACTIVITY = 2042;

    /**
     * Handles three results: the chosen template (FETCH_EMAIL_TEMPLATE_REQUEST_CODE), call-log
     * data (REQUEST_CODE_CALL_LOG_ACTIVITY) and a picked file (1). Template and file results act
     * on selectedRow and type, stored earlier by chooseTemplate or chooseFileToShare.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FETCH_EMAIL_TEMPLATE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String templateObject = data.getStringExtra("TEMPLATE_OBJECT");
            Gson gson = new Gson();
            // A null type ignores the template result.
            if (type != null) {
                switch (type) {
                    // "text" passes the row as Gson JSON, together with the raw template JSON, on
                    // to MessageActivity. "email" and "whatsapp" parse the template into their
                    // models and let the adapter send it.
                    case "text":
                        Intent messageIntent = new Intent(
                                getActivity().getApplicationContext(), MessageActivity.class);

                        Bundle bundle = new Bundle();
                        String customerInfoJson = new Gson().toJson(selectedRow);
                        bundle.putString("customerInfo", customerInfoJson);
                        bundle.putString("TEMPLATE_OBJECT", templateObject);

                        messageIntent.putExtras(bundle);
                        startActivity(messageIntent);
                        break;
                    case "email":
                        EmailTemplateModel emailTemplateModel = gson.fromJson(templateObject, EmailTemplateModel.class);
                        myAdapter.sendEmailWithTemplate(emailTemplateModel, selectedRow);
                        break;
                    case "whatsapp":
                        WhatsappTemplateModel whatsappTemplateModel = gson.fromJson(templateObject, WhatsappTemplateModel.class);
                        myAdapter.sendTextWithTemplate(whatsappTemplateModel, selectedRow);
                        break;
                }
            }
        } else if (requestCode == REQUEST_CODE_CALL_LOG_ACTIVITY && resultCode == Activity.RESULT_OK) {
            // The returned name, number and country code prefill openCreateLead; a missing data
            // intent is ignored.
            if (data != null) {
                String customerName = data.getStringExtra("customerName");
                String customerNumber = data.getStringExtra("customerNumber");
                String countryCode1 = data.getStringExtra("countryCode1");

                openCreateLead(customerName, customerNumber, countryCode1);
            }
        } else if (requestCode == PICKFILE_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            // The picked content URI becomes a file path and then a FileProvider URI.
            // getUriForFile throws when the authority or the file's location is not configured for
            // the provider.
            fileUri = data.getData();
            filePath = FilePath.getPath(SessionManager.context, this.fileUri);

            File myFile = new File(filePath);
            Uri path = FileProvider.getUriForFile(SessionManager.context, "co.melderix.fileprovider", myFile);

            // Only "email" and "whatsapp" share a file; other types do nothing with the picked
            // file.
            if (type != null) {
                switch (type) {
                    case "email":
                        myAdapter.sendEmailWithAttachment(path, selectedRow);
                        break;
                    case "whatsapp":
                        myAdapter.sendWhatsappWithMedia(path, selectedRow);
                        break;
                }
            }
        }
    }

    /**
     * Request code linking chooseTemplate's TemplateListActivity launch to its result.
     */
    private static final int FETCH_EMAIL_TEMPLATE_REQUEST_CODE = 232;

    /**
     * Called for a row's template action. It remembers the row and type, then opens
     * TemplateListActivity for the matching template type; a type other than "email", "whatsapp"
     * or "text" sends no TEMPLATE_TYPE.
     */
    @Override
    public void chooseTemplate(CustomerInfo customerInfo, String type) {
        selectedRow = customerInfo;
        this.type = type;

        Intent intent = new Intent(getActivity().getApplicationContext(), TemplateListActivity.class);
        if (type != null) {
            switch (type) {
                case "email":
                    intent.putExtra("TEMPLATE_TYPE", "TEMPLATE_EMAIL");
                    break;
                case "whatsapp":
                    intent.putExtra("TEMPLATE_TYPE", "TEMPLATE_WHATSAPP");
                    break;
                case "text":
                    intent.putExtra("TEMPLATE_TYPE", "TEMPLATE_TEXT");
                    break;
            }
        }
        // Also passes the customer id, so the template screen knows which lead it serves.
        intent.putExtra("isCalledFromOtherPage", true);
        intent.putExtra("customerID", customerInfo.getCustomerID());

        startActivityForResult(intent, FETCH_EMAIL_TEMPLATE_REQUEST_CODE);
    }

    /**
     * The request code that onActivityResult checks for picked files.
     */
    public static final int PICKFILE_RESULT_CODE = 1;
    /**
     * Both storage codes are 125, so onRequestPermissionsResult's REQUEST_READ_EXTERNAL_STORAGE
     * check also covers requests made with MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 125;
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 125;
    /**
     * URI and resolved path of the last picked file, used by the share in onActivityResult.
     */
    private Uri fileUri;
    private String filePath;

    /**
     * On API 23+ with storage read permission granted, stores the row and type and opens a file
     * chooser. Without the permission it only requests it and returns, so the action must be
     * repeated after granting. Below API 23 nothing happens.
     */
    public void chooseFileToShare(CustomerInfo customerInfo, String type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (SessionManager.context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String[] PERMISSION_READ_EXTERNAL = {Manifest.permission.READ_EXTERNAL_STORAGE};

                requestPermissions(PERMISSION_READ_EXTERNAL, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            } else {
                selectedRow = customerInfo;
                this.type = type;

                if (type != null) {
                    switch (type) {
                        case "email":
                            Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                            chooseFile.setType("*/*");
                            chooseFile = Intent.createChooser(chooseFile, "Choose a file");
                            startActivityForResult(chooseFile, PICKFILE_RESULT_CODE);
                            break;
                        case "whatsapp":
                            chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                            chooseFile.setType("*/*");

                            // In the whatsapp branch, the name and phone extras go on the
                            // get-content intent before it is wrapped in the chooser.
                            chooseFile.putExtra("customerName", customerInfo.getCustomerName());
                            chooseFile.putExtra("countryCode", customerInfo.getCountryCode1());
                            chooseFile.putExtra("customerPhone", customerInfo.getCustomerPhone1());

                            chooseFile = Intent.createChooser(chooseFile, "Choose a file");
                            startActivityForResult(chooseFile, PICKFILE_RESULT_CODE);
                            break;
                    }
                }
            }
        }
    }

    /**
     * A contacts grant opens the import screen right away. Denials of contacts, call (10001) or
     * storage each show a toast, and a call or storage grant does nothing further here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request delivers an empty result array.
        if (grantResults.length == 0) return;
        if (requestCode == PERMISSION_READ_CONTACTS) { // read phonebook contacts permission
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //User has denied this permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Toast.makeText(getContext(), "Please enable permission to import contacts.", Toast.LENGTH_LONG).show();
                }
            } else {
                Intent intent = new Intent(SessionManager.context, ImportContactActivity.class);
                startActivity(intent);
            }
        }
        if (requestCode == 10001) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //User has denied this permission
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
     * Returns true when storage read is granted or the device is below M. Otherwise it shows a
     * rationale dialog or requests the permission, and returns false. The context must be an
     * Activity for the casts, and requests made through ActivityCompat on that activity report to
     * the activity's onRequestPermissionsResult, not this fragment's.
     */
    public boolean checkPermissionREAD_EXTERNAL_STORAGE(final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    showDialogNew("External storage", context, Manifest.permission.READ_EXTERNAL_STORAGE);

                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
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
     * Explains that the named permission is needed. Yes requests the given permission on the
     * activity under REQUEST_READ_EXTERNAL_STORAGE, whichever permission is passed; dismissing the
     * dialog requests nothing.
     */
    public void showDialogNew(final String msg, final Context context, final String permission) {
        android.app.AlertDialog.Builder alertBuilder = new android.app.AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission necessary");
        alertBuilder.setMessage(msg + " permission is necessary");
        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, REQUEST_READ_EXTERNAL_STORAGE);
            }
        });

        android.app.AlertDialog alert = alertBuilder.create();
        alert.show();
    }
}
