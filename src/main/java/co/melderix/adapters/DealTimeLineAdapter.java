/*
 * Feeds a RecyclerView with a customer's timeline entries, one card per CustomerTimeline.
 * onCreateViewHolder inflates the card and CustomViewHolder caches its five views.
 * onBindViewHolder then fills the title, date, author and description, and picks an icon from the
 * entry's activity string. Every binding sets every view, so a recycled holder never shows a
 * previous entry's data or icon.
 */
package co.melderix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import co.melderix.R;
import co.melderix.models.CustomerTimeline;
import co.melderix.utils.Utils;

import java.util.List;

public class DealTimeLineAdapter extends RecyclerView.Adapter<DealTimeLineAdapter.CustomViewHolder> {

    private Context context;
    /**
     * Kept by reference; after the list changes, the RecyclerView shows the change only once the
     * adapter is notified.
     */
    private List<CustomerTimeline> timelines;

    public DealTimeLineAdapter(Context context, List<CustomerTimeline> timelines) {
        this.timelines = timelines;
        this.context = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the parent's layout parameters without
        // attaching the view, since RecyclerView attaches it itself. viewType is ignored because
        // there is only one card layout.
        View view = LayoutInflater.from(context).inflate(R.layout.deal_timeline_item_new, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        CustomerTimeline timeline = timelines.get(position);
        holder.actvTitle.setText(timeline.getHeading());
        holder.actvDate.setText(timeline.getDateTime());
        holder.actvDidBy.setText(timeline.getDidByUser());
        // The description goes through Utils.stripHtml before it is shown, unlike the title, date
        // and author, which are set as they are.
        holder.actvContent.setText(Utils.stripHtml(timeline.getDescription()));
        // The match is exact and case-sensitive, so "call" or "SMS " falls to the default melderix
        // icon. Switching on a String requires the activity to be non-null, or a
        // NullPointerException is thrown.
        switch (timeline.getActivity()) {
            case "Call":
                holder.imageView.setImageResource(R.drawable.deal_timeline_call);
                break;
            case "CreateLead":
                holder.imageView.setImageResource(R.drawable.deal_timeline_createlead);
                break;
            case "Reminder":
                holder.imageView.setImageResource(R.drawable.deal_timeline_reminder);
                break;
            case "Note":
                holder.imageView.setImageResource(R.drawable.deal_timeline_note);
                break;
            case "Estimate":
                holder.imageView.setImageResource(R.drawable.deal_timeline_estimate);
                break;
            case "Email":
                holder.imageView.setImageResource(R.drawable.deal_timeline_email);
                break;
            case "SMS":
                holder.imageView.setImageResource(R.drawable.deal_timeline_sms);
                break;
            case "Whatsapp":
                holder.imageView.setImageResource(R.drawable.deal_timeline_whatsapp);
                break;
            case "Won":
                holder.imageView.setImageResource(R.drawable.deal_timeline_won);
                break;
            case "Lost":
                holder.imageView.setImageResource(R.drawable.deal_timeline_lost);
                break;
            case "DealStageChange":
                holder.imageView.setImageResource(R.drawable.deal_timeline_dealstagechange);
                break;
            case "Edit":
                holder.imageView.setImageResource(R.drawable.deal_timeline_edit);
                break;
            case "FollowupPersonChange":
                holder.imageView.setImageResource(R.drawable.deal_timeline_followuppersonchange);
                break;
            case "Upload":
                holder.imageView.setImageResource(R.drawable.deal_timeline_upload);
                break;
            // Any activity value not listed above still gets an icon, so no holder keeps a stale
            // image.
            default:
                holder.imageView.setImageResource(R.drawable.melderix);
                break;

        }
    }

    @Override
    public int getItemCount() {
        return timelines.size();
    }

    /**
     * Holds the card's views, looked up once per inflated card and reused on every bind of that
     * holder.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView actvTitle;
        private AppCompatTextView actvDate;
        private AppCompatTextView actvDidBy;
        private ImageView imageView;
        private AppCompatTextView actvContent;

        CustomViewHolder(View view) {
            super(view);
            actvTitle = (AppCompatTextView) view.findViewById(R.id.actv_title);
            actvDate = (AppCompatTextView) view.findViewById(R.id.actv_date);
            actvDidBy = (AppCompatTextView) view.findViewById(R.id.actv_didby);
            imageView = (ImageView) view.findViewById(R.id.iv);
            actvContent = (AppCompatTextView) view.findViewById(R.id.actv_content);
        }
    }
}
