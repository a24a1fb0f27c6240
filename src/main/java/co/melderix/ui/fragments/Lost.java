/*
 * Shows the user's lost deals. Each time the fragment resumes it fetches the lost-lead list, turns
 * each JSON entry into a CustomerInfo, applies the sort option stored in the session and binds the
 * result to a RecyclerView through WonAndLostAdapter. The same response fills the header totals
 * and, through the hosting MainActivity, the tab counts. A row action reaches chooseTemplate,
 * which opens a template picker; the picked template comes back through onActivityResult and is
 * routed by the type saved before the launch. updateDealAmount sends an edited amount and reloads
 * the list when the server reports success.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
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
import co.melderix.utils.DataSaverHelper.PipelineFragmentDataSaver;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;
import co.melderix.utils.UtilsCallback;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lost extends Fragment implements View.OnClickListener, ChooseTemplate {

    /**
     * Tags the template picker launch so onActivityResult acts only on its result. It is used for
     * text, email and WhatsApp templates alike.
     */
    private static final int FETCH_EMAIL_TEMPLATE_REQUEST_CODE = 232;
    SessionManager session;
    View view;
    TextView noDataFound = null;
    TextView lostDealsCountTextView;
    TextView lostAmountTextView;
    Button sort;
    RelativeLayout sortLayout;
    /**
     * A new list is created on each successful load. Both sort callbacks rebuild the view from
     * this field and not from the list they are handed.
     */
    ArrayList<CustomerInfo> listData;
    TableLayout tableView;
    LinearLayout linearLayout;
    private WonAndLostAdapter adapter;
    RelativeLayout lastSelectedCard = null;
    /**
     * type and selectedRow keep the choice made in chooseTemplate until the picker returns.
     * onActivityResult reads both, so they must be set before the picker is launched.
     */
    private String type;
    private CustomerInfo selectedRow;

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched again every time the fragment comes back to the front, including
        // after the picker or MessageActivity closes. onResume runs after onCreateView, so the
        // views used by loadContacts are already bound.
        loadContacts();
        try {
            // The screen name is written under two keys in the "MELDERIX" preferences. If this
            // throws, for example because getActivity() returns null, the exception is only
            // printed and the list load above still runs.
            SharedPreferences sharedPreferences = this.getActivity().getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
            sharedPreferences.edit().putString("screenName", "Lost").apply();
            sharedPreferences.edit().putString("screenNameNEW", "Lost").apply();

        } catch (Exception e) {
            System.out.println("***** SCREENAME NOT SET IN LOST!!! -> " + e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.deals_lost_list, container, false);
        tableView = (TableLayout) view.findViewById(R.id.table_view);
        noDataFound = (TextView) view.findViewById(R.id.no_data_found);
        lostDealsCountTextView = (TextView) view.findViewById(R.id.lostDealsCountTextView);
        lostAmountTextView = (TextView) view.findViewById(R.id.lostAmountTextView);
        linearLayout = (LinearLayout) view.findViewById(R.id.deals_lostLayout);
        sort = (Button) view.findViewById(R.id.sort);
        sortLayout = (RelativeLayout) view.findViewById(R.id.sort_layout);

        // The cast assumes the host is an AppCompatActivity with a support action bar. Any other
        // host throws here.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle("Lost");

        sort.setOnClickListener(this);

        // Invalidating the menu and enabling options makes onCreateOptionsMenu below run for this
        // fragment, which replaces the menu left by the previous screen.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);

        // Every time the view is created, the stored sort index is reset to "-1".
        // sortByPreviousOption therefore receives -1 until a new index is stored under this key.
        SessionManager.storeInSession(Config.LostSortIndex, "-1");
        return view;
    }

    public void loadContacts() {

        // The method starts from the empty state. Only a successful, non-empty response shows the
        // table again. When there is no connection nothing else happens, and the screen keeps
        // showing the no-data text.
        tableView.setVisibility(View.GONE);
        noDataFound.setVisibility(View.VISIBLE);
        sortLayout.setVisibility(View.GONE);

        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
            ApiSender apiSender = new ApiSender(this.getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity a, String response) {
                    JSONObject jsonObject = null;
                    try {
                        Log.d("LostException", "responseCallback: " + response);
                        jsonObject = new JSONObject(response);
                        Log.e("LOST", response);
                        // A statusCode of 1 means success. Any other number leads to the else
                        // branch, which shows the server's statusMessage as a toast.
                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                            listData = new ArrayList<>();
                            // getJSONArray throws JSONException when "lostLeads" is missing or is
                            // not an array, so this test never sees null. A missing key ends in
                            // the catch below, with the view left in its empty state.
                            if (jsonObject.getJSONArray("lostLeads") != null) {

                                if (!jsonObject.isNull("totalLostLeads")) {
                                    // The count is shown with a suffix, so a totalLostLeads of 7
                                    // shows "7 deals". Each total is set only when its key is
                                    // present and not JSON null.
                                    lostDealsCountTextView.setText(jsonObject.getString("totalLostLeads") + " deals");
                                }
                                if (!jsonObject.isNull("totalLostAmount")) {
                                    lostAmountTextView.setText(jsonObject.getString("totalLostAmount"));
                                }

                                JSONArray apiResponseArr = jsonObject.getJSONArray("lostLeads");

                                /* Throws when "allInfo" is missing from the response */
                                jsonObject.getJSONObject("allInfo");
                                // Every key read with getString in this loop is required. One
                                // entry that lacks any of them throws, and the whole load is
                                // abandoned in the catch, with no partial list shown. A JSON null
                                // value comes back from getString as the text "null".
                                for (int i = 0; i < apiResponseArr.length(); i++) {
                                    JSONObject contactobj = apiResponseArr.getJSONObject(i);
                                    CustomerInfo info = new CustomerInfo();
                                    info.setCustomerID(contactobj.getString("customerID"));
                                    info.setCustomerName(contactobj.getString("customerName"));
                                    // The country code and the number are joined with one space,
                                    // so "+44" and "1234" give "+44 1234". Both phone fields are
                                    // built even when the second number is blank.
                                    String leadPhone1 = contactobj.getString("countryCode1") + " " + contactobj.getString("customerPhone1");
                                    String leadPhone2 = contactobj.getString("countryCode2") + " " + contactobj.getString("customerPhone2");
                                    info.setCustomerPhone1(leadPhone1);
                                    info.setCustomerPhone2(leadPhone2);
                                    info.setCustomerEmail(contactobj.getString("customerEmail"));
                                    info.setCustomerOrganization(contactobj.getString("customerOrganization"));
                                    info.setNotes(contactobj.getString("notes"));
                                    info.setDealSize(contactobj.getString("dealAmount"));
                                    info.setReasonForLosing(contactobj.getString("reasonForLosing"));
                                    info.setNextFollowupDate(contactobj.getString("dateOfClosure"));
                                    info.setFollowupPerson(contactobj.getString("followupPerson"));

                                    /* SET STAR STATUS */
                                    if (!contactobj.isNull("starred") && contactobj.getString("starred").equalsIgnoreCase("yes")) {
                                        // The star is set only when "starred" is present and
                                        // equals "yes" in any letter case, so "YES" counts. A
                                        // missing value, null, "no" or "1" all give false.
                                        info.setStarStatus(true);
                                    } else {
                                        info.setStarStatus(false);
                                    }

                                    /* SET TAGS */
                                    if (!contactobj.isNull("tags") && contactobj.getString("tags").length() > 0) {
                                        // isNull is true both for a missing key and for JSON null,
                                        // so tags are optional, unlike the fields above. Any
                                        // absent or empty value is stored as "".
                                        info.setTags(contactobj.getString("tags"));
                                    } else {
                                        info.setTags("");
                                    }

                                    /* SET PRODUCTS */
                                    if (!contactobj.isNull("products") && contactobj.getString("products").length() > 0) {
                                        // Products follow the same rule as tags: missing, null or
                                        // empty becomes "".
                                        info.setProducts(contactobj.getString("products"));
                                    } else {
                                        info.setProducts("");
                                    }

                                    listData.add(info);
                                }
                                /* TO DISPLAY/HIDE NO DATA FOUND, AND TABLE VIEW  */
                                if (listData.size() > 0) {
                                    // The table and sort bar appear only when at least one lead
                                    // was parsed. An empty array keeps the no-data text.
                                    tableView.setVisibility(View.VISIBLE);
                                    noDataFound.setVisibility(View.GONE);
                                    sortLayout.setVisibility(View.VISIBLE);
                                }

                                // This binds the list in server order first. An empty list hides
                                // the RecyclerView.
                                buildRecyclerView(listData);

                                // getJSONObject never returns null, so only a detached fragment
                                // skips this. The activity is cast to MainActivity, which this
                                // fragment assumes hosts it.
                                if (jsonObject.getJSONObject("allInfo") != null && getActivity() != null) {
                                    ((MainActivity) getActivity()).updateTabCounts(jsonObject.getJSONObject("allInfo"));
                                }

                                System.out.println("DATA LOADED : " + listData.size());
                                // The list is sorted by the stored option after the first bind,
                                // and the sort callback binds it a second time.
                                sortByPreviousOption();
                            }
                        } else {
                            // On a non-success status the views stay in the empty state set at the
                            // start of loadContacts.
                            Utils.showToast(getActivity(), jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        // On a parse error the views also stay in the empty state; the error is
                        // only logged.
                        Log.d("LostException", "responseCallback: ");
                        e.printStackTrace();
                    }
                }

            }, nameValuePairs);
            // loadContacts returns without waiting. The callback above fills the list when the
            // response arrives.
            apiSender.execute(Config.GetLostList, "GET");
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items left by other fragments before task_menu is inflated. The
        // cast to MainActivity assumes it hosts this fragment.
        menu.clear();
        inflater.inflate(R.menu.task_menu, menu);

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.checkTaskCount(menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    public void showTaskAlert() {
        // Puts CreateLead in the content frame and adds the change to the back stack, so Back
        // returns to this list.
        FragmentManager fragmentManager = getFragmentManager();
        CreateLead crt = new CreateLead();
        fragmentManager.beginTransaction().replace(R.id.content_frame, crt).addToBackStack(null).commit();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, so both a missing
        // network and one that is not connected give false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_plus) {
            // The create chooser is delegated to Utils, which is passed the stored "privillageID"
            // session value and this fragment.
            Utils.showTaskAlert(getActivity(), this, SessionManager.getFromSession("privillageID"));
            return true;
        }
        if (id == R.id.action_map) {
            if (isNetworkAvailable()) {

                // Map data comes from the shared PipelineFragmentDataSaver singleton, not from
                // this fragment's lost list. With zero addresses a toast is shown, with 1 to 10
                // the map opens at once, and with more than 10 the user is asked first.
                if(PipelineFragmentDataSaver.getInstance().getAddressMaps().size() == 0) {
                    Toast.makeText(getActivity(), "None of your leads has location information.", Toast.LENGTH_LONG).show();

                } else if(PipelineFragmentDataSaver.getInstance().getAddressMaps().size() > 0 && PipelineFragmentDataSaver.getInstance().getAddressMaps().size() <= 10) {
                    Intent intent = new Intent(getActivity(), MapsActivity.class);
                    // The four lists are passed as parallel extras under fixed keys.
                    intent.putStringArrayListExtra("addressMaps", PipelineFragmentDataSaver.getInstance().getAddressMaps());
                    intent.putStringArrayListExtra("typeMaps", PipelineFragmentDataSaver.getInstance().getTypeMaps());
                    intent.putStringArrayListExtra("timeMaps", PipelineFragmentDataSaver.getInstance().getTimeMaps());
                    intent.putStringArrayListExtra("nameMaps", PipelineFragmentDataSaver.getInstance().getNameMaps());
                    startActivity(intent);

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(Config.AppName);
                    // The count compares addresses with all pipeline rows. For example, 25
                    // addresses out of 40 rows gives "25 out of 40 in your pipeline have
                    // addresses...".
                    builder.setMessage(PipelineFragmentDataSaver.getInstance().getAddressMaps().size() + " out of " + PipelineFragmentDataSaver.getInstance().getPipeLineData().size() + " in your pipeline have addresses. It may take a while to show them on the map. Proceed to view them on the map ?");

                    builder.setPositiveButton("Show", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), MapsActivity.class);
                            intent.putStringArrayListExtra("addressMaps", PipelineFragmentDataSaver.getInstance().getAddressMaps());
                            intent.putStringArrayListExtra("typeMaps", PipelineFragmentDataSaver.getInstance().getTypeMaps());
                            intent.putStringArrayListExtra("timeMaps", PipelineFragmentDataSaver.getInstance().getTimeMaps());
                            intent.putStringArrayListExtra("nameMaps", PipelineFragmentDataSaver.getInstance().getNameMaps());
                            startActivity(intent);
                        }
                    });
                    // Cancel only closes the dialog.
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }

            } else {
                // When there is no network the map is not opened and only this toast is shown.
                Toast.makeText(getActivity(), "Location not available offline.", Toast.LENGTH_SHORT).show();
            }


            return true;
        }
        if (id == R.id.action_task) {
            FragmentManager fragmentManager = getFragmentManager();
            MyTasks myTasks = new MyTasks();
            // The task list is added to the back stack, so Back returns here.
            fragmentManager.beginTransaction().replace(R.id.content_frame, myTasks).addToBackStack(null).commit();
            return true;
        }
        if (id == R.id.action_search) {
            ((MainActivity) getActivity()).headImage.setVisibility(View.GONE);
            SearchLead sl = new SearchLead();
            Utils.backToFragment = this;
            getFragmentManager().beginTransaction().replace(R.id.content_frame, sl).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sort) {
            // The position of each label gives the option index (0 to 3). That index is tied to
            // the session key passed to the dialog.
            CharSequence items[] = new CharSequence[]{"Lead Name - A to Z", "Name - Z to A", "Deal Amount - 1 to 9", "Deal Amount - 9 to 1"};
            Utils.getInstance().showSortDialogNew(getActivity(), items, new UtilsCallback() {
                @Override
                public void sortCallback(ArrayList<CustomerInfo> data) {
                    // The data argument is ignored, and the view is rebuilt from listData.
                    buildRecyclerView(listData);
                    System.out.println("Data sorted...!");
                }
            }, listData, Config.LostSortIndex);
        }
    }

    public void sortByPreviousOption() {
        // A missing session value gives -1, and so does the "-1" written in onCreateView. Any
        // stored value is parsed as an integer index.
        int optionIndex = -1;
        if (SessionManager.getFromSession(Config.LostSortIndex) != null)
            optionIndex = Integer.parseInt(SessionManager.getFromSession(Config.LostSortIndex));
        UtilsCallback utilsCallback = new UtilsCallback() {
            @Override
            public void sortCallback(ArrayList<CustomerInfo> data) {
                buildRecyclerView(listData);
            }
        };
        // listData and the option index go to Utils. When Utils calls back, the RecyclerView is
        // rebound from listData.
        Utils.getInstance().sortCustomerListByCategoryNew(getActivity(), utilsCallback, listData, optionIndex);
    }

    private void buildRecyclerView(ArrayList<CustomerInfo> listData) {
        // A new adapter and layout manager are created on every call, so each reload and each sort
        // rebinds the list from scratch.
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        if (listData == null || listData.size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            // The adapter receives this fragment, which implements ChooseTemplate, so a row action
            // comes back to chooseTemplate.
            adapter = new WonAndLostAdapter(listData, getContext(), Lost.this);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Sends the new amount with the customer ID and a fixed dealStatus of "lost" to the edit
     * endpoint. When there is no connection nothing is sent and nothing is shown.
     */
    public void updateDealAmount(String customerId, String dealAmount) {
        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();

            nameValuePairs.add(new BasicNameValuePair("dealAmount", dealAmount));
            nameValuePairs.add(new BasicNameValuePair("customerID", customerId));
            nameValuePairs.add(new BasicNameValuePair("dealStatus", "lost"));

            ApiSender apiSender = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity a, String response) {
                    JSONObject jsonObject;

                    try {
                        jsonObject = new JSONObject(response);
                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                            // A reload and a toast happen only when statusCode is 1 and the
                            // message is "Success" in any letter case. Status 1 with any other
                            // message shows nothing.
                            if (jsonObject.getString("statusMessage").equalsIgnoreCase("Success")) {
                                // Reloading fetches the server's new totals and rows, so the
                                // header reflects the changed amount.
                                loadContacts();
                                Toast.makeText(getActivity(), "Deal Amount updated Successfully..", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Utils.showToast(context, jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                }

            }, nameValuePairs);
            apiSender.execute(Config.EditdealAmount, "GET");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results are handled, and only with RESULT_OK. A cancelled picker leaves the
        // screen unchanged. The data Intent is read without a null check.
        if (requestCode == FETCH_EMAIL_TEMPLATE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("TEMPLATE_OBJECT");
                Gson gson = new Gson();
                // The type saved in chooseTemplate decides the action. A null or unknown type does
                // nothing.
                if (type != null) {
                    switch (type) {
                        case "text":
                            // For text, the selected customer is turned into JSON with Gson and
                            // sent to MessageActivity along with the raw template string.
                            Intent intent = new Intent(getActivity().getApplicationContext(), MessageActivity.class);
                            Bundle bundle = new Bundle();
                            String customerJson = new Gson().toJson(selectedRow);
                            bundle.putString("customerInfo", customerJson);
                            bundle.putString("TEMPLATE_OBJECT", result);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            break;

                        case "email":
                            // For email and WhatsApp, the template JSON is parsed into its model,
                            // and the adapter sends it for selectedRow.
                            EmailTemplateModel emailTemplateModel = gson.fromJson(result, EmailTemplateModel.class);
                            adapter.sendEmailWithTemplate(emailTemplateModel, selectedRow);
                            break;

                        case "whatsapp":
                            WhatsappTemplateModel whatsappTemplateModel = gson.fromJson(result, WhatsappTemplateModel.class);
                            adapter.sendTextWithTemplate(whatsappTemplateModel, selectedRow);
                            break;
                    }
                }


            }
        }

    }

    @Override
    public void chooseTemplate(CustomerInfo customerInfo, String type) {
        // The customer and type are saved before the launch so onActivityResult can act on them. A
        // null or unknown type starts the picker without a TEMPLATE_TYPE extra.
        this.type = type;
        this.selectedRow = customerInfo;
        Intent n = new Intent(getActivity().getApplicationContext(), TemplateListActivity.class);
        if (type != null) {
            switch (type) {
                case "text":
                    n.putExtra("TEMPLATE_TYPE", "TEMPLATE_TEXT");
                    break;

                case "email":
                    n.putExtra("TEMPLATE_TYPE", "TEMPLATE_EMAIL");
                    break;

                case "whatsapp":
                    n.putExtra("TEMPLATE_TYPE", "TEMPLATE_WHATSAPP");
                    break;
            }
        }
        // The picker is always told it was opened from another page and is given the customer ID.
        n.putExtra("isCalledFromOtherPage", true);
        n.putExtra("customerID", customerInfo.getCustomerID());

        startActivityForResult(n, FETCH_EMAIL_TEMPLATE_REQUEST_CODE);
    }
}
