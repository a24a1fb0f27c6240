/*
 * Offers a standalone SMS compose screen, prefilled with a name and phone from the "name" and
 * "phone" string extras. Pressing Done validates the phone and message length, then opens the
 * messaging app through an smsto intent. Unlike MessageActivity, it sends no log request.
 */
package co.melderix.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.utils.Utils;

public class MessageNew extends AppCompatActivity {

    EditText name, phone;
    EditText message;
    Button done;

    String nameV;
    String phoneV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_new);
        // Keeps the soft keyboard closed on entry even though the fields are editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        name = (EditText) findViewById(R.id.name);
        phone = (EditText) findViewById(R.id.number);
        message = (EditText) findViewById(R.id.message);
        done = (Button) findViewById(R.id.done);

        // Toolbar navigation simply closes the screen; no up-menu handling is needed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Missing extras come back as null and are passed straight to setText.
        nameV = getIntent().getStringExtra("name");
        phoneV = getIntent().getStringExtra("phone");

        name.setText(nameV);
        phone.setText(phoneV);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    sendMessage(phone.getText().toString(), message.getText().toString());
                    Utils.hideKeyboard(MessageNew.this);
                }
            }
        });
    }

    public void clear() {
        name.setText("");
        phone.setText("");
        message.setText("");
    }

    public boolean validate() {

        if(Utils.validate(phone,"Phone",false,Utils.phoneMinLength,Utils.phoneMaxLength)==false)
            return false;

        // The message is checked with 4 and 148 as its bounds, in addition to the shared phone
        // limits above.
        if(Utils.validate(message,"Message Content",false,4,148)==false)
            return false;

        return true;
    }

    public void sendMessage (String number, String msg) {
        Uri uri = Uri.parse("smsto:" + number);
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
        smsIntent.putExtra("sms_body", msg);
        try {
            startActivity(smsIntent);
        } catch (ActivityNotFoundException e) {
            // Same intent as in MessageActivity, but the error goes through Utils.showToast.
            Utils.showToast(this, getString(R.string.error));
        }
    }
}
