/*
 * Shows a list of CustomerInfo records as rows built from one layout, with each row's views cached
 * in a ViewHolder, and wires each row's buttons to actions. Several actions turn the record into
 * JSON with Gson and start an activity with it. Starring and deletion call the server through
 * ApiSender. On success they refresh either the fragment picked by tabIndex or, when no fragment
 * was given, the context cast to FollowupsByDate. The communications panel uses a tabSelected flag
 * on each record plus selectedTabPosition, so opening one row's panel closes the last one through
 * notifyDataSetChanged.
 */
package co.melderix.adapters;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import co.melderix.R;
import co.melderix.models.CustomerInfo;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.AddNotesActivity;
import co.melderix.ui.activities.AttachedFilesList;
import co.melderix.ui.activities.CustomerDetailsActivity;
import co.melderix.ui.activities.EditLeadWithSelectedFields;
import co.melderix.ui.activities.Estimates;
import co.melderix.ui.activities.FollowupsByDate;
import co.melderix.ui.activities.LostActivity;
import co.melderix.ui.activities.MessageActivity;
import co.melderix.ui.activities.OpenActivityNew;
import co.melderix.ui.activities.WonActivity;
import co.melderix.ui.fragments.OverdueFragment;
import co.melderix.ui.fragments.PipeLineFragment;
import co.melderix.ui.fragments.SearchLead;
import co.melderix.ui.fragments.StarredFragment;
import co.melderix.ui.fragments.TodaysFragment;
import co.melderix.utils.Config;
import co.melderix.utils.Email;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Tags.TagsEditText;
import co.melderix.utils.Utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerInfoAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, read resources and start activities. When baseFragment is null, it is
     * also cast to FollowupsByDate after a successful delete or star change.
     */
    Context context;
    /**
     * Index of the row whose communications panel was opened last. It starts at 0, so a
     * panel-closing click clears row 0's flag even if no panel was opened yet.
     */
    private int selectedTabPosition;
    /**
     * The caller's list itself is stored here, not a copy, so the tabSelected flags written by
     * this adapter change the caller's records too.
     */
    private ArrayList<CustomerInfo> listData;
    /**
     * Picks which fragment class reloadData casts baseFragment to; stays 1 when the two-argument
     * constructor is used.
     */
    private int tabIndex = 1;
    /**
     * Null with the two-argument constructor, which sends post-request refreshes down the
     * FollowupsByDate path instead of reloadData.
     */
    private Fragment baseFragment;

    /**
     * Leaves baseFragment null, so the hosting context must be a FollowupsByDate for delete and
     * star refreshes to work.
     */
    public CustomerInfoAdapter(Context context, ArrayList<CustomerInfo> listData) {
        this.context = context;
        this.listData = listData;
    }

    /**
     * tabIndex must match the runtime class of baseFragment, for example 2 with a StarredFragment,
     * or the cast in reloadData throws ClassCastException.
     */
    public CustomerInfoAdapter(Context context, ArrayList<CustomerInfo> listData, int tabIndex, Fragment baseFragment) {
        this.context = context;
        this.listData = listData;
        this.tabIndex = tabIndex;
        this.baseFragment = baseFragment;
    }


    @Override
    public int getViewTypeCount() {
        // An empty list returns 1 rather than 0, which keeps the declared type count positive.
        // With 5 rows it returns 5, although getItemViewType only ever reports type 0.
        if (listData.size() > 0) {
            return getCount();
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same type, so any recycled row can be reused for any position.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever rows are added or removed.
        return position;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // The inflater is looked up on every call, even when a recycled view is reused.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            // Inflating with a null parent means the root layout params from the XML are not
            // applied against the list.
            view = inflater.inflate(R.layout.pipeline_list_item_new, null);
            holder = new ViewHolder();
            holder.description = view.findViewById(R.id.description);
            holder.name = view.findViewById(R.id.name);
            holder.phone = view.findViewById(R.id.phone);
            holder.email = view.findViewById(R.id.email);
            holder.dealDescription = view.findViewById(R.id.deal_description);
            holder.organization = view.findViewById(R.id.organization);
            holder.followupPerson = view.findViewById(R.id.followup_person);
            holder.dealAmount = view.findViewById(R.id.deal_amount);
            holder.more = view.findViewById(R.id.more);
            holder.followuptype = view.findViewById(R.id.followup_type);
            holder.dealStage = view.findViewById(R.id.deal_stage);
            holder.readMore = view.findViewById(R.id.readMore);
            holder.overdueFlag = view.findViewById(R.id.overdueFlag);
            holder.followupdate = view.findViewById(R.id.follow_up_date);
            holder.flagDonetext = view.findViewById(R.id.doneFlagText);
            holder.flagDone = view.findViewById(R.id.doneFlag);
            holder.filesList = view.findViewById(R.id.filesList);
            holder.ll_notes = view.findViewById(R.id.ll_notes);
            holder.ll_call_new = view.findViewById(R.id.ll_call_new);
            holder.ll_whatsapp_new = view.findViewById(R.id.ll_whatsapp_new);
            holder.ll_mail_new = view.findViewById(R.id.ll_mail_new);
            holder.ll_comm = view.findViewById(R.id.ll_comm);
            holder.ll_add_reminder = view.findViewById(R.id.ll_add_reminder);
            holder.ll_sms = view.findViewById(R.id.ll_sms);
            holder.starred = view.findViewById(R.id.stared);
            holder.emailLayout = view.findViewById(R.id.email_layout);
            holder.clickableLayout = view.findViewById(R.id.clickableLayout);
            holder.followupLayout = view.findViewById(R.id.followup_layout);
            holder.tags = view.findViewById(R.id.tags);
            holder.file_count = view.findViewById(R.id.file_count);
            holder.rl_comms = view.findViewById(R.id.rl_comms);
            holder.btn_create_quote = view.findViewById(R.id.btn_create_quote);
            // The holder is stored on the view so later recycled calls can skip the findViewById
            // lookups above.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final CustomerInfo item = (CustomerInfo) getItem(position);

        // When the session privilege id is "3", the follow-up block is hidden. The null check runs
        // first because the value is read from the session twice.
        if (SessionManager.getFromSession("privillageID") != null &&
                SessionManager.getFromSession("privillageID").equalsIgnoreCase("3")) {
            holder.followupLayout.setVisibility(View.GONE);
        } else {
            holder.followupLayout.setVisibility(View.VISIBLE);
            if(item.getFollowupPerson() != null) {
                holder.followupPerson.setText(item.getFollowupPerson());
            }
            else {
                // Resetting to empty stops a recycled row from keeping the previous record's
                // person.
                holder.followupPerson.setText("");
            }
        }

        String followUptypeVal = item.getFollowUptype();


        // The server can send the literal text "null". Putting the constant first also keeps a
        // real Java null from throwing here.
        if ("null".equalsIgnoreCase(followUptypeVal)) {
            followUptypeVal = "Not Specified";
        }

        String dealStageVal = item.getDealStage();
        if ("null".equalsIgnoreCase(dealStageVal)) {
            dealStageVal = "Not Specified";
        }
        String organizationVal = item.getCustomerOrganization();
        // Organization and deal description also treat an empty string as missing, but the
        // description falls back to empty text instead of "Not Specified".
        if ("null".equalsIgnoreCase(organizationVal) || "".equalsIgnoreCase(organizationVal)) {
            organizationVal = "Not Specified";
        }
        String dealDescriptionVal = item.getDealDescription();
        if ("null".equalsIgnoreCase(dealDescriptionVal) || "".equalsIgnoreCase(dealDescriptionVal)) {
            dealDescriptionVal = "";
        }

        // Visibility is set on both branches because a recycled view may still show another row's
        // open panel.
        if(listData.get(position).tabSelected){
            holder.rl_comms.setVisibility(View.VISIBLE);
        } else{
            holder.rl_comms.setVisibility(View.GONE);
        }

        holder.dealDescription.setText(dealDescriptionVal);
        holder.organization.setText(organizationVal);
        holder.followuptype.setText(followUptypeVal);
        holder.dealStage.setText(dealStageVal);

        holder.name.setText(item.getCustomerName());

        // Concatenating with "" turns a null phone into the text "null"; a trailing comma is
        // always appended.
        holder.phone.setText("" + item.getCustomerPhone1() + ",");
        if (item.getCustomerEmail().length() > 0) {
            holder.emailLayout.setVisibility(View.VISIBLE);
            holder.email.setText("" + item.getCustomerEmail());
        } else {
            holder.emailLayout.setVisibility(View.GONE);
            holder.email.setText("");
        }

        if ("YES".equalsIgnoreCase(item.getOverdueFlag())) {
            holder.overdueFlag.setVisibility(View.VISIBLE);
        } else {
            holder.overdueFlag.setVisibility(View.GONE);
        }

        // An empty next follow-up date shows "Not Available". Any other value makes the row
        // display getFollowUpDate instead.
        if ("".equalsIgnoreCase(item.getNextFollowupDate())) {

            holder.followupdate.setText("Not Available");
        } else {

            holder.followupdate.setText(item.getFollowUpDate());
        }

        // A null or empty deal size is displayed as "0".
        if (item.getDealSize() != null && item.getDealSize().length() > 0) {
            holder.dealAmount.setText("" + item.getDealSize());
        } else {
            holder.dealAmount.setText("0");
        }
        // Notes are rendered as HTML only when the deal size is non-null. Otherwise the
        // description is cleared.
        if (item.getDealSize() != null) {
            holder.description.setText(Html.fromHtml(item.getNotes()));
        } else {
            holder.description.setText("");
        }

        // Tags are one comma-separated string; for example, "hot,vip" becomes the two tags "hot"
        // and "vip".
        if (item.getTags() != null && item.getTags().length() > 0) {
            String[] separatedStr = item.getTags().split(",");
            holder.tags.setTags(separatedStr);
            holder.tags.setVisibility(View.VISIBLE);
        } else {
            holder.tags.setVisibility(View.GONE);
        }

        holder.file_count.setText(item.getFileCount());

        // Even positions (0, 2, 4) get the list_divide color and odd ones get white. Both branches
        // repaint, because recycled views keep their old background.
        if (position % 2 != 1) {
            view.setBackgroundColor(context.getResources().getColor(R.color.list_divide));
        } else {
            view.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        final Button more = holder.more;
        // This is the same record as item; the click listeners below capture it.
        final CustomerInfo itemForActions = (CustomerInfo) getItem(position);

        if ("".equalsIgnoreCase(item.getNotes())) {
            holder.readMore.setVisibility(View.GONE);
        }
        //Set readMore visibility gone if the message length is less than 100
        else {
            // With 100 characters of notes the link stays hidden, and with 101 it is shown.
            if (100 >= item.getNotes().length()) {
                holder.readMore.setVisibility(View.GONE);
            } else {
                holder.readMore.setVisibility(View.VISIBLE);
            }
        }
        holder.readMore.setOnClickListener(v -> {
            // The dialog gets the raw notes string, while the row itself renders them as HTML.
            showFullMsgDialog(item.getNotes());
            Log.e("Full Message", item.getNotes());
        });

        more.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(context, more);
            popup.getMenuInflater().inflate(R.menu.options_popup_new, popup.getMenu());
            // Each of the four menu ids hands the captured record to its action, and the listener
            // reports every click as handled.
            popup.setOnMenuItemClickListener(itemOne -> {
                switch (itemOne.getItemId()) {
                    case R.id.delete:
                        showDeleteAlert(itemForActions);
                        break;
                    case R.id.edit:
                        editCustomer(itemForActions);
                        break;
                    case R.id.lost:
                        getFollowUpNotesLost(itemForActions);
                        break;
                    case R.id.won:
                        getFollowUpNotesWon(itemForActions);
                        break;
                }
                return true;
            });
            //displaying the popup
            popup.show();
        });

        holder.filesList.setOnClickListener(v -> getAttachedFiles(itemForActions));
        holder.ll_notes.setOnClickListener(v -> getFollowUpNotes(itemForActions));
        holder.clickableLayout.setOnClickListener(v -> {
            // The intent carries no extras, so the selected record reaches the details screen only
            // through these "MELDERIX" preferences.
            final SharedPreferences.Editor editor = context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE).edit();
            editor.putString("screenName", "Open");
            editor.putString("CustomerInfo", new Gson().toJson(itemForActions));
            editor.apply();
            // Closes the last opened communications panel before leaving this screen;
            // selectedTabPosition itself is not reset.
            listData.get(selectedTabPosition).tabSelected = false;
            notifyDataSetChanged();
            Intent intent = new Intent(context, CustomerDetailsActivity.class);
            context.startActivity(intent);
        });

        holder.ll_call_new.setOnClickListener(v -> {
            Uri number = Uri.parse("tel:" + itemForActions.getCustomerPhone1());
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
            context.startActivity(callIntent);
        });

        holder.ll_add_reminder.setOnClickListener(v -> setReminder(itemForActions));

        // Example: a panel is open on row 2 and row 5's button is tapped. Row 5 is flagged, row 2
        // is cleared, selectedTabPosition becomes 5, and the redraw hides row 2's panel.
        holder.ll_comm.setOnClickListener(v -> {
            holder.rl_comms.setVisibility(View.VISIBLE);
            listData.get(position).tabSelected = true;
            // When the same row's button is tapped again, its flag is not cleared, so the panel
            // stays open.
            if(selectedTabPosition!=position){
                listData.get(selectedTabPosition).tabSelected = false;
            }

            selectedTabPosition = position;
            notifyDataSetChanged();
        });

        holder.rl_comms.setOnClickListener(v -> {
            // Tapping the open panel closes it by clearing the flag on the last opened row and
            // redrawing.
            listData.get(selectedTabPosition).tabSelected = false;
            notifyDataSetChanged();
        });

        holder.ll_mail_new.setOnClickListener(v -> {
            try {
                // An empty email only shows a toast. A missing mail handler surfaces as
                // ActivityNotFoundException, which is caught below.
                if ("".equalsIgnoreCase(itemForActions.getCustomerEmail())) {
                    Toast.makeText(context, "Email Id not found.", Toast.LENGTH_SHORT).show();
                } else {
                    new Email().send(context, itemForActions.getCustomerEmail(), "Hi there !!", "");
                }
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, "Please enable the permission to mail., Activity not found!",
                        Toast.LENGTH_SHORT).show();
            }
        });

        // Only the exact flag "1" shows the done label.
        if ("1".equalsIgnoreCase(itemForActions.getFollowupDoneFlag())) {
            holder.flagDonetext.setVisibility(View.VISIBLE);
        } else {
            holder.flagDonetext.setVisibility(View.GONE);
        }

        int star = R.drawable.un_star;
        // A null star status is shown as unstarred.
        if (item.getStarStatus() != null && item.getStarStatus() == true) {
            star = R.drawable.star;
        }

        // setBackground exists only from API 16 (JELLY_BEAN), so older devices use the older
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            holder.starred.setBackgroundDrawable(context.getResources().getDrawable(star));
        } else {
            holder.starred.setBackground(context.getResources().getDrawable(star));
        }

        holder.starred.setOnClickListener(v -> RateUnRateLead(itemForActions));

        holder.ll_sms.setOnClickListener(v -> sendMessage(itemForActions));

        holder.btn_create_quote.setOnClickListener(v -> {
            // The customer summary is written to preferences first, then id, name, email and
            // estimates go along as extras.
            saveSelectedCustomerInfo(itemForActions);
            Intent intent = new Intent(context, Estimates.class);
            intent.putExtra("customerID",itemForActions.getCustomerID());
            intent.putExtra("customerName",itemForActions.getCustomerName());
            intent.putExtra("customerEmail",itemForActions.getCustomerEmail());
            intent.putExtra("estimates",itemForActions.getEstimates());
            context.startActivity(intent);
        });

        return view;
    }

    private void getFollowUpNotesWon(CustomerInfo customer) {
        // The application context only names the target class; the activity is started from the
        // adapter's own context. The record travels as JSON under "customerInfo", the same key
        // used by the other launch helpers.
        Intent intent = new Intent(context.getApplicationContext(), WonActivity.class);
        Bundle bundle = new Bundle();
        String info = new Gson().toJson(customer);
        bundle.putString("customerInfo", info);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    private void getFollowUpNotesLost(CustomerInfo customer) {
        Intent intent = new Intent(context.getApplicationContext(), LostActivity.class);
        Bundle bundle = new Bundle();
        String info = new Gson().toJson(customer);
        bundle.putString("customerInfo", info);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    /**
     * Besides the JSON record, the customer id is passed as a separate "customerId" extra.
     */
    private void editCustomer(CustomerInfo customer) {
        Intent intent = new Intent(context.getApplicationContext(), EditLeadWithSelectedFields.class);
        Bundle bundle = new Bundle();
        String info = new Gson().toJson(customer);
        bundle.putString("customerInfo", info);
        bundle.putString("customerId", customer.getCustomerID());
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    /**
     * Only the OK button deletes; Cancel closes the dialog and does nothing.
     */
    private void showDeleteAlert(final CustomerInfo customer) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(Config.AppName);

        builder.setMessage("Are you sure you want to delete this?");

        builder.setPositiveButton("OK", (dialog, which) -> deleteCustomer(customer));
        builder.setNegativeButton("Cancel", (dialog, which) -> {
        });
        builder.show();
    }

    private void deleteCustomer(CustomerInfo customer) {
        // When there is no connection the method returns without a message or request.
        if (Utils.isInternetConnected(context)) {
            List<org.apache.http.NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("customerID", customer.getCustomerID()));
            // Inside this callback, context is the callback's own parameter, which hides the
            // adapter field of the same name.
            new ApiSender(context, (context, activity, data) -> {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A statusCode of 1 means success. Only JSONException is caught, so a
                    // statusCode that is not a number is not handled here.
                    if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                        Utils.showToast(context, "Lead has been successfully deleted");
                        // After a successful delete, the hosting fragment reloads from its first
                        // row, or FollowupsByDate reloads its contacts.
                        if (baseFragment != null) {
                            reloadData();
                        } else {
                            FollowupsByDate followupsByDate = (FollowupsByDate) context;
                            followupsByDate.loadContacts();
                        }
                    } else {
                        Utils.showToast(context, jsonObject.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.showToast(context, "Unable to delete lead. Please try again.");
                }
            }, params).execute(Config.DeleteCustomer, "GET");

        }
    }

    /**
     * Stores name, organization, email and phone under separate keys, each written with its own
     * editor and applied.
     */
    private void saveSelectedCustomerInfo(CustomerInfo customerInfo) {
        final SharedPreferences prefs = context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
        prefs.edit().putString("CUSTOMER_INFO_NAME", customerInfo.getCustomerName()).apply();
        prefs.edit().putString("CUSTOMER_INFO_ORG", customerInfo.getCustomerOrganization()).apply();
        prefs.edit().putString("CUSTOMER_INFO_EMAIL", customerInfo.getCustomerEmail()).apply();
        prefs.edit().putString("CUSTOMER_INFO_PHONE", customerInfo.getCustomerPhone1()).apply();
    }

    private void showFullMsgDialog(String notes) {
        final Dialog dialog = new Dialog(context);
        // The title bar must be removed before setContentView; the "update" button in this layout
        // only dismisses the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.full_msg_dialog);
        final Button btnSave = dialog.findViewById(R.id.update);
        TextView description;
        description = dialog.findViewById(R.id.amountEdit);
        description.setText(notes);

        btnSave.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    private void RateUnRateLead(CustomerInfo customer) {
        if (Utils.isInternetConnected(context)) {
            String request;
            String message;

            // Only an explicit false sends the star request. True or null sends the unstar
            // request, so a null status shown as unstarred still triggers an unstar.
            if (customer.getStarStatus() != null && customer.getStarStatus() == false) {
                request = Config.SetStarred;
                message = "Lead successfully Starred";
            } else {
                request = Config.UnStarred;
                message = "Lead successfully UnStarred";
            }

            // The request carries the default parameters plus the customer id, and it goes to
            // whichever of the two URLs was picked above.
            List<org.apache.http.NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("customerID", customer.getCustomerID()));

            new ApiSender(context, (context, activity, data) -> {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Success and refresh work the same way as in deleteCustomer, but the toast
                    // comes from the message chosen above.
                    if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                        Utils.showToast(context, message);
                        if (baseFragment != null) {
                            reloadData();
                        } else {
                            FollowupsByDate followupsByDate = (FollowupsByDate) context;
                            followupsByDate.loadContacts();
                        }
                    } else {
                        Utils.showToast(context, jsonObject.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.showToast(context, "Unable to update star status. Please try again.");
                }
            }, params).execute(request, "GET");

        }
    }

    /**
     * Opens the messaging screen with the record as JSON under "customerInfo".
     */
    private void sendMessage(CustomerInfo customer) {
        Intent intent = new Intent(context.getApplicationContext(), MessageActivity.class);
        Bundle bundle = new Bundle();
        String info = new Gson().toJson(customer);
        bundle.putString("customerInfo", info);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    /**
     * The reminder button opens OpenActivityNew with the full record, using the same bundle key as
     * the other launch helpers.
     */
    private void setReminder(CustomerInfo customer) {
        Intent intent = new Intent(context.getApplicationContext(), OpenActivityNew.class);
        Bundle bundle = new Bundle();
        String info = new Gson().toJson(customer);
        bundle.putString("customerInfo", info);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    private void getFollowUpNotes(CustomerInfo customer) {
        // Unlike the other helpers, this passes only the customer id rather than the whole JSON
        // record.
        Intent intent = new Intent(context, AddNotesActivity.class);
        intent.putExtra("customerID", customer.getCustomerID());
        context.startActivity(intent);
    }

    /**
     * Opens the attached-files screen with the full record serialized under "customerInfo".
     */
    private void getAttachedFiles(CustomerInfo customer) {
        Intent intent = new Intent(context.getApplicationContext(), AttachedFilesList.class);
        Bundle bundle = new Bundle();
        String info = new Gson().toJson(customer);
        bundle.putString("customerInfo", info);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    /*
        Reload data according to tab index
    */
    private void reloadData() {
        // Cases 1 to 4 reload the matching fragment from position 0. Case 5 closes the search view
        // instead of reloading, and any other index only prints a message.
        switch (tabIndex) {
            case 1:
                PipeLineFragment pipeLineFragment = (PipeLineFragment) baseFragment;
                pipeLineFragment.load10ContactsFromXPosition(0);
                break;
            case 2:
                StarredFragment starredFragment = (StarredFragment) baseFragment;
                starredFragment.load10ContactsFromXPosition(0);
                break;
            case 3:
                TodaysFragment todaysFragment = (TodaysFragment) baseFragment;
                todaysFragment.load10ContactsFromXPosition(0);
                break;
            case 4:
                OverdueFragment overdueFragment = (OverdueFragment) baseFragment;
                overdueFragment.load10ContactsFromXPosition(0);
                break;
            case 5:
                SearchLead searchLead = (SearchLead) baseFragment;
                searchLead.closeSearchView();
                break;
            default:
                System.out.println("No tab index found in customer info");
        }
    }

    /**
     * Holds the views found for one inflated row so that recycled rows can be refilled without
     * looking them up again.
     */
    private class ViewHolder {
        TextView description;
        TextView name;
        TextView email;
        TextView organization;
        TextView followupPerson;
        TextView phone;
        TextView dealDescription;
        TextView dealAmount;
        TextView followuptype;
        TextView dealStage;
        TextView readMore;
        TextView overdueFlag;
        TextView followupdate;
        TextView flagDonetext, file_count;
        ImageView flagDone, filesList;
        Button more;
        LinearLayout ll_notes, ll_sms, ll_call_new, ll_whatsapp_new, ll_mail_new, ll_comm, ll_add_reminder, clickableLayout, followupLayout;
        Button starred;
        LinearLayout emailLayout;
        RelativeLayout rl_comms;

        TagsEditText tags;
        Button btn_create_quote;
    }
}
