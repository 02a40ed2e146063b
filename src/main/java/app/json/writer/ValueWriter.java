package app.json.writer;

import java.io.IOException;

/**
 * Writes typed structured values.
 *
 * @param <TValue>  The type of value that can be written
 * @param <TContext>  The type of context that can be written to
 */
public interface ValueWriter<TValue, TContext> {

    /**
     * Writes the given value.
     *
     * @param value The value
     * @param context  The context to write to
     */
    void write(TValue value, TContext context)
            throws WriterException, IOException;
}
