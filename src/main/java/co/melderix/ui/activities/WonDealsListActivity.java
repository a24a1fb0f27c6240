/*
 * Shows the Won fragment on its own screen, placing a new instance into content_frame_new without
 * adding a back-stack entry.
 */
package co.melderix.ui.activities;

import android.app.FragmentManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.melderix.R;
import co.melderix.ui.fragments.Won;

public class WonDealsListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If inflating the layout throws, only a toast appears, and the fragment transaction below
        // still runs.
        try {
            setContentView(R.layout.activity_won_deals_new);

        } catch (Exception e) {
            Toast.makeText(this, "Oops..Something went wrong!! Please try again", Toast.LENGTH_SHORT).show();

        }

        getString(R.string.app_name);

        Won firstLoadFragment = new Won();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame_new, firstLoadFragment).commit();
    }
}
