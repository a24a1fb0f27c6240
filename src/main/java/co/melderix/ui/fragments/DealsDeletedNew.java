/*
 * Shows the customer deals that were deleted on the server as a list of cards, and lets the user
 * restore, call, text, mail or WhatsApp each customer. onCreateView finds the views and calls
 * loadContacts, which fetches the list through ApiSender. Its callback parses the JSON into
 * listData, then calls buildCards and sortByPreviousOption, which both rebuild the cards from that
 * field. Templated messages go through two steps: showAlertForTemplate stores the target customer
 * and channel in fields, chooseTemplate starts TemplateListActivity for a result, and
 * onActivityResult reads those fields to send the chosen template. Restoring a customer reloads
 * the whole list on success.
 */
package co.melderix.ui.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import androidx.fragment.app.Fragment;

import co.melderix.R;
import co.melderix.models.CustomerInfo;
import co.melderix.models.EmailTemplateModel;
import co.melderix.models.WhatsappTemplateModel;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.HistoryActivity;
import co.melderix.ui.activities.MessageNew;
import co.melderix.ui.activities.TemplateListActivity;
import co.melderix.utils.Config;
import co.melderix.utils.Email;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;
import co.melderix.utils.UtilsCallback;
import co.melderix.utils.Whatsapp;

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

public class DealsDeletedNew extends Fragment implements View.OnClickListener {

    /**
     * Request code shared by chooseTemplate and onActivityResult. It is used for every template
     * type, WhatsApp included, not only email.
     */
    private static final int FETCH_EMAIL_TEMPLATE_REQUEST_CODE = 232;

    TableLayout tableView;
    View view;
    /**
     * Customers from the last successful load; a new list replaces it on each successful response.
     * The sort dialog and both sort callbacks read this field directly.
     */
    ArrayList<CustomerInfo> listData;
    LinearLayout linearLayout;
    /**
     * Shown in place of the table while loading, when offline, and when the server returns no
     * rows.
     */
    TextView noDataFound = null;
    TextView deletedDealsCountTextView, deletedAmountTextView;
    Button sort;
    RelativeLayout sortLayout;
    /**
     * Customer chosen in showAlertForTemplate and kept until onActivityResult sends the picked
     * template to it.
     */
    private CustomerInfo selectedRow;
    /**
     * Channel ("email" or "whatsapp") set with selectedRow; onActivityResult uses it to choose
     * which template model to parse.
     */
    private String type;


