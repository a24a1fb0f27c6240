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
   * Static fragments are created once per process and shared by every adapter instance, so the
   * same fragment objects are handed to each FragmentManager.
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
    // Fragments are created once and shared by every adapter instance.
    return FRAGMENTS[position];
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
