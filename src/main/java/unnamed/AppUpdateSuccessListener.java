/*
 * Handles the in-app update check: a successful check hands over an AppUpdateInfo, and the
 * immediate flow is started through the activity's manager and launcher. The flow's result is
 * returned to the launcher that MainActivity registered.
 */
package unnamed;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.teltavio.ekadashi.MainActivity;

/**
 * Receives the in-app update state. When an update is available (or an update started earlier is
 * still in progress), it starts the immediate update flow through the activity's registered
 * IntentSender launcher. Otherwise nothing is shown.
 */
public final class AppUpdateSuccessListener implements OnSuccessListener<AppUpdateInfo> {

    public final MainActivity activity;

    public AppUpdateSuccessListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(AppUpdateInfo appUpdateInfo) {
        int availability = appUpdateInfo.updateAvailability();
        // Logs the availability code on every check, whether or not an update is started.
        Log.e("MainActivity", "appUpdate: updateAvailability=" + availability);
        // A new update starts only when the immediate type is allowed. An update that is already
        // in progress is resumed whatever types are allowed, so an interrupted immediate update is
        // completed.
        if ((availability == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
                || availability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            // The same IMMEDIATE type is passed that the condition checked.
            activity.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, activity.appUpdateLauncher,
                    AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build());
        }
    }
}
