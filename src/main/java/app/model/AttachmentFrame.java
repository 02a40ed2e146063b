package app.model;

import android.graphics.Bitmap;

/**
 * The content of an attachment: the decoded image, or the PDF bytes.
 */
public class AttachmentFrame {

    public Bitmap bitmap;
    public byte[] pdfBytes;
}
