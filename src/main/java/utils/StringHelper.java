package utils;

import java.text.DateFormat;
import java.util.Date;

/**
 * Small text helpers for scheduling logs.
 */
public final class StringHelper {
    private StringHelper() {
    }

    /**
     * True when the text has at least one character that is not white space.
     */
    public static boolean isNotBlank(String text) {
        return text != null && text.trim().length() > 0;
    }

    /**
     * The time in milliseconds as local date and time, for example "Dec 16, 2026, 1:15:00 AM".
     */
    public static String formatTime(long timeMillis) {
        return DateFormat.getDateTimeInstance().format(new Date(timeMillis));
    }
}
