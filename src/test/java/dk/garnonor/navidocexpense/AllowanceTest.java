package dk.garnonor.navidocexpense;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.events.ExpenseDialogs;
import app.model.ExpenseLine;
import dk.garnonor.navidocexpense.activities.AddDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class AllowanceTest extends LineTestBase {

    /**
     * Reads a dialog view as text; the id must name a TextView inside the dialog or the cast
     * fails.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Start, end, days, hours and total as the allowance dialog shows them. */
    static String period(Dialog dialog) {
        // Joins every figure the dialog shows into one string, so a single assertion checks the
        // whole period and its total at once.
        return text(dialog, R.id.start_date) + " " + text(dialog, R.id.start_time) + " - " + text(dialog, R.id.end_date) + " "
                + text(dialog, R.id.end_time) + ": " + text(dialog, R.id.total_day_value) + " d " + text(dialog, R.id.total_hour_value)
                + " h " + text(dialog, R.id.total_value);
    }

    /**
     * The month argument is zero-based as in Android's DatePicker, so 2 means March and 1 means
     * February. The short idle lets the dialog take in the picked date before the caller reads it.
     */
    static void pickEndDate(Dialog dialog, int year, int month, int day) {
        // The click on the end date field is what opens the picker, so the picker must not be
        // touched before it.
        dialog.findViewById(R.id.end_date).performClick();
        ExpenseDialogs.getInstance().endDatePicker.updateDate(year, month, day);
        ExpenseDialogs.getInstance().endDatePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
    }

    @Test
    public void periodRatesAndMealsGiveTheTotalAndAnEndBeforeTheStartIsRefused() {
        AddDetailActivity add = openLine("bo", "bo123", 6);
        add.allowanceIcon.performClick();
        settle();
        Dialog dialog = dialog();
        // The dialog opens on one working day of 8 hours with no full days, and 8 h at 22.38 gives
        // 179.04.
        assertEquals("03/01/2024 08:00 - 03/01/2024 16:00: 0.00 d 8.00 h 179.04", period(dialog));
        ExpenseDialogs dialogs = ExpenseDialogs.getInstance();

        // Moving the start to 07:30 and the end to March 3 at 18:00 spans two full days plus 10.5
        // hours.
        dialog.findViewById(R.id.start_time).performClick();
        dialogs.startTimePicker.updateTime(7, 30);
        dialogs.startTimePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        pickEndDate(dialog, 2024, 2, 3);
        dialog.findViewById(R.id.end_time).performClick();
        dialogs.endTimePicker.updateTime(18, 0);
        dialogs.endTimePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        // 2 days at 537.00 and 10.5 hours at 22.38
        assertEquals("03/01/2024 07:30 - 03/03/2024 18:00: 2.00 d 10.50 h 1,308.99", period(dialog));

        // Touching the field opens the app's keypad; its clear, digit and done keys set the number
        // of breakfasts to 2.
        touch(dialog.findViewById(R.id.nodeduct_breakfast_edit));
        dialogs.keyboard.findViewById(R.id.button_clear).performClick();
        dialogs.keyboard.findViewById(R.id.button_2).performClick();
        dialogs.keyboard.findViewById(R.id.button_done).performClick();
        // two breakfasts at 80.55 are deducted
        assertEquals("161.10", text(dialog, R.id.calcdeduct_breakfast));
        // 1,308.99 less the 161.10 for two breakfasts leaves 1,147.89.
        assertEquals("1,147.89", text(dialog, R.id.total_value));

        // February 27 lies before the March 1 start, so the end date field shows an error and
        // every figure drops to zero.
        pickEndDate(dialog, 2024, 1, 27);
        assertEquals("End date is before start date", ((TextView) dialog.findViewById(R.id.end_date)).getError().toString());
        assertEquals("03/01/2024 07:30 - 02/27/2024 18:00: 0.00 d 0.00 h 0.00", period(dialog));

        // The end goes back to March 3 before accepting, so the saved allowance is the 1,147.89
        // worked out above.
        pickEndDate(dialog, 2024, 2, 3);
        dialog.findViewById(R.id.accept_btn).performClick();
        settle();
        assertEquals("The allowance was saved.", text(dialog(), R.id.alert_text_msg));
        assertEquals("Travel allowance Odense", add.currentLine.description);
        dialog().findViewById(R.id.close_alert).performClick();

        // Reopening shows the saved times and the total after the breakfast deduction.
        add.allowanceIcon.performClick();
        settle();
        assertEquals("03/01/2024 07:30 - 03/03/2024 18:00: 2.00 d 10.50 h 1,147.89", period(dialog()));
        dialog().dismiss();
        // saving the line afterwards keeps the allowance's total, not the 0.00 the screen opened with
        add.submitSaveBtn.performClick();
        settle();
        // The saved line is looked up again by the description the allowance gave it.
        assertEquals("The expense was saved.", closeAlert());
        ExpenseLine saved = backToLists(add, "Travel allowance Odense");
        assertEquals("1,147.89 1,147.89", saved.amount + " " + saved.total);
    }
}
