package app.callbacks;

/**
 * Actions raised by the list, page and detail adapters towards their screen.
 */
public interface DocumentActions {
    void onAction(String action, Object... args);
}
