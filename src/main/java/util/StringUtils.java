package util;

/**
 * Null-safe string checks used by the app.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * True when the text is neither null nor empty.
     */
    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }
}
