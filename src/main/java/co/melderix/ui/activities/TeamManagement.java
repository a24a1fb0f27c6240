package co.melderix.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import co.melderix.R;
import co.melderix.ui.fragments.AddTeamMember;
import co.melderix.ui.fragments.DisableTeamMember;
import co.melderix.ui.fragments.EditTeamMember;
import co.melderix.ui.fragments.EnableTeamMember;

/**
 * Adding, editing, enabling and disabling team members, one tab each.
 */
public class TeamManagement extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host);
        final Fragment[] tabs = {new AddTeamMember(), new EditTeamMember(), new EnableTeamMember(), new DisableTeamMember()};
        final String[] titles = {"Add", "Edit", "Enable", "Disable"};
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
