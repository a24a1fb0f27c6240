package co.melderix.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.melderix.utils.Config;

/**
 * Asks before leaving a screen with unsaved changes; "Exit" closes the host activity.
 */
public class ExitAlert extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(Config.AppName)
                .setMessage("Your changes are not saved. Do you want to exit?")
                .setPositiveButton("Exit", (dialog, which) -> requireActivity().finish())
                .setNegativeButton("Cancel", null)
                .create();
    }
}
