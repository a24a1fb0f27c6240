/*
 * Shows today's follow-ups in a ListView, from the server when online or from a cached copy of the
 * last response when offline. On each resume, the online path fetches the data, stores the raw
 * response under "todaysdata", then parses it. The offline path reuses that cached text only if at
 * least one entry is dated today; otherwise it clears the cache and shows the empty placeholder.
 * Both paths end in loadContactsOffline, which turns the response into CustomerInfo objects, keeps
 * those dated today and sets a fresh adapter.
 */
package co.melderix.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import co.melderix.R;
import co.melderix.adapters.CustomerInfoAdapterNew;
import co.melderix.models.CustomerInfo;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineTodays extends Fragment {
    View view;
    /**
     * Rebuilt from scratch on each parse, then handed to a new adapter.
     */
    ArrayList<CustomerInfo> listData;
    CustomerInfoAdapterNew followupAdapterObj;
    ListView allContactsListView;
    LinearLayout relatNopes;
    EditText userName;
    SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.offline_todays, container, false);
        // The offline path reads the cache from this "MeldeRix" preferences file, while the
        // online path writes through SessionManager, so both have to refer to the same store.
        sharedPreferences = getActivity().getSharedPreferences("MeldeRix", Context.MODE_PRIVATE);
        allContactsListView = (ListView) view.findViewById(R.id.list_view);
        relatNopes = (LinearLayout) view.findViewById(R.id.relatNopes);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isNetworkAvailable()) {
            view.findViewById(R.id.rels).setVisibility(View.VISIBLE);
            relatNopes.setVisibility(View.GONE);
            loadContacts();
        } else {
            Log.e("to", "to" + SessionManager.getFromSession("todaysdata"));
            // A null or empty cached value falls through to the placeholder branch.
            if (!"".equalsIgnoreCase(SessionManager.getFromSession("todaysdata")) && SessionManager.getFromSession("todaysdata") != null) {
                String result = sharedPreferences.getString("todaysdata", "");
                Calendar now = Calendar.getInstance();
                // "yyyy-MM-dd" gives a four-digit year, two-digit month and two-digit day joined
                // by hyphens, the form the code compares against each entry's nextFollowupDate.
                SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
                String currentDate = s.format(now.getTime());
                Log.e("CURRENT===>", "" + currentDate);
                // A cache with no entry for today is cleared, so later offline visits go straight
                // to the placeholder.
                if (checkDateFirst(result, currentDate)) {
                    loadContactsOffline(result);
                } else {
                    SessionManager.storeInSession("todaysdata", "");
                    view.findViewById(R.id.rels).setVisibility(View.GONE);
                    relatNopes.setVisibility(View.VISIBLE);
                }
            } else {
                view.findViewById(R.id.rels).setVisibility(View.GONE);
                relatNopes.setVisibility(View.VISIBLE);
            }
        }

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Returns true only when statusCode is 1 and some entry's nextFollowupDate equals now ignoring
     * case; a parse error or a missing key returns false. It also resets listData, and an empty
     * array both reveals the placeholder and yields false.
     */
    public boolean checkDateFirst(String result, String now) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int statusCode = Integer.parseInt(jsonObject.getString("statusCode"));
            if (statusCode == 1) {
                listData = new ArrayList<CustomerInfo>();
                if (jsonObject.getJSONArray("todaysFollowups").length() == 0) {
                    relatNopes.setVisibility(View.VISIBLE);
                }
                if (jsonObject.getJSONArray("todaysFollowups") != null) {
                    JSONArray jsonArray = jsonObject.getJSONArray("todaysFollowups");
                    // The cached data is still usable if any follow-up falls on the given date
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonDataObject = jsonArray.getJSONObject(i);
                        Log.e("", jsonDataObject.getString("nextFollowupDate"));
                        if (now.equalsIgnoreCase(jsonDataObject.getString("nextFollowupDate"))) {
                            return true;
                        }
                    }
                }
            }

        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Parses either a fresh server reply or the cached copy. Entries are built for the whole
     * array, but only those dated today reach the list.
     */
    public void loadContactsOffline(String result) {
        try {

            Calendar now = Calendar.getInstance();
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
            String currentDate = s.format(now.getTime());
            Log.e("CURRENT===>", "" + currentDate);

            final JSONObject jsonObject = new JSONObject(result);
            Log.e("Result", result);
            int statusCode = Integer.parseInt(jsonObject.getString("statusCode"));
            if (statusCode == 1) {
                listData = new ArrayList<>();
                if (jsonObject.getJSONArray("todaysFollowups").length() == 0) {
                    relatNopes.setVisibility(View.VISIBLE);
                }
                if (jsonObject.getJSONArray("todaysFollowups") != null) {
                    JSONArray jsonArray = jsonObject.getJSONArray("todaysFollowups");
                    // Entries are read only when the allInfo object has a non-null todaysFollowups
                    // value; if allInfo is absent, getJSONObject throws and the catch below shows
                    // the placeholder.
                    if (!jsonObject.getJSONObject("allInfo").isNull("todaysFollowups")) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonDataObject = jsonArray.getJSONObject(i);
                            CustomerInfo customerInfo = new CustomerInfo();
                            customerInfo.setCustomerID(jsonDataObject.getString("customerID"));
                            customerInfo.setCustomerName(jsonDataObject.getString("customerName"));
                            customerInfo.setCustomerPhone1(jsonDataObject.getString("customerPhone1"));
                            customerInfo.setCustomerPhone2(jsonDataObject.getString("customerPhone2"));
                            customerInfo.setCustomerEmail(jsonDataObject.getString("customerEmail"));
                            customerInfo.setCustomerOrganization(jsonDataObject.getString("customerOrganization"));
                            customerInfo.setFollowUpDate(jsonDataObject.getString("nextFollowupDateDisplay"));
                            customerInfo.setFollowupPerson(jsonDataObject.getString("followupPerson"));
                            customerInfo.setVisitID(jsonDataObject.getString("visitID"));
                            customerInfo.setNotes(jsonDataObject.getString("notes"));
                            customerInfo.setDealSize(jsonDataObject.getString("dealAmount"));
                            customerInfo.setAddress(jsonDataObject.getString("address"));
                            customerInfo.setReferredBy(jsonDataObject.getString("referredBy"));
                            customerInfo.setFollowupDoneFlag(jsonDataObject.getString("followupDoneFlag"));
                            customerInfo.setCompareFollowUpDate(jsonDataObject.getString("nextFollowupDate"));
                            customerInfo.setFollowUptype(jsonDataObject.getString("followupType"));
                            customerInfo.setDealStage(jsonDataObject.getString("subStatus"));
                            // A star is set only for a non-null "starred" value equal to "yes" in
                            // any letter case; every other value gives false.
                            if (!jsonDataObject.isNull("starred") && jsonDataObject.getString("starred").equalsIgnoreCase("yes")) {
                                customerInfo.setStarStatus(true);
                            } else {
                                customerInfo.setStarStatus(false);
                            }
                            // A null or zero-length tags value is stored as an empty string.
                            if (!jsonDataObject.isNull("tags") && jsonDataObject.getString("tags").length() > 0) {
                                customerInfo.setTags(jsonDataObject.getString("tags"));
                            } else {
                                customerInfo.setTags("");
                            }
                            // Only entries whose nextFollowupDate matches today's formatted date
                            // are listed, so an entry dated the day before is parsed but dropped.
                            if (customerInfo.getCompareFollowUpDate().equalsIgnoreCase(currentDate)) {
                                listData.add(customerInfo);
                            }
                        }
                    }
                    followupAdapterObj = new CustomerInfoAdapterNew(getActivity(), listData);
                    // The adapter is replaced even when no entry matched, which leaves the list
                    // empty.
                    allContactsListView.setAdapter(followupAdapterObj);
                    System.out.println("DATA LOADED : " + listData.size());
                }
            } else {

                // A statusCode other than 1 shows the server's message and leaves the current list
                // as it is.
                Utils.showToast(getActivity(), jsonObject.getString("statusMessage"));

            }

        } catch (JSONException e) {
            // Any missing key in any entry aborts the whole parse, hides the list container and
            // shows the placeholder.
            e.printStackTrace();
            view.findViewById(R.id.rels).setVisibility(View.GONE);
            relatNopes.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Does nothing without a connection.
     */
    public void loadContacts() {

        if (Utils.isInternetConnected(getActivity())) {

            List<NameValuePair> params = Utils.getDefaultParams();
            ApiSender apiSenderObj = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String result) {
                    // The raw response is cached before parsing, so the next offline resume can
                    // reuse it.
                    SessionManager.storeInSession("todaysdata", result);
                    loadContactsOffline(result);
                }
            }, params);
            apiSenderObj.execute(Config.GetTodaysFollowupsAPIJSONWithFlag, "GET");
        }

    }
}
