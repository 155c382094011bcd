/*
 * Plain string concatenation; concat delegates to merge, so both always give the same result.
 */
package unnamed;

/**
 * Joins two pieces of text into one. The self-check screen uses it to append a year's errors to
 * the report collected so far; the background job uses it to add a mark to a location name.
 */
public final class ReportMerger {

    private ReportMerger() {
    }

    /**
     * Returns report followed by addition.
     */
    public static String merge(String report, String addition) {
        // A null report makes the StringBuilder constructor throw NullPointerException, while a
        // null addition is appended as "null".
        return new StringBuilder(report).append(addition).toString();
    }

    /**
     * Returns text followed by suffix.
     */
    public static String concat(String text, String suffix) {
        return merge(text, suffix);
    }
}
