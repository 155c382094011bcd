// Stand-in for the version constant of Google Play services' location API (not served here).
package unnamed;

public final class LocationApi {
    public static final int VERSION = 12451000;

    private LocationApi() {
    }
}
