/*
 * Success callback of the fused last-location request for MyLocationActivity: it sets the
 * activity's fallbackLocation and fusedLocationEnabled flags, then either resumes autodetection at
 * once or hands a reverse-geocoding runnable to the activity's shared executor.
 */
package unnamed;

import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.teltavio.corelib.Current;
import com.teltavio.corelib.FusedLocationNameCallback;
import com.teltavio.corelib.GeocoderRunnable;
import com.teltavio.corelib.MyLocationActivity;

/**
 * Receives the last known position from the fused location provider. A fix is stored in
 * Current.latitudeFused / longitudeFused and its place name is looked up off the main thread
 * (GeocoderRunnable), which then continues the autodetection. Without a fix, or without a
 * geocoder, autodetection continues at once: with no fix it shows the unavailable notice.
 */
public final class LocationResultListener implements OnSuccessListener<Location> {

    public final MyLocationActivity activity;

    public LocationResultListener(MyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Location location) {
        // A null location is a success with no cached fix: both flags go false so autodetection
        // does not use fused data.
        if (location == null) {
            Log.e("MyLocationActivity", "fused location: no last known position");
            activity.fallbackLocation = false;
            activity.fusedLocationEnabled = false;
            activity.continueAutodetection();
            return;
        }
        Log.e("MyLocationActivity", "fused location: " + location.getLatitude() + ", " + location.getLongitude());
        // Stored before the name lookup, so the coordinates are there even when geocoding later
        // fails.
        Current.latitudeFused = location.getLatitude();
        Current.longitudeFused = location.getLongitude();
        // The coordinates alone are enough to add the location (mode 4).
        activity.fallbackLocation = true;
        if (!Geocoder.isPresent()) {
            // Without a geocoder the fix is kept and no name is sought; fallbackLocation stays
            // true, so the coordinates can still be used.
            activity.fusedLocationEnabled = false;
            activity.continueAutodetection();
            return;
        }
        // The geocoder uses Current.locale, so the name comes in the UI language; the lookup and
        // the continuation run on the executor's thread.
        MyLocationActivity.executor.execute(new GeocoderRunnable(activity,
                new Geocoder(activity, Current.locale), new FusedLocationNameCallback(activity)));
    }
}
