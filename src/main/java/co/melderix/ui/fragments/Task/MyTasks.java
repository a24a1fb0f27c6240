/*
 * Shows a list of tasks fetched from the server as a table of inflated rows, and lets each row be
 * annotated, completed, deleted or reassigned through a popup menu. When the view is built,
 * initialize wires the header buttons and starts two GET requests through ApiSender: one for the
 * tasks and one for the people a task can be reassigned to. The task response is parsed into
 * TaskItem objects and handed to buildTaskTable. The people response fills two parallel structures
 * that the reassign dialog reads by position. Each complete, delete or reassign request that comes
 * back with status code 1 calls loadMyTasks again, so the table is rebuilt from the server.
 */
package co.melderix.ui.fragments.Task;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;

import co.melderix.R;
import co.melderix.models.TaskItem;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.AddTaskNotesActivity;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.activities.MessageActivity;
import co.melderix.ui.fragments.CreateLead;
import co.melderix.ui.fragments.SearchLead;
import co.melderix.utils.Config;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTasks extends Fragment implements View.OnClickListener
{
	/**
	 * Root of the inflated task_my_tasks layout; initialize looks up every other view through it,
	 * so it must be set before initialize runs.
	 */
	View view;
	Menu globalMenu;
	TextView taskCount;
	TextView noDataFound = null;
	
	TableLayout tableView;
	
	/**
	 * Array copy of personsNameArray, rebuilt each time the reassign dialog opens, because
	 * AlertDialog.Builder.setItems takes an array.
	 */
	String[] persons;
	/**
	 * Holds the followUpPerson value picked in the reassign dialog until the confirmation dialog
	 * calls performTaskReAssign, which sends it as reAssignedTo.
	 */
	String reAssignedUser = "";
	/**
	 * Stays null until loadFollowUpPersons gets a response with status 1, and buildFollowUpPersons
	 * shows nothing while it is null; its order matches personList entry for entry.
	 */
	ArrayList<String> personsNameArray;
	SessionManager session;
	/**
	 * The raw followupPersons array, kept so a dialog position can be mapped back to that person's
	 * followUpPerson value.
	 */
	JSONArray personList;
	
	LinearLayout assignedToTasksLayout;
	LinearLayout completedTasksLayout;
	
	TextView taskPriority;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.task_my_tasks, container, false);
		// Asking the activity to rebuild its menu, together with setHasOptionsMenu, makes
		// onCreateOptionsMenu run for this fragment so the task menu replaces whatever was shown
		// before.
		getActivity().invalidateOptionsMenu();
		setHasOptionsMenu(true);
		
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle("My Tasks");
		
		// initialize must run before the return because it fills tableView and noDataFound, which
		// loadMyTasks uses; together with onResume this means the first display requests the task
		// list twice.
		initialize();
		((MainActivity) getActivity()).resetTabs();
		((MainActivity) getActivity()).hideTitle();
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up changes made in activities started from here, such as
		// AddTaskNotesActivity or TaskCreateNew, once the user comes back.
		loadMyTasks();
	}
	
	/**
	 * Looks up the views, attaches the click handlers, then starts both network loads; the task
	 * load only does anything when a connection is reported.
	 */
	private void initialize() {
		taskCount = (TextView) view.findViewById(R.id.task_count);
		noDataFound = (TextView)view.findViewById(R.id.no_data_found);		
		tableView = (TableLayout) view.findViewById(R.id.table_view);
		
		assignedToTasksLayout = (LinearLayout) view.findViewById(R.id.btn_assign_to_layout);
		completedTasksLayout = (LinearLayout) view.findViewById(R.id.btn_completed_task_layout);
		
		assignedToTasksLayout.setOnClickListener(v -> startActivity(new Intent(getActivity(), TaskCreateNew.class)));
		completedTasksLayout.setOnClickListener(v -> startActivity(new Intent(getActivity(), TaskDashboard.class)));
		
		// Opens TaskCreate in content_frame; because it is added to the back stack, Back returns
		// to this list.
		view.findViewById(R.id.plus).setOnClickListener(v -> {
			FragmentManager fragmentManager = getFragmentManager();
			TaskCreate tc = new TaskCreate();
			fragmentManager.beginTransaction().replace(R.id.content_frame, tc).addToBackStack(null).commit();
		});
		
		loadMyTasks();
		loadFollowUpPersons();
	}
	
	/**
	 * Clears the table and adds one inflated row per task in list order, so calling it again with
	 * a new list fully replaces the previous rows; an empty list leaves the table empty.
	 */
	public void buildTaskTable(ArrayList<TaskItem> tasks) {
		tableView.removeAllViews();
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for(int i = 0; i < tasks.size(); i++) {
			View tmpView = inflater.inflate(R.layout.task_my_tasks_list_new, null);
			final TaskItem item = tasks.get(i);
			
			//textbox
			TextView myTaskDesc = (TextView) tmpView.findViewById(R.id.my_task_description);
			
			TextView slno = (TextView) tmpView.findViewById(R.id.task_sl_number);
			slno.setText(item.getSlNo());
			
			TextView customerName = (TextView) tmpView.findViewById(R.id.lead_name);
			customerName.setText(item.getCustomerName());
			
			TextView customerPhone = (TextView) tmpView.findViewById(R.id.phone);
			customerPhone.setText(item.getCustomerPhone1());
			
			TextView customerEmail = (TextView) tmpView.findViewById(R.id.email);
			// A null email leaves the view with whatever text the layout gives it; loadMyTasks
			// already turns a JSON null into an empty string.
			if(item.getCustomerEmail() != null) {
				customerEmail.setText(item.getCustomerEmail());
			}
			
			TextView assignedBy = (TextView) tmpView.findViewById(R.id.assigned_by);
			assignedBy.setText(item.getAssignedBy());
			
			TextView createdOn = (TextView) tmpView.findViewById(R.id.created_on);
			createdOn.setText(item.getCreatedOn());
			
			//Task priority
			TextView taskPriorityUrgent = (TextView) tmpView.findViewById(R.id.task_priority_urgent);
			TextView taskPriorityHigh = (TextView) tmpView.findViewById(R.id.task_priority_high);
			TextView taskPriorityNormal = (TextView) tmpView.findViewById(R.id.task_priority_normal);
			TextView taskPriorityLow = (TextView) tmpView.findViewById(R.id.task_priority_low);
			TextView taskPriorityDummy = (TextView) tmpView.findViewById(R.id.task_priority_dummy);
			
			// Priority is matched without regard to case, so "urgent" and "Urgent" both show the
			// urgent badge; any other value, including an empty one, shows only the dummy
			// placeholder and hides no badge.
			if(item.getPriority().equalsIgnoreCase("URGENT")) {
				taskPriorityUrgent.setVisibility(View.VISIBLE);
				taskPriorityDummy.setVisibility(View.GONE);
			} else if(item.getPriority().equalsIgnoreCase("HIGH")) {
				taskPriorityHigh.setVisibility(View.VISIBLE);
				taskPriorityDummy.setVisibility(View.GONE);
			} else if(item.getPriority().equalsIgnoreCase("NORMAL")) {
				taskPriorityNormal.setVisibility(View.VISIBLE);
				taskPriorityDummy.setVisibility(View.GONE);
			} else if(item.getPriority().equalsIgnoreCase("LOW")) {
				taskPriorityLow.setVisibility(View.VISIBLE);
				taskPriorityDummy.setVisibility(View.GONE);
			} else {
				taskPriorityDummy.setVisibility(View.VISIBLE);
			}
			//	{LOW, NORMAL, HIGH, URGENT}
			
			TextView completeBy = (TextView) tmpView.findViewById(R.id.completed_by);
			completeBy.setText(item.getCompleteBy());
			
			//PopupMenu Button
			Button more = (Button) tmpView.findViewById(R.id.more);
			
			// Each row's lambda captures its own item and button, so the popup acts on the task of
			// the row that was tapped.
			more.setOnClickListener(v -> {
		        buildPopup(item, more);
			});
			
			String notesString = item.getNotes();
			// Notes over 50 characters are cut to their first 20 characters plus "...", so a
			// 60-character note shows 20 characters and an ellipsis, while a 50-character note is
			// shown whole; both paths pass the text through Html.fromHtml, so markup in notes is
			// rendered rather than shown literally.
			if(notesString.length() > 50) {
				String noteStr = notesString.substring(0, 20) + "...";
				myTaskDesc.setText(Html.fromHtml(noteStr));
			} else {
				myTaskDesc.setText(Html.fromHtml(notesString));
			}
			
			// alternate row colours
			if(((i+1) % 2) == 0) {
				// With i counting from 0, the first row (i=0, 1%2=1) is white and the second (i=1,
				// 2%2=0) gets the history_divid colour, alternating from there.
				tmpView.setBackgroundColor(getResources().getColor(R.color.history_divid));
			} else {
				tmpView.setBackgroundColor(getResources().getColor(R.color.white));
			}
			tableView.addView(tmpView);
		}
	}
	
	/**
	 * MenuBuilder and MenuPopupHelper are restricted AppCompat classes, hence the lint
	 * suppression; the helper is used instead of a plain PopupMenu so setForceShowIcon can show
	 * the menu icons.
	 */
	@SuppressLint("RestrictedApi")
	public void buildPopup(final TaskItem task, Button more) {
		MenuBuilder menuBuilder = new MenuBuilder(getActivity());
		MenuInflater inflater = new MenuInflater(getActivity());
	    inflater.inflate(R.menu.task_popup, menuBuilder);

	    MenuPopupHelper optionsMenu = new MenuPopupHelper(getActivity(), menuBuilder, more);
	    optionsMenu.setForceShowIcon(true);

	    // Set Item Click Listener
	    menuBuilder.setCallback(new MenuBuilder.Callback() {
	        @Override
	        public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
	            // Returning true marks the item as handled; any id not listed falls through to
	            // false.
	            switch (item.getItemId()) {
	                case R.id.addNotes_menu:
	                    Intent intent = new Intent(getActivity(), AddTaskNotesActivity.class);
	                    // Only the task id is passed, so AddTaskNotesActivity works from the id
	                    // rather than from a copy of the item.
	                    intent.putExtra("taskID", task.getTaskID());
	                    startActivity(intent);
	                    return true;

	                case R.id.completetask_menu:
	                	showCompleteAlert(task);
	                	return true;

	                case R.id.deletetask_menu:
	                	showDeleteAlert(task);
	                	return true;
	                
	                case R.id.reassigntask_menu:
	                    buildFollowUpPersons(task);
	                    return true;
	            }
	            return false;
	        }

	        @Override
	        public void onMenuModeChange(MenuBuilder menu) { }
	    });

	    optionsMenu.show();
	}
	
	public void showCompleteAlert(final TaskItem task) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
	    
	    alertDialogBuilder.setTitle(Config.AppName);
	    
	    alertDialogBuilder.setMessage("Please confirm if the task is completed?");
	    
	    // The completion request is sent only after Yes; No just closes the dialog.
	    alertDialogBuilder.setPositiveButton("Yes", (dialog, which) -> SetTaskToCompletedState(task));
	    
	    alertDialogBuilder.setNegativeButton("No", (dialog, which) -> {});
	    
	    alertDialogBuilder.show();
	}
	
	/**
	 * Serialises the whole TaskItem to JSON with Gson and passes it as the customerInfo string
	 * extra, so MessageActivity has to read it back as the same type.
	 */
	public void sendMessage(final TaskItem task) {
		Intent i = new Intent(getActivity(), MessageActivity.class);
		Bundle bundle = new Bundle();
		Gson gson = new Gson();
		String jsonCustomerInfo = gson.toJson(task);
		bundle.putString("customerInfo", jsonCustomerInfo);
		i.putExtras(bundle);
		getActivity().startActivity(i);
	}
	
	/**
	 * Does nothing when no connection is reported, leaving the current table in place. Otherwise
	 * it shows the no-data message before the request, and the response swaps the table back in
	 * only when at least one task was parsed.
	 */
	public void loadMyTasks() {
		if(Utils.isInternetConnected(getActivity())) {
			tableView.setVisibility(View.GONE);
			noDataFound.setVisibility(View.VISIBLE);
			List<NameValuePair> params = Utils.getDefaultParams();
			ApiSender apiRequest = new ApiSender(getActivity(), (context, activity, response) -> {
				try
				{
					JSONObject resobj = new JSONObject(response);
					// statusCode is read as a string and parsed, so the server must send it as
					// digits; only the value 1 is treated as success.
					int statusCode = Integer.parseInt(resobj.getString("statusCode"));
					if(statusCode == 1) {
						ArrayList<TaskItem> result = new ArrayList<>();
						if(resobj.getJSONArray("myTasks") != null) {
							// tab count update
							JSONObject allInfoObj = resobj.getJSONObject("allInfo");
							((MainActivity) getActivity()).updateTabCounts(allInfoObj);
							
							JSONArray serResultsArray = resobj.getJSONArray("myTasks");
							for(int v = 0; v < serResultsArray.length(); v++) {
								JSONObject jOb = serResultsArray.getJSONObject(v);
								TaskItem ti = new TaskItem();
								ti.setSlNo(jOb.getString("slNo"));
								ti.setTaskID(jOb.getString("taskID"));
								ti.setCustomerID(jOb.getString("customerID"));
								// Missing-value handling differs by field: customerName,
								// customerPhone1 and customerEmail turn a JSON null into an empty
								// string, while the other fields are read directly with getString.
								if(jOb.isNull("customerName")) {
									ti.setCustomerName("");
								} else {
									ti.setCustomerName(jOb.getString("customerName"));
								}
								
								if(!jOb.isNull("customerPhone1")) {
									ti.setCustomerPhone1(jOb.getString("customerPhone1"));
								} else {
									ti.setCustomerPhone1("");
								}
								
								ti.setCustomerPhone2(jOb.getString("customerPhone2"));
								
								if(!jOb.isNull("customerEmail")) {
									ti.setCustomerEmail(jOb.getString("customerEmail"));
								} else {
									ti.setCustomerEmail("");
								}
								ti.setNotes(jOb.getString("notes"));
								ti.setAssignedBy(jOb.getString("assignedBy"));
								ti.setCreatedOn(jOb.getString("createdOn"));
								ti.setCompleteBy(jOb.getString("completeBy"));
								ti.setPriority(jOb.getString("priority"));
								result.add(ti);
							}
							if(result.size() > 0) {
								tableView.setVisibility(View.VISIBLE);
								noDataFound.setVisibility(View.GONE);
								// This count is the length of the server array, which equals
								// result.size() because every entry is either added or aborts the
								// whole parse through the JSONException handler.
								taskCount.setText("" + serResultsArray.length());
							} else {
								taskCount.setText("0");
							}
							
							// Runs even for an empty result so stale rows from an earlier load are
							// removed.
							buildTaskTable(result);
							
							System.out.println("DATA LOADED : " + result.size());
							((MainActivity) getActivity()).updateTaskCount();
						}
					} else {
						Utils.showToast(getActivity(), resobj.getString("statusMessage"));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}, params);
			apiRequest.execute(Config.GetMyOpenTasks, "GET");
		}
	}
	
	/**
	 * Builds the reassign picker from the names loaded earlier; the tapped position indexes
	 * personList, which works only because both were filled from the same array in the same order.
	 */
	public void buildFollowUpPersons(final TaskItem task) {
		if(personsNameArray == null) {
			return;
		}
		this.persons = new String[personsNameArray.size()];
		this.persons = personsNameArray.toArray( this.persons );
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose a person to Re-Assign");
		builder.setItems(persons, (dialog, position) -> {
												
												try {
													JSONObject personObj = personList.getJSONObject(position);
													// The chosen followUpPerson value is stored in the
													// field, not passed along, so showReAssignAlert and
													// performTaskReAssign read it from there.
													reAssignedUser = personObj.getString("followUpPerson");
													showReAssignAlert(task);
													dialog.dismiss();
												} catch (JSONException e) {
													e.printStackTrace();
												}
											});
		builder.setNegativeButton("Cancel", (dialog, which) -> {
											dialog.dismiss();
		});
		AlertDialog alert = builder.create();
		ListView listView = alert.getListView();
		// The divider is set on the created dialog's ListView before show so the choices appear
		// with one-pixel grey separators.
		listView.setDivider(new ColorDrawable(Color.GRAY));
		listView.setDividerHeight(1);
		alert.show();
	}
	
	public void loadFollowUpPersons() {
		if(Utils.isInternetConnected(getActivity())) {
			List<NameValuePair> params = Utils.getDefaultParams();
			ApiSender apiRequest = new ApiSender(getActivity(), (context, activity, response) -> {
				try
				{
					JSONObject resobj = new JSONObject(response);
					int statusCode = Integer.parseInt(resobj.getString("statusCode"));
					if(statusCode == 1) {
						// A fresh list replaces the old one on each successful response, so
						// repeated loads do not duplicate names; personList is replaced at the
						// same time so the two stay aligned.
						personsNameArray = new ArrayList<>();
						if(resobj.getJSONArray("followupPersons") != null) {
							personList = resobj.getJSONArray("followupPersons");
							JSONArray serResultsArray = resobj.getJSONArray("followupPersons");
							for(int v = 0; v < serResultsArray.length(); v++) {
								JSONObject jOb = serResultsArray.getJSONObject(v);
								personsNameArray.add(jOb.getString("userDisplayName"));
							}
						}
					} else {
						// On a non-1 status the old name list, or null, is kept, so the reassign
						// dialog either shows the previous names or does not open.
						Utils.showToast(context, resobj.getString("statusMessage"));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}, params);
			apiRequest.execute(Config.GetFollowUpPersons, "GET");
		}
	}
	
	public void showReAssignAlert(final TaskItem task) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
	    
	    alertDialogBuilder.setTitle(Config.AppName);
	    
	    alertDialogBuilder.setMessage("Do you really want to assign this task to another User?");
	    
	    alertDialogBuilder.setPositiveButton("Yes", (dialog, which) -> performTaskReAssign(task));
	    
	    alertDialogBuilder.setNegativeButton("No", (dialog, which) -> {});
	    
	    alertDialogBuilder.show();
	}
	
	/**
	 * Sends the task id to the completion endpoint; unlike the loads, it sends without first
	 * checking connectivity, and on status 1 it shows a toast and reloads the list.
	 */
	public void SetTaskToCompletedState(final TaskItem task) {
		List<NameValuePair> params = Utils.getDefaultParams();
		params.add(new BasicNameValuePair("taskID", task.getTaskID()));
		ApiSender apiRequest = new ApiSender(getActivity(), (context, activity, response) -> {
			try
			{
				JSONObject resobj = new JSONObject(response);
				int statusCode = Integer.parseInt(resobj.getString("statusCode"));
				if(statusCode == 1) {
					Utils.showToast(context, "Task successfully Completed");
					loadMyTasks();
				} else {
					Utils.showToast(context, resobj.getString("statusMessage"));
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}, params);
		apiRequest.execute(Config.SetTaskToCompletedState, "GET");
	}
	
	public void showDeleteAlert(final TaskItem task) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
	    
	    alertDialogBuilder.setTitle(Config.AppName);
	    
	    alertDialogBuilder.setMessage("Delete this Task. Are you sure?");
	    
	    alertDialogBuilder.setPositiveButton("Yes", (dialog, which) -> setTaskToDeleted(task));
	    
	    alertDialogBuilder.setNegativeButton("No", (dialog, which) -> {});
	    
	    alertDialogBuilder.show();
	}
	
	/**
	 * Same request pattern as the completion call but against the delete endpoint; the row
	 * disappears only through the reload that follows status 1.
	 */
	public void setTaskToDeleted(final TaskItem task) {
		List<NameValuePair> params = Utils.getDefaultParams();
		params.add(new BasicNameValuePair("taskID", task.getTaskID()));
		ApiSender apiRequest = new ApiSender(getActivity(), (context, activity, response) -> {
			try
			{
				JSONObject resobj = new JSONObject(response);
				int statusCode = Integer.parseInt(resobj.getString("statusCode"));
				if(statusCode == 1) {
					Utils.showToast(context, "Task deleted Succesfully");
					loadMyTasks();
				} else {
					Utils.showToast(context, resobj.getString("statusMessage"));
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}, params);
		apiRequest.execute(Config.DeleteTaskAPI, "GET");
	}
	
	/**
	 * Does nothing when no connection is reported; otherwise sends the task id and the previously
	 * chosen reAssignedUser, then reloads on status 1.
	 */
	public void performTaskReAssign(final TaskItem task) {
		if(Utils.isInternetConnected(getActivity())) {
			List<NameValuePair> params = Utils.getDefaultParams();
			params.add(new BasicNameValuePair("taskID", task.getTaskID()));
			params.add(new BasicNameValuePair("reAssignedTo", reAssignedUser));
			ApiSender apiRequest = new ApiSender(getActivity(), (context, activity, response) -> {
				try
				{
					JSONObject resobj = new JSONObject(response);
					int statusCode = Integer.parseInt(resobj.getString("statusCode"));
					if(statusCode == 1) {
						Utils.showToast(context, "Task successfully Reassigned");
						loadMyTasks();
					} else {
						Utils.showToast(context, resobj.getString("statusMessage"));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}, params);
			apiRequest.execute(Config.ReassignTaskToOther, "GET");
		}
	}
	 
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first keeps items from the activity or an earlier fragment from piling up next
		// to task_menu; MainActivity then adjusts the menu for the current task count.
		menu.clear();
        inflater.inflate(R.menu.task_menu, menu);
        ((MainActivity) getActivity()).checkTaskCount(menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            
            case R.id.action_plus:
				// The plus action defers to Utils.showTaskAlert with this fragment and the
				// privillageID value stored in the session.
				Utils.showTaskAlert(getActivity(), this, SessionManager.getFromSession("privillageID"));
                return true;
                
            case R.id.action_search:
            	
            	// The activity's header image is hidden before the search screen replaces this
            	// fragment.
            	ImageView imageView = ((MainActivity) getActivity()).headImage;
            	imageView.setVisibility(View.GONE);
            	
            	Fragment searchLead = new SearchLead();
                // The search fragment replaces this one without a back-stack entry, so this
                // fragment is stored in Utils.backToFragment so it can be returned to.
                Utils.backToFragment = this;
                getFragmentManager().beginTransaction().replace(R.id.content_frame, searchLead).commit();
                
                return true;
            
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
	
	/**
	 * Offers two choices: position 0 opens CreateLead in content_frame with a back-stack entry,
	 * and any other position starts TaskCreateNew through SessionManager.context and records this
	 * fragment in Utils.backToFragment.
	 */
	public void showTaskAlert() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle("Choose your option");
	    String[] options = {"Create Lead", "Create Task"};
	    builder.setItems(options, (dialog, which) -> {
							
							FragmentManager fragmentManager = getFragmentManager();

							if(which == 0) {
								Fragment createLead = new CreateLead();
				                fragmentManager.beginTransaction().replace(R.id.content_frame, createLead).addToBackStack(null).commit();
							} else {
								Intent intent = new Intent(SessionManager.context, TaskCreateNew.class);
								SessionManager.context.startActivity(intent);
								Utils.backToFragment = this;
							}
							
							dialog.dismiss();
						});
	    
		
	    builder.setNegativeButton("Cancel", (dialog, which) -> {
						dialog.dismiss();
	    });
		
	    AlertDialog alert = builder.create();
		ListView listView = alert.getListView();
		listView.setDivider(new ColorDrawable(Color.GRAY));
		listView.setDividerHeight(1);
	    alert.show();
	}
	
	@Override
	public void onClick(View v)
	{
		// Click handling for the row and header views is done by the lambdas in initialize and
		// buildTaskTable; this switch has no cases, so a click routed here has no effect.
		switch(v.getId()) {
			
		}
	}
}
