/*
 * Searches leads on the server as the user types into the action-bar SearchView, lists the matches
 * in a RecyclerView, and handles the per-row actions the adapter sends back. onCreateOptionsMenu
 * wires the query listener to searchCustomer, which sends a GET with the term and a status taken
 * from Utils.backToFragment. Its callback parses the JSON into CustomerInfo objects, installs a
 * fresh MyAdapter and reapplies the saved sort. Row actions (chooseTemplate, chooseFileToShare,
 * callPhone) store the chosen row and action type in fields before launching another activity or a
 * permission request, and onActivityResult and onRequestPermissionsResult read those fields back
 * to finish the action.
 */
package co.melderix.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.melderix.R;
import co.melderix.adapters.MyAdapter;
import co.melderix.interpace.ChooseTemplate;
import co.melderix.models.CustomerInfo;
import co.melderix.models.EmailTemplateModel;
import co.melderix.models.WhatsappTemplateModel;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.MessageActivity;
import co.melderix.ui.activities.TemplateListActivity;
import co.melderix.upload.FilePath;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;
import co.melderix.utils.UtilsCallback;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment hands itself to MyAdapter, so the adapter's rows can call chooseTemplate,
 * chooseFileToShare and callPhone here.
 */
public class SearchLead extends Fragment implements View.OnClickListener, ChooseTemplate {
    /**
     * Rebuilt as a new list on every successful response; the sort helpers receive this same list
     * object, and their callbacks only refresh the adapter built over it.
     */
    ArrayList<CustomerInfo> searchList;
    RecyclerView allContactsListView;
    MyAdapter searchAdapterObj;
    View view;
    TextView totalSize = null, noDataFound = null;
    private SearchView searchView = null;
    private SearchView.OnQueryTextListener queryTextListener;
    Button sort;
    /**
     * Latest query text, read again when a response arrives so that results are dropped if the box
     * has since been cut to two characters or fewer.
     */
    String gSearchTerm;
    /**
     * Kept so callPhone can be re-run with the same number once the call permission is granted.
     */
    String phoneNumberToCall;
    public static final int PICKFILE_RESULT_CODE = 1;
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 125;
    private Uri fileUri;
    private String filePath;
    /**
     * selectedRow and type hold one pending action; starting another action before a result
     * arrives overwrites them, and onActivityResult then routes by the newer values.
     */
    private CustomerInfo selectedRow;
    private String type;
    /**
     * Used for every template type (email, text and WhatsApp), not only for email.
     */
    private static final int FETCH_EMAIL_TEMPLATE_REQUEST_CODE = 232;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.search_lead, container, false);
        totalSize = view.findViewById(R.id.totalSize);
        noDataFound = view.findViewById(R.id.no_data_found);
        allContactsListView = view.findViewById(R.id.recycler_view);
        allContactsListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        sort = view.findViewById(R.id.sort);
        sort.setOnClickListener(this);
        // Together with setHasOptionsMenu, this makes the activity rebuild its menu so that
        // onCreateOptionsMenu runs and installs the search view for this screen.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Search Lead");

        return view;

    }

    /**
     * Hides the keyboard and clears the title. It returns to Utils.backToFragment only when one
     * has been recorded; otherwise this screen stays in place.
     */
    public void closeSearchView() {
        Utils.hideKeyboard(getActivity());
        Fragment backToFragment = Utils.backToFragment;
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        if (backToFragment != null) {
            getActivity().getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, backToFragment).commit();
        }

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; it only shows a dialog and does not stop searches from being
        // attempted.
        if (isNetworkAvailable() == false) {
            Utils.showNonetworkDialog(getActivity());
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        MenuItem mSearchMenuItem = menu.findItem(R.id.action_search);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // If the menu has no action_search item, searchView stays null and none of the listeners
        // below are attached.
        if (mSearchMenuItem != null) {
            searchView = (SearchView) mSearchMenuItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setQueryHint(Html.fromHtml("<font color = #89878a><small>Name, Phone, Email, Tags</small></font>"));

            queryTextListener = new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String gSearchTerm) {
                    Log.i("onQueryTextChange", gSearchTerm);
                    // The parameter shadows the field, so the field must be assigned through
                    // SearchLead.this for the response callback to see the current text.
                    SearchLead.this.gSearchTerm = gSearchTerm;
                    // A request is attempted on every keystroke; searchCustomer itself skips terms
                    // that are too short.
                    searchCustomer(gSearchTerm);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    Log.i("onQueryTextSubmit", query);
                    // Submitting does nothing extra, because the text-change handler has already
                    // searched for the same text.
                    return true;
                }

            };
            searchView.setOnQueryTextListener(queryTextListener);
            // Expands the search box straight away instead of showing only the icon.
            searchView.setIconified(false);

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {

                @Override
                public boolean onClose() {

                    // Closing the box swaps back to the fragment recorded in Utils.backToFragment.
                    // Returning false lets SearchView carry out its own close handling as well.
                    Fragment backToFragment = Utils.backToFragment;
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");

                    if (backToFragment != null) {
                        getActivity().getFragmentManager().beginTransaction()
                                .replace(R.id.content_frame, backToFragment).commit();
                    }

                    return false;
                }
            });
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only terms whose trimmed length exceeds 2 are searched: "ab " trims to "ab" (length 2) and
     * sends nothing, while "abc" sends a request. The untrimmed term is what gets sent.
     */
    public void searchCustomer(String searchTerm) {
        if (searchTerm.trim().length() > 2) {
            String status = "";
            // The status filter depends on the simple class name of the fragment the user came
            // from: DealsWon gives "WON", DealsLost gives "LOST", and anything else, including no
            // recorded fragment, gives an empty status.
            if (Utils.backToFragment != null && Utils.backToFragment.getClass().getSimpleName().equalsIgnoreCase("DealsWon")) {
                status = "WON";
            } else if (Utils.backToFragment != null && Utils.backToFragment.getClass().getSimpleName().equalsIgnoreCase("DealsLost")) {
                status = "LOST";
            }
            if (Utils.isInternetConnected(getActivity()) == false) {
                Utils.showNonetworkDialog(getActivity());
            } else {
                // A slow connection only produces a warning; the request is still sent.
                if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                    Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
                }
                List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
                nameValuePairs.add(new BasicNameValuePair("searchTerm", searchTerm));
                nameValuePairs.add(new BasicNameValuePair("status", status));
                // The callback runs when the response arrives. Each successful response replaces
                // searchList and installs a new adapter, so the last response handled decides what
                // is shown.
                new ApiSender(getActivity(), new ApiCallback() {

                    @Override
                    public void responseCallback(Context context, Activity activity, String response) {
                        try {
                            JSONObject json_data = new JSONObject(response);
                            Log.e("Response search", response);
                            // statusCode arrives as a string and is parsed here. A non-numeric
                            // value throws NumberFormatException, which the generic catch below
                            // logs, leaving the screen unchanged.
                            if (Integer.parseInt(json_data.getString("statusCode")) == 1) {
                                searchList = new ArrayList<>();
                                // If the searchResults key is missing, getJSONArray throws
                                // JSONException and the catch below logs it, so no adapter is
                                // installed for this response.
                                if (json_data.getJSONArray("searchResults") != null) {
                                    JSONArray searchResult = json_data.getJSONArray("searchResults");
                                    // The count text is updated even with zero results, and an
                                    // adapter over the empty list is still installed below.
                                    totalSize.setText(searchResult.length() + " Found");
                                    if (searchResult.length() > 0) {
                                        for (int i = 0; i < searchResult.length(); i++) {
                                            // Each getString call throws if its key is absent. One
                                            // incomplete result therefore aborts the whole
                                            // response before any adapter is set.
                                            JSONObject summaryData = searchResult.getJSONObject(i);
                                            CustomerInfo searchCustomerObj = new CustomerInfo();
                                            searchCustomerObj.setCustomerID(summaryData.getString("customerID"));
                                            searchCustomerObj.setCustomerName(summaryData.getString("customerName"));
                                            // The first phone is stored with its country code
                                            // prepended, e.g. countryCode1 "+1" and customerPhone1
                                            // "5550100" give "+15550100". The bare code is also
                                            // stored separately below.
                                            searchCustomerObj.setCustomerPhone1(summaryData.getString("countryCode1") + summaryData.getString("customerPhone1"));
                                            searchCustomerObj.setCustomerPhone2(summaryData.getString("customerPhone2"));
                                            searchCustomerObj.setCustomerEmail(summaryData.getString("customerEmail"));
                                            searchCustomerObj.setDealDescription(summaryData.getString("dealDescription"));
                                            searchCustomerObj.setCustomerWebsite(summaryData.getString("website"));
                                            searchCustomerObj.setCustomerOrganization(summaryData.getString("customerOrganization"));
                                            searchCustomerObj.setNextFollowupDate(summaryData.getString("nextFollowupDateDisplay"));
                                            searchCustomerObj.setFollowupPerson(summaryData.getString("followupPerson"));
                                            searchCustomerObj.setVisitID(summaryData.getString("visitID"));
                                            searchCustomerObj.setNotes(summaryData.getString("notes"));
                                            searchCustomerObj.setDealSize(summaryData.getString("dealAmount"));
                                            searchCustomerObj.setFollowUpDate(summaryData.getString("nextFollowupDateDisplay"));
                                            searchCustomerObj.setFollowUptype(summaryData.getString("followupType"));
                                            searchCustomerObj.setDealStage(summaryData.getString("subStatus"));
                                            searchCustomerObj.setAddress(summaryData.getString("address"));
                                            searchCustomerObj.setReferredBy(summaryData.getString("referredBy"));
                                            searchCustomerObj.setLeadInterest(summaryData.getString("leadInterest"));
                                            searchCustomerObj.setProbabilityOfClosure(summaryData.getString("probabilityPercentage"));
                                            searchCustomerObj.setOverdueFlag(summaryData.getString("overDueFlag"));
                                            searchCustomerObj.setNewLeadFlag(summaryData.getString("newFlag"));
                                            searchCustomerObj.setLastActivity(summaryData.getString("lastActivity"));
                                            searchCustomerObj.setLeadSince(summaryData.getString("daysSinceCreation"));
                                            searchCustomerObj.setFileCount(summaryData.getString("files"));
                                            searchCustomerObj.setEstimates(summaryData.getString("estimates"));
                                            searchCustomerObj.setCountryCode1(summaryData.getString("countryCode1"));
                                            searchCustomerObj.setLatitude(summaryData.getString("latitude"));
                                            searchCustomerObj.setLongitude(summaryData.getString("longitude"));

                                            // The isNull check treats both an absent key and JSON
                                            // null as not starred. "yes" in any letter case, such
                                            // as "YES", gives true.
                                            if (!summaryData.isNull("starred") && summaryData.getString("starred").equalsIgnoreCase("yes")) {
                                                searchCustomerObj.setStarStatus(true);
                                            } else {
                                                searchCustomerObj.setStarStatus(false);
                                            }
                                            // Tags and products fall back to an empty string when
                                            // they are absent, null or empty, so the row never
                                            // holds null for them.
                                            if (!summaryData.isNull("tags") && summaryData.getString("tags").length() > 0) {
                                                searchCustomerObj.setTags(summaryData.getString("tags"));
                                            } else {
                                                searchCustomerObj.setTags("");
                                            }
                                            if (!summaryData.isNull("products") && summaryData.getString("products").length() > 0) {
                                                searchCustomerObj.setProducts(summaryData.getString("products"));
                                            } else {
                                                searchCustomerObj.setProducts("");
                                            }
                                            searchList.add(searchCustomerObj);
                                        }
                                    }
                                    // The adapter receives this fragment and the RecyclerView,
                                    // which is how row actions reach the methods below.
                                    searchAdapterObj = new MyAdapter(getActivity(),
                                            searchList, 5, SearchLead.this, allContactsListView);
                                    // The query is checked again at response time, untrimmed. If
                                    // the user has deleted text so that only "ab" remains, the
                                    // fresh results are cleared and "0 Found" replaces the count
                                    // set above.
                                    if (gSearchTerm.length() > 2) {
                                        allContactsListView.setAdapter(searchAdapterObj);
                                        // Reapplies the sort order stored in the session, so new
                                        // results appear in the order last chosen.
                                        sortByPreviousOption();
                                    } else {
                                        searchList.clear();
                                        allContactsListView.setAdapter(searchAdapterObj);
                                        searchAdapterObj.notifyDataSetChanged();
                                        totalSize.setText("0 Found");
                                    }
                                }
                            } else {
                                Utils.showToast(getActivity(), json_data.getString("statusMessage"));
                            }
                        } catch (JSONException e) {
                            Log.e("Response search", "JSONException: " + e.getMessage());
                            e.printStackTrace();
                        } catch (Exception e) {
                            Log.e("Response search", "Exception: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                },
                        nameValuePairs).execute(Config.SearchCustomer, "GET");
            }
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.sort) {
            // A tap on sort before any search response has built the list and adapter is ignored.
            if (searchList == null || searchAdapterObj == null) {
                return;
            }
            // The dialog is given Config.TodaySortIndex, the same session key that
            // sortByPreviousOption reads back when new results arrive.
            Utils.getInstance().showSortDialog(getActivity(), null, new UtilsCallback() {
                @Override
                public void sortCallback(ArrayList<CustomerInfo> customerInfoList) {
                    searchAdapterObj.notifyDataSetChanged();
                    System.out.println("Data sorted...!");
                }
            }, searchList, Config.TodaySortIndex);

        }
    }

    public void sortByPreviousOption() {
        // With nothing stored, the index is -1. A stored value that is not numeric throws
        // NumberFormatException; when this runs from the search callback, that exception is caught
        // and logged there.
        int sortIndex = SessionManager.getFromSession(Config.TodaySortIndex) != null ? Integer.parseInt(SessionManager.getFromSession(Config.TodaySortIndex)) : -1;
        Utils.getInstance().sortCustomerListByCategory(getActivity(), new UtilsCallback() {
            @Override
            public void sortCallback(ArrayList<CustomerInfo> customerInfoList) {
                searchAdapterObj.notifyDataSetChanged();
            }
        }, searchList, sortIndex);
    }

    @Override
    public void chooseTemplate(CustomerInfo customerInfo, String type) {
        try {
            this.type = type;
            this.selectedRow = customerInfo;
            Intent intent = new Intent(getActivity(), TemplateListActivity.class);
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
            intent.putExtra("isCalledFromOtherPage", true);
            intent.putExtra("customerID", customerInfo.getCustomerID());
            // The chosen template comes back in onActivityResult under
            // FETCH_EMAIL_TEMPLATE_REQUEST_CODE.
            startActivityForResult(intent, FETCH_EMAIL_TEMPLATE_REQUEST_CODE);


        } catch (Exception e) {
            System.out.println("Exception thrown line 349 -" + e.getMessage());
        }
    }

    /**
     * The whole body sits inside the Android 6.0 (M) check, so on earlier releases this call does
     * nothing. When storage permission is missing, it only requests it and returns without storing
     * the row; after a grant the user has to start the share again.
     */
    public void chooseFileToShare(CustomerInfo customerInfo, String type) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (SessionManager.context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
                } else {
                    this.selectedRow = customerInfo;
                    this.type = type;
                    if (type != null) {
                        switch (type) {
                            case "whatsapp":
                                // The WhatsApp chooser carries the customer's name, country code
                                // and phone as extras, while the email chooser carries none. A
                                // "text" type opens no picker.
                                Intent whatsappIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                whatsappIntent.setType("*/*");
                                whatsappIntent.putExtra("customerName", customerInfo.getCustomerName());
                                whatsappIntent.putExtra("countryCode", customerInfo.getCountryCode1());
                                whatsappIntent.putExtra("customerPhone", customerInfo.getCustomerPhone1());
                                startActivityForResult(Intent.createChooser(whatsappIntent, "Choose a file"), PICKFILE_RESULT_CODE);
                                break;

                            case "email":
                                Intent emailIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                emailIntent.setType("*/*");
                                startActivityForResult(Intent.createChooser(emailIntent, "Choose a file"), PICKFILE_RESULT_CODE);
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Exception thrown line 387 -" + e.getMessage());
        }
    }

    /**
     * The number is stored before anything else so that onRequestPermissionsResult can call back
     * here with it after a grant.
     */
    public void callPhone(String phoneNo) {
        try {
            this.phoneNumberToCall = phoneNo;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (SessionManager.context.checkSelfPermission(Manifest.permission.CALL_PHONE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    // Request code 10001 is the value onRequestPermissionsResult checks to retry
                    // the call.
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 10001);
                } else {
                    Uri uri;
                    try {
                        uri = Uri.parse("tel:" + phoneNo);
                        // From Android 10 (Q) on, ACTION_DIAL opens the dialer with the number
                        // filled in; on older releases ACTION_CALL places the call directly.
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                        // context that is not an Activity.
                        Intent callIntent = new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Intent.ACTION_DIAL : Intent.ACTION_CALL, uri);
                        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        callIntent.setData(uri);
                        SessionManager.context.startActivity(callIntent);
                    } catch (Exception ex) {
                        // If starting the first intent throws, this fallback opens the dialer
                        // instead, without the NEW_TASK flag.
                        uri = Uri.parse("tel:" + phoneNo);
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, uri);
                        SessionManager.context.startActivity(callIntent);
                    }
                }
            } else {
                // Below Android 6.0 (M), permissions are granted at install time, so the call is
                // placed directly with no runtime check.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNo));
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SessionManager.context.startActivity(callIntent);
            }
        } catch (Exception e) {
            System.out.println("Exception thrown line 414 -" + e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The template result is a JSON string. It is decoded according to the type stored by
        // chooseTemplate and sent to the row stored with it.
        if (requestCode == FETCH_EMAIL_TEMPLATE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String templateString = data.getStringExtra("TEMPLATE_OBJECT");
            Gson gson = new Gson();
            if (type != null) {
                switch (type) {
                    case "email":
                        EmailTemplateModel emailTemplateModel = gson.fromJson(templateString, EmailTemplateModel.class);
                        searchAdapterObj.sendEmailWithTemplate(emailTemplateModel, selectedRow);
                        break;

                    case "text":
                        // For a text message, the row is serialised to JSON and passed to
                        // MessageActivity together with the raw template string, without decoding
                        // the template here.
                        Intent intent = new Intent(getActivity().getApplicationContext(), MessageActivity.class);
                        Bundle extras = new Bundle();
                        extras.putString("customerInfo", new Gson().toJson(selectedRow));
                        extras.putString("TEMPLATE_OBJECT", templateString);
                        intent.putExtras(extras);
                        startActivity(intent);
                        break;

                    case "whatsapp":
                        WhatsappTemplateModel whatsappTemplateModel = gson.fromJson(templateString, WhatsappTemplateModel.class);
                        searchAdapterObj.sendTextWithTemplate(whatsappTemplateModel, selectedRow);
                        break;
                }
            }
        } else if (requestCode == PICKFILE_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            fileUri = data.getData();
            // The picked content URI is turned into a file path by FilePath and then into a
            // FileProvider URI that the receiving app can read.
            filePath = FilePath.getPath(SessionManager.context, fileUri);
            File file = new File(filePath);
            // The authority string must match a FileProvider declared in the manifest, and the
            // file must lie under one of its configured paths; otherwise getUriForFile throws
            // IllegalArgumentException.
            Uri sendFileUri = FileProvider.getUriForFile(SessionManager.context,
                    "co.melderix.fileprovider", file);
            if (type != null) {
                switch (type) {
                    case "email":
                        searchAdapterObj.sendEmailWithAttachment(sendFileUri, selectedRow);
                        break;

                    case "text":
                        // A picked file for "text" is accepted but not sent anywhere.
                        break;

                    case "whatsapp":
                        searchAdapterObj.sendWhatsappWithMedia(sendFileUri, selectedRow);
                        break;

                }

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A storage denial only shows a toast. A grant does not resume chooseFileToShare.
        if (requestCode == REQUEST_READ_EXTERNAL_STORAGE && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Toast.makeText(getContext(), "Please enable permission to access Phone storage.", Toast.LENGTH_LONG).show();
            }
        }

        // When the call permission is granted, callPhone runs again with the number stored before
        // the request. A denial only shows a toast.
        if (requestCode == 10001 && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Toast.makeText(getContext(), "Please enable Phone Permissions to Call leads", Toast.LENGTH_LONG).show();
                }
            } else {
                callPhone(phoneNumberToCall);
            }
        }
    }
}
