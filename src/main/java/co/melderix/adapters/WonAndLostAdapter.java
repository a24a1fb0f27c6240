/*
 * Binds a list of customer deals into rows for a won or lost deals screen and wires every action a
 * row offers. Each bind fills the text views, tints alternate rows, and sets listeners that open
 * other screens, dial, email, or start WhatsApp. A communication panel can be opened per row; the
 * customer objects' tabSelected flags and the selectedTabPosition field together track which row
 * has it open. Deal amount changes, deletions followed by reloads, and template choices are handed
 * back to the hosting Won or Lost fragment, so that fragment must be one of those two types.
 * Calls, emails and WhatsApp sends are logged through Retrofit calls, and the "MELDERIX"
 * preferences supply the screenName used in labels and extras.
 */
package co.melderix.adapters;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import co.melderix.R;
import co.melderix.activities.DealsOnlyTimeline;
import co.melderix.models.CustomerInfo;
import co.melderix.models.EmailTemplateModel;
import co.melderix.models.WhatsappTemplateModel;
import co.melderix.services.ApiClient;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.AddNotesActivity;
import co.melderix.ui.activities.AttachedFilesList;
import co.melderix.ui.activities.NewDealActivity;
import co.melderix.ui.activities.CustomerDetailsActivity;
import co.melderix.ui.activities.EditLeadWithSelectedFields;
import co.melderix.ui.activities.Estimates;
import co.melderix.ui.activities.LeadProfileNew;
import co.melderix.ui.activities.MessageActivity;
import co.melderix.ui.activities.MessageNew;
import co.melderix.ui.activities.SetReminderActivity;
import co.melderix.ui.activities.WonActivity;
import co.melderix.ui.fragments.Lost;
import co.melderix.ui.fragments.Won;
import co.melderix.utils.Config;
import co.melderix.utils.Email;
import co.melderix.utils.Utils;
import co.melderix.utils.ValidatePhoneNumber;
import co.melderix.utils.Whatsapp;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The list reference given to the constructor is kept and read on every bind and click, so changes
 * the host makes to it show up after a notify call.
 */
public class WonAndLostAdapter extends RecyclerView.Adapter<WonAndLostAdapter.CustomViewHolder> {
    private ArrayList<CustomerInfo> item_list;
    private Context context;
    private Fragment fragment;
    /**
     * Index of the row whose communication panel was opened last; it starts at 0 before any row is
     * opened, and the close and navigate paths clear the flag of whichever row it names.
     */
    private int selectedTabPosition;
    /**
     * Request code passed to startActivityForResult when picking a file, so the result arrives in
     * the activity's onActivityResult tagged with 1.
     */
    private static final int PICK_FILE_REQUEST = 1;
    private Activity activity;

    /**
     * The context must be an Activity, because it is cast here and later used for its layout
     * inflater and for startActivityForResult; any other context type makes this constructor throw
     * ClassCastException.
     */
    public WonAndLostAdapter(ArrayList<CustomerInfo> customerList, Context context, Fragment fragment) {
        this.item_list = customerList;
        this.context = context;
        this.fragment = fragment;
        this.activity = (Activity) context;
    }

    @Override
    public int getItemCount() {
        // The row count follows the stored list directly, so an empty list shows no rows.
        return item_list.size();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with the parent so the row gets that parent's layout params, but passes false
        // so the RecyclerView itself attaches the view.
        View v = LayoutInflater.from(context).inflate(R.layout.deals_won_item_won, viewGroup, false);
        CustomViewHolder vh = new CustomViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // The item is read once for this position; most listeners below close over it, while some
        // read item_list again at click time using the same bind-time position.
        final CustomerInfo currentItem = item_list.get(position);

        holder.rl_comms.setVisibility(View.GONE);

        // Alternating tint by index: positions 0, 2, 4 get history_divid and 1, 3, 5 get white,
        // and both branches set a color so a recycled row never keeps the previous row's tint.
        if (position % 2 == 0) {
            holder.parent.setBackgroundColor(context.getResources().getColor(R.color.history_divid));
        } else {
            holder.parent.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // The panel's visibility is taken from the item's flag, so a rebind caused by
        // notifyItemChanged opens or closes the panel to match the flag.
        if (currentItem.tabSelected) {
            holder.rl_comms.setVisibility(View.VISIBLE);
        } else {
            holder.rl_comms.setVisibility(View.GONE);
        }

        // The pencil icon opens the same amount dialog that editDealAmount builds, prefilled with
        // the current deal size.
        holder.editIt.setOnClickListener(v -> {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.update_deal_amount_1);
            dialog.getWindow().setLayout(MATCH_PARENT, WRAP_CONTENT);

            final Button submit = dialog.findViewById(R.id.update);
            final EditText amount = dialog.findViewById(R.id.amountEdit);

            amount.setText(currentItem.getDealSize());

            submit.setOnClickListener(view -> {
                // A blank or whitespace-only amount is rejected with a toast and the dialog stays
                // open; otherwise the trimmed text is passed to the fragment's updateDealAmount.
                if (amount.getText().toString().trim().length() != 0) {
                    if (fragment instanceof Won) {
                        ((Won) fragment).updateDealAmount(currentItem.getCustomerID(), amount.getText().toString().trim());
                    } else ((Lost) fragment).updateDealAmount(currentItem.getCustomerID(), amount.getText().toString().trim());
                    dialog.dismiss();
                } else
                    Toast.makeText(context, "Please fill Amount", Toast.LENGTH_SHORT).show();
            });

            dialog.show();
        });

        // Opens a mail app for the customer's address with the subject "Pipeline" and an empty
        // body; when no app can handle it, ActivityNotFoundException is caught and a toast is
        // shown.
        holder.mailLayout.setOnClickListener(v -> {
            try {
                Email mailObj;
                mailObj = new Email();
                mailObj.send(context, currentItem.getCustomerEmail(), "Pipeline", "");
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "Please enable the permission to mail., Activity not found!", Toast.LENGTH_SHORT).show();
            }
        });

