/*
 * Settings screen reached from the drawer that turns each of five views into a way out of the
 * screen: a help page in the browser, the app's Feedback screen, a pre-addressed support mail, the
 * store listing and a chat started through the Whatsapp helper. onCreate must run setUpToolBar,
 * findViewsByIds and setOnClickListeners in that order, because the listeners are attached to the
 * fields that findViewsByIds fills; swapping the last two would dereference null fields. The
 * toolbar's up arrow finishes the activity.
 */
package co.melderix.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.utils.Whatsapp;

import java.util.List;

public class DrawerSettingsActivity extends AppCompatActivity{

    /**
     * Each is assigned in findViewsByIds and stays null until then.
     */
    private TextView faqs_button, feedback_button, cus_button, rate_button;
    private RelativeLayout rl_whatsapp;

    // onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_setting);
        setUpToolBar();
        findViewsByIds();
        setOnClickListeners();
    }

    // SetOnClicks
    private void setOnClickListeners() {
        faqs_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://helpdesk-site.example/faqs.html");
                // An ACTION_VIEW intent with an http URI lets the system pick a browser to show
                // the page.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });

        feedback_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This explicit intent names the app's own Feedback activity, so it resolves
                // without asking the package manager.
                Intent in = new Intent(DrawerSettingsActivity.this,Feedback.class);
                startActivity(in);
            }
        });
        cus_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_SEND with type text/plain and EXTRA_EMAIL as a one-element array
                    // pre-fills the recipient in whichever mail app handles it.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk-site.example"});
                    final PackageManager pm = getPackageManager();
                    // Lists every installed activity that can take this send intent; flag 0 adds
                    // no filtering beyond the intent itself.
                    final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
                    // Prefer the Gmail app when it is installed
                    ResolveInfo best = null;
                    // The loop keeps the last match, not the first: if two activities pass the
                    // package or class-name test, the later one in the list wins.
                    for (final ResolveInfo info : matches)
                        if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                            best = info;
                    // Setting the class name makes the intent explicit, which narrows the target
                    // to that one activity; with no match the intent stays implicit.
                    if (best != null)
                        emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
                    // The chooser gets an empty title; an ActivityNotFoundException from this
                    // launch lands in the catch below.
                    startActivity(Intent.createChooser(emailIntent, ""));
                }
                catch(ActivityNotFoundException ex){
                    Toast.makeText(DrawerSettingsActivity.this, "Please enable the permission to mail. Application not found!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        rate_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market scheme needs a store app installed; when none exists a message is
                // shown instead.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=co.melderix"));
                try {
                    startActivity(intent);
                }
                catch(ActivityNotFoundException ex){
                    Toast.makeText(DrawerSettingsActivity.this, "Application not found!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A fresh ACTION_VIEW intent with no data and a new Whatsapp helper are built on each tap,
        // then passed to handleWhatsapp with the activity as context, a prefix, a number and a
        // greeting.
        rl_whatsapp.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            Whatsapp whatsapp = new Whatsapp();
            whatsapp.handleWhatsapp(
                    this,
                    intent,
                    "+91",
                    "5550100123",
                    "Hello"
            );
        });
    }

    // FindViewById
    private void findViewsByIds() {
        // Each cast must match the view type in activity_drawer_setting; a mismatch throws
        // ClassCastException at startup.
        faqs_button = (TextView)findViewById(R.id.faqs_button);
        feedback_button = (TextView)findViewById(R.id.feedback_button);
        cus_button = (TextView)findViewById(R.id.cus_button);
        rate_button = (TextView)findViewById(R.id.rate_button);
        // No cast is needed because findViewById is generic and takes its type from the
        // RelativeLayout field.
        rl_whatsapp = findViewById(R.id.rl_whatsapp);
    }

    // SetUpToolBAr
    private void setUpToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // This must run before getSupportActionBar, which returns null when no action bar has been
        // set.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation icon closes this screen instead of navigating to a parent activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
