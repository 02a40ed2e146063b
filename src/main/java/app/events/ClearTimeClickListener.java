/*
 * Serves as the neutral "Clear" button of the start-time or end-time picker built by
 * PickerClickListener. Mode 0 resets the start time and any other mode resets the end time. Each
 * branch cancels the matching picker stored on the owning ExpenseDialogs, shows "00:00" in the
 * target view, sets that hour and minute on the AllowanceItem to "00", then asks the owner to
 * recalculate totals.
 */
package app.events;

import android.content.DialogInterface;
import android.widget.TextView;

import app.model.AllowanceItem;

public final class ClearTimeClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    public final PickerClickListener picker;
    public final TextView targetView;
    public final AllowanceItem entry;
    public final TextView startView;
    public final TextView hourView;
    public final TextView minuteView;
    public final TextView endView;
    public final TextView endMinuteView;

    /**
     * Views are stored by position. As PickerClickListener builds this, hourView holds its
     * start-date view, minuteView its end-date view, endView its start-time view and endMinuteView
     * its end-time view. Only targetView differs between modes: startTimeLabel for mode 0,
     * endTimeLabel for mode 1.
     */
    public ClearTimeClickListener(PickerClickListener datePickerClickListener, TextView textView, AllowanceItem selectedAllowanceItem, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, int i) {
        this.mode = i;
        this.picker = datePickerClickListener;
        this.targetView = textView;
        this.entry = selectedAllowanceItem;
        this.startView = textView2;
        this.hourView = textView3;
        this.minuteView = textView4;
        this.endView = textView5;
        this.endMinuteView = textView6;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        TextView textView;
        TextView textView2;
        switch (this.mode) {
            case 0:
                PickerClickListener datePickerClickListener = this.picker;
                textView = this.targetView;
                AllowanceItem allowanceItem2 = this.entry;
                TextView textView4 = this.startView;
                TextView textView5 = this.hourView;
                TextView textView6 = this.minuteView;
                TextView textView7 = this.endView;
                TextView textView8 = this.endMinuteView;

                datePickerClickListener.owner.startTimePicker.cancel();
                // Unlike clearing a date, a time resets to midnight rather than to empty. The item
                // keeps two-digit "00" strings that match the "00:00" shown.
                textView.setText("00:00");
                allowanceItem2.startHour = "00";
                allowanceItem2.startMinute = "00";
                // The time label just reset is not passed. The other six views reach
                // recalculateTotals in this order in both modes: dateView, entry, startDateView,
                // endDateView, startTimeView, endTimeView.
                datePickerClickListener.owner.recalculateTotals(textView4, allowanceItem2, textView5, textView6, textView7, textView8);
                return;
            default:
                PickerClickListener datePickerClickListener2 = this.picker;
                textView2 = this.targetView;
                AllowanceItem allowanceItem3 = this.entry;
                TextView textView9 = this.startView;
                TextView textView10 = this.hourView;
                TextView textView11 = this.minuteView;
                TextView textView12 = this.endView;
                TextView textView13 = this.endMinuteView;
                // The owner's endTimePicker must be set before this runs, since it is cancelled
                // without a null check.
                datePickerClickListener2.owner.endTimePicker.cancel();
                textView2.setText("00:00");
                allowanceItem3.endHour = "00";
                allowanceItem3.endMinute = "00";
                datePickerClickListener2.owner.recalculateTotals(textView9, allowanceItem3, textView10, textView11, textView12, textView13);
                return;
        }
    }
}
