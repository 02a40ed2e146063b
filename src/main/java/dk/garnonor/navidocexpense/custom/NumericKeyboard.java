/*
 * Implements an on-screen numeric keypad that edits one bound EditText directly at its cursor. The
 * constructor inflates the key layout and maps each digit key and the decimal key to the text it
 * inserts; bindField then attaches the target field, decimal separator, digit count and
 * KeyboardListener. onClick edits the field's Editable by inserting, deleting, clearing or moving
 * the cursor, and reports each text change to the listener as "updatedValue". The done, dismiss
 * and changingField events are sent by their own methods. Until bindField has been called, key
 * presses are ignored.
 */
package dk.garnonor.navidocexpense.custom;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import dk.garnonor.navidocexpense.R;

import app.events.DecimalSeparatorFilter;
import app.events.RepeatingClickTouchListener;

import app.callbacks.KeyboardListener;

import app.expense.ExpenseUtils;

public class NumericKeyboard extends LinearLayout implements View.OnClickListener {

    /**
     * Maps each key's view id to the string it inserts; delete, clear, the arrows and done are
     * handled by id before this map is read.
     */
    public final SparseArray<String> buttonValues;
    /**
     * Only passed on to the listener; the decimal limit in onClick does not read it.
     */
    public int decimalDigits = 0;
    public EditText inputField;
    public Button decimalButton;
    /**
     * Used until bindField supplies one; the decimal key's label and its map entry are kept equal
     * to it.
     */
    public String decimalSeparator = ",";
    public KeyboardListener inputListener;

    public NumericKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        buttonValues = new SparseArray<>();
        LayoutInflater.from(context).inflate(R.layout.numerickeyboard_layout, this, true);

        findViewById(R.id.button_1).setOnClickListener(this);
        findViewById(R.id.button_2).setOnClickListener(this);
        findViewById(R.id.button_3).setOnClickListener(this);
        findViewById(R.id.button_4).setOnClickListener(this);
        findViewById(R.id.button_5).setOnClickListener(this);
        findViewById(R.id.button_6).setOnClickListener(this);
        findViewById(R.id.button_7).setOnClickListener(this);
        findViewById(R.id.button_8).setOnClickListener(this);
        findViewById(R.id.button_9).setOnClickListener(this);
        findViewById(R.id.button_0).setOnClickListener(this);
        findViewById(R.id.button_delete).setOnClickListener(this);
        decimalButton = findViewById(R.id.button_decimal);
        decimalButton.setOnClickListener(this);
        findViewById(R.id.button_clear).setOnClickListener(this);
        findViewById(R.id.button_done).setOnClickListener(this);
        // The arrow keys give this keyboard to a touch listener as its click target, so their
        // cursor moves still arrive through onClick.
        findViewById(R.id.button_left).setOnTouchListener(
            new RepeatingClickTouchListener(400, 100, this));
        findViewById(R.id.button_right).setOnTouchListener(
            new RepeatingClickTouchListener(400, 100, this));

        decimalButton.setText(decimalSeparator);
        buttonValues.put(R.id.button_1, "1");
        buttonValues.put(R.id.button_2, "2");

        buttonValues.put(R.id.button_3, "3");
        buttonValues.put(R.id.button_4, "4");
        buttonValues.put(R.id.button_5, "5");
        buttonValues.put(R.id.button_6, "6");
        buttonValues.put(R.id.button_7, "7");
        buttonValues.put(R.id.button_8, "8");
        buttonValues.put(R.id.button_9, "9");
        buttonValues.put(R.id.button_0, "0");

