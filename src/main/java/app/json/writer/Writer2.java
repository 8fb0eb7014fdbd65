/*
 * Declares writing of boolean and string values; each call returns the writer, so calls can be
 * chained.
 */
package app.json.writer;

import java.io.IOException;

public interface Writer2 {
    Writer2 writeBoolean(boolean value) throws IOException;
    Writer2 writeString(String value) throws IOException;
}
