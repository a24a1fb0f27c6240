/*
 * A dialog button listener whose click only cancels the dialog; MainActivity uses it for the Pay
 * Now dialog's Cancel button.
 */
package co.melderix.ui.activities;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener{

    final MainActivity activity;

    CancelDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
