/*
 * Text entry dialog titled set_longitude_school over the shared dialog_coordinate layout; Set
 * calls the host's onLongitudeSchoolPositiveClick, so the host must implement this
 * NoticeDialogListener or the cast throws.
 */
package app.peldavel.UPASv2;

import android.app.DialogFragment;

public class LongitudeSchoolFragment extends TextEntryDialogFragment {

    public interface NoticeDialogListener extends NegativeClickListener {
        void onLongitudeSchoolPositiveClick(DialogFragment dialog);
    }

    public LongitudeSchoolFragment() {
        super(R.string.set_longitude_school, R.layout.dialog_coordinate);
    }

    @Override
    void onPositiveClick() {
        ((NoticeDialogListener) getActivity()).onLongitudeSchoolPositiveClick(this);
    }
}
