package app.events;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.adapters.SearchableItemAdapter;

/**
 * Search or done on a sheet's search field filters the option list and hides the soft keyboard.
 * Other actions return false, so default handling still runs.
 */
public class SheetEditorActionListener implements TextView.OnEditorActionListener {
    public final SearchableItemAdapter adapter;

    public SheetEditorActionListener(ExpenseSheetManager sheetManager, SearchableItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onEditorAction(TextView editText, int actionId, KeyEvent keyEvent) {
        if (actionId == 3 || actionId == 6) {
            adapter.filter(editText.getText());
            // The field sits in the sheet's window, so its token is the one to hide from.
            ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(editText.getWindowToken(), 0);
            return true;
        }
        return false;
    }
}
