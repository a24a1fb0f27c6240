/*
 * Shows the signed-in user's lost deals as a list of cards, with totals, sorting, contact actions
 * and an amount editor. Each resume calls loadContacts, which fetches the lost list from the
 * server, fills listData and the total views, then calls buildCards and sortByPreviousOption. The
 * sort button, sortByPreviousOption and the amount editor all act on the shared listData and
 * redraw through buildCards. Saving a new amount through updateDealAmount reloads the whole list
 * from the server. The session key Config.LostSortIndex holds the sort choice, and it is reset to
 * "-1" whenever the view is created.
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

public class DealsLostNew extends Fragment implements View.OnClickListener{

    View view;
    TableLayout tableView;
    LinearLayout linearLayout;

    /**
     * Null until the first successful load, then replaced by a new list on every successful
     * response; the sort dialog, sortByPreviousOption and buildCards all read this one field.
     */
    ArrayList<CustomerInfo> listData;
    TextView noDataFound = null, lostDealsCountTextView, lostAmountTextView;
    Button sort;
    RelativeLayout sortLayout;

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

        sort.setOnClickListener(this);

        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);

        // Clears any sort chosen for an earlier view, so a freshly created view starts from index
        // -1; sortByPreviousOption and the sort dialog share this key.
        SessionManager.storeInSession(Config.LostSortIndex, "-1");

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sort:
                // The position of each label is the index the sort helper receives, so reordering
                // or inserting labels changes which sort each saved index selects.
                CharSequence[] sortOptions = { "Lead Name - A to Z", "Name - Z to A", "Deal Amount - 1 to 9", "Deal Amount - 9 to 1"};
                Utils.getInstance().showSortDialogNew(getActivity(), sortOptions, new UtilsCallback() {
                    @Override
                    public void sortCallback(ArrayList<CustomerInfo> customerList) {
                        // Redraws from the field listData rather than the callback argument, so
                        // the cards show whatever order the helper left in that list.
                        buildCards(listData);
                        System.out.println("Data sorted...!");
                    }
                }, listData, Config.LostSortIndex);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning from the reminder, new deal,
        // notes or details screens refetches the list.
        loadContacts();
        // Stores "Lost" as the current screen in the "MELDERIX" preferences. The details screen
        // opened from a card reads it from the same store.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("screenName", "Lost");
        editor.apply();
    }

    public void loadContacts() {
        // Starts each load in the empty state; the list views are shown again only once a response
        // with at least one deal arrives, so a failed or empty load leaves the "no data" view
        // visible.
        tableView.setVisibility(View.GONE);
        noDataFound.setVisibility(View.VISIBLE);
        sortLayout.setVisibility(View.GONE);

        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> params = Utils.getDefaultParams();

            ApiSender asyncTask = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(final Context mContext, Activity mActivity, String response) {

                    try {
                        JSONObject root = new JSONObject(response);
                        Log.e("LOST", response);

                        // statusCode comes back as a string and is converted here; only 1 is
                        // treated as success, and any other value shows the server's
                        // statusMessage.
                        int statusCode = Integer.parseInt(root.getString("statusCode"));

                        if ( statusCode == 1 ) {
                            listData = new ArrayList<>();
                            JSONArray dataArray;
                            CustomerInfo customerInfo = null;

                            // getJSONArray throws JSONException when "lostLeads" is absent or not
                            // an array, so such a response falls to the catch block and the screen
                            // stays in its empty state.
                            if(root.getJSONArray("lostLeads") != null){
                                if(!root.isNull("totalLostLeads")){
                                    // The count is shown as text with a suffix, so "12" is
                                    // displayed as "12 deals"; a missing or JSON null total leaves
                                    // the previous text in place.
                                    lostDealsCountTextView.setText(root.getString("totalLostLeads") + " deals");
                                }
                                if(!root.isNull("totalLostAmount")){
                                    lostAmountTextView.setText(root.getString("totalLostAmount"));
                                }
                                dataArray = root.getJSONArray("lostLeads");
                                // Fails the parse when "allInfo" is missing
                                root.getJSONObject("allInfo");

                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject object = dataArray.getJSONObject(i);

                                    customerInfo = new CustomerInfo();
                                    // These keys are read with getString, which throws when a key
                                    // is absent, so one incomplete entry ends the whole parse and
                                    // none of the entries reach the screen.
                                    customerInfo.setCustomerID(object.getString("customerID"));
                                    customerInfo.setCustomerName(object.getString("customerName"));
                                    customerInfo.setCustomerPhone1(object.getString("customerPhone1"));
                                    customerInfo.setCustomerEmail(object.getString("customerEmail"));
                                    customerInfo.setCustomerOrganization(object.getString("customerOrganization"));
                                    customerInfo.setNotes(object.getString("notes"));
                                    customerInfo.setDealSize(object.getString("dealAmount"));
                                    customerInfo.setUser(object.getString("followupPerson"));
                                    // A JSON null read through getString becomes the text "null",
                                    // which is why buildCards checks for that string for the user
                                    // field.
                                    customerInfo.setReasonForLosing(object.getString("reasonForLosing"));
                                    // Phone 2 is filled from the "customerPhone2" key.
                                    customerInfo.setCustomerPhone2(object.getString("customerPhone2"));
                                    // The closure date is kept in the next-followup field, and
                                    // buildCards reads it back from there as the "Lost On" date.
                                    customerInfo.setNextFollowupDate(object.getString("dateOfClosure"));

                                    // isNull is true for both a missing key and JSON null, so only
                                    // a value equal to "yes" in any case marks the deal starred;
                                    // everything else is unstarred.
                                    if (!object.isNull("starred") && object.getString("starred").equalsIgnoreCase("yes")) {
                                        customerInfo.setStarStatus(true);
                                    } else {
                                        customerInfo.setStarStatus(false);
                                    }

                                    // A missing, null or empty tags value is stored as an empty
                                    // string, so later code never sees null here; products below
                                    // follow the same rule.
                                    if (!object.isNull("tags") && object.getString("tags").length() > 0) {
                                        customerInfo.setTags(object.getString("tags"));
                                    } else {
                                        customerInfo.setTags("");
                                    }

                                    if (!object.isNull("products") && object.getString("products").length() > 0) {
                                        customerInfo.setProducts(object.getString("products"));
                                    } else {
                                        customerInfo.setProducts("");
                                    }

                                    listData.add(customerInfo);
                                }

                                if (listData.size() > 0) {
                                    tableView.setVisibility(View.VISIBLE);
                                    noDataFound.setVisibility(View.GONE);
                                    sortLayout.setVisibility(View.VISIBLE);
                                }

                                // The cards are drawn once in server order and then again by
                                // sortByPreviousOption's callback in the saved order.
                                buildCards(listData);

                                System.out.println("DATA LOADED : " +listData.size());

                                sortByPreviousOption();
                            }
                        } else {
                            Utils.showToast(getActivity(), root.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, params);
            // The request is only queued here; the parsing above runs later, when ApiSender hands
            // the response to responseCallback.
            asyncTask.execute(Config.GetLostList, "GET");
        } else {
            Utils.showNonetworkDialog(getActivity());
        }
    }

    /**
     * Replaces the contents of linearLayout with one card per customer, in list order, and wires
     * each card's buttons to that customer.
     */
    public void buildCards(final ArrayList<CustomerInfo> customerList) {
        // A null or empty list returns before removeAllViews, so the layout keeps whatever cards
        // it already held.
        if(customerList == null || customerList.size() <= 0){
            return;
        }

        // Clearing first keeps repeated calls, such as the build after a load and the one after
        // sorting, from stacking duplicate cards.
        linearLayout.removeAllViews();
        System.out.println("Array Size : " + customerList.size());

        LayoutInflater headerInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = headerInflater.inflate(R.layout.table_row_header, null);
        TextView dealAmount = (TextView) header.findViewById(R.id.field6);


        for(int loop = 0; loop < customerList.size(); loop++) {
            final CustomerInfo customer = customerList.get(loop);

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View rowView = inflater.inflate(R.layout.deals_won_item_lost, null);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels, so each card gets 5 pixels of space on every side regardless
            // of screen density.
            lp.setMargins(5, 5, 5, 5);
            rowView.setLayoutParams(lp);

            final TextView name = (TextView) rowView.findViewById(R.id.name);
            final TextView phone = (TextView) rowView.findViewById(R.id.phone);
            final TextView email = (TextView) rowView.findViewById(R.id.email);
            TextView dAmount = (TextView) rowView.findViewById(R.id.dAmount);
            TextView cdate = (TextView) rowView.findViewById(R.id.cdate);
            TextView user = (TextView) rowView.findViewById(R.id.user);
            final TextView reason = (TextView) rowView.findViewById(R.id.reason);

            RelativeLayout messageLayout = (RelativeLayout) rowView.findViewById(R.id.messageLayout);
            RelativeLayout callLayout = (RelativeLayout) rowView.findViewById(R.id.callLayout);
            RelativeLayout mailLayout = (RelativeLayout) rowView.findViewById(R.id.mailLayout);
            RelativeLayout reminderLayout = (RelativeLayout) rowView.findViewById(R.id.reminderLayout);
            RelativeLayout newDealLayout = (RelativeLayout) rowView.findViewById(R.id.newDealLayout);
            RelativeLayout addNotesLayout = (RelativeLayout) rowView.findViewById(R.id.addNotesLayout);

            // The reminder, new deal, notes and details listeners look the customer up by this
            // index when clicked, while the other listeners use the captured customer object; both
            // point to the same entry as long as the list is not reordered without a rebuild.
            final int finalLoop = loop;
            reminderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i;
                    i = new Intent(getActivity(), SetReminderActivity.class);
                    // Only the customer ID and a "Lost" screen name are passed; the reminder
                    // screen has to get any other details from the ID.
                    i.putExtra("customerID", customerList.get(finalLoop).getCustomerID());
                    i.putExtra("screenName", "Lost");
                    startActivity(i);
                }
            });

            newDealLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i;
                    i = new Intent(getActivity(), NewDealActivity.class);
                    i.putExtra("customerID", customerList.get(finalLoop).getCustomerID());
                    i.putExtra("name", customerList.get(finalLoop).getCustomerName());
                    i.putExtra("phone", customerList.get(finalLoop).getCustomerPhone1());
                    i.putExtra("email", customerList.get(finalLoop).getCustomerEmail());
                    i.putExtra("screenName", "Lost");
                    startActivity(i);

                }
            });

            addNotesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i;
                    i = new Intent(getActivity(), AddNotesActivity.class);
                    i.putExtra("customerID", customerList.get(finalLoop).getCustomerID());
                    i.putExtra("screenName", "Lost");
                    startActivity(i);
                }
            });

            rowView.findViewById(R.id.mainLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("screenName", "Lost");
                    // The whole CustomerInfo is stored as Gson JSON under "CustomerInfo" before
                    // the details screen starts, so it must be written here instead of sent as an
                    // extra; apply updates the in-memory preferences at once, so the new screen
                    // can read it immediately.
                    editor.putString("CustomerInfo", new Gson().toJson(customerList.get(finalLoop)));
                    editor.apply();
                    Intent i = new Intent(getActivity(), CustomerDetailsActivity.class);
                    startActivity(i);
                }
            });


            ImageView imgAdd = (ImageView) rowView.findViewById(R.id.imgAdd);
            ImageView imgEdit = (ImageView) rowView.findViewById(R.id.imgEdit);

            imgAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            imgEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.update_deal_amount);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    Button btnUpdate = (Button) dialog.findViewById(R.id.update);
                    final EditText amount = (EditText)dialog.findViewById(R.id.amountEdit);

                    // The editor starts with the current amount as stored text, which may be
                    // empty.
                    amount.setText(customer.getDealSize());

                    btnUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A blank or whitespace-only amount keeps the dialog open with a
                            // prompt; otherwise the trimmed text is sent and the dialog closes
                            // without waiting for the server reply.
                            if (amount.getText().toString().trim().length() == 0) {
                                Toast.makeText(getActivity(), "Please fill Amount", Toast.LENGTH_SHORT).show();
                            } else {
                                updateDealAmount(customer.getCustomerID(), amount.getText().toString().trim());
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                }
            });

            // A missing email app throws ActivityNotFoundException, which is caught here and shown
            // as a toast instead of ending the app.
            mailLayout.setOnClickListener(v -> {
                try {
                    new Email().send(getActivity(), customer.getCustomerEmail(), "Pipeline", "");
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "Please enable the permission to mail., Activity not found!",
                            Toast.LENGTH_SHORT).show();
                }
            });

            callLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri number = Uri.parse("tel:" + customer.getCustomerPhone1());
                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call, so no call permission is needed.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    startActivity(callIntent);
                }
            });

            messageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), MessageNew.class);
                    i.putExtra("name", customer.getCustomerName());
                    i.putExtra("phone", customer.getCustomerPhone1());
                    startActivity(i);
                }
            });

            name.setText(customer.getCustomerName());
            phone.setText("" + customer.getCustomerPhone1());

            // Both an empty user and the text "null", which is what a JSON null becomes through
            // getString, are shown as "User : Not Available".
            if ("".equalsIgnoreCase(customer.getUser())) {
                user.setText("User : Not Available");
            } else {
                if("null".equalsIgnoreCase(customer.getUser())) {
                    user.setText("User : Not Available");
                } else {
                    user.setText("User : " + customer.getUser());
                }
            }

            // An empty reason hides the reason view entirely; any other value, including the text
            // "null", is shown after "Reason : ".
            if ("".equalsIgnoreCase(customer.getReasonForLosing())) {
                reason.setText("");
                reason.setVisibility(View.GONE);
            } else {

                reason.setText("Reason : " + customer.getReasonForLosing());
            }

            if (customer.getCustomerEmail() == null || customer.getCustomerEmail().length() == 0) {
                email.setText("");
            } else {
                // The email is shown with a leading ", " so it reads as a continuation after the
                // phone text; an absent email leaves the view empty.
                email.setText(", " + customer.getCustomerEmail());
            }

            try {
                // The stored date is expected as year-month-day with a time part, and only the
                // year-month-day part is shown.
                SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = sdff.parse(customer.getNextFollowupDate());
                SimpleDateFormat sdfOutPutToSend = new SimpleDateFormat("yyyy-MM-dd");
                String fDatetime = sdfOutPutToSend.format(date);
                cdate.setText("Lost On : " + fDatetime);
            } catch (Exception e) {
                e.printStackTrace();
                // When parsing fails, for example on an empty or differently formatted value, the
                // raw stored text is shown after the label instead.
                cdate.setText("Lost On : " + customer.getNextFollowupDate());
            }

            if (customer.getDealSize() == null || customer.getDealSize().length() == 0) {
                // A null or empty amount is shown as "Deal Amount : 0" instead of a bare label.
                dAmount.setText("Deal Amount : 0");
            } else {
                dAmount.setText("Deal Amount : " + customer.getDealSize());
            }

            dAmount.setVisibility(View.VISIBLE);

            linearLayout.addView(rowView);
        }
    }

    /**
     * Reapplies the session's saved sort index to listData and redraws the cards; loadContacts
     * calls it after every successful fetch.
     */
    public void sortByPreviousOption() {
        // A missing session value falls back to -1, the same value onCreateView stores.
        int sortIndex = SessionManager.getFromSession(Config.LostSortIndex) != null ? Integer.parseInt(SessionManager.getFromSession(Config.LostSortIndex)) : -1;
        Utils.getInstance().sortCustomerListByCategoryNew(getActivity(), new UtilsCallback() {
            @Override
            public void sortCallback(ArrayList<CustomerInfo> customerList) {
                // Like the sort button, this redraws from listData and not from the callback
                // argument.
                buildCards(listData);
            }
        }, listData, sortIndex);
    }

    /**
     * Sends the new amount for one customer with dealStatus "lost", and reloads the list from the
     * server once the change is confirmed.
     */
    public void updateDealAmount(String customerID, String dealAmount) {
        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("dealAmount", dealAmount));
            params.add(new BasicNameValuePair("customerID", customerID));
            params.add(new BasicNameValuePair("dealStatus", "lost"));

            ApiSender asyncTask = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context mContext, Activity mActivity, String response) {

                    try {
                        JSONObject root = new JSONObject(response);

                        int statusCode = Integer.parseInt(root.getString("statusCode"));

                        if (statusCode == 1) {
                            // A statusCode of 1 counts as confirmed only when statusMessage is
                            // "Success" in any case; with any other message the list is neither
                            // reloaded nor is a message shown.
                            if (root.getString("statusMessage").equalsIgnoreCase("Success")) {
                                // Reloading refetches every lost deal and its totals, so the card
                                // and the total amount both show the server's values and not the
                                // typed text.
                                loadContacts();
                                Toast.makeText(getActivity(), "Deal Amount updated Successfully..", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Failures show the server's own message, so its wording reaches the
                            // user unchanged.
                            Utils.showToast(mContext, root.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, params);
            asyncTask.execute(Config.EditdealAmount, "GET");
        } else {
            Utils.showNonetworkDialog(getActivity());
        }
    }
}
