/*
 * Lets the user choose which screen opens by default and saves the choice as a preference string.
 * onCreate reads the stored value to preselect one of three radio buttons. The save button writes
 * the value that matches the checked button, shows a toast and closes the screen. Three check
 * boxes offer the same choice and write the preference as soon as they change, keeping at most one
 * of the two leads boxes checked. Every write goes through one editor and uses apply, which saves
 * in the background.
 */
package co.melderix.ui.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;

import es.dmoral.toasty.Toasty;

/**
 * Stores the default landing screen in the "MELDERIX" preferences under "defaultLandingScreen".
 */
public class SetDefaultLandingScreenActivity extends AppCompatActivity {

    /**
     * These boxes save on every change, separately from the radio group and its save button.
     */
    CheckBox unqualifiedCheckBox, leadsCheckBox, homeScreenCheckBox;
    RadioGroup screenRadioGroup;
    RadioButton radioButton;
    Button saveScreenChange;
    SharedPreferences sharedPreferences;
    TextView hiddenField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("XXX","onCreate() was called");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_landing_screen_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        hiddenField = findViewById(R.id.hidden_field_textlocale);
        unqualifiedCheckBox = findViewById(R.id.unqualified_leads_check);
        leadsCheckBox = findViewById(R.id.qualified_leads_check);
        homeScreenCheckBox = findViewById(R.id.home_screen_check);

        screenRadioGroup = (RadioGroup) findViewById(R.id.screen_radioGroup);

        final RadioButton homeRadioButton = (RadioButton) findViewById(R.id.radio_homescreen);
        RadioButton unqualifiedRadioButton = (RadioButton) findViewById(R.id.radio_unqualified);
        RadioButton qualifiedRadioButton = (RadioButton) findViewById(R.id.radio_qualified);

        saveScreenChange = (Button) findViewById(R.id.btn_changescreen);
        sharedPreferences = getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
        // A single editor is shared by the save button and all three box listeners; each putString
        // is followed at once by apply.
        final SharedPreferences.Editor editor = getSharedPreferences("MELDERIX", Context.MODE_PRIVATE).edit();

        // Returns an empty string when nothing has been saved yet.
        String defaultLandingScreen = sharedPreferences.getString("defaultLandingScreen","");

        // Matching ignores case; any value other than the two leads names, such as "",
        // "homeScreen" or "homePage", preselects the home button.
        if(defaultLandingScreen.equalsIgnoreCase("qualifiedLeadsScreen")){
            qualifiedRadioButton.setChecked(true);
        } else if (defaultLandingScreen.equalsIgnoreCase("unqualifiedLeadsScreen")){
            unqualifiedRadioButton.setChecked(true);
        } else {
            homeRadioButton.setChecked(true);
        }

        saveScreenChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A radio button is always preset above, and a group's checked button cannot be
                // cleared by tapping it, so a checked id is present here.
                int selectedId = screenRadioGroup.getCheckedRadioButtonId();

                radioButton = (RadioButton) findViewById(selectedId);
                // The saved value comes from the button's content description, not its label, so
                // the layout must set those descriptions to these exact names.
                String radioButtonText = radioButton.getContentDescription().toString();

                if ("qualifiedLeadsScreen".equalsIgnoreCase(radioButtonText)){
                    editor.putString("defaultLandingScreen", "qualifiedLeadsScreen").apply();
                    Toasty.success(getApplicationContext(),"Default screen changed to Leads Page !!",Toast.LENGTH_LONG).show();
                    finish();
                } else if ("unqualifiedLeadsScreen".equalsIgnoreCase(radioButtonText)){
                    editor.putString("defaultLandingScreen", "unqualifiedLeadsScreen").apply();
                    Toasty.success(getApplicationContext(),"Default screen changed to Unqualified Leads Page !!",Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    editor.putString("defaultLandingScreen", "homeScreen").apply();
                    Toasty.success(getApplicationContext(),"Default screen changed to Home Page !!",Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });



        unqualifiedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking this box saves the unqualified screen and clears the leads box. That
                // fires the leads listener with false; with home unchecked it sets this box to
                // checked again, which causes no new event because it is already checked.
                if(isChecked){

                    editor.putString("defaultLandingScreen", "unqualifiedLeadsScreen").apply();
                    Toasty.success(getApplicationContext(),"Default screen changed to Unqualified Leads Page !!",Toast.LENGTH_LONG).show();
                    leadsCheckBox.setChecked(false);
                }else if (!homeScreenCheckBox.isChecked()) {
                    // While the home box is unchecked, unchecking one leads box checks the other,
                    // so one of the two stays selected.
                    // This in turn fires that box's listener, which saves its screen and shows a
                    // toast.
                    leadsCheckBox.setChecked(true);
                }
        }
    });

        leadsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the unqualified box: checking saves the qualified screen and clears the
                // other leads box, and unchecking while home is off checks the other box.
                if(isChecked){

                    editor.putString("defaultLandingScreen", "qualifiedLeadsScreen").apply();
                    Toasty.success(getApplicationContext(),"Default screen changed to Leads Page !!",Toast.LENGTH_LONG).show();
                    unqualifiedCheckBox.setChecked(false);
                }else if (!homeScreenCheckBox.isChecked()) {
                    unqualifiedCheckBox.setChecked(true);
                }
        }
    });

        homeScreenCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking home saves its own value and clears both leads boxes; their unchecked
                // events do nothing, because home is now checked. Unchecking home writes nothing.
                if(isChecked){

                    editor.putString("defaultLandingScreen", "homePage").apply();
                    Toasty.success(getApplicationContext(),"Default screen changed to Home Screen !!",Toast.LENGTH_LONG).show();
                    unqualifiedCheckBox.setChecked(false);
                    leadsCheckBox.setChecked(false);
                }
        }
    });

    }
}
