package app.reader;

import java.io.Serializable;

/**
 * Serializable holder for reader information
 */

public class ReaderInfo implements Serializable {
    // title
    public String title = "";
    // sub title
    public String subtitle = "";
    // detail
    public String detail = "";
    // extra
    public String extra = "";
}
