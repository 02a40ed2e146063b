/*
 * Handles the keyboard action key for two screens. With the ExpenseListsActivity constructor (type
 * 0) it filters the loaded lines locally. With the SearchActivity constructor (type 1) it runs a
 * search using the current page number and size.
 */
package listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import dk.garnonor.navidocexpense.R;
import dk.garnonor.navidocexpense.activities.ExpenseListsActivity;
import dk.garnonor.navidocexpense.activities.SearchActivity;
import app.expense.ExpenseUtils;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int type;
    public final Object target;

    public EditorActionListener(SearchActivity activity) {
        this.type = 1;
        this.target = activity;
    }

    public EditorActionListener(ExpenseListsActivity activity) {
        this.type = 0;
        this.target = activity;
    }

    @Override
    public final boolean onEditorAction(TextView editText, int actionId, KeyEvent keyEvent) {
        boolean keyPressed = false;
        switch (this.type) {
            case 0:
                ExpenseListsActivity activity = (ExpenseListsActivity) this.target;

                // Only action ids 3 and 6 are handled; true marks the action consumed, while false
                // for other ids leaves default editor handling in place. The filter is skipped
                // when no adapter exists yet, but the keyboard still hides.
                if (actionId == 3 || actionId == 6) {
                    if (activity.invoiceAdapter != null) {
                        activity.invoiceAdapter.filterByTextAndType(editText.getText(), activity.filterType);
                    }

                    ExpenseUtils.hideKeyboard(activity.hostActivity);
                    keyPressed = true;
                }

                return keyPressed;

            default:
                SearchActivity searchActivity = (SearchActivity) this.target;

                if ((actionId == 3 || actionId == 6)) {
                    // When timePeriodExceeded is set, no search runs, a toast is shown, the
                    // keyboard stays open and false is returned.
                    if (!searchActivity.timePeriodExceeded) {
                        searchActivity.runSearch(editText.getText().toString(), searchActivity.pageNo, searchActivity.pageSize);
                        ExpenseUtils.hideKeyboard(searchActivity.hostActivity);
                        keyPressed = true;
                    } else {
                        ExpenseUtils.showLongToast(searchActivity.hostActivity, searchActivity.getString(R.string.time_period_msg));
                    }
                }
        }
        return keyPressed;
    }
}
