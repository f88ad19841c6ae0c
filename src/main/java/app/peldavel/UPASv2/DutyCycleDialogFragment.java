/*
 * Text entry dialog titled set_duty_cycle over dialog_duty_cycle; Set calls the host's
 * onDutyCyclePositiveClick, so the host activity must implement this NoticeDialogListener or the
 * click's cast throws.
 */
package app.peldavel.UPASv2;

import android.app.DialogFragment;

public class DutyCycleDialogFragment extends TextEntryDialogFragment {

    public interface NoticeDialogListener extends NegativeClickListener {
        void onDutyCyclePositiveClick(DialogFragment dialog);
    }

    public DutyCycleDialogFragment() {
        super(R.string.set_duty_cycle, R.layout.dialog_duty_cycle);
    }

    @Override
    void onPositiveClick() {
        ((NoticeDialogListener) getActivity()).onDutyCyclePositiveClick(this);
    }
}
