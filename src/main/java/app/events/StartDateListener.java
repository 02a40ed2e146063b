/*
 * Receives the start date from a DatePickerDialog and writes year, month and day into the helper's
 * startCalendar. It then stores the formatted date as the item's fromDate, shows it, and
 * recomputes days, hours and total from the item and the views given to the constructor.
 */
package app.events;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

import app.expense.ExpenseUtils;
import app.model.AllowanceItem;

public class StartDateListener implements DatePickerDialog.OnDateSetListener {

    public final ExpenseDialogs dialogHelper;
    public final AllowanceItem expense;
    public final TextView startDateView;
    public final TextView totalView;
    public final TextView endDateView;
    public final TextView daysView;
    public final TextView hoursView;

    public StartDateListener(ExpenseDialogs dialogHelper,
                             AllowanceItem expense,
                             TextView startDateView,
                             TextView totalView,
                             TextView endDateView,
                             TextView daysView,
                             TextView hoursView) {
        this.dialogHelper = dialogHelper;
        this.expense = expense;
        this.startDateView = startDateView;
        this.totalView = totalView;
        this.endDateView = endDateView;
        this.daysView = daysView;
        this.hoursView = hoursView;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Hour and minute in startCalendar are untouched. The picker's zero-based month matches
        // Calendar.MONTH, so it is set as given.
        dialogHelper.startCalendar.set(Calendar.YEAR, year);
        dialogHelper.startCalendar.set(Calendar.MONTH, monthOfYear);
        dialogHelper.startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // fromDate must be set before recalculation, because validation and the day span read this
        // string, not the calendar.
        expense.fromDate = ExpenseUtils.formatDate(dialogHelper.startCalendar.getTime());
        startDateView.setText(expense.fromDate);
        // With fromDate now set, a missing end date shows its error on the end view and the start
        // view's error is cleared.
        dialogHelper.recalculateTotals( totalView,expense,startDateView,endDateView,daysView,hoursView);//Calculate total amount
    }
}
