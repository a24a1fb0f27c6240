package co.melderix.calendar;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import org.json.JSONArray;

/**
 * Swaps in the custom adapter so each grid cell shows a follow-up count.
 */
public class CaldroidSampleCustomFragment  extends CaldroidFragment {
	JSONArray folloupList;
	@Override
	public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
	    return new CaldroidSampleCustomAdapter(getActivity(), month, year, getCaldroidData(), extraData,folloupList);
	}
}
