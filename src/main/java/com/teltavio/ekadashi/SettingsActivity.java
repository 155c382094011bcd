/*
 * Hosts the settings screens: a top fragment opens notification, algorithm, compatibility and
 * permissions sub-fragments in the content container, and the preferences bound to one shared
 * static listener have their changes validated, written to the default SharedPreferences with
 * commit, mirrored into Current fields and reflected in summaries. Fragments publish their
 * preference objects into static fields of the activity, and the listener and static helpers read
 * them, so most listener branches first check that the screen they need has been built. A
 * permission request survives a recreate through static flags that onResume consumes, launching
 * the registered launchers whose callbacks check the switches. Back and Up either finish the
 * activity from the top screen or return to a fresh top fragment.
 */
package com.teltavio.ekadashi;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.teltavio.corelib.Current;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.takisoft.datetimepicker.TimePickerDialog;
import com.takisoft.datetimepicker.widget.TimePicker;
import com.takisoft.preferencex.EditTextPreference;
import com.takisoft.preferencex.PreferenceFragmentCompat;
import com.takisoft.preferencex.SwitchPreferenceCompat;
import com.takisoft.preferencex.TimePickerPreference;

import java.time.LocalDate;
import java.util.Locale;

import unnamed.BatteryOptimizationClickListener;
import unnamed.ChannelSettingsClickListener;
import unnamed.DateFormats;
import unnamed.EkadashiUtils;
import unnamed.LanguageDialogFragment;
import unnamed.NotificationSettingsClickListener;

public class SettingsActivity extends AppCompatActivity
{

