package app.callbacks;

/**
 * Receives the events of the numeric keyboard: "updatedValue", "done", "changingField" and
 * "dismiss", with the text, the bound field and its decimal digits.
 */
public interface KeyboardListener {
    void onKeyboardEvent(String event, Object... values);
}
