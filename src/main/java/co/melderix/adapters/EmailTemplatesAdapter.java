/*
 * Binds email templates into a RecyclerView, showing each one's name, subject and message with a
 * 1-based row number. Row taps and delete taps are forwarded to the owning TemplateListActivity,
 * which does the actual selecting and deleting. A row tap selects the template only when the
 * adapter was built for picking a template from another screen.
 */
package co.melderix.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.melderix.R;
import co.melderix.models.EmailTemplateModel;
import co.melderix.ui.activities.TemplateListActivity;
import co.melderix.utils.Utils;

import java.util.List;

public class EmailTemplatesAdapter extends RecyclerView.Adapter<EmailTemplatesAdapter.CustomViewHolder> {
    private Context context;
    private List<EmailTemplateModel> models;
    private TemplateListActivity templateListActivity;
    /**
     * When false, row taps do nothing; the delete icon works either way.
     */
    private boolean isCalledFromOtherPage;

    public EmailTemplatesAdapter(Context context, List<EmailTemplateModel> models,
                                 TemplateListActivity templateListActivity, boolean isCalledFromOtherPage) {
        this.context = context;
        this.models = models;
        this.templateListActivity = templateListActivity;
        this.isCalledFromOtherPage = isCalledFromOtherPage;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row's layout parameters resolve
        // against the RecyclerView, which attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.email_template_item, parent, false);
        return new CustomViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        EmailTemplateModel model = models.get(position);
        String templateName = model.getTemplateName();
        // Concatenating the parsed HTML with a label produces a plain String, so tags and entities
        // become text but no styling reaches the TextView.
        String message = "Mail Message : " + Html.fromHtml(model.getEmailMessage());
        String subject = "Subject : " + Html.fromHtml(model.getEmailSubject());

        holder.tvMessage.setText(message);
        holder.tvSubject.setText(subject);
        // A null or empty name falls back to the serial number, e.g. serial 5 shows as "Template
        // #5".
        templateName = (templateName == null || templateName.isEmpty()) ? "Template #" + model.getSerialNumber() : templateName;
        holder.tvTemplateName.setText(Html.fromHtml(templateName));
        // The row number is the position plus one, so the first row shows 1 whatever its serial
        // number.
        holder.sNo.setText(String.valueOf(position + 1));

        // imgDelete is hidden for users with privilege ID "2" or "3"
        String userPrivilegeID = Utils.getPrivilegeID();
        // A null privilege ID leaves the icon's visibility unchanged.
        if (userPrivilegeID != null
                && (userPrivilegeID.equals("2") || userPrivilegeID.equals("3"))) {
            holder.ivDelete.setVisibility(View.GONE);
        }


        holder.itemView.setOnClickListener(v -> {
            if (isCalledFromOtherPage) {
                templateListActivity.select(model);
            }
        });
        // Only the template ID is passed; the activity carries out the deletion.
        holder.ivDelete.setOnClickListener(view -> templateListActivity.delete(model.getTemplateID()));
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTemplateName, tvSubject, tvMessage, sNo;
        ImageView ivDelete;

        CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTemplateName = itemView.findViewById(R.id.tv_template_name);
            tvSubject = itemView.findViewById(R.id.tv_subject);
            tvMessage = itemView.findViewById(R.id.tv_message);
            ivDelete = itemView.findViewById(R.id.imgDelete);
            sNo = itemView.findViewById(R.id.sNo);
        }
    }
}
