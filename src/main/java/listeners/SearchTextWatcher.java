/*
 * Filters the expense list's adapter after each text change and updates the reset button from
 * whether the field is empty.
 */
package listeners;

import android.text.Editable;
import android.text.TextWatcher;

import dk.garnonor.navidocexpense.activities.ExpenseListsActivity;

public class SearchTextWatcher implements TextWatcher {
    public final ExpenseListsActivity activity;

    public SearchTextWatcher(ExpenseListsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        boolean isEmpty = false;

        // Non-empty text filters by text and the current filterType, but a missing adapter returns
        // before the reset button is updated. Empty or null text reapplies only the type filter,
        // and only when the adapter has items; the reset button is then told the field is empty.
        if ((editable != null) && (!editable.toString().isEmpty())) {
            if (this.activity.invoiceAdapter == null) {
               return;
            }

            this.activity.invoiceAdapter.filterByTextAndType(editable, this.activity.filterType);
        } else {
            isEmpty = true;
            if ((this.activity.invoiceAdapter != null) && (this.activity.invoiceAdapter.getItemCount() > 0)) {
                this.activity.invoiceAdapter.applyFilter(this.activity.filterType);
            }
        }

        ExpenseListsActivity.updateResetButton(this.activity, isEmpty);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // No-op
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // No-op
    }
}
