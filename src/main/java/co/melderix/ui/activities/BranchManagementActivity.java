/*
 * Shows the branch and group management fragment under a toolbar titled "Manage Branch/Groups",
 * and its back arrow closes the activity.
 */
package co.melderix.ui.activities;

import android.app.FragmentManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.ui.fragments.AddBusineesUnit;

public class BranchManagementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failure to set the layout only shows a toast, and the steps below run in either case.
        try {
            setContentView(R.layout.activity_branch_management);
        }catch (Exception e){
            Toast.makeText(BranchManagementActivity.this,"Oops..Something went wrong!! Please try again",Toast.LENGTH_SHORT).show();
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        String title = getString(R.string.app_name);
        AddBusineesUnit fragment = new AddBusineesUnit();
        // This is the platform FragmentManager rather than the support one, so the fragment it
        // replaces into content_frame_new must be a platform fragment.
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame_new, fragment)
                .commit();
        getSupportActionBar().setTitle("Manage Branch/Groups");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> finish());
    }
}
