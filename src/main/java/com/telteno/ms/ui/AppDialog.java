/*
 * Builds an OK/Cancel alert dialog fragment. It tells the listener of a pressed button at once,
 * and again, with the dialog id as text, when the fragment is destroyed. pressed stays 0 when the
 * dialog goes away without a button press, e.g. on back or an outside tap.
 */
package com.telteno.ms.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * A dialog of the app, shown by its id. Button 1 confirms and button 2 ignores.
 */
public class AppDialog extends DialogFragment {

    /** Told which button was pressed and when the dialog is gone. */
    public interface IDialogListener {
        void onDialogButton(int button, String inputText);

        void onDialogDismissed(int button, String extra);
    }

    private int id;
    private String title;
    private String message;
    private IDialogListener listener;
    private int pressed;

    public static void showDialog(int id, String title, String message, FragmentActivity activity,
            IDialogListener listener) {
        AppDialog dialog = new AppDialog();
        dialog.id = id;
        dialog.title = title;
        dialog.message = message;
        dialog.listener = listener;
        // The tag "dialog" plus the id, e.g. dialog7, lets the fragment manager find this dialog
        // by its id.
        dialog.show(activity.getSupportFragmentManager(), "dialog" + id);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, which) -> press(1))
                .setNegativeButton(android.R.string.cancel, (d, which) -> press(2))
                .create();
    }

    private void press(int button) {
        pressed = button;
        if (listener != null) {
            // The dialog has no input field, so the input text passed is always null.
            listener.onDialogButton(button, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            // Sends the last pressed button, or 0, with the id as text, e.g. "7".
            listener.onDialogDismissed(pressed, String.valueOf(id));
        }
    }
}
