package co.melderix.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import co.melderix.R;
import co.melderix.ui.fragments.DealsDetailsFragmentUnqualified;
import co.melderix.ui.fragments.ProfileFragmentUnqualified;

/**
 * Deal details and lead profile tabs of one unqualified lead. The tabs read the lead from the
 * "MELDERIX" preferences ("CustomerInfo", "screenName"), which the callers write before starting
 * this.
 */
public class CustomerDetailsActivityUnqualified extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host);
        final Fragment[] tabs = {new DealsDetailsFragmentUnqualified(), new ProfileFragmentUnqualified()};
        final String[] titles = {"Deal Details", "Lead Profile"};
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

    /**
     * The deal tab starts WonActivity and LostActivity through this activity. Once the lead is won
     * or lost it is no longer open, so the screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
            finish();
    }
}
