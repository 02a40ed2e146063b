package helpers;

import android.text.Editable;
import android.text.TextWatcher;

import app.adapters.DimItemAdapter;
import app.events.ExpenseSheetManager;

/**
 * Filters the expense type sheet's list as its search text changes.
 */
public class TypeSearchWatcher implements TextWatcher {
    public final DimItemAdapter adapter;

    public TypeSearchWatcher(ExpenseSheetManager sheetManager, DimItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        adapter.filter(s);
    }
}
