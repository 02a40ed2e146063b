package app.events;

import android.content.DialogInterface;

/**
 * However the forgot-password dialog goes away, the shared dialog helper lets go of it.
 */
public class LoginDismissHandler implements DialogInterface.OnDismissListener {
    public final ExpenseDialogs dialogs;

    public LoginDismissHandler(ExpenseDialogs dialogs) {
        this.dialogs = dialogs;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        dialogs.hideDialog();
    }
}
