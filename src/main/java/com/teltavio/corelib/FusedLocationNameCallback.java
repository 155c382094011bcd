/*
 * Receives the resolved name of the fused location, stores it in Current, enables fused location
 * only for a non-empty name, then posts continueAutodetection to MyLocationActivity.mainHandler so
 * autodetection resumes on that handler's thread.
 */
package com.teltavio.corelib;

import android.util.Log;

public final class FusedLocationNameCallback implements MyLocationActivity.LocationCallback<String> {

    public final MyLocationActivity activity;

    public FusedLocationNameCallback(final MyLocationActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onNameResolved(final String nameFusedLocation)
    {
        Current.nameFusedLocation = nameFusedLocation;
        // The name must not be null, since isEmpty is called on it; an empty name disables fused
        // location.
        if (nameFusedLocation.isEmpty())
        {
            activity.fusedLocationEnabled = false;
        }
        else
        {
            activity.fusedLocationEnabled = true;
            Current.timeZoneFusedLocation = 13.0;
        }

        MyLocationActivity.mainHandler.post (new Runnable()
        {
            @Override
            public final void run()
            {
                Log.e ("MyLocationActivity", "geocoder_getFusedLocationName myGeocoderCallback CONTINUE");
                activity.continueAutodetection();
            }
        });
    }
}
