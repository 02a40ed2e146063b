/*
 * Handles the confirm click of an allowance dialog in ExpenseDialogs: it closes the dialog and
 * reports "allownceAdded" with a comment and the AllowanceItem to an ActionCallback. When
 * hasComment is true, the text must come from the EditText, and the dialog stays open until that
 * text is non-empty. Otherwise the preset comment string is sent.
 */
package app.events;

import android.view.View;
import android.widget.EditText;

import app.expense.ExpenseUtils;

import app.model.AllowanceItem;

public class AllowanceCommentClickListener implements View.OnClickListener {

    public final boolean hasComment;
    public final ExpenseDialogs owner;
    public final boolean notifyListener;
    public final ExpenseDialogs.ActionCallback listener;
    public final String comment;
    public final AllowanceItem entry;
    public final EditText commentField;

    @Override
    public void onClick(View v) {
        // No typed comment is needed, so the preset comment passed at construction is what gets
        // reported.
        if (!hasComment) {
            owner.hideDialog();
            // With notifyListener false, or no listener, the dialog just closes without reporting.
            if (notifyListener) {
                if (listener != null)
                    listener.onEvent("allownceAdded", comment, entry);
            }
        } else if (commentField.getText().toString().isEmpty()) {
            ExpenseUtils.showLongToast(owner.activity, "Please add a comment");
            // wait till user adds comment
        } else {
            owner.hideDialog();
            if (notifyListener) {
                if (listener != null)
                    listener.onEvent("allownceAdded", commentField.getText().toString(), entry);
            }

        }
    }

    public AllowanceCommentClickListener(ExpenseDialogs owner, boolean hasComment, boolean notifyListener, ExpenseDialogs.ActionCallback listener, String comment, AllowanceItem entry, EditText commentField) {
        this.owner = owner;
        this.hasComment = hasComment;
        this.notifyListener = notifyListener;
        this.listener = listener;
        this.comment = comment;
        this.entry = entry;
        this.commentField = commentField;
    }
}
