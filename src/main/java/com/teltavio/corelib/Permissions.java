/*
 * Lazily created singleton caching whether fine location and notification-policy access are
 * granted, read once from the first Context passed to get. needLocation shows an explanation
 * dialog whose accept button starts the runtime request through LocationPermissionClickListener.
 * needNotificationPolicy re-reads the policy grant and opens the system settings screen for it.
 * The location flag changes only when the activity forwards system results to
 * onRequestPermissionResult.
 */
package com.teltavio.corelib;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_NOTIFICATION_POLICY;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.teltavio.ekadashi.R;


public class Permissions {
    public boolean pLocation;
    public boolean pNotPolicy;

    private static Permissions mInstance;

    private Permissions(Context context) {
        checkPermissions(context);
    }

    private void checkPermissions(Context context) {
        pLocation   = ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PERMISSION_GRANTED;
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        pNotPolicy  = notificationManager.isNotificationPolicyAccessGranted();
    }

    public static Permissions get(final Context context) {
        // Later calls return the cached instance and ignore their context argument.
        if (mInstance == null) mInstance = new Permissions(context);
        return mInstance;
    }

    public void needLocation(final Activity host) {
        // A destroyed activity cannot host a dialog or start another activity, so the call returns
        // without doing anything.
        if (host.isDestroyed()) return;
        if(!pLocation) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(host);
            builder.setTitle(R.string.permissionLocationTitle);
            builder.setMessage(R.string.permissionLocationText);
            final LocationPermissionClickListener listener = new LocationPermissionClickListener(host);
            builder.setPositiveButton(R.string.dict_accept_, listener);
            builder.show();
        }
    }

    public void needNotificationPolicy(final Activity host) {
        if (host.isDestroyed()) return;
        final NotificationManager notificationManager = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        pNotPolicy  = notificationManager.isNotificationPolicyAccessGranted();
        if (!pNotPolicy) {
            Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            // resolveActivity returns null when no screen handles the settings action, and in that
            // case a runtime request is made instead.
            if (intent.resolveActivity(host.getPackageManager()) != null) {
                host.startActivity(intent);
            } else {
                //noinspection AndroidLintNewApi
                ActivityCompat.requestPermissions(host, new String[]{ACCESS_NOTIFICATION_POLICY}, 0);
            }
        }
    }

    public void onRequestPermissionResult(String[] permissions, int[] grantResults) {
        // The two arrays are read in step by index; permissions other than the two handled here
        // leave the flags unchanged.
        for (int i = 0; i < permissions.length; i++) {
            switch (permissions[i])
            {
                case ACCESS_FINE_LOCATION:
                    pLocation = grantResults[i] == PERMISSION_GRANTED;
                    break;
                case ACCESS_NOTIFICATION_POLICY:
                    pNotPolicy = grantResults[i] == PERMISSION_GRANTED;
                    break;
            }
        }
    }
}
