/*
 * Resolves a place name for Current.latitudeFused and Current.longitudeFused through
 * GeocoderHelper, passing results to the stored callback through a GeocoderCallbackAdapter. If the
 * call throws, fused location is disabled and continueAutodetection is called directly on the
 * thread running this Runnable, so autodetection goes on even without a name.
 */
package com.teltavio.corelib;

import android.location.Geocoder;
import android.util.Log;

import unnamed.GeocoderCallbackAdapter;
import unnamed.GeocoderHelper;

public final class GeocoderRunnable implements Runnable
{
    public final MyLocationActivity activity;
    public final Geocoder geocoder;
    public final MyLocationActivity.LocationCallback<String> callback;

    public GeocoderRunnable(MyLocationActivity activity,
                     Geocoder geocoder,
                     FusedLocationNameCallback callback)
    {
        this.activity = activity;
        this.geocoder = geocoder;
        this.callback = callback;
    }

    @Override
    public final void run()
    {
        try
        {
            GeocoderHelper.resolveLocationName(geocoder, Current.latitudeFused, Current.longitudeFused, new GeocoderCallbackAdapter(callback));
        }
        catch (Exception e)
        {
            Log.e ("MyLocationActivity", "geocoder_getFusedLocationName Exception:");
            activity.fusedLocationEnabled = false;
            e.printStackTrace();
            activity.continueAutodetection();
        }
    }
}
