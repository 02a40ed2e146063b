/*
 * Closes the ExpenseSheetManager's sheet by calling dismissSheet on every click of the view it is
 * attached to.
 */
package app.events;

import android.view.View;

public class DialogDismissClickListener implements View.OnClickListener {
    public final ExpenseSheetManager owner;

    @Override
    public void onClick(View v) {
        owner.dismissSheet();
    }

    public DialogDismissClickListener(ExpenseSheetManager owner) {
        this.owner = owner;
    }
}
