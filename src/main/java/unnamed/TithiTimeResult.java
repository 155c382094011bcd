/*
 * Holds one day's sunrise and sunset fractions; both start at -1, the no-event value, until a
 * search fills them.
 */
package unnamed;

/**
 * Sunrise and sunset of one UT day, each as the fraction of the day (0..1) after the midnight the
 * search started from, or -1 when the sun does not rise or set that day (polar day or night).
 */
public final class TithiTimeResult {
    public double sunrise = -1;
    public double sunset = -1;
}
