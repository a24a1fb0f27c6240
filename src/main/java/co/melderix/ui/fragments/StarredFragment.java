/*
 * Shows the starred leads in a paged RecyclerView, fetched from the starred-customers endpoint
 * either unfiltered or with a filter built in a dialog. The row list, totals, filter choices and
 * flags are kept in the StarredFragmentDataSaver instance, so they outlast this view, and the
 * adapter is built on that same list. When the adapter reaches the end it calls onLoadMore, which
 * appends a null placeholder row and then starts a paged loader. Each loader's response removes
 * the placeholder, appends the parsed CustomerInfo rows and calls sortByPreviousOption, whose
 * callback clears isFetchingData and marks the adapter loaded. Swipe refresh, onResume, the
 * snackbar reset and the filter button all restart from index 0.
 */
package co.melderix.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.melderix.R;
import co.melderix.adapters.MyAdapter;
import co.melderix.interpace.ILoadMore;
import co.melderix.models.CustomerInfo;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.activities.MapsActivity;
import co.melderix.ui.fragments.Task.MyTasks;
import co.melderix.ui.fragments.Task.TaskCreate;
import co.melderix.utils.Config;
import co.melderix.utils.DataSaverHelper.PipelineFragmentDataSaver;
import co.melderix.utils.DataSaverHelper.StarredFragmentDataSaver;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;
import co.melderix.utils.UtilsCallback;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the starred tab; it is also the click listener for the sort control, handled in
 * onClick.
 */
