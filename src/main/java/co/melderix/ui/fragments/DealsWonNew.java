/*
 * Loads the user's won deals from the server, shows them as one card per customer and lets the
 * user sort them, contact the customer, open related screens or edit a deal amount. Each resume
 * calls loadContacts, which sends a GET request whose callback fills listData, updates the totals,
 * builds the cards and then reapplies the saved sort. buildCards clears and refills linearLayout
 * from a list and attaches per-card handlers; the sort dialog and sortByPreviousOption both
 * rebuild the cards from listData after sorting. The sort choice is kept in the session under
 * Config.WonSortIndex, and saving a new deal amount reloads the whole list through loadContacts.
 */
package co.melderix.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import co.melderix.R;
import co.melderix.models.CustomerInfo;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.AddNotesActivity;
import co.melderix.ui.activities.NewDealActivity;
import co.melderix.ui.activities.CustomerDetailsActivity;
import co.melderix.ui.activities.MessageNew;
import co.melderix.ui.activities.SetReminderActivity;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.Email;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;
import co.melderix.utils.UtilsCallback;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealsWonNew extends Fragment implements View.OnClickListener {

    Button sort;
    /**
     * Stays null until the first response with statusCode 1 arrives; it is replaced by a fresh
     * list on every such load and is what both sort paths pass to the Utils sort helpers.
     */
    ArrayList<CustomerInfo> listData;
    LinearLayout linearLayout;

    RelativeLayout sortLayout;

    TextView wonDealsCountTextView;
    TextView wonAmountTextView;
    TextView noDataFound = null;

    View view;

    TableLayout tableView;

    public DealsWonNew() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.deals_won_list, container, false);

        noDataFound = view.findViewById(R.id.no_data_found);
        wonDealsCountTextView = (TextView) view.findViewById(R.id.wonDealsCountTextView);
        wonAmountTextView = (TextView) view.findViewById(R.id.wonAmountTextView);

        tableView = (TableLayout)view.findViewById(R.id.table_view);

        linearLayout = (LinearLayout) view.findViewById(R.id.deals_wonLayout);
        sort = (Button) view.findViewById(R.id.sort);
        sortLayout = (RelativeLayout) view.findViewById(R.id.sort_layout);

        sort.setOnClickListener(this);

        // Asks the host activity to rebuild its options menu, and the next line declares that this
        // fragment contributes items to it.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);

        // Each new view stores "-1" as the sort index, so sortByPreviousOption passes index -1 on
        // loads until a sort is picked from the dialog.
        SessionManager.storeInSession(Config.WonSortIndex,"-1");

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from the detail, reminder,
        // note or new-deal screens; the "Won" screen name is also written into the same
        // preferences when a card is opened.
        loadContacts();
        getActivity().getSharedPreferences("MELDERIX", Context.MODE_PRIVATE).edit().putString("screenName","Won").apply();
    }

    public void loadContacts() {

        // The view starts in the empty state before the request, so a failed request, an error
        // status or an empty wonLeads array all leave "no data" showing.
        tableView.setVisibility(View.GONE);
        noDataFound.setVisibility(View.VISIBLE);
        sortLayout.setVisibility(View.GONE);

        if (Utils.isInternetConnected(getActivity())) {

            // A slow connection only triggers a warning bar; the request is still sent below.
            if(!ConnectivityUtil.isConnectedFast(getActivity())){
                Utils.showCookieBar(getActivity(),"Error", "Weak Internet","Sorry, Poor Internet connection!! Try to find a stronger signal");
            }

            List<NameValuePair> params = Utils.getDefaultParams();

            ApiCallback callback = new ApiCallback() {

                @Override
                public void responseCallback(Context context, Activity activity, String result) {

                    // The response can arrive after the fragment has left its activity; returning
                    // here keeps the code from touching views or calling getActivity-based helpers
                    // with a null activity.
                    if (getActivity() == null) {
                        return;
                    }
                    JSONObject response;
                    try {
                        response = new JSONObject(result);
                        Log.e("RS ", response.toString());


                        // statusCode is sent as a string and parsed to an int; only 1 counts as
                        // success, and a non-numeric value throws NumberFormatException, which is
                        // not a JSONException.
                        if (Integer.parseInt(response.getString("statusCode")) == 1) {
                            listData = new ArrayList<>();


                            // getJSONArray throws JSONException when wonLeads is missing or not an
                            // array, so such a response goes to the catch below and the empty
                            // state stays visible.
                            if (response.getJSONArray("wonLeads") != null) {
                                if(!response.isNull("totalWonLeads"))
                                    wonDealsCountTextView.setText(response.getString("totalWonLeads")+" deals");
                                if(!response.isNull("totalWonAmount"))
                                    wonAmountTextView.setText(response.getString("totalWonAmount"));

                                JSONArray array = response.getJSONArray("wonLeads");
                                response.getJSONObject("allInfo");

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);


                                    CustomerInfo info = new CustomerInfo();
                                    // Every getString here throws when its key is absent, so one
                                    // row missing any of these fields aborts the whole list; a
                                    // JSON null comes back as the text "null", which is why
                                    // buildCards checks the user for that text.
                                    info.setCustomerID(object.getString("customerID"));
                                    info.setCustomerName(object.getString("customerName"));
                                    info.setCustomerPhone1(object.getString("customerPhone1"));
                                    info.setCustomerEmail(object.getString("customerEmail"));
                                    info.setCustomerOrganization(object.getString("customerOrganization"));
                                    info.setNotes(object.getString("notes"));
                                    info.setDealSize(object.getString("dealAmount"));
                                    info.setUser(object.getString("followupPerson"));
                                    info.setCustomerPhone2(object.getString("customerPhone2"));
                                    // dateOfClosure is stored in the next-followup field, and
                                    // buildCards shows it as the "Won On" date.
                                    info.setNextFollowupDate(object.getString("dateOfClosure"));

                                    // Only a non-null starred value equal to "yes", in any letter
                                    // case, marks the deal as starred; a null, absent or other
                                    // value leaves it unstarred.
                                    if(!object.isNull("starred"))
                                        if (object.getString("starred").equalsIgnoreCase("yes")) {
                                            info.setStarStatus(true);
                                        } else {
                                            info.setStarStatus(false);
                                        }
                                    else{
                                        info.setStarStatus(false);
                                    }


                                    // Null or empty tags and products are both stored as an empty
                                    // string, so later code sees one form for "none".
                                    if((!object.isNull("tags")) && object.getString("tags").length()>0)
                                        info.setTags(object.getString("tags"));
                                    else
                                        info.setTags("");

                                    if((!object.isNull("products")) && object.getString("products").length()>0)
                                        info.setProducts(object.getString("products"));
                                    else
                                        info.setProducts("");

                                    listData.add(info);
                                }

                                // The table and sort button become visible only when at least one
                                // row was parsed; an empty array keeps the no-data view.
                                if(listData.size()>0){
                                    tableView.setVisibility(View.VISIBLE);
                                    noDataFound.setVisibility(View.GONE);
                                    sortLayout.setVisibility(View.VISIBLE);
                                }

                                // Cards are first built in server order, then sortByPreviousOption
                                // sorts with the stored index and its callback builds them a
                                // second time.
                                buildCards(listData);
                                sortByPreviousOption();
                            }


                        } else {
                            // Any status other than 1 shows the server's message as a toast and
                            // leaves the empty state in place.
                            Utils.showToast(getActivity(), response.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            // The callback above receives the raw response text from the GET to Config.GetWonList,
            // with only the default parameters.
            ApiSender sender = new ApiSender(getActivity(), callback, params);
            sender.execute(Config.GetWonList, "GET");

        } else {
            // Without a connection no request is made; the dialog is shown over the empty state
            // set at the top.
            Utils.showNonetworkDialog(getActivity());
        }
    }

    /**
     * A null or empty list returns before removeAllViews, so any cards already in linearLayout
     * stay; otherwise every card is recreated, which is how the sort callbacks refresh the order.
     */
    public void buildCards(final ArrayList<CustomerInfo> customerList) {

        if (customerList == null || customerList.size() <= 0)
            return;

        linearLayout.removeAllViews();
        System.out.println("Array Size : " + customerList.size());

        LayoutInflater mInflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = mInflater1.inflate(R.layout.table_row_header, null);
        TextView textView = (TextView) headerView.findViewById(R.id.field6);

        for (int i = 0; i < customerList.size(); i++) {
            final CustomerInfo customer = customerList.get(i);
            LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The card is inflated without a parent, so its width and margins come from the
            // LayoutParams set next; setMargins takes pixels, giving 5 px on each side.
            final View customerItem = mInflater.inflate(R.layout.deals_won_item_won, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.setMargins(5, 5, 5, 5);
            customerItem.setLayoutParams(layoutParams);

            TextView name = (TextView) customerItem.findViewById(R.id.name);
            TextView phone = (TextView) customerItem.findViewById(R.id.phone);
            TextView email = (TextView) customerItem.findViewById(R.id.email);
            TextView dealAmountText = (TextView) customerItem.findViewById(R.id.dAmount);
            TextView wonOnText = (TextView) customerItem.findViewById(R.id.cdate);
            TextView user = (TextView) customerItem.findViewById(R.id.user);

            RelativeLayout message = (RelativeLayout) customerItem.findViewById(R.id.messageLayout);
            RelativeLayout call = (RelativeLayout) customerItem.findViewById(R.id.callLayout);
            RelativeLayout mail = (RelativeLayout) customerItem.findViewById(R.id.mailLayout);
            RelativeLayout reminder = (RelativeLayout) customerItem.findViewById(R.id.reminderLayout);

            RelativeLayout newDealLayout = (RelativeLayout) customerItem.findViewById(R.id.newDealLayout);
            RelativeLayout addNotesLayout = (RelativeLayout) customerItem.findViewById(R.id.addNotesLayout);

            RelativeLayout mainLayout = (RelativeLayout) customerItem.findViewById(R.id.mainLayout);

            // Handlers that use customerList.get(finalLoop) look the entry up at click time, while
            // those using customer keep the object captured when the card was built; both point to
            // the same customer because cards are rebuilt whenever the list is reordered.
            final int finalLoop = i;
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole CustomerInfo is stored as JSON under "CustomerInfo" in the
                    // MELDERIX preferences; the intent below carries no extras, so the customer is
                    // handed over only through this entry.
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("MELDERIX", Context.MODE_PRIVATE).edit();
                    Gson gson = new Gson();
                    editor.putString("CustomerInfo", gson.toJson(customerList.get(finalLoop)));
                    editor.putString("screenName","Won");
                    editor.apply();

                    Intent intent = new Intent(getActivity(), CustomerDetailsActivity.class);
                    startActivity(intent);
                }
            });

            ImageView imgAdd = (ImageView)customerItem.findViewById(R.id.imgAdd);
            ImageView imgEdit = (ImageView)customerItem.findViewById(R.id.imgEdit);

            imgAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            imgEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // The dialog has no title bar and is stretched to full width, and the amount
                    // field is prefilled with the current deal size.
                    dialog.setContentView(R.layout.update_deal_amount);
                    dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    Button btnUpdate = (Button) dialog.findViewById(R.id.update);
                    final EditText amount = (EditText) dialog.findViewById(R.id.amountEdit);
                    amount.setText(customer.getDealSize());

                    btnUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override // responsible for update button
                        public void onClick(View v) {

                            // A blank or all-space amount only shows a toast and keeps the dialog
                            // open; otherwise the trimmed amount is sent and the dialog closes at
                            // once, before the server has answered.
                            if (amount.getText().toString().trim().length() == 0) {
                                Toast.makeText(getActivity(), "Please fill Amount", Toast.LENGTH_SHORT).show();
                            } else {
                                updateDealAmount(customer.getCustomerID(),amount.getText().toString().trim());
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                }
            });

            // If no activity can handle the mail intent, the ActivityNotFoundException becomes a
            // toast instead of a crash.
            mail.setOnClickListener(v -> {
                try {
                    Email email1 = new Email();
                    email1.send(getActivity(), customer.getCustomerEmail(), "Pipeline", "");
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "Please enable the permission to mail., Activity not found!", Toast.LENGTH_SHORT).show();
                }
            });

            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phoneNumber = customer.getCustomerPhone1();
                    Uri inCallUri = Uri.parse("tel:" + phoneNumber);
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call is
                    // placed without the user pressing call.
                    Intent inCallIntent = new Intent(Intent.ACTION_DIAL, inCallUri);
                    startActivity(inCallIntent);
                }
            });

            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message screen receives only the customer's name and first phone number.
                    Intent intentMsg = new Intent(getActivity(),MessageNew.class);
                    intentMsg.putExtra("name", customer.getCustomerName());
                    intentMsg.putExtra("phone",customer.getCustomerPhone1());
                    startActivity(intentMsg);
                }
            });


            reminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reminder screen gets the customer ID and "Won" as the screen it was
                    // opened from.
                    Intent intentMsg = new Intent(getActivity(),SetReminderActivity.class);
                    intentMsg.putExtra("customerID", customerList.get(finalLoop).getCustomerID());
                    intentMsg.putExtra("screenName","Won");
                    startActivity(intentMsg);
                }
            });

            newDealLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new-deal screen is prefilled with the customer's ID, name, first phone
                    // and email, with "Won" as the source screen.
                    Intent intentMsg = new Intent(getActivity(),NewDealActivity.class);
                    intentMsg.putExtra("customerID", customerList.get(finalLoop).getCustomerID());
                    intentMsg.putExtra("name",customerList.get(finalLoop).getCustomerName());
                    intentMsg.putExtra("phone",customerList.get(finalLoop).getCustomerPhone1());
                    intentMsg.putExtra("email",customerList.get(finalLoop).getCustomerEmail());
                    intentMsg.putExtra("screenName","Won");
                    startActivity(intentMsg);
                }
            });

            addNotesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentMsg = new Intent(getActivity(),AddNotesActivity.class);
                    intentMsg.putExtra("customerID", customerList.get(finalLoop).getCustomerID());
                    intentMsg.putExtra("screenName","Won");
                    startActivity(intentMsg);
                }
            });

            name.setText(customer.getCustomerName());
            // Concatenating with "" turns a null phone into the text "null" instead of failing.
            phone.setText("" + customer.getCustomerPhone1());

            // Both an empty user and the literal string "null" are shown as Not Available.
            if("".equalsIgnoreCase(customer.getUser())){
                user.setText("User : Not Available");
            }else if("null".equalsIgnoreCase(customer.getUser())){
                user.setText("User : Not Available");
            }else{
                user.setText("User : " + customer.getUser());
            }


            // A present email is shown with a leading ", " so it reads as a continuation; a null
            // or empty email shows nothing.
            if (customer.getCustomerEmail() == null || customer.getCustomerEmail().length() == 0) {
                email.setText("");
            } else {
                email.setText(", " + customer.getCustomerEmail());
            }
            try {
                // A value in "yyyy-MM-dd HH:mm:ss" form is cut down to its date part, for instance
                // a closing time with hours, minutes and seconds is shown as just year, month and
                // day.
                SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = datetimeFormat.parse(customer.getNextFollowupDate());

                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
                String wonOn = dateformat.format(date);

                wonOnText.setText("Won On : " + wonOn);
            }
            catch(Exception e){
                // A value that does not match the pattern, or is null, lands here and is shown as
                // received, so the card never stays blank.
                e.printStackTrace();
                wonOnText.setText("Won On : "+customer.getNextFollowupDate());
            }


            // A null or empty deal size is shown as "Deal Amount : 0".
            if (customer.getDealSize() == null || customer.getDealSize().length() == 0) {
                dealAmountText.setText("Deal Amount : 0");
            } else {
                dealAmountText.setText("Deal Amount : " + customer.getDealSize());
            }

            dealAmountText.setVisibility(View.VISIBLE);

            // Cards are appended in list order, so the on-screen order is exactly the order of
            // customerList.
            linearLayout.addView(customerItem);

        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sort:
                // The four labels are handed to the sort dialog together with listData and the
                // WonSortIndex session key.
                final CharSequence[] items = {
                        "Lead Name - A to Z",
                        "Name - Z to A",
                        "Deal Amount - 1 to 9",
                        "Deal Amount - 9 to 1"

                };

                Utils.getInstance().showSortDialogNew(getActivity(), items, new UtilsCallback() {
                    @Override
                    public void sortCallback(ArrayList<CustomerInfo> list) {
                        // The cards are rebuilt from listData, not from the list passed to the
                        // callback, so the new order shows only when listData itself holds it.
                        buildCards(listData);
                        System.out.println("Data sorted...!");
                    }
                },listData,Config.WonSortIndex);

                break;
            default:
                break;
        }
    }

    public void sortByPreviousOption(){
        int index = -1;
        // A missing session value falls back to -1; a stored value is parsed with parseInt, so
        // after onCreateView it is -1 until the dialog stores another.
        if(SessionManager.getFromSession(Config.WonSortIndex)!=null){
            index = Integer.parseInt(SessionManager.getFromSession(Config.WonSortIndex));
        }
        Utils.getInstance().sortCustomerListByCategoryNew(getActivity(), new UtilsCallback() {
            @Override
            public void sortCallback(ArrayList<CustomerInfo> list) {
                // As in the sort dialog, the rebuild reads listData rather than the callback's
                // list argument.
                buildCards(listData);
            }
        }, listData, index);
    }

    public void updateDealAmount(String customerID,String dealAmount){

        if (Utils.isInternetConnected(getActivity())) {

            // Besides the default parameters, the request sends the trimmed amount, the customer
            // ID and a fixed dealStatus of "won".
            List<NameValuePair> params = Utils.getDefaultParams();

            params.add(new BasicNameValuePair("dealAmount", dealAmount));
            params.add(new BasicNameValuePair("customerID", customerID));
            params.add(new BasicNameValuePair("dealStatus", "won"));

            ApiCallback callback = new ApiCallback() {

                @Override
                public void responseCallback(Context context, Activity activity, String result) {

                    JSONObject response;
                    try {
                        response = new JSONObject(result);
                        // A full reload runs only when statusCode is 1 and statusMessage equals
                        // "Success" in any letter case; a status of 1 with any other message does
                        // nothing, and any other status shows the server's message.
                        if(Integer.parseInt(response.getString("statusCode"))==1){
                            if(response.getString("statusMessage").equalsIgnoreCase("Success")){
                                // Reloading refetches the list and rebuilds every card, so the
                                // edited amount and both totals come from the server rather than
                                // being patched locally.
                                loadContacts();
                                Toast.makeText(getActivity(),"Deal Amount updated Successfully..",Toast.LENGTH_SHORT).show();

                            }
                        }else{
                            Utils.showToast(context,response.getString("statusMessage"));
                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            ApiSender sender = new ApiSender(getActivity(), callback, params);
            // The update goes to Config.EditdealAmount as a GET, with all values in the parameter
            // list built above.
            sender.execute(Config.EditdealAmount, "GET");

        } else {
            // Without a connection nothing is sent, even though the edit dialog has already been
            // dismissed.
            Utils.showNonetworkDialog(getActivity());
        }

    }

}
