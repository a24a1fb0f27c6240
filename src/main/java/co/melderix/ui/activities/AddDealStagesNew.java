/*
 * Adds a deal stage at a chosen position: first, last, or before an existing stage picked from a
 * dialog. On creation it fetches the current stages into dealStageResults and into parallel name
 * and code lists. The third radio option reveals a field whose click opens a picker built from
 * those results. The proceed button validates the input and calls adddealStages, which sends the
 * name and position flags, plus for the third option the code matched back from the picked name. A
 * success reply reloads the stages, and a slow connection only shows a warning bar while requests
 * still go out.
 */
package co.melderix.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDealStagesNew extends AppCompatActivity {
	RadioGroup rg1;
	EditText newDealStage;
	ArrayList<String> dealStageNameArray;
	ArrayList<String> dealStageKeyArray;
	Button button;
	RadioButton rb1, rb2, rb3;
	EditText selectDS;
	/**
	 * Holds the raw subStages array from the latest load. It becomes null after an unparseable
	 * load or a non-1 status, and the picker then opens nothing.
	 */
	private JSONArray dealStageResults;
	String sendingValue = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_deal_stages_new);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		rb1 = (RadioButton) findViewById(R.id.rb1);
		rb2 = (RadioButton) findViewById(R.id.rb2);
		rb3 = (RadioButton) findViewById(R.id.rb3);

		rg1 = (RadioGroup) findViewById(R.id.radioGrp);
		selectDS = (EditText) findViewById(R.id.selectDealstage);
		newDealStage = (EditText) findViewById(R.id.dealstagenamenew);

		button = (Button) findViewById(R.id.proceed);
		// Stages are requested before the listeners are set, and until the reply arrives the
		// picker has nothing to show.
		loadDealStages();

		// The listener is attached only after this, so it does not fire here, and selectDS keeps
		// the visibility given in the layout.
		rb1.setChecked(true);

		rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the third option, before a chosen stage, needs the selection field, so the
				// first two hide it. With no option checked, the field is shown as well.
				if (rb1.isChecked()) {
					selectDS.setVisibility(View.GONE);
				} else if (rb2.isChecked()) {
					selectDS.setVisibility(View.GONE);
				} else if (rb3.isChecked()) {
					selectDS.setVisibility(View.VISIBLE);
				} else {
					selectDS.setVisibility(View.VISIBLE);
				}
			}
		});

		selectDS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {

					// Names are read straight from dealStageResults in order, so a picked name can
					// be matched back to its code by getSelectedDealStageKey.
					if (dealStageResults != null && dealStageResults.length() > 0) {
						String[] items = new String[dealStageResults.length()];
						for (int i = 0; i < dealStageResults.length(); i++) {
							JSONObject jsonObject = dealStageResults.getJSONObject(i);
							items[i] = jsonObject.getString("subStageName");
						}
						Utils.buildSpinnerWithDialog(AddDealStagesNew.this, items,
								"Choose a Deal Stage", selectDS);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Every option needs a name, and the third option also needs a picked stage. With
				// no option checked, nothing is sent.
				if (newDealStage.getText().toString().trim().length() != 0) {
					if (rb3.isChecked()) {
						if (selectDS.getText().toString().trim().length() != 0) {
							adddealStages();
						} else {
							Toast.makeText(AddDealStagesNew.this,
									"Please fill deal stage", Toast.LENGTH_SHORT).show();
						}
					} else if (rb1.isChecked() || rb2.isChecked()) {
						adddealStages();
					}

				} else {
					Toast.makeText(AddDealStagesNew.this,
							"Please Enter Deal Stage Name", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}


	@SuppressWarnings("deprecation")
	public String getSelectedDealStageKey() {
		if (dealStageNameArray == null) {
			return "";
		}
		for (int i = 0; i < dealStageNameArray.size(); i++) {
			System.out.println(dealStageNameArray.get(i).trim() + " == "
					+ selectDS.getText().toString().trim() + " dealStage : "
					+ dealStageNameArray.get(i).toString().trim()
					.equalsIgnoreCase(selectDS.getText().toString().trim()));
			if (dealStageNameArray.get(i).trim()
					.equalsIgnoreCase(selectDS.getText().toString().trim())) {
				System.out.println("MATCHED : " + dealStageNameArray.get(i) + " == "
						+ selectDS.getText().toString().trim());

				String code = dealStageKeyArray.get(i);
				Log.e("DealStageKey1", code);
				return code;
			}
		}
		return "";
	}

	public void adddealStages() {
		if (Utils.isInternetConnected(this)) {
			// A slow link only triggers the warning; execution continues and the request is still
			// sent.
			if (!ConnectivityUtil.isConnectedFast(this)) {
				Utils.showCookieBar(this,
						"Error",
						"Weak Internet",
						"Sorry, Poor Internet connection!! Try to find a stronger signal");
			}

			List<NameValuePair> mNameValuePairs = Utils.getDefaultParams();
			mNameValuePairs.add(new BasicNameValuePair("dealStageName", newDealStage
					.getText().toString().trim()));
			// All three position flags are sent here, each as YES or empty. The radio group lets
			// at most one button be checked, so at most one flag is YES.
			if (rb1.isChecked()) {
				mNameValuePairs.add(new BasicNameValuePair("firstDealStage", "YES"));
			} else {
				mNameValuePairs.add(new BasicNameValuePair("firstDealStage", ""));
			}
			if (rb2.isChecked()) {
				mNameValuePairs.add(new BasicNameValuePair("lastDealStage", "YES"));
			} else {
				mNameValuePairs.add(new BasicNameValuePair("lastDealStage", ""));
			}
			if (rb3.isChecked()) {
				mNameValuePairs.add(new BasicNameValuePair("dealStageBefore", "YES"));
				// The ID comes from matching the selectDS text, so an unmatched name sends an
				// empty dealStageBeforeID.
				mNameValuePairs.add(new BasicNameValuePair("dealStageBeforeID",
						getSelectedDealStageKey()));
			} else {
				mNameValuePairs.add(new BasicNameValuePair("dealStageBefore", ""));
				mNameValuePairs.add(new BasicNameValuePair("dealStageBeforeID", ""));
			}
			ApiSender dealStages = new ApiSender(this, new ApiCallback() {

				@Override
				public void responseCallback(Context ctx, Activity activity, String response) {
					try {
						JSONObject r = new JSONObject(response);
						if (Integer.parseInt(r.getString("statusCode")) == 1) {
							// Success needs both statusCode 1 and statusMessage Success. The
							// reload then refreshes the picker source and both lists.
							if (r.getString("statusMessage").equalsIgnoreCase("Success")) {
								Toast.makeText(AddDealStagesNew.this,
										"Deal Stage is added Successfully..",
										Toast.LENGTH_SHORT).show();
								loadDealStages();
							}
						} else {
							Utils.showToast(ctx, r.getString("statusMessage"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(AddDealStagesNew.this,
								"Unable to add Deal Stage, please try again",
								Toast.LENGTH_SHORT).show();
					}
				}
			}, mNameValuePairs);

			// ApiSender receives the URL and HTTP method as its execute arguments, passed here as
			// one array.
			String[] config = { Config.AddDealStages, "GET"};
			Log.e("ABC", config+"");
			Log.e("XYZ", mNameValuePairs+"");
			dealStages.execute(config);
		} else {
			Utils.showNonetworkDialog(this);
		}
	}

	/**
	 * Fetches the stages that feed both the picker and the name-to-code lookup.
	 */
	public void loadDealStages() {
		if (Utils.isInternetConnected(this)) {
			if (!ConnectivityUtil.isConnectedFast(this)) {
				Utils.showCookieBar(this,
						"Error",
						"Weak Internet",
						"Sorry, Poor Internet connection!! Try to find a stronger signal");
			}
			List<NameValuePair> mNameValuePairs = Utils.getDefaultParams();
			new ApiSender(this, new ApiCallback() {

				@Override
				public void responseCallback(Context ctx, Activity activity, String response) {
					try {
						JSONObject r = new JSONObject(response);
						// The lists are reset before the status check, so a reply with a status
						// other than 1 leaves them empty. getSelectedDealStageKey then returns
						// empty until a later load succeeds.
						dealStageNameArray = new ArrayList<String>();
						dealStageKeyArray = new ArrayList<String>();
						if (Integer.parseInt(r.getString("statusCode")) == 1) {
							// A missing subStages key makes getJSONArray throw, which ends in the
							// catch and sets dealStageResults to null.
							if (r.getJSONArray("subStages") != null) {
								dealStageResults = r.getJSONArray("subStages");
							}

							// Names and codes are appended in the array's order, so index i lines
							// up across both lists and dealStageResults.
							for (int i = 0; i < dealStageResults.length(); i++) {
								JSONObject jsonObject = dealStageResults.getJSONObject(i);
								String name = jsonObject.getString("subStageName");
								String key = jsonObject.getString("subStageCode");
								dealStageNameArray.add(name);
								dealStageKeyArray.add(key);
							}
						} else {
							dealStageResults = null;
							Utils.showToast(ctx, r.getString("statusMessage"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
						dealStageResults = null;
					}
				}
			}, mNameValuePairs).execute(Config.GetDealStages, "GET");
		} else {
			Utils.showNonetworkDialog(this);
		}
	}

	/**
	 * Shows the position help text from R.string.info_DealStageNew under the title Deal Stage
	 * Position.
	 */
	public void showInfoPopupDealStage(View caller) {

		Utils.displayInfoDialog(getString(R.string.info_DealStageNew),
				"Deal Stage Position", this);
	}
}
