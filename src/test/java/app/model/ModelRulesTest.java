/*
 * Checks the amount and date helpers and the expense line's amount getters under Robolectric,
 * switching the stored language between Danish and English within each test. Amounts are added and
 * formatted with the stored separators and two decimals, dates are compared and lines sorted by
 * the stored pattern, and a line shows its total rather than its amount. The static app context is
 * set before each test and cleared after it.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.expense.AppState;
import app.expense.ExpenseUtils;
import app.expense.PreferenceStore;
import dk.garnonor.navidocexpense.AppTestBase;

/** The amount and date rules the lists and lines rest on, in both languages of the preference. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest extends AppTestBase {

    @Before
    public void context() {
        ExpenseUtils.appContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void dropContext() {
        ExpenseUtils.appContext = null;
    }

    /** Stores the language the way the language sheet does, for the logged-in user. */
    static void language(String name) {
        AppState.userId = "anna";
        PreferenceStore.getInstance().saveString("pref_lang", name);
    }

    private static ExpenseLine line(String date, String total) {
        ExpenseLine line = new ExpenseLine();
        line.date = date;
        line.amount = "1";
        line.total = total;
        return line;
    }

    @Test
    public void amountsAreReadAndWrittenInTheStoredLanguage() {
        // 1.234,5 plus 10 is 1.244,5, written with a dot for thousands and padded to two decimals.
        assertEquals("unset counts as Danish", "1.244,50", ExpenseUtils.addAmounts("1.234,5", "10"));
        language("Dansk");
        assertEquals("1.244,50", ExpenseUtils.addAmounts("1.234,5", "10"));
        assertEquals("1.234,50", ExpenseUtils.formatAmount("1234,5"));
        assertEquals("5,00", ExpenseUtils.formatAmount("5"));
        assertEquals("an empty amount adds nothing", "7,00", ExpenseUtils.addAmounts("", "7,00"));
        assertEquals("unreadable text comes back as it was", "abc", ExpenseUtils.formatAmount("abc"));

        language("English");
        assertEquals("1,244.50", ExpenseUtils.addAmounts("1,234.5", "10"));
        assertEquals("1,234.50", ExpenseUtils.formatAmount("1234.5"));
        // A leading separator reads as zero, so .5 formats as 0.50.
        assertEquals("0.50", ExpenseUtils.formatAmount(".5"));
    }

    @Test
    public void datesCompareAndLinesSortOldestFirstInTheStoredPattern() {
        language("Dansk");
        assertEquals("dd-MM-yyyy", ExpenseUtils.getDateFormatPattern());
        // compareDates is negative when the first date is earlier and positive when it is later.
        assertTrue(ExpenseUtils.compareDates("02-03-2024", "01-04-2024") < 0);
        assertTrue(ExpenseUtils.compareDates("01-04-2024", "02-03-2024") > 0);
        assertEquals("an unreadable date compares as equal", 0, ExpenseUtils.compareDates("03/02/2024", "01-04-2024"));
        List<ExpenseLine> lines = new ArrayList<>(Arrays.asList(line("05-03-2024", "1"), line("18-02-2024", "2"), line("04-03-2024", "3")));
        // DateComparator parses each line's date in the stored pattern and sorts oldest first.
        Collections.sort(lines, DateComparator.INSTANCE);
        assertEquals("18-02-2024", lines.get(0).date);
        assertEquals("05-03-2024", lines.get(2).date);

        language("English");
        assertEquals("MM/dd/yyyy", ExpenseUtils.getDateFormatPattern());
        // Under English the dates are read month-first, so the same order needs the strings
        // written that way.
        lines = new ArrayList<>(Arrays.asList(line("03/05/2024", "1"), line("02/18/2024", "2"), line("03/04/2024", "3")));
        Collections.sort(lines, DateComparator.INSTANCE);
        assertEquals("02/18/2024", lines.get(0).date);
        assertEquals("03/05/2024", lines.get(2).date);
        // Parsing and then formatting with the stored pattern gives back the text unchanged.
        assertEquals("03/10/2024", ExpenseUtils.formatDate(ExpenseUtils.parseDefaultDate("03/10/2024")));
    }

    @Test
    public void aLinesAmountIsItsTotalShownInTheStoredLanguage() {
        ExpenseLine line = line("04-03-2024", "1234,5");
        line.amount = "120,00";
        language("Dansk");
        // getLineAmount returns the total as stored, unformatted, and ignores the amount field.
        assertEquals("1234,5", line.getLineAmount());
        assertEquals("1.234,50", line.getFormattedTotal());
        language("English");
        // The total text must match the stored language to be read, so it is rewritten with a dot
        // before formatting in English.
        line.total = "1234.5";
        assertEquals("1,234.50", line.getFormattedTotal());
    }
}
