/*
 * Binds a list of CustomerInfo records to pipeline rows for a list view, filling each row with
 * customer, deal and follow-up details and wiring up its buttons. getView reads the row's item and
 * replaces placeholder values. It then applies visibility rules that depend on the session
 * privilege value and on the item's own fields, and attaches click listeners. Those listeners lead
 * to the dialer through a tel: URI, to a full-text dialog for the notes, or to MessageActivity and
 * OpenActivity. Each of those two activities receives the whole row as Gson JSON under the key
 * customerInfo.
 */
package co.melderix.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.TextView;

import co.melderix.R;
import co.melderix.models.CustomerInfo;
import co.melderix.ui.activities.MessageActivity;
import co.melderix.ui.activities.OpenActivity;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Tags.TagsEditText;

import com.google.gson.Gson;

import java.util.ArrayList;

public class CustomerInfoAdapterNew extends BaseAdapter {

	/**
	 * Used for the layout inflater, for colour resources, and as the context that starts the
	 * dialer, the dialog and both activities.
	 */
	Context context;

	/**
	 * The caller's list is held by reference, not copied, so getCount and getItem reflect any
	 * later changes the caller makes to it.
	 */
	private ArrayList<CustomerInfo> listData;

	private LayoutInflater layoutInflater;

	
	

	/**
	 * Both arguments are stored as given; a null list would make getCount throw on first use.
	 */
	public CustomerInfoAdapterNew( Context c, ArrayList<CustomerInfo> listData) {
		context = c;
		this.listData = listData;
		
	}
	
	/**
	 * Rows use the ignored view type, so convertView is never recycled, and state set
	 * only on some paths (overdue flag, done text, read-more) cannot leak into another row.
	 * Returning 1 keeps the count at least 1, which the adapter contract
	 * requires.
	 */
	@Override
	public int getViewTypeCount() {
	    return 1;
	}
	
	/**
	 * Every position uses the ignored type, so no row view is recycled and the type count does
	 * not depend on the list size.
	 */
	@Override
	public int getItemViewType(int position) {
	    return IGNORE_ITEM_VIEW_TYPE;
	}

	
	/**
	 * Returns the stored CustomerInfo at that index; a position outside the list makes
	 * ArrayList.get throw IndexOutOfBoundsException.
	 */
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	/**
	 * The id is just the position, so ids shift whenever items are inserted or removed ahead of a
	 * row.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's child views so getView looks each one up only when it inflates a new row.
	 */
	private class ViewHolder {
		TextView name;
		TextView email;
		TextView phone;
		TextView overdueFlag;
		TextView dealDescription;
		TextView organization;
		TextView dealStage;
		TextView followupPerson;
		TextView dealAmount;
		TextView followuptype;
		TextView description;
		TextView flagDonetext;
		TextView readMore,followupdate;
		ImageView flagDone;
		Button notes;
		Button call;
		Button message;
		ImageView profileImage;
		LinearLayout emailLayout,clickableLayout,followupLayout;
		LinearLayout ll_call;
		LinearLayout ll_sms;
		TagsEditText tags;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The inflater is fetched from the context on every getView call rather than taken from
		// the layoutInflater field.
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder = null;

		// A null convertView means a fresh row must be inflated and its holder built; otherwise
		// the holder stored in the view's tag is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pipeline_list_item, null);
			holder = new ViewHolder();
			holder.description = (TextView) convertView
					.findViewById(R.id.description);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.email = (TextView) convertView.findViewById(R.id.email);
			holder.dealDescription = (TextView) convertView
					.findViewById(R.id.deal_description);
			holder.organization = (TextView) convertView
					.findViewById(R.id.organization);
			
			holder.followupPerson = (TextView) convertView
					.findViewById(R.id.followup_person);
			
			holder.dealAmount = (TextView) convertView
					.findViewById(R.id.deal_amount);
			holder.followuptype = (TextView) convertView
					.findViewById(R.id.followup_type);
			holder.dealStage = (TextView) convertView
					.findViewById(R.id.deal_stage);
			holder.readMore = (TextView) convertView
					.findViewById(R.id.readMore);
			holder.overdueFlag = (TextView) convertView
					.findViewById(R.id.overdueFlag);
			
			holder.followupdate = (TextView) convertView
					.findViewById(R.id.follow_up_date);
			
			holder.flagDonetext = (TextView) convertView
					.findViewById(R.id.doneFlagText);
			holder.flagDone = (ImageView) convertView
					.findViewById(R.id.doneFlag);

