/*
 * Holds the views of one lead row so that each is looked up once, when the holder is created, and
 * reused each time RecyclerView rebinds the row. The constructor resolves every field from the
 * given item view by resource ID, and nothing else in this class assigns them. The class and all
 * its fields are package-private, so binding code in co.melderix.adapters reads and configures
 * these views directly. No click handling or data binding happens here.
 */
package co.melderix.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import co.melderix.R;
import co.melderix.utils.Tags.TagsEditText;

class ItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Plain text views filled by the binding code; readMore sits alongside description in the same
     * declaration.
     */
    TextView name, phone, email, followuptype,
            followupPerson, organization, dealDescription,
            followupdate, description, readMore,
            tv_lead_interest, tv_probability_of_closure;
    LinearLayout clickableLayout, emailLayout, followupLayout;
    RelativeLayout parent;
    /**
     * Action buttons whose listeners are attached by the binding code, not by this holder.
     */
    Button more, btnCreateQuote, message, call, mail, notes;
    TextView dealStage, flagDonetext, fileCount, estimateCount;
    TextView dealAmount;
    ImageView flagDone, filesList;
    /**
     * Container layouts that binding code can show, hide or make clickable as groups; each is a
     * separate view found by its own ID.
     */
    LinearLayout llNotes, llText, llCall, llMail, llphnemail, ribbon_layout,
            ll_add_reminder, ll_whatsapp_new, ll_call_new, ll_sms, ll_mail_new, ll_dealdesc;
    RelativeLayout rl_comms;
    // actv actual form is AppCompatTextView
    AppCompatTextView actv_ribbon_text;
    /**
     * Tags and products must be TagsEditText views in the layout, or the assignment in the
     * constructor fails with a ClassCastException.
     */
    TagsEditText tags;
    TagsEditText products;

    TextView overdueFlag, newLeadFlag, leadCreated, lastActivity, callStatus;


    /**
     * findViewById returns null for an ID that is absent from the inflated layout, so the layout
     * passed in needs every ID that the binding code uses.
     */
    ItemViewHolder(View itemView) {
        super(itemView);
        tv_lead_interest = itemView.findViewById(R.id.tv_lead_interest);
        // Field names and IDs differ in places: this field reads tv_probability_closure, parent
        // reads parent_layout, llphnemail reads layout1 and callStatus reads call_status_tv.
        tv_probability_of_closure = itemView.findViewById(R.id.tv_probability_closure);
        description = itemView.findViewById(R.id.description);
        parent = itemView.findViewById(R.id.parent_layout);
        name = itemView.findViewById(R.id.name);
        phone = itemView.findViewById(R.id.phone);
        email = itemView.findViewById(R.id.email);
        dealDescription = itemView.findViewById(R.id.deal_description);
        organization = itemView.findViewById(R.id.organization);
        followupPerson = itemView.findViewById(R.id.followup_person);
        dealAmount = itemView.findViewById(R.id.deal_amount);
        followuptype = itemView.findViewById(R.id.followup_type);
        dealStage = itemView.findViewById(R.id.deal_stage);
        readMore = itemView.findViewById(R.id.readMore);
        followupdate = itemView.findViewById(R.id.follow_up_date);
        flagDonetext = itemView.findViewById(R.id.doneFlagText);
        flagDone = itemView.findViewById(R.id.doneFlag);
        filesList = itemView.findViewById(R.id.filesList);
        fileCount = itemView.findViewById(R.id.file_count);
        estimateCount = itemView.findViewById(R.id.estimate_count);
        more = itemView.findViewById(R.id.more);
        btnCreateQuote = itemView.findViewById(R.id.btn_create_quote);
        notes = itemView.findViewById(R.id.notes);
        call = itemView.findViewById(R.id.call);
        mail = itemView.findViewById(R.id.mail);
        message = itemView.findViewById(R.id.message);
        emailLayout = itemView.findViewById(R.id.email_layout);
        clickableLayout = itemView.findViewById(R.id.clickableLayout);
        followupLayout = itemView.findViewById(R.id.followup_layout);
        tags = itemView.findViewById(R.id.tags);
        products = itemView.findViewById(R.id.products);
        llNotes = itemView.findViewById(R.id.ll_notes);
        llText = itemView.findViewById(R.id.ll_text);
        llCall = itemView.findViewById(R.id.ll_call);
        llMail = itemView.findViewById(R.id.ll_mail);
        llphnemail = itemView.findViewById(R.id.layout1);
        ll_add_reminder = itemView.findViewById(R.id.ll_add_reminder);
        ll_call_new = itemView.findViewById(R.id.ll_call_new);
        ll_whatsapp_new = itemView.findViewById(R.id.ll_whatsapp_new);
        ll_sms = itemView.findViewById(R.id.ll_sms);
        ll_mail_new = itemView.findViewById(R.id.ll_mail_new);
        ribbon_layout = itemView.findViewById(R.id.ribbon_layout);
        // The lookup is typed by the field, so the ribbon text entry in the layout must be an
        // AppCompatTextView.
        actv_ribbon_text = itemView.findViewById(R.id.actv_ribbon_text);
        ll_dealdesc = itemView.findViewById(R.id.ll_dealdesc);
        overdueFlag = itemView.findViewById(R.id.overdueFlag);
        newLeadFlag = itemView.findViewById(R.id.newLeadFlag);
        leadCreated = itemView.findViewById(R.id.lead_created);
        lastActivity = itemView.findViewById(R.id.last_activity);
        callStatus = itemView.findViewById(R.id.call_status_tv);


    }
}
