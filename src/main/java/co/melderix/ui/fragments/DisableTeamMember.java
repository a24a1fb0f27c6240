/*
 * Lets a user pick a branch and then a team member from lists fetched from the server and, after a
 * confirmation dialog, sends a request to disable that member. onResume fetches the outlet list
 * and an unfiltered person list, and picking a branch in showBranchNames fetches persons again for
 * that outlet's ID. Persons are held as parallel name and key lists. getSelectedPersonKey maps the
 * name shown in userName back to its key by index, so both lists must always be rebuilt together.
 * The entry for the logged-in user is left out of both lists.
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

public class DisableTeamMember extends Fragment {
	View view;
	EditText branchName,userName;
	/**
	 * Parallel lists: the name at index j belongs to the key at index j. Both stay null until the
	 * first person response with statusCode 1.
	 */
	ArrayList<String> personsNameArray, personsKeyArray;
	JSONArray personsList;
	/**
	 * finalOutletId and branchID both take the outletID of the last branch picked in the dialog.
	 */
	String finalOutletId = "";
	Button proceedToEdit;
	/**
	 * Set in the person callback to the followUpPerson key of the entry that matches the saved
	 * username.
	 */
	String keyForSelf = "";

	/***** Variable Declared For Dropdown  *****/
	String branchID;
	/**
	 * Holds the last "outlets" array from the server; showBranchNames does nothing while it is
	 * null or empty.
	 */
	private JSONArray outletResults;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
													 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.disable_member, container, false);
		branchName = (EditText) view.findViewById(R.id.branchName);
		userName = (EditText) view.findViewById(R.id.userName);
		proceedToEdit = (Button) view.findViewById(R.id.proceed);

		// A tag of -1 means no branch has been picked yet; the branch dialog replaces it with the
		// picked index.
		branchName.setTag(-1);

		// Set dropdown button clicklisteners
		branchName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showBranchNames();
			}
		});
		userName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				buildFollowUpPersons();
			}
		});

		proceedToEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// getSelectedPersonKey returns "" when userName's text matches no loaded name, so
				// the confirmation is skipped and a toast is shown instead.
				if (!"".equals(getSelectedPersonKey())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Disable User?");
					builder.setMessage("Are you sure you want to disable?");
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The key is looked up again when Ok is pressed, so it follows
							// userName's text at that moment.
							disableUser(getSelectedPersonKey());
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

		/****** Hide branch for user ********/
		if (SessionManager.getFromSession("privillageID").equalsIgnoreCase("2")
				|| SessionManager.getFromSession("privillageID").equalsIgnoreCase("2")
				|| SessionManager.getFromSession("privillageID").equalsIgnoreCase("2") ){
		}
		else if (SessionManager.getFromSession("privillageID").equalsIgnoreCase("3")){
			branchName.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so a person list narrowed to a branch is replaced by the
		// unfiltered one fetched with an empty branchID.
		loadOutletNames();
		loadFollowUpPersons("");
	}

	/**
	 * Sends userID together with the default params as a GET to Config.DisableUser; when offline
	 * it only shows the no-network dialog.
	 */
	public void disableUser(String userID) {
		boolean isConnected = Utils.isInternetConnected(getActivity());
		if (isConnected) {

			List<NameValuePair> params = Utils.getDefaultParams();
			params.add(new BasicNameValuePair("userID", userID));

			ApiCallback callback = new ApiCallback() {
				@Override
				public void responseCallback(Context context, Activity activity, String result) {
					try {
						JSONObject jObject = new JSONObject(result);
						Log.e("Response", result);
						// statusCode arrives as a string and is parsed; 1 means the server handled
						// the request.
						int statusCode = Integer.parseInt(jObject.getString("statusCode"));
						if (statusCode == 1) {
							// With status 1, only a statusMessage of "Success" (in any case)
							// counts. Clearing both fields makes getSelectedPersonKey return ""
							// until a new pick, but the person lists are not reloaded.
							if (jObject.getString("statusMessage").equalsIgnoreCase("Success")) {
								branchName.setText("");
								userName.setText("");
								Toast.makeText(getActivity(), "User disabled successfully..", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getActivity(), "Problem in disabling user..", Toast.LENGTH_SHORT).show();
							}
						} else {
							Utils.showToast(context, jObject.getString("statusMessage"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			ApiSender apiSender = new ApiSender(getActivity(), callback, params);
			apiSender.execute(Config.DisableUser, "GET");
		} else
			Utils.showNonetworkDialog(getActivity());
	}

	/**
	 * When offline nothing is requested, and outletResults keeps its previous value.
	 */
	public void loadOutletNames() {
		boolean isConnected = Utils.isInternetConnected(getActivity());
		if (isConnected) {
			List<NameValuePair> params = Utils.getDefaultParams();

			ApiCallback callback = new ApiCallback() {
				@Override
				public void responseCallback(Context context, Activity activity, String result) {
					try {
						JSONObject jObject = new JSONObject(result);
						Log.e("Response", result);
						int statusCode = Integer.parseInt(jObject.getString("statusCode"));

						if (statusCode == 1) {
							JSONArray outlet = jObject.getJSONArray("outlets");
							// getJSONArray throws when "outlets" is missing, so that case goes to
							// the catch and leaves outletResults unchanged.
							if (outlet != null)
								outletResults = jObject.getJSONArray("outlets");
						} else {
							Utils.showToast(context, jObject.getString("statusMessage"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			ApiSender apiSender = new ApiSender(getActivity(), callback, params);
			apiSender.execute(Config.GetOutletNames, "GET");
		}
	}

	public void showBranchNames() {

		try {
			if (outletResults != null && outletResults.length() > 0) {
				// Names are copied in array order, so dialog position i maps to outletResults
				// index i.
				final String[] branches = new String[outletResults.length()];
				for (int i = 0; i < outletResults.length(); i++) {
					JSONObject outResult = outletResults.getJSONObject(i);
					branches[i] = outResult.getString("outletName");
				}

				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Choose a Branch");
				builder.setItems(branches, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						branchName.setText(branches[which]);
						// The index is stored as the tag and read back to find the outlet. For
						// example, picking the third item stores 2 and reads outletID from
						// outletResults[2].
						branchName.setTag(which);
						try {
							JSONObject outResult = outletResults.getJSONObject(Integer.parseInt(branchName.getTag().toString()));
							String outletId = outResult.getString("outletID");
							branchID = outletId;
							finalOutletId = outletId;
							// The old user text is cleared because it may not belong to the new
							// branch's list.
							userName.setText("");
							loadFollowUpPersons(outletId);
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
				AlertDialog alertDialog = builder.create();
				ListView listView = alertDialog.getListView();
				listView.setDivider(new ColorDrawable(Color.GRAY)); // set color
				listView.setDividerHeight(1); // set height

				alertDialog.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * An empty branchID asks for persons without a branch filter. The response arrives later, and
	 * the lists are replaced only on status 1.
	 */
	public void loadFollowUpPersons(String branchID) {
		boolean isConnected = Utils.isInternetConnected(getActivity());
		if (isConnected) {


			List<NameValuePair> params = Utils.getDefaultParams();
			params.add(new BasicNameValuePair("branchID", branchID));

			ApiCallback callback = new ApiCallback() {
				@Override
				public void responseCallback(Context context, Activity activity, String result) {
					try {
						JSONObject jObject = new JSONObject(result);
						int statusCode = Integer.parseInt(jObject.getString("statusCode"));

						if (statusCode == 1) {

							// New empty lists replace the old ones before parsing, so a failed
							// parse leaves them empty or partly filled instead of holding the
							// previous branch's people.
							personsNameArray = new ArrayList<String>();
							personsKeyArray = new ArrayList<String>();

							JSONArray followupPersons = jObject.getJSONArray("followupPersons");
							if (followupPersons != null) {
								personsList = jObject.getJSONArray("followupPersons");
								JSONArray personsArray = jObject.getJSONArray("followupPersons");
								// The logged-in username is read from the app's private
								// preferences under "username".
								SharedPreferences prefs = getActivity().getSharedPreferences("MeldeRix", Context.MODE_PRIVATE);
								String restoredText = prefs.getString("username", null);

								Log.e("restored", restoredText);

								// The logged-in user is kept apart so it cannot disable itself
								for (int i = 0; i < personsArray.length(); i++) {

									JSONObject jObj = personsArray.getJSONObject(i);
									// Matching is case-insensitive against the username saved in
									// the MeldeRix preferences.
									if (jObj.getString("followUpPerson").equalsIgnoreCase(restoredText)){
										// If more than one entry matches, the last match wins.
										keyForSelf = jObj.getString("followUpPerson");
									}else{
										// Name and key are added in the same step, which keeps the
										// two lists' indices aligned.
										personsNameArray.add(jObj.getString("userDisplayName"));
										personsKeyArray.add(jObj.getString("followUpPerson"));
									}

								}
							}
						} else {
							Utils.showToast(context, jObject.getString("statusMessage"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			ApiSender apiSender = new ApiSender(getActivity(), callback, params);
			apiSender.execute(Config.GetFollowUpPersons, "GET");
		}
	}

	/**
	 * Trims both sides, compares them ignoring case, and returns the key at the first matching
	 * index. For example, the text " jane " matches the name "Jane" at index 2 and returns
	 * personsKeyArray[2]. With duplicate display names the first one wins. Returns "" if the lists
	 * are null or empty or nothing matches.
	 */
	public String getSelectedPersonKey() {
		if (personsNameArray != null && personsNameArray.size() > 0) {
			for (int j = 0; j < personsNameArray.size(); j++) {
				System.out.println(personsNameArray.get(j).trim() + " == " + userName.getText().toString().trim() + " status : " + personsNameArray.get(j).toString().trim().equalsIgnoreCase(userName.getText().toString().trim()));
				if (personsNameArray.get(j).trim().equalsIgnoreCase(userName.getText().toString().trim())) {
					System.out.println("MATCHED : " + personsNameArray.get(j) + " == " + userName.getText().toString().trim());
					return personsKeyArray.get(j);
				}
			}
		}
		return "";
	}

	/**
	 * Returns without a dialog until a person response has arrived. The key is never taken from
	 * the dialog's position; it is resolved later from userName's text.
	 */
	public void buildFollowUpPersons() {
		if (personsNameArray == null) {
			return;
		}
		String[] personNames = new String[personsNameArray.size()];
		personNames = personsNameArray.toArray(personNames);
		Utils.buildSpinnerWithDialog(getActivity(), personNames, "Choose a User", userName);
	}
}
