package helpers;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.adapters.DimItemAdapter;
import app.events.ExpenseSheetManager;

/**
 * Search or done on the expense type sheet's search field filters the list and hides the soft
 * keyboard. Other actions return false, so default handling still runs.
 */
public class TypeEditorActionListener implements TextView.OnEditorActionListener {
    public final DimItemAdapter adapter;

    public TypeEditorActionListener(ExpenseSheetManager sheetManager, DimItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onEditorAction(TextView editText, int actionId, KeyEvent keyEvent) {
        if (actionId == 3 || actionId == 6) {
            adapter.filter(editText.getText());
            // The type sheet sets no activity on the manager, so the field's own window token is
            // used.
            ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(editText.getWindowToken(), 0);
            return true;
        }
        return false;
    }
}
