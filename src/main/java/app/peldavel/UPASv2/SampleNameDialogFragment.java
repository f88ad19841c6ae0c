/*
 * Text entry dialog titled set_sample_name over dialog_sample_name; Set calls the host's
 * onSamplePositiveClick, so the host activity must implement this NoticeDialogListener or the
 * click's cast throws.
 */
package app.peldavel.UPASv2;

import android.app.DialogFragment;

public class SampleNameDialogFragment extends TextEntryDialogFragment {

    public interface NoticeDialogListener extends NegativeClickListener {
        void onSamplePositiveClick(DialogFragment dialog);
    }

    public SampleNameDialogFragment() {
        super(R.string.set_sample_name, R.layout.dialog_sample_name);
    }

    @Override
    void onPositiveClick() {
        ((NoticeDialogListener) getActivity()).onSamplePositiveClick(this);
    }
}
