/*
 * Dashboard screen for unqualified leads: it inflates its layout, takes over the action-bar menu,
 * and on each resume warns when the network is missing or slow. Menu actions open the task list,
 * lead search, settings, the unqualified main activity, a map of lead addresses, or a chooser for
 * creating a lead or task. The map data comes from the shared PipelineFragmentDataSaver singleton.
 * Some paths store this instance in Utils.backToFragment before leaving. buildParams turns the
 * session's user info into a JSON body.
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
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.melderix.R;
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

import com.github.mikephil.charting.charts.PieChart;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragmentUnqualified extends Fragment implements View.OnClickListener{

	PieChart pieChart;
	TextView q1Target, q1Actual;
	View view;
	SessionManager session;
	TextView title;
	ImageView edit_monthly_target;
	TextView targetTitle;
	private String monthlyTarget, monthlyTargetDisplay;
	LinearLayout subCharts;
	private ProgressDialog pDialog;
	Menu globalMenu;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.dashboard_unqualified_leads, container, false);
		// Forces the host to rebuild its menu, and setHasOptionsMenu makes this fragment's
		// onCreateOptionsMenu take part in that rebuild.
		getActivity().invalidateOptionsMenu();
		setHasOptionsMenu(true);
		((MainActivityUnqualified) getActivity()).resetTabs();
		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Two separate checks: with no active network a dialog is shown, while a network that is
		// up but slow only gets the "Weak Internet" cookie bar.
		if (!isNetworkAvailable()) {
			Utils.showNonetworkDialog(getActivity());

		}
		(((AppCompatActivity) getActivity()).getSupportActionBar()).setTitle("");
		((MainActivityUnqualified) getActivity()).headImage.setVisibility(View.VISIBLE);

		if(Utils.isInternetConnected(getActivity())){
			if(!ConnectivityUtil.isConnectedFast(getActivity())){

				Utils.showCookieBar(
						getActivity(),
						"Error",
						"Weak Internet",
						"Sorry, Poor Internet connection!! Try to find a stronger signal"
				);
			}
		}
	}

	/**
	 * Returns false when there is no active network at all, as well as when one exists but is not
	 * connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@Override
	public void onPause() {
		super.onPause();
	}




	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops any items the activity already added, so only the
		// task_menu_unqualified entries remain. globalMenu keeps a reference to this menu.
		menu.clear();
		globalMenu = menu;
		inflater.inflate(R.menu.task_menu_unqualified, menu);
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle presses on the action bar items
		switch (item.getItemId()) {

			case R.id.action_plus:

				// The chooser is built in Utils, which receives this fragment and the session's
				// privillageID.
				Utils.showTaskAlert(getActivity(), this, SessionManager.getFromSession("privillageID"));

				return true;

			case R.id.action_task:

				FragmentManager fragmentManager = getFragmentManager();

				Fragment fragment = new MyTasks();
				// Added to the back stack, so Back returns to this dashboard.
				fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
				return true;

			case R.id.action_search_unq:

				Fragment searchFrag = new SearchLeadUnqualified();
				Utils.backToFragment = this;
				// Unlike the task list, the search screen is not put on the back stack. This
				// instance is stored in Utils.backToFragment instead.
				getFragmentManager().beginTransaction().replace(R.id.content_frame, searchFrag).commit();
				return true;

			case R.id.action_settings_unq:
				Toast.makeText(getActivity(), "Clicked in home frag", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(getActivity(), SettingsNew.class);
				startActivity(intent);
				return true;


			case R.id.action_switch:

				Intent switchIntent = new Intent(getActivity(), MainActivityUnqualified.class);
				startActivity(switchIntent);

				return true;

			case R.id.action_map:

				// Offline use shows a toast. Online, the address count picks the path: 0 shows a
				// toast, 1 to 10 opens the map at once, and more than 10 asks first. For example,
				// 25 addresses out of 40 pipeline entries gives "25 out of 40 in your pipeline
				// have addresses…".
				if(isNetworkAvailable()) {

					if(PipelineFragmentDataSaver.getInstance().getAddressMaps().size()==0){

						Toast.makeText(getActivity(), "None of your leads has location information.", Toast.LENGTH_LONG).show();
					}

					else if(PipelineFragmentDataSaver.getInstance().getAddressMaps().size()<=10){
						Intent mapIntent = new Intent(getActivity(), MapsActivity.class);
						// The four lists are passed as separate extras, so MapsActivity receives
						// addresses, types, times and names as parallel lists.
						mapIntent.putStringArrayListExtra("addressMaps", PipelineFragmentDataSaver.getInstance().getAddressMaps());
						mapIntent.putStringArrayListExtra("typeMaps", PipelineFragmentDataSaver.getInstance().getTypeMaps());
						mapIntent.putStringArrayListExtra("timeMaps", PipelineFragmentDataSaver.getInstance().getTimeMaps());
						mapIntent.putStringArrayListExtra("nameMaps", PipelineFragmentDataSaver.getInstance().getNameMaps());
						startActivity(mapIntent);

					}

					else {

						// The title comes from Config.AppName. Choosing Show sends the same four
						// extras as the direct path, and Cancel only closes the dialog.
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

						alertDialogBuilder.setTitle(Config.AppName);

						alertDialogBuilder
								.setMessage(PipelineFragmentDataSaver.getInstance().getAddressMaps().size() + " out of " + PipelineFragmentDataSaver.getInstance().getPipeLineData().size() + " in your pipeline have addresses. It may take a while to show them on the map. Proceed to view them on the map ?")
								.setPositiveButton("Show", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {

										Intent mapIntent = new Intent(getActivity(), MapsActivity.class);
										mapIntent.putStringArrayListExtra("addressMaps", PipelineFragmentDataSaver.getInstance().getAddressMaps());
										mapIntent.putStringArrayListExtra("typeMaps", PipelineFragmentDataSaver.getInstance().getTypeMaps());
										mapIntent.putStringArrayListExtra("timeMaps", PipelineFragmentDataSaver.getInstance().getTimeMaps());
										mapIntent.putStringArrayListExtra("nameMaps", PipelineFragmentDataSaver.getInstance().getNameMaps());
										startActivity(mapIntent);
									}
								})
								.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {

										// Do nothing
									}
								});

						alertDialogBuilder.show();
					}

				}

				else {

					Toast.makeText(getActivity(), "Location not available offline.", Toast.LENGTH_SHORT).show();
				}

				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Item index 0 replaces the content with CreateLead on the back stack. Any other index starts
	 * TaskCreateNew through the static SessionManager.context and records this fragment in
	 * Utils.backToFragment.
	 */
	public void showTaskAlert(){
		String[] items = { "Create Lead", "Create Task" };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose your option");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				FragmentManager fragmentManager = getFragmentManager();
				Fragment mFragment;
				if (which == 0){
					mFragment = new CreateLead();
					fragmentManager.beginTransaction().replace(R.id.content_frame, mFragment).addToBackStack(null).commit();
				}else{
					Intent createTaskIntent = new Intent(SessionManager.context, TaskCreateNew.class);
					SessionManager.context.startActivity(createTaskIntent);
					Utils.backToFragment = HomeFragmentUnqualified.this;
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
		// The list view is styled after create() and before show(), so the gray one-pixel dividers
		// are in place when the dialog first appears.
		ListView lv = alert.getListView();
		lv.setDivider(new ColorDrawable(Color.GRAY)); // set color
		lv.setDividerHeight(1); // set height
		alert.show();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}


	/**
	 * The dialog cannot be cancelled, so it stays on screen until code dismisses it through
	 * pDialog.
	 */
	private void setProgressDialog(){
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("Loading...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();
	}

	//params
	public JSONObject buildParams(){
		// Returns an empty object when the session has no userInfo. If parsing fails, the result
		// is still empty. If a later step throws, the result is the parsed object with only the
		// changes made before the failure.
		JSONObject user_param = new JSONObject();
		if(SessionManager.getFromSession("userInfo")!=null){
			try {
				user_param = new JSONObject(SessionManager.getFromSession("userInfo"));
				String username = user_param.getString("userName");
				// The key is renamed from userName to username. accumulate turns a value into an
				// array if the key already exists, so any device fields already present in
				// userInfo would become arrays.
				user_param.remove("userName");
				user_param.accumulate("username", username);
				user_param.accumulate("deviceDate", Utils.getDeviceDate());
				user_param.accumulate("deviceTime", Utils.getDeviceTime());
				user_param.accumulate("timeZone", Utils.getDeviceTimezone());
				user_param.accumulate("deviceToken", SessionManager.getFromSession("deviceToken"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return user_param;
	}
}