			// INVISIBLE, unlike GONE, hides these three views but keeps their space in the layout,
			// so the other row contents do not shift.
			convertView.findViewById(R.id.mailLLL).setVisibility(
					View.INVISIBLE);
			convertView.findViewById(R.id.more).setVisibility(
					View.INVISIBLE);
			convertView.findViewById(R.id.stared).setVisibility(
					View.INVISIBLE);

			// button for notes,call,email

			holder.notes = (Button) convertView.findViewById(R.id.notes);
			holder.call = (Button) convertView.findViewById(R.id.call);
			holder.message = (Button) convertView.findViewById(R.id.message);
			holder.emailLayout = (LinearLayout) convertView
					.findViewById(R.id.email_layout);

			holder.clickableLayout = (LinearLayout) convertView
					.findViewById(R.id.clickableLayout);
			holder.followupLayout = (LinearLayout) convertView.findViewById(R.id.followup_layout);
			holder.tags = convertView.findViewById(R.id.tags);
			holder.ll_call = convertView.findViewById(R.id.ll_call);
			holder.ll_sms = convertView.findViewById(R.id.ll_sms);

			// Storing the holder as the tag is what lets the else branch recover it from a
			// passed-in view.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CustomerInfo rowItem = (CustomerInfo) getItem(position);
		
		// A privilege value of "3", compared ignoring case, hides the follow-up section. Any other
		// value, or no value in the session, shows it with the follow-up person, or an empty
		// string when that is null.
		if(SessionManager.getFromSession("privillageID") != null
				&& SessionManager.getFromSession("privillageID").equalsIgnoreCase("3")){
			holder.followupLayout.setVisibility(View.GONE);
		}
		else{
			holder.followupLayout.setVisibility(View.VISIBLE);
			if(rowItem.getFollowupPerson() != null)
				holder.followupPerson.setText(rowItem.getFollowupPerson());
			else
				holder.followupPerson.setText("");
		}

		String followupType = rowItem.getFollowUptype();
		String followupDate = rowItem.getFollowUpDate();
		String dealStage = rowItem.getDealStage();
		String organization = rowItem.getCustomerOrganization();
		String description = rowItem.getDealDescription();
		// These checks catch the literal text "null" in any letter case. A real null reference
		// makes equalsIgnoreCase return false, so it is passed on unchanged.
		if ("null".equalsIgnoreCase(followupType)) {
			followupType = "Not Specified";
		}
		if ("null".equalsIgnoreCase(dealStage)) {
			dealStage = "Not Specified";
		}
		if ("null".equalsIgnoreCase(organization)) {
			organization = "Not Specified";
		}
		if ("null".equalsIgnoreCase(description)) {
			description = "";
		}
		holder.dealDescription.setText(description);
		holder.organization.setText(organization);
		holder.followuptype.setText(followupType);
		holder.dealStage.setText(dealStage);
		holder.name.setText(rowItem.getCustomerName());
		// A comma is always appended, so a phone value of 5551234 displays as "5551234,".
		holder.phone.setText(rowItem.getCustomerPhone1() + ",");
		// A null email or one of length zero hides the whole email layout.
		if (rowItem.getCustomerEmail() != null && rowItem.getCustomerEmail().length() > 0) {
			holder.emailLayout.setVisibility(View.VISIBLE);
			holder.email.setText("" + rowItem.getCustomerEmail());
		} else {
			holder.emailLayout.setVisibility(View.GONE);
			holder.email.setText("");
		}

		// The overdue label is only ever made visible here, never hidden again. That holds only
		// because row views are never recycled.
		if ("YES".equalsIgnoreCase(rowItem.getOverdueFlag())) {
			holder.overdueFlag.setVisibility(View.VISIBLE);
		}
		// Only an exactly empty next follow-up date shows "Not Available"; any other value, null
		// included, takes the displayed text from getFollowUpDate.
		if ("".equalsIgnoreCase(rowItem.getNextFollowupDate())) {
			holder.followupdate.setText("Not Available");
		} else {
			holder.followupdate.setText(rowItem.getFollowUpDate());
		}

		// A null or empty deal size displays as "0"; otherwise the value is shown as text.
		if (rowItem.getDealSize() != null && rowItem.getDealSize().length() > 0) {
			holder.dealAmount.setText("" + rowItem.getDealSize());
		} else {
			holder.dealAmount.setText("0");
		}

		// Notes are rendered as HTML. When notes are null the description keeps whatever text the
		// inflated layout gave it.
		if (rowItem.getNotes() != null) {
			holder.description.setText(Html.fromHtml(rowItem.getNotes()));
		}

