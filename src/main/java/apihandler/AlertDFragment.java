/*
 * newInstance stores the four strings in the fragment's argument bundle, and onCreateDialog reads
 * them back into an AlertDialog. Keeping them as arguments rather than fields lets the system
 * rebuild the dialog with the same text when it recreates the fragment. Both buttons have null
 * listeners, so either one only dismisses the dialog.
 */
package apihandler;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * An alert with a title, a message and two buttons that close it.
 */
public class AlertDFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";

    public static AlertDFragment newInstance(String title, String message, String positive, String negative) {
        AlertDFragment alertDFragment = new AlertDFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE, positive);
        args.putString(ARG_NEGATIVE, negative);
        alertDFragment.setArguments(args);
        return alertDFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Null if the fragment was made with the bare constructor instead of newInstance.
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(args.getString(ARG_POSITIVE), null)
                .setNegativeButton(args.getString(ARG_NEGATIVE), null)
                .create();
    }
}
