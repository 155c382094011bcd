/*
 * Static store of display resources: fixed date patterns, one date-time pattern, a theme colour
 * table, font slots that stay null until the activity fills them, and fixed coordinates.
 */
package unnamed;

import android.graphics.Typeface;

import java.time.format.DateTimeFormatter;

/**
 * Display resources shared by the screens: the date formats offered by the "dt_format" setting,
 * the date-and-time format, the fonts and theme colours MainActivity loads at start, and the
 * coordinates of the prime location.
 */
public final class DateFormats {

    /** The "dt_format" choices; MainActivity re-localizes them in place. */
    public static final DateTimeFormatter[] dateFormatters = {
            DateTimeFormatter.ofPattern("dd.MM.yyyy"),
            DateTimeFormatter.ofPattern("dd/MM/yyyy"),
            DateTimeFormatter.ofPattern("MM/dd/yyyy"),
            DateTimeFormatter.ofPattern("yyyy-MM-dd"),
            DateTimeFormatter.ofPattern("d MMM yyyy"),
            DateTimeFormatter.ofPattern("d MMMM yyyy"),
            DateTimeFormatter.ofPattern("EEE, d MMM yyyy")};

    /** Date and time to the minute, e.g. "2025-03-09 02:00". */
    public static final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** Resolved colours of the twelve themes, filled by MainActivity. */
    public static final int[] themeColors = new int[12];

    /**
     * Null until MainActivity loads the fonts at start; readers such as FullScreenInfoDialog
     * assume that has already happened.
     */
    public static Typeface robotoRegular;
    /**
     * Same rule as robotoRegular: null until MainActivity sets it.
     */
    public static Typeface robotoLight;
    /**
     * Same rule as robotoRegular: null until MainActivity sets it.
     */
    public static Typeface robotoBold;

    /** The prime location (the fixed coordinates the calculations use with +5:30). */
    public static final double mayapurLatitude = 23.424267;
    /**
     * In decimal degrees, unlike GeoLocation, which holds radians, so convert before storing
     * either value there.
     */
    public static final double mayapurLongitude = 88.389694;
}