		if (rowItem.getTags() != null) {
			if (rowItem.getTags().length() > 0) {
				// Tags form one comma-separated string. For example, "hot,vip," splits into
				// ["hot", "vip"], because String.split drops trailing empty strings, whereas a
				// leading comma yields an empty first tag.
				String[] tagArray = rowItem.getTags().split(",");
				holder.tags.setTags(tagArray);
				holder.tags.setVisibility(View.VISIBLE);
			} else {
				holder.tags.setVisibility(View.GONE);
			}
		} else {
			holder.tags.setVisibility(View.GONE);
		}

		// Even positions (0, 2, 4) get the list_divide colour and odd positions get white, which
		// alternates the row shading.
		if (position % 2 != 1) {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.list_divide));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.white));
		}

		// This refers to the same object as rowItem; the listeners below capture it so each click
		// acts on the row it was bound for.
		final CustomerInfo selectedRow = (CustomerInfo) getItem(position);

		//for notes button to open the notes menu

		holder.notes.setTransformationMethod(null);
		// Clearing the transformation method on the notes, call and message buttons stops any
		// theme transformation, such as all-caps, so their labels show as written.
		holder.call.setTransformationMethod(null);
		holder.message.setTransformationMethod(null);

		// "Read more" is hidden for null or empty notes or notes of at most 100 characters; a note of 101
		// characters keeps it visible.
		if (rowItem.getNotes() == null || "".equalsIgnoreCase(rowItem.getNotes())) {
			holder.readMore.setVisibility(View.GONE);
		} else {
			if (100 >= rowItem.getNotes().length()) {
				holder.readMore.setVisibility(View.GONE);
			}
		}

		// The dialog shows the notes in full and the same text is logged. Reaching this listener
		// needs the read-more view to be visible, which only happens for notes longer than 100
		// characters.
		holder.readMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showFullMsgDialog(rowItem.getNotes());
				Log.e("Full Message", rowItem.getNotes());
			}
		});

		// Opens OpenActivity for this row through getFollowUpNotes.
		holder.notes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFollowUpNotes(selectedRow);
			}
		});

		// Only a done flag of exactly "1" (ignoring case) shows the done label. Nothing on this
		// path hides it again, which matches the never-recycled rows described above.
		if("1".equalsIgnoreCase(selectedRow.getFollowupDoneFlag())){
			holder.flagDonetext.setVisibility(View.VISIBLE);
		}
		
		// ACTION_DIAL opens the dialer with the first phone number filled in; the user still has
		// to place the call.
		holder.ll_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:" + selectedRow.getCustomerPhone1());
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				context.startActivity(intent);
			}
		});

		// Opens MessageActivity for this row through sendMessage.
		holder.ll_sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(selectedRow);
			}
		});

		return convertView;
	}
	
	/**
	 * Builds a dialog with no title bar that shows the given text and closes when its update
	 * button is pressed. requestWindowFeature has to run before setContentView, because window
	 * features cannot be requested once content is set.
	 */
	public void showFullMsgDialog(String message){
		final Dialog dialog= new Dialog(context);;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.full_msg_dialog);

        Button sendBtn = (Button) dialog.findViewById(R.id.update);
        
        TextView tv=(TextView) dialog.findViewById(R.id.amountEdit);
        tv.setText(message);
       

        sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

        dialog.show();
	}
	
	/**
	 * Serialises the whole CustomerInfo to JSON with Gson and passes it to MessageActivity under
	 * the key customerInfo. The receiving activity must read the same key and parse the string
	 * back into a CustomerInfo.
	 */
	public void sendMessage(CustomerInfo selectedRow) {
		Intent messageIntent = new Intent(context.getApplicationContext(),
				MessageActivity.class);
		Bundle bundleShowMsgDialog = new Bundle();
		Gson gson = new Gson();
		String message = gson.toJson(selectedRow);
		bundleShowMsgDialog.putString("customerInfo", message);
		messageIntent.putExtras(bundleShowMsgDialog);
		context.startActivity(messageIntent);
	}

	/**
	 * Same pattern as sendMessage, but the target is OpenActivity; both pass the whole row as JSON
	 * under the key customerInfo.
	 */
	public void getFollowUpNotes(CustomerInfo selectedRow) {
		Intent notesIntent = new Intent(context.getApplicationContext(),
				OpenActivity.class);
		Bundle bundleNotesDialog = new Bundle();
		Gson gson = new Gson();
		String notesMessage = gson.toJson(selectedRow);
		bundleNotesDialog.putString("customerInfo", notesMessage);
		notesIntent.putExtras(bundleNotesDialog);
		context.startActivity(notesIntent);
	}
}
