// Stand-in for the feature list of Google Play services' location API (not served here): the
// features a "last location" call needs from the location service.
package unnamed;

public final class LocationFeatures {
    public static final String[] REQUIRED = { "name_ulr_private", "get_last_location_with_request" };

    private LocationFeatures() {
    }
}
