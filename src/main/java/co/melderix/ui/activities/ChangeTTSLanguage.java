package co.melderix.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

/**
 * Picks the speech recognition language that the note and reminder screens read from the
 * "MELDERIX" preference "speechToTextLanguage" (default "en-US").
 */
public class ChangeTTSLanguage extends AppCompatActivity {

    private static final String[] NAMES = {"English (US)", "English (UK)", "English (India)", "Hindi", "Bengali",
            "Marathi", "Gujarati", "Tamil", "Telugu", "Kannada", "Malayalam", "Arabic", "French", "German", "Spanish"};
    private static final String[] CODES = {"en-US", "en-GB", "en-IN", "hi-IN", "bn-IN",
            "mr-IN", "gu-IN", "ta-IN", "te-IN", "kn-IN", "ml-IN", "ar-SA", "fr-FR", "de-DE", "es-ES"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Speech Recognition Language");
        final SharedPreferences preferences = getSharedPreferences("MELDERIX", MODE_PRIVATE);
        ListView languages = new ListView(this);
        languages.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, NAMES));
        languages.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        languages.setItemChecked(Arrays.asList(CODES).indexOf(preferences.getString("speechToTextLanguage", "en-US")), true);
        languages.setOnItemClickListener((parent, view, position, id) -> {
            preferences.edit().putString("speechToTextLanguage", CODES[position]).apply();
            Toast.makeText(this, NAMES[position] + " selected", Toast.LENGTH_SHORT).show();
            finish();
        });
        setContentView(languages);
    }
}
