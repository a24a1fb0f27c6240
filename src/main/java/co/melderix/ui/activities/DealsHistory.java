package co.melderix.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import co.melderix.R;
import co.melderix.ui.fragments.DealsDeletedNew;
import co.melderix.ui.fragments.DealsLostNew;
import co.melderix.ui.fragments.DealsWonNew;

/**
 * Won, lost and deleted deals, one tab each. Only the shown tab is resumed, since each list
 * reloads and records its "screenName" in onResume.
 */
public class DealsHistory extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host);
        final Fragment[] tabs = {new DealsWonNew(), new DealsLostNew(), new DealsDeletedNew()};
        final String[] titles = {"Won", "Lost", "Deleted"};
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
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
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}
