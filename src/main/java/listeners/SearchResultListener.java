/*
 * Receives search screen callbacks: onAction passes data[0] and data[1] as strings to
 * showLinesTotal, ignoring the event name. onItemSelected opens the invoice detail view for every
 * tapped line, whatever its status. The constructor's int argument is unused.
 */
package listeners;

import app.adapters.InvoiceLineAdapter;
import dk.garnonor.navidocexpense.activities.SearchActivity;
import app.callbacks.DocumentActions;
import app.model.ExpenseLine;
import app.navigation.ExpenseNavigator;

public final class SearchResultListener implements DocumentActions, InvoiceLineAdapter.OnLineSelectedListener {
    public final SearchActivity activity;

    public SearchResultListener(SearchActivity activity, int i) {
        this.activity = activity;
    }

    @Override
    public final void onAction(String event, Object[] data) {
        this.activity.showLinesTotal((String) data[0], (String) data[1]);
    }

    @Override
    public final void onItemSelected(int index, ExpenseLine line) {
        SearchActivity activity = this.activity;
        ExpenseNavigator.getInstance().openInvoiceDetail(activity.hostActivity, activity.notLinkedCount, line, activity.currencies);
    }
}
