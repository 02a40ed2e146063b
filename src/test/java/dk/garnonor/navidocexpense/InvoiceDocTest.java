/*
 * Tests of the documents screen, opened from the line detail's documents button, which pages
 * through a line's files in a ViewPager2. Each file gets a view by its type: a zoomable image, a
 * PDF view, or a WebView showing the line as HTML when there is no file. openDocuments builds on
 * InvoiceDetailTest.openDetail and waits until docs is filled. page reaches a bound page view
 * through the pager's inner RecyclerView. One test starts the screen directly with a null model,
 * as if the detail's reply had not come yet, and expects the pages to load anyway.
 */
package dk.garnonor.navidocexpense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.model.InvoiceFrame;
import dk.garnonor.navidocexpense.activities.AddDetailActivity;
import dk.garnonor.navidocexpense.activities.ExpenseListsActivity;
import dk.garnonor.navidocexpense.activities.InvoiceDetailActivity;
import dk.garnonor.navidocexpense.activities.InvoiceDocActivity;
import dk.garnonor.navidocexpense.utils.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class InvoiceDocTest extends AppTestBase {

    /** Opens line lineId's detail from the lists screen, then its documents through the documents button. */
    static InvoiceDocActivity openDocuments(String user, String password, int lineId) {
        InvoiceDetailActivity detail = InvoiceDetailTest.openDetail(user, password, lineId);
        detail.findViewById(R.id.load_doc).performClick();
        InvoiceDocActivity docs = startNext(detail, InvoiceDocActivity.class);
        // docs stays null until the documents reply has been handled; the idle after it lets the
        // pager bind its first page.
        waitUntil("the documents", () -> docs.docs != null);
        idleFor(100);
        return docs;
    }

    /** The page view shown at position of a pager. */
    static View page(androidx.viewpager2.widget.ViewPager2 pager, int position) {
        // ViewPager2 holds its pages in a RecyclerView as its first child; the holder is null for
        // a page that is not laid out, so callers move to a page and idle before asking for it.
        return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView;
    }

    static String counter(View page) {
        // The counter reads position over total, for example "1/2" on the first of two files.
        return ((TextView) page.findViewById(R.id.total_docs)).getText().toString();
    }

    @Test
    public void imageAndPdfPagesShowInTheirViewsAndLedgerOpensAddEdit() {
        InvoiceDocActivity docs = openDocuments("bo", "bo123", 7);

        assertEquals("1,150.00", text(docs, R.id.invoice_total));
        View image = page(docs.docPager, 0);
        assertEquals("1/2", counter(image));
        assertEquals("hotel-receipt", ((TextView) image.findViewById(R.id.file_name)).getText().toString());
        PhotoView photo = image.findViewById(R.id.doc_image);
        // An image page shows a zoomable PhotoView with a loaded drawable and hides the PDF view,
        // the link image and the delete button.
        assertTrue(photo.isShown() && photo.zoomable);
        assertNotNull(photo.getDrawable());
        assertFalse(image.findViewById(R.id.pdfView).isShown() || image.findViewById(R.id.link_image).isShown()
                || image.findViewById(R.id.image_delete).isShown());

        // The jump has no smooth scroll, and idling lets the pager bind page 1 before it is read.
        docs.docPager.setCurrentItem(1, false);
        idleFor(100);
        View pdf = page(docs.docPager, 1);
        assertEquals("2/2", counter(pdf));
        PDFView pdfView = pdf.findViewById(R.id.pdfView);
        assertTrue(pdfView.isShown());
        // A page count of 1 shows the PDF view actually loaded the file, not only that it is
        // visible.
        assertEquals(1, pdfView.getPageCount());
        assertFalse(pdf.findViewById(R.id.doc_image).isShown());

        docs.findViewById(R.id.load_ledger).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(docs).getNextStartedActivityForResult();
        assertEquals(AddDetailActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(101, edit.requestCode);
    }

    @Test
    public void documentsOpenedBeforeTheDetailCameShowTheirPages() {
        ExpenseListsActivity lists = loginToLists("anna", "anna123");
        // Passing a null model mimics opening the screen before the detail arrived; the cast picks
        // the Serializable putExtra overload for the null. getLine(3) takes adapter position 3,
        // not line id 3.
        Intent open = new Intent(lists, InvoiceDocActivity.class)
                .putExtra("expLine", lists.invoiceAdapter.getLine(3))
                .putExtra("docFrameModelData", (InvoiceFrame) null);
        InvoiceDocActivity docs = Robolectric.buildActivity(InvoiceDocActivity.class, open).setup().get();
        waitUntil("the documents", () -> docs.docs != null);
        // One page is built from the documents the screen loaded for itself.
        assertEquals(1, docs.docAdapter.getItemCount());
    }

    @Test
    public void documentWithoutFilesShowsItsLinesAsHtml() {
        InvoiceDocActivity docs = openDocuments("anna", "anna123", 5);

        // A document without files still gets exactly one page, numbered "1/1".
        assertEquals(1, docs.docAdapter.getItemCount());
        View html = page(docs.docPager, 0);
        assertEquals("1/1", counter(html));
        WebView web = html.findViewById(R.id.invoice_webview);
        assertTrue(web.isShown());
        assertFalse(html.findViewById(R.id.doc_image).isShown() || html.findViewById(R.id.pdfView).isShown());
        // The HTML handed to loadDataWithBaseURL contains the line's description.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Taxi Copenhagen"));
    }
}
