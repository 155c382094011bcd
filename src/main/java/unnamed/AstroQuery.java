/*
 * Holds one immutable rise/set request and computes the Sun's place on demand. sunPlace converts
 * UT to dynamical time with deltaTSeconds and reads the geometric position from PlanetSeries. It
 * then applies the FK5, nutation and aberration corrections and converts the result to equatorial
 * coordinates and sidereal time. AstroResults calls sunPlace repeatedly on one query.
 */
package unnamed;

/**
 * One rise/set request: the kind of event (0: the Sun's upper limb at the horizon, with standard
 * refraction), the UT midnight Julian day the day is counted from, and the observer. It also
 * gives the Sun's apparent place for any moment of that day (Meeus, "Astronomical Algorithms",
 * chapters 12, 22 and 25, with the Earth's VSOP87 series of PlanetaryTermTables).
 */
public final class AstroQuery {

    public final int kind;
    public final double jd;
    public final GeoLocation location;

    public AstroQuery(int kind, double jd, GeoLocation location) {
        this.kind = kind;
        this.jd = jd;
        this.location = location;
    }

    /**
     * The Sun at the UT instant jdUt: {right ascension, declination, apparent Greenwich sidereal
     * time}, all in radians.
     */
    public double[] sunPlace(double jdUt) {
        // Julian centuries of UT from the J2000.0 epoch; the sidereal time below uses this UT
        // value, while the series use t.
        double tUt = (jdUt - 2451545.0) / 36525.0;
        // Near 2000, deltaT is about 63.9 s, which adds about 2.0e-8 centuries, or roughly 2.6
        // arcseconds of solar longitude.
        double t = tUt + deltaTSeconds(jdUt) / 86400.0 / 36525.0; // dynamical time

        // Geometric geocentric longitude and latitude, then to the FK5 frame.
        double theta = PlanetSeries.evaluate(t, 3, 1) + Math.PI;
        double beta = -PlanetSeries.evaluate(t, 3, 2);
        double r = PlanetSeries.evaluate(t, 3, 3);
        // lambdaPrime is the uncorrected longitude shifted by 1.397°T + 0.00031°T², converted to
        // radians; it only feeds the latitude correction.
        double lambdaPrime = theta - Math.toRadians(1.397 * t + 0.00031 * t * t);
        theta += arcsec(-0.09033);
        beta += arcsec(0.03916 * (Math.cos(lambdaPrime) - Math.sin(lambdaPrime)));

        // Nutation (the main terms) and the obliquity of the ecliptic.
        double omega = Math.toRadians(125.04452 - 1934.136261 * t);
        double lSun = Math.toRadians(280.4665 + 36000.7698 * t);
        double lMoon = Math.toRadians(218.3165 + 481267.8813 * t);
        double dPsi = arcsec(-17.20 * Math.sin(omega) - 1.32 * Math.sin(2 * lSun)
                - 0.23 * Math.sin(2 * lMoon) + 0.21 * Math.sin(2 * omega));
        double dEps = arcsec(9.20 * Math.cos(omega) + 0.57 * Math.cos(2 * lSun)
                + 0.10 * Math.cos(2 * lMoon) - 0.09 * Math.cos(2 * omega));
        // Mean obliquity plus dEps gives the true obliquity. At t 0 the mean part is about 0.40909
        // rad.
        double eps = Math.toRadians(23.0 + 26.0 / 60.0 + 21.448 / 3600.0)
                + arcsec(-46.8150 * t - 0.00059 * t * t + 0.001813 * t * t * t) + dEps;

        // Apparent longitude: nutation and aberration.
        double lambda = theta + dPsi + arcsec(-20.4898 / r);

        // atan2 keeps the quadrant, giving a right ascension in -π..π.
        double ra = Math.atan2(Math.sin(lambda) * Math.cos(eps) - Math.tan(beta) * Math.sin(eps), Math.cos(lambda));
        double dec = Math.asin(Math.sin(beta) * Math.cos(eps) + Math.cos(beta) * Math.sin(eps) * Math.sin(lambda));

        // GMST in degrees, not reduced to 0..360; AstroResults only uses it in differences that it
        // reduces with frac.
        double gmst = 280.46061837 + 360.98564736629 * (jdUt - 2451545.0)
                + 0.000387933 * tUt * tUt - tUt * tUt * tUt / 38710000.0;
        // Adding dPsi·cos(eps), the equation of the equinoxes, turns mean into apparent sidereal
        // time.
        double gast = Math.toRadians(gmst) + dPsi * Math.cos(eps);
        return new double[]{ra, dec, gast};
    }

    /** Difference TT - UT in seconds (Espenak and Meeus polynomials, 1900-2150). */
    static double deltaTSeconds(double jdUt) {
        // Decimal year counted from JD 2451544.5. For example, jdUt 2451544.5 gives y 2000, the
        // 2000 to 2005 branch, u 0, and 63.86 s.
        double y = 2000.0 + (jdUt - 2451544.5) / 365.2425;
        // The branches are tried in order. Years before 1920 all use the first polynomial, and
        // years from 2050 on use the last formula.
        if (y < 1920) {
            double u = y - 1900;
            return -2.79 + 1.494119 * u - 0.0598939 * u * u + 0.0061966 * u * u * u - 0.000197 * u * u * u * u;
        } else if (y < 1941) {
            double u = y - 1920;
            return 21.20 + 0.84493 * u - 0.076100 * u * u + 0.0020936 * u * u * u;
        } else if (y < 1961) {
            double u = y - 1950;
            return 29.07 + 0.407 * u - u * u / 233 + u * u * u / 2547;
        } else if (y < 1986) {
            double u = y - 1975;
            return 45.45 + 1.067 * u - u * u / 260 - u * u * u / 718;
        } else if (y < 2005) {
            double u = y - 2000;
            return 63.86 + 0.3345 * u - 0.060374 * u * u + 0.0017275 * u * u * u + 0.000651814 * u * u * u * u;
        } else if (y < 2050) {
            double u = y - 2000;
            return 62.92 + 0.32217 * u + 0.005589 * u * u;
        }
        // For example, y 2100 gives u 2.8 and -20 + 250.88 - 28.14 = 202.74 s.
        double u = (y - 1820) / 100;
        return -20 + 32 * u * u - 0.5628 * (2150 - y);
    }

    private static double arcsec(double seconds) {
        return Math.toRadians(seconds / 3600.0);
    }
}
