/*
 * Shows message templates as numbered rows, rendering the template name and message as HTML and
 * building a name from the serial number when none is set. Tapping a row hands the template to
 * TemplateListActivity.select, but only when the list was opened from another page. The delete
 * icon passes the template ID to the activity, and it is hidden for privilege IDs "2" and "3".
 */
package co.melderix.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.melderix.R;
import co.melderix.models.WhatsappTemplateModel;
import co.melderix.ui.activities.TemplateListActivity;
import co.melderix.utils.Utils;

import java.util.List;

public class WhatsappTemplatesAdapter extends RecyclerView.Adapter<WhatsappTemplatesAdapter.CustomViewHolder> {

    private Context context;
    private List<WhatsappTemplateModel> models;
    private TemplateListActivity templateListActivity;
    /**
     * When false, tapping a row does nothing, and the list only displays and deletes templates.
     */
    private boolean isCalledFromOtherPage;
    public WhatsappTemplatesAdapter(Context activityContext, List<WhatsappTemplateModel> whatsappTemplateModels
            ,TemplateListActivity templateListActivity,boolean isCalledFromOtherPage) {
        this.context = activityContext;
        this.models = whatsappTemplateModels;
        this.templateListActivity=templateListActivity;
        this.isCalledFromOtherPage = isCalledFromOtherPage;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Reuses a generic list-item layout: the view with ID dealStageName holds the template
        // name, noOfdeals holds the message, and dealAmtStage is hidden on every bind.
        View v = LayoutInflater.from(context).inflate(R.layout.deal_stage_item, viewGroup, false);
        CustomViewHolder vh = new CustomViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder viewHolder, int position) {
        final WhatsappTemplateModel temp = models.get(position);

        String templateName;

        String textMessage = temp.getTextMessage();
        templateName = temp.getTemplateName();
        viewHolder.tvMessage.setText(Html.fromHtml(textMessage));

        // A null or empty name falls back to the serial number, so serial 7 is shown as "Template
        // #7".
        if (templateName == null || templateName.isEmpty()){
            templateName = "Template #"+temp.getSerialNumber();
        }
            // Visibility is reset on every bind, with edit hidden and delete shown, so a recycled
            // holder does not keep the hidden delete icon of an earlier bind.
            viewHolder.imgEdit.setVisibility(View.GONE);
            viewHolder.ivDelete.setVisibility(View.VISIBLE);

        viewHolder.tvTemplateName.setText(Html.fromHtml(templateName));

        // The adapter position is zero-based, so the row at position 0 is labelled "1".
        int displayNumber = position + 1;
        viewHolder.sNo.setText(String.valueOf(displayNumber)) ;

        viewHolder.dealAmtStage.setVisibility(View.GONE);

        String privilegeID = Utils.getPrivilegeID();

        // The null check runs first, so a missing privilege ID leaves delete visible.
        if( privilegeID != null && (privilegeID.equals("2") || privilegeID.equals("3")))
        {
            viewHolder.ivDelete.setVisibility(View.GONE);
        }

        viewHolder.itemView.setOnClickListener(view -> {
            if(isCalledFromOtherPage)
                templateListActivity.select(temp);
        });

        // Only the template ID goes to the activity, which carries out the deletion.
        viewHolder.ivDelete.setOnClickListener(view -> templateListActivity.delete(temp.getTemplateID()));
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTemplateName, tvMessage;
        private TextView tvDate, sNo;
        private TextView dealAmtStage;
        ImageView ivDelete;
        ImageView imgEdit;

        CustomViewHolder(View itemView) {
            super(itemView);
            tvTemplateName = (TextView) itemView.findViewById(R.id.dealStageName);
            tvMessage = (TextView) itemView.findViewById(R.id.noOfdeals);
            ivDelete = (ImageView) itemView.findViewById(R.id.imgDelete);
            imgEdit = (ImageView) itemView.findViewById(R.id.imgEdit);
            sNo = (TextView) itemView.findViewById(R.id.sNo);
            dealAmtStage =(TextView) itemView.findViewById(R.id.dealAmtStage);

        }
    }



}
