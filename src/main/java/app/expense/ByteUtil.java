package app.expense;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Turns image bytes into a Bitmap.
 */
public class ByteUtil {

    /**
     * Returns null for null or undecodable bytes.
     */
    public static Bitmap decodeImage(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
