/*
 * Shows a customer's notes history in a list whose first row is kept for entering a new note, and
 * sends new notes to the server. onCreate reads customerID and screenName from the intent, seeds
 * the list with one blank entry, and calls getNotes. getNotes rebuilds the list as that blank
 * entry followed by each history item from the server. addNotesListener is handed to the adapter
 * as the path for submitting a note, and a successful send closes the activity. On Android M and
 * later, onCreate also asks for the record-audio permission when it has not been granted.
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

public class AddNotesActivity extends AppCompatActivity {

    /**
     * Sends one note for the current customer and screen through ApiSender. It reads customerID
     * and screenName from the activity, so it must only run after onCreate has set them. When
     * offline it returns without sending and shows no message.
     */
    AddNotesListener addNotesListener = new AddNotesListener() {
        @Override
        public void sendNotes(final Context context, String notes) {
            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
            nameValuePairs.add(new BasicNameValuePair("customerID", customerID));
            // The note is trimmed before sending, so leading and trailing whitespace never reaches
            // the server; a blank note still goes out as an empty string.
            nameValuePairs.add(new BasicNameValuePair("notes", notes.trim()));
            nameValuePairs.add(new BasicNameValuePair("screenName", screenName));
            if (Utils.isInternetConnected(context)) {
                ApiSender sendMessage = new ApiSender(context, new ApiCallback() {
                    @Override
                    public void responseCallback(Context context, Activity activity, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // statusCode arrives as a string and is parsed to an int, so "1" and
                            // "01" both count as success.
                            if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                                Utils.showToast(context, "Notes added Successfully");
                                finish();
                            } else {
                                // On any other status the server's own statusMessage is shown and
                                // the screen stays open.
                                Utils.showToast(context, jsonObject.getString("statusMessage"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.showToast(context, "Could not add notes. Please try again");
                        }
                    }
                }, nameValuePairs);
                sendMessage.execute(Config.AddNotes, "GET");
            }
        }
    };
    private LinearLayoutManager layoutManager;
    private RecyclerView rvNotes;
    private NotesAdapter notesAdapter;
    private List<NoteModel> notes;
    private String customerID, screenName;
    /**
     * When true, leaving through the toolbar arrow or Back shows ExitAlert instead of finishing
     * directly.
     */
    public Boolean stateChanged = false;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the record-audio request.
     */
    public static final Integer RecordAudioRequestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_notes);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stateChanged) {
                    showExitAlert();
                } else
                    finish();
            }
        });

        customerID = getIntent().getStringExtra("customerID");
        screenName = getIntent().getStringExtra("screenName");

        rvNotes = findViewById(R.id.rv_notes);
        // The single entry with oldNote false is the first row before any history loads; getNotes
        // keeps such an entry at position 0 when it rebuilds the list.
        notes = new ArrayList<>();
        NoteModel noteModel = new NoteModel();
        noteModel.setOldNote(false);

        notes.add(noteModel);

        notesAdapter = new NotesAdapter(notes, this, addNotesListener);
        layoutManager = new LinearLayoutManager(this);
        rvNotes.setLayoutManager(layoutManager);
        rvNotes.setAdapter(notesAdapter);

        // Loads history asynchronously; until the response arrives, the list shows only the blank
        // entry.
        getNotes();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, RecordAudioRequestCode);
            }
        }
    }

    /**
     * Sends the same request as addNotesListener.sendNotes, bound to this activity, but with a
     * different success toast and no message when the JSON cannot be parsed.
     */
    public void addNotes(String notes) {
        List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
        nameValuePairs.add(new BasicNameValuePair("customerID", customerID));
        nameValuePairs.add(new BasicNameValuePair("notes", notes.trim()));
        nameValuePairs.add(new BasicNameValuePair("screenName", screenName));
        if (Utils.isInternetConnected(this)) {
            ApiSender sendMessage = new ApiSender(this, new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                            Utils.showToast(context, "Successfully updated");
                            finish();
                        } else {
                            Utils.showToast(context, jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, nameValuePairs);
            sendMessage.execute(Config.AddNotes, "GET");
        }
    }

    private void showExitAlert() {
        ExitAlert exit = new ExitAlert();
        exit.show(getSupportFragmentManager(), "ExitAlert");
    }

    @Override
    public void onBackPressed() {
        if (stateChanged) {
            showExitAlert();
        } else
            finish();
    }

    /**
     * Fetches the history for customerID. The list is rebuilt only when the status is 1 and the
     * history array is non-empty; otherwise the current list, with its blank first row, stays as
     * it is.
     */
    public void getNotes() {
        if (Utils.isInternetConnected(this)) {
            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
            nameValuePairs.add(new BasicNameValuePair("customerID", customerID));
            ApiSender notesSender = new ApiSender(this, new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                            JSONArray customerArray = jsonObject.getJSONArray("customerHistory");
                            if (customerArray.length() > 0) {

                                if (notes != null)
                                    notes.clear();

                                // The blank entry is added back first, so after a load the list
                                // holds the new-note row followed by one row per history item;
                                // three history entries give four rows.
                                NoteModel noteModel = new NoteModel();
                                noteModel.setOldNote(false);

                                notes.add(noteModel);
                                for (int i = 0; i < customerArray.length(); i++) {
                                    JSONObject eachNotes = (JSONObject) customerArray.get(i);
                                    NoteModel model = new NoteModel();
                                    // HTML is stripped from each note before display. A missing
                                    // notes, dateOfEntry or updatedBy key throws JSONException,
                                    // which stops the loop before the adapter is notified and
                                    // shows the load-error toast.
                                    model.setNote(Utils.stripHtml(eachNotes.getString("notes")));
                                    model.setDate(eachNotes.getString("dateOfEntry"));
                                    model.setUpdateby(eachNotes.getString("updatedBy"));
                                    model.setOldNote(true);
                                    notes.add(model);

                                }
                                notesAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.showToast(context, "Could not load notes history");
                    }
                }
            }, nameValuePairs, true);
            notesSender.execute(Config.GetNotes, "GET");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the list each time the activity returns to the foreground.
        notesAdapter.notifyDataSetChanged();
    }

    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, RecordAudioRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, matching the single permission requested; a denial
        // shows no message.
        if (requestCode == RecordAudioRequestCode && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a fixed info dialog about entering notes in another language; the View argument is not
     * used.
     */
    public void showInfoPopupAddNotes(View view) {
        Utils.displayInfoDialog("Did you know, you can add notes in your Language? " +
                "You can change language in \n Settings -> Other Settings -> " +
                "Speech Recognition Language.", "Change Language", this);
    }
}