        holder.callLayout.setOnClickListener(v -> {
            // ACTION_DIAL only fills the dialer with the number and lets the user place the call,
            // so it needs no call permission.
            Uri number = Uri.parse("tel:" + currentItem.getCustomerPhone1());
            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
            context.startActivity(callIntent);
        });

        // The message screen receives only the name and the first phone number as plain extras.
        holder.messageLayout.setOnClickListener(v -> {
            Intent msgIntent = new Intent(context, MessageNew.class);
            msgIntent.putExtra("name", currentItem.getCustomerName());
            msgIntent.putExtra("phone", currentItem.getCustomerPhone1());
            context.startActivity(msgIntent);
        });

        // Each of these launchers passes the customer ID and the stored screenName, which is null
        // when the preference was never written.
        holder.reminderLayout.setOnClickListener(v -> {
            Intent remIntent = new Intent(context, SetReminderActivity.class);
            remIntent.putExtra("customerID", item_list.get(position).getCustomerID());
            SharedPreferences cmInfo = context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
            remIntent.putExtra("screenName", cmInfo.getString("screenName", null));
            context.startActivity(remIntent);
        });

        holder.newDealLayout.setOnClickListener(v -> {
            Intent newdealIntent = new Intent(context, NewDealActivity.class);
            newdealIntent.putExtra("customerID", item_list.get(position).getCustomerID());
            newdealIntent.putExtra("name", item_list.get(position).getCustomerName());
            newdealIntent.putExtra("phone", item_list.get(position).getCustomerPhone1());
            newdealIntent.putExtra("email", item_list.get(position).getCustomerEmail());
            SharedPreferences cmInfo = context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
            newdealIntent.putExtra("screenName", cmInfo.getString("screenName", null));
            context.startActivity(newdealIntent);
        });

        holder.addNotesLayout.setOnClickListener(v -> {
            Intent noteIntent = new Intent(context, AddNotesActivity.class);
            noteIntent.putExtra("customerID", item_list.get(position).getCustomerID());
            SharedPreferences cmInfo = context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
            noteIntent.putExtra("screenName", cmInfo.getString("screenName", null));
            context.startActivity(noteIntent);
        });
        // The 1-based row number is prefixed to the name, so position 0 shows as "1. " followed by
        // the customer name.
        holder.name.setText("" + (position + 1) + ". " + currentItem.getCustomerName());
        holder.phone.setText("" + currentItem.getCustomerPhone1());
        if ("".equalsIgnoreCase(currentItem.getUser()))
            holder.user.setText("User : Not Available");
        else if ("null".equalsIgnoreCase(currentItem.getUser()))
            holder.user.setText("User : Not Available");
        else if (currentItem.getUser() == null)
            holder.user.setText(item_list.get(position).getFollowupPerson());
        else
            holder.user.setText("User : " + currentItem.getFollowupPerson());

        // An empty value or the literal text "null", compared without case, shows "User : Not
        // Available"; any other value shows the follow-up person rather than the user field, and
        // this chain sets the text the row ends up showing.
        if ("".equalsIgnoreCase(currentItem.getUser()))
            holder.user.setText("User : Not Available");
        else if ("null".equalsIgnoreCase(currentItem.getUser()))
            holder.user.setText("User : Not Available");
        else holder.user.setText("User : " + currentItem.getFollowupPerson());

