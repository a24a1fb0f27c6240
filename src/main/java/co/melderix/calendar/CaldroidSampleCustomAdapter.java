/*
 * Draws each cell of a Caldroid month grid from calendar_cell, with the day number in one text
 * view and a follow-up label in another. getView picks the cell's background from three cases:
 * out-of-range or disabled, selected, or today. It then looks the date up through
 * getFollowUpsByDate, which reparses the calendarResult JSON held in SessionManager for every
 * cell. That lookup matches keys against the yyyy-MM-dd string built by convertDateTimeToDate. A
 * failing status is toasted once per distinct stored response.
 */
package co.melderix.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.melderix.R;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaldroidSampleCustomAdapter extends CaldroidGridAdapter{
	Context contextObj;
	/**
	 * Set by the constructor, but replaced with calendarForMonth from the session on every
	 * successful lookup.
	 */
	JSONArray folloupList;
	/**
	 * The last session response whose failure was toasted; it stops the same message repeating for
	 * every cell.
	 */
	private String lastToastedResult;
	public CaldroidSampleCustomAdapter(Context context, int month, int year,
			Map<String, Object> caldroidData,
			Map<String, Object> extraData,JSONArray jsonArray) {
		super(context, month, year, caldroidData, extraData);
		this.contextObj = context;
		this.folloupList = jsonArray;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		TextView tv;
	      // A recycled cell is reused as is; a new one is inflated without a parent.
	      if (convertView == null)
	      {  
	         convertView = inflater.inflate(R.layout.calendar_cell, null);
	      }
	      // setBackgroundResource applies the new drawable's padding, so the view's own padding is
	      // captured before any background is set.
	      int topPadding = convertView.getPaddingTop();
	      int leftPadding = convertView.getPaddingLeft();
	      int bottomPadding = convertView.getPaddingBottom();
	      int rightPadding = convertView.getPaddingRight();
	      tv = (TextView) convertView.findViewById(R.id.tv1);
	      TextView followups = (TextView) convertView.findViewById(R.id.tv2);
			tv.setTextColor(resources.getColor(R.color.date_text_color));

		// Get dateTime of this cell
		DateTime dateTime = this.datetimeList.get(position);
		Resources resources = context.getResources();

		// Both flags must end up true, meaning the date is neither disabled nor selected, for the
		// default or today background to apply.
		boolean shouldResetDiabledView = false;
		boolean shouldResetSelectedView = false;

		// Set color of the date text
		if (dateTime.getMonth() != month) {
			// Days from adjacent months that fill the grid get white text.
			tv.setTextColor(resources.getColor(R.color.white));
		}

		// Customize for disabled dates and dates outside min/max dates
		if ((minDateTime != null && dateTime.lt(minDateTime))
					|| (maxDateTime != null && dateTime.gt(maxDateTime))
					|| (disableDates != null && disableDates.indexOf(dateTime) != -1)) {
				tv.setTextColor(resources.getColor(R.color.white)); 
				// A value of -1 means no disabled drawable is configured on CaldroidFragment, so
				// disable_cell is used.
				if(CaldroidFragment.disabledBackgroundDrawable == -1) {
					convertView.setBackgroundResource(R.drawable.disable_cell);
				}else {
					convertView.setBackgroundResource(CaldroidFragment.disabledBackgroundDrawable);
				}
				// Today overrides the disabled drawable just set, using a red border on gray.
				if (dateTime.equals(getToday())) {
					convertView.setBackgroundResource(R.drawable.red_border_gray_bg);
				}
			} else {
				shouldResetDiabledView = true;
			}

		// Customize for selected dates
			if (selectedDates != null 
					&& selectedDates.indexOf(dateTime) != -1 ) {
				// This runs after the disabled branch, so selection wins over a disabled
				// background.
				convertView.setBackgroundColor(resources.getColor(R.color.caldroid_sky_blue));
				tv.setTextColor(resources.getColor(R.color.date_text_color));
				
			} else {
				shouldResetSelectedView = true;
			}
			
			if(shouldResetDiabledView && shouldResetSelectedView) {
			// Customize for dates that are neither disabled nor selected
				if(dateTime.equals(getToday())){
					convertView.setBackgroundResource(R.drawable.red_border);
				}else{
					 convertView.setBackgroundResource(R.drawable.cell_bg);
				}
			 
			}

			String date = dateTime.getRawDateString();
			
			tv.setText(""+dateTime.getDay());
			// Empty when the date has no entry, its count is "0", or the session data is missing
			// or failed.
			followups.setText(""+getFollowUpsByDate(convertDateTimeToDate(dateTime)));
			
			// Restore the padding read before the background was changed
			convertView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
			setCustomResources(dateTime, convertView, tv);
			
		return convertView;
	}

	/**
	 * Calendar.MONTH is zero-based, so January returns 0, whereas date4j's DateTime months run
	 * from 1 to 12.
	 */
	public int getCurrentMonth()
	{
		final Calendar c = Calendar.getInstance();
		return c.get(Calendar.MONTH);
	}
	
	/**
	 * Expects {statusCode, statusMessage, calendarForMonth: [{date: count, ...}, ...]}, with each
	 * key a yyyy-MM-dd string. It scans every object and key and returns the first key that
	 * matches ignoring case. A count of "2" gives "2 FollowUps". An unreadable entry is printed
	 * and skipped, and the search moves on to the next object.
	 */
	public String getFollowUpsByDate(String date){
		String calString = SessionManager.getFromSession("calendarResult");
		if(calString != null )
			{
			try {
				JSONObject jsonObject = new JSONObject(calString);
				if ((Integer.parseInt(jsonObject.getString("statusCode")) == 1) ) 
				{
					folloupList = jsonObject.getJSONArray("calendarForMonth");
					for(int i=0;i<folloupList.length();i++)
					{
						try {
							JSONObject result = folloupList.getJSONObject(i);
				    		Iterator<String> iter = result.keys();
				    		// Each key is a date, its value the follow-up count for that day
				    		while(iter.hasNext())
				    		{
				                String key = iter.next();
				                String value = result.getString(key);
				                if(key.equalsIgnoreCase(date))
				                {
				                	if(value.equalsIgnoreCase("0")){
				                		return "";
				                	}
				                	else
				                		return (value+" FollowUps");
				                }
				            }
					        } catch (JSONException e) {
					            e.printStackTrace();
					        }
					}

				} else if (!calString.equals(lastToastedResult)) {
					// getView calls this once per cell, so the toast fires only when the stored
					// response differs from the one last toasted.
					lastToastedResult = calString;
					Utils.showToast(contextObj, jsonObject.getString("statusMessage"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return "";
	}

public String convertDateTimeToDate(DateTime dateTime)
{
 Calendar calendar = Calendar.getInstance();
 
 int year = dateTime.getYear();
 int month = dateTime.getMonth();
 int day = dateTime.getDay();
 
 // Clearing drops the current time-of-day fields, so the formatted value depends only on year,
 // month and day.
 calendar.clear();
 
 // Calendar months are zero-based, so DateTime month 3, day 5 becomes Calendar.MARCH and formats
 // as yyyy-03-05.
 calendar.set(year, month-1, day);
 
 // This format must match the keys in calendarForMonth for getFollowUpsByDate to find a count.
 SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
 
 String DateStringValue = dateFormat.format(calendar.getTime());
 
return DateStringValue;
}

}
