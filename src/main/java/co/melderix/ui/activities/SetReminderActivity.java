package co.melderix.ui.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import co.melderix.R;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.Utils;

/**
 * Sets a reminder (date, time and notes) on a won or lost deal; the caller passes "customerID"
 * and "screenName".
 */
public class SetReminderActivity extends AppCompatActivity {

    private EditText date, time, notes;
    private final Calendar reminder = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_reminder);
        setTitle("Set Reminder");
        date = findViewById(R.id.reminder_date);
        time = findViewById(R.id.reminder_time);
        notes = findViewById(R.id.reminder_notes);

        date.setOnClickListener(v -> {
            DatePickerDialog picker = new DatePickerDialog(this, (view, year, month, day) -> {
                reminder.set(year, month, day);
                date.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(reminder.getTime()));
            }, reminder.get(Calendar.YEAR), reminder.get(Calendar.MONTH), reminder.get(Calendar.DAY_OF_MONTH));
            picker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            picker.show();
        });
        time.setOnClickListener(v -> new TimePickerDialog(this, (view, hour, minute) -> {
            reminder.set(Calendar.HOUR_OF_DAY, hour);
            reminder.set(Calendar.MINUTE, minute);
            time.setText(new SimpleDateFormat("hh:mm a", Locale.US).format(reminder.getTime()));
        }, reminder.get(Calendar.HOUR_OF_DAY), reminder.get(Calendar.MINUTE), false).show());
        findViewById(R.id.btn_set_reminder).setOnClickListener(v -> setReminder());
    }

    private void setReminder() {
        if (date.getText().length() == 0 || time.getText().length() == 0) {
            Utils.showToast(this, "Please choose the date and time");
            return;
        }
        if (!Utils.isInternetConnected(this)) {
            Utils.showNonetworkDialog(this);
            return;
        }
        List<NameValuePair> params = Utils.getDefaultParams();
        params.add(new BasicNameValuePair("customerID", getIntent().getStringExtra("customerID")));
        params.add(new BasicNameValuePair("screenName", getIntent().getStringExtra("screenName")));
        params.add(new BasicNameValuePair("followUpDate", date.getText().toString()));
        params.add(new BasicNameValuePair("followUpTime", time.getText().toString()));
        params.add(new BasicNameValuePair("notes", notes.getText().toString().trim()));
        new ApiSender(this, (context, activity, response) -> {
            JSONObject jsonObject = new JSONObject(response);
            if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                Utils.showToast(context, "Reminder set successfully");
                finish();
            } else {
                Utils.showToast(context, jsonObject.getString("statusMessage"));
            }
        }, params).execute(Config.SetReminderForDeal, "GET");
    }
}
