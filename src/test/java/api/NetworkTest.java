package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import app.api.PostingRequest;
import app.expense.AppState;
import app.expense.ExpenseUtils;
import app.expense.PreferenceStore;
import app.expense.ProgressDialog;
import app.model.AllowanceItem;
import app.model.Attachment;
import app.model.CompanyData;
import app.model.DefaultsInfo;
import app.model.DimensionHeader;
import app.model.DimensionResponse;
import app.model.ExpenseLine;
import app.model.ExpenseSummary;
import app.model.InvoiceFrame;
import app.model.LoginInfo;
import callbacks.DialogCallback;
import dk.garnonor.navidocexpense.AppTestBase;
import dk.garnonor.navidocexpense.R;

/**
 * The requests the screens send, through AllowanceSubmitter against the backend stand-in, and what
 * each reply kind hands the screen's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends AppTestBase {

    private Activity screen;
    private final List<Object[]> replies = new ArrayList<>();
    /** Records each reply as a screen would get it, with whether progress was still up then. */
    private final DialogCallback callback = (event, data) ->
            replies.add(new Object[]{event, data, ProgressDialog.isDialogShowing() || AllowanceSubmitter.isBusy()});

    @Before
    public void openScreen() {
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        ExpenseUtils.appContext = ExpenseUtils.currentActivity = screen;
    }

    /** Waits for the next reply; checks the event and that progress was gone when it came. */
    private Object[] reply(String event) {
        waitUntil("a reply", () -> !replies.isEmpty());
        Object[] reply = replies.remove(0);
        assertEquals(event + " " + java.util.Arrays.toString((Object[]) reply[1]), event, reply[0]);
        assertFalse("progress still up in the callback", (Boolean) reply[2]);
        return (Object[]) reply[1];
    }

    /** Sends the prepared params as the screens do: progress dialog first, then the request. */
    private void send(int type, Object... args) {
        ProgressDialog.showDialog(screen);
        AllowanceSubmitter.service(callback).send(type, AllowanceSubmitter.params, args.length == 0 ? new Object[]{null} : args);
    }

    private void login(String user, String password) {
        AllowanceSubmitter.login(screen, callback, user, password);
    }

    private void loginAnna() {
        login("anna", "anna123");
        reply("LoginSuccessfull");
    }

    @Test
    public void loginSucceedsWithTheUsersDataAndFailsOnAWrongPasswordOrANonExpenseUser() {
        login("anna", "anna123");
        LoginInfo info = (LoginInfo) reply("LoginSuccessfull")[0];
        assertTrue(info.expenseUser);
        assertEquals("da-DK", info.userLanguage);
        assertEquals(1, info.companyId);
        assertEquals(1, AppState.currentIndex);
        assertEquals(1, AppState.selectedIndex);
        assertEquals("anna", AppState.userId);
        assertFalse("the session id is kept", AppState.language.isEmpty());

        login("anna", "wrong");
        assertEquals(screen.getString(R.string.login_error_message), reply("LoginFailure")[0]);
        login("carl", "carl123");
        assertEquals(screen.getString(R.string.not_expense_user), reply("LoginFailure")[0]);
        login("bo", "bo123");
        reply("LoginSuccessfull");
        assertEquals(2, AppState.currentIndex);
        assertFalse("the server's en-US is stored as English", PreferenceStore.getInstance().isDanish());
    }

    @Test
    public void aCancelledRequestReportsNothingAndTheNextOneIsAnswered() {
        loginAnna();
        AllowanceSubmitter.prepare(callback, 0);
        send(4);
        AllowanceSubmitter.service(callback).cancelRequest();
        assertFalse(AllowanceSubmitter.isBusy() || ProgressDialog.isDialogShowing());
        AllowanceSubmitter.prepare(callback, 0);
        AllowanceSubmitter.params.putString("searchText", "taxi");
        send(4);
        assertEquals(2, ((ExpenseSummary) reply("OnSuccess")[0]).lines.size());
        idleFor(500);
        assertTrue(replies.isEmpty());
    }

    @Test
    public void anUnreachableServerOrARequestWithoutSessionEndsInOnFailure() throws Exception {
        AllowanceSubmitter.prepare(callback, 0);
        send(4);
        assertEquals("401: Unauthorized", reply("OnFailure")[0]);

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("expense.server.url", "http://127.0.0.1:" + closedPort + "/service.svc/");
        app.service.RetrofitHolder.retrofit = null;
        login("anna", "anna123");
        assertTrue(String.valueOf(reply("OnFailure")[0]).contains(String.valueOf(closedPort)));
    }

    @Test
    public void defaultsListTheUserAndTheUsersSubstitutedForWithCurrenciesInTheUsersFormat() {
        loginAnna();
        AllowanceSubmitter.prepare(callback, 0);
        send(6);
        DefaultsInfo info = (DefaultsInfo) reply("OnSuccess")[0];
        assertEquals("Anna Holm", info.logOnUserName);
        assertEquals(2, info.users.size());
        assertEquals(1, info.users.get(0).id);
        assertEquals("Bo Lund", info.users.get(1).userName);
        assertEquals("DKK", AppState.currency);
        assertEquals("sal", info.paymentMethod);
        assertEquals("EUR", info.currencies.get(1).code);
        assertEquals("7,46", info.currencies.get(1).rate);
    }

    @Test
    public void summariesCountTheOpenLinesByStateAndSearchPagesByDate() {
        loginAnna();
        AllowanceSubmitter.prepare(callback, 0);
        AllowanceSubmitter.params.putString("searchText", "");
        send(4);
        ExpenseSummary open = (ExpenseSummary) reply("OnSuccess")[0];
        assertEquals(4, open.lines.size());
        assertEquals(1, open.totalCount);
        assertEquals(1, open.completedCount);
        assertEquals("60,00", open.completedTotal);
        assertEquals(2, open.uncompletedCount);
        assertEquals("312,50", open.uncompletedTotal);
        assertEquals(1, open.rejectedCount);
        assertEquals("189,00", open.rejectedTotal);
        assertEquals("561,50", open.total);

        AllowanceSubmitter.prepare(callback, 0);
        AllowanceSubmitter.params.putString("SrchFromDate", "01-02-2024");
        AllowanceSubmitter.params.putString("SrchEndDate", "29-02-2024");
        AllowanceSubmitter.params.putString("searchText", "");
        AllowanceSubmitter.params.putInt("PageNo", 2);
        AllowanceSubmitter.params.putInt("ItemsPerPage", 1);
        send(15);
        ExpenseSummary found = (ExpenseSummary) reply("OnSuccess")[0];
        assertEquals(2, found.pageNo);
        assertEquals(2, found.pageCount);
        assertEquals(1, found.lines.size());
        assertEquals("18-02-2024", found.lines.get(0).date);
        assertEquals(12, found.lines.get(0).status);
    }

    @Test
    public void companyDataPutsTheAskedLineFirstWithItsDimensionsAndOtherwiseOneNewLine() {
        loginAnna();
        AllowanceSubmitter.prepare(callback, 1);
        AllowanceSubmitter.params.putInt("InvLineId", 3);
        send(7);
        CompanyData data = (CompanyData) reply("OnSuccess")[0];
        assertEquals(3, data.lines.size());
        ExpenseLine line = data.lines.get(0);
        assertEquals(3, line.lineId);
        assertEquals("312,50", line.total);
        assertEquals("Company Visa", line.cardName);
        assertTrue(line.cardImported);
        assertEquals("Sales", line.getDimensions().get(0).value);
        assertEquals("Department", line.getDimensions().get(0).header.title);
        assertEquals("Company Visa", data.importedCards.get(0).name);
        assertEquals("Fuel card", data.cards.get(0).name);
        assertEquals(4, data.headers.size());
        assertEquals("Beløb", data.labels.amountTitle);
        assertEquals("Taxi", data.expenseTypes.get(0).name);

        AllowanceSubmitter.prepare(callback, 0);
        send(7);
        CompanyData fresh = (CompanyData) reply("OnSuccess")[0];
        assertEquals(1, fresh.lines.size());
        assertEquals(0, fresh.lines.get(0).lineId);
    }

    @Test
    public void allowanceAndDocumentRepliesCarryTheServersValues() {
        loginAnna();
        AllowanceSubmitter.prepare(callback, 0);
        AllowanceSubmitter.params.putInt("InvLineId", 0);
        AllowanceSubmitter.params.putString("CostType", "ALLOW");
        send(14);
        AllowanceItem allowance = (AllowanceItem) reply("OnSuccess")[0];
        assertEquals("08", allowance.startHour);
        assertEquals("16", allowance.endHour);
        assertEquals("537,00", allowance.dayRate);
        assertEquals("8,00", allowance.totalHour);
        assertEquals("179,04", allowance.total);
        assertEquals("Sats pr. dag", allowance.dayRateTitle);

        AllowanceSubmitter.prepare(callback, 3);
        send(16);
        InvoiceFrame document = (InvoiceFrame) reply("OnSuccess")[0];
        assertEquals(12, document.status);
        assertEquals("Afvist", document.statusStr);
        assertEquals(5002, document.number);
        assertEquals("189,00", document.totalAmount);
        assertEquals("Bo Lund", document.approver);
        assertEquals(2, document.loggerList.size());
        assertEquals("Rejected by Bo Lund", document.loggerList.get(1).name);
        assertEquals("Bo Lund" + System.lineSeparator() + "20-02-2024 14:05" + System.lineSeparator()
                + "Rejected: the receipt is missing.", document.attachmentNotes);
    }

    @Test
    public void aSavedLineGetsItsNewIdAndReadsBackWhileARefusalBringsTheServersMessage() {
        loginAnna();
        PostingRequest lines = new PostingRequest();
        lines.items.add(ExpenseUtils.createExpenseRequest(0, "10-03-2024", 0, "PARK", "Parking at the office", "",
                "sal", "DKK", "1", "45,50", "DEPT={Sales}", "100,00", "45,50", 0, "", 0, "4040", false, 0));
        ExpenseLine line = new ExpenseLine();
        AllowanceSubmitter.submitLines(screen, callback, 1, lines, line, false);
        Object[] sent = reply("On Data Sent");
        assertEquals(105, sent[0]);
        assertEquals("Udlægget blev gemt.", sent[1]);
        assertEquals(line, sent[2]);
        assertEquals(8, line.lineId);

        AllowanceSubmitter.prepare(callback, 1);
        AllowanceSubmitter.params.putInt("InvLineId", 8);
        send(7);
        ExpenseLine saved = ((CompanyData) reply("OnSuccess")[0]).lines.get(0);
        assertEquals(8, saved.lineId);
        assertEquals("Parking at the office", saved.description);
        assertEquals("10-03-2024", saved.date);
        assertEquals("45,50", saved.total);
        assertEquals("Sales", saved.getDimensions().get(0).value);

        lines.items.get(0).putInt("id", 4);
        AllowanceSubmitter.submitLines(screen, callback, 2, lines, null, false);
        Object[] refused = reply("OnFailure");
        assertEquals("Linje 4 kan ikke ændres.", refused[0]);
        assertEquals(105, refused[1]);

        AllowanceSubmitter.prepare(callback, 1);
        AllowanceSubmitter.params.putInt("InvLineId", 1);
        AllowanceSubmitter.params.putInt("AttachmentSequence", 1);
        send(9, 111);
        assertEquals("an image refusal has its own text", screen.getString(R.string.image_error), reply("OnFailure")[0]);
    }

    @Test
    public void attachmentsComeAsListsOrOneDownloadWithPdfBytesKept() {
        loginAnna();
        AllowanceSubmitter.prepare(callback, 0);
        ProgressBar bar = new ProgressBar(screen);
        bar.setVisibility(View.GONE);
        AllowanceSubmitter.service(callback).sendWithProgress(bar, 11, AllowanceSubmitter.params, new Object[]{null});
        assertEquals(View.VISIBLE, bar.getVisibility());
        @SuppressWarnings("unchecked")
        List<Attachment> unlinked = (List<Attachment>) reply("OnSuccess")[0];
        assertEquals(1, unlinked.size());
        assertEquals("parking-receipt", unlinked.get(0).fileName);
        assertNotNull(unlinked.get(0).frame.bitmap);
        assertEquals("the bar is gone with the reply", View.GONE, bar.getVisibility());

        AllowanceSubmitter.prepare(callback, 2);
        send(17);
        @SuppressWarnings("unchecked")
        List<Attachment> pages = (List<Attachment>) reply("OnSuccess")[0];
        assertEquals(".pdf", pages.get(0).fileExtension);
        assertEquals("%PDF", new String(pages.get(0).frame.pdfBytes, 0, 4));

        AllowanceSubmitter.prepare(callback, 1);
        send(17);
        @SuppressWarnings("unchecked")
        List<Attachment> html = (List<Attachment>) reply("OnSuccess")[0];
        assertTrue(html.get(0).html.contains("Taxi to the airport"));

        AllowanceSubmitter.prepare(callback, 1);
        AllowanceSubmitter.params.putInt("ExpAttId", 2);
        send(8, 2);
        Attachment download = (Attachment) reply("OnSuccess")[0];
        assertEquals(2, download.id);
        assertEquals("%PDF", new String(download.frame.pdfBytes, 0, 4));

        AllowanceSubmitter.prepare(callback, 1);
        AllowanceSubmitter.params.putInt("ExpAttId", 99);
        send(8, 99);
        assertEquals("Bilaget blev ikke fundet.", reply("OnFailure")[0]);
    }

    @Test
    public void dimensionAndLedgerRequestsBringValuesAndResets() {
        loginAnna();
        DimensionHeader project = new DimensionHeader();
        project.id = "1";
        AllowanceSubmitter.prepare(callback, 1);
        AllowanceSubmitter.params.putString("DimHeader", "1");
        AllowanceSubmitter.params.putString("PHC", "0");
        AllowanceSubmitter.params.putInt("PDimId", 12);
        AllowanceSubmitter.params.putString("searchText", "null");
        send(13, 107, project, null);
        Object[] values = reply("OnSuccess");
        DimensionResponse response = (DimensionResponse) values[0];
        assertEquals(107, values[1]);
        assertEquals(3, response.values.size());
        assertTrue("an empty entry clears the field", response.values.get(0).clearable);
        assertEquals("Website", response.values.get(1).value);
        assertEquals(project, response.values.get(2).header);

        AllowanceSubmitter.fetchLedgerAccounts(screen, callback, 1, 1, "hotel", 108, null);
        response = (DimensionResponse) reply("OnSuccess")[0];
        assertEquals(2, response.values.size());
        assertEquals("4030", response.values.get(1).ledgerAccount);

        AllowanceSubmitter.prepare(callback, 1);
        AllowanceSubmitter.params.putInt("InvLineId", 1);
        AllowanceSubmitter.params.putInt("SelDimId", 12);
        send(13, 109, null, null);
        response = (DimensionResponse) reply("OnSuccess")[0];
        assertEquals("Mobile app", response.values.get(0).value);

        AllowanceSubmitter.prepare(callback, 1);
        AllowanceSubmitter.params.putInt("InvLineId", 2);
        AllowanceSubmitter.params.putString("LedgerAcc", "4020");
        send(13, 110, null);
        response = (DimensionResponse) reply("OnSuccess")[0];
        assertEquals("Customer meeting", response.values.get(0).value);
        assertTrue(response.values.get(0).locked);
        assertEquals("4", response.resets.get(0).headerId);
        assertTrue(response.resets.get(0).disabled);
    }
}
