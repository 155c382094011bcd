/*
 * Keeps a daily reminder alarm armed from a stored "HH:MM" time and passes each alarm broadcast on
 * for processing. onReceive holds a partial wake lock while it either re-arms the alarm from
 * preferences and enqueues the intent to AlarmService, or cancels reminders when they are
 * disabled. A stored time that fails to parse is reset to 01:10.
 */
package com.teltavio.ekadashi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.util.Locale;

import unnamed.EkadashiUtils;

/**
 * An AlarmReceiver is triggered by an alarm.
 */


public class AlarmReceiver extends BroadcastReceiver {

    static final String TAG = "AlarmReceiver";
    static final String FULLTAG = "com.teltavio.ekadashi:" + TAG;
    /**
     * 30 minutes, so the wake lock times out at 1,800,000 ms if release is never reached.
     */
    private final static long ALARM_WAIT_WAKELOCK = 30L * 60L; // seconds
    private final static long ALARM_WAIT_WAKELOCK_MSEC = ALARM_WAIT_WAKELOCK * 1000L;


    /**
     * Returns the zero-padded time it scheduled, or null without scheduling; e.g. "7:5" schedules
     * 7:05 and returns "07:05", while "24:00" or "ab" return null, and a missing colon or null
     * input also ends in the catch.
     */
    public static String parseTime_and_setAlarm(Context context, String s)
    {
        int    hoursValue = -1;
        int  minutesValue = -1;
        try {
            String[] parts = s.split(":");
            String hours = parts[0];
            String minutes = parts[1];
            hoursValue = Integer.parseInt(hours);
            minutesValue = Integer.parseInt(minutes);
        } catch (Exception e) {
            Log.e(TAG, "Error in parsing: " + e.toString());
            return null;
        }
        // A parsed -1, as in "-1:30", yields null like any other out-of-range value.
        if( hoursValue != -1 && minutesValue != -1 )
        {
            if( (hoursValue >= 0 && hoursValue < 24) &&
                    (minutesValue >= 0 && minutesValue < 60))
            {
                String hm = String.format(Locale.US, "%02d:%02d", hoursValue, minutesValue);
                EkadashiUtils.scheduleReminder(context, hoursValue, minutesValue);
                return hm;
            }
        }
        else
        {
            return null;
        }
        return null;
    }

    public static void setDailyAlarm(Context context, int hour, int minutes)
    {
        EkadashiUtils.scheduleReminder(context, hour, minutes);
    }

    public static void setDailyAlarmDefault(Context context)
    {
        setDailyAlarm(context, 1 , 10);
    }


    public static void setDailyAlarmFromSharedPreferences(Context context, SharedPreferences prefs)
    {
        String fireTime = prefs.getString(
                "reminder_notifications_alarm_fire_time",
                "01:10");

        // Any stored value that fails to parse is overwritten with 01:10 and that default is
        // scheduled.
        if(parseTime_and_setAlarm(context.getApplicationContext(), fireTime) == null ) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString(
                    "reminder_notifications_alarm_fire_time",
                    "01:10");
            prefsEditor.commit();
            setDailyAlarmDefault(context);
        }
    }
    //----------------------------------------------------------------------------------------------
    @Override
    public void onReceive(Context context, Intent intent)
    {
        PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = null;
        // Without a PowerManager the work runs with no wake lock.
        if(pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, FULLTAG);
        }

        if(wakeLock != null) {
            wakeLock.acquire(ALARM_WAIT_WAKELOCK_MSEC);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        boolean isReminderEnabled = prefs.getBoolean("reminder_notifications_enable", false);
        if(isReminderEnabled){
            // Re-arms the daily alarm before handing the same intent to AlarmService.
            setDailyAlarmFromSharedPreferences(context.getApplicationContext(), prefs );
            AlarmService.enqueueWork(context, intent);
        }
        else
        {
            // Disabled reminders cancel alarms instead of rescheduling them.
            EkadashiUtils.cancelReminders(context.getApplicationContext());
        }

        if(wakeLock != null) {
            wakeLock.release();
        }
    }
}
