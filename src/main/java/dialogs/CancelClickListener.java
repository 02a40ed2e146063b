package dialogs;

import android.view.View;

import app.events.ExpenseDialogs;

/**
 * Cancel row of the image source dialog: closes it.
 */
public class CancelClickListener implements View.OnClickListener {
    public final ExpenseDialogs owner;

    public CancelClickListener(ExpenseDialogs owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.hideDialog();
    }
}
