/*
 * A checked exception that carries only a message.
 */
package unnamed;

/**
 * Thrown when an ephemeris value cannot be computed, for example before a model has its series
 * or its time.
 */
public class CalculationException extends Exception {
    public CalculationException(String message) {
        super(message);
    }
}
