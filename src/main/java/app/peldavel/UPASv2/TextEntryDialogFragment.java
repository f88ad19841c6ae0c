package app.peldavel.UPASv2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shape shared by the dialogs that take one typed value: a title, a layout holding the EditText
 * that the host reads through getDialog() in its positive callback, and Set and Cancel buttons.
 */
public abstract class TextEntryDialogFragment extends DialogFragment {

    /** Every subclass's NoticeDialogListener extends this, so Cancel is handled here. */
    public interface NegativeClickListener {
        void onDialogNegativeClick(DialogFragment dialog);
    }

    private final int mTitle;
    private final int mLayout;

    TextEntryDialogFragment(int title, int layout) {
        mTitle = title;
        mLayout = layout;
    }

    /** Sends the Set event to the host activity through the subclass's own listener. */
    abstract void onPositiveClick();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    onPositiveClick();
                } else {
                    ((NegativeClickListener) getActivity())
                            .onDialogNegativeClick(TextEntryDialogFragment.this);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mTitle)
                .setView(mLayout)
                .setPositiveButton(R.string.set_value, listener)
                .setNegativeButton(R.string.cancel, listener);
        return builder.create();
    }
}
