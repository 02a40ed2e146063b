package permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.events.AlertDialogManager;

/**
 * Camera permission checks and the rationale dialog. Both the permission request and the
 * settings screen use request code 34, which the screen handles.
 */
public class PermissionHelper {

    public static final String[] CAMERA_PERMISSIONS = { Manifest.permission.CAMERA };

    public static boolean hasPermissions(Activity activity) {
        for (String permission : CAMERA_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Shows message with one button. With perms the button requests them; with null it opens the
     * app's settings screen.
     */
    public static void showRationale(final Activity activity, final String[] perms, String buttonLabel, String message) {
        AlertDialogManager.getInstance().showDialog(activity, null, message, buttonLabel, null, (event, data) -> {
            if (perms != null) {
                ActivityCompat.requestPermissions(activity, perms, 34);
            } else {
                activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)), 34);
            }
        });
    }
}
