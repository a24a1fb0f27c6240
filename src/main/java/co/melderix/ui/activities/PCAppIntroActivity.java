package co.melderix.ui.activities;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import co.melderix.R;

import com.github.appintro.AppIntro;
import com.github.appintro.AppIntroFragment;
import com.github.appintro.model.SliderPage;

/**
 * Intro slider shown with the AppIntro library; skipping or finishing both close it.
 */
public class PCAppIntroActivity extends AppIntro {
    Fragment IntroFragmentOne;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SliderPage introOne = new SliderPage();
        introOne.setTitle("Easy Access to every feature");
        introOne.setDescription("Access Features in 3 clicks");
        introOne.setImageDrawable(R.drawable.intro_14);
        // Color.TRANSPARENT has zero alpha, so the slide background is fully transparent.
        introOne.setBackgroundColor(Color.TRANSPARENT);
        SliderPage introTwo = new SliderPage();
        introTwo.setTitle("Lead Management made simple");
        introTwo.setDescription("\u2713 Add leads from phone book \n \u2713 Add using a form \n \u2713 Upload Excel \n \u2713 Website Integration" +
                        " \n \u2713 Facebook Integration \n \u2713 LinkedIn Integration");
        introTwo.setImageDrawable(R.drawable.intro_11);
        introOne.setBackgroundColor(Color.TRANSPARENT);

       SliderPage introThree = new SliderPage();
        introThree.setTitle("Never Miss a Lead, Never miss a deal");
        introThree.setDescription("Automatic on-time Followup reminders to ensure you do not miss a deal");
        introThree.setImageDrawable(R.drawable.intro_13);
        introThree.setBackgroundColor(Color.TRANSPARENT);
        SliderPage introFour = new SliderPage();
        introFour.setTitle("Highly Customizable");
        introFour.setDescription("Customize \n" +
                " \u2713 Input fields \n \u2713 Deal stages \n \u2713 Text templates \n \u2713 Whatsapp & Email Templates");
        introFour.setImageDrawable(R.drawable.into_12);
        introFour.setBackgroundColor(Color.TRANSPARENT);

        SliderPage introFive = new SliderPage();
        introFive.setTitle("One App suits ALL");
        introFive.setDescription("\n \u2713 Single & Multi User capability \n \u2713 Add Team members \n \u2713 Add Branch offices \n \u2713 Add Work groups" +
                " \n \u2713 Add Admins & Users");
        introFive.setImageDrawable(R.drawable.side_menu);
        introFive.setBackgroundColor(Color.TRANSPARENT);

        SliderPage introSix = new SliderPage();
        introSix.setTitle("Create Quotations/Estimates");
        introSix.setDescription("Instantly Create Quotations/estimates and Send it on \n \u2713 Email \n \u2713 WhatsApp ");
        introSix.setImageDrawable(R.drawable.estimate_preview);
        introSix.setBackgroundColor(Color.TRANSPARENT);

        SliderPage introSeven = new SliderPage();
        introSeven.setTitle("Access from Anywhere");
        introSeven.setDescription(
                "\u2713 Android \n \u2713 iPhone \n \u2713 Desktop");
        introSeven.setImageDrawable(R.drawable.rga_img2);
        introSeven.setBackgroundColor(Color.TRANSPARENT);

        // Slides appear in the order they are added, so this sequence, not the declaration order,
        // decides what users see: one, two, four, six, five, seven.
        addSlide(AppIntroFragment.newInstance(introOne));
        addSlide(AppIntroFragment.newInstance(introTwo));
        addSlide(AppIntroFragment.newInstance(introFour));
        addSlide(AppIntroFragment.newInstance(introSix));
        addSlide(AppIntroFragment.newInstance(introFive));
        addSlide(AppIntroFragment.newInstance(introSeven));

    }

    /**
     * finish() closes this activity, so the user returns to whatever screen started the intro.
     */
    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finish();
    }

    /**
     * Done behaves like skip: the intro is closed without starting another screen.
     */
    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finish();
    }
}
