package app.events;

import android.text.TextUtils;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

import dk.garnonor.navidocexpense.R;

import lookup.ExpenseLookupListener;

/**
 * Send button of the forgot-password dialog. An empty user name puts an error on the field;
 * otherwise the dialog closes and the trimmed name goes to the lookup listener as "clicked", the
 * way the text dialogs report.
 */
public class ForgotPasswordClickListener implements View.OnClickListener {
    public final ExpenseDialogs dialogs;
    public final TextInputEditText userName;
    public final ExpenseLookupListener lookupListener;

    public ForgotPasswordClickListener(ExpenseDialogs dialogs, TextInputEditText userName, ExpenseLookupListener lookupListener) {
        this.dialogs = dialogs;
        this.userName = userName;
        this.lookupListener = lookupListener;
    }

    @Override
    public void onClick(View view) {
        String name = userName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            userName.setError(view.getResources().getString(R.string.please_enter_username));
        } else {
            dialogs.hideDialog();
            lookupListener.onEvent("clicked", name, false);
        }
    }
}
