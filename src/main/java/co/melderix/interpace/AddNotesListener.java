/*
 * Callback that passes a Context and a notes string to its implementer.
 */
package co.melderix.interpace;

import android.content.Context;

public interface AddNotesListener {
    void sendNotes(Context context, String notes);
}
