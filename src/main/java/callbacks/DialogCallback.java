package callbacks;

/**
 * Implemented by the screens that send a request: receives the event name and the data of the
 * reply (or of a dialog action).
 */
public interface DialogCallback {
    void onResult(String event, Object... data);
}
