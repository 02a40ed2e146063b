package app.model;

import android.graphics.Bitmap;

/**
 * The content of an attachment: the decoded image in b, or the PDF bytes in c.
 */
public class AttachmentFrame {

    public Bitmap b;
    public byte[] c;
}
