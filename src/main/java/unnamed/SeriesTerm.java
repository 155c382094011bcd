/*
 * Immutable value for one series term; TermSeries.sum reads its three fields to add amplitude
 * times cos(phase + frequency * tau).
 */
package unnamed;

/**
 * One periodic term A cos(B + C t) of a planetary series: amplitude A (in 1e-8 radian or AU),
 * phase B in radians and frequency C in radians per Julian millennium.
 */
public final class SeriesTerm {
    public final double amplitude;
    public final double phase;
    public final double frequency;

    public SeriesTerm(double amplitude, double phase, double frequency) {
        this.amplitude = amplitude;
        this.phase = phase;
        this.frequency = frequency;
    }
}
