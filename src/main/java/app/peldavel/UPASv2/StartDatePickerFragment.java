package app.peldavel.UPASv2;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class StartDatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    public static int startYear = 16;
    public static int startMonth = 1;
    public static int startDay = 1;

    //Sets default date of start date picker to current date
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle("Set Start Date:");
        return datePickerDialog;
    }

    /**
     * Months are zero-based, as in EndDatePickerFragment. Choosing a date opens the start time
     * picker, so the date and time are picked as one sequence.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;

        new StartTimePickerFragment().show(getFragmentManager(), "StartTimePicker");
    }
}
