/*
 * Receives the end date picked in a DatePickerDialog and writes it into the helper's shared
 * endCalendar. It then stores the date on the allowance item as formatted text, shows it, and
 * recomputes the item's days, hours and total from the views given to the constructor.
 */
package app.events;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

import app.expense.ExpenseUtils;
import app.model.AllowanceItem;

public class EndDateListener implements DatePickerDialog.OnDateSetListener {

    public final ExpenseDialogs dialogHelper;
    public final AllowanceItem expense;
    public final TextView endDateView;
    public final TextView totalView;
    public final TextView startDateView;
    public final TextView daysView;
    public final TextView hoursView;

    public EndDateListener(ExpenseDialogs dialogHelper,
                           AllowanceItem expense,
                           TextView endDateView,
                           TextView totalView,
                           TextView startDateView,
                           TextView daysView,
                           TextView hoursView) {
        this.dialogHelper = dialogHelper;
        this.expense = expense;
        this.endDateView = endDateView;
        this.totalView = totalView;
        this.startDateView = startDateView;
        this.daysView = daysView;
        this.hoursView = hoursView;
    }

    @Override
    public void onDateSet(DatePicker view, int year,
                          int monthOfYear, int dayOfMonth) {
        // Only the date fields are set, so the hour and minute already held by endCalendar remain.
        // The picker's month is zero-based like Calendar.MONTH and goes in unchanged.
        dialogHelper.endCalendar.set(Calendar.YEAR, year);
        dialogHelper.endCalendar.set(Calendar.MONTH, monthOfYear);
        dialogHelper.endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        //show in UI
        expense.toDate = ExpenseUtils.formatDate(dialogHelper.endCalendar.getTime());
        endDateView.setText(expense.toDate);
        // This runs after toDate is stored, because recalculateTotals validates and parses the
        // item's date strings, not the calendar.
        dialogHelper.recalculateTotals(totalView,expense,startDateView,endDateView,daysView,hoursView);
    }
}
