/*
 * Shows locally saved lead records as a list of cards and lets the user add, edit, delete or
 * upload each one. Each CreateLeadJson row holds the lead as a JSON string plus a response text
 * and a timestamp. getlist rebuilds every card from the database and is called again after any
 * delete or update. Tapping a card's sync icon stores that row's JSON and id in akramJS and
 * tableRow, then starts CreateEditLead. CreateEditLead posts the JSON in the background and
 * afterwards either deletes the row or records the server's message and the current time on it.
 */
package co.melderix.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import co.melderix.R;
import co.melderix.database.CreateLeadJson;
import co.melderix.database.DatabaseHandler;
import co.melderix.ui.activities.EditOfflineCreatelead;
import co.melderix.utils.Config;
import co.melderix.utils.Utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineClList extends Fragment {
    View view;
    DatabaseHandler db;
    String akram = "";
    /**
     * JSON payload of the row whose sync icon was tapped last; CreateEditLead.doInBackground reads
     * it on a worker thread.
     */
    JSONObject akramJS;
    /**
     * Database id of that same row, used in onPostExecute to delete or update the row once the
     * server replies.
     */
    int tableRow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.offline_cl_list, container, false);
        db = new DatabaseHandler(getActivity());
        view.findViewById(R.id.addLead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), EditOfflineCreatelead.class);
                // The "new" extra asks the editor to create a lead, whereas the edit button passes
                // a real row id.
                i.putExtra("id", "new");
                getActivity().startActivity(i);
            }
        });
        getlist();

        return view;
    }

    /**
     * Clears the container before inflating, so repeated calls after a delete or a sync replace
     * the cards rather than adding to them. Each card's listeners capture their own CreateLeadJson
     * through the final loop variable.
     */
    public void getlist(){

        LinearLayout myLayout = (LinearLayout) view.findViewById(R.id.offline_layout);
        myLayout.removeAllViews();
        LayoutInflater infl = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        List<CreateLeadJson> contacts = db.getAllDataCreateLeadJsons();
        // The row count is a separate database query; a count of zero reveals the "nothing here"
        // placeholder.
        if (db.getDataCountCreateLead() == 0) {
            view.findViewById(R.id.relatNopes).setVisibility(View.VISIBLE);
        }

        for (final CreateLeadJson cn : contacts) {



            cn.getFullJsondata();
            Log.e("AKKAKAKAK",cn.getFullJsondata());

            // The card is inflated with no parent, so its LinearLayout params and 10-pixel margins
            // are set by hand before it is added.
            final View testView = infl.inflate(R.layout.offline_cl_list_item, null);
            LinearLayout.LayoutParams
                    params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 10, 10);
            testView.setLayoutParams(params);
            TextView name = (TextView) testView.findViewById(R.id.name);
            TextView phone = (TextView) testView.findViewById(R.id.phone);
            TextView email = (TextView) testView.findViewById(R.id.email);
            TextView follow_up_date = (TextView) testView.findViewById(R.id.follow_up_date);
            TextView deal_amount = (TextView) testView.findViewById(R.id.deal_amount);
            TextView syncStatus = (TextView) testView.findViewById(R.id.syncStatus);
            TextView deal_stage = (TextView) testView.findViewById(R.id.deal_stage);
            TextView followup_type = (TextView) testView.findViewById(R.id.followup_type);
            TextView followup_person = (TextView) testView.findViewById(R.id.followup_person);
            TextView edit = (TextView) testView.findViewById(R.id.edit);
            TextView delete = (TextView) testView.findViewById(R.id.delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(Config.AppName);
                    builder.setMessage("Are you sure you want to delete?");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // deleteRowOfCreateLead also calls getlist, so the list is rebuilt
                            // once the row is gone.
                            deleteRowOfCreateLead(cn.getId());
                            getlist();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
            });
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The editor receives the row id, last response, timestamp and raw JSON, which
                    // together let it reopen and save the same record.
                    Intent intent = new Intent(getActivity(), EditOfflineCreatelead.class);
                    intent.putExtra("id", cn.getId());
                    intent.putExtra("response", cn.getResponse());
                    intent.putExtra("dateTime", cn.getDateTime());
                    intent.putExtra("jsonData", cn.getFullJsondata());
                    startActivity(intent);
                }
            });

            TextView status = (TextView) testView.findViewById(R.id.status);
            TextView remind_me_before = (TextView) testView.findViewById(R.id.remind_me_before);
            TextView description = (TextView) testView.findViewById(R.id.description);
            ImageView sync = (ImageView) testView.findViewById(R.id.sync);
             String fullJsondata=cn.getFullJsondata();

            // Status text appears only once the row has a timestamp. A "Not Synced" response (any
            // letter case) is shown alone, and any other response is shown followed by a space and
            // the stored time.
            if (cn.getDateTime() != null) {
                if ("Not Synced".equalsIgnoreCase(cn.getResponse())) {
                    syncStatus.setText(cn.getResponse());
                } else {
                    syncStatus.setText(cn.getResponse() + " " + cn.getDateTime());
                }
            }
            try {
                // optString returns an empty string for a missing key, so absent fields show
                // blank; JSON that does not parse leaves the card with only its sync status
                // filled.
                JSONObject jsond = new JSONObject(fullJsondata);
                String custName=jsond.optString("custName");
                name.setText(custName);
                phone.setText(jsond.optString("phone1"));
                email.setText(jsond.optString("email"));
                description.setText(jsond.optString("notes"));
                // Date and time are joined with " , ", so a lead with neither key shows just " ,
                // ".
                follow_up_date.setText(jsond.optString("nextFollowupDate") + " , " + jsond.optString("nextFollowupTime"));
                deal_amount.setText(jsond.optString("dealSize"));
                status.setText(jsond.optString("status"));



            } catch (JSONException e) {
            }
            sync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Connectivity is checked first; with no connection the user sees a toast
                        // and no request is made.
                        if (isNetworkAvailable()) {
                            JSONObject jsond = new JSONObject(cn.getFullJsondata());
                            // Both fields must be set before execute, because the task reads them
                            // only when doInBackground runs.
                            akramJS = jsond;
                            tableRow = cn.getId();
                            new CreateEditLead().execute();
                        } else {
                            Toast.makeText(getActivity(), "Please connect to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            myLayout.addView(testView);
        }
    }

    /**
     * Returns true only when there is an active network that reports itself connected; no active
     * network gives null and so false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
    /**
     * The id is passed to the database as a string, and the list is then rebuilt to drop the
     * deleted card.
     */
    public void deleteRowOfCreateLead(int tableid) {
        db.deleteRowOfCreateLead(String.valueOf(tableid));
        getlist();
    }
    /**
     * One-shot upload of the lead held in akramJS. It shows a blocking dialog, posts the JSON,
     * then applies the server's verdict to the row tableRow.
     */
    public class CreateEditLead extends AsyncTask<Void, Void, Void> {

        ProgressDialog pDialog;
        String apiResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading");
            pDialog.setIndeterminate(false);
            // Non-cancelable, so the user cannot start another sync from this screen until
            // onPostExecute dismisses the dialog.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {

                // The stored JSON goes out unchanged as the request body.
                String jsonStr = akramJS.toString();

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(Config.CreateCustomer);

                System.out.println("API URL : " + httppost.getURI());
                System.out.println("INPUT PARAMS : " + jsonStr);
                httppost.setEntity(new StringEntity(jsonStr, "UTF-8"));
                httppost.setHeader("Content-Type", "application/json");
                httppost.setHeader("Accept-Encoding", "application/json");
                httppost.setHeader("Accept-Language", "en-US");
                HttpResponse httpresponse = httpclient.execute(httppost);
                HttpEntity httpentity = httpresponse.getEntity();
                // apiResponse stays null if any step above throws, and onPostExecute relies on
                // that to report failure.
                apiResponse = EntityUtils.toString(httpentity);
                Log.w("API Response", apiResponse);

            } catch (Exception e) {
                // The exception is logged whole, since getLocalizedMessage can be null.
                Log.d("InputStream", "Request failed", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pDialog != null) {
                pDialog.dismiss();
            }
            // The request failed before any response arrived
            if (apiResponse == null) {
                Utils.showToast(getActivity(), "Sync failed. Please try again.");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(apiResponse);

                // statusCode arrives as a string. A value of 1 means the server accepted the lead,
                // so the local copy is deleted and the list refreshed.
                int statusCode = Integer.parseInt(jsonObject.getString("statusCode"));
                if (statusCode == 1) {
                    deleteRowOfCreateLead(tableRow);

                    Utils.showToast(getActivity(), jsonObject.getString("statusMessage"));
                } else {
                    // Any other code keeps the row, storing the server's statusMessage as its
                    // response and the current time in the default locale's date-time format.
                    // getlist then shows these as "message time" under the card.
                    DateFormat df = DateFormat.getDateTimeInstance();
                    db.updateRowOfCreateLead(tableRow, jsonObject.getString("statusMessage"), df.format(Calendar.getInstance().getTime()));
                    getlist();
                    Utils.showToast(getActivity(), jsonObject.getString("statusMessage"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
