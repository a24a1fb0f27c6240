/*
 * Runs an attendance screen that lists the user's past attendance, lets them start and end the
 * work day, and turns periodic location capture on and off. onCreateView calls initializeAll,
 * which binds the views, creates the Timer, wires the switch and buttons, and then calls
 * showPreviousAttendance; that request's callback fills the history rows and chooses which
 * controls to show from today's login and logout flags, starting the per-second counter while the
 * day is open. The start and end requests optionally carry coordinates and, on success, fetch the
 * attendance again so the layout matches the server. Location capture is driven by the switch, the
 * session key "trackme" and a 20-minute WorkManager job whose tag and unique name both come from
 * TAG. The permission dialogs and the switch listener call one another, and most paths end by
 * enqueueing or cancelling that job.
 */
package co.melderix.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import co.melderix.R;
import co.melderix.location.GetCurrentLocation;
import co.melderix.location.GpsTracker;
import co.melderix.location.LocationWorker;
import co.melderix.models.AttendanceModel;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.MainActivity;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import es.dmoral.toasty.Toasty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both day buttons share the single onClick below, which tells them apart by view id.
 */
public class AttendanceStartEnd extends Fragment implements View.OnClickListener {

    TableLayout tableView;
    TextView timertext;
    LinearLayout linearLayout, table_heading, linearlayout_start, linearlayout_end, linearlayout_timer;
    public Button btn_start, btn_end;
    public TextView tv_start, tv_end;
    TextView noDataFound = null;
    /**
     * Replaced with a new list on every fetch, so rows from an earlier response are never appended
     * twice; buildCards reads it.
     */
    ArrayList<AttendanceModel> AttendanceList;
    SessionManager session;
    /**
     * The login and logout strings hold today's times exactly as the server sends them, which
     * showPreviousAttendance parses as "hh:mm a". calledFrom comes from the fragment arguments.
     */
    String todaysLogintTime, todaysLogoutTime, todaysTotalTime, todaysTotalElapsedTime, calledFrom, currentTimeString;
    /**
     * These flags are only assigned when a fetch returns statusCode 1. After a failed or malformed
     * response they keep their earlier values, and the layout choice still runs on those.
     */
    Boolean alreadyLoggedIn = false, alreadyLoggoedOut = false;
    /**
     * Seconds shown by the counter. It is seeded with the seconds since today's login, then each
     * timer tick adds one on the UI thread.
     */
    Double time = 0.0;
    /**
     * A single Timer is created per view. Each call to startTimer() schedules a further task on
     * it. Tasks stop only when the day has ended or the view is destroyed. If showPreviousAttendance() runs more than once
     * while the day is open, the counter advances several times per second.
     */
    Timer timer;
    /**
     * Holds only the most recently scheduled task. That task is the one cancelled when the day is
     * shown as finished.
     */
    TimerTask timerTask;
    View view;
    /**
     * Request code passed to the fragment's requestPermissions call for fine location.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 4124;
    private static final int LOCATION_PERMISSION_REQUEST_BACKGROUND = 4125;
    /**
     * Request code for the location-settings resolution dialog, matched in onActivityResult.
     */
    public static final int REQUEST_LOCATION = 199;
    Date todaysLoginDateFormat, todaysLogoutDateFormat;
    /**
     * Built lazily on the first enableLocationPermission call. Because the settings check sits
     * inside the same null test, it runs at most once per fragment instance.
     */
    private GoogleApiClient googleApiClient;
    /**
     * A new tracker is made for each start or end request, so coordinates are read fresh at click
     * time.
     */
    private GpsTracker gpsTracker;
    Switch trackLocation;
    TextView trackLocationTextView;
    TextView trackLocationDescription;
    /**
     * Used as the WorkManager tag and as the suffix of the unique work name. The enqueue and
     * cancel calls must build the same "PC_BACKGROUND_" + TAG name for cancellation to reach the
     * job.
     */
    private static final String TAG = "LocationUpdate";
    private GetCurrentLocation getCurrentLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must be inflated before initializeAll, which looks up every widget on it.
        view = inflater.inflate(R.layout.attendance_start_end, container, false);
        initializeAll();
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Attendance");
        // With no arguments the mode defaults to "qualified". Only an explicit "unqualified"
        // argument suppresses the task count here and the menu in onCreateOptionsMenu.
        if (getArguments() != null)
            calledFrom = getArguments().getString("calledFrom");
        else
            calledFrom = "qualified";
        if (!calledFrom.equalsIgnoreCase("unqualified"))
            ((MainActivity) (getActivity())).updateTaskCount();
        return view;
    }

    /**
     * Sets no arguments, so instances made here run in the "qualified" mode.
     */
    public static AttendanceStartEnd newInstance() {
        AttendanceStartEnd fragment = new AttendanceStartEnd();
        return fragment;
    }

    /**
     * Called once per view creation. It binds the widgets, creates a fresh Timer, registers the
     * listeners and finally starts the attendance fetch, which needs the widgets to be bound.
     */
    public void initializeAll() {
        tableView = view.findViewById(R.id.table_view);
        linearLayout = view.findViewById(R.id.attendancetracker);
        table_heading = view.findViewById(R.id.table_heading);
        noDataFound = view.findViewById(R.id.no_data_found);
        timertext = view.findViewById(R.id.timertext);
        linearlayout_start = view.findViewById(R.id.linearlayout_start);
        linearlayout_end = view.findViewById(R.id.linearlayout_end);
        linearlayout_timer = view.findViewById(R.id.linearlayout_timer);
        tv_start = view.findViewById(R.id.tv_attn_start);
        tv_end = view.findViewById(R.id.tv_attn_end);
        btn_start = view.findViewById(R.id.btn_attn_start);
        btn_end = view.findViewById(R.id.btn_attn_end);
        trackLocation = view.findViewById(R.id.switchTrackLocation);
        trackLocationTextView = view.findViewById(R.id.trackLocation);
        trackLocationDescription = view.findViewById(R.id.trackLocationDescription);

        // A new Timer is created here because onDestroyView cancels the previous one, and a
        // cancelled Timer cannot schedule again.
        timer = new Timer();

        // Fires on user taps and on every programmatic setChecked that changes the state, as in
        // onResume, the permission dialogs and onClick. Turning the switch off from code therefore
        // also stores "no" and cancels the job. Setting it to the state it already has does not
        // fire the listener.
        trackLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (trackLocation.isChecked()) {
                    System.out.println("*******TURNED ONNNNNN 11111");
                    // The settings check and the fine-location prompt run first. The branch below
                    // then tests only the background-location grant.
                    enableLocationPermission();
                    enableForegroundLocationPermission();

                    //Do this only if permission is granted
                    if (checkLocationPermission()) {
                        System.out.println("BACKGROUND LOCATION IS TURNED ON...");
                        startCapturingLocation();
                    } else {
                        System.out.println("*****BACKGROUND LOCATION IS TURNED OFF...111");
                        enableBackgroundLocationPermission();
                    }
                } else {
                    System.out.println("*******TURNED OFFFFFFFFF   11111111*****");
                    // Storing "no" is what keeps onResume from restarting capture.
                    // stopCapturingLocation then cancels any scheduled job.
                    SessionManager.storeInSession("trackme", "no");
                    trackLocationTextView.setText("OFF");
                    trackLocationDescription.setTextColor(getResources().getColor(R.color.indian_red));
                    trackLocationDescription.setText("OneDollarCRM is NOT capturing your location..");
                    stopCapturingLocation();
                }

            }
        });

        // Both buttons route to this fragment's onClick.
        btn_start.setOnClickListener(this);
        btn_end.setOnClickListener(this);
        // Runs last so that every view the response callback touches is already bound.
        showPreviousAttendance();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_attn_start:
                // The connection is checked before the dialog is shown, so an offline user never
                // sees the location question.
                if (Utils.isInternetConnected(getActivity())) {
                    System.out.println("***********START THE DAY CLICKED**********");
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(Config.AppName);
                    builder.setMessage("Would you like OneDollarCRM to automatically capture your location information too? Please allow OneDollarCRM to capture locations all the time");
                    // The start request is sent only once the user has answered, so it carries
                    // the switch state that results from that answer.
                    builder.setPositiveButton("Yes", (dialog, which) -> {
                        startCapturingLocation();
                        callStartTheDay();
                    });
                    // Answering "No" leaves the switch as it was. If tracking was already on, the
                    // start request still includes coordinates.
                    builder.setNegativeButton("No, Not needed!!", (dialog, which) -> {
                        callStartTheDay();
                    });
                    builder.show();
                } else {
                    Utils.showNonetworkDialog(getActivity());
                }
                break;
            case R.id.btn_attn_end:
                if (Utils.isInternetConnected(getActivity())) {
                    System.out.println("***********ENNDDDDD THE DAY CLICKED**********");
                    // The end request reads the switch before it is unchecked on the next line, so
                    // logout coordinates are sent when tracking was on. Swapping the two lines
                    // would always drop them.
                    callEndTheDay();
                    // Unchecking fires the switch listener, which stores "no" and cancels the job
                    // a second time.
                    trackLocation.setChecked(false);
                } else {
                    Utils.showNonetworkDialog(getActivity());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the default parameters and, when the switch is on and at least one location provider
     * is enabled, the login latitude and longitude as strings. On statusCode 1 it fetches the
     * attendance again, which moves the screen to the running counter. Any other status shows the
     * server's statusMessage.
     */
    public void callStartTheDay() {
        List<NameValuePair> nameValuePairList = Utils.getDefaultParams();
        gpsTracker = new GpsTracker(getContext());
        if (trackLocation.isChecked() && isLocationEnabled()) {
            // Appending "" turns the double coordinate into its decimal string form.
            nameValuePairList.add(new BasicNameValuePair("loginLocationLat", gpsTracker.getLatitude() + ""));
            nameValuePairList.add(new BasicNameValuePair("loginLocationLong", gpsTracker.getLongitude() + ""));
        }
        new ApiSender(getActivity(), new ApiCallback() {
            @Override
            public void responseCallback(Context context, Activity activity, String response) {
                try {
                    JSONObject jresponse = new JSONObject(response);
                    if (Integer.parseInt(jresponse.getString("statusCode")) == 1) {
                        Toasty.success(context, "Successfully marked Start of the day", Toast.LENGTH_SHORT).show();
                        showPreviousAttendance();

                    } else {
                        Toasty.error(context, jresponse.getString("statusMessage"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, nameValuePairList).execute(Config.attendanceStartDayAPIJSON, "GET");


    }

    /**
     * Runs the three permission steps, checks the switch and then enqueues the job through
     * doRestOfTheTask. Any exception from that last step is discarded, so the switch stays checked
     * whatever happens there.
     */
    private void startCapturingLocation() {
        enableLocationPermission();
        enableForegroundLocationPermission();
        enableBackgroundLocationPermission();
        // If the switch was off, this fires the listener, which may re-run the permission steps
        // before doRestOfTheTask below.
        trackLocation.setChecked(true);
        try {
            doRestOfTheTask();
        } catch (Exception exception) {

        }
    }

    /**
     * Cancels by tag and by unique name. Both match what enableBackgroundLocationPermission and
     * doRestOfTheTask set on the request.
     */
    private void stopCapturingLocation() {

        WorkManager.getInstance().cancelAllWorkByTag(TAG);
        WorkManager.getInstance(getContext()).cancelUniqueWork("PC_BACKGROUND_" + TAG);
    }

    /**
     * Stops the job before the request is sent, so capture ends even if the end request later
     * fails or returns an error status.
     */
    public void callEndTheDay() {
        List<NameValuePair> nameValuePairList = Utils.getDefaultParams();
        stopCapturingLocation();
        gpsTracker = new GpsTracker(getContext());
        if (trackLocation.isChecked() && isLocationEnabled()) {
            nameValuePairList.add(new BasicNameValuePair("logoutLocationLat", gpsTracker.getLatitude() + ""));
            nameValuePairList.add(new BasicNameValuePair("logoutLocationLong", gpsTracker.getLongitude() + ""));
        }
        new ApiSender(getActivity(), new ApiCallback() {
            @Override
            public void responseCallback(Context context, Activity activity, String response) {
                try {
                    JSONObject jresponse = new JSONObject(response);
                    if (Integer.parseInt(jresponse.getString("statusCode")) == 1) {
                        Toasty.success(context, "Successfully marked End of the work day", Toast.LENGTH_SHORT).show();
                        showPreviousAttendance();
                    } else {
                        Toasty.error(context, jresponse.getString("statusMessage"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, nameValuePairList).execute(Config.attendanceEndDayAPIJSON, "GET");
    }

    /**
     * Resets to the "no data" state first, so the table appears only when the response holds at
     * least one history row. The callback then picks one of four layouts from today's flags.
     */
    public void showPreviousAttendance() {
        tableView.setVisibility(View.GONE);
        table_heading.setVisibility(View.GONE);
        noDataFound.setVisibility(View.VISIBLE);
        // The server and the device report times as 12-hour "hh:mm a". These two formats convert
        // them to 24-hour "HH:mm" for subtraction.
        SimpleDateFormat timeFormat24HoursContext = new SimpleDateFormat("HH:mm");
        SimpleDateFormat timeFormat12HoursContext = new SimpleDateFormat("hh:mm a");
        if (Utils.isInternetConnected(getActivity())) {
            // A slow connection only produces a warning; the request is still sent.
            if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                Utils.showCookieBar(getActivity(), "Error", "Weak Internet",
                        "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }
            AttendanceList = new ArrayList<>();
            List<NameValuePair> nameValuePairList = Utils.getDefaultParams();
            new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String response) {
                    try {
                        JSONObject jresponse = new JSONObject(response);
                        if (Integer.parseInt(jresponse.getString("statusCode")) == 1) {
                            // getJSONArray throws JSONException when the key is absent or not an
                            // array. That exception lands in the catch below and skips the
                            // today-flag updates.
                            if (jresponse.getJSONArray("attendanceHistory") != null) {
                                JSONArray jarray = jresponse.getJSONArray("attendanceHistory");
                                // Every entry must carry date, loginTime, logoutTime and
                                // totalHours. One missing key throws and abandons the remaining
                                // entries and the flags.
                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject jo = jarray.getJSONObject(i);
                                    AttendanceModel attendanceModel = new AttendanceModel();
                                    attendanceModel.setAttendanceDate(jo.getString("date"));
                                    attendanceModel.setStartTime(jo.getString("loginTime"));
                                    attendanceModel.setEndTime(jo.getString("logoutTime"));
                                    attendanceModel.setTotalTime(jo.getString("totalHours"));
                                    AttendanceList.add(attendanceModel);
                                }
                                // With an empty array the "no data" view stays visible, while
                                // buildCards still clears any old rows.
                                if (jarray.length() > 0) {
                                    tableView.setVisibility(View.VISIBLE);
                                    table_heading.setVisibility(View.VISIBLE);
                                    noDataFound.setVisibility(View.GONE);
                                }
                                buildCards();
                            }
                            todaysLogintTime = jresponse.getString("todaysLoginTime");
                            todaysLogoutTime = jresponse.getString("todaysLogoutTime");

                            // Only the exact string "YES" counts. Any other value, including
                            // lowercase "yes", leaves the day unmarked.
                            if (jresponse.getString("loginFlagForToday").equals("YES")) {
                                System.out.println("~~~~LOGIN FLAG IS --- " + jresponse.getString("loginFlagForToday"));
                                alreadyLoggedIn = true;
                            } else {
                                alreadyLoggedIn = false;
                            }

                            if (jresponse.getString("logoutFlagForToday").equals("YES")) {
                                System.out.println("~~~~LOGOUT FLAG IS --- " + jresponse.getString("loginFlagForToday"));
                                alreadyLoggoedOut = true;
                            } else {
                                alreadyLoggoedOut = false;
                            }
                        } else {
                            Utils.showToast(context, jresponse.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after the try block whatever the status. Login without logout shows the
                    // counter, neither shows the start button, both show the finished message, and
                    // logout without login hides the end controls.
                    if (alreadyLoggedIn && !alreadyLoggoedOut) {
                        System.out.println("*******INSIDE CONDITION ONE******");
                        linearlayout_end.setVisibility(View.VISIBLE);
                        linearlayout_start.setVisibility(View.GONE);
                        linearlayout_timer.setVisibility(View.VISIBLE);
                        // Both values stay 0 if any parse below fails, so the counter then starts
                        // from zero.
                        long diff = 0;
                        long diffSeconds = 0;
                        String todaysLoginDate = "";
                        String deviceTime = Utils.getDeviceTime();
                        System.out.println("DEVICE TIME STRING ------" + deviceTime);
                        try {
                            // With an empty login time todaysLoginDate stays "".
                            // formatter.parse("") then throws ParseException, and the counter
                            // starts at 0.
                            if (!todaysLogintTime.equals("")) {
                                todaysLoginDateFormat = timeFormat12HoursContext.parse(todaysLogintTime);
                                todaysLoginDate = timeFormat24HoursContext.format(todaysLoginDateFormat);
                                System.out.println("@@@@@TODAYS LOGIN DATE ---" + todaysLoginDate);
                            }
                            if (!todaysLogoutTime.equals("")) {
                                timeFormat12HoursContext.parse(todaysLogoutTime);
                            }

                            //Get and format device time in 24 hours format
                            Date deviceTimeParsed = timeFormat12HoursContext.parse(deviceTime);
                            currentTimeString = timeFormat24HoursContext.format(deviceTimeParsed);

                            // Both times are parsed with hours and minutes only, so they fall on
                            // the same epoch day and the seconds of login are lost. With login
                            // "09:15 AM" and device "11:40 AM", d2 is 09:15 and d1 is 11:40,
                            // giving 8,700,000 ms and 8,700 s.
                            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                            Date d1 = formatter.parse(currentTimeString);
                            Date d2 = formatter.parse(todaysLoginDate);
                            System.out.println("CURRENT TIME STRING ---" + currentTimeString);
                            System.out.println("LOGIN TIME STRING ----" + todaysLoginDate);
                            System.out.println("DATE 1 is ---" + d1);
                            System.out.println("DATE 2 is ---" + d2);
                            //in milliseconds
                            diff = Math.abs(d2.getTime() - d1.getTime());
                            diffSeconds = diff / 1000;
                            System.out.println("######DIFFERENCE IN MS####" + diffSeconds);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Seeds the counter. The first tick fires immediately and increments
                        // before display, so 8,700 s appears as 02 : 25 : 01.
                        time = Double.valueOf(diffSeconds);
                        startTimer();

                    } else if (!alreadyLoggedIn && !alreadyLoggoedOut) {
                        System.out.println("*******INSIDE CONDITION TWO TWO******");
                        linearlayout_start.setVisibility(View.VISIBLE);
                        linearlayout_timer.setVisibility(View.GONE);
                        linearlayout_end.setVisibility(View.GONE);
                    } else if (alreadyLoggoedOut && alreadyLoggedIn) {
                        System.out.println("*******INSIDE CONDITION THREE THREE ******");
                        // Cancels only the latest task. The Timer itself stays alive for later
                        // schedules.
                        if (timerTask != null) timerTask.cancel();
                        linearlayout_start.setVisibility(View.VISIBLE);
                        tv_start.setVisibility(View.VISIBLE);
                        // Reuses the start area to show the finished-day message and hides its
                        // button.
                        tv_start.setText("You have already marked your attendance for the day.");
                        btn_start.setVisibility(View.GONE);
                        linearlayout_end.setVisibility(View.GONE);
                        linearlayout_timer.setVisibility(View.GONE);
                    } else {
                        System.out.println("*******INSIDE CONDITION FOUR FOUR FOUR******");
                        // Covers a logout flag without a login flag by hiding the end controls and
                        // leaving the other areas untouched.
                        tv_end.setVisibility(View.GONE);
                        btn_end.setVisibility(View.GONE);
                    }
                }
            }, nameValuePairList).execute(Config.getAttendanceForTheDayAPIJSON, "GET");


        } else {
            Utils.showNonetworkDialog(getActivity());
        }
    }

    /**
     * Schedules a task that adds one second to time every 1000 ms from now on. The Timer thread
     * only posts the update, and the increment and setText run on the UI thread. Scheduling on a
     * Timer already cancelled by onDestroyView throws IllegalStateException, which lands in the
     * catch below.
     */
    private void startTimer() {
        try {
            // A detached fragment has no activity to post to, so nothing is scheduled.
            if (getActivity() == null) return;

            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The fragment may have been detached since the task was scheduled
                    Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            time++;
                            timertext.setText(getTimerText());
                        }
                    });
                }
            };

            // Initial delay 0 and period 1000 ms give the first tick at once and then one each
            // second, with catch-up runs if the thread falls behind.
            timer.scheduleAtFixedRate(timerTask, 0, 1000);
        } catch (Exception exception) {
            System.out.println("Exception in attendance start end..." + exception.getMessage());
            Toast.makeText(getContext(), "Oops..Sorry, Something went wrong!! Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rounds the seconds, wraps them at one day with % 86400, and splits the rest into hours,
     * minutes and seconds. For 8,701: 8701 % 3600 = 1501, so minutes = 25 and seconds = 1, hours =
     * 2, giving "02 : 25 : 01". A value of 90,000 wraps to 3,600 and shows 01 : 00 : 00.
     */
    private String getTimerText() {
        int rounded = (int) Math.round(time);

        int seconds = ((rounded % 86400) % 3600) % 60;
        int minutes = ((rounded % 86400) % 3600) / 60;
        int hours = ((rounded % 86400) / 3600);

        return formatTime(seconds, minutes, hours);
    }

    /**
     * Takes the arguments as seconds, minutes, hours but prints hours first. Each part is
     * zero-padded to two digits and joined with " : ".
     */
    private String formatTime(int seconds, int minutes, int hours) {
        return String.format("%02d", hours) + " : " + String.format("%02d", minutes) + " : " + String.format("%02d", seconds);
    }


    /**
     * Rebuilds the history list from AttendanceList. It removes every old row first, then inflates
     * one row per model. Rows at i = 1, 3, 5 (the 2nd, 4th and 6th) get a white background, and
     * the others keep the layout's own.
     */
    private void buildCards() {
        linearLayout.removeAllViews();
        System.out.println("Array Size : " + AttendanceList.size());
        for (int i = 0; i < AttendanceList.size(); i++) {
            AttendanceModel object = AttendanceList.get(i);
            // getActivity() must be non-null here, so this runs only while the fragment is
            // attached.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View child = inflater.inflate(R.layout.attendance_items, null);
            if ((i + 1) % 2 == 0) {
                child.setBackgroundColor(getResources().getColor(R.color.white));
            }
            TextView dateofattendance = (TextView) child.findViewById(R.id.dateofattendance);
            TextView starttime = (TextView) child.findViewById(R.id.starttime);
            TextView endtime = (TextView) child.findViewById(R.id.endtime);
            TextView totaltime = (TextView) child.findViewById(R.id.totaltime);

            String attendanceDate = object.getAttendanceDate();
            String beginTime = object.getStartTime();
            String finishTime = object.getEndTime();
            String val = object.getTotalTime();
            // Any empty field is shown as "--" so every column cell has visible text.
            if (attendanceDate.equals(""))
                attendanceDate = "--";
            if (beginTime.equals(""))
                beginTime = "--";
            if (finishTime.equals(""))
                finishTime = "--";
            if (val.equals(""))
                val = "--";
            dateofattendance.setText(attendanceDate);
            starttime.setText(beginTime);
            endtime.setText(finishTime);
            totaltime.setText(val);
            linearLayout.addView(child);

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the host's items first, so the "unqualified" mode ends with an empty menu. It
        // relies on calledFrom having been set in onCreateView.
        menu.clear();
        if (!calledFrom.equalsIgnoreCase("unqualified")) {
            inflater.inflate(R.menu.task_menu, menu);
            ((MainActivity) (getActivity())).checkTaskCount(menu);
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    /**
     * Tests only ACCESS_BACKGROUND_LOCATION; fine location is checked separately by the two
     * permission methods below.
     */
    public boolean checkLocationPermission() {
        int locationPerm = getActivity().checkCallingOrSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        return locationPerm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests no runtime permission. On its first call it connects a Play services client and
     * asks whether the device's location settings meet a high-accuracy request with a 30 s
     * interval and a 5 s fastest interval. When a change is needed, it shows the system resolution
     * dialog.
     */
    private void enableLocationPermission() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                    .addApi(LocationServices.API).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public void onConnectionSuspended(int i) {


                            // Reconnects when the connection is suspended; onConnected does
                            // nothing.
                            googleApiClient.connect();
                        }

                        public void onConnected(Bundle bundle) {

                        }

                    }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {



                            Log.d("Location error", "Location error " + connectionResult.getErrorCode());
                        }
                    }).build();
            googleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:

                            break;


                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                            try {

                                // The outcome arrives in onActivityResult under REQUEST_LOCATION.
                                // A cancel there stops capture.
                                status.startResolutionForResult(getActivity(), REQUEST_LOCATION);
                            } catch (IntentSender.SendIntentException e) {

                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Needs fine location before anything else; without it, it falls back to the foreground
     * prompt. With both grants it checks the switch and enqueues the 20-minute job with REPLACE,
     * so repeated calls restart the one unique job rather than adding more. Without the background
     * grant it explains and offers the settings page.
     */
    private void enableBackgroundLocationPermission() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                trackLocation.setChecked(true);
                PeriodicWorkRequest locationWorkRequest = new PeriodicWorkRequest.Builder(LocationWorker.class, 20, TimeUnit.MINUTES)
                        .addTag(TAG).build();
                WorkManager.getInstance(getContext())
                        .enqueueUniquePeriodicWork("PC_BACKGROUND_" + TAG, ExistingPeriodicWorkPolicy.REPLACE, locationWorkRequest);
            } else {

                // The dialog is built on SessionManager.context, not the fragment's activity, so
                // that context must be able to host a dialog and start activities.
                new android.app.AlertDialog.Builder(SessionManager.context)
                        .setTitle("Update Location Permission")
                        .setMessage("Please go to App Settings -> Permissions -> Location." + "  Select 'ALLOW ALL TIME'  for the app to function as intended.")
                        .setIcon(android.R.drawable.ic_dialog_map)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Send the user to the app's settings page
                                Intent intent = new Intent(

                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package",
                                                getActivity().getPackageName(), null));
                                SessionManager.context.startActivity(intent);
                            }
                        })
                        .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Unchecking fires the switch listener, which stores "no" and
                                // cancels the job.
                                trackLocation.setChecked(false);
                                dialog.cancel();
                            }
                        }).show();
            }

        } else {
            enableForegroundLocationPermission();
        }

    }

    /**
     * Acts only when fine location is missing. It unchecks the switch first, which through the
     * listener stores "no" and cancels capture, and then explains the need. ACCEPT asks for the
     * permission directly only when shouldShowRequestPermissionRationale is true, meaning an
     * earlier denial; otherwise it sends the user to the app's settings page.
     */
    private void enableForegroundLocationPermission() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            System.out.println("*****ACCESS FINE LOCATION NOT GRANTED!!!!");
            trackLocation.setChecked(false);
            new android.app.AlertDialog.Builder(SessionManager.context)
                    .setTitle("Grant Location Permission")
                    .setMessage("OneDollarCRM App requires Location permission to facilitate precise display of user location on map. \n" +
                            "\n" +
                            "To avoid you saving location co-ordinates manually in regular intervals, Data is collected automatically even when the app is closed or not in use. \n" + " \n")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton("ACCEPT", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Prompt the user once explanation has been shown
                            try {
                                // This is false on a first-ever request and after a permanent
                                // denial, so in both cases the user goes to settings instead of
                                // the system prompt.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    System.out.println("CAN SHOW PERMISSION DIALOG...");
                                    // Uses the fragment's requestPermissions, so the result is
                                    // delivered with LOCATION_PERMISSION_REQUEST to this
                                    // fragment's permission callback.
                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
                                } else {
                                    new android.app.AlertDialog.Builder(SessionManager.context)
                                            .setTitle("Update Location Permission")
                                            .setMessage("Please go to App Settings -> Permissions -> Location." + "  Select 'ALLOW ALL TIME'  for the app to function as intended.")
                                            .setIcon(android.R.drawable.ic_dialog_map)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Send the user to the app's settings page
                                                    Intent intent = new Intent(

                                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                            Uri.fromParts("package",
                                                                    getActivity().getPackageName(), null));
                                                    SessionManager.context.startActivity(intent);
                                                }
                                            }).show();
                                }
                            } catch (Exception exception) {
                                System.out.println("EXCEPTION THROWN ??? -> " + exception.getMessage());
                            }

                        }
                    })
                    .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            trackLocation.setChecked(false);
                            dialog.cancel();
                        }
                    }).show();

        }

    }

    /**
     * Both branches set the ON label and text. When "trackme" was not yet "yes", it is stored
     * first and the fine-location prompt is skipped. After either branch the 20-minute job is
     * enqueued whatever the permission steps returned.
     */
    private void doRestOfTheTask() throws ExecutionException, InterruptedException {

        if ("yes".equalsIgnoreCase(SessionManager.getFromSession("trackme"))) {
            checkLocationPermission();
            enableLocationPermission();
            enableForegroundLocationPermission();
            enableBackgroundLocationPermission();
            trackLocationTextView.setText("ON");
            trackLocationDescription.setTextColor(getResources().getColor(R.color.bg_tag_default));
            trackLocationDescription.setText("OneDollarCRM is now capturing your location. \n" +
                    "Note: 1. Locations are captured every 20 mins until 8pm, if not manually switched off\n 2. Location is captured only IF both GPS and Data are kept ON ");
        } else {
            SessionManager.storeInSession("trackme", "yes");
            checkLocationPermission();
            enableLocationPermission();
            enableBackgroundLocationPermission();
            trackLocationTextView.setText("ON");
            trackLocationDescription.setTextColor(getResources().getColor(R.color.bg_tag_default));
            trackLocationDescription.setText("OneDollarCRM is now capturing your location. \n" +
                    "Note: 1. Locations are captured every 20 mins until 8pm, if not manually switched off \n 2. Location is captured only IF both GPS and Data are kept ON ");
        }

        // REPLACE cancels any job under the same unique name and enqueues this one, so calling
        // this again restarts the 20-minute period instead of stacking jobs. The application
        // context keeps the request independent of this fragment's lifetime.
        PeriodicWorkRequest locationWorkRequest = new PeriodicWorkRequest.Builder(LocationWorker.class, 20, TimeUnit.MINUTES)
                .addTag(TAG).build();
        WorkManager.getInstance(getActivity().getApplicationContext())
                .enqueueUniquePeriodicWork("PC_BACKGROUND_" + TAG, ExistingPeriodicWorkPolicy.REPLACE, locationWorkRequest);

    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing network only shows a dialog; the tracking state below is still restored.
        if (!isNetworkAvailable()) {
            Utils.showNonetworkDialog(getActivity());
        }
        // With "trackme" stored as "yes", every resume re-runs the permission steps and
        // re-enqueues the job with REPLACE. With any other value it unchecks the switch, which
        // fires the listener only if the switch was on.
        if ("yes".equalsIgnoreCase(SessionManager.getFromSession("trackme"))) {
            enableLocationPermission();
            checkLocationPermission();
            enableBackgroundLocationPermission();
            startCapturingLocation();
            trackLocationDescription.setTextColor(getResources().getColor(R.color.bg_tag_default));
            trackLocationDescription.setText("OneDollarCRM is now capturing your location. \n" +
                    "Note: 1. Locations are captured every 20 mins until 8pm, if not manually switched off\n 2. Location is captured only IF both GPS and Data are kept ON ");
        } else {
            trackLocation.setChecked(false);
            trackLocationDescription.setTextColor(getResources().getColor(R.color.red));
            trackLocationDescription.setText("OneDollarCRM is not capturing your location.");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every task scheduled on this Timer, so no tick touches a destroyed view.
        // initializeAll creates a new Timer when the view is rebuilt.
        timer.cancel();
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * True when either the GPS or the network provider is enabled. A provider whose query throws
     * counts as disabled.
     */
    private Boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!gps_enabled && !network_enabled) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Handles only the location-settings resolution. A cancel stops the job but leaves the switch
     * and the stored "trackme" value as they are, so the next onResume with "yes" enqueues it
     * again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult()", Integer.toString(resultCode));
        switch (requestCode) {
            case REQUEST_LOCATION:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        System.out.println("*******GPS LOCATION ENABLED- ----- YES");
                        break;
                    case Activity.RESULT_CANCELED:
                        System.out.println("*******ENABLED- ----- NO");
                        stopCapturingLocation();
                        break;
                }
                break;
        }
    }
}
