/*
 * Covers the receipt pictures of an expense line under Robolectric. A picture comes from the
 * gallery or the camera, or from an unlinked attachment, and goes through the crop screen. The
 * result must land in the right attachment slot, show in the viewer dialog, and be uploaded once
 * the line is saved. The helpers replay the intents the add screen starts: the test writes a small
 * PNG where the app expects it, then hands results back through the activity shadow. The tests
 * also cover the camera permission flow, a cancelled crop, a PDF attachment, and a picture saved
 * while no line exists.
 */
package dk.garnonor.navidocexpense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.barteksc.pdfviewer.PDFView;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import app.adapters.DetailAdapter;
import app.events.ExpenseSheetManager;
import dk.garnonor.navidocexpense.activities.AddDetailActivity;
import dk.garnonor.navidocexpense.activities.UnlinkedAttachmentsActivity;

@RunWith(RobolectricTestRunner.class)
public class AttachmentTest extends LineTestBase {

    /** A 40 x 30 picture, as a gallery or the camera would store it. */
    static void picture(File file) throws Exception {
        // ImageIO writes the file on the JVM, so every picture the app reads is a plain 40 by 30
        // pixel PNG.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    /** Runs the crop screen the add screen asked for and hands its result back. */
    static void crop(AddDetailActivity add) {
        // The add screen must already have asked for the crop screen; this takes the most recent
        // result request, and 203 is the request code the test expects for it.
        ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(203, request.requestCode);
        // The crop activity is run to completion from the same intent. Its result code and data
        // are passed back to the add screen as if the system had returned them.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        shadowOf(add).receiveResult(request.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Picks a new picture through the camera button's gallery choice, then crops it. */
    static void pickFromGallery(AddDetailActivity add) throws Exception {
        // The camera button opens a choice dialog, and its gallery entry starts a content picker.
        // The test answers that picker with a temporary file and then runs the crop that follows.
        add.cameraBtn.performClick();
        dialog().findViewById(R.id.mGalleryTextView).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File picked = File.createTempFile("receipt", ".png");
        picture(picked);
        // The picked file is passed as a file Uri in the result data, the way a gallery reply
        // carries it.
        shadowOf(add).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(add);
    }

    /**
     * The image view of the attachment viewer dialog that is open at the moment.
     */
    static ImageView shownImage() {
        return dialog().findViewById(R.id.doc_image);
    }

    @Test
    public void galleryAndCameraPicturesAreCroppedUploadedShownAndUnlinked() throws Exception {
        // Granting the camera permission up front makes the camera button go straight to the
        // choice dialog, with no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddDetailActivity add = openNewLine("anna", "anna123");
        // The holder of the selected row is kept because later steps type into its fields.
        DetailAdapter.DetailViewHolder row = add.lineAdapter.selectedHolder;

        pickFromGallery(add);
        // the unsaved line keeps the picture in slot 1 until it is saved
        assertEquals(View.VISIBLE, add.loadDocBtn.getVisibility());
        // Until the line is saved, slot 1 shows the pending picture, named after the user.
        add.loadDocBtn.performClick();
        assertEquals(View.VISIBLE, shownImage().getVisibility());
        assertTrue(((TextView) dialog().findViewById(R.id.image_name)).getText().toString().startsWith("expense_anna_"));
        dialog().findViewById(R.id.close_alert).performClick();
        idleFor(10);

        // An expense type and an amount of 99 are set so the new line can be saved.
        row.expTypeValue.performClick();
        ExpenseSheetManager.getInstance().searchEdit.setText("taxi");
        pickRow(0);
        typeAmount(add, row.amountValue, R.id.button_9, R.id.button_9);
        add.submitSaveBtn.performClick();
        settle();
        // After the save the line has an id, slot 1 holds an uploaded attachment id, and no
        // pending picture bytes are left.
        assertTrue(add.currentLine.lineId > 0 && add.currentLine.attachmentId1 > 0 && add.fileBytesByLine.isEmpty());
        dialog().findViewById(R.id.close_alert).performClick();

        add.cameraBtn.performClick();
        dialog().findViewById(R.id.mCameraTextView).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
        // The camera intent names its output file in EXTRA_OUTPUT; the test writes the picture
        // there before returning RESULT_OK with an empty intent.
        picture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        crop(add);
        settle();
        // On a saved line the cropped camera picture is stored at once, so a confirmation follows
        // without pressing save.
        assertEquals("Billedet blev gemt.", closeAlert());
        assertEquals(View.VISIBLE, add.loadDocBtn2.getVisibility());
        // With a second picture in place, the camera button is disabled.
        assertFalse(add.cameraBtn.isEnabled());
        idleFor(10);

        add.loadDocBtn2.performClick();
        settle();
        Bitmap stored = ((BitmapDrawable) shownImage().getDrawable()).getBitmap();
        // The stored camera picture comes back at 32 by 24 pixels, not at the 40 by 30 that was
        // written.
        assertEquals("32x24", stored.getWidth() + "x" + stored.getHeight());
        // Removing the image takes it off the line: slot 2's id becomes 0, its button hides, and
        // the camera button is enabled again.
        dialog().findViewById(R.id.remove_image).performClick();
        settle();
        assertEquals("Bilaget blev fjernet fra linjen.", closeAlert());
        assertEquals(0, add.currentLine.attachmentId2);
        assertEquals(View.GONE, add.loadDocBtn2.getVisibility());
        assertTrue(add.cameraBtn.isEnabled());
        assertEquals("2", add.attachmentCount.getText().toString());
    }

    @Test
    public void aSlotWithoutAPendingPictureShowsItsLinkedAttachment() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Linking an unlinked attachment of bo's opens the add screen with that attachment already
        // in slot 1. The gallery picture picked afterwards therefore goes to slot 2.
        UnlinkedAttachmentsActivity unlinked = UnlinkedAttachmentsTest.openUnlinked(loginToLists("bo", "bo123"));
        UnlinkedAttachmentsTest.page(unlinked, 0).findViewById(R.id.link_image).performClick();
        AddDetailActivity add = startNext(unlinked, AddDetailActivity.class);
        settle();
        pickFromGallery(add);
        assertEquals(View.VISIBLE, add.loadDocBtn2.getVisibility());

        // Slot 1 has no pending picture, so the viewer fetches and shows the linked attachment by
        // its name.
        add.loadDocBtn.performClick();
        settle();
        assertEquals("fuel-receipt", ((TextView) dialog().findViewById(R.id.image_name)).getText().toString());
    }

    @Test
    public void pdfAttachmentShowsInThePdfView() {
        AddDetailActivity add = openRejected("bo", "bo123", 7);
        assertEquals(View.VISIBLE, add.loadDocBtn2.getVisibility());
        add.loadDocBtn2.performClick();
        settle();
        PDFView pdf = dialog().findViewById(R.id.pdfView);
        assertEquals(View.VISIBLE, pdf.getVisibility());
        assertEquals(View.GONE, shownImage().getVisibility());
        assertEquals(1, pdf.getPageCount());
        assertEquals("hotel-folio", ((TextView) dialog().findViewById(R.id.image_name)).getText().toString());
    }

    @Test
    public void cameraPermissionIsAskedForAndAPictureWhoseCropIsCancelledIsKeptWhole() throws Exception {
        AddDetailActivity add = openNewLine("anna", "anna123");
        // Without the permission, the camera button asks for it under request code 34.
        add.cameraBtn.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        assertEquals(34, asked.requestCode);
        // A denial shows a rationale dialog; its positive button opens the app's details page in
        // the system settings.
        add.onRequestPermissionsResult(34, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(add).getNextStartedActivityForResult().intent.getAction());

        add.cameraBtn.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once the permission is granted, the same result call opens the choice dialog.
        add.onRequestPermissionsResult(34, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        dialog().findViewById(R.id.mGalleryTextView).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(add).getNextStartedActivityForResult();
        File picked = File.createTempFile("receipt", ".png");
        picture(picked);
        shadowOf(add).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop request is answered with RESULT_CANCELED and no data. The add screen then keeps
        // the picked picture uncropped at its full 40 by 30.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        add.loadDocBtn.performClick();
        Bitmap kept = ((BitmapDrawable) shownImage().getDrawable()).getBitmap();
        assertEquals("40x30", kept.getWidth() + "x" + kept.getHeight());
    }

    @Test
    public void pictureSavedWithoutALineBecomesAnUnlinkedAttachment() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddDetailActivity add = openNewLine("anna", "anna123");
        // Before the picture is saved, the lists screen shows one unlinked attachment.
        assertEquals("1", lists.attachmentCountText.getText().toString());
        add.cameraBtn.performClick();
        dialog().findViewById(R.id.mGalleryTextView).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(add).getNextStartedActivityForResult();
        File picked = File.createTempFile("receipt", ".png");
        picture(picked);
        shadowOf(add).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(add);
        // Saving a new line that has only a picture stores the picture on its own. Back on the
        // lists, the unlinked count goes from 1 to 2.
        add.submitSaveBtn.performClick();
        settle();
        assertEquals("Billedet blev gemt.", closeAlert());
        listed("");
        assertEquals("2", lists.attachmentCountText.getText().toString());
    }
}
