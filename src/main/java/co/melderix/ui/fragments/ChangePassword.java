/*
 * Shows a form with two masked password fields and submits them as a POST to the change-password
 * endpoint, next to an action-bar menu for tasks, search and a create chooser. onCreateView
 * inflates the layout, wires the widgets through initializeAll and requests the options menu. The
 * submit button's click runs a connectivity check, then validate, then changePasswordAPI. The
 * server reply is handled in a callback that toasts the result and clears both fields on success.
 * Navigation replaces R.id.content_frame, and some paths store this fragment in
 * Utils.backToFragment as the screen to return to.
 */
package co.melderix.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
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
import co.melderix.ui.fragments.Task.TaskCreate;
import co.melderix.utils.Config;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends Fragment implements View.OnClickListener
{

    /**
     * Root of the inflated layout; initializeAll looks up every widget through it, so it must be
     * assigned before that call.
     */
    View view;
    public EditText newPassword, confirmPassword;

    private Button btnSubmit;

    SessionManager session;

    public ChangePassword() {
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.change_password, container, false);
        initializeAll();
        // setHasOptionsMenu(true) lets the host call onCreateOptionsMenu below, and
        // invalidateOptionsMenu asks for the menu to be rebuilt for this screen.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Change Password");
        ((MainActivity)getActivity()).updateTaskCount();
        return view;

    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
    {
        // Removes items left by the previous screen so task_menu is not stacked on top of them.
        menu.clear();
        inflater.inflate(R.menu.task_menu, menu);
        ((MainActivity)getActivity()).checkTaskCount(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_plus) {

            // The privilege value from the session is handed to Utils.showTaskAlert along with
            // this fragment; which options appear is decided there.
            Utils.showTaskAlert(getActivity(), this, SessionManager.getFromSession("privillageID"));
            return true;
        }
        else if (id == R.id.action_task) {

            // The task list is added to the back stack, so Back returns to this form.
            FragmentManager fragmentManager = getFragmentManager();
            Fragment fragment = new MyTasks();
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null)
                .commit();
            return true;
        }
        else if (id == R.id.action_search) {

            ((MainActivity)getActivity()).headImage.setVisibility(View.GONE);
            // Unlike the task route, search is not put on the back stack; this fragment is
            // recorded in Utils.backToFragment as the return target instead.
            Fragment fragment = new SearchLead();
            Utils.backToFragment =  ChangePassword.this;
            getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Two-item chooser: index 0 opens CreateLead and index 1 opens TaskCreate, each replacing the
     * content frame with a back-stack entry.
     */
    public void showTaskAlert(){
        CharSequence options[] = new CharSequence[] { "Create Lead", "Create Task" };

        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle("Choose your option");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                FragmentManager fragmentManager = getFragmentManager();
                Fragment fragment;
                if(which == 0){
                    fragment = new CreateLead();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment)
                            .addToBackStack(null).commit();

                }else {
                    fragment = new TaskCreate();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment)
                            .addToBackStack(null).commit();
                    // Only the task path records this fragment as the return target; the lead path
                    // relies on the back stack alone.
                    Utils.backToFragment =  ChangePassword.this;
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        // The list view is taken from the created dialog before show so its divider can be styled.
        ListView lView = alert.getListView();
        lView.setDivider(new ColorDrawable(Color.GRAY)); // set color
        lView.setDividerHeight(1); // set height
        alert.show();
    }

    public void initializeAll(){

        newPassword = (EditText)view.findViewById(R.id.new_password);
        // The default typeface is set first, then a PasswordTransformationMethod masks the typed
        // characters.
        newPassword.setTypeface(Typeface.DEFAULT);
        newPassword.setTransformationMethod(new PasswordTransformationMethod());


        confirmPassword = (EditText)view.findViewById(R.id.confirm_password);
        confirmPassword.setTypeface(Typeface.DEFAULT);
        confirmPassword.setTransformationMethod(new PasswordTransformationMethod());

        btnSubmit = (Button)view.findViewById(R.id.btn_change_password);
        // The fragment itself is the listener; onClick dispatches on the view id.
        btnSubmit.setOnClickListener(this);

    }

    /**
     * Checks the new password with Utils.validate against the shared minLength and maxLength, then
     * requires an exact match with the confirmation. Text is compared untrimmed, so "abc" and "abc
     * " count as a mismatch, and the error is shown on the new-password field.
     */
    public boolean validate(){

        boolean valid = true;

        // If Utils.validate rejects the field, the match check is skipped.
        if (!Utils.validate(newPassword, "Password", false, Utils.minLength, Utils.maxLength))
            return false;

        if (!(newPassword.getText().toString().equals((confirmPassword.getText().toString())))) {
            newPassword.setError("Password mismatched");
            return false;
        }

        return valid;
    }

    /**
     * In this class it runs only after a successful server reply, so a failed attempt keeps the
     * typed values.
     */
    public void clearData(){

        newPassword.setText("");
        confirmPassword.setText("");
    }

    @Override
    public void onClick (View view)
    {
        switch (view.getId()) {
        case R.id.btn_change_password:

            // Connectivity is checked here and again inside changePasswordAPI; when offline the
            // dialog is shown and nothing is validated.
            if (!Utils.isInternetConnected(getActivity())) {
                Utils.showNonetworkDialog(getActivity());
            } else {
                if (validate()) {
                    changePasswordAPI();
                    // The keyboard is hidden right after the request is handed to ApiSender, not
                    // after the reply.
                    Utils.hideKeyboard(getActivity());
                }

            }
            break;
        }
    }

    public void changePasswordAPI(){

        if (Utils.isInternetConnected(getActivity())) {

            List<NameValuePair> nameValuePairs = null;
            // Starts from the list returned by Utils.getDefaultParams and appends both passwords
            // to it.
            nameValuePairs = Utils.getDefaultParams();

            // Both values are sent, under the keys confirmPassword and password.
            nameValuePairs.add(new BasicNameValuePair("confirmPassword", confirmPassword.getText()
                .toString()));
            nameValuePairs.add(new BasicNameValuePair("password", newPassword.getText().toString()));

            ApiCallback apiSenderCallback = new ApiCallback()
            {

                @Override
                public void responseCallback (Context context, Activity activity, String responseStr)
                {

                    try {
                        JSONObject json = new JSONObject(responseStr);
                        String Status = json.getString("statusCode");

                        // statusCode arrives as a string and is parsed; "1" means success, while
                        // any other number such as "0" shows the server's statusMessage.
                        if (Integer.parseInt(Status) == 1) {

                            Utils.showToast(context, "Password successfully changed");
                            clearData();

                        }
                        else {
                            Utils.showToast(context, json.getString("statusMessage"));
                        }
                    }
                    catch (JSONException e) {
                        // A reply that is not JSON or lacks statusCode lands here and shows a
                        // generic retry message.
                        e.printStackTrace();
                        Utils.showToast(context, "Unable to change password, please try again");
                    }

                }

            };

            ApiSender apiSender = new ApiSender(getActivity(), apiSenderCallback, nameValuePairs);
            // POSTs the parameters to Config.ChangePassword; the outcome arrives in
            // apiSenderCallback.
            apiSender.execute(Config.ChangePassword, "POST");

        }
        else {

            Utils.showNonetworkDialog(getActivity());
        }

    }

}
