/*
 * Lets the user request a report for a date range, sent by email to one or more addresses, and
 * gives the screen the task and search action bar menu. The from and to fields are filled only
 * through DatePickerDialogs backed by two Calendars. These keep the last picked day, so each
 * picker reopens on it. Tapping send checks connectivity, then validate confirms both dates and
 * the address list. submitTheReport then sends fromDate, toDate and emailID through ApiSender and
 * clears the form on success.
 */
package co.melderix.ui.fragments;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.melderix.R;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.fragments.Task.MyTasks;
import co.melderix.ui.fragments.Task.TaskCreateNew;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitReport extends Fragment implements View.OnClickListener {
    View view;
    /**
     * email may hold one address or a comma-separated list; validateEmails handles both forms.
     */
    public EditText email, fromDate, toDate;
    private Button btnSend;
    /**
     * Hold the last chosen from and to days. They are created in onCreateView with the current
     * time and read whenever a picker opens.
     */
    Calendar fromPickerDate, toPickerDate;
    SessionManager session;
    /**
     * This label is hidden for users whose privillageID is "1".
     */
    TextView copyEmail;

    public SubmitReport() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.submit_report, container, false);
        initializeAll();

        // Both start at the current moment, so the first time either picker opens it shows today.
        fromPickerDate = Calendar.getInstance();
        toPickerDate = Calendar.getInstance();

        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Send Report");

        ((MainActivity)getActivity()).updateTaskCount();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on first display, so returning to this screen offline
        // shows the dialog again.
        if (!isNetworkAvailable()) {
            Utils.showNonetworkDialog(getActivity());
        }
    }

    private boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when no network is active. That case and a network
        // that is present but not connected both give false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // Override overflow three dot menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.task_menu, menu);
        ((MainActivity)getActivity()).checkTaskCount(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_plus:
                 // The session's privillageID is passed unchanged to Utils.showTaskAlert together
                 // with the activity and this fragment.
                 Utils.showTaskAlert(getActivity(),this, SessionManager.getFromSession("privillageID"));
                return true;
            case R.id.action_task:
                FragmentManager fragmentManager = getFragmentManager();
                MyTasks myTasks = new MyTasks();
                fragmentManager.beginTransaction().replace(R.id.content_frame, myTasks).addToBackStack(null).commit();
                return true;
            case R.id.action_search:
                /*
                 * Search Functionality
                 */
                ((MainActivity)getActivity()).headImage.setVisibility(View.GONE);
                SearchLead searchLead = new SearchLead();
                Utils.backToFragment=SubmitReport.this;
                // Not added to the back stack; the way back is held only in Utils.backToFragment,
                // set on the line above.
                getFragmentManager().beginTransaction().replace(R.id.content_frame, searchLead).commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows a two-item chooser with a gray 1-pixel divider. Index 0 opens CreateLead in the
     * content frame with a back-stack entry. Any other index starts TaskCreateNew as an activity.
     */
    public void showTaskAlert() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Choose your option");
        String[] items = new String[]{"Create Lead", "Create Task"};
        alert.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FragmentManager fragmentManager = getFragmentManager();
                if (which == 0) {
                    CreateLead createLead = new CreateLead();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, createLead).addToBackStack(null).commit();
                } else {
                    Intent createTask = new Intent(SessionManager.context, TaskCreateNew.class);
                    SessionManager.context.startActivity(createTask);
                    // Records this fragment in Utils.backToFragment after the TaskCreateNew
                    // activity is started.
                    Utils.backToFragment=SubmitReport.this;
                }
                dialog.dismiss();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Canceled
            }
        });
        AlertDialog dialog = alert.create();
        ListView listView = dialog.getListView();
        Drawable d = new ColorDrawable(Color.GRAY);
        listView.setDivider(d);
        listView.setDividerHeight(1);
        dialog.show();
    }

    /**
     * Binds the controls. The two date fields and the send button get this fragment as their click
     * listener, so a tap on a date field opens a picker rather than relying on typing.
     */
    public void initializeAll() {
        /*
         * Initialize All Controls for email submit report
         */
        session = new SessionManager(getActivity());
        email = view.findViewById(R.id.email);
        copyEmail = view.findViewById(R.id.copy);
        fromDate = view.findViewById(R.id.from_date);
        toDate = view.findViewById(R.id.to_date);
        btnSend = view.findViewById(R.id.btn_send);
        fromDate.setOnClickListener(this);
        toDate.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        // The comparison ignores case. Only a privillageID of "1" hides copyEmail; any other value
        // leaves it visible.
        if (SessionManager.getFromSession("privillageID").equalsIgnoreCase("1")) {
            copyEmail.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the from date, then the to date, then the addresses, and stops at the first problem.
     * Empty dates get a toast because they are filled by pickers, not typed.
     */
    public boolean validate() {
        if (fromDate.getText().toString().trim().length() == 0) {
            Utils.showToast(getActivity(), "Please choose the From Date");
            return false;
        }
        if (toDate.getText().toString().trim().length() == 0) {
            Utils.showToast(getActivity(), "Please choose the To Date");
            return false;
        }
        if (!validateEmails())
            return false;
        return true;
    }

    /**
     * Called after a successful send, so the next report starts blank. The Calendars are not
     * reset, so the pickers still reopen on the previous days.
     */
    public void clearData() {
        email.setText("");
        fromDate.setText("");
        toDate.setText("");
    }

    DatePickerDialog.OnDateSetListener fromDateCallback = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear from the picker is zero-based, the same as Calendar.MONTH, so it is
            // stored without adjustment. Month index 0 is formatted as "01" by the yyyy-MM-dd
            // pattern.
            fromPickerDate.set(Calendar.YEAR, year);
            fromPickerDate.set(Calendar.MONTH, monthOfYear);
            fromPickerDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Locale.US keeps the digits ASCII whatever the device locale, so the field always
            // holds a fixed yyyy-MM-dd string, which is later sent as is.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            fromDate.setText(dateFormat.format(fromPickerDate.getTime()));
        }
    };
    DatePickerDialog.OnDateSetListener toDateCallback = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Mirrors the from callback, but writes toPickerDate and the toDate field.
            toPickerDate.set(Calendar.YEAR, year);
            toPickerDate.set(Calendar.MONTH, monthOfYear);
            toPickerDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            toDate.setText(dateFormat.format(toPickerDate.getTime()));
        }
    };


    public Boolean validateEmails() {
        Boolean validEmail = false;
        if (email.getText().toString().contains(",")) {
            String[] emails = email.getText().toString().split(",");
            for (int index = 0; index < emails.length; index++) {
                if (!Utils.isValidEmail(emails[index].trim())) {
                    email.setError("Invalid email format");
                    // validEmail is never changed from false, so both early returns report
                    // failure.
                    return validEmail;
                }
            }
        } else if (!Utils.validate(email, "Email", true, 5, Utils.maxLength)) {
            return validEmail;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.from_date:
                // The picker opens on fromPickerDate's year, month and day, which is today or the
                // last pick; the to picker below works the same way with toPickerDate.
                new DatePickerDialog(getActivity(), fromDateCallback, fromPickerDate.get(Calendar.YEAR), fromPickerDate.get(Calendar.MONTH),
                        fromPickerDate.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.to_date:
                new DatePickerDialog(getActivity(), toDateCallback, toPickerDate.get(Calendar.YEAR), toPickerDate.get(Calendar.MONTH),
                        toPickerDate.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.btn_send:
                // Connectivity is checked before validation, so an offline tap shows the
                // no-network dialog without flagging any field.
                if (Utils.isInternetConnected(getActivity())) {
                    if (validate()) {
                        Utils.hideKeyboard(getActivity());
                        submitTheReport();
                    }
                } else {
                    Utils.showNonetworkDialog(getActivity());
                }
                break;
        }
    }

    public void submitTheReport() {
        // Rechecks connectivity itself, so called offline it only shows the no-network dialog and
        // sends nothing.
        if (Utils.isInternetConnected(getActivity())) {
            // A slow connection only shows a warning bar; the request is still built and sent
            // afterwards.
            if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }

            List<NameValuePair> nameValuePairList = Utils.getDefaultParams();
            nameValuePairList.add(new BasicNameValuePair("fromDate", fromDate.getText().toString()));
            nameValuePairList.add(new BasicNameValuePair("toDate", toDate.getText().toString()));
            nameValuePairList.add(new BasicNameValuePair("emailID", email.getText().toString()));
            // statusCode 1 shows a success toast and clears the form. Any other code adds the
            // server's statusMessage to the error toast and keeps the entered values.
            ApiSender apiSender = new ApiSender(getActivity(), (context, activity, result) -> {
                try {
                    JSONObject responseJson = new JSONObject(result);
                    if (Integer.parseInt(responseJson.getString("statusCode")) == 1) {
                        Toasty.success(context, "Report sent Successfully. Please check your mailbox.", Toast.LENGTH_LONG).show();
                        clearData();
                    } else {
                        Toasty.error(context, "Unable to send Report." + responseJson.getString("statusMessage"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // A response that is not valid JSON is reported as a failed send, with a hint
                    // to shorten the date range.
                    Toasty.error(context, "Unable to send Report. Please reduce the report period and try again.", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }, nameValuePairList);

            // Sent to Config.SubmitReport with method "GET". The dates and addresses go as they
            // appear in the fields, without trimming.
            apiSender.execute(Config.SubmitReport, "GET");
        } else {
            Utils.showNonetworkDialog(getActivity());
        }

    }

}
