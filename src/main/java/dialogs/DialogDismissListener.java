package dialogs;

import android.content.DialogInterface;

import app.events.ExpenseDialogs;

/**
 * However the allowance dialog goes away, the shared dialog helper lets go of it.
 */
public class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final ExpenseDialogs owner;

    public DialogDismissListener(ExpenseDialogs owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // A dialog closed earlier must not close the one opened after it.
        if (dialogInterface == owner.dialog)
            owner.hideDialog();
    }
}
