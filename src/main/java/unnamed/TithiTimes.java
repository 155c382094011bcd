/*
 * Mutable result record filled one field at a time; the Extended fields and typeExtended mean
 * something only when extended is true.
 */
package unnamed;

/**
 * What LunarCalendar.computeTithi finds for one tithi of a Masa. Times are UT Julian days; each
 * TzCorrection is the zone correction (plus the DST hour where it applies) that turns the matching
 * time into local time. The extended values are those of the fixed prime location.
 */
public final class TithiTimes {
    /**
     * startTime plus startTzCorrection gives the local start time; the end and sunrise pairs work
     * the same way.
     */
    public double startTime;
    public double endTime;
    public double startTzCorrection;
    public double endTzCorrection;
    /** The sunrise the tithi is appointed to: the one inside it (the first of two), or for a
     * tithi that holds no sunrise, the sunrise before it. */
    public double sunrise;
    public double sunriseTzCorrection;
    public double sunriseExtended;
    /** 0: one sunrise inside, 1: no sunrise inside (the tithi is skipped), 2: two sunrises. */
    public short type;
    /**
     * Uses the same 0, 1 and 2 codes as type.
     */
    public short typeExtended;
    /** True when the prime-location values were computed as well. */
    public boolean extended;
}
