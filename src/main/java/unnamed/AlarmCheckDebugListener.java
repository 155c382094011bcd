/*
 * Handles the debug button of the start-up check: it changes neither the preference nor the alarm,
 * so the mismatch stays in place to be examined.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

/**
 * Start-up alarm check, debug-build button: leaves the disagreement between the preference and
 * the alarm as it is, so the state can be inspected, and only logs it.
 */
public final class AlarmCheckDebugListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.e("MainActivity", "Alarm check: reminders enabled, no alarm scheduled; left unchanged (debug)");
    }
}
