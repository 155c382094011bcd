/*
 * Asks the system to drop this app's notification permission once its process is killed; the call
 * itself needs API 33 or later.
 */
package unnamed;

import android.Manifest;
import android.content.Context;

/**
 * Gives back the POST_NOTIFICATIONS permission (API 33 and later). The system revokes it once
 * the app's process has ended.
 */
public final class NotificationPermissionRevoker {

    public static void revoke(Context context) {
        context.revokeSelfPermissionOnKill(Manifest.permission.POST_NOTIFICATIONS);
    }
}
