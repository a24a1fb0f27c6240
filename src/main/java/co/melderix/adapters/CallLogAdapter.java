/*
 * Shows call-log entries in a RecyclerView and returns the tapped one to whichever activity
 * started the hosting activity for a result. Each row shows the contact name with the number
 * beneath it, or the number alone when there is no name, plus the date and an icon for the call
 * type. Tapping a row puts the name, the national number and the country code into the result
 * intent and closes the activity.
 */
package co.melderix.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.melderix.R;
import co.melderix.models.CallLogModel;
import co.melderix.utils.StringUtils;

import java.util.List;

public class CallLogAdapter  extends RecyclerView.Adapter<CallLogAdapter.ViewHolder> {

    private Activity activity;
    /**
     * Held as passed in, not copied; changes to it appear only after the caller notifies this
     * adapter.
     */
    private List<CallLogModel> callLogModels;

    public CallLogAdapter(Activity activity, List<CallLogModel> callLogModels) {
        this.activity = activity;
        this.callLogModels = callLogModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.indi_call_log_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CallLogModel model = callLogModels.get(position);
        // A null or empty name puts the number in the name slot and hides the number line, so the
        // number is not shown twice; the else branch makes the line visible again because a
        // recycled row may have hidden it.
        if(model.name == null || model.name.isEmpty()){
            holder.tv_name.setText(model.number);
            holder.tv_number.setVisibility(View.GONE);
        } else {
            holder.tv_name.setText(model.name);
            holder.tv_number.setVisibility(View.VISIBLE);
            holder.tv_number.setText(model.number);
        }
        holder.tv_date.setText(model.date);
        // The icon is chosen only on Lollipop and later, and model.type is compared as a string
        // with each CallLog constant's text form, so it must be non-null there; a type matching
        // none of the four leaves whatever icon the view already had.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (model.type.equals(CallLog.Calls.INCOMING_TYPE+"")) { //type=1
                holder.iv_call_type.setImageResource(R.drawable.ic_call_received);
            }
            if (model.type.equals(CallLog.Calls.OUTGOING_TYPE+"")) { //type=2
                holder.iv_call_type.setImageResource(R.drawable.ic_call_made);
            }
            if (model.type.equals(CallLog.Calls.MISSED_TYPE+"")) { //type=3
                holder.iv_call_type.setImageResource(R.drawable.ic_call_missed);
            }
            if (model.type.equals(CallLog.Calls.VOICEMAIL_TYPE+"")) { //type=4
                holder.iv_call_type.setImageResource(R.drawable.ic_call_reject);
            }
        }

        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("customerName", model.name);
            // The number is split into its national part and its country code by StringUtils
            // before being returned; the unsplit number is not put in the intent.
            intent.putExtra("customerNumber", StringUtils.getOnlyPhoneNumber(model.number));
            intent.putExtra("countryCode1", StringUtils.getOnlyCountryCode(model.number));

            // setResult comes before finish so that the result is delivered to the calling
            // activity.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();

        });
    }

    @Override
    public int getItemCount() {
        return callLogModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_date, tv_name, tv_number;
        private ImageView iv_call_type;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_date = itemView.findViewById(R.id.tv_date);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_number = itemView.findViewById(R.id.tv_number);
            iv_call_type = itemView.findViewById(R.id.iv_call_type);
        }
    }
}
