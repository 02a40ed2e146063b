/*
 * Takes item selections from SearchableItemAdapter for ExpenseSheetManager. A true sort flag
 * dismisses the sheet, while false scrolls the result list to the chosen position. In both cases
 * the optional EventListener then receives "clicked" with the Currency and its position.
 */
package app.events;

import app.adapters.SearchableItemAdapter;

import app.model.Currency;

public class ExpenseItemListener implements SearchableItemAdapter.ItemSelectionListener {

    public final ExpenseSheetManager owner;
    public final ExpenseSheetManager.EventListener listener;

    @Override
    public void onItemSelected(int position, Currency item,
                               boolean sort) {
        if (sort) {
            owner.dismissSheet();
        } else {
            owner.resultList.scrollToPosition(position);
        }
        if (listener != null)
            listener.onEvent("clicked", item, position);

    }


    public ExpenseItemListener(ExpenseSheetManager owner, ExpenseSheetManager.EventListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

}
