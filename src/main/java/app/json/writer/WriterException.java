package app.json.writer;

/**
 * Indicates that an error occurred while writing a value.
 */
public final class WriterException extends Exception {

    public WriterException(String message) {
        super(message);
    }

    /**
     * Keeps the cause so the underlying exception stays in the stack trace.
     */
    public WriterException(String message, Exception ex) {
        super(message, ex);
    }
}
