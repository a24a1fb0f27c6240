/*
 * Lists the customers the server reports as deleted, shows each as a card with call, mail, message
 * and restore actions, and lets the user restore one. onCreateView binds the views and calls
 * loadContacts. loadContacts first shows the empty state, then sends a GET request through
 * ApiSender; its callback parses the response into listData, builds the cards and reapplies the
 * remembered sort. Restoring asks for confirmation, sends a second request and on success reloads
 * the whole list. The sort button and sortByPreviousOption both hand listData to Utils helpers,
 * whose callbacks rebuild the cards from that shared field.
 */
package co.melderix.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.melderix.R;
import co.melderix.models.CustomerInfo;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.activities.MessageNew;
import co.melderix.ui.fragments.Task.MyTasks;
import co.melderix.ui.fragments.Task.TaskCreateNew;
import co.melderix.utils.Config;
import co.melderix.utils.Email;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;
import co.melderix.utils.UtilsCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the sort button; every card wires its own anonymous
 * listeners.
 */
public class DeletedList extends Fragment implements  View.OnClickListener {
    View view;
    TableLayout tableView;
    TextView noDataFound = null;
    SessionManager session;

    Button sort;
    /**
     * Replaced by each successful load. Both sort callbacks rebuild from this field, not from
     * their argument, so the cards show a new order only if the helper reorders this same list
     * object.
     */
    ArrayList<CustomerInfo> listData;
    RelativeLayout sortLayout;
    /**
     * Holds the cards built by buildCards; tableView is filled only by buildTable.
     */
    LinearLayout linearLayout;

    public DeletedList() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view lookup must come before loadContacts, which changes the visibility of
        // tableView, noDataFound and sortLayout straight away.
        view = inflater.inflate(R.layout.deleted_list, container, false);
        tableView = (TableLayout) view.findViewById(R.id.table_view);
        noDataFound = (TextView) view.findViewById(R.id.no_data_found);
        sort = (Button) view.findViewById(R.id.sort);
        sortLayout = (RelativeLayout) view.findViewById(R.id.sort_layout);
        linearLayout=view.findViewById(R.id.deals_deletedLayout);
        sort.setOnClickListener(this);
        loadContacts();
        getActivity().invalidateOptionsMenu();
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Deleted List");
        ((MainActivity) getActivity()).updateTaskCount();
        // Resets the remembered sort each time the view is created; sortByPreviousOption reads
        // this key and parses it as an int, so -1 is the value it gets back from here.
        SessionManager.storeInSession(Config.DeletedSortIndex, "-1");
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or an earlier fragment, so only
        // task_menu's items remain.
        menu.clear();
        inflater.inflate(R.menu.task_menu, menu);
        ((MainActivity) getActivity()).checkTaskCount(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Passes this fragment to the shared Utils dialog together with the privilege value
            // from the session.
            case R.id.action_plus:
                Utils.showTaskAlert(getActivity(), this, SessionManager.getFromSession("privillageID"));
                return true;
            case R.id.action_task:
                // The task list is pushed onto the back stack, so Back returns to this list.
                FragmentManager fragmentManager1 = getFragmentManager();
                MyTasks tasklist = new MyTasks();
                fragmentManager1.beginTransaction().replace(R.id.content_frame, tasklist).addToBackStack(null).commit();
                return true;
            // Search replaces this fragment without a back stack entry; instead this fragment is
            // stored in Utils.backToFragment, and the header image is hidden first.
            case R.id.action_search:
                ((MainActivity) getActivity()).headImage.setVisibility(View.GONE);
                SearchLead searchFragment = new SearchLead();
                Utils.backToFragment = this;
                getFragmentManager().beginTransaction().replace(R.id.content_frame, searchFragment).commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Offers two choices: the first pushes CreateLead onto the back stack, the other starts the
     * TaskCreateNew activity.
     */
    public void showTaskAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose your option");
        final CharSequence[] options = {"Create Lead", "Create Task"};
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FragmentManager fragmentManager = getFragmentManager();

                if (which == 0) {
                    CreateLead createLeadFragment = new CreateLead();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, createLeadFragment).addToBackStack(null).commit();
                } else {
                    // The activity is started from the context held in SessionManager rather than
                    // from this fragment's activity.
                    Intent intent = new Intent(SessionManager.context,TaskCreateNew.class);
                    SessionManager.context.startActivity(intent);
                    // Records this fragment in Utils.backToFragment, as the search menu item does.
                    Utils.backToFragment=DeletedList.this;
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
        // The list view is taken from the created dialog before show so its dividers can be styled
        // as a one pixel gray line.
        ListView listView = dialog.getListView();
        listView.setDivider(new ColorDrawable(Color.GRAY)); // set color
        listView.setDividerHeight(1); // set height
        dialog.show();
    }

