package dialogs;

import android.view.View;
import android.widget.EditText;

import app.events.ExpenseDialogs;
import app.model.AllowanceItem;

/**
 * Reject button of the allowance dialog: closes it and, when the allowance is editable, reports
 * "allownceNotAdded" with the typed notes and the item.
 */
public class RejectClickListener implements View.OnClickListener {
    public final ExpenseDialogs owner;
    public final boolean editable;
    public final ExpenseDialogs.ActionCallback listener;
    public final EditText notesField;
    public final AllowanceItem entry;

    public RejectClickListener(ExpenseDialogs owner, boolean editable, ExpenseDialogs.ActionCallback listener, EditText notesField, AllowanceItem entry) {
        this.owner = owner;
        this.editable = editable;
        this.listener = listener;
        this.notesField = notesField;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        owner.hideDialog();
        if (editable && listener != null) {
            listener.onEvent("allownceNotAdded", notesField.getText().toString(), entry);
        }
    }
}
