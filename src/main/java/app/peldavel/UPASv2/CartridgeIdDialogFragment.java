/*
 * Text entry dialog titled set_cartridge_id over dialog_cartridge_id; Set calls the host's
 * onCartridgeIdPositiveClick, so the host activity must implement this NoticeDialogListener or the
 * click's cast throws.
 */
package app.peldavel.UPASv2;

import android.app.DialogFragment;

public class CartridgeIdDialogFragment extends TextEntryDialogFragment {

    public interface NoticeDialogListener extends NegativeClickListener {
        void onCartridgeIdPositiveClick(DialogFragment dialog);
    }

    public CartridgeIdDialogFragment() {
        super(R.string.set_cartridge_id, R.layout.dialog_cartridge_id);
    }

    @Override
    void onPositiveClick() {
        ((NoticeDialogListener) getActivity()).onCartridgeIdPositiveClick(this);
    }
}
