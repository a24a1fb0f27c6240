package co.melderix.adapters;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import co.melderix.R;
import co.melderix.ui.fragments.ProfileFragmentNew;

/**
 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

  @StringRes
  private static final int[] TAB_TITLES = new int[]{R.string.deal_details, R.string.lead_profile};

  /**
   * Static fragments are created once per process; the adapter does not hand these instances to a
   * FragmentManager.
   */
  static final Fragment [] FRAGMENTS =
      {new DealsDetailsFragment(), new ProfileFragmentNew()};

  private final Context mContext;

  public SectionsPagerAdapter(Context context, FragmentManager fm) {
    super(fm);
    mContext = context;
  }

  @Override
  public Fragment getItem(int position) {
    // A new fragment is created for each request so no instance is shared between managers.
    return position == 0 ? new DealsDetailsFragment() : new ProfileFragmentNew();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // Index must stay below TAB_TITLES.length; titles and fragments are matched by position, so
    // both arrays must keep the same order and length.
    return mContext.getResources().getString(TAB_TITLES[position]);
  }

  @Override
  public int getCount() {
    // Show total pages.
    return TAB_TITLES.length;
  }
}
