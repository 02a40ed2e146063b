/*
 * Walks the add-line screen end to end under Robolectric. A new line is filled through the date
 * picker, search sheets, amount keypad and notes dialog, then saved and looked up in the lists. A
 * second test shows that missing notes and a required dimension block sending until both are
 * filled. Sheets and alerts are reached through their singleton managers, and settle is called
 * around dimension picks before their results are read.
 */
package dk.garnonor.navidocexpense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.adapters.DetailAdapter;
import app.events.AlertDialogManager;
import app.events.ExpenseSheetManager;
import app.model.ExpenseLine;
import dk.garnonor.navidocexpense.activities.AddDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class AddLineTest extends LineTestBase {

    @Test
    public void newLineFilledFromTheSheetsAndKeyboardIsSavedIntoTheLists() {
        AddDetailActivity add = openNewLine("anna", "anna123");
        DetailAdapter.DetailViewHolder row = add.lineAdapter.selectedHolder;
        ExpenseSheetManager sheets = ExpenseSheetManager.getInstance();

        row.dateValue.performClick();
        DatePickerDialog picker = add.lineAdapter.datePickerDialog;
        // DatePicker months count from zero, so month 2 is March; the saved date later reads
        // day-first.
        picker.updateDate(2024, 2, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);

        row.expTypeValue.performClick();
        sheets.searchEdit.setText("park");
        // Picking the expense type also fills the ledger account field.
        pickRow(0);
        assertEquals("4040", row.ledgerAccValue.getText().toString());
        row.descriptionValue.setText("Airport parking");

        // The keypad keys are pressed one by one; the Danish decimal key gives a comma and the
        // value is padded to two decimals.
        typeAmount(add, row.amountValue, R.id.button_4, R.id.button_5, R.id.button_decimal, R.id.button_5);
        assertEquals("45,50", row.amountValue.getText().toString());
        row.currencyValue.performClick();
        sheets.searchEdit.setText("EU");
        // Choosing the currency recalculates the row total, and the form total shows the same
        // value.
        pickRow(0);
        assertEquals("339,43", row.totalValue.getText().toString());
        assertEquals("339,43", add.lineTotal.getText().toString());

        row.paymentMethodValue.performClick();
        pickRow(0);
        assertEquals("Fuel card", row.cardsValue.getText().toString());

        // Dimension fields are rows found by their header; the search text narrows their values
        // and the second match is picked.
        TextView purpose = header(row, "Purpose");
        purpose.performClick();
        settle();
        sheets.searchEdit.setText("train");
        settle();
        pickRow(1);
        settle();
        assertEquals("Training", purpose.getText().toString());

        add.notesBtn.performClick();
        ((EditText) dialog().findViewById(R.id.editbox)).setText("Berlin trip");
        dialog().findViewById(R.id.accept_btn).performClick();
        add.lineNotesBtn.performClick();
        assertEquals("Berlin trip", ((TextView) dialog().findViewById(R.id.alert_msg)).getText().toString());
        dialog().findViewById(R.id.close_alert).performClick();

        add.submitSaveBtn.performClick();
        settle();
        assertEquals("Udlægget blev gemt.", closeAlert());

        ExpenseLine saved = backToLists(add, "Airport parking");
        assertNotNull(saved);
        // One string compares all the checked saved fields at once, including the currency and
        // payment codes taken from the sheet picks.
        assertEquals("12-03-2024 45,50 EUR 339,43 PARK cmp Berlin trip",
                saved.date + " " + saved.amount + " " + saved.currency + " " + saved.total + " " + saved.costTypeCode
                        + " " + saved.paymentCode + " " + saved.notes);
    }

    @Test
    public void lineMissingNotesAndRequiredDimensionIsNotSentUntilThePromptAndTheFieldAreFilled() {
        AddDetailActivity add = openNewLine("anna", "anna123");
        DetailAdapter.DetailViewHolder row = add.lineAdapter.selectedHolder;
        String missing = "Påkrævet felt mangler";
        // A new line starts with both required fields flagged by the Danish missing-field error.
        assertEquals(missing, row.expTypeValue.getError().toString());
        assertEquals(missing, row.ledgerAccValue.getError().toString());

        row.expTypeValue.performClick();
        ExpenseSheetManager.getInstance().searchEdit.setText("meal");
        pickRow(0);
        // Picking this expense type opens a notes prompt; rejecting it clears the type error but
        // leaves the line without notes.
        dialog().findViewById(R.id.reject_btn).performClick();
        assertNull(row.expTypeValue.getError());
        TextView department = header(row, "Department");
        department.performClick();
        settle();
        pickRow(0);
        settle();
        // The first department row leaves the field empty, so the dimension still counts as
        // missing.
        assertEquals("", department.getText().toString());

        add.submitSaveBtn.performClick();
        AlertDialog alert = AlertDialogManager.getInstance().dialog;
        assertTrue(alert.isShowing());
        // The alert lists each missing item after a prefix, here the notes and the Department
        // dimension, and the line is not sent to the list.
        assertEquals("Udfyld venligst :, Tilføj noter, Department",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        settle();
        assertNull(listed("Business meal"));

        alert.dismiss();
        row.expTypeValue.performClick();
        ExpenseSheetManager.getInstance().searchEdit.setText("meal");
        pickRow(0);
        ((EditText) dialog().findViewById(R.id.editbox)).setText("Dinner with the client team");
        dialog().findViewById(R.id.accept_btn).performClick();
        assertTrue(add.notesBtn.isSelected() && add.lineNotesBtn.isShown());
        department.performClick();
        settle();
        // The second department row sets a value, after which saving succeeds and the notes reach
        // the saved line.
        pickRow(1);
        settle();
        add.submitSaveBtn.performClick();
        settle();
        assertEquals("Udlægget blev gemt.", closeAlert());
        assertEquals("Dinner with the client team", backToLists(add, "Business meal").notes);
    }
}