    /**
     * Starts in the empty state: table and sort bar hidden, no-data text shown. Without a
     * connection it returns here, leaving that state and sending no request.
     */
    public void loadContacts() {
        tableView.setVisibility(View.GONE);
        noDataFound.setVisibility(View.VISIBLE);
        sortLayout.setVisibility(View.GONE);

        if (!Utils.isInternetConnected(getActivity())) {
            return;
        }

        // Only the default parameters are sent; the request carries no filter.
        List<NameValuePair> params = Utils.getDefaultParams();

        ApiCallback myCallback = new ApiCallback() {
            @Override
            public void responseCallback(Context context, Activity mActivity, String result) {
                // A null activity means the fragment was detached before the response arrived, so
                // the callback returns before touching any view.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject responseJson = new JSONObject(result);
                    // statusCode arrives as a string; 1 means success, and any other value shows
                    // the server's statusMessage as a toast and leaves the list unchanged.
                    if (Integer.parseInt(responseJson.getString("statusCode")) == 1) {
                        listData = new ArrayList<>();
                        // On a missing key getJSONArray throws JSONException rather than returning
                        // null, so such a response lands in the catch below and the empty state
                        // stays.
                        if (responseJson.getJSONArray("deletedCustomers") != null) {
                            JSONArray deletedCustomers = responseJson.getJSONArray("deletedCustomers");
                            // The result is not kept, but a response without allInfo throws here
                            // and ends the load before any card is built.
                            responseJson.getJSONObject("allInfo");
                            for (int i = 0; i < deletedCustomers.length(); i++) {
                                JSONObject temp = deletedCustomers.getJSONObject(i);
                                CustomerInfo cmrInfo = new CustomerInfo();
                                // Each of these getString calls throws on a missing key, so one
                                // record without a field ends the whole parse in the catch.
                                cmrInfo.setCustomerID(temp.getString("customerID"));
                                cmrInfo.setFollowupID(temp.getString("followupID"));
                                cmrInfo.setVisitID(temp.getString("visitID"));
                                cmrInfo.setCustomerName(temp.getString("customerName"));
                                cmrInfo.setCustomerPhone1(temp.getString("customerPhone1"));
                                cmrInfo.setCustomerEmail(temp.getString("customerEmail"));
                                cmrInfo.setCustomerOrganization(temp.getString("customerOrganization"));
                                cmrInfo.setNotes(temp.getString("notes"));
                                cmrInfo.setCustomerPhone2(temp.getString("customerPhone2"));
                                cmrInfo.setNextFollowupDate(temp.getString("nextFollowupDate"));
                                // Starred only when the value is "yes" in any case; a missing or
                                // JSON null value counts as not starred.
                                if (!temp.isNull("starred") && temp.getString("starred").equalsIgnoreCase("yes")) {
                                    cmrInfo.setStarStatus(true);
                                } else {
                                    cmrInfo.setStarStatus(false);
                                }
                                // A missing, null or empty tags value is stored as an empty
                                // string, and products below follows the same rule.
                                if (!temp.isNull("tags") && temp.getString("tags").length() > 0) {
                                    cmrInfo.setTags(temp.getString("tags"));
                                } else {
                                    cmrInfo.setTags("");
                                }
                                if (!temp.isNull("products") && temp.getString("products").length() > 0) {
                                    cmrInfo.setProducts(temp.getString("products"));
                                } else {
                                    cmrInfo.setProducts("");
                                }
                                listData.add(cmrInfo);
                            }
                            // With zero records the empty state from the start of the load stays.
                            // buildCards clears the cards from an earlier load on an empty list.
                            if (listData.size() > 0) {
                                tableView.setVisibility(View.VISIBLE);
                                noDataFound.setVisibility(View.GONE);

                                sortLayout.setVisibility(View.VISIBLE);
                            }
                            buildCards(listData);
                            System.out.println("DATA LOADED : " + listData.size());

                            // Runs after the first build, and its callback builds the cards again
                            // in the remembered order.
                            sortByPreviousOption();
                        }
                    } else {
                        Utils.showToast(getActivity(), responseJson.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        ApiSender myService = new ApiSender(getActivity(), myCallback, params);
        myService.execute(Config.GetDeletedList, "GET");
    }

    /**
     * Fills tableView with a header row, whose fifth column reads RESTORE, and one numbered row
     * per customer. A null or empty list returns before removeAllViews, so earlier rows stay.
     */
    public void buildTable(ArrayList<CustomerInfo> listData) {

        if (listData == null || listData.size() <= 0) {
            return;
        }
        tableView.removeAllViews();
        System.out.println("Array Size : " + listData.size());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.table_row_header, null);
        ((TextView) view.findViewById(R.id.field5)).setText("RESTORE");

        tableView.addView(view);
        for (int i = 0; i < listData.size(); i++) {
            final CustomerInfo customer = listData.get(i);
            // colorPos is both the shown row number and the stripe test: the second customer, i =
            // 1, gets colorPos 2, which is even, so its row is white.
            int colorPos = i + 1;

            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.table_row_item, null);
            if (colorPos % 2 == 0) {
                view.setBackgroundColor(getResources().getColor(R.color.white));
            }
            TextView f1 = (TextView) view.findViewById(R.id.field1);
            TextView f2 = (TextView) view.findViewById(R.id.field2);
            TextView f3 = (TextView) view.findViewById(R.id.field3);
            TextView f4 = (TextView) view.findViewById(R.id.field4);
            TextView f5 = (TextView) view.findViewById(R.id.field5);
            // Hidden, so the follow-up date set into it below is never seen.
            f5.setVisibility(View.GONE);

            // The options button opens the restore confirmation for this row's customer.
            final Button f6 = (Button) view.findViewById(R.id.options);
            f6.setVisibility(View.VISIBLE);
            f6.setPaintFlags(f6.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            f6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRestoreAlert(customer);
                }
            });

            f1.setText("" + colorPos);

            f2.setText(customer.getCustomerName());
            f3.setText(customer.getCustomerPhone1());
            // A null or empty email is shown as "none".
            if (customer.getCustomerEmail() != null && customer.getCustomerEmail().length() != 0) {
                f4.setText(customer.getCustomerEmail());
            } else {
                f4.setText("none");
            }
            f5.setText(customer.getNextFollowupDate());

            tableView.addView(view);
        }
    }

