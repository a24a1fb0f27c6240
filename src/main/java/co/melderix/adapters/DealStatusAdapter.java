/*
 * Binds CustomerInfo records to deal-status rows, each showing a name, a text line, a fixed
 * profile image and a button that opens the dialer. Unlike the pipeline adapter, it keeps the
 * default single view type, so getView reuses a passed-in row through the ViewHolder in its tag
 * and overwrites the bound fields every time.
 */
package co.melderix.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.melderix.R;
import co.melderix.models.CustomerInfo;

import java.util.ArrayList;

public class DealStatusAdapter extends BaseAdapter {

	Context context;

	/**
	 * Held by reference, so the row count follows the caller's list.
	 */
	private ArrayList<CustomerInfo> listData;

	private LayoutInflater layoutInflater;

	public DealStatusAdapter(Context c, ArrayList<CustomerInfo> listData) {
		context = c;
		this.listData = listData;
	}

	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches child lookups so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		TextView name;
		TextView email;
		ImageView profileImage;
		TextView dateField;
		Button call;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder = null;

		// New rows are inflated and tagged with a holder; recycled rows get theirs back from the
		// tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.deals_status_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.email = (TextView) convertView.findViewById(R.id.email);
			holder.profileImage = (ImageView) convertView
					.findViewById(R.id.profile_image);
			holder.dateField = (TextView) convertView
					.findViewById(R.id.date_field);
			 
			holder.call = (Button)convertView.findViewById(R.id.mobile_number);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CustomerInfo rowItem = (CustomerInfo) getItem(position);
		holder.name.setText(rowItem.getCustomerName());
		holder.email.setText(rowItem.getCustomerEmail());
		holder.email.setText(rowItem.getCustomerPhone1());
		// Every row gets the same user_img drawable, whatever customer it shows.
		holder.profileImage.setImageDrawable(context.getResources().getDrawable(R.drawable.user_img));

		// The shading here is the reverse of the pipeline adapter: odd positions get list_divide
		// and even ones get white.
		if (position % 2 == 1) {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.list_divide));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.white));
		}
		final CustomerInfo selectedRow = (CustomerInfo) getItem(position);
	
		// Because rows are recycled, this listener is replaced on each bind, so a reused button
		// always dials the current row's first phone number through ACTION_DIAL.
		holder.call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:" + selectedRow.getCustomerPhone1());
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				context.startActivity(intent);
			}
		});
		
		
		

		return convertView;
	}

}
