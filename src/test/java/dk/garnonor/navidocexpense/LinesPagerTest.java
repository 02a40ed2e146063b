/*
 * Drives the edit screen's line pager for a rejected line opened from its detail screen. The
 * add-line button adds a second line, the two lines are edited on their own pages reached by fake
 * swipes, and one save stores both, which is checked by reloading the lists screen. swipeTo fakes
 * a drag on the pager and asserts it settled on the wanted page.
 */
package dk.garnonor.navidocexpense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.adapters.DetailAdapter;
import app.events.ExpenseSheetManager;
import dk.garnonor.navidocexpense.activities.AddDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class LinesPagerTest extends LineTestBase {

    static void swipeTo(AddDetailActivity add, int page) {
        add.linesPager.beginFakeDrag();
        // A positive drag moves back and a negative one moves forward; 0.6 of the width is past
        // halfway, so the pager snaps on. For example, going from page 1 to page 0 drags by +0.6 ×
        // width.
        add.linesPager.fakeDragBy((add.linesPager.getCurrentItem() - page) * add.linesPager.getWidth() * 0.6f);
        add.linesPager.endFakeDrag();
        // Idling lets the snap animation finish before the current item is read.
        idleFor(1000);
        assertEquals(page, add.linesPager.getCurrentItem());
    }

    @Test
    public void rejectedExpenseGetsASecondLineAndBothAreSavedTogether() {
        AddDetailActivity add = openRejected("anna", "anna123", 5);
        assertEquals("1/1", add.totalLines.getText().toString());
        assertEquals(View.VISIBLE, add.addLineBtn.getVisibility());

        add.addLineBtn.performClick();
        settle();
        idleFor(1000);
        assertEquals(2, add.lineAdapter.getItemCount());
        assertEquals("2/2", add.totalLines.getText().toString());
        // The new line comes back from the server with id 8 and carries the first line's
        // description and date.
        assertEquals(8, add.currentLine.lineId);
        assertEquals("Taxi Copenhagen 18-02-2024", add.currentLine.description + " " + add.currentLine.date);

        swipeTo(add, 0);
        assertEquals("1/2", add.totalLines.getText().toString());
        assertEquals(5, add.currentLine.lineId);
        // Keys 2, 0, 0 type 200 into the first line's amount, after the keyboard is cleared.
        typeAmount(add, add.lineAdapter.selectedHolder.amountValue, R.id.button_2, R.id.button_0, R.id.button_0);
        swipeTo(add, 1);
        DetailAdapter.DetailViewHolder row = add.lineAdapter.selectedHolder;
        row.expTypeValue.performClick();
        // The search text filters the expense type sheet, so row 0 is its first match.
        ExpenseSheetManager.getInstance().searchEdit.setText("park");
        pickRow(0);
        row.descriptionValue.setText("Parking at the station");
        typeAmount(add, row.amountValue, R.id.button_3, R.id.button_5);
        // The footer sums both lines: 200 + 35 gives 235,00.
        assertEquals("235,00", add.lineTotal.getText().toString());

        add.submitSaveBtn.performClick();
        settle();
        assertEquals("Udlægget blev gemt.", closeAlert());
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // listed pauses and resumes the lists screen so it reloads, then finds each saved line by
        // its description.
        assertEquals("200,00", listed("Taxi Copenhagen").amount);
        assertEquals("35,00", listed("Parking at the station").amount);
    }
}
