/*
 * Screen for choosing a person, a date range and optional times, then fetching that person's
 * recorded locations from the server and opening either a map screen or an address list. On
 * creation it wires the date and time pickers and starts an asynchronous request that fills two
 * parallel lists of person names and keys. Choosing a person needs that list to have arrived.
 * Either view button validates the form and sends a request with the chosen key, dates and times.
 * A successful response is split into parallel lists of latitude, longitude, time,
 * reverse-geocoded address and date, which go as extras to the next screen. Both date pickers
 * share one Calendar.
 */
package co.melderix.ui.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GpsMapView extends AppCompatActivity {
/**
 * Parallel lists rebuilt on each successful location response, where index i in every list belongs
 * to the same record. They are sent as string array-list extras, so they must hold only strings.
 */
ArrayList lati,longi,time,datez, address;
EditText selectuser;
/**
 * Shared by both date pickers, so each dialog opens on whichever date was picked last in either
 * one, and both callbacks overwrite it.
 */
Calendar currentDate;
TextView fromDate,todate,fromTime,toTime;
/**
 * Names and server keys stored at matching indexes. Both stay null until the first person-list
 * response with status 1.
 */
ArrayList<String> personsNameArray,personsKeyArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_map_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
       fromDate = (TextView)findViewById(R.id.fromDate);
        todate = (TextView)findViewById(R.id.todate);
        fromTime = (TextView)findViewById(R.id.fromTime);
        toTime = (TextView)findViewById(R.id.toTime);
        selectuser= (EditText)findViewById(R.id.selectuser);

        // The request finishes later through its callback, so a tap on the person field can come
        // before the lists exist.
        loadAllThree();
        // Set before any dialog can open, because the date dialogs are only built inside click
        // handlers.
        currentDate = Calendar.getInstance();

        findViewById(R.id.viewmap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a form with a person and a from-date sends a request; the string passed in
                // picks the screen that opens afterwards.
                if (validate()) {
                getLatLong("MAP");
                }
            }
        });
        findViewById(R.id. viewmap_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same request as the map button; any mode other than "MAP", here "ADDRESS", opens
                // the address-list screen.
                if (validate()) {
                    getLatLong("ADDRESS");
                }
            }
        });

        selectuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildFollowUpPersons();
            }
        });
        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog dd = new DatePickerDialog(GpsMapView.this, followupDateCallback, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));

                // Sets the maximum date to now plus one second on HONEYCOMB and later, so today
                // can be picked but no future day can.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    dd.getDatePicker().setMaxDate(System.currentTimeMillis() + 1000);
                }
                dd.show();
            }
        });
        todate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog dd = new DatePickerDialog(GpsMapView.this, followupDateCallbackTodate, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Sets the minimum date to now minus one second, so this picker allows only
                    // today or later days.
                    dd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                }
                dd.show();
            }

        });
        fromTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at the current time, and the final false argument puts it in
                // 12-hour mode.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(GpsMapView.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        String a = "AM";
                        String hour = "";
                        String min = "";

                        // Converts the 24-hour value to 12-hour text: 13:05 gives "01:05 PM" and
                        // 12:30 gives "12:30 PM", but hour 0 takes the else branch, so 0:07 gives
                        // "00:07 AM".
                        if (selectedHour >= 12) {
                            a = "PM";

                            int tmp_hour = 12;
                            if (selectedHour != 12) {
                                tmp_hour = selectedHour - 12;
                            }
                            hour = tmp_hour < 10 ? "0" + tmp_hour : tmp_hour + "";
                        } else {
                            hour = selectedHour < 10 ? "0" + selectedHour : selectedHour + "";
                        }

                        min = selectedMinute < 10 ? "0" + selectedMinute : selectedMinute + "";
                        // Text is stored in "hh:mm a" form with a space before the marker;
                        // getLatLong removes that space before sending.
                        fromTime.setText(hour + ":" + min + " " + a);
                    }
                }, hour, minute, false);
                mTimePicker.show();
            }
        });
        toTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(GpsMapView.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        String a = "AM";
                        String hour = "";
                        String min = "";

                        // Same 12-hour conversion as the from-time handler, e.g. 23:45 gives
                        // "11:45 PM".
                        if (selectedHour >= 12) {
                            a = "PM";

                            int tmp_hour = 12;
                            if (selectedHour != 12) {
                                tmp_hour = selectedHour - 12;
                            }
                            hour = tmp_hour < 10 ? "0" + tmp_hour : tmp_hour + "";
                        } else {
                            hour = selectedHour < 10 ? "0" + selectedHour : selectedHour + "";
                        }

                        min = selectedMinute < 10 ? "0" + selectedMinute : selectedMinute + "";
                        toTime.setText(hour + ":" + min + " " + a);
                    }
                }, hour, minute, false);
                mTimePicker.show();
            }
        });

    }
    /**
     * Parses 12-hour text such as "01:05 PM" with the pattern "hh:mm a" and reformats it as
     * "13:05". Text that does not parse returns an empty string after the stack trace is printed.
     * Both formats use the default locale, so the AM/PM marker must match that locale.
     */
    public String return24hrs(String mtime){
        String arrival_final = "";
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat Date12Format = new SimpleDateFormat("hh:mm a");

        try {
            Date date = Date12Format.parse(mtime);
            String reqtime = sdf.format(date).toString();
            arrival_final = reqtime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return arrival_final;
    }
    DatePickerDialog.OnDateSetListener followupDateCallback = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker arg0, int year, int month, int day) {
            // Picker months are zero-based, and so is Calendar.MONTH, so the value is stored
            // unchanged.
            currentDate.set(Calendar.YEAR, year);
            currentDate.set(Calendar.MONTH, month);
            currentDate.set(Calendar.DAY_OF_MONTH, day);
            SimpleDateFormat sdf;
            // Locale.US keeps the yyyy-MM-dd text in ASCII digits, whatever the device locale.
            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            fromDate.setText(sdf.format(currentDate.getTime()));
        }
    };DatePickerDialog.OnDateSetListener followupDateCallbackTodate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker arg0, int year, int month, int day) {
            // Writes into the same Calendar as the from-date callback, so the next from-date
            // dialog starts on this to-date.
            currentDate.set(Calendar.YEAR, year);
            currentDate.set(Calendar.MONTH, month);
            currentDate.set(Calendar.DAY_OF_MONTH, day);
            SimpleDateFormat sdf;
            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            todate.setText(sdf.format(currentDate.getTime()));
        }
    };
    /**
     * Pads single-digit numbers to two characters: 7 gives "07", while 12 gives "12".
     */
    public String convertDate(int number){
        if (number < 10){
            return "0" + String.valueOf(number);
        }
        return String.valueOf(number);
    }
    /**
     * Checks only the person field and the from-date, since the to-date and both times may stay
     * blank. Each check shows a toast and returns false on the first blank field.
     */
    public boolean validate(){

        boolean isValid = false;
        if (selectuser.getText().toString().trim().length() == 0) {
            Utils.showToast(this, "Please choose Person");
            return isValid;
        }


        if (fromDate.getText().toString().trim().length() == 0) {
            Utils.showToast(this, "Please choose the date");
            return isValid;
        }

        isValid = true;
        return isValid;
    }
    public void loadAllThree() {


        // With no connection, no request is sent and no message is shown, so the person lists stay
        // null.
        if (Utils.isInternetConnected(this)) {
            List<NameValuePair> default_params = Utils.getDefaultParams();

            // Sends a GET to Config.GetAllThree with only the default parameters; the callback
            // below handles the result.
            new ApiSender(this, new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String result) {

                    try {
                        JSONObject response = new JSONObject(result);
                        // statusCode comes as a string and is parsed; a non-numeric value raises
                        // NumberFormatException, which the JSONException handler does not catch.
                        int status_code = Integer.parseInt(response.getString("statusCode"));


                        if (status_code == 1) {
                            // The lists are replaced only on status 1, so any other status keeps
                            // the earlier lists, or null.
                            personsNameArray = new ArrayList<String>();
                            personsKeyArray = new ArrayList<String>();


                            // getJSONArray throws JSONException for a missing key rather than
                            // returning null, so a missing array jumps to the catch and leaves
                            // both new lists empty.
                            if (response.getJSONArray("followupPersons") != null) {
                                JSONArray data = response.getJSONArray("followupPersons");

                               Log.e("restored", getSharedPreferences("MeldeRix", Context.MODE_PRIVATE).getString("username", null));
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject row = data.getJSONObject(i);
                                    // Name and key are added in the same pass, which keeps their
                                    // indexes aligned for getSelectedPersonKey.
                                    personsNameArray.add(row.getString("userDisplayName"));
                                    personsKeyArray.add(row.getString("followUpPerson"));
                                }
                            }

                        } else if(status_code == 2){

                            // Status 2 and every other non-1 status show the server's
                            // statusMessage in the same way.
                            Utils.showToast(context, response.getString("statusMessage"));
                        }else
                            Utils.showToast(context, response.getString("statusMessage"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, default_params).execute(Config.GetAllThree, "GET");
        }
    }
    public void buildFollowUpPersons() {
        // The person list arrives asynchronously and may not be loaded yet
        if (personsNameArray == null) {
            return;
        }
        // Copies the names into a plain array, the form Utils.buildSpinnerWithDialog takes along
        // with the field it is tied to.
        String[] names = new String[personsNameArray.size()];
        names = personsNameArray.toArray(names);

        Utils.buildSpinnerWithDialog(this, names, "Choose Person", selectuser);
    }
    /**
     * Returns the key whose name equals the field text, trimmed and ignoring case. The first match
     * wins, so with duplicate names the first key is used. With no match, or before the lists
     * load, it returns an empty string.
     */
    public String getSelectedPersonKey() {
        String key = "";
        for (int i=0; personsNameArray != null && i<personsNameArray.size(); i++) {

            System.out.println(personsNameArray.get(i).trim() + " == " + selectuser.getText().toString().trim() + " status : " + personsNameArray.get(i).toString().trim().equalsIgnoreCase(selectuser.getText().toString().trim()));
            if (personsNameArray.get(i).trim().equalsIgnoreCase(selectuser.getText().toString().trim())) {
                System.out.println("MATCHED : " + personsNameArray.get(i) + " == " + selectuser.getText().toString().trim());
                key = personsKeyArray.get(i);
                break;
            }

        }
        Log.e("DevUser2",key);
        return key;
    }
    public void getLatLong(final String button) {

        if (Utils.isInternetConnected(this)) {

            List<NameValuePair> default_params = Utils.getDefaultParams();
            // The key may be an empty string when the typed text matches no loaded name.
            default_params.add(new BasicNameValuePair("selectedUser", getSelectedPersonKey()));
            default_params.add(new BasicNameValuePair("fromDate", fromDate.getText().toString().trim()));
            // A blank to-date falls back to the from-date, so filling only the from-date asks for
            // that single day.
            default_params.add(new BasicNameValuePair("toDate", todate.getText().toString().trim().length() == 0 ? fromDate.getText().toString().trim() : todate.getText().toString().trim()));
            Log.e("FromTime",fromTime.getText().toString().trim()+ "AAA");
            Log.e("ToTime", toTime.getText().toString().trim()+ "AAA");
            // Spaces are removed from the times, so "01:05 PM" goes out as "01:05PM"; blank times
            // go out as empty strings.
            default_params.add(new BasicNameValuePair("fromTime", fromTime.getText().toString().trim().replace(" ","") ));
            default_params.add(new BasicNameValuePair("toTime", toTime.getText().toString().trim().replace(" ","")));


            new ApiSender(this, new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String result) {
                    try {
                        JSONObject response = new JSONObject(result);
                        // Read before the status, so a response without userSelected throws
                        // JSONException even when it is an error, and no status message is shown.
                        String user = response.getString("userSelected");

                       int status_code = Integer.parseInt(response.getString("statusCode"));


                        if (status_code == 1) {
                            // Fresh lists on each successful response, so results from an earlier
                            // search do not carry over.
                            lati=new ArrayList<String>();
                            longi=new ArrayList<String>();
                            time=new ArrayList<String>();
                            datez = new ArrayList<>();
                            address = new ArrayList<>();

                            JSONArray data = response.getJSONArray("locationInfo");
                            for(int i = 0; i < data.length(); i++){
                                JSONObject row = data.getJSONObject(i);
                                lati.add(row.optString("latitude"));
                                longi.add(row.optString("longitude"));
                                time.add(row.optString("dislayDeviceTime"));
                             // Each row causes one Geocoder lookup inside this callback. An empty
                             // or missing latitude or longitude makes parseDouble throw
                             // NumberFormatException, which this catch does not handle.
                             address.add(getCompleteAddressString(Double.parseDouble(row.optString("latitude")),Double.parseDouble(row.optString("longitude"))));
                                datez.add(row.optString("displayDate"));

                            }
                            // An empty array shows a toast instead of opening an empty screen.
                            if(data.length() == 0 ) {
                                Toast.makeText(GpsMapView.this, "No Location Details Available", Toast.LENGTH_LONG).show();
                            } else {
                                Intent intent = null;
                                // The mode string is compared ignoring case; anything that is not
                                // "MAP" goes to the address screen.
                                if(button.equalsIgnoreCase("MAP"))
                                    intent = new Intent(GpsMapView.this, MapLocation.class);
                                else
                                    intent = new Intent(GpsMapView.this, UserLocationAddress.class);
                                // The extra keys "userSelected", "lati", "longi", "time",
                                // "address" and "date" must match what the receiving screens read.
                                intent.putExtra("userSelected", user);
                                Log.e("userSelected", user+ "userSelected");
                                intent.putStringArrayListExtra("lati",lati);
                                intent.putStringArrayListExtra("longi",longi);
                                intent.putStringArrayListExtra("time",time);
                                intent.putStringArrayListExtra("address", address);
                                intent.putStringArrayListExtra("date", datez);
                                startActivity(intent);
                            }
                        } else {
                            Utils.showToast(context, response.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            },  default_params).execute(Config.getLatLong, "GET");


        }
    }
    /**
     * Reverse-geocodes one point and returns the first result's address lines, each followed by a
     * newline, so lines "A" and "B" give "A\nB\n". Any exception, including an empty result list
     * failing on get(0), returns an empty string. A null result also returns an empty string.
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                // getMaxAddressLineIndex is inclusive and is -1 when the address has no lines, so
                // the loop then appends nothing.
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  strAdd;

    }
}
