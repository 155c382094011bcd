/*
 * Two static helpers: create starts a builder from three strings, and appendAll adds two more
 * strings and returns the whole text.
 */
package unnamed;

/**
 * Helpers that build text with a StringBuilder.
 */
public final class StringBuilderUtil {

    private StringBuilderUtil() {
    }

    /**
     * Returns a new builder holding prefix, text and suffix, so the caller can append more.
     */
    public static StringBuilder create(String prefix, String text, String suffix) {
        // A null prefix makes the StringBuilder constructor throw NullPointerException; a null
        // text or suffix is appended as "null".
        return new StringBuilder(prefix).append(text).append(suffix);
    }

    /**
     * Appends both parts to builder and returns the builder's whole text.
     */
    public static String appendAll(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
