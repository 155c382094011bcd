/*
 * Evaluates the stored periodic series for one coordinate of one planet at a given time. evaluate
 * picks the body's series from BODIES and multiplies each power's TermSeries.sum by the matching
 * power of tau. It scales the total by 1e-8 and folds longitude into 0..2pi; latitude and radius
 * come back as summed.
 */
package unnamed;

/**
 * Heliocentric coordinates of the eight planets from the periodic series in PlanetaryTermTables
 * (VSOP87, ecliptic and equinox of date): X = sum over powers p of tau^p * sum A cos(B + C tau),
 * with tau in Julian millennia from J2000 and the amplitudes in units of 1e-8.
 */
public final class PlanetSeries {

    /** Series of each body (1 Mercury .. 8 Neptune) and coordinate (1 longitude, 2 latitude, 3 radius). */
    private static final TermSeries[][][] BODIES = {
            {PlanetaryTermTables.mercuryLongitude, PlanetaryTermTables.mercuryLatitude, PlanetaryTermTables.mercuryRadius},
            {PlanetaryTermTables.venusLongitude, PlanetaryTermTables.venusLatitude, PlanetaryTermTables.venusRadius},
            {PlanetaryTermTables.earthLongitude, PlanetaryTermTables.earthLatitude, PlanetaryTermTables.earthRadius},
            {PlanetaryTermTables.marsLongitude, PlanetaryTermTables.marsLatitude, PlanetaryTermTables.marsRadius},
            {PlanetaryTermTables.jupiterLongitude, PlanetaryTermTables.jupiterLatitude, PlanetaryTermTables.jupiterRadius},
            {PlanetaryTermTables.saturnLongitude, PlanetaryTermTables.saturnLatitude, PlanetaryTermTables.saturnRadius},
            {PlanetaryTermTables.uranusLongitude, PlanetaryTermTables.uranusLatitude, PlanetaryTermTables.uranusRadius},
            {PlanetaryTermTables.neptuneLongitude, PlanetaryTermTables.neptuneLatitude, PlanetaryTermTables.neptuneRadius}};

    /**
     * One coordinate of one body at a time given in Julian centuries from J2000 (JD 2451545.0).
     * Longitude comes back in radians within 0..2pi, latitude in radians, radius in AU. Example:
     * evaluate(t, 3, 1) + pi is the Sun's geometric longitude seen from the Earth.
     */
    public static double evaluate(double centuries, int body, int coordinate) {
        // Both indexes are one-based; a body outside 1..8 or a coordinate outside 1..3 throws
        // ArrayIndexOutOfBoundsException.
        TermSeries[] powers = BODIES[body - 1][coordinate - 1];
        // The series run in millennia: 0.5 centuries gives tau 0.05, so the powers used are 1,
        // 0.05, 0.0025 and so on.
        double tau = centuries / 10.0;
        double value = 0;
        double tauPower = 1;
        for (TermSeries series : powers) {
            value += series.sum(tau) * tauPower;
            tauPower *= tau;
        }
        value *= 1e-8;
        if (coordinate == 1) {
            // Java's % keeps the dividend's sign, so -0.5 stays -0.5 here and the next line lifts
            // it to about 5.783.
            value %= 2 * Math.PI;
            if (value < 0) value += 2 * Math.PI;
        }
        return value;
    }
}
