/*
 * Keeps one static, non-cancelable progress dialog with a gray indeterminate spinner, tied to the
 * context that created it. create reuses the dialog for the same context; for any other context it
 * dismisses the dialog and builds a new one. showDialog creates and shows the dialog, swallowing
 * any exception. dismissFor closes it only for its owning context, so one screen can't close a
 * dialog another screen opened.
 */
package app.expense;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import dk.garnonor.navidocexpense.R;

public class ProgressDialog extends Dialog {

    public static ProgressDialog instance;
    public static ProgressBar progressBar;
    public static Context context;

    public ProgressDialog(Context context) {
        super(context, R.style.MyProgressDialog);
    }

    public static void dismissFor(Context ct) {
        // A null stored context also matches, so nothing blocks the dismissal when no owner is
        // recorded.
        if(context == null || ct == context) {
            dismissCurrent();
            instance = null;
        }
    }

    public static void dismissCurrent() {
        if(instance != null)
            instance.dismiss();
        // The stored context is kept. A later create with that same context still rebuilds,
        // because instance is null.
        instance = null;
    }

    public static boolean isDialogShowing() {
        return instance != null && instance.isShowing();
    }

    public static void showDialog(Context ct) {
        try {
            ProgressDialog dialog = ProgressDialog.create(ct);
            dialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
            String msg = e.getMessage();
        }
    }

    public static ProgressDialog create(Context ct) {
        // Contexts are compared by reference, not with equals.
        if(instance == null || context == null || ct != context) {
            dismissCurrent();
            context = ct;
            instance = new ProgressDialog(context);
            instance.setCancelable(false);
            progressBar = new ProgressBar(context);
            Drawable drawable = progressBar.getIndeterminateDrawable();
            drawable.setColorFilter(ContextCompat.getColor(context, R.color.gray), PorterDuff.Mode.SRC_IN);
            instance.addContentView(progressBar, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return instance;
    }
}
