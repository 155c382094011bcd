/*
 * Shows the Ekadashi fast dates for the selected moment as a swipeable pager with one page per
 * paksha of the lunar year held in Current.chandravarsha, plus a drawer, toolbar, settings and
 * dialogs. Most state lives in static fields here and in Current, so the static nested fragments,
 * dialogs and background tasks can reach the views, the selection and the fast array without an
 * activity reference. On start, a stored location index in 0..63 leads to setupContentView; any
 * other value opens InstallActivity. onResume, the date and time pickers, theme changes and
 * RESTART_PAGER local broadcasts each reset selectedDate and queue a BackgroundJobTask wrapping a
 * RestartPagerTask on the shared executor. onPause can drop the pager adapter, and onStop
 * unregisters the broadcast receiver that onStart, onRestart or onPostCreate registered.
 */
package com.teltavio.ekadashi;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.teltavio.corelib.Current;
import com.teltavio.corelib.MyLocationActivity;
import com.teltavio.corelib.MyLocations;
import com.teltavio.corelib.TestActivityCalendar;
import com.teltavio.corelib.TestActivityEkadashi;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.gson.Gson;
import com.mhuss.AstroLib.AstroDate;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AboutDialogs;
import unnamed.AppUpdateSuccessListener;
import unnamed.AstroUtils;
import unnamed.BatteryOptimization;
import unnamed.DateFormats;
import unnamed.EkadashiDayFactory;
import unnamed.EkadashiFastCalc;
import unnamed.EkadashiUtils;
import unnamed.ErrorLogUtil;
import unnamed.FullScreenInfoDialog;
import unnamed.LunarCalendar;
import unnamed.SolarDayCalculator;
import unnamed.TimeFormatter;

