package dialogs;

import android.widget.EditText;

import app.events.ExpenseDialogs;
import app.model.AllowanceItem;

/**
 * Back button of the allowance dialog: does what the reject button does.
 */
public class BackClickListener extends RejectClickListener {

    public BackClickListener(ExpenseDialogs owner, boolean editable, ExpenseDialogs.ActionCallback listener, EditText notesField, AllowanceItem entry) {
        super(owner, editable, listener, notesField, entry);
    }
}
