package co.melderix.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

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
        Tabs.show(this, new Fragment[]{new DealsDetailsFragmentUnqualified(), new ProfileFragmentUnqualified()}, new String[]{"Deal Details", "Lead Profile"});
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
