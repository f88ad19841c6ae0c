/*
 * Text entry dialog titled set_latitude_school over the shared dialog_coordinate layout; Set calls
 * the host's onLatitudeSchoolPositiveClick, so the host must implement this NoticeDialogListener
 * or the cast throws.
 */
package app.peldavel.UPASv2;

import android.app.DialogFragment;

public class LatitudeSchoolFragment extends TextEntryDialogFragment {

    public interface NoticeDialogListener extends NegativeClickListener {
        void onLatitudeSchoolPositiveClick(DialogFragment dialog);
    }

    public LatitudeSchoolFragment() {
        super(R.string.set_latitude_school, R.layout.dialog_coordinate);
    }

    @Override
    void onPositiveClick() {
        ((NoticeDialogListener) getActivity()).onLatitudeSchoolPositiveClick(this);
    }
}
