/*
 * Shows a list of notes in which each row is either a read-only past note (text, date, author) or
 * a form for writing a new note. The form sends its typed text to AddNotesListener and supports
 * press-and-hold voice dictation through Android's SpeechRecognizer. That recognizer lives in one
 * adapter field shared by all rows and is recreated on each bind of a new-note row. Recognized
 * words go into the row's EditText at the cursor. A tap on the microphone asks for the
 * RECORD_AUDIO permission, and onRequestPermissionsResult handles the answer.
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

/**
 * Adapter for  Notes
 */
public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.ViewHolder> {

    /**
     * Request code sent with the microphone permission request and matched in
     * onRequestPermissionsResult; it is unboxed for the == comparison there.
     */
    public static final Integer RecordAudioRequestCode = 1;
    /**
     * One recognizer for the whole adapter, not one per row; the microphone touch listener below
     * reads this field at touch time.
     */
    private SpeechRecognizer speechRecognizer;

    /**
     * Backing list; getItemCount returns its size, and each note's isOldNote flag picks which half
     * of the row layout is shown.
     */
    private List<NoteModel> notes;
    /**
     * Activity used for strings, toasts, preferences, creating the recognizer and requesting
     * permission.
     */
    private Activity activity;
    private AddNotesListener addNotesListener;

    public NotesAdapter(List<NoteModel> notes, Activity activity, AddNotesListener addNotesListener) {
        this.notes = notes;
        this.activity = activity;
        this.addNotesListener = addNotesListener;
    }

    /**
     * Every row inflates the same layout whatever the view type; attachToRoot is false because
     * RecyclerView attaches the view itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.indi_note_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Reads the note by the holder's adapter position rather than the position argument. Old notes
     * only fill three text views. New-note rows also wire the send button, dictation and touch
     * handling, replacing the listeners on the recycled holder each time.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        NoteModel noteModel = notes.get(holder.getAdapterPosition());

        if (noteModel.isOldNote()) {
            holder.llOldNote.setVisibility(View.VISIBLE);
            holder.llNewNote.setVisibility(View.GONE);
            holder.tvNote.setText(noteModel.getNote());
            holder.tvDate.setText(noteModel.getDate());
            holder.tvUpdatedBy.setText(noteModel.getUpdateby());

        } else {
            holder.llOldNote.setVisibility(View.GONE);
            holder.llNewNote.setVisibility(View.VISIBLE);

            holder.btnAddNotes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a zero-length field is rejected, with an inline error plus a toast. A
                    // field of spaces passes, and onEndOfSpeech appends a space, so any dictation
                    // attempt makes the text non-empty.
                    if (holder.etNotes.getText().toString().length() == 0) {
                        holder.etNotes.setError(activity.getString(R.string.invalid_note_error));
                        Utils.showToast(activity.getApplicationContext(), activity.getString(R.string.invalid_note_error));
                    } else {
                        // The raw, untrimmed text is handed to the listener together with the
                        // activity; the field is not cleared here.
                        addNotesListener.sendNotes(activity, holder.etNotes.getText().toString());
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

            // Stops the parent from intercepting the gesture while a finger is on the field, so
            // the field can scroll its own text, and gives control back on ACTION_UP. ACTION_MASK
            // strips the pointer-index bits. Returning false lets the EditText still handle the
            // touch.
            holder.etNotes.setOnTouchListener(new View.OnTouchListener() {
                @Override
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
                public void onClick(View view) {
                    // Runtime permission checks exist only from API 23, so on older versions this
                    // tap does nothing. It also does nothing once permission is granted, because
                    // dictation starts from the touch listener below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(activity.getApplicationContext(),
                                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, RecordAudioRequestCode);
                        }
                    }
                }
            });

            // A new recognizer is created on every bind of a new-note row; the previous one is
            // destroyed before it is replaced.
            if (speechRecognizer != null) {
                speechRecognizer.destroy();
            }
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);

            SharedPreferences pref = activity.getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
            // Recognition language comes from the "MELDERIX" preferences and defaults to "en-US"
            // when unset.
            String language = pref.getString("speechToTextLanguage", "en-US");

            final Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);

            // Callbacks on the new recognizer write into this bind's holder, switching the icon
            // and hint text between the listening and idle states.
            speechRecognizer.setRecognitionListener(new RecognitionListener() {
                @Override
                public void onReadyForSpeech(Bundle bundle) {
                }

                @Override
                public void onBeginningOfSpeech() {
                    holder.speech_now_text.setText("Listening..Speak Now..");
                    holder.speechToText.setImageResource(R.drawable.voice);
                }

                @Override
                public void onRmsChanged(float v) {

                }

                @Override
                public void onBufferReceived(byte[] bytes) {

                }

                @Override
                public void onEndOfSpeech() {
                    holder.speech_now_text.setText("Tap on Microphone to speak");
                    holder.speechToText.setImageResource(R.drawable.microphone);
                    // Adds a space at the end of the text when the speaker stops; the recognized
                    // words themselves arrive later through onResults.
                    holder.etNotes.append(" ");
                }

                @Override
                public void onError(int i) {
                    holder.speechToText.setImageResource(R.drawable.microphone);
                    holder.speech_now_text.setText("Sorry, Couldn't recongnize that..Tap on Microphone to speak");
                }

                @Override
                public void onResults(Bundle bundle) {
                    holder.speechToText.setImageResource(R.drawable.microphone);
                    holder.speech_now_text.setText("Tap on Microphone to speak ..");

                    // Only the first candidate in the result list is used.
                    ArrayList<String> data = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                    // getSelectionStart is -1 when the field has no cursor, and the words are then
                    // appended. Otherwise they are inserted at the cursor: text "abc" with the
                    // cursor at 1 and result "x" gives "axbc".
                    if (holder.etNotes.getSelectionStart() >= 0) {
                        holder.etNotes.getText().insert(holder.etNotes.getSelectionStart(),
                                data.get(0));
                    } else {
                        holder.etNotes.append(data.get(0));
                    }
                }

                @Override
                public void onPartialResults(Bundle bundle) {
                    holder.speechToText.setImageResource(R.drawable.microphone);
                    holder.speech_now_text.setText("Tap on Microphone to speak ..");
                }

                @Override
                public void onEvent(int i, Bundle bundle) {

                }
            });

            // Press and hold: ACTION_DOWN starts listening and ACTION_UP stops it. The
            // speechRecognizer field is read at touch time, so this uses the recognizer from the
            // most recent new-note bind, whose callbacks update that bind's holder. Returning
            // false lets the click listener above still run.
            holder.speechToText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        speechRecognizer.stopListening();
                        holder.speech_now_text.setText("Tap on Microphone to speak ..");
                        holder.speechToText.setImageResource(R.drawable.microphone);
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        holder.speechToText.setImageResource(R.drawable.voice);
                        holder.speech_now_text.setText("Listening... Speak Now..");
                        speechRecognizer.startListening(speechRecognizerIntent);
                    }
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
     * Reacts only to the microphone request code with a non-empty result array. A grant shows a
     * toast; a denial is ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RecordAudioRequestCode && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity.getApplicationContext(), "Permission Granted", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Looks up each row view once, when the holder is created. The old-note and new-note sections
     * come from the same layout, and binding only toggles their visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate, tvNote, tvUpdatedBy;
        LinearLayout llNewNote, llOldNote;
        EditText etNotes;
        Button btnAddNotes;
        ImageView speechToText;
        TextView speech_now_text, changeLang;

        public ViewHolder(View itemView) {
            super(itemView);

            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvNote = (TextView) itemView.findViewById(R.id.tvNote);
            tvUpdatedBy = (TextView) itemView.findViewById(R.id.tv_updatedby);
            llNewNote = (LinearLayout) itemView.findViewById(R.id.ll_new_note);
            llOldNote = (LinearLayout) itemView.findViewById(R.id.ll_old_note);
            etNotes = (EditText) itemView.findViewById(R.id.notes);
            btnAddNotes = (Button) itemView.findViewById(R.id.btn_add_notes);
            speechToText = (ImageView) itemView.findViewById(R.id.speech_to_text);
            speech_now_text = (TextView) itemView.findViewById(R.id.speak_now_text);
            changeLang = (TextView) itemView.findViewById(R.id.change_language_tv);
        }
    }
}
