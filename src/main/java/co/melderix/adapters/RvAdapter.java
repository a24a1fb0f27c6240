/*
 * Lists phone contacts for import, with a checkbox on each row. Every tap on a row flips the
 * contact's selected flag. It also adds or removes the contact in ImportContactActivity's
 * selectedList and shows that activity's button only while the list holds at least one contact.
 * The model flag, the activity's list and the activity's button form state shared between this
 * adapter and the activity. Contacts that are already imported show a logo in place of the
 * checkbox.
 */
package co.melderix.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.melderix.R;
import co.melderix.interpace.ContactSelectedListener;
import co.melderix.models.PhoneContact;
import co.melderix.ui.activities.ImportContactActivity;

import java.util.List;

public class RvAdapter extends RecyclerView.Adapter<RvAdapter.CustomViewHolder> {
    /**
     * Activity whose public selectedList and button this adapter reads and changes directly.
     */
    private ImportContactActivity importContactActivity;
    private TextView loading_data;
    private List<PhoneContact> phoneContacts;
    private ContactSelectedListener contactSelectedListener;

    public RvAdapter(ImportContactActivity context,
                     List<PhoneContact> phoneContacts, ContactSelectedListener contactSelectedListener) {
        this.importContactActivity = context;
        this.phoneContacts = phoneContacts;
        this.contactSelectedListener = contactSelectedListener;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(importContactActivity.getApplicationContext())
                .inflate(R.layout.contacts_list_item, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomViewHolder holder, final int position) {
        // Row text and the checkbox tick come from the model, so a recycled row shows the right
        // state after scrolling.
        final PhoneContact contact = phoneContacts.get(position);
        holder.textView.setText(contact.custName);
        holder.tvNumber.setText(contact.phone1);
        holder.checkBox.setChecked(contact.selected);

        // Imported contacts hide the checkbox and show the logo; the row's other click listeners
        // below are set either way.
        if (contact.isImported) {
            holder.checkBox.setVisibility(View.GONE);
            holder.ivLogo.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.ivLogo.setVisibility(View.GONE);
        }

        // All five views call the same toggle. They are reset on each bind, so a recycled holder
        // acts on the contact it now shows.
        holder.checkBox.setOnClickListener(view -> toggleContact(holder, contact, position));
        holder.linearLayout.setOnClickListener(view -> toggleContact(holder, contact, position));
        holder.relativeLayout.setOnClickListener(view -> toggleContact(holder, contact, position));
        holder.textView.setOnClickListener(view -> toggleContact(holder, contact, position));
        holder.tvNumber.setOnClickListener(view -> toggleContact(holder, contact, position));
    }

    /**
     * Flips the model flag and the checkbox together and updates the activity's selection. On a
     * checkbox click the CheckBox has already flipped itself, so setChecked here only re-aligns it
     * with the model.
     */
    private void toggleContact(CustomViewHolder holder, PhoneContact contact, int position) {
        if (contact.selected) {
            importContactActivity.selectedList.remove(contact);
            holder.checkBox.setChecked(false);
            this.phoneContacts.get(position).selected = false;
        } else {
            importContactActivity.selectedList.add(contact);
            holder.checkBox.setChecked(true);
            this.phoneContacts.get(position).selected =
                    true;
        }
        // The button tracks whether anything is selected: ticking two contacts shows it, and
        // unticking both brings the size back to 0 and hides it.
        if (importContactActivity.selectedList.size() > 0) {
            importContactActivity.button.setVisibility(View.VISIBLE);
        } else {
            importContactActivity.button.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return phoneContacts.size();
    }

    /**
     * Holds the row's views, found once at creation; linearLayout and relativeLayout serve here
     * only as extra click targets.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private TextView textView;
        private ImageView ivLogo;
        private TextView tvNumber;
        private LinearLayout linearLayout;
        private RelativeLayout relativeLayout;

        CustomViewHolder(View itemView)
        {
            super(itemView);

            checkBox = itemView.findViewById(R.id.checkbox);
            textView = itemView.findViewById(R.id.textview);
            ivLogo = itemView.findViewById(R.id.iv_logo);
            tvNumber = itemView.findViewById(R.id.tv_number);
            linearLayout = itemView.findViewById(R.id.ll);
            relativeLayout = itemView.findViewById(R.id.rl);
        }
    }
}
