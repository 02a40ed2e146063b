/*
 * Logs in through the login screen and drives the lists screen under Robolectric. The tests cover
 * the tab filters, text search, the sort and currency menu, and submitting checked lines. They
 * also cover switching to another user's lines, reloads on resume, a failed reload, and the
 * screens each row and button starts. The double back press to leave and the update button are
 * tested too. Each check compares the line ids shown, in order, with the tab total, so the figures
 * in the class comment can be traced through every assertion.
 */
package dk.garnonor.navidocexpense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.AllowanceSubmitter;
import app.adapters.InvoiceLineAdapter;
import app.model.ExpenseLine;
import dk.garnonor.navidocexpense.activities.AddDetailActivity;
import dk.garnonor.navidocexpense.activities.ExpenseListsActivity;
import dk.garnonor.navidocexpense.activities.InvoiceDetailActivity;
import dk.garnonor.navidocexpense.activities.SearchActivity;
import dk.garnonor.navidocexpense.activities.SettingsActivity;
import dk.garnonor.navidocexpense.activities.UnlinkedAttachmentsActivity;

/**
 * The lists screen, from login: anna has line 1 ready (60,00), lines 2 and 3 not ready (0,00 and
 * 312,50), line 5 rejected (189,00), and may act for bo, who has line 6.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpenseListsTest extends AppTestBase {

    /** The ids of the lines a list shows, in order. */
    static String ids(InvoiceLineAdapter adapter) {
        // Returns the ids separated by spaces. A null adapter gives an empty string, which is how
        // an empty list is asserted.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            ids.append(ids.length() > 0 ? " " : "").append(adapter.getLine(i).lineId);
        }
        return ids.toString();
    }

    static String shown(ExpenseListsActivity lists) {
        return ids(lists.invoiceAdapter);
    }

    /** Lays the list out as a phone would and returns row i. */
    static View row(RecyclerView list, int i) {
        // A RecyclerView creates its row views only during layout. Measuring and laying it out at
        // a phone-sized 1080 by 1920 makes row i exist. If row i is not laid out,
        // findViewHolderForAdapterPosition returns null and the call fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static void pickMenu(MenuBuilder menu, String title) {
        // Runs the first menu entry whose title matches exactly; if no entry matches, it throws.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                menu.performItemAction(menu.getItem(i), 0);
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    static void resume(android.app.Activity activity) {
        // Pausing and then resuming through the instrumentation calls the activity's onResume,
        // which the tests use to trigger a reload.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    static void awaitReply() {
        // A reply has arrived once the submitter is idle and no progress dialog is showing.
        waitUntil("the reply", () -> !AllowanceSubmitter.isBusy() && !app.expense.ProgressDialog.isDialogShowing());
    }

    @Test
    public void linesLoadWithCompanyUserAndTabTotals() {
        ExpenseListsActivity lists = loginToLists("anna", "anna123");
        assertEquals("Nordlys Consulting ApS", text(lists, R.id.company_name));
        assertEquals("Anna Holm", text(lists, R.id.user_name));
        // 60,00 + 0,00 + 312,50 + 189,00 gives the 561,50 total of the all tab.
        assertEquals("561,50 DKK", text(lists, R.id.invoices_total));
        // The tab counts are all four lines, one ready, two not ready, and one rejected.
        assertEquals("4 1 2 1", text(lists, R.id.all_total) + " " + text(lists, R.id.completed_total) + " "
                + text(lists, R.id.uncompledted_total) + " " + text(lists, R.id.rejected_total));
        assertEquals("1 2 3 5", shown(lists));
        assertEquals("1", text(lists, R.id.attachment_count));
    }

    @Test
    public void filterTabsShowTheirLinesAndTotal() {
        ExpenseListsActivity lists = loginToLists("anna", "anna123");
        lists.findViewById(R.id.completed_image).performClick();
        assertEquals("1 | 60,00 DKK", shown(lists) + " | " + text(lists, R.id.invoices_total));
        // The label, image and total of a tab each switch to it; the select-all box is hidden on
        // the not-ready tab.
        lists.findViewById(R.id.uncompledted_total_lbl).performClick();
        assertEquals("2 3 | 312,50 DKK", shown(lists) + " | " + text(lists, R.id.invoices_total));
        assertFalse(shown(lists, R.id.select_all_check));
        lists.findViewById(R.id.rejected_total).performClick();
        assertEquals("5 | 189,00 DKK", shown(lists) + " | " + text(lists, R.id.invoices_total));
        lists.findViewById(R.id.all_invoices_rl).performClick();
        assertEquals("1 2 3 5 | 561,50 DKK", shown(lists) + " | " + text(lists, R.id.invoices_total));
    }

    @Test
    public void textSearchFiltersTheTabAndResetClearsIt() {
        ExpenseListsActivity lists = loginToLists("anna", "anna123");
        lists.findViewById(R.id.list_search).performClick();
        assertTrue(lists.listSearchEdit.hasFocus());
        lists.findViewById(R.id.uncompledted_image).performClick();
        lists.listSearchEdit.setText("312");
        assertEquals("3 | 312,50 DKK", shown(lists) + " | " + text(lists, R.id.invoices_total));
        assertTrue(shown(lists, R.id.reset_search));
        // The search text survives a switch to the all tab; reset empties it, shows all lines
        // again and hides the reset button.
        lists.findViewById(R.id.all_image).performClick();
        lists.findViewById(R.id.list_search).performClick();
        assertEquals("3", shown(lists));
        lists.findViewById(R.id.reset_search).performClick();
        assertEquals("", lists.listSearchEdit.getText().toString());
        assertEquals("1 2 3 5", shown(lists));
        assertFalse(shown(lists, R.id.reset_search));
        lists.listSearchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("an empty search keeps the tab's lines", "1 2 3 5", shown(lists));
    }

    @Test
    public void sortMenuSortsByDateBothWaysAndFiltersByCurrency() {
        ExpenseListsActivity lists = loginToLists("anna", "anna123");
        lists.findViewById(R.id.sort).performClick();
        MenuBuilder menu = (MenuBuilder) lists.sortMenu.getMenu();
        // The first Dato pick sorts ascending to 5 1 2 3, and a second pick reverses it.
        pickMenu(menu, "Dato");
        assertEquals("5 1 2 3", shown(lists));
        pickMenu(menu, "Dato");
        assertEquals("3 2 1 5", shown(lists));
        lists.findViewById(R.id.completed_image).performClick();
        pickMenu(menu, "EUR");
        assertEquals("| 0,00 DKK", shown(lists) + "| " + text(lists, R.id.invoices_total));
        pickMenu(menu, "DKK");
        assertEquals("1 | 60,00 DKK", shown(lists) + " | " + text(lists, R.id.invoices_total));
        lists.findViewById(R.id.rejected_image).performClick();
        // Alle returns to the all tab from any tab, with the full total.
        pickMenu(menu, "Alle");
        assertTrue(lists.allImage.isSelected());
        assertEquals("1 2 3 5 | 561,50 DKK", shown(lists) + " | " + text(lists, R.id.invoices_total));
    }

    @Test
    public void selectedLinesAreSubmittedAndTheListReloads() {
        ExpenseListsActivity lists = loginToLists("anna", "anna123");
        // Submitting with nothing checked shows an alert instead of sending.
        lists.findViewById(R.id.submit).performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Vælg mindst én linje", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.dismiss();

        lists.findViewById(R.id.select_all_check).performClick();
        assertEquals("Fravælg alle", text(lists, R.id.select_all_check));
        // The rows are laid out before submitting, as they would be on a phone.
        row(lists.invoicesRecycler, 0);
        lists.findViewById(R.id.submit).performClick();
        awaitReply();
        Dialog sent = ShadowDialog.getLatestDialog();
        // Select all is checked on the all tab, yet the reply counts one line sent. After the
        // reload only the other three lines remain and the ready count is 0.
        assertEquals("1 af 1 linjer blev sendt.", ((TextView) sent.findViewById(R.id.alert_text_msg)).getText().toString());
        sent.findViewById(R.id.close_alert).performClick();
        waitUntil("the reload", () -> lists.expenseSummary.lines.size() == 3);
        assertEquals("0", text(lists, R.id.completed_total));
        assertEquals("2 3 5", shown(lists));
    }

    @Test
    public void oneCheckedLineIsSubmittedAndUncheckingClearsSelectAll() {
        ExpenseListsActivity lists = loginToLists("anna", "anna123");
        lists.findViewById(R.id.select_all_check).performClick();
        View first = row(lists.invoicesRecycler, 0);
        // Unchecking one row turns the select-all box back to its unchecked label and clears that
        // line's selected flag.
        first.findViewById(R.id.selectline_check).performClick();
        assertEquals("Vælg alle", text(lists, R.id.select_all_check));
        assertFalse(lists.expenseSummary.lines.get(0).selected);
        first.findViewById(R.id.selectline_check).performClick();
        lists.findViewById(R.id.submit).performClick();
        awaitReply();
        assertEquals("1 af 1 linjer blev sendt.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_text_msg)).getText().toString());
    }

    @Test
    public void userNameOpensTheEntriesAndPickingOneLoadsItsLines() {
        ExpenseListsActivity lists = loginToLists("anna", "anna123");
        lists.findViewById(R.id.user_name).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView entries = sheet.findViewById(R.id.bottom_sheet_recyclerview);
        // Anna's own entry is first and checked; picking the second entry, Bo Lund, closes the
        // sheet and loads bo's lines.
        assertTrue(((RadioButton) row(entries, 0).findViewById(R.id.item_radio_btn)).isChecked());
        assertEquals("Bo Lund", ((TextView) row(entries, 1).findViewById(R.id.item_val)).getText().toString());
        row(entries, 1).performClick();
        assertFalse(sheet.isShowing());
        waitUntil("bo's lines", () -> lists.expenseSummary.lines.size() == 2 && !AllowanceSubmitter.isBusy());
        assertEquals("Bo Lund", text(lists, R.id.user_name));
        assertEquals("6 7", shown(lists));
        // A reload on resume keeps bo's lines and does not switch back to anna's.
        resume(lists);
        awaitReply();
        assertEquals("6 7", shown(lists));
    }

    @Test
    public void comingBackForARejectedLineOpensTheRejectedTab() {
        ExpenseListsActivity lists = loginToLists("anna", "anna123");
        // A new intent with Type RejExp makes the next resume open the rejected tab.
        lists.onNewIntent(new Intent().putExtra("Type", "RejExp"));
        resume(lists);
        waitUntil("the reload", () -> lists.rejectedImage.isSelected() && !AllowanceSubmitter.isBusy());
        assertEquals("5 | 189,00 DKK", shown(lists) + " | " + text(lists, R.id.invoices_total));
    }

    @Test
    public void aFailedReloadShowsTheErrorAndKeepsTheLines() {
        ExpenseListsActivity lists = loginToLists("anna", "anna123");
        // With the server stopped, the reload shows the connection error as a toast, hides the
        // progress circle and keeps the lines already shown.
        server.stop();
        resume(lists);
        awaitReply();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to connect"));
        assertFalse(shown(lists, R.id.progress_circular));
        assertEquals("1 2 3 5", shown(lists));
    }

    @Test
    public void linesAndButtonsOpenTheirScreens() {
        ExpenseListsActivity lists = loginToLists("anna", "anna123");
        row(lists.invoicesRecycler, 0).performClick();
        Intent next = shadowOf(lists).getNextStartedActivity();
        assertEquals(AddDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, ((ExpenseLine) next.getSerializableExtra("expLine")).lineId);
        row(lists.invoicesRecycler, 3).performClick();
        next = shadowOf(lists).getNextStartedActivity();
        assertEquals(InvoiceDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, ((ExpenseLine) next.getSerializableExtra("expLine")).lineId);
        lists.findViewById(R.id.add_expense).performClick();
        next = shadowOf(lists).getNextStartedActivity();
        assertEquals(AddDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, ((ExpenseLine) next.getSerializableExtra("expLine")).lineId);
        lists.findViewById(R.id.attachment).performClick();
        assertEquals(UnlinkedAttachmentsActivity.class.getName(), shadowOf(lists).getNextStartedActivity().getComponent().getClassName());
        lists.findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(lists).getNextStartedActivity().getComponent().getClassName());
        lists.findViewById(R.id.global_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(lists).getNextStartedActivity().getComponent().getClassName());
        // With no summary loaded, the global search button starts nothing.
        lists.expenseSummary = null; // as before the summary has come in
        lists.findViewById(R.id.global_search).performClick();
        assertEquals(null, shadowOf(lists).getNextStartedActivity());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheApp() {
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        idleFor(1600);
        login.userName.setText("anna");
        login.password.setText("anna123");
        login.loginButton.performClick();
        // The login screen starts the lists for a result, so that intent is kept and its result
        // fed back at the end.
        waitUntil("the lists", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent asked = shadowOf(login).peekNextStartedActivityForResult().intent;
        ExpenseListsActivity lists = awaitNext(login, ExpenseListsActivity.class);
        awaitReply();
        // The first back press only shows a toast; once the 2100 ms idle has passed, the next
        // press shows it again instead of finishing.
        lists.onBackPressed();
        assertEquals("Tryk tilbage igen for at afslutte", ShadowToast.getTextOfLatestToast());
        idleFor(2100);
        lists.onBackPressed();
        assertFalse(lists.isFinishing());
        // After the all tab is picked, one back press still does not finish; the next press
        // finishes the lists, and the login screen finishes on receiving its result.
        lists.findViewById(R.id.all_image).performClick();
        lists.onBackPressed();
        assertFalse(lists.isFinishing());
        lists.onBackPressed();
        assertTrue(lists.isFinishing());
        shadowOf(login).receiveResult(asked, shadowOf(lists).getResultCode(), shadowOf(lists).getResultIntent());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aUserWithoutOtherEntriesGetsNoSheet() {
        ExpenseListsActivity lists = loginToLists("bo", "bo123");
        // Bo has no other entries, so tapping the user name opens no new dialog and the lines stay
        // 6 and 7.
        Dialog before = ShadowDialog.getLatestDialog();
        lists.findViewById(R.id.user_name).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals("6 7", shown(lists));
    }

    @Test
    public void updateButtonShowsOnlyWhenOfferedAndOpensTheStore() {
        ExpenseListsActivity lists = loginToLists("anna", "anna123");
        assertFalse(shown(lists, R.id.update));
        // A fake update manager is set before the resume, so the update check on resume reads what
        // the test offers.
        FakeAppUpdateManager updates = new FakeAppUpdateManager(lists);
        lists.appUpdateManager = updates;
        updates.setUpdateAvailable(2);
        resume(lists);
        waitUntil("the update check", () -> shown(lists, R.id.update));
        lists.findViewById(R.id.update).performClick();
        // The update button opens the app's store page through a market URI; once no update is
        // offered, the next resume hides the button.
        assertEquals("market://details?id=dk.garnonor.navidocexpense", shadowOf(lists).getNextStartedActivity().getDataString());
        awaitReply();
        updates.setUpdateNotAvailable();
        resume(lists);
        waitUntil("the update check", () -> !shown(lists, R.id.update));
    }
}
