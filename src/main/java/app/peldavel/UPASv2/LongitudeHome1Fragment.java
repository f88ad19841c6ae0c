/*
 * Text entry dialog titled set_longitude_home1 over the shared dialog_coordinate layout; Set calls
 * the host's onLongitudeHome1PositiveClick, so the host must implement this NoticeDialogListener
 * or the cast throws.
 */
package app.peldavel.UPASv2;

import android.app.DialogFragment;

public class LongitudeHome1Fragment extends TextEntryDialogFragment {

    public interface NoticeDialogListener extends NegativeClickListener {
        void onLongitudeHome1PositiveClick(DialogFragment dialog);
    }

    public LongitudeHome1Fragment() {
        super(R.string.set_longitude_home1, R.layout.dialog_coordinate);
    }

    @Override
    void onPositiveClick() {
        ((NoticeDialogListener) getActivity()).onLongitudeHome1PositiveClick(this);
    }
}
