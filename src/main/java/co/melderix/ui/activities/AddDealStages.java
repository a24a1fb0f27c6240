/*
 * Lists deal stage names fetched from the server and lets the user add a new one by name. onCreate
 * wires the toolbar and the add button and starts loadDealStages. addNewDS sends the trimmed name
 * with the default parameters, and a success reply triggers loadDealStages again so the list shows
 * the addition. loadDealStages fills parallel name and code lists from the subStages array, and
 * showlist renders the names in a ListView. Without a connection, both requests are skipped and a
 * no-network dialog appears instead.
 */
package co.melderix.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDealStages extends AppCompatActivity {
	EditText newDealStage;
	/**
	 * Parallel to dealStageKeyArray: index i in both lists holds one stage's name and code. Both
	 * are replaced, not appended to, on each successful load.
	 */
	ArrayList<String> dealStageNameArray;
	ArrayList<String> dealStageKeyArray;
	Button addNewDealStage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_deal_stages);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// The request starts before the views below are bound, and the list fills only when the
		// callback arrives.
		loadDealStages();

		newDealStage = (EditText) findViewById(R.id.dealStages);
		addNewDealStage = (Button) findViewById(R.id.done);
		addNewDealStage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The name is trimmed first, so a name of only spaces gets a toast instead of
				// being sent.
				if (newDealStage.getText().toString().trim().length() != 0) {
					addNewDS();
				} else {
					Toast.makeText(AddDealStages.this, "Please Enter Deal Stage Name...",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The add button only calls this after checking that newDealStage holds a non-blank name.
	 */
	public void addNewDS() {
		if (Utils.isInternetConnected(this)) {
			List<NameValuePair> mNameValuePairs = Utils.getDefaultParams();
			// Only the stage name is added to the shared defaults, and the request is issued with
			// method GET.
			mNameValuePairs.add(new BasicNameValuePair("dealStageName", newDealStage
					.getText().toString().trim()));
			new ApiSender(this, new ApiCallback() {

				@Override
				public void responseCallback(Context ctx, Activity activity, String response) {
					try {
						JSONObject r = new JSONObject(response);
						// The success toast and reload need both statusCode 1 and a statusMessage
						// of Success in any case. statusCode 1 with any other message shows
						// nothing.
						if (Integer.parseInt(r.getString("statusCode")) == 1) {
							if (r.getString("statusMessage").equalsIgnoreCase("Success")) {
								Toast.makeText(AddDealStages.this,
										"Deal Stage is added Successfully..",
										Toast.LENGTH_SHORT).show();
								loadDealStages();
							}
						} else {
							Utils.showToast(ctx, r.getString("statusMessage"));
						}

					} catch (JSONException e) {
						// Reached when the reply is malformed JSON or lacks statusCode or
						// statusMessage.
						e.printStackTrace();
						Toast.makeText(AddDealStages.this,
								"Unable to add Deal Stage, please try again",
								Toast.LENGTH_SHORT).show();
					}
				}
			}, mNameValuePairs).execute(Config.AddDealStages, "GET");
		} else {
			Utils.showNonetworkDialog(this);
		}
	}

	public void loadDealStages() {
		if (Utils.isInternetConnected(this)) {
			List<NameValuePair> mNameValuePairs = Utils.getDefaultParams();
			new ApiSender(this, new ApiCallback() {

				@Override
				public void responseCallback(Context ctx, Activity activity, String response) {
					try {
						JSONObject r = new JSONObject(response);
						// A status other than 1 only shows the server message and leaves the
						// previous lists and ListView as they were.
						if (Integer.parseInt(r.getString("statusCode")) == 1) {
							dealStageNameArray = new ArrayList<String>();
							dealStageKeyArray = new ArrayList<String>();
							// getJSONArray throws when subStages is missing, so that reply is only
							// logged and showlist is not called.
							if (r.getJSONArray("subStages") != null) {
								JSONArray jsonArray = r.getJSONArray("subStages");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									String name = jsonObject.getString("subStageName");
									String key = jsonObject.getString("subStageCode");
									dealStageNameArray.add(name);
									dealStageKeyArray.add(key);
								}
								showlist();
							}
						} else {
							Utils.showToast(ctx, r.getString("statusMessage"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, mNameValuePairs).execute(Config.GetDealStages, "GET");
		} else {
			Utils.showNonetworkDialog(this);
		}

	}

	public void showlist() {

		// dealStageNameArray must be set first, which loadDealStages does before calling this. An
		// empty list gives an empty ListView.
		String[] items = new String[dealStageNameArray.size()];

		items = dealStageNameArray.toArray(items);

		// Each call sets a new adapter, so the view shows exactly the latest loaded names.
		ArrayAdapter adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, items);
		ListView lv = (ListView) findViewById(R.id.dealStageList);
		lv.setAdapter(adapter);

	}

}
