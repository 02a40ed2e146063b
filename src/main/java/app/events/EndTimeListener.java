/*
 * Receives the end time chosen in a TimePickerDialog and sets it on the helper's endTimeCalendar.
 * It shows the time as 24-hour text and splits that text into the item's endHour and endMinute
 * strings. The totals are then recomputed from the item and the views handed to the constructor.
 */
package app.events;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.model.AllowanceItem;

public class EndTimeListener implements TimePickerDialog.OnTimeSetListener {

    public final ExpenseDialogs dialogHelper;
    public final TextView endTimeView;
    public final AllowanceItem expense;
    public final TextView totalView;
    public final TextView startDateView;
    public final TextView endDateView;
    public final TextView daysView;
    public final TextView hoursView;

    public EndTimeListener(ExpenseDialogs dialogHelper,
                           TextView endTimeView,
                           AllowanceItem expense,
                           TextView totalView,
                           TextView startDateView,
                           TextView endDateView,
                           TextView daysView,
                           TextView hoursView) {
        this.dialogHelper = dialogHelper;
        this.endTimeView = endTimeView;
        this.expense = expense;
        this.totalView = totalView;
        this.startDateView = startDateView;
        this.endDateView = endDateView;
        this.daysView = daysView;
        this.hoursView = hoursView;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The date fields of endTimeCalendar are left as they are; only the hour and minute are
        // used below.
        dialogHelper.endTimeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        dialogHelper.endTimeCalendar.set(Calendar.MINUTE, minute);

        // HH:mm always yields two-digit 24-hour parts, e.g. 9:05 pm becomes "21:05", so the split
        // on ":" gives exactly two elements.
        endTimeView.setText(new SimpleDateFormat("HH:mm").format(dialogHelper.endTimeCalendar.getTime()));
        String[] time = endTimeView.getText().toString().split(":"); // split out the hours and minutes
        // The hour and minute are read back from the displayed text, so they keep its leading
        // zeros, e.g. "09" and "05".
        expense.endHour = time[0];
        expense.endMinute = time[1];
        // Recalculation comes last so it sees the hour and minute just stored.
        dialogHelper.recalculateTotals(totalView,expense,startDateView,endDateView,daysView,hoursView);//Calculate total amount
    }
}
