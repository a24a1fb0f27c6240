/*
 * Shows a customer's note history below one blank entry for writing a new note, and sends new
 * notes to the server. onCreate reads customerID and screenName from the launching intent and
 * seeds the list with the blank entry. It then binds the list to NotesAdapter and calls getNotes,
 * whose callback rebuilds the same list when the server returns history. A new note goes out
 * through addNotesListener, which the adapter is given; on a success status the activity finishes.
 * Both back paths check stateChanged to choose between the ExitAlert dialog and finishing.
 */
package co.melderix.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.melderix.R;
import co.melderix.adapters.NotesAdapter;
import co.melderix.interpace.AddNotesListener;
import co.melderix.models.NoteModel;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.ui.fragments.ExitAlert;
import co.melderix.utils.Config;
import co.melderix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNotesActivityUnqualified extends AppCompatActivity {

    /**
     * When true, both the toolbar up arrow and the system back button show the ExitAlert dialog
     * instead of closing the screen.
     */
    public Boolean stateChanged = false;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult, so that the answer
     * can be tied to the microphone request.
     */
    public static final Integer RecordAudioRequestCode = 1;
    // Views
    private RecyclerView rvNotes;
    // Local
    private List<NoteModel> notes;
    // Adapters
    private NotesAdapter notesAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * Both values come from intent extras and are sent as request parameters as they are; a
     * missing extra leaves them null.
     */
    private String customerID;
    private String screenName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_notes);

        //Toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar set on the line above, so these calls act on
        // the layout's toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setBackground(getResources().getDrawable(R.drawable.gradient_unq_1));
        // The up arrow follows the same rule as onBackPressed, so unsaved input is guarded on both
        // routes out.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stateChanged)
                    showExitAlert();
                else
                    finish();
            }
        });

        // Fetch Intent Data
        customerID = getIntent().getStringExtra("customerID");
        screenName = getIntent().getStringExtra("screenName");

        // Views
        rvNotes = (RecyclerView) findViewById(R.id.rv_notes);

        // Seeds index 0 with a note not marked old, so the adapter has an entry before the server
        // replies; getNotes keeps this leading entry when it rebuilds.
        notes = new ArrayList<NoteModel>();
        NoteModel noteModel = new NoteModel();
        noteModel.setOldNote(false);
        notes.add(noteModel);

        // The adapter holds this same list instance, so getNotes can change notes and call
        // notifyDataSetChanged without building a new adapter.
        notesAdapter = new NotesAdapter(notes, this,addNotesListener);
        layoutManager = new LinearLayoutManager(AddNotesActivityUnqualified.this);

        rvNotes.setLayoutManager(layoutManager);
        rvNotes.setAdapter(notesAdapter);

        // The history arrives later through the ApiSender callback; until then only the blank
        // entry is listed.
        getNotes();

        // Checking Mic Permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission checks exist only from API 23 (M); on older versions the
            // install-time grant applies.
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(AddNotesActivityUnqualified.this, new String[]{Manifest.permission.RECORD_AUDIO}, RecordAudioRequestCode);
            }
        }


    }

    /**
     * Given to the adapter in onCreate. It sends the default parameters plus customerID, the
     * trimmed text and screenName. trim() needs a non-null string. When there is no connection
     * nothing is sent and no message is shown.
     */
    AddNotesListener addNotesListener = new AddNotesListener() {
        @Override
        public void sendNotes(final Context context, String notes) {

            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("customerID", customerID));
            params.add(new BasicNameValuePair("notes", notes.trim()));
            params.add(new BasicNameValuePair("screenName", screenName));

            if (Utils.isInternetConnected(context)) {
                ApiSender apiSender = new ApiSender(context, new ApiCallback() {
                    @Override
                    public void responseCallback(Context context, Activity activity, String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only a statusCode that parses to 1 counts as success; any other
                            // value shows the server's statusMessage instead.
                            if (Integer.parseInt(object.getString("statusCode")) == 1) {
                                Utils.showToast(context, "Notes added Successfully");
                                finish();
                            } else
                                Utils.showToast(context, object.getString("statusMessage") );
                        } catch (JSONException e) {
                            // A body that is not JSON, or that lacks a key, ends here with a
                            // generic retry message, and the activity stays open.
                            e.printStackTrace();
                            Utils.showToast(context, "Could not add notes. Please try again.");
                        }
                    }
                }, params);
                apiSender.execute(Config.AddNotesUnqualified, "GET");
            }

        }
    };

    /**
     * Sends the same request as addNotesListener but uses this activity as the context, shows a
     * different success message, and shows nothing when parsing fails.
     */
    public void addNotes(final String note) {

        List<NameValuePair> params = Utils.getDefaultParams();
        params.add(new BasicNameValuePair("customerID", customerID));
        params.add(new BasicNameValuePair("notes", note.trim()));
        params.add(new BasicNameValuePair("screenName", screenName));

        if (Utils.isInternetConnected(AddNotesActivityUnqualified.this)) {
            ApiSender apiSender = new ApiSender(AddNotesActivityUnqualified.this, new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (Integer.parseInt(object.getString("statusCode")) == 1) {
                            Utils.showToast(context, "Successfully updated");
                            finish();
                        } else
                            Utils.showToast(context, object.getString("statusMessage"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, params);
            apiSender.execute(Config.AddNotesUnqualified, "GET");
        }

    }

    private void showExitAlert() {
        ExitAlert exitAlert = new ExitAlert();
        exitAlert.show(getSupportFragmentManager(), "ExitAlert");
    }

    @Override
    public void onBackPressed() {
        if (stateChanged)
            showExitAlert();
        else
            finish();
    }

    /**
     * Sends only customerID with the default parameters. A status other than 1 is ignored, and the
     * list keeps what it already shows.
     */
    public void getNotes() {

        if (Utils.isInternetConnected(AddNotesActivityUnqualified.this)) {
            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("customerID", customerID));

            ApiSender apiSender = new ApiSender(AddNotesActivityUnqualified.this, new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (Integer.parseInt(object.getString("statusCode")) == 1) {
                            JSONArray array = object.getJSONArray("customerHistory");
                            // An empty history leaves the list unchanged, so the blank entry from
                            // onCreate remains the only row.
                            if (array.length() > 0) {
                                if (notes != null)
                                    notes.clear();

                                // The rebuild puts a blank entry first and then each history item
                                // in server order. For example, three history items give a list of
                                // four, with the old notes at indexes 1 to 3.
                                NoteModel emptyNote = new NoteModel();
                                emptyNote.setOldNote(false);
                                notes.add(emptyNote);

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = (JSONObject) array.get(i);
                                    NoteModel noteModel = new NoteModel();
                                    // HTML is stripped from the stored text before display;
                                    // updatedBy is kept as the author of each entry.
                                    noteModel.setNote(Utils.stripHtml(jsonObject.getString("notes")));
                                    noteModel.setDate(jsonObject.getString("dateOfEntry"));
                                    noteModel.setUpdateby(jsonObject.getString("updatedBy"));
                                    noteModel.setOldNote(true);
                                    notes.add(noteModel);
                                }
                                // Notified once after the whole rebuild, so the RecyclerView never
                                // draws a half-filled list.
                                notesAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                }
            }, params ,true);
            apiSender.execute(Config.GetNotesUnqualified, "GET");
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows from the current list contents each time the screen returns to the
        // foreground.
        notesAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike onCreate, this requests the permission on API 23+ without first checking whether it
     * is already granted.
     */
    private void checkPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(AddNotesActivityUnqualified.this, new String[]{Manifest.permission.RECORD_AUDIO}, RecordAudioRequestCode);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The length check is needed because an interrupted request can deliver an empty array. A
        // denial, or any other request code, produces no message.
        if ((requestCode == RecordAudioRequestCode && grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show();

    }

    /**
     * The single View parameter matches the signature that a layout onClick attribute requires.
     */
    public void showInfoPopupAddNotes(View view) {
        Utils.displayInfoDialog("Did you know, you can add notes in your Language? You can change language in \n Settings -> Other Settings -> Speech Recognition Language." , "Change Language", AddNotesActivityUnqualified.this);
    }
}
