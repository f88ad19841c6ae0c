/*
 * Text entry dialog titled set_latitude_school2 over the shared dialog_coordinate layout; Set
 * calls the host's onLatitudeSchool2PositiveClick, so the host must implement this
 * NoticeDialogListener or the cast throws.
 */
package app.peldavel.UPASv2;

import android.app.DialogFragment;

public class LatitudeSchool2Fragment extends TextEntryDialogFragment {

    public interface NoticeDialogListener extends NegativeClickListener {
        void onLatitudeSchool2PositiveClick(DialogFragment dialog);
    }

    public LatitudeSchool2Fragment() {
        super(R.string.set_latitude_school2, R.layout.dialog_coordinate);
    }

    @Override
    void onPositiveClick() {
        ((NoticeDialogListener) getActivity()).onLatitudeSchool2PositiveClick(this);
    }
}
