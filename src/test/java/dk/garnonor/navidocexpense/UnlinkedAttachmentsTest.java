/*
 * Tests for the screen of attachments not yet tied to an expense line, opened by the attachment
 * button on either the lists screen or a line's edit screen. openUnlinked waits for the screen to
 * load its attachments from the backend before anything is read. From the lists screen, linking
 * starts a new line. From an edit screen, it returns the updated line and the remaining unlinked
 * count as a result. Other tests cover a line with no free slot and deleting until none are left.
 */
package dk.garnonor.navidocexpense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import api.AllowanceSubmitter;
import app.expense.ProgressDialog;
import app.model.ExpenseLine;
import dk.garnonor.navidocexpense.activities.AddDetailActivity;
import dk.garnonor.navidocexpense.activities.ExpenseListsActivity;
import dk.garnonor.navidocexpense.activities.InvoiceDetailActivity;
import dk.garnonor.navidocexpense.activities.UnlinkedAttachmentsActivity;

@RunWith(RobolectricTestRunner.class)
public class UnlinkedAttachmentsTest extends AppTestBase {

    /** Clicks the attachment button of from and waits for the unlinked attachments (or a reply without any). */
    static UnlinkedAttachmentsActivity openUnlinked(Activity from) {
        from.findViewById(R.id.attachment).performClick();
        UnlinkedAttachmentsActivity unlinked = startNext(from, UnlinkedAttachmentsActivity.class);
        // Both conditions are needed: the progress bar is hidden and no request is in flight; the
        // idle that follows lets the pager lay out its pages.
        waitUntil("the attachments", () -> unlinked.progressBar.getVisibility() != View.VISIBLE && !AllowanceSubmitter.isBusy());
        idleFor(100);
        return unlinked;
    }

    static View page(UnlinkedAttachmentsActivity unlinked, int position) {
        return InvoiceDocTest.page(unlinked.viewPager, position);
    }

    @Test
    public void listsButtonPagesTheUnlinkedAndLinksOneToANewLineLocally() {
        ExpenseListsActivity lists = loginToLists("bo", "bo123");
        assertEquals("2", text(lists, R.id.attachment_count));
        UnlinkedAttachmentsActivity unlinked = openUnlinked(lists);

        assertEquals(2, unlinked.pagerAdapter.getItemCount());
        View image = page(unlinked, 0);
        assertEquals("1/2", InvoiceDocTest.counter(image));
        // The image page shows the image with both the link and the delete button.
        assertTrue(image.findViewById(R.id.doc_image).isShown() && image.findViewById(R.id.link_image).isShown()
                && image.findViewById(R.id.image_delete).isShown());
        // Turning the page without smooth scrolling lets a single idle bind the second page.
        unlinked.viewPager.setCurrentItem(1, false);
        idleFor(100);
        View pdf = page(unlinked, 1);
        assertEquals("2/2", InvoiceDocTest.counter(pdf));
        assertTrue(pdf.findViewById(R.id.pdfView).isShown());

        pdf.findViewById(R.id.link_image).performClick();
        Intent edit = shadowOf(unlinked).getNextStartedActivity();
        assertEquals(AddDetailActivity.class.getName(), edit.getComponent().getClassName());
        ExpenseLine line = (ExpenseLine) edit.getSerializableExtra("expLine");
        // Linking from the lists screen makes a new line (lineId 0) with the linked pdf,
        // attachment 6, in slot 1, and closes the unlinked screen.
        assertEquals(0, line.lineId);
        assertEquals(6, line.attachmentId1);
        assertTrue(unlinked.isFinishing());
    }

    @Test
    public void linkingToASavedLineFillsItsSlotsInTurnAndDropsTheCount() {
        ExpenseListsActivity lists = loginToLists("bo", "bo123");
        InvoiceDetailTest.clickLine(lists, 6);
        AddDetailActivity edit = awaitNext(lists, AddDetailActivity.class);
        waitUntil("the line", () -> !AllowanceSubmitter.isBusy() && !ProgressDialog.isDialogShowing());

        // Each row is {attachmentId1, attachmentId2, notlinkedCount} after one link of page 0: the
        // first link fills slot 1 with 5 and leaves 1 unlinked; the second fills slot 2 with 6 and
        // leaves 0.
        int[][] expected = {{5, 0, 1}, {5, 6, 0}};
        for (int[] slots : expected) {
            UnlinkedAttachmentsActivity unlinked = openUnlinked(edit);
            // The request intent is kept so the result can be delivered back to the edit screen.
            Intent asked = shadowOf(edit).getNextStartedActivityForResult().intent;
            page(unlinked, 0).findViewById(R.id.link_image).performClick();
            waitUntil("the link", unlinked::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(unlinked).getResultCode());
            Intent back = shadowOf(unlinked).getResultIntent();
            ExpenseLine line = (ExpenseLine) back.getSerializableExtra("expLine");
            assertEquals(slots[0], line.attachmentId1);
            assertEquals(slots[1], line.attachmentId2);
            assertEquals(slots[2], back.getIntExtra("notlinkedCount", -1));
            // Handing the result back gives the edit screen the updated line before the next round
            // opens the list again.
            shadowOf(edit).receiveResult(asked, Activity.RESULT_OK, back);
        }
    }

    @Test
    public void aLineWithBothSlotsFilledOffersNoLinking() {
        InvoiceDetailActivity detail = InvoiceDetailTest.openDetail("bo", "bo123", 7);
        detail.findViewById(R.id.load_ledger).performClick();
        AddDetailActivity edit = startNext(detail, AddDetailActivity.class);
        waitUntil("the line", () -> !AllowanceSubmitter.isBusy() && !ProgressDialog.isDialogShowing());
        UnlinkedAttachmentsActivity unlinked = openUnlinked(edit);

        assertEquals(2, unlinked.pagerAdapter.getItemCount());
        assertFalse(page(unlinked, 0).findViewById(R.id.link_image).isShown());
        assertTrue(page(unlinked, 0).findViewById(R.id.image_delete).isShown());
    }

    @Test
    public void deletedPageGoesAndWithNoneLeftTheScreenSaysSo() {
        ExpenseListsActivity lists = loginToLists("bo", "bo123");
        UnlinkedAttachmentsActivity unlinked = openUnlinked(lists);

        page(unlinked, 0).findViewById(R.id.image_delete).performClick();
        // After one deletion, "train-ticket" is the only attachment left.
        waitUntil("the deletion", () -> unlinked.attachments.size() == 1 && !ProgressDialog.isDialogShowing());
        idleFor(100);
        assertEquals(1, unlinked.pagerAdapter.getItemCount());
        assertEquals("1/1", InvoiceDocTest.counter(page(unlinked, 0)));
        assertEquals("train-ticket", unlinked.attachments.get(0).fileName);

        page(unlinked, 0).findViewById(R.id.image_delete).performClick();
        // Deleting the last attachment closes the screen.
        waitUntil("the last deletion", unlinked::isFinishing);

        UnlinkedAttachmentsActivity again = openUnlinked(lists);
        assertEquals("No attachments", ShadowToast.getTextOfLatestToast());
        // Opening again finds none: the screen shows a toast and leaves its attachments list null.
        assertEquals(null, again.attachments);
    }
}
