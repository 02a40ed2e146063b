package app.json.writer;

/**
 * Writes values to a {@link JsonArrayWriter}.
 *
 * @param <T> The type of value that can be written
 */
public interface ArrayValueWriter<T> extends
        ValueWriter<T, JsonArrayWriter> { }
