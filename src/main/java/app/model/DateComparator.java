/*
 * A single stateless INSTANCE can be shared; ordering depends only on ExpenseUtils.compareDates
 * applied to the two date strings.
 */
package app.model;

import app.expense.ExpenseUtils;

import java.util.Comparator;

/**
 * Orders expense lines by date, oldest first.
 */
public class DateComparator implements Comparator<ExpenseLine> {

    public static final DateComparator INSTANCE = new DateComparator();

    @Override
    public int compare(ExpenseLine a, ExpenseLine b) {
        return ExpenseUtils.compareDates(a.date, b.date);
    }
}
