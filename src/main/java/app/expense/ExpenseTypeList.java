/*
 * Builds the two expense payment types, company card (id 1) and private (id 2), with names from
 * string resources.
 */
package app.expense;

import app.model.Currency;

import dk.garnonor.navidocexpense.R;

import java.util.ArrayList;

public class ExpenseTypeList {

    public static ArrayList<Currency> expenseTypes;

    public static ArrayList<Currency> getExpenseTypes() {

        Currency item;
        // Each call clears and refills the same static list, so a list returned earlier shows the
        // new contents. ExpenseUtils.currentActivity must be set for the resource lookups.
        if (expenseTypes != null)
            expenseTypes.clear();
        else
            expenseTypes = new ArrayList<>();
        item = new Currency();
        item.code = "company card";
        item.name = ExpenseUtils.currentActivity.getString(R.string.company_card);
        item.id = 1;
        expenseTypes.add(item);
        item = new Currency();
        item.code = "private";
        item.name = ExpenseUtils.currentActivity.getString(R.string.private_type);
        item.id = 2;
        expenseTypes.add(item);
        return expenseTypes;
    }
}
