/*
 * Shows a single-choice dialog for picking a flow rate, using the same pattern as the offset
 * dialog. Tapping one of four items sets the static selectedFlowRate to 1.0, 1.5, 1.7 or 2.0. The
 * positive button hands the fragment to onFlowRatePositiveClick while the value stays in the
 * static field. onAttach binds the host as the listener before the dialog exists, so the button
 * callbacks can use mListener directly.
 */
package app.peldavel.UPASv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class FlowRateDialogFragment extends DialogFragment {

    /**
     * Starts at 1 and is reset to 1 in onCreateDialog, which matches preselected index 0.
     */
    public static float selectedFlowRate = 1;    // Preselect flow rate

    public interface NoticeDialogListener {
        void onFlowRatePositiveClick(DialogFragment dialog);
        void onDialogNegativeClick(DialogFragment dialog);
    }

    NoticeDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // This cast throws ClassCastException when the host lacks the interface, and the
            // rethrow adds the activity's string form to the message.
            mListener = (NoticeDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FlowRateDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needed because preselecting item 0 does not fire the click listener; without it,
        // confirming without a tap would keep a rate chosen in an earlier dialog.
        selectedFlowRate = 1;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // setup string array and get string to go in dialog as title
        builder.setTitle(R.string.pick_flow_rate)
                // setSingleChoiceItems: 1st arg = data, 2nd arg = preselect, 3rd arg = selected value
               .setSingleChoiceItems(R.array.flow_rate_array, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Save selected flow rate
                        // The 'which' argument contains the index position of the selected item
                        if (which == 0) {
                            // For example, index 2 yields 1.7f and index 3 yields 2.0f; any other
                            // index keeps the current value.
                            selectedFlowRate = 1.0f;
                        } else if (which == 1) {
                            selectedFlowRate = 1.5f;
                        } else if (which == 2) {
                            selectedFlowRate = 1.7f;
                        } else if (which == 3) {
                            selectedFlowRate = 2.0f;
                        }
                    }
                })
                // Set the action buttons
                .setPositiveButton(R.string.set_value, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User accepted the flow rate
                        mListener.onFlowRatePositiveClick(FlowRateDialogFragment.this);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onDialogNegativeClick(FlowRateDialogFragment.this);
                    }
                });

        return builder.create();
    }
}
