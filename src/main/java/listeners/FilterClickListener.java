/*
 * Applies a choice from the search screen's bottom sheet and reruns the search: type 0 treats the
 * picked item as the page size and any other type as the page number. In both cases the item's
 * name becomes the label text, and its id becomes both the label tag and the numeric value. The
 * search then runs with the current global search text.
 */
package listeners;

import dk.garnonor.navidocexpense.activities.SearchActivity;
import dk.garnonor.navidocexpense.activities.SearchActivity.SearchHandler;
import app.events.ExpenseSheetManager;
import app.model.Currency;

public final class FilterClickListener implements ExpenseSheetManager.EventListener {
    public final int type;
    public final SearchHandler owner;

    public FilterClickListener(SearchHandler owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onEvent(String selection, Object[] result) {
        Currency currencyItem;
        switch (this.type) {
            case 0:
                SearchHandler handler = this.owner;

                if (selection.equalsIgnoreCase("clicked")) {
                    currencyItem = (Currency) result[0];
                    handler.activity.pageSizeLabel.setText(currencyItem.name);
                    handler.activity.pageSizeLabel.setTag(currencyItem.id);
                    // The chained assignment writes the same id to invoiceResult and to the
                    // activity before runSearch reads activity.pageSize.
                    handler.activity.pageSize = handler.activity.invoiceResult.pageSize = currencyItem.id;
                    String searchText = handler.activity.globalSearchEdit.getText().toString();
                    SearchActivity activity = handler.activity;
                    handler.activity.runSearch(searchText, activity.pageNo, activity.pageSize);
                }
                break;

            default:
                handler = this.owner;

                if (selection.equalsIgnoreCase("clicked")) {
                    currencyItem = (Currency) result[0];
                    handler.activity.pageValue.setText(currencyItem.name);
                    handler.activity.pageValue.setTag(currencyItem.id);
                    // Only pageNo changes here; invoiceResult is left as it was.
                    handler.activity.pageNo = currencyItem.id;
                    String searchText = handler.activity.globalSearchEdit.getText().toString();
                    SearchActivity activity = handler.activity;
                    handler.activity.runSearch(searchText, activity.pageNo, activity.pageSize);
                }
        }
    }
}
