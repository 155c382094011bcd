/*
 * Sums the terms for one power of time; PlanetSeries multiplies each result by that power of tau.
 */
package unnamed;

/**
 * The terms multiplied by one power of time; terms is null when the power has none.
 */
public final class TermSeries {
    public final int count;
    public final SeriesTerm[] terms;

    public TermSeries(int count, SeriesTerm[] terms) {
        this.count = count;
        this.terms = terms;
    }

    /** Sum of A cos(B + C tau) over the terms, tau in Julian millennia from J2000. */
    public double sum(double tau) {
        double s = 0;
        // The loop runs to count rather than terms.length, so a count of 0 never touches a null
        // terms array and gives 0. Count must not exceed the array's length.
        for (int i = 0; i < count; i++) {
            SeriesTerm t = terms[i];
            s += t.amplitude * Math.cos(t.phase + t.frequency * tau);
        }
        return s;
    }
}
