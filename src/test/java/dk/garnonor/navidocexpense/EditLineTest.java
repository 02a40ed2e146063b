/*
 * Edits existing expense lines under Robolectric. One test opens a line and checks every field its
 * row shows, then types a new amount on the keypad and saves. Another types into a second row and
 * expects only that row's line to change. One stops the backend while a line is added and restarts
 * it before saving. The last deletes a line, which happens only once the confirmation is accepted.
 */
package dk.garnonor.navidocexpense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.adapters.DetailAdapter;
import app.events.AlertDialogManager;
import app.model.ExpenseLine;
import dk.garnonor.navidocexpense.activities.AddDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class EditLineTest extends LineTestBase {

    @Test
    public void openLineShowsItsValuesAndAChangeIsSaved() {
        AddDetailActivity add = openLine("anna", "anna123", 1);
        DetailAdapter.DetailViewHolder row = add.lineAdapter.selectedHolder;
        assertEquals("04-03-2024|Parking|Parking at customer|60,00|DKK|60,00|Own money (salary)|4040|Sales|Customer visits",
                row.dateValue.getText() + "|" + row.expTypeValue.getText() + "|" + row.descriptionValue.getText() + "|"
                        + row.amountValue.getText() + "|" + row.currencyValue.getText() + "|" + row.totalValue.getText() + "|"
                        + row.paymentMethodValue.getText() + "|" + row.ledgerAccValue.getText() + "|"
                        + header(row, "Department").getText() + "|" + header(row, "Project").getText());

        // Typing 7 and 5 sets the amount to 75,00; the line is in DKK, so the total equals the
        // amount.
        typeAmount(add, row.amountValue, R.id.button_7, R.id.button_5);
        add.submitSaveBtn.performClick();
        settle();
        assertEquals("Udlægget blev gemt.", closeAlert());
        ExpenseLine saved = backToLists(add, "Parking at customer");
        assertEquals("75,00 75,00", saved.amount + " " + saved.total);
    }

    @Test
    public void anAmountTypedInAnotherRowGoesToThatRowsLine() {
        AddDetailActivity add = openLine("anna", "anna123", 1);
        DetailAdapter lines = add.lineAdapter;
        ExpenseLine opened = lines.getLine(lines.selectedPosition);
        // Takes whichever of rows 0 and 1 is not the selected one, so the test works whichever row
        // the screen opened on.
        int other = lines.selectedPosition == 0 ? 1 : 0;
        ExpenseLine line = lines.getLine(other);
        // The holder is looked up by the other line's id and position, so the typed amount must
        // reach that line alone. The opened line stays at 60,00.
        typeAmount(add, lines.getHolder(line.lineId, other).amountValue, R.id.button_4, R.id.button_2);
        assertEquals("42,00 42,00", line.amount + " " + line.total);
        assertEquals("60,00", opened.amount);
        assertNull("a header the company does not have", lines.findHeaderById("99"));
    }

    @Test
    public void aSaveAfterALineCouldNotBeAddedShowsItsResult() throws Exception {
        AddDetailActivity add = openLine("anna", "anna123", 1);
        // With the server stopped, adding a line fails.
        server.stop();
        add.addLineBtn.performClick();
        settle();
        // The server comes back on the port held in the server setting, so the app's address still
        // reaches it. The save that follows must still report success.
        server.start(new URL(System.getProperty("expense.server.url")).getPort());
        typeAmount(add, add.lineAdapter.selectedHolder.amountValue, R.id.button_7, R.id.button_5);
        add.submitSaveBtn.performClick();
        settle();
        assertEquals("Udlægget blev gemt.", closeAlert());
    }

    @Test
    public void lineIsDeletedOnlyAfterTheConfirmation() {
        AddDetailActivity add = openLine("bo", "bo123", 6);
        assertEquals(View.VISIBLE, add.lineDeleteBtn.getVisibility());
        // The first press only raises the confirmation; the negative button must leave the screen
        // open with no alert showing.
        add.lineDeleteBtn.performClick();
        AlertDialog confirm = AlertDialogManager.getInstance().dialog;
        assertEquals("Delete this line?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(10);
        settle();
        assertTrue(!add.isFinishing() && dialog() == null);

        add.lineDeleteBtn.performClick();
        // Accepting deletes the line. Back on the lists, no line with that description is found
        // any more.
        AlertDialogManager.getInstance().dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        settle();
        assertEquals("The line was deleted.", closeAlert());
        assertNull(backToLists(add, "Travel allowance Odense"));
    }
}
