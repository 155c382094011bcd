/*
 * Receives the answer to the ACCESS_COARSE_LOCATION request that SettingsActivity launches from
 * onResume. A grant checks the static location switch of the permissions screen; a denial is only
 * logged, so the switch keeps its state.
 */
package com.teltavio.ekadashi;

import android.util.Log;

import androidx.activity.result.ActivityResultCallback;

public final class LocationPermissionCallback implements ActivityResultCallback<Boolean> {

    @Override
    public void onActivityResult(Boolean isGranted) {
        if (isGranted) {
            SettingsActivity.locationPermissionSwitch.setChecked(true);
            Log.e("SettingsActivity", "==============================  PERMISSIONS_REQUEST_ location _CODE GRANTED ! ==============================");
        } else {
            Log.e("SettingsActivity", "==============================  PERMISSIONS_REQUEST_ location _CODE NOT GRANTED ==============================");
        }
    }

}
