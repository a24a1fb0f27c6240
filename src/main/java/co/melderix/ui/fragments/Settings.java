/*
 * Lets the user view and edit their account settings (name, email, phone, organisation name,
 * monthly sales target, country, currency) and gives the screen the task and search action bar
 * menu. onCreateView binds the EditTexts. loadSettings then fetches the saved values through
 * ApiSender, and setSettings fills the fields when the response arrives. Tapping save runs
 * validate, and only if every check passes does updateSettingsAPI send the fields back. On success
 * the screen moves to HomeFragment. The redirectFlag argument, read once when the view is created,
 * decides whether back navigation also runs after a save.
 */
package co.melderix.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.melderix.R;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.fragments.Task.MyTasks;
import co.melderix.ui.fragments.Task.TaskCreateNew;
import co.melderix.utils.Config;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends Fragment implements View.OnClickListener {
    View view;
    private EditText montlyTarget,phone, name, email, timeZone ,country, currency, city, orgName;
    private Button btnSubmit;
    /**
     * Set in onCreateView from the "redirectFlag" argument, with false when it is absent; it is
     * read only in the save callback.
     */
    private Boolean redirectFlag;
    SessionManager session;

    public Settings() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is stored in a field because initializeAll looks up every control through it,
        // so it must be inflated before initializeAll runs.
        view = inflater.inflate(R.layout.settings, container, false);
        initializeAll();
        // loadSettings is asynchronous: the fields are written later by setSettings, after the
        // response comes back, not before onCreateView returns.
        loadSettings();

        // Invalidating the activity's menu together with setHasOptionsMenu makes
        // onCreateOptionsMenu below run for this fragment.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Settings");

        Bundle bundle = this.getArguments();
        // Both a missing argument bundle and a missing key fall back to false, so opening Settings
        // without arguments never triggers the back step after saving.
        if (bundle != null && bundle.containsKey("redirectFlag"))
            redirectFlag = bundle.getBoolean("redirectFlag", false);
        else redirectFlag = false;
        ((MainActivity)getActivity()).updateTaskCount();
        return view;
    }
    //Override overflow three dot menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops whatever items the activity or an earlier fragment added, so only
        // task_menu's items remain before checkTaskCount adjusts them.
        menu.clear();
        inflater.inflate(R.menu.task_menu, menu);
        ((MainActivity)getActivity()).checkTaskCount(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_plus:
                // The session's privillageID is passed unchanged to Utils.showTaskAlert along with
                // this fragment; this class's own showTaskAlert is not the one called here.
                Utils.showTaskAlert(getContext(),this,SessionManager.getFromSession("privillageID"));
                return true;
            case R.id.action_task:
                FragmentManager fragmentManager = getFragmentManager();
                MyTasks myTasks = new MyTasks();
                // Added to the back stack, so Back returns from MyTasks to Settings.
                fragmentManager.beginTransaction().replace(R.id.content_frame, myTasks).addToBackStack(null).commit();
                return true;
            case R.id.action_search:
            /*
             * Search Functionality
             */
                ((MainActivity)getActivity()).headImage.setVisibility(View.GONE);
                SearchLead fragment = new SearchLead();
                Utils.backToFragment=Settings.this;
                // This replacement is not added to the back stack; the way back is recorded only
                // in Utils.backToFragment, set just before.
                getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
/**
 * Builds a two-item chooser. Item 0 replaces the content frame with CreateLead and adds a
 * back-stack entry. Item 1 starts TaskCreateNew as an activity through SessionManager.context and
 * records this fragment in Utils.backToFragment.
 */
public void showTaskAlert(){
    final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
    alert.setTitle("Choose your option");
    String[] items = new String[]{"Create Lead", "Create Task"};
    alert.setItems(items, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            FragmentManager fragmentManager=getFragmentManager();
            // which is the index into items, so 0 is "Create Lead" and any other value is "Create
            // Task".
            if (which == 0){
                CreateLead createLead=new CreateLead();
                fragmentManager.beginTransaction().replace(R.id.content_frame, createLead).addToBackStack(null).commit();
            }else{
                Intent createTask=new Intent(SessionManager.context, TaskCreateNew.class);
                SessionManager.context.startActivity(createTask);
                Utils.backToFragment=Settings.this;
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
    // The list view is taken after create() and before show(), so the gray divider, 1 pixel high,
    // is applied to the dialog's item list before it appears.
    ListView listView = dialog.getListView();
    Drawable d = new ColorDrawable(Color.GRAY);
    listView.setDivider(d);
    listView.setDividerHeight(1);
    dialog.show();

}
    /**
     * Binds the controls from view. Only country, currency and the save button get this fragment
     * as their click listener, so only their taps reach onClick.
     */
    public void initializeAll() {
        /*
         * Initialize All Controls
         */
        montlyTarget = view.findViewById(R.id.monthly_target);
        orgName = view.findViewById(R.id.org_name);
        phone = view.findViewById(R.id.phone);
        name = view.findViewById(R.id.name);
        email = view.findViewById(R.id.email);
        btnSubmit= view.findViewById(R.id.btn_save);
        btnSubmit.setOnClickListener(this);
        country=view.findViewById(R.id.country);
        currency=view.findViewById(R.id.currency);

        // Country and currency are chosen from lists rather than typed, so a tap opens a picker
        // dialog instead of just focusing the field.
        country.setOnClickListener(this);
        currency.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.country:
                // Utils.buildSpinnerWithDialog gets the country EditText as its target and
                // Utils.Countries as the choices; the currency case below works the same way with
                // Utils.Currencies.
                Utils.buildSpinnerWithDialog(getActivity(),Utils.Countries,"Choose Country",country);
                break;
            case R.id.currency:
                Utils.buildSpinnerWithDialog(getActivity(),Utils.Currencies,"Choose Currency",currency);
                break;
            case R.id.btn_save:
                // Nothing is sent unless every check in validate passes; the keyboard is hidden
                // before the request starts.
                if (validate()) {
                    Utils.hideKeyboard(getActivity());
                    updateSettingsAPI();
                }
                break;
        }
    }

    /**
     * Fetches saved settings only when a connection is present. Offline the method does nothing,
     * and the fields stay as they were inflated.
     */
    public void loadSettings(){
        if (Utils.isInternetConnected(getActivity())) {
            final List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
            new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String result) {
                    try {
                        JSONObject response = new JSONObject(result);
                        // A statusCode of 1 means success and hands the userSettings object to
                        // setSettings. Any other code shows the server's statusMessage and leaves
                        // the fields unchanged; malformed JSON is only printed.
                        if (Integer.parseInt(response.getString("statusCode"))==1)
                            setSettings(response.getJSONObject("userSettings"));
                        else
                            Utils.showToast(context,response.getString("statusMessage"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, nameValuePairs).execute(Config.GetSettings, "GET");
        }
    }
    /**
     * Starts from Utils.getDefaultParams and appends seven field values. Country and currency are
     * trimmed, and the rest are sent exactly as typed. The request goes to Config.SetSettings with
     * method "GET".
     */
    public void updateSettingsAPI(){
        final List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
        nameValuePairs.add(new BasicNameValuePair("monthlySalesTarget",montlyTarget.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("name",name.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("email",email.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("orgName",orgName.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("country",country.getText().toString().trim()));
        nameValuePairs.add(new BasicNameValuePair("currency",currency.getText().toString().trim()));
        nameValuePairs.add(new BasicNameValuePair("mobileNumber",phone.getText().toString()));
        new ApiSender(getActivity(), new ApiCallback() {
            @Override
            public void responseCallback(Context context, Activity activity, String result) {
                try {
                    JSONObject response = new JSONObject(result);System.out.println("RESULT : "+response);
                    // On statusCode 1 a "Saved" toast is shown; any other code shows the server's
                    // statusMessage instead.
                    if (Integer.parseInt(response.getString("statusCode"))==1) {
                        Utils.showToast(context, "Saved");
                        if (getActivity() == null) return;
                        // The if covers only onBackPressed. The HomeFragment replacement below
                        // runs after every successful save, whether or not redirectFlag is set.
                        if (redirectFlag)
                            getActivity().onBackPressed();
                            FragmentManager fragmentManager = getFragmentManager();
                            HomeFragment homeFragment = new HomeFragment();
                            fragmentManager.beginTransaction().replace(R.id.content_frame, homeFragment).addToBackStack(null).commit();
                    }else{
                        Utils.showToast(context,response.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, nameValuePairs).execute(Config.SetSettings, "GET");
    }

    /**
     * Copies userSettings into the fields. name and email are optional and skipped when absent.
     * The other five keys are read with getString, which throws JSONException for a missing key,
     * so the catch ends the method and later fields stay unset. For example, without "country",
     * orgName and phone are not filled.
     */
    public void setSettings(JSONObject userSettings){
        try {
            if (userSettings.has("name"))
                name.setText(userSettings.getString("name"));

            if (userSettings.has("email"))
                email.setText(userSettings.getString("email"));

            montlyTarget.setText(userSettings.getString("monthlySalesTarget"));
            currency.setText(userSettings.getString("currency"));
            country.setText(userSettings.getString("country"));
            orgName.setText(userSettings.getString("orgName"));

            phone.setText(userSettings.getString("mobileNumber"));
        } catch (JSONException e) {
            e.printStackTrace();}
    }

    /**
     * Runs the checks in a fixed order and returns at the first failure, so at most one problem is
     * reported per tap: monthly target, name length, name characters, phone, email, company name,
     * country, currency.
     */
    public boolean validate(){
        // The monthly target allows a minimum of 0 with Utils.maxLength as the upper bound, and
        // the flag false.
        if (!Utils.validate(montlyTarget,"Monthly",false,0,Utils.maxLength))
            return false;
        if  (!Utils.validate(name,"Name", false, Utils.minLength, Utils.maxLength))
            return  false;
        // Runs only after the length check passes. A name that Utils.containsSpecialCharacters
        // rejects gets an error shown on the name field itself.
        if (Utils.containsSpecialCharacters(name.getText().toString())) {
            name.setError("Name cannot have special characters");
            return false;
        }
        if  (!Utils.validate(phone,"Mobile Number", false, Utils.phoneMinLength, Utils.phoneMaxLength))
            return false;
        // Email is the only field here checked with the flag true, using a minimum of 5 and
        // Utils.maxLength.
        if (!Utils.validate(email,"Email",true, 5, Utils.maxLength))
            return false;
        if (!Utils.validate(orgName,"Company Name",false,Utils.minLength,Utils.maxLength))
            return false;
        // Country and currency are filled through the picker, so a blank value gets a toast rather
        // than a field error. A value of only whitespace counts as blank after trim.
        if (country.getText().toString().trim().length()==0){
            Utils.showToast(getActivity(),"Please choose your country");
            return false;}
        if (currency.getText().toString().trim().length()==0){
            Utils.showToast(getActivity(),"Please choose your currency");
            return false;}
        return true;
    }
}
