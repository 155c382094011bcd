/*
 * Handles the dialog's negative button: reminders are switched off through MainActivity, and the
 * now-info is updated afterwards.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.teltavio.ekadashi.MainActivity;

/**
 * Start-up alarm check, negative button: the user does not want the alarm, so reminders are
 * turned off in memory and in the preferences, matching the missing alarm.
 */
public final class AlarmCheckNegativeListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final SharedPreferences pref;

    public AlarmCheckNegativeListener(MainActivity activity, SharedPreferences pref) {
        this.activity = activity;
        this.pref = pref;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The reminders are switched off first, so that updateNowInfo runs after the change has
        // been made.
        activity.disableReminderNotifications();
        MainActivity.updateNowInfo();
    }
}
