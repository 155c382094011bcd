/*
 * Helpers that append an int to the caller's message and then write it at error level.
 */
package unnamed;

import android.util.Log;

/**
 * Appends a value to a message and writes it to the error log under the given tag.
 */
public final class ErrorLogUtil {

    private ErrorLogUtil() {
    }

    /**
     * Changes the caller's builder: the value stays appended afterwards, so reusing the builder
     * repeats it.
     */
    public static void log(StringBuilder message, int value, String tag) {
        message.append(value);
        Log.e(tag, message.toString());
    }

    public static void appendAndLog(StringBuilder message, int value, String tag) {
        log(message, value, tag);
    }
}
