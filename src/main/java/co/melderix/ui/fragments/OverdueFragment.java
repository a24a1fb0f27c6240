/*
 * Shows overdue, missed-follow-up leads as a paged list that the user can refresh, sort, filter,
 * call, message or map. Rows, totals, map lists and filter choices live in the
 * OverdueFragmentDataSaver singleton, so they outlast this fragment, and the adapter draws
 * straight from that shared list. Four loaders call one endpoint: two rebuild the list from index
 * 0 and two append a page, each in a normal and a filtered form. Every successful response ends in
 * sortByPreviousOption, which re-sorts, redraws and releases the isFetchingData lock that gates
 * the next page. The filter dialog opens only after loadFilterData has fetched its choices.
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
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.melderix.R;
import co.melderix.adapters.MyAdapter;
import co.melderix.models.CustomerInfo;
import co.melderix.models.EmailTemplateModel;
import co.melderix.models.WhatsappTemplateModel;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.ImportContactActivity;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.activities.MainActivityUnqualified;
import co.melderix.ui.activities.MapsActivity;
import co.melderix.ui.activities.MessageActivity;
import co.melderix.ui.activities.TemplateListActivity;
import co.melderix.ui.fragments.Task.MyTasks;
import co.melderix.upload.FilePath;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.DataSaverHelper.OverdueFragmentDataSaver;
import co.melderix.utils.DataSaverHelper.PipelineFragmentDataSaver;
import co.melderix.utils.HideShowScrollListener;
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
 * Implements View.OnClickListener only for the sort-by panel. Every other control in the layout
 * and the filter dialog gets its own anonymous or lambda listener.
 */
