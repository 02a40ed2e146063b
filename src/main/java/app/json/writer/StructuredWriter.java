package app.json.writer;

import java.io.IOException;

/**
 * Writes properties of an object.
 */
public interface StructuredWriter {

    /**
     * Writes a property value.
     *
     * @param name             The property name
     * @param value            The property value
     * @return This instance
     */
    StructuredWriter writeValue(String name, Object value)
            throws WriterException, IOException;

    /**
     * Writes an 32-bit integer property.
     *
     * @param name   The name of the property
     * @param value  The property value
     * @return This instance
     */
    StructuredWriter writeInt(String name, int value)
            throws IOException;

    /**
     * Writes a 64-bit integer property.
     *
     * @param name   The name of the property
     * @param value  The property value
     * @return This instance
     */
    StructuredWriter writeLong(String name, long value)
            throws IOException;
}
