/*
 * Finds sunrise and sunset: compute estimates the transit from the Sun's place at noon and opens
 * half the day arc on each side of it. refine then corrects each estimate with Newton steps,
 * calling sunPlace at the trial moment each time. The result is filled only when both events
 * exist.
 */
package unnamed;

/**
 * Rising and setting of the Sun for one UT day (Meeus, "Astronomical Algorithms", chapter 15),
 * each time refined from the Sun's place at the moment itself until the step is below 0.01 s.
 */
public final class AstroResults {

    /** Altitude of the Sun's centre at rise and set: upper limb on the horizon, 34' refraction. */
    private static final double STANDARD_ALTITUDE = Math.toRadians(-0.8333);

    /**
     * Sunrise and sunset of the UT day that starts at jd, as fractions of that day in 0..1, or -1
     * for both when the Sun stays above or below the horizon. kind 0 is the only kind: the Sun at
     * its standard altitude.
     */
    public static TithiTimeResult compute(int kind, double jd, GeoLocation location, AstroQuery query) {
        // Any kind other than 0 throws before anything is computed.
        if (kind != 0) throw new IllegalArgumentException("AstroResults: unknown kind " + kind);
        TithiTimeResult result = new TithiTimeResult();
        // Both values go straight into sin and cos, so they are in radians. The longitude is
        // east-positive because it is added to sidereal time.
        double phi = location.latitude;
        double lon = location.longitude;

        // Transit estimate from the Sun's place at noon, then the hour angle of the horizon.
        double[] noon = query.sunPlace(jd + 0.5);
        // A value outside -1..1 means the Sun's centre never reaches the standard altitude that
        // day, and the new result is returned without times.
        double h0 = cosHourAngle(phi, noon[1]);
        if (h0 < -1 || h0 > 1) return result;
        // The angle is reduced to -π..π, so the transit lies within half a day of noon; dividing
        // by 2π·1.0027379 converts sidereal angle to solar days. With lon 0 and noon[0] equal to
        // noon[2], transit is 0.5.
        double transit = 0.5 + (frac(noon[0] - lon - noon[2] + Math.PI, 2 * Math.PI) - Math.PI)
                / (2 * Math.PI * 1.00273790935);
        // At latitude 0 and declination 0, cos H0 ≈ -0.0145, so H0 ≈ 90.83° and halfArc ≈ 0.2523,
        // which gives rise ≈ 0.2477 and set ≈ 0.7523.
        double halfArc = Math.acos(h0) / (2 * Math.PI);

        double rise = refine(query, jd, frac(transit - halfArc, 1.0), phi, lon);
        double set = refine(query, jd, frac(transit + halfArc, 1.0), phi, lon);
        // If either refinement finds no crossing, both times are dropped.
        if (rise < 0 || set < 0) return result;
        result.sunrise = rise;
        result.sunset = set;
        return result;
    }

    /** Newton steps on the altitude; returns the day fraction in 0..1 or -1 when no crossing. */
    private static double refine(AstroQuery query, double jd, double m, double phi, double lon) {
        // The loop runs at most eight steps.
        for (int i = 0; i < 8; i++) {
            double[] place = query.sunPlace(jd + m);
            double hourAngle = place[2] + lon - place[0];
            double c = cosHourAngle(phi, place[1]);
            if (c < -1 || c > 1) return -1;
            // Put the hour angle on the side of the meridian of this event.
            hourAngle = frac(hourAngle + Math.PI, 2 * Math.PI) - Math.PI;
            double altitude = Math.asin(Math.sin(phi) * Math.sin(place[1])
                    + Math.cos(phi) * Math.cos(place[1]) * Math.cos(hourAngle));
            // The altitude changes at about 2π·cosδ·cosφ·sinH radians per day, so the altitude
            // error divided by this rate is the time correction in days.
            double step = (altitude - STANDARD_ALTITUDE)
                    / (2 * Math.PI * Math.cos(place[1]) * Math.cos(phi) * Math.sin(hourAngle));
            m += step;
            // 1e-7 day is about 0.0086 s.
            if (Math.abs(step) < 1e-7) break;
        }
        return frac(m, 1.0);
    }

    private static double cosHourAngle(double phi, double dec) {
        return (Math.sin(STANDARD_ALTITUDE) - Math.sin(phi) * Math.sin(dec)) / (Math.cos(phi) * Math.cos(dec));
    }

    /**
     * Unlike %, the result is never negative: frac(-0.1, 1.0) gives 0.9.
     */
    private static double frac(double x, double period) {
        double r = x % period;
        return r < 0 ? r + period : r;
    }
}
