/*
 * Robolectric tests of the line detail screen, reached the way a user reaches it: log in, tap a
 * row on the lists screen, then wait for the server's reply to fill docFrameModel. openDetail
 * chains the inherited login and wait helpers with clickLine. The tests then check the shown
 * fields, the link between the tabs and the pager, the intents the buttons start, the delete
 * dialog's round trip, and what happens when the server is down. storedDocument reads the server
 * object's private documents array through reflection, so a test can check what a request changed
 * on the server side.
 */
package dk.garnonor.navidocexpense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import api.AllowanceSubmitter;
import app.expense.ProgressDialog;
import app.model.ExpenseLine;
import backend.BackendServer;
import dk.garnonor.navidocexpense.activities.AddDetailActivity;
import dk.garnonor.navidocexpense.activities.ExpenseListsActivity;
import dk.garnonor.navidocexpense.activities.InvoiceDetailActivity;
import dk.garnonor.navidocexpense.activities.InvoiceDocActivity;

@RunWith(RobolectricTestRunner.class)
public class InvoiceDetailTest extends AppTestBase {

    /** Clicks the row of line lineId on the lists screen, as a user would. */
    static void clickLine(ExpenseListsActivity lists, int lineId) {
        // Scans every adapter position for the id instead of assuming where the line sits, so the
        // row is found wherever the list's order put it.
        for (int i = 0; i < lists.invoiceAdapter.getItemCount(); i++) {
            ExpenseLine line = lists.invoiceAdapter.getLine(i);
            if (line.lineId == lineId) {
                // Scrolling and idling first lets the RecyclerView lay out and bind the row;
                // findViewHolderForAdapterPosition returns null for a position that is not laid
                // out, and the click would then throw.
                lists.invoicesRecycler.scrollToPosition(i);
                idleFor(10);
                lists.invoicesRecycler.findViewHolderForAdapterPosition(i).itemView.performClick();
                return;
            }
        }
        // Reached only when no position holds the id, so a missing line fails with its id instead
        // of with a null dereference further on.
        throw new AssertionError("no line " + lineId + " on the lists screen");
    }

    /** Logs in, opens line lineId from the lists screen and waits for its detail from the server. */
    static InvoiceDetailActivity openDetail(String user, String password, int lineId) {
        ExpenseListsActivity lists = loginToLists(user, password);
        clickLine(lists, lineId);
        InvoiceDetailActivity detail = awaitNext(lists, InvoiceDetailActivity.class);
        // The activity starts before its detail arrives and docFrameModel stays null until the
        // reply is handled; the extra idle lets the pager and the views bind the model before the
        // checks run.
        waitUntil("the line's detail", () -> detail.docFrameModel != null);
        idleFor(100);
        return detail;
    }

