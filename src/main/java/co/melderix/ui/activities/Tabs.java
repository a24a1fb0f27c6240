package co.melderix.ui.activities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import co.melderix.R;

/** Shows fragments as tabs (activity_tab_host); only the tab on show is resumed, as each list reloads in onResume. */
final class Tabs {

    static void show(AppCompatActivity activity, final Fragment[] tabs, final String[] titles) {
        activity.setContentView(R.layout.activity_tab_host);
        ViewPager viewPager = activity.findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) activity.findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}
