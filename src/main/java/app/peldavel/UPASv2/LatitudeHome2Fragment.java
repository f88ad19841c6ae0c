/*
 * Text entry dialog titled set_latitude_home2 over the shared dialog_coordinate layout; Set calls
 * the host's onLatitudeHome2PositiveClick, so the host must implement this NoticeDialogListener or
 * the cast throws.
 */
package app.peldavel.UPASv2;

import android.app.DialogFragment;

public class LatitudeHome2Fragment extends TextEntryDialogFragment {

    public interface NoticeDialogListener extends NegativeClickListener {
        void onLatitudeHome2PositiveClick(DialogFragment dialog);
    }

    public LatitudeHome2Fragment() {
        super(R.string.set_latitude_home2, R.layout.dialog_coordinate);
    }

    @Override
    void onPositiveClick() {
        ((NoticeDialogListener) getActivity()).onLatitudeHome2PositiveClick(this);
    }
}
