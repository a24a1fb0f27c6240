/*
 * Collects the details for marking a customer's deal as lost and sends them to the follow-up
 * endpoint. The details are the deal amount, a reason picked from a server-loaded list, notes, a
 * closure date and an optional future deal date. onCreate reads the customerInfo extra twice:
 * checkForCustomerInfo parses it into userInfo for the request, and loadData fills the amount and
 * heading texts from it. On submit, validate copies both date fields into closureDate and
 * reminderDate, then updateFollowUpNotes sends them and finishes with RESULT_OK on success. Both
 * date pickers share currentDate, so each picker opens on the date last picked in either one.
 */
package co.melderix.ui.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LostActivity extends AppCompatActivity implements View.OnClickListener {
    EditText dealAmount, notes, reason_for_losing;
    Button submit;
    ArrayList<String> reasonList;
    TextView noteText, detailstext;
    /**
     * Holds "Yes" or "No", set by the radio buttons. It is sent as repeatDealExpectedFlag, and
     * when it is "Yes" validate() also requires the new-deal date.
     */
    private String repeatDeal = "No";
    private EditText etClosureDate, etNewDealDate;
    /**
     * Static, so they are shared by every instance of the activity. validate() writes them from
     * the two date fields and updateFollowUpNotes() reads them, so a send uses the values from the
     * last validation.
     */
    private static String closureDate, reminderDate;
    /**
     * A single Calendar, set to now in onCreate. Every date pick overwrites its fields, and each
     * picker dialog is opened at its current value.
     */
    Calendar currentDate;
    /**
     * Parsed customerInfo extra. It stays null when the extra is absent or is not valid JSON, and
     * updateFollowUpNotes() then refuses to send.
     */
    private JSONObject userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reasonList = new ArrayList<>();
        setContentView(R.layout.activity_lost);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dealAmount = (EditText) findViewById(R.id.deal_amount_new);
        notes = (EditText) findViewById(R.id.notes_new);
        reason_for_losing = (EditText) findViewById(R.id.reason_for_losing);
        detailstext = (TextView) findViewById(R.id.textView_details1);
        noteText = (TextView) findViewById(R.id.noteText);
        etClosureDate = (EditText) findViewById(R.id.et_closure_date);
        etClosureDate.setOnClickListener(this);
        etNewDealDate = (EditText) findViewById(R.id.et_new_date);
        etNewDealDate.setOnClickListener(this);
        submit = (Button) findViewById(R.id.done);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LostActivity.this.finish();

            }
        });

        reason_for_losing.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               buildReasonSpinner();
           }
       });

        checkForCustomerInfo();
        loadData();
        // Starts an asynchronous request, so reasonList is empty until the response arrives; a
        // reason tap before then shows an empty choice list.
        loadReasons();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    updateFollowUpNotes();
                }
            }
        });
        currentDate = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Pre-fills the closure date with today as yyyy-MM-dd, the same format the picker writes,
        // so validate() passes without a pick.
        etClosureDate.setText(df.format(currentDate.getTime()));

    }

    /**
     * Checks in order: amount, reason, closure date, and then the new-deal date only when
     * repeatDeal is "Yes" (any case). It returns on the first failure after showing one message.
     * It also stores the date texts in closureDate and reminderDate as a side effect.
     */
    public boolean validate() {
        if (dealAmount.getText().toString().trim().length() == 0) {
            Utils.showToast(this, "Please give deal amount.");
            return false;
        } else if (reason_for_losing.getText().toString().trim().length() == 0) {
            Utils.showToast(this, "Please choose a reason");
            return false;
        } else {
            // Looks up the same view that etClosureDate already holds.
            EditText editText = (EditText) findViewById(R.id.et_closure_date);
            closureDate = editText.getText().toString();
            if (closureDate.isEmpty()) {
                Toast.makeText(this, getString(R.string.select_valid_date), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                EditText dealDate = (EditText) findViewById(R.id.et_new_date);
                reminderDate = dealDate.getText().toString();
                // With repeatDeal "No", an empty new-deal date is accepted and reminderDate is
                // sent as an empty string.
                if (repeatDeal.equalsIgnoreCase("yes")) {
                    if (reminderDate.isEmpty()) {
                        Toast.makeText(this, getString(R.string.select_valid_date), Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        return true;
                    }

                } else {
                    return true;
                }

            }
        }


    }

    /**
     * Without a connection it only shows the no-network dialog. A slow connection shows a warning
     * but still sends the request.
     */
    public void loadReasons() {
        if (Utils.isInternetConnected(this)) {
            if(!ConnectivityUtil.isConnectedFast(this)){
                Utils.showCookieBar(this,"Error","Weak Internet","Sorry, Poor Internet connection!! Try to find a stronger signal");
            }
            List<NameValuePair> postParams = Utils.getDefaultParams();
            ApiSender apiSender = new ApiSender(this, new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // statusCode arrives as a string and must parse to 1; any other value
                        // shows statusMessage and leaves the list unchanged.
                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                            jsonObject = jsonObject.getJSONObject("reasonForLosing");
                            // Only the values of the reasonForLosing object are kept, in key
                            // iteration order; the keys are dropped. Each call appends, so a
                            // second successful call would list every reason twice.
                            Iterator<String> iter = jsonObject.keys();

                            while (iter.hasNext()) {
                                String key = iter.next();
                                try {
                                    Object value = jsonObject.get(key);
                                    reasonList.add(value.toString());
                                } catch (JSONException e) {
                                }
                            }


                        } else {
                            Utils.showToast(context, jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
            }, postParams);
            apiSender.execute(Config.ReasonForLosing, "GET");
        } else {
            // display error
            {
                Utils.showNonetworkDialog(this);
            }
        }
    }

    public void buildReasonSpinner() {
        // Takes a snapshot of reasonList at tap time and passes reason_for_losing as the field for
        // the choice.
        Utils.buildSpinnerWithDialog(this, reasonList.toArray(new String[0]), "Choose the reason", reason_for_losing);

    }

    /**
     * Sends the LOST status update. Requires validate() to have run first so closureDate and
     * reminderDate are current; reminderDate is sent even when repeatDeal is "No". userInfo is
     * null when the activity was opened without customerInfo; then nothing is sent and a toast is
     * shown.
     */
    public void updateFollowUpNotes() {
        // Guard for an activity opened without usable customerInfo.
        if (userInfo == null) {
            Utils.showToast(this, "Customer details are missing.");
            return;
        }
        try {
            List<NameValuePair> postParams = Utils.getDefaultParams();
            // If userInfo has no customerID, get throws a JSONException, the catch below prints
            // it, and nothing is sent.
            postParams.add(new BasicNameValuePair("customerID", userInfo.get("customerID").toString()));
            postParams.add(new BasicNameValuePair("notes", notes.getText().toString().trim()));
            postParams.add(new BasicNameValuePair("Status", "LOST"));
            // The follow-up fields are sent as empty strings with the LOST status.
            postParams.add(new BasicNameValuePair("subStatusOfDeal", ""));
            postParams.add(new BasicNameValuePair("followUpDate", ""));
            postParams.add(new BasicNameValuePair("followUpTime", ""));
            postParams.add(new BasicNameValuePair("reasonForLosing", reason_for_losing.getText().toString().trim()));
            postParams.add(new BasicNameValuePair("followUpPerson", ""));
            // Sent untrimmed, although validate() only checked that the trimmed text is non-empty.
            postParams.add(new BasicNameValuePair("dealAmount", dealAmount.getText().toString()));
            postParams.add(new BasicNameValuePair("repeatDealExpectedFlag", repeatDeal));
            postParams.add(new BasicNameValuePair("createNewDealOnFutureDate", reminderDate));
            postParams.add(new BasicNameValuePair("dateOfClosure", closureDate));
            postParams.add(new BasicNameValuePair("dateOfClosure", closureDate));
            if (Utils.isInternetConnected(this)) {
                if(!ConnectivityUtil.isConnectedFast(this)){
                    Utils.showCookieBar(this,"Error","Weak Internet","Sorry, Poor Internet connection!! Try to find a stronger signal");
                }
                ApiSender apiSender = new ApiSender(this, new ApiCallback() {
                    @Override
                    public void responseCallback(Context context, Activity activity, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // On statusCode 1 it returns RESULT_OK with an empty Intent and
                            // closes. On any other code it shows statusMessage and stays open, so
                            // the user can resubmit.
                            if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                                Utils.showToast(context, "Successfully updated");
                                Intent data = new Intent();
                                setResult(RESULT_OK, data);
                                LostActivity.this.finish();

                            } else {
                                Utils.showToast(context, jsonObject.getString("statusMessage"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, postParams);
                apiSender.execute(Config.UpdateFollowUp, "GET");
            } else {
                //display error
                {
                    Utils.showNonetworkDialog(this);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the extra holds malformed JSON, the exception is printed and userInfo stays null, which
     * later blocks submission.
     */
    public void checkForCustomerInfo() {
        try {
            Bundle b = getIntent().getExtras();
            if (b != null && b.containsKey("customerInfo")) {
                // it is for editing customer info

                System.out.println("Allow to edit the customer data");
                String customerInfo = b.getString("customerInfo");
                System.out.println("Customer INfo : " + customerInfo);
                userInfo = new JSONObject(customerInfo);
            } else {
                // it is for new customer info
                System.out.println("For new customer data");


            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }




    /**
     * Parses the extra again, independently of userInfo. dealSize is read first; if it is missing,
     * the exception skips both heading texts as well.
     */
    public void loadData() {
        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey("customerInfo")) {
            // it is for editing customer info
            String customerInfo = b.getString("customerInfo");
            if (customerInfo != null) {
                System.out.println("Customer INfo : " + customerInfo);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(customerInfo);
                    dealAmount.setText("" + jsonObject.getString("dealSize"));

                    // Html.fromHtml renders the customer name in bold inside the note and heading.
                    String noteHtml = "Note * : After Submiting you can find details of <b>" + jsonObject.getString("customerName") + "</b> on DEALS LOST page.";
                    noteText.setText(Html.fromHtml(noteHtml));

                    String text = "You are changing Deal Status to LOST for <b>" + jsonObject.getString("customerName") + "</b>";
                    detailstext.setText(Html.fromHtml(text));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Clicks from any other view leave repeatDeal unchanged.
     */
    public void onRadioButtonClicked(View view) {
        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.rb_repeat_deal_no:
                repeatDeal = "No";
                break;
            case R.id.rb_repeat_deal_yes:
                repeatDeal = "Yes";
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_closure_date:
                // Closure date: capped at today, with no lower bound.
                setCallBack(etClosureDate, false, true);
                break;
            case R.id.et_new_date:
                // New-deal date: from today onward, with no upper bound.
                setCallBack(etNewDealDate, true, false);
                break;
        }
    }

    /**
     * Opens a date picker at currentDate. The chosen day is written into both currentDate and
     * editText as yyyy-MM-dd.
     */
    private void setCallBack(final EditText editText, final boolean isMinDateReq, final boolean isMaxDateReq) {
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Changing the shared Calendar here is what makes the next picker open on this
                // date.
                currentDate.set(Calendar.YEAR, year);
                currentDate.set(Calendar.MONTH, monthOfYear);
                currentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                editText.setText(df.format(currentDate.getTime()));

            }

        };
        try {
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, date, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
                    currentDate.get(Calendar.DAY_OF_MONTH));
            if (isMinDateReq)
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            if (isMaxDateReq)
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
