package app.events;

import app.expense.PreferenceStore;

/**
 * Decimal separator of the stored language (a comma for Danish, a dot otherwise) and the zero
 * amount written with it.
 */
public final class DecimalSeparatorFilter {

    public static String decimalSeparator() {
        return PreferenceStore.getInstance().isDanish() ? "," : ".";
    }

    public static String formatZeroAmount() {
        return "0" + decimalSeparator() + "00";
    }
}
