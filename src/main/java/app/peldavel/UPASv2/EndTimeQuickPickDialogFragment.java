/*
 * Offers a tap-once list of preset durations and stores the chosen one as hours plus minutes in
 * the static fields endHours and endMinutes, which keep their values between dialogs and can be
 * read from other classes. Each list tap sets the pair through an index-to-duration ladder and
 * then calls onDurationTimePositiveClick on the host, which must be a TerminalActivity. Building
 * the dialog also sets quickPickEnabled to true. There are no buttons, so choosing a row is the
 * only path here that updates the fields or reaches the host.
 */
package app.peldavel.UPASv2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class EndTimeQuickPickDialogFragment extends DialogFragment {

    /**
     * Holds 100000 before any row has been chosen in this process; row 0 writes 10000, not this
     * starting value, so the two states stay distinguishable.
     */
    public static int endHours = 100000;
    /**
     * A separate static from EndTimePickerFragment.endMinutes despite the shared name; the rows
     * here write it only with 0, 5, 15, 30 or 45.
     */
    public static int endMinutes = 0;
    /**
     * Boxed Boolean starting at true; this class assigns it only true, again each time the dialog
     * is built.
     */
    public static Boolean quickPickEnabled = true;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set on every build, so opening the quick picker marks it before any row is tapped, even
        // if the dialog is then dismissed without a choice.
        quickPickEnabled = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // setItems gives a plain list with no radio buttons or action buttons; a tap dismisses the
        // dialog and delivers the row index as which.
        builder.setTitle(R.string.quick_end_title)
                .setItems(R.array.quick_end_array, new DialogInterface.OnClickListener() {
                    // Runs once per tap; every matched branch writes both fields, so hours and
                    // minutes never mix values from two different rows.
                    public void onClick(DialogInterface dialog, int which) {
                        // Row 0 is the only one that stores 10000 hours, with minutes set to 0.
                        if(which == 0) {
                            endHours = 10000;
                            endMinutes = 0;
                        } else if(which == 1) {
                            // Rows 1 to 4 are sub-hour presets: hours go to 0 and minutes to 5,
                            // 15, 30 and 45, so row 3, for instance, stores 0 h 30 min.
                            endHours = 0;
                            endMinutes = 5;
                        } else if(which == 2) {
                            endHours = 0;
                            endMinutes = 15;
                        } else if(which == 3) {
                            endHours = 0;
                            endMinutes = 30;
                        } else if(which == 4) {
                            endHours = 0;
                            endMinutes = 45;
                        } else if(which == 5) {
                            // From row 5 on the minutes are 0 and the hours equal which minus 4,
                            // so row 5 stores 1 hour and each further row adds one hour.
                            endHours = 1;
                            endMinutes = 0;
                        } else if(which == 6) {
                            endHours = 2;
                            endMinutes = 0;
                        } else if(which == 7) {
                            endHours = 3;
                            endMinutes = 0;
                        } else if(which == 8) {
                            endHours = 4;
                            endMinutes = 0;
                        } else if(which == 9) {
                            endHours = 5;
                            endMinutes = 0;
                        } else if(which == 10) {
                            endHours = 6;
                            endMinutes = 0;
                        } else if(which == 11) {
                            endHours = 7;
                            endMinutes = 0;
                        } else if(which == 12) {
                            endHours = 8;
                            endMinutes = 0;
                        } else if(which == 13) {
                            endHours = 9;
                            endMinutes = 0;
                        } else if(which == 14) {
                            endHours = 10;
                            endMinutes = 0;
                        } else if(which == 15) {
                            endHours = 11;
                            endMinutes = 0;
                        } else if(which == 16) {
                            endHours = 12;
                            endMinutes = 0;
                        } else if(which == 17) {
                            endHours = 13;
                            endMinutes = 0;
                        } else if(which == 18) {
                            endHours = 14;
                            endMinutes = 0;
                        } else if(which == 19) {
                            endHours = 15;
                            endMinutes = 0;
                        } else if(which == 20) {
                            // Worked example of that rule: which = 20 gives 20 - 4 = 16 hours, 0
                            // minutes.
                            endHours = 16;
                            endMinutes = 0;
                        } else if(which == 21) {
                            endHours = 17;
                            endMinutes = 0;
                        } else if(which == 22) {
                            endHours = 18;
                            endMinutes = 0;
                        } else if(which == 23) {
                            endHours = 19;
                            endMinutes = 0;
                        } else if(which == 24) {
                            endHours = 20;
                            endMinutes = 0;
                        } else if(which == 25) {
                            endHours = 21;
                            endMinutes = 0;
                        } else if(which == 26) {
                            endHours = 22;
                            endMinutes = 0;
                        } else if(which == 27) {
                            endHours = 23;
                            endMinutes = 0;
                        } else if(which == 28) {
                            // Row 28 is the first full-day preset, 24 hours; the handler leaves it
                            // as a plain hour total and never splits it into days.
                            endHours = 24;
                            endMinutes = 0;
                        } else if(which == 29) {
                            endHours = 25;
                            endMinutes = 0;
                        } else if(which == 30) {
                            endHours = 26;
                            endMinutes = 0;
                        } else if(which == 31) {
                            endHours = 27;
                            endMinutes = 0;
                        } else if(which == 32) {
                            endHours = 28;
                            endMinutes = 0;
                        } else if(which == 33) {
                            endHours = 29;
                            endMinutes = 0;
                        } else if(which == 34) {
                            endHours = 30;
                            endMinutes = 0;
                        } else if(which == 35) {
                            endHours = 31;
                            endMinutes = 0;
                        } else if(which == 36) {
                            endHours = 32;
                            endMinutes = 0;
                        } else if(which == 37) {
                            endHours = 33;
                            endMinutes = 0;
                        } else if(which == 38) {
                            endHours = 34;
                            endMinutes = 0;
                        } else if(which == 39) {
                            endHours = 35;
                            endMinutes = 0;
                        } else if(which == 40) {
                            endHours = 36;
                            endMinutes = 0;
                        } else if(which == 41) {
                            endHours = 37;
                            endMinutes = 0;
                        } else if(which == 42) {
                            endHours = 38;
                            endMinutes = 0;
                        } else if(which == 43) {
                            endHours = 39;
                            endMinutes = 0;
                        } else if(which == 44) {
                            endHours = 40;
                            endMinutes = 0;
                        } else if(which == 45) {
                            endHours = 41;
                            endMinutes = 0;
                        } else if(which == 46) {
                            endHours = 42;
                            endMinutes = 0;
                        } else if(which == 47) {
                            endHours = 43;
                            endMinutes = 0;
                        } else if(which == 48) {
                            endHours = 44;
                            endMinutes = 0;
                        } else if(which == 49) {
                            endHours = 45;
                            endMinutes = 0;
                        } else if(which == 50) {
                            endHours = 46;
                            endMinutes = 0;
                        } else if(which == 51) {
                            endHours = 47;
                            endMinutes = 0;
                        } else if(which == 52) {
                            // Row 52 stores 48 hours, two full days, following which - 4 = 52 - 4.
                            endHours = 48;
                            endMinutes = 0;
                        } else if(which == 53) {
                            endHours = 49;
                            endMinutes = 0;
                        } else if(which == 54) {
                            endHours = 50;
                            endMinutes = 0;
                        } else if(which == 55) {
                            endHours = 51;
                            endMinutes = 0;
                        } else if(which == 56) {
                            endHours = 52;
                            endMinutes = 0;
                        } else if(which == 57) {
                            endHours = 53;
                            endMinutes = 0;
                        } else if(which == 58) {
                            endHours = 54;
                            endMinutes = 0;
                        } else if(which == 59) {
                            endHours = 55;
                            endMinutes = 0;
                        } else if(which == 60) {
                            endHours = 56;
                            endMinutes = 0;
                        } else if(which == 61) {
                            endHours = 57;
                            endMinutes = 0;
                        } else if(which == 62) {
                            endHours = 58;
                            endMinutes = 0;
                        } else if(which == 63) {
                            endHours = 59;
                            endMinutes = 0;
                        } else if(which == 64) {
                            endHours = 60;
                            endMinutes = 0;
                        } else if(which == 65) {
                            endHours = 61;
                            endMinutes = 0;
                        } else if(which == 66) {
                            endHours = 62;
                            endMinutes = 0;
                        } else if(which == 67) {
                            endHours = 63;
                            endMinutes = 0;
                        } else if(which == 68) {
                            endHours = 64;
                            endMinutes = 0;
                        } else if(which == 69) {
                            endHours = 65;
                            endMinutes = 0;
                        } else if(which == 70) {
                            endHours = 66;
                            endMinutes = 0;
                        } else if(which == 71) {
                            endHours = 67;
                            endMinutes = 0;
                        } else if(which == 72) {
                            endHours = 68;
                            endMinutes = 0;
                        } else if(which == 73) {
                            endHours = 69;
                            endMinutes = 0;
                        } else if(which == 74) {
                            endHours = 70;
                            endMinutes = 0;
                        } else if(which == 75) {
                            endHours = 71;
                            endMinutes = 0;
                        } else if(which == 76) {
                            // Row 76 is the last index handled and stores 72 hours; a larger index
                            // matches nothing and leaves endHours and endMinutes as they were from
                            // the previous tap or their initial values.
                            endHours = 72;
                            endMinutes = 0;
                        }

                        // The host is notified after every tap, including an index that matched no
                        // branch, in which case it sees the fields unchanged. getActivity() is
                        // null once the fragment is detached, and the check skips the call then;
                        // the cast throws ClassCastException if the attached activity is not a
                        // TerminalActivity.
                        if(getActivity() != null) ((TerminalActivity)getActivity()).onDurationTimePositiveClick();
                    }
                });
        // The DialogFragment shows and dismisses the returned AlertDialog; the host is reached
        // only through the getActivity() cast above rather than through a listener captured in
        // onAttach.
        return builder.create();
    }

}
