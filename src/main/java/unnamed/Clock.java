/*
 * A source of the current time in milliseconds.
 */
package unnamed;

/** A clock, in milliseconds. */
public interface Clock {
    long getTime();
}