    /**
     * OK calls restoreDeletedCustomer with the chosen customer; Cancel's empty listener just lets
     * the dialog close.
     */
    public void showRestoreAlert(final CustomerInfo selectedRow) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(Config.AppName);
        builder.setMessage("Do you want to restore this?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                restoreDeletedCustomer(selectedRow);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    /**
     * Sends the customer's ID along with the default parameters. On success it shows a toast and
     * reloads the whole list from the server instead of removing the card locally.
     */
    public void restoreDeletedCustomer(CustomerInfo selectedRow) {
        List<NameValuePair> params = Utils.getDefaultParams();
        params.add(new BasicNameValuePair("customerID", selectedRow.getCustomerID()));
        ApiCallback myCallback = new ApiCallback() {
            @Override
            public void responseCallback(Context context, Activity mActivity, String result) {
                try {
                    JSONObject responseJson = new JSONObject(result);
                    if (Integer.parseInt(responseJson.getString("statusCode")) == 1) {
                        // Toasts here use the context handed to the callback rather than
                        // getActivity.
                        Utils.showToast(context, "successfully restored");
                        loadContacts();
                    } else {
                        Utils.showToast(context, responseJson.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        ApiSender myService = new ApiSender(getActivity(), myCallback, params);
        myService.execute(Config.RestoreDeletedCustomer, "GET");
    }

    @Override
    public void onClick(View v) {
        // Only the sort button is handled; any other view falls through without effect.
        switch (v.getId()) {
            case R.id.sort: {
                // Option 0 sorts lead names A to Z and option 1 Z to A, in the order the helper
                // receives them.
                CharSequence sort[] = new CharSequence[]{"Lead Name - A to Z", "Lead Name - Z to A"};
                UtilsCallback myCallback = new UtilsCallback() {
                    @Override
                    public void sortCallback(ArrayList<CustomerInfo> listData) {
                        buildCards(DeletedList.this.listData);
                        System.out.println("Data sorted...!");
                    }
                };
                // Passes the same session key that sortByPreviousOption reads, together with the
                // shared listData.
                Utils.getInstance().showSortDialog(getActivity(), sort, myCallback, listData, Config.DeletedSortIndex);
                break;
            }
        }
    }

    /**
     * Reapplies the sort index kept in the session after a fresh load; when nothing is stored the
     * index stays at -1.
     */
    public void sortByPreviousOption() {

        int index = -1;
        if (SessionManager.getFromSession(Config.DeletedSortIndex) != null) {
            // parseInt throws NumberFormatException if the stored value is not a number.
            index = Integer.parseInt(SessionManager.getFromSession(Config.DeletedSortIndex));
        }

        UtilsCallback myCallback = new UtilsCallback() {
            @Override
            public void sortCallback(ArrayList<CustomerInfo> listData) {
                buildCards(DeletedList.this.listData);
            }
        };

        // The callback ignores its argument and rebuilds from the field, as the sort button's
        // callback does.
        Utils.getInstance().sortCustomerListByCategory(getActivity(), myCallback, listData, index);
    }


    /**
     * Replaces every card in the layout with one card per customer. Clears the layout and returns
     * when the list is null or empty.
     */
    public void buildCards(ArrayList<CustomerInfo> listData) {

        // Clearing happens before the empty check, so an empty result removes the cards of an
        // earlier load.
        linearLayout.removeAllViews();
        if (listData == null || listData.size() <= 0) {
            return;
        }
        System.out.println("Array Size : " + listData.size());

        // The header is inflated and its field6 looked up, but the header is never added to
        // linearLayout.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.table_row_header, null);
        TextView f6 = (TextView) view.findViewById(R.id.field6);

        // One card per customer, in list order, so a sort shows only after this method runs again.
        for (int i = 0; i < listData.size(); i++) {
            final CustomerInfo customer = listData.get(i);

            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.deals_won_item_won, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so the five pixel gap between cards changes size with
            // screen density.
            params.setMargins(5, 5, 5, 5);
            view.setLayoutParams(params);
            TextView name = view.findViewById(R.id.name);
            TextView phone = view.findViewById(R.id.phone);
            TextView email = view.findViewById(R.id.email);
            TextView amount = view.findViewById(R.id.dAmount);
            TextView date = view.findViewById(R.id.cdate);
            TextView u = view.findViewById(R.id.user);
            TextView restore = view.findViewById(R.id.restoreText);

            RelativeLayout msg = view.findViewById(R.id.messageLayout);
            RelativeLayout call = view.findViewById(R.id.callLayout);
            RelativeLayout mail = view.findViewById(R.id.mailLayout);
            ImageView add = view.findViewById(R.id.imgAdd);
            ImageView pen = view.findViewById(R.id.imgEdit);
            // The card layout is shared, so the add and edit icons are hidden and the restore link
            // is shown for this list.
            add.setVisibility(View.GONE);
            pen.setVisibility(View.GONE);
            restore.setVisibility(View.VISIBLE);

            // Each listener captures its own final customer, so a tap always acts on its card's
            // record.
            restore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRestoreAlert(customer);
                }
            });

            // If no activity can handle the mail intent, ActivityNotFoundException is caught and
            // shown as a toast instead of crashing.
            mail.setOnClickListener(v ->{
                try {
                    new Email().send(getActivity(),customer.getCustomerEmail(),"Pipeline","");
                }catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(),"Please enable the permission to mail., Activity not found!", Toast.LENGTH_SHORT).show();
                }
            });

            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call, so no call permission is needed.
                    Uri number = Uri.parse("tel:"+customer.getCustomerPhone1());
                    Intent callIntent=new Intent(Intent.ACTION_DIAL,number);
                    startActivity(callIntent);
                }
            });

            msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // MessageNew receives the customer's name and first phone number as extras.
                    Intent msgIntent=new Intent(getActivity(), MessageNew.class);
                    msgIntent.putExtra("name",customer.getCustomerName());
                    msgIntent.putExtra("phone",customer.getCustomerPhone1());
                    startActivity(msgIntent);
                }
            });

            name.setText(customer.getCustomerName());
            phone.setText("Phone : "+customer.getCustomerPhone1());
            // The user label is shown with no value after it.
            u.setText("User : ");
            if (customer.getCustomerEmail() != null && customer.getCustomerEmail().length() != 0) {
                email.setText("Email Id : "+customer.getCustomerEmail());
            } else {
                email.setText("Email Id : Not Available");
            }
            // Here nextFollowupDate holds the deletion time. A value in year-month-day
            // hours:minutes:seconds form is shown as its date part only, after "Deleted On".
            try {
                SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date deletedOn = input.parse(customer.getNextFollowupDate());
                SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd");
                date.setText("Deleted On : "+output.format(deletedOn));
            } catch (Exception pe) {
                pe.printStackTrace();
                date.setText("Closure Date : "+customer.getNextFollowupDate());
            }

            // A null or empty deal size is shown as 0.
            if (customer.getDealSize() != null && customer.getDealSize().length() != 0) {
                amount.setText("Deal Amount : "+customer.getDealSize());
            } else {
                amount.setText("Deal Amount : 0");
            }


            amount.setVisibility(View.VISIBLE);

            // Cards are added in loop order below any already present, which is why the layout is
            // cleared at the start.
            linearLayout.addView(view);


        }
    }
}
