/*
 * Each edit of the search text ends in afterTextChanged, which passes the whole current text to
 * the adapter's filter; the before and during callbacks do nothing.
 */
package app.events;

import android.text.Editable;
import android.text.TextWatcher;

import app.adapters.SearchableItemAdapter;

/**
 * Filters a sheet's option list as its search text changes.
 */
public class SearchTextWatcher implements TextWatcher {
    public final SearchableItemAdapter adapter;

    public SearchTextWatcher(ExpenseSheetManager sheetManager, SearchableItemAdapter adapter) {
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
        // Runs once per edit, after the Editable already holds its final text.
        adapter.filter(s);
    }
}
