package app.peldavel.UPASv2;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

public class EndTimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {

    public static int endHour = 0;
    public static int endMinutes = 0;
    public static int endSeconds = 0;

    //Sets default time of end time picker to current time
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY is used instead of HOUR so the default is the 0 to 23 value the picker
        // expects.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));

        timePickerDialog.setTitle("Set End Time:");

        return timePickerDialog;
    }

    /**
     * hourOfDay runs from 0 to 23 whether or not the picker shows a 12-hour clock. Only the hour
     * and minute are written, and only when the user confirms.
     */
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Store the time chosen by the user
        endMinutes = minute;
        endHour = hourOfDay;
    }
}
