package app.peldavel.UPASv2;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

public class StartTimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {

    public static int startHour = 0;
    public static int startMinutes = 0;
    public static int startSeconds = 0;
    /** True once a start time is picked; showStart then uses it instead of now. */
    public static Boolean timeSet = false;

    //Sets default time of start time picker to current time
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), this,
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getActivity()));
        timePickerDialog.setTitle(R.string.set_start_time);
        return timePickerDialog;
    }

    /**
     * Stores the time with the date from StartDatePickerFragment and tells TerminalActivity,
     * which shows the start and sends it to the sampler.
     */
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        startHour = hourOfDay;
        startMinutes = minute;
        startSeconds = 0;
        timeSet = true;
        if (getActivity() != null) ((TerminalActivity) getActivity()).onStartTimeSet();
    }
}
