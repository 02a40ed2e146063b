/*
 * Static fields holding session state shared across screens: the expense line list and selection
 * indexes, user, server, language, locale and the lock, login and initialization flags.
 */
package app.expense;

import app.model.CategoryItem;

import java.util.ArrayList;
import java.util.Locale;

public class AppState {

    public static ArrayList<CategoryItem> lines;
    public static CategoryItem currentExpense;
    public static int currentIndex = -1;
    public static int selectedIndex = -1;
    public static int lastIndex = -1;
    public static int cachedCount = 0;
    public static String currency = "";
    public static String userId = "";
    public static String serverUrl = "";
    public static String language = "";
    public static boolean locked;
    public static boolean initialized;
    public static boolean loggedIn;
    public static Locale locale;

    /**
     * Reads preferences only while the cached value is empty, so a later change of user or saved
     * currency isn't seen until currency is reset to "".
     */
    public static String getCurrency() {
        if(currency.isEmpty()) {
            currency = PreferenceStore.getInstance().getCurrency();
        }
        return currency;
    }
}
