/*
 * Shows a three-page swipeable onboarding sequence and moves on to SplashScreen when the user
 * swipes past the last page. onCreate builds the engine over the layout's root view from the pages
 * that getDataForOnboarding returns. It then attaches two listeners: one toasts each page change,
 * and the other toasts and launches SplashScreen on a right-out swipe.
 */
package co.melderix.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import co.melderix.R;

import com.ramotion.paperonboarding.PaperOnboardingEngine;
import com.ramotion.paperonboarding.PaperOnboardingPage;
import com.ramotion.paperonboarding.listeners.PaperOnboardingOnChangeListener;
import com.ramotion.paperonboarding.listeners.PaperOnboardingOnRightOutListener;

import java.util.ArrayList;

public class PaperOnboardingActivity extends AppCompatActivity {
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding_main_layout);

        // The engine binds to onboardingRootView, so setContentView must run first; without it
        // findViewById finds no view to attach the pages to.
        PaperOnboardingEngine engine = new PaperOnboardingEngine(findViewById(R.id.onboardingRootView), getDataForOnboarding(), getApplicationContext());
        engine.setOnChangeListener(new PaperOnboardingOnChangeListener() {
            @Override
            public void onPageChanged(int oldElementIndex, int newElementIndex) {
                // Indexes are zero-based positions in the page list, so moving from the first page
                // to the second shows "Swiped from 0 to 1".
                Toast.makeText(getApplicationContext(), "Swiped from " + oldElementIndex + " to " +
                        newElementIndex, Toast.LENGTH_SHORT).show();
            }
        });
        engine.setOnRightOutListener(new PaperOnboardingOnRightOutListener() {
            @Override
            public void onRightOut() {
                Toast.makeText(getApplicationContext(), "Swiped out right", Toast.LENGTH_SHORT).show();

                // Go to SplashScreen
                Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
                // No finish() follows, so this activity stays on the back stack beneath
                // SplashScreen.
                startActivity(intent);
            }
        });

    }

    /**
     * List order is display order. Each page takes a title, a description, a background color
     * parsed from hex, and two drawable resource ids.
     */
    private ArrayList<PaperOnboardingPage> getDataForOnboarding() {
        // prepare data
        PaperOnboardingPage scr1 = new PaperOnboardingPage("Manage Leads", "Manage all your leads in one place",
                Color.parseColor("#678FB4"), R.drawable.odc_long,R.drawable.call);
        PaperOnboardingPage scr2 = new PaperOnboardingPage("Close more deals", "Follow up with your leads and close more deals",
                Color.parseColor("#65B0B4"), R.drawable.odc_long,R.mipmap.ic_launcher);
        PaperOnboardingPage scr3 = new PaperOnboardingPage("Never Miss a deal", "Automatic reminders so that you dont miss a deal",
                Color.parseColor("#9B90BC"), R.mipmap.ic_launcher, R.drawable.download_icon);

        ArrayList<PaperOnboardingPage> elements = new ArrayList<>();
        elements.add(scr1);
        elements.add(scr2);
        elements.add(scr3);
        return elements;
    }

}
