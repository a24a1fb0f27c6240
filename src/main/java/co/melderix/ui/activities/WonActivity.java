/*
 * Marks a customer's deal as won. The screen is filled from a JSON "customerInfo" intent extra.
 * The user enters the deal amount, notes, a closure date and, optionally, a date for a repeat
 * deal, and the form is sent to the follow-up update endpoint. onCreate parses the extra into
 * userInfo, fills the fields, and wires the date pickers and the submit button. Submit runs
 * validate, which copies both dates into static fields, then updateFollowUpNotes, which reads
 * them. Both pickers share one Calendar, and a successful update returns RESULT_OK to the caller
 * and closes the screen.
 */
package co.melderix.ui.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WonActivity extends AppCompatActivity implements View.OnClickListener {
    
    private final static String DATE_TYPE = "DATE_TYPE";
    private final static String NEW_DEAL_FUTURE_DATE = "NEW_DEAL_FUTURE_DATE";
    private final static String DATE_OF_CLOSURE = "DATE_OF_CLOSURE";
    /**
     * These are static, so every instance shares them. The submit handler runs validate before
     * updateFollowUpNotes, so both hold the current form values when the request is built.
     */
    private static String closureDate, newDealDate;
    /**
     * Sent as repeatDealExpectedFlag. It starts as "No" and onRadioButtonClicked switches it
     * between "Yes" and "No".
     */
    private String repeatDeal = "No";
    private static Calendar calendar = Calendar.getInstance();
    TextView detailstext, noteText;
    EditText  notes, dealAmount;
    Button submit;
    private JSONObject userInfo;
    /**
     * Shared by both date pickers: it seeds each dialog and receives each picked date. Opening the
     * second picker therefore starts on the date last picked in either one.
     */
    Calendar currentDate;
    private EditText etClosureDate;
    private EditText etNewDealDate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_won);
        // Keeps the keyboard closed when the screen opens, even though the layout has text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dealAmount = findViewById(R.id.deal_amount_new);
        notes = findViewById(R.id.notes_new);
        detailstext = (TextView) findViewById(R.id.textView_details1);
        noteText = findViewById(R.id.noteText);
        etClosureDate = findViewById(R.id.et_closure_date);
        etNewDealDate = findViewById(R.id.et_new_date);
        etClosureDate.setOnClickListener(this);
        etNewDealDate.setOnClickListener(this);
        submit = (Button) findViewById(R.id.done);
        toolbar.setNavigationOnClickListener(v -> finish());
        // Runs after the views are found, because loadData writes into dealAmount, noteText and
        // detailstext.
        checkForCustomerInfo();
        loadData();

        //Check intent
        String comingFromWonLost = "NO";
        final Bundle intentValue = getIntent().getExtras();
        // A "FromWonLost" extra marks an edit of an already won deal: the button reads Update and
        // the confetti is skipped.
        if (intentValue != null && intentValue.containsKey("FromWonLost")) {
            System.out.println("From Won/Lost Screen");
            comingFromWonLost = "YES";
            submit.setText("Update");
        }

        if (comingFromWonLost.equalsIgnoreCase("NO")) {
            final KonfettiView viewKonfetti = findViewById(R.id.konfettiView);
            // post defers the burst until after layout, so getWidth returns the real width. The
            // emitter spans from 50 px left of the view to 100 px past its right edge, 50 px above
            // the top. It streams 150 particles a second for 5 seconds, and each particle lives 2
            // seconds and fades.
            viewKonfetti.post(() -> viewKonfetti.build().addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA, Color.RED, Color.WHITE).setDirection(0.0, 359.0)
                    .setSpeed(1f, 5f).setFadeOutEnabled(true)
                    .setTimeToLive(2000L).addShapes(Shape.Square.INSTANCE, Shape.Circle.INSTANCE)
                    .addSizes(new Size(12, 5f))
                    .setPosition(-50f, viewKonfetti.getWidth() + 100f, -50f, -50f)
                    .streamFor(150, 5000L));
        }
        
        // Nothing is sent unless validate passes. validate also copies the date fields into
        // closureDate and newDealDate, which the request then reads.
        submit.setOnClickListener(v -> {
            if (validate())
                updateFollowUpNotes();
        });
        
        currentDate = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The closure date defaults to today. Locale.US keeps the yyyy-MM-dd digits ASCII whatever
        // the device locale is.
        etClosureDate.setText(sdf.format(currentDate.getTime()));

    }
    
    /**
     * Checks the fields in order and stops at the first failure with a toast: a blank deal amount,
     * an empty closure date, and, only when repeatDeal equals "yes" ignoring case, an empty
     * new-deal date. The amount is only checked for blank text, not parsed as a number.
     */
    public boolean validate() {
        
        if (dealAmount.getText().toString().trim().length() == 0) {
            Utils.showToast(this, "Please enter the deal amount.");
            return false;
        }
        
    
        closureDate = ((EditText) findViewById(R.id.et_closure_date)).getText().toString();
    
        if (closureDate.isEmpty()) {
            Toast.makeText(this, getString(R.string.select_valid_date), Toast.LENGTH_SHORT).show();
            return false;
        }
    
        // Read even when no repeat deal is expected, so whatever the field holds is what gets
        // sent.
        newDealDate = ((EditText) findViewById(R.id.et_new_date)).getText().toString();
    
        // With repeatDeal "No", an empty new-deal date passes and goes out as an empty string.
        if (repeatDeal.equalsIgnoreCase("yes") && newDealDate.isEmpty()) {
            Toast.makeText(this, getString(R.string.select_valid_date), Toast.LENGTH_SHORT).show();
            return false;
        }
        
        
        
        return true;
    }
    
    /**
     * Builds the request from the default parameters plus the form. Status is fixed to WON, and
     * the follow-up and loss fields are sent empty. Deal amount, repeat flag and both dates come
     * from the form. userInfo must hold a "customerID" key; a missing key throws JSONException,
     * which is handled below with an error toast.
     */
    public void updateFollowUpNotes() {
        try {
            
            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
            nameValuePairs.add(new BasicNameValuePair("customerID", userInfo.get("customerID").toString()));
            nameValuePairs.add(new BasicNameValuePair("notes", notes.getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("Status", "WON"));
            nameValuePairs.add(new BasicNameValuePair("subStatusOfDeal", ""));
            nameValuePairs.add(new BasicNameValuePair("followUpDate", ""));
            nameValuePairs.add(new BasicNameValuePair("followUpTime", ""));
            nameValuePairs.add(new BasicNameValuePair("reasonForLosing", ""));
            nameValuePairs.add(new BasicNameValuePair("followUpPerson", ""));
            nameValuePairs.add(new BasicNameValuePair("dealAmount", dealAmount.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("repeatDealExpectedFlag", repeatDeal));
            nameValuePairs.add(new BasicNameValuePair("createNewDealOnFutureDate", newDealDate));
            nameValuePairs.add(new BasicNameValuePair("dateOfClosure", closureDate));
            
            // Without a connection the method returns without sending and without any message.
            if (Utils.isInternetConnected(WonActivity.this)) {
                new ApiSender(WonActivity.this, (context, activity, response) -> {
                    try {
                        JSONObject jObject = new JSONObject(response);
                        // statusCode is parsed as an integer, and 1 means success. Any other code
                        // shows the server's statusMessage and keeps the screen open.
                        if (Integer.parseInt(jObject.getString("statusCode")) == 1) {
                            Utils.showToast(context, "Successfully updated");
                            // Setting RESULT_OK before finish lets the calling screen know the
                            // deal was updated.
                            Intent intent = new Intent();
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            Utils.showToast(context, jObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        // Reached when the response is not valid JSON or lacks statusCode or
                        // statusMessage.
                        Utils.showToast(this, getString(R.string.error));
                        Log.d("JSONException", "updateFollowUpNotes: " + e.getMessage());
                        e.printStackTrace();
                    }
                }, nameValuePairs).execute(Config.UpdateFollowUp, "GET");
            }
        } catch (JSONException e) {
            Utils.showToast(this, getString(R.string.error));
            Log.d("JSONException", "updateFollowUpNotes: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * userInfo stays null when the extra is absent or its JSON does not parse; only a stack trace
     * is printed.
     */
    public void checkForCustomerInfo() {
        try {
            final Bundle intentValue = getIntent().getExtras();
            if (intentValue != null && intentValue.containsKey("customerInfo")) {
                System.out.println("Allow to edit the customer data");
                String cusinfo = intentValue.getString("customerInfo");
                System.out.println("Customer INfo : " + cusinfo);
                userInfo = new JSONObject(cusinfo);
            } else {
                System.out.println("For new customer data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Parses the same extra again, separately from checkForCustomerInfo. It prefills the amount
     * from "dealSize" and shows the customer's name in bold through Html.fromHtml.
     */
    public void loadData() {
        final Bundle intentValue = getIntent().getExtras();
        if (intentValue != null && intentValue.containsKey("customerInfo")) {
            String cusinfo = intentValue.getString("customerInfo");
            if (cusinfo != null) {
                System.out.println("Customer INfo : " + cusinfo);
                try {
                    JSONObject jsonObject = new JSONObject(cusinfo);
                    // The leading "" forces a string concatenation. A missing "dealSize" key
                    // throws and skips the note and details texts as well.
                    dealAmount.setText("" + jsonObject.getString("dealSize"));
                    noteText.setText(Html.fromHtml("Note * : You can find all your successful deals on Won/Lost/Deleted screen"));
                    String textString = "You are changing Deal Status to WON for <b>" + jsonObject.getString("customerName") + "</b>";
                    detailstext.setText(Html.fromHtml(textString));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    @Override
    public void onClick(View view) {
        // The closure date picker caps selection at now, so no future date can be chosen. The
        // new-deal picker floors it at now, so no past date can be chosen.
        switch (view.getId()) {
            case R.id.et_closure_date:
                setCallBack(etClosureDate, false, true);
                break;
            case R.id.et_new_date:
                setCallBack(etNewDealDate, true, false);
                break;
        }
    }
    
    private void setCallBack(final EditText editText, boolean setMinDate, boolean setMaxDate) {
        // monthOfYear is zero-based, like Calendar.MONTH, so it is stored as is. MM then prints it
        // one-based, so 0 becomes "01".
        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            currentDate.set(Calendar.YEAR, year);
            currentDate.set(Calendar.MONTH, monthOfYear);
            currentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            editText.setText(sdf.format(currentDate.getTime()));
            
        };
        try {
            DatePickerDialog datePickerDialog = new DatePickerDialog(WonActivity.this, date, currentDate.get(Calendar.YEAR),
                    currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
            if (setMinDate) {
                // The floor sits one second before the current time, making today the earliest
                // selectable day.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            }
            if (setMaxDate) {
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            }
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Checks whether the active network is connected
     **/
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen as the current one in the shared "MELDERIX" preferences each time
        // it becomes visible.
        getSharedPreferences("MELDERIX", MODE_PRIVATE).edit().putString("screenName", "Won").apply();
    }
    
    /**
     * Sets the flag sent as repeatDealExpectedFlag. validate reads it to decide whether a new-deal
     * date is required. Ids other than the two radio buttons leave it unchanged.
     */
    public void onRadioButtonClicked(View view) {
        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.rb_repeat_deal_yes:
                repeatDeal = "Yes";
                break;
            case R.id.rb_repeat_deal_no:
                repeatDeal = "No";
                break;
            default:
                break;
            
        }
    }
    
}
