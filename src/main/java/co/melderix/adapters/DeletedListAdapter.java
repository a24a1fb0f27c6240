/*
 * Shows deleted customers in a list, each row with the customer's name, email, a fixed placeholder
 * image, a dial button and a restore button. getView binds a row and wires both buttons to that
 * row's CustomerInfo. Restore first asks for confirmation, then restoreDeletedCustomer sends the
 * customer's ID to the backend through ApiSender. When the reply's status code is 1, the owning
 * DeletedList fragment is told to loadContacts; otherwise the server's message is shown as a
 * toast. The list passed to the constructor is kept by reference, not copied.
 */
package co.melderix.adapters;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import co.melderix.R;
import co.melderix.models.CustomerInfo;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.ui.fragments.DeletedList;
import co.melderix.utils.Config;
import co.melderix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DeletedListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    /**
     * Used for inflation, resources, starting the dialer, building the restore dialog and the
     * network check and API call.
     */
    Context context;
    private ArrayList<CustomerInfo> listData;
    /**
     * Reloaded after a successful restore; the constructor casts the given Fragment, so passing
     * anything other than a DeletedList throws ClassCastException.
     */
    private DeletedList deletedFragment;


    public DeletedListAdapter(Context context, ArrayList<CustomerInfo> listData, Fragment fragment) {
        this.context = context;
        this.listData = listData;
        deletedFragment = (DeletedList) fragment;
    }

    public Object getItem(int position) {
        return listData.get(position);
    }

    /**
     * The position doubles as the ID, so an ID identifies a row only until listData changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public int getCount() {
        return listData.size();
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
        // run only when a new row is inflated.
        if (convertView == null) {
            // Inflated with no parent, so the layout_* attributes on the layout's root are not
            // applied.
            convertView = inflater.inflate(R.layout.deleted_list_item, null);
            holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.email = (TextView) convertView.findViewById(R.id.email);
            holder.profileImage = (ImageView) convertView.findViewById(R.id.profile_image);
            holder.restore = (Button) convertView.findViewById(R.id.restore);
            holder.call = (Button) convertView.findViewById(R.id.mobile_number);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CustomerInfo customerInfo = (CustomerInfo) getItem(position);

        holder.name.setText(customerInfo.getCustomerName());
        holder.email.setText(customerInfo.getCustomerEmail());
        holder.profileImage.setImageDrawable(context.getResources().getDrawable(R.drawable.user_img));

        // Odd positions get the list_divide colour and even ones white, e.g. position 3 is shaded
        // and position 4 is white; both branches set a colour because a recycled row would
        // otherwise keep the colour from its previous position.
        if (position % 2 == 1) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.list_divide));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // Captured on each bind, and both listeners are replaced on every call, so a recycled
        // row's buttons act on the customer now shown.
        final CustomerInfo selectedRow = (CustomerInfo) getItem(position);

        holder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialer with the customer's first phone number filled in; ACTION_DIAL
                // leaves placing the call to the user.
                Uri number = Uri.parse("tel:" + selectedRow.getCustomerPhone1());
                Intent dial = new Intent(Intent.ACTION_DIAL, number);
                context.startActivity(dial);
            }
        });

        holder.restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRestoreAlert(selectedRow);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView name;
        TextView email;
        ImageView profileImage;
        Button restore;
        Button call;
    }


    /**
     * Only OK leads to the network request; Cancel has an empty handler, so the dialog just
     * closes.
     */
    public void showRestoreAlert(final CustomerInfo customerInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(Config.AppName);
        builder.setMessage("Do you want to restore this?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                restoreDeletedCustomer(customerInfo);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.show();
    }


    /**
     * When Utils reports no connection, the method returns without a request or any message;
     * otherwise it sends the default parameters plus customerID.
     */
    public void restoreDeletedCustomer(CustomerInfo customerInfo) {
        if (Utils.isInternetConnected(context)) {
            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("customerID", customerInfo.getCustomerID()));

            ApiSender apiSender = new ApiSender(context, new ApiCallback() {
                @Override
                public void responseCallback(Context ctx, Activity activity, String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // statusCode arrives as a string and is parsed to an int; only 1 counts as
                        // success.
                        int statusCode = Integer.parseInt(jsonObject.getString("statusCode"));

                        if (statusCode == 1) {
                            Utils.showToast(ctx, "successfully restored");
                            deletedFragment.loadContacts();
                        } else {
                            Utils.showToast(ctx, jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged; the user sees no toast.
                        e.printStackTrace();
                    }
                }
            }, params);
            apiSender.execute(Config.RestoreDeletedCustomer, "GET");
        }
    }


}
