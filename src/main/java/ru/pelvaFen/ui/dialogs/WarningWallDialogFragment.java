/*
 * A dialog with only a title, a fixed message and an OK button, explaining that the automatic
 * wallpaper change may stop on some devices and what to allow so it keeps running.
 */
package ru.pelvaFen.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import ru.pelvaFen.R;

/**
 * Tells why the auto change may stop on some devices and what to allow so it keeps working.
 */
public class WarningWallDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has a null listener, so a press only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.warning)
                .setMessage(R.string.msg_auto_change_not_working)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
