package co.melderix.ui.activities;

import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * One contact from the Contacts list, from the intent extras; phone numbers and the e-mail address
 * are links.
 */
public class ContactDetails extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("name"));
        String[][] rows = {{"Phone", "phone1"}, {"Alternate phone", "phone2"}, {"Email", "email"},
                {"Organisation", "organisaton"}, {"Address", "address"}, {"Referred by", "refferedby"}};
        StringBuilder text = new StringBuilder();
        for (String[] row : rows) {
            String value = getIntent().getStringExtra(row[1]);
            if (value != null && !value.isEmpty())
                text.append(row[0]).append(": ").append(value).append("\n\n");
        }
        TextView details = new TextView(this);
        details.setPadding(48, 48, 48, 48);
        details.setAutoLinkMask(Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES);
        details.setText(text);
        setContentView(details);
    }
}
