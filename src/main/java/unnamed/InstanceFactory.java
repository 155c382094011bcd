/*
 * Factory callback; callers expect a distinct object from each create call.
 */
package unnamed;

/**
 * Makes a new object on each call.
 */
public interface InstanceFactory {
    Object create();
}