    /**
     * Inflates the layout and binds the views before anything else, because loadContacts and
     * buildCards toggle and fill these same fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.deleted_list,
                container, false);
        tableView = view.findViewById(R.id.table_view);
        noDataFound = view.findViewById(R.id.no_data_found);
        deletedDealsCountTextView = view.findViewById(R.id.deletedDealsCountTextView);
        deletedAmountTextView = view.findViewById(R.id.deletedAmountTextView);

        sort = view.findViewById(R.id.sort);
        sortLayout = view.findViewById(R.id.sort_layout);
        linearLayout = view.findViewById(R.id.deals_deletedLayout);
        sort.setOnClickListener(this);
        // Starts the fetch. Every view used by the response callback has already been assigned
        // above.
        loadContacts();
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        // Stores "-1" as the saved sort choice. sortByPreviousOption also uses -1 when no choice
        // is stored, so both cases mean the same thing.
        SessionManager.storeInSession(Config.DeletedSortIndex, "-1");
        return view;
    }

    /**
     * Fetches deleted customers and rebuilds the screen. It first resets to the empty state, so
     * the no-data text stays visible until at least one row arrives or the request fails.
     */
    public void loadContacts() {

        tableView.setVisibility(View.GONE);
        noDataFound.setVisibility(View.VISIBLE);
        sortLayout.setVisibility(View.GONE);
        // Without a connection it only shows the no-network dialog, and no request is sent.
        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> nameValuePair = Utils.getDefaultParams();

            ApiCallback apiCallback = (context, activity, response) -> {
                try {
                    JSONObject respObj = new JSONObject(response);
                    // statusCode comes as a string and is parsed to an int; 1 means success, and
                    // any other number shows the server's statusMessage.
                    int s = Integer.parseInt(respObj.getString("statusCode"));
                    if (s == 1) {

                        // A fresh list on each response, so rows from an earlier load never mix
                        // with new ones.
                        listData = new ArrayList<>();

                        // getJSONArray throws JSONException when the key is missing or not an
                        // array. A response without deletedCustomers therefore lands in the catch
                        // and leaves the empty state shown.
                        if (respObj.getJSONArray("deletedCustomers") != null) {


                            // Totals are written only when present and non-null; otherwise the
                            // previous text stays. For example, totalDeletedLeads 3 shows "3
                            // deals".
                            if (!respObj.isNull("totalDeletedLeads"))
                                deletedDealsCountTextView.setText(respObj.getString("totalDeletedLeads") + " deals");


                            if (!respObj.isNull("totalDeletedAmount"))
                                deletedAmountTextView.setText(respObj.getString("totalDeletedAmount"));

                            JSONArray jsonArray = respObj.getJSONArray("deletedCustomers");
                            // Result unused, but a missing or non-object allInfo throws
                            // JSONException here and aborts the parse before any row is built.
                            respObj.getJSONObject("allInfo");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject contact = jsonArray.getJSONObject(i);

                                CustomerInfo customerInfo = new CustomerInfo();
                                customerInfo.setCustomerID(contact.getString("customerID"));
                                customerInfo.setCustomerName(contact.getString("customerName"));
                                customerInfo.setCustomerPhone1(contact.getString("customerPhone1"));
                                // A JSON null email becomes "". showAlertForTemplate and the send
                                // methods treat "" as "no email". The other fields use getString,
                                // which on Android's org.json gives the text "null" for a JSON
                                // null, hence the "null" check on the user in buildCards.
                                customerInfo.setCustomerEmail(contact.get("customerEmail") == JSONObject.NULL ? "" : contact.getString("customerEmail"));
                                customerInfo.setCustomerOrganization(contact.getString("customerOrganization"));
                                customerInfo.setNotes(contact.getString("notes"));
                                customerInfo.setCustomerPhone2(contact.getString("customerPhone2"));
                                customerInfo.setNextFollowupDate(contact.getString("nextFollowupDate"));
                                customerInfo.setDealSize(contact.getString("dealAmount"));
                                customerInfo.setUser(contact.getString("user"));


                                // Starred only when the value equals "yes" in any case. A missing,
                                // null or other value gives false.
                                if (!contact.isNull("starred")) {
                                    if (contact.getString("starred").equalsIgnoreCase("yes")) {
                                        customerInfo.setStarStatus(true);
                                    } else {
                                        customerInfo.setStarStatus(false);
                                    }
                                } else {
                                    customerInfo.setStarStatus(false);
                                }

                                // Tags and products default to "" when missing, null or empty, so
                                // later reads never see null.
                                if (!contact.isNull("tags") && contact.getString("tags").length() > 0) {
                                    customerInfo.setTags(contact.getString("tags"));
                                } else {
                                    customerInfo.setTags("");
                                }
                                if (!contact.isNull("products") && contact.getString("products").length() > 0) {
                                    customerInfo.setProducts(contact.getString("products"));
                                } else {
                                    customerInfo.setProducts("");
                                }
                                listData.add(customerInfo);

                            }

                            // The table and sort bar appear only when at least one customer was
                            // parsed. An empty array keeps the no-data view.
                            if (listData.size() > 0) {
                                tableView.setVisibility(View.VISIBLE);
                                noDataFound.setVisibility(View.GONE);
                                sortLayout.setVisibility(View.VISIBLE);
                            }

                            // Cards are built once here in server order, then built again by
                            // sortByPreviousOption after the saved sort is applied.
                            buildCards(listData);
                            System.out.println("DATA LOADED : " + listData.size());

                            sortByPreviousOption();

                        }
                    } else {

                        Utils.showToast(getActivity(), respObj.getString("statusMessage"));
                    }


                } catch (JSONException e) {
                    // Parse errors are only logged, so the screen stays in whatever state it had
                    // reached when the error occurred.
                    e.printStackTrace();

                }
            };
            // Sends the default parameters to Config.GetDeletedList with the "GET" method; the
            // callback above receives the response text.
            ApiSender apiSender = new ApiSender(getActivity(), apiCallback, nameValuePair);
            apiSender.execute(Config.GetDeletedList, "GET");

        } else {
            Utils.showNonetworkDialog(getActivity());
        }
    }

    /**
     * Only the sort button is handled here; each card wires its own listeners in buildCards.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sort:
                // Two choices: index 0 is name A to Z and index 1 is Z to A. Utils receives them
                // with the Config.DeletedSortIndex key for the chosen option.
                CharSequence[] items = new CharSequence[]{"Lead Name - A to Z", "Lead Name - Z to A"};

                Utils.getInstance().showSortDialog(getActivity(), items, new UtilsCallback() {
                    @Override
                    public void sortCallback(ArrayList<CustomerInfo> resultList) {
                        // Rebuilds from the listData field and ignores resultList.
                        buildCards(listData);
                        System.out.println("Data sorted...!");
                    }
                }, listData, Config.DeletedSortIndex);
                break;
        }
    }

    /**
     * Applies the saved sort choice to listData. A missing session value means -1; a stored value
     * must be a numeric string, because it goes straight to Integer.parseInt.
     */
    public void sortByPreviousOption() {
        int prevSortIndex;
        if (SessionManager.getFromSession(Config.DeletedSortIndex) != null) {
            String ss = SessionManager.getFromSession(Config.DeletedSortIndex);
            prevSortIndex = Integer.parseInt(ss);
        } else {
            prevSortIndex = -1;
        }
        // The callback rebuilds the cards from listData and ignores the result list, like the
        // sort-button callback.
        Utils.getInstance().sortCustomerListByCategory(getActivity(), new UtilsCallback() {
            @Override
            public void sortCallback(ArrayList<CustomerInfo> resultList) {
                buildCards(listData);
            }
        }, listData, prevSortIndex);
    }

    /**
     * Replaces all cards with one row per customer. A null or empty list returns at once, so the
     * existing cards are neither cleared nor replaced.
     */
    public void buildCards(ArrayList<CustomerInfo> list) {
        if (list != null && list.size() > 0) {
            // Clearing first stops duplicate rows when cards are rebuilt after a sort or a reload.
            linearLayout.removeAllViews();
            System.out.println("Array Size : " + list.size());


            LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            inflater1.inflate(R.layout.table_row_header, null);
            for (int i = 0; i < list.size(); i++) {
                // Final so that every listener below captures the customer of its own row and not
                // a later one.
                final CustomerInfo customer = list.get(i);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View rowView = inflater.inflate(R.layout.deals_won_item_deleted, null);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so each card gets 5 px on every side whatever the
                // screen density.
                layoutParams.setMargins(5, 5, 5, 5);
                rowView.setLayoutParams(layoutParams);


                final TextView tvName = (TextView) rowView.findViewById(R.id.name);
                final TextView tvMobile = (TextView) rowView.findViewById(R.id.phone);
                final TextView tvEmail = (TextView) rowView.findViewById(R.id.email);
                final TextView tvAmount = (TextView) rowView.findViewById(R.id.dAmount);

                final TextView tvDate = (TextView) rowView.findViewById(R.id.cdate);
                final TextView tvUser = (TextView) rowView.findViewById(R.id.user);


                final LinearLayout llRestore = rowView.findViewById(R.id.restore);
                final RelativeLayout llMessageLayout = rowView.findViewById(R.id.messageLayout);
                final RelativeLayout llCallLayout = rowView.findViewById(R.id.callLayout);
                final RelativeLayout llMailLayout = rowView.findViewById(R.id.mailLayout);
                ImageView callLayoutImageView = rowView.findViewById(R.id.imgAdd);
                ImageView editLayoutImageView = rowView.findViewById(R.id.imgEdit);
                RelativeLayout mainLayout = rowView.findViewById(R.id.mainLayout);
                // Tapping the card body opens the customer's history, with the screen extra set to
                // "deleted" and dummy set to "1".
                mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), HistoryActivity.class);
                        intent.putExtra("customerId", customer.getCustomerID());
                        intent.putExtra("dummy", "1");
                        intent.putExtra("screen", "deleted");
                        getActivity().startActivity(intent);
                    }
                });
                // Deleted rows hide the add and edit icons and show the restore control instead.
                callLayoutImageView.setVisibility(View.GONE);
                editLayoutImageView.setVisibility(View.GONE);
                llRestore.setVisibility(View.VISIBLE);
                llRestore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showRestoreAlert(customer);

                    }
                });
                llMailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAlertForTemplate(customer, "email");

                    }
                });

                // ACTION_DIAL opens the dialer with the primary phone filled in. It does not place
                // the call.
                llCallLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri number = Uri.parse("tel:" + customer.getCustomerPhone1());
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                        startActivity(callIntent);
                    }
                });
                llMessageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), MessageNew.class);
                        intent.putExtra("name", customer.getCustomerName());
                        intent.putExtra("phone", customer.getCustomerPhone1());
                        startActivity(intent);
                    }
                });

                tvName.setText(customer.getCustomerName());
                tvMobile.setText("" + customer.getCustomerPhone1());
                // An empty user or the text "null" both show "Not Available".
                if ("".equalsIgnoreCase(customer.getUser())) {
                    tvUser.setText("User : Not Available");
                } else {
                    if ("null".equalsIgnoreCase(customer.getUser())) {
                        tvUser.setText("User : Not Available");
                    } else {
                        tvUser.setText("User : " + customer.getUser());
                    }
                }

                if (customer.getCustomerEmail() == null || customer.getCustomerEmail().length() == 0) {
                    tvEmail.setText("");
                } else {
                    tvEmail.setText(", " + customer.getCustomerEmail());
                }

                // The deletion time comes from nextFollowupDate. A "yyyy-MM-dd HH:mm:ss" value is
                // cut to its date part, and any value that fails to parse is shown raw.
                try {
                    SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = inFormat.parse(customer.getNextFollowupDate());

                    SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String deletedOn = outFormat.format(date);

                    tvDate.setText("Deleted On : " + deletedOn);

                } catch (Exception e) {
                    e.printStackTrace();
                    tvDate.setText("Deleted On : " + customer.getNextFollowupDate());
                }

                // A null or empty deal size shows "Deal Amount : 0".
                if (customer.getDealSize() == null || customer.getDealSize().length() == 0) {
                    tvAmount.setText("Deal Amount : " + "0");
                } else {

                    tvAmount.setText("Deal Amount : " + customer.getDealSize());
                }
                tvAmount.setVisibility(View.VISIBLE);

                // A second set of action buttons. Call, SMS and mail repeat the layouts above, and
                // WhatsApp is reachable only through ll_whatsapp.
                LinearLayout llCall = (LinearLayout) rowView.findViewById(R.id.ll_call);
                LinearLayout llSMS = (LinearLayout) rowView.findViewById(R.id.ll_sms);
                LinearLayout llMail = (LinearLayout) rowView.findViewById(R.id.ll_mail);
                LinearLayout llWhatsapp = (LinearLayout) rowView.findViewById(R.id.ll_whatsapp);


                llCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri number = Uri.parse("tel:" + customer.getCustomerPhone1());
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                        startActivity(callIntent);
                    }
                });
                llSMS.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), MessageNew.class);
                        intent.putExtra("name", customer.getCustomerName());
                        intent.putExtra("phone", customer.getCustomerPhone1());
                        startActivity(intent);
                    }
                });
                llMail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAlertForTemplate(customer, "email");
                    }
                });
                llWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAlertForTemplate(customer, "whatsapp");
                    }
                });
                linearLayout.addView(rowView);
            }
        }
    }

    /**
     * Asks for confirmation. Only OK calls restoreDeletedCustomer; Cancel just closes the dialog.
     */
    public void showRestoreAlert(CustomerInfo model) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(Config.AppName);
        builder.setMessage("Do you want to restore this?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                restoreDeletedCustomer(model);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        builder.show();
    }

    /**
     * Asks the server to restore one customer by customerID at Config.RestoreDeletedCustomer. On
     * statusCode 1 it reloads the whole list, so the restored row drops out; otherwise it shows
     * the server message.
     */
    public void restoreDeletedCustomer(CustomerInfo model) {


        List<NameValuePair> nameValuePair = Utils.getDefaultParams();
        nameValuePair.add(new BasicNameValuePair("customerID", model.getCustomerID()));

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void responseCallback(Context context, Activity activity, String response) {
                try {
                    JSONObject respObj = new JSONObject(response);
                    int s = Integer.parseInt(respObj.getString("statusCode"));
                    if (s == 1) {
                        Utils.showToast(context, "successfully restored");
                        loadContacts();
                    } else {
                        Utils.showToast(context, respObj.getString("statusMessage"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        ApiSender apiSender = new ApiSender(getActivity(), apiCallback, nameValuePair);
        apiSender.execute(Config.RestoreDeletedCustomer, "GET");
    }

    // region Send Multiple Content

    private void showAlertForTemplate(CustomerInfo selectedRow, final String type)
    {
        // For email with a null or empty address it shows the no-email dialog and stops, leaving
        // type and selectedRow unchanged.
        if(type.equals("email") && (selectedRow.getCustomerEmail()==null || selectedRow.getCustomerEmail().isEmpty()))
        {
            showNoEmailAlertDialog();
        }
        else {
            // Stored for onActivityResult, which cannot receive these values through the template
            // activity's result.
            this.type=type;
            this.selectedRow=selectedRow;
            String[] items = {"Choose from template", "Proceed without template"};
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Item 0 goes through the template picker. Item 1 sends at once: WhatsApp with a fixed
            // greeting to the primary phone, or email with a fixed subject and an empty body.
            builder.setItems(items, (dialog, which) -> {
                switch (which){
                    case 0:
                        chooseTemplate(selectedRow, type);
                        break;
                    case 1:
                        if(type.equals("whatsapp")) {
                            getContext().getPackageManager();
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW);

                            new Whatsapp().handleWhatsapp(getContext(), sendIntent, "", selectedRow.getCustomerPhone1(), "Hello whatsapp");
                        }
                        else {
                            try {
                                // Only "" is caught here, because null and empty were already
                                // routed to the no-email dialog above.
                                if("".equalsIgnoreCase(selectedRow.getCustomerEmail()))
                                {
                                    showNoEmailAlertDialog();
                                }
                                else {
                                    new Email().send(getContext(), selectedRow.getCustomerEmail(), "Hi there !!", "");
                                }

                            } catch (ActivityNotFoundException anfe) {
                                Toast.makeText(getContext(), "Please enable the permission to mail., Activity not found!", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }
            })


                    .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

            AlertDialog dialog = builder.create();

            // The list view is available after create(), so the gray 1 px dividers are set before
            // the dialog is shown.
            ListView listView = dialog.getListView();

            listView.setDivider(new ColorDrawable(Color.GRAY));
            listView.setDividerHeight(1);

            dialog.show();
        }

    }

    /**
     * Opens the template list for one channel. The type maps to a TEMPLATE_TYPE extra, and a null
     * or unknown type adds no extra.
     */
    public void chooseTemplate(CustomerInfo model, String templateType) {
        Intent intent = new Intent(getContext(), TemplateListActivity.class);

        if (templateType != null) {
            switch (templateType) {
                case "email":
                    intent.putExtra("TEMPLATE_TYPE", "TEMPLATE_EMAIL");
                    break;
                case "text":
                    intent.putExtra("TEMPLATE_TYPE", "TEMPLATE_TEXT");
                    break;
                case "whatsapp":
                    intent.putExtra("TEMPLATE_TYPE", "TEMPLATE_WHATSAPP");
                    break;
            }
        }

        intent.putExtra("isCalledFromOtherPage", true);
        intent.putExtra("customerID", model.getCustomerID());

        // The picked template comes back through onActivityResult under this request code.
        startActivityForResult(intent, FETCH_EMAIL_TEMPLATE_REQUEST_CODE);
    }

    /**
     * Shows a custom no-email dialog that closes only through its close icon or the usual dialog
     * dismissal.
     */
    private void showNoEmailAlertDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_email_not_found, null);
        alertDialog.setView(dialogView);

        ImageView ivClose = dialogView.findViewById(R.id.iv_close);

        final AlertDialog alertDialog2 = alertDialog.create();

        ivClose.setOnClickListener(view -> {
            alertDialog2.dismiss();
        });

        // Makes the window background transparent, so only the inflated layout's own background is
        // drawn.
        alertDialog2.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog2.show();
    }

    /**
     * Acts only on this fragment's request code with RESULT_OK. The TEMPLATE_OBJECT extra is JSON,
     * parsed with Gson into the model that matches the stored type.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FETCH_EMAIL_TEMPLATE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String templateModelString = data.getStringExtra("TEMPLATE_OBJECT");
                Gson gson = new Gson();

                // If type was never set, or is a value other than email or whatsapp, nothing is
                // sent.
                if(type != null)
                {
                    switch (type){
                        case "email":
                            EmailTemplateModel emailTemplateModel = gson.fromJson(templateModelString, EmailTemplateModel.class);
                            sendEmailWithTemplate(emailTemplateModel, selectedRow);
                            break;
                        case "whatsapp":
                            WhatsappTemplateModel whatsappTemplateModel = gson.fromJson(templateModelString, WhatsappTemplateModel.class);
                            sendTextWithTemplate(whatsappTemplateModel, selectedRow);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Sends the email template to the customer's address after removing every "<br />". For
     * example, "Hi<br />there" becomes "Hithere". A null subject or body stays null.
     */
    public void sendEmailWithTemplate(EmailTemplateModel model, CustomerInfo selectedRow) {

        try {
            String subject = null;
            // An address of "" shows the no-email dialog instead of sending.
            if("".equalsIgnoreCase(selectedRow.getCustomerEmail()))
            {
                showNoEmailAlertDialog();
            }
            else {
                if (model.getEmailSubject() != null)
                    subject = model.getEmailSubject().replaceAll("<br />", "");

                String body = null;
                if (model.getEmailMessage() != null)
                    body = model.getEmailMessage().replaceAll("<br />", "");

                new Email().send(getContext(), selectedRow.getCustomerEmail(), subject, body);
            }

        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(getContext(), "Please enable the permission to mail., Activity not found!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends the template text to the primary phone through WhatsApp after removing every "<br />".
     * A template with no text passes a null message.
     */
    public void sendTextWithTemplate(WhatsappTemplateModel model, CustomerInfo selectedRow) {
        getContext().getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        String whatsapp_msg = null;

        if (model.getTextMessage() != null)
            whatsapp_msg = model.getTextMessage().replaceAll("<br />", "");

        new Whatsapp().handleWhatsapp(getContext(), sendIntent, "", selectedRow.getCustomerPhone1(), whatsapp_msg);
    }
    //endregion Send Multiple
}
