/*
 * Handles a click by closing the helper's current dialog and passing "Camera" to the chooser,
 * which must also implement ExpenseLookupListener or the cast fails.
 */
package app.events;

import android.view.View;

import lookup.ExpenseLookupListener;

public class CameraClickListener implements View.OnClickListener {

    public final ExpenseDialogs dialogHelper;
    public final ExpenseDialogs.ImageSourceChooser sourceChooser;

    public CameraClickListener(ExpenseDialogs dialogHelper, ExpenseDialogs.ImageSourceChooser sourceChooser) {
        this.dialogHelper = dialogHelper;
        this.sourceChooser = sourceChooser;
    }

    @Override
    public void onClick(View view) {
        // With no chooser the click is ignored and the dialog stays open.
        if(sourceChooser != null) {
            dialogHelper.hideDialog();
            ((ExpenseLookupListener)sourceChooser).select("Camera");
        }
    }
}
