package app.events;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.RadioItemAdapter;

/**
 * Listener of a radio list in a sheet: the list closes the sheet through sheetManager and reports
 * the picked row to sheetListener.
 */
public class SheetItemClickListener implements RadioItemAdapter.RadioItemListener {
    public final ExpenseSheetManager sheetManager;
    public final ExpenseSheetManager.EventListener sheetListener;

    public SheetItemClickListener(ExpenseSheetManager sheetManager, RecyclerView list, ExpenseSheetManager.EventListener sheetListener) {
        this.sheetManager = sheetManager;
        this.sheetListener = sheetListener;
    }
}
