/*
 * Shows a won deal's name, email, phone, organisation and amount in editable fields, each
 * prefilled from the string extra with the same key in the launching intent. The soft keyboard is
 * kept closed on entry, and the toolbar's up arrow finishes the activity.
 */
package co.melderix.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;

public class EditDealsWon extends AppCompatActivity {

    EditText name,email,phone,organisation,amount;
    Button submit;
    /**
     * These hold the raw intent values; getStringExtra gives null for a missing key, and
     * setText(null) then shows an empty field.
     */
    String nameV,emailV,phoneV,organisationV,amountV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_deals_won);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // SOFT_INPUT_STATE_HIDDEN keeps the keyboard closed when the screen opens, even though an
        // EditText may take focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        name = (EditText)findViewById(R.id.name);
        email = (EditText)findViewById(R.id.email);
        phone = (EditText)findViewById(R.id.phone);
        organisation =(EditText)findViewById(R.id.organisation);
        amount = (EditText)findViewById(R.id.amount);
        submit = (Button)findViewById(R.id.done);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The keys must match what the caller puts in the intent; all five are read as strings, so
        // the amount arrives as text rather than as a number.
        nameV = getIntent().getStringExtra("name");
        emailV = getIntent().getStringExtra("email");
        phoneV = getIntent().getStringExtra("phone");
        organisationV = getIntent().getStringExtra("organisation");
        amountV = getIntent().getStringExtra("amount");

        name.setText(nameV);
        email.setText(emailV);
        phone.setText(phoneV);
        organisation.setText(organisationV);
        amount.setText(amountV);


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }
}
