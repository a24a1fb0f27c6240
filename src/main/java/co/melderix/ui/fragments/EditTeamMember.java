/*
 * Lets a user pick a branch and then a team member from lists fetched from the server, and opens
 * EditUserInfo with the chosen member's key in the extra "SelectedPersonKey". Outlets and an
 * unfiltered person list are requested once when the view is created, and picking a branch fetches
 * persons again for that outlet's ID. Names and keys are kept as parallel lists, and the key is
 * found by matching userName's text against the names. Unlike DisableTeamMember, every returned
 * person is listed, including the logged-in user.
 */
package co.melderix.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import co.melderix.ui.activities.EditUserInfo;
import co.melderix.utils.Config;
import co.melderix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditTeamMember extends Fragment {
	View view;
	EditText branchName,userName;
	/**
	 * Parallel lists: the name at index j belongs to the key at index j. Both stay null until a
	 * person response with statusCode 1 arrives.
	 */
	ArrayList<String> personsNameArray, personsKeyArray;
	JSONArray personsList;
	String finalOutletId = "";
	Button proceedToEdit;

	/***** Variable Declared For Dropdown  *****/
	String branchID;
	/**
	 * The last "outlets" array from the server; showBranchNames shows nothing while it is null or
	 * empty.
	 */
	private JSONArray outletResults;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
													 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.edit_user, container, false);
		branchName = (EditText) view.findViewById(R.id.branchName);
		userName = (EditText) view.findViewById(R.id.userName);
		proceedToEdit = (Button) view.findViewById(R.id.proceed);

		// A tag of -1 means no branch has been picked yet.
		branchName.setTag(-1);

		// Both requests run once per view creation and not on resume, so returning from
		// EditUserInfo reuses the lists already loaded. Until the responses arrive, both dropdowns
		// show nothing.
		loadOutletNames();
		loadFollowUpPersons("");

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
				// An empty key means userName's text matches no loaded name.
				if (!"".equals(getSelectedPersonKey())) {
					Intent intent = new Intent(getActivity(), EditUserInfo.class);
					// The key is looked up a second time here, which gives the same result because
					// userName has not changed.
					intent.putExtra("SelectedPersonKey", getSelectedPersonKey());
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "Please select a user..", Toast.LENGTH_SHORT).show();
				}
			}
		});

		return view;
	}

	/**
	 * When offline this shows the no-network dialog, while loadFollowUpPersons does nothing
	 * offline.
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
							// getJSONArray throws when "outlets" is missing, so outletResults
							// keeps its previous value in that case.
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
		} else
			Utils.showNonetworkDialog(getActivity());
	}

	public void showBranchNames() {

		try {
			if (outletResults != null && outletResults.length() > 0) {
				// Names keep array order, so dialog position i is outletResults index i.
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
						// The picked index is stored as the tag and parsed back to read outletID.
						// For example, the first item gives tag 0 and outletResults[0].
						branchName.setTag(which);
						try {
							JSONObject outResult = outletResults.getJSONObject(Integer.parseInt(branchName.getTag().toString()));
							String outletId = outResult.getString("outletID");
							branchID = outletId;
							finalOutletId = outletId;
							// The user text is cleared because the previous pick may not exist in
							// the new branch's list.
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
	 * An empty branchID requests persons without a branch filter. The lists are replaced only when
	 * statusCode is 1.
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

							// Fresh lists are created before parsing, so an error partway through
							// leaves them partial instead of keeping the old branch's people.
							personsNameArray = new ArrayList<String>();
							personsKeyArray = new ArrayList<String>();

							JSONArray persons = jObject.getJSONArray("followupPersons");
							if (persons != null) {
								personsList = jObject.getJSONArray("followupPersons");
								JSONArray personsArray = jObject.getJSONArray("followupPersons");
								for (int i = 0; i < personsArray.length(); i++) {

									JSONObject jObj = personsArray.getJSONObject(i);
									// Name and key are appended together to keep the indices
									// aligned.
									personsNameArray.add(jObj.getString("userDisplayName"));
									personsKeyArray.add(jObj.getString("followUpPerson"));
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
	 * Matching trims both sides and ignores case, and the first matching index wins. For example,
	 * "ravi " matches "Ravi" at index 0 and returns personsKeyArray[0]. Returns "" when nothing
	 * matches or the lists are null or empty.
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
	 * Returns silently until a person response has arrived. The key is later resolved from
	 * userName's text, not from the dialog position.
	 */
	public void buildFollowUpPersons() {
		if (personsNameArray == null)
			return;
		String[] personNames = new String[personsNameArray.size()];
		personNames = personsNameArray.toArray(personNames);
		Utils.buildSpinnerWithDialog(getActivity(), personNames, "Choose a User", userName);
	}

}
