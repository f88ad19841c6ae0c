/*
 * Builds a two-button AlertDialog over R.string.start_sample and forwards each button to the
 * activity it is attached to. onAttach stores that activity in mListener before onCreateDialog
 * runs, so both button handlers can call it.
 */
package app.peldavel.UPASv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Confirmation shown by showStart after the start and end times are sent. Start reports
 * onStartPositiveClick to the host, Cancel onDialogNegativeClick.
 */
public class StartSampleDialogFragment extends DialogFragment {

    /**
     * Declares its own onDialogNegativeClick instead of extending
     * TextEntryDialogFragment.NegativeClickListener; a host implementing both interfaces serves
     * both with the one method.
     */
    public interface NoticeDialogListener {
        void onStartPositiveClick(DialogFragment dialog);
        void onDialogNegativeClick(DialogFragment dialog);
    }

    NoticeDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting here makes a host without the interface fail when the fragment attaches, not
            // later at a button click.
            mListener = (NoticeDialogListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity's toString so the message names the host that failed.
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.start_sample)
                .setPositiveButton(R.string.start, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onStartPositiveClick(StartSampleDialogFragment.this);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onDialogNegativeClick(StartSampleDialogFragment.this);
                    }
                });
        return builder.create();
    }
}
