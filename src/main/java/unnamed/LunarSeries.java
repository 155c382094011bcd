/*
 * Table of the Moon's periodic longitude terms and the routine that sums them; LunarModel passes
 * in the four mean arguments and the eccentricity factor, then adds the result to the mean
 * longitude.
 */
package unnamed;

/**
 * The periodic terms of the Moon's geocentric longitude (the main terms of ELP-2000/82 as given by
 * Meeus, "Astronomical Algorithms", table 47.A). Each row holds the multiples of D (mean
 * elongation), M (Sun's mean anomaly), M' (Moon's mean anomaly), F (argument of latitude) and the
 * coefficient of the sine in 1e-6 degree.
 */
public final class LunarSeries {

    /**
     * Every row's multiple of M lies between -2 and 2, the only range sumLongitude scales for; a
     * row with a larger multiple would go unscaled.
     */
    public final int[][] longitudeTerms = {
            {0, 0, 1, 0, 6288774}, {2, 0, -1, 0, 1274027}, {2, 0, 0, 0, 658314},
            {0, 0, 2, 0, 213618}, {0, 1, 0, 0, -185116}, {0, 0, 0, 2, -114332},
            {2, 0, -2, 0, 58793}, {2, -1, -1, 0, 57066}, {2, 0, 1, 0, 53322},
            {2, -1, 0, 0, 45758}, {0, 1, -1, 0, -40923}, {1, 0, 0, 0, -34720},
            {0, 1, 1, 0, -30383}, {2, 0, 0, -2, 15327}, {0, 0, 1, 2, -12528},
            {0, 0, 1, -2, 10980}, {4, 0, -1, 0, 10675}, {0, 0, 3, 0, 10034},
            {4, 0, -2, 0, 8548}, {2, 1, -1, 0, -7888}, {2, 1, 0, 0, -6766},
            {1, 0, -1, 0, -5163}, {1, 1, 0, 0, 4987}, {2, -1, 1, 0, 4036},
            {2, 0, 2, 0, 3994}, {4, 0, 0, 0, 3861}, {2, 0, -3, 0, 3665},
            {0, 1, -2, 0, -2689}, {2, 0, -1, 2, -2602}, {2, -1, -2, 0, 2390},
            {1, 0, 1, 0, -2348}, {2, -2, 0, 0, 2236}, {0, 1, 2, 0, -2120},
            {0, 2, 0, 0, -2069}, {2, -2, -1, 0, 2048}, {2, 0, 1, -2, -1773},
            {2, 0, 0, 2, -1595}, {4, -1, -1, 0, 1215}, {0, 0, 2, 2, -1110},
            {3, 0, -1, 0, -892}, {2, 1, 1, 0, -810}, {4, -1, -2, 0, 759},
            {0, 2, -1, 0, -713}, {2, 2, -1, 0, -700}, {2, 1, -2, 0, 691},
            {2, -1, 0, -2, 596}, {4, 0, 1, 0, 549}, {0, 0, 4, 0, 537},
            {4, -1, 0, 0, 520}, {1, 0, -2, 0, -487}, {2, 1, 0, -2, -399},
            {0, 0, 2, -2, -381}, {1, 1, 1, 0, 351}, {3, 0, -2, 0, -340},
            {4, 0, -3, 0, 330}, {2, -1, 2, 0, 327}, {0, 2, 1, 0, -323},
            {1, 1, -1, 0, 299}, {2, 0, 3, 0, 294}};

    /**
     * Sum of the terms in degrees for the fundamental arguments in radians; e is the eccentricity
     * factor that scales the terms containing M (once per unit multiple of M).
     */
    public double sumLongitude(double d, double m, double mPrime, double f, double e) {
        // Accumulated in millionths of a degree and converted once at the end.
        double sum = 0;
        for (int[] row : longitudeTerms) {
            // The argument is a whole-number combination of the four radians inputs; example: the
            // first row gives 6288774 × sin(M'), which is 6.288774° at its peak.
            double term = row[4] * Math.sin(row[0] * d + row[1] * m + row[2] * mPrime + row[3] * f);
            // Rows with M multiple ±1 are scaled by e and rows with ±2 by e²; rows without M stay
            // unscaled, so the order of the rows does not matter.
            int powerOfE = Math.abs(row[1]);
            if (powerOfE == 1) term *= e;
            else if (powerOfE == 2) term *= e * e;
            sum += term;
        }
        // Example: at T = 0, e is 1 and no row is scaled; the result is in degrees, ready for
        // LunarModel to add to L'.
        return sum * 1e-6;
    }
}
