/*
 * Exercises SettingsActivity page by page. It is opened with the intent extra MainActivity uses,
 * after the default preferences and Current statics are seeded as a first run leaves them.
 * Fragments are found by tag through the support FragmentManager and preferences by key. Every
 * click, button press or list pick is followed by idling the main looper, so posted work, dialogs
 * and fragment transactions settle before anything is asserted. State shared across helpers is the
 * default SharedPreferences, the static fields of Current and SettingsActivity, and Robolectric's
 * shadow services. setUp rewrites all of it, because the tests assert summaries derived from those
 * values.
 */
package com.teltavio.ekadashi;

import static org.junit.Assert.*;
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
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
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
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;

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
 * Settings jobs S1-S7 through SettingsActivity, opened with MainActivity's intent and state.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Application app;
    private SharedPreferences prefs;
    private ActivityController<SettingsActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The same default preferences the activity reads, so writes made through the UI can be
        // checked here.
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // MainActivity's first-run defaults and its theme.
        prefs.edit().putBoolean("reminder_notifications_enable", true)
                .putString("reminder_notifications_alarm_fire_time", "01:10")
                .putString("reminder_notifications_days_before", "1")
                .putString("dt_format", "0").putInt("prime_location_index", 1)
                .putFloat("calculations_algorithm_ayanamsha", 24.1f).commit();
        Current.theme_index = 0;
        // The theme index is set before applyTheme and before any activity is built, so the theme
        // is already in place when the activity is created.
        MainActivity.applyTheme(app);
        Current.language = "en";
        // Shown back as the current_location summary in s4.
        Current.location = "Vrindavan";
        Current.latitude = "27.58";
        Current.longitude = "77.70";
        Current.CalculationsAlgorithmAyanamsha = 24.1f;
        Current.CalculationsAlgorithmCelestial = false;
        // Kept equal to the stored prime_location_index 1 so the static and the preference agree
        // at the start.
        Current.prime_location_index = 1;
        Current.reminder_notifications_enable = true;
        // Each test starts as a fresh process: the settings statics cleared.
        for (Field f : SettingsActivity.class.getDeclaredFields()) {
            // Only non-final statics are touched, so constants survive. Static switches such as
            // notificationsPermissionSwitch would otherwise carry over from an earlier test's
            // activity.
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                // Booleans get false and every other type gets null; a primitive static of another
                // type would make Field.set throw.
                f.set(null, f.getType() == boolean.class ? (Object) false : null);
            }
        }
    }

    private SettingsActivity open(boolean notificationPage) {
        // true opens the notification page directly instead of the root list.
        Intent intent = new Intent(app, SettingsActivity.class)
                .putExtra("startNotificationPreferenceFragment", notificationPage);
        // setup() drives create, start, resume and visible, so the fragments exist when open
        // returns.
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        // idleFor also advances the fake clock by 200 ms, so tasks delayed within that span run
        // too, not only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private Preference pref(String tag, String key) {
        PreferenceFragmentCompat page = (PreferenceFragmentCompat)
                controller.get().getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null for an unknown key; the cast fails if the tag names a fragment that is not
        // a preference page.
        return page.findPreference(key);
    }

    private Preference top(String key) {
        return pref("ROOT_FRAGMENT", key);
    }

    private static void click(Preference preference) {
        preference.performClick();
        idle();
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth-first, children in order: the first match wins, and null is returned when the tree
        // holds none.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private Dialog dialog(String tag) {
        // Throws if no fragment carries the tag, since the cast result is dereferenced.
        return ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private void pressButton(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    private String title() {
        return controller.get().getSupportActionBar().getTitle().toString();
    }

    private String startedAction() {
        // getNextStartedActivity pops the queue, so each call consumes one started intent and a
        // missing start throws here.
        return shadowOf(controller.get()).getNextStartedActivity().getAction();
    }

    private void ignoreBatteryOptimizations() {
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    private String nextAlarm() {
        // The earliest scheduled alarm, or null when the queue is empty.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // LocalTime.toString omits zero seconds, so a 01:10:00 trigger reads "01:10" and compares
        // directly with the stored text.
        return alarm == null ? null : LocalTime.ofInstant(Instant.ofEpochMilli(alarm.triggerAtTime), ZoneId.systemDefault()).toString();
    }

    @Test
    public void s1_topPage() {
        SettingsActivity activity = open(false);
        assertEquals("01:10, 1 day before", top("NotificationPreferenceFragment_2").getSummary());
        assertEquals("Sunrise at the visible (earth-sky) horizon", top("AlgorithmPreferenceFragment_3").getSummary());
        assertEquals("Fast days for Mayapur", top("CompatibilityGcalPreferenceFragment_4").getSummary());
        assertEquals("Not allowed", top("PermissionsPreferenceFragment_5").getSummary());
        assertEquals("English", top("settings_language").getSummary());
        // dt_format "0" selects formatter 0, applied to today's date.
        assertEquals(LocalDate.now().format(DateFormats.dateFormatters[0]), top("dt_format").getSummary());
        assertEquals("Settings", title());

        // Each row holds the root key to click, the tag of the page it opens, and that page's
        // action-bar title.
        String[][] pages = {{"NotificationPreferenceFragment_2", "NOTFICATION_FRAGMENT_TAG", "Notifications"},
                {"AlgorithmPreferenceFragment_3", "ALGORITHM_FRAGMENT_TAG", "Fast time calculation"},
                {"CompatibilityGcalPreferenceFragment_4", "COMPATIBILITY_FRAGMENT_TAG", "Calendar compatibility"},
                {"PermissionsPreferenceFragment_5", "PERMISSIONS_FRAGMENT_TAG", "Permissions"}};
        for (String[] page : pages) {
            click(top(page[0]));
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag(page[1]).isVisible());
            assertEquals(page[2], title());
            // Back on a sub-page pops it and returns to ROOT_FRAGMENT with the "Settings" title.
            activity.getOnBackPressedDispatcher().onBackPressed();
            idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ROOT_FRAGMENT").isVisible());
            assertEquals("Settings", title());
        }
        // Back on the root closes the activity with RESULT_OK.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Second input: reminders off, celestial, own location, permissions granted.
        prefs.edit().putBoolean("reminder_notifications_enable", false).commit();
        Current.CalculationsAlgorithmCelestial = true;
        Current.prime_location_index = 0;
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_COARSE_LOCATION);
        open(false);
        assertEquals("Disabled", top("NotificationPreferenceFragment_2").getSummary());
        assertEquals("Sunrise at the celestial horizon", top("AlgorithmPreferenceFragment_3").getSummary());
        assertEquals("Fast days for your own location", top("CompatibilityGcalPreferenceFragment_4").getSummary());
        assertEquals("Notifications, Location", top("PermissionsPreferenceFragment_5").getSummary());
    }

    @Test
    public void s2_notificationsPage() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Starts with the notification permission granted and battery optimizations ignored.
        ignoreBatteryOptimizations();
        SettingsActivity activity = open(true);
        String tag = "NOTFICATION_FRAGMENT_TAG";
        TwoStatePreference enable = (TwoStatePreference) pref(tag, "reminder_notifications_enable");
        assertEquals("1 day before", pref(tag, "reminder_notifications_days_before").getSummary());

        // Off cancels the alarm, on sets it at the stored time.
        click(enable);
        assertFalse(prefs.getBoolean("reminder_notifications_enable", true));
        assertNull(nextAlarm());
        click(enable);
        assertTrue(prefs.getBoolean("reminder_notifications_enable", false));
        // Turning on schedules the stored 01:10.
        assertEquals("01:10", nextAlarm());
        // Off again, so the next click tests turning on while notifications are denied.
        click(enable);
        // Notifications blocked: the snackbar, and no change.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        click(enable);
        assertFalse(enable.isChecked());
        assertFalse(prefs.getBoolean("reminder_notifications_enable", true));
        // The snackbar is found by walking the window's view tree.
        SnackbarContentLayout snackbar = find(activity.getWindow().getDecorView(), SnackbarContentLayout.class);
        assertEquals("Notifications are blocked for this app", snackbar.getMessageView().getText().toString());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        click(enable);
        assertTrue(enable.isChecked());

        // Fire time through the time picker: 7:05, then 22:30.
        int[][] times = {{7, 5}, {22, 30}};
        for (int[] time : times) {
            click(pref(tag, "notifications_ekadashi_alarm_fire_time_button"));
            // The picker dialog's fragment tag comes from the takisoft preference library.
            Dialog picker = dialog("com.takisoft.preferencex.PreferenceFragment.DIALOG.timePicker");
            find(picker.getWindow().getDecorView(), TimePicker.class).setHour(time[0]);
            find(picker.getWindow().getDecorView(), TimePicker.class).setMinute(time[1]);
            pressButton(picker, DialogInterface.BUTTON_POSITIVE);
            // LocalTime gives "07:05" and "22:30", the zero-padded form both the preference and
            // nextAlarm use.
            String hhmm = LocalTime.of(time[0], time[1]).toString();
            assertEquals(hhmm, prefs.getString("reminder_notifications_alarm_fire_time", ""));
            assertEquals(hhmm, nextAlarm());
        }

        // Days before: two of the five choices.
        int[] radios = {R.id.radio_in_two, R.id.radio_today};
        String[][] choices = {{"3", "3 days before"}, {"0", "On the Ekadashi day"}};
        for (int i = 0; i < 2; i++) {
            click(pref(tag, "reminder_notifications_days_before"));
            Dialog days = dialog("dialogFragmentNotifyDaysBefore");
            // Clicking the radio alone commits the choice; no confirm button is pressed.
            days.findViewById(radios[i]).performClick();
            idle();
            assertEquals(choices[i][0], prefs.getString("reminder_notifications_days_before", ""));
            assertEquals(choices[i][1], pref(tag, "reminder_notifications_days_before").getSummary());
        }

        click(pref(tag, "reminder_notifications_show_parana"));
        assertTrue(prefs.getBoolean("reminder_notifications_show_parana", false));

        // Test entry: queued while reminders are on, "nothing" while they are off.
        Current.chandravarsha = new LunarCalendar(AstroUtils.currentAstroDate(), Current.jdCorrectionTZ, Current.dstIndex);
        click(pref(tag, "test_notification_button"));
        // startsWith because the toast text continues past this sentence.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("A reminder for today has been queued."));
        // Only the static is switched off, not the preference, yet the entry then reports nothing
        // to notify.
        Current.reminder_notifications_enable = false;
        click(pref(tag, "test_notification_button"));
        assertEquals("Reminders are off: there is nothing to notify today.", ShadowToast.getTextOfLatestToast());
    }

    private void enterAyanamsha(String text) {
        click(pref("ALGORITHM_FRAGMENT_TAG", "ayanamsha"));
        // The latest dialog is the ayanamsha edit dialog; android.R.id.edit is its text field.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        pressButton(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void s3_algorithmPage() {
        open(false);
        click(top("AlgorithmPreferenceFragment_3"));
        Preference ayanamsha = pref("ALGORITHM_FRAGMENT_TAG", "ayanamsha");
        // The allowed range, 0.0 to 30.0, is shown in the title.
        assertEquals("Ayanamsha (0.0° - 30.0°)", ayanamsha.getTitle());
        assertEquals("24.1", ayanamsha.getSummary());
        enterAyanamsha("23.5");
        // The entered value lands in both the Current static and the preference.
        assertEquals(23.5f, Current.CalculationsAlgorithmAyanamsha, 0f);
        assertEquals(23.5f, prefs.getFloat("calculations_algorithm_ayanamsha", 0f), 0f);
        assertEquals("23.5", ayanamsha.getSummary());
        enterAyanamsha("0");
        assertEquals(0f, Current.CalculationsAlgorithmAyanamsha, 0f);
        // "0" is entered but shown as "0.0", the float's string form.
        assertEquals("0.0", ayanamsha.getSummary());
        // Harmless mistakes: out of range and not a number keep the old value.
        enterAyanamsha("45");
        enterAyanamsha("abc");
        assertEquals(0f, Current.CalculationsAlgorithmAyanamsha, 0f);
        assertEquals(0f, prefs.getFloat("calculations_algorithm_ayanamsha", -1f), 0f);
        assertEquals("0.0", ayanamsha.getSummary());

        TwoStatePreference horizon = (TwoStatePreference) pref("ALGORITHM_FRAGMENT_TAG", "horizon");
        assertFalse(horizon.isChecked());
        // Each toggle updates both Current.CalculationsAlgorithmCelestial and
        // calculations_algorithm_horizon_celestial.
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
        click(top("CompatibilityGcalPreferenceFragment_4"));
        String tag = "COMPATIBILITY_FRAGMENT_TAG";
        TwoStatePreference gcal = (TwoStatePreference) pref(tag, "gcal_compatibility");
        assertEquals("Vrindavan", pref(tag, "current_location").getSummary());
        assertFalse(gcal.isChecked());
        assertEquals("Sridham Mayapur, India", pref(tag, "zero_meridian").getSummary());
        click(gcal);
        assertTrue(gcal.isChecked());
        // Switch on stores prime_location_index 0 (own location); off restores 1 (Mayapur).
        assertEquals(0, prefs.getInt("prime_location_index", -1));
        assertEquals("Your own location", pref(tag, "zero_meridian").getSummary());
        click(gcal);
        assertFalse(gcal.isChecked());
        assertEquals(1, prefs.getInt("prime_location_index", -1));
        assertEquals("Sridham Mayapur, India", pref(tag, "zero_meridian").getSummary());

        click(pref(tag, "description"));
        // The description opens a chooser whose wrapped intent carries the URL string resource as
        // its data.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.iskcon_gbc_1988_url),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    private void answerRequest(String permission, int result) {
        // Reads the last requestPermissions call, checks its first permission, and delivers a
        // one-element result straight to the activity callback.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void s5_permissionsPage() {
        open(false);
        click(top("PermissionsPreferenceFragment_5"));
        String tag = "PERMISSIONS_FRAGMENT_TAG";
        // Both switches start off because neither permission is granted yet.
        assertFalse(SettingsActivity.notificationsPermissionSwitch.isChecked());
        assertFalse(SettingsActivity.locationPermissionSwitch.isChecked());
        // The doze button is shown while battery optimizations are not ignored for the package.
        assertTrue(pref(tag, "doze_settings_button").isVisible());

        // Location switch on: the recreated activity asks; a denial leaves the switch off.
        click(SettingsActivity.locationPermissionSwitch);
        answerRequest(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_DENIED);
        assertFalse(SettingsActivity.locationPermissionSwitch.isChecked());

        // System settings, then back with location granted and battery optimization off.
        click(pref(tag, "system_settings_button"));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, startedAction());
        click(pref(tag, "doze_settings_button"));
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, startedAction());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ignoreBatteryOptimizations();
        // pause then resume stands in for returning from system settings; resume re-reads the
        // permission and battery state.
        controller.pause().resume();
        idle();
        assertTrue(SettingsActivity.locationPermissionSwitch.isChecked());
        assertFalse(pref(tag, "doze_settings_button").isVisible());

        // Notification switch on: the recreated activity asks, the grant checks the switch.
        click(SettingsActivity.notificationsPermissionSwitch);
        // Granted before the result is delivered, so the activity sees the permission held when it
        // checks.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        answerRequest(Manifest.permission.POST_NOTIFICATIONS, PackageManager.PERMISSION_GRANTED);
        assertTrue(SettingsActivity.notificationsPermissionSwitch.isChecked());

        // Off asks first: cancel keeps it, OK gives it back and closes (no permission controller
        // service to bind to on this host).
        shadowOf(app).declareActionUnbindable("android.permission.PermissionControllerService");
        // Turning the granted switch off shows a confirmation dialog first.
        click(SettingsActivity.notificationsPermissionSwitch);
        pressButton(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(SettingsActivity.notificationsPermissionSwitch.isChecked());
        assertFalse(controller.get().isFinishing());
        click(SettingsActivity.locationPermissionSwitch);
        pressButton(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // OK on the location switch closes the activity with result code 1,
        // Activity.RESULT_FIRST_USER.
        assertTrue(controller.get().isFinishing());
        assertEquals(1, shadowOf(controller.get()).getResultCode());
    }

    private void pickLanguage(int position) {
        click(top("settings_language"));
        ListView list = ((AlertDialog) dialog("MyDialogFragmentLanguage")).getListView();
        // Twelve languages are offered.
        assertEquals(12, list.getCount());
        shadowOf(list).performItemClick(position);
        idle();
    }

    @Test
    public void s6_language() {
        open(false);
        // Position 8 selects German: stored as "de", set in Current, and applied to the activity's
        // configuration locale.
        pickLanguage(8);
        assertEquals("de", prefs.getString("ui_lang", ""));
        assertEquals("de", Current.language);
        assertEquals("de", controller.get().getResources().getConfiguration().locale.getLanguage());
        assertEquals("Deutsch", top("settings_language").getSummary());
        pickLanguage(0);
        assertEquals("en", prefs.getString("ui_lang", ""));
        assertEquals("English", top("settings_language").getSummary());
    }

    @Test
    public void s7_dateFormat() {
        open(false);
        ListPreference format = (ListPreference) top("dt_format");
        for (int i = 0; i < 7; i++) {
            // The first seven entries are today's date in formatters 0 to 6, so each entry
            // previews its own format.
            assertEquals(LocalDate.now().format(DateFormats.dateFormatters[i]), format.getEntries()[i].toString());
        }
        for (int index : new int[]{3, 5}) {
            click(format);
            ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            shadowOf(list).performItemClick(index);
            idle();
            // A pick updates the static index, the string preference and the summary, which shows
            // the chosen entry.
            assertEquals(index, Current.dtfmt_index);
            assertEquals(String.valueOf(index), prefs.getString("dt_format", ""));
            assertEquals(format.getEntries()[index], format.getSummary());
        }
    }
}
