/*
 * Adapts geocoder results to a name callback: GeocoderHelper calls onGeocode or onError, and
 * either path ends in exactly one onNameResolved call.
 */
package unnamed;

import android.location.Address;

import com.teltavio.corelib.MyLocationActivity;

import java.util.List;

/**
 * Turns the geocoder's answer for a position into a place name for a LocationCallback: the
 * locality of the first address, or an empty name when there is none or the lookup failed. It
 * has the two methods of Geocoder.GeocodeListener without implementing it, so it also loads
 * below Android 13.
 */
public final class GeocoderCallbackAdapter {

    public final MyLocationActivity.LocationCallback<String> callback;

    public GeocoderCallbackAdapter(MyLocationActivity.LocationCallback<String> callback) {
        this.callback = callback;
    }

    public final void onGeocode(List<Address> addresses) {
        String name = "";
        // Only the first address is checked; if it has no locality the name is empty even when
        // later addresses have one.
        if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
            name = addresses.get(0).getLocality();
        }
        callback.onNameResolved(name);
    }

    /**
     * The error text is dropped, so to the callback a failure looks the same as an empty result.
     */
    public final void onError(String errorMessage) {
        callback.onNameResolved("");
    }
}
