/*
 * Starts the system dialog that asks the user to exempt this app from battery optimization.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * Snackbar action that opens the system request to exempt this app from battery optimization.
 */
public final class BatteryOptimizationClickListener implements View.OnClickListener {

    public final Context context;

    public BatteryOptimizationClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The request names the app through a package: URI built from this app's package name.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
}
