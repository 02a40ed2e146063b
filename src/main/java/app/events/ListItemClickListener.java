package app.events;

import app.adapters.DimItemAdapter;

/**
 * Listener of a searchable type list in a sheet: the list closes the sheet through sheetManager
 * and reports the picked row to sheetListener.
 */
public class ListItemClickListener implements DimItemAdapter.DimItemListener {
    public final ExpenseSheetManager sheetManager;
    public final ExpenseSheetManager.EventListener sheetListener;

    public ListItemClickListener(ExpenseSheetManager sheetManager, ExpenseSheetManager.EventListener sheetListener) {
        this.sheetManager = sheetManager;
        this.sheetListener = sheetListener;
    }
}
