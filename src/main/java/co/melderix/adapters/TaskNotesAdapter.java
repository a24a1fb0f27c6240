/*
 * Shows a list of task notes in which each row is either a saved note (text, date and who updated
 * it) or a form for writing a new note. In a form row, the add button checks that the text is not
 * empty and passes it to the AddNotesListener. A microphone icon works press-and-hold: it starts
 * the platform SpeechRecognizer, and recognised text is written into the note field. The adapter
 * keeps one recognizer in a field, and each bind of a form row destroys it and builds a new one
 * wired to that row's views. Recording permission is requested when the microphone is clicked.
 */
package co.melderix.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.melderix.R;
import co.melderix.interpace.AddNotesListener;
import co.melderix.models.NoteModel;
import co.melderix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TaskNotesAdapter extends RecyclerView.Adapter<TaskNotesAdapter.ViewHolder> {

    /**
     * Passed to requestPermissions when the microphone is clicked and matched again in
     * onRequestPermissionsResult, so both places must use this same value.
     */
    public static final Integer RecordAudioRequestCode = 1;
    private List<NoteModel> notes;
    private Activity activity;
    private AddNotesListener addNotesListener;
    /**
     * Shared by every form row; it is replaced on each form-row bind, and its callbacks update the
     * views of the most recently bound form row, whichever row's microphone started it.
     */
    private SpeechRecognizer speechRecognizer;

    public TaskNotesAdapter(List<NoteModel> notes, Activity activity, AddNotesListener addNotesListener) {
        this.notes = notes;
        this.activity = activity;
        this.addNotesListener = addNotesListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.indi_task_note,parent,false);

        ViewHolder viewholder = new ViewHolder(v);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final NoteModel note = notes.get(holder.getAdapterPosition());

        if ("Details".equalsIgnoreCase((note.getCalledBy()))){
            holder.llOldNote.setVisibility(View.VISIBLE);
            holder.llNewNote.setVisibility(View.GONE);
        }


        // A saved note fills the read-only layout; any other note shows the entry form, and both
        // branches set both layouts' visibility because holders are recycled between the two kinds
        // of row.
        if (note.isOldNote()){
            holder.llOldNote.setVisibility(View.VISIBLE);
            holder.llNewNote.setVisibility(View.GONE);
            holder.tvNote.setText(note.getNote());
            holder.tvDate .setText(note.getDate());
            holder.tvUpdatedBy .setText(note.getUpdateby());
        }else {
            holder.llOldNote.setVisibility(View.GONE);
            holder.llNewNote.setVisibility(View.VISIBLE);

            // Listeners are set again on every bind, which replaces any listener a recycled holder
            // kept from an earlier row.
            holder.btnAddNotes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only a length of zero is rejected, so a note of a single space (length 1) is
                    // still sent to sendNotes.
                    if (holder.etNotes.getText().toString().length() == 0){
                        holder.etNotes.setError(activity.getString(R.string.invalid_note_error));
                        Utils.showToast(activity.getApplicationContext(), activity.getString(R.string.invalid_note_error));
                    }else {
                        addNotesListener.sendNotes(activity , holder.etNotes.getText().toString());
                    }
                }
            });
            holder.etNotes.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // While a finger is down on the note field, the parent is told not to intercept
            // touches, so dragging scrolls the field's text instead of the list. The request is
            // released on ACTION_UP. Returning false lets the EditText still handle the touch
            // itself.
            holder.etNotes.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                }
            });
            holder.speechToText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runtime permission checks apply only from API 23 (M). On older versions the
                    // permission is granted at install time, so nothing is requested.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        if (ActivityCompat.checkSelfPermission(activity.getApplicationContext() , Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
                            ActivityCompat.requestPermissions(activity , new String[]{Manifest.permission.RECORD_AUDIO} , RecordAudioRequestCode );
                        }
                    }
                }
            });
            // The previous recognizer is released before a new one is created, so at most one
            // instance is held at a time.
            if (speechRecognizer != null) {
                speechRecognizer.destroy();
            }
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);
            // The language tag comes from the "MELDERIX" preferences and falls back to "en-US"
            // when no value has been saved.
            SharedPreferences mPref = activity.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
            String language = mPref.getString("speechToTextLanguage", "en-US");
            // Built once per bind and reused by every press of this row's microphone. It asks for
            // free-form recognition in the saved language.
            final Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);

            //speech recognition
            speechRecognizer.setRecognitionListener(new RecognitionListener() {

                @Override
                public void onReadyForSpeech(Bundle params) {

                }

                @Override
                public void onBeginningOfSpeech() {

                    // Switches the icon and hint to the listening state once the recognizer
                    // detects speech.
                    holder.speech_now_text.setText("Listening..Speak Now..");
                    holder.speechToText.setImageResource(R.drawable.voice);
                }

                @Override
                public void onRmsChanged(float rmsdB) {

                }

                @Override
                public void onBufferReceived(byte[] buffer) {

                }

                @Override
                public void onEndOfSpeech() {
                    // Restores the idle icon and hint, and adds a trailing space to the field so
                    // text appended by a later dictation does not run into earlier text.
                    holder.speech_now_text.setText("Tap on Microphone to speak");
                    holder.speechToText.setImageResource(R.drawable.microphone);
                    holder.etNotes.append(" ");
                }

                @Override
                public void onError(int error) {
                    holder.speechToText.setImageResource(R.drawable.microphone);
                    String errorMessage;

                    // Turns each SpeechRecognizer error code into a message shown under the
                    // microphone. Any code not listed here falls through to the default message.
                    switch (error) {
                        case SpeechRecognizer.ERROR_AUDIO:
                            errorMessage = "Audio recording error";
                            break;
                        case SpeechRecognizer.ERROR_CLIENT:
                            errorMessage = "Client side error";
                            break;
                        case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                            errorMessage = "Insufficient permissions";
                            break;
                        case SpeechRecognizer.ERROR_NETWORK:
                            errorMessage = "Network error";
                            break;
                        case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                            errorMessage = "Network timeout";
                            break;
                        case SpeechRecognizer.ERROR_NO_MATCH:
                            errorMessage = "Could not understand that. Try again!!";
                            break;
                        case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                            errorMessage = "RecognitionService busy. Try again";
                            break;
                        case SpeechRecognizer.ERROR_SERVER:
                            errorMessage = "Oops..Something went wrong";
                            break;
                        case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                            errorMessage = "No speech input";
                            break;
                        default:
                            errorMessage = "Didn't understand, please try again.";
                            break;
                    }
                    holder.speech_now_text.setText(errorMessage);

                }

                @Override
                public void onResults(Bundle results) {
                    //getting all the matches
                    holder.speechToText.setImageResource(R.drawable.microphone);
                    holder.speech_now_text.setText("Tap on Microphone to speak ..");
                    // The first match is inserted at the cursor. When the field has no cursor
                    // position, getSelectionStart returns -1 and the text is appended at the end
                    // instead. For example, with "buy milk" and the cursor at 4, the match "fresh"
                    // gives "buy freshmilk".
                    ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                    //inserting the first match at the cursor
                    if (holder.etNotes.getSelectionStart() >= 0)
                        holder.etNotes.getText().insert(holder.etNotes.getSelectionStart(), matches.get(0));
                    else
                        holder.etNotes.append(matches.get(0));
                }

                @Override
                public void onPartialResults(Bundle partialResults) {
                    holder.speechToText.setImageResource(R.drawable.microphone);
                    holder.speech_now_text.setText("Tap on Microphone to speak ..");
                }

                @Override
                public void onEvent(int eventType, Bundle params) {

                }
            });
            // Press-and-hold control: ACTION_DOWN starts listening with this row's intent and
            // ACTION_UP stops it. Both calls go to whichever recognizer the field holds at that
            // moment.
            holder.speechToText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        speechRecognizer.stopListening();
                        holder.speech_now_text.setText("Tap on Microphone to speak ..");
                        holder.speechToText.setImageResource(R.drawable.microphone);
                    }

                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        holder.speechToText.setImageResource(R.drawable.voice);
                        holder.speech_now_text.setText("Listening... Speak Now..");
                        speechRecognizer.startListening(speechRecognizerIntent);
                    }
                    // Returning false leaves the event to the ImageView, so its click listener
                    // still runs and checks the permission.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    /**
     * Caches the row's views once per holder. Both the saved-note views and the form views are
     * looked up, because a recycled holder may show either kind of row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView tvDate;
        TextView tvNote;
        TextView tvUpdatedBy;
        LinearLayout llNewNote , llOldNote;
        EditText etNotes;
        Button btnAddNotes;
        ImageView speechToText;
        TextView changeLang;
        TextView speech_now_text;

        public ViewHolder(View itemView) {
            super(itemView);

            tvDate = (TextView)itemView.findViewById(R.id.tvDate);
            tvNote = (TextView)itemView.findViewById(R.id.tvNote);
            tvUpdatedBy = (TextView)itemView.findViewById(R.id.tv_updatedby);
            llNewNote = (LinearLayout)itemView.findViewById(R.id.ll_new_note);
            llOldNote = (LinearLayout)itemView.findViewById(R.id.ll_old_note);
            etNotes = (EditText)itemView.findViewById(R.id.notes);
            btnAddNotes = (Button)itemView.findViewById(R.id.btn_add_notes);
            speechToText = (ImageView)itemView.findViewById(R.id.speech_to_text_task_notes);
            speech_now_text = (TextView) itemView.findViewById(R.id.speak_now_text_task_notes);
            changeLang = (TextView) itemView.findViewById(R.id.change_language_tv);
        }
    }
    /**
     * The adapter is not an Activity, so this method runs only when something calls it. It shows a
     * toast when the first requested permission was granted.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The length check covers a permission request that was cancelled and returned an empty
        // results array.
        if (requestCode == RecordAudioRequestCode && grantResults.length > 0 ) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                Toast.makeText(activity.getApplicationContext(), "Permission Granted", Toast.LENGTH_SHORT).show();
        }
    }
}
