/*
 * Shows a single-choice dialog for picking a flow offset from -9 to 9 and reports the button the
 * user presses to the host activity. onAttach binds the host as the listener before onCreateDialog
 * builds the buttons, so their callbacks can use mListener directly. Tapping a list item only
 * updates the static selectedFlowOffset. The positive button then passes the fragment to
 * onFlowOffsetPositiveClick, and the chosen value stays in that static field rather than
 * travelling with the call. The negative button forwards to onDialogNegativeClick and leaves the
 * value as it is.
 */
package app.peldavel.UPASv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class FlowOffsetDialogFragment extends DialogFragment {

    /**
     * Static, so it is shared by every dialog instance and outlives each one; onCreateDialog
     * resets it to 0 whenever a dialog is built.
     */
    public static float selectedFlowOffset;    // Selected flow offset

    public interface NoticeDialogListener {
        void onFlowOffsetPositiveClick(DialogFragment dialog);
        void onDialogNegativeClick(DialogFragment dialog);
    }

    NoticeDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement the interface, the cast fails here, at attach time,
            // and is rethrown with the activity's string form in the message, rather than failing
            // later at the first button click.
            mListener = (NoticeDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FlowOffsetDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The reset matches preselected index 9 below, which maps to 0. Preselecting an item does
        // not call the click listener, so without this line a confirm with no tap would keep the
        // value from an earlier dialog.
        selectedFlowOffset = 0;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // set the dialog title
        builder.setTitle("Set Flow Offset")
                // setSingleChoiceItems: 1st arg = data, 2nd arg = preselect, 3rd arg = selected value
               .setSingleChoiceItems(R.array.flow_offset_array, 9, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Save selected flow offset
                        // The 'which' argument contains the index position of the selected item
                        if (which == 0) {
                            // Each index maps to which - 9: which 4 gives -5, which 9 gives 0 and
                            // which 18 gives 9. An index outside 0..18 leaves the value unchanged.
                            selectedFlowOffset = -9;
                        } else if (which == 1) {
                            selectedFlowOffset = -8;
                        } else if (which == 2) {
                            selectedFlowOffset = -7;
                        } else if (which == 3) {
                            selectedFlowOffset = -6;
                        } else if (which == 4) {
                            selectedFlowOffset = -5;
                        } else if (which == 5) {
                            selectedFlowOffset = -4;
                        } else if (which == 6) {
                            selectedFlowOffset = -3;
                        } else if (which == 7) {
                            selectedFlowOffset = -2;
                        } else if (which == 8) {
                            selectedFlowOffset = -1;
                        } else if (which == 9) {
                            selectedFlowOffset = 0;
                        } else if (which == 10) {
                            selectedFlowOffset = 1;
                        } else if (which == 11) {
                            selectedFlowOffset = 2;
                        } else if (which == 12) {
                            selectedFlowOffset = 3;
                        } else if (which == 13) {
                            selectedFlowOffset = 4;
                        } else if (which == 14) {
                            selectedFlowOffset = 5;
                        } else if (which == 15) {
                            selectedFlowOffset = 6;
                        } else if (which == 16) {
                            selectedFlowOffset = 7;
                        } else if (which == 17) {
                            selectedFlowOffset = 8;
                        } else if (which == 18) {
                            selectedFlowOffset = 9;
                        }
                    }
                })
                // Set the action buttons
                .setPositiveButton(R.string.set_value, new DialogInterface.OnClickListener() {
                    // The listener receives only the fragment; the selected offset is not an
                    // argument and is read from selectedFlowOffset.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User accepted the flow offset
                        mListener.onFlowOffsetPositiveClick(FlowOffsetDialogFragment.this);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onDialogNegativeClick(FlowOffsetDialogFragment.this);
                    }
                });

        // DialogFragment shows the returned dialog itself, and AlertDialog buttons dismiss it
        // after their listener runs.
        return builder.create();
    }
}
