/*
 * Receives the start time from a TimePickerDialog and sets it on the helper's startTimeCalendar.
 * It shows the time as 24-hour HH:mm text and stores the two parts of that text as the item's
 * startHour and startMinute. The totals are then recomputed with the views handed to the
 * constructor.
 */
package app.events;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.model.AllowanceItem;

public class StartTimeListener implements TimePickerDialog.OnTimeSetListener {

    public final ExpenseDialogs dialogHelper;
    public final TextView startTimeView;
    public final AllowanceItem expense;
    public final TextView totalView;
    public final TextView startDateView;
    public final TextView endDateView;
    public final TextView daysView;
    public final TextView hoursView;

    public StartTimeListener(ExpenseDialogs dialogHelper,
                             TextView startTimeView,
                             AllowanceItem expense,
                             TextView totalView,
                             TextView startDateView,
                             TextView endDateView,
                             TextView daysView,
                             TextView hoursView) {
        this.dialogHelper = dialogHelper;
        this.startTimeView = startTimeView;
        this.expense = expense;
        this.totalView = totalView;
        this.startDateView = startDateView;
        this.endDateView = endDateView;
        this.daysView = daysView;
        this.hoursView = hoursView;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only hour and minute change; the calendar's date matters only for formatting.
        dialogHelper.startTimeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        dialogHelper.startTimeCalendar.set(Calendar.MINUTE, minute);

        // The pattern always gives two digits per part, e.g. 7:30 am shows as "07:30".
        startTimeView.setText(new SimpleDateFormat("HH:mm").format(dialogHelper.startTimeCalendar.getTime()));
        String[] time = startTimeView.getText().toString().split(":"); // split out the hours and minutes
        // The parts are read back from the shown text, so the split yields exactly two strings,
        // "07" and "30" in the example.
        expense.startHour = time[0];
        expense.startMinute = time[1];
        // This runs last so the new start hour and minute are in place for the recalculation.
        dialogHelper.recalculateTotals( totalView,expense,startDateView,endDateView,daysView,hoursView);//Calculate total amount
    }
}
