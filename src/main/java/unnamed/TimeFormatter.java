/*
 * Formats day fractions and signed day values as clock text with Locale.ROOT, so the digits stay
 * ASCII in any locale.
 */
package unnamed;

import java.util.Locale;

/**
 * Formats day fractions (a time of day as part of 24 hours) for display.
 */
public final class TimeFormatter {

    /**
     * "HH:mm", rounded to the nearest minute: 0.25 gives "06:00" and 0.5 + 1/1440 gives "12:01".
     * A negative fraction is taken from the end of the day; 1.0 gives "24:00", the end of the day.
     */
    public static String format(double dayFraction) {
        // The shift happens only once: -0.25 becomes 0.75 and prints "18:00".
        if (dayFraction < 0) dayFraction += 1.0;
        // A day has 1440 minutes: 0.1 gives 144, which is 2 hours and 24 minutes and prints as
        // "02:24".
        long minutes = Math.round(dayFraction * 1440.0);
        return String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /** Same as format: "HH:mm" with two-digit hours. */
    public static String formatTime(double dayFraction) {
        return format(dayFraction);
    }

    /**
     * Signed hours, minutes and seconds of a day value, for log output: 0.25 gives "06:00:00" and
     * -1/3 gives "-08:00:00".
     */
    public static String formatJd(double days) {
        // The sign is printed on its own and hours are not wrapped: 1.5 days gives 129600 seconds
        // and prints "36:00:00".
        long seconds = Math.round(Math.abs(days) * 86400.0);
        return String.format(Locale.ROOT, "%s%02d:%02d:%02d", days < 0 ? "-" : "", seconds / 3600,
                seconds / 60 % 60, seconds % 60);
    }
}
