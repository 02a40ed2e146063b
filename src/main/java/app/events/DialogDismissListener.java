/*
 * Forwards each dismissal of the dialog it is attached to into ExpenseSheetManager.dismissSheet,
 * so that method runs however the dialog was closed.
 */
package app.events;

import android.content.DialogInterface;

public class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final ExpenseSheetManager owner;

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        owner.dismissSheet();
    }

    public DialogDismissListener(ExpenseSheetManager owner) {
        this.owner = owner;
    }
}
