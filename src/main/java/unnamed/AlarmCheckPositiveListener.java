/*
 * Handles the dialog's positive button: the daily alarm is set from the values stored in pref, and
 * then the now-info is updated.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.teltavio.ekadashi.AlarmReceiver;
import com.teltavio.ekadashi.MainActivity;

/**
 * Start-up alarm check, positive button: reminders are enabled but no alarm is scheduled, so the
 * daily alarm is set again from the stored fire time.
 */
public final class AlarmCheckPositiveListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final SharedPreferences pref;

    public AlarmCheckPositiveListener(MainActivity activity, SharedPreferences pref) {
        this.activity = activity;
        this.pref = pref;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The alarm is set with the application context, so it does not depend on the dialog's
        // activity still being alive.
        AlarmReceiver.setDailyAlarmFromSharedPreferences(activity.getApplicationContext(), pref);
        MainActivity.updateNowInfo();
    }
}
