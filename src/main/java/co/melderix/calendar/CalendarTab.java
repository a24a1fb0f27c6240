/*
 * Shows a month calendar of follow-ups by embedding a Caldroid calendar fragment and driving its
 * month and year from this fragment's own title and arrow buttons. onCreateView binds the header
 * views and calls buildCalendar, which attaches the Caldroid fragment, its listener and the button
 * handlers. Each month change, and every resume, calls loadFollowupDates. That request stores the
 * raw response in the per-month cache and in the session, keeps the month's array in folloupList
 * and redraws the grid. The options menu adds actions for creating items, searching leads and
 * showing lead addresses on a map.
 */
package co.melderix.calendar;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import co.melderix.R;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.FollowupsByDate;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.activities.MapsActivity;
import co.melderix.ui.fragments.AddUser;
import co.melderix.ui.fragments.CreateLead;
import co.melderix.ui.fragments.SearchLead;
import co.melderix.ui.fragments.Task.TaskCreateNew;
import co.melderix.utils.Config;
import co.melderix.utils.DataSaverHelper.CalenderTabDataSaver;
import co.melderix.utils.DataSaverHelper.PipelineFragmentDataSaver;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarTab extends Fragment {

    /**
     * Holds the "calendarForMonth" array from the last response whose statusCode was 1; it stays
     * null until such a response arrives, and it is public so other code can read it.
     */
    public JSONArray folloupList;
    public TextView year;
    public Button leftButton;
    public Button rightButton;
    public TextView monthTitle;
    public Button monthLeft;
    public Button monthRight;

    View view;
    private SearchView.OnQueryTextListener queryTextListener;
    private SearchView searchView = null;

    /**
     * Created again on every buildCalendar call; every navigation and load method reads its month
     * and year, so those methods assume onCreateView has already run.
     */
    public CaldroidFragment caldroidFragment;

    public Bundle savedInstance;

    SimpleDateFormat formatter;

    SessionManager session;


    public CalendarTab() {
        // Required empty public constructor

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header views bound here are the visible month and year controls; Caldroid's own
        // title and arrows are hidden in onCaldroidViewCreated.
        view = inflater.inflate(R.layout.tab_calendar, container, false);
        year = (TextView) view.findViewById(R.id.year);
        leftButton = (Button) view.findViewById(R.id.left_button);
        rightButton = (Button) view.findViewById(R.id.right_button);
        monthTitle = (TextView) view.findViewById(R.id.month);
        monthLeft = (Button) view.findViewById(R.id.month_left_button);
        monthRight = (Button) view.findViewById(R.id.month_right_button);

        buildCalendar(savedInstanceState);
        // Assigned after buildCalendar has run, so it keeps the bundle that this view was built
        // from.
        savedInstance = savedInstanceState;

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle("Calendar");
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The dialog only informs the user; loadFollowupDates still runs and makes its own
        // connectivity check.
        if (!isNetworkAvailable()) {
            Utils.showNonetworkDialog(getActivity());
        }
        loadFollowupDates();


    }


    private boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when there is no active network, which is why the null
        // test comes before isConnected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }


    public int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    public int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }


    public void buildCalendar(Bundle savedInstanceState) {
        // Set here but not read by the methods shown in this class.
        formatter = new SimpleDateFormat("dd MMM yyyy");
        caldroidFragment = new CaldroidSampleCustomFragment();

        if (savedInstanceState != null) {
            // Restoring state replaces the fresh-start arguments below, so a recreated view keeps
            // the month and year it was showing.
            caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
        }

        // If activity is created from fresh
        else {
            Bundle args = new Bundle();
            // Calendar.MONTH counts from 0 while Caldroid counts months from 1, so a zero-based
            // month of 11 is passed as 12.
            args.putInt(caldroidFragment.MONTH, Calendar.getInstance().get(Calendar.MONTH) + 1);
            args.putBoolean(caldroidFragment.ENABLE_SWIPE, true);
            args.putBoolean(caldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
            args.putInt(caldroidFragment.THEME_RESOURCE, R.style.CaldroidDefaultDark);
            caldroidFragment.setArguments(args);
        }

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The support fragment manager of the hosting AppCompatActivity is used for the child
        // calendar. commit only schedules the transaction, so the listener set below is in place
        // before the calendar view is built.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.calendar_view, caldroidFragment).commit();

        // Setup listener
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {

                String calendarDay = (String) DateFormat.format("dd", date);
                String today = getCurrentDay() + "";
                System.out.println("Selected  Day : " + calendarDay);
                System.out.println("Current Day : " + today);

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");


                // The formatted dates leave out the time, so any moment on the current day matches
                // dateToday.
                String pickedDay = sdf.format(date);

                String dateToday = sdf.format(new Date());

                if (pickedDay.equals(dateToday)) {

                    ((MainActivity) getActivity()).handleTabAction(2);
                } else {
                    String dateVal = (String) DateFormat.format("MMMM dd'th,' yyyy", date);
                    // The screen receives two strings: a readable label for display and a
                    // yyyy-MM-dd value.
                    String selectedDay = (String) DateFormat.format("yyyy-MM-dd", date);
                    Intent i = new Intent(getActivity(), FollowupsByDate.class);
                    i.putExtra("dateVal", dateVal);
                    i.putExtra("selectedDate", selectedDay);
                    startActivity(i);

                }


            }

            @Override
            public void onChangeMonth(int month, int year) {

                // month arrives in Caldroid's 1-based form, which matches what getMonth expects.
                monthTitle.setText(getMonth(month));
                CalendarTab.this.year.setText("" + year);

                // Both branches reload from the network; loadFollowupDates reads the month and
                // year from caldroidFragment, which has already moved.
                if (CalenderTabDataSaver.getInstance().hasCaladerTabDataForMonthXYearY(month, year)) {
                    loadFollowupDates();
                } else {
                    loadFollowupDates();
                }
            }

            @Override
            public void onLongClickDate(Date date, View view) {


            }

            @Override
            public void onCaldroidViewCreated() {

                caldroidFragment.getLeftArrowButton();
                // Hiding Caldroid's title and arrows leaves this fragment's monthTitle, year and
                // buttons as the only navigation controls.
                caldroidFragment.getMonthTitleTextView().setVisibility(View.GONE);
                caldroidFragment.getLeftArrowButton().setVisibility(View.GONE);
                caldroidFragment.getRightArrowButton().setVisibility(View.GONE);

                // Redraws the grid once the view exists, so that data already in folloupList is
                // shown.
                caldroidFragment.refreshView();
                // The calendar fragment has been loaded.
            }
        };

        // Setup Caldroid
        caldroidFragment.setCaldroidListener(listener);


        // The handlers call moveToNextYear and moveToNextMonth, which both use caldroidFragment,
        // so they are attached only after it has been created.
        buildButtonActions();
    }

    private void loadFollowupDatesFromDataSaver(int month, int year) {
        try {
            // Reads the cached response for the month and year from the saver that
            // loadFollowupDates fills, and handles it the same way as a network reply.
            String result = CalenderTabDataSaver.getInstance().getCalenederTabDataForMonthXYearY(month, year);
            JSONObject jResult = new JSONObject(result);

            // statusCode arrives as a string. A non-numeric value throws NumberFormatException,
            // which the JSONException handler does not catch.
            if (Integer.parseInt(jResult.getString("statusCode")) == 1) {

                folloupList = jResult.getJSONArray("calendarForMonth");
                SessionManager.storeInSession("calendarResult", result);
                caldroidFragment.refreshView();

            } else {

                Utils.showToast(getActivity(), jResult.getString("statusMessage"));
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * month is 1-based: 1 gives January and 12 gives December. Any value outside 1 to 12 throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getMonth(int month) {
        String[] months = {"January", "February", "March", "April", "May",
                "June", "July", "August", "September", "October", "November", "December"};
        return months[month - 1];
    }


    public void moveToNextYear(Boolean forward) {
        int currentYear = caldroidFragment.getYear();
        int newYear = forward ? (currentYear + 1) : (currentYear - 1);
        int month = caldroidFragment.getMonth();
        // The day is always 1 and the month is kept, so a change of year moves to the first day of
        // the same month.
        String date = "1-" + month + "-" + newYear;

        System.out.println("Date string :" + date);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        try {
            // The pattern dd-MM-yyyy still parses single-digit fields, so "1-3-" style strings
            // work without zero padding.
            Date dateObj = sdf.parse(date);

            caldroidFragment.moveToDate(dateObj);
            year.setText(newYear + "");
            // Sets Caldroid's own title text, which was hidden in onCaldroidViewCreated.
            caldroidFragment.getMonthTitleTextView().setText(getMonth(month) + "");


        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    public void moveToNextMonth(Boolean forward) {
        int currentMonth = caldroidFragment.getMonth();
        int currentYear = caldroidFragment.getYear();
        // Going forward from month 12 resets the month to 0 and adds a year, so the increment
        // below gives month 1 of the next year; going back from month 1 sets it to 13 and takes a
        // year off, so the decrement gives month 12 of the year before.
        if (currentMonth == 12 && forward) {
            currentMonth = 0;
            currentYear = currentYear + 1;

        } else if (currentMonth == 1 && forward == false) {

            currentYear = currentYear - 1;
            currentMonth = 13;
        }
        // In the middle of a year no wrap applies: month 5 gives 6 going forward and 4 going back.
        int newMonth = forward ? (currentMonth + 1) : (currentMonth - 1);


        String date = "1-" + newMonth + "-" + currentYear;


        System.out.println("Date string :" + date);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        try {
            Date dateObj = sdf.parse(date);

            // moveToDate makes Caldroid change months, which should raise onChangeMonth and with
            // it loadFollowupDates.
            caldroidFragment.moveToDate(dateObj);
            year.setText(currentYear + "");
            monthTitle.setText(getMonth(newMonth));


        } catch (ParseException e) {
            e.printStackTrace();
        }


    }


    private void buildButtonActions() {
        leftButton.setOnClickListener(view -> {

            moveToNextYear(false);
        });
        rightButton.setOnClickListener(view -> {
            moveToNextYear(true);
        });
        monthLeft.setOnClickListener(view -> {
            moveToNextMonth(false);

        });
        monthRight.setOnClickListener(view -> {
            moveToNextMonth(true);

        });


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call Android never calls onCreateOptionsMenu or onOptionsItemSelected for
        // this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (caldroidFragment != null) {
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by other fragments before task_menu is inflated, so the menu does not
        // hold duplicates.
        menu.clear();
        inflater.inflate(R.menu.task_menu, menu);
        MainActivity activity = (MainActivity) getActivity();
        // The menu is handed to MainActivity, which uses it for its task count logic.
        activity.checkTaskCount(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == R.id.action_plus) {

            // The privilege id stored in the session is passed to Utils.showTaskAlert, not to this
            // class's own showTaskAlert.
            Utils.showTaskAlert(getActivity(), this, SessionManager.getFromSession("privillageID"));

            return true;
        } else if (id == R.id.action_search) {

            ((MainActivity) getActivity()).headImage.setVisibility(View.GONE);
            SearchLead search = new SearchLead();
            // Records this fragment as the return target. No back stack is added, so the search
            // screen fully replaces the calendar.
            Utils.backToFragment = CalendarTab.this;
            FragmentManager fmaneger = getFragmentManager();

            fmaneger.beginTransaction().replace(R.id.content_frame, search).commit();

            return true;
        } else if (id == R.id.action_map) {
            if (isNetworkAvailable()) {

                // The map lists come from the pipeline data saver. This branch does not load them,
                // so they hold whatever the pipeline screen last stored.
                if (PipelineFragmentDataSaver.getInstance().getAddressMaps().size() == 0) {
                    Toast.makeText(getActivity(), "None of your leads has location information.", Toast.LENGTH_LONG).show();

                } else if (PipelineFragmentDataSaver.getInstance().getAddressMaps().size() <= 10) {

                    Intent intent = new Intent(getActivity(), MapsActivity.class);
                    // Four parallel string lists are sent under matching keys.
                    intent.putStringArrayListExtra("addressMaps", PipelineFragmentDataSaver.getInstance().getAddressMaps());
                    intent.putStringArrayListExtra("typeMaps", PipelineFragmentDataSaver.getInstance().getTypeMaps());
                    intent.putStringArrayListExtra("timeMaps", PipelineFragmentDataSaver.getInstance().getTimeMaps());
                    intent.putStringArrayListExtra("nameMaps", PipelineFragmentDataSaver.getInstance().getNameMaps());
                    startActivity(intent);
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle(Config.AppName);
                    // Example: with 25 addresses among 40 pipeline entries, the message reads "25
                    // out of 40 in your pipeline have addresses".
                    alert.setMessage(PipelineFragmentDataSaver.getInstance().getAddressMaps().size() + " out of " + PipelineFragmentDataSaver.getInstance().getPipeLineData().size() + " in your pipeline have addresses. It may take a while to show them on the map. Proceed to view them on the map ?");

                    alert.setPositiveButton("Show", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            Intent intent = new Intent(getActivity(), MapsActivity.class);
                            intent.putStringArrayListExtra("addressMaps", PipelineFragmentDataSaver.getInstance().getAddressMaps());
                            intent.putStringArrayListExtra("typeMaps", PipelineFragmentDataSaver.getInstance().getTypeMaps());
                            intent.putStringArrayListExtra("timeMaps", PipelineFragmentDataSaver.getInstance().getTimeMaps());
                            intent.putStringArrayListExtra("nameMaps", PipelineFragmentDataSaver.getInstance().getNameMaps());
                            startActivity(intent);
                        }
                    });

                    alert.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            });
                    alert.show();
                }

            } else {
                Toast.makeText(getActivity(), "Location not available offline.", Toast.LENGTH_SHORT).show();


            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The options are listed by index: 0 replaces the content with CreateLead, 1 starts
     * TaskCreateNew and 2 replaces the content with AddUser. Both fragment replacements are added
     * to the back stack.
     */
    public void showTaskAlert(final Activity activity, final Fragment fragment) {


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final CharSequence[] items = {"Create Lead", "Create Task", "Create User", "Email Templates"};
        builder.setTitle("Choose your option");
        builder.setItems(items, (dialog, which) -> {


            FragmentManager fmaneger = getFragmentManager();

            if (which == 0) {
                CreateLead createLead = new CreateLead();
                fmaneger.beginTransaction().replace(R.id.content_frame, createLead).addToBackStack(null).commit();

            } else if (which == 1) {

                // The task screen is started from SessionManager.context rather than from the
                // activity parameter.
                Intent intent = new Intent(SessionManager.context, TaskCreateNew.class);
                SessionManager.context.startActivity(intent);

                Utils.backToFragment = CalendarTab.this;

            } else if (which == 2) {

                AddUser addUser = new AddUser();
                fmaneger.beginTransaction().replace(R.id.content_frame, addUser).addToBackStack(null).commit();
                // Unlike the task option, which records CalendarTab.this, this option records the
                // fragment argument as the return target.
                Utils.backToFragment = fragment;

            }

            dialog.dismiss();


        });
        builder.setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        ListView listView = dialog.getListView();
        // Gives the option list a one-pixel gray divider; getListView is called after create and
        // before show.
        listView.setDivider(new ColorDrawable(Color.GRAY)); // set color
        listView.setDividerHeight(1); // set height
        dialog.show();
    }

    public void loadFollowupDates() {

        if (Utils.isInternetConnected(getActivity())) {
            // Requests are made only once Caldroid reports a positive month and year.
            if (caldroidFragment.getYear() > 0 && caldroidFragment.getMonth() > 0) {

                // The defaults from Utils.getDefaultParams are extended with the 1-based month and
                // the full year, sent as strings.
                List calendarParams = Utils.getDefaultParams();
                String y = caldroidFragment.getYear() + "";
                String m = caldroidFragment.getMonth() + "";
                calendarParams.add(new BasicNameValuePair("month", m));
                calendarParams.add(new BasicNameValuePair("year", y));
                ApiSender apiSender = new ApiSender(getActivity(), (context, activity, result) -> {

                    try {
                        // The raw reply is cached under the month and year that were
                        // requested, before it is parsed, so replies with
                        // errors are cached as well.
                        CalenderTabDataSaver.getInstance().insertCalenderTabDataForMonthXYearY(Integer.parseInt(m), Integer.parseInt(y), result);
                        JSONObject jResult = new JSONObject(result);
                        if (Integer.parseInt(jResult.getString("statusCode")) == 1) {
                            if (caldroidFragment.getMonth() == Integer.parseInt(m) && caldroidFragment.getYear() == Integer.parseInt(y)) {
                                folloupList = jResult.getJSONArray("calendarForMonth");
                                SessionManager.storeInSession("calendarResult", result);
                                caldroidFragment.refreshView();
                            }

                        } else {
                            Utils.showToast(getActivity(), jResult.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, calendarParams);

                // Sent as a GET to Config.CalendarAPI. The reply is handled in the callback above,
                // not on this line.
                apiSender.execute(Config.CalendarAPI, "GET");
            }

        }
    }
}
