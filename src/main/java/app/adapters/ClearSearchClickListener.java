/*
 * Handles a dialog button press for one expense line: it closes the adapter's date picker, blanks
 * the shown date and sets the line's date to an empty string.
 */
package app.adapters;

import android.content.DialogInterface;

import app.model.ExpenseLine;

public final class ClearSearchClickListener implements DialogInterface.OnClickListener {
    public ClearSearchClickListener(DetailAdapter.DetailViewHolder.LineClickListener host, ExpenseLine item) {
        this.host = host;
        this.item = item;
    }

    public final void onClick(DialogInterface dialog, int which) {
        ExpenseLine line = item;
        host.holder.adapter.datePickerDialog.cancel();
        host.holder.dateValue.setText("");
        line.date = "";
    }


    public final DetailAdapter.DetailViewHolder.LineClickListener host;
    public final ExpenseLine item;
}
