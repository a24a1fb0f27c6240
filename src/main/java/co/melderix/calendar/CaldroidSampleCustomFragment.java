package co.melderix.calendar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import org.json.JSONArray;

import java.lang.reflect.Field;

/**
 * Swaps in the custom adapter so each grid cell shows a follow-up count.
 */
public class CaldroidSampleCustomFragment  extends CaldroidFragment {
	JSONArray folloupList;
	@Override
	public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
	    return new CaldroidSampleCustomAdapter(getActivity(), month, year, getCaldroidData(), extraData,folloupList);
	}

	/**
	 * Caldroid 3.0.1's onDetach sets this fragment's mChildFragmentManager to null (a fix for the
	 * old support library), and androidx's performDetach then calls it and crashes; so the child
	 * manager is put back after Caldroid's onDetach, on every detach (a new calendar, logout).
	 */
	@Override
	public void onDetach() {
	    FragmentManager childManager = getChildFragmentManager();
	    super.onDetach();
	    try {
	        Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
	        field.setAccessible(true);
	        field.set(this, childManager);
	    } catch (ReflectiveOperationException e) {
	        throw new RuntimeException(e);
	    }
	}
}
