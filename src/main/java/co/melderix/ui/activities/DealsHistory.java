package co.melderix.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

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
        Tabs.show(this, new Fragment[]{new DealsWonNew(), new DealsLostNew(), new DealsDeletedNew()}, new String[]{"Won", "Lost", "Deleted"});
    }
}
