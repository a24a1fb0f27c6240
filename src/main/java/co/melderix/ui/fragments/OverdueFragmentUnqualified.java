/*
 * Shows a paged list of overdue follow-ups for unqualified leads, with an optional server-side
 * filter, a saved sort order, and template or file sharing for a chosen row. All rows, totals,
 * filter choices and map lists live in the OverdueFragmentDataSaver singleton, so they outlive
 * this fragment and the adapter reads the same list the loaders fill. Each loader sends a GET
 * through ApiSender and turns the missedFollowups array into CustomerInfo rows. It then calls
 * sortByPreviousOption, which notifies the adapter and clears isFetchingData so scroll paging can
 * fire again. Plain and filtered loads use separate senders; each one cancels the other and sets
 * the saver's filtered flag, which later paging and refreshes follow.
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
import co.melderix.adapters.MyAdapterUnqualified;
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
import co.melderix.upload.FilePath;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.DataSaverHelper.OverdueFragmentDataSaver;
import co.melderix.utils.DataSaverHelper.PipelineFragmentDataSaver;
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
 * Implements View.OnClickListener only for the sort control; every other view gets its own
 * listener in onCreateView or in the dialogs built below.
 */
public class OverdueFragmentUnqualified extends Fragment implements View.OnClickListener {
    /**
     * Request code checked in onActivityResult; a result carrying customerName, customerNumber and
     * countryCode1 opens CreateLead with those values as arguments.
     */
    private static final int REQUEST_CODE_CALL_LOG_ACTIVITY = 2042;

    /**
     * Row the user last acted on in chooseTemplate or chooseFileToShare, kept until
     * onActivityResult hands it to the adapter or to MessageActivity together with the picked
     * template or file.
     */
    private CustomerInfo selectedRow;
    /**
     * Picked file's resolved path and its content URI, both set in onActivityResult for
     * PICKFILE_RESULT_CODE before the file is wrapped in a FileProvider URI.
     */
    private String filePath;
    private Uri fileUri;

    /**
     * Header text with the server's overdue total; emptied when a reload starts and refilled from
     * allInfo.missedFollowups when a response arrives.
     */
    TextView totalSize = null;
    TextView noDataFound = null;
    /**
     * Deal-amount bounds kept as strings from loadFilterData's minMaxDealAmount entry;
     * getFilterDialog parses them, taking 0 for a bound that is not a whole number.
     */
    String minimumValueGot = "";
    String maximumValueGot = "";
    /**
     * Filter dialog fields, found again each time getFilterDialog runs. userName and dealStage
     * stay null until the first dialog of this instance, and the key lookups use that null to fall
     * back to the keys saved in the singleton.
     */
    EditText userName;
    EditText min_probability;
    EditText max_probability;
    EditText branchName;
    EditText dealStage;
    /**
     * Outlet ID of the branch last picked in showBranchNames; the filtered loaders read the copy
     * kept in the saver, not this field.
     */
    String branchID;
    RelativeLayout sortBy;
    RelativeLayout filter;

    /**
     * Raw followupPersons array from the latest filter-options or branch response; lookups use the
     * name and key lists in the saver instead.
     */
    JSONArray personsList;

    /**
     * Branches from loadFilterData; showBranchNames lists their names and reads a picked row's
     * outletID by the same index.
     */
    private JSONArray outletResults;


    /**
     * Senders for the unfiltered and the filtered loaders. Each loader cancels the other kind
     * before executing so only one mode's rows arrive, and onDestroy cancels both.
     */
    private ApiSender apiSender;
    private ApiSender apiSenderFilter;

    /**
     * Inflated root, kept so callbacks can find the swipe container again when a refresh finishes.
     */
    View view;
    RecyclerView allContactsRecyclerView;
    MyAdapterUnqualified myAdapter;

    /**
     * "Showing n of total" line, rewritten after every sorted load.
     */
    private TextView currentLeadCount;

    SessionManager session;

    Button sort;
    /**
     * subStages array from loadFilterData, used to list stage names in showDealStages.
     */
    private JSONArray dealStageResults;
    /**
     * privilegeID copied from the session's userInfo after the filter dialog has been opened with
     * it.
     */
    String finalPriviledgeID;
    /**
     * Page sizes sent as count. They are static, so they keep growing across fragment instances:
     * each plain 10-loader call adds 50 after sending (25, 75, 125, ...), and each filtered
     * 10-loader call adds 25 (25, 50, 75, ...).
     */
    private static int LAST_LOADED_UPTO_FOR_NORMAL = 25;
    private static int LAST_LOADED_UPTO_FOR_FILTER = 25;

    /**
     * Set by a callback when the server has no more rows; sortByPreviousOption then marks the
     * saver as fully loaded, which stops scroll paging until a reload clears that mark.
     */
    private boolean isCompleteLoading = false;
    /**
     * True when a finished load ended with no rows at all, so sortByPreviousOption hides the list
     * and shows the no-records toast instead of the completion toast.
     */
    private boolean noData = false;
    /**
     * Threshold for the filtered loaders: a server result count below 50 marks loading complete.
     * For example result 30 sets isCompleteLoading, while result 50 keeps paging on.
     */
    private int LEAD_COUNT_REQUEST = 50;
    /**
     * Raw minMaxDealAmount array; only its first object is read.
     */
    private JSONArray minMaxDealAmount;

    EditText et_lead_interest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout holds the total header, the count line, the recycler view inside a swipe
        // container, and the sort and filter controls wired below.
        view = inflater.inflate(R.layout.tab_overdue_unqualified, container, false);
        totalSize = view.findViewById(R.id.totalSize);
        noDataFound = view.findViewById(R.id.no_data_found);

        allContactsRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        allContactsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the saver's list itself, so loaders add rows straight to what the
        // adapter shows and only need to notify it afterwards. The 4, this fragment and the
        // recycler view are passed as the adapter's constructor takes them.
        myAdapter = new MyAdapterUnqualified(
                getActivity(),
                OverdueFragmentDataSaver.getInstance().getOverdueListData(),
                4,
                this,
                allContactsRecyclerView);
        allContactsRecyclerView.setAdapter(myAdapter);
        currentLeadCount = view.findViewById(R.id.currentLeadCount);

        filter = (RelativeLayout) view.findViewById(R.id.filter);
        // Filter entry starts hidden; the loaders hide it and the sort control as well when the
        // server returns no rows at all.
        filter.setVisibility(View.GONE);
        // Drops rows and map lists left in the singleton by an earlier instance, so the first load
        // starts from an empty list and the four map lists stay index-aligned. No request is sent
        // here; onResume starts the first load.
        OverdueFragmentDataSaver.getInstance().getOverdueListData().clear();
        OverdueFragmentDataSaver.getInstance().getNameMaps().clear();
        OverdueFragmentDataSaver.getInstance().getTimeMaps().clear();
        OverdueFragmentDataSaver.getInstance().getTypeMaps().clear();
        OverdueFragmentDataSaver.getInstance().getAddressMaps().clear();
        // Blocks scroll paging until the first response has been sorted, or until that load
        // fails, since only sortByPreviousOption and endFailedLoad set this back to false.
        isFetchingData = true;
        // A saved total of "0" shows as blank rather than as a zero count.
        if (OverdueFragmentDataSaver.getInstance().getTotalSizeString().equalsIgnoreCase("0")) {
            totalSize.setText("");
        } else {
            totalSize.setText(OverdueFragmentDataSaver.getInstance().getTotalSizeString());
        }


        // The list was just cleared, so this reads "Showing 0 of" plus the saved total until the
        // first load returns.
        currentLeadCount.setText("Showing " + OverdueFragmentDataSaver.getInstance().getOverdueListData().size()
                + " of " + OverdueFragmentDataSaver.getInstance().getTotalSizeString());

        allContactsRecyclerView.setAdapter(myAdapter);
        myAdapter.notifyDataSetChanged();
        isFetchingData = true;