        buttonValues.put(R.id.button_decimal, decimalSeparator);
    }

    public void notifyFieldChanging() {
        if (inputListener != null && inputField != null) {
            inputListener.onKeyboardEvent("changingField",
                inputField.getText().toString(), inputField, decimalDigits);
        }
    }

    public void notifyDone() {
        if (inputListener != null && inputField != null) {
            inputListener.onKeyboardEvent("done",
                inputField.getText().toString(), inputField, decimalDigits);
        }
    }

    /**
     * Hides the keyboard; a bound field is first reported as "dismiss", which the listeners treat
     * like done.
     */
    public void hide() {
        if (inputListener != null && inputField != null) {
            inputListener.onKeyboardEvent("dismiss",
                inputField.getText().toString(), inputField, decimalDigits);
        }
        setVisibility(View.GONE);
    }

    public void bindField(EditText field, String decSep, int decDigits, KeyboardListener listener) {
        decimalSeparator = decSep;
        inputField = field;
        decimalDigits = decDigits;
        inputListener = listener;

        if (decimalButton != null) {
            decimalButton.setText(decSep);
            buttonValues.put(R.id.button_decimal, decimalSeparator);
        }

        inputField.setActivated(true);
        inputField.requestFocus();

        // Places the cursor just before an existing separator so new digits go into the whole
        // part; this search uses DecimalSeparatorFilter's separator, not decSep, and a separator
        // at index 0 or none leaves the selection as it is.
        int sepPos = inputField.getText().toString().indexOf(DecimalSeparatorFilter.decimalSeparator());
        if (sepPos > 0) {
            inputField.setSelection(sepPos);
        }
    }

    public EditText getInputField() {
        return inputField;
    }

    @Override
    public void onClick(View view) {
        // Nothing is bound yet, so the key press is dropped.
        if (inputField == null) return;
        ExpenseUtils.setSoftInputState(null);
        Editable value = inputField.getText();
        int cursorStart = inputField.getSelectionStart();

        if (view.getId() == R.id.button_delete) {
            // Removes the one character left of the cursor; at position 0, or with no selection
            // (-1), nothing changes and no event is sent.
            if (value != null && cursorStart > 0) {
                value.delete(cursorStart - 1, cursorStart);
                inputListener.onKeyboardEvent("updatedValue",
                    inputField.getText().toString(), inputField, decimalDigits);
            }
        } else if (view.getId() == R.id.button_clear) {
            // An already empty field sends no event.
            if (value != null && value.length() > 0) {
                value.clear();
                inputListener.onKeyboardEvent("updatedValue", "", inputField,
                    decimalDigits);
            }
        } else if (view.getId() == R.id.button_right) {
            // Cursor moves only change the selection and send no event to the listener.
            if (cursorStart >= inputField.length()) {
                // end of text
                return;
            }
            inputField.setSelection(cursorStart + 1);
        } else if (view.getId() == R.id.button_left) {
            if (cursorStart <= 0) {
                // start of text
                return;
            }
            inputField.setSelection(cursorStart - 1);
        } else if (view.getId() == R.id.button_done) {
            notifyDone();
        } else {
            // A second separator is refused; pressing it on "12,5" does nothing.
            if (buttonValues.get(view.getId()).equalsIgnoreCase(decimalSeparator) &&
                    inputField.getText().toString().contains(decimalSeparator)) {
                // Decimal separator already used
                return;
            }
            int decPlaceRemainder = 0;
            int sepPos = inputField.getText().toString().indexOf(decimalSeparator);
            // The remainder counts the separator plus the characters after it, and a separator at
            // index 0 is not counted; "12,34" has length 5 and its separator at 2, so the
            // remainder is 3.
            if (sepPos > 0) {
                decPlaceRemainder = inputField.length() - sepPos;
            }
            // With a remainder of 3, as in "12,34", keys pressed with the cursor after the
            // separator are refused, so at most two decimals fit; typing before the separator
            // still works, and "12,3" (remainder 2) accepts one more.
            if (decPlaceRemainder > 2 && cursorStart > sepPos) {
                // Decimal places already used
                return;
            }
            // Inserted at the cursor, then the whole new text is reported as "updatedValue".
            value.insert(cursorStart, buttonValues.get(view.getId()));
            inputListener.onKeyboardEvent("updatedValue", inputField.getText().toString(), inputField, decimalDigits);
        }
    }

    public void setInputConnection(InputConnection inputConnection) {
    }
}