public class OverdueFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept as a field because the response callbacks look up the swipe container through it long
     * after onCreateView has returned.
     */
    View view;
    MyAdapter myAdapter;
    RecyclerView allContactsRecyclerView;
    TextView totalSize = null , noDataFound = null;
    Button sort;
    SessionManager session;
    /**
     * Matched in onActivityResult. A successful result carries a customer name, number and country
     * code, which are passed on to openCreateLead.
     */
    private static final int REQUEST_CODE_CALL_LOG_ACTIVITY = 2042;
    RelativeLayout filter , sortBy;
    RelativeLayout pipeline_topPanel;
    /**
     * Amount limits as strings, copied from the last loadFilterData response. getFilterDialog runs
     * Integer.parseInt on both, so they must hold whole numbers before the dialog is built.
     */
    String minimumValueGot = "",maximumValueGot = "";

    private static final int PERMISSION_READ_CONTACTS = 123;
    private static final int FETCH_EMAIL_TEMPLATE_REQUEST_CODE = 232;
    /**
     * chooseFileToShare starts its picker with this request code, so that is how
     * onActivityResult recognises the picked file.
     */
    public static final int PICKFILE_RESULT_CODE = 1;
    private Uri fileUri;
    private String filePath;
    /**
     * selectedRow and type are written by chooseTemplate or chooseFileToShare and read back in
     * onActivityResult. Only one template or file flow can be pending at a time, because the
     * latest call overwrites both fields.
     */
    private CustomerInfo selectedRow;
    private String type;
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 125;
    /**
     * isCompleteLoading is set by each response and turned into the saver's all-loaded flag by
     * sortByPreviousOption. noData marks an empty result on an empty list, so that the list view
     * is hidden instead of showing a completion toast.
     */
    private boolean isCompleteLoading = false, noData = false;
    /**
     * Sent as the "count" parameter. The field is static, so it keeps growing across fragment
     * instances for the life of the process. load10ContactsFromXPosition adds 50 after each
     * request: the first request sends 25, the next 75, then 125.
     */
    private static int LAST_LOADED_UPTO_FOR_NORMAL = 25;
    /**
     * Sent as "count" by both filtered loaders. It grows by 25 after each call to
     * load10ContactsFromFilterFromXPosition: 25, then 50, then 75.
     */
    private static int LAST_LOADED_UPTO_FOR_FILTER = 25;
    /**
     * The filtered loaders compare the response's "result" value against this. Anything below 50
     * marks the filtered list as completely loaded.
     */
    private int LEAD_COUNT_REQUEST = 50;
    /**
     * One sender for unfiltered requests and one for filtered requests. Each loader calls
     * cancel(false) on the other kind before executing its own, and onDestroy cancels both, so
     * only one mode's response is expected to land.
     */
    private ApiSender apiSender,apiSenderFilter;
    /**
     * Set only by the pull-to-refresh Yes button. Whichever loader responds next stops the spinner
     * and clears the flag.
     */
    private boolean isSwiping = false;
    private TextView currentLeadCount;
    /**
     * Lock for infinite scroll. It is set true before a load starts and set false inside the
     * sortByPreviousOption callback, or in endFailedLoad when an unfiltered load fails or finds no
     * network, so the load-more hook ignores scroll events while a page is still arriving.
     */
    private boolean isFetchingData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_overdue, container, false);

        totalSize = view.findViewById(R.id.totalSize);
        noDataFound = view.findViewById(R.id.no_data_found);
        allContactsRecyclerView = view.findViewById(R.id.recycler_view);
        allContactsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // MyAdapter is handed the saver's list. The loaders below add to, remove from and clear
        // that same list, then call notify methods on myAdapter so the rows on screen follow those
        // changes.
        myAdapter = new MyAdapter(getActivity(), OverdueFragmentDataSaver.getInstance().getOverdueListData(), 4, OverdueFragment.this, allContactsRecyclerView);
        allContactsRecyclerView.setAdapter(myAdapter);

        currentLeadCount = view.findViewById(R.id.currentLeadCount);

        pipeline_topPanel = view.findViewById(R.id.rl_overdue_topbar);
        filter = view.findViewById(R.id.filter);
        // Starts hidden. The unfiltered loaders hide the filter and sort panels again whenever the
        // server returns no rows and the list is empty.
        filter.setVisibility(View.GONE);


        // Go by the code here: the onHide callback brings the top panel back with slideUp, and
        // onShow removes it. The visibility check stops the slide animation from replaying while
        // the panel is already showing.
        allContactsRecyclerView.addOnScrollListener(new HideShowScrollListener() {
            @Override
            public void onHide() {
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


        // Each new view starts from an empty shared list and empty map lists. The actual reload
        // comes from onResume, which runs after this method.
        OverdueFragmentDataSaver.getInstance().getOverdueListData().clear();
        OverdueFragmentDataSaver.getInstance().getNameMaps().clear();
        OverdueFragmentDataSaver.getInstance().getTimeMaps().clear();
        OverdueFragmentDataSaver.getInstance().getTypeMaps().clear();
        OverdueFragmentDataSaver.getInstance().getAddressMaps().clear();
        // Blocks the load-more hook until the first response has been sorted and drawn, which is
        // when sortByPreviousOption sets this back to false, or until that load fails.
        isFetchingData = true;

        // A stored total of "0" is shown as a blank label instead of a zero.
        if(OverdueFragmentDataSaver.getInstance().getTotalSizeString().equalsIgnoreCase("0"))
            totalSize.setText("");
        else
            totalSize.setText(OverdueFragmentDataSaver.getInstance().getTotalSizeString());

        // The list was cleared just above, so this always reads "Showing 0 of" followed by
        // whatever total string the saver still holds from an earlier load.
        currentLeadCount.setText("Showing "+OverdueFragmentDataSaver.getInstance().getOverdueListData().size()+" of "+OverdueFragmentDataSaver.getInstance().getTotalSizeString());

        allContactsRecyclerView.setAdapter(myAdapter);
        myAdapter.notifyDataSetChanged();
        isFetchingData = true;
        // A filter that survived from a previous visit is announced 200 ms later by a Snackbar,
        // whose Reset action drops it.
        if(OverdueFragmentDataSaver.getInstance().isFilteredData()){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Snackbar mySnackbar = Snackbar.make(view.findViewById(R.id.recycler_view).getRootView(),
                            "Filter Applied. Click to reset", Snackbar.LENGTH_LONG);
                    mySnackbar.setAction("Reset", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            allContactsRecyclerView.setVisibility(View.VISIBLE);
                            totalSize.setText("");
                            currentLeadCount.setText("");
                            // Reset clears the rows, the total and the all-loaded flag, drops the
                            // stored filter, then reloads page one through the unfiltered loader.
                            // That loader also sets the saver's filtered flag back to false. Only
                            // the row list is cleared here; the map lists are left as they are.
                            OverdueFragmentDataSaver.getInstance().getOverdueListData().clear();
                            OverdueFragmentDataSaver.getInstance().setTotalSizeString("");
                            OverdueFragmentDataSaver.getInstance().setAllDataLoaded(false);
                            OverdueFragmentDataSaver.getInstance().resetFilter();
                            allContactsRecyclerView.setAdapter(myAdapter);
                            myAdapter.notifyDataSetChanged();
                            isFetchingData = true;
                            load10ContactsFromXPosition(0);
                            // isResetClicked is only written here; nothing else in this class
                            // reads it.
                            isResetClicked = true;
                            mySnackbar.dismiss();
                        }
                    });
                    mySnackbar.show();
                }
            }, 200);
        }


        // Infinite-scroll hook. It does nothing once every row is loaded or while a fetch is
        // running. Otherwise it appends the trailing null row and asks for the next page.
        // startIndex is the list size counted with that null row, so after 25 rows the request
        // sends 26.
        myAdapter.setLoadMore(() -> {
            if (!OverdueFragmentDataSaver.getInstance().isAllDataLoaded() && !isFetchingData) {
                allContactsRecyclerView.setVisibility(View.VISIBLE);
                //add null , so the adapter will check view_type and show progress bar at bottom
                OverdueFragmentDataSaver.getInstance().getOverdueListData().add(null);
                myAdapter.notifyItemInserted(OverdueFragmentDataSaver.getInstance().getOverdueListData().size() - 1);
                // Paging stays in the mode of the current list. The saver's filtered flag is set
                // by whichever loader ran last.
                if (OverdueFragmentDataSaver.getInstance().isFilteredData()) {
                    System.out.println("INSIDE LOAD MORE 111");
                    load10ContactsFromFilterFromXPosition(OverdueFragmentDataSaver.getInstance().getOverdueListData().size());
                } else {
                    System.out.println("INSIDE LOAD MORE 2222");
                    load10ContactsFromXPosition(OverdueFragmentDataSaver.getInstance().getOverdueListData().size());
                }
            }
        });

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Pull-to-refresh asks for confirmation first. Both the No button and the offline branch
        // must stop the spinner themselves, because no response will arrive to do it.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(Config.AppName);
            builder.setCancelable(false);
            builder.setMessage("Are you sure you want to refersh?");
            builder.setPositiveButton("Yes", (dialog, which) -> {
                if (Utils.isInternetConnected(getActivity())) {
                    // Lets the next response handler know it has to stop the refresh spinner.
                    isSwiping = true;
                    allContactsRecyclerView.setVisibility(View.VISIBLE);
                    totalSize.setText("");
                    currentLeadCount.setText("");
                    // A refresh drops the rows, the four map lists, the total and the all-loaded
                    // flag, then reloads from index 0 in whichever mode, filtered or not, is
                    // active.
                    OverdueFragmentDataSaver.getInstance().getOverdueListData().clear();
                    OverdueFragmentDataSaver.getInstance().getNameMaps().clear();
                    OverdueFragmentDataSaver.getInstance().getTimeMaps().clear();
                    OverdueFragmentDataSaver.getInstance().getTypeMaps().clear();
                    OverdueFragmentDataSaver.getInstance().getAddressMaps().clear();
                    OverdueFragmentDataSaver.getInstance().setTotalSizeString("");
                    OverdueFragmentDataSaver.getInstance().setAllDataLoaded(false);
                    isFetchingData = true;
                    if (OverdueFragmentDataSaver.getInstance().isFilteredData()) {
                        load10ContactsFromFilterFromXPosition(0);
                    } else {
                        Log.d("~~REFRESH OVERDUE", "REFRESH 111");
                        load10ContactsFromXPosition(0);
                    }
                } else {
                    CookieBar.build(getActivity())
                            .setTitle("You are Offline!!")
                            .setMessage("Please check your internet connection.")
                            .setCookiePosition(Gravity.BOTTOM)
                            .setAnimationIn(android.R.anim.slide_in_left, android.R.anim.slide_in_left)
                            .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right)
                            .setBackgroundColor(R.color.md_red_700)
                            .setMessageColor(R.color.md_white_1000)
                            .setDuration(10000)
                            .show();
                    // Offline refresh sends no request, so the spinner is stopped here. Otherwise
                    // it would keep spinning.
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
            // Declining the refresh changes nothing except stopping the spinner.
            builder.setNegativeButton("No", (dialog, which) -> swipeRefreshLayout.setRefreshing(false));
            builder.show();
        });
        sort = view.findViewById(R.id.sort);
        sortBy = view.findViewById(R.id.sortBy);
        sortBy.setOnClickListener(this);

        // Tapping the filter panel does not open the dialog directly. loadFilterData fetches
        // branches, people, stages and the amount range first, then opens the dialog from its
        // response. Any exception is only printed.
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    loadFilterData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });



        // Invalidates the menu so that onCreateOptionsMenu swaps in the task menu, then titles the
        // action bar.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true); ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Overdue");
        // Every new view resets the stored sort choice to "-1", the same value
        // sortByPreviousOption uses when the key is absent.
        SessionManager.storeInSession(Config.MissedSortIndex, "-1");
        return view;
    }


    /**
     * Slides a view down into place from one full height above its final position over 500 ms. A
     * 120 px panel starts 120 px up. setFillAfter keeps it at the end position once the animation
     * finishes.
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
     * Raw arrays from the filter-data response. showBranchNames and showDealStages build their
     * pickers from these, and minMaxDealAmount supplies the amount limits.
     */
    private JSONArray dealStageResults;
    private JSONArray outletResults;
    private JSONArray minMaxDealAmount;
    /**
     * Fields in the current filter dialog. They stay null until getFilterDialog first runs, and
     * getSelectedPersonKey and getSelectedDealStageKey use that null to decide whether to trust
     * the saved keys.
     */
    EditText branchName,userName,dealStage,min_probability,max_probability,et_lead_interest;

    JSONArray personsList;
    /**
     * Outlet id of the branch last picked in showBranchNames. The filtered loaders read the copy
     * stored in the saver instead.
     */
    String branchID;
    boolean isResetClicked;

    /**
     * Builds and shows the filter dialog with pickers for branch, user and deal stage, plus an
     * amount range shown as a seek bar and two number boxes that stay in step. Each choice is
     * written into OverdueFragmentDataSaver as it changes, so the filtered loaders read the filter
     * from there, not from the dialog. privilegeID decides which pickers are visible. The method
     * assumes loadFilterData has already filled the name arrays and the amount limits.
     */
    public void getFilterDialog(String privilegeID) {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.choose_filter);
            Button doFilter = (Button) dialog.findViewById(R.id.doFilter);
            Button cancelButton = (Button) dialog.findViewById(R.id.cancel);

            branchName = (EditText) dialog.findViewById(R.id.branchName);
            branchName.setTag(-1);
            userName = (EditText) dialog.findViewById(R.id.userName);
            EditText dealAmountRange = (EditText) dialog.findViewById(R.id.dealAmountRange);
            dealStage = (EditText) dialog.findViewById(R.id.dealStage);


            ImageView imgdissmiss = (ImageView) dialog.findViewById(R.id.imgdissmiss);
            imgdissmiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // The range bar is created in code and attached to the seekbar_placeholder frame
            // further down.
            RangeSeekBar rangeSeekBar = new RangeSeekBar<Integer>(getActivity());

            // If no amount range has been loaded, parseInt throws. The outer catch then only
            // prints the message, and the dialog is never shown.
            final int minimumValue = Integer.parseInt(minimumValueGot);
            final int maximumValue = Integer.parseInt(maximumValueGot);

            final EditText minEditText = (EditText) dialog.findViewById(R.id.minEditText);
            final EditText maxEditText = (EditText) dialog.findViewById(R.id.maxEditText);

            minEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            maxEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);

            // DigitsKeyListener with both flags false accepts digits only, with no sign and no
            // decimal point, so the parse in the watchers sees plain non-negative numbers.
            minEditText.setKeyListener(DigitsKeyListener.getInstance(false, false));
            maxEditText.setKeyListener(DigitsKeyListener.getInstance(false, false));

            minEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An emptied box is ignored, so the last accepted minimum stays in the saver
                    // while the user retypes.
                    if (minEditText.getText().length() == 0)
                        return;

                    int min = Integer.parseInt(minEditText.getText().toString().trim());

                    // The bound is the overall range maximum, not the currently selected maximum.
                    // With a range of 0 to 1000, typing 1200 is ignored, but 900 is accepted even
                    // when the selected maximum is 500.
                    if (min < maximumValue) {
                        rangeSeekBar.setSelectedMinValue(min);
                        OverdueFragmentDataSaver.getInstance().setFinalMinValue(min);
                    }
                }
            });

            maxEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (maxEditText.getText().length() == 0)
                        return;

                    int max = Integer.parseInt(maxEditText.getText().toString().trim());

                    // Same rule from the other side. With a range of 0 to 1000, a maximum of 0 is
                    // ignored and anything above 0 is applied to the bar and the saver.
                    if (max > minimumValue) {
                        rangeSeekBar.setSelectedMaxValue(max);
                        OverdueFragmentDataSaver.getInstance().setFinalMaxValue(max);
                    }
                }
            });

            // When a filter is already active, the dialog reopens with its previous text values.
            // Only non-empty saved values replace the fields.
            if (OverdueFragmentDataSaver.getInstance().isFilteredData()) {
                if (OverdueFragmentDataSaver.getInstance().getSelectedPersonValue().length() != 0)
                    userName.setText(OverdueFragmentDataSaver.getInstance().getSelectedPersonValue());
                if (OverdueFragmentDataSaver.getInstance().getSelectedDealStageValue().length() != 0)
                    dealStage.setText(OverdueFragmentDataSaver.getInstance().getSelectedDealStageValue());
                if (OverdueFragmentDataSaver.getInstance().getFinalOutletName().length() != 0)
                    branchName.setText(OverdueFragmentDataSaver.getInstance().getFinalOutletName());
            }


            // Privilege "2" hides the branch picker. Privilege "3" hides both the branch and user
            // pickers. Any other value shows all three.
            if (privilegeID.equalsIgnoreCase("2")) {
                branchName.setVisibility(View.GONE);
            } else if (privilegeID.equalsIgnoreCase("3")) {
                branchName.setVisibility(View.GONE);
                userName.setVisibility(View.GONE);
            }
            // -1 marks an unset bound. An unset minimum or maximum becomes the full server range,
            // so an untouched dialog filters across every amount.
            if (OverdueFragmentDataSaver.getInstance().getFinalMinValue() == -1)
                OverdueFragmentDataSaver.getInstance().setFinalMinValue(minimumValue);
            if (OverdueFragmentDataSaver.getInstance().getFinalMaxValue() == -1)
                OverdueFragmentDataSaver.getInstance().setFinalMaxValue(maximumValue);
            // Set the range
            rangeSeekBar.setRangeValues(minimumValue, maximumValue);

            // Saved bounds are restored only while a filter is active. Otherwise the bar and the
            // boxes open at the full range. Setting the box text also fires its watcher, which
            // writes the bound back into the saver.
            if (OverdueFragmentDataSaver.getInstance().getFinalMinValue() != -1 && OverdueFragmentDataSaver.getInstance().isFilteredData()) {
                rangeSeekBar.setSelectedMinValue(OverdueFragmentDataSaver.getInstance().getFinalMinValue());
                minEditText.setText(OverdueFragmentDataSaver.getInstance().getFinalMinValue() + "");
            } else {
                rangeSeekBar.setSelectedMinValue(minimumValue);
                minEditText.setText(minimumValue + "");
            }

            if (OverdueFragmentDataSaver.getInstance().getFinalMaxValue() != -1 && OverdueFragmentDataSaver.getInstance().isFilteredData()) {
                rangeSeekBar.setSelectedMaxValue(OverdueFragmentDataSaver.getInstance().getFinalMaxValue());
                maxEditText.setText(OverdueFragmentDataSaver.getInstance().getFinalMaxValue() + "");
            } else {
                rangeSeekBar.setSelectedMaxValue(maximumValue);
                maxEditText.setText(maximumValue + "");
            }

            rangeSeekBar.setTextAboveThumbsColor(getResources().getColor(R.color.black));

            FrameLayout view = (FrameLayout) dialog.findViewById(R.id.seekbar_placeholder);

            // Add to layout
            view.addView(rangeSeekBar);

            // Dragging a thumb stores both bounds and rewrites both boxes. The box watchers then
            // push the same values back to the bar, which leaves the bar where the drag put it.
            rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                    Log.e("min", "Jordan" + minValue);
                    Log.e("max", "Jordan" + maxValue);
                    OverdueFragmentDataSaver.getInstance().setFinalMinValue((Integer) minValue);
                    OverdueFragmentDataSaver.getInstance().setFinalMaxValue((Integer) maxValue);
                    minEditText.setText(minValue + "");
                    maxEditText.setText(maxValue + "");
                }
            });


            // Cancel does not just close. It clears the stored filter, dismisses, and calls
            // loadFilterData, which fetches again and opens a fresh, unfiltered dialog.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    OverdueFragmentDataSaver.getInstance().resetFilter();
                    allContactsRecyclerView.setAdapter(myAdapter);
                    dialog.dismiss();
                    loadFilterData();
                }
            });
            // Picking a branch also clears the user field and reloads the follow-up people for
            // that branch.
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
            // Apply drops the current rows and completion state and loads page one with the
            // filter. The filtered loader reads the person and stage keys from the still-open
            // dialog fields before this click handler dismisses the dialog.
            doFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    allContactsRecyclerView.setVisibility(View.VISIBLE);
                    isCompleteLoading = false;
                    totalSize.setText("");
                    currentLeadCount.setText("");
                    OverdueFragmentDataSaver.getInstance().getOverdueListData().clear();
                    OverdueFragmentDataSaver.getInstance().setAllDataLoaded(false);
                    allContactsRecyclerView.setAdapter(myAdapter);
                    myAdapter.notifyDataSetChanged();
                    isFetchingData = true;
                    load10ContactsFromFilterFromXPosition(0);

                    dialog.dismiss();
                }
            });


            dialog.show();
        } catch (Exception e) {
            System.out.println("Exception in Overdue Frag -" + e.getMessage());
            Utils.showToast(getActivity(), "Unable to open the filter. Please try again.");
        }
    }
    /**
     * Fetches the filter choices for the overdue screen and opens the dialog from the response.
     * With no connection it shows the no-network dialog and returns. A slow connection only shows
     * a warning and still sends the request.
     */
    public void loadFilterData() {
        try {
            if (Utils.isInternetConnected(getActivity())) {
                if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                    Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
                }
            } else {
                Utils.showNonetworkDialog(getActivity());
                return;
            }
            String apiStr = Config.GetFilterDataPipeline;
            List<NameValuePair> list = Utils.getDefaultParams();
            list.add(new BasicNameValuePair("screen", "overdue"));
            ApiSender apiSender = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(final Context context, final Activity activity, String response) {


                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Log.e("Response", response);
                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                            // org.json's getJSONArray throws when the key is missing instead of
                            // returning null, so a missing array jumps to the JSONException catch
                            // and the dialog never opens.
                            if (jsonObject.getJSONArray("outlets") != null) {
                                outletResults = jsonObject.getJSONArray("outlets");
                            }
                            if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                                // Names and keys are kept as parallel lists: index i in the name
                                // list matches index i in the key list. getSelectedPersonKey
                                // relies on that pairing, so both lists are cleared and filled
                                // together.
                                OverdueFragmentDataSaver.getInstance().getPersonsNameArray().clear();
                                OverdueFragmentDataSaver.getInstance().getPersonsKeyArray().clear();

                                if (jsonObject.getJSONArray("followupPersons") != null) {
                                    personsList = jsonObject.getJSONArray("followupPersons");
                                    JSONArray jsonArrayPersons = jsonObject.getJSONArray("followupPersons");
                                    for (int i = 0; i < jsonArrayPersons.length(); i++) {
                                        JSONObject person = jsonArrayPersons.getJSONObject(i);
                                        OverdueFragmentDataSaver.getInstance().getPersonsNameArray().add(person.getString("userDisplayName"));
                                        OverdueFragmentDataSaver.getInstance().getPersonsKeyArray().add(person.getString("followUpPerson"));
                                    }
                                }
                            }


                            OverdueFragmentDataSaver.getInstance().getDealStageNameArray().clear();
                            OverdueFragmentDataSaver.getInstance().getDealStageKeyArray().clear();

                            if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                                if (jsonObject.getJSONArray("subStages") != null) {
                                    dealStageResults = jsonObject.getJSONArray("subStages");
                                }
                                // The stage names and codes are filled in the same order as
                                // dealStageResults, so a name picked through showDealStages
                                // resolves to the right code in getSelectedDealStageKey.
                                for (int i = 0; i < dealStageResults.length(); i++) {
                                    JSONObject stage = dealStageResults.getJSONObject(i);
                                    OverdueFragmentDataSaver.getInstance().getDealStageNameArray().add(stage.getString("subStageName"));
                                    OverdueFragmentDataSaver.getInstance().getDealStageKeyArray().add(stage.getString("subStageCode"));
                                }
                            }
                            if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                                if (jsonObject.getJSONArray("minMaxDealAmount") != null) {
                                    minMaxDealAmount = jsonObject.getJSONArray("minMaxDealAmount");
                                    // Only the first element of minMaxDealAmount is read.
                                    // optString returns an empty string for a missing key, and
                                    // that empty value later makes parseInt in getFilterDialog
                                    // fail.
                                    JSONObject amountBounds = minMaxDealAmount.getJSONObject(0);
                                    String minimum = amountBounds.optString("minimum");
                                    String maximum = amountBounds.optString("maximum");
                                    Log.e("MINIMUM", minimum);
                                    Log.e("MAXIMUM", maximum);
                                    minimumValueGot = minimum;
                                    maximumValueGot = maximum;
                                }
                            } else {
                                Utils.showToast(context, jsonObject.getString("statusMessage"));
                            }

                            // The privilege is read from the userInfo JSON kept in the session and
                            // passed into the dialog, which decides which pickers to hide.
                            JSONObject jsonObjectUser = new JSONObject(SessionManager.getFromSession("userInfo"));
                            getFilterDialog(jsonObjectUser.get("privilegeID").toString());
                            finalPriviledgeID = jsonObjectUser.get("privilegeID").toString();
                        } else {
                           Utils.showToast(context, jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, list);
            apiSender.execute(apiStr, "GET");
        } catch (Exception e) {
            System.out.println("Exception in Overdue Frag -" + e.getMessage());
        }
    }

    String finalPriviledgeID;

    /**
     * Replaces the follow-up people with those of one branch, keeping names and keys as parallel
     * lists. Called after a branch pick, so the user picker then offers only that branch's people.
     * On a non-success status the old lists stay in place and a toast shows.
     */
    public void loadFollowUpPersons(String branchID) {
        try {
            if (Utils.isInternetConnected(getActivity())) {
                if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                    Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
                }
            } else {
                Utils.showNonetworkDialog(getActivity());
                return;
            }
            String apiStr = Config.GetFollowUpPersons;
            List<NameValuePair> list = Utils.getDefaultParams();
            list.add(new BasicNameValuePair("branchID", branchID));
            ApiSender apiSender = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(final Context context, final Activity activity, String response) {


                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                            OverdueFragmentDataSaver.getInstance().getPersonsNameArray().clear();
                            OverdueFragmentDataSaver.getInstance().getPersonsKeyArray().clear();

                            if (jsonObject.getJSONArray("followupPersons") != null) {
                                personsList = jsonObject.getJSONArray("followupPersons");
                                JSONArray jsonArrayPersons = jsonObject.getJSONArray("followupPersons");
                                for (int i = 0; i < jsonArrayPersons.length(); i++) {
                                    JSONObject person = jsonArrayPersons.getJSONObject(i);
                                    OverdueFragmentDataSaver.getInstance().getPersonsNameArray().add(person.getString("userDisplayName"));
                                    OverdueFragmentDataSaver.getInstance().getPersonsKeyArray().add(person.getString("followUpPerson"));
                                }
                            }

                        } else {
                            Utils.showToast(context, jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, list);
            apiSender.execute(apiStr, "GET");
        } catch (Exception e) {
            System.out.println("Exception in Overdue Frag -" + e.getMessage());
        }
    }


    /**
     * Resolves the user name typed into the dialog to its server key. A saved key is returned
     * unchanged only while the dialog has never been built. Otherwise the field text is stored,
     * then matched against each name, trimmed and ignoring case. The first match's key is saved
     * and returned. Example: the field " north desk " matches the name "North Desk", and that
     * name's key is returned. A miss returns an empty string and leaves the stored key as it was.
     */
    public String getSelectedPersonKey() {
        if (OverdueFragmentDataSaver.getInstance().getSelectedPersonKey().length() != 0 && userName == null)
            return OverdueFragmentDataSaver.getInstance().getSelectedPersonKey();
        else {
            String selectedKey = "";
            if (userName != null) {
                OverdueFragmentDataSaver.getInstance().setSelectedPersonValue(userName.getText().toString());
                if (OverdueFragmentDataSaver.getInstance().getPersonsNameArray().size() > 0) {
                    for (int i = 0; i < OverdueFragmentDataSaver.getInstance().getPersonsNameArray().size(); i++) {
                        System.out.println(OverdueFragmentDataSaver.getInstance().getPersonsNameArray().get(i).trim() + " == " + userName.getText().toString().trim() + " status : " + OverdueFragmentDataSaver.getInstance().getPersonsNameArray().get(i).toString().trim().equalsIgnoreCase(userName.getText().toString().trim()));
                        if (OverdueFragmentDataSaver.getInstance().getPersonsNameArray().get(i).trim().equalsIgnoreCase(userName.getText().toString().trim())) {
                            System.out.println("MATCHED : " + OverdueFragmentDataSaver.getInstance().getPersonsNameArray().get(i) + " == " + userName.getText().toString().trim());
                            selectedKey = OverdueFragmentDataSaver.getInstance().getPersonsKeyArray().get(i);
                            OverdueFragmentDataSaver.getInstance().setSelectedPersonKey(selectedKey);
                            return selectedKey;
                        }
                    }
                    return selectedKey;
                }
                return selectedKey;
            }
            return selectedKey;
        }
    }

    /**
     * The array is sized to the name list before toArray fills it, so the picker lists exactly the
     * current follow-up names. Utils.buildSpinnerWithDialog is given the userName field to fill.
     */
    public void buildFollowUpPersons() {
        String[] options = new String[OverdueFragmentDataSaver.getInstance().getPersonsNameArray().size()];
        options = OverdueFragmentDataSaver.getInstance().getPersonsNameArray().toArray(options);
        String title = "Choose a User";
        Utils.buildSpinnerWithDialog(getActivity(), options, title, userName);

    }

    /**
     * Lists the loaded outlets by name. Choosing one stores both the name and the outlet id in the
     * saver. With no outlets loaded, nothing is shown.
     */
    public void showBranchNames() {
        try {

            if (outletResults != null && outletResults.length() > 0) {
                final String dialogItems[] = new String[outletResults.length()];
                for (int i = 0; i < outletResults.length(); i++) {

                    JSONObject jsonObject = outletResults.getJSONObject(i);
                    dialogItems[i] = jsonObject.getString("outletName");

                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Choose a Branch");
                builder.setItems(dialogItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        branchName.setText(dialogItems[which]);
                        OverdueFragmentDataSaver.getInstance().setFinalOutletName(dialogItems[which]);
                        // The picked index is kept in the field's tag and read back at once to get
                        // the matching outlet entry. The tag starts at -1 when the dialog is
                        // built.
                        branchName.setTag(which);
                        try {
                            JSONObject obj = outletResults.getJSONObject(Integer.parseInt(branchName.getTag().toString()));
                            String outletID = obj.getString("outletID");
                            branchID = outletID;
                            OverdueFragmentDataSaver.getInstance().setFinalOutletId(outletID);
                            // The branch changed, so any user picked before no longer applies. The
                            // field is blanked before that branch's people are fetched.
                            userName.setText("");
                            loadFollowUpPersons(outletID);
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

                AlertDialog dialog = builder.create();
                ListView listView = dialog.getListView();

                listView.setDivider(new ColorDrawable(Color.GRAY)); // set color
                listView.setDividerHeight(1); // set height
                dialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers the stage names from the last filter response. The picked name goes into the
     * dealStage field, and getSelectedDealStageKey turns it into a code when a filtered load runs.
     */
    public void showDealStages() {
        try {

            if (dealStageResults != null && dealStageResults.length() > 0) {
                String dialogItems[] = new String[dealStageResults.length()];
                for (int i = 0; i < dealStageResults.length(); i++) {
                    JSONObject jsonObject = dealStageResults.getJSONObject(i);
                    dialogItems[i] = jsonObject.getString("subStageName");
                }

                String title = "Choose a Deal Stage";
                Utils.buildSpinnerWithDialog(getActivity(), dialogItems, title, dealStage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same lookup as getSelectedPersonKey, run on stage names and codes. A saved code is trusted
     * only while the dialog has never been built. Otherwise the field text is stored and matched,
     * trimmed and ignoring case, and a miss returns an empty string.
     */
    public String getSelectedDealStageKey() {

        if (OverdueFragmentDataSaver.getInstance().getSelectedDealStageKey().length() != 0 && dealStage == null)
            return OverdueFragmentDataSaver.getInstance().getSelectedDealStageKey();
        else {
            String selectedKey = "";
            if (dealStage != null) {
                OverdueFragmentDataSaver.getInstance().setSelectedDealStageValue(dealStage.getText().toString());
                if (OverdueFragmentDataSaver.getInstance().getDealStageNameArray().size() > 0) {
                    for (int i = 0; i < OverdueFragmentDataSaver.getInstance().getDealStageNameArray().size(); i++) {
                        System.out.println(OverdueFragmentDataSaver.getInstance().getDealStageNameArray().get(i).trim() + " == " + dealStage.getText().toString().trim() + " dealStage : " + OverdueFragmentDataSaver.getInstance().getDealStageNameArray().get(i).toString().trim().equalsIgnoreCase(dealStage.getText().toString().trim()));
                        if (OverdueFragmentDataSaver.getInstance().getDealStageNameArray().get(i).trim().equalsIgnoreCase(dealStage.getText().toString().trim())) {
                            System.out.println("MATCHED : " + OverdueFragmentDataSaver.getInstance().getDealStageNameArray().get(i) + " == " + dealStage.getText().toString().trim());
                            selectedKey = OverdueFragmentDataSaver.getInstance().getDealStageKeyArray().get(i);
                            OverdueFragmentDataSaver.getInstance().setSelectedDealStageKey(selectedKey);
                            return selectedKey;
                        }
                    }
                    return selectedKey;
                }
                return selectedKey;
            }
            return selectedKey;
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        try {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
            SharedPreferences.Editor myEdit = sharedPreferences.edit();
            // Each apply() commits one change from the same editor. Both keys end up holding
            // "Open".
            myEdit.putString("screenName", "Open").apply();
            myEdit.putString("screenNameNEW", "Open").apply();
        }
        catch (Exception e){
            System.out.println("***** SCREENAME NOT SET IN OVERDUE!!! -> "+e.getMessage());
        }

        if (!isNetworkAvailable())
            Utils.showNonetworkDialog(getActivity());



    ((MainActivity) getActivity()).updateTaskCount();


        // Reloads replace the list rather than appending to it, so coming back from another screen
        // never duplicates rows.
        if (OverdueFragmentDataSaver.getInstance().isFilteredData())
            loadContactsFromFilterFromXPosition(0);
        else
            loadContactsFromXPosition(0);
    }

    /**
     * Uses ConnectivityManager's active network. No active network, or one that is not connected,
     * counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.task_menu, menu);
        ((MainActivity)getActivity()).checkTaskCount(menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.action_plus) {
            Utils.showTaskAlert(getActivity(), OverdueFragment.this, SessionManager.getFromSession("privillageID"));
            return true;
        } else if (itemId == R.id.action_task) {
            final FragmentManager fragmentManager = getFragmentManager();
            final Fragment task = new MyTasks();
            fragmentManager.beginTransaction().replace(R.id.content_frame, task).addToBackStack(null).commit();
            return true;
        } else if (itemId == R.id.action_search) {
            ((MainActivity)getActivity()).headImage.setVisibility(View.GONE);
            final Fragment search = new SearchLead();
            Utils.backToFragment = OverdueFragment.this;
            getFragmentManager().beginTransaction().replace(R.id.content_frame, search).commit();
            return true;
        } else if (itemId == R.id.action_switch) {
            startActivity(new Intent(getActivity(), MainActivityUnqualified.class));
            return true;
        } else if (itemId == R.id.action_map) {

            String msg = "";


            if (isNetworkAvailable()) {
                // The map reads PipelineFragmentDataSaver's lists, not this screen's. No addresses
                // shows a toast, up to 10 open the map at once, and more than 10 ask first. For
                // example, 25 addresses out of 80 pipeline leads produce "25 out of 80 in your
                // pipeline have addresses."
                if (PipelineFragmentDataSaver.getInstance().getAddressMaps().size() == 0) {
                    msg = "None of your leads has location information.";
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                } else if (PipelineFragmentDataSaver.getInstance().getAddressMaps().size() <= 10) {
                    Intent intt = new Intent(getActivity(), MapsActivity.class);
                    intt.putStringArrayListExtra("addressMaps", PipelineFragmentDataSaver.getInstance().getAddressMaps());
                    intt.putStringArrayListExtra("typeMaps", PipelineFragmentDataSaver.getInstance().getTypeMaps());
                    intt.putStringArrayListExtra("timeMaps", PipelineFragmentDataSaver.getInstance().getTimeMaps());
                    intt.putStringArrayListExtra("nameMaps", PipelineFragmentDataSaver.getInstance().getNameMaps());
                    startActivity(intt);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(Config.AppName);
                    String maps_msg = PipelineFragmentDataSaver.getInstance().getAddressMaps().size() + " out of ";
                    maps_msg += PipelineFragmentDataSaver.getInstance().getPipeLineData().size() + " in your pipeline have addresses.";
                    maps_msg += " It may take a while to show them on the map.";
                    maps_msg += " Proceed to view them on the map ?";
                    builder.setMessage(maps_msg);
                    builder.setPositiveButton("Show", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intt = new Intent(getActivity(), MapsActivity.class);
                            intt.putStringArrayListExtra("addressMaps", PipelineFragmentDataSaver.getInstance().getAddressMaps());
                            intt.putStringArrayListExtra("typeMaps", PipelineFragmentDataSaver.getInstance().getTypeMaps());
                            intt.putStringArrayListExtra("timeMaps", PipelineFragmentDataSaver.getInstance().getTimeMaps());
                            intt.putStringArrayListExtra("nameMaps", PipelineFragmentDataSaver.getInstance().getNameMaps());
                            startActivity(intt);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }

            } else {
                msg = "Location not available offline.";
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Appends one page of unfiltered overdue leads starting at startIndex. Every filter parameter
     * is sent empty. The response removes the trailing null row, appends the new customers,
     * updates the totals and footer counts, and ends in sortByPreviousOption. A progress indicator
     * is requested only when the list is empty, which means only for the first page.
     */
    public void load10ContactsFromXPosition(int startIndex) {
        try {
            if (Utils.isInternetConnected(getActivity())) {
                if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                    Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
                }
                String apiStr = Config.GetMissedFollowupsForRecyclerView;
                List<NameValuePair> list = Utils.getDefaultParams();
                noData = false;
                list.add(new BasicNameValuePair("selectedUserName", ""));
                list.add(new BasicNameValuePair("branchID", ""));
                list.add(new BasicNameValuePair("dealStage", ""));
                list.add(new BasicNameValuePair("minAmount", ""));
                list.add(new BasicNameValuePair("maxAmount", ""));
                // "count" grows with every call of this method, as described at the field, while
                // startIndex moves with the list size.
                list.add(new BasicNameValuePair("count", LAST_LOADED_UPTO_FOR_NORMAL + ""));
                list.add(new BasicNameValuePair("startIndex", Integer.toString(startIndex)));
                list.add(new BasicNameValuePair("deviceToken", SessionManager.getFromSession("deviceToken")));
                boolean showProgress = false;
                if (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() == 0) {
                    showProgress = true;
                } else {
                    showProgress = false;
                }

                apiSender = new ApiSender(getActivity(), (context, activity, response) -> {
                    try {
                        if (OverdueFragmentDataSaver.getInstance().isFirstTime())
                            OverdueFragmentDataSaver.getInstance().setFirstTime(true);
                        // Stops the pull-to-refresh spinner whether or not the response succeeds.
                        if (isSwiping) {
                            ((SwipeRefreshLayout) view.findViewById(R.id.swipeContainer)).setRefreshing(false);
                            isSwiping = false;
                        }

                        JSONObject jsonObject = new JSONObject(response);
                        Log.e("OVERDUEEEEE", jsonObject.toString());
                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {

                            // An empty first page hides the filter and sort panels, since there is
                            // nothing to filter or sort.
                            if ((jsonObject.getJSONArray("missedFollowups").length() == 0) && (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() == 0)) {
                                filter.setVisibility(View.GONE);
                                sortBy.setVisibility(View.GONE);
                            } else {
                                sortBy.setVisibility(View.VISIBLE);
                            }

                            if (jsonObject.getJSONArray("missedFollowups") != null) {


                                JSONArray jsonArray = jsonObject.getJSONArray("missedFollowups");
                                JSONObject jsonObject_max_limit = jsonObject.getJSONObject("allInfo");

                                if (!jsonObject.isNull("missedFollowups")) {
                                    if (!jsonObject.getString("missedFollowups").trim().equalsIgnoreCase("USD")) {
                                        totalSize.setText(jsonObject.getString("missedFollowups") + "");
                                        PipelineFragmentDataSaver.getInstance().setPipelineSizeString(jsonObject.getString("pipelineSize"));
                                    }
                                }


                                if (!jsonObject.isNull("missedFollowups")) {
                                    // The total comes from allInfo.missedFollowups, and
                                    // Integer.parseInt requires it to be numeric. The "Showing"
                                    // label built here uses the row count from before this page is
                                    // added; sortByPreviousOption rewrites it afterwards.
                                    int maxLimit = Integer.parseInt(jsonObject_max_limit.getString("missedFollowups"));
                                    totalSize.setText(maxLimit + "");
                                    currentLeadCount.setText("Showing "+OverdueFragmentDataSaver.getInstance().getOverdueListData().size() +" of "+OverdueFragmentDataSaver.getInstance().getTotalSizeString());
                                    OverdueFragmentDataSaver.getInstance().setTotalSizeString(maxLimit + "");
                                }
                                // The null row added by the load-more hook is removed before the
                                // new rows go in. The removed position equals the new size, so
                                // with 26 entries the null at index 25 goes and
                                // notifyItemRemoved(25) is sent.
                                if (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() != 0 && OverdueFragmentDataSaver.getInstance().getOverdueListData().get(OverdueFragmentDataSaver.getInstance().getOverdueListData().size() - 1) == null) {
                                    OverdueFragmentDataSaver.getInstance().getOverdueListData().remove(OverdueFragmentDataSaver.getInstance().getOverdueListData().size() - 1);
                                    myAdapter.notifyItemRemoved(OverdueFragmentDataSaver.getInstance().getOverdueListData().size());
                                }

                                // An empty page marks the end of the data. If the list is also
                                // empty, there were no overdue leads at all.
                                if ((jsonObject.getJSONArray("missedFollowups").length() == 0)) {
                                    isCompleteLoading = true;
                                    if (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() == 0)
                                        noData = true;
                                } else isCompleteLoading = false;

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObjectCustomers = jsonArray.getJSONObject(i);
                                    CustomerInfo customerInfo = new CustomerInfo();
                                    customerInfo.setCustomerID(jsonObjectCustomers.getString("customerID"));
                                    customerInfo.setCustomerName(jsonObjectCustomers.getString("customerName"));
                                    // Country code and number are joined with one space, and
                                    // phone2 is built the same way, so a row always holds both
                                    // parts in a single string.
                                    String phone1 = jsonObjectCustomers.getString("countryCode1") + " " + jsonObjectCustomers.getString("customerPhone1");
                                    String phone2 = jsonObjectCustomers.getString("countryCode2") + " " + jsonObjectCustomers.getString("customerPhone2");
                                    customerInfo.setCustomerPhone1(phone1);
                                    customerInfo.setCustomerPhone2(phone2);
                                    customerInfo.setCustomerEmail(jsonObjectCustomers.getString("customerEmail"));
                                    customerInfo.setDealDescription(jsonObjectCustomers.getString("dealDescription"));
                                    customerInfo.setCustomerWebsite(jsonObjectCustomers.getString("website"));
                                    customerInfo.setCustomerOrganization(jsonObjectCustomers.getString("customerOrganization"));
                                    customerInfo.setNextFollowupdate(jsonObjectCustomers.getString("nextFollowupDate"));
                                    customerInfo.setFollowupPerson(jsonObjectCustomers.getString("followupPerson"));
                                    customerInfo.setVisitID(jsonObjectCustomers.getString("visitID"));
                                    // Notes may contain HTML. Html.fromHtml renders the markup,
                                    // and toString keeps only the plain text.
                                    customerInfo.setNotes(Html.fromHtml(jsonObjectCustomers.getString("notes")).toString());
                                    customerInfo.setDealSize(jsonObjectCustomers.getString("dealAmount"));
                                    customerInfo.setAddress(jsonObjectCustomers.getString("address"));
                                    customerInfo.setReferredBy(jsonObjectCustomers.getString("referredBy"));
                                    customerInfo.setFollowUpDate(jsonObjectCustomers.getString("nextFollowupDateDisplay"));
                                    customerInfo.setFollowUptype(jsonObjectCustomers.getString("followupType"));
                                    customerInfo.setDealStage(jsonObjectCustomers.getString("subStatus"));
                                    customerInfo.setLeadInterest(jsonObjectCustomers.getString("leadInterest"));
                                    customerInfo.setProbabilityOfClosure(jsonObjectCustomers.getString("probabilityPercentage"));
                                    customerInfo.setOverdueFlag(jsonObjectCustomers.getString("overDueFlag"));
                                    customerInfo.setNewLeadFlag(jsonObjectCustomers.getString("newFlag"));
                                    customerInfo.setLeadSince(jsonObjectCustomers.getString("daysSinceCreation"));
                                    customerInfo.setLastActivity(jsonObjectCustomers.getString("lastActivity"));
                                    customerInfo.setLatitude(jsonObjectCustomers.getString("latitude"));
                                    customerInfo.setLongitude(jsonObjectCustomers.getString("longitude"));
                                    // Only leads with a non-empty address feed the four map lists.
                                    // They are appended together, so index i in each list
                                    // describes the same lead.
                                    if (!"".equalsIgnoreCase(jsonObjectCustomers.getString("address"))) {

                                        OverdueFragmentDataSaver.getInstance().getAddressMaps().add(jsonObjectCustomers.getString("address"));

                                        // On Android, getString on a JSON null yields the text
                                        // "null", so the first test already covers that case. Both
                                        // branches store an empty type.
                                        if (jsonObjectCustomers.getString("followupType").equalsIgnoreCase("null")) {
                                            OverdueFragmentDataSaver.getInstance().getTypeMaps().add("");
                                        } else if (jsonObjectCustomers.isNull("followupType")) {
                                            OverdueFragmentDataSaver.getInstance().getTypeMaps().add("");
                                        } else {
                                            OverdueFragmentDataSaver.getInstance().getTypeMaps().add(jsonObjectCustomers.getString("followupType"));
                                        }
                                        String timeDisplay = jsonObjectCustomers.getString("nextFollowupDateDisplay");
                                        // The display time is split on "@" and rejoined with
                                        // spaces around it, so "A@B" becomes "A @ B". When there
                                        // is no "@", timePart stays null and the entry ends in "@
                                        // null".
                                        String[] time = timeDisplay.split("@");
                                        String datePart = time[0];
                                        String timePart = null;
                                        if (time.length > 1)
                                            timePart = time[1];

                                        OverdueFragmentDataSaver.getInstance().getTimeMaps().add(datePart + " @ " + timePart);
                                        OverdueFragmentDataSaver.getInstance().getNameMaps().add(jsonObjectCustomers.getString("customerName"));


                                    }
                                    // Starred only when the field is present and equals "yes",
                                    // ignoring case. Tags and products fall back to an empty
                                    // string when null or empty.
                                    if (!jsonObjectCustomers.isNull("starred") && jsonObjectCustomers.getString("starred").equalsIgnoreCase("yes"))
                                        customerInfo.setStarStatus(true);
                                    else
                                        customerInfo.setStarStatus(false);
                                    if (!jsonObjectCustomers.isNull("tags") && jsonObjectCustomers.getString("tags").length() > 0)
                                        customerInfo.setTags(jsonObjectCustomers.getString("tags"));
                                    else customerInfo.setTags("");
                                    if (!jsonObjectCustomers.isNull("products") && jsonObjectCustomers.getString("products").length() > 0)
                                        customerInfo.setProducts(jsonObjectCustomers.getString("products"));
                                    else customerInfo.setProducts("");
                                    customerInfo.setFileCount(jsonObjectCustomers.getString("files"));
                                    customerInfo.setEstimates(jsonObjectCustomers.getString("estimates"));
                                    OverdueFragmentDataSaver.getInstance().getOverdueListData().add(customerInfo);

                                }
                                // The page is re-sorted by the stored option, which also redraws
                                // the list and unlocks the next page.
                                sortByPreviousOption();
                                System.out.println("DATA LOADED : " + OverdueFragmentDataSaver.getInstance().getOverdueListData().size());

                            }

                            // To Update Missed followups count on footer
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
                }, list, showProgress);

                String url = apiStr;
                String[] params = {url, "GET"};

                // to cancel API if any other API in progress
                if (apiSenderFilter != null)
                    apiSenderFilter.cancel(false);

                // The filtered flag is cleared before the request goes out, so the load-more hook
                // and onResume switch to unfiltered paging right away.
                OverdueFragmentDataSaver.getInstance().setFilteredData(false);
                apiSender.execute(params);

            } else {
                Utils.showNonetworkDialog(getActivity());
                endFailedLoad();
            }
            // Runs even when offline, so every call raises the next count by 50 whether or not a
            // request was sent.
            LAST_LOADED_UPTO_FOR_NORMAL += 50;
        } catch (Exception e) {
            System.out.println("Exception in Overdue Frag -" + e.getMessage());
        }

    }

    String phoneNumberToCall;

    /**
     * Calls or dials a number. The number is stored first so that the permission callback can
     * retry it after a grant. On API 29 and above the dialer opens with the number filled in;
     * below that a call is placed directly. If starting the call fails, it falls back to the
     * dialer. On API levels below M the call is placed directly.
     */
    public void callPhone(final String phoneNumber) {
        try {
            phoneNumberToCall = phoneNumber;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (SessionManager.context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 10001 is matched in onRequestPermissionsResult, which calls
                    // this method again with phoneNumberToCall when permission is granted.
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 10001);
                } else {
                    try {
                        Uri callUri = Uri.parse("tel:" + phoneNumber);
                        Intent callIntent;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            callIntent = new Intent(Intent.ACTION_DIAL, callUri);
                        } else {
                            callIntent = new Intent(Intent.ACTION_CALL, callUri);
                        }
                        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        callIntent.setData(callUri);
                        SessionManager.context.startActivity(callIntent);
                    } catch (Exception e) {

                        Uri callUri = Uri.parse("tel:" + phoneNumber);
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, callUri);

                        SessionManager.context.startActivity(callIntent);
                    }
                }
            } else {
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SessionManager.context.startActivity(callIntent);
            }
        } catch (Exception e) {
            System.out.println("Exception in Overdue Frag -" + e.getMessage());
        }
    }


    /**
     * Reloads the unfiltered list from startIndex and replaces its contents instead of appending.
     * onResume calls it with 0. Unlike load10ContactsFromXPosition, it sends the user key resolved
     * by getSelectedPersonKey and the blank extended filter fields, and it does not raise the
     * count.
     */
    public void loadContactsFromXPosition(int startIndex) {
        try {
            if (Utils.isInternetConnected(getActivity())) {
                if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                    Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
                }
                noData = false;
                String apiStr = Config.GetMissedFollowupsForRecyclerView;
                List<NameValuePair> list = Utils.getDefaultParams();
                boolean showProgress = false;
                if (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() == 0) {
                    showProgress = true;
                } else {
                    showProgress = false;
                }

                // Get Selected Persons
                if ("".equalsIgnoreCase(getSelectedPersonKey()))
                    list.add(new BasicNameValuePair("selectedUserName", ""));
                else
                    list.add(new BasicNameValuePair("selectedUserName", getSelectedPersonKey()));


                list.add(new BasicNameValuePair("branchID", ""));
                list.add(new BasicNameValuePair("dealStage", ""));
                list.add(new BasicNameValuePair("minAmount", ""));
                list.add(new BasicNameValuePair("maxAmount", ""));
                list.add(new BasicNameValuePair("count", LAST_LOADED_UPTO_FOR_NORMAL + ""));
                list.add(new BasicNameValuePair("startIndex", Integer.toString(startIndex)));
                list.add(new BasicNameValuePair("deviceToken", SessionManager.getFromSession("deviceToken")));
                list.add(new BasicNameValuePair("leadInterest", ""));
                list.add(new BasicNameValuePair("probabilityPercentageFrom", ""));
                list.add(new BasicNameValuePair("probabilityPercentageTo", ""));
                list.add(new BasicNameValuePair("expectedClosureDateFrom", ""));
                list.add(new BasicNameValuePair("expectedClosureDateTo", ""));
                apiSender = new ApiSender(getActivity(), new ApiCallback() {
                    @Override
                    public void responseCallback(final Context context, final Activity activity, String response) {
                        try {
                            if (OverdueFragmentDataSaver.getInstance().isFirstTime())
                                OverdueFragmentDataSaver.getInstance().setFirstTime(true);
                            if (isSwiping) {
                                ((SwipeRefreshLayout) view.findViewById(R.id.swipeContainer)).setRefreshing(false);
                                isSwiping = false;
                            }

                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                Log.e("~~~~MISSED~~~~RESPONSE:", jsonObject.toString());
                                if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {

                                    // A successful response empties the shared list, the map lists
                                    // and the total before parsing, so the result always replaces
                                    // the rows instead of adding to them.
                                    OverdueFragmentDataSaver.getInstance().getOverdueListData().clear();
                                    OverdueFragmentDataSaver.getInstance().getNameMaps().clear();
                                    OverdueFragmentDataSaver.getInstance().getTimeMaps().clear();
                                    OverdueFragmentDataSaver.getInstance().getTypeMaps().clear();
                                    OverdueFragmentDataSaver.getInstance().getAddressMaps().clear();
                                    OverdueFragmentDataSaver.getInstance().setTotalSizeString("");


                                    if ((jsonObject.getJSONArray("missedFollowups").length() == 0) && (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() == 0)) {
                                        filter.setVisibility(View.GONE);
                                        sortBy.setVisibility(View.GONE);
                                    } else {
                                        sortBy.setVisibility(View.VISIBLE);
                                    }
                                    if (jsonObject.getJSONArray("missedFollowups") != null) {

                                        JSONArray jsonArray = jsonObject.getJSONArray("missedFollowups");

                                        JSONObject jsonObject_max_limit = jsonObject.getJSONObject("allInfo");

                                        // A total of "0" is not written, so the label and the
                                        // saver keep their previous values; the saver's total was
                                        // blanked just above.
                                        if (!jsonObject_max_limit.isNull("missedFollowups")) {
                                            if (!jsonObject_max_limit.getString("missedFollowups").trim().equalsIgnoreCase("0")) {
                                                totalSize.setText(jsonObject_max_limit.getString("missedFollowups") + "");
                                                OverdueFragmentDataSaver.getInstance().setTotalSizeString(jsonObject_max_limit.getString("missedFollowups"));
                                            }
                                        }
                                        if (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() != 0) {
                                            OverdueFragmentDataSaver.getInstance().getOverdueListData().remove(OverdueFragmentDataSaver.getInstance().getOverdueListData().size() - 1);
                                            myAdapter.notifyItemRemoved(OverdueFragmentDataSaver.getInstance().getOverdueListData().size());
                                        }
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObjectCustomers = jsonArray.getJSONObject(i);
                                            CustomerInfo customerInfo = new CustomerInfo();
                                            customerInfo.setCustomerID(jsonObjectCustomers.getString("customerID"));
                                            customerInfo.setCustomerName(jsonObjectCustomers.getString("customerName"));
                                            String phone1 = jsonObjectCustomers.getString("countryCode1") + " " + jsonObjectCustomers.getString("customerPhone1");
                                            String phone2 = jsonObjectCustomers.getString("countryCode2") + " " + jsonObjectCustomers.getString("customerPhone2");
                                            customerInfo.setCustomerPhone1(phone1);
                                            customerInfo.setCustomerPhone2(phone2);
                                            customerInfo.setCustomerEmail(jsonObjectCustomers.getString("customerEmail"));
                                            customerInfo.setDealDescription(jsonObjectCustomers.getString("dealDescription"));
                                            customerInfo.setCustomerWebsite(jsonObjectCustomers.getString("website"));
                                            customerInfo.setCustomerOrganization(jsonObjectCustomers.getString("customerOrganization"));
                                            customerInfo.setNextFollowupdate(jsonObjectCustomers.getString("nextFollowupDate"));
                                            customerInfo.setFollowupPerson(jsonObjectCustomers.getString("followupPerson"));
                                            customerInfo.setVisitID(jsonObjectCustomers.getString("visitID"));
                                            customerInfo.setNotes(Html.fromHtml(jsonObjectCustomers.getString("notes")).toString());
                                            customerInfo.setDealSize(jsonObjectCustomers.getString("dealAmount"));
                                            customerInfo.setAddress(jsonObjectCustomers.getString("address"));
                                            customerInfo.setReferredBy(jsonObjectCustomers.getString("referredBy"));
                                            customerInfo.setFollowUpDate(jsonObjectCustomers.getString("nextFollowupDateDisplay"));
                                            customerInfo.setFollowUptype(jsonObjectCustomers.getString("followupType"));
                                            customerInfo.setDealStage(jsonObjectCustomers.getString("subStatus"));
                                            customerInfo.setLeadInterest(jsonObjectCustomers.getString("leadInterest"));
                                            customerInfo.setProbabilityOfClosure(jsonObjectCustomers.getString("probabilityPercentage"));
                                            customerInfo.setOverdueFlag(jsonObjectCustomers.getString("overDueFlag"));
                                            customerInfo.setNewLeadFlag(jsonObjectCustomers.getString("newFlag"));
                                            customerInfo.setLeadSince(jsonObjectCustomers.getString("daysSinceCreation"));
                                            customerInfo.setLastActivity(jsonObjectCustomers.getString("lastActivity"));
                                            customerInfo.setLatitude(jsonObjectCustomers.getString("latitude"));
                                            customerInfo.setLongitude(jsonObjectCustomers.getString("longitude"));
                                            if (!"".equalsIgnoreCase(jsonObjectCustomers.getString("address"))) {

                                                // In this loader, all four map entries go to
                                                // OverdueFragmentDataSaver's lists, so they stay
                                                // aligned. The time text
                                                // falls back to an empty second part rather than
                                                // null.
                                                OverdueFragmentDataSaver.getInstance().getAddressMaps().add(jsonObjectCustomers.getString("address"));

                                                if (jsonObjectCustomers.getString("followupType").equalsIgnoreCase("null")) {
                                                    OverdueFragmentDataSaver.getInstance().getTypeMaps().add("");
                                                } else if (jsonObjectCustomers.isNull("followupType")) {
                                                    OverdueFragmentDataSaver.getInstance().getTypeMaps().add("");
                                                } else {
                                                    OverdueFragmentDataSaver.getInstance().getTypeMaps().add(jsonObjectCustomers.getString("followupType"));
                                                }
                                                String timeDisplay = jsonObjectCustomers.getString("nextFollowupDateDisplay");
                                                String[] time = timeDisplay.split("@");
                                                String datePart = time[0];
                                                String timePart = "";
                                                if (time.length > 1)
                                                    timePart = time[1];

                                                OverdueFragmentDataSaver.getInstance().getTimeMaps().add(datePart + " @ " + timePart);
                                                OverdueFragmentDataSaver.getInstance().getNameMaps().add(jsonObjectCustomers.getString("customerName"));
                                            }

                                            if (!jsonObjectCustomers.isNull("starred") && jsonObjectCustomers.getString("starred").equalsIgnoreCase("yes"))
                                                customerInfo.setStarStatus(true);
                                            else
                                                customerInfo.setStarStatus(false);
                                            if (!jsonObjectCustomers.isNull("tags") && jsonObjectCustomers.getString("tags").length() > 0)
                                                customerInfo.setTags(jsonObjectCustomers.getString("tags"));
                                            else customerInfo.setTags("");
                                            if (!jsonObjectCustomers.isNull("products") && jsonObjectCustomers.getString("products").length() > 0)
                                                customerInfo.setProducts(jsonObjectCustomers.getString("products"));
                                            else customerInfo.setProducts("");
                                            customerInfo.setFileCount(jsonObjectCustomers.getString("files"));
                                            customerInfo.setEstimates(jsonObjectCustomers.getString("estimates"));
                                            OverdueFragmentDataSaver.getInstance().getOverdueListData().add(customerInfo);
                                        }
                                        sortByPreviousOption();
                                        System.out.println("DATA LOADED : " + OverdueFragmentDataSaver.getInstance().getOverdueListData().size());
                                    }


                                    // To Update Missed followups count on footer
                                    if (jsonObject.getJSONObject("allInfo") != null) {
                                        ((MainActivity) getActivity()).updateTabCounts(jsonObject.getJSONObject("allInfo"));
                                    }
                                } else {
                                    Utils.showToast(getActivity(), jsonObject.getString("statusMessage"));
                                    endFailedLoad();
                                }

                            } catch (final JSONException e) {
                                // JSON errors show a toast with the parser message. Any other
                                // exception in the callback is only printed.
                                Toast.makeText(context, "Something went wrong. Please try again !!" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                endFailedLoad();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, list, showProgress);

                String url = apiStr;
                String[] params = {url, "GET"};

                // to cancel API if any other API in progress
                if (apiSenderFilter != null)
                    apiSenderFilter.cancel(false);

                OverdueFragmentDataSaver.getInstance().setFilteredData(false);
                apiSender.execute(params);
            } else {
                Utils.showNonetworkDialog(getActivity());
                endFailedLoad();
            }
        } catch (Exception e) {
            System.out.println("Exception in Overdue Frag -" + e.getMessage());
        }

    }
    /**
     * Appends one page of filtered leads. Person and stage keys come from the dialog fields when
     * one exists; branch, amount bounds, interest, probability and closure dates come from the
     * saver. Completion is judged from the response's "result" count, not from an empty page. Like
     * the unfiltered pager, it removes the trailing null row, appends, and ends in
     * sortByPreviousOption.
     */
    public void load10ContactsFromFilterFromXPosition(int startIndex) {
        try {
            noData = false;
            boolean showProgress = false;
            if (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() == 0)
                showProgress = true;
            else
                showProgress = false;

            if (Utils.isInternetConnected(getActivity())) {
                if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                    Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
                }
                String apiStr = Config.GetMissedFollowupsForRecyclerView;
                List<NameValuePair> list = Utils.getDefaultParams();

                if ("".equalsIgnoreCase(getSelectedPersonKey()))
                    list.add(new BasicNameValuePair("selectedUserName", ""));
                else
                    list.add(new BasicNameValuePair("selectedUserName", getSelectedPersonKey()));


                // The branch filter is the outlet id stored when a branch was picked, not the
                // field text.
                list.add(new BasicNameValuePair("branchID", OverdueFragmentDataSaver.getInstance().getFinalOutletId()));


                if ("".equalsIgnoreCase(getSelectedDealStageKey()))
                    list.add(new BasicNameValuePair("dealStage", ""));
                else
                    list.add(new BasicNameValuePair("dealStage", getSelectedDealStageKey()));


                // Bounds go out as plain integers, turned into strings by concatenation with an
                // empty string.
                list.add(new BasicNameValuePair("minAmount", OverdueFragmentDataSaver.getInstance().getFinalMinValue() + ""));
                list.add(new BasicNameValuePair("maxAmount", OverdueFragmentDataSaver.getInstance().getFinalMaxValue() + ""));
                list.add(new BasicNameValuePair("count", LAST_LOADED_UPTO_FOR_FILTER + ""));
                list.add(new BasicNameValuePair("startIndex", Integer.toString(startIndex)));
                list.add(new BasicNameValuePair("leadInterest", OverdueFragmentDataSaver.getInstance().getLeadInterest()));
                list.add(new BasicNameValuePair("probabilityPercentageFrom", OverdueFragmentDataSaver.getInstance().getProbabilityPercentageFrom()));
                list.add(new BasicNameValuePair("probabilityPercentageTo", OverdueFragmentDataSaver.getInstance().getProbabilityPercentageTo()));
                list.add(new BasicNameValuePair("expectedClosureDateFrom", OverdueFragmentDataSaver.getInstance().getExpectedClosureDateFrom()));
                list.add(new BasicNameValuePair("expectedClosureDateTo", OverdueFragmentDataSaver.getInstance().getExpectedClosureDateTo()));


                apiSenderFilter = new ApiSender(getActivity(), new ApiCallback() {
                    @Override
                    public void responseCallback(final Context context, final Activity activity, String response) {


                        try {
                            if (OverdueFragmentDataSaver.getInstance().isFirstTime())
                                OverdueFragmentDataSaver.getInstance().setFirstTime(true);
                            if (isSwiping) {
                                ((SwipeRefreshLayout) view.findViewById(R.id.swipeContainer)).setRefreshing(false);
                                isSwiping = false;
                            }
                            JSONObject jsonObject = new JSONObject(response);
                            if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                                // Fewer results than requested means everything is loaded
                                if (!jsonObject.isNull("result")) {
                                    // Fewer results than the 50 in LEAD_COUNT_REQUEST ends paging.
                                    // A "result" of 30 marks the load complete; 50 keeps paging
                                    // on. A missing or null result also ends paging, and sets
                                    // noData when nothing was loaded.
                                    if (Integer.parseInt(jsonObject.getString("result")) < LEAD_COUNT_REQUEST)
                                        isCompleteLoading = true;
                                    else isCompleteLoading = false;
                                } else {
                                    isCompleteLoading = true;
                                    if (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() == 0)
                                        noData = true;
                                }


                                if (jsonObject.getJSONArray("missedFollowups") != null) {

                                    JSONArray jsonArray = jsonObject.getJSONArray("missedFollowups");

                                    JSONObject jsonObject_max_limit = jsonObject.getJSONObject("allInfo");

                                    if (!jsonObject_max_limit.isNull("missedFollowups")) {
                                        if (!jsonObject_max_limit.getString("missedFollowups").trim().equalsIgnoreCase("0")) {
                                            totalSize.setText(jsonObject_max_limit.getString("missedFollowups") + "");
                                            OverdueFragmentDataSaver.getInstance().setTotalSizeString(jsonObject_max_limit.getString("missedFollowups"));
                                        }
                                    }

                                    if (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() != 0 && OverdueFragmentDataSaver.getInstance().getOverdueListData().get(OverdueFragmentDataSaver.getInstance().getOverdueListData().size() - 1) == null) {
                                        OverdueFragmentDataSaver.getInstance().getOverdueListData().remove(OverdueFragmentDataSaver.getInstance().getOverdueListData().size() - 1);
                                        myAdapter.notifyItemRemoved(OverdueFragmentDataSaver.getInstance().getOverdueListData().size());
                                    }

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObjectCustomers = jsonArray.getJSONObject(i);
                                        CustomerInfo customerInfo = new CustomerInfo();
                                        customerInfo.setCustomerID(jsonObjectCustomers.getString("customerID"));
                                        customerInfo.setCustomerName(jsonObjectCustomers.getString("customerName"));
                                        String phone1 = jsonObjectCustomers.getString("countryCode1") + " " + jsonObjectCustomers.getString("customerPhone1");
                                        String phone2 = jsonObjectCustomers.getString("countryCode2") + " " + jsonObjectCustomers.getString("customerPhone2");
                                        customerInfo.setCustomerPhone1(phone1);
                                        customerInfo.setCustomerPhone2(phone2);
                                        customerInfo.setCustomerEmail(jsonObjectCustomers.getString("customerEmail"));
                                        customerInfo.setDealDescription(jsonObjectCustomers.getString("dealDescription"));
                                        customerInfo.setCustomerWebsite(jsonObjectCustomers.getString("website"));
                                        customerInfo.setCustomerOrganization(jsonObjectCustomers.getString("customerOrganization"));
                                        // The filtered loaders do not fill the map lists, so leads
                                        // loaded here add no map entries.
                                        customerInfo.setFollowUpDate(jsonObjectCustomers.getString("nextFollowupDateDisplay"));
                                        customerInfo.setNextFollowupdate(jsonObjectCustomers.getString("nextFollowupDate"));
                                        customerInfo.setFollowupPerson(jsonObjectCustomers.getString("followupPerson"));
                                        customerInfo.setVisitID(jsonObjectCustomers.getString("visitID"));
                                        customerInfo.setNotes(Html.fromHtml(jsonObjectCustomers.getString("notes")).toString());
                                        customerInfo.setDealSize(jsonObjectCustomers.getString("dealAmount"));
                                        customerInfo.setAddress(jsonObjectCustomers.getString("address"));
                                        customerInfo.setReferredBy(jsonObjectCustomers.getString("referredBy"));
                                        customerInfo.setFollowUptype(jsonObjectCustomers.getString("followupType"));
                                        customerInfo.setDealStage(jsonObjectCustomers.getString("subStatus"));
                                        customerInfo.setLeadInterest(jsonObjectCustomers.getString("leadInterest"));
                                        customerInfo.setProbabilityOfClosure(jsonObjectCustomers.getString("probabilityPercentage"));
                                        customerInfo.setOverdueFlag(jsonObjectCustomers.getString("overDueFlag"));
                                        customerInfo.setNewLeadFlag(jsonObjectCustomers.getString("newFlag"));
                                        customerInfo.setLeadSince(jsonObjectCustomers.getString("daysSinceCreation"));
                                        customerInfo.setLastActivity(jsonObjectCustomers.getString("lastActivity"));
                                        customerInfo.setLatitude(jsonObjectCustomers.getString("latitude"));
                                        customerInfo.setLongitude(jsonObjectCustomers.getString("longitude"));
                                        if (!jsonObjectCustomers.isNull("starred") && jsonObjectCustomers.getString("starred").equalsIgnoreCase("yes"))
                                            customerInfo.setStarStatus(true);
                                        else
                                            customerInfo.setStarStatus(false);
                                        if (!jsonObjectCustomers.isNull("tags") && jsonObjectCustomers.getString("tags").length() > 0)
                                            customerInfo.setTags(jsonObjectCustomers.getString("tags"));
                                        else customerInfo.setTags("");
                                        if (!jsonObjectCustomers.isNull("products") && jsonObjectCustomers.getString("products").length() > 0)
                                            customerInfo.setProducts(jsonObjectCustomers.getString("products"));
                                        else customerInfo.setProducts("");
                                        customerInfo.setFileCount(jsonObjectCustomers.getString("files"));
                                        customerInfo.setEstimates(jsonObjectCustomers.getString("estimates"));
                                        OverdueFragmentDataSaver.getInstance().getOverdueListData().add(customerInfo);
                                    }
                                    sortByPreviousOption();
                                    System.out.println("DATA LOADED : " + OverdueFragmentDataSaver.getInstance().getOverdueListData().size());

                                }

                                // To Update Missed followups count on footer
                                if (jsonObject.getJSONObject("allInfo") != null) {
                                    ((MainActivity) getActivity()).updateTabCounts(jsonObject.getJSONObject("allInfo"));
                                }

                            } else {
                                Utils.showToast(getActivity(), jsonObject.getString("statusMessage"));
                            }

                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, list, showProgress);

                String url = apiStr;
                String[] params = {url, "GET"};
                // The unfiltered sender is cancelled and the filtered flag set before executing,
                // so load-more and onResume stay on the filtered path from here on.
                if (apiSender != null)
                    apiSender.cancel(false);
                OverdueFragmentDataSaver.getInstance().setFilteredData(true);
                apiSenderFilter.execute(params);

            } else {
                Utils.showNonetworkDialog(getActivity());
            }

            // Raised on every call, even offline, so the next filtered request asks for 25 more
            // rows.
            LAST_LOADED_UPTO_FOR_FILTER += 25;
        } catch (Exception e) {
            System.out.println("Exception in Overdue Frag -"+e.getMessage());
        }

    }

    /**
     * Reloads the filtered list from startIndex and replaces its contents, mirroring
     * loadContactsFromXPosition. It sends only person, branch, stage and amount filters; the
     * lead-interest, probability and closure-date fields are not sent. "count" is not raised here.
     */
    public void loadContactsFromFilterFromXPosition(int startIndex) {
        try {
            noData = false;
            boolean showProgress = false;
            if (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() == 0)
                showProgress = true;
            else
                showProgress = false;

            if (Utils.isInternetConnected(getActivity())) {
                if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                    Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
                }
                String apiStr = Config.GetMissedFollowupsForRecyclerView;
                List<NameValuePair> list = Utils.getDefaultParams();

                if ("".equalsIgnoreCase(getSelectedPersonKey()))
                    list.add(new BasicNameValuePair("selectedUserName", ""));
                else
                    list.add(new BasicNameValuePair("selectedUserName", getSelectedPersonKey()));


                list.add(new BasicNameValuePair("branchID", OverdueFragmentDataSaver.getInstance().getFinalOutletId()));


                if ("".equalsIgnoreCase(getSelectedDealStageKey()))
                    list.add(new BasicNameValuePair("dealStage", ""));
                else
                    list.add(new BasicNameValuePair("dealStage", getSelectedDealStageKey()));


                list.add(new BasicNameValuePair("minAmount", OverdueFragmentDataSaver.getInstance().getFinalMinValue() + ""));
                list.add(new BasicNameValuePair("maxAmount", OverdueFragmentDataSaver.getInstance().getFinalMaxValue() + ""));
                list.add(new BasicNameValuePair("count", LAST_LOADED_UPTO_FOR_FILTER + ""));
                list.add(new BasicNameValuePair("startIndex", Integer.toString(startIndex)));
                Log.e("filter Overdue param", "filter Overdue param " + list);
                apiSenderFilter = new ApiSender(getActivity(), new ApiCallback() {
                    @Override
                    public void responseCallback(final Context context, final Activity activity, String response) {

                        try {
                            if (OverdueFragmentDataSaver.getInstance().isFirstTime())
                                OverdueFragmentDataSaver.getInstance().setFirstTime(true);

                            if (isSwiping) {
                                ((SwipeRefreshLayout) view.findViewById(R.id.swipeContainer)).setRefreshing(false);
                                isSwiping = false;
                            }
                            JSONObject jsonObject = new JSONObject(response);
                            if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                                // Clearing first means the completion check below sees an empty
                                // list, so a null "result" always marks noData on this path.
                                OverdueFragmentDataSaver.getInstance().getOverdueListData().clear();
                                OverdueFragmentDataSaver.getInstance().setTotalSizeString("");
                                // Fewer results than requested means everything is loaded
                                if (!jsonObject.isNull("result")) {
                                    if (Integer.parseInt(jsonObject.getString("result")) < LEAD_COUNT_REQUEST)
                                        isCompleteLoading = true;
                                    else isCompleteLoading = false;
                                } else {
                                    isCompleteLoading = true;
                                    if (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() == 0)
                                        noData = true;
                                }


                                if (jsonObject.getJSONArray("missedFollowups") != null) {

                                    JSONArray jsonArray = jsonObject.getJSONArray("missedFollowups");

                                    JSONObject jsonObject_max_limit = jsonObject.getJSONObject("allInfo");

                                    if (!jsonObject_max_limit.isNull("missedFollowups")) {
                                        if (!jsonObject_max_limit.getString("missedFollowups").trim().equalsIgnoreCase("0")) {
                                            totalSize.setText(jsonObject_max_limit.getString("missedFollowups") + "");
                                            OverdueFragmentDataSaver.getInstance().setTotalSizeString(jsonObject_max_limit.getString("missedFollowups"));
                                        }
                                    }
                                    if (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() != 0 && OverdueFragmentDataSaver.getInstance().getOverdueListData().get(OverdueFragmentDataSaver.getInstance().getOverdueListData().size() - 1) == null) {
                                        OverdueFragmentDataSaver.getInstance().getOverdueListData().remove(OverdueFragmentDataSaver.getInstance().getOverdueListData().size() - 1);
                                        myAdapter.notifyItemRemoved(OverdueFragmentDataSaver.getInstance().getOverdueListData().size());
                                    }

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObjectCustomers = jsonArray.getJSONObject(i);
                                        CustomerInfo customerInfo = new CustomerInfo();
                                        customerInfo.setCustomerID(jsonObjectCustomers.getString("customerID"));
                                        customerInfo.setCustomerName(jsonObjectCustomers.getString("customerName"));
                                        String phone1 = jsonObjectCustomers.getString("countryCode1") + " " + jsonObjectCustomers.getString("customerPhone1");
                                        String phone2 = jsonObjectCustomers.getString("countryCode2") + " " + jsonObjectCustomers.getString("customerPhone2");
                                        customerInfo.setCustomerPhone1(phone1);
                                        customerInfo.setCustomerPhone2(phone2);
                                        customerInfo.setCustomerEmail(jsonObjectCustomers.getString("customerEmail"));
                                        customerInfo.setDealDescription(jsonObjectCustomers.getString("dealDescription"));
                                        customerInfo.setCustomerWebsite(jsonObjectCustomers.getString("website"));
                                        customerInfo.setCustomerOrganization(jsonObjectCustomers.getString("customerOrganization"));
                                        customerInfo.setFollowUpDate(jsonObjectCustomers.getString("nextFollowupDateDisplay"));
                                        customerInfo.setNextFollowupdate(jsonObjectCustomers.getString("nextFollowupDate"));
                                        customerInfo.setFollowupPerson(jsonObjectCustomers.getString("followupPerson"));
                                        customerInfo.setVisitID(jsonObjectCustomers.getString("visitID"));
                                        customerInfo.setNotes(Html.fromHtml(jsonObjectCustomers.getString("notes")).toString());
                                        customerInfo.setDealSize(jsonObjectCustomers.getString("dealAmount"));
                                        customerInfo.setAddress(jsonObjectCustomers.getString("address"));
                                        customerInfo.setReferredBy(jsonObjectCustomers.getString("referredBy"));
                                        customerInfo.setFollowUptype(jsonObjectCustomers.getString("followupType"));
                                        customerInfo.setDealStage(jsonObjectCustomers.getString("subStatus"));
                                        customerInfo.setLeadInterest(jsonObjectCustomers.getString("leadInterest"));
                                        customerInfo.setOverdueFlag(jsonObjectCustomers.getString("overDueFlag"));
                                        customerInfo.setProbabilityOfClosure(jsonObjectCustomers.getString("probabilityPercentage"));
                                        customerInfo.setNewLeadFlag(jsonObjectCustomers.getString("newFlag"));
                                        customerInfo.setLeadSince(jsonObjectCustomers.getString("daysSinceCreation"));
                                        customerInfo.setLastActivity(jsonObjectCustomers.getString("lastActivity"));
                                        customerInfo.setLatitude(jsonObjectCustomers.getString("latitude"));
                                        customerInfo.setLongitude(jsonObjectCustomers.getString("longitude"));
                                        if (!jsonObjectCustomers.isNull("starred") && jsonObjectCustomers.getString("starred").equalsIgnoreCase("yes"))
                                            customerInfo.setStarStatus(true);
                                        else
                                            customerInfo.setStarStatus(false);
                                        if (!jsonObjectCustomers.isNull("tags") && jsonObjectCustomers.getString("tags").length() > 0)
                                            customerInfo.setTags(jsonObjectCustomers.getString("tags"));
                                        else customerInfo.setTags("");
                                        if (!jsonObjectCustomers.isNull("products") && jsonObjectCustomers.getString("products").length() > 0)
                                            customerInfo.setProducts(jsonObjectCustomers.getString("products"));
                                        else customerInfo.setProducts("");
                                        customerInfo.setFileCount(jsonObjectCustomers.getString("files"));
                                        customerInfo.setEstimates(jsonObjectCustomers.getString("estimates"));
                                        OverdueFragmentDataSaver.getInstance().getOverdueListData().add(customerInfo);
                                    }
                                    sortByPreviousOption();
                                    System.out.println("DATA LOADED : " + OverdueFragmentDataSaver.getInstance().getOverdueListData().size());

                                }

                                // To Update Missed followups count on footer
                                if (jsonObject.getJSONObject("allInfo") != null) {
                                    ((MainActivity) getActivity()).updateTabCounts(jsonObject.getJSONObject("allInfo"));
                                }

                            } else {
                                Utils.showToast(getActivity(), jsonObject.getString("statusMessage"));
                            }

                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, list,showProgress);

                String url = apiStr;
                String[] params = {url, "GET"};
                if (apiSender != null)
                    apiSender.cancel(false);
                OverdueFragmentDataSaver.getInstance().setFilteredData(true);
                apiSenderFilter.execute(params);

            } else {
                Utils.showNonetworkDialog(getActivity());
            }
        } catch (Exception e) {
            System.out.println("Exception in Overdue Frag -"+e.getMessage());
        }

    }

    boolean isFilterApplied = false;


    /**
     * Opens the shared sort dialog on the overdue list, keyed by MissedSortIndex. The callback
     * ignores the list it receives and redraws myAdapter from the shared list.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sortBy) {

            Utils.getInstance().showSortDialog(getActivity(), null, new UtilsCallback() {
                @Override
                public void sortCallback(ArrayList<CustomerInfo> sortedList) {
                    myAdapter.notifyDataSetChanged();
                    System.out.println("Data sorted...!");
                }
            }, OverdueFragmentDataSaver.getInstance().getOverdueListData(), Config.MissedSortIndex);
        }
    }

    /**
     * Re-applies the stored sort choice to the shared list. A missing key means -1; a non-numeric
     * value makes parseInt throw to the calling loader's catch. The callback is the common end of
     * every load: it unlocks paging, redraws, updates "Showing N of total", and on completion
     * marks all data loaded, then either toasts or hides an empty list.
     */
    public void sortByPreviousOption() {
        int sortOption = (SessionManager.getFromSession(Config.MissedSortIndex) != null) ? Integer.parseInt(SessionManager.getFromSession(Config.MissedSortIndex)) : -1;
        Utils.getInstance().sortCustomerListByCategory(getActivity(), new UtilsCallback() {
            @Override
            public void sortCallback(ArrayList<CustomerInfo> followupArrayList) {
                // Releasing the lock only after sorting keeps the load-more hook from firing on a
                // half-built list.
                isFetchingData = false;
                myAdapter.notifyDataSetChanged();
                // myAdapter.setLoaded is called after each finished load, and before any
                // completion check.
                myAdapter.setLoaded();

                if(OverdueFragmentDataSaver.getInstance().getOverdueListData().size() != 0) {
                   currentLeadCount.setText("Showing "+ OverdueFragmentDataSaver.getInstance().getOverdueListData().size() + " of "+OverdueFragmentDataSaver.getInstance().getTotalSizeString());
                }

                // isCompleteLoading becomes the saver's all-loaded flag, which stops further
                // load-more calls until a refresh, reset or new filter clears it.
                if (isCompleteLoading) {
                    OverdueFragmentDataSaver.getInstance().setAllDataLoaded(true);
                    if (!noData)
                        Toast.makeText(getActivity().getApplicationContext(), "Loading Completed..", Toast.LENGTH_SHORT).show();
                    else {
                        allContactsRecyclerView.setVisibility(View.GONE);
                        Toast.makeText(getActivity().getApplicationContext(), "No Records Found !!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, OverdueFragmentDataSaver.getInstance().getOverdueListData(), sortOption);
    }

    /**
     * Ends a load that failed or found no network: drops the trailing null row the load-more hook
     * added, if any, and releases the isFetchingData lock.
     */
    private void endFailedLoad() {
        int size = OverdueFragmentDataSaver.getInstance().getOverdueListData().size();
        if (size != 0 && OverdueFragmentDataSaver.getInstance().getOverdueListData().get(size - 1) == null) {
            OverdueFragmentDataSaver.getInstance().getOverdueListData().remove(size - 1);
            myAdapter.notifyItemRemoved(size - 1);
        }
        isFetchingData = false;
        myAdapter.setLoaded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        int lastMyAdapterindex = OverdueFragmentDataSaver.getInstance().getOverdueListData().size();
        if (lastMyAdapterindex != 0) {
            if (OverdueFragmentDataSaver.getInstance().getOverdueListData().get(lastMyAdapterindex - 1) == null) {
                OverdueFragmentDataSaver.getInstance().getOverdueListData().remove(lastMyAdapterindex - 1);
                myAdapter.notifyDataSetChanged();
            }
        }
        if(apiSender != null)
            apiSender.cancel(false);
        if(apiSenderFilter != null)
            apiSenderFilter.cancel(false);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FETCH_EMAIL_TEMPLATE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The template arrives as JSON and Gson maps it onto the model for that channel. For
            // text messages the raw JSON and the row, serialised with Gson, are passed to
            // MessageActivity unchanged.
            String selectedTemplate = data.getStringExtra("TEMPLATE_OBJECT");
            Gson gson = new Gson();
            if (type != null)
                switch (type) {
                    case "whatsapp":
                        WhatsappTemplateModel selectedWhatsappTemplate = gson.fromJson(selectedTemplate, WhatsappTemplateModel.class);
                        myAdapter.sendTextWithTemplate(selectedWhatsappTemplate, selectedRow);
                        break;
                    case "text":
                        Intent intent = new Intent(getActivity().getApplicationContext(), MessageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("customerInfo", new Gson().toJson(selectedRow));
                        bundle.putString("TEMPLATE_OBJECT", selectedTemplate);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case "email":
                        EmailTemplateModel emailTemplate = gson.fromJson(selectedTemplate, EmailTemplateModel.class);
                        myAdapter.sendEmailWithTemplate(emailTemplate, selectedRow);
                        break;
                }
        } else if (requestCode == REQUEST_CODE_CALL_LOG_ACTIVITY && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String customerName = data.getStringExtra("customerName");
                String customerNumber = data.getStringExtra("customerNumber");
                String countryCode = data.getStringExtra("countryCode1");
                openCreateLead(customerName, customerNumber, countryCode);
            }
        } else if (requestCode == PICKFILE_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            fileUri = data.getData();

                // FilePath.getPath resolves the content URI to a file path, which is then wrapped
                // in a URI under the app's FileProvider authority so the receiving app can read
                // it.
                filePath = FilePath.getPath(SessionManager.context, fileUri);

                File file = new File(filePath);
                Uri finalUri = FileProvider.getUriForFile(SessionManager.context, "co.melderix.fileprovider", file);
            if (type != null)
                switch (type) {
                    case "whatsapp":
                        myAdapter.sendWhatsappWithMedia(finalUri, selectedRow);
                        break;
                    case "email":
                        myAdapter.sendEmailWithAttachment(finalUri, selectedRow);
                        break;

                }
        }
    }

    /**
     * Opens CreateLead prefilled with the call-log contact and adds it to the back stack, so Back
     * returns here.
     */
    private void openCreateLead(String customerName, String customerNumber, String countryCode) {
        FragmentManager fragmentManager = getFragmentManager();
        final Fragment createLead = new CreateLead();
        Bundle bundle = new Bundle();
        bundle.putString("customerName", customerName);
        bundle.putString("customerNumber", customerNumber);
        bundle.putString("countryCode1", countryCode);
        createLead.setArguments(bundle);
        fragmentManager.beginTransaction().replace(R.id.content_frame, createLead).addToBackStack(null).commit();
    }

    /**
     * Remembers the row and channel, then opens the template list for a result. "text", "email"
     * and "whatsapp" each map to a TEMPLATE_TYPE value. Any other type leaves that extra unset,
     * and onActivityResult then ignores the chosen template.
     */
    public void chooseTemplate(CustomerInfo customerInfo, String type) {
        try {
            selectedRow = customerInfo;
            this.type = type;
            Intent intent = new Intent(getActivity().getApplicationContext(), TemplateListActivity.class);
            if (type != null)
                switch (type) {
                    case "text":
                        intent.putExtra("TEMPLATE_TYPE", "TEMPLATE_TEXT");
                        break;
                    case "email":
                        intent.putExtra("TEMPLATE_TYPE", "TEMPLATE_EMAIL");
                        break;
                    case "whatsapp":
                        intent.putExtra("TEMPLATE_TYPE", "TEMPLATE_WHATSAPP");
                        break;
                }
            intent.putExtra("isCalledFromOtherPage", true);
            intent.putExtra("customerID", customerInfo.getCustomerID());
            startActivityForResult(intent, FETCH_EMAIL_TEMPLATE_REQUEST_CODE);
        } catch (Exception e) {
            System.out.println("Exception in Overdue Frag -"+e.getMessage());
        }

    }


    /**
     * Opens a file picker for sharing through WhatsApp or email. Without storage permission it
     * only requests it; the row and channel are not stored and no picker opens, so the user must
     * tap again after granting. On API levels below M nothing happens.
     */
    public void chooseFileToShare(CustomerInfo customerInfo, String type) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (SessionManager.context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);

                } else {
                    selectedRow = customerInfo;
                    this.type = type;
                    if (type != null)
                        switch (type) {
                            case "whatsapp":
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("*/*");
                                intent.putExtra("customerName", customerInfo.getCustomerName());
                                intent.putExtra("countryCode", customerInfo.getCountryCode1());
                                intent.putExtra("customerPhone", customerInfo.getCustomerPhone1());
                                // Any file type may be chosen. The customer extras go onto the
                                // GET_CONTENT intent, which is then wrapped in a chooser.
                                startActivityForResult(Intent.createChooser(intent, "Choose a file"), PICKFILE_RESULT_CODE);
                                break;
                            case "email":
                                intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("*/*");
                                startActivityForResult(Intent.createChooser(intent, "Choose a file"), PICKFILE_RESULT_CODE);
                                break;
                        }

                }
            }
        } catch (Exception e) {
            System.out.println("Exception in Overdue Frag -"+e.getMessage());
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0)
            return;
        switch (requestCode) {
            case PERMISSION_READ_CONTACTS:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startActivity(new Intent(SessionManager.context, ImportContactActivity.class));
                else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        Toast.makeText(getContext(), "Please enable permission to import contacts.", Toast.LENGTH_LONG).show();
                }
                break;
            case REQUEST_READ_EXTERNAL_STORAGE:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    Toast.makeText(getContext(), "Please enable permission to access Phone storage.", Toast.LENGTH_LONG).show();
                break;
            case 10001:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        Toast.makeText(getContext(), "Please enable Phone Permissions to Call leads", Toast.LENGTH_LONG).show();
                } else {
                    // Retries with the number saved before the permission prompt. Now that
                    // permission is granted, callPhone places or dials the call.
                    callPhone(phoneNumberToCall);
                }
                break;

        }
    }

}
