/*
 * Dialog button listener that asks the system for fine location permission on behalf of the
 * activity given at construction.
 */
package com.teltavio.corelib;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

public final class LocationPermissionClickListener
        implements DialogInterface.OnClickListener {

    public final Activity activity;

    public LocationPermissionClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        String[] permissions = { ACCESS_FINE_LOCATION };
        // Request code 0; the result arrives asynchronously in the activity's permission callback,
        // not here.
        ActivityCompat.requestPermissions(activity, permissions, 0);
    }
}
