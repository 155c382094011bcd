/*
 * Two shared typefaces, created once when the class loads and reused by every caller.
 */
package unnamed;

import android.graphics.Typeface;

/**
 * The two typefaces of the saved-locations list and its spinners: the header one marks the
 * current location and the dropdown rows, the body one everything else. Both are the system's
 * sans-serif (Roboto) family.
 */
public final class AppFonts {
    public static final Typeface headerTypeface = Typeface.create("sans-serif", Typeface.BOLD);
    public static final Typeface bodyTypeface = Typeface.create("sans-serif", Typeface.NORMAL);

    /**
     * The private constructor means the class is only a holder of the two constants and is never
     * instantiated.
     */
    private AppFonts() {
    }
}
