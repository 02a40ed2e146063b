/*
 * Builds names and locations for captured expense photos under the app's external Pictures folder.
 */
package app.expense;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PhotoFileHelper {

    public static String createPhotoFileName(int i) {

        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Photos taken in the same second differ only by i. '@' and '.' become '_', so user
        // "x.y@z" with i = 2 gives "expense_x_y_z_<seconds>(2).jpg".
        String name = "expense_" + AppState.userId + "_" +timeStamp +"("+i+")";
        name = name.replace("@", "_");
        name = name.replace(".", "_");
        return name + ".jpg";
    }

    public static File getPhotoFile(Context ctx, String fileName) {
        File directory = new File(ctx.getExternalFilesDir(
                Environment.DIRECTORY_PICTURES), "expense");
        if (!directory.exists()) {
            directory.mkdir();
        }
        return new File(directory, File.separator + fileName);
    }
}
