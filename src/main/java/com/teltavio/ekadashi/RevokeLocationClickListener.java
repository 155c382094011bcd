package com.teltavio.ekadashi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import unnamed.LocationPermissionRevoker;

/**
 * Confirm button of the revoke dialog. It revokes the location permission, then finishes the
 * settings activity with RESULT_FIRST_USER and no exit animation. A thrown exception is only logged
 * and the activity stays open.
 */
public final class RevokeLocationClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int id) {
        try {
            LocationPermissionRevoker.revoke(SettingsActivity.permissionsContext);
            Intent resultIntent = new Intent();
            SettingsActivity.instance.setResult(Activity.RESULT_FIRST_USER, resultIntent);
            SettingsActivity.instance.finish();
            SettingsActivity.instance.overridePendingTransition(0, 0);
        } catch (Exception e) {
            Log.e("SettingsActivity", "Exception: "+e);
        }
   }
}