        // When the saved state says a filter is active, a snackbar shown 200 ms later lets the
        // user drop it with one tap.
        if (OverdueFragmentDataSaver.getInstance().isFilteredData()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Snackbar snackbar = Snackbar.make(view.findViewById(R.id.recycler_view).getRootView(), "Filter Applied. Click to reset", Snackbar.LENGTH_LONG);
                    snackbar.setAction("Reset", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reset clears the shown rows, the saved total, the fully-loaded mark
                            // and every saved filter choice, then loads the unfiltered first page
                            // from index 0. load10ContactsFromXPosition also clears the saver's
                            // filtered flag before sending, so later paging stays unfiltered.
                            allContactsRecyclerView.setVisibility(View.VISIBLE);
                            totalSize.setText("");
                            currentLeadCount.setText("");
                            OverdueFragmentDataSaver.getInstance().getOverdueListData().clear();
                            OverdueFragmentDataSaver.getInstance().setTotalSizeString("");
                            OverdueFragmentDataSaver.getInstance().setAllDataLoaded(false);
                            OverdueFragmentDataSaver.getInstance().resetFilter();

                            allContactsRecyclerView.setAdapter(myAdapter);
                            myAdapter.notifyDataSetChanged();
                            isFetchingData = true;
                            load10ContactsFromXPosition(0);
                            // Marks that the user dropped the filter through the snackbar.
                            isResetClicked = true;
                            snackbar.dismiss();
                        }
                    });

                    snackbar.show();
                }
            }, 200);

        }


        // Scroll paging runs only when the saver is not fully loaded and no fetch is pending. A
        // null row is appended as the loading item and the next page starts at the list size taken
        // after that append, so with 25 rows loaded startIndex is 26. Callbacks remove that
        // trailing null before adding rows.
        myAdapter.setLoadMore(() -> {

            if (!OverdueFragmentDataSaver.getInstance().isAllDataLoaded() && !isFetchingData) {

                allContactsRecyclerView.setVisibility(View.VISIBLE);
                OverdueFragmentDataSaver.getInstance().getOverdueListData().add(null);
                myAdapter.notifyItemInserted(OverdueFragmentDataSaver.getInstance().getOverdueListData().size() - 1);
                // Paging follows the saver's filtered flag, so after a filter is applied, later
                // pages are requested with the same saved filter values.
                if (OverdueFragmentDataSaver.getInstance().isFilteredData()) {
                    System.out.println("INSIDE LOAD MORE 111");
                    load10ContactsFromFilterFromXPosition(OverdueFragmentDataSaver.getInstance().getOverdueListData().size());
                } else {
                    System.out.println("INSIDE LOAD MORE 2222");
                    load10ContactsFromXPosition(OverdueFragmentDataSaver.getInstance().getOverdueListData().size());
                }
            }
        });


        // Setup refresh listener which triggers new data loading
        SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);

        // Four spinner colours cycle while a refresh is running.
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Pull-to-refresh asks for confirmation first. No stops the spinner, and so does the
        // offline branch; a Yes that starts a load leaves it spinning until the callback sees
        // isSwiping.
        swipeContainer.setOnRefreshListener(() -> {

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(Config.AppName);
            alert.setCancelable(false);
            alert.setMessage("Are you sure you want to refersh?");
            alert.setPositiveButton("Yes",
                    (dialog, whichButton) -> {

                        // A refresh needs a connection; offline, the list is left as it was and
                        // only a bottom bar warns the user for ten seconds.
                        if (Utils.isInternetConnected(getActivity())) {

                            // isSwiping tells whichever callback answers next to stop the spinner
                            // and clear the flag.
                            isSwiping = true;
                            allContactsRecyclerView.setVisibility(View.VISIBLE);
                            totalSize.setText("");
                            currentLeadCount.setText("");
                            // Empties the rows, all four map lists together so their indexes stay
                            // aligned, the total and the fully-loaded mark, then reloads page one
                            // in the current mode.
                            OverdueFragmentDataSaver.getInstance().getOverdueListData().clear();
                            OverdueFragmentDataSaver.getInstance().getNameMaps().clear();
                            OverdueFragmentDataSaver.getInstance().getTimeMaps().clear();
                            OverdueFragmentDataSaver.getInstance().getTypeMaps().clear();
                            OverdueFragmentDataSaver.getInstance().getAddressMaps().clear();
                            OverdueFragmentDataSaver.getInstance().setTotalSizeString("");
                            OverdueFragmentDataSaver.getInstance().setAllDataLoaded(false);
                            isFetchingData = true;

                            // The refresh keeps the current mode: an active filter is sent again
                            // from index 0, otherwise the plain first page is fetched.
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

                            swipeContainer.setRefreshing(false);
                        }
                    });

            alert.setNegativeButton("No",
                    (dialog, whichButton) -> {

                        // The container is looked up again from the root view because this
                        // listener runs long after creation.
                        SwipeRefreshLayout swipeContainer1 = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
                        swipeContainer1.setRefreshing(false);
                    });

            alert.show();
        });


        sort = (Button) view.findViewById(R.id.sort);
        sortBy = (RelativeLayout) view.findViewById(R.id.sortBy);
        // Sort tap goes to onClick, which opens the shared sort dialog over the saver's list.
        sortBy.setOnClickListener(this);
        // Filter tap first fetches the filter options; loadFilterData opens the dialog only after
        // its response arrives, and any exception on the way is printed and ignored.
        filter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {


                try {
                    loadFilterData();
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        });

        // Rebuilds the options menu so onCreateOptionsMenu can replace the items with this
        // screen's menu.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Overdue (Unq)");



        // Resets the saved sort choice to -1 each time the view is made, so the first loads after
        // opening use sort type -1 until the user picks one in the sort dialog.
        SessionManager.storeInSession(Config.MissedSortIndex, "-1");
        return view;
    }

    /**
     * Builds and shows a new filter dialog each time. It needs loadFilterData to have set the
     * amount bounds and the name and stage lists first. Choices go into the saver as they are
     * made, and Apply reloads page one with load10ContactsFromFilterFromXPosition.
     */
    public void  getFilterDialog(String priviledgeId) {

        final Dialog md;

        md = new Dialog(getActivity());

        md.requestWindowFeature(Window.FEATURE_NO_TITLE);
        md.setContentView(R.layout.choose_filter);
        Button doFilter = (Button) md.findViewById(R.id.doFilter);
        Button cancel = (Button) md.findViewById(R.id.cancel);
        branchName = (EditText) md.findViewById(R.id.branchName);
        // Tag -1 means no branch picked in this dialog yet; showBranchNames replaces it with the
        // chosen row index.
        branchName.setTag(-1);

        userName = (EditText) md.findViewById(R.id.userName);
        EditText dealAmountRange = (EditText) md.findViewById(R.id.dealAmountRange);
        dealStage = (EditText) md.findViewById(R.id.dealStage);


        // The cross icon only closes the dialog; values already written to the saver stay there.
        ImageView imgdissmiss = (ImageView) md.findViewById(R.id.imgdissmiss);

        imgdissmiss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                md.dismiss();


            }
        });



        // Range bar built in code and added to the placeholder frame further down; its bounds are
        // the server's deal-amount minimum and maximum.
        final RangeSeekBar seekbar = new RangeSeekBar(getActivity());

        // mini and maxi are the dataset bounds, not the user's choice; they stay fixed for this
        // dialog and limit what the text boxes accept.
        final int mini = minimumValueGot.matches("\\d+") ? Integer.parseInt(minimumValueGot) : 0;
        final int maxi = maximumValueGot.matches("\\d+") ? Integer.parseInt(maximumValueGot) : 0;

        final EditText minEditText = md.findViewById(R.id.minEditText);
        final EditText maxEditText = md.findViewById(R.id.maxEditText);
        // A number keyboard and a digits-only key listener with no sign and no decimal point keep
        // both boxes to unsigned whole numbers.
        minEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        maxEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);


        minEditText.setKeyListener(DigitsKeyListener.getInstance(false, false));
        maxEditText.setKeyListener(DigitsKeyListener.getInstance(false, false));

        minEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box is ignored, so clearing it leaves the bar and the saved minimum as
                // they were.
                if (minEditText.getText().length() == 0) {
                    return;
                }
                int min = Integer.parseInt(minEditText.getText().toString().trim());

                // A typed minimum is applied only when it is below the dataset maximum maxi, not
                // below the currently chosen maximum. With bounds 100 to 5000, typing 6000 changes
                // nothing, while typing 200 moves the left thumb and saves 200.
                if (min < maxi) {
                    seekbar.setSelectedMinValue(min);
                    OverdueFragmentDataSaver.getInstance().setFinalMinValue(min);
                }
            }
        });

        maxEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (maxEditText.getText().length() == 0) {
                    return;
                }
                int max = Integer.parseInt(maxEditText.getText().toString().trim());
                // Mirror of the minimum rule: a typed maximum counts only when it is above the
                // dataset minimum mini, so with bounds 100 to 5000, typing 50 is ignored.
                if (max > mini) {
                    seekbar.setSelectedMaxValue(max);
                    OverdueFragmentDataSaver.getInstance().setFinalMaxValue(max);
                }

            }
        });

        // Text fields are refilled from the saver only while a filter is active, so a fresh dialog
        // after a reset shows empty fields.
        if (OverdueFragmentDataSaver.getInstance().isFilteredData()) {

            if (OverdueFragmentDataSaver.getInstance().getSelectedPersonValue().length() != 0) {
                userName.setText(OverdueFragmentDataSaver.getInstance().getSelectedPersonValue());
            }
            if (OverdueFragmentDataSaver.getInstance().getSelectedDealStageValue().length() != 0) {
                dealStage.setText(OverdueFragmentDataSaver.getInstance().getSelectedDealStageValue());
            }
            if (OverdueFragmentDataSaver.getInstance().getFinalOutletName().length() != 0) {
                branchName.setText(OverdueFragmentDataSaver.getInstance().getFinalOutletName());
            }
        }


        // Privilege "2" hides the branch field, and "3" hides both the branch and user fields; any
        // other value shows all three.
        if (priviledgeId.equalsIgnoreCase("2")) {

            branchName.setVisibility(View.GONE);
        } else if (priviledgeId.equalsIgnoreCase("3")) {

            branchName.setVisibility(View.GONE);
            userName.setVisibility(View.GONE);
        }


        // -1 in the saver means no amount chosen yet. It is replaced with the dataset bounds so
        // that a filter applied without touching the bar still sends real amounts.
        if (OverdueFragmentDataSaver.getInstance().getFinalMinValue() == -1) {

            OverdueFragmentDataSaver.getInstance().setFinalMinValue(mini);
        }
        if (OverdueFragmentDataSaver.getInstance().getFinalMaxValue() == -1) {
            OverdueFragmentDataSaver.getInstance().setFinalMaxValue(maxi);
        }


        // Bounds are set before the selected values so that the thumbs are placed within the new
        // range.
        seekbar.setRangeValues(mini, maxi);

        //Setting Default Values
        if (OverdueFragmentDataSaver.getInstance().getFinalMinValue() != -1 && OverdueFragmentDataSaver.getInstance().isFilteredData()) {
            seekbar.setSelectedMinValue(OverdueFragmentDataSaver.getInstance().getFinalMinValue());
            minEditText.setText(OverdueFragmentDataSaver.getInstance().getFinalMinValue() + "");
        } else {
            seekbar.setSelectedMinValue(mini);
            minEditText.setText(mini + "");
        }

        if (OverdueFragmentDataSaver.getInstance().getFinalMaxValue() != -1 && OverdueFragmentDataSaver.getInstance().isFilteredData()) {
            seekbar.setSelectedMaxValue(OverdueFragmentDataSaver.getInstance().getFinalMaxValue());
            maxEditText.setText(OverdueFragmentDataSaver.getInstance().getFinalMaxValue() + "");
        } else {
            seekbar.setSelectedMaxValue(maxi);
            maxEditText.setText(maxi + "");
        }

        // Thumb labels in black; the bar then goes into the layout's placeholder frame.
        seekbar.setTextAboveThumbsColor(getResources().getColor(R.color.black));
        FrameLayout frame = (FrameLayout) md.findViewById(R.id.seekbar_placeholder);
        frame.addView(seekbar);

        // Dragging the bar saves both ends in the saver and echoes them into the boxes; that
        // echoed text fires the watchers, which set the same values again.
        seekbar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override

            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                // handle changed range values
                Log.e("min", "Tester" + minValue);

                Log.e("max", "Tester" + maxValue);

                OverdueFragmentDataSaver.getInstance().setFinalMinValue((int) minValue);
                OverdueFragmentDataSaver.getInstance().setFinalMaxValue((int) maxValue);

                minEditText.setText(minValue + "");
                maxEditText.setText(maxValue + "");

            }
        });
        // Cancel clears every saved filter choice and then calls loadFilterData, which fetches the
        // options again and opens a fresh dialog with empty fields. It does not reload the list.
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                OverdueFragmentDataSaver.getInstance().resetFilter();
                allContactsRecyclerView.setAdapter(myAdapter);
                md.dismiss();
                loadFilterData();

            }
        });


        // Each picker only fills its field. The keys sent to the server are looked up later from
        // the field text by getSelectedPersonKey and getSelectedDealStageKey.
        branchName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch picker also clears the user field and reloads the person list for the
                // chosen branch.
                showBranchNames();


            }
        });

        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildFollowUpPersons();


            }
        });
        // Tapping the amount field does nothing; amounts are set with the bar and the two boxes.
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


        // Apply empties the list and the fully-loaded mark, blocks paging and requests page one
        // with the saved filter. That loader sets the saver's filtered flag and cancels any plain
        // request.
        doFilter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {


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

                md.dismiss();

            }
        });








        /*Displaying DailogBox**/
        md.show();
    }

    /**
     * Fetches filter options for the overdue screen and, on success, opens the filter dialog with
     * them. A weak connection only triggers a warning, while no connection shows the no-network
     * dialog and sends nothing.
     */
    public void loadFilterData() {

        if (Utils.isInternetConnected(getActivity())) {

            // A slow link only shows a warning bar; the request still goes out.
            if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }

            List<NameValuePair> params = Utils.getDefaultParams();
            // screen=overdue selects the options for this list from the shared filter endpoint.
            params.add(new BasicNameValuePair("screen", "overdue"));

            new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context con, Activity act, String response) {

                    try {

                        JSONObject jObject = new JSONObject(response);


                        Log.e("Response", response);
                        String statusCode = jObject.getString("statusCode");

                        // statusCode 1 means success; any other value shows the server's
                        // statusMessage and no dialog opens.
                        if (Integer.parseInt(statusCode) == 1) {


                            if (jObject.getJSONArray("outlets") != null) {
                                // Kept for showBranchNames, which lists names and reads outletID
                                // from this array by index.
                                outletResults = jObject.getJSONArray("outlets");


                            }

                            statusCode = jObject.getString("statusCode");

                            if (Integer.parseInt(statusCode) == 1) {
                                // Names and keys are cleared and refilled together so that index i
                                // in one list matches index i in the other; the key lookups rely
                                // on that pairing.
                                OverdueFragmentDataSaver.getInstance().getPersonsNameArray().clear();
                                OverdueFragmentDataSaver.getInstance().getPersonsKeyArray().clear();


                                if (jObject.getJSONArray("followupPersons") != null) {
                                    personsList = jObject.getJSONArray("followupPersons");

                                    JSONArray jsonMainArr = jObject.getJSONArray("followupPersons");


                                    for (int index = 0; index < jsonMainArr.length(); index++) {
                                        JSONObject jsonChildObj = jsonMainArr.getJSONObject(index);


                                        OverdueFragmentDataSaver.getInstance().getPersonsNameArray().add(jsonChildObj.getString("userDisplayName"));
                                        OverdueFragmentDataSaver.getInstance().getPersonsKeyArray().add(jsonChildObj.getString("followUpPerson"));


                                    }
                                }

                            }

                            // Stage names and codes are rebuilt as a pair in the same way, so a
                            // stage name at index i maps to the code at index i.
                            OverdueFragmentDataSaver.getInstance().getDealStageNameArray().clear();
                            OverdueFragmentDataSaver.getInstance().getDealStageKeyArray().clear();

                            statusCode = jObject.getString("statusCode");

                            if (Integer.parseInt(statusCode) == 1) {


                                if (jObject.getJSONArray("subStages") != null) {
                                    dealStageResults = jObject.getJSONArray("subStages");


                                }




                                for (int i = 0; i < dealStageResults.length(); i++) {
                                    JSONObject jObjectPlay = dealStageResults.getJSONObject(i);


                                    OverdueFragmentDataSaver.getInstance().getDealStageNameArray().add(jObjectPlay.getString("subStageName"));
                                    OverdueFragmentDataSaver.getInstance().getDealStageKeyArray().add(jObjectPlay.getString("subStageCode"));


                                }

                            }
                            statusCode = jObject.getString("statusCode");

                            if (Integer.parseInt(statusCode) == 1) {


                                if (jObject.getJSONArray("minMaxDealAmount") != null) {
                                    minMaxDealAmount = jObject.getJSONArray("minMaxDealAmount");
                                    // Only the first object is read. Its minimum and maximum stay
                                    // strings here and are parsed when the dialog is built.
                                    JSONObject jObjectPlay = minMaxDealAmount.getJSONObject(0);

                                    String minimum = jObjectPlay.optString("minimum");
                                    String maximum = jObjectPlay.optString("maximum");


                                    Log.e("MINIMUM", minimum);
                                    Log.e("MAXIMUM", maximum);

                                    minimumValueGot = minimum;
                                    maximumValueGot = maximum;



                                }

                            } else {
                                // A non-success status at this point only shows a toast; the
                                // dialog below still opens with whatever was parsed.
                                Utils.showToast(con, jObject.getString("statusMessage"));
                            }


                            // The privilege ID comes from the userInfo JSON in the session and
                            // decides which fields the dialog hides.
                            JSONObject jsonObject = new JSONObject(SessionManager.getFromSession("userInfo"));

                            getFilterDialog(jsonObject.get("privilegeID").toString());
                            finalPriviledgeID = jsonObject.get("privilegeID").toString();
                        } else {
                            Utils.showToast(con, jObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, params).execute(Config.GetFilterDataPipeline, "GET");



        } else {


            // Offline, no request is sent and only the no-network dialog appears.
            Utils.showNonetworkDialog(getActivity());
        }

    }

    /**
     * Replaces the saved follow-up person names and keys with those of one branch, so the user
     * picker then lists only that branch's people. It changes the lists only and does not reopen
     * any picker.
     */
    public void loadFollowUpPersons(String outletID) {


        if (Utils.isInternetConnected(getActivity())) {

            if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }

            List<NameValuePair> params = Utils.getDefaultParams();

            // The branch is the outletID picked in showBranchNames.
            params.add(new BasicNameValuePair("branchID", outletID));

            new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context con, Activity act, String response) {

                    try {

                        JSONObject jObject = new JSONObject(response);

                        String statusCode = jObject.getString("statusCode");

                        if (Integer.parseInt(statusCode) == 1) {
                            // Both lists are cleared only on success, so a failed call leaves the
                            // previous branch's people in place.
                            OverdueFragmentDataSaver.getInstance().getPersonsNameArray().clear();
                            OverdueFragmentDataSaver.getInstance().getPersonsKeyArray().clear();


                            if (jObject.getJSONArray("followupPersons") != null) {
                                personsList = jObject.getJSONArray("followupPersons");

                                JSONArray jsonMainArr = jObject.getJSONArray("followupPersons");


                                for (int index = 0; index < jsonMainArr.length(); index++) {
                                    JSONObject jsonChildObj = jsonMainArr.getJSONObject(index);


                                    OverdueFragmentDataSaver.getInstance().getPersonsNameArray().add(jsonChildObj.getString("userDisplayName"));
                                    OverdueFragmentDataSaver.getInstance().getPersonsKeyArray().add(jsonChildObj.getString("followUpPerson"));


                                }
                            }
                        } else {
                            // A non-success status keeps the old lists and shows the server
                            // message.
                            Utils.showToast(con, jObject.getString("statusMessage"));
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, params).execute(Config.GetFollowUpPersons, "GET");


        } else {

            Utils.showNonetworkDialog(getActivity());
        }

    }

    /**
     * Returns the key of the person named in the dialog's user field, matched against the saved
     * name list ignoring case and outer spaces. Before any dialog exists in this instance, it
     * returns the saved key. With names "User A" and "User B" and keys "7" and "9", the text "
     * user b " returns "9" and saves it; text with no match returns "" and leaves the saved key as
     * it was.
     */
    public String getSelectedPersonKey() {
        String followUpID = "";

        if (OverdueFragmentDataSaver.getInstance().getSelectedPersonKey().length() != 0 && userName == null) {
            return OverdueFragmentDataSaver.getInstance().getSelectedPersonKey();
        }

        if (userName != null) {
            // The field text is saved first, even when it matches nothing, so the next dialog
            // shows it again.
            OverdueFragmentDataSaver.getInstance().setSelectedPersonValue(userName.getText().toString());
            if (OverdueFragmentDataSaver.getInstance().getPersonsNameArray().size() > 0) {
                for (int i = 0; i < OverdueFragmentDataSaver.getInstance().getPersonsNameArray().size(); i++) {

                    System.out.println(OverdueFragmentDataSaver.getInstance().getPersonsNameArray().get(i).trim() + " == " + userName.getText().toString().trim() + " status : " + OverdueFragmentDataSaver.getInstance().getPersonsNameArray().get(i).toString().trim().equalsIgnoreCase(userName.getText().toString().trim()));

                    // The first match wins, so two people with the same display name always
                    // resolve to the earlier key.
                    if (OverdueFragmentDataSaver.getInstance().getPersonsNameArray().get(i).trim().equalsIgnoreCase(userName.getText().toString().trim())) {

                        System.out.println("MATCHED : " + OverdueFragmentDataSaver.getInstance().getPersonsNameArray().get(i) + " == " + userName.getText().toString().trim());
                        followUpID = OverdueFragmentDataSaver.getInstance().getPersonsKeyArray().get(i);
                        OverdueFragmentDataSaver.getInstance().setSelectedPersonKey(followUpID);
                        break;
                    }
                }
            }
        }
        return followUpID;

    }

    /**
     * Copies the saved names into an array and hands it to Utils.buildSpinnerWithDialog together
     * with the userName field.
     */
    public void buildFollowUpPersons() {


        String arr[] = new String[OverdueFragmentDataSaver.getInstance().getPersonsNameArray().size()];


        arr = OverdueFragmentDataSaver.getInstance().getPersonsNameArray().toArray(arr);
        Utils.buildSpinnerWithDialog(getActivity(), arr, "Choose a User", userName);

    }


    /**
     * Lists branch names from outletResults; nothing opens until loadFilterData has filled that
     * array. Picking a branch saves its name and outletID, clears the user field and reloads that
     * branch's people.
     */
    public void showBranchNames() {
        try {


            if (outletResults != null && outletResults.length() > 0) {

                final String array[] = new String[outletResults.length()];
                for (int i = 0; i < outletResults.length(); i++) {
                    JSONObject jObjectPlay = outletResults.getJSONObject(i);
                    array[i] = jObjectPlay.getString("outletName");

                }

                // Creating and Building the Dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle("Choose a Branch");
                builder.setItems(array, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int item) {

                        branchName.setText(array[item]);
                        OverdueFragmentDataSaver.getInstance().setFinalOutletName(array[item]);
                        // The index is stored as the tag and read back just below to find the same
                        // row's outletID.
                        branchName.setTag(item);

                        try {
                            String outletID = outletResults.getJSONObject(Integer.parseInt(branchName.getTag().toString())).getString("outletID");
                            branchID = outletID;
                            OverdueFragmentDataSaver.getInstance().setFinalOutletId(outletID);


                            // Clears the user choice because people are listed per branch, and the
                            // old name may not appear in the new list.
                            userName.setText("");

                            loadFollowUpPersons(outletID);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A failed outletID read is printed, and the picker still closes.
                        dialog.dismiss();
                    }

                });


                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog alert = builder.create();

                // Gray one-pixel dividers separate the branch rows in the list.
                ListView lw = alert.getListView();

                lw.setDivider(new ColorDrawable(Color.GRAY));
                lw.setDividerHeight(1);
                alert.show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists stage names from subStages and does nothing until loadFilterData has filled
     * dealStageResults.
     */
    public void showDealStages() {

        try {


            if (dealStageResults != null && dealStageResults.length() > 0) {

                final String array[] = new String[dealStageResults.length()];
                for (int i = 0; i < dealStageResults.length(); i++) {
                    JSONObject jObjectPlay = dealStageResults.getJSONObject(i);
                    array[i] = jObjectPlay.getString("subStageName");

                }

                Utils.buildSpinnerWithDialog(getActivity(), array, "Choose a Deal Stage", dealStage);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same lookup as getSelectedPersonKey, over stage names and codes: it returns the saved code
     * before the dialog exists, otherwise the code whose name matches the field text ignoring case
     * and outer spaces, or "" when none matches.
     */
    public String getSelectedDealStageKey() {
        String dealStageID = "";

        if (OverdueFragmentDataSaver.getInstance().getSelectedDealStageKey().length() != 0 && dealStage == null) {
            return OverdueFragmentDataSaver.getInstance().getSelectedDealStageKey();
        }


        if (dealStage != null) {
            // The stage text is saved even when unmatched, so a reopened dialog shows what was
            // typed or picked.
            OverdueFragmentDataSaver.getInstance().setSelectedDealStageValue(dealStage.getText().toString());
            if (OverdueFragmentDataSaver.getInstance().getDealStageNameArray().size() > 0) {
                for (int i = 0; i < OverdueFragmentDataSaver.getInstance().getDealStageNameArray().size(); i++) {

                    System.out.println(OverdueFragmentDataSaver.getInstance().getDealStageNameArray().get(i).trim() + " == " + dealStage.getText().toString().trim() + " dealStage : " + OverdueFragmentDataSaver.getInstance().getDealStageNameArray().get(i).toString().trim().equalsIgnoreCase(dealStage.getText().toString().trim()));

                    if (OverdueFragmentDataSaver.getInstance().getDealStageNameArray().get(i).trim().equalsIgnoreCase(dealStage.getText().toString().trim())) {

                        System.out.println("MATCHED : " + OverdueFragmentDataSaver.getInstance().getDealStageNameArray().get(i) + " == " + dealStage.getText().toString().trim());
                        dealStageID = OverdueFragmentDataSaver.getInstance().getDealStageKeyArray().get(i);
                        OverdueFragmentDataSaver.getInstance().setSelectedDealStageKey(dealStageID);
                        break;
                    }
                }
            }
        }
        return dealStageID;

    }

    /**
     * Reloads page one every time the fragment resumes, in whichever mode the saver records. The
     * non-10 loaders used here replace the list in their callback instead of appending to it.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Offline only adds this dialog here; the loader checks again and shows its own no-network
        // dialog.
        if (!isNetworkAvailable()) {
            Utils.showNonetworkDialog(getActivity());
        }

        if (OverdueFragmentDataSaver.getInstance().isFilteredData()) {
            loadContactsFromFilterFromXPosition(0);
        } else {
            loadContactsFromXPosition(0);
        }

    }

    /**
     * Uses ConnectivityManager's active network: no network gives null, which counts as offline,
     * and a network that exists but is not connected counts as offline too.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check
        // if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    // Add the options menu to the activity
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


        // Clears items added by the activity or by other fragments so only this screen's menu
        // shows.
        menu.clear();

        // Inflate the menu items for use in the action bar
        inflater.inflate(R.menu.task_menu_unqualified, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    // Handle event when an option menu item is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The add action opens the shared task alert with the privilege ID from the session.
        if (item.getItemId() == R.id.action_plus) {
            Utils.showTaskAlert(getActivity(), this, SessionManager.getFromSession("privillageID"));

            return true;
        } else if (item.getItemId() == R.id.action_task) {

            // Tasks replace this screen and are put on the back stack, so Back returns here.
            android.app.FragmentManager fragmentManager = getFragmentManager();
            Fragment fragment = new MyTasks();

            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(null)
                    .commit();

            return true;
        } else if (item.getItemId() == R.id.action_search_unq) {

            // Search replaces this screen without a back-stack entry; Utils.backToFragment holds
            // this instance for getting back to it.
            android.app.FragmentManager fragmentManager = getFragmentManager();
            Fragment fragment = new SearchLeadUnqualified();
            Utils.backToFragment = this;
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            return true;
        } else if (item.getItemId() == R.id.action_settings_unq) {
            startActivity(new Intent(getActivity(),SettingsNew.class));
            return true;
        } else if (item.getItemId() == R.id.action_map) {

            // The map reads the address lists held by PipelineFragmentDataSaver. With none it
            // shows a toast, with up to ten it opens the map at once, and with more than ten it
            // asks first: 14 addresses among 40 pipeline rows gives the prompt "14 out of 40 in
            // your pipeline have addresses."
            if (isNetworkAvailable()) {
                if (PipelineFragmentDataSaver.getInstance().getAddressMaps().size() == 0) {
                    Toast.makeText(getActivity(), "None of your leads has location information.", Toast.LENGTH_LONG).show();
                } else if (PipelineFragmentDataSaver.getInstance().getAddressMaps().size() <= 10) {

                    // Four parallel lists are passed so that MapsActivity can pair each address
                    // with its type, time and name by index.
                    Intent i = new Intent(getActivity(), MapsActivity.class);
                    i.putStringArrayListExtra("addressMaps", PipelineFragmentDataSaver.getInstance().getAddressMaps());
                    i.putStringArrayListExtra("typeMaps", PipelineFragmentDataSaver.getInstance().getTypeMaps());
                    i.putStringArrayListExtra("timeMaps", PipelineFragmentDataSaver.getInstance().getTimeMaps());
                    i.putStringArrayListExtra("nameMaps", PipelineFragmentDataSaver.getInstance().getNameMaps());
                    startActivity(i);


                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle(Config.AppName);
                    alert.setMessage((PipelineFragmentDataSaver.getInstance().getAddressMaps().size() + " out of " + PipelineFragmentDataSaver.getInstance().getPipeLineData().size() + " in your pipeline have addresses." + " It may take a while to show them on the map. Proceed to view them on the map ?"));
                    alert.setPositiveButton("Show", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {

                            Intent i = new Intent(getActivity(), MapsActivity.class);
                            i.putStringArrayListExtra("addressMaps", PipelineFragmentDataSaver.getInstance().getAddressMaps());
                            i.putStringArrayListExtra("typeMaps", PipelineFragmentDataSaver.getInstance().getTypeMaps());
                            i.putStringArrayListExtra("timeMaps", PipelineFragmentDataSaver.getInstance().getTimeMaps());
                            i.putStringArrayListExtra("nameMaps", PipelineFragmentDataSaver.getInstance().getNameMaps());
                            startActivity(i);


                        }
                    });

                    // Cancel only closes the prompt.
                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {


                        }
                    });

                    alert.show();
                }
            } else {
                // Offline, the map is not opened at all.
                Toast.makeText(getActivity(), "Location not available offline.", Toast.LENGTH_SHORT).show();
            }


            return true;


        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a call to the given number. Below API 23 the call is placed directly. Without
     * CALL_PHONE permission it only requests it under code 10001 and drops the number, so the user
     * must tap again after granting.
     */
    public void callPhone(String number) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SessionManager.context.startActivity(intent);
        } else {
            if (SessionManager.context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 10001);
            } else {

                Uri uri = Uri.parse("tel:" + number);
                Intent intent = null;
                // From API 29 the dialer opens with the number filled in; earlier versions place
                // the call directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    intent = new Intent(Intent.ACTION_DIAL, uri);
                } else {
                    intent = new Intent(Intent.ACTION_CALL, uri);
                }

                // Set the data for the intent as the phone number.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                SessionManager.context.startActivity(intent);

            }

        }


    }
    boolean isResetClicked;
    boolean isFilterApplied = false;
    /**
     * Appends one page of unfiltered overdue rows, starting at startIndex x; used by scroll
     * paging, refresh and the snackbar reset. Filter fields are sent empty, and count comes from
     * the growing static page size. The callback removes the trailing loading row, appends rows,
     * records the total and hands off to sortByPreviousOption.
     */
    public void load10ContactsFromXPosition(int x) {

        if (Utils.isInternetConnected(getActivity())) {

            if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }

            List<NameValuePair> params = Utils.getDefaultParams();

            // Cleared for each request; the callback sets it again if this page and the list are
            // both empty.
            noData = false;

            // Empty filter values ask the server for the whole overdue list.
            params.add(new BasicNameValuePair("selectedUserName", ""));
            params.add(new BasicNameValuePair("branchID", ""));

            params.add(new BasicNameValuePair("dealStage", ""));
            params.add(new BasicNameValuePair("minAmount", ""));

            params.add(new BasicNameValuePair("maxAmount", ""));
            params.add(new BasicNameValuePair("count", LAST_LOADED_UPTO_FOR_NORMAL + ""));
            params.add(new BasicNameValuePair("startIndex", Integer.toString(x)));
            // The device token from the session goes with every list request.
            params.add(new BasicNameValuePair("deviceToken", SessionManager.getFromSession("deviceToken")));
            String url = Config.GetMissedFollowupsForRecyclerViewUnqualified;

            // True only when the list is empty, so only a first page passes true as ApiSender's
            // last argument; pages fetched while scrolling pass false.
            boolean dialogDisplayed = (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() == 0);
            apiSender = new ApiSender(getActivity(), (con, act, response) -> {
                try {

                    if (OverdueFragmentDataSaver.getInstance().isFirstTime()) {

                        OverdueFragmentDataSaver.getInstance().setFirstTime(true);
                    }

                    // Stops the pull-to-refresh spinner for a refresh that started this load. It
                    // runs before parsing, so the spinner stops whether or not the response
                    // parses.
                    if (isSwiping) {
                        SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
                        swipeContainer.setRefreshing(false);
                        isSwiping = false;
                    }

                    JSONObject jObject = null;


                    jObject = new JSONObject(response);

                    Log.e("OVERDUEEEEE", jObject.toString());

                    String statusCode = jObject.getString("statusCode");


                    // A non-success status shows the server message and skips sorting, and
                    // endFailedLoad clears isFetchingData so paging can run again.
                    if (Integer.parseInt(statusCode) == 1) {

                        // With no rows in this page and none loaded, the filter and sort controls
                        // are hidden since there is nothing to act on.
                        if (jObject.getJSONArray("missedFollowups").length() == 0) {
                            if (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() == 0) {
                                filter.setVisibility(View.GONE);
                                sortBy.setVisibility(View.GONE);
                            }
                        } else {
                            sortBy.setVisibility(View.VISIBLE);
                        }


                        if (jObject.getJSONArray("missedFollowups") != null) {
                            JSONArray main = jObject.getJSONArray("missedFollowups");

                            JSONObject jObjectAll = jObject.getJSONObject("allInfo");

                            if (!jObject.isNull("missedFollowups") && !jObject.getString("missedFollowups").trim().equalsIgnoreCase("USD")) {

                                totalSize.setText(jObject.getString("missedFollowups") + "");
                                PipelineFragmentDataSaver.getInstance().setPipelineSizeString(jObject.getString("pipelineSize"));
                            }

                            // allInfo.missedFollowups is the server total; it is shown in the
                            // header and saved as the total used by "Showing n of total".
                            if (!jObject.isNull("missedFollowups")) {

                                int count = Integer.parseInt(jObjectAll.getString("missedFollowups"));

                                totalSize.setText(count + "");

                                currentLeadCount.setText("Showing " + OverdueFragmentDataSaver.getInstance().getOverdueListData().size() + " of " + OverdueFragmentDataSaver.getInstance().getTotalSizeString());

                                OverdueFragmentDataSaver.getInstance().setTotalSizeString(count + "");
                            }


                            // Drops the null loading row added by scroll paging, if it is the last
                            // row, before the new rows are appended after it.
                            if (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() != 0) {
                                if (OverdueFragmentDataSaver.getInstance().getOverdueListData().get(OverdueFragmentDataSaver.getInstance().getOverdueListData().size() - 1) == null) {
                                    OverdueFragmentDataSaver.getInstance().getOverdueListData().remove(OverdueFragmentDataSaver.getInstance().getOverdueListData().size() - 1);
                                    myAdapter.notifyItemRemoved(OverdueFragmentDataSaver.getInstance().getOverdueListData().size());
                                }
                            }

                            // An empty page ends paging, and with nothing loaded at all it is also
                            // the no-data case.
                            if (jObject.getJSONArray("missedFollowups").length() == 0) {
                                isCompleteLoading = true;
                                if (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() == 0) {
                                    noData = true;
                                }
                            } else {
                                isCompleteLoading = false;
                            }


                            // Each array entry becomes one CustomerInfo. getString throws for a
                            // missing key, which stops the loop and skips sorting for this page.
                            for (int i = 0; i < main.length(); i++) {
                                JSONObject jObjectPlay = main.getJSONObject(i);

                                CustomerInfo model = new CustomerInfo();

                                String customerID = jObjectPlay.getString("customerID");
                                model.setCustomerID(customerID);

                                String customerName = jObjectPlay.getString("customerName");
                                model.setCustomerName(customerName);

                                // Phones are stored as country code, a space, then the number:
                                // "+44" and "123" give "+44 123".
                                String customerPhone1 = jObjectPlay.getString("countryCode1") + " " + jObjectPlay.getString("customerPhone1");
                                String customerPhone2 = jObjectPlay.getString("countryCode2") + " " + jObjectPlay.getString("customerPhone2");

                                model.setCustomerPhone1(customerPhone1);
                                model.setCustomerPhone2(customerPhone2);

                                String customerEmail = jObjectPlay.getString("customerEmail");
                                model.setCustomerEmail(customerEmail);

                                String dealDescription = jObjectPlay.getString("dealDescription");
                                model.setDealDescription(dealDescription);

                                String website = jObjectPlay.getString("website");
                                model.setCustomerWebsite(website);

                                String customerOrganization = jObjectPlay.getString("customerOrganization");
                                model.setCustomerOrganization(customerOrganization);


                                String nextFollowup = jObjectPlay.getString("nextFollowupDate");
                                model.setNextFollowupdate(nextFollowup);

                                String followupPerson = jObjectPlay.getString("followupPerson");
                                model.setFollowupPerson(followupPerson);

                                String visitID = jObjectPlay.getString("visitID");
                                model.setVisitID(visitID);

                                // Html.fromHtml turns the notes' markup into plain text for the
                                // row.
                                String notes = Html.fromHtml(jObjectPlay.getString("notes")).toString();
                                model.setNotes(notes);

                                String dealSize = jObjectPlay.getString("dealAmount");
                                model.setDealSize(dealSize);


                                String address = jObjectPlay.getString("address");
                                model.setAddress(address);

                                String referredBy = jObjectPlay.getString("referredBy");
                                model.setReferredBy(referredBy);

								String nextFollowupDateDisplay = jObjectPlay.getString("nextFollowupDateDisplay");
								model.setFollowUpDate(nextFollowupDateDisplay);

                                String followUptype = jObjectPlay.getString("followupType");
                                model.setFollowUptype(followUptype);

                                // The server's subStatus is stored as the row's deal stage.
                                String dealStage = jObjectPlay.getString("subStatus");

                                model.setDealStage(dealStage);

                                String leadInterest = jObjectPlay.getString("leadInterest");
                                model.setLeadInterest(leadInterest);

                                String probabiltiyOfClosure = jObjectPlay.getString("probabilityPercentage");
                                model.setProbabilityOfClosure(probabiltiyOfClosure);



                                // Overdue and new-lead flags are copied as the server's strings.
                                model.setOverdueFlag(jObjectPlay.getString("overDueFlag"));
                                model.setNewLeadFlag(jObjectPlay.getString("newFlag"));

                                String daysSinceCreation = jObjectPlay.getString("daysSinceCreation");
                                model.setLeadSince(daysSinceCreation);

                                String lastActivity = jObjectPlay.getString("lastActivity");
                                model.setLastActivity(lastActivity);

                                String callStatus = jObjectPlay.getString("callStatus");
                                model.setCallStatus(callStatus);

                                // Rows with an address add one entry to each of the four map
                                // lists, keeping address, type, time and name at the same index. A
                                // type that is JSON null or the text "null" is stored as "".
                                if (!"".equalsIgnoreCase(jObjectPlay.getString("address"))) {
                                    OverdueFragmentDataSaver.getInstance().getAddressMaps().add(jObjectPlay.getString("address"));
                                    if (jObjectPlay.getString("followupType").equalsIgnoreCase("null")) {
                                        OverdueFragmentDataSaver.getInstance().getTypeMaps().add("");
                                    } else if (jObjectPlay.isNull("followupType")) {
                                        OverdueFragmentDataSaver.getInstance().getTypeMaps().add("");
                                    } else {
                                        OverdueFragmentDataSaver.getInstance().getTypeMaps().add(jObjectPlay.getString("followupType"));
                                    }

                                    // Split the string
                                    String[] splitDate = jObjectPlay.getString("nextFollowupDateDisplay").split("@");
                                    String datePart = splitDate[0]; // Date part
									String timePart = splitDate.length > 1 ? splitDate[1] : ""; // Time part

                                    OverdueFragmentDataSaver.getInstance().getTimeMaps().add(datePart + " @ " + timePart);
                                    OverdueFragmentDataSaver.getInstance().getNameMaps().add(jObjectPlay.getString("customerName"));

                                }

                                // A row is starred only when starred is "yes" in any letter case;
                                // JSON null or any other text leaves it unstarred.
                                if (!jObjectPlay.isNull("starred") && jObjectPlay.getString("starred").equalsIgnoreCase("yes")) {
                                    model.setStarStatus(true);
                                } else {
                                    model.setStarStatus(false);
                                }

                                // Missing or empty tags and products are stored as "", so the row
                                // never holds null for them.
                                if (!jObjectPlay.isNull("tags") && jObjectPlay.getString("tags").length() > 0) {
                                    model.setTags(jObjectPlay.getString("tags"));
                                } else {
                                    model.setTags("");
                                }
                                if (!jObjectPlay.isNull("products") && jObjectPlay.getString("products").length() > 0) {
                                    model.setProducts(jObjectPlay.getString("products"));
                                } else {
                                    model.setProducts("");
                                }

                                // File and estimate counts are kept as the server's strings.
                                String filesCount = jObjectPlay.getString("files");
                                model.setFileCount(filesCount);

                                String estimateCount = jObjectPlay.getString("estimates");
                                model.setEstimates(estimateCount);

                                OverdueFragmentDataSaver.getInstance().getOverdueListData().add(model);

                            }


                            // Sorting also notifies the adapter, updates the count line and clears
                            // isFetchingData, so paging waits until this point.
                            sortByPreviousOption();

                            System.out.println("DATA LOADED : " + OverdueFragmentDataSaver.getInstance().getOverdueListData().size());

                        }
                        // Tab counts in the host activity are refreshed from allInfo; the cast
                        // requires the host to be MainActivityUnqualified.
                        if (jObject.getJSONObject("allInfo") != null) {
                            ((MainActivityUnqualified) getActivity()).updateTabCounts(jObject.getJSONObject("allInfo"));
                        }
                    } else {
                        Utils.showToast(getActivity(), jObject.getString("statusMessage"));
                        endFailedLoad();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    endFailedLoad();


                }

            }, params, dialogDisplayed);


            String arr[] = {url, "GET"};

            // A pending filtered request is cancelled and the mode is set to unfiltered before
            // sending, so only this request's rows arrive and later paging stays unfiltered.
            if (apiSenderFilter != null) {
                apiSenderFilter.cancel(false);
            }

            OverdueFragmentDataSaver.getInstance().setFilteredData(false);
            apiSender.execute(arr);


        } else {


            Utils.showNonetworkDialog(getActivity());
            endFailedLoad();
        }
        // Grows the page size by 50 after every call, including offline ones that sent nothing.
        LAST_LOADED_UPTO_FOR_NORMAL += 50;

    }

    /**
     * Unfiltered reload used on resume. It sends the selected person key, if any, and empty values
     * for everything else, and on success it replaces the whole list with the returned rows
     * instead of appending. The count sent is the current static page size, which this method does
     * not grow.
     */
    public void loadContactsFromXPosition(int x) {

        if (Utils.isInternetConnected(getActivity())) {

            if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }
            noData = false;
            List<NameValuePair> params = Utils.getDefaultParams();
            // True only when the list is empty at call time, so an initial open passes true to
            // ApiSender, and a resume with rows still in the list passes false.
            boolean dialogDisplayed = (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() == 0);
            // An empty key sends an empty selectedUserName; otherwise getSelectedPersonKey is
            // called a second time to get the value.
            if ("".equalsIgnoreCase(getSelectedPersonKey())) {
                params.add(new BasicNameValuePair("selectedUserName", ""));
            } else {
                params.add(new BasicNameValuePair("selectedUserName", getSelectedPersonKey()));
            }
            params.add(new BasicNameValuePair("branchID", ""));

            params.add(new BasicNameValuePair("dealStage", ""));
            params.add(new BasicNameValuePair("minAmount", ""));

            params.add(new BasicNameValuePair("maxAmount", ""));
            params.add(new BasicNameValuePair("count", LAST_LOADED_UPTO_FOR_NORMAL + ""));
            params.add(new BasicNameValuePair("startIndex", Integer.toString(x)));
            params.add(new BasicNameValuePair("deviceToken", SessionManager.getFromSession("deviceToken")));


            // The extra filter fields are sent empty so the server applies none of them.
            params.add(new BasicNameValuePair("leadInterest", ""));
            params.add(new BasicNameValuePair("probabilityPercentageFrom", ""));
            params.add(new BasicNameValuePair("probabilityPercentageTo", ""));
            params.add(new BasicNameValuePair("expectedClosureDateFrom", ""));
            params.add(new BasicNameValuePair("expectedClosureDateTo", ""));

            String url = Config.GetMissedFollowupsForRecyclerViewUnqualified;

            apiSender = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context con, Activity act, String response) {

                    try {


                        // A refresh that started this load has its spinner stopped before the
                        // response is parsed.
                        if (OverdueFragmentDataSaver.getInstance().isFirstTime()) {

                            OverdueFragmentDataSaver.getInstance().setFirstTime(true);
                        }

                        if (isSwiping) {
                            SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
                            swipeContainer.setRefreshing(false);
                            isSwiping = false;
                        }
                        try {
                            JSONObject jObject = new JSONObject(response);
                            Log.e("~~~~MISSED~~~~RESPONSE:", jObject.toString());
                            String statusCode = jObject.getString("statusCode");
                            if (Integer.parseInt(statusCode) == 1) {

                                // On success the list and total are emptied first, so the rows
                                // below replace what was shown.
                                OverdueFragmentDataSaver.getInstance().getOverdueListData().clear();
                                OverdueFragmentDataSaver.getInstance().setTotalSizeString("");


                                // With an empty array, the filter and sort controls are hidden
                                // because the list was just cleared.
                                if (jObject.getJSONArray("missedFollowups").length() == 0) {
                                    if (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() == 0) {
                                        filter.setVisibility(View.GONE);
                                        sortBy.setVisibility(View.GONE);
                                    }
                                } else {
                                    sortBy.setVisibility(View.VISIBLE);
                                }

                                if (jObject.getJSONArray("missedFollowups") != null) {

                                    JSONArray main = jObject.getJSONArray("missedFollowups");
                                    JSONObject jObjectAll = jObject.getJSONObject("allInfo");

                                    // A total of "0" is not written, which leaves the header and
                                    // the saved total empty after the clear above.
                                    if (!jObjectAll.isNull("missedFollowups") && !jObjectAll.getString("missedFollowups").trim().equalsIgnoreCase("0")) {

                                        totalSize.setText(jObjectAll.getString("missedFollowups"));
                                        OverdueFragmentDataSaver.getInstance().setTotalSizeString(jObjectAll.getString("missedFollowups"));
                                    }

                                    if (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() != 0) {

                                        OverdueFragmentDataSaver.getInstance().getOverdueListData().remove(OverdueFragmentDataSaver.getInstance().getOverdueListData().size() - 1); //remove loading item
                                        myAdapter.notifyItemRemoved(OverdueFragmentDataSaver.getInstance().getOverdueListData().size());
                                    }

                                    // Rows are built field by field as in the paging loader:
                                    // phones as code, space and number, notes as plain text, and
                                    // star, tags and products defaulted when missing.
                                    for (int i = 0; i < main.length(); i++) {
                                        JSONObject jObjectPlay = main.getJSONObject(i);

                                        CustomerInfo model = new CustomerInfo();

                                        String customerID = jObjectPlay.getString("customerID");
                                        model.setCustomerID(customerID);

                                        String customerName = jObjectPlay.getString("customerName");
                                        model.setCustomerName(customerName);

                                        String customerPhone1 = jObjectPlay.getString("countryCode1") + " " + jObjectPlay.getString("customerPhone1");
                                        String customerPhone2 = jObjectPlay.getString("countryCode2") + " " + jObjectPlay.getString("customerPhone2");

                                        model.setCustomerPhone1(customerPhone1);
                                        model.setCustomerPhone2(customerPhone2);

                                        String customerEmail = jObjectPlay.getString("customerEmail");
                                        model.setCustomerEmail(customerEmail);

                                        String dealDescription = jObjectPlay.getString("dealDescription");
                                        model.setDealDescription(dealDescription);

                                        String website = jObjectPlay.getString("website");
                                        model.setCustomerWebsite(website);

                                        String customerOrganization = jObjectPlay.getString("customerOrganization");
                                        model.setCustomerOrganization(customerOrganization);


                                        String nextFollowup = jObjectPlay.getString("nextFollowupDate");
                                        model.setNextFollowupdate(nextFollowup);

                                        String followupPerson = jObjectPlay.getString("followupPerson");
                                        model.setFollowupPerson(followupPerson);

                                        String visitID = jObjectPlay.getString("visitID");
                                        model.setVisitID(visitID);

                                        String notes = Html.fromHtml(jObjectPlay.getString("notes")).toString();
                                        model.setNotes(notes);

                                        String dealSize = jObjectPlay.getString("dealAmount");
                                        model.setDealSize(dealSize);


                                        String address = jObjectPlay.getString("address");
                                        model.setAddress(address);

                                        String referredBy = jObjectPlay.getString("referredBy");
                                        model.setReferredBy(referredBy);

                                        String nextFollowupDateDisplay = jObjectPlay.getString("nextFollowupDateDisplay");
                                        model.setFollowUpDate(nextFollowupDateDisplay);


                                        String followUptype = jObjectPlay.getString("followupType");
                                        model.setFollowUptype(followUptype);

                                        String dealStage = jObjectPlay.getString("subStatus");

                                        model.setDealStage(dealStage);

                                        String leadInterest = jObjectPlay.getString("leadInterest");
                                        model.setLeadInterest(leadInterest);

                                        String probabiltiyOfClosure = jObjectPlay.getString("probabilityPercentage");
                                        model.setProbabilityOfClosure(probabiltiyOfClosure);

                                        model.setOverdueFlag(jObjectPlay.getString("overDueFlag"));
                                        model.setNewLeadFlag(jObjectPlay.getString("newFlag"));

                                        String daysSinceCreation = jObjectPlay.getString("daysSinceCreation");
                                        model.setLeadSince(daysSinceCreation);

                                        String lastActivity = jObjectPlay.getString("lastActivity");
                                        model.setLastActivity(lastActivity);

                                        String callStatus = jObjectPlay.getString("callStatus");
                                        model.setCallStatus(callStatus);

                                        if (!"".equalsIgnoreCase(jObjectPlay.getString("address"))) {
                                            OverdueFragmentDataSaver.getInstance().getAddressMaps().add(jObjectPlay.getString("address"));
                                            if (jObjectPlay.getString("followupType").equalsIgnoreCase("null")) {
                                                OverdueFragmentDataSaver.getInstance().getTypeMaps().add("");
                                            } else if (jObjectPlay.isNull("followupType")) {
                                                OverdueFragmentDataSaver.getInstance().getTypeMaps().add("");
                                            } else {
                                                OverdueFragmentDataSaver.getInstance().getTypeMaps().add(jObjectPlay.getString("followupType"));
                                            }

                                            // Split the string
                                            String[] splitDate = jObjectPlay.getString("nextFollowupDateDisplay").split("@");
                                            String datePart = splitDate[0]; // Date part
											String timePart = splitDate.length > 1 ? splitDate[1] : ""; // Time part

                                            OverdueFragmentDataSaver.getInstance().getTimeMaps().add(datePart + " @ " + timePart);
                                            OverdueFragmentDataSaver.getInstance().getNameMaps().add(jObjectPlay.getString("customerName"));

                                        }


                                        if (!jObjectPlay.isNull("starred") && jObjectPlay.getString("starred").equalsIgnoreCase("yes")) {
                                            model.setStarStatus(true);
                                        } else {
                                            model.setStarStatus(false);
                                        }

                                        if (!jObjectPlay.isNull("tags") && jObjectPlay.getString("tags").length() > 0) {
                                            model.setTags(jObjectPlay.getString("tags"));
                                        } else {
                                            model.setTags("");
                                        }
                                        if (!jObjectPlay.isNull("products") && jObjectPlay.getString("products").length() > 0) {
                                            model.setProducts(jObjectPlay.getString("products"));
                                        } else {
                                            model.setProducts("");
                                        }

                                        String filesCount = jObjectPlay.getString("files");
                                        model.setFileCount(filesCount);

                                        String estimateCount = jObjectPlay.getString("estimates");
                                        model.setEstimates(estimateCount);

                                        OverdueFragmentDataSaver.getInstance().getOverdueListData().add(model);

                                    }

                                    // After replacing the rows, sorting notifies the adapter,
                                    // rewrites the count and re-enables paging.
                                    sortByPreviousOption();
                                    System.out.println("DATA LOADED : " + OverdueFragmentDataSaver.getInstance().getOverdueListData().size());
                                }
                                if (jObject.getJSONObject("allInfo") != null) {
                                    ((MainActivityUnqualified) getActivity()).updateTabCounts(jObject.getJSONObject("allInfo"));
                                }
                            } else {
                                Utils.showToast(getActivity(), jObject.getString("statusMessage"));
                                endFailedLoad();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(con, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                            endFailedLoad();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, params, dialogDisplayed);


            String arr[] = {url, "GET"};

            // Any filtered request still pending is cancelled, and the mode is marked unfiltered
            // before this one runs.
            if (apiSenderFilter != null) {
                apiSenderFilter.cancel(false);
            }

            OverdueFragmentDataSaver.getInstance().setFilteredData(false);
            apiSender.execute(arr);

        } else {


            Utils.showNonetworkDialog(getActivity());
            endFailedLoad();
        }
    }

    /**
     * Appends one page of filtered rows from startIndex x using every filter choice held in the
     * saver: person and stage keys looked up from their names, branch ID, amount range, lead
     * interest, probability range and expected closure dates. Used by Apply, refresh and scroll
     * paging in filtered mode. Unlike the plain loaders, it does not add to the map lists.
     */
    public void load10ContactsFromFilterFromXPosition(int x) {
        noData = false;
        // Computed before the connectivity check, from the list size at call time; only a first
        // page shows ApiSender's dialog.
        boolean dialogDisplayed = (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() == 0);
        if (Utils.isInternetConnected(getActivity())) {

            if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }

            String url = Config.GetMissedFollowupsForRecyclerViewUnqualified;

            List<NameValuePair> params = Utils.getDefaultParams();
            if ("".equalsIgnoreCase(getSelectedPersonKey())) {
                params.add(new BasicNameValuePair("selectedUserName", ""));
            } else {
                params.add(new BasicNameValuePair("selectedUserName", getSelectedPersonKey()));
            }

            // The branch ID comes from the saver, set when a branch was picked in showBranchNames.
            params.add(new BasicNameValuePair("branchID", OverdueFragmentDataSaver.getInstance().getFinalOutletId()));


            // An empty stage key sends an empty dealStage, so no stage filter is applied.
            if ("".equalsIgnoreCase(getSelectedDealStageKey())) {
                params.add(new BasicNameValuePair("dealStage", ""));
            } else {
                params.add(new BasicNameValuePair("dealStage", getSelectedDealStageKey()));
            }
            // Amounts are sent as the integers saved from the bar or the boxes.
            params.add(new BasicNameValuePair("minAmount", OverdueFragmentDataSaver.getInstance().getFinalMinValue() + ""));

            params.add(new BasicNameValuePair("maxAmount", OverdueFragmentDataSaver.getInstance().getFinalMaxValue() + ""));
            params.add(new BasicNameValuePair("count", LAST_LOADED_UPTO_FOR_FILTER + ""));
            params.add(new BasicNameValuePair("startIndex", Integer.toString(x)));

            // Lead interest, probability range and closure dates are passed as held in the saver.
            params.add(new BasicNameValuePair("leadInterest", OverdueFragmentDataSaver.getInstance().getLeadInterest()));

            params.add(new BasicNameValuePair("probabilityPercentageFrom", OverdueFragmentDataSaver.getInstance().getProbabilityPercentageFrom()));
            params.add(new BasicNameValuePair("probabilityPercentageTo", OverdueFragmentDataSaver.getInstance().getProbabilityPercentageTo()));
            params.add(new BasicNameValuePair("expectedClosureDateFrom", OverdueFragmentDataSaver.getInstance().getExpectedClosureDateFrom()));
            params.add(new BasicNameValuePair("expectedClosureDateTo", OverdueFragmentDataSaver.getInstance().getExpectedClosureDateTo()));


            apiSenderFilter = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context con, Activity act, String response) {

                    try {


                        if (OverdueFragmentDataSaver.getInstance().isFirstTime()) {

                            OverdueFragmentDataSaver.getInstance().setFirstTime(true);
                        }

                        if (isSwiping) {
                            SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
                            swipeContainer.setRefreshing(false);
                            isSwiping = false;
                        }

                        JSONObject jObject = null;
                        jObject = new JSONObject(response);
                        String statusCode = jObject.getString("statusCode");


                        if (Integer.parseInt(statusCode) == 1) {

                            if (!jObject.isNull("result")) {
                                // Completion is decided by the server's result count compared with
                                // LEAD_COUNT_REQUEST rather than by an empty page. A null result
                                // ends paging and, with an empty list, counts as no data.
                                if (Integer.parseInt(jObject.getString("result")) < LEAD_COUNT_REQUEST) {
                                    isCompleteLoading = true;
                                } else {
                                    isCompleteLoading = false;
                                }
                            } else {
                                isCompleteLoading = true;
                                if (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() == 0) {
                                    noData = true;
                                }
                            }


                            if (jObject.getJSONArray("missedFollowups") != null) {

                                JSONArray main = jObject.getJSONArray("missedFollowups");
                                JSONObject jObjectAll = jObject.getJSONObject("allInfo");

                                // The total is written only when it is not "0", so an empty
                                // filtered result keeps the previous header text.
                                if (!jObjectAll.isNull("missedFollowups") && !jObjectAll.getString("missedFollowups").trim().equalsIgnoreCase("0")) {

                                    totalSize.setText(jObjectAll.getString("missedFollowups"));
                                    OverdueFragmentDataSaver.getInstance().setTotalSizeString(jObjectAll.getString("missedFollowups"));
                                }

                                // The loading row from scroll paging is removed before new rows
                                // are appended.
                                if (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() != 0) {

                                    if (OverdueFragmentDataSaver.getInstance().getOverdueListData().get(OverdueFragmentDataSaver.getInstance().getOverdueListData().size() - 1) == null) {
                                        OverdueFragmentDataSaver.getInstance().getOverdueListData().remove(OverdueFragmentDataSaver.getInstance().getOverdueListData().size() - 1); //remove loading item
                                        myAdapter.notifyItemRemoved(OverdueFragmentDataSaver.getInstance().getOverdueListData().size());
                                    }


                                }

                                // Rows are built as in the unfiltered loaders, except that no
                                // map-list entries are added.
                                for (int i = 0; i < main.length(); i++) {
                                    JSONObject jObjectPlay = main.getJSONObject(i);

                                    CustomerInfo model = new CustomerInfo();

                                    String customerID = jObjectPlay.getString("customerID");
                                    model.setCustomerID(customerID);

                                    String customerName = jObjectPlay.getString("customerName");
                                    model.setCustomerName(customerName);

                                    String customerPhone1 = jObjectPlay.getString("countryCode1") + " " + jObjectPlay.getString("customerPhone1");
                                    String customerPhone2 = jObjectPlay.getString("countryCode2") + " " + jObjectPlay.getString("customerPhone2");

                                    model.setCustomerPhone1(customerPhone1);
                                    model.setCustomerPhone2(customerPhone2);

                                    String customerEmail = jObjectPlay.getString("customerEmail");
                                    model.setCustomerEmail(customerEmail);

                                    String dealDescription = jObjectPlay.getString("dealDescription");
                                    model.setDealDescription(dealDescription);

                                    String website = jObjectPlay.getString("website");
                                    model.setCustomerWebsite(website);

                                    String customerOrganization = jObjectPlay.getString("customerOrganization");
                                    model.setCustomerOrganization(customerOrganization);


                                    String nextFollowupDateDisplay = jObjectPlay.getString("nextFollowupDateDisplay");
                                    model.setFollowUpDate(nextFollowupDateDisplay);

                                    String nextFollowup = jObjectPlay.getString("nextFollowupDate");
                                    model.setNextFollowupdate(nextFollowup);

                                    String followupPerson = jObjectPlay.getString("followupPerson");
                                    model.setFollowupPerson(followupPerson);

                                    String visitID = jObjectPlay.getString("visitID");
                                    model.setVisitID(visitID);

                                    String notes = Html.fromHtml(jObjectPlay.getString("notes")).toString();
                                    model.setNotes(notes);

                                    String dealSize = jObjectPlay.getString("dealAmount");
                                    model.setDealSize(dealSize);


                                    String address = jObjectPlay.getString("address");
                                    model.setAddress(address);

                                    String referredBy = jObjectPlay.getString("referredBy");
                                    model.setReferredBy(referredBy);

                                    String followUptype = jObjectPlay.getString("followupType");
                                    model.setFollowUptype(followUptype);

                                    String dealStage = jObjectPlay.getString("subStatus");

                                    model.setDealStage(dealStage);

                                    String leadInterest = jObjectPlay.getString("leadInterest");
                                    model.setLeadInterest(leadInterest);

                                    String probabiltiyOfClosure = jObjectPlay.getString("probabilityPercentage");
                                    model.setProbabilityOfClosure(probabiltiyOfClosure);

                                    model.setOverdueFlag(jObjectPlay.getString("overDueFlag"));
                                    model.setNewLeadFlag(jObjectPlay.getString("newFlag"));

                                    String daysSinceCreation = jObjectPlay.getString("daysSinceCreation");
                                    model.setLeadSince(daysSinceCreation);

                                    String lastActivity = jObjectPlay.getString("lastActivity");
                                    model.setLastActivity(lastActivity);

                                    String callStatus = jObjectPlay.getString("callStatus");
                                    model.setCallStatus(callStatus);

                                    if (!jObjectPlay.isNull("starred") && jObjectPlay.getString("starred").equalsIgnoreCase("yes")) {
                                        model.setStarStatus(true);
                                    } else {
                                        model.setStarStatus(false);
                                    }

                                    if (!jObjectPlay.isNull("tags") && jObjectPlay.getString("tags").length() > 0) {
                                        model.setTags(jObjectPlay.getString("tags"));
                                    } else {
                                        model.setTags("");
                                    }
                                    if (!jObjectPlay.isNull("products") && jObjectPlay.getString("products").length() > 0) {
                                        model.setProducts(jObjectPlay.getString("products"));
                                    } else {
                                        model.setProducts("");
                                    }

                                    String filesCount = jObjectPlay.getString("files");
                                    model.setFileCount(filesCount);

                                    String estimateCount = jObjectPlay.getString("estimates");
                                    model.setEstimates(estimateCount);

                                    OverdueFragmentDataSaver.getInstance().getOverdueListData().add(model);

                                }

                                sortByPreviousOption();
                                System.out.println("DATA LOADED : " + OverdueFragmentDataSaver.getInstance().getOverdueListData().size());

                            }
                            if (jObject.getJSONObject("allInfo") != null) {
                                ((MainActivityUnqualified) getActivity()).updateTabCounts(jObject.getJSONObject("allInfo"));
                            }
                        } else {
                            Utils.showToast(getActivity(), jObject.getString("statusMessage"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }, params, dialogDisplayed);


            String arr[] = {url, "GET"};

            // Cancels a pending plain request and marks the mode as filtered before sending, so
            // later paging and refreshes reuse the filter.
            if (apiSender != null) {
                apiSender.cancel(false);
            }


            OverdueFragmentDataSaver.getInstance().setFilteredData(true);
            apiSenderFilter.execute(arr);

        } else {


            Utils.showNonetworkDialog(getActivity());
        }

        // Grows the filtered page size by 25 after each call, whether or not the device was
        // online.
        LAST_LOADED_UPTO_FOR_FILTER += 25;

    }

    /**
     * Filtered reload used on resume. It sends the person, branch, stage and amount filters but
     * not lead interest, probability or closure dates, and on success it replaces the list with
     * the returned rows.
     */
    public void loadContactsFromFilterFromXPosition(int x) {
        noData = false;
        boolean dialogDisplayed = (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() == 0);
        if (Utils.isInternetConnected(getActivity())) {

            if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }

            String url = Config.GetMissedFollowupsForRecyclerViewUnqualified;

            List<NameValuePair> params = Utils.getDefaultParams();
            if ("".equalsIgnoreCase(getSelectedPersonKey())) {
                params.add(new BasicNameValuePair("selectedUserName", ""));
            } else {
                params.add(new BasicNameValuePair("selectedUserName", getSelectedPersonKey()));
            }

            params.add(new BasicNameValuePair("branchID", OverdueFragmentDataSaver.getInstance().getFinalOutletId()));


            if ("".equalsIgnoreCase(getSelectedDealStageKey())) {
                params.add(new BasicNameValuePair("dealStage", ""));
            } else {
                params.add(new BasicNameValuePair("dealStage", getSelectedDealStageKey()));
            }
            params.add(new BasicNameValuePair("minAmount", OverdueFragmentDataSaver.getInstance().getFinalMinValue() + ""));

            params.add(new BasicNameValuePair("maxAmount", OverdueFragmentDataSaver.getInstance().getFinalMaxValue() + ""));
            // count uses the filtered page size as it stands; this method does not grow it.
            params.add(new BasicNameValuePair("count", LAST_LOADED_UPTO_FOR_FILTER + ""));
            params.add(new BasicNameValuePair("startIndex", Integer.toString(x)));

            Log.e("filter Overdue param", "filter Overdue param " + params);

            apiSenderFilter = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context con, Activity act, String response) {

                    try {


                        if (OverdueFragmentDataSaver.getInstance().isFirstTime()) {

                            OverdueFragmentDataSaver.getInstance().setFirstTime(true);
                        }

                        if (isSwiping) {
                            SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
                            swipeContainer.setRefreshing(false);
                            isSwiping = false;
                        }

                        JSONObject jObject = null;
                        jObject = new JSONObject(response);
                        String statusCode = jObject.getString("statusCode");


                        if (Integer.parseInt(statusCode) == 1) {

                            // Success clears the list and total first, so the rows below replace
                            // the old ones.
                            OverdueFragmentDataSaver.getInstance().getOverdueListData().clear();
                            OverdueFragmentDataSaver.getInstance().setTotalSizeString("");

                            // The result count decides completion here too; a null result marks no
                            // data, since the list was just cleared.
                            if (!jObject.isNull("result")) {
                                if (Integer.parseInt(jObject.getString("result")) < LEAD_COUNT_REQUEST) {
                                    isCompleteLoading = true;
                                } else {
                                    isCompleteLoading = false;
                                }
                            } else {
                                isCompleteLoading = true;
                                if (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() == 0) {
                                    noData = true;
                                }
                            }


                            if (jObject.getJSONArray("missedFollowups") != null) {

                                JSONArray main = jObject.getJSONArray("missedFollowups");
                                JSONObject jObjectAll = jObject.getJSONObject("allInfo");

                                // A total of "0" is skipped, so after the clear above the header
                                // and saved total stay empty for an empty result.
                                if (!jObjectAll.isNull("missedFollowups") && !jObjectAll.getString("missedFollowups").trim().equalsIgnoreCase("0")) {

                                    totalSize.setText(jObjectAll.getString("missedFollowups"));
                                    OverdueFragmentDataSaver.getInstance().setTotalSizeString(jObjectAll.getString("missedFollowups"));
                                }

                                if (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() != 0) {

                                    if (OverdueFragmentDataSaver.getInstance().getOverdueListData().get(OverdueFragmentDataSaver.getInstance().getOverdueListData().size() - 1) == null) {
                                        OverdueFragmentDataSaver.getInstance().getOverdueListData().remove(OverdueFragmentDataSaver.getInstance().getOverdueListData().size() - 1); //remove loading item
                                        myAdapter.notifyItemRemoved(OverdueFragmentDataSaver.getInstance().getOverdueListData().size());
                                    }
                                }

                                for (int i = 0; i < main.length(); i++) {
                                    JSONObject jObjectPlay = main.getJSONObject(i);

                                    CustomerInfo model = new CustomerInfo();

                                    String customerID = jObjectPlay.getString("customerID");
                                    model.setCustomerID(customerID);

                                    String customerName = jObjectPlay.getString("customerName");
                                    model.setCustomerName(customerName);

                                    String customerPhone1 = jObjectPlay.getString("countryCode1") + " " + jObjectPlay.getString("customerPhone1");
                                    String customerPhone2 = jObjectPlay.getString("countryCode2") + " " + jObjectPlay.getString("customerPhone2");

                                    model.setCustomerPhone1(customerPhone1);
                                    model.setCustomerPhone2(customerPhone2);

                                    String customerEmail = jObjectPlay.getString("customerEmail");
                                    model.setCustomerEmail(customerEmail);

                                    String dealDescription = jObjectPlay.getString("dealDescription");
                                    model.setDealDescription(dealDescription);

                                    String website = jObjectPlay.getString("website");
                                    model.setCustomerWebsite(website);

                                    String customerOrganization = jObjectPlay.getString("customerOrganization");
                                    model.setCustomerOrganization(customerOrganization);


                                    String nextFollowupDateDisplay = jObjectPlay.getString("nextFollowupDateDisplay");
                                    model.setFollowUpDate(nextFollowupDateDisplay);

                                    String nextFollowup = jObjectPlay.getString("nextFollowupDate");
                                    model.setNextFollowupdate(nextFollowup);

                                    String followupPerson = jObjectPlay.getString("followupPerson");
                                    model.setFollowupPerson(followupPerson);

                                    String visitID = jObjectPlay.getString("visitID");
                                    model.setVisitID(visitID);

                                    String notes = Html.fromHtml(jObjectPlay.getString("notes")).toString();
                                    model.setNotes(notes);

                                    String dealSize = jObjectPlay.getString("dealAmount");
                                    model.setDealSize(dealSize);


                                    String address = jObjectPlay.getString("address");
                                    model.setAddress(address);

                                    String referredBy = jObjectPlay.getString("referredBy");
                                    model.setReferredBy(referredBy);

                                    String followUptype = jObjectPlay.getString("followupType");
                                    model.setFollowUptype(followUptype);

                                    String dealStage = jObjectPlay.getString("subStatus");

                                    model.setDealStage(dealStage);

                                    String leadInterest = jObjectPlay.getString("leadInterest");
                                    model.setLeadInterest(leadInterest);

                                    String probabiltiyOfClosure = jObjectPlay.getString("probabilityPercentage");
                                    model.setProbabilityOfClosure(probabiltiyOfClosure);

                                    model.setOverdueFlag(jObjectPlay.getString("overDueFlag"));
                                    model.setNewLeadFlag(jObjectPlay.getString("newFlag"));

                                    String daysSinceCreation = jObjectPlay.getString("daysSinceCreation");
                                    model.setLeadSince(daysSinceCreation);

                                    String lastActivity = jObjectPlay.getString("lastActivity");
                                    model.setLastActivity(lastActivity);

                                    String callStatus = jObjectPlay.getString("callStatus");
                                    model.setCallStatus(callStatus);

                                    if (!jObjectPlay.isNull("starred") && jObjectPlay.getString("starred").equalsIgnoreCase("yes")) {
                                        model.setStarStatus(true);
                                    } else {
                                        model.setStarStatus(false);
                                    }

                                    if (!jObjectPlay.isNull("tags") && jObjectPlay.getString("tags").length() > 0) {
                                        model.setTags(jObjectPlay.getString("tags"));
                                    } else {
                                        model.setTags("");
                                    }
                                    if (!jObjectPlay.isNull("products") && jObjectPlay.getString("products").length() > 0) {
                                        model.setProducts(jObjectPlay.getString("products"));
                                    } else {
                                        model.setProducts("");
                                    }

                                    String filesCount = jObjectPlay.getString("files");
                                    model.setFileCount(filesCount);

                                    String estimateCount = jObjectPlay.getString("estimates");
                                    model.setEstimates(estimateCount);

                                    OverdueFragmentDataSaver.getInstance().getOverdueListData().add(model);

                                }

                                sortByPreviousOption();
                                System.out.println("DATA LOADED : " + OverdueFragmentDataSaver.getInstance().getOverdueListData().size());

                            }
                            if (jObject.getJSONObject("allInfo") != null) {
                                ((MainActivityUnqualified) getActivity()).updateTabCounts(jObject.getJSONObject("allInfo"));
                            }
                        } else {
                            Utils.showToast(getActivity(), jObject.getString("statusMessage"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }, params, dialogDisplayed);


            String arr[] = {url, "GET"};

            // A pending plain request is cancelled, and the filtered flag is set before sending.
            if (apiSender != null) {
                apiSender.cancel(false);
            }


            OverdueFragmentDataSaver.getInstance().setFilteredData(true);
            apiSenderFilter.execute(arr);

        } else {


            Utils.showNonetworkDialog(getActivity());
        }


    }

    /**
     * Opens the shared sort dialog over the saver's list, with the MissedSortIndex session key for
     * the choice. The callback does not replace the list; it only notifies the adapter.
     */
    @Override
    public void onClick(final View v) {


        if (v.getId() == R.id.sortBy) {
            Utils.getInstance().showSortDialog(getActivity(), null, new UtilsCallback() {
                @Override
                public void sortCallback(ArrayList<CustomerInfo> arr) {

                    myAdapter.notifyDataSetChanged();
                    System.out.println("Data sorted...!");
                }
            }, OverdueFragmentDataSaver.getInstance().getOverdueListData(), Config.MissedSortIndex);
        }


    }

    /**
     * isFetchingData blocks scroll paging while a page is in flight, and sortByPreviousOption
     * clears it, or endFailedLoad when an unfiltered load fails or finds no network. isSwiping marks
     * a load started by pull-to-refresh.
     */
    private boolean isFetchingData = false;
    private boolean isSwiping = false;

    /**
     * Reapplies the sort type saved under MissedSortIndex to the saver's list, then finishes every
     * load in the callback: it re-enables paging, refreshes the adapter and count, and handles end
     * of data. A missing session value means type -1.
     */
    public void sortByPreviousOption() {

        int sortType_ = -1;
        if (SessionManager.getFromSession(Config.MissedSortIndex) != null) {
            sortType_ = Integer.parseInt(SessionManager.getFromSession(Config.MissedSortIndex));
        }
        Utils.getInstance().sortCustomerListByCategory(getActivity(), new UtilsCallback() {
            @Override
            public void sortCallback(ArrayList<CustomerInfo> arr) {
                isFetchingData = false;
                myAdapter.notifyDataSetChanged();
                myAdapter.setLoaded();
                // The count line is left as it is when the list is empty.
                if (OverdueFragmentDataSaver.getInstance().getOverdueListData().size() != 0) {


                    currentLeadCount.setText("Showing " + OverdueFragmentDataSaver.getInstance().getOverdueListData().size() + " of " + OverdueFragmentDataSaver.getInstance().getTotalSizeString());

                }
                // At end of data the saver is marked fully loaded so paging stops. noData then
                // decides between hiding the list with "No Records Found !!" and showing a plain
                // "Loading Completed.." toast.
                if (isCompleteLoading) {
                    OverdueFragmentDataSaver.getInstance().setAllDataLoaded(true);
                    if (!noData) {
                        Toast.makeText(getActivity().getApplicationContext(), "Loading Completed..", Toast.LENGTH_SHORT).show();
                    } else {
                        allContactsRecyclerView.setVisibility(View.GONE);
                        Toast.makeText(getActivity().getApplicationContext(), "No Records Found !!", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }, OverdueFragmentDataSaver.getInstance().getOverdueListData(), sortType_);


    }

    /**
     * Ends a load that failed or found no network: drops a trailing null loading row, if any, and
     * clears isFetchingData so scroll paging can run again.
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

    /**
     * The shared list outlives this fragment, so a trailing null loading row is removed here
     * instead of being left for the next instance. Both pending requests are cancelled as well.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        int size = OverdueFragmentDataSaver.getInstance().getOverdueListData().size();
        if (size != 0) {

            if (OverdueFragmentDataSaver.getInstance().getOverdueListData().get(size - 1) == null) {
                OverdueFragmentDataSaver.getInstance().getOverdueListData().remove(size - 1);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Template result: the JSON in TEMPLATE_OBJECT is read as the model for the type saved by
        // chooseTemplate and applied to the saved row. For "text" it is passed on to
        // MessageActivity with the row serialized by Gson. A null type does nothing.
        if (requestCode == FETCH_EMAIL_TEMPLATE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String templateModel = data.getStringExtra("TEMPLATE_OBJECT");
                Gson gson = new Gson();
                if (type != null)
                    switch (type) {
                        case "whatsapp":
                            WhatsappTemplateModel whatsappTemplateModel = gson.fromJson(templateModel, WhatsappTemplateModel.class);
                            myAdapter.sendTextWithTemplate(whatsappTemplateModel, selectedRow);
                            break;
                        case "email":
                            EmailTemplateModel emailTemplateModel = gson.fromJson(templateModel, EmailTemplateModel.class);
                            myAdapter.sendEmailWithTemplate(emailTemplateModel, selectedRow);
                            break;
                        case "text":
                            Intent myIntent = new Intent(getActivity().getApplicationContext(), MessageActivity.class);
                            Bundle extras = new Bundle();
                            Gson gson1 = new Gson();
                            String customerInfos = gson1.toJson(selectedRow);
                            extras.putString("customerInfo", customerInfos);
                            extras.putString("TEMPLATE_OBJECT", templateModel);
                            myIntent.putExtras(extras);
                            startActivity(myIntent);
                            break;
                    }

            }
        } else if (requestCode == REQUEST_CODE_CALL_LOG_ACTIVITY) {
            // Call-log result: the returned name, number and country code open CreateLead with
            // those values.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String customerName = data.getStringExtra("customerName");
                    String customerNumber = data.getStringExtra("customerNumber");
                    String countryCode = data.getStringExtra("countryCode1");

                    openCreateLead(customerName, customerNumber, countryCode);
                }
            }
        } else if (requestCode == PICKFILE_RESULT_CODE) {
            // File result: the content URI is resolved to a file path, wrapped in a URI from the
            // app's FileProvider and sent by email or WhatsApp according to the saved type; any
            // other type does nothing.
            if (resultCode == Activity.RESULT_OK) {
                fileUri = data.getData();
                filePath = FilePath.getPath(SessionManager.context, fileUri);
                File sourceFile = new File(filePath);
                Uri shareUri = FileProvider.getUriForFile(SessionManager.context, "co.melderix.fileprovider", sourceFile);
                if (type != null)
                    switch (type) {
                        case "email":
                            myAdapter.sendEmailWithAttachment(shareUri, selectedRow);
                            break;
                        case "whatsapp":
                            myAdapter.sendWhatsappWithMedia(shareUri, selectedRow);
                            break;
                        default:
                            break;
                    }
            }
        }
    }

    /**
     * Replaces this screen with CreateLead, passing the name, number and country code as
     * arguments, and adds the change to the back stack so Back returns here.
     */
    private void openCreateLead(String customerName, String customerNumber, String countryCode) {
        android.app.FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = new CreateLead();
        Bundle args = new Bundle();
        args.putString("customerName", customerName);
        args.putString("customerNumber", customerNumber);
        args.putString("countryCode1", countryCode);
        fragment.setArguments(args);
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    /**
     * Kind of share last started, "text", "email" or "whatsapp"; read by onActivityResult to
     * decide what to do with the result.
     */
    private String type;

    /**
     * Saves the row and type before opening TemplateListActivity, because the chosen template
     * comes back later in onActivityResult under FETCH_EMAIL_TEMPLATE_REQUEST_CODE. The type maps
     * to a TEMPLATE_TYPE extra, and an unknown or null type sends none.
     */
    public void chooseTemplate(CustomerInfo selectedRow, String type) {
        this.selectedRow = selectedRow;
        this.type = type;
        Intent intent = new Intent(getActivity().getApplicationContext(), TemplateListActivity.class);
        if (type != null) {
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
        }

        // Marks the launch as coming from another page and passes the row's customer ID.
        intent.putExtra("isCalledFromOtherPage", true);
        intent.putExtra("customerID", selectedRow.getCustomerID());
        startActivityForResult(intent, FETCH_EMAIL_TEMPLATE_REQUEST_CODE);
    }

    /**
     * Request code used for every template pick, not only email.
     */
    private static final int FETCH_EMAIL_TEMPLATE_REQUEST_CODE = 232;

    /**
     * Opens a file chooser for any file type to attach to an email or WhatsApp message. Below API
     * 23 it returns at once. Without storage permission it only requests it under
     * REQUEST_READ_EXTERNAL_STORAGE, so the user must start again after granting. Row and type are
     * saved only when the picker opens.
     */
    public void chooseFileToShare(CustomerInfo selectedRow, String type) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        } else {
            if (SessionManager.context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
            } else {
                this.selectedRow = selectedRow;
                this.type = type;
                if (type != null) {
                    switch (type) {
                        case "email":
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("*/*");
                            startActivityForResult(Intent.createChooser(intent, "Choose a file"), PICKFILE_RESULT_CODE);
                            break;
                        case "whatsapp":
                            Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
                            intent1.setType("*/*");
                            // For WhatsApp, the name, country code and phone ride along as extras
                            // on the GET_CONTENT intent.
                            intent1.putExtra("customerName", selectedRow.getCustomerName());
                            intent1.putExtra("countryCode", selectedRow.getCountryCode1());
                            intent1.putExtra("customerPhone", selectedRow.getCustomerPhone1());
                            startActivityForResult(Intent.createChooser(intent1, "Choose a file"), PICKFILE_RESULT_CODE);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Request codes for the file picker result and for the storage permission request.
     */
    public static final int PICKFILE_RESULT_CODE = 1;
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 125;

    /**
     * Handles three permission requests. Code 123 opens ImportContactActivity when granted, while
     * 10001 for calls and REQUEST_READ_EXTERNAL_STORAGE only show a toast when denied, and the
     * action that asked is not retried. The toasts are shown with Toast.LENGTH_LONG.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0)
            return;

        if (requestCode == 123) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) { // Permission denied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Toast.makeText(getContext(), "Please enable permission to import contacts.", Toast.LENGTH_LONG).show();
                }
            } else {
                startActivity(new Intent(SessionManager.context, ImportContactActivity.class));
            }
        }

        if (requestCode == 10001) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) { // Permission denied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Toast.makeText(getContext(), "Please enable Phone Permissions to Call leads", Toast.LENGTH_LONG).show();
                }
            }
        }

        if (requestCode == REQUEST_READ_EXTERNAL_STORAGE) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) { // Permission denied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Toast.makeText(getContext(), "Please enable permission to access Phone storage.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
