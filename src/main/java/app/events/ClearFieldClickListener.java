/*
 * Serves as the neutral "Clear" button of the start-date or end-date picker built by
 * PickerClickListener. Mode 0 clears the start date and any other mode clears the end date. Each
 * branch cancels the matching picker stored on the owning ExpenseDialogs, empties the target
 * TextView and the matching date string on the AllowanceItem, and then asks the owner to
 * recalculate totals.
 */
package app.events;

import android.content.DialogInterface;
import android.widget.TextView;

import app.model.AllowanceItem;

public final class ClearFieldClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    public final PickerClickListener picker;
    public final TextView targetView;
    public final AllowanceItem entry;
    public final TextView startView;
    public final TextView endView;
    public final TextView valueView;
    public final TextView hintView;

    /**
     * The views are stored by position. PickerClickListener passes its start-date view as textView
     * for mode 0, but as textView3 for mode 1, with its end-date view as textView.
     */
    public ClearFieldClickListener(PickerClickListener datePickerClickListener, TextView textView, AllowanceItem selectedAllowanceItem, TextView textView2, TextView textView3, TextView textView4, TextView textView5, int i) {
        this.mode = i;
        this.picker = datePickerClickListener;
        this.targetView = textView;
        this.entry = selectedAllowanceItem;
        this.startView = textView2;
        this.endView = textView3;
        this.valueView = textView4;
        this.hintView = textView5;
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
                TextView textView5 = this.endView;
                TextView textView6 = this.valueView;
                TextView textView7 = this.hintView;

                // The picker is reached through the owner, so it must already be stored in
                // owner.startDatePicker when Clear is pressed.
                datePickerClickListener.owner.startDatePicker.cancel();
                textView.setText("");
                // An empty string, not null, matches the now empty view.
                allowanceItem2.fromDate = "";
                // For mode 0 this is recalculateTotals(dateView, entry, startDateView,
                // endDateView, startTimeView, endTimeView) in PickerClickListener's terms.
                datePickerClickListener.owner.recalculateTotals(textView4, allowanceItem2, textView, textView5, textView6, textView7);
                return;
            default:
                PickerClickListener datePickerClickListener2 = this.picker;
                textView2 = this.targetView;
                AllowanceItem allowanceItem3 = this.entry;
                TextView textView8 = this.startView;
                TextView textView9 = this.endView;
                TextView textView10 = this.valueView;
                TextView textView11 = this.hintView;
                datePickerClickListener2.owner.endDatePicker.cancel();
                textView2.setText("");
                allowanceItem3.toDate = "";
                // targetView and endView swap places here, undoing the swap made when mode 1 was
                // built, so the call gets the same six views in the same order as the mode 0
                // branch.
                datePickerClickListener2.owner.recalculateTotals(textView8, allowanceItem3, textView9, textView2, textView10, textView11);
                return;
        }
    }
}
