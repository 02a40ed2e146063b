package dialogs;

import android.content.DialogInterface;

import app.events.ExpenseDialogs;

/**
 * However the image source dialog goes away, the shared dialog helper lets go of it.
 */
public class CaptureDismissListener implements DialogInterface.OnDismissListener {
    public final ExpenseDialogs owner;

    public CaptureDismissListener(ExpenseDialogs owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        owner.hideDialog();
    }
}
