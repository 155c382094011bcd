/*
 * Plain mutable holder passed to position calculations; both fields start at zero.
 */
package unnamed;

/**
 * An observer's place on Earth, both angles in radians; longitude is positive east of Greenwich.
 */
public final class GeoLocation {
    public double latitude;
    public double longitude;
}
