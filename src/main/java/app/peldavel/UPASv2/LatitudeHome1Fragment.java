/*
 * Text entry dialog titled set_latitude_home1 over the shared dialog_coordinate layout; Set calls
 * the host's onLatitudeHome1PositiveClick, so the host must implement this NoticeDialogListener or
 * the cast throws.
 */
package app.peldavel.UPASv2;

import android.app.DialogFragment;

public class LatitudeHome1Fragment extends TextEntryDialogFragment {

    public interface NoticeDialogListener extends NegativeClickListener {
        void onLatitudeHome1PositiveClick(DialogFragment dialog);
    }

    public LatitudeHome1Fragment() {
        super(R.string.set_latitude_home1, R.layout.dialog_coordinate);
    }

    @Override
    void onPositiveClick() {
        ((NoticeDialogListener) getActivity()).onLatitudeHome1PositiveClick(this);
    }
}
