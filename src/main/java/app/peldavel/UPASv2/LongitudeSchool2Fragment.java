/*
 * Text entry dialog titled set_longitude_school2 over the shared dialog_coordinate layout; Set
 * calls the host's onLongitudeSchool2PositiveClick, so the host must implement this
 * NoticeDialogListener or the cast throws.
 */
package app.peldavel.UPASv2;

import android.app.DialogFragment;

public class LongitudeSchool2Fragment extends TextEntryDialogFragment {

    public interface NoticeDialogListener extends NegativeClickListener {
        void onLongitudeSchool2PositiveClick(DialogFragment dialog);
    }

    public LongitudeSchool2Fragment() {
        super(R.string.set_longitude_school2, R.layout.dialog_coordinate);
    }

    @Override
    void onPositiveClick() {
        ((NoticeDialogListener) getActivity()).onLongitudeSchool2PositiveClick(this);
    }
}
