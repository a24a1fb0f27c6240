package co.melderix.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import co.melderix.R;
import co.melderix.ui.fragments.OfflineClList;
import co.melderix.ui.fragments.OfflineRescheduled;
import co.melderix.ui.fragments.OfflineTodays;

/**
 * Work kept on the device while offline: today's cached follow-ups, the leads and the reschedules
 * queued in SQLite. "Sync all" uploads every queued row through AutosyncSQLiteData.
 */
public class Offline extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host);
        final Fragment[] tabs = {new OfflineTodays(), new OfflineClList(), new OfflineRescheduled()};
        final String[] titles = {"Today's", "Leads", "Rescheduled"};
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Sync all");
        return true;
    }

    /**
     * AutosyncSQLiteData opens this screen again when rows are left over, so this one closes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, AutosyncSQLiteData.class));
        finish();
        return true;
    }
}
