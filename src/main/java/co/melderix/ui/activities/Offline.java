package co.melderix.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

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
        Tabs.show(this, new Fragment[]{new OfflineTodays(), new OfflineClList(), new OfflineRescheduled()}, new String[]{"Today's", "Leads", "Rescheduled"});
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