/**
 * Single screen of the app, most of whose view references are static. The static nested fragments
 * below read them directly, and each setupContentView call reassigns them, so they always point at
 * the most recently inflated layout.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Перерисовывания:
     * restartPagerForNow(View v) - кнопка Now, обновить данные.
     * showDatePickerDialog(View v) - показать диалог выбора даты.
     * showTimePickerDialog(View v) - показать диалог выбора времени.
     */

    public static final ExecutorService executor = Executors.newFixedThreadPool(4);
    public static final BackgroundJobMonitor backgroundJobMonitor = new BackgroundJobMonitor();
    /**
     * Static so that EkadashiFragment.onViewCreated can hand it to the TabLayoutMediator. It is
     * null until setupContentView first runs, and onPause may set its adapter to null.
     */
    public static ViewPager2 pager = null;

    /**
     * Tab strip shown above the pager. setupContentView sets its height to the status bar height
     * and its colours to the theme colour, and each page links it to the pager through
     * tabMediator.
     */
    public static TabLayout pagerTitleStrip = null;
    /**
     * Holds at most one live mediator. Every page created detaches the previous one before making
     * its own.
     */
    public static TabLayoutMediator tabMediator = null;
    public static Toolbar toolbar = null;
    public static AppCompatTextView toolbarTitle = null;
    public static AppCompatTextView toolbarSubtitle = null;
    public static TextView statusbarTitle = null;
    public static LinearLayout progressBarLeft = null;
    public static LinearLayout progressBarRight = null;
    public static ProgressBar fastProgressBar = null;
    public static ProgressBar paranaProgressBar = null;
    public static TextView fastProgressTitle = null;
    public static TextView paranaProgressTitle = null;

    public static TextView statusbarSubtitle = null;

    public static LinearLayout upperBarLayout = null;
    public DrawerLayout drawerLayout;
    /**
     * Instance field; setupContentView and onPostCreate never change it.
     */
    public boolean showLocationFab = false;
    public static BroadcastReceiver restartReceiver = null;
    /**
     * Built by applyTheme from Current.AppThemeColor. The tint variant is the same colour at alpha
     * 128 of 255 and is applied to the floating button by each page.
     */
    public static ColorStateList themeColorStateList = null;
    public static ColorStateList themeTintStateList = null;

    public boolean created = false;

    /**
     * Each dialog field is assigned when its dialog is shown, dismissed in onPause while non-null
     * and set back to null in onStop, so a dialog does not survive a pause.
     */
    public static ThemeColorDialogFragment themeDialog = null;
    public static AboutDialogs.AboutDialogFragment aboutDialog = null;
    public static FastInfoDialogFragment infoDialog = null;
    public static AboutDialogs.AcknowledgmentsDialogFragment acknowledgmentsDialog = null;
    public static DatePickerFragment datePickerDialog = null;
    public static TimePickerFragment timePickerDialog = null;

    public AlertDialog locationDialog = null;

    /**
     * Null until setupContentView runs. onConfigurationChanged checks it before use; the drawer
     * listener and onPostCreate use it as set.
     */
    public static ActionBarDrawerToggle drawerToggle = null;
    public static NavigationView navigationView = null;
    public static View navHeaderView = null;
    /**
     * Pixel height of the system status bar, or 38 when the system dimension is missing or zero.
     * The tab strip is sized to it.
     */
    public static int statusBarHeight;

    public static FloatingActionButton fab = null;

    /**
     * Moment whose fast is shown. restartPagerForNow sets it to the current time, and the pickers
     * set it to the chosen date or time. The theme and install flows set it to null right before
     * sending RESTART_PAGER.
     */
    public static AstroDate selectedDate = null;
    public static Calendar selectedCalendar = Calendar.getInstance();  // Default value here, when first run
    /**
     * Set just before SettingsActivity is launched. While it is true, onStart and onPostCreate
     * skip their work; onResume clears it and rebuilds the layout once.
     */
    public static boolean returningFromSettings = false;

    /**
     * Only records the choice: the index is stored as a string because onCreate reads "ui_theme"
     * with getString and parseInt. commit writes it synchronously, so a restart right after still
     * sees it. Applying the theme is left to the requestSetTheme listener that the caller
     * triggers.
     */
    public static void setThemeIndex(Context context, int index){
        Current.theme_index = index;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ui_theme", String.valueOf(Current.theme_index));
        editor.commit();
    }

    /**
     * Computes the fast shown for the given date and updates shared state in Current along the
     * way. It is synchronized because BackgroundJobTask instances run on the four-thread executor,
     * and each of them rewrites Current.chandravarsha and the fast array.
     */
    public static synchronized EkadashiFastCalc computeFastForDate(Context context, AstroDate date) {
        // Replaces the shared calendar for the whole app. EkadashiPagerAdapter.getItemCount and
        // each page read it, so the page count follows the month count of this calendar.
        Current.chandravarsha = new LunarCalendar(date, Current.jdCorrectionTZ, Current.dstIndex);

        // Initialize for other interim calculations
        EkadashiUtils.initNameArrays(context.getResources());

        EkadashiFastCalc ekadashiDay = null;
        // The last paksha's fast is checked only when the adjusted day is no more than five days
        // before LunarCalendar.nextYearStart or later. Example: with monthCount 12, numOfPaksha is
        // 24 and the result goes into slot 23, the last slot of that year.
        double julianD = Current.chandravarsha.adjustedJulianDay;
        if (julianD > LunarCalendar.nextYearStart - 5) {
            int numOfPaksha = 2 * Current.chandravarsha.monthCount;
            ekadashiDay = EkadashiDayFactory.createForIndex(numOfPaksha);
            ekadashiDay.updateFastWindow();
            // Store result in shared array
            Current.fastEkadashiArray_[numOfPaksha - 1] = ekadashiDay;
            // diff is the day count from the calendar's Gregorian date to that fast. In
            // buildNotificationText, 0 reads as fast today, -1 as fasting, -2 as parana, and
            // smaller values as days after.
            int diff = ekadashiDay.daysUntilFast(Current.chandravarsha.gregorianDate);

            // When the last fast is more than two days past, this year's last slot is cleared. The
            // selection moves 3.5 days past LunarCalendar.lastMonthEnd and the calendar is rebuilt
            // there. The result is then made from the original day number but the new calendar's
            // Gregorian date. This branch changes selectedDate and selectedCalendar as a side
            // effect and skips the action bar fields below.
            if(diff<-2){
                Current.fastEkadashiArray_[numOfPaksha - 1] = null;
                // Re-calculate the Chandra varsha for a date after its last month
                selectedDate = new AstroDate(LunarCalendar.lastMonthEnd + 0.5 + 3);
                selectedCalendar = selectedDate.c();
                Current.chandravarsha = new LunarCalendar(selectedDate, Current.jdCorrectionTZ, Current.dstIndex);
                // Initialize for other interim calculations
                EkadashiUtils.initNameArrays(context.getResources());
                return EkadashiDayFactory.createForJulianDay(julianD, Current.chandravarsha.gregorianDate);
            }

            // These two values are written only on the near-year-end path. Other paths leave
            // whatever an earlier call stored.
            Current.numPakshaForActionBar_ = numOfPaksha;
            Current.numDaysBeforeFastForActionBar_ = diff;
        } else {
            // Normal path: the fast comes straight from the factory for the day number. The shared
            // fast array is not touched here.
            LocalDate gregorianDate = Current.chandravarsha.gregorianDate;
            ekadashiDay = EkadashiDayFactory.createForJulianDay(julianD, gregorianDate);
        }
        return ekadashiDay;
    }

    /**
     * Picks a message by day count and, for positive counts, fills the count into the string.
     * Examples: 1 uses the one-day text, 3 the two-to-four text, 7 the five-or-more text, and -5
     * the days-after text with (-5 + 1) * -1 = 4. For 0, -1, -2 and every count below -2, result
     * is reassigned instead of appended, so the "next" prefix added above is kept only for
     * positive counts.
     */
    public static String buildNotificationText(int diff_, Resources resources, boolean withNext_){
        String result = "";
        if(withNext_) result += "" + resources.getString(R.string.dict_next_) + " - ";
        switch (diff_) {
            case 0:
                result = resources.getString(R.string.message_notification_0daysII);
                break;
            case -1:
                result = resources.getString(R.string.message_notification_fastII);
                break;
            case -2:
                result = resources.getString(R.string.message_notification_paranaII);
                break;
            case 1:
                result += resources.getString(R.string.message_notification_1dayII, diff_);
                break;
            case 2:
            case 3:
            case 4:
                result += resources.getString(R.string.message_notification_234daysII, diff_);
                break;
            default:
                if (diff_ > 0)
                    result += resources.getString(R.string.message_notification_5daysII, diff_);
                else
                    result = resources.getString(R.string.message_notification_beforedaysII, (diff_ + 1) * (-1));
                break;
        }
        return result;
    }

    /**
     * Returns "" when resources is null, numOfPaksha is below 1, or the slot for that paksha has
     * not been computed yet. Otherwise it builds the name line, a begin line with the fast day,
     * and a break line with the following day. With isMainTextView_ true a title and location line
     * comes first. The name gets a trailing period only when prime_location_index is 0.
     */
    public static String buildFastInfo(int numOfPaksha, Resources resources, boolean isMainTextView_) {
        String result = "";
        if (resources != null && numOfPaksha >= 1) {
            EkadashiFastCalc ekadashiDay = Current.fastEkadashiArray_[numOfPaksha - 1];

            if (ekadashiDay == null) return "";

            if (isMainTextView_) {
                result += Current.appTitle + " (" + Current.location + ")" + "\n";
            }

            result += Current.nameEkadashiArray_[numOfPaksha - 1];
            if (Current.prime_location_index == 0) { result += "."; }
            result += "\n";

            result += resources.getString(R.string.title_activity_fast_begin_time);
            result += " - ";
            // Each date part uses its own default-locale pattern, giving "day-of-month month-name
            // year (weekday)" followed by the sunrise time of the fast day.
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd", Locale.getDefault());
            result += ekadashiDay.date.format(dateFormatter);
            result += " ";
            dateFormatter = DateTimeFormatter.ofPattern("MMMM", Locale.getDefault());
            result += ekadashiDay.date.format(dateFormatter);
            result += " ";
            dateFormatter = DateTimeFormatter.ofPattern("y", Locale.getDefault());
            result += ekadashiDay.date.format(dateFormatter);
            result += " (";
            dateFormatter = DateTimeFormatter.ofPattern("E", Locale.getDefault());
            result += ekadashiDay.date.format(dateFormatter);
            result += ") ";
            result += TimeFormatter.format(ekadashiDay.sunriseA.getSunriseLocalTime());

            result += "\n";
            result += resources.getString(R.string.title_activity_fast_break_time);
            result += " - ";
            dateFormatter = DateTimeFormatter.ofPattern("dd", Locale.getDefault());
            result += ekadashiDay.date.plusDays(1).format(dateFormatter);
            result += " ";
            dateFormatter = DateTimeFormatter.ofPattern("MMMM", Locale.getDefault());
            result += ekadashiDay.date.plusDays(1).format(dateFormatter);
            result += " ";
            dateFormatter = DateTimeFormatter.ofPattern("y", Locale.getDefault());
            result += ekadashiDay.date.plusDays(1).format(dateFormatter);
            result += " (";
            dateFormatter = DateTimeFormatter.ofPattern("E", Locale.getDefault());
            result += ekadashiDay.date.plusDays(1).format(dateFormatter);
            result += ") ";
            // Parana runs from the last sunrise to the tithi end. When the tithi end is not after
            // that sunrise, 1.0 is formatted as the end instead, so the range never ends before it
            // starts.
            double timeEnd = ekadashiDay.tithiEnd;
            if(timeEnd<=ekadashiDay.lastSunrise) timeEnd = 1.0;
            result += TimeFormatter.format(ekadashiDay.lastSunrise) + " - " + TimeFormatter.format(timeEnd);
        }
        return result;
    }

    /**
     * Maps Current.theme_index to four resources: activity theme, base theme, dialog style and
     * colour. Indices 1..11 have their own set; 0 and any other value, for example 12 or -1, fall
     * back to set 0. It must run before setTheme(Current.AppThemeBase), because that call reads
     * the field set here.
     */
    public static void applyTheme(Context context){
        switch (Current.theme_index){
            case 1:
                Current.AppTheme = R.style.AppTheme1;
                Current.AppThemeBase = R.style.AppBaseTheme1;
                Current.AppThemeRoundedCornersDialog = R.style.RoundedCornersDialog1;
                Current.AppThemeColorRes = R.color.theme1;
                break;
            case 2:
                Current.AppTheme = R.style.AppTheme2;
                Current.AppThemeBase = R.style.AppBaseTheme2;
                Current.AppThemeRoundedCornersDialog = R.style.RoundedCornersDialog2;
                Current.AppThemeColorRes = R.color.theme2;
                break;
            case 3:
                Current.AppTheme = R.style.AppTheme3;
                Current.AppThemeBase = R.style.AppBaseTheme3;
                Current.AppThemeRoundedCornersDialog = R.style.RoundedCornersDialog3;
                Current.AppThemeColorRes = R.color.theme3;
                break;
            case 4:
                Current.AppTheme = R.style.AppTheme4;
                Current.AppThemeBase = R.style.AppBaseTheme4;
                Current.AppThemeRoundedCornersDialog = R.style.RoundedCornersDialog4;
                Current.AppThemeColorRes = R.color.theme4;
                break;
            case 5:
                Current.AppTheme = R.style.AppTheme5;
                Current.AppThemeBase = R.style.AppBaseTheme5;
                Current.AppThemeRoundedCornersDialog = R.style.RoundedCornersDialog5;
                Current.AppThemeColorRes = R.color.theme5;
                break;
            case 6:
                Current.AppTheme = R.style.AppTheme6;
                Current.AppThemeBase = R.style.AppBaseTheme6;
                Current.AppThemeRoundedCornersDialog = R.style.RoundedCornersDialog6;
                Current.AppThemeColorRes = R.color.theme6;
                break;
            case 7:
                Current.AppTheme = R.style.AppTheme7;
                Current.AppThemeBase = R.style.AppBaseTheme7;
                Current.AppThemeRoundedCornersDialog = R.style.RoundedCornersDialog7;
                Current.AppThemeColorRes = R.color.theme7;
                break;
            case 8:
                Current.AppTheme = R.style.AppTheme8;
                Current.AppThemeBase = R.style.AppBaseTheme8;
                Current.AppThemeRoundedCornersDialog = R.style.RoundedCornersDialog8;
                Current.AppThemeColorRes = R.color.theme8;
                break;
            case 9:
                Current.AppTheme = R.style.AppTheme9;
                Current.AppThemeBase = R.style.AppBaseTheme9;
                Current.AppThemeRoundedCornersDialog = R.style.RoundedCornersDialog9;
                Current.AppThemeColorRes = R.color.theme9;
                break;
            case 10:
                Current.AppTheme = R.style.AppTheme10;
                Current.AppThemeBase = R.style.AppBaseTheme10;
                Current.AppThemeRoundedCornersDialog = R.style.RoundedCornersDialog10;
                Current.AppThemeColorRes = R.color.theme10;
                break;
            case 11:
                Current.AppTheme = R.style.AppTheme11;
                Current.AppThemeBase = R.style.AppBaseTheme11;
                Current.AppThemeRoundedCornersDialog = R.style.RoundedCornersDialog11;
                Current.AppThemeColorRes = R.color.theme11;
                break;
            case 0:
            default:
                Current.AppTheme = R.style.AppTheme0;
                Current.AppThemeBase = R.style.AppBaseTheme0;
                Current.AppThemeRoundedCornersDialog = R.style.RoundedCornersDialog0;
                Current.AppThemeColorRes = R.color.theme0;
                break;
        }
        Current.AppThemeColor =  ContextCompat.getColor(context, Current.AppThemeColorRes);
        themeColorStateList = ColorStateList.valueOf(Current.AppThemeColor);
        // Alpha 128 out of 255 gives the half-transparent tint used for the floating button.
        themeTintStateList = ColorStateList.valueOf(ColorUtils.setAlphaComponent(Current.AppThemeColor, 128)); // 50% alpha
    }

    /**
     * Returns early until setupContentView has assigned upperBarLayout. It then copies day, year,
     * short month, short weekday and HH:mm from selectedCalendar into the top bar. The location
     * line starts with one of two symbols chosen by Current.reminder_notifications_enable.
     */
    public static void updateNowInfo() {
        if(upperBarLayout==null) return;
        ((TextView) upperBarLayout.findViewById(R.id.nowDayOfMonth)).setText(String.format("%02d", selectedCalendar.get(Calendar.DAY_OF_MONTH)));
        ((TextView) upperBarLayout.findViewById(R.id.nowYear)).setText(String.valueOf(selectedCalendar.get(Calendar.YEAR)));
        ((TextView) upperBarLayout.findViewById(R.id.nowMonth)).setText(selectedCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Current.locale));
        ((TextView) upperBarLayout.findViewById(R.id.nowDayWeek)).setText(selectedCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Current.locale));
        ((TextView) upperBarLayout.findViewById(R.id.nowHourMin)).setText(String.format("%02d:%02d", selectedCalendar.get(Calendar.HOUR_OF_DAY), selectedCalendar.get(Calendar.MINUTE)));
        ((TextView) upperBarLayout.findViewById(R.id.mainInfoNowLocation)).setText((Current.reminder_notifications_enable ? "\uD83D\uDD14" : "\uD83D\uDD15") + " " + Current.location);

        // Show the details of the current time zone
        String details = "";
        Resources resources = upperBarLayout.getResources();

        // The location name is repeated in the details text only when the running package is
        // com.teltavio.calendar.
        if (!Current.packageName.isEmpty() && Current.packageName.equals("com.teltavio.calendar")){
            details += "" + Current.location +"\n";
        }
        String text_tz = resources.getString(R.string.pref_title_tz_name);
        // The correction is multiplied by 24 to print hours with a sign and one decimal. For
        // example, 0.25 prints as "+6.0".
        details += text_tz + " = " +  String.format("%+.1f", Current.jdCorrectionTZ * 24) + " " + resources.getString(R.string.hours);
        if (Current.chandravarsha != null) {
            // Passing 0 as the base makes the call return the daylight shift alone, which is then
            // turned into hours. It is printed only when it is at least half an hour either way,
            // so a zero shift adds no line.
            double dSTcorrection = LunarCalendar.applyDaylightShift(0, Current.chandravarsha.julianDay) * 24; // Dst shift
            if (dSTcorrection >= 0.5 || dSTcorrection <= -0.5) {
                details += "\n" + resources.getString(R.string.pref_title_dst_name_short) + " = " +  String.format("%+.1f", dSTcorrection) + " " + resources.getString(R.string.hours);
            }
        }

        ((TextView) upperBarLayout.findViewById(R.id.mainInfoNow)).setText(details);
    }

    /**
     * Prompts only while the app is not exempt from battery optimisation. The request goes through
     * dozeLauncher so that its callback can count retries. If no activity handles the request, the
     * exception is only logged and no callback follows.
     */
    public void requestIgnoreBatteryOptimization() {
        if (!BatteryOptimization.isIgnoring(getApplicationContext())) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + Current.packageName));
            try {
                Log.e("MainActivity", "Calling ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                dozeLauncher.launch(intent);
            }
            catch (ActivityNotFoundException e) {
                Log.e("MainActivity", "Failed to call ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS " + e);
            }
        }
    }

    /**
     * Can run many times per activity: from onStart, from onResume after settings, after a theme
     * change and after a successful install. Each run rereads display and calculation preferences
     * into Current, applies the theme before setContentView so the new views use it, and reassigns
     * every static view field. Listeners and the back callback are added again on each run.
     */
    public void setupContentView(){
        /**
         * Common actions as part of setContentView(R.layout.activity_collection_main);
         */
        Log.e("MainActivity", "==============================  continueSetContentView ============================== ");
        EkadashiUtils.createLocaleContext(this, Current.language);
        Current.appTitle = getResources().getString(R.string.title_activity_main);
        Current.appName = getResources().getString(R.string.app_name);
        Context context = getApplicationContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Current.TextDescriptionFontSize = sharedPreferences.getInt("text_description_font_size", 19);
        Current.CalculationsAlgorithmAyanamsha = sharedPreferences.getFloat("calculations_algorithm_ayanamsha", 24.1f);
        Current.CalculationsAlgorithmCelestial = sharedPreferences.getBoolean("calculations_algorithm_horizon_celestial", false);
        Current.reminder_notifications_enable = sharedPreferences.getBoolean("reminder_notifications_enable", true);

        applyTheme(context);
        setTheme(Current.AppThemeBase);
        setContentView(R.layout.activity_collection_main);

        // Getting status bar height
        Resources resources = getResources();
        // The status bar height comes from the platform's "status_bar_height" dimension. When that
        // identifier or its size is 0, the code falls back to 38 pixels.
        int statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = statusBarHeightId > 0
                 ? resources.getDimensionPixelSize(statusBarHeightId)
                 : 0;
        statusBarHeight = statusBarHeight > 0 ? statusBarHeight : 38;

        // Override tabs color for pager_title_strip
        pagerTitleStrip = findViewById(R.id.pager_title_strip);
        pagerTitleStrip.getLayoutParams().height = statusBarHeight;
        pagerTitleStrip.setTabTextColors(ContextCompat.getColor(this, R.color.darker_gray), Current.AppThemeColor);
        pagerTitleStrip.setSelectedTabIndicatorColor(Current.AppThemeColor);

        upperBarLayout = findViewById(R.id.upperBarLinearLayout);
        // Must be assigned here before restartPagerForNow or RestartPagerTask run, since both make
        // it visible without a null check.
        progressIndicator = findViewById(R.id.linearProgressIndicator);
        progressIndicator.setBackgroundTintList(themeColorStateList);
        toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar with its own title and home button hidden. The custom
        // toolbar_title and toolbar_subtitle views show the text instead.
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        // drawer fab
        fab = findViewById(R.id.fab);
        drawerLayout = findViewById(R.id.drawer_layout);
        // A new toggle is made on each run and stored in the static field. Its arrow is tinted
        // with the theme colour before syncState draws it in the drawer's current state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Override the arrow color with the theme color
        DrawerArrowDrawable arrowDrawable = drawerToggle.getDrawerArrowDrawable();
        arrowDrawable.setColorFilter(Current.AppThemeColor, PorterDuff.Mode.SRC_ATOP);
        drawerToggle.setDrawerArrowDrawable(arrowDrawable);
        drawerToggle.syncState();
        // Add the toggle
        drawerLayout.addDrawerListener(drawerToggle);

        navigationView = findViewById(R.id.nvView);
        navigationView.setItemTextAppearance(R.style.MyCustomNavStyle);
        // Inflate the header view at runtime
        // The header is inflated into the presenter's header layout, and the menu view keeps only
        // its bottom padding (inflateHeaderView does both).
        navHeaderView = navigationView.inflateHeaderView(R.layout.nav_header);

        ((AppCompatImageView) navHeaderView.findViewById(R.id.imageNow)).setImageTintList(themeColorStateList);
        navHeaderView.findViewById(R.id.separator).setBackgroundTintList(themeColorStateList);
        ((AppCompatTextView) navHeaderView.findViewById(R.id.infoHeader)).setTextColor(Current.AppThemeColor);
        navHeaderView.findViewById(R.id.LayoutHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettingsFromHeader();
            }
        });

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Close the drawer after a menu item is chosen
                drawerLayout.closeDrawers();
                // The locations screen answers through locationLauncher; the dialogs read
                // whatDialog and the paksha of the current page.
                int id = menuItem.getItemId();
                DialogFragment dialog = null;
                // Only the locations item launches an activity; the other listed items create a
                // dialog and remember it in the matching static field. Ids not listed leave dialog
                // null, so nothing is shown.
                if (id == R.id.nav_locations) locationLauncher.launch(new Intent(MainActivity.this, MyLocationActivity.class));
                else if (id == R.id.nav_theme) dialog = themeDialog = new ThemeColorDialogFragment();
                else if (id == R.id.nav_about) dialog = aboutDialog = new AboutDialogs.AboutDialogFragment();
                else if (id == R.id.nav_acknowledgments) dialog = acknowledgmentsDialog = new AboutDialogs.AcknowledgmentsDialogFragment();
                else if (id == R.id.nav_fast_details) dialog = infoDialog = new FastInfoDialogFragment();
                if (dialog != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("whatDialog", id);
                    // The pager position is 0-based and the paksha number 1-based, so page 0 is
                    // sent as paksha 1.
                    bundle.putInt("NumberOfPackshaInTheChandraVarsha", pager.getCurrentItem() + 1);
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), "drawerDialog");
                }
                // Returning false keeps the chosen item from being shown as selected in the
                // drawer.
                return false;
            }
        });

        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(Current.appTitle);
        toolbarTitle.setTypeface(DateFormats.robotoLight);
        toolbarTitle.setTextColor(Current.AppThemeColor);

        toolbarSubtitle = findViewById(R.id.toolbar_subtitle);
        toolbarSubtitle.setTypeface(DateFormats.robotoBold);
        toolbarSubtitle.setTextColor(Current.AppThemeColor);

        statusbarTitle = findViewById(R.id.statusbar_title);
        statusbarTitle.setVisibility(View.GONE);
        statusbarSubtitle = findViewById(R.id.statusbar_subtitle);

        toolbarTitle.setTypeface(DateFormats.robotoLight);
        statusbarTitle.setVisibility(View.VISIBLE);

        progressBarLeft = findViewById(R.id.linearLayoutprogressBarLeft);
        progressBarLeft.setVisibility(View.GONE);
        progressBarRight = findViewById(R.id.linearLayoutprogressBarRight);
        progressBarRight.setVisibility(View.GONE);

        fastProgressBar = findViewById(R.id.progressBarFast);
        fastProgressBar.setVisibility(View.GONE);
        paranaProgressBar = findViewById(R.id.progressBarParana);
        paranaProgressBar.setVisibility(View.GONE);
        fastProgressTitle = findViewById(R.id.progressBarFastTitle);
        fastProgressTitle.setVisibility(View.GONE);
        paranaProgressTitle = findViewById(R.id.progressBarParanaTitle);
        paranaProgressTitle.setVisibility(View.GONE);

        statusbarTitle.setTypeface(DateFormats.robotoLight);
        statusbarSubtitle.setTypeface(DateFormats.robotoLight);
        fastProgressTitle.setTypeface(DateFormats.robotoLight);
        paranaProgressTitle.setTypeface(DateFormats.robotoLight);

        if (upperBarLayout != null) {
            ((TextView) upperBarLayout.findViewById(R.id.nowDayOfMonth)).setTypeface(DateFormats.robotoLight);
            ((TextView) upperBarLayout.findViewById(R.id.nowYear)).setTypeface(DateFormats.robotoRegular);
            ((TextView) upperBarLayout.findViewById(R.id.nowMonth)).setTypeface(DateFormats.robotoRegular);
            ((TextView) upperBarLayout.findViewById(R.id.nowDayWeek)).setTypeface(DateFormats.robotoRegular);
            ((TextView) upperBarLayout.findViewById(R.id.nowHourMin)).setTypeface(DateFormats.robotoLight);
            ((TextView) upperBarLayout.findViewById(R.id.mainInfoNow)).setTypeface(DateFormats.robotoLight);
            ((TextView) upperBarLayout.findViewById(R.id.mainInfoNowLocation)).setTypeface(DateFormats.robotoLight);
        }

        if (upperBarLayout != null) {
            ((TextView) upperBarLayout.findViewById(R.id.nowDayOfMonth)).setTextColor(Current.AppThemeColor);
            ((TextView) upperBarLayout.findViewById(R.id.nowYear)).setTextColor(Current.AppThemeColor);
            ((TextView) upperBarLayout.findViewById(R.id.nowMonth)).setTextColor(Current.AppThemeColor);
            ((TextView) upperBarLayout.findViewById(R.id.nowDayWeek)).setTextColor(Current.AppThemeColor);
            ((TextView) upperBarLayout.findViewById(R.id.nowHourMin)).setTextColor(Current.AppThemeColor);
            ((TextView) upperBarLayout.findViewById(R.id.mainInfoNow)).setTextColor(Current.AppThemeColor);
            ((TextView) upperBarLayout.findViewById(R.id.mainInfoNowLocation)).setTextColor(Current.AppThemeColor);
        }

        // TextView
        toolbarTitle.setTextColor(Current.AppThemeColor);
        toolbarSubtitle.setTextColor(Current.AppThemeColor);
        statusbarTitle.setTextColor(Current.AppThemeColor);
        statusbarSubtitle.setTextColor(Current.AppThemeColor);

        // Style the system bars
        EkadashiUtils.setSystemBarColors(context, getWindow(), Current.AppThemeColorRes);

        // Reassigned on every run, so the adapter set on a previous pager instance does not carry
        // over.
        pager = findViewById(R.id.pager);
        // Set the number of pages that should be retained to either side of the
        // current page in the view hierarchy in an idle state.
        pager.setOffscreenPageLimit(1);

        //  ======================================================  OnBackPressed Callback
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Close the drawer if it is open, otherwise finish the activity
                Log.e("MainActivity", "OnBackPressedCallback : handleOnBackPressed()");
                // Back first closes an open drawer. Otherwise keepPagerOnPause is set so the
                // onPause that follows finish leaves the pager adapter in place.
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawers();
                    Log.e("MainActivity", "OnBackPressedCallback: Exit");
                }
                else {
                    Current.keepPagerOnPause = true;
                    finish();
                }
            }
        });
        Log.e("MainActivity", "==============================  continueSetContentView end. ==============================");
    }

    /**
     * Same flow as startNotificationPreference but with startNotificationPreferenceFragment false,
     * so the settings screen opens on its general page. returningFromSettings makes the next
     * onStart and onPostCreate skip, and onResume rebuild the layout.
     */
    public void openSettingsFromHeader(){
        drawerLayout.closeDrawers();
        returningFromSettings = true;
        // Settings
        Intent intent = new Intent(this, SettingsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("startNotificationPreferenceFragment", false);
        intent.putExtras(bundle);
        notificationSettingsLauncher.launch(intent);
    }

    /**
     * Registers restartReceiver with LocalBroadcastManager, which keeps it in two maps. One record
     * goes into the per-receiver list, and the same record into the list of each of the three
     * actions. Callers
     * check restartReceiver for null first so the receiver is not added twice; onStop removes it
     * and clears the field.
     */
    public void registerRestartReceiver() {
        /**
         * Setup broadcast receivers.
         */
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teltavio.ekadashi.RESTART_PAGER");
        filter.addAction("com.teltavio.ekadashi.SET_ALARM");
        filter.addAction("com.teltavio.ekadashi.ACTION_SHOW_HELP");

        // One receiver handles the three actions in the filter, comparing the action string. It is
        // created anew on each registration and kept in the static field so onStop can unregister
        // it.
        restartReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.teltavio.ekadashi.RESTART_PAGER")) {
                    // Each RESTART_PAGER broadcast queues another BackgroundJobTask, and several
                    // can run at once on the executor's four threads.
                    executor.execute(new BackgroundJobTask(new RestartPagerTask(MainActivity.this)));
                }
                else
                if (intent.getAction().equals("com.teltavio.ekadashi.SET_ALARM")) {
                    // The "needToDo" extra decides the alarm work: the exact value "unset" cancels
                    // reminders, and any other value sets the daily alarm from the default
                    // preferences.
                    if(intent.getStringExtra("needToDo").equals("unset")){
                        // Unset exact alarm
                        EkadashiUtils.cancelReminders(getApplicationContext());
                    }
                    else {
                        // Set exact alarm
                        AlarmReceiver.setDailyAlarmFromSharedPreferences(getApplicationContext(), PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
                    }
                }
                else
                if (intent.getAction().equals("com.teltavio.ekadashi.ACTION_SHOW_HELP")){
                    // Set before HelpActivity starts so the pause it causes does not clear the
                    // pager adapter.
                    Current.keepPagerOnPause = true;
                    // Help
                    startActivity(new Intent(getApplicationContext(), HelpActivity.class));
                }
            }
        };

        // Register the receiver for every action of the filter
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(restartReceiver, filter);
    }

    /**
     * Opens a full-screen dialog for the paksha of the visible page, again 1-based from the pager
     * position.
     */
    public void onClickMainTextView(View view){
        // When clicking to the top text view (date of fast, begin of fast, break of fast)
        int numOfPaksha = pager.getCurrentItem() + 1;
        FullScreenInfoDialog dialogFragmentFullScreen = new FullScreenInfoDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("NumberOfPackshaInTheChandraVarsha", numOfPaksha);
        dialogFragmentFullScreen.setArguments(bundle);

        dialogFragmentFullScreen.show(getSupportFragmentManager(), "DialogFragmentFullScreen");
    }

    public void onClickUpperBar(View view){
        startNotificationPreference(view);
    }

    /**
     * Page count is twice the month count of the current lunar calendar, and zero when none exists
     * yet. For example, a 13-month year gives 26 pages.
     */
    public static final class EkadashiPagerAdapter extends FragmentStateAdapter {
        // Returns the total number of fragments that the ViewPager2 adapter will use.
        public EkadashiPagerAdapter(MainActivity activity) {
            super(activity);
        }
        @Override
        public int getItemCount() {
            return Current.chandravarsha == null ? 0 : 2 * Current.chandravarsha.monthCount;
        }
        @Override
        public Fragment createFragment(int position) {
            EkadashiFragment ekadashiFragment = new EkadashiFragment();
            Bundle bundle = new Bundle();
            // Without it, when the screen is rotated, the paksha is lost
            bundle.putInt("NumberOfPackshaInTheChandraVarsha", position + 1);
            ekadashiFragment.setArguments(bundle);
            return ekadashiFragment;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        if(drawerToggle != null){
            EkadashiUtils.createLocaleContext(MainActivity.this, Current.language);
            // Refreshes the up indicator from the theme, then syncs the state.
            drawerToggle.onConfigurationChanged(configuration);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getApplicationContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Current.theme_index = Integer.parseInt(sharedPreferences.getString("ui_theme", "0"));
        applyTheme(context);
        setTheme(Current.AppThemeBase);
        Log.e("MainActivity", "==============================  onCreate ==============================");
        created = true;
        // Finish a second launcher instance when this activity is not the root of its task
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                Log.w("Utils", "Main Activity is not the root.  Finishing Main Activity instead of launching. !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                finishAndRemoveTask();
            }
        }

        // If the package lookup fails, the version falls back to "0.0.0". This string is part of
        // RestartPagerTask's first-launch key, so the key then ends in "0.0.0".
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Current.PACKAGE_VERSION_ = info != null ? info.versionName : "0.0.0";

        // The twelve colours line up with the theme indices 0..11 that applyTheme and
        // ThemeColorDialogFragment use.
        DateFormats.themeColors[0] = ContextCompat.getColor(this,R.color.theme0);
        DateFormats.themeColors[1] = ContextCompat.getColor(this,R.color.theme1);
        DateFormats.themeColors[2] = ContextCompat.getColor(this,R.color.theme2);
        DateFormats.themeColors[3] = ContextCompat.getColor(this,R.color.theme3);
        DateFormats.themeColors[4] = ContextCompat.getColor(this,R.color.theme4);
        DateFormats.themeColors[5] = ContextCompat.getColor(this,R.color.theme5);
        DateFormats.themeColors[6] = ContextCompat.getColor(this,R.color.theme6);
        DateFormats.themeColors[7] = ContextCompat.getColor(this,R.color.theme7);
        DateFormats.themeColors[8] = ContextCompat.getColor(this,R.color.theme8);
        DateFormats.themeColors[9] = ContextCompat.getColor(this,R.color.theme9);
        DateFormats.themeColors[10] = ContextCompat.getColor(this,R.color.theme10);
        DateFormats.themeColors[11] = ContextCompat.getColor(this,R.color.theme11);
        DateFormats.robotoRegular = getResources().getFont(R.font.roboto_regular);
        DateFormats.robotoLight = getResources().getFont(R.font.roboto_light);
        DateFormats.robotoBold = getResources().getFont(R.font.roboto_bold);
        // Obtain the broadcast handler
        LocalBroadcastManager.getInstance(context);
        // dt_format is read from the preferences of the context returned by applyUiLanguage and
        // parsed as an integer, with "0" as the default.
        Context localeContext = EkadashiUtils.applyUiLanguage(context);
        EkadashiUtils.createLocaleContext(this, Current.language);
        Current.dtfmt_index = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(localeContext).getString("dt_format", "0"));

        // java.time formatters are immutable, so withLocale returns a new instance that has to be
        // stored back into the slot. Slots 0..6 are rebound to Current.locale.
        DateFormats.dateFormatters[0] = DateFormats.dateFormatters[0].withLocale(Current.locale);
        DateFormats.dateFormatters[1] = DateFormats.dateFormatters[1].withLocale(Current.locale);
        DateFormats.dateFormatters[2] = DateFormats.dateFormatters[2].withLocale(Current.locale);
        DateFormats.dateFormatters[3] = DateFormats.dateFormatters[3].withLocale(Current.locale);
        DateFormats.dateFormatters[4] = DateFormats.dateFormatters[4].withLocale(Current.locale);
        DateFormats.dateFormatters[5] = DateFormats.dateFormatters[5].withLocale(Current.locale);
        DateFormats.dateFormatters[6] = DateFormats.dateFormatters[6].withLocale(Current.locale);

        Current.packageName = getPackageName();

        // Theme chosen in ThemeColorDialogFragment, sent from its onClick.
        getSupportFragmentManager().setFragmentResultListener("requestSetTheme", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(String requestKey, Bundle bundle) {
                Log.e("MainActivity", "============================== MainActivity onCreate onFragmentResult - requestSetTheme");
                NotificationManager notificationManager = getApplicationContext().getSystemService(NotificationManager.class);
                notificationManager.deleteNotificationChannel("my_channel_01");// Remove old notification channel
                EkadashiUtils.createNotificationChannel(getApplicationContext(), Current.AppThemeColorRes);// Replacing with new
                setupContentView();
                Intent restartIntent = new Intent("com.teltavio.ekadashi.RESTART_PAGER");// Received and processed by the receiver registered in registerRestartReceiver()
                selectedDate = null;
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(restartIntent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getApplicationContext().getResources().getString(R.string._build_type).equals("DEBUG")) {
            menu.add(0, 0, 0, "Unit Tests: Calendar");
            menu.add(0, 1, 1, "Unit Tests: Ekadashi");
            menu.add(0, 3, 3, "Open the Notification Channel settings");
            menu.add(0, 5, 1, "Open the Notification settings");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        Log.e("MainActivity", "==============================  onDestroy ==============================");
        super.onDestroy();
        // System.exit ends the process, so every static field here and in Current starts from its
        // initial value on the next launch.
        System.exit(0);
        overridePendingTransition(0,0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Delegate the home button to DrawerToggle
        if (drawerToggle.onOptionsItemSelected(menuItem)) {
            return true;
        }

        if (menuItem.getItemId() == android.R.id.home) // Home button click
        {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        else if (getApplicationContext().getResources().getString(R.string._build_type).equals("DEBUG") && menuItem.getItemId() == 0) {
            startActivityForResult(new Intent(getApplicationContext(), TestActivityCalendar.class), 1);
            return true;
        }
        else if (getApplicationContext().getResources().getString(R.string._build_type).equals("DEBUG") && menuItem.getItemId() == 1) {
            startActivityForResult(new Intent(getApplicationContext(), TestActivityEkadashi.class), 1);
            return true;
        }

        else if (getApplicationContext().getResources().getString(R.string._build_type).equals("DEBUG") && menuItem.getItemId() == 3) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // The channel settings screen opens only when channel "my_channel_01" exists;
            // otherwise the item is consumed without any action.
            NotificationChannel channel = notificationManager.getNotificationChannel("my_channel_01");
            if(channel != null) {
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channel.getId());
                startActivity(intent);
            }
            return true;
        }
        else if (getApplicationContext().getResources().getString(R.string._build_type).equals("DEBUG") && menuItem.getItemId() == 5) {
            // This item does not return true and ends at super.onOptionsItemSelected after
            // starting the settings activity.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            startActivity(intent);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("MainActivity", "==============================  onPause ==============================  exitFromInstallation = " + exitFromInstallation);
        if (exitFromInstallation) {
            Log.e("MainActivity", "==============================  onPause return.");
            return;
        }

        // Dismiss any shown dialog fragments
        if(themeDialog!=null) themeDialog.dismiss();
        if(aboutDialog!=null) aboutDialog.dismiss();
        if(infoDialog!=null) infoDialog.dismiss();
        if(acknowledgmentsDialog!=null) acknowledgmentsDialog.dismiss();
        if(datePickerDialog!=null) datePickerDialog.dismiss();
        if(timePickerDialog!=null) timePickerDialog.dismiss();

        // keepPagerOnPause is set before opening help or the mail chooser and before
        // finishing on back. It protects one pause and is then reset.
        if(!Current.keepPagerOnPause) {
            if (pager != null) {
                Log.e("MainActivity", "==============================  onPause Magic #1.");
                pager.setAdapter(null);
                pager.invalidate();
            }
        }
        else {
            Current.keepPagerOnPause = false;
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.e("MainActivity", "==============================  onPostCreate "
                + " Current.isFirstAppRun = " + Current.isFirstAppRun + ", exitFromInstallation = " + exitFromInstallation);

        if (exitFromInstallation || Current.isFirstAppRun)
            return;

        if (returningFromSettings) {
            Log.e("MainActivity", "==============================  onPostCreate return 2.");
            return;
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        Current.indexCurrentLocation = settings.getInt("location_index", -1); // -1 means not selected

        if (Current.indexCurrentLocation < 0 || Current.indexCurrentLocation >= 64) {
            Log.e("MainActivity", " onPostCreate !!!!!!!!!!!!!!!!!!!!!!!! ????????????????????????");
            // Migrate an old stored location to the locations list
            String oldLocation = settings.getString("location_text", "");
            // An older location name is migrated only when it appears in locations_array. Its
            // latitude, longitude and time zone are taken from the parallel arrays at the same
            // position, and its DST from the old "dst" string. A name that is not found leaves
            // newIndex at -1.
            if (!oldLocation.isEmpty()) {
                Context context = getApplicationContext();
                int newIndex = -1;
                Resources resources = context.getResources();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                String[] locations = resources.getStringArray(R.array.locations_array);
                List<String> locationsList = Arrays.asList(locations);

                if (locationsList.contains(oldLocation)) {
                    int indexOldLocation = locationsList.indexOf(oldLocation);
                    String[] latitudes = resources.getStringArray(R.array.latitudes_array);
                    String[] longitudes = resources.getStringArray(R.array.longitudes_array);
                    String[] timeZones = resources.getStringArray(R.array.tz_array);
                    int olddst = Integer.parseInt(sharedPreferences.getString("dst", "0"));

                    MyLocations myLocations = new MyLocations(Current.GSON_FORMAT_VERSION_LOCATION_CURRENT, 1, 0);

                    myLocations.location[0] = oldLocation;
                    myLocations.latitude[0] = latitudes[indexOldLocation];
                    myLocations.longitude[0] = longitudes[indexOldLocation];
                    myLocations.timeZone[0] = timeZones[indexOldLocation];
                    myLocations.dst[0] = olddst;
                    newIndex = myLocations.indexCurrentLocation;
                    String jsonString = new Gson().toJson(myLocations);

                    Log.e("MyLocationActivity", "================= 2 jsonString='" +  jsonString + "'");

                    // commit writes the list first. The same editor then removes "location_text"
                    // and "dst", and apply writes those removals.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("locations_list_gson", jsonString);
                    editor.commit();
                    editor.remove("location_text");
                    editor.remove("dst");
                    editor.apply();
                }
                Current.indexCurrentLocation = newIndex;
            }
            else {
                // Migrate an old manually entered location to the locations list
                String manual_location_text = settings.getString("manual_location_text", "");
                // A manual location is migrated only when latitude, longitude and time zone are
                // each non-empty and pass their validators, checked in that order. The first
                // failure leaves newIndex at -1 and the stored preferences unchanged.
                if (!manual_location_text.isEmpty()) {
                    int newIndex = -1;
                    Context context = getApplicationContext();
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    String manual_latitude_signed_decimal_degrees = sharedPreferences.getString("manual_latitude_signed_decimal_degrees", "");
                        String manual_longitude_signed_decimal_degrees;
                        String manualTimeZoneSecondsFromGMT;
                        int manual_dst = 0;

                        if (!manual_latitude_signed_decimal_degrees.isEmpty() && EkadashiUtils.isValidLatitude(manual_latitude_signed_decimal_degrees)) {
                            MyLocations myLocations = new MyLocations(Current.GSON_FORMAT_VERSION_LOCATION_CURRENT, 1, 0);
                            myLocations.location[0] = manual_location_text;
                            myLocations.latitude[0] = manual_latitude_signed_decimal_degrees;

                                manual_longitude_signed_decimal_degrees = sharedPreferences.getString("manual_longitude_signed_decimal_degrees", "");
                                if (!manual_longitude_signed_decimal_degrees.isEmpty() && EkadashiUtils.isValidLongitude(manual_longitude_signed_decimal_degrees)) {
                                    myLocations.longitude[0] = manual_longitude_signed_decimal_degrees;

                                    manualTimeZoneSecondsFromGMT = sharedPreferences.getString("manual_timeZone_signed_decimal_hours", "");
                                    if (!manualTimeZoneSecondsFromGMT.isEmpty() && EkadashiUtils.isValidTimezone(manualTimeZoneSecondsFromGMT)) {
                                        myLocations.timeZone[0] = manualTimeZoneSecondsFromGMT;

                                        manual_dst = Integer.parseInt(sharedPreferences.getString("dst", "0"));

                                        myLocations.dst[0] = manual_dst;
                                        newIndex = myLocations.indexCurrentLocation;
                                        String jsonString = new Gson().toJson(myLocations);

                                        Log.e("MyLocationActivity", "================= 3 jsonString='" +  jsonString + "'");

                                        SharedPreferences.Editor editor_new = sharedPreferences.edit();
                                        editor_new.putString("locations_list_gson", jsonString);
                                        editor_new.commit();
                                        editor_new.remove("manual_location_text");
                                        editor_new.remove("manual_latitude_signed_decimal_degrees");
                                        editor_new.remove("manual_longitude_signed_decimal_degrees");
                                        editor_new.remove("manual_timeZone_signed_decimal_hours");
                                        editor_new.remove("dst");
                                        editor_new.apply();
                                    }
                                }
                        }
                        Current.indexCurrentLocation = newIndex;
                }
            }
        }
        // The index read or migrated above decides the outcome. In 0..63 the receiver is
        // registered if absent and the drawer arrow synced. Otherwise exitFromInstallation is set
        // and a back press dispatched, so the activity finishes and onStop clears the preferences
        // and exits.
        if (Current.indexCurrentLocation >= 0 && Current.indexCurrentLocation < 64) {
            if (restartReceiver == null) {
                registerRestartReceiver();
            }
            drawerToggle.syncState();
        } else {
            Log.e("MainActivity", "FIXME 191 ==============================  finish()");
            exitFromInstallation = true;
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.e("MainActivity", "==============================  onRestart ==============================");
        // onStop set restartReceiver to null, so coming back from the stopped state registers a
        // fresh receiver.
        if (restartReceiver == null) {registerRestartReceiver();}
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("MainActivity", "==============================  onRestoreInstanceState ==============================");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while installing. After settings the flag is cleared and the layout rebuilt to
        // pick up changed preferences; otherwise an update check runs when appUpdateManager has
        // been set. Either way, restartPagerForNow then resets the selection to the current moment
        // on every resume.
        if (exitFromInstallation || Current.isFirstAppRun) {
            Log.e("MainActivity", "==============================  onResume return.");
            return;
        }
        if (returningFromSettings) {
            returningFromSettings = false;
            setupContentView();
        }
        else {
            if (appUpdateManager != null) {
                Log.e("MainActivity", " onResume appUpdateManager != null");
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new AppUpdateSuccessListener(this));
            }
        }
        Log.e("MainActivity", "==============================  onResume() restartPagerForNow");
        restartPagerForNow(null);
        Log.e("MainActivity", "==============================  onResume end.");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e("MainActivity", "==============================  onSaveInstanceState ==============================");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("MainActivity", "==============================  onStart "
                + " Current.isFirstAppRun = " + Current.isFirstAppRun + ", exitFromInstallation = + exitFromInstallation");
        // Registration happens before the early returns, so the receiver exists even during
        // installation and the first-run help broadcast can reach it.
        if (restartReceiver == null) {
            registerRestartReceiver();
        }
        if (exitFromInstallation || Current.isFirstAppRun) {
            Log.e("MainActivity", "==============================  onStart return 1.");
            return;
        }
        if (returningFromSettings) {
            Log.e("MainActivity", "==============================  onStart return 2.");
            return;
        }

        Context context = getApplicationContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Current.indexCurrentLocation = sharedPreferences.getInt("location_index", -1); // default = -1;
        // A stored index in 0..63 builds the layout on every start. Any other value, including the
        // default -1, marks the first run and opens InstallActivity, whose result installLauncher
        // handles.
        if (Current.indexCurrentLocation >= 0 && Current.indexCurrentLocation < 64) {
            Log.e("MainActivity", "0 ...................................................................");
            setupContentView();
        } else {
            Current.isFirstAppRun = true;
            Intent intent = new Intent(this, InstallActivity.class);
            installLauncher.launch(intent);
        }
    }

    /**
     * Drops the dialog references and removes restartReceiver from LocalBroadcastManager, undoing
     * registerRestartReceiver under the same lock.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.e("MainActivity", "==============================  onStop "
                + " Current.isFirstAppRun = " + Current.isFirstAppRun + ", exitFromInstallation = " + exitFromInstallation);
        if (themeDialog != null) { themeDialog = null; }
        if (aboutDialog != null) { aboutDialog = null; }
        if (infoDialog != null) { infoDialog = null; }
        if (acknowledgmentsDialog != null) { acknowledgmentsDialog = null; }
        if (datePickerDialog != null) { datePickerDialog = null; }
        if (timePickerDialog != null) { timePickerDialog = null; }

        // Unregister the receiver
        // Records are flagged as removed as well as taken out of the per-action lists, and an
        // action with no receivers left is removed from the map.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(restartReceiver);

        restartReceiver = null;
        // After an unfinished install, all default preferences are cleared with commit before the
        // process exits. For example, a cancelled first install leaves no location_index, so the
        // next launch opens InstallActivity again.
        if (exitFromInstallation) {
            Log.e("MainActivity", "==============================  onStop exitFromInstallation");
            exitFromInstallation = false;
            Current.isFirstAppRun = false;
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            settings.edit().clear().commit();
            System.exit(0);
        }
    }

    /**
     * Does nothing before setupContentView has set toolbarTitle, which anchors the snackbar. The
     * snackbar stays until dismissed, and its action opens the notification settings page.
     */
    public void showNotificationsDisabledSnackbar(){
        if(toolbarTitle==null) return;
        String verboseText = getResources().getString(R.string.notifications_are_not_available);
        Snackbar snackbar = Snackbar.make(toolbarTitle, verboseText, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getResources().getString(R.string.action_settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startNotificationPreference(view);
                    }
                });
        snackbar.setBackgroundTint(Current.AppThemeColor);
        snackbar.setTextColor(ContextCompat.getColor(this, R.color.mywhite));
        // Change the color of the action text...
        int actionTextColor = ContextCompat.getColor(this, R.color.mywhite);
        ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView().setTextColor(actionTextColor);
        snackbar.show();
    }

    /**
     * Stores false under "reminder_notifications_enable" and cancels the reminders. updateNowInfo,
     * called by the callers below, then shows the muted symbol.
     */
    public void disableReminderNotifications(){
        Current.reminder_notifications_enable = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("reminder_notifications_enable", Current.reminder_notifications_enable).commit();
        editor.commit();
        EkadashiUtils.cancelReminders(getApplicationContext());
    }

    /**
     * Set when InstallActivity is cancelled or no usable location exists. While set, onStart,
     * onPostCreate, onResume and onPause return early; onStop resets it, wipes the preferences and
     * ends the process.
     */
    public boolean exitFromInstallation = false;   // Set when the installation was not completed
    public AppUpdateManager appUpdateManager = null;
    public LinearProgressIndicator progressIndicator = null;

    /**
     * Call {@link InstallActivity}
     */
    public final ActivityResultLauncher <Intent> installLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    exitFromInstallation = false;
                    Current.isFirstAppRun = false;
                    int resultCode = result.getResultCode();
                    if (resultCode == Activity.RESULT_OK) {
                        Log.e("MainActivity", "< onActivityResult RESULT_OK");
                        setupContentView();

                        Intent restartIntent = new Intent("com.teltavio.ekadashi.RESTART_PAGER");// Received and processed by the receiver registered in registerRestartReceiver()
                        selectedDate = null;
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(restartIntent);

                        Intent alarmIntent = new Intent("com.teltavio.ekadashi.SET_ALARM");// Received and processed by the receiver registered in registerRestartReceiver()
                        alarmIntent.putExtra("needToDo", "set");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(alarmIntent);
                    }
                    else if (resultCode == Activity.RESULT_CANCELED) {
                        Log.e("MainActivity", "< onActivityResult RESULT_CANCELED");
                        exitFromInstallation = true;
                        finish();  // Finish the MainActivity when the InstallActivity is cancelled
                    }
                }
            });

    // Registers a callback for the activity result.
    public final ActivityResultLauncher<IntentSenderRequest> appUpdateLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Log.e("MainActivity", "< onActivityResult resultCode=" + result.getResultCode());
                }
            });


    /**
     * Call {@link com.teltavio.corelib.MyLocationActivity}
     */

    public final ActivityResultLauncher <Intent> locationLauncher = registerForActivityResult (
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            Context context = getApplicationContext();
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();

            int resultCode = result.getResultCode();
            if (resultCode == Activity.RESULT_OK) {
                Log.e("MainActivity", "< onActivityResult RESULT_OK");
                Intent intent = result.getData();
                if(intent != null && intent.hasExtra("indexCurrentLocation")) {
                    int newIndex = intent.getIntExtra("indexCurrentLocation", -1);
                    if (newIndex < 0 || newIndex >= 64) {
                        ErrorLogUtil.log(new StringBuilder("locationActivityResultLauncher: no changes in Current.indexCurrentLocation="), Current.indexCurrentLocation, "MainActivity");
                    }
                    else {
                        if (restartReceiver == null) {
                            registerRestartReceiver();
                        }
                        Current.indexCurrentLocation = newIndex;
                        editor.putInt("location_index", newIndex);
                        editor.commit();
                    }
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                Log.e("MainActivity", "< onActivityResult RESULT_CANCELED");
            }
        }
    });

    /**
     * NavigationView Header callback launcher
     */

    public final ActivityResultLauncher <Intent> notificationSettingsLauncher = registerForActivityResult (
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            int resultCode = result.getResultCode();
            if (resultCode == Activity.RESULT_OK) {
                Log.e("MainActivity", "< onActivityResult RESULT_OK");
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                Log.e("MainActivity", "< onActivityResult RESULT_CANCELED");
            }
            else if (resultCode == Activity.RESULT_FIRST_USER) {
                Log.e("MainActivity", "< onActivityResult RESULT_FIRST_USER");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    getOnBackPressedDispatcher().onBackPressed();
                } else {
                    finish();
                }
            }
        }
    });

    /**
     * Number of battery-optimisation prompts so far in the current round, reset to 0 when the app
     * becomes exempt or when prompting stops.
     */
    public int dozeAskCount = 0;

    /**
     * Each prompt's result re-checks the exemption. While still not exempt and the count is below
     * 3, the prompt is shown again and the count raised. Starting from 1 on the permission path,
     * prompts run at counts 1 and 2, raising it to 3. The next refusal then disables reminders,
     * shows the snackbar and refreshes the top bar.
     */
    public final ActivityResultLauncher <Intent> dozeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    ErrorLogUtil.log(new StringBuilder("run activity_dozeLauncher getResultCode()="), result.getResultCode(), "MainActivity");
                    if (BatteryOptimization.isIgnoring(getApplicationContext())) {
                        ErrorLogUtil.log(new StringBuilder("= EXIT asking for disabling DOZE 1. Counter="), dozeAskCount, "MainActivity");
                        dozeAskCount = 0;
                    } else {
                        if (dozeAskCount < 3) {
                            Log.e("MainActivity", "= CONTINUE asking for disabling DOZE. Counter=" + dozeAskCount);
                            requestIgnoreBatteryOptimization();
                            dozeAskCount++;
                        } else {
                            ErrorLogUtil.log(new StringBuilder("= EXIT asking for disabling DOZE 2. Counter="), dozeAskCount, "MainActivity");
                            dozeAskCount = 0;
                            disableReminderNotifications();
                            notificationsGranted = false;
                            showNotificationsDisabledSnackbar();
                            updateNowInfo();
                        }
                    }
                }
            });

    /**
     * Set only when the notification permission is granted; the give-up path of dozeLauncher sets
     * it back to false.
     */
    public boolean notificationsGranted = false;

    // Register the permissions callback.
    public final ActivityResultLauncher <String> notificationPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean isGranted) {
                    // RequestPermission delivers a Boolean. A denial disables reminders. A
                    // grant leads to the battery-optimization prompt when the app is not exempt
                    // yet.
                    if (isGranted) {
                        notificationsGranted = true;
                        Log.e("MainActivity", "==============================  PERMISSIONS_REQUEST_NOTIFICATIONS_CODE GRANTED ! ==============================");
                    } else {
                        // Permission request was denied.
                        Log.e("MainActivity", "==============================  PERMISSIONS_REQUEST_NOTIFICATIONS_CODE NOT GRANTED ==============================");
                        disableReminderNotifications();
                        showNotificationsDisabledSnackbar();
                        updateNowInfo();
                    }
                    if(notificationsGranted) {
                        Log.e("MainActivity", "==============================  PERMISSIONS_REQUEST_NOTIFICATIONS_CODE DOZE 1");
                        if (!BatteryOptimization.isIgnoring(getApplicationContext())) {
                            Log.e("MainActivity", "==============================  PERMISSIONS_REQUEST_NOTIFICATIONS_CODE DOZE 2");
                            dozeAskCount = 1; // First time disabling from here
                            requestIgnoreBatteryOptimization();
                        }
                    }
                }
            });

    //Click event handler
    public void startNotificationPreference(View view) {
        drawerLayout.closeDrawers();
        returningFromSettings = true;

        // Settings
        Intent intent = new Intent(this, SettingsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("startNotificationPreferenceFragment", true);
        intent.putExtras(bundle);
        notificationSettingsLauncher.launch(intent);
    }

    /**
     * Shows the progress indicator and sets the selection to now before starting the restart. The
     * RestartPagerTask constructor runs here on the calling thread; only BackgroundJobTask
     * goes to the executor. setupContentView must have run first, because it sets
     * progressIndicator.
     */
    public void restartPagerForNow(View view) {
        /**
         * Recalculate the pager data for the current time.
         */
        progressIndicator.setVisibility(View.VISIBLE);

        // The selection becomes the current moment, and selectedCalendar is derived from it so the
        // pickers and the top bar show the same time.
        selectedDate = AstroUtils.currentAstroDate();
        selectedCalendar = selectedDate.c();
        executor.execute(new BackgroundJobTask(new RestartPagerTask(MainActivity.this)));
    }

    /**
     * The fragment is kept in a static field so onPause can dismiss it and onStop drop it.
     */
    public void showDatePickerDialog(View v) {
        datePickerDialog = new DatePickerFragment();
        datePickerDialog.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Static, so it reads the selection through MainActivity's static fields and reports changes
     * with a RESTART_PAGER broadcast instead of calling the activity.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the selected date as the default date in the picker
            final Calendar c = selectedCalendar;
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Code to prevent running twice ...
            if(view.getTag() == null){
                // To disable listener for second time
                view.setTag("TAGGED");
                // Do something with the date chosen by the user, and call Restart Pager
                final Calendar c = MainActivity.selectedCalendar;
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int min = c.get(Calendar.MINUTE);
                // month starts at 0, AstroDate expects it 1-based
                AstroDate date = new AstroDate(day, month+1, year, hour, min, 0);
                // The value from date.a() has the calendar's time-zone and DST correction for the
                // chosen year subtracted. The result is compared with two fixed bounds, and
                // outside them a centred long toast shows supported_dates_error.
                double newDateJDE = date.a();
                double timeCorrection =  Current.chandravarsha.dstCorrection(Current.jdCorrectionTZ, newDateJDE, year);
                double newDateJDEt = newDateJDE - timeCorrection;
                if(2.412909091528146E06 > newDateJDEt || newDateJDEt > 2.493616179985256E06){
                    String text = getResources().getString(R.string.supported_dates_error);
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(),text, Toast.LENGTH_LONG );
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                // The new date keeps the hour and minute of the previous selection, and seconds
                // are 0. The broadcast makes the receiver queue a fresh pager job for it.
                selectedDate = date;
                selectedCalendar = date.c();
                Intent restartIntent = new Intent("com.teltavio.ekadashi.RESTART_PAGER");
                LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(restartIntent);
            }
        }
    }

    public void showTimePickerDialog(View v) {
        timePickerDialog = new TimePickerFragment();
        timePickerDialog.show(getSupportFragmentManager(), "timePicker");
    }

    /**
     * Shows the hour and minute of the current selection in 24-hour or 12-hour mode following the
     * device setting. On set, the date is kept and only the time changes.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public int getTheme() {
            return R.style.RoundedCornersDialog;
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the selected time as the default time in the picker
            final Calendar c = selectedCalendar;
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, min, DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int min) {
            // Code to prevent running twice ...
            if(view.getTag() == null){
                // To disable listener for second time
                view.setTag("TAGGED");
                // Do something with the time chosen by the user, and call Restart Pager
                final Calendar c = MainActivity.selectedCalendar;
                // Calendar months are 0-based and AstroDate's month 1-based, hence month+1, as in
                // the date picker.
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                selectedDate = new AstroDate(day, month+1, year, hour, min, 0);
                selectedCalendar = selectedDate.c();
                Intent restartIntent = new Intent("com.teltavio.ekadashi.RESTART_PAGER");
                LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(restartIntent);
            }
        }
    }

    /**
     * Inner (non-static) class, so it can use the activity's getPreferences and getSystemService.
     * Its constructor runs on the thread that creates it, the main thread in the shown callers,
     * and does the once-per-version setup before the job reaches the executor.
     */
    public final class RestartPagerTask{

        public boolean firstLaunch;
        public EkadashiFastCalc fastResult;
        public final MainActivity mainActivity;
        // The activity itself, so that resources follow the language it applied.
        public final Context context;
        // Set for a run whose startup pass only re-sends the reminder state (StartupCheckTask).
        public boolean alarmOnly;

        public RestartPagerTask(MainActivity activity) {
            firstLaunch = false;
            fastResult = null;
            this.mainActivity = activity;
            this.context = activity;
            Log.e("MainActivity", ":::::::::::::::::::::::::::::::::::::::::::::::::: AsyncTask_RestartPager 1");
            // Check if it is the first launch of this version
            SharedPreferences mSharedPreferences = getPreferences(Context.MODE_PRIVATE);
            if (mSharedPreferences.getBoolean("firstLaunch" + Current.PACKAGE_VERSION_, true)) {
                // delete all the files from the cache
                try {
                    File dir = activity.getCacheDir();
                    if (dir != null && dir.isDirectory()) {
                        EkadashiUtils.deleteRecursively(dir);
                    }
                    dir = activity.getExternalCacheDir();
                    if (dir != null && dir.isDirectory()) {
                        EkadashiUtils.deleteRecursively(dir);
                    }
                } catch (Exception e) {
                    // Just let it go
                }
                // Do the first launch here
                firstLaunch = true;
                SharedPreferences mSharedPreferences_ = getPreferences(Context.MODE_PRIVATE);
                if (mSharedPreferences_.getBoolean("firstLaunch" + Current.PACKAGE_VERSION_, true)) {
                    // The flag is stored before the migrations below, so a crash in one of them
                    // does not repeat the block on the next start.
                    mSharedPreferences_.edit().putBoolean("firstLaunch" + Current.PACKAGE_VERSION_, false).apply();

                    Intent helpIntent;

                    // Help
                    helpIntent = new Intent("com.teltavio.ekadashi.ACTION_SHOW_HELP");
                    // The receiver registered in onStart handles this by setting keepPagerOnPause
                    // and opening HelpActivity.
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(helpIntent);  // Show help when first start up


                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

                    // Migrate to prime_location
                    if (!settings.contains("prime_location_index")) {
                        if (settings.getBoolean("follow_gurudev", false)) {
                            Current.prime_location_index = 1;
                        } else {
                            Current.prime_location_index = 0;
                        }
                        settings.edit().putInt("prime_location_index", Current.prime_location_index).commit();
                    }

                    // The older value is carried over only when it exists and differs from "1";
                    // otherwise "1" is stored. For example, an old "3" is stored as "3", while a
                    // missing or "1" old value stores "1".
                    if (!settings.contains("reminder_notifications_days_before")) {
                        int notifications_ekadashi_days_before = 1;
                        if (settings.contains("notifications_ekadashi_days_before") && !settings.getString("notifications_ekadashi_days_before", String.valueOf(notifications_ekadashi_days_before)).equals(String.valueOf(notifications_ekadashi_days_before))) {
                            notifications_ekadashi_days_before = Integer.parseInt(settings.getString("notifications_ekadashi_days_before", String.valueOf(notifications_ekadashi_days_before)));
                        }
                        settings.edit().putString("reminder_notifications_days_before", String.valueOf(notifications_ekadashi_days_before)).commit();
                    }

                    // Same migration for the alarm time: an older value other than "01:10" is
                    // kept, and otherwise "01:10" is stored.
                    if (!settings.contains("reminder_notifications_alarm_fire_time")) {
                        String notifications_ekadashi_alarm_fire_time = "01:10";
                        if (settings.contains("notifications_ekadashi_alarm_fire_time") && !settings.getString("notifications_ekadashi_alarm_fire_time", notifications_ekadashi_alarm_fire_time).equals(notifications_ekadashi_alarm_fire_time)) {
                            notifications_ekadashi_alarm_fire_time = settings.getString("notifications_ekadashi_alarm_fire_time", notifications_ekadashi_alarm_fire_time);
                        }
                        settings.edit().putString("reminder_notifications_alarm_fire_time", notifications_ekadashi_alarm_fire_time).commit();
                    }

                    // Reminders default to on. The newer "notifications_ekadashi_enable" flag wins
                    // when present; only without it is the older "notifications_ekadashi"
                    // consulted, and either one being false turns reminders off.
                    if (!settings.contains("reminder_notifications_enable")) {
                        Current.reminder_notifications_enable = true;
                        if (settings.contains("notifications_ekadashi_enable")) {
                            if (!settings.getBoolean("notifications_ekadashi_enable", true)) {
                                Current.reminder_notifications_enable = false;
                            }
                        } else if (settings.contains("notifications_ekadashi") && !settings.getBoolean("notifications_ekadashi", true))
                            Current.reminder_notifications_enable = false;

                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("reminder_notifications_enable", Current.reminder_notifications_enable).commit();
                    }
                    // The alarm state is re-applied on each first launch of a version, set or
                    // cancelled to match the flag just resolved.
                    if (Current.reminder_notifications_enable) {
                        AlarmReceiver.setDailyAlarmFromSharedPreferences(MainActivity.this.getApplicationContext(), settings);
                    }
                    else
                    {
                        EkadashiUtils.cancelReminders(MainActivity.this.getApplicationContext());
                    }
                    if (!settings.contains("reminder_notifications_show_parana")) {
                        settings.edit().putBoolean("reminder_notifications_show_parana", false).commit();
                    }

                    // Each of the following keys is written only when absent, with the current
                    // value from Current or a fixed default (font size 19, ayanamsha 24.10,
                    // celestial horizon off). Existing user choices stay untouched.
                    if (!settings.contains("ui_theme")) {
                        settings.edit().putString("ui_theme", Integer.toString(Current.theme_index)).commit();
                    }

                    if (!settings.contains("dt_format")) {
                        settings.edit().putString("dt_format", Integer.toString(Current.dtfmt_index)).commit();
                    }

                    if (!settings.contains("text_description_font_size")) {
                        Current.TextDescriptionFontSize = 19;
                        settings.edit().putInt("text_description_font_size", Current.TextDescriptionFontSize).commit();
                    }

                    if (!settings.contains("calculations_algorithm_ayanamsha")) {
                        Current.CalculationsAlgorithmAyanamsha = 24.10F;
                        settings.edit().putFloat("calculations_algorithm_ayanamsha", Current.CalculationsAlgorithmAyanamsha).commit();
                    }

                    if (!settings.contains("calculations_algorithm_horizon_celestial")) {
                        Current.CalculationsAlgorithmCelestial = false;
                        settings.edit().putBoolean("calculations_algorithm_horizon_celestial", Current.CalculationsAlgorithmCelestial).commit();
                    }

                    // Create the notification channel if it does not exist yet
                    NotificationManager notificationManager = getSystemService(NotificationManager.class);
                    // The channel is created with the current theme colour only when
                    // "my_channel_01" does not exist yet.
                    if (notificationManager.getNotificationChannel("my_channel_01") == null) {
                        EkadashiUtils.createNotificationChannel(MainActivity.this.getApplicationContext(), Current.AppThemeColorRes);
                    }
                }
                mSharedPreferences.edit().putBoolean("firstLaunch" + Current.PACKAGE_VERSION_, false).apply();
            }
            // The progress indicator is made visible on the constructing thread.
            progressIndicator.setVisibility(View.VISIBLE);
            Log.e("MainActivity", ":::::::::::::::::::::::::::::::::::::::::::::::::: AsyncTask_RestartPager 9");
        }
    }

    /**
     * Fast details dialog
     */

    public static class FastInfoDialogFragment extends DialogFragment {
        public int  paksha = -1;
        public String infoText = "";

        @Override
        public int getTheme() { return R.style.RoundedCornersDialog; }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = getArguments();
            if( bundle != null){
                paksha = bundle.getInt("NumberOfPackshaInTheChandraVarsha", 1);
            }
            else {
                paksha = 1;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            View view = inflater.inflate(R.layout.fragment_dialog_info, container, false);

            TextView detailsView = view.findViewById(R.id.more_info_details);
            Context context = inflater.getContext();

            String strDetail = "";
            int numOfPaksha = paksha;
            if (Current.fastEkadashiArray_ != null && numOfPaksha >= 1) {
                EkadashiFastCalc fastResult = Current.fastEkadashiArray_[numOfPaksha - 1];
                if (fastResult != null) {
                    strDetail += "\nDetails of current fast" ;
                    String fastType = "";
                    // The first true flag in this order names the type: isLeapAdjusted, isPrimary,
                    // hasNextDayRule, isSecondDay. With none set, the type stays empty.
                    if (fastResult.state.isLeapAdjusted){
                        fastType = "Trispirsha Mahadwadashi";
                    }
                    else if (fastResult.state.isPrimary) {
                        fastType = "Unmilani Mahadwadashi";
                    }
                    else if (fastResult.state.hasNextDayRule){
                        fastType = "Vyanjuli Mahadwadashi";
                    }
                    else if (fastResult.state.isSecondDay){
                        fastType = "Pakshavardhini Mahadwadashi";
                    }

                    strDetail += "\n      Name : " + Current.nameEkadashiArray_[numOfPaksha - 1];
                    strDetail += "\n      Type : " + fastType;
                    strDetail += "\n  Gaurabda : " + Current.chandravarsha.eraYear;
                    strDetail += "\n      Masa : " + fastResult.masaNumber;
                    // inFirstHalf decides the half name: true prints "Krishna" and false prints
                    // "Gaura".
                    strDetail += "\n    Paksha : " + numOfPaksha + " " + (fastResult.inFirstHalf ? "Krishna" : "Gaura");

                    strDetail += "\n\nCalculating the fast";
                    // With prime_location_index 1 the fast is described with the fixed Mayapur
                    // coordinates from DateFormats. Parana below is always given for the user's
                    // own location.
                    if (Current.prime_location_index == 1) {
                        strDetail += "\n  Location : Mayapur IN";
                        strDetail += "\n  Latitude : " + DateFormats.mayapurLatitude;
                        strDetail += "\n Longitude : " + DateFormats.mayapurLongitude;
                    } else {
                        strDetail += "\n  Location : " + Current.location;
                        strDetail += "\n  Latitude : " + Current.latitude;
                        strDetail += "\n Longitude : " + Current.longitude;
                    }
                    strDetail += "\n\nCalculating Parana";
                    strDetail += "\n  Location : " + Current.location;
                    strDetail += "\n  Latitude : " + Current.latitude;
                    strDetail += "\n Longitude : " + Current.longitude;
                    double tzCorrection = Current.jdCorrectionTZ;
                    SolarDayCalculator suninfo = fastResult.sunriseB;
                    // The time-zone correction gets the DST shift at the sunriseB moment,
                    // jdMidnight plus riseSun, and is then multiplied by 24 to print hours.
                    tzCorrection = LunarCalendar.applyDaylightShift(tzCorrection, suninfo.jdMidnight + suninfo.riseSun);
                    strDetail += "\n  TZ hours : " + tzCorrection * 24;
                    strDetail += "\nSunrise LT : " + TimeFormatter.format(suninfo.getSunriseLocalTime());
                    if (fastResult.state.isFastDay) {
                        // The fields from jdToCalendar are used as year, month, day, hour and
                        // minute, in the order LocalDateTime.of takes them.
                        double[] fields = AstroUtils.jdToCalendar(fastResult.midpoint);
                        strDetail += "\nHariVasara : "
                                + LocalDateTime.of((int) fields[0], (int) fields[1], (int) fields[2], (int) fields[3], (int) fields[4])
                                .format(DateFormats.dateTimeFormatter);
                    }
                    strDetail += "\n1/3 day LT : " + TimeFormatter.format(fastResult.tithiFraction);
                    if (fastResult.state.isFastDay || fastResult.state.isPrimary) {
                        double[] fields = AstroUtils.jdToCalendar(fastResult.startTime);
                        strDetail += "\nNext tithi end LT : "
                                + LocalDateTime.of((int) fields[0], (int) fields[1], (int) fields[2], (int) fields[3], (int) fields[4])
                                .format(DateFormats.dateTimeFormatter);
                    }
                    strDetail += "\n";

                    // The DST block is printed only when LunarCalendar.rangeStart is positive,
                    // listing the two range starts and the first end in UTC.
                    if (LunarCalendar.rangeStart > 0) {
                        strDetail += "\nCurrent DST settings (UTC time)" ;
                        double[] d = AstroUtils.jdToCalendar(LunarCalendar.rangeStart);
                        LocalDateTime dateTime = LocalDateTime.of((int) d[0], (int) d[1], (int) d[2], (int) d[3], (int) d[4]);
                        strDetail += "\n   start 1 : " + dateTime.format(DateFormats.dateTimeFormatter);

                        d = AstroUtils.jdToCalendar(LunarCalendar.rangeEnd);
                        dateTime = LocalDateTime.of((int) d[0], (int) d[1], (int) d[2], (int) d[3], (int) d[4]);
                        strDetail += "\n     end 1 : " + dateTime.format(DateFormats.dateTimeFormatter);

                        d = AstroUtils.jdToCalendar(LunarCalendar.nextRangeStart);
                        dateTime = LocalDateTime.of((int) d[0], (int) d[1], (int) d[2], (int) d[3], (int) d[4]);
                        strDetail += "\n   start 2 : " + dateTime.format(DateFormats.dateTimeFormatter);
                        strDetail += "\n";
                    }

                    // Check if the alarm is set
                    PendingIntent notificationIntentAlarm = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
                    boolean alarmIsSet = notificationIntentAlarm != null;
                    strDetail += "\n     Alarm : " + alarmIsSet;
                }
            }
            infoText = strDetail;
            detailsView.setText(strDetail);

            detailsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mailto = getResources().getString(R.string.mailto_acd);
                    String intentTitle = getResources().getString(R.string.url_select_browser_message);
                    String subject = Current.appName + ", ver. " + Current.PACKAGE_VERSION_;
                    String text = subject + "\n" + infoText;

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mailto));
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // keepPagerOnPause is set so the pause caused by the chooser leaves the pager
                    // adapter in place.
                    Current.keepPagerOnPause = true;
                    startActivity(Intent.createChooser(intent, intentTitle));
                }
            });
            return view;
        }
    }

    /**
     * Theme color chooser dialog
     */

    public static class ThemeColorDialogFragment extends DialogFragment  {
        public ThemeColorDialogFragment(){
        }

        @Override
        public int getTheme() { return R.style.RoundedCornersDialog; }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = getArguments();
            int whatDialog = bundle.getInt("whatDialog");
            setStyle(STYLE_NO_TITLE, 0); // No title, default theme
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.fragment_color, container, false);
            // A tap anywhere outside the colour items dismisses the dialog without a change.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });

            TextView textViewCurrentTheme = view.findViewById(R.id.textViewCurrent);
            textViewCurrentTheme.setTextColor(Current.AppThemeColor);

            TextView textViewT1 = view.findViewById(R.id.color_list_item_0);
            textViewT1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int newIndex = 0;
                    // The comparison against Current.theme_index avoids rebuilding the screen and
                    // recreating the notification channel when the same colour is picked again.
                    if (Current.theme_index != newIndex) {
                        setThemeIndex(getActivity().getApplicationContext(), newIndex);
                        getDialog().dismiss();
                        Log.e("TAG", "MyDialogFragmentTheme ==============================   " + Current.theme_index);
                        // Push the theme to the activity
                        getParentFragmentManager().setFragmentResult("requestSetTheme", new Bundle());
                    }
                }
            });

            TextView textViewT2 = view.findViewById(R.id.color_list_item_1);
            textViewT2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int newIndex = 1;
                    // The remaining items repeat the same steps with their own index.
                    if (newIndex != Current.theme_index) {
                        setThemeIndex(getActivity().getApplicationContext(), newIndex);
                        getDialog().dismiss();
                        Log.e("TAG", "MyDialogFragmentTheme ==============================   " + Current.theme_index);
                        getParentFragmentManager().setFragmentResult("requestSetTheme", new Bundle());
                    }
                }
            });

            TextView textViewT3 = view.findViewById(R.id.color_list_item_2);
            textViewT3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int newIndex = 2;
                    if (newIndex != Current.theme_index) {
                        setThemeIndex(getActivity().getApplicationContext(), newIndex);
                        getDialog().dismiss();
                        Log.e("TAG", "MyDialogFragmentTheme ==============================   " + Current.theme_index);
                        getParentFragmentManager().setFragmentResult("requestSetTheme", new Bundle());
                    }
                }
            });

            TextView textViewT4 = view.findViewById(R.id.color_list_item_3);
            textViewT4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int newIndex = 3;
                    if (newIndex != Current.theme_index) {
                        setThemeIndex(getActivity().getApplicationContext(), newIndex);
                        getDialog().dismiss();
                        Log.e("TAG", "MyDialogFragmentTheme ==============================   " + Current.theme_index);
                        getParentFragmentManager().setFragmentResult("requestSetTheme", new Bundle());
                    }
                }
            });

            TextView textViewT5 = view.findViewById(R.id.color_list_item_4);
            textViewT5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int newIndex = 4;
                    if (newIndex != Current.theme_index) {
                        setThemeIndex(getActivity().getApplicationContext(), newIndex);
                        getDialog().dismiss();
                        Log.e("TAG", "MyDialogFragmentTheme ==============================   " + Current.theme_index);
                        getParentFragmentManager().setFragmentResult("requestSetTheme", new Bundle());
                    }
                }
            });
            TextView textViewT6 = view.findViewById(R.id.color_list_item_5);
            textViewT6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int newIndex = 5;
                    if (newIndex != Current.theme_index) {
                        setThemeIndex(getActivity().getApplicationContext(), newIndex);
                        getDialog().dismiss();
                        Log.e("TAG", "MyDialogFragmentTheme ==============================   " + Current.theme_index);
                        getParentFragmentManager().setFragmentResult("requestSetTheme", new Bundle());
                    }
                }
            });

            TextView textViewT7 = view.findViewById(R.id.color_list_item_6);
            textViewT7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int newIndex = 6;
                    if (newIndex != Current.theme_index) {
                        setThemeIndex(getActivity().getApplicationContext(), newIndex);
                        getDialog().dismiss();
                        Log.e("TAG", "MyDialogFragmentTheme ==============================   " + Current.theme_index);
                        getParentFragmentManager().setFragmentResult("requestSetTheme", new Bundle());
                    }
                }
            });

            TextView textViewT8 = view.findViewById(R.id.color_list_item_7);
            textViewT8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int newIndex = 7;
                    if (newIndex != Current.theme_index) {
                        setThemeIndex(getActivity().getApplicationContext(), newIndex);
                        getDialog().dismiss();
                        Log.e("TAG", "MyDialogFragmentTheme ==============================   " + Current.theme_index);
                        getParentFragmentManager().setFragmentResult("requestSetTheme", new Bundle());
                    }
                }
            });

            TextView textViewT9 = view.findViewById(R.id.color_list_item_8);
            textViewT9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int newIndex = 8;
                    if (newIndex != Current.theme_index) {
                        setThemeIndex(getActivity().getApplicationContext(), newIndex);
                        getDialog().dismiss();
                        Log.e("TAG", "MyDialogFragmentTheme ==============================   " + Current.theme_index);
                        getParentFragmentManager().setFragmentResult("requestSetTheme", new Bundle());
                    }
                }
            });

            TextView textViewT10 = view.findViewById(R.id.color_list_item_9);
            textViewT10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int newIndex = 9;
                    if (newIndex != Current.theme_index) {
                        setThemeIndex(getActivity().getApplicationContext(), newIndex);
                        getDialog().dismiss();
                        Log.e("TAG", "MyDialogFragmentTheme ==============================   " + Current.theme_index);
                        getParentFragmentManager().setFragmentResult("requestSetTheme", new Bundle());
                    }
                }
            });

            TextView textViewT11 = view.findViewById(R.id.color_list_item_10);
            textViewT11.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int newIndex = 10;
                    if (newIndex != Current.theme_index) {
                        setThemeIndex(getActivity().getApplicationContext(), newIndex);
                        getDialog().dismiss();
                        Log.e("TAG", "MyDialogFragmentTheme ==============================   " + Current.theme_index);
                        getParentFragmentManager().setFragmentResult("requestSetTheme", new Bundle());
                    }
                }
            });

            TextView textViewT12 = view.findViewById(R.id.color_list_item_11);
            textViewT12.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int newIndex = 11;
                    if (newIndex != Current.theme_index) {
                        setThemeIndex(getActivity().getApplicationContext(), newIndex);
                        getDialog().dismiss();
                        Log.e("TAG", "MyDialogFragmentTheme ==============================   " + Current.theme_index);
                        getParentFragmentManager().setFragmentResult("requestSetTheme", new Bundle());
                    }
                }
            });
            return view;
        }
    }

    /**
     * Ekadashi pager page
     */

    public static class EkadashiFragment extends Fragment {
        public int  paksha = -1;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = getArguments();
            if( bundle != null){
                paksha = bundle.getInt("NumberOfPackshaInTheChandraVarsha", 1);
            }
            else {
                paksha = 1;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ErrorLogUtil.log(new StringBuilder("EkadashiFragment onCreateView() .................... paksha = "), paksha, "MainActivity");
            EkadashiFastCalc ekadashiDay = null;

            // Returning null leaves the page blank and skips onViewCreated, so no tab link is
            // made. This happens with no calendar or arrays yet, or a paksha outside
            // 1..2·monthCount, for example paksha 25 in a 12-month year.
            if (Current.chandravarsha == null || Current.nameEkadashiArray_ == null || Current.fastEkadashiArray_ == null)
                return null;
            int pakshaCount = 2 * Current.chandravarsha.monthCount;
            if (paksha < 1 || paksha > pakshaCount)
                return null;
            View rootView = inflater.inflate(R.layout.fragment_collection_object, container, false);

            LocalDate gregorianDate = Current.chandravarsha.gregorianDate;

            // Update information for visualization
            if (Current.fastEkadashiArray_[paksha -1] == null) {
                ekadashiDay = EkadashiDayFactory.createForIndex(paksha);
                ekadashiDay.updateFastWindow();
                ekadashiDay.daysUntilFast(gregorianDate);
                Current.fastEkadashiArray_[paksha - 1] = ekadashiDay;
            }
            else {
                Current.fastEkadashiArray_[paksha - 1].daysUntilFast(gregorianDate);
            }
            EkadashiFastCalc fastResult = Current.fastEkadashiArray_[paksha - 1];
            Resources resources = rootView.getResources();
            if ( fastResult != null && resources != null ) {
                ((TextView) rootView.findViewById(R.id.fastDayOfMonth)).setTypeface(DateFormats.robotoLight);
                ((TextView) rootView.findViewById(R.id.fastYear)).setTypeface(DateFormats.robotoRegular);
                ((TextView) rootView.findViewById(R.id.fastMonth)).setTypeface(DateFormats.robotoRegular);
                ((TextView) rootView.findViewById(R.id.fastDayWeek)).setTypeface(DateFormats.robotoRegular);
                ((TextView) rootView.findViewById(R.id.fastHourMin)).setTypeface(DateFormats.robotoLight);
                ((TextView) rootView.findViewById(R.id.fastInfo)).setTypeface(DateFormats.robotoLight);

                ((TextView) rootView.findViewById(R.id.fastDayOfMonth)).setTextColor(Current.AppThemeColor);
                ((TextView) rootView.findViewById(R.id.fastYear)).setTextColor(Current.AppThemeColor);
                ((TextView) rootView.findViewById(R.id.fastMonth)).setTextColor(Current.AppThemeColor);
                ((TextView) rootView.findViewById(R.id.fastDayWeek)).setTextColor(Current.AppThemeColor);
                ((TextView) rootView.findViewById(R.id.fastHourMin)).setTextColor(Current.AppThemeColor);
                ((TextView) rootView.findViewById(R.id.fastInfo)).setTextColor(Current.AppThemeColor);

                ((TextView) rootView.findViewById(R.id.fastInfo)).setText(resources.getString(R.string.title_activity_fast_begin_time));

                // The fast day is shown as day, short month, year and weekday with the default
                // locale, then the sunrise time of that day.
                DateTimeFormatter pattern = DateTimeFormatter.ofPattern("dd", Locale.getDefault());
                ((TextView) rootView.findViewById(R.id.fastDayOfMonth)).setText(fastResult.date.format(pattern));
                pattern = DateTimeFormatter.ofPattern("MMM", Locale.getDefault());
                ((TextView) rootView.findViewById(R.id.fastMonth)).setText(fastResult.date.format(pattern));
                pattern = DateTimeFormatter.ofPattern("y", Locale.getDefault());
                ((TextView) rootView.findViewById(R.id.fastYear)).setText(fastResult.date.format(pattern));
                pattern = DateTimeFormatter.ofPattern("E", Locale.getDefault());
                ((TextView) rootView.findViewById(R.id.fastDayWeek)).setText(fastResult.date.format(pattern));
                ((TextView) rootView.findViewById(R.id.fastHourMin)).setText(TimeFormatter.format(fastResult.sunriseA.getSunriseLocalTime()));


                ((TextView) rootView.findViewById(R.id.paranaDayOfMonth)).setTypeface(DateFormats.robotoLight);
                ((TextView) rootView.findViewById(R.id.paranaYear)).setTypeface(DateFormats.robotoRegular);
                ((TextView) rootView.findViewById(R.id.paranaMonth)).setTypeface(DateFormats.robotoRegular);
                ((TextView) rootView.findViewById(R.id.paranaDayWeek)).setTypeface(DateFormats.robotoRegular);
                ((TextView) rootView.findViewById(R.id.paranaHourMin)).setTypeface(DateFormats.robotoLight);
                ((TextView) rootView.findViewById(R.id.paranaInfo)).setTypeface(DateFormats.robotoLight);

                ((TextView) rootView.findViewById(R.id.paranaDayOfMonth)).setTextColor(Current.AppThemeColor);
                ((TextView) rootView.findViewById(R.id.paranaYear)).setTextColor(Current.AppThemeColor);
                ((TextView) rootView.findViewById(R.id.paranaMonth)).setTextColor(Current.AppThemeColor);
                ((TextView) rootView.findViewById(R.id.paranaDayWeek)).setTextColor(Current.AppThemeColor);
                ((TextView) rootView.findViewById(R.id.paranaHourMin)).setTextColor(Current.AppThemeColor);
                ((TextView) rootView.findViewById(R.id.paranaInfo)).setTextColor(Current.AppThemeColor);

                ((TextView) rootView.findViewById(R.id.paranaInfo)).setText(resources.getString(R.string.title_activity_fast_break_time));

                // Parana is shown on the day after the fast day, using the same four patterns.
                pattern = DateTimeFormatter.ofPattern("dd", Locale.getDefault());
                ((TextView) rootView.findViewById(R.id.paranaDayOfMonth)).setText(fastResult.date.plusDays(1).format(pattern));
                pattern = DateTimeFormatter.ofPattern("MMM", Locale.getDefault());
                ((TextView) rootView.findViewById(R.id.paranaMonth)).setText(fastResult.date.plusDays(1).format(pattern));
                pattern = DateTimeFormatter.ofPattern("y", Locale.getDefault());
                ((TextView) rootView.findViewById(R.id.paranaYear)).setText(fastResult.date.plusDays(1).format(pattern));
                pattern = DateTimeFormatter.ofPattern("E", Locale.getDefault());
                ((TextView) rootView.findViewById(R.id.paranaDayWeek)).setText(fastResult.date.plusDays(1).format(pattern));

                // As in buildFastInfo, a tithi end that is not after the last sunrise is replaced
                // by 1.0, so the range never ends before its start.
                double timeEnd = fastResult.tithiEnd;
                if(timeEnd<=fastResult.lastSunrise) timeEnd = 1.0;
                ((TextView) rootView.findViewById(R.id.paranaHourMin)).setText(TimeFormatter.format(fastResult.lastSunrise) + "-" + TimeFormatter.format(timeEnd));

                TextView tv = rootView.findViewById(R.id.mainDescriptionInfo);
                if (tv != null) {
                    // The description text is loaded per paksha.
                    tv.setText(EkadashiUtils.loadFastEkadashiText(resources, paksha));
                    Typeface typeface = DateFormats.robotoLight;
                    if (typeface != null) {
                        tv.setTypeface(typeface);
                    }
                    // Only with a theme index in 0..11 does the description turn black, the paksha
                    // label get its number and the page view get the paksha as its tag.
                    if(DateFormats.themeColors != null && !(Current.theme_index<0 || Current.theme_index>11)){
                        Context context = rootView.getContext();
                        tv.setTextColor(ContextCompat.getColor(context, R.color.myblack));
                        ((TextView) rootView.findViewById(R.id.paksha)).setText(Integer.toString(paksha));
                        rootView.setTag(paksha);
                    }
                }
            }
            if( DateFormats.themeColors != null && !(Current.theme_index<0 || Current.theme_index>11)){
                rootView.findViewById(R.id.paksha).setBackgroundColor(Current.AppThemeColor);
                // fab is the static button from setupContentView, so every page created re-tints
                // the same button with the half-transparent theme colour.
                fab.setBackgroundTintList(themeTintStateList);
            }
            return rootView;
        }

        /**
         * Runs only when onCreateView returned a view, and replaces the tab mediator with a new one
         * for every page created. It throws if the pager has no adapter at that moment, for
         * example after onPause cleared it.
         */
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // Attach the tabs to the pager
            // The previous page's mediator is detached first, so only the newest one stays linked.
            if (tabMediator != null) tabMediator.detach();
            // The mediator links the static tab strip to the static pager. It is created per page
            // so the tabs follow the newest adapter after a restart.
            tabMediator = new TabLayoutMediator(pagerTitleStrip, pager, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(TabLayout.Tab tab, int position) {
                    // Each tab is titled with the name of its paksha's Ekadashi.
                    String[] names = Current.nameEkadashiArray_;
                    // Without names, or with fewer names than tabs, the tab shows the 1-based
                    // position instead. For example, position 25 with 24 names shows "26".
                    tab.setText(names != null && position < names.length ? names[position] : String.valueOf(position + 1));
                }
            });
            // Throws if already attached or if the pager has no adapter; links the page callback,
            // the tab listener and the adapter observer, fills the tabs and scrolls to the page.
            tabMediator.attach();
        }
    }
}
