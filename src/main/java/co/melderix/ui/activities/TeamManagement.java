package co.melderix.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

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
        Tabs.show(this, new Fragment[]{new AddTeamMember(), new EditTeamMember(), new EnableTeamMember(), new DisableTeamMember()}, new String[]{"Add", "Edit", "Enable", "Disable"});
    }
}
