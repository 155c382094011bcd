// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (Google Play services,
// not served here). It acts as the device's location service: a "get last location" call
// (method key 2414) answers with Android's LocationManager's newest last known fix over all
// enabled providers, or null when there is none. Other calls are not offered.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FusedLocationClient extends ApiClient {

    public static final ApiDescriptor API = new ApiDescriptor("LocationServices.API");

    /** Method key of the "get last location" call. */
    public static final int METHOD_GET_LAST_LOCATION = 2414;

    public FusedLocationClient(Context context, Activity activity, ApiDescriptor api,
                               ApiDescriptor.Options options, Settings settings) {
        super(context, activity, api, options, settings);
    }

    /**
     * Runs a call; kind 0 is a read. The task is already complete when returned, and its
     * listeners get the result on the main thread.
     */
    public Task<Location> execute(int kind, ApiCall call) {
        // The call's features and autoResolve are never checked, whereas Play services fails a
        // call whose required features the service lacks; only the method key matters here.
        if (call.methodKey != METHOD_GET_LAST_LOCATION) {
            return Tasks.forException(new UnsupportedOperationException("method " + call.methodKey));
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return Tasks.forResult(null);
        }
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                    newest = fix;
                }
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(newest);
    }
}
