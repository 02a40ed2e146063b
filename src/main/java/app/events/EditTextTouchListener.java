/*
 * On every touch, opens the numeric keyboard from ExpenseDialogs for the touched field, using the
 * stored input mode and KeyboardListener, then adjusts the activity's soft input state.
 */
package app.events;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.expense.ExpenseUtils;

import app.callbacks.KeyboardListener;

public class EditTextTouchListener implements View.OnTouchListener {

    public final ExpenseDialogs owner;
    public final int inputType;
    public final KeyboardListener callback;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The touched view must be an EditText, or the cast throws.
        ExpenseDialogs.showNumericKeyboard(owner, (EditText) view, inputType, callback);
        ExpenseUtils.setSoftInputState(owner.activity);
        // Consuming the event keeps the EditText's own touch handling from running, and this body
        // runs for each event of a gesture, not only the first.
        return true;
    }

    public EditTextTouchListener(ExpenseDialogs owner, int mode, KeyboardListener keyboardListener) {
        this.owner = owner;
        this.inputType = mode;
        this.callback = keyboardListener;
    }
}