        // The reason line is only handled when the stored screen name is "Lost", compared without
        // regard to case. It is hidden when the reason is empty and shown otherwise, so a recycled
        // holder does not keep the visibility from its previous row.
        if (context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE).getString("screenName", "").equalsIgnoreCase("Lost")) {
            if ("".equalsIgnoreCase(currentItem.getReasonForLosing())) {
                holder.reason.setText("");
                holder.reason.setVisibility(View.GONE);
            } else {
                holder.reason.setText("Reason : " + currentItem.getReasonForLosing());
                holder.reason.setVisibility(View.VISIBLE);
            }
        }

        // A missing or empty email leaves the view blank; otherwise the address is shown with a
        // leading ", " so it reads after the phone number.
        if (currentItem.getCustomerEmail() == null || currentItem.getCustomerEmail().length() == 0)
            holder.email.setText("");
        else holder.email.setText(", " + currentItem.getCustomerEmail());

        // The date label is built as screenName + " On : " + date; string concatenation turns a
        // missing screenName or date into the text "null" instead of throwing.
        try {
            String s = currentItem.getNextFollowupDate();
            String temp = context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE).getString("screenName", null) + " On : " + s;
            holder.cDate.setText(temp);
        } catch (Exception e) {
            e.printStackTrace();
            String temp = context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE).getString("screenName", null) + " On : " + currentItem.getNextFollowupDate();
            holder.cDate.setText(temp);
        }

        // A null or empty deal size is shown as "Deal Amount : 0", and any other value is shown
        // exactly as stored.
        if (currentItem.getDealSize() == null || currentItem.getDealSize().length() == 0)
            holder.dAmount.setText("Deal Amount : 0");
        else holder.dAmount.setText("Deal Amount : " + currentItem.getDealSize());

        holder.dAmount.setVisibility(View.VISIBLE);

        // Opens the lead editor with the whole customer serialized as JSON plus the fromWon and
        // CREATE_FRESH_DEAL flags, which that screen reads to start a new deal for this customer.
        holder.ll_new_deal.setOnClickListener(v -> {
            Intent intent = new Intent(context, EditLeadWithSelectedFields.class);
            intent.putExtra("customerId", currentItem.getCustomerID());
            intent.putExtra("customerInfo", new Gson().toJson(currentItem));
            intent.putExtra("fromWon", true);
            intent.putExtra("CREATE_FRESH_DEAL", true);
            context.startActivity(intent);
        });

        holder.ll_add_notes.setOnClickListener(v -> {
            Intent noteIntent = new Intent(context, AddNotesActivity.class);
            noteIntent.putExtra("customerID", item_list.get(position).getCustomerID());
            SharedPreferences cmInfo = context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
            noteIntent.putExtra("screenName", cmInfo.getString("screenName", null));
            context.startActivity(noteIntent);
        });

        holder.ll_add_reminder.setOnClickListener(v -> {
            Intent remIntent = new Intent(context, SetReminderActivity.class);
            remIntent.putExtra("customerID", item_list.get(position).getCustomerID());
            SharedPreferences cmInfo = context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
            remIntent.putExtra("screenName", cmInfo.getString("screenName", null));
            context.startActivity(remIntent);
        });

        // Show this row's panel and clear the flag on the row opened before. tabSelected is set to
        // true for this row here, so a rebind of this row keeps its panel open.
        holder.ll_comm.setOnClickListener(v -> {
            // The panel is shown right away in this holder, and the flag is set so later rebinds
            // keep it open.
            holder.rl_comms.setVisibility(View.VISIBLE);
            currentItem.tabSelected = true;
            // Opening the row already recorded changes nothing else; opening a different row
            // clears the old row's flag, rebinds that row so its panel hides, and records this
            // row. For example, opening row 3 while row 0 is recorded closes row 0 and stores 3.
            if (selectedTabPosition != position) {
                item_list.get(selectedTabPosition).tabSelected = false;
                notifyItemChanged(selectedTabPosition);
                selectedTabPosition = position;
            }
        });

        // The call is logged asynchronously before the dialer opens, so the log is sent even if
        // the user never places the call.
        holder.ll_call_new.setOnClickListener(v -> {
            callLogApi(currentItem.getCustomerID());
            Uri number = Uri.parse("tel:" + currentItem.getCustomerPhone1());
            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
            context.startActivity(callIntent);
        });

        // All three channels go through the same "template or not" chooser, and the type string
        // picks the branch taken there.
        holder.ll_whatsapp_new.setOnClickListener(v -> showAlertForTemplate(currentItem, "whatsapp"));

        holder.ll_sms.setOnClickListener(v -> showAlertForTemplate(currentItem, "text"));

        holder.ll_mail_new.setOnClickListener(v -> showAlertForTemplate(currentItem, "email"));

        // Tapping the open panel clears the recorded row's flag and rebinds it, which hides the
        // panel on that rebind.
        holder.rl_comms.setOnClickListener(v -> {
            item_list.get(selectedTabPosition).tabSelected = false;
            notifyItemChanged(selectedTabPosition);
        });

        // The details screen gets no extras: the customer is written to preferences as JSON under
        // "CustomerInfo" first, and apply() updates the in-memory preferences at once, so the
        // screen started next can read the value. The open panel is also closed before leaving.
        holder.mainLayout.setOnClickListener(v -> {
            SharedPreferences sharedPreferences = context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String jsonCurrentInfo = new Gson().toJson(item_list.get(position));
            editor.putString("CustomerInfo", jsonCurrentInfo);
            editor.putString("screenName", sharedPreferences.getString("screenName", null));
            editor.apply();
            item_list.get(selectedTabPosition).tabSelected = false;
            notifyItemChanged(selectedTabPosition);
            Intent intent = new Intent(context, CustomerDetailsActivity.class);
            context.startActivity(intent);
        });

        holder.moreOptions.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(context, holder.moreOptions);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.option_menu_wonlost, popup.getMenu());
            // Each menu entry hands the bound customer to one helper; returning true marks the
            // click as handled for every item, including unmatched ones.
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.edit:
                        editCustomer(currentItem);
                        break;
                    case R.id.delete:
                        showDeleteAlert(currentItem);
                        break;
                    case R.id.timelineNew:
                        showDealTimeline(currentItem);
                        break;
                    case R.id.profileNew:
                        showLeadProfile(currentItem);
                        break;
                    case R.id.attachments:
                        showAttachedFiles(currentItem);
                        break;
                    case R.id.estimates:
                        showEstimates(currentItem);
                        break;
                    case R.id.edit_deal_amount:
                        editDealAmount(currentItem);
                        break;
                }
                return true;
            });
            popup.show();
        });
    }

    /**
     * Logs a call on the customer's timeline. Without a connection nothing is sent and nothing is
     * shown.
     */
    private void callLogApi(String customerId) {
        if (Utils.isInternetConnected(context)) {
            List<NameValuePair> mNameValuePairs = Utils.getDefaultParams();
            Map<String, String> params = new HashMap<>();
            // The default request pairs are copied into a map, and customerID is put last so it
            // replaces any default with the same key.
            for (NameValuePair keyVal : mNameValuePairs) {
                params.put(keyVal.getName(), keyVal.getValue());
            }
            params.put("customerID", customerId);
            Call<HashMap<String, Object>> res = ApiClient.getRetrofitClient(context).timelineCallLoggerAPIJSON(params);
            // The request runs in the background; a response of any status is ignored, and only a
            // transport failure shows the generic error toast.
            res.enqueue(new Callback<HashMap<String, Object>>() {
                @Override
                public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                }

                @Override
                public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                    Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Same flow as callLogApi, but posts to the WhatsApp timeline logger.
     */
    private void callWhatsappLogApi(String customerId) {
        if (Utils.isInternetConnected(context)) {
            List<NameValuePair> mNameValuePairs = Utils.getDefaultParams();
            Map<String, String> params = new HashMap<>();
            for (NameValuePair keyVal : mNameValuePairs) {
                params.put(keyVal.getName(), keyVal.getValue());
            }
            params.put("customerID", customerId);
            Call<HashMap<String, Object>> res = ApiClient.getRetrofitClient(context).timelineWhatsappLoggerAPIJSON(params);
            res.enqueue(new Callback<HashMap<String, Object>>() {
                @Override
                public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                }

                @Override
                public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                    Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Holds the row's views, looked up once when the row is inflated so each bind only sets values
     * and listeners on them.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView name, phone, email, dAmount, cDate, user, reason;
        RelativeLayout messageLayout, callLayout, mailLayout, reminderLayout, addNotesLayout, newDealLayout, mainLayout;
        RelativeLayout rl_comms;
        RelativeLayout parent;
        Button moreOptions;
        LinearLayout ll_comm, ll_call_new, ll_whatsapp_new, ll_sms, ll_mail_new, ll_new_deal, ll_add_notes, ll_add_reminder;
        ImageView editIt;

        /**
         * The view IDs must exist in the deals_won_item_won layout with matching widget types, or
         * the casts and later calls fail.
         */
        CustomViewHolder(View v) {
            super(v);
            this.name = (TextView) v.findViewById(R.id.name);
            this.phone = (TextView) v.findViewById(R.id.phone);
            this.email = (TextView) v.findViewById(R.id.email);
            this.dAmount = (TextView) v.findViewById(R.id.dAmount);
            this.cDate = (TextView) v.findViewById(R.id.cdate);
            this.user = (TextView) v.findViewById(R.id.user);
            this.messageLayout = (RelativeLayout) v.findViewById(R.id.messageLayout);
            this.callLayout = (RelativeLayout) v.findViewById(R.id.callLayout);
            this.mailLayout = (RelativeLayout) v.findViewById(R.id.mailLayout);
            this.reminderLayout = (RelativeLayout) v.findViewById(R.id.reminderLayout);
            this.newDealLayout = (RelativeLayout) v.findViewById(R.id.newDealLayout);
            this.addNotesLayout = (RelativeLayout) v.findViewById(R.id.addNotesLayout);
            this.mainLayout = (RelativeLayout) v.findViewById(R.id.mainLayout);
            this.rl_comms = (RelativeLayout) v.findViewById(R.id.rl_comms);
            this.editIt = (ImageView) v.findViewById(R.id.imgEdit);
            this.ll_new_deal = (LinearLayout) v.findViewById(R.id.ll_new_deal);
            this.ll_add_notes = (LinearLayout) v.findViewById(R.id.ll_add_notes);
            this.ll_add_reminder = (LinearLayout) v.findViewById(R.id.ll_add_reminder);
            this.ll_comm = (LinearLayout) v.findViewById(R.id.ll_comm);
            this.ll_call_new = (LinearLayout) v.findViewById(R.id.ll_call_new);
            this.ll_whatsapp_new = (LinearLayout) v.findViewById(R.id.ll_whatsapp_new);
            this.ll_sms = (LinearLayout) v.findViewById(R.id.ll_sms);
            this.ll_mail_new = (LinearLayout) v.findViewById(R.id.ll_mail_new);
            this.reason = v.findViewById(R.id.reason);
            this.parent = v.findViewById(R.id.parent);
            this.moreOptions = v.findViewById(R.id.more_WonLost);
        }
    }

    /**
     * Serializes the customer into a bundle with FromWonLost set to "TRUE" and starts the
     * won-details screen with it.
     */
    private void editWonDetails(CustomerInfo item) {
        Intent intent = new Intent(context.getApplicationContext(), WonActivity.class);
        Bundle bundle = new Bundle();
        String jsonInfo = new Gson().toJson(item);
        bundle.putString("customerInfo", jsonInfo);
        bundle.putString("FromWonLost", "TRUE");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Passes both the JSON snapshot and the ID separately, since the editor takes the customerId
     * extra on its own.
     */
    private void editCustomer(CustomerInfo item) {
        Intent intent = new Intent(context.getApplicationContext(), EditLeadWithSelectedFields.class);
        Bundle bundle = new Bundle();
        String jsonInfo = new Gson().toJson(item);
        bundle.putString("customerInfo", jsonInfo);
        bundle.putString("customerId", item.getCustomerID());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Follows the same steps as the row click: store the customer JSON and screenName, close the
     * open panel, then open the details screen, which reads the stored JSON.
     */
    private void showEditDeal(CustomerInfo customerInfo) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String jsonCurrentInfo = new Gson().toJson(customerInfo);
        editor.putString("CustomerInfo", jsonCurrentInfo);
        editor.putString("screenName", sharedPreferences.getString("screenName", null));
        editor.apply();
        item_list.get(selectedTabPosition).tabSelected = false;
        notifyItemChanged(selectedTabPosition);
        Intent intent = new Intent(context, CustomerDetailsActivity.class);
        context.startActivity(intent);
    }

    /**
     * The dialog is sized to full width and content height after setContentView, because the
     * window layout has to be set once the content is in place.
     */
    private void editDealAmount(CustomerInfo item) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_deal_amount_1);
        dialog.getWindow().setLayout(MATCH_PARENT, WRAP_CONTENT);

        final Button submit = dialog.findViewById(R.id.update);
        final EditText amount = dialog.findViewById(R.id.amountEdit);

        amount.setText(item.getDealSize());

        submit.setOnClickListener(view -> {
            if (amount.getText().toString().trim().length() != 0) {
                // The hosting fragment must be Won or Lost; anything that is not Won is cast to
                // Lost, and that cast throws ClassCastException for any other fragment type.
                if (fragment instanceof Won) {
                    ((Won) fragment).updateDealAmount(item.getCustomerID(), amount.getText().toString().trim());
                } else ((Lost) fragment).updateDealAmount(item.getCustomerID(), amount.getText().toString().trim());
                dialog.dismiss();
            } else
                Toast.makeText(context, "Please fill Amount", Toast.LENGTH_SHORT).show();
        });

        dialog.show();
    }

    /**
     * Deletion runs only from the OK button; Cancel just closes the dialog.
     */
    private void showDeleteAlert(final CustomerInfo item) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(Config.AppName);
        alert.setMessage("Are you sure you want to delete this?");
        alert.setPositiveButton("OK", (dialog, which) -> deleteCustomer(item));
        alert.setNegativeButton("Cancel", (dialog, which) -> {
        });
        alert.show();
    }

    /**
     * Sends the delete request only when connected. The server reply is parsed as JSON: statusCode
     * 1 shows a success toast and makes the fragment reload its list, any other code shows the
     * server's statusMessage, and a JSON parse error is only printed.
     */
    private void deleteCustomer(final CustomerInfo item) {
        if (Utils.isInternetConnected(context)) {
            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
            nameValuePairs.add(new BasicNameValuePair("customerID", item.getCustomerID()));
            ApiSender mWebTask = new ApiSender(context, (ctx, activity, result) -> {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String strCode = jsonObject.getString("statusCode");
                    int code = Integer.parseInt(strCode);
                    if (code == 1) {
                        Utils.showToast(context, "Successfully deleted");
                        if (fragment instanceof Won) {
                            ((Won) fragment).loadContacts();
                        } else ((Lost) fragment).loadContacts();
                    } else {
                        String msg = jsonObject.getString("statusMessage");
                        Utils.showToast(context, msg);
                    }
                } catch (JSONException E) {
                    E.printStackTrace();
                }
            }, nameValuePairs);
            // The request is sent to the delete endpoint with the "GET" method through ApiSender,
            // and the lambda above runs with the reply.
            mWebTask.execute(Config.DeleteCustomer, "GET");
        }
    }

    /**
     * The profile, timeline and attachments screens all receive the customer only as a JSON string
     * under "customerInfo".
     */
    private void showLeadProfile(CustomerInfo customerInfo) {
        Intent intent = new Intent(context.getApplicationContext(), LeadProfileNew.class);
        Bundle bundle = new Bundle();
        String jsonInfo = new Gson().toJson(customerInfo);
        bundle.putString("customerInfo", jsonInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void showDealTimeline(CustomerInfo customerInfo) {
        Intent intent = new Intent(context.getApplicationContext(), DealsOnlyTimeline.class);
        Bundle bundle = new Bundle();
        String jsonInfo = new Gson().toJson(customerInfo);
        bundle.putString("customerInfo", jsonInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void showAttachedFiles(CustomerInfo customerInfo) {
        Intent intent = new Intent(context.getApplicationContext(), AttachedFilesList.class);
        Bundle bundle = new Bundle();
        String jsonInfo = new Gson().toJson(customerInfo);
        bundle.putString("customerInfo", jsonInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Stores name, organization, email and phone under separate keys; showEstimates calls this
     * first so the values are written before the estimates screen starts.
     */
    private void saveSelectedCustomerInfo(CustomerInfo customerInfo) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
        final SharedPreferences.Editor ed = sharedPrefs.edit();
        ed.putString("CUSTOMER_INFO_NAME", customerInfo.getCustomerName());
        ed.putString("CUSTOMER_INFO_ORG", customerInfo.getCustomerOrganization());
        ed.putString("CUSTOMER_INFO_EMAIL", customerInfo.getCustomerEmail());
        ed.putString("CUSTOMER_INFO_PHONE", customerInfo.getCustomerPhone1());
        ed.apply();
    }

    /**
     * The estimates screen gets the ID, name, email and existing estimates as extras, in addition
     * to the values saved in preferences.
     */
    private void showEstimates(CustomerInfo customerInfo) {
        saveSelectedCustomerInfo(customerInfo);
        Intent intent = new Intent(context, Estimates.class);
        intent.putExtra("customerID", customerInfo.getCustomerID());
        intent.putExtra("customerName", customerInfo.getCustomerName());
        intent.putExtra("customerEmail", customerInfo.getCustomerEmail());
        intent.putExtra("estimates", customerInfo.getEstimates());
        context.startActivity(intent);
    }

    /**
     * Same flow as callLogApi, but posts to the email timeline logger.
     */
    private void callEmailLogApi(String customerID) {
        if (Utils.isInternetConnected(context)) {
            List<NameValuePair> mNameValuePairs = Utils.getDefaultParams();
            Map<String, String> params = new HashMap<>();
            for (NameValuePair keyVal : mNameValuePairs) {
                params.put(keyVal.getName(), keyVal.getValue());
            }
            params.put("customerID", customerID);
            Call<HashMap<String, Object>> res = ApiClient.getRetrofitClient(context).timelineEmailLoggerAPIJSON(params);
            res.enqueue(new Callback<HashMap<String, Object>>() {
                @Override
                public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                }

                @Override
                public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                    Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Inflated with the activity's inflater and given a transparent window background so the
     * layout's own shape shows; the close icon is its only way out besides the back key.
     */
    private void showNoEmailAlertDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.alert_email_not_found, null);
        dialogBuilder.setView(dialogView);
        ImageView iv_cancel = dialogView.findViewById(R.id.iv_close);
        AlertDialog alertDialog = dialogBuilder.create();
        iv_cancel.setOnClickListener(v -> alertDialog.dismiss());
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();
    }

    /**
     * Email with a null or empty address stops at the no-email dialog and logs nothing; email with
     * an address is logged before the chooser opens, so it is logged even if the user then
     * cancels.
     */
    private void showAlertForTemplate(CustomerInfo customerInfo, String type) {
        if (type.equals("email") && (customerInfo.getCustomerEmail() == null || customerInfo.getCustomerEmail().isEmpty())) {
            showNoEmailAlertDialog();
        } else {
            if (type.equals("email")) {
                callEmailLogApi(customerInfo.getCustomerID());
            }
            // Index 0 of this list asks the fragment to choose a template and index 1 sends
            // without one; the click handler depends on that order.
            String[] list = {"Choose from template", "Proceed without template"};
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setItems(list, (dialog, position) -> {
                if (position == 0) {
                    if (fragment instanceof Won) {
                        ((Won) fragment).chooseTemplate(customerInfo, type);
                    } else if (fragment instanceof Lost) {
                        ((Lost) fragment).chooseTemplate(customerInfo, type);
                    }
                } else if (position == 1) {
                    // Without a template, WhatsApp is logged first, then opened with "Hello" only
                    // when the customer has a country code; otherwise the missing-code alert lets
                    // the user continue without one.
                    if (type.equals("whatsapp")) {
                        callWhatsappLogApi(customerInfo.getCustomerID());
                        String countryCallingCode = customerInfo.getCountryCode1();
                        if (countryCallingCode != null && !countryCallingCode.isEmpty()) {
                            context.getPackageManager();
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                            String phone = customerInfo.getCustomerPhone1();
                            ValidatePhoneNumber validatePhoneNumber = new ValidatePhoneNumber(context);
                            // The validator splits the raw phone into parts, and only the national
                            // phoneNumber part is passed on here, because the stored country code
                            // is passed separately.
                            ValidatePhoneNumber.PhoneNumber number = validatePhoneNumber.validate(phone);
                            Whatsapp whatsapp = new Whatsapp();
                            whatsapp.handleWhatsapp(context, sendIntent, countryCallingCode, number.phoneNumber, "Hello");
                        } else {
                            showCountryCodeMissingAlert(customerInfo);
                        }
                    } else if (type != null && type.equals("text")) {
                        sendMessage(customerInfo);
                    } else {
                        // The email branch shows the no-email dialog only for an exactly empty
                        // address, then opens mail with a fixed subject and empty body.
                        try {
                            if ("".equalsIgnoreCase(customerInfo.getCustomerEmail()))
                                showNoEmailAlertDialog();
                            else {
                                Email mailObj;
                                mailObj = new Email();
                                mailObj.send(context, customerInfo.getCustomerEmail(), "Hi there !!", "");
                            }
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, "Please enable the permission to mail., Activity not found!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            alert.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
            AlertDialog alertDialog = alert.create();
            // The list view exists only after create(), so the gray 1-pixel dividers between the
            // two options are set between create() and show().
            ListView listView = alertDialog.getListView();
            Drawable d = new ColorDrawable(Color.GRAY);
            listView.setDivider(d);
            listView.setDividerHeight(1);
            alertDialog.show();
        }
    }

    /**
     * Asks for any openable document of any MIME type through a chooser; the result goes to the
     * activity with request code PICK_FILE_REQUEST.
     */
    public void selectImageFromGallery() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, "Choose File to Upload.."), PICK_FILE_REQUEST);
    }

    private void sendMessage(CustomerInfo customerInfo) {
        Intent intent = new Intent(context.getApplicationContext(), MessageActivity.class);
        Bundle bundle = new Bundle();
        String jsonInfo = new Gson().toJson(customerInfo);
        bundle.putString("customerInfo", jsonInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Continue opens WhatsApp with "Hello" and lets openWhatsapp work out the calling code; Cancel
     * only closes the dialog.
     */
    private void showCountryCodeMissingAlert(CustomerInfo customerInfo) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.alert_country_code_not_found, null);
        dialogBuilder.setView(dialogView);
        AppCompatTextView actvContinue = dialogView.findViewById(R.id.actv_continue);
        AppCompatTextView actvCancel = dialogView.findViewById(R.id.actv_cancel);
        AlertDialog alertDialog = dialogBuilder.create();
        actvCancel.setOnClickListener(view -> alertDialog.dismiss());
        actvContinue.setOnClickListener(view -> {
            openWhatsapp(customerInfo, "Hello", false);
            alertDialog.dismiss();
        });
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();
    }

    /**
     * Validates the stored phone, uses the country code found in it or the SIM-based one, and
     * passes the national number and text to Whatsapp.
     */
    private void openWhatsapp(CustomerInfo customerInfo, String text, boolean fromTextTemplate) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        String phone = customerInfo.getCustomerPhone1();
        ValidatePhoneNumber validatePhoneNumber = new ValidatePhoneNumber(context);
        ValidatePhoneNumber.PhoneNumber number = validatePhoneNumber.validate(phone);
        String countryCode = number.countryCode;
        // Fall back to the SIM's country calling code when the number has none
        String callingCode;
        if (countryCode == null || countryCode.isEmpty()) {
            callingCode = GetCountryCallingCode(context);
        } else {
            callingCode = countryCode;
        }
        Whatsapp whatsapp = new Whatsapp();
        whatsapp.handleWhatsapp(context, sendIntent, callingCode, number.phoneNumber, text);
    }

    /**
     * Each array entry is read as "code,ISO": the ISO part is compared with the SIM's uppercased
     * country ISO, and the first match's code is returned. For example, an entry "44,GB" with SIM
     * ISO "gb" gives "44"; no match returns an empty string.
     */
    public String GetCountryCallingCode(Context ctx) {
        String simCountryIso = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso().toUpperCase();
        String[] countryCodes = ctx.getResources().getStringArray(R.array.CountryCodes);
        String countryCode = "";
        for (int i = 0; i < countryCodes.length; i++) {
            String[] parts = countryCodes[i].split(",");
            if (parts[1].trim().equals(simCountryIso.trim())) {
                countryCode = parts[0];
                break;
            }
        }
        return countryCode;
    }

    /**
     * Called with a template the user picked. An exactly empty address shows the no-email dialog;
     * otherwise the subject and body are sent to the mail app.
     */
    public void sendEmailWithTemplate(EmailTemplateModel templateModel, CustomerInfo customerInfo) {
        try {
            if ("".equalsIgnoreCase(customerInfo.getCustomerEmail()))
                showNoEmailAlertDialog();
            else {
                String subject = templateModel.getEmailSubject();
                if (subject != null) {
                    // replaceAll takes a regex, but "<br />" has no special characters, so only
                    // that exact tag is removed; other line-break forms stay in the text.
                    subject = subject.replaceAll("<br />", "");
                }
                String message = templateModel.getEmailMessage();
                if (message != null) {
                    message = message.replaceAll("<br />", "");
                }
                Email mailObj;
                mailObj = new Email();
                mailObj.send(context, customerInfo.getCustomerEmail(), subject, message);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Please enable the permission to mail., Activity not found!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A number counts as having a country code only if its trimmed text starts with "+": "+44 20"
     * is true, "020 7946" is false, and null is false.
     */
    private boolean containsCountryCode(String phone) {
        return phone != null && phone.trim().startsWith("+");
    }

    /**
     * Removes "<br />" tags from the template text. If the phone number has no leading "+", the
     * missing-code alert is shown; otherwise WhatsApp opens with the cleaned text.
     */
    public void sendTextWithTemplate(WhatsappTemplateModel templateModel, CustomerInfo customerInfo) {
        String msg = templateModel.getTextMessage();
        if (msg != null) {
            msg = msg.replaceAll("<br />", "");
        }
        customerInfo.getCountryCode1();
        if (!containsCountryCode(customerInfo.getCustomerPhone1())) {
            showCountryCodeMissingAlert(customerInfo);
        } else {
            openWhatsapp(customerInfo, msg, true);
        }
    }
}
