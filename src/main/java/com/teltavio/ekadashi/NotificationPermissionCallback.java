/*
 * Receives the answer to the POST_NOTIFICATIONS request that SettingsActivity launches from
 * onResume on API 33 and up. A grant checks the static notifications switch of the permissions
 * screen; a denial is only logged, so the switch keeps its state.
 */
package com.teltavio.ekadashi;

import android.util.Log;

import androidx.activity.result.ActivityResultCallback;

public final class NotificationPermissionCallback implements ActivityResultCallback<Boolean> {

    @Override
    public void onActivityResult(Boolean isGranted) {
        if (isGranted) {
            SettingsActivity.notificationsPermissionSwitch.setChecked(true);
            Log.e("SettingsActivity", "==============================  PERMISSIONS_REQUEST_NOTIFICATIONS_CODE GRANTED ! ==============================");
        } else {
            Log.e("SettingsActivity", "==============================  PERMISSIONS_REQUEST_NOTIFICATIONS_CODE NOT GRANTED ==============================");
        }
    }

}
