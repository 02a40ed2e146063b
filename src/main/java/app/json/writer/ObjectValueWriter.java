package app.json.writer;

/**
 * Writes structured object values.
 *
 * @param <T> The type of object value that can be written
 */
public interface ObjectValueWriter<T> extends
        ValueWriter<T, StructuredWriter> { }
