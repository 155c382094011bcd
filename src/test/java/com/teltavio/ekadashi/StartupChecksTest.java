package com.teltavio.ekadashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.gson.Gson;
import com.teltavio.corelib.Current;
import com.teltavio.corelib.MyLocations2;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * R3 the start-up checks StartupCheckTask runs after the first screen update, on MainActivity
 * started as the launcher starts it with Mayapur stored, and R4 the in-app update check.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupChecksTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        MyLocations2 list = new MyLocations2(2, 1, 0);
        list.location[0] = "Mayapur";
        list.latitude[0] = "23.4234";
        list.longitude[0] = "88.3884";
        list.timeZone[0] = "5.5";
        prefs.edit().putString("locations_list_gson", new Gson().toJson(list)).putInt("location_index", 0)
                .putBoolean("reminder_notifications_enable", true).commit();
        // The app's statics outlive an activity; start each run as a fresh process would
        MainActivity.restartReceiver = null;
        MainActivity.selectedDate = null;
        Current.isFirstAppRun = false;
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    private ActivityController<MainActivity> controller;

    /** Starts MainActivity and runs the looper until the start-up checks have run. */
    private MainActivity start() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        for (int i = 0; i < 200 && activity.created; i++) {
            idle();
        }
        assertFalse("start-up checks did not run", activity.created);
        return activity;
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** A second start after the first one has gone to the background (onDestroy ends the process). */
    private MainActivity restart() throws InterruptedException {
        controller.pause().stop();
        MainActivity.selectedDate = null;
        return start();
    }

    private boolean alarmScheduled() {
        return !shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty();
    }

    /** The alarm is lost (the app was stopped), while reminders stay on. */
    private void loseAlarm() {
        PendingIntent pi = PendingIntent.getBroadcast(app, 0, new Intent(app, AlarmReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        app.getSystemService(AlarmManager.class).cancel(pi);
        pi.cancel();
    }

    private AlertDialog alarmCheckDialog() throws InterruptedException {
        start();
        assertTrue(alarmScheduled());
        assertNull(ShadowDialog.getLatestDialog());
        loseAlarm();
        restart();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    @Test
    public void notificationPermissionIsRequestedWhenMissing() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = start();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The next battery-optimization request started for a result, skipping other screens. */
    private static Intent nextBatteryPrompt(MainActivity activity) {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(started.intent.getAction())) return started.intent;
        }
        return null;
    }

    @Test
    public void notificationsSwitchedOffBeforeAndroid13TurnRemindersOff() throws Exception {
        // Only SDK 35 is at hand: the version the app reads is lowered to Android 12
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
            MainActivity activity = start();
            assertFalse(prefs.getBoolean("reminder_notifications_enable", true));
            assertNotNull(find(activity.getWindow().getDecorView()));
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void batteryPromptRepeatsThreeTimesThenRemindersAreOff() throws Exception {
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), false);
        MainActivity activity = start();
        for (int prompt = 1; prompt <= 3; prompt++) {
            Intent request = nextBatteryPrompt(activity);
            assertNotNull(request);
            shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
            idle();
        }
        assertNull(nextBatteryPrompt(activity));
        assertFalse(prefs.getBoolean("reminder_notifications_enable", true));
        assertFalse(alarmScheduled());
        // The notifications-disabled snackbar, whose action opens the settings. SnackbarManager,
        // shared by all tests, shows it only after dismissing the one it still holds as current.
        SnackbarContentLayout snackbar = null;
        for (int i = 0; i < 20 && (snackbar = find(activity.getWindow().getDecorView())) == null; i++) {
            idle();
        }
        assertEquals(activity.getString(R.string.notifications_are_not_available), snackbar.getMessageView().getText().toString());
        snackbar.getActionView().performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    private static SnackbarContentLayout find(View view) {
        if (view instanceof SnackbarContentLayout) return (SnackbarContentLayout) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SnackbarContentLayout found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void lostAlarmDialogSetsItAgain() throws Exception {
        AlertDialog dialog = alarmCheckDialog();
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));   // the DEBUG build's button
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(alarmScheduled());
        assertTrue(prefs.getBoolean("reminder_notifications_enable", false));
    }

    @Test
    public void lostAlarmDialogCanTurnRemindersOff() throws Exception {
        alarmCheckDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(alarmScheduled());
        assertFalse(prefs.getBoolean("reminder_notifications_enable", true));
        assertFalse(Current.reminder_notifications_enable);
    }

    @Test
    public void alarmLeftWhileRemindersAreOffIsRemoved() throws Exception {
        start();
        prefs.edit().putBoolean("reminder_notifications_enable", false).commit();
        restart();
        assertFalse(alarmScheduled());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void setAlarmBroadcastSetsAndUnsets() throws Exception {
        MainActivity activity = start();
        MainActivity.RestartPagerTask task = activity.new RestartPagerTask(activity);
        task.alarmOnly = true;
        Current.reminder_notifications_enable = false;
        new StartupCheckTask(task).run();
        idle();
        assertFalse(alarmScheduled());
        Current.reminder_notifications_enable = true;
        new StartupCheckTask(task).run();
        idle();
        assertTrue(alarmScheduled());
    }

    // R4: the Play Store is absent, so the library's FakeAppUpdateManager stands in for it.

    private FakeAppUpdateManager resumeWithUpdate(boolean available) throws Exception {
        MainActivity activity = start();
        FakeAppUpdateManager fake = new FakeAppUpdateManager(activity);
        if (available) fake.setUpdateAvailable(2); else fake.setUpdateNotAvailable();
        activity.appUpdateManager = fake;
        controller.pause().resume();
        idle();
        return fake;
    }

    @Test
    public void availableUpdateStartsTheImmediateFlow() throws Exception {
        assertTrue(resumeWithUpdate(true).isImmediateFlowVisible());
    }

    @Test
    public void noUpdateNoPrompt() throws Exception {
        FakeAppUpdateManager fake = resumeWithUpdate(false);
        assertFalse(fake.isImmediateFlowVisible());
        assertFalse(fake.isConfirmationDialogVisible());
    }
}