    /**
     * Registered while the activity is being constructed, since registerForActivityResult must be
     * called before the activity is started. onResume launches it only on API 33 and up, after the
     * listener has set requestingNotificationPermission and recreated the activity;
     * NotificationPermissionCallback receives the answer.
     */
    public final ActivityResultLauncher<String> requestNotificationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    new NotificationPermissionCallback());

    /**
     * Registered at construction like the notification launcher. onResume launches it for
     * ACCESS_COARSE_LOCATION on every API level once requestingLocationPermission is set, and
     * LocationPermissionCallback receives the answer.
     */
    public final ActivityResultLauncher<String> requestLocationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    new LocationPermissionCallback());

    /**
     * Assigned when the language preference is clicked and held so onPause can dismiss the dialog;
     * onStop drops the reference.
     */
    public static LanguageDialogFragment languageDialog;
    /**
     * Read from the startNotificationPreferenceFragment extra on first creation. When true the
     * activity opens straight into the notification fragment, and the listener's notification
     * branches still run although notificationPreferenceScreen, assigned only by the top fragment,
     * is null. Being static, it keeps its value until a later launch with extras overwrites it.
     */
    public static boolean startNotificationFragment;
    public static Context permissionsContext;
    public static ActionBar actionBar;
    /**
     * Anchor view for the indefinite snackbars raised by the static listener and helpers, which
     * have no view of their own to attach to.
     */
    public static Toolbar toolbar;
    /**
     * Top-level notifications entry whose summary updateSummary rebuilds. Only
     * TopPreferenceFragment assigns it, so it stays null when the activity was opened straight
     * into the notification fragment.
     */
    public static PreferenceScreen notificationPreferenceScreen;
    /**
     * Assigned by NotificationPreferenceFragment; setDaysBefore writes its summary after a new
     * choice is stored.
     */
    public static Preference daysBeforePreference;
    /**
     * Assigned by NotificationPreferenceFragment; its summary supplies the fire time shown in the
     * top summary, and updateSummary does nothing while it is null.
     */
    public static TimePickerPreference fireTimePreference;
    /**
     * Loaded from resources in onCreate and indexed by the stored days-before value parsed as an
     * int, so "3" selects entry 3. The days dialog reads entries 0 to 4, so the array needs at
     * least five entries.
     */
    public static String[] daysBeforeTitles;
    /**
     * The algorithm, permissions and compatibility screens are all assigned by
     * TopPreferenceFragment. The listener treats a null screen as a sign that the settings UI has
     * not been built and accepts the change without doing anything else.
     */
    public static PreferenceScreen algorithmPreferenceScreen;
    public static PreferenceScreen permissionsPreferenceScreen;
    public static PreferenceScreen compatibilityGcalPreferenceScreen;
    /**
     * Assigned by CompatibilityGcalPreferenceFragment; the gcal_compatibility branch rewrites its
     * summary with the zone name for the new index.
     */
    public static Preference zeroMeridianPreference;
    public static SwitchPreferenceCompat gcalCompatibilitySwitch;
    public static Preference notificationSettingsButton;
    public static Preference notificationChannelSettingsButton;
    /**
     * Assigned by AlgorithmPreferenceFragment; the horizon branch sets it to match
     * Current.CalculationsAlgorithmCelestial after every change it handles.
     */
    public static SwitchPreferenceCompat horizonSwitch;
    /**
     * Both permission switches are assigned by PermissionsPreferenceFragment and written by
     * updatePermissionSwitches and the permission callbacks, which expect them to be non-null by
     * then.
     */
    public static SwitchPreferenceCompat notificationsPermissionSwitch;
    public static SwitchPreferenceCompat locationPermissionSwitch;
    /**
     * Set just before leaving for the battery optimization or app details screens. onResume
     * consumes each flag once to refresh the buttons and switches when the user comes back.
     */
    public static boolean returningFromDozeSettings;
    public static boolean returningFromSystemSettings;
    public static Preference dozeSettingsButton;
    public static Preference systemSettingsButton;
    /**
     * Set by the listener just before recreate. The next onResume launches the matching permission
     * request and clears the flag, so one toggle leads to at most one request.
     */
    public static boolean requestingNotificationPermission;
    public static boolean requestingLocationPermission;
    /**
     * The current activity, assigned in onCreate. The revoke listeners finish it and the
     * permission branches of the listener recreate it.
     */
    public static SettingsActivity instance;
    /**
     * A preference value change listener that stores the new value and updates
     * the preference's summary to reflect it.
     */
    public static final Preference.OnPreferenceChangeListener
            sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        // Returning true lets the preference keep the new value; false rejects it and leaves the
        // widget as it was. Fragments also call this method directly with a stored or Current
        // value to fill in summaries and sync widgets at start-up, and those calls ignore the
        // result.
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
            // value can be a String, a Boolean or, in the direct call from
            // AlgorithmPreferenceFragment, a Float, so the branches compare text such as "true" or
            // "23.5" rather than typed values.
            String stringValue = value.toString();
            String key = preference.getKey();
            Log.e("SettingsActivity", "sBindPreferenceSummaryToValueListener: ================= onPreferenceChange ============= key="+key+" ============ newValue="+stringValue);
            if (preference instanceof EditTextPreference && key.equals("ayanamsha")) {
                if (algorithmPreferenceScreen == null) {
                    return true;
                }
                // Only text that differs from the stored float rendered by String.valueOf is
                // parsed and stored. With 23.5 stored, "23.5" goes straight to the summary, while
                // "23.50" is parsed and written again with the same value.
                if (!stringValue.equals(String.valueOf(sharedPreferences.getFloat("calculations_algorithm_ayanamsha", Current.CalculationsAlgorithmAyanamsha)))) {
                    Log.e("SettingsActivity", "SET  CalculationsAlgorithmAyanamsha ====================== : " + stringValue);
                    float newAyanamsha;
                    try {
                        newAyanamsha = Float.parseFloat(stringValue);
                    } catch (Exception e) {
                        // -1 lies outside 0 to 30, so unparsable text ends in the refusal below.
                        // "NaN" parses without error but fails both comparisons, so it is refused
                        // as well.
                        newAyanamsha = -1f;
                        Log.e("SettingsActivity", "Error in parsing: " + e.toString());
                    }
                    // The accepted range is inclusive, 0 to 30 degrees, the same range shown in
                    // the preference title. A value outside it is refused: nothing is stored and
                    // the summary is not changed.
                    if ((newAyanamsha >= 0.f) && (newAyanamsha <= 30.f)) {
                        Current.CalculationsAlgorithmAyanamsha = newAyanamsha;
                        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                        prefEditor.putFloat("calculations_algorithm_ayanamsha", Current.CalculationsAlgorithmAyanamsha);
                        // commit writes synchronously, so the new value is on disk before the
                        // summary is set and the method returns.
                        prefEditor.commit();
                        Log.e("SettingsActivity", "CalculationsAlgorithmAyanamsha ====================== Current.CalculationsAlgorithmAyanamsha=" + Current.CalculationsAlgorithmAyanamsha);
                    } else {
                        return false;
                    }
                }
                Log.e("SettingsActivity", "preference.setSummary =======================" + Current.CalculationsAlgorithmAyanamsha);
                // The summary comes from the stored float, not from the typed text, so entering
                // "5" shows "5.0".
                preference.setSummary(String.valueOf(Current.CalculationsAlgorithmAyanamsha));
                return true;
            }
            // Among checkboxes only reminder_notifications_show_parana is written explicitly; any
            // other checkbox is accepted with no summary change.
            if (preference instanceof CheckBoxPreference) {
                if (key.equals("reminder_notifications_show_parana")) {
                    if (notificationPreferenceScreen == null && !startNotificationFragment) {
                        return true;
                    }
                    SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                    prefEditor.putBoolean("reminder_notifications_show_parana", stringValue.equals("true"));
                    prefEditor.commit();
                }
                return true;
            }
            // For switches AND switch checkboxes
            if (preference instanceof SwitchPreferenceCompat) {
                // A checked switch maps to prime_location_index 0 and an unchecked one to 1, the
                // same mapping CompatibilityGcalPreferenceFragment uses when it sets the switch
                // from Current.prime_location_index.
                if (key.equals("gcal_compatibility")) {
                    Log.e("SettingsActivity", "0    gcal_compatibility (inverse of follow_gurudev) ====================== Current.prime_location_index=" + Current.prime_location_index);
                    if (compatibilityGcalPreferenceScreen == null) {
                        return true;
                    }
                    int primeLocationIndex;
                    if (stringValue.equals("false")) {
                        primeLocationIndex = 1;
                    } else {
                        primeLocationIndex = 0;
                    }
                    // Nothing is written when the stored index, defaulting to 0, already matches;
                    // the change is still accepted but the zone summary and switch are left alone.
                    if (primeLocationIndex != sharedPreferences.getInt("prime_location_index", 0)) {
                        Current.prime_location_index = primeLocationIndex;
                        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                        prefEditor.putInt("prime_location_index", primeLocationIndex);
                        prefEditor.commit();
                        Context context = preference.getContext();
                        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                        // The index is read back from the preferences just committed and used to
                        // pick the zone name, so index 1 selects entry 1 of
                        // pref_prime_location_opts_arr.
                        int prime_location_index = defaultSharedPreferences.getInt("prime_location_index", 1);
                        String[] zones = context.getResources().getStringArray(R.array.pref_prime_location_opts_arr);
                        String zoneName = zones[prime_location_index];
                        zeroMeridianPreference.setSummary(zoneName);
                        if (primeLocationIndex == 0) {
                            gcalCompatibilitySwitch.setChecked(true);
                        } else {
                            gcalCompatibilitySwitch.setChecked(false);
                        }
                    }
                    return true;
                } else if (key.equals("reminder_notifications_enable")) {
                    if (notificationPreferenceScreen == null && !startNotificationFragment) {
                        return true;
                    }
                    Log.e("SettingsActivity", "SET/UNSET  reminder_notifications_enable ====================== ");
                    boolean bPrefValue = Boolean.valueOf(stringValue);
                    boolean oldPrefValue = sharedPreferences.getBoolean(key, false);
                    Log.e("SettingsActivity", "newStringValue = " + stringValue + ", oldValue = " + oldPrefValue);
                    if (bPrefValue != oldPrefValue) {
                        Context context = preference.getContext().getApplicationContext();
                        // Only enabling is gated: the switch turns on only if the system will let
                        // notifications through, otherwise a snackbar explains why and false keeps
                        // the switch off. Disabling needs no check.
                        if (bPrefValue) {
                            // CHECK SYSTEM NOTIFICATIONS PREFERENCES first!!!
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                    PowerManager powerManager = (PowerManager) context.getSystemService(POWER_SERVICE);
                                    // On API 33 and up the app must also be exempt from battery
                                    // optimizations; otherwise the snackbar's fix action is
                                    // handled by BatteryOptimizationClickListener and the change
                                    // is rejected.
                                    if (powerManager.isIgnoringBatteryOptimizations(preference.getContext().getPackageName())) {
                                        // OK!
                                    } else {
                                        Context preferenceContext = preference.getContext();
                                        Snackbar snackbaralert = Snackbar.make(toolbar, preferenceContext.getResources().getString(R.string.battery_optimization_active), Snackbar.LENGTH_INDEFINITE);
                                        snackbaralert.setAction(preferenceContext.getResources().getString(R.string.dict_fix),
                                                new BatteryOptimizationClickListener(preferenceContext));
                                        snackbaralert.setBackgroundTint(ContextCompat.getColor(preferenceContext, Current.AppThemeColorRes));
                                        snackbaralert.setActionTextColor(ContextCompat.getColor(preferenceContext, R.color.mywhite));
                                        int color = ContextCompat.getColor(preferenceContext, R.color.mywhite);
                                        // The action text colour is set on the TextView itself;
                                        // the cast expects the snackbar view's first child to be a
                                        // SnackbarContentLayout.
                                        Snackbar.SnackbarLayout snackBarLayout = (Snackbar.SnackbarLayout) snackbaralert.getView();
                                        SnackbarContentLayout contentLayout = (SnackbarContentLayout) snackBarLayout.getChildAt(0);
                                        TextView tvAction = contentLayout.getActionView();
                                        tvAction.setTextColor(color);
                                        snackbaralert.show();
                                        return false;
                                    }
                                } else {
                                    showNotificationsBlockedSnackbar(preference.getContext(), toolbar);
                                    return false;
                                }
                            } else {
                                // Below API 33 the test is the app-wide notification setting plus
                                // channel my_channel_01 at IMPORTANCE_DEFAULT or higher; battery
                                // optimization is not checked on this path. The channel must
                                // already exist, since getImportance is called on the lookup's
                                // result.
                                NotificationManager mNotificationManager = context.getSystemService(NotificationManager.class);
                                if (!mNotificationManager.areNotificationsEnabled() || (mNotificationManager.getNotificationChannel("my_channel_01").getImportance() < NotificationManager.IMPORTANCE_DEFAULT)) {
                                    showNotificationsBlockedSnackbar(context, toolbar);
                                    return false;
                                }
                            }
                        }
                        // SAVE PREFERENCE VALUE
                        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                        // Committed before the alarm calls so the sharedPreferences passed to
                        // setDailyAlarmFromSharedPreferences already holds the new value.
                        prefEditor.putBoolean(key, bPrefValue);
                        prefEditor.commit();
                        if (bPrefValue) {
                            Log.e("SettingsActivity", "SET/UNSET  reminder_notifications_enable  - setDailyAlarmFromSharedPreferences!");
                            AlarmReceiver.setDailyAlarmFromSharedPreferences(context, sharedPreferences);
                            // The immediate fireDate work item is queued only when
                            // Current.reminder_notifications_enable is already true; disabling
                            // instead calls cancelReminders.
                            if (Current.reminder_notifications_enable) {
                                Intent alarmIntent = new Intent();
                                alarmIntent.putExtra("fireDate", true);
                                AlarmService.enqueueWork(context, alarmIntent);
                            }
                        } else {
                            Log.e("SettingsActivity", "SET/UNSET  reminder_notifications_enable  - unSetDailyAlarm!");
                            EkadashiUtils.cancelReminders(context);
                        }
                    } else {
                        Log.e("SettingsActivity", "SET/UNSET  Initial settings when open the first time.");
                    }
                    // Reached by every path that gets this far, including the unchanged case, so
                    // the top summary follows the switch: enabling gives "fire time, days title"
                    // and disabling gives "Disabled".
                    updateSummary(sharedPreferences, key, bPrefValue, "");
                    return true;
                }
                if (key.equals("horizon")) {
                    if (algorithmPreferenceScreen == null) {
                        return true;
                    }
                    // The stored boolean, defaulting to Current.CalculationsAlgorithmCelestial,
                    // becomes "true" or "false" so it can be compared with stringValue as text.
                    String oldStringValue = sharedPreferences.getBoolean("calculations_algorithm_horizon_celestial", Current.CalculationsAlgorithmCelestial) ? "true" : "false";
                    Log.e("SettingsActivity", "if (key.equals(horizon)) ====================== oldStringValue=" + oldStringValue + " newStringValue=" + stringValue);
                    if (!stringValue.equals(oldStringValue)) {
                        Log.e("SettingsActivity", "SET  CalculationsAlgorithmCelestial ====================== : " + stringValue);
                        if (stringValue.equals("true")) {
                            Current.CalculationsAlgorithmCelestial = true;
                        } else {
                            Current.CalculationsAlgorithmCelestial = false;
                        }
                        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                        prefEditor.putBoolean("calculations_algorithm_horizon_celestial", Current.CalculationsAlgorithmCelestial);
                        prefEditor.commit();
                        Log.e("SettingsActivity", "CalculationsAlgorithmCelestial ====================== Current.CalculationsAlgorithmCelestial=" + Current.CalculationsAlgorithmCelestial);
                    }
                    // The switch is set from Current after any write, so it shows the effective
                    // value whether or not anything changed.
                    if (Current.CalculationsAlgorithmCelestial) {
                        horizonSwitch.setChecked(true);
                    } else {
                        horizonSwitch.setChecked(false);
                    }
                    return true;
                } else if (key.equals("notifications_permissions")) {
                    if (permissionsPreferenceScreen == null) {
                        return true;
                    }
                    // The old value is the switch state rather than a stored preference, since
                    // updatePermissionSwitches keeps the switch in step with the system
                    // permission.
                    boolean oldNotifPrefValue = notificationsPermissionSwitch.isChecked();
                    Log.e("SettingsActivity", "Current notifications_permissions ====================== " + oldNotifPrefValue);
                    Log.e("SettingsActivity", "Setting notifications_permissions ====================== " + stringValue);
                    if (!stringValue.equals(oldNotifPrefValue ? "true" : "false")) {
                        // Turning the switch off on API 33 and up opens a dialog that cannot be
                        // cancelled by back or outside touch; RevokeNotificationsClickListener
                        // does the revoke and closes the activity, and false keeps the switch on
                        // meanwhile.
                        if (oldNotifPrefValue && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) {
                            Log.e("SettingsActivity", "- revoke_notification_permissions_button");
                            Resources res = permissionsContext.getResources();
                            // permissionsContext is the permissions fragment's getContext(), which is the
                            // hosting activity, so the dialog has a window to attach to.
                            AlertDialog.Builder dialog = new AlertDialog.Builder(permissionsContext, Current.AppThemeRoundedCornersDialog);
                            String title = res.getString(R.string.disable_notification_permissions);
                            dialog.setTitle(title);
                            dialog.setIcon(R.drawable.notifications_active_48px);
                            dialog.setCancelable(false);
                            String message = res.getString(R.string.disable_permissions_description);
                            dialog.setMessage(message);
                            String okString = res.getString(R.string.dict_okey_);
                            dialog.setPositiveButton(okString, new RevokeNotificationsClickListener());
                            String cancelString = res.getString(R.string.dict_cancel_);
                            dialog.setNegativeButton(cancelString, new CancelNotificationsClickListener());
                            AlertDialog alertDialog = dialog.create();
                            alertDialog.show();
                            return false;
                        }
                        // Turning it on cannot grant anything here: the flag is set, the activity
                        // recreated, and onResume of the new instance launches the request. false
                        // leaves the switch unchanged until NotificationPermissionCallback checks
                        // it on a grant. Below API 33 onResume only clears the flag.
                        requestingNotificationPermission = true;
                        instance.recreate();
                        return false;
                    } else {
                        return true;
                    }
                } else if (key.equals("location_permissions")) {
                    if (permissionsPreferenceScreen == null) {
                        return true;
                    }
                    boolean oldLocationPrefValue = locationPermissionSwitch.isChecked();
                    Log.e("SettingsActivity", "Current location_permissions ====================== " + oldLocationPrefValue);
                    Log.e("SettingsActivity", "Setting location_permissions ====================== " + stringValue);
                    if (!stringValue.equals(oldLocationPrefValue ? "true" : "false")) {
                        // Revoking location goes through the confirm dialog only on API 33 and up;
                        // below that updatePermissionSwitches disables the switch while it is
                        // checked, so it cannot be turned off there.
                        if (oldLocationPrefValue && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) {
                            Log.e("SettingsActivity", "- revoke_location_permissions_button");
                            Resources res = permissionsContext.getResources();
                            AlertDialog.Builder dialog = new AlertDialog.Builder(permissionsContext, Current.AppThemeRoundedCornersDialog);
                            String title = res.getString(R.string.disable_location_permissions);
                            dialog.setTitle(title);
                            dialog.setIcon(R.drawable.location_on_48px);
                            dialog.setCancelable(false);
                            String message = res.getString(R.string.disable_permissions_description);
                            dialog.setMessage(message);
                            String okString = res.getString(R.string.dict_okey_);
                            dialog.setPositiveButton(okString, new RevokeLocationClickListener());
                            String cancelString = res.getString(R.string.dict_cancel_);
                            dialog.setNegativeButton(cancelString, new CancelLocationClickListener());
                            AlertDialog alertDialog = dialog.create();
                            alertDialog.show();
                            return false;
                        }
                        // As for notifications, the request is deferred to onResume after
                        // recreate, but here onResume launches it on every API level.
                        requestingLocationPermission = true;
                        instance.recreate();
                        return false;
                    } else {
                        return true;
                    }
                }
            }
            // For ListPreferences
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 for a value not among the entry values, which leads
                // to a null summary below.
                int index = listPreference.findIndexOfValue(stringValue);
                if (key.equals("dt_format")) {
                    CharSequence entries[] = listPreference.getEntries();
                    // Entry 0 equal to "0" means the entries still hold placeholders. They are
                    // replaced in the array returned by getEntries with today's date in each of
                    // DateFormats.dateFormatters[0..6], so the list needs at least 7 entries. After the
                    // first replacement entry 0 no longer equals "0", so this runs once per
                    // preference instance.
                    if (entries[0].equals("0")) {
                        LocalDate localDate = LocalDate.now();
                        entries[0] = localDate.format(DateFormats.dateFormatters[0]);
                        entries[1] = localDate.format(DateFormats.dateFormatters[1]);
                        entries[2] = localDate.format(DateFormats.dateFormatters[2]);
                        entries[3] = localDate.format(DateFormats.dateFormatters[3]);
                        entries[4] = localDate.format(DateFormats.dateFormatters[4]);
                        entries[5] = localDate.format(DateFormats.dateFormatters[5]);
                        entries[6] = localDate.format(DateFormats.dateFormatters[6]);
                    }
                    // The stored string is read back and parsed into Current.dtfmt_index, so the
                    // entry values must be integer strings; "2", for example, sets index 2.
                    SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                    prefEditor.putString("dt_format", stringValue);
                    prefEditor.commit();
                    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
                    String dt_format = defaultSharedPreferences.getString("dt_format", "0");
                    Current.dtfmt_index = Integer.parseInt(dt_format);
                }
                Log.e("SettingsActivity", "0  newStringValue="+stringValue);
                Log.e("SettingsActivity", "0  key="+key);
                Log.e("SettingsActivity", "0  index="+index);
            // the value is an index in the corresponding entries array
                CharSequence[] entries = listPreference.getEntries();
                // An index of -1 clears the summary instead of indexing the entries array.
                CharSequence summary = index >= 0 ? entries[index] : null;
                preference.setSummary(summary);
                Log.e("SettingsActivity", "++++++++++++++=preference.setSummary=" + summary);
                // Set the summary to reflect the new value.
            } else {
                // Any other preference type shows its raw value text as the summary.
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    /**
     * Rebuilds the top-level notifications summary for the key that changed: enabling gives "<fire
     * time summary>, <days title>", a days change gives "<fire title>: <fire summary>,
     * <daysBeforeTitles[newStringValue]>", and a time change gives "<fire title>:
     * <newStringValue>, <days title>". Any other key, or disabling, falls back to "Disabled".
     */
    public static void updateSummary(SharedPreferences sharedPreferences, String key, boolean newBoolValue, String newStringValue) {
        // Both the top entry and the notification fragment must have been built; otherwise the
        // call does nothing, as when the activity was opened straight into notifications.
        if (notificationPreferenceScreen == null || fireTimePreference == null) {
            return;
        }
        String mergedNewSummary = "";
        Context context = notificationPreferenceScreen.getContext();
        // Rebuilds the summary of the top level "Notifications" preference
        if (key.equals("reminder_notifications_enable") && newBoolValue) {
            CharSequence fireTime = fireTimePreference.getSummary();
            String mergedSummary = fireTime + ", ";
            mergedNewSummary =  new StringBuilder(mergedSummary).append(getDaysBeforeTitle(sharedPreferences)).toString();
        }
        if (key.equals("reminder_notifications_days_before") && (notificationPreferenceScreen.getSummary() != "")) {
            String mergedSummary = new StringBuilder(mergedNewSummary).append(fireTimePreference.getTitle()).append(": ").append(fireTimePreference.getSummary()).toString() + ", ";
            // newStringValue must be an index string within daysBeforeTitles, as written by
            // setDaysBefore.
            mergedNewSummary = new StringBuilder(mergedSummary).append(daysBeforeTitles[Integer.parseInt(newStringValue)]).toString();
        }
        if (key.equals("reminder_notifications_alarm_fire_time") && (notificationPreferenceScreen.getSummary() != "")) {
            String mergedSummary = new StringBuilder(mergedNewSummary).append(fireTimePreference.getTitle()).append(": ").append(newStringValue).toString() + ", ";
            mergedNewSummary = new StringBuilder(mergedSummary).append(getDaysBeforeTitle(sharedPreferences)).toString();
        }
        // Disabling reminders, for example, matches none of the branches above and ends here.
        if (mergedNewSummary.isEmpty()) {
            mergedNewSummary = "Disabled";
        }
        notificationPreferenceScreen.setSummary(mergedNewSummary);
    }

    /**
     * A missing value defaults to "1", so an unset preference shows daysBeforeTitles[1]. The
     * stored string must parse as an int within the array.
     */
    public static String getDaysBeforeTitle(SharedPreferences sharedPreferences) {
        String iDays = sharedPreferences.getString("reminder_notifications_days_before", "1");
        return daysBeforeTitles[Integer.parseInt(iDays)];
    }

    /**
     * Syncs both permission switches with the system. On API 33 and up the notifications switch is
     * enabled and mirrors POST_NOTIFICATIONS; below that it is disabled and mirrors the app
     * setting together with the channel importance. The location switch mirrors
     * ACCESS_COARSE_LOCATION on every level. Both switches must have been assigned by the
     * permissions fragment.
     */
    public static void updatePermissionSwitches(Context context) {
        // NOTIFICATION PERMISSIONS
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationsPermissionSwitch.setEnabled(true);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                notificationsPermissionSwitch.setChecked(false);
            } else {
                notificationsPermissionSwitch.setChecked(true);
            }
        } else {
            notificationsPermissionSwitch.setEnabled(false);
            // Below API 33 something is done only when the computed state differs from what the
            // switch shows.
            boolean oldNotifPrefValue = notificationsPermissionSwitch.isChecked();
            NotificationManager mNotificationManager = context.getSystemService(NotificationManager.class);
            boolean mNotificationsEnabled = mNotificationManager.areNotificationsEnabled() &&
                    (mNotificationManager.getNotificationChannel("my_channel_01").getImportance()
                            >= NotificationManager.IMPORTANCE_DEFAULT);
            if (oldNotifPrefValue != mNotificationsEnabled) {
                // Example: the switch was on, reminders were enabled, and the user blocked the
                // channel in system settings. Reminders are then turned off in Current and in
                // preferences, cancelReminders is called and the blocked snackbar is shown before
                // the switch is unchecked.
                if (oldNotifPrefValue && Current.reminder_notifications_enable) {
                    Current.reminder_notifications_enable = false;
                    SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor prefEditor = sPref.edit();
                    prefEditor.putBoolean("reminder_notifications_enable", Current.reminder_notifications_enable).commit();
                    prefEditor.commit();
                    EkadashiUtils.cancelReminders(context);
                    showNotificationsBlockedSnackbar(context, toolbar);
                }
                notificationsPermissionSwitch.setChecked(mNotificationsEnabled);
            }
        }
        // LOCATION PERMISSIONS
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            locationPermissionSwitch.setChecked(false);
            Log.e("SettingsActivity", "Unchecked location_permissions ======================");
        } else {
            locationPermissionSwitch.setChecked(true);
            Log.e("SettingsActivity", "Checked location_permissions ======================");
        }
        // Below API 33 the location switch is enabled only while unchecked, so it can ask for the
        // permission but cannot reach the revoke path; on 33 and up it stays enabled in both
        // states.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            locationPermissionSwitch.setEnabled(true);
        } else {
            if (!locationPermissionSwitch.isChecked()) {
                locationPermissionSwitch.setEnabled(true);
            } else {
                locationPermissionSwitch.setEnabled(false);
            }
        }
    }

    /**
     * Shows an indefinite snackbar on the given toolbar whose fix action is a
     * PermissionsClickListener. The action text is recoloured through the content layout, which
     * the cast expects to be the snackbar view's first child.
     */
    public static void showNotificationsBlockedSnackbar(Context context, Toolbar toolbar) {
        Snackbar snackbaralert = Snackbar.make(toolbar, context.getResources().getString(R.string.notifications_blocked), Snackbar.LENGTH_INDEFINITE);
        snackbaralert.setAction(context.getResources().getString(R.string.dict_fix), new PermissionsClickListener());
        snackbaralert.setBackgroundTint(ContextCompat.getColor(context, Current.AppThemeColorRes));
        snackbaralert.setActionTextColor(ContextCompat.getColor(context, R.color.mywhite));
        int color = ContextCompat.getColor(context, R.color.mywhite);
        Snackbar.SnackbarLayout snackBarLayout = (Snackbar.SnackbarLayout) snackbaralert.getView();
        SnackbarContentLayout contentLayout = (SnackbarContentLayout) snackBarLayout.getChildAt(0);
        TextView tvAction = contentLayout.getActionView();
        tvAction.setTextColor(color);
        snackbaralert.show();
    }

    /**
     * Shows the battery optimization button only while the app is not exempt. A click sets
     * returningFromDozeSettings, so onResume refreshes the buttons and switches on return, and
     * asks the system for the exemption for this package.
     */
    public void setupDozeSettingsButton(final Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
            Log.e("SettingsActivity", "show_doze_settings_button 2-");
            dozeSettingsButton.setVisible(true);
            dozeSettingsButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    returningFromDozeSettings = true;
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    // startActivity here is the activity's own method, so the intent starts from
                    // the activity although the passed context is the application context.
                    startActivity(intent);
                    return true;
                }
            });
        } else {
            Log.e("SettingsActivity", "show_doze_settings_button 1+");
            dozeSettingsButton.setVisible(false);
        }
    }

    /**
     * Below API 33 at most one notification button ends up visible: the app settings button when
     * notifications are off for the app, or the channel button when they are on but my_channel_01
     * is below IMPORTANCE_DEFAULT. On API 33 and up the method returns at once and leaves
     * visibility unchanged.
     */
    public void setupNotificationSettingsButtons() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        notificationSettingsButton.setVisible(false);
        notificationChannelSettingsButton.setVisible(false);
        NotificationManager mNotificationManager = getSystemService(NotificationManager.class);
        if (mNotificationManager.areNotificationsEnabled()) {
            if (mNotificationManager.getNotificationChannel("my_channel_01").getImportance()
                    < NotificationManager.IMPORTANCE_DEFAULT) {
                notificationChannelSettingsButton.setVisible(true);
                notificationChannelSettingsButton.setOnPreferenceClickListener(new ChannelSettingsClickListener(this));
            }
        } else {
            notificationSettingsButton.setVisible(true);
            notificationSettingsButton.setOnPreferenceClickListener(new NotificationSettingsClickListener(this));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Current.language is passed to createLocaleContext again after every configuration
        // change.
        EkadashiUtils.createLocaleContext(this, Current.language);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale call and setTheme come before setContentView, since a theme applies only to
        // views inflated after it is set.
        EkadashiUtils.createLocaleContext(this, Current.language);

        setTheme(Current.AppThemeBase);
        setContentView(R.layout.activity_settings);

        EkadashiUtils.setSystemBarColors(this, getWindow(), Current.AppThemeColorRes);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            Log.e("SettingsActivity", "==============================  configActionBar");
        }
        // Loaded before any fragment is added, because the summaries the fragments build index
        // this array.
        daysBeforeTitles = getResources().getStringArray(R.array.notifications_ekadashi_list_titles);

        // Fragments are added only on first creation; after a recreate, such as the one made for a
        // permission request, the fragment manager restores the fragment that was showing.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                startNotificationFragment = extras.getBoolean("startNotificationPreferenceFragment");
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The root fragment gets the ROOT_FRAGMENT tag the back handler looks for; the
            // notification fragment is tagged NOTFICATION_FRAGMENT_TAG, spelled the same as in
            // TopPreferenceFragment.
            fragmentManager.beginTransaction()
                    .replace(R.id.content,
                            startNotificationFragment ?
                                    new NotificationPreferenceFragment() :
                                    new TopPreferenceFragment(),
                            startNotificationFragment ?
                                    "NOTFICATION_FRAGMENT_TAG" :
                                    "ROOT_FRAGMENT")
                    .commitAllowingStateLoss();
        }

        instance = this;
        // Back finishes with RESULT_OK and no animation only when the tagged root fragment is
        // visible; from any sub-screen it replaces the content with a fresh TopPreferenceFragment
        // rather than popping the back stack. Opened straight into notifications, the first back
        // shows the top settings and the second closes the activity.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Log.e("SettingsActivity", "OnBackPressedCallback : handleOnBackPressed()");
                SettingsActivity activity = SettingsActivity.this;
                PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                        getSupportFragmentManager().findFragmentByTag("ROOT_FRAGMENT");
                if (fragment != null && fragment.isVisible()) {
                    Log.e("SettingsActivity", "< OnBackPressedCallback : handleOnBackPressed() 2");
                    Intent resultIntent = new Intent();
                    activity.setResult(RESULT_OK, resultIntent);
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                } else {
                    Log.e("SettingsActivity", "< OnBackPressedCallback : handleOnBackPressed() 1");
                    Log.e("SettingsActivity", "==============================  restartRootFragment !!!!!!!!!!!!!!!!!!");
                    if (actionBar != null) {
                        actionBar.setTitle(getResources().getString(R.string.action_settings));
                    }
                    TopPreferenceFragment fragment2 = new TopPreferenceFragment();
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.content,
                                    fragment2,
                                    "ROOT_FRAGMENT"
                            )
                            .commitAllowingStateLoss();
                }
            }
        });
        // Whenever any fragment posts a result under requestSetLocale, createLocaleContext is
        // called again with Current.language.
        getSupportFragmentManager().setFragmentResultListener(
                "requestSetLocale", this, new FragmentResultListener()
        {
            @Override
            public void onFragmentResult(String requestKey, Bundle result) {
                Log.e("SettingsActivity", "==============================  onFragmentResult - requestSetLocale");
                EkadashiUtils.createLocaleContext(SettingsActivity.this, Current.language);
            }
        });
   }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())         {
            case android.R.id.home:
                if (actionBar != null) {
                    actionBar.setTitle(getResources().getString(R.string.action_settings));
                }
                // Up is handled as back, so it follows the same finish or return-to-top rule.
                getOnBackPressedDispatcher().onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("SettingsActivity", "==============================  onPause");
        // An open language dialog is dismissed whenever the activity pauses; onStop then drops the
        // reference.
        if (languageDialog!=null) {
            languageDialog.dismiss();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.e("SettingsActivity", "==============================  onPostCreate");
        Context context = getApplicationContext();
        if (actionBar != null) {
            // The action bar gets the theme colour with its alpha scaled to 85%: an opaque colour
            // with alpha 255 becomes round(216.75) = 217.
            int color = context.getResources().getColor(Current.AppThemeColorRes);
            float transparency = 0.85f; // 85%
            int transparent_color = Color.argb(Math.round(Color.alpha(color)*transparency), Color.red(color) , Color.green(color), Color.blue(color));
            ColorDrawable colorDrawable = new ColorDrawable(transparent_color);
            actionBar.setBackgroundDrawable(colorDrawable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("SettingsActivity", "==============================  onResume");
        // At most one branch runs per resume, in this order: a pending notification request, a
        // pending location request, a return from app details, a return from battery settings, and
        // otherwise a refresh if the permissions fragment is visible. Each flag is cleared once
        // handled.
        if (requestingNotificationPermission) {
            Log.e("SettingsActivity", "==============================  onResume requestPermissionsNotificationLauncher");
            // Below API 33 no request is launched, but the flag is still cleared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
            requestingNotificationPermission = false;
        } else if (requestingLocationPermission) {
            Log.e("SettingsActivity", "==============================  onResume requestPermissionsLocationLauncher");
            requestLocationPermissionLauncher.launch(Manifest.permission.ACCESS_COARSE_LOCATION);
            requestingLocationPermission = false;
        } else if (returningFromSystemSettings) {
            Log.e("SettingsActivity", "==============================  onResume processingSystemSettingsButton");
            setupDozeSettingsButton(getApplicationContext());
            setupNotificationSettingsButtons();
            updatePermissionSwitches(getApplicationContext());
            returningFromSystemSettings = false;
        } else if (returningFromDozeSettings) {
            Log.e("SettingsActivity", "==============================  onResume processingDozeSettingsButton");
            setupDozeSettingsButton(getApplicationContext());
            setupNotificationSettingsButtons();
            updatePermissionSwitches(getApplicationContext());
            returningFromDozeSettings = false;
        } else {
            // The PERMISSIONS_FRAGMENT_TAG lookup covers returns from anywhere else, such as the
            // notification or channel settings screens, so a visible permissions screen is
            // refreshed on those resumes too.
            PreferenceFragmentCompat prefFragment = (PreferenceFragmentCompat)
                    getSupportFragmentManager().findFragmentByTag("PERMISSIONS_FRAGMENT_TAG");
            if (prefFragment != null && prefFragment.isVisible()) {
                Log.e("SettingsActivity", "==============================  onResume re-draw PERMISSIONS_FRAGMENT again");
                setupDozeSettingsButton(getApplicationContext());
                setupNotificationSettingsButtons();
                updatePermissionSwitches(getApplicationContext());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("SettingsActivity", "==============================  onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("SettingsActivity", "==============================  onStop");
        if (languageDialog!=null) {
            languageDialog = null;
        }
    }


    /**
     * This fragment shows the top level of the settings.
     */
    public static class TopPreferenceFragment extends PreferenceFragmentCompat {

        /**
         * Builds the top screen, publishes its four sub-screen entries into the activity's static
         * fields, computes each entry's summary from preferences, Current and system state, and
         * wires each entry to open its fragment.
         */
        @Override
        public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
            // The title is set from a Runnable posted 100 ms later on the current thread's
            // Handler, not during creation.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (actionBar != null) {
                        actionBar.setTitle(getResources().getString(R.string.action_settings));
                    }
                }
            }, 100);
            setPreferencesFromResource(R.xml.pref_top, rootKey);

            // The keys must match pref_top; these assignments are what let the listener's
            // null-screen guards pass.
            notificationPreferenceScreen = findPreference("NotificationPreferenceFragment_2");
            algorithmPreferenceScreen = findPreference("AlgorithmPreferenceFragment_3");
            compatibilityGcalPreferenceScreen = findPreference("CompatibilityGcalPreferenceFragment_4");
            permissionsPreferenceScreen = findPreference("PermissionsPreferenceFragment_5");
            Preference languagePreference = findPreference("settings_language");
            languagePreference.setSummary(EkadashiUtils.getLanguageDisplayName(getResources()));

            notificationPreferenceScreen.setSummary("");
            Context context = getContext();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String mergedNewSummary = "Disabled";
            // Same defaults as the notification fragment, enabled true and fire time "01:10", so a
            // fresh install shows "01:10, " followed by daysBeforeTitles[1]. Unlike updateSummary,
            // the raw stored "HH:mm" string is used here.
            boolean bPrefValue = sharedPreferences.getBoolean("reminder_notifications_enable", true);
            if (bPrefValue) {
                String fire_time = sharedPreferences.getString("reminder_notifications_alarm_fire_time", "01:10");
                mergedNewSummary = fire_time + ", ";
                mergedNewSummary = new StringBuilder(mergedNewSummary).append(getDaysBeforeTitle(sharedPreferences)).toString();
            }
            notificationPreferenceScreen.setSummary(mergedNewSummary);

            String algorithmPrefSummary;
            if (Current.CalculationsAlgorithmCelestial) {
                algorithmPrefSummary = context.getResources().getString(R.string.pref_use_celestial_horizon);
            } else {
                algorithmPrefSummary = context.getResources().getString(R.string.pref_use_earth_sky_horizon);
            }
            algorithmPreferenceScreen.setSummary(algorithmPrefSummary);

            String compatibilityGcalPrefSummary;
            // prime_location_index 0 shows the end text and any other index the start text.
            if (Current.prime_location_index == 0) {
                compatibilityGcalPrefSummary = context.getResources().getString(R.string.pref_title_ekadashi_time_end);
            } else {
                compatibilityGcalPrefSummary = context.getResources().getString(R.string.pref_title_ekadashi_time_start);
            }
            compatibilityGcalPreferenceScreen.setSummary(compatibilityGcalPrefSummary);
            // Lists the granted permissions joined with ", ", notifications first, so both granted
            // gives "<notifications>, <location>" and neither gives the not-allowed text. Below
            // API 33 notifications count only when enabled for the app and the channel is at
            // IMPORTANCE_DEFAULT or above.
            String permissionsPrefSummary = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    permissionsPrefSummary += context.getResources().getString(R.string.dict_notification_permissions);
                }
            } else {
                NotificationManager mNotificationManager = context.getSystemService(NotificationManager.class);
                Log.e("SettingsActivity", "============================== areNotificationsEnabled = "+mNotificationManager.areNotificationsEnabled());
                if (mNotificationManager.areNotificationsEnabled()) {
                    NotificationChannel mChannel = mNotificationManager.getNotificationChannel("my_channel_01");
                    Log.e("SettingsActivity", "==============================  mChannel.getImportance = "+mChannel.getImportance());
                    if (mChannel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT) {
                        permissionsPrefSummary += context.getResources().getString(R.string.dict_notification_permissions);
                    }
                }
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (!permissionsPrefSummary.isEmpty()) {
                    permissionsPrefSummary += ", ";
                }
                permissionsPrefSummary += context.getResources().getString(R.string.dict_location_permissions);
            }
            if (permissionsPrefSummary.isEmpty()) {
                permissionsPrefSummary = context.getResources().getString(R.string.dict_not_allowed);
            }
            permissionsPreferenceScreen.setSummary(permissionsPrefSummary);

            Preference prefDateTimeFmt = findPreference("dt_format");
            prefDateTimeFmt.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
            // The direct call fills in the dt_format entries and summary from the stored value,
            // defaulting to empty, before the user touches the preference.
            sBindPreferenceSummaryToValueListener.onPreferenceChange(prefDateTimeFmt,
                    PreferenceManager
                            .getDefaultSharedPreferences(prefDateTimeFmt.getContext())
                            .getString(prefDateTimeFmt.getKey(), ""));

            // Each sub-screen entry replaces the content with its fragment, passes this screen's
            // key as ARG_PREFERENCE_ROOT and adds the transaction to the back stack under that
            // key. The tag given to each fragment is what other code looks up, such as
            // PERMISSIONS_FRAGMENT_TAG in onResume.
            notificationPreferenceScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Fragment nextFragment = new NotificationPreferenceFragment();
                    Bundle args = new Bundle();
                    args.putString(ARG_PREFERENCE_ROOT, TopPreferenceFragment.this.getPreferenceScreen().getKey());
                    nextFragment.setArguments(args);
                    FragmentManager fragmentManager = TopPreferenceFragment.this.getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content,
                                    nextFragment,
                                    "NOTFICATION_FRAGMENT_TAG")
                            .addToBackStack(TopPreferenceFragment.this.getPreferenceScreen().getKey())
                            .commitAllowingStateLoss();
                    return true;
                }
            });
            algorithmPreferenceScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Fragment nextFragment = new AlgorithmPreferenceFragment();
                    Bundle args = new Bundle();
                    args.putString(ARG_PREFERENCE_ROOT, TopPreferenceFragment.this.getPreferenceScreen().getKey());
                    nextFragment.setArguments(args);
                    FragmentManager fragmentManager = TopPreferenceFragment.this.getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content,
                                    nextFragment,
                                    "ALGORITHM_FRAGMENT_TAG")
                            .addToBackStack(TopPreferenceFragment.this.getPreferenceScreen().getKey())
                            .commitAllowingStateLoss();
                    return true;
                }
            });
            compatibilityGcalPreferenceScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Fragment nextFragment = new CompatibilityGcalPreferenceFragment();
                    Bundle args = new Bundle();
                    args.putString(ARG_PREFERENCE_ROOT, TopPreferenceFragment.this.getPreferenceScreen().getKey());
                    nextFragment.setArguments(args);
                    FragmentManager fragmentManager = TopPreferenceFragment.this.getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content,
                                    nextFragment,
                                    "COMPATIBILITY_FRAGMENT_TAG")
                            .addToBackStack(TopPreferenceFragment.this.getPreferenceScreen().getKey())
                            .commitAllowingStateLoss();
                    return true;
                }
            });
            permissionsPreferenceScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Fragment nextFragment = new PermissionsPreferenceFragment();
                    Bundle args = new Bundle();
                    args.putString(ARG_PREFERENCE_ROOT, TopPreferenceFragment.this.getPreferenceScreen().getKey());
                    nextFragment.setArguments(args);
                    FragmentManager fragmentManager = TopPreferenceFragment.this.getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content,
                                    nextFragment,
                                    "PERMISSIONS_FRAGMENT_TAG")
                            .addToBackStack(TopPreferenceFragment.this.getPreferenceScreen().getKey())
                            .commitAllowingStateLoss();
                    return true;
                }
            });

            // The dialog is kept in languageDialog so onPause can dismiss it, and the theme is
            // handed over through the static dialogTheme before show.
            languagePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    int theme = Current.AppThemeRoundedCornersDialog;
                    languageDialog = new LanguageDialogFragment();
                    LanguageDialogFragment.dialogTheme = theme;
                    languageDialog.show(getActivity().getSupportFragmentManager(), "MyDialogFragmentLanguage");
                    return true;
                }
            });
        }
    }

    /**
     * This fragment shows Algorithm preferences only when the user selects the
     * Algorithm preference.
     */
    public static class AlgorithmPreferenceFragment extends PreferenceFragmentCompat {

        /**
         * Shows the ayanamsha field and horizon switch, binds both to the shared listener and
         * primes both by calling it with the current Current values.
         */
        @Override
        public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
            if (actionBar != null) {
                actionBar.setTitle(getResources().getString(R.string.pref_top_fasttime));
            }
            setPreferencesFromResource(R.xml.pref_3_algorithm, rootKey);

            EditTextPreference editTextPreference = findPreference("ayanamsha");
            if (editTextPreference != null) {

                String title = getResources().getString(R.string.dict_ayanamsha_);

                // The range suffix renders as " (0.0° - 30.0°)", the same limits the listener
                // enforces.
                title += " ("+String.valueOf(0.0f)+"° - "+String.valueOf(30.0f)+"°)";

                editTextPreference.setTitle(title);
                editTextPreference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
                // Passing the Current float makes stringValue its String.valueOf form; when that
                // matches the stored float, only the summary is set.
                sBindPreferenceSummaryToValueListener.onPreferenceChange(editTextPreference, Current.CalculationsAlgorithmAyanamsha);
            }
            Log.e("SettingsActivity", "Current.CalculationsAlgorithmCelestial = "+Current.CalculationsAlgorithmCelestial);
            horizonSwitch = findPreference("horizon");
            horizonSwitch.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
            // The horizon key must exist in pref_3_algorithm; the call with the Current boolean
            // re-syncs the switch and the stored value.
            sBindPreferenceSummaryToValueListener.onPreferenceChange(horizonSwitch, Current.CalculationsAlgorithmCelestial);
        }

    }

    /**
     * This fragment shows calendar compatibility preferences only when the user selects the
     * calendar compatibility preference.
     */
    public static class CompatibilityGcalPreferenceFragment extends PreferenceFragmentCompat {

        /**
         * Sets the current location and zero meridian summaries, opens a resource URL from the
         * description entry, and binds the gcal_compatibility switch to the shared listener.
         */
        @Override
        public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
            if (actionBar != null) {
                actionBar.setTitle(getResources().getString(R.string.calendar_compatibility_title));
            }
            setPreferencesFromResource(R.xml.pref_4_compatibility, rootKey);

            Preference descriptionPreference = findPreference("description");
            descriptionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String url = getResources().getString(R.string.iskcon_gbc_1988_url);
                    Uri uri = Uri.parse(url);
                    // The URL opens through a chooser titled with the select-browser message.
                    startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri),
                            getString(R.string.url_select_browser_message)));
                    return true;
                }
            });

            Preference currentLocationPreference = findPreference("current_location");
            currentLocationPreference.setSummary(Current.location);

            zeroMeridianPreference = findPreference("zero_meridian");
            Context context = getContext();
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The stored index defaults to 0 and must be a valid index into
            // pref_prime_location_opts_arr.
            int prime_location_index = defaultSharedPreferences.getInt("prime_location_index", 0);
            String[] zones = context.getResources().getStringArray(R.array.pref_prime_location_opts_arr);
            String zoneName = zones[prime_location_index];
            zeroMeridianPreference.setSummary(zoneName);

            gcalCompatibilitySwitch = findPreference("gcal_compatibility");
            gcalCompatibilitySwitch.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
            // Unlike the other screens, the listener is not called here; the switch is set
            // directly, checked for index 0.
            if (Current.prime_location_index == 0) {
                gcalCompatibilitySwitch.setChecked(true);
            } else {
                gcalCompatibilitySwitch.setChecked(false);
            }
        }
    }

    /**
     * This fragment shows Permissions preferences only when the user selects the
     * Permissions preference.
     */
    public static class PermissionsPreferenceFragment extends PreferenceFragmentCompat  {

        /**
         * Publishes the settings buttons and permission switches into the activity's static
         * fields, binds both switches to the shared listener, syncs them with the system, and sets
         * up the system, battery and notification buttons by the same rules the activity's setup
         * methods apply after a return.
         */
        @Override
        public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
            if (actionBar != null) {
                actionBar.setTitle(getResources().getString(R.string.dict_permissions));
            }
            setPreferencesFromResource(R.xml.pref_5_permissions, rootKey);

            systemSettingsButton = findPreference("system_settings_button");
            dozeSettingsButton = findPreference("doze_settings_button");
            notificationSettingsButton = findPreference("notification_settings_button");
            notificationChannelSettingsButton = findPreference("notification_channel_settings_button");

            notificationsPermissionSwitch = findPreference("notifications_permissions");
            notificationsPermissionSwitch.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
            locationPermissionSwitch = findPreference("location_permissions");
            locationPermissionSwitch.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

            // Called after both switches are assigned, since updatePermissionSwitches writes them.
            updatePermissionSwitches(getContext());

            // permissionsContext is the fragment's context, the hosting activity. The listener's revoke
            // dialogs and the revoke buttons depend on it.
            permissionsContext = getContext();
            systemSettingsButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The flag makes onResume refresh the buttons and switches when the user
                    // returns from the app details screen.
                    returningFromSystemSettings = true;
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package",
                            getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    return true;
                }
            });
            // Same visibility rule as setupDozeSettingsButton, but the click starts the activity
            // through this fragment.
            PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            if (!powerManager.isIgnoringBatteryOptimizations(getActivity().getPackageName())) {
                dozeSettingsButton.setVisible(true);
                dozeSettingsButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        returningFromDozeSettings = true;
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        startActivity(intent);
                        return true;
                    }
                });
            } else {
                dozeSettingsButton.setVisible(false);
            }
            // Both buttons start hidden; below API 33 one is then shown depending on app and
            // channel state, as in setupNotificationSettingsButtons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                notificationSettingsButton.setVisible(false);
                notificationChannelSettingsButton.setVisible(false);
            } else {
                notificationSettingsButton.setVisible(false);
                notificationChannelSettingsButton.setVisible(false);
                NotificationManager mNotificationManager = getActivity().getSystemService(NotificationManager.class);
                if (mNotificationManager.areNotificationsEnabled()) {
                    if (mNotificationManager.getNotificationChannel("my_channel_01").getImportance()
                            < NotificationManager.IMPORTANCE_DEFAULT) {
                        notificationChannelSettingsButton.setVisible(true);
                        notificationChannelSettingsButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                // The channel is looked up again at click time, and no intent is
                                // started if it does not exist.
                                NotificationManager mNotificationManager = getActivity().getSystemService(NotificationManager.class);
                                NotificationChannel mChannel = mNotificationManager.getNotificationChannel("my_channel_01");
                                if (mChannel != null) {
                                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, mChannel.getId());
                                    startActivity(intent);
                                }
                                return true;
                            }
                        });
                    }
                } else {
                    notificationSettingsButton.setVisible(true);
                    notificationSettingsButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                            startActivity(intent);
                            return true;
                        }
                    });
                }
            }
        }
    }

    /**
     * Dialog for choosing how many days before the Ekadashi the notification is shown.
     */
    public static class NotifyDaysBeforeDialogFragment extends DialogFragment {

        /**
         * Default preferences, loaded in onCreate before the view reads the saved choice.
         */
        public SharedPreferences preferences;

        public View.OnClickListener dayClickListener;

        @Override
        public int getTheme() {
            return  Current.AppThemeRoundedCornersDialog;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            // setStyle takes effect only if called before the dialog is created, hence onCreate.
            setStyle(STYLE_NO_TITLE, Current.AppThemeRoundedCornersDialog);
            setShowsDialog(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
        {
            View v = inflater.inflate(R.layout.fragment_dialog_ekadashi_notify_days_before, parent, false);
            // The saved choice is read once when the view is built, defaulting to "1".
            final int savedDays = Integer.parseInt(preferences.getString("reminder_notifications_days_before", "1"));
            // Radio ids map to stored values: today "0", tomorrow "1", in_one "2", in_two "3",
            // everyday "4", any other id "1". Tapping the already saved choice writes nothing and
            // leaves the dialog open; with "1" saved, tomorrow is a no-op.
            dayClickListener = new View.OnClickListener(){
                @Override public void onClick(View view) {
                    int selected = ((RadioButton) view).getId();
                    if (selected == R.id.radio_today) {
                        if (savedDays != 0) {
                            setDaysBefore(NotifyDaysBeforeDialogFragment.this, "0");
                            getDialog().dismiss();
                        }
                    } else if (selected == R.id.radio_tomorrow) {
                        if (savedDays != 1) {
                            setDaysBefore(NotifyDaysBeforeDialogFragment.this, "1");
                            getDialog().dismiss();
                        }
                    } else if (selected == R.id.radio_in_one) {
                        if (savedDays != 2) {
                            setDaysBefore(NotifyDaysBeforeDialogFragment.this, "2");
                            getDialog().dismiss();
                        }
                    } else if (selected == R.id.radio_in_two) {
                        if (savedDays != 3) {
                            setDaysBefore(NotifyDaysBeforeDialogFragment.this, "3");
                            getDialog().dismiss();
                        }
                    } else if (selected == R.id.radio_everyday) {
                        if (savedDays != 4) {
                            setDaysBefore(NotifyDaysBeforeDialogFragment.this, "4");
                            getDialog().dismiss();
                        }
                    } else {
                        setDaysBefore(NotifyDaysBeforeDialogFragment.this, "1");
                        getDialog().dismiss();
                    }
                    // The requestNotifyDaysBefore result, with a null bundle, is posted after
                    // every click, whether or not anything changed.
                    getParentFragmentManager().setFragmentResult("requestNotifyDaysBefore", null);
                }
            };
            RadioButton today = v.findViewById(R.id.radio_today);
            today.setOnClickListener(dayClickListener);
            // Button texts come from daysBeforeTitles 0 to 4 in the same order as the stored
            // values, and the saved one starts checked.
            today.setText(daysBeforeTitles[0]);
            if (savedDays==0) today.setChecked(true);

            RadioButton tomorrow = v.findViewById(R.id.radio_tomorrow);
            tomorrow.setOnClickListener(dayClickListener);
            tomorrow.setText(daysBeforeTitles[1]);
            if (savedDays==1) tomorrow.setChecked(true);

            RadioButton inOne = v.findViewById(R.id.radio_in_one);
            inOne.setOnClickListener(dayClickListener);
            inOne.setText(daysBeforeTitles[2]);
            if (savedDays==2) inOne.setChecked(true);

            RadioButton inTwo = v.findViewById(R.id.radio_in_two);
            inTwo.setOnClickListener(dayClickListener);
            inTwo.setText(daysBeforeTitles[3]);
            if (savedDays==3) inTwo.setChecked(true);

            RadioButton everyDay = v.findViewById(R.id.radio_everyday);
            everyDay.setOnClickListener(dayClickListener);
            everyDay.setText(daysBeforeTitles[4]);
            if (savedDays==4) everyDay.setChecked(true);
            return v;
        }

        /**
         * Commits the new value, then refreshes the days preference summary and the top summary;
         * daysBeforePreference must already be assigned by the notification fragment.
         */
        public static void setDaysBefore(NotifyDaysBeforeDialogFragment f, String newStringValue) {
            SharedPreferences.Editor prefEditor = f.preferences.edit();
            prefEditor.putString("reminder_notifications_days_before", newStringValue);
            prefEditor.commit();
            daysBeforePreference.setSummary(getDaysBeforeTitle(f.preferences));
            updateSummary(f.preferences, "reminder_notifications_days_before", true, newStringValue);
        }
    }

    /**
     * This fragment shows Notification preferences only when the user selects the
     * Notification preference.
     */
    public static class NotificationPreferenceFragment extends PreferenceFragmentCompat {

        /**
         * Builds the notification screen: publishes the days and fire time preferences, checks and
         * repairs the stored fire time, wires the test, days and system-settings buttons, and
         * primes the enable switch through the shared listener.
         */
        @Override
        public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
            Log.e("SettingsActivity", "NotificationPreferenceFragment + onCreatePreferencesFix + key="+rootKey);
            if (actionBar != null) {
                actionBar.setTitle(getResources().getString(R.string.pref_top_notifications));
            }
            setPreferencesFromResource(R.xml.pref_2_notifications, rootKey);

            if (notificationPreferenceScreen != null) {
                // The top entry's summary is cleared while this screen is being built.
                notificationPreferenceScreen.setSummary("");
            }
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            SwitchPreferenceCompat notificationsSwitch = findPreference("reminder_notifications_enable");
            // Default true, the same default later passed to the listener.
            notificationsSwitch.setChecked(sharedPreferences.getBoolean("reminder_notifications_enable", true));

            daysBeforePreference = findPreference("reminder_notifications_days_before");
            daysBeforePreference.setSummary(getDaysBeforeTitle(sharedPreferences));

            String fire_time = sharedPreferences.getString("reminder_notifications_alarm_fire_time", "01:10");
            fireTimePreference = findPreference("notifications_ekadashi_alarm_fire_time_button");
            if (fireTimePreference != null) {
                String pref_title = fireTimePreference.getTitle().toString();
                String s;
                // The title keeps its first character and lowercases the rest, so "ALARM TIME"
                // becomes "Alarm time"; a title of at most one character is lowercased whole.
                s = (pref_title.length() <= 1) ? pref_title.toLowerCase() : (pref_title.substring(0, 1) + pref_title.substring(1).toLowerCase());
                fireTimePreference.setTitle(s);
            }
            // -1 marks a part that failed to parse. "7" has no minute part, the index error is
            // caught, minute stays -1 and the default is restored; "25:00" parses but fails the
            // range check.
            int hour = -1;
            int minute = -1;
            try {
                String[] value = fire_time.split(":");
                String hourStr = value[0];
                String minuteStr = value[1];
                hour = Integer.parseInt(hourStr);
                minute = Integer.parseInt(minuteStr);
            } catch (Exception e) {
                Log.e("SettingsActivity", "Error in parsing: "+e.toString());
            }
            if (hour == -1 || minute == -1 ||
                    hour < 0 || hour >= 24 ||
                    minute < 0 || minute >= 60) {
                // Save default!
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor prefEditor = defaultSharedPreferences.edit();
                prefEditor.putString("reminder_notifications_alarm_fire_time", "01:10");
                prefEditor.commit();
                // Besides storing "01:10", the alarm is reset through setDailyAlarmDefault and the
                // preference is set to 1:10.
                AlarmReceiver.setDailyAlarmDefault(this.getContext().getApplicationContext());
                fireTimePreference.setTime(1, 10);
            } else {
                fireTimePreference.setTime(hour, minute);
            }
            Preference testPreference = findPreference("test_notification_button");
            testPreference.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                           // The test runs only while Current.reminder_notifications_enable is
                           // true. The day, month and year of Current.chandravarsha.gregorianDate are sent as
                           // shorts. The location index defaults to -1 and prime_location_index to
                           // 0.
                           if (Current.reminder_notifications_enable) {
                                Intent alarmIntent = new Intent();
                                alarmIntent.putExtra("fireDate", true);
                                alarmIntent.putExtra("indexCurrentLocation", sharedPreferences.getInt("location_index", -1));
                                alarmIntent.putExtra("prime_location_index", sharedPreferences.getInt("prime_location_index", 0));
                                alarmIntent.putExtra("notifications_fireDay", (short) Current.chandravarsha.gregorianDate.getDayOfMonth());
                                alarmIntent.putExtra("notifications_fireMonth", (short) Current.chandravarsha.gregorianDate.getMonthValue());
                                alarmIntent.putExtra("notifications_fireYear", (short) Current.chandravarsha.gregorianDate.getYear());
                                AlarmService.enqueueWork(preference.getContext().getApplicationContext(), alarmIntent);
                                String toastMessage = getResources().getString(R.string.message_settings_notification_done_today) + "\n" +
                                        getResources().getString(R.string.message_settings_notification_note1) + " " +
                                        String.valueOf(2) + " " +
                                        getResources().getString(R.string.message_settings_notification_note2);
                                Toast toast = Toast.makeText(preference.getContext(), toastMessage, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                                toast.show();
                            } else {
                                Toast toast = Toast.makeText(preference.getContext(), getResources().getString(R.string.message_settings_notification_nothing), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                                toast.show();
                            }
                            return true;
                        }
                    });

            daysBeforePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    NotifyDaysBeforeDialogFragment daysBeforeDialog = new NotifyDaysBeforeDialogFragment();
                    // The dialog is shown in the activity's fragment manager under
                    // dialogFragmentNotifyDaysBefore.
                    daysBeforeDialog.show(getActivity().getSupportFragmentManager(), "dialogFragmentNotifyDaysBefore");
                    return true;
                }
            });
            // Bind the summaries of EditText/List/Dialog/Ringtone preferences
            // to their values. When their values change, their summaries are
            // updated to reflect the new value, per the Android Design
            // guidelines.
            SwitchPreferenceCompat reminder_notifications_enable = findPreference("reminder_notifications_enable");
            reminder_notifications_enable.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
            // This call runs the enable branch of the listener with the stored value, which also
            // rebuilds the top summary through updateSummary.
            sBindPreferenceSummaryToValueListener.onPreferenceChange(reminder_notifications_enable,
                    PreferenceManager
                            .getDefaultSharedPreferences(reminder_notifications_enable.getContext())
                            .getBoolean(reminder_notifications_enable.getKey(), true));
            Preference remindersSwitch = (SwitchPreferenceCompat) findPreference("reminder_notifications_enable");
            if (remindersSwitch != null) {
                String pref_title = remindersSwitch.getTitle().toString();
                String s;
                s = (pref_title.length() <= 1) ? pref_title.toLowerCase() : (pref_title.substring(0, 1) + pref_title.substring(1).toLowerCase());
                remindersSwitch.setTitle(s);
            }
            // These two static buttons are also assigned by PermissionsPreferenceFragment, so
            // whichever fragment was built last owns them. Here only click handlers are set, not
            // visibility.
            notificationSettingsButton = findPreference("notification_settings_button");
            notificationChannelSettingsButton = findPreference("notification_channel_settings_button");
            notificationChannelSettingsButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    NotificationManager mNotificationManager = getActivity().getSystemService(NotificationManager.class);
                    NotificationChannel mChannel = mNotificationManager.getNotificationChannel("my_channel_01");
                    if (mChannel != null) {
                        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                        intent.putExtra(Settings.EXTRA_CHANNEL_ID, mChannel.getId());
                        startActivity(intent);
                    }
                    return true;
                }
            });
            notificationSettingsButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                    startActivity(intent);
                    return true;
                }
            });
        }

        /**
         * Time preferences get TimePickerDialogFragment; the "key" argument and the target
         * fragment are what PreferenceDialogFragmentCompat uses to find the preference. Anything
         * else goes to the base class.
         */
        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            Log.e("SettingsActivity", "NotificationPreferenceFragment + onDisplayPreferenceDialog + key="+preference.getKey());

            TimePickerDialogFragment f = null;
            String fragmentTag = null;

            if (preference instanceof TimePickerPreference) {
                f = new TimePickerDialogFragment();
                fragmentTag = "com.takisoft.preferencex.PreferenceFragment.DIALOG.timePicker";
            } else {
                fragmentTag = "com.takisoft.preferencex.PreferenceFragment.DIALOG";
            }
            if (f != null) {
                Bundle args = new Bundle(1);
                args.putString("key", preference.getKey());
                f.setArguments(args);
                f.setTargetFragment(this, 0);
                f.show(getActivity().getSupportFragmentManager(), fragmentTag);
            } else {
                super.onDisplayPreferenceDialog(preference);
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            Log.e("SettingsActivity", "NotificationPreferenceFragment + onPreferenceTreeClick + key="+preference.getKey());
            // Returns false without calling the base class, so the base handling of tree clicks is
            // skipped.
            return false;
        }
    }

    /**
     * Time picker for the fire time preference; it saves and reschedules from onTimeSet, not from
     * onDialogClosed.
     */
    public static class TimePickerDialogFragment extends PreferenceDialogFragmentCompat implements TimePickerDialog.OnTimeSetListener {

        /**
         * -1 marks a time not yet parsed; onTimeSet compares against these values, so when parsing
         * failed any chosen time counts as new.
         */
        public int selectedHour = -1;
        public int selectedMinute = -1;
        @Override
        public int getTheme() {
            return  Current.AppThemeRoundedCornersDialog;
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {

        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            setStyle(STYLE_NO_TITLE, Current.AppThemeRoundedCornersDialog);

            // A stored time that fails to parse or is out of range opens the picker at 1:10,
            // matching the notification fragment's default.
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String fire_time = defaultSharedPreferences.getString("reminder_notifications_alarm_fire_time", "01:10");
            try {
                String[] value = fire_time.split(":");
                String hour = value[0];
                String minute = value[1];
                selectedHour = Integer.parseInt(hour);
                selectedMinute = Integer.parseInt(minute);
            } catch (Exception e) {
                Log.e("SettingsActivity", "Error in parsing: "+e.toString());
            }
            TimePickerDialog dialog;
            if (selectedHour==-1 || selectedMinute==-1 ||
                    selectedHour<0 || selectedHour>=24 ||
                    selectedMinute<0 || selectedMinute>=60) {
                 dialog = new TimePickerDialog(getActivity(),
                         Current.AppThemeRoundedCornersDialog,
                         this,
                         1, 10,
                        DateFormat.is24HourFormat(getActivity())
                         );
            } else {
                dialog = new TimePickerDialog(getActivity(),
                        Current.AppThemeRoundedCornersDialog,
                        this,
                        selectedHour, selectedMinute,
                        DateFormat.is24HourFormat(getActivity()));
            }
            // The cast holds because onDisplayPreferenceDialog creates this fragment only for a
            // TimePickerPreference.
            TimePickerPreference pref = (TimePickerPreference) getPreference();
            // Both buttons use this fragment as click listener, which
            // PreferenceDialogFragmentCompat implements as a DialogInterface.OnClickListener.
            dialog.setButton(TimePickerDialog.BUTTON_POSITIVE, pref.getPositiveButtonText(), this);
            dialog.setButton(TimePickerDialog.BUTTON_NEGATIVE, pref.getNegativeButtonText(), this);
            return dialog;
        }

        @Override
        public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
            // The tag on the picker lets only the first onTimeSet from a picker through; later
            // calls for the same picker return at once.
            if (picker.getTag() == null) {
                picker.setTag("TAGGED");
            } else {
                return;
            }
            // Nothing is done when the chosen time equals the one parsed at dialog creation.
            if (selectedHour != hourOfDay || selectedMinute != minute) {
                AlarmReceiver.setDailyAlarm(getContext().getApplicationContext(), hourOfDay, minute);
                // Locale.US keeps ASCII digits, so 7:05 is stored as "07:05" whatever the device
                // locale.
                String newFireTime = String.format(Locale.US,"%02d:%02d", hourOfDay, minute);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                prefEditor.putString("reminder_notifications_alarm_fire_time", newFireTime);
                prefEditor.commit();
                // Update summary for main Notifications preference
                fireTimePreference.setTime(hourOfDay, minute);
                // fireTimePreference must be assigned; its new summary becomes the time in the top
                // summary.
                updateSummary(sharedPreferences, "reminder_notifications_alarm_fire_time", true, fireTimePreference.getSummary().toString());
            } else {
                return;
            }
        }
    }


}
