/*
 * Computes the Moon's ecliptic longitude: setTime fixes the instant, and longitude() builds the
 * mean arguments as polynomials in T, gets the periodic sum from the LunarSeries and adds three
 * extra terms.
 */
package unnamed;

/**
 * The Moon's geocentric ecliptic longitude, referred to the mean equinox of date, from the mean
 * arguments and periodic terms of Meeus, "Astronomical Algorithms", chapter 47 (accuracy about 10
 * arc seconds). Set series and the time, then read longitude().
 */
public final class LunarModel {

    public LunarSeries series;
    /**
     * NaN marks that no time is set, so longitude() refuses to run before setTime.
     */
    private double centuries = Double.NaN;

    /** Time in Julian centuries from J2000 (JD 2451545.0). */
    public void setTime(double centuries) {
        this.centuries = centuries;
    }

    /** Longitude in radians within 0..2pi. */
    public double longitude() throws CalculationException {
        if (series == null) throw new CalculationException("LunarModel: no series");
        if (Double.isNaN(centuries)) throw new CalculationException("LunarModel: no time set");
        double t = centuries;
        // The powers are computed once and shared by all five polynomials.
        double t2 = t * t, t3 = t2 * t, t4 = t3 * t;
        double lPrime = 218.3164477 + 481267.88123421 * t - 0.0015786 * t2 + t3 / 538841.0 - t4 / 65194000.0;
        double d = 297.8501921 + 445267.1114034 * t - 0.0018819 * t2 + t3 / 545868.0 - t4 / 113065000.0;
        double m = 357.5291092 + 35999.0502909 * t - 0.0001536 * t2 + t3 / 24490000.0;
        double mPrime = 134.9633964 + 477198.8675055 * t + 0.0087414 * t2 + t3 / 69699.0 - t4 / 14712000.0;
        double f = 93.2720950 + 483202.0175233 * t - 0.0036539 * t2 - t3 / 3526000.0 + t4 / 863310000.0;
        double a1 = 119.75 + 131.849 * t;
        double a2 = 53.09 + 479264.290 * t;
        // Scales the series terms that contain M; at T = 0 it is exactly 1, so it matters only
        // away from J2000.
        double e = 1 - 0.002516 * t - 0.0000074 * t2;

        // The arguments are reduced only inside the sine, so large T needs no prior reduction; the
        // sum comes back in degrees, the same unit as lPrime.
        double sum = series.sumLongitude(Math.toRadians(d), Math.toRadians(m), Math.toRadians(mPrime),
                Math.toRadians(f), e);
        // Additive terms: Venus (A1), Jupiter (A2) and the flattening of the Earth (L' - F).
        sum += (3958 * Math.sin(Math.toRadians(a1)) + 1962 * Math.sin(Math.toRadians(lPrime - f))
                + 318 * Math.sin(Math.toRadians(a2))) * 1e-6;

        // Java's % keeps the sign of its left operand, so a negative angle stays negative here and
        // is lifted into range below.
        double lambda = Math.toRadians(lPrime + sum) % (2 * Math.PI);
        // Example: -0.5 rad becomes 2π - 0.5 ≈ 5.783 rad.
        if (lambda < 0) lambda += 2 * Math.PI;
        return lambda;
    }
}
