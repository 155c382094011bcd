/*
 * Answers one question: whether this package is exempt from battery optimization.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;

/**
 * Battery optimization (Doze) state of this app.
 */
public final class BatteryOptimization {

    private BatteryOptimization() {
    }

    /**
     * True when the app is exempt from battery optimization, so the reminder alarm is not held
     * back by Doze.
     */
    public static boolean isIgnoring(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The answer is asked for this app's own package name.
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}
