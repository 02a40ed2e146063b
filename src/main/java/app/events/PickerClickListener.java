/*
 * Handles clicks on the fields of an allowance dialog in ExpenseDialogs, dispatching on the
 * clicked view's id. Start and end date open a DatePickerDialog seeded from the owner's calendars.
 * Start and end time open a 24-hour TimePickerDialog. Each picker is stored on the owner and gets
 * a neutral "Clear" button wired to ClearFieldClickListener or ClearTimeClickListener, with mode 0
 * for start and 1 for end. The five numeric fields open the numeric keyboard instead, and any
 * other id is ignored.
 */
package app.events;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

import dk.garnonor.navidocexpense.R;

import app.expense.ExpenseUtils;

import app.model.AllowanceItem;

import app.callbacks.KeyboardListener;

public class PickerClickListener implements View.OnClickListener {

    public final ExpenseDialogs owner;
    public final DatePickerDialog.OnDateSetListener startDateListener;
    public final TextView startDateView;
    public final AllowanceItem entry;
    public final TextView dateView;
    public final TextView endDateView;
    public final TextView startTimeView;
    public final TextView endTimeView;
    public final DatePickerDialog.OnDateSetListener endDateListener;
    public final TimePickerDialog.OnTimeSetListener startTimeListener;
    public final TextView startTimeLabel;
    public final TimePickerDialog.OnTimeSetListener endTimeListener;
    public final TextView endTimeLabel;
    public final int mode;
    public final KeyboardListener callback;

    @Override
    public void onClick(View view) {
        // Every branch that reaches show() below assigns this, and the branches that do not assign
        // it return first.
        AlertDialog pickerDialog;

        if (view.getId() == R.id.start_date) {

            // A new picker is built on each click and stored on the owner, because the Clear
            // handlers cancel it through owner.startDatePicker. Calendar.MONTH is zero-based, as
            // DatePickerDialog expects.
            owner.startDatePicker = new DatePickerDialog(owner.activity,
                    startDateListener,
                    owner.startCalendar.get(Calendar.YEAR),
                    owner.startCalendar.get(Calendar.MONTH),
                    owner.startCalendar.get(Calendar.DAY_OF_MONTH));

            owner.startDatePicker.setButton(DialogInterface.BUTTON_NEUTRAL,
                    "Clear", new ClearFieldClickListener(this,startDateView,entry,dateView,endDateView,startTimeView,endTimeView,0));
            pickerDialog = owner.startDatePicker;
        } else {
            if (view.getId() == R.id.end_date) {
                owner.endDatePicker = new DatePickerDialog(owner.activity,
                        endDateListener,
                        owner.endCalendar.get(Calendar.YEAR),
                        owner.endCalendar.get(Calendar.MONTH),
                        owner.endCalendar
                                .get(Calendar.DAY_OF_MONTH));
                // Here endDateView is the cleared target and startDateView fills the slot that the
                // start-date call uses for endDateView; ClearFieldClickListener's default branch
                // swaps them back.
                owner.endDatePicker.setButton(DialogInterface.BUTTON_NEUTRAL,
                        "Clear",
                        new ClearFieldClickListener(this,endDateView,entry,dateView,startDateView,startTimeView,endTimeView,1));
                pickerDialog = owner.endDatePicker;
            } else {
                if (view.getId() == R.id.start_time) {
                    // The final true selects 24-hour mode, so hours range from 0 to 23 from
                    // startTimeCalendar's HOUR_OF_DAY.
                    owner.startTimePicker = new TimePickerDialog(owner.activity,
                            startTimeListener,
                            owner.startTimeCalendar.get(Calendar.HOUR_OF_DAY),
                            owner.startTimeCalendar.get(Calendar.MINUTE), true);
                    // The time Clear handler empties startTimeLabel to "00:00". The other views
                    // travel along only to be handed to recalculateTotals.
                    owner.startTimePicker.setButton(DialogInterface.BUTTON_NEUTRAL,
                            "Clear",
                            new ClearTimeClickListener(this,
                                    startTimeLabel,
                                    entry,
                                    dateView,
                                    startDateView,
                                    endDateView,
                                    startTimeView,
                                    endTimeView,
                                    0)
                    );
                    pickerDialog = owner.startTimePicker;
                } else {
                    if (view.getId() == R.id.end_time) {
                        // Same as the start-time case, but the picker is seeded from
                        // endTimeCalendar and stored as owner.endTimePicker, which the Clear
                        // handler in mode 1 cancels.
                        owner.endTimePicker = new TimePickerDialog(owner.activity,
                                endTimeListener,
                                owner.endTimeCalendar.get(Calendar.HOUR_OF_DAY),
                                owner.endTimeCalendar.get(Calendar.MINUTE), true);

                        owner.endTimePicker.setButton(DialogInterface.BUTTON_NEUTRAL,
                                "Clear",
                                new ClearTimeClickListener(this,
                                        endTimeLabel,
                                        entry,
                                        dateView,
                                        startDateView,
                                        endDateView,
                                        startTimeView,
                                        endTimeView,
                                        1)
                        );
                        pickerDialog = owner.endTimePicker;
                    } else if ((view.getId() == R.id.priv_value) || (view.getId() == R.id.nodeduct_breakfast_edit)
                            || (view.getId() == R.id.nodeduct_lunch_edit) || (view.getId() == R.id.nodeduct_dinner_edit)
                            || (view.getId() == R.id.nodeduct_free_food_edit)) {
                        ExpenseDialogs.showNumericKeyboard(owner, (EditText) view, mode, callback);
                        ExpenseUtils.setSoftInputState(owner.activity);
                        return;
                    } else {
                        // A click from any other view does nothing.
                        return;
                    }
                }
            }
        }
        pickerDialog.show();
    }

    /**
     * Arguments map to fields by position as assigned below. The Clear handlers depend on which
     * view sits in which field, so textView through textView7 must keep this order.
     */
    public PickerClickListener(ExpenseDialogs expenseDialogs, DatePickerDialog.OnDateSetListener onDateSetListener, TextView textView, AllowanceItem selectedAllowanceItem, TextView textView2, TextView textView3, TextView textView4, TextView textView5, DatePickerDialog.OnDateSetListener onDateSetListener2, TimePickerDialog.OnTimeSetListener onTimeSetListener, TextView textView6, TimePickerDialog.OnTimeSetListener onTimeSetListener2, TextView textView7, int i, KeyboardListener keyboardListener) {
        this.owner = expenseDialogs;
        this.startDateListener = onDateSetListener;
        this.startDateView = textView;
        this.entry = selectedAllowanceItem;
        this.dateView = textView2;
        this.endDateView = textView3;
        this.startTimeView = textView4;
        this.endTimeView = textView5;
        this.endDateListener = onDateSetListener2;
        this.startTimeListener = onTimeSetListener;
        this.startTimeLabel = textView6;
        this.endTimeListener = onTimeSetListener2;
        this.endTimeLabel = textView7;
        this.mode = i;
        this.callback = keyboardListener;
    }
}
