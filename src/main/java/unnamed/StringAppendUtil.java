/*
 * Static helper that appends any number of strings to one builder.
 */
package unnamed;

/**
 * Appends several pieces of text to a StringBuilder in one call.
 */
public final class StringAppendUtil {

    private StringAppendUtil() {
    }

    /**
     * Appends every part to builder, in order, and returns the same builder.
     */
    public static StringBuilder appendAll(StringBuilder builder, String... parts) {
        // With no parts the builder comes back unchanged; a null part is appended as "null".
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }
}
