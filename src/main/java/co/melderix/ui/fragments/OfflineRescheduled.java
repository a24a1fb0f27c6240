/*
 * Lists follow-up updates that were saved locally while offline, one card per RescheduleOffline
 * row, with delete and sync actions. getlist rebuilds the cards from the database. Delete asks for
 * confirmation and removes the row by its _id. Sync passes the row's stored values to
 * updateFollowUpNotes, which builds request parameters on top of Utils.getDefaultParams and sends
 * them through ApiSender to the follow-up update endpoint. A reply with statusCode 1 removes the
 * row and refreshes the list if the fragment is still attached.
 */
package co.melderix.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import co.melderix.R;
import co.melderix.database.DatabaseHandler;
import co.melderix.database.RescheduleOffline;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.Utils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineRescheduled extends Fragment {
    View view;
    DatabaseHandler db;
    String akram = "";
    JSONObject akramJS;
    int tableRow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.offline_rescheduled, container, false);
        db = new DatabaseHandler(getActivity());

        getlist();

        return view;
    }

    /**
     * Clears the container first so each call replaces the cards; the listeners of each card
     * capture that card's own RescheduleOffline row.
     */
    public void getlist(){

        LinearLayout myLayout = (LinearLayout) view.findViewById(R.id.offline_layout);
        myLayout.removeAllViews();
        LayoutInflater infl = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        List<RescheduleOffline> contacts = db.getAllData();
        // Zero stored rows reveals the placeholder view.
        if (db.getDataCount() == 0) {
            view.findViewById(R.id.relatNopes).setVisibility(View.VISIBLE);
        }
        for (final RescheduleOffline cn : contacts) {

            // Inflated without a parent, so full-width layout params with 10-pixel margins are
            // applied before adding.
            final View testView = infl.inflate(R.layout.reschedule_offline_item, null);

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
            TextView deal_stage = (TextView) testView.findViewById(R.id.deal_stage);
            TextView followup_type = (TextView) testView.findViewById(R.id.followup_type);
            TextView followup_person = (TextView) testView.findViewById(R.id.followup_person);
            TextView status = (TextView) testView.findViewById(R.id.status);
            TextView remind_me_before = (TextView) testView.findViewById(R.id.remind_me_before);
            TextView description = (TextView) testView.findViewById(R.id.description);
            TextView delete = (TextView) testView.findViewById(R.id.delete);
            ImageView sync = (ImageView) testView.findViewById(R.id.sync);
            sync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's values are passed in the order of updateFollowUpNotes' parameters;
                    // get_id becomes tableid so that row can be deleted after a successful reply.
                    updateFollowUpNotes(cn.get_id(),cn.getUserid(),cn.getUsername(),cn.getUsermobile(),cn.getUseremail(),cn.getStatus(),cn.getNotes(),cn.getStage(),cn.getType(),cn.getPerson(),cn.getDate(),cn.getTime(),cn.getReminder(),cn.getAmount(),cn.getFollowupid(),cn.getVisitid());
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(Config.AppName);
                    builder.setMessage("Are you sure you want to delete?");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The row is removed by its id as a string, then the list is rebuilt
                            // without its card.
                            db.deleteRow(String.valueOf(cn.get_id()));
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


            name.setText(cn.getUsername());
            phone.setText(cn.getUsermobile());
            email.setText(cn.getUseremail());
            // Date and time are shown together, separated by " , ".
            follow_up_date.setText(cn.getDate() +" , "+cn.getTime());
            deal_amount.setText(cn.getAmount());
            deal_stage.setText(cn.getStage());
            followup_type.setText(cn.getType());
            followup_person.setText(cn.getPerson());
            status.setText(cn.getStatus());
            remind_me_before.setText(cn.getReminder());
            description.setText(cn.getNotes());

            myLayout.addView(testView);
        }
    }


    /**
     * Sends one stored follow-up to the server. tableid is final so the asynchronous callback can
     * delete the matching row later.
     */
    public void updateFollowUpNotes(final int tableid, String customerID, String customerName, String customerPhone, String customerEmail, String status, String notes, String dealStage, String typeOfFollowup,
                                    String followUpPerson, String followUpDate, String followUpTime, String reminderBefore, String dealSize, String followupID, String visitID) {

        List<NameValuePair> params = Utils.getDefaultParams();

        params.add(new BasicNameValuePair("customerID", customerID));
        params.add(new BasicNameValuePair("followupID", followupID));
        params.add(new BasicNameValuePair("visitID", visitID));
        params.add(new BasicNameValuePair("notes", notes));
        // Request keys differ from the parameter names in places: status goes as "Status",
        // dealStage as "subStatusOfDeal" and dealSize as "dealAmount".
        params.add(new BasicNameValuePair("Status", status));
        params.add(new BasicNameValuePair("followUpDate", followUpDate));
        params.add(new BasicNameValuePair("followUpTime", followUpTime));
        params.add(new BasicNameValuePair("followUpPerson", followUpPerson));
        params.add(new BasicNameValuePair("typeOfFollowup", typeOfFollowup));
        params.add(new BasicNameValuePair("subStatusOfDeal", dealStage));
        params.add(new BasicNameValuePair("reminderBefore", reminderBefore));
        params.add(new BasicNameValuePair("dealAmount", dealSize));
        // Without a connection nothing is sent and no message is shown, so the row stays and can
        // be synced again later.
        if (Utils.isInternetConnected(getActivity())) {

            ApiSender apiSenderObj = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        // Only statusCode 1 removes the local row; any other code, or a reply that
                        // is not valid JSON, leaves it in place for another attempt.
                        int statusCode = Integer.parseInt(jsonObject.getString("statusCode"));
                        if (statusCode == 1) {
                            deleteRow(tableid);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, params);
            // The endpoint and the method string "GET" are handed to ApiSender, which runs the
            // request and calls back with the raw result.
            apiSenderObj.execute(Config.UpdateFollowUp, "GET");
        }
    }
    /**
     * The reply can arrive after the fragment has left its activity; getlist needs the activity
     * for its inflater, so the refresh is skipped in that case while the delete still happens.
     */
    public void deleteRow(int tableid) {
        db.deleteRow(String.valueOf(tableid));
        if (getActivity() != null) getlist();
    }
}
