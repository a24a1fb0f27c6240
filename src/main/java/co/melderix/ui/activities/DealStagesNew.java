/*
 * Lists every deal sub-stage returned by the server as rows inflated into stageList, and rebuilds
 * them on each resume and after each successful rename or delete. Each row offers a rename dialog
 * that calls editDealStages, a delete confirmation for stages with no deals that calls
 * deleteDealStages, and a tap that opens DealStagesActivity with the stage's code, name, count and
 * amount. All three requests go through ApiSender with the default params; a statusCode of 1
 * counts as success, and any other value shows statusMessage in a toast. The image at fabImg opens
 * AddDealStagesNew, and returning from it reloads the list through onResume.
 */
package co.melderix.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import co.melderix.R;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.Utils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealStagesNew extends AppCompatActivity {

    /**
     * This is the container for the stage rows; it is cleared before each rebuild.
     */
    LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_stages_new);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> finish());
        linearLayout = (LinearLayout) findViewById(R.id.stageList);


        ImageView img = findViewById(R.id.fabImg);
        img.setOnClickListener(view -> {
            startActivity(new Intent(DealStagesNew.this, AddDealStagesNew.class));
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes stages added in AddDealStagesNew appear when the user
        // returns.
        loadDealStages();
    }

    public void loadDealStages() {
        if (Utils.isInternetConnected(this)) {
            // A slow connection only shows a warning bar; the request is still sent.
            if (!ConnectivityUtil.isConnectedFast(this)) {
                Utils.showCookieBar(this, "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");

            }
            List<NameValuePair> params = Utils.getDefaultParams();
            ApiSender apiSender = new ApiSender(this, (context, activity, output) -> {
                try {
                    JSONObject myObj = new JSONObject(output);
                    Log.e("RESPONSE", output);
                    if (Integer.parseInt(myObj.getString("statusCode")) == 1) {

                        // getJSONArray throws when subStages is missing or is not an array, so
                        // that case goes to the catch below, and the rows from the previous load
                        // stay.
                        if (myObj.getJSONArray("subStages") != null) {
                            JSONArray subStages = myObj.getJSONArray("subStages");
                            // Clearing first keeps reloads after an edit or delete from adding a
                            // second copy of every row.
                            linearLayout.removeAllViews();
                            LayoutInflater vi = (LayoutInflater) getSystemService
                                    (LAYOUT_INFLATER_SERVICE);
                            for (int i = 0; i < subStages.length(); i++) {
                                JSONObject data = subStages.getJSONObject(i);
                                // The row is inflated with no parent, so its width and height are
                                // set explicitly with the params below.
                                View v = vi.inflate(R.layout.deal_stage_item, null);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT

                                );
                                v.setLayoutParams(layoutParams);


                                TextView sNo = v.findViewById(R.id.sNo);
                                TextView dealStageName = v.findViewById(R.id.dealStageName);

                                ImageView imgEdit = v.findViewById(R.id.imgEdit);
                                ImageView imgDelete = v.findViewById(R.id.imgDelete);
                                TextView noOfDeals = v.findViewById(R.id.noOfdeals);
                                TextView dealAmtStage = v.findViewById(R.id.dealAmtStage);
                                TextView tvEdit = v.findViewById(R.id.edit);
                                TextView tvDelete = v.findViewById(R.id.delete);

                                // Counts are kept as strings and compared with "0" exactly, so "0"
                                // marks an empty stage and any other text, even "00", does not.
                                String noOfDeal = data.getString("noOfDeals");
                                String noOfDealsData = data.getString("noOfDeals");
                                String dealAmt = data.getString("dealAmount");
                                String subStage = data.getString("subStageName");
                                // The serial number is 1-based; for example, the third stage in
                                // the array shows "3".
                                sNo.setText(String.valueOf(i + 1));
                                dealStageName.setText(data.getString("subStageName"));
                                noOfDeals.setText("Total Deals: " + noOfDeal);
                                dealAmtStage.setText("Amount: " + dealAmt);
                                if (noOfDeal.equals("0")) {
                                    noOfDeals.setTextColor(ContextCompat.getColor(this, R.color.redd));
                                }
                                // The sub-stage code is captured by the edit and delete listeners
                                // below as the dealStageID they send.
                                String dealStageId = data.getString("subStageCode");

                                // Only empty stages can be deleted
                                if (noOfDealsData.equalsIgnoreCase("0")) {
                                    // This only turns the icon on; when a stage has deals, the
                                    // icon keeps the visibility set in deal_stage_item.
                                    imgDelete.setVisibility(View.VISIBLE);
                                }

                                imgEdit.setOnClickListener(view -> {
                                    {
                                        // The rename dialog reuses the update_deal_amount layout:
                                        // its amount field is switched to plain text input and
                                        // filled with the current stage name.
                                        Dialog dialog = new Dialog(this);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.update_deal_amount);
                                        Button update = dialog.findViewById(R.id.update);
                                        EditText stageNameEdit = dialog.findViewById(R.id.amountEdit);
                                        stageNameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                                        stageNameEdit.setText(subStage);

                                        update.setOnClickListener(view1 -> {
                                            // The trimmed text is sent as the new name, and the
                                            // dialog closes right away without waiting for the
                                            // server's answer.
                                            editDealStages(dealStageId, stageNameEdit.getText().toString().trim());
                                            dialog.dismiss();
                                        });

                                        dialog.show();
                                        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                    }
                                });


                                imgDelete.setOnClickListener(view -> {
                                    // The zero-deal check is repeated when the icon is tapped, so
                                    // a stage with deals never reaches the confirmation.
                                    if (noOfDeal.equalsIgnoreCase("0")) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                        builder.setTitle("Delete Deal Stage !!");
                                        builder.setMessage("Are you sure you want to delete this?");
                                        builder.setPositiveButton("OK", (dialogInterface, which) -> {

                                            // The delete request is sent only after OK; Cancel
                                            // just closes the dialog.
                                            deleteDealStages(dealStageId);
                                        });
                                        builder.setNegativeButton("Cancel", null);
                                        builder.show();
                                    }

                                });


                                LinearLayout ll = v.findViewById(R.id.ll_parent);
                                ll.setOnClickListener(v1 -> {
                                    try {
                                        String noOfDeals1;
                                        String dealAmount;
                                        // Count and amount are read from the row's JSON when the
                                        // row is tapped; a stage with "0" deals shows a toast
                                        // instead of opening the lead list.
                                        noOfDeals1 = data.getString("noOfDeals");
                                        dealAmount = data.getString("dealAmount");
                                        if (noOfDeals1 != null && !noOfDeals1.equals("0")) {
                                            Intent intent = new Intent(DealStagesNew.this, DealStagesActivity.class);
                                            // These extra keys are the ones
                                            // DealStagesActivity.init reads back.
                                            intent.putExtra("SUB_STAGE_CODE", data.getString("subStageCode"));
                                            intent.putExtra("DEAL_STAGE", data.getString("subStageName"));
                                            intent.putExtra("NO_OF_DEALS", noOfDeals1);
                                            intent.putExtra("DEAL_STAGE_AMT", dealAmount);
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(context, "No Deals found in this stage", Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(context, getString(R.string.error), Toast.LENGTH_SHORT).show();
                                    }
                                });

                                linearLayout.addView(v);

                            }
                        }

                    } else {
                        Utils.showToast(context, myObj.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, params);
            // The stage list is requested from Config.GetDealStagesNew, and the callback above
            // parses the output string.
            apiSender.execute(Config.GetDealStagesNew, "GET");
        } else {
            Utils.showNonetworkDialog(this);
        }

    }


    /**
     * This sends the stage ID and its new name; on success, the whole list is fetched again
     * through loadDealStages rather than updating the single row.
     */
    public void editDealStages(String dealStageId, String dealStageName) {
        if (Utils.isInternetConnected(this)) {
            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("dealStageID", dealStageId));
            params.add(new BasicNameValuePair("dealStageName", dealStageName));
            ApiSender apiSender = new ApiSender(this, (context, activity, output) -> {
                try {
                    JSONObject myObj = new JSONObject(output);
                    if (Integer.parseInt(myObj.getString("statusCode")) == 1) {
                        Utils.showToast(context, "Successfully Edited");
                        loadDealStages();
                    } else {
                        Utils.showToast(context, myObj.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, params);
            apiSender.execute(Config.EditDealStages, "GET");
        } else {
            Utils.showNonetworkDialog(this);
        }

    }

    /**
     * This sends only the stage ID; on success, the list is rebuilt through loadDealStages, so the
     * deleted row disappears.
     */
    public void deleteDealStages(String dealStageId) {
        if (Utils.isInternetConnected(this)) {
            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("dealStageID", dealStageId));
            ApiSender apiSender = new ApiSender(this, (context, activity, output) -> {
                try {
                    JSONObject myObj = new JSONObject(output);
                    if (Integer.parseInt(myObj.getString("statusCode")) == 1) {
                        Utils.showToast(context, "Successfully Deleted");
                        loadDealStages();
                    } else {
                        Utils.showToast(context, myObj.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, params);
            apiSender.execute(Config.DeleteDealStages, "GET");
        } else {
            Utils.showNonetworkDialog(this);
        }

    }
}
