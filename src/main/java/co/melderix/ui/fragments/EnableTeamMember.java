/*
 * Lets the user pick a branch and then a person from a server-supplied list, confirm, and send an
 * enable request for that person's key. onResume fetches the outlet list and a person list with an
 * empty branchID; choosing a branch stores its outletID and fetches the person list again for that
 * branch. Display names and keys are held in two parallel lists, and the proceed button maps the
 * user field's text back to a key by a case-insensitive name match. The entry whose key equals the
 * stored "username" preference is kept out of the lists and saved in keyForSelf.
 */
package co.melderix.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import co.melderix.R;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnableTeamMember extends Fragment {

	View view;
	EditText branchName, userName;
	Button proceedToEdit;
	/**
	 * Parallel lists: index i of the names belongs to index i of the keys, because both are
	 * appended together in one branch of the parsing loop.
	 */
	ArrayList<String> personsNameArray, personsKeyArray;
	JSONArray personsList;
	String branchID;
	/**
	 * Stays null until the first status-1 outlet reply; showBranchNames does nothing while it is
	 * null or empty.
	 */
	private JSONArray outletResults;
	/**
	 * finalOutletId is set to the outletID each time a branch is picked; keyForSelf holds the key
	 * of the person matching the stored username.
	 */
	String finalOutletId = "", keyForSelf = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.enable_member, container, false);
		
		branchName = view.findViewById(R.id.branchName);
		userName = view.findViewById(R.id.userName);
		proceedToEdit = view.findViewById(R.id.proceed);
		
		// A tag of -1 means no branch chosen; the branch dialog replaces it with the chosen row
		// index, which is then used to look up the outletID.
		branchName.setTag(-1);
		
		branchName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBranchNames();
			}
		});
		
		userName.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View arg0) {
				buildFollowUpPersons();
			}
		});
		
		proceedToEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty key means the field text matched no listed name; the key is looked up
				// again when Ok is pressed rather than captured here.
				if(!"".equals(getSelectedPersonKey())){					
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Enable User?");
					builder.setMessage("Are you sure you want to enable?");
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							enableUser(getSelectedPersonKey());						
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				} else {
					
					Toast.makeText(getActivity(), "Please select a user..", Toast.LENGTH_SHORT).show();
				}			
			}
		});
		
		// The branch field is hidden for privilege "3".
		if(!SessionManager.getFromSession("privillageID").equalsIgnoreCase("2")){
			if(!SessionManager.getFromSession("privillageID").equalsIgnoreCase("2")){
				if(SessionManager.getFromSession("privillageID").equalsIgnoreCase("3"))
					branchName.setVisibility(View.GONE);
			}
		}
		
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Both requests run on every resume, so returning to this fragment refetches outlets and
		// resets the person list to the request with an empty branchID, even if a branch was
		// picked before.
		loadOutletNames();
		
		loadFollowUpPersons("");
	}
	
	public void enableUser(String userid){
		// With no connection nothing is sent and no message is shown.
		if (Utils.isInternetConnected(getActivity())) {
			List<NameValuePair> urlParams = Utils.getDefaultParams();
				urlParams.add(new BasicNameValuePair("userID", userid));
				Log.e("Response", userid);
			ApiSender apiSender = new ApiSender(getActivity(), new ApiCallback() {
				
				@Override
				public void responseCallback(Context context, Activity activity, String response) {
					try {
						
						JSONObject resObj = new JSONObject(response);

						Log.e("Response", response);

						// A non-numeric statusCode throws NumberFormatException, which the
						// JSONException catch below does not handle.
						if (Integer.parseInt(resObj.getString("statusCode")) == 1) {
							// Only status 1 with the message "Success" in any case counts as
							// enabled; clearing the user field makes getSelectedPersonKey return
							// "" until a new person is chosen.
							if (resObj.getString("statusMessage").equalsIgnoreCase("Success")) {
								branchName.setText("");
								userName.setText("");
								Toast.makeText(getActivity(), "User enabled successfully..", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getActivity(), "Problem in disabling user..", Toast.LENGTH_SHORT).show();
							}
						} else {
							Utils.showToast(context, resObj.getString("statusMessage"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}, urlParams);
			apiSender.execute(Config.EnableUser, "GET");

		}
		
	}
	
public void loadOutletNames(){
		
		if (Utils.isInternetConnected(getActivity())) {
			List<NameValuePair> urlParams = Utils.getDefaultParams();
			
			ApiSender apiSender = new ApiSender(getActivity(), new ApiCallback() {
				
				@Override
				public void responseCallback(Context context, Activity activity, String response) {
					try {
						
						JSONObject resObj = new JSONObject(response);

						Log.e("Response", response);

						if (Integer.parseInt(resObj.getString("statusCode")) == 1) {
							
							// getJSONArray throws JSONException when the key is missing, so a
							// reply without "outlets" lands in the catch and the earlier
							// outletResults is kept.
							if(resObj.getJSONArray("outlets") != null){
								outletResults = resObj.getJSONArray("outlets");
							}
						} else {
							Utils.showToast(context, resObj.getString("statusMessage"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}, urlParams);
			apiSender.execute(Config.GetOutletNames, "GET");

		}
	}
	
public void showBranchNames() {
	try {
		if(outletResults != null ){
			if(outletResults.length() > 0){
				// Names are copied in outletResults order, so a dialog row index is also an index
				// into outletResults.
				final String[] branches = new String[outletResults.length()];
				
				for (int i = 0; i < outletResults.length(); i++) {
					
					branches[i] = outletResults.getJSONObject(i).getString("outletName");
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Choose a Branch");
				builder.setItems(branches, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int index) {
						branchName.setText(branches[index]);
						// Picking the third row stores tag 2, which the next line parses back to
						// read outletResults[2].outletID.
						branchName.setTag(index);
						
						try {
							String outletId = outletResults.getJSONObject(
									Integer.parseInt(branchName.getTag().toString())).getString("outletID");
							branchID = outletId;
							finalOutletId = branchID;
							// Clears a name chosen from the previous branch's list before the
							// lists are refetched for this branch.
							userName.setText("");
							
							loadFollowUpPersons(branchID);
						} catch (JSONException e) {
							e.printStackTrace();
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
				AlertDialog dialog = builder.create();
				
				// The list view is styled after create and before show so the rows get a one-pixel
				// gray divider.
				ListView listView = dialog.getListView();
				listView.setDivider(new ColorDrawable(Color.GRAY));
				listView.setDividerHeight(1);
				
				dialog.show();
			}
		}
	} catch (JSONException e2) {
		e2.printStackTrace();
	}
}

/**
 * Replaces both person lists on every status-1 reply. Until the first reply arrives,
 * personsNameArray is null, so a tap on the user field opens nothing and proceed finds no key.
 */
public void loadFollowUpPersons(String forBranch){
	
	if (Utils.isInternetConnected(getActivity())) {
		
		List<NameValuePair> urlParams = Utils.getDefaultParams();
		
		// Empty when called from onResume, the chosen outletID when called from the branch dialog.
		urlParams.add(new BasicNameValuePair("branchID", forBranch));
		
		ApiSender apiSender = new ApiSender(getActivity(), new ApiCallback() {
			
			@Override
			public void responseCallback(Context context, Activity activity, String response) {
				try {
					
					JSONObject resObj = new JSONObject(response);
					
					if (Integer.parseInt(resObj.getString("statusCode")) == 1) {
						
						// The old lists are dropped as soon as a status-1 reply arrives, so if
						// parsing fails partway the lists hold only the persons read so far.
						personsNameArray = new ArrayList<String>();
						personsKeyArray = new ArrayList<String>();
						if(resObj.getJSONArray("followupPersons") != null){
							personsList = resObj.getJSONArray("followupPersons");
							
							JSONArray followupPersons = resObj.getJSONArray("followupPersons");

							SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MeldeRix", Context.MODE_PRIVATE);
							
							// With no stored username this is null, equalsIgnoreCase(null) is
							// false, and every person goes into the lists.
							String restoredText = sharedPreferences.getString("username", null);
							Log.e("restored", restoredText);
							
							// the signed-in user is kept apart from the selectable list
							for(int i=0; i<followupPersons.length(); i++){
								
								JSONObject person = followupPersons.getJSONObject(i);
								
								// Example: persons {N1, key k1} and {N2, key k2} with stored
								// username "K2" give names [N1], keys [k1] and keyForSelf "k2".
								if(person.getString("followUpPerson").equalsIgnoreCase(restoredText)){
									
									keyForSelf = person.getString("followUpPerson");
								}else{
									personsNameArray.add(person.getString("userDisplayName"));
									personsKeyArray.add(person.getString("followUpPerson"));
								}
								
							}
						}
					} else {
						Utils.showToast(context, resObj.getString("statusMessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, urlParams);
		apiSender.execute(Config.GetDisabledUsers, "GET");
	}
}

public String getSelectedPersonKey(){
	
	// Scans in list order and returns the first match, so duplicate display names always resolve
	// to the earliest key; an absent or empty list, or no match, gives "".
	if (personsNameArray != null && personsNameArray.size() > 0) {
		for(int i=0; i<personsNameArray.size(); i++){
			
			System.out.println(personsNameArray.get(i).trim() + " == " + userName.getText().toString().trim()+" status : "+personsNameArray.get(i).toString().trim().equalsIgnoreCase(userName.getText().toString().trim()));
			// Both sides are trimmed and compared ignoring case, so stray spaces or different case
			// in the field still match.
			if (personsNameArray.get(i).trim().equalsIgnoreCase(userName.getText().toString().trim())) {
				System.out.println("MATCHED : "+ personsNameArray.get(i) + " == " + userName.getText().toString().trim());
				return personsKeyArray.get(i);
			}
		}	
	}
	
	return "";
}

public void buildFollowUpPersons(){
	if (personsNameArray == null) {
		return;
	}
	// The names go to the dialog in list order together with the user field; getSelectedPersonKey
	// later reads whatever text that field holds.
	String[] personsArray = new String[personsNameArray.size()];
	personsNameArray.toArray(personsArray);
	Utils.buildSpinnerWithDialog(getActivity(), personsArray, "Choose a User", userName);
}
}
