/*
 * Tests for the search screen opened from anna's lists screen, run against the BackendServer held
 * in the inherited server field. found() joins the count label, the money total and the listed
 * line ids into one string, so each step checks all three at once. The tests cover text search
 * with reset, the date range and its six-month limit, paging over an enlarged seed, date sorting,
 * and opening a found line. Searches go through AllowanceSubmitter, so after each action the tests
 * wait until it is idle before reading the screen.
 */
package dk.garnonor.navidocexpense;

import static dk.garnonor.navidocexpense.ExpenseListsTest.ids;
import static dk.garnonor.navidocexpense.ExpenseListsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import api.AllowanceSubmitter;
import app.events.ExpenseSheetManager;
import app.model.ExpenseLine;
import backend.BackendServer;
import dk.garnonor.navidocexpense.activities.ExpenseListsActivity;
import dk.garnonor.navidocexpense.activities.InvoiceDetailActivity;
import dk.garnonor.navidocexpense.activities.SearchActivity;

/**
 * The global search, opened from anna's lists screen. Its dates start six months before today,
 * so each test first picks a from date in January 2024, before the seed's lines.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestBase {

    static SearchActivity openSearch() {
        ExpenseListsActivity lists = loginToLists("anna", "anna123");
        lists.findViewById(R.id.global_search).performClick();
        SearchActivity search = startNext(lists, SearchActivity.class);
        // DatePicker months are zero-based, so (2024, 0, 20) is 20 January 2024, shown as
        // "20-01-2024".
        pickDate(search, R.id.from_date, 2024, 0, 20);
        return search;
    }

    /** Opens the date picker of the view, sets the date and presses its OK button. */
    static void pickDate(SearchActivity search, int viewId, int year, int month, int day) {
        search.findViewById(viewId).performClick();
        // The click on the date view leaves the dialog it opened in the activity's
        // datePickerDialog field; the date is set there, then confirmed with OK.
        DatePickerDialog picker = search.datePickerDialog;
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the OK handler posted, so the date text is current
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void awaitSearch() {
        waitUntil("the search", () -> !AllowanceSubmitter.isBusy());
    }

    static String found(SearchActivity search) {
        return text(search, R.id.search_total) + " | " + text(search, R.id.lines_total) + " | " + ids(search.adapter);
    }

    @Test
    public void textSearchListsMatchesWithCountAndTotal() {
        SearchActivity search = openSearch();
        // Picking the from date moved the to date six months later.
        assertEquals("20-01-2024 20-07-2024", text(search, R.id.from_date) + " " + text(search, R.id.to_date));
        // Typing alone starts a search; nothing has to be pressed.
        search.globalSearchEdit.setText("taxi");
        awaitSearch();
        assertEquals("I alt: 2 | 501,50 DKK | 3 5", found(search));
        assertTrue(shown(search, R.id.global_reset_search));

        search.findViewById(R.id.global_reset_search).performClick();
        assertEquals("", search.globalSearchEdit.getText().toString());
        assertFalse(shown(search, R.id.global_reset_search));
        // Resetting clears the text and hides the reset button without starting another search.
        assertFalse(AllowanceSubmitter.isBusy());

        // Appending to the editable fires the same text watcher as setText.
        search.globalSearchEdit.getText().append("hotel");
        awaitSearch();
        assertEquals("I alt: 1 | 894,60 DKK | 4", found(search));
        // Month 1 is February. An end date of the 10th drops the hotel line and the 11th brings it
        // back, so the end date counts the whole day.
        pickDate(search, R.id.to_date, 2024, 1, 10);
        search.findViewById(R.id.global_search_icon).performClick();
        awaitSearch();
        assertEquals("I alt: 0 | 0,00 DKK | ", found(search));
        pickDate(search, R.id.to_date, 2024, 1, 11);
        // The keyboard's search action re-runs the search just as the search icon does.
        search.globalSearchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitSearch();
        assertEquals("I alt: 1 | 894,60 DKK | 4", found(search));
        // With the server stopped, the search fails with a toast, hides the spinner and leaves the
        // previous result on screen.
        server.stop();
        search.findViewById(R.id.global_search_icon).performClick();
        awaitSearch();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to connect"));
        assertFalse(shown(search, R.id.progress_circular));
        assertEquals("I alt: 1 | 894,60 DKK | 4", found(search));
    }

    @Test
    public void datesNarrowTheSearchAndAPeriodOverSixMonthsIsRefused() {
        SearchActivity search = openSearch();
        // A to date of 15 February with the text "e" leaves only the hotel line.
        pickDate(search, R.id.to_date, 2024, 1, 15);
        search.globalSearchEdit.setText("e");
        awaitSearch();
        assertEquals("I alt: 1 | 894,60 DKK | 4", found(search));

        search.findViewById(R.id.to_date).performClick();
        // The picker's neutral button clears the to date, after which the search covers all five
        // seed lines.
        search.datePickerDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(search, R.id.to_date));
        search.findViewById(R.id.global_search_icon).performClick();
        awaitSearch();
        assertEquals("I alt: 5 | 1.456,10 DKK | 1 2 3 4 5", found(search));

        // 20 January to 25 July is over six months, so the pick sets timePeriodExceeded and shows
        // the Danish refusal toast.
        pickDate(search, R.id.to_date, 2024, 6, 25);
        assertTrue(search.timePeriodExceeded);
        assertEquals("Perioden må højst være 6 måneder", ShadowToast.getTextOfLatestToast());
        // Clearing the toast proves that the next assert sees a new one, shown by the search icon
        // without a request.
        ShadowToast.reset();
        search.findViewById(R.id.global_search_icon).performClick();
        assertFalse(AllowanceSubmitter.isBusy());
        assertEquals("Perioden må højst være 6 måneder", ShadowToast.getTextOfLatestToast());

        // A new from date moves the to date to six months later, which brings the period back
        // within the limit.
        pickDate(search, R.id.from_date, 2023, 0, 1);
        assertEquals("01-01-2023 01-07-2023", text(search, R.id.from_date) + " " + text(search, R.id.to_date));
        assertFalse(search.timePeriodExceeded);
    }

    /** Serves a seed in which anna has 110 more parking lines, so a search for them has pages. */
    void serveManyLines() throws Exception {
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(BackendServer.DEFAULT_SEED)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray lines = seed.getAsJsonArray("lines");
        // Each copy is a deep copy of the first seed line with a new ExpID from 1000 to 1109, so a
        // search matching that line finds 111 lines: 50 + 50 + 11 at 50 per page.
        for (int i = 0; i < 110; i++) {
            JsonObject copy = lines.get(0).getAsJsonObject().deepCopy();
            copy.addProperty("ExpID", 1000 + i);
            lines.add(copy);
        }
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        // The old server is replaced by one serving the temp file on a free port (port 0), and its
        // URL is published through the system property the app reads.
        server.stop();
        server = new BackendServer(file);
        System.setProperty("expense.server.url", "http://127.0.0.1:" + server.start(0) + "/service.svc/");
        // The file is deleted once start returns, so the server is expected to have read the seed
        // by then.
        Files.delete(file);
    }

    static void pickSheetRow(int i) {
        // The page and page-size pickers both show their choices in the shared sheet's resultList.
        row(ExpenseSheetManager.getInstance().resultList, i).performClick();
    }

    @Test
    public void pageSizeAndPageNumberPickThePageOfResults() throws Exception {
        serveManyLines();
        SearchActivity search = openSearch();
        search.globalSearchEdit.setText("park");
        awaitSearch();
        assertEquals(50, search.adapter.getItemCount());
        assertTrue(shown(search, R.id.page_rl));
        assertEquals("1/3 per 50", text(search, R.id.page_value) + "/" + text(search, R.id.page_total) + " per " + text(search, R.id.page_size));

        search.findViewById(R.id.page_value).performClick();
        // Row 2 of the page picker is page 3, the last page, which holds the remaining 11 lines.
        pickSheetRow(2);
        awaitSearch();
        assertEquals(11, search.adapter.getItemCount());
        assertEquals(1099, search.adapter.getLine(0).lineId);
        assertEquals("3/3 per 50", text(search, R.id.page_value) + "/" + text(search, R.id.page_total) + " per " + text(search, R.id.page_size));

        search.findViewById(R.id.page_size).performClick();
        // Row 1 of the page-size picker is 100. The search stays on the last page, now 2/2, where
        // 100 + 11 leaves 11 lines.
        pickSheetRow(1);
        awaitSearch();
        assertEquals(11, search.adapter.getItemCount());
        assertEquals("2/2 per 100", text(search, R.id.page_value) + "/" + text(search, R.id.page_total) + " per " + text(search, R.id.page_size));
        search.findViewById(R.id.page_value).performClick();
        // With 100 per page the page picker lists two pages.
        assertEquals("the picker offers the pages there are", 2, ExpenseSheetManager.getInstance().resultList.getAdapter().getItemCount());
    }

    @Test
    public void dateSortOrdersTheResultsAndANewResultStartsAscending() {
        SearchActivity search = openSearch();
        search.globalSearchEdit.setText("a");
        awaitSearch();
        assertEquals("1 2 3 5", ids(search.adapter));
        // The screen hides its sort button and puts no entries in its menu, so the date entry
        // is added here to reach the screen's own sorting.
        assertFalse(search.sortButton.isShown());
        search.sortPopupHelper.getMenu().add(search.getString(R.string.date));
        search.onMenuItemClick(search.sortPopupHelper.getMenu().getItem(0));
        // The first date sort orders the results "5 1 2 3" and a second pick reverses them.
        assertEquals("5 1 2 3", ids(search.adapter));
        search.onMenuItemClick(search.sortPopupHelper.getMenu().getItem(0));
        assertEquals("3 2 1 5", ids(search.adapter));
        search.globalSearchEdit.setText("ta");
        awaitSearch();
        // After a new search, a single pick gives the first order again, so the sort direction
        // starts over with each result.
        search.onMenuItemClick(search.sortPopupHelper.getMenu().getItem(0));
        assertEquals("5 3", ids(search.adapter));
    }

    @Test
    public void aFoundLineOpensItsDetailAndBackReturns() {
        SearchActivity search = openSearch();
        search.globalSearchEdit.setText("hotel");
        awaitSearch();
        row(search.invoicesRecycler, 0).performClick();
        Intent next = shadowOf(search).peekNextStartedActivity();
        // The found line travels to the detail screen as the serializable "expLine" extra.
        assertEquals(4, ((ExpenseLine) next.getSerializableExtra("expLine")).lineId);
        InvoiceDetailActivity detail = startNext(search, InvoiceDetailActivity.class);
        waitUntil("the line's detail", () -> detail.docFrameModel != null);
        idleFor(100);
        String fields = text(detail, R.id.detail_text); // 120,00 EUR at 7,455
        // The whole detail text is passed as the message so a failure shows what was rendered.
        assertTrue(fields, fields.contains("Beløb: 120,00 EUR") && fields.contains("I alt: 894,60 DKK"));
        search.findViewById(R.id.back_button).performClick();
        assertTrue(search.isFinishing());
        // Back only finishes the search screen; no other activity is started.
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
