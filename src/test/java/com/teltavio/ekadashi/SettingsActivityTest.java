package com.teltavio.ekadashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.PowerManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import com.google.android.material.snackbar.SnackbarContentLayout;
import com.teltavio.corelib.Current;
import com.takisoft.datetimepicker.widget.TimePicker;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AstroUtils;
import unnamed.DateFormats;
import unnamed.LunarCalendar;

/**
 * The settings jobs S1-S7, run through SettingsActivity opened with the intent MainActivity uses
 * (drawer header: general page; upper bar: notification page) and the state MainActivity leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Application app;
    private SharedPreferences prefs;
    private ActivityController<SettingsActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // MainActivity's first-run defaults and its theme.
        prefs.edit().putBoolean("reminder_notifications_enable", true)
                .putString("reminder_notifications_alarm_fire_time", "01:10")
                .putString("reminder_notifications_days_before", "1")
                .putBoolean("reminder_notifications_show_parana", false)
                .putString("dt_format", "0").putInt("prime_location_index", 1)
                .putFloat("calculations_algorithm_ayanamsha", 24.1f)
                .putBoolean("calculations_algorithm_horizon_celestial", false).commit();
        Current.theme_index = 0;
        MainActivity.applyTheme(app);
        Current.language = "en";
        Current.location = "Vrindavan";
        Current.CalculationsAlgorithmAyanamsha = 24.1f;
        Current.CalculationsAlgorithmCelestial = false;
        Current.prime_location_index = 1;
        Current.reminder_notifications_enable = true;
        // The settings statics live as long as the process; each test starts as a fresh one.
        for (Field f : SettingsActivity.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.set(null, f.getType() == boolean.class ? (Object) false : null);
            }
        }
    }

    private SettingsActivity open(boolean notificationPage) {
        Intent intent = new Intent(app, SettingsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("startNotificationPreferenceFragment", notificationPage);
        intent.putExtras(bundle);
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private Preference pref(String tag, String key) {
        PreferenceFragmentCompat page = (PreferenceFragmentCompat)
                controller.get().getSupportFragmentManager().findFragmentByTag(tag);
        return page.findPreference(key);
    }

    private static void click(Preference preference) {
        preference.performClick();
        idle();
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Dialog dialog(String tag) {
        return ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private void pressButton(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    private String title() {
        return controller.get().getSupportActionBar().getTitle().toString();
    }

    /** The next reminder alarm as "HH:MM", or null when none is set. */
    private String nextAlarm() {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        if (alarm == null) return null;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(alarm.triggerAtTime);
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    @Test
    public void s1_topPageSummariesSubPagesAndBack() {
        SettingsActivity activity = open(false);
        assertEquals("01:10, 1 day before", pref("ROOT_FRAGMENT", "NotificationPreferenceFragment_2").getSummary());
        assertEquals("Sunrise at the visible (earth-sky) horizon", pref("ROOT_FRAGMENT", "AlgorithmPreferenceFragment_3").getSummary());
        assertEquals("Fast days for Mayapur", pref("ROOT_FRAGMENT", "CompatibilityGcalPreferenceFragment_4").getSummary());
        assertEquals("Not allowed", pref("ROOT_FRAGMENT", "PermissionsPreferenceFragment_5").getSummary());
        assertEquals("English", pref("ROOT_FRAGMENT", "settings_language").getSummary());
        assertEquals(LocalDate.now().format(DateFormats.formats[0]), pref("ROOT_FRAGMENT", "dt_format").getSummary());
        assertEquals("Settings", title());

        String[][] pages = {{"NotificationPreferenceFragment_2", "NOTFICATION_FRAGMENT_TAG", "Notifications"},
                {"AlgorithmPreferenceFragment_3", "ALGORITHM_FRAGMENT_TAG", "Fast time calculation"},
                {"CompatibilityGcalPreferenceFragment_4", "COMPATIBILITY_FRAGMENT_TAG", "Calendar compatibility"},
                {"PermissionsPreferenceFragment_5", "PERMISSIONS_FRAGMENT_TAG", "Permissions"}};
        for (String[] page : pages) {
            click(pref("ROOT_FRAGMENT", page[0]));
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag(page[1]).isVisible());
            assertEquals(page[2], title());
            activity.getOnBackPressedDispatcher().onBackPressed();
            idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ROOT_FRAGMENT").isVisible());
            assertEquals("Settings", title());
        }
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Second input: reminders off, celestial horizon, own location, both permissions granted.
        prefs.edit().putBoolean("reminder_notifications_enable", false).commit();
        Current.CalculationsAlgorithmCelestial = true;
        Current.prime_location_index = 0;
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_COARSE_LOCATION);
        open(false);
        assertEquals("Disabled", pref("ROOT_FRAGMENT", "NotificationPreferenceFragment_2").getSummary());
        assertEquals("Sunrise at the celestial horizon", pref("ROOT_FRAGMENT", "AlgorithmPreferenceFragment_3").getSummary());
        assertEquals("Fast days for your own location", pref("ROOT_FRAGMENT", "CompatibilityGcalPreferenceFragment_4").getSummary());
        assertEquals("Notifications, Location", pref("ROOT_FRAGMENT", "PermissionsPreferenceFragment_5").getSummary());
    }

    @Test
    public void s2_notificationsPage() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        SettingsActivity activity = open(true);
        String tag = "NOTFICATION_FRAGMENT_TAG";
        TwoStatePreference enable = (TwoStatePreference) pref(tag, "reminder_notifications_enable");
        assertTrue(enable.isChecked());
        assertEquals("Reminders", enable.getTitle());
        assertEquals("1 day before", pref(tag, "reminder_notifications_days_before").getSummary());

        // Off cancels the alarm, on schedules it again at the stored time.
        click(enable);
        assertFalse(prefs.getBoolean("reminder_notifications_enable", true));
        assertNull(nextAlarm());
        click(enable);
        assertTrue(prefs.getBoolean("reminder_notifications_enable", false));
        assertEquals("01:10", nextAlarm());
        click(enable);
        // Notifications blocked: the snackbar, and the switch and the stored value stay off.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        click(enable);
        assertFalse(enable.isChecked());
        assertFalse(prefs.getBoolean("reminder_notifications_enable", true));
        SnackbarContentLayout snackbar = find(activity.getWindow().getDecorView(), SnackbarContentLayout.class);
        assertEquals("Notifications are blocked for this app", snackbar.getMessageView().getText().toString());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        click(enable);
        assertTrue(enable.isChecked());

        // Fire time through the time picker: 7:05, then 22:30.
        int[][] times = {{7, 5}, {22, 30}};
        for (int[] time : times) {
            click(pref(tag, "notifications_ekadashi_alarm_fire_time_button"));
            Dialog picker = dialog("com.takisoft.preferencex.PreferenceFragment.DIALOG.timePicker");
            TimePicker timePicker = find(picker.getWindow().getDecorView(), TimePicker.class);
            timePicker.setHour(time[0]);
            timePicker.setMinute(time[1]);
            pressButton(picker, DialogInterface.BUTTON_POSITIVE);
            String hhmm = String.format("%02d:%02d", time[0], time[1]);
            assertEquals(hhmm, prefs.getString("reminder_notifications_alarm_fire_time", ""));
            assertEquals(hhmm, nextAlarm());
            assertFalse(picker.isShowing());
        }

        // Days before: two of the five choices.
        String[][] choices = {{"radio_in_two", "3", "3 days before"}, {"radio_today", "0", "On the Ekadashi day"}};
        for (String[] choice : choices) {
            click(pref(tag, "reminder_notifications_days_before"));
            Dialog days = dialog("dialogFragmentNotifyDaysBefore");
            days.findViewById(activity.getResources().getIdentifier(choice[0], "id", app.getPackageName())).performClick();
            idle();
            assertEquals(choice[1], prefs.getString("reminder_notifications_days_before", ""));
            assertEquals(choice[2], pref(tag, "reminder_notifications_days_before").getSummary());
            assertFalse(days.isShowing());
        }

        click(pref(tag, "reminder_notifications_show_parana"));
        assertTrue(prefs.getBoolean("reminder_notifications_show_parana", false));
        click(pref(tag, "reminder_notifications_show_parana"));
        assertFalse(prefs.getBoolean("reminder_notifications_show_parana", true));

        // Test entry: queued while reminders are on, "nothing" while they are off.
        Current.chandravarsha = new LunarCalendar(AstroUtils.currentAstroDate(), Current.jdCorrectionTZ, Current.dstIndex);
        click(pref(tag, "test_notification_button"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("A reminder for today has been queued."));
        Current.reminder_notifications_enable = false;
        click(pref(tag, "test_notification_button"));
        assertEquals("Reminders are off: there is nothing to notify today.", ShadowToast.getTextOfLatestToast());
    }

    private void enterAyanamsha(String text) {
        click(pref("ALGORITHM_FRAGMENT_TAG", "ayanamsha"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        pressButton(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void s3_algorithmPage() {
        open(false);
        click(pref("ROOT_FRAGMENT", "AlgorithmPreferenceFragment_3"));
        Preference ayanamsha = pref("ALGORITHM_FRAGMENT_TAG", "ayanamsha");
        assertEquals("Ayanamsha (0.0° - 30.0°)", ayanamsha.getTitle());
        assertEquals("24.1", ayanamsha.getSummary());
        enterAyanamsha("23.5");
        assertEquals(23.5f, Current.CalculationsAlgorithmAyanamsha, 0f);
        assertEquals(23.5f, prefs.getFloat("calculations_algorithm_ayanamsha", 0f), 0f);
        assertEquals("23.5", ayanamsha.getSummary());
        enterAyanamsha("0");
        assertEquals(0f, Current.CalculationsAlgorithmAyanamsha, 0f);
        assertEquals("0.0", ayanamsha.getSummary());
        // Harmless mistakes: out of range and not a number keep the old value.
        enterAyanamsha("45");
        enterAyanamsha("abc");
        assertEquals(0f, Current.CalculationsAlgorithmAyanamsha, 0f);
        assertEquals(0f, prefs.getFloat("calculations_algorithm_ayanamsha", -1f), 0f);
        assertEquals("0.0", ayanamsha.getSummary());

        TwoStatePreference horizon = (TwoStatePreference) pref("ALGORITHM_FRAGMENT_TAG", "horizon");
        assertFalse(horizon.isChecked());
        click(horizon);
        assertTrue(horizon.isChecked());
        assertTrue(Current.CalculationsAlgorithmCelestial);
        assertTrue(prefs.getBoolean("calculations_algorithm_horizon_celestial", false));
        click(horizon);
        assertFalse(Current.CalculationsAlgorithmCelestial);
        assertFalse(prefs.getBoolean("calculations_algorithm_horizon_celestial", true));
    }

    @Test
    public void s4_compatibilityPage() {
        SettingsActivity activity = open(false);
        click(pref("ROOT_FRAGMENT", "CompatibilityGcalPreferenceFragment_4"));
        String tag = "COMPATIBILITY_FRAGMENT_TAG";
        TwoStatePreference gcal = (TwoStatePreference) pref(tag, "gcal_compatibility");
        assertEquals("Vrindavan", pref(tag, "current_location").getSummary());
        assertFalse(gcal.isChecked());
        assertEquals("Sridham Mayapur, India", pref(tag, "zero_meridian").getSummary());
        click(gcal);
        assertTrue(gcal.isChecked());
        assertEquals(0, prefs.getInt("prime_location_index", -1));
        assertEquals(0, Current.prime_location_index);
        assertEquals("Your own location", pref(tag, "zero_meridian").getSummary());
        click(gcal);
        assertFalse(gcal.isChecked());
        assertEquals(1, prefs.getInt("prime_location_index", -1));
        assertEquals("Sridham Mayapur, India", pref(tag, "zero_meridian").getSummary());

        click(pref(tag, "description"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.iskcon_gbc_1988_url), view.getDataString());
    }

    @Test
    public void s5_permissionsPage() {
        open(false);
        click(pref("ROOT_FRAGMENT", "PermissionsPreferenceFragment_5"));
        String tag = "PERMISSIONS_FRAGMENT_TAG";
        assertFalse(SettingsActivity.notificationsPermissionSwitch.isChecked());
        assertFalse(SettingsActivity.locationPermissionSwitch.isChecked());
        assertTrue(pref(tag, "doze_settings_button").isVisible());

        // System settings, then back with location granted and battery optimization off.
        click(pref(tag, "system_settings_button"));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
        click(pref(tag, "doze_settings_button"));
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(controller.get()).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        controller.pause().resume();
        idle();
        assertTrue(SettingsActivity.locationPermissionSwitch.isChecked());
        assertFalse(pref(tag, "doze_settings_button").isVisible());

        // Notification switch on: the recreated activity asks, the grant checks the switch.
        click(SettingsActivity.notificationsPermissionSwitch);
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(SettingsActivity.notificationsPermissionSwitch.isChecked());

        // Off asks first: cancel keeps it, OK gives it back and closes the settings.
        click(SettingsActivity.notificationsPermissionSwitch);
        pressButton(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(SettingsActivity.notificationsPermissionSwitch.isChecked());
        assertFalse(controller.get().isFinishing());
        click(SettingsActivity.locationPermissionSwitch);
        AlertDialog revoke = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Turn off location?", ((TextView) revoke.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        pressButton(revoke, DialogInterface.BUTTON_POSITIVE);
        assertTrue(controller.get().isFinishing());
        assertEquals(1, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void s5_locationRequestDenied() {
        open(false);
        click(pref("ROOT_FRAGMENT", "PermissionsPreferenceFragment_5"));
        click(SettingsActivity.locationPermissionSwitch);
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(SettingsActivity.locationPermissionSwitch.isChecked());
    }

    private void pickLanguage(int position) {
        click(pref("ROOT_FRAGMENT", "settings_language"));
        ListView list = ((AlertDialog) dialog("MyDialogFragmentLanguage")).getListView();
        assertEquals(12, list.getCount());
        shadowOf(list).performItemClick(position);
        idle();
    }

    @Test
    public void s6_language() {
        open(false);
        pickLanguage(8);
        assertEquals("de", prefs.getString("ui_lang", ""));
        assertEquals("de", Current.language);
        assertEquals("de", controller.get().getResources().getConfiguration().locale.getLanguage());
        assertEquals("Deutsch", pref("ROOT_FRAGMENT", "settings_language").getSummary());
        pickLanguage(0);
        assertEquals("en", prefs.getString("ui_lang", ""));
        assertEquals("English", pref("ROOT_FRAGMENT", "settings_language").getSummary());
    }

    @Test
    public void s7_dateFormat() {
        open(false);
        androidx.preference.ListPreference format = (androidx.preference.ListPreference) pref("ROOT_FRAGMENT", "dt_format");
        for (int i = 0; i < 7; i++) {
            assertEquals(LocalDate.now().format(DateFormats.formats[i]), format.getEntries()[i].toString());
        }
        for (int index : new int[]{3, 5}) {
            click(format);
            ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            shadowOf(list).performItemClick(index);
            idle();
            assertEquals(index, Current.dtfmt_index);
            assertEquals(String.valueOf(index), prefs.getString("dt_format", ""));
            assertEquals(format.getEntries()[index], format.getSummary());
        }
    }
}
