/*
 * Static helper that joins two strings through a StringBuilder; a null text throws
 * NullPointerException.
 */
package unnamed;

/**
 * Small string helper.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Returns text followed by suffix.
     */
    public static String concat(String text, String suffix) {
        return new StringBuilder(text).append(suffix).toString();
    }
}
