/*
 * Checks the daily reminder alarm and the reminder it leads to. The first group of tests stores a
 * fire time, asks AlarmReceiver to schedule from preferences, and reads the single RTC_WAKEUP
 * alarm back from the shadow AlarmManager. They also fire that alarm and idle the main looper so
 * the receiver runs. The second group stores a Mayapur location and reminder options, then calls
 * AlarmService's work directly with a date in the intent and inspects what NotificationManager
 * posted. Preferences must be written with commit before each call, because the receiver and the
 * service read them at call time.
 */
package com.teltavio.ekadashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.teltavio.corelib.MyLocations2;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import unnamed.EkadashiUtils;

/**
 * R1 the daily alarm and R2 the reminder it fires, through AlarmReceiver, EkadashiUtils and
 * AlarmService as the app calls them. Mayapur 2025: the first fast of the year (Papamochani) is on
 * 26 March.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmTest {

    /**
     * The Robolectric application; the alarm, job and notification services fetched from it are
     * shadows that the tests can read and drive.
     */
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Every alarm now registered with the shadow AlarmManager, so an empty list means nothing is
     * scheduled.
     */
    private List<ScheduledAlarm> alarms() {
        return shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /** The one scheduled alarm, as hour * 60 + minute; it lies within the next 24 hours. */
    private int scheduledMinuteOfDay() {
        List<ScheduledAlarm> alarms = alarms();
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).getType());
        // The window allows one second of clock drift behind now and at most 86400000 ms (24 h)
        // ahead, so a fire time already past today must have moved to tomorrow.
        long at = alarms.get(0).getTriggerAtMs();
        assertTrue(at >= System.currentTimeMillis() - 1000 && at <= System.currentTimeMillis() + 86400000L);
        // The default time zone is used, so 07:30 local comes back as 7 * 60 + 30 = 450.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(at);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    private void schedule(String fireTime) {
        // commit writes synchronously, so the value is in place before the receiver reads it on
        // the next line.
        prefs.edit().putString("reminder_notifications_alarm_fire_time", fireTime).commit();
        AlarmReceiver.setDailyAlarmFromSharedPreferences(context, prefs);
    }

    @Test
    public void dailyAlarmIsScheduledAtTheStoredFireTime() {
        schedule("07:30");
        assertEquals(7 * 60 + 30, scheduledMinuteOfDay());
        schedule("21:45");
        assertEquals(21 * 60 + 45, scheduledMinuteOfDay());
    }

    @Test
    public void badStoredTimeFallsBackTo0110AndIsRewritten() {
        schedule("25:99");
        // Neither 25 nor 99 is a valid hour or minute, so the 01:10 fallback applies: 1 * 60 + 10
        // = 70.
        assertEquals(70, scheduledMinuteOfDay());
        assertEquals("01:10", prefs.getString("reminder_notifications_alarm_fire_time", null));
    }

    @Test
    public void cancellingRemindersRemovesTheAlarm() {
        schedule("07:30");
        EkadashiUtils.cancelReminders(context);
        assertTrue(alarms().isEmpty());
        // With FLAG_NO_CREATE, getBroadcast returns null when no matching PendingIntent exists, so
        // this proves the request-code-0 intent itself was cancelled, not just the alarm entry.
        assertNull(PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
    }

    @Test
    public void firedAlarmReschedulesAndQueuesTheReminderWork() {
        // Reminders must be enabled before firing; the second half of the test shows a disabled
        // firing cancels instead.
        prefs.edit().putBoolean("reminder_notifications_enable", true).commit();
        schedule("06:00");
        shadowOf(context.getSystemService(AlarmManager.class)).fireAlarm(alarms().get(0));
        // fireAlarm only sends the PendingIntent; idling the main looper delivers the broadcast to
        // AlarmReceiver.
        shadowOf(Looper.getMainLooper()).idle();
        // Still exactly one alarm at 360, now the next day's 06:00 within the 24-hour window.
        assertEquals(6 * 60, scheduledMinuteOfDay());
        assertEquals(1, context.getSystemService(JobScheduler.class).getAllPendingJobs().size());
        // With reminders switched off, a firing alarm cancels itself
        prefs.edit().putBoolean("reminder_notifications_enable", false).commit();
        shadowOf(context.getSystemService(AlarmManager.class)).fireAlarm(alarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms().isEmpty());
    }

    // R2

    private void storeMayapur(String daysBefore, boolean showParana) {
        // Only index 0 is filled; location_index 0 selects it once the list is stored as Gson
        // JSON.
        MyLocations2 list = new MyLocations2(2, 1, 0);
        list.location[0] = "Mayapur";
        list.latitude[0] = "23.4234";
        list.longitude[0] = "88.3884";
        list.timeZone[0] = "5.5";
        prefs.edit().putString("locations_list_gson", new Gson().toJson(list)).putInt("location_index", 0)
                .putString("reminder_notifications_days_before", daysBefore)
                .putBoolean("reminder_notifications_show_parana", showParana).commit();
    }

    /** Runs the service's work for the given day; returns the posted reminder or null. */
    private Notification fire(LocalDate day, boolean fireDate) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Clears earlier posts, so the list read below holds only what this run posted.
        manager.cancelAll();
        Intent intent = new Intent();
        if (fireDate) intent.putExtra("fireDate", true);
        intent.putExtra("notifications_fireDay", (short) day.getDayOfMonth());
        intent.putExtra("notifications_fireMonth", (short) day.getMonthValue());
        intent.putExtra("notifications_fireYear", (short) day.getYear());
        // onHandleWork runs synchronously on the created service, bypassing the job queue.
        Robolectric.buildService(AlarmService.class).create().get().onHandleWork(intent);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertTrue(posted.size() <= 1);
        if (!posted.isEmpty()) assertEquals("my_channel_01", posted.get(0).getChannelId());
        return posted.isEmpty() ? null : posted.get(0);
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void reminderIsPostedOnlyWhenTheDaysLeftMatch() {
        storeMayapur("1", false);
        // 25 March is one day before the 26 March fast, matching the stored "1", so a reminder is
        // posted.
        Notification n = fire(LocalDate.of(2025, 3, 25), false);
        assertEquals("Papamochani Ekadashi (Mayapur)", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(context.getString(R.string.message_notification_0daysII), text(n));
        // Four days before and the fast day itself do not match "1", so nothing is posted.
        assertNull(fire(LocalDate.of(2025, 3, 22), false));
        assertNull(fire(LocalDate.of(2025, 3, 26), false));
        // "today" (0) matches the fast day itself
        storeMayapur("0", false);
        assertEquals(context.getString(R.string.message_notification_fastII), text(fire(LocalDate.of(2025, 3, 26), false)));
    }

    @Test
    public void everyDayChoiceAndTestEntryPostAtOnceWithTheParanaLine() {
        storeMayapur("4", true);
        // With "4", 22 March still posts a reminder; the text has two lines because show_parana is
        // on.
        String[] lines = text(fire(LocalDate.of(2025, 3, 22), false)).split("\n");
        assertEquals(context.getResources().getString(R.string.message_notification_234daysII, 3), lines[0]);
        // The second line names the break-fast title and 27 March, the day after the fast.
        assertTrue(lines[1].startsWith(context.getString(R.string.title_activity_fast_break_time) + " - 27 March 2025"));
        storeMayapur("1", false);
        // With "1" stored, 22 March would not match, yet the fireDate extra still posts; the whole
        // text equals one line because show_parana is off.
        assertEquals(context.getResources().getString(R.string.message_notification_234daysII, 3),
                text(fire(LocalDate.of(2025, 3, 22), true)));
    }
}
