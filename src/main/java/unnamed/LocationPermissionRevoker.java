/*
 * Asks the system to drop both location permissions when the process ends.
 */
package unnamed;

import android.Manifest;
import android.content.Context;

import java.util.Arrays;

/**
 * Gives back both location permissions (API 33 and later). The system revokes them once the
 * app's process has ended.
 */
public final class LocationPermissionRevoker {

    public static void revoke(Context context) {
        // This call exists only from API 33, so callers must check the SDK level first.
        context.revokeSelfPermissionsOnKill(Arrays.asList(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
