/*
 * Shows the open-leads list, pages it in from the server, and lets the user filter, sort, call,
 * message and share files with leads. All list rows, totals, filter choices and per-lead lookup
 * lists live in the shared PipelineFragmentDataSaver singleton, so they survive from one instance
 * of this fragment to the next. Every request goes to the same contacts endpoint through one of
 * four loaders: filtered or unfiltered, each either replacing the list from index 0 or appending a
 * page. Each response ends in sortByPreviousOption, whose callback clears isFetchingData,
 * refreshes the adapter and reopens load-more. The template and file flows store the chosen row
 * and channel in selectedRow and type before launching another screen, and onActivityResult reads
 * them back to pick the send path.
 */
package co.melderix.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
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
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.melderix.R;
import co.melderix.adapters.MyAdapter;
import co.melderix.interpace.ChooseTemplate;
import co.melderix.models.CustomerInfo;
import co.melderix.models.EmailTemplateModel;
import co.melderix.models.WhatsappTemplateModel;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.CallLogActivity;
import co.melderix.ui.activities.ChooseLandingPageActivity;
import co.melderix.ui.activities.ImportContactActivity;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.activities.MessageActivity;
import co.melderix.ui.activities.TemplateListActivity;
import co.melderix.ui.fragments.Task.MyTasks;
import co.melderix.upload.FilePath;
import co.melderix.utils.BottomSheetListView;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.DataSaverHelper.PipelineFragmentDataSaver;
import co.melderix.utils.HideShowScrollListener;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;
import co.melderix.utils.UtilsCallback;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.aviran.cookiebar2.CookieBar;
import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PipeLineFragment extends Fragment implements View.OnClickListener, ChooseTemplate {
    /**
     * Sent as the "count" parameter on filtered requests. It is static, so it keeps growing across
     * fragment instances: each load10ContactsFromFilterFromXPosition call adds 25, so the first
     * three appended pages ask for 25, 50 and 75.
     */
    private static int LAST_LOADED_UPTO_FOR_FILTER = 25;
    /**
     * Sent as "count" on unfiltered requests. It is static and grows by 50 after every
     * load10ContactsFromXPosition call, even when that call finds no connection, giving 25, 75,
     * 125 on successive calls.
     */
    private static int LAST_LOADED_UPTO_FOR_NORMAL = 25;
    /**
     * Request code for the file picker that chooseFileToShare opens; onActivityResult matches it
     * to send the picked file.
     */
    public static final int PICKFILE_RESULT_CODE = 1;
    /**
     * Request code for TemplateListActivity, launched from chooseTemplate; onActivityResult
     * matches it to send the returned template over the channel saved in type.
     */
    private static final int FETCH_EMAIL_TEMPLATE_REQUEST_CODE = 232;
    /**
     * onActivityResult matches this code to open CreateLead prefilled with the returned customer
     * name, number and country code.
     */
    private static final int REQUEST_CODE_CALL_LOG_ACTIVITY = 2042;
    /**
     * Request code for the READ_CONTACTS prompt from the FAB contacts option; a grant continues to
     * ImportContactActivity in onRequestPermissionsResult.
     */
    private static final int PERMISSION_READ_CONTACTS = 123;
    /**
     * Request code for the storage prompt in chooseFileToShare; a grant only closes the prompt, so
     * the user starts the share again.
     */
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 125;
    /**
     * Channel of the pending template or file action, "text", "email" or "whatsapp".
     * chooseTemplate and chooseFileToShare set it before launching, and onActivityResult reads it,
     * so it must still hold the right value when the result comes back.
     */
    private String type;
    /**
     * Lead the pending template or file send is for, set together with type and passed to the
     * adapter's send methods in onActivityResult.
     */
    private CustomerInfo selectedRow;
    RelativeLayout location;
    RecyclerView allContactsRecyclerView;
    private static int index;
    private static int top;
    private TextView currentLeadCount;
    View view;
    SessionManager session;
    MyAdapter myAdapter;
    TextView totalLeads = null;
    TextView pipelineSize = null;
    TextView noDataFound = null;
    /**
     * Deal-amount bounds from the filter-data response, kept as text. getFilterDialog parses them
     * into the seek bar range, and an empty or non-numeric value leaves that bound at 0.
     */
    String minimumValueGot = "", maximumValueGot = "";
    /**
     * Raw arrays from the filter-data response. showBranchNames and showDealStages build their
     * choice lists from them, and showBranchNames looks up an outlet's ID by its position in
     * outletResults.
     */
    private JSONArray dealStageResults, minMaxDealAmount, outletResults;
    /**
     * One sender per loader family. Starting an unfiltered load cancels apiSenderFilter and
     * starting a filtered load cancels apiSender, so only the current mode's response normally
     * reaches the shared list.
     */
    private ApiSender apiSender, apiSenderFilter;
    FloatingActionButton filter;
    JSONArray personsList;

    TextView branchName, userName, dealStage;
    TextView et_lead_interest;
    RelativeLayout reldealstage, sortBy, relBN, relleadint, assignrel;
    Button sort;
    String finalPriviledgeID, branchID;

    /**
     * isCompleteLoading becomes true when the server returns an empty page, and noData when the
     * list is also empty. sortByPreviousOption reads both to mark everything loaded and to choose
     * its toast or hide the list.
     */
    boolean isCompleteLoading = false, noData = false;
    boolean isFilterApplied = false;
    private final int LEAD_COUNT_REQUEST = 25;
    EditText min_probability, max_probability;
    String phoneNumberToCall;

    /**
     * The URI and the path resolved from it for the last file picked, set in onActivityResult
     * before the file is wrapped in a FileProvider URI.
     */
    private Uri fileUri;
    private String filePath;
    /**
     * Text of each probability box just before an edit. The limit watchers restore it when the new
     * value is over 100.
     */
    private String maxProbBeforeTextChanged, minProbBeforeTextChanged;
    /**
     * Set when a pull-to-refresh is confirmed. Every loader callback checks it, stops the refresh
     * spinner and clears it.
     */
    private boolean isSwiping = false;
    /**
     * Gate for load-more. It is set to true before a request is started and cleared in the
     * sortByPreviousOption callback, or in endFailedLoad when a load fails or finds no network, so
     * a second page is not requested while one is in flight.
     */
    private boolean isFetchingData = false;


    /**
     * Builds the list screen. It binds the adapter to the shared list, clears that list so
     * onResume can refill it, shows the saved totals meanwhile, and wires load-more,
     * pull-to-refresh, the FAB menu, the filter button and the sort button.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_pipeline, container, false);
        totalLeads = view.findViewById(R.id.totalLeads);
        pipelineSize = view.findViewById(R.id.pipelineSize);
        pipeline_topPanel = view.findViewById(R.id.pipeline_topPanel);
        noDataFound = view.findViewById(R.id.no_data_found);
        currentLeadCount = view.findViewById(R.id.currentLeadCount);
        final RelativeLayout plus = view.findViewById(R.id.plus);

        // The adapter receives the saver's list object itself, so every later change to that list
        // must be followed by a notify call on myAdapter before the rows on screen match it.
        allContactsRecyclerView = view.findViewById(R.id.recycler_view);
        allContactsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        myAdapter = new MyAdapter(getActivity(), PipelineFragmentDataSaver.getInstance().getPipeLineData(), 1, this, allContactsRecyclerView);
        allContactsRecyclerView.setAdapter(myAdapter);

        // onHide brings the top panel back with the slide animation, and onShow hides it; the
        // panel toggles as the list scrolls.
        allContactsRecyclerView.addOnScrollListener(new HideShowScrollListener() {

            @Override

            public void onHide() {

                // The check makes the slide run only when the panel goes from hidden to shown, not
                // on every scroll event that reports it.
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


        // Starts each new view with no pending reset from the filter dialog.
        isResetClicked = false;
        // fabLayoutVisibility starts false, so this first call takes the collapse branch and then
        // flips the flag to true. The next tap on plus therefore opens the menu.
        setUpFabLayout();
        totalLeads.setText("");
        pipelineSize.setText("");
        currentLeadCount.setText("");
        allContactsRecyclerView.setAdapter(myAdapter);
        myAdapter.notifyDataSetChanged();
        isFetchingData = true;
        // The shared list and its four per-lead lookup lists are cleared on every view creation,
        // so onResume's first-page load fills them from scratch, and load-more may follow it. The
        // totals held in the saver are kept and shown until that load returns.
        PipelineFragmentDataSaver.getInstance().getPipeLineData().clear();
        PipelineFragmentDataSaver.getInstance().getNameMaps().clear();
        PipelineFragmentDataSaver.getInstance().getTimeMaps().clear();
        PipelineFragmentDataSaver.getInstance().getTypeMaps().clear();
        PipelineFragmentDataSaver.getInstance().getAddressMaps().clear();
        PipelineFragmentDataSaver.getInstance().setAllDataLoaded(false);
        // A saved total of "0" is shown as a blank instead of a zero.
        if (PipelineFragmentDataSaver.getInstance().getTotalLeadsString().equalsIgnoreCase("0"))
            totalLeads.setText("");
        else
            totalLeads.setText(PipelineFragmentDataSaver.getInstance().getTotalLeadsString());
        pipelineSize.setText(PipelineFragmentDataSaver.getInstance().getPipelineSizeString());
        // Until data arrives, both numbers show the saved total. The sort callback later rewrites
        // this line with the real row count.
        currentLeadCount.setText("Showing " + PipelineFragmentDataSaver.getInstance().getTotalLeadsString() + " of " + PipelineFragmentDataSaver.getInstance().getTotalLeadsString());
        allContactsRecyclerView.setAdapter(myAdapter);
        myAdapter.notifyDataSetChanged();
        // The filter choice lives in the singleton, so a filter applied before the fragment was
        // rebuilt is still in effect and the user is told how to clear it.
        if (PipelineFragmentDataSaver.getInstance().isFilteredData()) {
            Toasty.info(getActivity(), "Filter is applied. You can reset the filter to view all leads", Toast.LENGTH_LONG, true).show();
        }

        // Load-more runs only when the saver says not everything is loaded and no request is in
        // flight. It appends a null row as a placeholder for the adapter, then requests from the
        // list size, which already counts that null: with 25 loaded rows the startIndex sent is
        // 26. The mode stored in the saver picks the filtered or the unfiltered appending loader.
        myAdapter.setLoadMore(() -> {
            Log.d("isFetchingData", isFetchingData + "");
            Log.d("isFetchingData", PipelineFragmentDataSaver.getInstance().isAllDataLoaded() + "");
            if (!PipelineFragmentDataSaver.getInstance().isAllDataLoaded() && !isFetchingData) {
                allContactsRecyclerView.setVisibility(View.VISIBLE);
                PipelineFragmentDataSaver.getInstance().getPipeLineData().add(null);
                // The placeholder's position is the last index, size minus one, read after the
                // add.
                myAdapter.notifyItemInserted(PipelineFragmentDataSaver.getInstance().getPipeLineData().size() - 1);
                Log.d("isFetchingData", "load more");
                if (PipelineFragmentDataSaver.getInstance().isFilteredData()) {
                    load10ContactsFromFilterFromXPosition(PipelineFragmentDataSaver.getInstance().getPipeLineData().size());
                } else {
                    load10ContactsFromXPosition(PipelineFragmentDataSaver.getInstance().getPipeLineData().size());
                }
            }
        });

        ((SwipeRefreshLayout) view.findViewById(R.id.swipeContainer)).setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        ((SwipeRefreshLayout) view.findViewById(R.id.swipeContainer)).setOnRefreshListener(() -> {
            // Pull-to-refresh asks first. Yes clears everything and reloads from index 0, No only
            // stops the spinner, and the dialog can't be cancelled by tapping outside it.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(Config.AppName);
            builder.setCancelable(false);
            builder.setMessage("Are you sure you want to refersh?");
            builder.setPositiveButton("Yes", (dialogInterface, i) -> {
                if ((Utils.isInternetConnected(getActivity()))) {
                    // A slow connection only brings a warning; the reload still goes ahead.
                    if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                        Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
                    }
                    // Marks the pending response as a refresh so its callback stops the spinner.
                    isSwiping = true;
                    allContactsRecyclerView.setVisibility(View.VISIBLE);
                    totalLeads.setText("");
                    pipelineSize.setText("");
                    currentLeadCount.setText("");
                    // Empties rows, lookup lists and totals, and clears the all-loaded flag, so
                    // load-more is allowed again after this first page.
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
                    // The refresh keeps the current mode: a filtered list reloads with the same
                    // filter, starting from index 0 through the appending loader.
                    if (PipelineFragmentDataSaver.getInstance().isFilteredData()) {
                        load10ContactsFromFilterFromXPosition(0);
                    } else {
                        load10ContactsFromXPosition(0);
                    }

                } else {
                    // Offline: a bottom bar shown for 10 seconds, and the spinner is stopped here
                    // because no request will run to stop it.
                    CookieBar.build(getActivity())
                            .setTitle("You are Offline!!")
                            .setMessage("Please check your internet connection.")
                            .setCookiePosition(CookieBar.BOTTOM)
                            .setAnimationIn(android.R.anim.slide_in_left, android.R.anim.slide_in_left)
                            .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right)
                            .setBackgroundColor(R.color.md_red_700)
                            .setMessageColor(R.color.md_white_1000)
                            .setDuration(10000).show();
                    ((SwipeRefreshLayout) view.findViewById(R.id.swipeContainer)).setRefreshing(false);

                }
            });
            // Declining the refresh leaves the data as it was and only stops the spinner.
            builder.setNegativeButton("No", (dialogInterface, i) -> {
                ((SwipeRefreshLayout) view.findViewById(R.id.swipeContainer)).setRefreshing(false);
            });
            builder.show();
        });

        sort = view.findViewById(R.id.sort);
        filter = view.findViewById(R.id.filter);
        sortBy = view.findViewById(R.id.sortBy);

        // The plus button toggles the FAB menu through showTaskAlert.
        plus.setOnClickListener(view -> showTaskAlert());

        location = view.findViewById(R.id.location);
        location.setOnClickListener(view -> {
        });

        sortBy.setOnClickListener(this);
        // The filter button first downloads the filter choices. The dialog opens from that
        // response, so nothing appears while offline or when the request fails.
        filter.setOnClickListener(view -> {
            try {
                loadFilterData();
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        // setHasOptionsMenu makes onCreateOptionsMenu build this fragment's action bar menu.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Open LEADS");
        sort.setOnClickListener(this);
        // Stores "-1" as the pipeline sort index each time the view is built. sortByPreviousOption
        // reads this key back after every load, and the sort dialog in onClick receives the same
        // key.
        SessionManager.storeInSession(Config.PipelineSortIndex, "-1");

        return view;
    }

    /**
     * Top summary panel that the scroll listener hides and shows.
     */
    RelativeLayout pipeline_topPanel;

    /**
     * Slides a view down into place from one full height above it over 500 ms. fillAfter keeps it
     * at the final position when the animation ends.
     */
    public void slideUp(View view) {
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                -view.getHeight(),
                0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }


    /**
     * Calls or dials a lead's number. The number is saved first so that, after a CALL_PHONE prompt
     * (request 10001), onRequestPermissionsResult can call this method again with it.
     */
    public void callPhone(String number) {
        try {

            phoneNumberToCall = number;
            // CALL_PHONE is a runtime permission from API 23. Without it the method asks for it
            // and stops here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (SessionManager.context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 10001);
                } else {
                    try {
                        Uri phone = Uri.parse("tel:" + number);
                        Intent in = null;
                        // From Android Q the intent only opens the dialer with the number filled
                        // in. On older versions ACTION_CALL places the call directly, which is
                        // what the CALL_PHONE permission is needed for.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            in = new Intent(Intent.ACTION_DIAL, phone);
                        } else {
                            in = new Intent(Intent.ACTION_CALL, phone);
                        }

                        // The intent is started through SessionManager.context rather than the
                        // fragment, and this flag lets it start a new task from that context.
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        in.setData(phone);
                        SessionManager.context.startActivity(in);
                    } catch (Exception e) {
                        // If the direct call fails to start, the user is told and the dialer is
                        // opened with the same number instead.
                        Toast.makeText(SessionManager.context, "Sorry, Cannot place call directly due to Android version issue", Toast.LENGTH_SHORT).show();
                        Uri phone = Uri.parse("tel:" + number);
                        Intent in = new Intent(Intent.ACTION_DIAL, phone);
                        SessionManager.context.startActivity(in);
                    }
                }
            } else {
                Intent in = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SessionManager.context.startActivity(in);
            }
        } catch (Exception ex) {
            System.out.println("Exception in Pipeline Frag -" + ex.getMessage());
        }
    }

    /**
     * True means the next setUpFabLayout call opens the FAB menu and false means it closes it. The
     * flag is flipped after each call.
     */
    private boolean fabLayoutVisibility = false;

    /**
     * Toggles the FAB menu between open and closed and wires its two options. "Lead form" opens a
     * blank CreateLead. "Contacts" opens ImportContactActivity, or asks for READ_CONTACTS first.
     * Tapping the dimmed backdrop or plusTemp always closes the menu.
     */
    private void setUpFabLayout() {
        try {
            RelativeLayout rlMenuLayout = view.findViewById(R.id.rlMenuLayout);
            LinearLayout layoutFabContacts = view.findViewById(R.id.layoutFabContacts);
            LinearLayout layoutFabLeads = view.findViewById(R.id.layoutFabLeadForm);
            // Null name, number and country code give CreateLead a blank form.
            layoutFabLeads.setOnClickListener(v -> openCreateLead(null, null, null));
            // Without READ_CONTACTS the request is made here and onRequestPermissionsResult opens
            // the import screen once it is granted.
            layoutFabContacts.setOnClickListener(v -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (SessionManager.context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_READ_CONTACTS);
                    } else {
                        Intent in = new Intent(SessionManager.context, ImportContactActivity.class);
                        startActivity(in);
                    }
                }
            });
            // The device's call log hands a caller back for a new lead (REQUEST_CODE_CALL_LOG_ACTIVITY).
            view.findViewById(R.id.layoutFabCallLog).setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), CallLogActivity.class), REQUEST_CODE_CALL_LOG_ACTIVITY));
            // Open state: dims the backdrop and makes it catch taps, hides the label and the
            // filter FAB, shows the close icon, tints the plus icon and shows both options. The
            // tint is applied only on Lollipop and later.
            if (fabLayoutVisibility) {
                rlMenuLayout.setBackgroundColor(Color.parseColor("#99999999"));

                rlMenuLayout.setClickable(true);
                rlMenuLayout.setVisibility(View.VISIBLE);
                view.findViewById(R.id.fab_button_label).setVisibility(View.GONE);
                view.findViewById(R.id.filter).setVisibility(View.GONE);
                view.findViewById(R.id.fab_button_close).setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ((ImageView) view.findViewById(R.id.iv_plus)).setImageTintList(getResources().getColorStateList(R.color.md_blue_400));
                }
                layoutFabLeads.setVisibility(View.VISIBLE);
                layoutFabContacts.setVisibility(View.VISIBLE);
            } else {
                rlMenuLayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                rlMenuLayout.setClickable(false);
                rlMenuLayout.setVisibility(View.GONE);
                view.findViewById(R.id.fab_button_label).setVisibility(View.VISIBLE);
                view.findViewById(R.id.filter).setVisibility(View.VISIBLE);
                view.findViewById(R.id.fab_button_close).setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ((ImageView) view.findViewById(R.id.iv_plus)).setImageTintList(null);
                }
                layoutFabContacts.setVisibility(View.GONE);
                layoutFabLeads.setVisibility(View.GONE);
            }
            // The flip comes after the drawing, so the flag always describes what the next call
            // will do.
            fabLayoutVisibility=!fabLayoutVisibility;
            // Always closes the menu, whatever state it is in, then flips the flag. It also sets
            // the label text to "Lead", and unlike the toggle it leaves the filter FAB alone.
            View.OnClickListener fabClickListener = v2 -> {

                view.findViewById(R.id.fab_button_label).setVisibility(View.VISIBLE);
                view.findViewById(R.id.fab_button_close).setVisibility(View.GONE);
                rlMenuLayout.setClickable(false);
                rlMenuLayout.setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.fab_button_label)).setText("Lead");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ((ImageView) view.findViewById(R.id.iv_plus)).setImageTintList(null);
                }
                layoutFabContacts.setVisibility(View.GONE);
                layoutFabLeads.setVisibility(View.GONE);

                fabLayoutVisibility = !fabLayoutVisibility;

            };

            // This listener is set again on every toggle; each call replaces the one from the call
            // before.
            rlMenuLayout.setOnClickListener(fabClickListener);
            view.findViewById(R.id.plusTemp).setOnClickListener(fabClickListener
            );
        } catch (Exception ex) {
            System.out.println("Exception in Pipeline Frag -" + ex.getMessage());
        }
    }

    /**
     * True only when an active network exists and reports connected. onResume uses it to choose
     * between the no-network dialog and a reload.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Downloads the filter choices for the pipeline screen: outlets, follow-up persons, sub-stages
     * and the deal-amount range. It stores them in fields and in the saver, then opens
     * getFilterDialog with the user's privilege ID. A status other than 1 only shows the server's
     * message.
     */
    public void loadFilterData() {
        try {

            if (Utils.isInternetConnected(getActivity())) {
                List<NameValuePair> parameters = Utils.getDefaultParams();
                parameters.add(new BasicNameValuePair("screen", "pipeline"));

                // The callback runs after the request ends and does all the work; nothing after
                // execute depends on the response.
                new ApiSender(getActivity(), (context, activity, response) -> {
                    try {
                        JSONObject res = new JSONObject(response);
                        Log.e("Response", response);
                        if (Integer.parseInt(res.getString("statusCode")) == 1) {
                            if (res.getJSONArray("outlets") != null) {
                                outletResults = res.getJSONArray("outlets");
                            }
                            if (Integer.parseInt(res.getString("statusCode")) == 1) {
                                if (res.getJSONArray("followupPersons") != null) {
                                    // The name and key lists are refilled together, so index i in
                                    // one always matches index i in the other.
                                    // getSelectedPersonKey depends on that pairing.
                                    PipelineFragmentDataSaver.getInstance().getPersonsNameArray().clear();
                                    PipelineFragmentDataSaver.getInstance().getPersonsKeyArray().clear();
                                    personsList = res.getJSONArray("followupPersons");
                                    JSONArray personsList = res.getJSONArray("followupPersons");
                                    for (int i = 0; i < personsList.length(); i++) {
                                        JSONObject jsonObject = personsList.getJSONObject(i);
                                        PipelineFragmentDataSaver.getInstance().getPersonsNameArray().add(jsonObject.getString("userDisplayName"));
                                        PipelineFragmentDataSaver.getInstance().getPersonsKeyArray().add(jsonObject.getString("followUpPerson"));
                                    }
                                }
                            }
                            if (Integer.parseInt(res.getString("statusCode")) == 1) {
                                if (res.getJSONArray("subStages") != null) {
                                    dealStageResults = res.getJSONArray("subStages");
                                }
                                // Stage names and codes are refilled in step for the same reason,
                                // so getSelectedDealStageKey can look up a code by a name's
                                // position.
                                PipelineFragmentDataSaver.getInstance().getDealStageNameArray().clear();
                                PipelineFragmentDataSaver.getInstance().getDealStageKeyArray().clear();
                                for (int i = 0; i < dealStageResults.length(); i++) {
                                    JSONObject jsonObject = dealStageResults.getJSONObject(i);
                                    PipelineFragmentDataSaver.getInstance().getDealStageNameArray().add(jsonObject.getString("subStageName"));
                                    PipelineFragmentDataSaver.getInstance().getDealStageKeyArray().add(jsonObject.getString("subStageCode"));
                                }
                            }
                            if (Integer.parseInt(res.getString("statusCode")) == 1) {
                                // Only the first element of the array is read. optString gives ""
                                // when a bound is absent, and getFilterDialog then uses 0 for it.
                                if (res.getJSONArray("minMaxDealAmount") != null) {
                                    minMaxDealAmount = res.getJSONArray("minMaxDealAmount");
                                    JSONObject jsonObject = minMaxDealAmount.getJSONObject(0);
                                    String min = jsonObject.optString("minimum");
                                    String max = jsonObject.optString("maximum");
                                    Log.e("MINIMUM", min);
                                    Log.e("MAXIMUM", max);
                                    minimumValueGot = min;
                                    maximumValueGot = max;
                                }
                            } else {
                                Utils.showToast(context, res.getString("statusMessage"));
                            }

                            // The privilege ID comes from the userInfo JSON stored in the session.
                            // It decides which dialog rows are hidden.
                            JSONObject jsonObject = new JSONObject(SessionManager.getFromSession("userInfo"));

                            getFilterDialog(jsonObject.get("privilegeID").toString());
                            // Cached for the filter loaders, which leave out the amount bounds
                            // when it is "3".
                            finalPriviledgeID = jsonObject.get("privilegeID").toString();
                        } else Utils.showToast(context, res.getString("statusMessage"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, parameters).execute(Config.GetFilterDataPipeline, "GET");
            } else {
                // Offline: only the bottom bar is shown; no dialog and no request.
                CookieBar.build(getActivity())
                        .setTitle("You are Offline!!")
                        .setMessage("Please check your internet connection.")
                        .setCookiePosition(CookieBar.BOTTOM)
                        .setAnimationIn(android.R.anim.slide_in_left, android.R.anim.slide_in_left)
                        .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right)
                        .setBackgroundColor(R.color.md_red_700)
                        .setMessageColor(R.color.md_white_1000)
                        .setDuration(10000).show();
            }

        } catch (Exception ex) {
            System.out.println("Exception in Pipeline Frag -" + ex.getMessage());
        }
    }


    /**
     * Builds the filter bottom sheet. Every field starts from the saver's current filter and
     * writes its changes back to the saver as the user edits, so choices persist even if the sheet
     * is dismissed without applying. Apply reloads the list with the filter and Reset clears it.
     * role "2" hides the branch row, and "3" hides both the branch row and the assignee row.
     */
    public void getFilterDialog(String role) {
        try {
            // Every sub-view of the sheet is found through the dialog, so all lookups come after
            // setContentView.
            BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetDialogTheme55);
            dialog.setContentView(R.layout.choose_filter);
            Button tick = dialog.findViewById(R.id.doFilter);
            Button reset = dialog.findViewById(R.id.dialog_tick_id);
            ImageView reset1 = dialog.findViewById(R.id.IV31_idlook2gdb);
            ImageView dismiss = dialog.findViewById(R.id.imgdissmiss);
            dismiss.setOnClickListener(view -> dialog.dismiss());
            relBN = dialog.findViewById(R.id.relBN);
            EditText expectedClosureFrom = dialog.findViewById(R.id.et_expected_closure_date_from);
            // The closure dates are saved as text in the saver and shown again here each time the
            // sheet opens.
            expectedClosureFrom.setText(PipelineFragmentDataSaver.getInstance().getExpectedClosureDateFrom());
            EditText expectedClosureTo = dialog.findViewById(R.id.et_expected_closure_date_to);
            expectedClosureTo.setText(PipelineFragmentDataSaver.getInstance().getExpectedClosureDateTo());
            // One Calendar serves both pickers, so opening one picker starts on the date last
            // picked in either.
            Calendar myCalendar = Calendar.getInstance();

            // Writes the picked date as yyyy-MM-dd with the US locale, so the digits stay ASCII
            // whatever the device language. The same text goes into the box and into the saver.
            DatePickerDialog.OnDateSetListener fromDate = (view, year, monthOfYear, dayOfMonth) -> {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                expectedClosureFrom.setText(sdf.format(myCalendar.getTime()));
                PipelineFragmentDataSaver.getInstance().setExpectedClosureDateFrom(sdf.format(myCalendar.getTime()));


            };

            expectedClosureFrom.setOnClickListener(view1 -> {
                try {
                    // The picker opens only from API 23 (M). On older devices tapping the box does
                    // nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        new DatePickerDialog(getContext(), fromDate, myCalendar
                                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            });


            // Same as the from-date listener, but for the upper closure date.
            DatePickerDialog.OnDateSetListener toDate = (view, year, monthOfYear, dayOfMonth) -> {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                expectedClosureTo.setText(sdf.format(myCalendar.getTime()));
                PipelineFragmentDataSaver.getInstance().setExpectedClosureDateTo(sdf.format(myCalendar.getTime()));
            };

            expectedClosureTo.setOnClickListener(view1 -> {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        new DatePickerDialog(getContext(), toDate, myCalendar
                                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            });

            et_lead_interest = dialog.findViewById(R.id.et_lead_interest);
            min_probability = dialog.findViewById(R.id.min_probability);
            // Probabilities above 100 are rejected by restoring the previous text
            min_probability.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Snapshot taken before each change, so an over-limit value can be undone. For
                    // example, "100" followed by a typed "0" gives "1000", which is put back to
                    // "100".
                    minProbBeforeTextChanged = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    String str = s.toString();
                    if (!str.isEmpty()) {
                        if (Integer.parseInt(str) > 100) {
                            // setText starts this watcher again, but the restored value is at most
                            // 100, so the second pass changes nothing.
                            min_probability.setText(minProbBeforeTextChanged);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            max_probability = dialog.findViewById(R.id.max_probability);
            // Same limit for the maximum probability: any value over 100 is replaced by the text
            // it had before the edit.
            max_probability.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    maxProbBeforeTextChanged = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String str = s.toString();
                    if (!str.isEmpty()) {
                        if (Integer.parseInt(str) > 100) {
                            max_probability.setText(maxProbBeforeTextChanged);
                        }
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            // The tag is -1 until a branch is chosen, then showBranchNames sets it to the chosen
            // row's position.
            branchName = dialog.findViewById(R.id.branchName);
            reldealstage = dialog.findViewById(R.id.reldealstage);
            assignrel = dialog.findViewById(R.id.assignrel);
            relleadint = dialog.findViewById(R.id.relleadint);
            branchName.setTag(-1);
            userName = dialog.findViewById(R.id.userName);
            final EditText dealAmountRange = dialog.findViewById(R.id.dealAmountRange);
            dealStage = dialog.findViewById(R.id.dealStage);

            // The seek bar is created in code and added to seekbar_placeholder further down, after
            // its range and thumbs are set.
            RangeSeekBar<Integer> seekBar = new RangeSeekBar<>(getActivity());
            // The range falls back to 0..0 when either bound from loadFilterData can't be parsed
            // as an int.
            int mini = 0, maxi = 0;
            try {
                mini = Integer.parseInt(minimumValueGot);
                maxi = Integer.parseInt(maximumValueGot);
            } catch (Exception ex) {

            }

            final EditText minEditText = dialog.findViewById(R.id.minEditText);
            final EditText maxEditText = dialog.findViewById(R.id.maxEditText);

            // Number input type plus a digits-only key listener (no sign, no decimal) allow only
            // non-negative whole numbers in the amount boxes.
            minEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            maxEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            minEditText.setKeyListener(DigitsKeyListener.getInstance(false, false));
            maxEditText.setKeyListener(DigitsKeyListener.getInstance(false, false));


            // Fixed interest options. The choice is written into et_lead_interest, whose watcher
            // saves it to the saver.
            relleadint.setOnClickListener(view1 -> {
                String[] interests = {"ALL", "HOT", "WARM", "COLD", "NOT SET"};
                Utils.buildSpinnerWithDialogText(getActivity(), interests, "Select Lead Interest", et_lead_interest);

            });
            et_lead_interest.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every change, including the restore a few lines below, is copied into the
                    // saver's lead interest.
                    PipelineFragmentDataSaver.getInstance().setLeadInterest(String.valueOf(s));
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The watcher is attached before this restore, so restoring writes the same value back
            // to the saver.
            et_lead_interest.setText(PipelineFragmentDataSaver.getInstance().getLeadInterest());

            // A second watcher copies the minimum probability into the saver. It also sees the
            // value that the limit watcher puts back.
            min_probability.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    PipelineFragmentDataSaver.getInstance().setProbabilityPercentageFrom(String.valueOf(s));

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            min_probability.setText(PipelineFragmentDataSaver.getInstance().getProbabilityPercentageFrom());

            // The same copy watcher for the maximum probability box.
            max_probability.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    PipelineFragmentDataSaver.getInstance().setProbabilityPercentageTo(String.valueOf(s));


                }

                @Override
                public void afterTextChanged(Editable s) {

                }

            });
            max_probability.setText(PipelineFragmentDataSaver.getInstance().getProbabilityPercentageTo());


            // Copies made because the anonymous watchers need effectively final values. They hold
            // the range limits, not the selected values.
            int finalMaxi = maxi;
            minEditText.addTextChangedListener(new TextWatcher() {


                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable text) {
                    // An empty box is ignored, so clearing it keeps the last accepted value.
                    if (minEditText.getText().length() == 0)
                        return;
                    int minValue;
                    try {
                        minValue = Integer.parseInt(minEditText.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // A typed minimum is taken only when it is below the range maximum. With a
                    // range of 0..5000, typing 6000 leaves the bar and the saver unchanged.
                    if (minValue < finalMaxi) {
                        seekBar.setSelectedMinValue(minValue);
                        PipelineFragmentDataSaver.getInstance().setFinalMinValue(minValue);
                    }
                }
            });

            // A typed maximum is taken only when it is above the range minimum, the mirror of the
            // rule for the minimum box.
            int finalMini = mini;
            maxEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable text) {
                    if (maxEditText.getText().length() == 0)
                        return;
                    int maxValue;
                    try {
                        maxValue = Integer.parseInt(maxEditText.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        return;
                    }

                    if (maxValue > finalMini) {
                        seekBar.setSelectedMaxValue(maxValue);
                        PipelineFragmentDataSaver.getInstance().setFinalMaxValue(maxValue);
                    }
                }
            });


            // The saved display names for person, stage and branch are put back only when a filter
            // is currently applied.
            if (PipelineFragmentDataSaver.getInstance().isFilteredData()) {

                if (PipelineFragmentDataSaver.getInstance().getSelectedPersonValue().length() != 0)
                    userName.setText(PipelineFragmentDataSaver.getInstance().getSelectedPersonValue());
                if (PipelineFragmentDataSaver.getInstance().getSelectedDealStageValue().length() != 0)
                    dealStage.setText(PipelineFragmentDataSaver.getInstance().getSelectedDealStageValue());
                if (PipelineFragmentDataSaver.getInstance().getFinalOutletName().length() != 0)
                    branchName.setText(PipelineFragmentDataSaver.getInstance().getFinalOutletName());

            }


            // Role "2" hides the branch row, and role "3" also hides the assignee row. The filter
            // loaders leave out the amounts for role "3".
            if (role.equalsIgnoreCase("2")) {
                relBN.setVisibility(View.GONE);
            } else if (role.equalsIgnoreCase("3")) {
                relBN.setVisibility(View.GONE);
                assignrel.setVisibility(View.GONE);
            }
            // Clears only the branch text. The saved outlet ID and name stay as they are.
            reset1.setOnClickListener(view -> branchName.setText(""));

            try {
                // -1 marks an unset bound. It is replaced by the range end, so the loaders never
                // send -1 for an amount once this sheet has opened.
                if (PipelineFragmentDataSaver.getInstance().getFinalMinValue() == -1)
                    PipelineFragmentDataSaver.getInstance().setFinalMinValue(mini);
                if (PipelineFragmentDataSaver.getInstance().getFinalMaxValue() == -1)
                    PipelineFragmentDataSaver.getInstance().setFinalMaxValue(maxi);

                // The range is set before the selected values, so those values are placed within
                // it.
                seekBar.setRangeValues(mini, maxi);

                // Saved thumb positions are shown only under an applied filter; otherwise both
                // thumbs sit at the range ends. Setting the box text also fires the box watchers
                // above, which check the value against the range again.
                if (PipelineFragmentDataSaver.getInstance().getFinalMinValue() != -1 && PipelineFragmentDataSaver.getInstance().isFilteredData()) {
                    seekBar.setSelectedMinValue(PipelineFragmentDataSaver.getInstance().getFinalMinValue());
                    minEditText.setText(PipelineFragmentDataSaver.getInstance().getFinalMinValue() + "");

                } else {
                    seekBar.setSelectedMinValue(mini);
                    minEditText.setText(mini + "");
                }

                if (PipelineFragmentDataSaver.getInstance().getFinalMaxValue() != -1 && PipelineFragmentDataSaver.getInstance().isFilteredData()) {
                    seekBar.setSelectedMaxValue(PipelineFragmentDataSaver.getInstance().getFinalMaxValue());
                    maxEditText.setText(PipelineFragmentDataSaver.getInstance().getFinalMaxValue() + "");

                } else {
                    seekBar.setSelectedMaxValue(maxi);
                    maxEditText.setText(maxi + "");
                }


                seekBar.setTextAboveThumbsColor(getResources().getColor(R.color.black));
                FrameLayout frameLayout2 = dialog.findViewById(R.id.seekbar_placeholder);
                frameLayout2.addView(seekBar);
                // Dragging writes both bounds to the saver and to the boxes. The box watchers then
                // run again with values that are already in range.
                seekBar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> {
                    PipelineFragmentDataSaver.getInstance().setFinalMinValue(minValue);
                    minEditText.setText(minValue + "");
                    PipelineFragmentDataSaver.getInstance().setFinalMaxValue(maxValue);
                    maxEditText.setText(maxValue + "");
                    isFilterApplied = true;
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Reset clears the saved filter and closes the sheet. It then downloads the filter
            // data again, whose response opens a fresh sheet, and reset() loads an unfiltered
            // first page.
            reset.setOnClickListener(view -> {
                PipelineFragmentDataSaver.getInstance().resetFilter();
                allContactsRecyclerView.setAdapter(myAdapter);
                dialog.dismiss();
                loadFilterData();
                isResetClicked = true;
                reset();
            });

            relBN.setOnClickListener(view12 -> showBranchNames());
            assignrel.setOnClickListener(view -> buildFollowUpPersons());
            dealAmountRange.setOnClickListener(view5 -> {

            });

            reldealstage.setOnClickListener(view -> showDealStages());

            // Apply refuses when every text criterion is blank: person, stage, interest, both
            // probabilities and both dates. Otherwise it clears the list and reloads from index 0
            // with the filter, using the loader that replaces the list.
            tick.setOnClickListener(view -> {

                if (


                        userName.getText().toString().equalsIgnoreCase("") &&
                                dealStage.getText().toString().equalsIgnoreCase("")
                                && et_lead_interest.getText().toString().equalsIgnoreCase("")
                                && max_probability.getText().toString().equalsIgnoreCase("")
                                && min_probability.getText().toString().equalsIgnoreCase("")
                                && min_probability.getText().toString().equalsIgnoreCase("")
                                && max_probability.getText().toString().equalsIgnoreCase("")
                                && expectedClosureFrom.getText().toString().equalsIgnoreCase("")
                                && expectedClosureTo.getText().toString().equalsIgnoreCase("")
                ) {
                    Toasty.error(SessionManager.context, "Please select any filter criteria !! " + minEditText.getText().toString(), Toast.LENGTH_SHORT).show();

                } else {
                    // The list is emptied and the all-loaded flag cleared before the request, and
                    // isFetchingData blocks load-more until the sort callback runs or the load
                    // fails.
                    allContactsRecyclerView.setVisibility(View.VISIBLE);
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
                    loadContactsFromFilterFromXPosition(0);
                    if (!isResetClicked) {
                        isResetClicked = false;

                    }
                    dialog.dismiss();
                }
            });

            // Opening the sheet also starts an unfiltered first-page load, but only when no filter
            // is active, so an applied filter is kept while the sheet is open.
            dialog.show();
            if (!PipelineFragmentDataSaver.getInstance().isFilteredData()) {
                loadContactsFromXPosition(0);
            }

        } catch (Exception ex) {
            System.out.println("Exception in Pipeline Frag -" + ex.getMessage());
        }
    }

    /**
     * Set by the sheet's Reset button and cleared in onCreateView.
     */
    boolean isResetClicked;

    /**
     * Reloads the persons available for one branch, replacing the paired name and key lists.
     * Offline, it does nothing.
     */
    public void loadFollowUpPersons(String branchCode) {
        try {

            if (Utils.isInternetConnected(getActivity())) {
                List<NameValuePair> parameters = Utils.getDefaultParams();
                parameters.add(new BasicNameValuePair("branchID", branchCode));
                new ApiSender(getActivity(), (context, activity, response) -> {
                    try {
                        JSONObject res = new JSONObject(response);
                        if (Integer.parseInt(res.getString("statusCode")) == 1) {
                            if (res.getJSONArray("followupPersons") != null) {
                                PipelineFragmentDataSaver.getInstance().getPersonsNameArray().clear();
                                PipelineFragmentDataSaver.getInstance().getPersonsKeyArray().clear();
                                personsList = res.getJSONArray("followupPersons");
                                JSONArray personsList = res.getJSONArray("followupPersons");
                                for (int i = 0; i < personsList.length(); i++) {
                                    JSONObject jsonObject = personsList.getJSONObject(i);
                                    PipelineFragmentDataSaver.getInstance().getPersonsNameArray().add(jsonObject.getString("userDisplayName"));
                                    PipelineFragmentDataSaver.getInstance().getPersonsKeyArray().add(jsonObject.getString("followUpPerson"));
                                }
                            }
                        } else
                            Utils.showToast(context, res.getString("statusMessage"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, parameters).execute(Config.GetFollowUpPersons, "GET");
            }
        } catch (Exception ex) {
            System.out.println("Exception in Pipeline Frag -" + ex.getMessage());
        }
    }

    /**
     * Returns the key of the assignee the user chose. If the assignee view was never created, it
     * falls back to the saved key. Otherwise it saves the shown name, then finds the first name
     * that matches it, trimmed and ignoring case, and returns the key at the same index. For
     * example, with names ["Ann ", "Bob"] and "ann" shown, it stores and returns the first key. No
     * match returns "" and leaves the saved key as it was.
     */
    public String getSelectedPersonKey() {
        if (PipelineFragmentDataSaver.getInstance().getSelectedPersonKey().length() != 0 && userName == null) {
            return PipelineFragmentDataSaver.getInstance().getSelectedPersonKey();
        } else if (userName != null) {
            PipelineFragmentDataSaver.getInstance().setSelectedPersonValue(userName.getText().toString());

            if (PipelineFragmentDataSaver.getInstance().getPersonsNameArray().size() > 0) {
                for (int i = 0; i < PipelineFragmentDataSaver.getInstance().getPersonsNameArray().size(); i++) {
                    System.out.println(PipelineFragmentDataSaver.getInstance().getPersonsNameArray().get(i).trim() + " == " + userName.getText().toString().trim() + " status : " + PipelineFragmentDataSaver.getInstance().getPersonsNameArray().get(i).trim().equalsIgnoreCase(userName.getText().toString().trim()));
                    if (PipelineFragmentDataSaver.getInstance().getPersonsNameArray().get(i).trim().equalsIgnoreCase(userName.getText().toString().trim())) {
                        System.out.println("MATCHED : " + PipelineFragmentDataSaver.getInstance().getPersonsNameArray().get(i) + " == " + userName.getText().toString().trim());
                        PipelineFragmentDataSaver.getInstance().setSelectedPersonKey(PipelineFragmentDataSaver.getInstance().getPersonsKeyArray().get(i));
                        return PipelineFragmentDataSaver.getInstance().getPersonsKeyArray().get(i);
                    }
                }
                return "";
            } else {
                return "";
            }
        }
        return "";
    }


    /**
     * Copies the saved person names into an array for the chooser, which writes the pick into
     * userName. The key is looked up later from that text by getSelectedPersonKey.
     */
    public void buildFollowUpPersons() {
        String[] assignToNameArray = new String[PipelineFragmentDataSaver.getInstance().getPersonsNameArray().size()];
        assignToNameArray = PipelineFragmentDataSaver.getInstance().getPersonsNameArray().toArray(assignToNameArray);
        Utils.buildSpinnerWithDialogText(getActivity(), assignToNameArray, "Choose a User", userName);
    }

    /**
     * Lists outlet names from the last filter-data response in a single-choice bottom sheet.
     * Picking one saves its name and ID, clears the chosen user, and reloads the persons for that
     * branch. With no outlets loaded, nothing opens.
     */
    public void showBranchNames() {
        try {
            if (outletResults != null && outletResults.length() > 0) {
                final String[] outlets = new String[outletResults.length()];
                for (int i = 0; i < outletResults.length(); i++) {
                    JSONObject obje = outletResults.getJSONObject(i);
                    outlets[i] = obje.getString("outletName");
                }

                try {
                    Utils.MyAdapter adapter = new Utils.MyAdapter(SessionManager.context, R.layout.item_single_listfilters, outlets);
                    BottomSheetDialog dialogview = new BottomSheetDialog(SessionManager.context, R.style.BottomSheetDialogTheme55);
                    dialogview.setContentView(R.layout.item_filter_filters);
                    BottomSheetListView listview = dialogview.findViewById(R.id.listview);
                    TextView texttile = dialogview.findViewById(R.id.texttile);
                    texttile.setText("Choose a Branch");
                    listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    listview.setAdapter(adapter);
                    dialogview.show();

                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            // The position is kept in the tag and read back at once to look up the
                            // outlet, so the tag always points at the row just picked.
                            branchName.setText(outlets[position]);
                            PipelineFragmentDataSaver.getInstance().setFinalOutletName(outlets[position]);
                            branchName.setTag(position);
                            try {
                                JSONObject outlet = outletResults.getJSONObject(Integer.parseInt(branchName.getTag().toString()));
                                String outletId = outlet.getString("outletID");
                                branchID = outletId;
                                PipelineFragmentDataSaver.getInstance().setFinalOutletId(outletId);

                                // A user picked under the old branch is cleared, because the
                                // persons list is about to be replaced for the new branch.
                                userName.setText("");
                                loadFollowUpPersons(outletId);
                                isFilterApplied = true;
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }

                            try {
                                dialogview.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Lists the sub-stage names from the last filter-data response in a chooser that writes the
     * pick into dealStage. The stage code is found later, from that text, by
     * getSelectedDealStageKey.
     */
    public void showDealStages() {
        try {
            if (dealStageResults != null && dealStageResults.length() > 0) {
                final String[] stages = new String[dealStageResults.length()];
                for (int i = 0; i < dealStageResults.length(); i++) {
                    JSONObject obje = dealStageResults.getJSONObject(i);
                    stages[i] = obje.getString("subStageName");
                }
                Utils.buildSpinnerWithDialogText(getActivity(), stages, "Choose a Deal Stage", dealStage);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Works like getSelectedPersonKey, but for deal stages. It saves the shown stage name, returns
     * the code at the index of the first matching name (trimmed, ignoring case), and gives "" when
     * none matches. Once the stage view exists, every call also sets isFilterApplied.
     */
    public String getSelectedDealStageKey() {
        if (PipelineFragmentDataSaver.getInstance().getSelectedDealStageKey().length() != 0 && dealStage == null) {
            return PipelineFragmentDataSaver.getInstance().getSelectedDealStageKey();
        } else if (dealStage != null) {
            PipelineFragmentDataSaver.getInstance().setSelectedDealStageValue(dealStage.getText().toString());
            isFilterApplied = true;
            if (PipelineFragmentDataSaver.getInstance().getDealStageNameArray().size() > 0) {
                for (int i = 0; i < PipelineFragmentDataSaver.getInstance().getDealStageNameArray().size(); i++) {
                    System.out.println(PipelineFragmentDataSaver.getInstance().getDealStageNameArray().get(i).trim() + " == " + dealStage.getText().toString().trim() + " dealStage : " + PipelineFragmentDataSaver.getInstance().getDealStageNameArray().get(i).trim().equalsIgnoreCase(dealStage.getText().toString().trim()));
                    if (PipelineFragmentDataSaver.getInstance().getDealStageNameArray().get(i).trim().equalsIgnoreCase(dealStage.getText().toString().trim())) {
                        System.out.println("MATCHED : " + PipelineFragmentDataSaver.getInstance().getDealStageNameArray().get(i) + " == " + dealStage.getText().toString().trim());
                        PipelineFragmentDataSaver.getInstance().setSelectedDealStageKey(PipelineFragmentDataSaver.getInstance().getDealStageKeyArray().get(i));
                        return PipelineFragmentDataSaver.getInstance().getDealStageKeyArray().get(i);
                    }
                }
                return "";
            } else {
                return "";
            }
        }
        return "";
    }


    /**
     * Each time the fragment becomes visible, it shows the no-network dialog or records the screen
     * name, refreshes the task count, and reloads the first page in the current filter mode. The
     * loader it uses replaces the list, so returning to the screen doesn't duplicate rows.
     */
    @Override
    public void onResume() {

        super.onResume();
        if (!isNetworkAvailable()) {
            Utils.showNonetworkDialog(getActivity());
        } else {
            try {
                SharedPreferences prefs;
                // The screen name is written under two keys in the "MELDERIX" preferences. A
                // failure here is logged and the reload still runs.
                prefs = getActivity().getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("screenName", "Open").apply();
                editor.putString("screenNameNEW", "Open").apply();

            } catch (Exception e) {
                System.out.println("***** SCREENAME NOT SET IN PIPELINE!!! -> " + e.getMessage());
            }
            ((MainActivity) getActivity()).updateTaskCount();
            if (PipelineFragmentDataSaver.getInstance().isFilteredData()) {
                loadContactsFromFilterFromXPosition(0);
            } else {
                loadContactsFromXPosition(0);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The menu is cleared first so items from other screens aren't shown together with
        // task_menu.
        menu.clear();
        inflater.inflate(R.menu.task_menu, menu);
        ((MainActivity) getActivity()).checkTaskCount(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Plus opens the shared task dialog with the privilege value stored in the session under
        // "privillageID".
        if (id == R.id.action_plus) {
            Utils.showTaskAlert(getActivity(), this, SessionManager.getFromSession("privillageID"));
            return true;
        } else if (id == R.id.action_task) {
            // The tasks screen replaces this one and is added to the back stack, so Back returns
            // here.
            FragmentManager fragmentManager = getFragmentManager();
            MyTasks fragment = new MyTasks();
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
            return true;
        } else if (id == R.id.action_search) {
            ((MainActivity) getActivity()).headImage.setVisibility(View.GONE);
            // Search replaces this fragment without a back-stack entry. Utils.backToFragment
            // records this fragment as the one to return to.
            Fragment searchLead = new SearchLead();
            Utils.backToFragment = PipeLineFragment.this;
            getFragmentManager().beginTransaction().replace(R.id.content_frame, searchLead).commit();
            return true;
        } else if (id == R.id.action_switch) {
            startActivity(new Intent(getActivity(), ChooseLandingPageActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The plus button only toggles the FAB menu; each call opens or closes it.
     */
    public void showTaskAlert() {

        setUpFabLayout();
    }

    /**
     * Appends one unfiltered page starting at xPosition. All filter parameters are sent blank, and
     * "count" is LAST_LOADED_UPTO_FOR_NORMAL. The response adds rows after the existing ones,
     * which is why load-more and pull-to-refresh use this loader.
     */
    public void load10ContactsFromXPosition(int xPosition) {
        try {

            if ((Utils.isInternetConnected(getActivity()))) {
                if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                    Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
                }

                // Utils.getDefaultParams gives the base parameters, and the paging fields and the
                // device token are added to them.
                List<NameValuePair> parameters = Utils.getDefaultParams();
                noData = false;
                parameters.add(new BasicNameValuePair("selectedUserName", ""));
                parameters.add(new BasicNameValuePair("branchID", ""));
                parameters.add(new BasicNameValuePair("dealStage", ""));
                parameters.add(new BasicNameValuePair("minAmount", ""));
                parameters.add(new BasicNameValuePair("maxAmount", ""));
                parameters.add(new BasicNameValuePair("count", "" + LAST_LOADED_UPTO_FOR_NORMAL));
                parameters.add(new BasicNameValuePair("startIndex", Integer.toString(xPosition)));

                parameters.add(new BasicNameValuePair("deviceToken", SessionManager.getFromSession("deviceToken")));
                // Passed to ApiSender as its last argument: true only when the list is empty at
                // request time.
                boolean isFirstLoad = PipelineFragmentDataSaver.getInstance().getPipeLineData().size() == 0;
                String url = Config.GetAllContactsForRecyclerView;
                apiSender = new ApiSender(getActivity(), (context, activity, response) -> {
                    try {
                        if (PipelineFragmentDataSaver.getInstance().isFirstTime())
                            PipelineFragmentDataSaver.getInstance().setFirstTime(true);
                    // Stops the refresh spinner when this response answers a pull-to-refresh.
                    if(isSwiping){
                        ((SwipeRefreshLayout) view.findViewById(R.id.swipeContainer)).setRefreshing(false);
                        isSwiping = false;
                    }
                        JSONObject jsonO = new JSONObject(response);
                        Log.e("PP", jsonO + "");
                        if (Integer.parseInt(jsonO.getString("statusCode")) == 1) {
                            // With no leads at all, the filter and sort buttons are hidden.
                            if (jsonO.getJSONArray("allLeads").length() == 0 && PipelineFragmentDataSaver.getInstance().getPipeLineData().size() == 0) {
                                filter.setVisibility(View.GONE);
                                sortBy.setVisibility(View.GONE);
                            } else {
                                filter.setVisibility(View.VISIBLE);
                                sortBy.setVisibility(View.VISIBLE);
                            }
                            if (jsonO.getJSONArray("allLeads") != null) {
                                JSONArray array = jsonO.getJSONArray("allLeads");
                                jsonO.getJSONObject("allInfo");
                                if (!jsonO.isNull("pipelineSize")) {
                                    // A pipeline size that is only "USD", after trimming, isn't
                                    // shown or saved; the last value stays.
                                    if (!jsonO.getString("pipelineSize").trim().equalsIgnoreCase("USD")) {
                                        pipelineSize.setText(jsonO.getString("pipelineSize") + "");
                                        PipelineFragmentDataSaver.getInstance().setPipelineSizeString(jsonO.getString("pipelineSize"));
                                    }

                                }

                                if (!jsonO.isNull("totalLeads")) {

                                    // The total is parsed as an int and saved under both total
                                    // keys; the "Showing N of total" line reads it.
                                    int totalLeadsCount = Integer.parseInt(jsonO.getString("totalLeads"));
                                    totalLeads.setText(totalLeadsCount + "");
                                    PipelineFragmentDataSaver.getInstance().setTotalLeadsString(totalLeadsCount + "");
                                    PipelineFragmentDataSaver.getInstance().setTotalFinalLeadsString(totalLeadsCount + "");
                                }

                                // Drop the loading placeholder added by load-more
                                if (PipelineFragmentDataSaver.getInstance().getPipeLineData().size() != 0 && PipelineFragmentDataSaver.getInstance().getPipeLineData().get(PipelineFragmentDataSaver.getInstance().getPipeLineData().size() - 1) == null) {
                                    PipelineFragmentDataSaver.getInstance().getPipeLineData().remove(PipelineFragmentDataSaver.getInstance().getPipeLineData().size() - 1);
                                    myAdapter.notifyItemRemoved(PipelineFragmentDataSaver.getInstance().getPipeLineData().size());
                                }
                                // An empty page means the end was reached. If the list is also
                                // empty, sortByPreviousOption hides it and shows "No Result
                                // Found".
                                if (jsonO.getJSONArray("allLeads").length() == 0) {
                                    isCompleteLoading = true;
                                    if (PipelineFragmentDataSaver.getInstance().getPipeLineData().size() == 0) {
                                        noData = true;
                                    }

                                } else {
                                    isCompleteLoading = false;
                                }
                                // Each lead becomes a CustomerInfo appended to the shared list.
                                // The parsing is repeated in the other three loaders.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    CustomerInfo data = new CustomerInfo();
                                    data.setCustomerID(jsonObject.getString("customerID"));
                                    data.setCustomerName(jsonObject.getString("customerName"));
                                    // Country code and number are joined with one space, for
                                    // example "91" and "12345" give "91 12345".
                                    String customerPhone1 = jsonObject.getString("countryCode1") + " " + jsonObject.getString("customerPhone1");
                                    String customerPhone2 = jsonObject.getString("countryCode2") + " " + jsonObject.getString("customerPhone2");
                                    data.setCustomerPhone1(customerPhone1);
                                    data.setCustomerPhone2(customerPhone2);
                                    data.setCustomerEmail(jsonObject.getString("customerEmail"));
                                    data.setDealDescription(jsonObject.getString("dealDescription"));
                                    data.setCustomerWebsite(jsonObject.getString("website"));

                                    data.setCustomerOrganization(jsonObject.getString("customerOrganization"));
                                    data.setNextFollowupdate(jsonObject.getString("nextFollowupDate"));
                                    data.setFollowupPerson(jsonObject.getString("followupPerson"));
                                    data.setVisitID(jsonObject.getString("visitID"));
                                    // Notes arrive as HTML; Html.fromHtml gives the plain text.
                                    data.setNotes(Html.fromHtml(jsonObject.getString("notes")).toString());
                                    data.setDealSize(jsonObject.getString("dealAmount"));
                                    data.setAddress(jsonObject.getString("address"));
                                    data.setReferredBy(jsonObject.getString("referredBy"));
                                    data.setFollowUpDate(jsonObject.getString("nextFollowupDateDisplay"));
                                    data.setFollowUptype(jsonObject.getString("followupType"));
                                    data.setDealStage(jsonObject.getString("subStatus"));
                                    data.setLeadInterest(jsonObject.getString("leadInterest"));
                                    data.setProbabilityOfClosure(jsonObject.getString("probabilityPercentage"));
                                    data.setOverdueFlag(jsonObject.getString("overDueFlag"));
                                    data.setNewLeadFlag(jsonObject.getString("newFlag"));
                                    data.setLeadSince(jsonObject.getString("daysSinceCreation"));
                                    data.setLastActivity(jsonObject.getString("lastActivity"));
                                    data.setLatitude(jsonObject.getString("latitude"));
                                    data.setLongitude(jsonObject.getString("longitude"));
                                    // Only leads with a non-empty address are added to the four
                                    // lookup lists, so those lists stay in step with one another
                                    // but not with the main list. A literal "null" follow-up type
                                    // or a JSON null is stored as "".
                                    if (!"".equalsIgnoreCase(jsonObject.getString("address"))) {
                                        PipelineFragmentDataSaver.getInstance().getAddressMaps().add(jsonObject.getString("address"));
                                        if (jsonObject.getString("followupType").equalsIgnoreCase("null"))
                                            PipelineFragmentDataSaver.getInstance().getTypeMaps().add("");
                                        else {
                                            if (jsonObject.isNull("followupType"))
                                                PipelineFragmentDataSaver.getInstance().getTypeMaps().add("");
                                            else
                                                PipelineFragmentDataSaver.getInstance().getTypeMaps().add(jsonObject.getString("followupType"));
                                        }
                                        // The display date is split at "@". "A@B" is stored as "A
                                        // @ B", and text without "@" becomes "A @ " with an empty
                                        // time.
                                        String[] requiredArray = jsonObject.getString("nextFollowupDateDisplay").split("@");
                                        String time = "";

                                        String date = requiredArray[0];
                                        if (requiredArray.length > 1) {
                                            time = requiredArray[1];
                                        }
                                        PipelineFragmentDataSaver.getInstance().getTimeMaps().add(date + " @ " + time);
                                        PipelineFragmentDataSaver.getInstance().getNameMaps().add(jsonObject.getString("customerName"));

                                    }


                                    // Starred only when the field is present and equals "yes",
                                    // ignoring case; null or any other value means not starred.
                                    data.setStarStatus(((jsonObject.isNull("starred")) ? false : ((jsonObject.getString("starred").equalsIgnoreCase("yes")) ? true : false)));

                                    // Tags and products become "" when null or empty, so the row
                                    // never receives null for them.
                                    if (!jsonObject.isNull("tags") && jsonObject.getString("tags").length() > 0)
                                        data.setTags(jsonObject.getString("tags"));
                                    else data.setTags("");
                                    if (!jsonObject.isNull("products") && jsonObject.getString("products").length() > 0)
                                        data.setProducts(jsonObject.getString("products"));
                                    else data.setProducts("");

                                    data.setFileCount(jsonObject.getString("files"));
                                    data.setEstimates(jsonObject.getString("estimates"));
                                    PipelineFragmentDataSaver.getInstance().getPipeLineData().add(data);

                                }
                                // Sorting the whole list by the saved option also finishes the
                                // load: its callback clears isFetchingData and refreshes the
                                // adapter.
                                sortByPreviousOption();

                                System.out.println("DATA LOADED : " + PipelineFragmentDataSaver.getInstance().getPipeLineData().size());


                            }
                            // The tab counts on MainActivity are updated from allInfo on every
                            // successful response.
                            if (jsonO.getJSONObject("allInfo") != null) {
                                ((MainActivity) getActivity()).updateTabCounts(jsonO.getJSONObject("allInfo"));
                            }
                        } else {
                            Utils.showToast(getActivity(), jsonO.getString("statusMessage"));
                            endFailedLoad();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        endFailedLoad();
                    }
                }, parameters, isFirstLoad);
                String[] urls = new String[2];
                urls[0] = url;
                urls[1] = "GET";
                // Switching to unfiltered: a filtered request still in flight is cancelled
                // (without interrupting it) and the saver is marked unfiltered before this request
                // starts.
                if (apiSenderFilter != null)
                    apiSenderFilter.cancel(false);
                PipelineFragmentDataSaver.getInstance().setFilteredData(false);
                apiSender.execute(urls);

            } else {
                Utils.showNonetworkDialog(getActivity());
                endFailedLoad();
            }

            // Increased after every call, whether or not a request was sent.
            LAST_LOADED_UPTO_FOR_NORMAL = LAST_LOADED_UPTO_FOR_NORMAL + 50;

        } catch (Exception ex) {
            System.out.println("Exception in Pipeline Frag -" + ex.getMessage());
        }
    }

    /**
     * Reloads the first unfiltered page and replaces the whole list when the response arrives;
     * onResume and the filter sheet use it. It still sends the selected person's key as
     * selectedUserName, and "count" is sent without increasing it.
     */
    public void loadContactsFromXPosition(int xPosition) {
        try {

            if ((Utils.isInternetConnected(getActivity()))) {
                if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                    Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
                }

                List<NameValuePair> parameters = Utils.getDefaultParams();
                noData = false;

                // getSelectedPersonKey runs on every call here, so it also saves the current
                // assignee text in the saver.
                System.out.println("__loadContactsFromXPosition__SELECTED ---" + getSelectedPersonKey());

                if ("".equalsIgnoreCase(getSelectedPersonKey())) {
                    parameters.add(new BasicNameValuePair("selectedUserName", ""));
                } else {
                    parameters.add(new BasicNameValuePair("selectedUserName", getSelectedPersonKey()));
                }
                parameters.add(new BasicNameValuePair("branchID", ""));
                parameters.add(new BasicNameValuePair("dealStage", ""));

                parameters.add(new BasicNameValuePair("minAmount", ""));
                parameters.add(new BasicNameValuePair("maxAmount", ""));
                parameters.add(new BasicNameValuePair("count", "" + LAST_LOADED_UPTO_FOR_NORMAL));
                parameters.add(new BasicNameValuePair("startIndex", Integer.toString(xPosition)));

                parameters.add(new BasicNameValuePair("deviceToken", SessionManager.getFromSession("deviceToken")));


                parameters.add(new BasicNameValuePair("leadInterest", ""));
                parameters.add(new BasicNameValuePair("probabilityPercentageFrom", ""));
                parameters.add(new BasicNameValuePair("probabilityPercentageTo", ""));
                parameters.add(new BasicNameValuePair("expectedClosureDateFrom", ""));
                parameters.add(new BasicNameValuePair("expectedClosureDateTo", ""));

                String url = Config.GetAllContactsForRecyclerView;
                // Always passes true as ApiSender's last argument, unlike the appending loader,
                // which passes true only when the list is empty.
                apiSender = new ApiSender(getActivity(), (context, activity, response) -> {
                    try {
                        if (PipelineFragmentDataSaver.getInstance().isFirstTime())
                            PipelineFragmentDataSaver.getInstance().setFirstTime(true);
                        if(isSwiping){
                            ((SwipeRefreshLayout) view.findViewById(R.id.swipeContainer)).setRefreshing(false);
                            isSwiping = false;
                        }
                        // A response that is not valid JSON shows a general error toast instead of
                        // throwing.
                        JSONObject jsonO;
                        try {
                            jsonO = new JSONObject(response);
                            Log.e("PP", jsonO + "");
                        } catch (JSONException ex) {
                            jsonO = null;
                        }
                        if (jsonO != null) {
                            if (Integer.parseInt(jsonO.getString("statusCode")) == 1) {
                                // The list is cleared when the response arrives, not when the
                                // request starts, so the old rows stay on screen until then. After
                                // this point an empty page always means noData.
                                PipelineFragmentDataSaver.getInstance().getPipeLineData().clear();
                                PipelineFragmentDataSaver.getInstance().getNameMaps().clear();
                                PipelineFragmentDataSaver.getInstance().getTimeMaps().clear();
                                PipelineFragmentDataSaver.getInstance().getTypeMaps().clear();
                                PipelineFragmentDataSaver.getInstance().getAddressMaps().clear();
                                if (jsonO.getJSONArray("allLeads").length() == 0 && PipelineFragmentDataSaver.getInstance().getPipeLineData().size() == 0) {
                                    filter.setVisibility(View.GONE);
                                    sortBy.setVisibility(View.GONE);
                                } else {
                                    filter.setVisibility(View.VISIBLE);
                                    sortBy.setVisibility(View.VISIBLE);
                                }
                                if (jsonO.getJSONArray("allLeads") != null) {
                                    JSONArray array = jsonO.getJSONArray("allLeads");
                                    jsonO.getJSONObject("allInfo");
                                    if (!jsonO.isNull("pipelineSize")) {
                                        if (!jsonO.getString("pipelineSize").trim().equalsIgnoreCase("USD")) {
                                            pipelineSize.setText(jsonO.getString("pipelineSize") + "");
                                            PipelineFragmentDataSaver.getInstance().setPipelineSizeString(jsonO.getString("pipelineSize"));
                                        }

                                    }

                                    if (!jsonO.isNull("totalLeads")) {

                                        int totalLeadsCount = Integer.parseInt(jsonO.getString("totalLeads"));
                                        totalLeads.setText(totalLeadsCount + "");
                                        PipelineFragmentDataSaver.getInstance().setTotalLeadsString(totalLeadsCount + "");
                                        PipelineFragmentDataSaver.getInstance().setTotalFinalLeadsString(totalLeadsCount + "");
                                    }

                                    if (PipelineFragmentDataSaver.getInstance().getPipeLineData().size() != 0 && PipelineFragmentDataSaver.getInstance().getPipeLineData().get(PipelineFragmentDataSaver.getInstance().getPipeLineData().size() - 1) == null) {
                                        PipelineFragmentDataSaver.getInstance().getPipeLineData().remove(PipelineFragmentDataSaver.getInstance().getPipeLineData().size() - 1);
                                        myAdapter.notifyItemRemoved(PipelineFragmentDataSaver.getInstance().getPipeLineData().size());
                                    }
                                    if (jsonO.getJSONArray("allLeads").length() == 0) {
                                        isCompleteLoading = true;
                                        if (PipelineFragmentDataSaver.getInstance().getPipeLineData().size() == 0) {
                                            noData = true;
                                        }

                                    } else {
                                        isCompleteLoading = false;
                                    }
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        CustomerInfo data = new CustomerInfo();
                                        data.setCustomerID(jsonObject.getString("customerID"));
                                        data.setCustomerName(jsonObject.getString("customerName"));
                                        String customerPhone1 = jsonObject.getString("countryCode1") + " " + jsonObject.getString("customerPhone1");
                                        String customerPhone2 = jsonObject.getString("countryCode2") + " " + jsonObject.getString("customerPhone2");
                                        data.setCustomerPhone1(customerPhone1);
                                        data.setCustomerPhone2(customerPhone2);
                                        data.setCustomerEmail(jsonObject.getString("customerEmail"));
                                        data.setDealDescription(jsonObject.getString("dealDescription"));
                                        data.setCustomerWebsite(jsonObject.getString("website"));

                                        data.setCustomerOrganization(jsonObject.getString("customerOrganization"));
                                        data.setNextFollowupdate(jsonObject.getString("nextFollowupDate"));
                                        data.setFollowupPerson(jsonObject.getString("followupPerson"));
                                        data.setVisitID(jsonObject.getString("visitID"));
                                        data.setNotes(Html.fromHtml(jsonObject.getString("notes")).toString());
                                        data.setDealSize(jsonObject.getString("dealAmount"));
                                        data.setAddress(jsonObject.getString("address"));
                                        data.setReferredBy(jsonObject.getString("referredBy"));
                                        data.setFollowUpDate(jsonObject.getString("nextFollowupDateDisplay"));
                                        data.setFollowUptype(jsonObject.getString("followupType"));
                                        data.setDealStage(jsonObject.getString("subStatus"));
                                        data.setLeadInterest(jsonObject.getString("leadInterest"));
                                        data.setProbabilityOfClosure(jsonObject.getString("probabilityPercentage"));
                                        data.setOverdueFlag(jsonObject.getString("overDueFlag"));
                                        data.setNewLeadFlag(jsonObject.getString("newFlag"));
                                        data.setLeadSince(jsonObject.getString("daysSinceCreation"));
                                        data.setLastActivity(jsonObject.getString("lastActivity"));
                                        data.setLatitude(jsonObject.getString("latitude"));
                                        data.setLongitude(jsonObject.getString("longitude"));
                                        if (!"".equalsIgnoreCase(jsonObject.getString("address"))) {
                                            PipelineFragmentDataSaver.getInstance().getAddressMaps().add(jsonObject.getString("address"));
                                            if (jsonObject.getString("followupType").equalsIgnoreCase("null"))
                                                PipelineFragmentDataSaver.getInstance().getTypeMaps().add("");
                                            else {
                                                if (jsonObject.isNull("followupType"))
                                                    PipelineFragmentDataSaver.getInstance().getTypeMaps().add("");
                                                else
                                                    PipelineFragmentDataSaver.getInstance().getTypeMaps().add(jsonObject.getString("followupType"));
                                            }
                                            String[] requiredArray = jsonObject.getString("nextFollowupDateDisplay").split("@");
                                            String time = "";

                                            String date = requiredArray[0];
                                            if (requiredArray.length > 1) {
                                                time = requiredArray[1];
                                            }
                                            PipelineFragmentDataSaver.getInstance().getTimeMaps().add(date + " @ " + time);
                                            PipelineFragmentDataSaver.getInstance().getNameMaps().add(jsonObject.getString("customerName"));

                                        }


                                        data.setStarStatus(((jsonObject.isNull("starred")) ? false : ((jsonObject.getString("starred").equalsIgnoreCase("yes")) ? true : false)));

                                        if (!jsonObject.isNull("tags") && jsonObject.getString("tags").length() > 0)
                                            data.setTags(jsonObject.getString("tags"));
                                        else data.setTags("");
                                        if (!jsonObject.isNull("products") && jsonObject.getString("products").length() > 0)
                                            data.setProducts(jsonObject.getString("products"));
                                        else data.setProducts("");

                                        data.setFileCount(jsonObject.getString("files"));
                                        data.setEstimates(jsonObject.getString("estimates"));
                                        PipelineFragmentDataSaver.getInstance().getPipeLineData().add(data);

                                    }
                                    Log.d("DEBUGGING", "loadContactsFromXPosition: PipelineFragmentDataSaver.getInstance().getPipeLineData():" + PipelineFragmentDataSaver.getInstance().getPipeLineData().size());
                                    // Sorting the new rows finishes the load the same way as in
                                    // the appending loader.
                                    sortByPreviousOption();

                                    System.out.println("DATA LOADED : " + PipelineFragmentDataSaver.getInstance().getPipeLineData().size());


                                }
                                if (jsonO.getJSONObject("allInfo") != null) {
                                    ((MainActivity) getActivity()).updateTabCounts(jsonO.getJSONObject("allInfo"));
                                }
                            } else {
                                Utils.showToast(getActivity(), jsonO.getString("statusMessage"));
                                endFailedLoad();
                            }

                        } else {
                            // Shown when the response could not be parsed as JSON.
                            Utils.showToast(getActivity(), "Oops..Something went wrong. Please try again");
                            endFailedLoad();
                        }
                    } catch (JSONException ex) {
                        Log.d("PipelineException", "responseCallback: " + ex.getMessage());
                        ex.printStackTrace();
                        endFailedLoad();
                    }
                }, parameters, true);
                String[] urls = new String[2];
                urls[0] = url;
                urls[1] = "GET";
                // Switching to unfiltered: any filtered request still in flight is cancelled
                // before this one starts.
                if (apiSenderFilter != null)
                    apiSenderFilter.cancel(false);
                PipelineFragmentDataSaver.getInstance().setFilteredData(false);
                apiSender.execute(urls);

            } else {
                Utils.showNonetworkDialog(getActivity());
                endFailedLoad();
            }


        } catch (Exception ex) {
            System.out.println("Exception in Pipeline Frag -" + ex.getMessage());
        }
    }


    /**
     * Appends one filtered page from xPosition. Every filter field comes from the saver, blank
     * values are sent as "", and LAST_LOADED_UPTO_FOR_FILTER is sent as "count". Load-more and
     * pull-to-refresh use it while a filter is applied.
     */
    public void load10ContactsFromFilterFromXPosition(int xPosition) {
        try {

            if (Utils.isInternetConnected(getActivity())) {
                if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                    Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
                }
                noData = false;
                // True when the list is empty at request time; passed to ApiSender like in the
                // unfiltered appending loader.
                boolean isFirstLoad = PipelineFragmentDataSaver.getInstance().getPipeLineData().size() == 0;
                List<NameValuePair> parameters = Utils.getDefaultParams();
                if ("".equalsIgnoreCase(getSelectedPersonKey())) {
                    parameters.add(new BasicNameValuePair("selectedUserName", ""));
                } else {
                    parameters.add(new BasicNameValuePair("selectedUserName", getSelectedPersonKey()));
                }
                parameters.add(new BasicNameValuePair("branchID", PipelineFragmentDataSaver.getInstance().getFinalOutletId()));
                // The stage code is looked up from the stage text, and that lookup also saves the
                // shown name and sets isFilterApplied.
                if ("".equalsIgnoreCase(getSelectedDealStageKey())) {
                    parameters.add(new BasicNameValuePair("dealStage", ""));
                } else {
                    parameters.add(new BasicNameValuePair("dealStage", getSelectedDealStageKey()));
                }

                // Privilege "3" sends no amount bounds. Any other privilege sends the saved
                // bounds, which the filter sheet set to the range ends when they were unset.
                if (!finalPriviledgeID.equalsIgnoreCase("3")) {
                    parameters.add(new BasicNameValuePair("minAmount", "" + PipelineFragmentDataSaver.getInstance().getFinalMinValue()));
                    parameters.add(new BasicNameValuePair("maxAmount", "" + PipelineFragmentDataSaver.getInstance().getFinalMaxValue()));
                }

                parameters.add(new BasicNameValuePair("count", "" + LAST_LOADED_UPTO_FOR_FILTER));
                parameters.add(new BasicNameValuePair("startIndex", Integer.toString(xPosition)));


                parameters.add(new BasicNameValuePair("leadInterest", PipelineFragmentDataSaver.getInstance().getLeadInterest()));
                parameters.add(new BasicNameValuePair("probabilityPercentageFrom", PipelineFragmentDataSaver.getInstance().getProbabilityPercentageFrom()));
                parameters.add(new BasicNameValuePair("probabilityPercentageTo", PipelineFragmentDataSaver.getInstance().getProbabilityPercentageTo()));
                parameters.add(new BasicNameValuePair("expectedClosureDateFrom", PipelineFragmentDataSaver.getInstance().getExpectedClosureDateFrom()));


                parameters.add(new BasicNameValuePair("expectedClosureDateTo", PipelineFragmentDataSaver.getInstance().getExpectedClosureDateTo()));

                Log.e("devlog0", "devlog0" + parameters);
                String url = Config.GetAllContactsForRecyclerView;
                // The response is parsed like the unfiltered loaders'. The only differences: the
                // four lookup lists aren't filled, and the star flag is read with an if instead of
                // a conditional expression.
                apiSenderFilter = new ApiSender(getActivity(), (context, activity, response) -> {
                    try {
                        if (PipelineFragmentDataSaver.getInstance().isFirstTime())
                            PipelineFragmentDataSaver.getInstance().setFirstTime(true);
                        if (isSwiping) {
                            ((SwipeRefreshLayout) view.findViewById(R.id.swipeContainer)).setRefreshing(false);
                            isSwiping = false;
                        }
                        JSONObject jsonO = new JSONObject(response);

                        // Only status 1 changes the list. Any other status shows the server's
                        // message.
                        if (Integer.parseInt(jsonO.getString("statusCode")) == 1) {
                            if (jsonO.getJSONArray("allLeads") != null) {
                                JSONArray array = jsonO.getJSONArray("allLeads");
                                jsonO.getJSONObject("allInfo");
                                if (!jsonO.isNull("pipelineSize")) {
                                    if (!jsonO.getString("pipelineSize").trim().equalsIgnoreCase("USD")) {
                                        pipelineSize.setText(jsonO.getString("pipelineSize") + "");
                                        PipelineFragmentDataSaver.getInstance().setPipelineSizeString(jsonO.getString("pipelineSize"));
                                    }

                                }

                                if (!jsonO.isNull("totalLeads")) {
                                    int totalLeadsCount = Integer.parseInt(jsonO.getString("totalLeads"));
                                    totalLeads.setText(totalLeadsCount + "");
                                    PipelineFragmentDataSaver.getInstance().setTotalLeadsString(totalLeadsCount + "");
                                    PipelineFragmentDataSaver.getInstance().setTotalFinalLeadsString(totalLeadsCount + "");
                                }

                                // Removes the null placeholder added by load-more before the new
                                // rows are appended. With 26 entries, index 25 is removed and
                                // position 25 is reported to the adapter.
                                if (PipelineFragmentDataSaver.getInstance().getPipeLineData().size() != 0 && PipelineFragmentDataSaver.getInstance().getPipeLineData().get(PipelineFragmentDataSaver.getInstance().getPipeLineData().size() - 1) == null) {
                                    PipelineFragmentDataSaver.getInstance().getPipeLineData().remove(PipelineFragmentDataSaver.getInstance().getPipeLineData().size() - 1);
                                    myAdapter.notifyItemRemoved(PipelineFragmentDataSaver.getInstance().getPipeLineData().size());
                                }

                                if (jsonO.getJSONArray("allLeads").length() == 0) {
                                    isCompleteLoading = true;
                                    if (PipelineFragmentDataSaver.getInstance().getPipeLineData().size() == 0) {
                                        noData = true;
                                    }
                                } else {
                                    isCompleteLoading = false;
                                }
                                // Each returned lead is parsed into a CustomerInfo and added at
                                // the end of the shared list.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    CustomerInfo data = new CustomerInfo();
                                    data.setCustomerID(jsonObject.getString("customerID"));
                                    data.setCustomerName(jsonObject.getString("customerName"));
                                    String customerPhone1 = jsonObject.getString("countryCode1") + " " + jsonObject.getString("customerPhone1");
                                    String customerPhone2 = jsonObject.getString("countryCode2") + " " + jsonObject.getString("customerPhone2");
                                    data.setCustomerPhone1(customerPhone1);
                                    data.setCustomerPhone2(customerPhone2);
                                    data.setCustomerEmail(jsonObject.getString("customerEmail"));
                                    data.setDealDescription(jsonObject.getString("dealDescription"));
                                    data.setCustomerWebsite(jsonObject.getString("website"));

                                    data.setCustomerOrganization(jsonObject.getString("customerOrganization"));
                                    data.setFollowUpDate(jsonObject.getString("nextFollowupDateDisplay"));
                                    data.setNextFollowupdate(jsonObject.getString("nextFollowupDate"));

                                    data.setFollowupPerson(jsonObject.getString("followupPerson"));
                                    data.setVisitID(jsonObject.getString("visitID"));
                                    data.setNotes(Html.fromHtml(jsonObject.getString("notes")).toString());
                                    data.setDealSize(jsonObject.getString("dealAmount"));
                                    data.setAddress(jsonObject.getString("address"));
                                    data.setReferredBy(jsonObject.getString("referredBy"));
                                    data.setFollowUptype(jsonObject.getString("followupType"));
                                    data.setDealStage(jsonObject.getString("subStatus"));
                                    data.setLeadInterest(jsonObject.getString("leadInterest"));
                                    data.setOverdueFlag(jsonObject.getString("overDueFlag"));
                                    data.setProbabilityOfClosure(jsonObject.getString("probabilityPercentage"));
                                    data.setNewLeadFlag(jsonObject.getString("newFlag"));
                                    data.setLeadSince(jsonObject.getString("daysSinceCreation"));
                                    data.setLastActivity(jsonObject.getString("lastActivity"));
                                    data.setLatitude(jsonObject.getString("latitude"));
                                    data.setLongitude(jsonObject.getString("longitude"));
                                    // Starred only when the field is present and equals "yes",
                                    // ignoring case.
                                    if (!jsonObject.isNull("starred") && jsonObject.getString("starred").equalsIgnoreCase("yes")) {
                                        data.setStarStatus(true);
                                    } else {
                                        data.setStarStatus(false);
                                    }

                                    if (!jsonObject.isNull("tags") && jsonObject.getString("tags").length() > 0)
                                        data.setTags(jsonObject.getString("tags"));
                                    else data.setTags("");
                                    if (!jsonObject.isNull("products") && jsonObject.getString("products").length() > 0)
                                        data.setProducts(jsonObject.getString("products"));
                                    else data.setProducts("");

                                    data.setFileCount(jsonObject.getString("files"));
                                    data.setEstimates(jsonObject.getString("estimates"));
                                    PipelineFragmentDataSaver.getInstance().getPipeLineData().add(data);

                                }
                                sortByPreviousOption();

                                System.out.println("DATA LOADED : " + PipelineFragmentDataSaver.getInstance().getPipeLineData().size());


                            }
                            if (jsonO.getJSONObject("allInfo") != null) {
                                ((MainActivity) getActivity()).updateTabCounts(jsonO.getJSONObject("allInfo"));
                            }
                        } else {
                            Utils.showToast(getActivity(), jsonO.getString("statusMessage"));
                            endFailedLoad();
                        }

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        endFailedLoad();
                    }
                }, parameters, isFirstLoad);
                String[] urls = new String[2];
                urls[0] = url;
                urls[1] = "GET";
                // Switching to filtered: the unfiltered request in flight is cancelled and the
                // saver is marked filtered. That flag makes later load-more calls and
                // pull-to-refresh use the filter loaders.
                if (apiSender != null)
                    apiSender.cancel(false);
                PipelineFragmentDataSaver.getInstance().setFilteredData(true);
                apiSenderFilter.execute(urls);
            } else {
                Utils.showNonetworkDialog(getActivity());
                endFailedLoad();
            }


            // Grows by 25 after every call, whether or not a request was sent.
            LAST_LOADED_UPTO_FOR_FILTER += 25;

        } catch (Exception ex) {
            System.out.println("Exception in Pipeline Frag -" + ex.getMessage());
        }
    }

    /**
     * Reloads the first filtered page and replaces the list when the response arrives; the sheet's
     * Apply button and onResume use it. Unlike the appending filter loader, it leaves out every
     * parameter whose value is null or empty instead of sending "".
     */
    public void loadContactsFromFilterFromXPosition(int xPosition) {
        try {

            if (Utils.isInternetConnected(getActivity())) {
                if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                    Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
                }
                noData = false;
                List<NameValuePair> parameters = Utils.getDefaultParams();

                // Resolving the key also saves the assignee text in the saver. An empty result
                // leaves selectedUserName out of the request.
                String userNameSelected = getSelectedPersonKey();
                System.out.println("-----SELECTED --- " + userNameSelected);
                if (userNameSelected != null && !userNameSelected.isEmpty()) {
                    parameters.add(new BasicNameValuePair("selectedUserName", userNameSelected));
                }

                String outletIdSelected = PipelineFragmentDataSaver.getInstance().getFinalOutletId();
                if (outletIdSelected != null && !outletIdSelected.isEmpty()) {
                    parameters.add(new BasicNameValuePair("branchID", outletIdSelected));
                }

                String dealStageSelected = getSelectedDealStageKey();
                if (dealStageSelected != null && !dealStageSelected.isEmpty()) {
                    parameters.add(new BasicNameValuePair("dealStage", dealStageSelected));
                }

                // The amount strings are built from ints, so they are never empty and both bounds
                // are sent whenever the privilege isn't "3".
                if (finalPriviledgeID == null)
                    finalPriviledgeID = new JSONObject(SessionManager.getFromSession("userInfo")).get("privilegeID").toString();
                if (!finalPriviledgeID.equalsIgnoreCase("3")) {
                    String dealSizeMinValue = "" + PipelineFragmentDataSaver.getInstance().getFinalMinValue();
                    if (!dealSizeMinValue.isEmpty()) {
                        parameters.add(new BasicNameValuePair("minAmount", dealSizeMinValue));
                    }

                    String dealSizeMaxValue = "" + PipelineFragmentDataSaver.getInstance().getFinalMaxValue();
                    if (!dealSizeMaxValue.isEmpty()) {
                        parameters.add(new BasicNameValuePair("maxAmount", dealSizeMaxValue));
                    }
                }

                // "count" and "startIndex" also come from ints, so these checks always pass.
                String leadLoadCount = "" + LAST_LOADED_UPTO_FOR_FILTER;
                if (!leadLoadCount.isEmpty()) {
                    parameters.add(new BasicNameValuePair("count", leadLoadCount));
                }
                String leadLoadStartIndex = Integer.toString(xPosition);
                if (!leadLoadStartIndex.isEmpty()) {
                    parameters.add(new BasicNameValuePair("startIndex", leadLoadStartIndex));
                }


                // Interest, probabilities and dates are sent only when set, so clearing a field in
                // the sheet removes that condition from the request.
                String leadInterest = PipelineFragmentDataSaver.getInstance().getLeadInterest();
                if (leadInterest != null && !leadInterest.isEmpty()) {
                    parameters.add(new BasicNameValuePair("leadInterest", leadInterest));
                }

                String probabilityPercentageFrom = PipelineFragmentDataSaver.getInstance().getProbabilityPercentageFrom();
                if (probabilityPercentageFrom != null && !probabilityPercentageFrom.isEmpty()) {
                    parameters.add(new BasicNameValuePair("probabilityPercentageFrom", probabilityPercentageFrom));
                }

                String probabilityPercentageTo = PipelineFragmentDataSaver.getInstance().getProbabilityPercentageTo();
                if (probabilityPercentageTo != null && !probabilityPercentageTo.isEmpty()) {
                    parameters.add(new BasicNameValuePair("probabilityPercentageTo", probabilityPercentageTo));
                }

                String expectedClosureDateFrom = PipelineFragmentDataSaver.getInstance().getExpectedClosureDateFrom();
                if (expectedClosureDateFrom != null && !expectedClosureDateFrom.isEmpty()) {
                    parameters.add(new BasicNameValuePair("expectedClosureDateFrom", expectedClosureDateFrom));
                }

                String expectedClosureDateTo = PipelineFragmentDataSaver.getInstance().getExpectedClosureDateTo();
                if (expectedClosureDateTo != null && !expectedClosureDateTo.isEmpty()) {
                    parameters.add(new BasicNameValuePair("expectedClosureDateTo", expectedClosureDateTo));
                }

                String url = Config.GetAllContactsForRecyclerView;
                for (int i = 0; i < parameters.size(); i++) {
                    Log.d("DEBUGGING", "loadContactsFromFilterFromXPosition: " + parameters.get(i).getName() + ": " + parameters.get(i).getValue());
                }
                // Always passes true as ApiSender's last argument.
                apiSenderFilter = new ApiSender(getActivity(), (context, activity, response) -> {
                    Log.d("DEBUGGING", "loadContactsFromFilterFromXPosition: response: " + response);
                    try {
                        if (PipelineFragmentDataSaver.getInstance().isFirstTime())
                            PipelineFragmentDataSaver.getInstance().setFirstTime(true);

                        if (isSwiping) {
                            ((SwipeRefreshLayout) view.findViewById(R.id.swipeContainer)).setRefreshing(false);
                            isSwiping = false;
                        }
                        JSONObject jsonO = new JSONObject(response);

                        if (Integer.parseInt(jsonO.getString("statusCode")) == 1) {
                            // The list is cleared when the response arrives, so the old rows stay
                            // visible until then and an empty page means noData.
                            PipelineFragmentDataSaver.getInstance().getPipeLineData().clear();
                            if (jsonO.getJSONArray("allLeads") != null) {
                                JSONArray array = jsonO.getJSONArray("allLeads");
                                jsonO.getJSONObject("allInfo");
                                if (!jsonO.isNull("pipelineSize")) {
                                    if (!jsonO.getString("pipelineSize").trim().equalsIgnoreCase("USD")) {
                                        pipelineSize.setText(jsonO.getString("pipelineSize") + "");
                                        PipelineFragmentDataSaver.getInstance().setPipelineSizeString(jsonO.getString("pipelineSize"));
                                    }

                                }

                                if (!jsonO.isNull("totalLeads")) {
                                    int totalLeadsCount = Integer.parseInt(jsonO.getString("totalLeads"));
                                    totalLeads.setText(totalLeadsCount + "");
                                    PipelineFragmentDataSaver.getInstance().setTotalLeadsString(totalLeadsCount + "");
                                    PipelineFragmentDataSaver.getInstance().setTotalFinalLeadsString(totalLeadsCount + "");
                                }

                                if (PipelineFragmentDataSaver.getInstance().getPipeLineData().size() != 0 && PipelineFragmentDataSaver.getInstance().getPipeLineData().get(PipelineFragmentDataSaver.getInstance().getPipeLineData().size() - 1) == null) {
                                    PipelineFragmentDataSaver.getInstance().getPipeLineData().remove(PipelineFragmentDataSaver.getInstance().getPipeLineData().size() - 1);
                                    myAdapter.notifyItemRemoved(PipelineFragmentDataSaver.getInstance().getPipeLineData().size());
                                }

                                if (jsonO.getJSONArray("allLeads").length() == 0) {
                                    isCompleteLoading = true;
                                    if (PipelineFragmentDataSaver.getInstance().getPipeLineData().size() == 0) {
                                        noData = true;
                                    }
                                } else {
                                    isCompleteLoading = false;
                                }
                                // Each lead is parsed into a CustomerInfo with the same fields as
                                // in the appending filter loader.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    CustomerInfo data = new CustomerInfo();
                                    data.setCustomerID(jsonObject.getString("customerID"));
                                    data.setCustomerName(jsonObject.getString("customerName"));
                                    String customerPhone1 = jsonObject.getString("countryCode1") + " " + jsonObject.getString("customerPhone1");
                                    String customerPhone2 = jsonObject.getString("countryCode2") + " " + jsonObject.getString("customerPhone2");
                                    data.setCustomerPhone1(customerPhone1);
                                    data.setCustomerPhone2(customerPhone2);
                                    data.setCustomerEmail(jsonObject.getString("customerEmail"));
                                    data.setDealDescription(jsonObject.getString("dealDescription"));
                                    data.setCustomerWebsite(jsonObject.getString("website"));

                                    data.setCustomerOrganization(jsonObject.getString("customerOrganization"));
                                    data.setFollowUpDate(jsonObject.getString("nextFollowupDateDisplay"));
                                    data.setNextFollowupdate(jsonObject.getString("nextFollowupDate"));

                                    data.setFollowupPerson(jsonObject.getString("followupPerson"));
                                    data.setVisitID(jsonObject.getString("visitID"));
                                    data.setNotes(Html.fromHtml(jsonObject.getString("notes")).toString());
                                    data.setDealSize(jsonObject.getString("dealAmount"));
                                    data.setAddress(jsonObject.getString("address"));
                                    data.setReferredBy(jsonObject.getString("referredBy"));
                                    data.setFollowUptype(jsonObject.getString("followupType"));
                                    data.setDealStage(jsonObject.getString("subStatus"));
                                    data.setLeadInterest(jsonObject.getString("leadInterest"));
                                    data.setOverdueFlag(jsonObject.getString("overDueFlag"));
                                    data.setProbabilityOfClosure(jsonObject.getString("probabilityPercentage"));
                                    data.setNewLeadFlag(jsonObject.getString("newFlag"));
                                    data.setLeadSince(jsonObject.getString("daysSinceCreation"));
                                    data.setLastActivity(jsonObject.getString("lastActivity"));
                                    data.setLatitude(jsonObject.getString("latitude"));
                                    data.setLongitude(jsonObject.getString("longitude"));
                                    if (!jsonObject.isNull("starred") && jsonObject.getString("starred").equalsIgnoreCase("yes")) {
                                        data.setStarStatus(true);
                                    } else {
                                        data.setStarStatus(false);
                                    }

                                    if (!jsonObject.isNull("tags") && jsonObject.getString("tags").length() > 0)
                                        data.setTags(jsonObject.getString("tags"));
                                    else data.setTags("");
                                    if (!jsonObject.isNull("products") && jsonObject.getString("products").length() > 0)
                                        data.setProducts(jsonObject.getString("products"));
                                    else data.setProducts("");

                                    data.setFileCount(jsonObject.getString("files"));
                                    data.setEstimates(jsonObject.getString("estimates"));
                                    PipelineFragmentDataSaver.getInstance().getPipeLineData().add(data);

                                }
                                // Sorting the new rows finishes the load and reopens load-more.
                                sortByPreviousOption();

                                System.out.println("DATA LOADED : " + PipelineFragmentDataSaver.getInstance().getPipeLineData().size());


                            }
                            if (jsonO.getJSONObject("allInfo") != null) {
                                ((MainActivity) getActivity()).updateTabCounts(jsonO.getJSONObject("allInfo"));
                            }
                        } else {
                            Utils.showToast(getActivity(), jsonO.getString("statusMessage"));
                            endFailedLoad();
                        }

                    } catch (JSONException ex) {
                        Log.d("PipelineException", "responseCallback: " + ex.getMessage());
                        ex.printStackTrace();
                        endFailedLoad();
                    }
                }, parameters, true);
                String[] urls = new String[2];
                urls[0] = url;
                urls[1] = "GET";
                // Switching to filtered: the unfiltered request is cancelled and the saver is
                // marked filtered.
                if (apiSender != null)
                    apiSender.cancel(false);
                PipelineFragmentDataSaver.getInstance().setFilteredData(true);
                apiSenderFilter.execute(urls);
            } else {
                Utils.showNonetworkDialog(getActivity());
                endFailedLoad();
            }


        } catch (Exception ex) {
            System.out.println("Exception in Pipeline Frag -" + ex.getMessage());
        }
    }


    /**
     * Handles both sort and sortBy, but only a click on sortBy opens the sort dialog.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sortBy) {
            // The dialog sorts the shared list in place and stores its choice under
            // Config.PipelineSortIndex; the callback only tells the adapter the data changed.
            Utils.getInstance().showSortDialogPipeline(getActivity(), null, new UtilsCallback() {

                @Override
                public void sortCallback(ArrayList<CustomerInfo> sortedList) {
                    myAdapter.notifyDataSetChanged();
                    System.out.println("Data sorted...!");
                }
            }, PipelineFragmentDataSaver.getInstance().getPipeLineData(), Config.PipelineSortIndex);

        }

    }


    /**
     * Re-sorts the shared list with the sort option saved in the session, then finishes the load:
     * clears isFetchingData, refreshes the adapter, updates the shown count, and records whether
     * everything has been loaded. All four loaders call it after a successful response.
     */
    public void sortByPreviousOption() {
        // A missing index gives -1. A value that can't be parsed as an int throws here.
        int previousSortOptionIndex = (SessionManager.getFromSession(Config.PipelineSortIndex) != null) ? Integer.parseInt(SessionManager.getFromSession(Config.PipelineSortIndex)) : -1;

        Utils.getInstance().sortCustomerListByCategory(getActivity(), new UtilsCallback() {
            @Override
            public void sortCallback(ArrayList<CustomerInfo> sortedList) {
                // Clearing this flag allows the next load-more. While it stays true, no further
                // page is requested.
                isFetchingData = false;
                myAdapter.notifyDataSetChanged();
                myAdapter.setLoaded();
                // Updates "Showing N of total" only when rows exist; for example, 50 rows of 120
                // shows "Showing 50 of 120".
                if (PipelineFragmentDataSaver.getInstance().getPipeLineData().size() != 0) {
                    currentLeadCount.setText("Showing " + PipelineFragmentDataSaver.getInstance().getPipeLineData().size() + " of " + PipelineFragmentDataSaver.getInstance().getTotalLeadsString());
                }
                // After an empty page, the saver is marked fully loaded and load-more stops.
                // noData chooses between the completion toast and hiding the list with "No Result
                // Found".
                if (isCompleteLoading) {
                    PipelineFragmentDataSaver.getInstance().setAllDataLoaded(true);
                    if (!noData) {
                        Toast.makeText(getActivity().getApplicationContext(), "Data Loading Completed", Toast.LENGTH_SHORT).show();
                    } else {
                        allContactsRecyclerView.setVisibility(View.GONE);
                        Toast.makeText(getActivity().getApplicationContext(), "No Result Found", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, PipelineFragmentDataSaver.getInstance().getPipeLineData(), previousSortOptionIndex);

    }

    /**
     * Ends a load that failed or found no network: drops a trailing load-more placeholder and
     * clears isFetchingData, so load-more can run again.
     */
    private void endFailedLoad() {
        int size = PipelineFragmentDataSaver.getInstance().getPipeLineData().size();
        if (size != 0 && PipelineFragmentDataSaver.getInstance().getPipeLineData().get(size - 1) == null) {
            PipelineFragmentDataSaver.getInstance().getPipeLineData().remove(size - 1);
            myAdapter.notifyItemRemoved(size - 1);
        }
        isFetchingData = false;
        myAdapter.setLoaded();
    }

    /**
     * The list lives in the singleton and outlives this fragment. A trailing null placeholder is
     * removed here so the next instance doesn't start with it, and both senders are cancelled
     * without interrupting them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        int size = PipelineFragmentDataSaver.getInstance().getPipeLineData().size();
        if (size != 0 && PipelineFragmentDataSaver.getInstance().getPipeLineData().get(size - 1) == null) {
            PipelineFragmentDataSaver.getInstance().getPipeLineData().remove(size - 1);
            myAdapter.notifyDataSetChanged();
        }
        if (apiSender != null)
            apiSender.cancel(false);
        if (apiSenderFilter != null)
            apiSenderFilter.cancel(false);
    }

    /**
     * Clears the list, lookup lists, totals, the all-loaded flag and the saved filter, along with
     * the stage and interest texts in the sheet. It then loads an unfiltered page from index 0
     * through the appending loader. The filter sheet's Reset button calls it.
     */
    private void reset() {
        allContactsRecyclerView.setVisibility(View.VISIBLE);
        totalLeads.setText("");
        pipelineSize.setText("");
        dealStage.setText("");
        et_lead_interest.setText("");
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
        isFetchingData = true;
        // isFetchingData was set just above, so load-more stays blocked until this load's sort
        // callback runs or the load fails.
        load10ContactsFromXPosition(0);
    }

    /**
     * Continues the flows started here. A template result is sent over the channel saved in type,
     * a call-log result opens a prefilled CreateLead, and a picked file is shared by email or the
     * "whatsapp" path. selectedRow and type must still hold the values set when the action
     * started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FETCH_EMAIL_TEMPLATE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The template comes back as JSON in the TEMPLATE_OBJECT extra. Gson turns it into the
            // email or "whatsapp" model; for "text" it is passed on unchanged.
            String template = data.getStringExtra("TEMPLATE_OBJECT");
            Gson gson = new Gson();
            if (type!=null) {
                switch (type) {
                    // For text, MessageActivity receives the lead serialized with Gson and the
                    // template JSON.
                    case "text":
                        Intent intent = new Intent(getActivity().getApplicationContext(), MessageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("customerInfo", new Gson().toJson(selectedRow));
                        bundle.putString("TEMPLATE_OBJECT", template);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    // Email and "whatsapp" templates are handed to the adapter, which does the
                    // sending for selectedRow.
                    case "email":
                        EmailTemplateModel emailTemplate = gson.fromJson(template, EmailTemplateModel.class);
                        myAdapter.sendEmailWithTemplate(emailTemplate, selectedRow);
                        break;
                    case "whatsapp":
                        WhatsappTemplateModel whatsappTemplate = gson.fromJson(template, WhatsappTemplateModel.class);
                        myAdapter.sendTextWithTemplate(whatsappTemplate, selectedRow);
                        break;
                    default:
                        break;
                }
            }

        } else if (requestCode == REQUEST_CODE_CALL_LOG_ACTIVITY && resultCode == Activity.RESULT_OK) {
            // A call-log result fills CreateLead with the returned name, number and country code.
            if (data != null) {
                String customerName = data.getStringExtra("customerName");
                String customerPhone = data.getStringExtra("customerNumber");
                String countryCode = data.getStringExtra("countryCode1");
                openCreateLead(customerName, customerPhone, countryCode);
            }

        } else if (requestCode == PICKFILE_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            // The picked URI is resolved to a file path and then wrapped in a FileProvider URI
            // with the "co.melderix.fileprovider" authority, so the receiving app gets a content
            // URI it can read.
            fileUri = data.getData();

            filePath = FilePath.getPath(getContext(), fileUri);
            File file = new File(filePath);
            Uri uri = FileProvider.getUriForFile(getContext(), "co.melderix.fileprovider", file);


            // The adapter sends the file as an email attachment or as "whatsapp" media. Any other
            // type is ignored.
            if (type != null) {
                switch (type) {
                    case "email":
                        myAdapter.sendEmailWithAttachment(uri, selectedRow);
                        break;
                    case "whatsapp":
                        myAdapter.sendWhatsappWithMedia(uri, selectedRow);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void sendWhatsappwithFile(Uri uri, String customerName, String customerNumber) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("*/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setPackage("com.whatsapp");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra("jid", "910000000000" + "@s.whatsapp.net");
        startActivity(share);
    }

    /**
     * Replaces this screen with CreateLead and adds it to the back stack so Back returns here.
     * Null arguments give a blank form; the call-log result passes real values.
     */
    private void openCreateLead(String customerName, String customerPhone, String countryCode) {
        FragmentManager fragmentManager = getFragmentManager();
        CreateLead fragment = new CreateLead();
        Bundle bundle = new Bundle();
        bundle.putString("customerName", customerName);
        bundle.putString("customerNumber", customerPhone);
        bundle.putString("countryCode1", countryCode);
        fragment.setArguments(bundle);
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    /**
     * ChooseTemplate callback. It saves the lead and channel for onActivityResult, then opens the
     * template list for that channel. An unknown type still opens the list, but without a
     * TEMPLATE_TYPE extra.
     */
    @Override
    public void chooseTemplate(CustomerInfo selectedRow, String type) {
        try {
            this.selectedRow = selectedRow;
            this.type = type;
            Intent intent = new Intent(getActivity().getApplicationContext(), TemplateListActivity.class);

            if (type != null) {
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
                    default:
                        break;
                }
            }

            // Tells the template list it was opened from another screen and which customer it is
            // for; the result comes back with request code 232.
            intent.putExtra("isCalledFromOtherPage", true);
            intent.putExtra("customerID", selectedRow.getCustomerID());
            startActivityForResult(intent, FETCH_EMAIL_TEMPLATE_REQUEST_CODE);
        }catch (Exception ex){
            System.out.println("Exception in Pipeline Frag -"+ex.getMessage());
        }
    }

    /**
     * Opens a file picker to share a file with a lead by email or "whatsapp". Without
     * READ_EXTERNAL_STORAGE it only asks for the permission and doesn't save the lead or channel,
     * so the user must start the share again after granting it.
     */
    public void chooseFileToShare(CustomerInfo selectedRow, String type) {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (SessionManager.context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
                } else {

                    // Lead and channel are saved only once the permission is held;
                    // onActivityResult reads them when the picked file comes back.
                    this.selectedRow = selectedRow;
                    this.type = type;
                    if (type != null) {
                        switch (type) {
                            case "whatsapp":
                                // The "whatsapp" picker intent also carries the lead's name,
                                // country code and first phone number as extras.
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("*/*");
                                intent.putExtra("customerName", selectedRow.getCustomerName());
                                intent.putExtra("countryCode", selectedRow.getCountryCode1());
                                intent.putExtra("customerPhone", selectedRow.getCustomerPhone1());
                                startActivityForResult(Intent.createChooser(intent, "Choose a file"), PICKFILE_RESULT_CODE);
                                break;
                            case "email":
                                Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                                chooseFile.setType("*/*");
                                startActivityForResult(
                                        Intent.createChooser(chooseFile, "Choose a file"), PICKFILE_RESULT_CODE);
                                break;
                            default:
                                break;
                        }
                    }


                }
            }
        }catch (Exception ex){
            System.out.println("Exception in Pipeline Frag -"+ex.getMessage());
        }
    }


    /**
     * Continues after the permission prompts started by this fragment. A granted contacts
     * permission opens the import screen, and a granted call permission calls the saved number
     * again. For storage, only a denial gets a toast. Each branch reads the first grant result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0)
            return;
        if (requestCode == PERMISSION_READ_CONTACTS) {

            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Toast.makeText(getContext(), "Please enable permission to import contacts.", Toast.LENGTH_LONG).show();
                }
            } else {
                Intent in = new Intent(SessionManager.context, ImportContactActivity.class);
                startActivity(in);
            }
        }
        // 10001 is the request code used by callPhone; a grant retries the call with
        // phoneNumberToCall.
        if (requestCode == 10001) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Toast.makeText(getContext(), "Please enable Phone Permissions to Call leads", Toast.LENGTH_LONG).show();
                }
            } else {
                callPhone(phoneNumberToCall);
            }
        }
        if (requestCode == REQUEST_READ_EXTERNAL_STORAGE) {


            // Only a denial is handled here; after a grant the user starts the share again.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Toast.makeText(getContext(), "Please enable permission to access Phone storage.", Toast.LENGTH_LONG).show();
                }
            }

        }

    }
}