public class StarredFragment extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout, kept so that response callbacks and dialogs can look up the
     * swipe container again after onCreateView has returned.
     */
    View view;
    RecyclerView allContactsRecyclerView;
    MyAdapter myAdapter;
    /**
     * Holds the last "followupPersons" array received; the person lookups themselves use the name
     * and key lists in the data saver.
     */
    JSONArray personsList;
    TextView totalSize = null;
    TextView noDataFound = null;

    /**
     * Minimum deal amount as text, taken from the "minimum" field of the first minMaxDealAmount
     * entry; getFilterDialog parses it and treats anything that is not all digits as 0.
     */
    String minimumValueGot = "";
    /**
     * Maximum deal amount as text, filled the same way as the minimum and parsed in
     * getFilterDialog.
     */
    String maximumValueGot = "";
    /**
     * Text fields of the current filter dialog, replaced each time getFilterDialog runs. They stay
     * null until the first dialog is built, and getSelectedPersonKey and getSelectedDealStageKey
     * branch on that.
     */
    EditText branchName, userName, dealStage;
    /**
     * Filter and sort controls; the unfiltered loaders hide both when a response and the list are
     * both empty.
     */
    RelativeLayout filter, sortBy;
    SessionManager session;
    /**
     * "subStages" array from the last filter-data or deal-stage response; showDealStages builds
     * its picker entries from it.
     */
    private JSONArray dealStageResults;
    /**
     * "outlets" array from the last response that carried one; showBranchNames lists its
     * "outletName" values and reads "outletID" from the same index.
     */
    private JSONArray outletResults;
    /**
     * Outlet ID of the branch last picked in showBranchNames.
     */
    String branchID;
    private JSONArray minMaxDealAmount;
    /**
     * privilegeID read from the stored userInfo JSON in loadFilterData; the filter button writes
     * it to the log.
     */
    String finalPriviledgeID;
    Button sort;
    /**
     * Static, so it keeps growing across fragment instances. It is sent as the "count" parameter
     * by both filtered loaders, and each paged filtered call adds 50 after sending: the first call
     * sends 50, the next 100, then 150.
     */
    private static int LAST_LOADED_UPTO_FOR_FILTER = 50;
    /**
     * Same scheme for the unfiltered loaders: load10ContactsFromXPosition adds 50 after each call,
     * while loadContactsFromXPosition sends the current value without changing it.
     */
    private static int LAST_LOADED_UPTO_FOR_NORMAL = 50;
    /**
     * Threshold for the "result" field: a value below 50 means the server has no further page, so
     * isCompleteLoading is set.
     */
    private int LEAD_COUNT_REQUEST = 50;
    /**
     * Set by every successful response and read in sortByPreviousOption's callback, which then
     * marks all data loaded so onLoadMore stops asking for pages.
     */
    boolean isCompleteLoading = false;
    /**
     * Set when a response has no "result" and the list is empty. sortByPreviousOption then hides
     * the list and shows "No Result Found" instead of the completion toast.
     */
    private boolean noData = false;
    /**
     * Latest unfiltered request. The filtered loaders cancel it, and onDestroy cancels it.
     */
    private ApiSender apiSender;
    /**
     * Set when the user confirms a swipe refresh, so that the next response stops the refresh
     * spinner and clears the flag.
     */
    private boolean isSwiping = false;
    /**
     * While true, onLoadMore will not add another page request. It is cleared in
     * sortByPreviousOption, or in endFailedLoad when a page load fails.
     */
    private boolean isFetchingData = false;
    /**
     * Latest filtered request. Both unfiltered loaders cancel it before they send, and onDestroy
     * cancels it.
     */
    private ApiSender apiSenderFilter;
    /**
     * Shows "Showing N of T", where N is the list size and T is the stored total string.
     */
    private TextView currentLeadCount;

    /**
     * Builds the view from the shared state: it binds the adapter to the stored list and restores
     * the totals, then wires the snackbar reset, paging, swipe refresh, the filter and sort
     * controls and the options menu. Each time the view is created, the saved sort index is set
     * back to "-1".
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_starred, container, false);
        totalSize = (TextView) view.findViewById(R.id.totalSize);
        noDataFound = (TextView) view.findViewById(R.id.no_data_found);
        allContactsRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        allContactsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is given the data saver's own list, so every add, remove or clear on that
        // list changes what the adapter shows and must be followed by a notify call.
        myAdapter = new MyAdapter(getActivity(), StarredFragmentDataSaver.getInstance().getStarredData(), 2, this, allContactsRecyclerView);
        allContactsRecyclerView.setAdapter(myAdapter);
        sort = (Button) view.findViewById(R.id.sort);
        currentLeadCount = (TextView) view.findViewById(R.id.currentLeadCount);
        // A stored total of "0" is shown as a blank label rather than a zero.
        if (StarredFragmentDataSaver.getInstance().getTotalStarredLeadsString().equalsIgnoreCase("0")) {
            totalSize.setText("");
        } else
            totalSize.setText(StarredFragmentDataSaver.getInstance().getTotalStarredLeadsString());
        // With 20 rows stored and a total of "57", this shows "Showing 20 of 57"; before any load
        // it shows "Showing 0 of " followed by whatever total string is stored.
        currentLeadCount.setText("Showing " + StarredFragmentDataSaver.getInstance().getStarredData().size() + " of " + StarredFragmentDataSaver.getInstance().getTotalStarredLeadsString());
        allContactsRecyclerView.setAdapter(myAdapter);
        myAdapter.notifyDataSetChanged();

        // If the saved state is still filtered, a snackbar is posted 200 ms later offering to
        // reset the filter.
        if (StarredFragmentDataSaver.getInstance().isFilteredData())
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // The snackbar is anchored on the root of the recycler view's hierarchy.
                    final Snackbar snackbar = Snackbar.make(view.findViewById(R.id.recycler_view).getRootView(), "Filter Applied. Click to reset", Snackbar.LENGTH_LONG);
                    snackbar.setAction("Reset", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reset clears the rows, the total, the all-loaded flag and the
                            // filter, then reloads the unfiltered list from index 0.
                            allContactsRecyclerView.setVisibility(View.VISIBLE);
                            totalSize.setText("");
                            currentLeadCount.setText("");
                            StarredFragmentDataSaver.getInstance().getStarredData().clear();
                            StarredFragmentDataSaver.getInstance().setTotalStarredLeadsString("");
                            StarredFragmentDataSaver.getInstance().setAllDataLoaded(false);
                            StarredFragmentDataSaver.getInstance().resetFilter();
                            allContactsRecyclerView.setAdapter(myAdapter);
                            myAdapter.notifyDataSetChanged();
                            // Set before the load so that onLoadMore, which the cleared list may
                            // trigger, does not queue a second page while this one is pending.
                            isFetchingData = true;
                            load10ContactsFromXPosition(0);
                            snackbar.dismiss();
                        }
                    });
                    snackbar.show();
                }
            }, 200);

        // Paging hook. It does nothing once all data is loaded or while a load is pending.
        myAdapter.setLoadMore(new ILoadMore() {
            @Override
            public void onLoadMore() {
                if (!StarredFragmentDataSaver.getInstance().isAllDataLoaded() && !isFetchingData) {
                    allContactsRecyclerView.setVisibility(View.VISIBLE);
                    // A null entry acts as the loading placeholder row. Every loader,
                    // endFailedLoad and onDestroy remove a trailing null before doing anything
                    // else with the list.
                    StarredFragmentDataSaver.getInstance().getStarredData().add(null);
                    myAdapter.notifyItemInserted(StarredFragmentDataSaver.getInstance().getStarredData().size() - 1);
                    // The stored filtered flag picks which paged loader continues the list, so
                    // paging keeps whatever filter the last request used.
                    if (StarredFragmentDataSaver.getInstance().isFilteredData()) {
                        // After 200 ms the flag is checked again before loading. The start index
                        // is the list size, which still counts the placeholder: with 50 rows plus
                        // the null, startIndex is 51.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (!isFetchingData)
                                    load10ContactsFromFilterFromXPosition(StarredFragmentDataSaver.getInstance().getStarredData().size());
                            }
                        }, 200);
                    } else {
                        // Unfiltered counterpart with the same 200 ms delay and the same start
                        // index taken from the list size.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (!isFetchingData)
                                    load10ContactsFromXPosition(StarredFragmentDataSaver.getInstance().getStarredData().size());
                            }
                        }, 200);
                    }
                }
            }
        });
        // The swipe container is set up here; its refresh asks for confirmation before discarding
        // the list.
        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Swiping only opens the dialog. The list is cleared only when the user answers Yes.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setTitle(Config.AppName);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage("Are you sure you want to refersh?");
                        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Yes clears the rows, the total and the all-loaded flag but keeps
                                // the filter, then reloads from 0 on the path matching the stored
                                // filtered flag.
                                isSwiping = true;
                                allContactsRecyclerView.setVisibility(View.VISIBLE);
                                totalSize.setText("");
                                currentLeadCount.setText("");
                                StarredFragmentDataSaver.getInstance().getStarredData().clear();
                                StarredFragmentDataSaver.getInstance().setTotalStarredLeadsString("");
                                StarredFragmentDataSaver.getInstance().setAllDataLoaded(false);
                                isFetchingData = true;
                                if (StarredFragmentDataSaver.getInstance().isFilteredData())
                                    load10ContactsFromFilterFromXPosition(0);
                                else
                                    load10ContactsFromXPosition(0);

                            }
                        });
                        // No only stops the spinner that the swipe started.
                        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        });
                        alertDialog.show();
                    }
                }

        );
        //Filter...
        filter = (RelativeLayout) view.findViewById(R.id.filter);
        // Sort taps go to this fragment's onClick, which opens the sort dialog.
        sortBy = (RelativeLayout) view.findViewById(R.id.sortBy);
        sortBy.setOnClickListener(StarredFragment.this);
        // A filter tap fetches fresh filter data first; the dialog opens from that response. Any
        // exception is printed and nothing opens.
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    loadFilterData();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Together with setHasOptionsMenu, this makes the activity rebuild its menu through
        // onCreateOptionsMenu below.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        ((AppCompatActivity) (getActivity())).getSupportActionBar().setTitle("Starred");
        // Clears the remembered sort choice, so sortByPreviousOption passes -1 until the user
        // picks a sort again.
        SessionManager.storeInSession(Config.StarredSortIndex, "-1");
        return view;
    }

    /**
     * Sends one GET to the filter-data endpoint with screen=starred. On statusCode 1 it refreshes
     * branches, persons, deal stages and the amount range, then opens the filter dialog. Without a
     * connection nothing happens, and a JSON or number error is printed with no dialog shown.
     */
    public void loadFilterData() {
        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("screen", "starred"));
            ApiSender sender = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        Log.e("Response", response);
                        // A statusCode that is not a number throws NumberFormatException, which is
                        // caught below.
                        if (Integer.parseInt(obj.getString("statusCode")) == 1) {
                            // org.json's getJSONArray throws JSONException for a missing key, so a
                            // response without "outlets" ends the callback here and no dialog
                            // opens.
                            if (obj.getJSONArray("outlets") != null) {
                                outletResults = obj.getJSONArray("outlets");
                            }
                            //Loading Persons Data...
                            if (Integer.parseInt(obj.getString("statusCode")) == 1) {
                                // Both person lists are cleared before refilling, so index i in
                                // the name list always matches index i in the key list.
                                StarredFragmentDataSaver.getInstance().getPersonsNameArray().clear();
                                StarredFragmentDataSaver.getInstance().getPersonsKeyArray().clear();
                                if (obj.getJSONArray("followupPersons") != null) {
                                    personsList = obj.getJSONArray("followupPersons");
                                    JSONArray followUpPersons = obj.getJSONArray("followupPersons");
                                    // Each entry adds its display name and its key at the same
                                    // index; getSelectedPersonKey relies on this pairing to turn
                                    // the chosen name back into a key.
                                    for (int i = 0; i < followUpPersons.length(); i++) {
                                        JSONObject oneObject = followUpPersons.getJSONObject(i);
                                        StarredFragmentDataSaver.getInstance().getPersonsNameArray().add(oneObject.getString("userDisplayName"));
                                        StarredFragmentDataSaver.getInstance().getPersonsKeyArray().add(oneObject.getString("followUpPerson"));
                                    }
                                }
                            }
                            // Deal-stage lists are cleared and refilled in step, like the person
                            // lists, so names and codes share indexes.
                            StarredFragmentDataSaver.getInstance().getDealStageNameArray().clear();
                            StarredFragmentDataSaver.getInstance().getDealStageKeyArray().clear();
                            if (Integer.parseInt(obj.getString("statusCode")) == 1) {
                                if (obj.getJSONArray("subStages") != null) {
                                    dealStageResults = obj.getJSONArray("subStages");
                                }
                                // Walks the stored subStages array, adding each stage name and
                                // code at the same position.
                                for (int i = 0; i < dealStageResults.length(); i++) {
                                    JSONObject jObject = dealStageResults.getJSONObject(i);
                                    StarredFragmentDataSaver.getInstance().getDealStageNameArray().add(jObject.getString("subStageName"));
                                    StarredFragmentDataSaver.getInstance().getDealStageKeyArray().add(jObject.getString("subStageCode"));
                                }
                            }
                            if (Integer.parseInt(obj.getString("statusCode")) == 1) {
                                if (obj.getJSONArray("minMaxDealAmount") != null) {
                                    minMaxDealAmount = obj.getJSONArray("minMaxDealAmount");
                                    // Only the first element of minMaxDealAmount is read.
                                    // optString returns "" for a missing field, which
                                    // getFilterDialog turns into 0.
                                    JSONObject jsonobject = minMaxDealAmount.getJSONObject(0);
                                    String minimum = jsonobject.optString("minimum");
                                    String maximum = jsonobject.optString("maximum");
                                    Log.e("MINIMUM", minimum);
                                    Log.e("MAXIMUM", maximum);
                                    minimumValueGot = minimum;
                                    maximumValueGot = maximum;
                                }
                            } else
                                Utils.showToast(context, obj.getString("statusMessage"));
                            // userInfo is a JSON string kept in the session; its privilegeID
                            // decides which dialog fields are hidden.
                            String userInfo = SessionManager.getFromSession("userInfo");
                            JSONObject userdata = new JSONObject(userInfo);
                            // The dialog opens before finalPriviledgeID is assigned; the value is
                            // only read later, when Filter is pressed.
                            getFilterDialog(userdata.get("privilegeID").toString());
                            finalPriviledgeID = userdata.get("privilegeID").toString();
                        } else
                            Utils.showToast(context, obj.getString("statusMessage"));
                    } catch (JSONException j) {
                        j.printStackTrace();
                    } catch (NumberFormatException n) {
                        n.printStackTrace();
                    }
                }
            }, params);
            sender.execute(Config.GetFilterDataPipeline, "GET");
        }
    }


    /**
     * Builds and shows the filter dialog. Pickers fill the branch, user and stage fields, and a
     * range seek bar and two number boxes are kept in step for the amount range. Range changes are
     * written to the data saver as they happen, so they persist even if the dialog is closed.
     * Filter reloads the list with the filter from index 0; Cancel resets the filter and fetches
     * the filter data again, which reopens a fresh dialog.
     */
    public void getFilterDialog(String privillageID) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.choose_filter);
        Button filterButton = (Button) dialog.findViewById(R.id.doFilter);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        branchName = (EditText) dialog.findViewById(R.id.branchName);
        // Tag -1 marks that no branch was picked; showBranchNames replaces it with the picked
        // index.
        branchName.setTag(-1);
        userName = (EditText) dialog.findViewById(R.id.userName);
        final EditText dealAmountRange = (EditText) dialog.findViewById(R.id.dealAmountRange);
        dealStage = (EditText) dialog.findViewById(R.id.dealStage);
        ImageView imgdismiss = (ImageView) dialog.findViewById(R.id.imgdissmiss);
        imgdismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The seek bar is created in code and added to the dialog's placeholder frame further
        // down.
        final RangeSeekBar rangeSeekBar = new RangeSeekBar(getActivity());
        // Both bounds are text set by an earlier response; one that is not a whole number counts
        // as 0. loadFilterData fills them just before opening this dialog.
        final int mini = minimumValueGot.matches("\\d+") ? Integer.parseInt(minimumValueGot) : 0;
        final int maxi = maximumValueGot.matches("\\d+") ? Integer.parseInt(maximumValueGot) : 0;
        // Text boxes that mirror the seek bar's low and high values.
        final EditText minEditText = (EditText) dialog.findViewById(R.id.minEditText);
        final EditText maxEditText = (EditText) dialog.findViewById(R.id.maxEditText);
        minEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        maxEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        // DigitsKeyListener with both flags false accepts digits only, with no sign and no decimal
        // point.
        minEditText.setKeyListener(DigitsKeyListener.getInstance(false, false));
        maxEditText.setKeyListener(DigitsKeyListener.getInstance(false, false));

        // The watchers are registered before the boxes get their starting text below, so those
        // setText calls also run them.
        minEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A typed minimum is applied only when it is strictly below maxi. With a range of
                // 0 to 1000, typing 999 moves the thumb and stores 999, while typing 1000 is
                // ignored.
                if (minEditText.getText().length() > 0) {
                    int currentSelected;
                    // Digits that overflow an int, such as "99999999999", throw
                    // NumberFormatException and the edit is ignored.
                    try {
                        currentSelected = Integer.parseInt(minEditText.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (currentSelected < maxi) {
                        rangeSeekBar.setSelectedMinValue(currentSelected);
                        StarredFragmentDataSaver.getInstance().setFinalMinValue(currentSelected);
                    }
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
                // A typed maximum is applied only when it is strictly above mini, and then goes to
                // both the seek bar and the data saver.
                if (maxEditText.getText().length() > 0) {
                    int currentSelected;
                    try {
                        currentSelected = Integer.parseInt(maxEditText.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (currentSelected > mini) {
                        rangeSeekBar.setSelectedMaxValue(currentSelected);
                        StarredFragmentDataSaver.getInstance().setFinalMaxValue(currentSelected);
                    }
                }
            }
        });

        // When a filter is active, the visible text of the earlier choices is put back so the user
        // sees what is applied.
        if (StarredFragmentDataSaver.getInstance().isFilteredData()) {
            if (StarredFragmentDataSaver.getInstance().getSelectedPersonValue().length() != 0) {
                userName.setText(StarredFragmentDataSaver.getInstance().getSelectedPersonValue());
            }
            if (StarredFragmentDataSaver.getInstance().getSelectedDealStageValue().length() != 0) {
                dealStage.setText(StarredFragmentDataSaver.getInstance().getSelectedDealStageValue());
            }
            if (StarredFragmentDataSaver.getInstance().getFinalOutletName().length() != 0) {
                branchName.setText(StarredFragmentDataSaver.getInstance().getFinalOutletName());
            }
        }
        // Privilege "2" hides the branch field, and "3" hides both branch and user. Any other
        // value shows all fields.
        if (privillageID.equalsIgnoreCase("2")) {
            branchName.setVisibility(View.GONE);
        } else if (privillageID.equalsIgnoreCase("3")) {
            branchName.setVisibility(View.GONE);
            userName.setVisibility(View.GONE);
        }

        // -1 means no stored bound. The defaults become mini and maxi - 1: with a range of 0 to
        // 1000, the stored values are 0 and 999.
        if (StarredFragmentDataSaver.getInstance().getFinalMinValue() == -1) {
            StarredFragmentDataSaver.getInstance().setFinalMinValue(mini);
        }
        if (StarredFragmentDataSaver.getInstance().getFinalMaxValue() == -1) {
            StarredFragmentDataSaver.getInstance().setFinalMaxValue(maxi - 1);
        }


        // The seek bar's limits come straight from the parsed response values.
        rangeSeekBar.setRangeValues(mini, maxi);
        // After the defaults above, the stored bounds are never -1 here, so this choice depends
        // only on whether a filter is active.
        if (StarredFragmentDataSaver.getInstance().getFinalMinValue() != -1 && StarredFragmentDataSaver.getInstance().isFilteredData()) {
            rangeSeekBar.setSelectedMinValue(StarredFragmentDataSaver.getInstance().getFinalMinValue());
            // setText runs the min watcher, which stores the same value again when it is below
            // maxi.
            minEditText.setText(StarredFragmentDataSaver.getInstance().getFinalMinValue() + "");
        } else {
            rangeSeekBar.setSelectedMinValue(mini);
            // Starts the min box at the bottom of the range; the watcher stores mini again when
            // mini is below maxi.
            minEditText.setText(mini + "");
        }
        if (StarredFragmentDataSaver.getInstance().getFinalMaxValue() != -1 && StarredFragmentDataSaver.getInstance().isFilteredData()) {
            rangeSeekBar.setSelectedMaxValue(StarredFragmentDataSaver.getInstance().getFinalMaxValue());
            maxEditText.setText(StarredFragmentDataSaver.getInstance().getFinalMaxValue() + "");
        } else {
            // The second pair of calls overrides the first. The box ends at maxi, and its watcher
            // stores maxi when maxi exceeds mini: with a range of 0 to 1000, the stored maximum
            // goes from 999 to 1000.
            rangeSeekBar.setSelectedMaxValue(maxi - 1);
            maxEditText.setText((maxi - 1) + "");
            rangeSeekBar.setSelectedMaxValue(maxi);
            maxEditText.setText((maxi) + "");
        }
        rangeSeekBar.setTextAboveThumbsColor(getResources().getColor(R.color.black));
        FrameLayout seekbarPlaceholder = (FrameLayout) dialog.findViewById(R.id.seekbar_placeholder);
        seekbarPlaceholder.addView(rangeSeekBar);
        // Dragging writes both values to the data saver and the boxes. The box updates run the
        // watchers again, which store the same values when they lie within the limits.
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                Log.e("min", "Tester" + minValue);
                Log.e("max", "Tester" + maxValue);
                StarredFragmentDataSaver.getInstance().setFinalMinValue((Integer) minValue);
                minEditText.setText(minValue + "");
                StarredFragmentDataSaver.getInstance().setFinalMaxValue((Integer) maxValue);
                maxEditText.setText(maxValue + "");
            }
        });
        // Cancel clears the saved filter and closes the dialog, then calls loadFilterData, which
        // opens a fresh dialog from a new response.
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StarredFragmentDataSaver.getInstance().resetFilter();
                allContactsRecyclerView.setAdapter(myAdapter);
                dialog.dismiss();
                loadFilterData();
            }
        });
        // Branch picking also reloads the person list for that branch.
        branchName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showBranchNames();

            }
        });

        // Opens the person picker built from the stored display names.
        userName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                buildFollowUpPersons();
            }
        });
        dealAmountRange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });
        // Opens the deal-stage picker built from subStagesResults names.
        dealStage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showDealStages();
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Starts a fresh filtered load: rows, counters and the all-loaded flag are cleared
                // before requesting from index 0.
                allContactsRecyclerView.setVisibility(View.VISIBLE);
                isCompleteLoading = false;
                totalSize.setText("");
                currentLeadCount.setText("");
                StarredFragmentDataSaver.getInstance().getStarredData().clear();
                StarredFragmentDataSaver.getInstance().setAllDataLoaded(false);
                allContactsRecyclerView.setAdapter(myAdapter);
                myAdapter.notifyDataSetChanged();
                // Set before the request so onLoadMore cannot start a parallel page.
                isFetchingData = true;
                // Runs while userName and dealStage still point at this dialog's fields, so the
                // loader resolves the person and stage keys from their text.
                load10ContactsFromFilterFromXPosition(0);
                Log.e("Priviledge Id", finalPriviledgeID);
                Log.e("Outlet Id", StarredFragmentDataSaver.getInstance().getFinalOutletId());
                Log.e("User Name", getSelectedPersonKey());
                Log.e("Max Range", StarredFragmentDataSaver.getInstance().getFinalMaxValue() + "");
                Log.e("Min Range", StarredFragmentDataSaver.getInstance().getFinalMinValue() + "");
                Log.e("Deal Stage", getSelectedDealStageKey());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fetches the outlet list alone into outletResults; a failed status shows the server's
     * message.
     */
    public void loadOutletNames() {
        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> params = Utils.getDefaultParams();
            ApiSender sender = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        Log.e("Response", response);
                        if (Integer.parseInt(obj.getString("statusCode")) == 1) {
                            if (obj.getJSONArray("outlets") != null) {
                                outletResults = obj.getJSONArray("outlets");
                            }
                        } else
                            Utils.showToast(context, obj.getString("statusMessage"));
                    } catch (JSONException j) {
                        j.printStackTrace();
                    }
                }
            }, params);
            sender.execute(Config.GetOutletNames, "GET");
        }
    }

    /**
     * Fetches the follow-up persons for one branch and rebuilds the paired name and key lists from
     * the response, replacing the set loaded by loadFilterData.
     */
    public void loadFollowUpPersons(String branchID) {
        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("branchID", branchID));
            ApiSender sender = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (Integer.parseInt(obj.getString("statusCode")) == 1) {
                            // Cleared only after a successful status, so a failed request keeps
                            // the earlier list.
                            StarredFragmentDataSaver.getInstance().getPersonsNameArray().clear();
                            StarredFragmentDataSaver.getInstance().getPersonsKeyArray().clear();
                            if (obj.getJSONArray("followupPersons") != null) {
                                personsList = obj.getJSONArray("followupPersons");
                                JSONArray followUpPersons = obj.getJSONArray("followupPersons");
                                for (int i = 0; i < followUpPersons.length(); i++) {
                                    JSONObject oneObject = followUpPersons.getJSONObject(i);
                                    // Pulling items from the array
                                    StarredFragmentDataSaver.getInstance().getPersonsNameArray().add(oneObject.getString("userDisplayName"));
                                    StarredFragmentDataSaver.getInstance().getPersonsKeyArray().add(oneObject.getString("followUpPerson"));
                                }
                            }
                        } else
                            Utils.showToast(context, obj.getString("statusMessage"));
                    } catch (JSONException j) {
                        j.printStackTrace();
                    }
                }
            }, params);
            sender.execute(Config.GetFollowUpPersons, "GET");
        }
    }

    /**
     * Returns the key of the selected person. Before any dialog exists it returns the stored key.
     * Otherwise it stores the field text as the selected value, then searches the names
     * case-insensitively after trimming and stores and returns the key at the match. Example:
     * names ["alpha ", "beta"] with keys ["7", "9"] and the text "Beta" give "9". With no match,
     * or with no field and no stored key, it returns "".
     */
    public String getSelectedPersonKey() {
        if (StarredFragmentDataSaver.getInstance().getSelectedPersonKey().length() != 0 && userName == null) {
            return StarredFragmentDataSaver.getInstance().getSelectedPersonKey();
        } else {
            if (userName != null) {
                StarredFragmentDataSaver.getInstance().setSelectedPersonValue(userName.getText().toString());
                if (StarredFragmentDataSaver.getInstance().getPersonsNameArray().size() > 0) {
                    for (int i = 0; i < StarredFragmentDataSaver.getInstance().getPersonsNameArray().size(); i++) {
                        // Prints every comparison and its result to standard output.
                        System.out.println(StarredFragmentDataSaver.getInstance().getPersonsNameArray().get(i).trim() + " == " + userName.getText().toString().trim() + " status : " + StarredFragmentDataSaver.getInstance().getPersonsNameArray().get(i).toString().trim()
                                .equalsIgnoreCase(userName.getText().toString().trim()));
                        if (StarredFragmentDataSaver.getInstance().getPersonsNameArray().get(i).trim()
                                .equalsIgnoreCase(userName.getText().toString().trim())) {
                            System.out.println("MATCHED : " + StarredFragmentDataSaver.getInstance().getPersonsNameArray().get(i) + " == " + userName.getText().toString().trim());
                            // Remembers the key, so it is returned directly when no dialog field
                            // exists.
                            StarredFragmentDataSaver.getInstance().setSelectedPersonKey(StarredFragmentDataSaver.getInstance().getPersonsKeyArray().get(i));

                            return StarredFragmentDataSaver.getInstance().getPersonsKeyArray().get(i);
                        }
                    }
                }
            }
        }
        // Also reached after a failed search, so an unmatched name sends an empty
        // selectedUserName.
        return "";
    }

    /**
     * Turns the stored display names into an array and hands it, with userName, to
     * Utils.buildSpinnerWithDialog.
     */
    public void buildFollowUpPersons() {
        String listingForPersons[] = new String[StarredFragmentDataSaver.getInstance().getPersonsNameArray().size()];
        String followup_Persons[] = StarredFragmentDataSaver.getInstance().getPersonsNameArray().toArray(listingForPersons);
        Utils.buildSpinnerWithDialog(getActivity(), followup_Persons, "Choose a User", userName);
    }


    /**
     * Shows a branch picker when outletResults has entries, and nothing when it is null or empty.
     */
    public void showBranchNames() {
        try {
            if (outletResults != null && outletResults.length() > 0) {
                final String[] branches = new String[outletResults.length()];
                for (int i = 0; i < outletResults.length(); i++) {
                    branches[i] = outletResults.getJSONObject(i).getString("outletName");
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Choose a Branch");
                builder.setItems(branches, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // The picked name is shown and stored, and its index is kept in the tag.
                        branchName.setText(branches[item]);
                        StarredFragmentDataSaver.getInstance().setFinalOutletName(branches[item]);
                        branchName.setTag(item);
                        try {
                            // The tag is read back as the index, so the ID comes from the same
                            // outlet entry as the name.
                            String outletID = outletResults.getJSONObject(Integer.parseInt(branchName.getTag().toString())).getString("outletID");
                            branchID = outletID;
                            StarredFragmentDataSaver.getInstance().setFinalOutletId(outletID);
                            // The user field is emptied because the person list is about to be
                            // replaced with that branch's people.
                            userName.setText("");
                            loadFollowUpPersons(outletID);
                        } catch (JSONException jE) {
                            jE.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                // Gray one-pixel dividers between the branch rows.
                ListView listView = alert.getListView();
                listView.setDivider(new ColorDrawable(Color.GRAY));
                listView.setDividerHeight(1);
                //Show the Dialog
                alert.show();
            }
        } catch (JSONException c) {
            c.printStackTrace();
        }
    }

    /**
     * Builds the stage picker from subStageName values in response order, the same order used to
     * fill the name and key lists that getSelectedDealStageKey searches.
     */
    public void showDealStages() {
        try {
            if (dealStageResults != null && dealStageResults.length() > 0) {
                // This local array hides the dealStage field, so the field is reached through
                // this.dealStage below.
                String[] dealStage = new String[dealStageResults.length()];
                for (int i = 0; i < dealStageResults.length(); i++) {
                    dealStage[i] = dealStageResults.getJSONObject(i).getString("subStageName");
                }
                Utils.buildSpinnerWithDialog(getActivity(), dealStage, "Choose a Deal Stage", this.dealStage);
            }
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
    }

    /**
     * Reloads only the deal stages. The paired lists are cleared before the status check, so a
     * failed status leaves them empty.
     */
    public void loadDealStages() {
        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> params = Utils.getDefaultParams();
            ApiSender sender = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        Log.e("Deal Stages", response);
                        StarredFragmentDataSaver.getInstance().getDealStageNameArray().clear();
                        StarredFragmentDataSaver.getInstance().getDealStageKeyArray().clear();
                        if (Integer.parseInt(obj.getString("statusCode")) == 1) {
                            if (obj.getJSONArray("subStages") != null) {
                                dealStageResults = obj.getJSONArray("subStages");
                            }
                            for (int i = 0; i < dealStageResults.length(); i++) {
                                JSONObject jObject = dealStageResults.getJSONObject(i);
                                StarredFragmentDataSaver.getInstance().getDealStageNameArray().add(jObject.getString("subStageName"));
                                StarredFragmentDataSaver.getInstance().getDealStageKeyArray().add(jObject.getString("subStageCode"));
                            }
                        } else
                            Utils.showToast(context, obj.getString("statusMessage"));
                    } catch (JSONException j) {
                        j.printStackTrace();
                    }
                }
            }, params);
            sender.execute(Config.GetDealStages, "GET");
        }
    }

    /**
     * Refreshes only the amount range strings; getFilterDialog reads them the next time it runs.
     */
    public void loadMaxMinAmount() {
        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> params = Utils.getDefaultParams();
            ApiSender sender = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        Log.e("Response", response);
                        if (Integer.parseInt(obj.getString("statusCode")) == 1) {
                            if (obj.getJSONArray("minMaxDealAmount") != null) {
                                minMaxDealAmount = obj.getJSONArray("minMaxDealAmount");
                                JSONObject jsonobject = minMaxDealAmount.getJSONObject(0);
                                String minimum = jsonobject.optString("minimum");
                                String maximum = jsonobject.optString("maximum");
                                Log.e("MINIMUM", minimum);
                                Log.e("MAXIMUM", maximum);
                                minimumValueGot = minimum;
                                maximumValueGot = maximum;
                            }
                        } else
                            Utils.showToast(context, obj.getString("statusMessage"));
                    } catch (JSONException j) {
                        j.printStackTrace();
                    }
                }
            }, params);
            sender.execute(Config.GetDealAmountMinMax, "GET");
        }
    }

    /**
     * Mirror of getSelectedPersonKey for deal stages. It uses the stored code before any dialog
     * exists; otherwise it stores the field text and returns the code whose name matches it
     * case-insensitively after trimming, or "".
     */
    public String getSelectedDealStageKey() {
        if (StarredFragmentDataSaver.getInstance().getSelectedDealStageKey().length() != 0 && dealStage == null) {
            return StarredFragmentDataSaver.getInstance().getSelectedDealStageKey();
        } else {
            if (dealStage != null) {
                StarredFragmentDataSaver.getInstance().setSelectedDealStageValue(dealStage.getText().toString());
                if (StarredFragmentDataSaver.getInstance().getDealStageNameArray().size() > 0) {
                    for (int i = 0; i < StarredFragmentDataSaver.getInstance().getDealStageNameArray().size(); i++) {
                        System.out.println(StarredFragmentDataSaver.getInstance().getDealStageNameArray().get(i).trim() + " == " + dealStage.getText().toString().trim() + " dealStage : " + StarredFragmentDataSaver.getInstance().getDealStageNameArray().get(i).toString().trim()
                                .equalsIgnoreCase(dealStage.getText().toString().trim()));
                        if (StarredFragmentDataSaver.getInstance().getDealStageNameArray().get(i).trim()
                                .equalsIgnoreCase(dealStage.getText().toString().trim())) {
                            System.out.println("MATCHED : " + StarredFragmentDataSaver.getInstance().getDealStageNameArray().get(i) + " == " + dealStage.getText().toString().trim());
                            // Remembers the matched code for calls made when no dialog field
                            // exists.
                            StarredFragmentDataSaver.getInstance().setSelectedDealStageKey(StarredFragmentDataSaver.getInstance().getDealStageKeyArray().get(i));
                            return StarredFragmentDataSaver.getInstance().getDealStageKeyArray().get(i);
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * On each resume it warns when offline, refreshes the task count and reloads the list from
     * index 0 through the non-paged loader matching the filtered flag; that loader replaces the
     * rows instead of appending.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isNetworkAvailable()) {
            Utils.showNonetworkDialog(getActivity());
        }
        ((MainActivity) getActivity()).updateTaskCount();
        if (StarredFragmentDataSaver.getInstance().isFilteredData())
            loadContactsFromFilterFromXPosition(0);
        else
            loadContactsFromXPosition(0);
    }

    /**
     * True only when there is an active network and it reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Replaces the menu with the task menu and lets MainActivity adjust it from the task count.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.task_menu, menu);
        ((MainActivity) getActivity()).checkTaskCount(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Handles the plus, task, search and map actions; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentManager fragmentManager = getFragmentManager();
        switch (item.getItemId()) {
            case R.id.action_plus:
                // Passes this fragment and the session's privillageID value to
                // Utils.showTaskAlert.
                Utils.showTaskAlert(getActivity(), this, SessionManager.getFromSession("privillageID"));
                return true;

            case R.id.action_task:
                MyTasks tasks = new MyTasks();
                // Added to the back stack, so Back returns to this fragment.
                fragmentManager.beginTransaction().replace(R.id.content_frame, tasks).addToBackStack(null).commit();
                return true;

            case R.id.action_search:
                ((MainActivity) getActivity()).headImage.setVisibility(View.GONE);
                SearchLead searchLead = new SearchLead();
                Utils.backToFragment = this;
                fragmentManager.beginTransaction().replace(R.id.content_frame, searchLead).commit();
                return true;

            case R.id.action_map:
                // The map uses the pipeline data saver's address lists, not the starred rows. It
                // opens four parallel string lists in MapsActivity.
                if (isNetworkAvailable()) {
                    // Zero addresses show a toast, 1 to 10 open the map at once, and more than 10
                    // ask first, showing the address count out of the pipeline size.
                    if (PipelineFragmentDataSaver.getInstance().getAddressMaps().size() == 0) {
                        Toast.makeText(getActivity(), "None of your leads has location information.", Toast.LENGTH_LONG).show();
                    } else if (PipelineFragmentDataSaver.getInstance().getAddressMaps().size() <= 10) {
                        Intent mapAddress = new Intent(getActivity(), MapsActivity.class);
                        mapAddress.putStringArrayListExtra("addressMaps", PipelineFragmentDataSaver.getInstance().getAddressMaps());
                        mapAddress.putStringArrayListExtra("typeMaps", PipelineFragmentDataSaver.getInstance().getTypeMaps());
                        mapAddress.putStringArrayListExtra("timeMaps", PipelineFragmentDataSaver.getInstance().getTimeMaps());
                        mapAddress.putStringArrayListExtra("nameMaps", PipelineFragmentDataSaver.getInstance().getNameMaps());
                        startActivity(mapAddress);
                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle(Config.AppName);
                        dialog.setMessage(PipelineFragmentDataSaver.getInstance().getAddressMaps().size() + " out of " + PipelineFragmentDataSaver.getInstance().getPipeLineData().size() + " in your pipeline have addresses. It may take a while to show them on the map. Proceed to view them on the map ?");
                        dialog.setPositiveButton("Show", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent mapAddress = new Intent(getActivity(), MapsActivity.class);
                                mapAddress.putStringArrayListExtra("addressMaps", PipelineFragmentDataSaver.getInstance().getAddressMaps());
                                mapAddress.putStringArrayListExtra("typeMaps", PipelineFragmentDataSaver.getInstance().getTypeMaps());
                                mapAddress.putStringArrayListExtra("timeMaps", PipelineFragmentDataSaver.getInstance().getTimeMaps());
                                mapAddress.putStringArrayListExtra("nameMaps", PipelineFragmentDataSaver.getInstance().getNameMaps());
                                startActivity(mapAddress);
                            }
                        });
                        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        dialog.show();
                    }
                } else {
                    // Offline, the map is not opened at all.
                    Toast.makeText(getActivity(), "Location not available offline.", Toast.LENGTH_SHORT).show();
                }
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Offers Create Lead and Create Task; index 0 opens the lead screen and any other index the
     * task screen, each on the back stack.
     */
    public void showTaskAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose your option");
        final String[] options = {"Create Lead", "Create Task"};
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                FragmentManager fragmentManager = getFragmentManager();

                if (i == 0) {
                    CreateLead createLead = new CreateLead();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, createLead).addToBackStack(null).commit();
                } else {
                    TaskCreate createTask = new TaskCreate();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, createTask).addToBackStack(null).commit();
                    // Only the task path records this fragment in Utils.backToFragment.
                    Utils.backToFragment = StarredFragment.this;
                }

                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        ListView listView = alert.getListView();
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(1);
        //Show the Dialog
        alert.show();
    }

    /**
     * Paged unfiltered load: all filter parameters are sent empty, with the current count and the
     * given start index. The response appends to the list. A failed status, a JSON error or having
     * no connection ends through endFailedLoad, so paging can resume.
     */
    public void load10ContactsFromXPosition(final int pos) {
        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> params = Utils.getDefaultParams();
            noData = false;
            String URL = Config.GetStarredCustomersForRecyclerView;
            params.add(new BasicNameValuePair("selectedUserName", ""));
            params.add(new BasicNameValuePair("branchID", ""));
            params.add(new BasicNameValuePair("dealStage", ""));
            params.add(new BasicNameValuePair("minAmount", ""));
            params.add(new BasicNameValuePair("maxAmount", ""));
            params.add(new BasicNameValuePair("count", LAST_LOADED_UPTO_FOR_NORMAL + ""));
            params.add(new BasicNameValuePair("startIndex", Integer.toString(pos)));
            // The loading indicator flag is true only for the first page, when the list is empty.
            boolean showLoading = (StarredFragmentDataSaver.getInstance().getStarredData().size() == 0);
            apiSender = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String serverResponse) {
                    try {
                        if (StarredFragmentDataSaver.getInstance().isFirstTime()) {
                            StarredFragmentDataSaver.getInstance().setFirstTime(true);
                        }
                        // Stops the pull-to-refresh spinner on the first response after a
                        // confirmed swipe.
                        if (isSwiping) {
                            SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
                            mSwipeRefreshLayout.setRefreshing(false);
                            isSwiping = false;
                        }
                        JSONObject response = new JSONObject(serverResponse);
                        Log.e("STARRED===>", serverResponse);
                        // Anything other than statusCode 1 goes to the else branch, which shows
                        // the server message.
                        if (Integer.parseInt(response.getString("statusCode")) == 1) {
                            // The controls are hidden only when both the page and the list are
                            // empty; a placeholder still in the list counts toward its size.
                            if (response.getJSONArray("starredCustomers").length() == 0 && StarredFragmentDataSaver.getInstance().getStarredData().size() == 0) {
                                filter.setVisibility(View.GONE);
                                sortBy.setVisibility(View.GONE);
                            } else {
                                filter.setVisibility(View.VISIBLE);
                                sortBy.setVisibility(View.VISIBLE);
                            }
                            if (response.getJSONArray("starredCustomers") != null) {
                                JSONArray starredCustomers = response.getJSONArray("starredCustomers");
                                JSONObject allInfo = response.getJSONObject("allInfo");
                                // The total and its label change only when "starred" is present
                                // and not "0", so a zero count keeps the previous total.
                                if (!allInfo.isNull("starred") && !allInfo.getString("starred").trim().equalsIgnoreCase("0")) {
                                    totalSize.setText("" + allInfo.getString("starred"));
                                    StarredFragmentDataSaver.getInstance().setTotalStarredLeadsString(allInfo.getString("starred"));

                                }
                                // "result" is compared to 50: "32" marks the list complete, "50"
                                // leaves more to fetch. A missing result also marks it complete,
                                // and marks noData when the list is empty.
                                if (!response.isNull("result")) {
                                    if (Integer.parseInt(response.getString("result")) < LEAD_COUNT_REQUEST) {
                                        isCompleteLoading = true;

                                    } else {
                                        isCompleteLoading = false;
                                    }
                                } else {
                                    isCompleteLoading = true;
                                    if (StarredFragmentDataSaver.getInstance().getStarredData().size() == 0) {
                                        noData = true;
                                    }
                                }
                                // The placeholder added by onLoadMore is removed before the new
                                // rows are appended. The removal is reported at the old last
                                // index, which equals the new size.
                                if (StarredFragmentDataSaver.getInstance().getStarredData().size() != 0)
                                    if (StarredFragmentDataSaver.getInstance().getStarredData().get(StarredFragmentDataSaver.getInstance().getStarredData().size() - 1) == null) {
                                        StarredFragmentDataSaver.getInstance().getStarredData().remove(StarredFragmentDataSaver.getInstance().getStarredData().size() - 1);
                                        myAdapter.notifyItemRemoved(StarredFragmentDataSaver.getInstance().getStarredData().size());
                                    }
                                // Each field is read with getString, so a row missing any key
                                // throws JSONException; rows already added from this page stay in
                                // the list.
                                for (int i = 0; i < starredCustomers.length(); i++) {
                                    // Pulling items from the array
                                    JSONObject oneObject = starredCustomers.getJSONObject(i);
                                    CustomerInfo customerInfo = new CustomerInfo();
                                    customerInfo.setCustomerID(oneObject.getString("customerID"));
                                    customerInfo.setCustomerName(oneObject.getString("customerName"));
                                    customerInfo.setCustomerPhone1(oneObject.getString("customerPhone1"));
                                    customerInfo.setCustomerPhone2(oneObject.getString("customerPhone2"));
                                    customerInfo.setCustomerEmail(oneObject.getString("customerEmail"));
                                    customerInfo.setDealDescription(oneObject.getString("dealDescription"));
                                    customerInfo.setCustomerWebsite(oneObject.getString("website"));
                                    customerInfo.setCustomerOrganization(oneObject.getString("customerOrganization"));
                                    customerInfo.setFollowUpDate(oneObject.getString("nextFollowupDateDisplay"));
                                    customerInfo.setFollowupID(oneObject.getString("followupID"));
                                    customerInfo.setFollowupPerson(oneObject.getString("followupPerson"));
                                    customerInfo.setVisitID(oneObject.getString("visitID"));
                                    customerInfo.setNotes(oneObject.getString("notes"));
                                    customerInfo.setDealSize(oneObject.getString("dealAmount"));
                                    customerInfo.setAddress(oneObject.getString("address"));
                                    customerInfo.setReferredBy(oneObject.getString("referredBy"));
                                    customerInfo.setFollowUptype(oneObject.getString("followupType"));
                                    customerInfo.setDealStage(oneObject.getString("subStatus"));
                                    // Only "yes", in any letter case, marks a row as starred; any
                                    // other value, or null, gives false.
                                    if (!oneObject.isNull("starred")) {
                                        if (oneObject.getString("starred").equalsIgnoreCase("yes")) {
                                            customerInfo.setStarStatus(true);
                                        } else {
                                            customerInfo.setStarStatus(false);
                                        }
                                    } else {
                                        customerInfo.setStarStatus(false);
                                    }
                                    // Null or empty tags are stored as "", and products below are
                                    // treated the same way.
                                    if (!oneObject.isNull("tags")) {
                                        if (oneObject.getString("tags").length() > 0) {
                                            customerInfo.setTags(oneObject.getString("tags"));
                                        } else {
                                            customerInfo.setTags("");
                                        }
                                    } else
                                        customerInfo.setTags("");
                                    if (!oneObject.isNull("products")) {
                                        if (oneObject.getString("products").length() > 0) {
                                            customerInfo.setProducts(oneObject.getString("products"));
                                        } else
                                            customerInfo.setProducts("");
                                    } else
                                        customerInfo.setProducts("");


                                    customerInfo.setFileCount(oneObject.getString("files"));
                                    customerInfo.setEstimates(oneObject.getString("estimates"));
                                    StarredFragmentDataSaver.getInstance().getStarredData().add(customerInfo);
                                }
                                // Sorts by the saved choice; its callback refreshes the adapter
                                // and clears isFetchingData.
                                sortByPreviousOption();
                                System.out.println("DATA LOADED : " + StarredFragmentDataSaver.getInstance().getStarredData().size());
                            }
                            // getJSONObject throws when allInfo is missing, so the tab counts are
                            // updated only when it is present.
                            if (response.getJSONObject("allInfo") != null) {
                                ((MainActivity) getActivity()).updateTabCounts(response.getJSONObject("allInfo"));
                            }
                        } else {
                            Utils.showToast(getActivity(), response.getString("statusMessage"));
                            // Clears the pending flag and removes the placeholder, so a later
                            // scroll can try again.
                            endFailedLoad();
                        }

                    } catch (JSONException j) {
                        j.printStackTrace();
                        endFailedLoad();
                    }
                }
            }, params, showLoading);
            String[] url = new String[2];
            url[0] = URL;
            url[1] = "GET";
            // Marks the state as unfiltered and asks any filtered request to cancel before
            // sending, so the two paths do not both feed the list.
            StarredFragmentDataSaver.getInstance().setFilteredData(false);
            if (apiSenderFilter != null)
                apiSenderFilter.cancel(false);
            apiSender.execute(url);
        } else {
            // With no connection, the placeholder is dropped and paging is allowed again.
            endFailedLoad();
        }
        // Runs whether or not anything was sent, so each call raises the next count by 50, even
        // when offline.
        LAST_LOADED_UPTO_FOR_NORMAL = LAST_LOADED_UPTO_FOR_NORMAL + 50;
    }

    /**
     * Same request as the paged loader, but a successful response replaces the whole list.
     * Failures only show a message and do not call endFailedLoad. onResume uses it, and it leaves
     * the count unchanged.
     */
    public void loadContactsFromXPosition(final int pos) {
        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> params = Utils.getDefaultParams();
            noData = false;
            String URL = Config.GetStarredCustomersForRecyclerView;
            params.add(new BasicNameValuePair("selectedUserName", ""));
            params.add(new BasicNameValuePair("branchID", ""));
            params.add(new BasicNameValuePair("dealStage", ""));
            params.add(new BasicNameValuePair("minAmount", ""));
            params.add(new BasicNameValuePair("maxAmount", ""));
            params.add(new BasicNameValuePair("count", LAST_LOADED_UPTO_FOR_NORMAL + ""));
            params.add(new BasicNameValuePair("startIndex", Integer.toString(pos)));
            boolean showLoading = (StarredFragmentDataSaver.getInstance().getStarredData().size() == 0);
            apiSender = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String serverResponse) {
                    try {
                        if (StarredFragmentDataSaver.getInstance().isFirstTime()) {
                            StarredFragmentDataSaver.getInstance().setFirstTime(true);
                        }
                        if (isSwiping) {
                            SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
                            mSwipeRefreshLayout.setRefreshing(false);
                            isSwiping = false;
                        }
                        JSONObject response = new JSONObject(serverResponse);
                        Log.e("STARRED===>", serverResponse);
                        if (Integer.parseInt(response.getString("statusCode")) == 1) {
                            // The list is cleared before the visibility test, so the controls hide
                            // whenever this response has no rows.
                            StarredFragmentDataSaver.getInstance().getStarredData().clear();
                            if (response.getJSONArray("starredCustomers").length() == 0 && StarredFragmentDataSaver.getInstance().getStarredData().size() == 0) {
                                filter.setVisibility(View.GONE);
                                sortBy.setVisibility(View.GONE);
                            } else {
                                filter.setVisibility(View.VISIBLE);
                                sortBy.setVisibility(View.VISIBLE);
                            }
                            if (response.getJSONArray("starredCustomers") != null) {
                                JSONArray starredCustomers = response.getJSONArray("starredCustomers");
                                JSONObject allInfo = response.getJSONObject("allInfo");
                                if (!allInfo.isNull("starred") && !allInfo.getString("starred").trim().equalsIgnoreCase("0")) {
                                    totalSize.setText("" + allInfo.getString("starred"));
                                    StarredFragmentDataSaver.getInstance().setTotalStarredLeadsString(allInfo.getString("starred"));

                                }
                                if (!response.isNull("result")) {
                                    if (Integer.parseInt(response.getString("result")) < LEAD_COUNT_REQUEST) {
                                        isCompleteLoading = true;

                                    } else {
                                        isCompleteLoading = false;
                                    }
                                } else {
                                    // After the clear, the list is empty at this point, so a
                                    // missing result always sets noData.
                                    isCompleteLoading = true;
                                    if (StarredFragmentDataSaver.getInstance().getStarredData().size() == 0) {
                                        noData = true;
                                    }
                                }
                                if (StarredFragmentDataSaver.getInstance().getStarredData().size() != 0)
                                    if (StarredFragmentDataSaver.getInstance().getStarredData().get(StarredFragmentDataSaver.getInstance().getStarredData().size() - 1) == null) {
                                        StarredFragmentDataSaver.getInstance().getStarredData().remove(StarredFragmentDataSaver.getInstance().getStarredData().size() - 1);
                                        myAdapter.notifyItemRemoved(StarredFragmentDataSaver.getInstance().getStarredData().size());
                                    }
                                for (int i = 0; i < starredCustomers.length(); i++) {
                                    // Pulling items from the array
                                    JSONObject oneObject = starredCustomers.getJSONObject(i);
                                    CustomerInfo customerInfo = new CustomerInfo();
                                    customerInfo.setCustomerID(oneObject.getString("customerID"));
                                    customerInfo.setCustomerName(oneObject.getString("customerName"));
                                    customerInfo.setCustomerPhone1(oneObject.getString("customerPhone1"));
                                    customerInfo.setCustomerPhone2(oneObject.getString("customerPhone2"));
                                    customerInfo.setCustomerEmail(oneObject.getString("customerEmail"));
                                    customerInfo.setDealDescription(oneObject.getString("dealDescription"));
                                    customerInfo.setCustomerWebsite(oneObject.getString("website"));
                                    customerInfo.setCustomerOrganization(oneObject.getString("customerOrganization"));
                                    customerInfo.setFollowUpDate(oneObject.getString("nextFollowupDateDisplay"));
                                    customerInfo.setFollowupID(oneObject.getString("followupID"));
                                    customerInfo.setFollowupPerson(oneObject.getString("followupPerson"));
                                    customerInfo.setVisitID(oneObject.getString("visitID"));
                                    customerInfo.setNotes(oneObject.getString("notes"));
                                    customerInfo.setDealSize(oneObject.getString("dealAmount"));
                                    customerInfo.setAddress(oneObject.getString("address"));
                                    customerInfo.setReferredBy(oneObject.getString("referredBy"));
                                    customerInfo.setFollowUptype(oneObject.getString("followupType"));
                                    customerInfo.setDealStage(oneObject.getString("subStatus"));
                                    if (!oneObject.isNull("starred")) {
                                        if (oneObject.getString("starred").equalsIgnoreCase("yes")) {
                                            customerInfo.setStarStatus(true);
                                        } else {
                                            customerInfo.setStarStatus(false);
                                        }
                                    } else {
                                        customerInfo.setStarStatus(false);
                                    }
                                    if (!oneObject.isNull("tags")) {
                                        if (oneObject.getString("tags").length() > 0) {
                                            customerInfo.setTags(oneObject.getString("tags"));
                                        } else {
                                            customerInfo.setTags("");
                                        }
                                    } else
                                        customerInfo.setTags("");
                                    if (!oneObject.isNull("products")) {
                                        if (oneObject.getString("products").length() > 0) {
                                            customerInfo.setProducts(oneObject.getString("products"));
                                        } else
                                            customerInfo.setProducts("");
                                    } else
                                        customerInfo.setProducts("");


                                    customerInfo.setFileCount(oneObject.getString("files"));
                                    customerInfo.setEstimates(oneObject.getString("estimates"));
                                    StarredFragmentDataSaver.getInstance().getStarredData().add(customerInfo);
                                }
                                // Sorting also ends the pending state and updates the shown count
                                // for the replaced list.
                                sortByPreviousOption();
                                System.out.println("DATA LOADED : " + StarredFragmentDataSaver.getInstance().getStarredData().size());
                            }
                            if (response.getJSONObject("allInfo") != null) {
                                ((MainActivity) getActivity()).updateTabCounts(response.getJSONObject("allInfo"));
                            }
                        } else {
                            Utils.showToast(getActivity(), response.getString("statusMessage"));
                        }

                    } catch (JSONException j) {
                        j.printStackTrace();
                    }
                }
            }, params, showLoading);
            String[] url = new String[2];
            url[0] = URL;
            url[1] = "GET";
            // As in the paged loader, switches to unfiltered and asks any filtered request to
            // cancel.
            StarredFragmentDataSaver.getInstance().setFilteredData(false);
            if (apiSenderFilter != null)
                apiSenderFilter.cancel(false);
            apiSender.execute(url);
        }
    }

    /**
     * Paged filtered load: it sends the selected person and stage keys, the stored outlet ID and
     * the stored min and max, with the current filter count and the start index. The response
     * appends rows. A failed status, a JSON error or having no connection ends through
     * endFailedLoad.
     */
    public void load10ContactsFromFilterFromXPosition(final int pos) {
        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> params = Utils.getDefaultParams();
            noData = false;
            String URL = Config.GetStarredCustomersForRecyclerView;
            // Each key lookup runs twice, once for the test and once for the value; either way an
            // empty lookup sends "".
            if ("".equalsIgnoreCase(getSelectedPersonKey()))
                params.add(new BasicNameValuePair("selectedUserName", ""));
            else
                params.add(new BasicNameValuePair("selectedUserName", getSelectedPersonKey()));
            params.add(new BasicNameValuePair("branchID", StarredFragmentDataSaver.getInstance().getFinalOutletId()));
            if ("".equalsIgnoreCase(getSelectedDealStageKey()))
                params.add(new BasicNameValuePair("dealStage", ""));
            else
                params.add(new BasicNameValuePair("dealStage", getSelectedDealStageKey()));
            // The bounds are sent as decimal text of the stored ints, for example "0" and "1000".
            params.add(new BasicNameValuePair("minAmount", "" + StarredFragmentDataSaver.getInstance().getFinalMinValue()));
            params.add(new BasicNameValuePair("maxAmount", "" + StarredFragmentDataSaver.getInstance().getFinalMaxValue()));
            params.add(new BasicNameValuePair("count", LAST_LOADED_UPTO_FOR_FILTER + ""));
            params.add(new BasicNameValuePair("startIndex", Integer.toString(pos)));
            boolean showLoading = (StarredFragmentDataSaver.getInstance().getStarredData().size() == 0);
            apiSenderFilter = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String serverResponse) {
                    try {
                        if (StarredFragmentDataSaver.getInstance().isFirstTime()) {
                            StarredFragmentDataSaver.getInstance().setFirstTime(true);
                        }
                        if (isSwiping) {
                            SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
                            mSwipeRefreshLayout.setRefreshing(false);
                            isSwiping = false;
                        }
                        JSONObject response = new JSONObject(serverResponse);

                        // Unlike the unfiltered path, this one does not change the visibility of
                        // the filter and sort controls.
                        if (Integer.parseInt(response.getString("statusCode")) == 1) {
                            if (!response.isNull("result")) {
                                if (Integer.parseInt(response.getString("result")) < LEAD_COUNT_REQUEST) {
                                    isCompleteLoading = true;

                                } else {
                                    isCompleteLoading = false;
                                }
                            } else {
                                isCompleteLoading = true;
                                if (StarredFragmentDataSaver.getInstance().getStarredData().size() == 0) {
                                    noData = true;
                                }
                            }

                            if (response.getJSONArray("starredCustomers") != null) {
                                JSONArray starredCustomers = response.getJSONArray("starredCustomers");
                                JSONObject allInfo = response.getJSONObject("allInfo");
                                if (!allInfo.isNull("starred") && !allInfo.getString("starred").trim().equalsIgnoreCase("0")) {
                                    totalSize.setText("" + allInfo.getString("starred"));
                                    StarredFragmentDataSaver.getInstance().setTotalStarredLeadsString(allInfo.getString("starred"));

                                }
                                // The trailing placeholder is removed before appending, as in the
                                // unfiltered paged loader.
                                if (StarredFragmentDataSaver.getInstance().getStarredData().size() != 0)
                                    if (StarredFragmentDataSaver.getInstance().getStarredData().get(StarredFragmentDataSaver.getInstance().getStarredData().size() - 1) == null) {
                                        StarredFragmentDataSaver.getInstance().getStarredData().remove(StarredFragmentDataSaver.getInstance().getStarredData().size() - 1);
                                        myAdapter.notifyItemRemoved(StarredFragmentDataSaver.getInstance().getStarredData().size());
                                    }
                                for (int i = 0; i < starredCustomers.length(); i++) {
                                    // Pulling items from the array
                                    JSONObject oneObject = starredCustomers.getJSONObject(i);
                                    CustomerInfo customerInfo = new CustomerInfo();
                                    customerInfo.setCustomerID(oneObject.getString("customerID"));
                                    customerInfo.setCustomerName(oneObject.getString("customerName"));
                                    customerInfo.setCustomerPhone1(oneObject.getString("customerPhone1"));
                                    customerInfo.setCustomerPhone2(oneObject.getString("customerPhone2"));
                                    customerInfo.setCustomerEmail(oneObject.getString("customerEmail"));
                                    customerInfo.setDealDescription(oneObject.getString("dealDescription"));
                                    customerInfo.setCustomerWebsite(oneObject.getString("website"));
                                    customerInfo.setCustomerOrganization(oneObject.getString("customerOrganization"));
                                    customerInfo.setFollowUpDate(oneObject.getString("nextFollowupDateDisplay"));
                                    customerInfo.setFollowupID(oneObject.getString("followupID"));
                                    customerInfo.setFollowupPerson(oneObject.getString("followupPerson"));
                                    customerInfo.setVisitID(oneObject.getString("visitID"));
                                    customerInfo.setNotes(oneObject.getString("notes"));
                                    customerInfo.setDealSize(oneObject.getString("dealAmount"));
                                    customerInfo.setAddress(oneObject.getString("address"));
                                    customerInfo.setReferredBy(oneObject.getString("referredBy"));
                                    customerInfo.setFollowUptype(oneObject.getString("followupType"));
                                    customerInfo.setDealStage(oneObject.getString("subStatus"));
                                    if (!oneObject.isNull("starred")) {
                                        if (oneObject.getString("starred").equalsIgnoreCase("yes")) {
                                            customerInfo.setStarStatus(true);
                                        } else {
                                            customerInfo.setStarStatus(false);
                                        }
                                    } else {
                                        customerInfo.setStarStatus(false);
                                    }
                                    if (!oneObject.isNull("tags")) {
                                        if (oneObject.getString("tags").length() > 0) {
                                            customerInfo.setTags(oneObject.getString("tags"));
                                        } else {
                                            customerInfo.setTags("");
                                        }
                                    } else
                                        customerInfo.setTags("");
                                    if (!oneObject.isNull("products")) {
                                        if (oneObject.getString("products").length() > 0) {
                                            customerInfo.setProducts(oneObject.getString("products"));
                                        } else
                                            customerInfo.setProducts("");
                                    } else
                                        customerInfo.setProducts("");
                                    customerInfo.setFileCount(oneObject.getString("files"));
                                    customerInfo.setEstimates(oneObject.getString("estimates"));
                                    StarredFragmentDataSaver.getInstance().getStarredData().add(customerInfo);
                                }
                                // Sorting finishes the load through the same callback as the other
                                // loaders.
                                sortByPreviousOption();
                                System.out.println("DATA LOADED : " + StarredFragmentDataSaver.getInstance().getStarredData().size());
                            }
                            if (response.getJSONObject("allInfo") != null) {
                                ((MainActivity) getActivity()).updateTabCounts(response.getJSONObject("allInfo"));
                            }
                        } else {
                            Utils.showToast(getActivity(), response.getString("statusMessage"));
                            // Failure clears the pending flag and the placeholder so paging can be
                            // retried.
                            endFailedLoad();
                        }

                    } catch (JSONException j) {
                        j.printStackTrace();
                        endFailedLoad();
                    }
                }
            }, params, showLoading);
            String[] url = new String[2];
            url[0] = URL;
            url[1] = "GET";
            // This switches later paging, refresh and onResume to the filtered path. Any
            // unfiltered request still in flight is cancelled.
            StarredFragmentDataSaver.getInstance().setFilteredData(true);
            if (apiSender != null)
                apiSender.cancel(false);
            apiSenderFilter.execute(url);
        } else {
            // Offline, the load is abandoned without a request, but the filter count below still
            // increases by 50.
            endFailedLoad();
        }
        LAST_LOADED_UPTO_FOR_FILTER = LAST_LOADED_UPTO_FOR_FILTER + 50;
    }


    /**
     * Filtered counterpart of loadContactsFromXPosition, used by onResume. A successful response
     * replaces the whole list with the filtered rows. It does not cancel the unfiltered request,
     * and failures do not call endFailedLoad.
     */
    public void loadContactsFromFilterFromXPosition(final int pos) {
        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> params = Utils.getDefaultParams();
            noData = false;
            String URL = Config.GetStarredCustomersForRecyclerView;
            if ("".equalsIgnoreCase(getSelectedPersonKey()))
                params.add(new BasicNameValuePair("selectedUserName", ""));
            else
                params.add(new BasicNameValuePair("selectedUserName", getSelectedPersonKey()));
            params.add(new BasicNameValuePair("branchID", StarredFragmentDataSaver.getInstance().getFinalOutletId()));
            if ("".equalsIgnoreCase(getSelectedDealStageKey()))
                params.add(new BasicNameValuePair("dealStage", ""));
            else
                params.add(new BasicNameValuePair("dealStage", getSelectedDealStageKey()));
            params.add(new BasicNameValuePair("minAmount", "" + StarredFragmentDataSaver.getInstance().getFinalMinValue()));
            params.add(new BasicNameValuePair("maxAmount", "" + StarredFragmentDataSaver.getInstance().getFinalMaxValue()));
            params.add(new BasicNameValuePair("count", LAST_LOADED_UPTO_FOR_FILTER + ""));
            params.add(new BasicNameValuePair("startIndex", Integer.toString(pos)));
            boolean showLoading = (StarredFragmentDataSaver.getInstance().getStarredData().size() == 0);
            apiSenderFilter = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String serverResponse) {
                    try {
                        if (StarredFragmentDataSaver.getInstance().isFirstTime()) {
                            StarredFragmentDataSaver.getInstance().setFirstTime(true);
                        }
                        if (isSwiping) {
                            SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
                            mSwipeRefreshLayout.setRefreshing(false);
                            isSwiping = false;
                        }
                        JSONObject response = new JSONObject(serverResponse);

                        if (Integer.parseInt(response.getString("statusCode")) == 1) {
                            // Cleared before checking "result", so a missing result always counts
                            // as no data.
                            StarredFragmentDataSaver.getInstance().getStarredData().clear();
                            if (!response.isNull("result")) {
                                if (Integer.parseInt(response.getString("result")) < LEAD_COUNT_REQUEST) {
                                    isCompleteLoading = true;

                                } else {
                                    isCompleteLoading = false;
                                }
                            } else {
                                isCompleteLoading = true;
                                if (StarredFragmentDataSaver.getInstance().getStarredData().size() == 0) {
                                    noData = true;
                                }
                            }

                            if (response.getJSONArray("starredCustomers") != null) {
                                JSONArray starredCustomers = response.getJSONArray("starredCustomers");
                                JSONObject allInfo = response.getJSONObject("allInfo");
                                if (!allInfo.isNull("starred") && !allInfo.getString("starred").trim().equalsIgnoreCase("0")) {
                                    totalSize.setText("" + allInfo.getString("starred"));
                                    StarredFragmentDataSaver.getInstance().setTotalStarredLeadsString(allInfo.getString("starred"));

                                }
                                if (StarredFragmentDataSaver.getInstance().getStarredData().size() != 0)
                                    if (StarredFragmentDataSaver.getInstance().getStarredData().get(StarredFragmentDataSaver.getInstance().getStarredData().size() - 1) == null) {
                                        StarredFragmentDataSaver.getInstance().getStarredData().remove(StarredFragmentDataSaver.getInstance().getStarredData().size() - 1);
                                        myAdapter.notifyItemRemoved(StarredFragmentDataSaver.getInstance().getStarredData().size());
                                    }
                                for (int i = 0; i < starredCustomers.length(); i++) {
                                    // Pulling items from the array
                                    JSONObject oneObject = starredCustomers.getJSONObject(i);
                                    CustomerInfo customerInfo = new CustomerInfo();
                                    customerInfo.setCustomerID(oneObject.getString("customerID"));
                                    customerInfo.setCustomerName(oneObject.getString("customerName"));
                                    customerInfo.setCustomerPhone1(oneObject.getString("customerPhone1"));
                                    customerInfo.setCustomerPhone2(oneObject.getString("customerPhone2"));
                                    customerInfo.setCustomerEmail(oneObject.getString("customerEmail"));
                                    customerInfo.setDealDescription(oneObject.getString("dealDescription"));
                                    customerInfo.setCustomerWebsite(oneObject.getString("website"));
                                    customerInfo.setCustomerOrganization(oneObject.getString("customerOrganization"));
                                    customerInfo.setFollowUpDate(oneObject.getString("nextFollowupDateDisplay"));
                                    customerInfo.setFollowupID(oneObject.getString("followupID"));
                                    customerInfo.setFollowupPerson(oneObject.getString("followupPerson"));
                                    customerInfo.setVisitID(oneObject.getString("visitID"));
                                    customerInfo.setNotes(oneObject.getString("notes"));
                                    customerInfo.setDealSize(oneObject.getString("dealAmount"));
                                    customerInfo.setAddress(oneObject.getString("address"));
                                    customerInfo.setReferredBy(oneObject.getString("referredBy"));
                                    customerInfo.setFollowUptype(oneObject.getString("followupType"));
                                    customerInfo.setDealStage(oneObject.getString("subStatus"));
                                    if (!oneObject.isNull("starred")) {
                                        if (oneObject.getString("starred").equalsIgnoreCase("yes")) {
                                            customerInfo.setStarStatus(true);
                                        } else {
                                            customerInfo.setStarStatus(false);
                                        }
                                    } else {
                                        customerInfo.setStarStatus(false);
                                    }
                                    if (!oneObject.isNull("tags")) {
                                        if (oneObject.getString("tags").length() > 0) {
                                            customerInfo.setTags(oneObject.getString("tags"));
                                        } else {
                                            customerInfo.setTags("");
                                        }
                                    } else
                                        customerInfo.setTags("");
                                    if (!oneObject.isNull("products")) {
                                        if (oneObject.getString("products").length() > 0) {
                                            customerInfo.setProducts(oneObject.getString("products"));
                                        } else
                                            customerInfo.setProducts("");
                                    } else
                                        customerInfo.setProducts("");
                                    customerInfo.setFileCount(oneObject.getString("files"));
                                    customerInfo.setEstimates(oneObject.getString("estimates"));
                                    StarredFragmentDataSaver.getInstance().getStarredData().add(customerInfo);
                                }
                                sortByPreviousOption();
                                System.out.println("DATA LOADED : " + StarredFragmentDataSaver.getInstance().getStarredData().size());
                            }
                            if (response.getJSONObject("allInfo") != null) {
                                ((MainActivity) getActivity()).updateTabCounts(response.getJSONObject("allInfo"));
                            }
                        } else {
                            Utils.showToast(getActivity(), response.getString("statusMessage"));
                        }

                    } catch (JSONException j) {
                        j.printStackTrace();
                    }
                }
            }, params, showLoading);
            String[] url = new String[2];
            url[0] = URL;
            url[1] = "GET";
            // Keeps later paging, refresh and resume on the filtered path.
            StarredFragmentDataSaver.getInstance().setFilteredData(true);
            apiSenderFilter.execute(url);
        }
    }

    /**
     * The sort control opens four sort options. The list and the session key
     * Config.StarredSortIndex go to Utils.showSortDialog, and its callback only refreshes the
     * adapter.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sortBy) {
            CharSequence[] options = {" lead Name - A to Z", "Name - Z to A", "Deal Amount - 1 to 9", "Deal Amount - 9 to 1"};
            Utils.getInstance().showSortDialog(getActivity(), options, new UtilsCallback() {
                @Override
                public void sortCallback(ArrayList<CustomerInfo> customerListGot) {
                    myAdapter.notifyDataSetChanged();
                    System.out.println("Data sorted...!");
                }
            }, StarredFragmentDataSaver.getInstance().getStarredData(), Config.StarredSortIndex);
        }
    }

    /**
     * Re-applies the last sort choice after each load; a missing stored value becomes -1. The
     * callback is where every successful load finishes: it clears isFetchingData and lets the
     * adapter page again.
     */
    public void sortByPreviousOption() {
        int sortByIndex = SessionManager.getFromSession(Config.StarredSortIndex) != null ? Integer.parseInt(SessionManager.getFromSession(Config.StarredSortIndex)) : -1;
        Utils.getInstance().sortCustomerListByCategory(getActivity(), new UtilsCallback() {
            @Override
            public void sortCallback(ArrayList<CustomerInfo> listFinal) {
                // isFetchingData is cleared here, after the list has been sorted, or by
                // endFailedLoad when a load fails. Until then onLoadMore will not start another page.
                isFetchingData = false;
                // The whole list is refreshed because sorting may have moved every row, and
                // setLoaded lets the adapter fire onLoadMore again.
                myAdapter.notifyDataSetChanged();
                myAdapter.setLoaded();
                // The label is left unchanged when the list is empty.
                if (StarredFragmentDataSaver.getInstance().getStarredData().size() != 0)
                    currentLeadCount.setText("Showing " + StarredFragmentDataSaver.getInstance().getStarredData().size() + " of " + StarredFragmentDataSaver.getInstance().getTotalStarredLeadsString());
                // A complete load stops further paging. With noData the list is hidden and "No
                // Result Found" is shown; otherwise a completion toast is shown.
                if (isCompleteLoading) {
                    StarredFragmentDataSaver.getInstance().setAllDataLoaded(true);
                    if (!noData) {
                        Toast.makeText(getActivity().getApplicationContext(), "Data Loading Completed", Toast.LENGTH_SHORT).show();
                    } else {
                        allContactsRecyclerView.setVisibility(View.GONE);
                        Toast.makeText(getActivity().getApplicationContext(), "No Result Found", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, StarredFragmentDataSaver.getInstance().getStarredData(), sortByIndex);
    }

    /**
     * Ends a load that produced no rows. It clears the pending flag, drops a trailing placeholder
     * with a matching remove notification and marks the adapter loaded, so a later scroll can try
     * again.
     */
    private void endFailedLoad() {
        isFetchingData = false;
        if (StarredFragmentDataSaver.getInstance().getStarredData().size() != 0)
            if (StarredFragmentDataSaver.getInstance().getStarredData().get(StarredFragmentDataSaver.getInstance().getStarredData().size() - 1) == null) {
                StarredFragmentDataSaver.getInstance().getStarredData().remove(StarredFragmentDataSaver.getInstance().getStarredData().size() - 1);
                myAdapter.notifyItemRemoved(StarredFragmentDataSaver.getInstance().getStarredData().size());
            }
        myAdapter.setLoaded();
    }

    /**
     * The list outlives this fragment, so a leftover placeholder is removed here. Any pending
     * request of either kind is then asked to cancel.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (StarredFragmentDataSaver.getInstance().getStarredData().size() != 0)
            if (StarredFragmentDataSaver.getInstance().getStarredData().get(StarredFragmentDataSaver.getInstance().getStarredData().size() - 1) == null) {
                StarredFragmentDataSaver.getInstance().getStarredData().remove(StarredFragmentDataSaver.getInstance().getStarredData().size() - 1);
                myAdapter.notifyDataSetChanged();
            }
        if (apiSender != null)
            apiSender.cancel(false);
        if (apiSenderFilter != null)
            apiSenderFilter.cancel(false);
    }
}
