/*
 * Shows a sales dashboard for the current month and the previous months, and lets the user edit
 * the monthly target. Each time the fragment resumes with a connection, LoadDashboard posts a JSON
 * body built by buildParams from session data on a background thread. It hands the reply to
 * processDashboardData, which rebuilds one bar row per previous month in subCharts, draws the
 * current-month pie through buildBaseChart and updates the host activity's tab counts and task
 * menu. The monthly target saved by buildBaseChart prefills the edit dialog, which sends the new
 * value through Retrofit and then starts a fresh LoadDashboard. The host is cast to MainActivity
 * throughout, so the fragment only works inside that activity.
 */
package co.melderix.ui.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.melderix.R;
import co.melderix.services.ApiClient;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.activities.MainActivityUnqualified;
import co.melderix.ui.activities.MapsActivity;
import co.melderix.ui.activities.SettingsNew;
import co.melderix.ui.fragments.Task.MyTasks;
import co.melderix.ui.fragments.Task.TaskCreateNew;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.DataSaverHelper.PipelineFragmentDataSaver;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * monthlyTarget holds the raw upper-cased "target" string and prefills the edit dialog;
     * monthlyTargetDisplay holds the formatted form shown in the target title. Both stay null
     * until buildBaseChart has got that far.
     */
    private String monthlyTarget, monthlyTargetDisplay;
    /**
     * Progress dialog for the target-edit request only, replaced on each setProgressDialog call
     * and dismissed in the Retrofit callbacks or the offline branch; LoadDashboard declares its
     * own field of the same name that hides this one.
     */
    ProgressDialog pDialog;

    /**
     * Cleared and refilled with one inflated q_chart_item row per previous month on each
     * successful dashboard load.
     */
    LinearLayout subCharts;
    PieChart pieChart;
    TextView q1Target, q1Actual;
    SessionManager session;
    View view;
    TextView title, targetTitle;
    ImageView edit_monthly_target;
    /**
     * Captured in onCreateOptionsMenu so processDashboardData can hand it to checkTaskCount once
     * data arrives; it is null until the options menu has been created.
     */
    Menu globalMenu;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Only inflates and caches views here; data loading happens in onResume, so the charts are
     * refreshed every time the fragment comes back to the foreground, not just when the view is
     * built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.home_fragment, container, false);

        title = (TextView) view.findViewById(R.id.title);
        targetTitle = (TextView) view.findViewById(R.id.target_title);
        edit_monthly_target = (ImageView) view.findViewById(R.id.edit_monthly_target);
        // The click is routed to this fragment's onClick, which dispatches on the view id.
        edit_monthly_target.setOnClickListener(this);

        pieChart = (PieChart) view.findViewById(R.id.home_chart);

        subCharts = (LinearLayout) view.findViewById(R.id.sub_charts);

        //get menu
        getActivity().invalidateOptionsMenu();
        // Lets onCreateOptionsMenu run for this fragment; that method clears the menu and inflates
        // task_menu, so the toolbar shows this fragment's items.
        setHasOptionsMenu(true);

        // add tabs
        ((MainActivity) getActivity()).resetTabs();

        return view;
    }

    @Override
    public void onResume() {
        // Uses two separate checks: isNetworkAvailable only decides whether to show the no-network
        // dialog, while Utils.isInternetConnected gates the dashboard load. When offline, the
        // charts keep whatever the previous load left.
        super.onResume();

        // Verify Internet Connection
        if (!isNetworkAvailable()) {
            Utils.showNonetworkDialog(getActivity());
        }

        //Show HeadImage
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        ((MainActivity) getActivity()).headImage.setVisibility(View.VISIBLE);

        // A slow connection only produces a warning banner; the dashboard load still starts.
        if (Utils.isInternetConnected(getActivity())) {
            // Verify Connection Speed
            if (!ConnectivityUtil.isConnectedFast(getActivity())) { // On unstable Internet connection
                // Show error message
                Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }

            //load dashboard
            new LoadDashboard().execute();
        }

    }

    /**
     * Returns true only when there is an active network and it reports connected; with no active
     * network at all, getActiveNetworkInfo gives null and the result is false. Also used by the
     * map action.
     */
    private boolean isNetworkAvailable() {
        // CONNECTIVITY_SERVICE is the static Context constant, read here through the activity
        // instance.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Draws the current-month pie. Example: target "1,200" and actual "500" parse to 1200 and 500,
     * giving a balance of 700, so the slices are achieved 500 and balance 700. It also sets the
     * month title and the target title and hides the chart when both numbers are zero.
     */
    public void buildBaseChart(JSONObject inputJSON) {
        try {
            float orig_target = 0, orig_actual = 0, achieved, remaining;
            // A null or empty value leaves the number at 0. Commas are stripped first, so "1,200"
            // parses as 1200.
            if (!inputJSON.isNull("target") && (inputJSON.getString("target").length() != 0))
                orig_target = Float.parseFloat(inputJSON.getString("target").replaceAll(",", ""));

            if (!inputJSON.isNull("actual") && (inputJSON.getString("actual").length() != 0))
                orig_actual = Float.parseFloat(inputJSON.getString("actual").replaceAll(",", ""));


            // Example: target 1000 and actual 1300 give -300, which the check below turns into 0,
            // so only the achieved slice has size.
            float balance = orig_target - orig_actual;

            //To show only actual by defaulting the balance to 0 for negative values
            if (!(balance > 0)) {
                balance = 0;
            }


            //set values
            achieved = orig_actual;
            remaining = balance;

            // Chart Data
            ArrayList<Entry> entries = new ArrayList<>();
            // The second Entry argument is the x index that selects the label, so the balance goes
            // with labels[1] "Balance" and the achieved value with labels[0] "Achieved", even
            // though the list order is reversed.
            entries.add(new Entry(remaining, 1));
            entries.add(new Entry(achieved, 0));

            PieDataSet dataset = new PieDataSet(entries, "# of Status");

            ArrayList<String> labels = new ArrayList<>();
            labels.add("Achieved");
            labels.add("Balance");

            PieData data = new PieData(labels, dataset);
            pieChart.setData(data); // set the data and list of labels into chart
            pieChart.setDescription("");  // set the description
            Legend legend = pieChart.getLegend();
            legend.setEnabled(false);

            //Monthly Title
            title.setText(inputJSON.getString("month").toUpperCase());
            // Kept as the server sent it (commas included), not as the parsed float; the edit
            // dialog shows this string.
            monthlyTarget = inputJSON.getString("target").toUpperCase();
            monthlyTargetDisplay = inputJSON.getString("targetDisplay").toUpperCase();
            targetTitle.setText("Monthly Target - " + monthlyTargetDisplay);
            targetTitle.setTextColor(getResources().getColor(R.color.highLightColor));


            // Colouring
            int[] colors = new int[]{Color.rgb(148, 212, 212), Color.rgb(128, 189, 232)};

            dataset.setColors(colors);
            dataset.setValueTextColor(Color.BLACK);
            dataset.setValueTextSize(15f);

            // current month, no data available yet
            if ((orig_actual == 0) && (orig_target == 0)) {
                pieChart.setVisibility(View.GONE);
            } else {
                pieChart.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one previous-month row with two bars. The achieved bar has max = target and progress
     * = actual. The target bar has max = progress = target, so it is drawn full and the achieved
     * bar reads as a fraction of it. The row is appended to subCharts.
     */
    public void buildSubChartItem(JSONObject inputJSON, String targetColor, String achievedColor, String balanceColor, String extraAchievedColor) {
        try {
            RoundCornerProgressBar quaterbar;
            TextView achievedRate;
            TextView target_rate;
            float orig_target = 0, orig_actual = 0;
            String orig_targetDisplay, orig_actualDisplay;
            if (!inputJSON.isNull("target") && (inputJSON.getString("target").length() != 0))
                orig_target = Float.parseFloat(inputJSON.getString("target").replaceAll(",", ""));

            if (!inputJSON.isNull("actual") && (inputJSON.getString("actual").length() != 0))
                orig_actual = Float.parseFloat(inputJSON.getString("actual").replaceAll(",", ""));


            // The display strings fall back to "0" when missing or empty. They are only shown as
            // text, while the parsed floats drive the bar lengths.
            if (!inputJSON.isNull("targetDisplay") && (inputJSON.getString("targetDisplay").length() != 0))
                orig_targetDisplay = "" + inputJSON.getString("targetDisplay");
            else
                orig_targetDisplay = "0";

            if (!inputJSON.isNull("actualDisplay") && (inputJSON.getString("actualDisplay").length() != 0))
                orig_actualDisplay = "" + inputJSON.getString("actualDisplay");
            else
                orig_actualDisplay = "0";

            //Get and Inflate Custom View(q_chart_item) - Quarterwise Achieved chart
            LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root's XML layout_ attributes are not applied;
            // addView below gives it the container's default layout params.
            final View chartItem = factory.inflate(R.layout.q_chart_item, null);
            //Achieved Rate
            achievedRate = (TextView) chartItem.findViewById(R.id.achived_rate);
            //Achieved - Chart
            quaterbar = (RoundCornerProgressBar) chartItem.findViewById(R.id.q_chart_achieved);
            //Apply Color To Bar
            if (orig_actual > orig_target) //Exceeded target achievement
                quaterbar.setProgressColor(Color.parseColor(extraAchievedColor));
            else //Below target achievement
                quaterbar.setProgressColor(Color.parseColor(achievedColor));
            quaterbar.setProgressBackgroundColor(Color.parseColor("#E3E2DE"));
            quaterbar.setMax(orig_target);
            quaterbar.setProgress(orig_actual);
            //Show Text for Achieved
            achievedRate.setText("" + orig_actualDisplay);

            //Target Rate
            target_rate = (TextView) chartItem.findViewById(R.id.target_rate);
            //Target - Chart
            quaterbar = (RoundCornerProgressBar) chartItem.findViewById(R.id.q_chart_target);
            //Apply Color To Bar
            quaterbar.setProgressColor(Color.parseColor(targetColor));
            //Show Text for Target
            quaterbar.setProgressBackgroundColor(Color.parseColor("#E3E2DE"));
            quaterbar.setMax(orig_target);
            quaterbar.setProgress(orig_target);
            target_rate.setText("" + orig_targetDisplay);

            //Period/Month Title
            TextView period = (TextView) chartItem.findViewById(R.id.chart_title);

            // Each hyphen becomes a line break, so a value like "Q1-Sales" shows as "Q1" over
            // "Sales" in the row title.
            String month = inputJSON.getString("month");
            if (month != null)
                month = month.replace("-", "\n");
            period.setText(month);
            //Set Text size
            period.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

            //Add new item to view layout
            subCharts.addView(chartItem);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any existing items before inflating task_menu, so the menu holds only this
        // fragment's items; the reference is kept for later task-count updates.
        menu.clear();
        globalMenu = menu;

        inflater.inflate(R.menu.task_menu, menu);
        ((MainActivity) getActivity()).checkTaskCount(globalMenu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Routes toolbar actions. Tasks opens on the back stack, search replaces this fragment without
     * a back-stack entry and records it in Utils.backToFragment instead, settings and switch start
     * activities, and map opens the pipeline map.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            case R.id.action_plus:
                //Display alert option
                Utils.showTaskAlert(getActivity(), this, SessionManager.getFromSession("privillageID"));
                return true;
            case R.id.action_task:
                FragmentManager fragmentManager3 = getFragmentManager();
                MyTasks mytasksFragment = new MyTasks();
                // Added to the back stack, so Back returns to this dashboard.
                fragmentManager3.beginTransaction()
                        .replace(R.id.content_frame, mytasksFragment)
                        .addToBackStack(null)
                        .commit();
                return true;
            case R.id.action_search:
                ((MainActivity) getActivity()).headImage.setVisibility(View.GONE);

                //Search Lead
                SearchLead searchLead = new SearchLead();

                //set previous fragment
                Utils.backToFragment = HomeFragment.this;

                //replace fragment
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, searchLead)
                        .commit();
                return true;
            case R.id.action_settings:
                Intent intent = new Intent(getActivity(), SettingsNew.class);
                startActivity(intent);
                return true;

            case R.id.action_switch:
                Intent intent1 = new Intent(getActivity(), MainActivityUnqualified.class);
                startActivity(intent1);
                return true;
            // Three outcomes by the number of pipeline addresses: 0 shows a toast, 1 to 10 opens
            // MapsActivity directly, and more than 10 asks first. Example: 25 addresses out of 40
            // pipeline items gives the message "25 out of 40 in your pipeline have addresses..."
            // with Show and Cancel.
            case R.id.action_map:
                //Verify internet and than allow to use maps
                if (isNetworkAvailable()) {
                    // if there is no location information
                    if (PipelineFragmentDataSaver.getInstance().getAddressMaps().size() == 0) {
                        Toast.makeText(getActivity(), "None of your leads has location information.", Toast.LENGTH_LONG).show();
                    } else {
                        // display pipeline on the map
                        if (PipelineFragmentDataSaver.getInstance().getAddressMaps().size() <= 10) {

                            Intent intent2 = new Intent(getActivity(), MapsActivity.class);
                            // The four lists are passed under fixed extra keys that MapsActivity
                            // reads back; they come from the same PipelineFragmentDataSaver
                            // instance.
                            intent2.putStringArrayListExtra("addressMaps", PipelineFragmentDataSaver.getInstance().getAddressMaps());
                            intent2.putStringArrayListExtra("typeMaps", PipelineFragmentDataSaver.getInstance().getTypeMaps());
                            intent2.putStringArrayListExtra("timeMaps", PipelineFragmentDataSaver.getInstance().getTimeMaps());
                            intent2.putStringArrayListExtra("nameMaps", PipelineFragmentDataSaver.getInstance().getNameMaps());
                            startActivity(intent2);
                        } else {
                            // pipeline size is greater then 10 alert long time
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                            alert.setTitle(Config.AppName);
                            alert.setMessage(PipelineFragmentDataSaver.getInstance().getAddressMaps().size() + " out of " + PipelineFragmentDataSaver.getInstance().getPipeLineData().size() + " in your pipeline have addresses. It may take a while to show them on the map. Proceed to view them on the map ?");

                            alert.setPositiveButton("Show", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    Intent intent2 = new Intent(getActivity(), MapsActivity.class);
                                    intent2.putStringArrayListExtra("addressMaps", PipelineFragmentDataSaver.getInstance().getAddressMaps());
                                    intent2.putStringArrayListExtra("typeMaps", PipelineFragmentDataSaver.getInstance().getTypeMaps());
                                    intent2.putStringArrayListExtra("timeMaps", PipelineFragmentDataSaver.getInstance().getTimeMaps());
                                    intent2.putStringArrayListExtra("nameMaps", PipelineFragmentDataSaver.getInstance().getNameMaps());
                                    startActivity(intent2);
                                }
                            });

                            // An AlertDialog button dismisses the dialog on its own, so the empty
                            // listener simply closes it.
                            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });

                            alert.show();
                        }
                    }
                } else {
                    // Offline, the map is refused with a toast instead of opening MapsActivity.
                    Toast.makeText(getActivity(), "Location not available offline.", Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Offers "Create Lead" or "Create Task". Index 0 replaces the content with CreateLead on the
     * back stack. Any other index starts TaskCreateNew through SessionManager.context and records
     * this fragment for back navigation, as the search action does.
     */
    public void showTaskAlert() {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle("Choose your option");

            alert.setItems(new CharSequence[]{"Create Lead", "Create Task"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FragmentManager fragmentManager = getFragmentManager();
                    if (which == 0) {
                        CreateLead createLead = new CreateLead();
                        fragmentManager.beginTransaction()
                                .replace(R.id.content_frame, createLead)
                                .addToBackStack(null)
                                .commit();

                    } else {
                        // Started from the context held in SessionManager, not from this
                        // fragment's activity.
                        Intent taskIntent = new Intent(SessionManager.context, TaskCreateNew.class);
                        SessionManager.context.startActivity(taskIntent);

                        //home fragment back navigation
                        Utils.backToFragment = HomeFragment.this;
                    }
                    // The dialog is dismissed after either choice.
                    dialog.dismiss();
                }
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = alert.create();

            // The list view exists only after create(), so the divider is styled between create()
            // and show().
            final ListView listView = dialog.getListView();
            listView.setDivider(new ColorDrawable(Color.GRAY)); // set color
            listView.setDividerHeight(1); // set height
            dialog.show();
        } catch (Exception e) {
            // Any failure while building the dialog is printed and swallowed, so nothing is shown.
            System.out.println("Exception in Home Frag -" + e.getMessage());
        }
    }


    /**
     * Handles a dashboard reply: it may launch the tutorial, rebuilds the previous-month rows,
     * draws the current-month pie, then pushes "allInfo" to the activity's tabs and refreshes the
     * task count on the menu. A status other than 1 only shows statusMessage.
     */
    public void processDashboardData(String results) {
        try {
            JSONObject jsObj = new JSONObject(results);
            // statusCode arrives as a string and is parsed to an int; 1 means success.
            int statusCode = Integer.parseInt(jsObj.getString("statusCode"));
            if (statusCode == 1) {
                //add one item per month

                // Launch Tutor if first time
                String TutorCompleted = jsObj.getString("userSettingsDone");
                // Case-insensitive, so "NO" also triggers the tutorial, and it runs on every load
                // while the server reports this value.
                if (TutorCompleted.equalsIgnoreCase("no")) {
                    ((MainActivity) getActivity()).showTutor();
                }

                //CurrentMonth
                JSONObject tempObj = jsObj.getJSONObject("currentMonthClosure");
                JSONArray jsArray = jsObj.getJSONArray("previousMonthsClosure");
                subCharts.removeAllViews();
                JSONObject obj;
                for (int i = 0; i < jsArray.length(); i++) {
                    obj = jsArray.getJSONObject(i);
                    // Colours are passed as hex strings and parsed with Color.parseColor
                    // separately for each row.
                    buildSubChartItem(obj, "#1572b5", "#ee5d28", "#cccccc", "#26EE3B");//Colors hard coded here
                }

                // Build the Base chart
                buildBaseChart(tempObj);
                // The pie fills in over 5000 ms on each load.
                pieChart.animateY(5000);

                //Re-Set data
                ((MainActivity) getActivity()).updateTabCounts(jsObj.getJSONObject("allInfo"));

                ((MainActivity) getActivity()).checkTaskCount(globalMenu);

            } else {
                Utils.showToast(getActivity(), jsObj.getString("statusMessage"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The edit-target icon is the only view wired to this listener in the shown code.
        int id = v.getId();
        if (id == R.id.edit_monthly_target) {
            showEditMonthlyTargetDialog();
        }
    }

    /**
     * The positive button is created with a null listener and then overridden through getButton
     * after show(). Buttons exist only after show(), and a listener set this way keeps the dialog
     * open when validation fails, because the default button handling would dismiss it.
     */
    public void showEditMonthlyTargetDialog() {
        try {
            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle("Edit Monthly Revenue Target")
                    .setView(R.layout.edit_monthly_target)
                    .setPositiveButton("Ok", null)
                    .setNegativeButton("Cancel", null)
                    .show();

            // On ok button
            Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

            // Dialog element
            final EditText et_body = (EditText) dialog.findViewById(R.id.et_body);
            // Prefilled from the last loaded target string.
            et_body.setText(monthlyTarget);

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empty text, text Float.parseFloat rejects (such as "abc") and values of 0 or
                    // below (such as "-5") all show the same toast and return with the dialog
                    // still open. "2500.5" passes, and the original text, not the float, is sent.
                    String target = et_body.getText().toString();

                    if (target.isEmpty()) {
                        Toast.makeText(getActivity(), "Please enter valid value", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    float Ftarget;
                    try {
                        Ftarget = Float.parseFloat(target);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), "Please enter valid value", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (Ftarget <= 0) {
                        Toast.makeText(getActivity(), "Please enter valid value", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The progress dialog appears before the connectivity check, so the offline
                    // branch must dismiss it as well; in that case the edit dialog stays open.
                    setProgressDialog();
                    if (Utils.isInternetConnected(getActivity())) {
                        // The default parameters from Utils plus the new target are copied into a
                        // map for the Retrofit call; if two pairs share a name, the later one wins
                        // in the HashMap.
                        List<NameValuePair> arrayParams = Utils.getDefaultParams();
                        arrayParams.add(new BasicNameValuePair("monthlySalesTarget", target));


                        //	Build a Map based on the NameValuePair
                        Map<String, String> arrayParams2 = new HashMap<String, String>();
                        for (NameValuePair enumObj : arrayParams) {
                            arrayParams2.put(enumObj.getName(), enumObj.getValue());
                        }

                        //execute the edit sales target API
                        Call<HashMap<String, Object>> call = ApiClient.getRetrofitClient(getActivity())
                                .editSalesTarget(arrayParams2);
                        // Retrofit runs the call asynchronously and delivers callbacks on the main
                        // thread. onResponse fires for any HTTP status, so both dialogs close and
                        // the dashboard reloads regardless of the reply body.
                        call.enqueue(new Callback<HashMap<String, Object>>() {
                            @Override
                            public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                                pDialog.dismiss();
                                dialog.dismiss();

                                // Update Dashboard
                                HomeFragment.LoadDashboard updateDashboard = new LoadDashboard();
                                updateDashboard.execute();
                            }

                            @Override
                            public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                                // onFailure covers network or conversion errors; both dialogs
                                // close and a generic error toast appears.
                                pDialog.dismiss();
                                dialog.dismiss();

                                Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Utils.showNonetworkDialog(getActivity());

                        pDialog.dismiss();
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            System.out.println("Exception in Home Frag -" + e.getMessage());
        }
    }

    /**
     * Replaces the pDialog field each time it is called. The dialog is not cancelable, so only
     * code paths that call dismiss can close it.
     */
    private void setProgressDialog() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading..."); // Setting Message
        pDialog.setIndeterminate(false);

        pDialog.setCancelable(false);

        // Display Progress Dialog
        pDialog.show();
    }


    /**
     * Starts from the stored "userInfo" JSON, renames "userName" to "username" and adds device
     * date, time, time zone and device token. With no stored userInfo it returns an empty object.
     * If parsing fails the empty object is kept; if "userName" is missing the parsed object is
     * returned without the added keys.
     */
    public JSONObject buildParams() {
        JSONObject inputJSON = new JSONObject();
        if ((SessionManager.getFromSession("userInfo")) != null) {
            try {
                inputJSON = new JSONObject(SessionManager.getFromSession("userInfo"));
                String user_name = inputJSON.getString("userName");
                inputJSON.remove("userName");
                // accumulate acts like put for a new key; for a key already present it turns the
                // value into an array holding both values.
                inputJSON.accumulate("username", user_name);
                //	Add device timestamp
                inputJSON.accumulate("deviceDate", Utils.getDeviceDate());
                inputJSON.accumulate("deviceTime", Utils.getDeviceTime());
                inputJSON.accumulate("timeZone", Utils.getDeviceTimezone());

                //	Add device token
                inputJSON.accumulate("deviceToken", SessionManager.getFromSession("deviceToken"));


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return inputJSON;
    }

    /**
     * Inner AsyncTask: onPreExecute and onPostExecute run on the UI thread, doInBackground posts
     * the request off it. An AsyncTask instance runs only once, so each load creates a new one
     * (onResume and after a target edit).
     */
    public class LoadDashboard extends AsyncTask<Void, Void, Void> {
        /**
         * Stays null when the background request throws, and onPostExecute treats null as the
         * error signal.
         */
        String apiResponse;
        /**
         * Hides the fragment's pDialog, so the dashboard loader and the target-edit request each
         * dismiss only their own dialog.
         */
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading... Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String strJson = buildParams().toString();
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(Config.DashboardInfoNew);

                System.out.println("API URL : " + httppost.getURI());
                System.out.println("INPUT PARAMS : " + strJson);
                // The session-derived JSON is sent as the UTF-8 request body.
                StringEntity se = new StringEntity(strJson, "UTF-8");
                httppost.setEntity(se);
                httppost.setHeader("Content-Type", "application/json");
                httppost.setHeader("Accept-Encoding", "application/json");
                httppost.setHeader("Accept-Language", "en-US");
                // Execute HTTP Post Request
                HttpResponse response1 = httpclient.execute(httppost);
                // The body is read as a string whatever the HTTP status code is.
                apiResponse = EntityUtils.toString(response1.getEntity());
                Log.w("API Response_dash", apiResponse);

            } catch (Exception e) {
                // Every exception is logged and swallowed, leaving apiResponse null.
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Dismissed first so the loader closes on success and on failure alike.
                if (pDialog != null) {

                    pDialog.dismiss();
                }
                Log.e("API Response_PostExec", apiResponse + "API response");
                if (apiResponse == null) {
                    Utils.showToast(getActivity(), getString(R.string.error));
                    return;
                }
                JSONObject jsObj = new JSONObject(apiResponse);
                // Checked here, and processDashboardData parses and checks it again; only 1 leads
                // to the charts being rebuilt.
                int statusCode = Integer.parseInt(jsObj.getString("statusCode"));
                if (statusCode == 1) {

                    processDashboardData(apiResponse);

                } else {
                    Utils.showToast(getActivity(), jsObj.getString("statusMessage"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
