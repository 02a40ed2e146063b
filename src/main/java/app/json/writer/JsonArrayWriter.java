package app.json.writer;

/**
 * The context array values are written to.
 */
public interface JsonArrayWriter { }
