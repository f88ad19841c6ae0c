/*
 * Builds a single-choice dialog of duty-cycle rows and records the percentage for the tapped row
 * in the static selectedDutyCyclevariable, which outlives the dialog and can be read from other
 * classes. The row checked when the dialog opens comes from TerminalActivity.dutyCyclePercIndex,
 * which is copied into dCIndex when the fragment is constructed. onCreateDialog seeds the static
 * from that index using the same mapping as the row handler. onAttach must run first so that
 * mListener is set, since the Set and Cancel buttons only forward the click, with this fragment,
 * to the host activity.
 */
package app.peldavel.UPASv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class DutyCycleDialogFragmentUpdated extends DialogFragment {

    /**
     * Callbacks the host activity must implement; onAttach enforces this with a cast, and each
     * button handler calls exactly one of them.
     */
    public interface NoticeDialogListener {
        public void onDutyCyclePositiveClickUpdated(DialogFragment dialog);
        public void onDialogNegativeClick(DialogFragment dialog);
    }

    /**
     * Percent for the current choice, shared by all instances because it is static; a row tap
     * overwrites it at once, before any button is pressed.
     */
    public static int selectedDutyCyclevariable;
    /**
     * Read once when the fragment object is created, so a later change to
     * TerminalActivity.dutyCyclePercIndex is not seen by an already constructed fragment; a value
     * of -1 leaves no row checked in the list.
     */
    public int dCIndex = TerminalActivity.dutyCyclePercIndex;
    /**
     * Null until onAttach; both button handlers dereference it, so the fragment must be attached
     * before they fire.
     */
    NoticeDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NoticeDialogListener so we can send events to the host
            mListener = (NoticeDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The value is reset on every build because the static field outlives the dialog.
        // Pre-checking the dCIndex row does not fire onClick, so it starts as that row's value.
        selectedDutyCyclevariable = 100; //as long as none is selected, duty-cycle setting is 100%
        // Integer division turns the index into the same percentage the row handler assigns: index
        // 0 gives (0+4)*10/3 = 40/3 = 13, index 5 gives 90/3 = 30, index 26 gives 300/3 = 100;
        // indices outside 0..26 keep 100.
        if (dCIndex >= 0 && dCIndex <= 26) selectedDutyCyclevariable = (dCIndex + 4) * 10 / 3;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.pick_DutyCycle_interval)
                .setSingleChoiceItems(R.array.duty_cycle_array, dCIndex,
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dutyCycledialog, int dutyCyclewhich) {
                // Each branch equals (row+4)*10/3 with integer division, e.g. row 7 gives 110/3 =
                // 36; an index above 26 matches no branch and leaves the previous value. A tap
                // only records the value and does not notify the host.
                if(dutyCyclewhich == 0) {
                    selectedDutyCyclevariable = 13;
                } else if(dutyCyclewhich == 1) {
                    selectedDutyCyclevariable = 16;
                } else if(dutyCyclewhich == 2) {
                    selectedDutyCyclevariable = 20;
                } else if(dutyCyclewhich == 3) {
                    selectedDutyCyclevariable = 23;
                } else if(dutyCyclewhich == 4) {
                    selectedDutyCyclevariable = 26;
                } else if(dutyCyclewhich == 5) {
                    selectedDutyCyclevariable = 30;
                } else if(dutyCyclewhich == 6) {
                    selectedDutyCyclevariable = 33;
                } else if(dutyCyclewhich == 7) {
                    selectedDutyCyclevariable = 36;
                } else if(dutyCyclewhich == 8) {
                    selectedDutyCyclevariable = 40;
                } else if(dutyCyclewhich == 9) {
                    selectedDutyCyclevariable = 43;
                } else if(dutyCyclewhich == 10) {
                    selectedDutyCyclevariable = 46;
                } else if(dutyCyclewhich == 11) {
                    selectedDutyCyclevariable = 50;
                } else if(dutyCyclewhich == 12) {
                    selectedDutyCyclevariable = 53;
                } else if(dutyCyclewhich == 13) {
                    selectedDutyCyclevariable = 56;
                } else if(dutyCyclewhich == 14) {
                    selectedDutyCyclevariable = 60;
                } else if(dutyCyclewhich == 15) {
                    selectedDutyCyclevariable = 63;
                } else if(dutyCyclewhich == 16) {
                    selectedDutyCyclevariable = 66;
                } else if(dutyCyclewhich == 17) {
                    selectedDutyCyclevariable = 70;
                } else if(dutyCyclewhich == 18) {
                    selectedDutyCyclevariable = 73;
                } else if(dutyCyclewhich == 19) {
                    selectedDutyCyclevariable = 76;
                } else if(dutyCyclewhich == 20) {
                    selectedDutyCyclevariable = 80;
                } else if(dutyCyclewhich == 21) {
                    selectedDutyCyclevariable = 83;
                } else if(dutyCyclewhich == 22) {
                    selectedDutyCyclevariable = 86;
                } else if(dutyCyclewhich == 23) {
                    selectedDutyCyclevariable = 90;
                } else if(dutyCyclewhich == 24) {
                    selectedDutyCyclevariable = 93;
                } else if(dutyCyclewhich == 25) {
                    selectedDutyCyclevariable = 96;
                } else if(dutyCyclewhich == 26) {
                    selectedDutyCyclevariable = 100;
                }
            }
        })
                // Set the action buttons
                .setPositiveButton(R.string.set_value, new DialogInterface.OnClickListener() {
                    // Reports confirmation only; the value confirmed is whatever
                    // selectedDutyCyclevariable holds now, either the preset from dCIndex or the
                    // last tapped row.
                    @Override
                    public void onClick(DialogInterface dutyCycledialog, int dutyCyclewhich) {
                        // Send the positive button event back to the host activity
                        mListener.onDutyCyclePositiveClickUpdated(DutyCycleDialogFragmentUpdated.this);
                    }

                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel notifies the host but leaves selectedDutyCyclevariable at the last
                    // tapped row's value.
                    @Override
                    public void onClick(DialogInterface dutyCycledialog, int dutyCyclewhich) {
                        // Send the negative button event back to the host activity
                        mListener.onDialogNegativeClick(DutyCycleDialogFragmentUpdated.this);
                    }
                });
        return builder.create();
    }

}