    /** A document as the backend stand-in holds it now. */
    static JsonObject storedDocument(BackendServer server, int id) throws Exception {
        // The field is private, so it is made accessible; if the field is renamed,
        // getDeclaredField throws and the test fails at once.
        Field field = BackendServer.class.getDeclaredField("documents");
        field.setAccessible(true);
        for (JsonElement e : (JsonArray) field.get(server)) {
            if (e.getAsJsonObject().get("InvId").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        // A null return means no stored document has that InvId; callers that call get on the
        // result would then throw a NullPointerException.
        return null;
    }

    @Test
    public void rejectedLineShowsItsDetailAndLogInTabsThatFollowThePager() {
        InvoiceDetailActivity detail = openDetail("anna", "anna123", 5);

        assertEquals("Nordlys Consulting ApS", text(detail, R.id.company_name));
        assertEquals("189,00", text(detail, R.id.invoice_total));
        assertTrue(shown(detail, R.id.submit) && shown(detail, R.id.image_delete));
        String fields = text(detail, R.id.detail_text);
        assertTrue(fields, fields.contains("Beskrivelse: Taxi Copenhagen"));
        assertTrue(fields, fields.contains("Status: Afvist"));
        assertTrue(fields, fields.contains("Rejected: the receipt is missing."));

        // Two tabs for two pages; the link is checked both ways, as selecting tab 1 must move the
        // pager and moving the pager back to 0 must select tab 0.
        assertEquals(2, detail.dotsTabLayout.getTabCount());
        detail.dotsTabLayout.getTabAt(1).select();
        idleFor(100);
        assertEquals(1, detail.detailsPager.getCurrentItem());
        RecyclerView log = detail.findViewById(R.id.logger_recycler);
        assertEquals(2, log.getAdapter().getItemCount());
        // getChildAt(1) is the second laid-out log row, which matches adapter position 1 only
        // while the log is not scrolled.
        assertEquals("Rejected by Bo Lund", ((TextView) log.getChildAt(1).findViewById(R.id.audit_track_text)).getText().toString());
        assertEquals("20-02-2024 14:05", ((TextView) log.getChildAt(1).findViewById(R.id.audit_track_date)).getText().toString());

        detail.detailsPager.setCurrentItem(0, false);
        idleFor(100);
        assertEquals(0, detail.dotsTabLayout.getSelectedTabPosition());
    }

    @Test
    public void documentsLedgerAndSubmitButtonsOpenTheirScreens() {
        InvoiceDetailActivity detail = openDetail("anna", "anna123", 5);

        detail.findViewById(R.id.load_doc).performClick();
        Intent docs = shadowOf(detail).getNextStartedActivity();
        assertEquals(InvoiceDocActivity.class.getName(), docs.getComponent().getClassName());
        assertEquals(5, ((ExpenseLine) docs.getSerializableExtra("expLine")).lineId);
        // The detail screen passes on the model it already holds along with the line, under the
        // docFrameModelData key.
        assertEquals(detail.docFrameModel, docs.getSerializableExtra("docFrameModelData"));

        // The ledger and submit buttons both start the edit screen for a result with request code
        // 101, the same line and sendBack set to true, so one loop checks both.
        for (int button : new int[]{R.id.load_ledger, R.id.submit}) {
            detail.findViewById(button).performClick();
            ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
            assertEquals(AddDetailActivity.class.getName(), edit.intent.getComponent().getClassName());
            assertEquals(101, edit.requestCode);
            assertEquals(5, ((ExpenseLine) edit.intent.getSerializableExtra("expLine")).lineId);
            assertTrue(edit.intent.getBooleanExtra("sendBack", false));
        }
    }

    @Test
    public void deleteSendsTheReasonShowsTheAnswerAndLeaves() throws Exception {
        InvoiceDetailActivity detail = openDetail("anna", "anna123", 5);

        detail.findViewById(R.id.image_delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // With the reason box empty, accepting must keep the dialog open and send nothing; stored
        // document 3 keeping Status 12 shows the server was not reached.
        ask.findViewById(R.id.accept_btn).performClick();
        idleFor(500);
        assertTrue("an empty reason is not sent", ask.isShowing());
        assertEquals(12, storedDocument(server, 3).get("Status").getAsInt());

        ((EditText) ask.findViewById(R.id.editbox)).setText("Booked twice");
        ask.findViewById(R.id.accept_btn).performClick();
        // The answer counts as shown only once the progress dialog is gone and the latest dialog
        // is a showing one other than the reason box.
        waitUntil("the server's answer", () -> !ProgressDialog.isDialogShowing() && ShadowDialog.getLatestDialog() != ask
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog answer = ShadowDialog.getLatestDialog();
        assertEquals("Udlægget blev slettet.", ((TextView) answer.findViewById(R.id.alert_text_msg)).getText().toString());
        assertEquals("Booked twice", storedDocument(server, 3).get("Reason").getAsString());

        // Closing the answer alert finishes the detail screen.
        answer.findViewById(R.id.close_alert).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void detailWithTheServerGoneShowsTheErrorAndNoPages() {
        ExpenseListsActivity lists = loginToLists("anna", "anna123");
        // The server is stopped after login but before the tap, so only the detail request fails.
        server.stop();
        clickLine(lists, 5);
        InvoiceDetailActivity detail = awaitNext(lists, InvoiceDetailActivity.class);
        // Waits on the submitter going idle, because docFrameModel never gets filled in this case.
        waitUntil("the failure", () -> !AllowanceSubmitter.isBusy());

        assertFalse(ProgressDialog.isDialogShowing());
        // The toast carries the connection error, which names the local address the server
        // listened on.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1"));
        // With a failed reply no pager adapter is set and the model stays null, so no pages are
        // built.
        assertNull(detail.detailsPager.getAdapter());
        assertNull(detail.docFrameModel);
    }
}
