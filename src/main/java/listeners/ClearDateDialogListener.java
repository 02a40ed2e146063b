/*
 * Dialog button handler that cancels the search screen's date picker and empties one of its two
 * date fields, restoring the dd-mm-yyyy hint; type 0 clears the from date and any other type
 * clears the to date.
 */
package listeners;

import android.content.DialogInterface;

import dk.garnonor.navidocexpense.activities.SearchActivity.SearchHandler;

public final class ClearDateDialogListener implements DialogInterface.OnClickListener {
    public final int type;
    public final SearchHandler owner;

    public ClearDateDialogListener(SearchHandler owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.type) {
            case 0:
                SearchHandler handler = this.owner;
                // The picker is cancelled before the field is cleared, and the dialog and which
                // arguments are ignored, so any button wired to this listener clears the field.
                handler.activity.datePickerDialog.cancel();
                // Clear the from date
                handler.activity.fromDateView.setText("");
                handler.activity.fromDateView.setHint("dd-mm-yyyy");
                break;

            default:
                handler = this.owner;
                handler.activity.datePickerDialog.cancel();
                // Clear the to date
                handler.activity.toDateView.setText("");
                handler.activity.toDateView.setHint("dd-mm-yyyy");
        }
    }
}
