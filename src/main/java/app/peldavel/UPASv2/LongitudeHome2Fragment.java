/*
 * Text entry dialog titled set_longitude_home2 over the shared dialog_coordinate layout; Set calls
 * the host's onLongitudeHome2PositiveClick, so the host must implement this NoticeDialogListener
 * or the cast throws.
 */
package app.peldavel.UPASv2;

import android.app.DialogFragment;

public class LongitudeHome2Fragment extends TextEntryDialogFragment {

    public interface NoticeDialogListener extends NegativeClickListener {
        void onLongitudeHome2PositiveClick(DialogFragment dialog);
    }

    public LongitudeHome2Fragment() {
        super(R.string.set_longitude_home2, R.layout.dialog_coordinate);
    }

    @Override
    void onPositiveClick() {
        ((NoticeDialogListener) getActivity()).onLongitudeHome2PositiveClick(this);
    }
}
