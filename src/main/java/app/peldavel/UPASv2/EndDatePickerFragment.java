package app.peldavel.UPASv2;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class EndDatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    public static int endYear = 16;
    public static int endMonth = 1;
    public static int endDay = 1;

    //Sets default date of end date picker to current date
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        // The defaults come from the device clock every time, not from the stored end date.
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        //Create a new instance of DatePickerDialog and return it
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);

        datePickerDialog.setTitle("Set End Date:");

        return datePickerDialog;
    }

    /**
     * DatePicker months are zero-based, so endMonth is 0 for January. Choosing a date immediately
     * opens the end time picker, so the date and time are picked as one sequence.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        //Store the date chosen by the user, then ask for the end time
        endYear = year;
        endMonth = month;
        endDay = day;

        new EndTimePickerFragment().show(getFragmentManager(), "EndTimePicker");
    }
}
