/*
 * Holds a Gregorian date to Julian day number conversion, and the sRGB, XYZ and CAM16 matrices
 * with the sRGB linearization they are used with.
 */
package unnamed;

/**
 * Shared numeric tables and conversions.
 */
public final class ColorMatrices {

    /**
     * Chronological Julian day number of a Gregorian date (the day that begins at that date's
     * noon, UT); the number modulo 7 is 0 on a Monday and 6 on a Sunday.
     */
    public static long toJulianDay(int day, int month, int year) {
        // a is 1 for January and February and 0 for other months, so the counted year starts in
        // March and the leap day falls at its end.
        long a = (14 - month) / 12;
        long y = year + 4800L - a;
        long m = month + 12 * a - 3;
        // For 1 January 2000: 1 + 306 + 2481635 + 1699 - 67 + 16 - 32045 = 2451545, and 2451545
        // mod 7 = 5, a Saturday.
        return day + (153 * m + 2) / 5 + 365 * y + Math.floorDiv(y, 4) - Math.floorDiv(y, 100)
                + Math.floorDiv(y, 400) - 32045;
    }

    /** Linear sRGB (0..100 each) to CIE XYZ, D65 white. */
    public static final float[][] rgbToXyz = {
            {0.41233895f, 0.35762064f, 0.18051042f},
            {0.2126f, 0.7152f, 0.0722f},
            {0.01932141f, 0.11916382f, 0.95034478f}};

    /** CIE XYZ to the CAM16 cone responses. */
    public static final float[][] xyzToCone = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}};

    /** The inverse of xyzToCone. */
    public static final float[][] coneToXyz = {
            {1.86206786f, -1.01125463f, 0.14918677f},
            {0.38752654f, 0.62144744f, -0.00897398f},
            {-0.01584150f, -0.03412294f, 1.04996444f}};

    /** An 8-bit sRGB channel (0..255) as a linear value from 0 to 100. */
    public static float linearize(int channel) {
        // The channel is divided by 255, so 255 gives 1.0 and, through the power branch, 100.
        float normalized = channel / 255.0f;
        // Small values lie on the linear part of the curve: channel 10 gives 0.0392, which is
        // below 0.04045, so the result is about 0.3035.
        if (normalized <= 0.04045f) {
            return normalized / 12.92f * 100.0f;
        }
        return (float) Math.pow((normalized + 0.055f) / 1.055f, 2.4f) * 100.0f;
    }
}
