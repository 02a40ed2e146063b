/*
 * Shows one app-wide AlertDialog built from a title, a message and optional button labels, and
 * reports the pressed button to a DialogCallback as "On_OK" or "On_Cancel". The shared instance
 * from getInstance keeps the current dialog in a field. Each button, and any cancel by back press
 * or outside touch, ends in dismiss, which cancels that dialog and clears the field.
 */
package app.events;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import callbacks.DialogCallback;

public class AlertDialogManager {

    public AlertDialog dialog;

    /**
     * With the field already null this does nothing, so a second call that arrives through the
     * cancel listener after cancel() stops here.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

    public void showDialog(final Context context, String title, String msg, String positiveText,
                           String negativeText, final DialogCallback callback) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setCancelable(true);
            // TextUtils.isEmpty treats null as empty, so a null or "" label leaves that button out
            // entirely.
            if (!TextUtils.isEmpty(positiveText)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback may be null; the dialog still closes.
                        if (callback != null) {
                            callback.onResult("On_OK");
                        }
                        dismiss();
                    }
                };
                builder.setPositiveButton(positiveText, listener);
            }
            if (!TextUtils.isEmpty(negativeText)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onResult("On_Cancel");
                        }
                        dismiss();
                    }
                };
                builder.setNegativeButton(negativeText, listener);
            }
            dialog = builder.create();
            // setCancelable(true) lets back press and outside touch cancel the dialog; this
            // listener routes those through dismiss, and the callback is not told.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AlertDialogManager instance;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static AlertDialogManager getInstance() {
        if (instance == null) {
            instance = new AlertDialogManager();
        }
        return instance;
    }
}
