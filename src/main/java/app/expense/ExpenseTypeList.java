package app.expense;

import app.model.Currency;

import dk.garnonor.navidocexpense.R;

import java.util.ArrayList;

public class ExpenseTypeList {

    public static ArrayList<Currency> expenseTypes;

    public static ArrayList<Currency> getExpenseTypes() {

        Currency item;
        // Clears and refills the one shared list on each call, so lists returned earlier change
        // too. Needs ExpenseUtils.currentActivity set to resolve the display names.
        if (expenseTypes != null)
            expenseTypes.clear();
        else
            expenseTypes = new ArrayList<>();
        item = new Currency();
        item.type = "company card";
        item.displayName = ExpenseUtils.currentActivity.getString(R.string.company_card);
        item.typeId = 1;
        expenseTypes.add(item);
        item = new Currency();
        item.type = "private";
        item.displayName = ExpenseUtils.currentActivity.getString(R.string.private_type);
        item.typeId = 2;
        expenseTypes.add(item);
        return expenseTypes;
    }
}
