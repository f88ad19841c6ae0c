package app.peldavel.UPASv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Single-choice dialog for the log interval. The pick is kept in the static selectedLogInterval
 * for the host to read after the positive callback.
 */
public class LogIntervalDialogFragment extends DialogFragment {

    /**
     * Static, so the value is shared by every instance and survives dismissal. onCreateDialog
     * resets it each time the dialog is built.
     */
    public static int selectedLogInterval = 10;    // Preselect log interval

    public interface NoticeDialogListener {
        void onLogPositiveClick(DialogFragment dialog);
        void onDialogNegativeClick(DialogFragment dialog);
    }

    NoticeDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Instantiate the NoticeDialogListener from the host activity
            mListener = (NoticeDialogListener) activity;
        } catch (ClassCastException e) {
            // Activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reset to 10 to match the preselected index 1, so accepting without a tap yields 10. The
        // reset value and the preselect index must change together.
        selectedLogInterval = 10; // default LogInterval

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // setup string array and get string to go in dialog as title
        builder.setTitle(R.string.pick_log_interval)
                // setSingleChoiceItems: 1st arg = data, 2nd arg = preselect, 3rd arg = selected value
                .setSingleChoiceItems(R.array.log_interval_array, 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Save selected log interval
                        // The 'which' argument contains the index position of the selected item
                        if (which == 0) {
                            // Indexes map to 0→5, 1→10, 2→20 and 3→30, in the same order as
                            // R.array.log_interval_array. Any other index keeps the previous
                            // value.
                            selectedLogInterval = 5;
                        } else if (which == 1) {
                            selectedLogInterval = 10;
                        } else if (which == 2) {
                            selectedLogInterval = 20;
                        } else if (which == 3) {
                            selectedLogInterval = 30;
                        }
                    }
                })
                // Set the action buttons
                .setPositiveButton(R.string.set_value, new DialogInterface.OnClickListener() {
                    // The host reads selectedLogInterval in onLogPositiveClick.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User accepted the log interval
                        mListener.onLogPositiveClick(LogIntervalDialogFragment.this);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        // Send the negative button event back to the host activity
                        mListener.onDialogNegativeClick(LogIntervalDialogFragment.this);
                    }
                });

        return builder.create();
    }
}
