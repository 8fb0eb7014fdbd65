/*
 * Declares writing of named long and object fields; each call returns a writer, so calls can be
 * chained.
 */
package app.json.writer;

import java.io.IOException;

public interface ObjectWriter {
    ObjectWriter writeLongField(String name, long value) throws IOException;
    ObjectWriter writeObjectField(String name, Object value) throws IOException;
}
