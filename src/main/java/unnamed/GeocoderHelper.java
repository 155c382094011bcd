/*
 * Picks the asynchronous or the blocking geocoder call by SDK level and routes the result to the
 * adapter; at most one address is asked for, since only the first is used.
 */
package unnamed;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import java.io.IOException;
import java.util.List;

/**
 * Reverse geocoding of one position, answered through a GeocoderCallbackAdapter on every API
 * level: from Android 13 with the geocoder's own asynchronous call, before it with the blocking
 * call (so call it off the main thread).
 */
public final class GeocoderHelper {

    private GeocoderHelper() {
    }

    @SuppressWarnings("deprecation")
    public static void resolveLocationName(Geocoder geocoder, double latitude, double longitude,
                                           GeocoderCallbackAdapter listener) throws IOException {
        // From Android 13 this call returns at once and the listener runs later; failures arrive
        // through onError, not as an exception.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocation(latitude, longitude, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    listener.onGeocode(addresses);
                }

                @Override
                public void onError(String errorMessage) {
                    listener.onError(errorMessage);
                }
            });
        } else {
            // Blocks until the lookup ends; an IOException from it goes to the caller without
            // reaching the adapter, so the caller must report that failure itself, while a null or
            // empty list becomes an empty name.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            listener.onGeocode(addresses);
        }
    }
}
