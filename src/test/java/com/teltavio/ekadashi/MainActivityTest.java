/*
 * Exercises MainActivity end to end under Robolectric at a fixed phone-sized configuration: the
 * first-run handshake, the pager of fast pages, the upper bar, the drawer and toolbar menus, and
 * the dialogs and intents they open. setUp resets the app's static state, because that state
 * outlives activities. The seed helper stores preset locations in shared preferences before the
 * start helper builds the activity. The pages are computed off the main thread, so helpers note
 * the finished-job count of MainActivity's background monitor and settle polls with real sleeps
 * until it rises. Started intents are then read back from the shadow activity's queue.
 */
package com.teltavio.ekadashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.teltavio.corelib.Current;
import com.teltavio.corelib.MyLocationActivity;
import com.teltavio.corelib.MyLocationUtils;
import com.teltavio.corelib.TestActivityCalendar;
import com.teltavio.corelib.TestActivityEkadashi;

import java.security.Permission;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AboutDialogs;
import unnamed.EkadashiFastCalc;
import unnamed.EkadashiUtils;
import unnamed.TimeFormatter;

/**
 * The main screen through MainActivity as the app joins it: M1 the first run, M2 the pages and the
 * upper bar, M3-M10 and M12 the jobs a user reaches from there (issues 4 and 5).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AppLauncher.FinishResult.class)
public class MainActivityTest {

    private Application app;
    private SharedPreferences prefs;
    /**
     * Kept so a test can drive later lifecycle steps, such as pause and stop, on the same
     * activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /** The DST rule the seeded locations carry (0: none). */
    private int dst = 0;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The app's statics outlive an activity: start as a fresh process would
        Current.isFirstAppRun = false;
        Current.theme_index = 0;
        MainActivity.selectedDate = null;
        MainActivity.restartReceiver = null;
        MainActivity.returningFromSettings = false;
        // A fresh process has no broadcast manager yet, bound to its own application
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    private static void idle() {
        // Fifty milliseconds of looper time, enough to run the work posted by clicks and dialogs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the looper until the pager job queued after {@code before} has reached the screen. */
    private static void settle(int before) throws InterruptedException {
        // Up to 400 tries of 25 ms, about ten seconds of wall time. The sleep lets the worker
        // thread progress, while idle() runs what it posts to the main looper. Example: with
        // before = 3, the loop ends once the monitor reports 4 finished jobs.
        for (int i = 0; i < 400 && MainActivity.backgroundJobMonitor.finishedJobs() <= before; i++) {
            Thread.sleep(25);
            idle();
        }
        // Fails here with a message, instead of letting later view checks fail on stale pages.
        assertTrue("pager job did not finish", MainActivity.backgroundJobMonitor.finishedJobs() > before);
        // Extra looper time after the job, so the UI updates that follow it are applied.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    /** Stores the preset locations by name, as the locations screen does, and selects the first. */
    private void seed(String... names) {
        for (String name : names) {
            // setLocationByName fills Current's latitude, longitude and time zone, which the next
            // line reads, so the two calls must stay in this order.
            MyLocationActivity.setLocationByName(app, name);
            MyLocationActivity.saveLocation(app, new MyLocationUtils.LocationItem(dst, 0, name,
                    Current.latitude, Current.longitude, Current.timeZone));
        }
        // commit writes synchronously, so the index is stored before the activity is built.
        prefs.edit().putInt("location_index", 0).commit();
    }

    private void start(String... names) throws InterruptedException {
        seed(names);
        // Taken before the activity exists, so the job that its setup queues is the one settle
        // waits for.
        int before = MainActivity.backgroundJobMonitor.finishedJobs();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        settle(before);
    }

    private String text(int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private DialogFragment shown(String tag) {
        idle();
        // Idles first so a pending fragment transaction has committed; a null result means no
        // fragment with that tag is shown.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void drawerItem(int id) {
        // Fires the drawer item by its id without opening the drawer.
        MainActivity.navigationView.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** The next started activity of the given class, skipping others (permission, battery prompts). */
    private Intent started(Class<?> type) {
        Intent i;
        // Takes intents off the shadow's queue while scanning, so skipped ones are gone for later
        // calls; returns null when the queue runs out.
        while ((i = shadowOf(main).getNextStartedActivity()) != null)
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        return null;
    }

    /** The intent the next chooser offers. */
    private Intent chosen() {
        Intent i;
        while ((i = shadowOf(main).getNextStartedActivity()) != null)
            if (Intent.ACTION_CHOOSER.equals(i.getAction())) return i.getParcelableExtra(Intent.EXTRA_INTENT);
        return null;
    }

    /** Taps the date in the upper bar, picks a day and waits for the pages. */
    private void pickDate(int year, int month, int day) throws InterruptedException {
        ((View) main.findViewById(R.id.nowDayOfMonth).getParent()).performClick();
        DatePickerDialog date = (DatePickerDialog) shown("datePicker").getDialog();
        // Months are zero-based as in DatePicker, so pickDate(2025, 5, 1) means 1 June 2025.
        date.updateDate(year, month, day);
        // Counted before the OK tap, which queues the recomputation that settle then waits for.
        int before = MainActivity.backgroundJobMonitor.finishedJobs();
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(before);
    }

    /** Taps the time in the upper bar, picks a time and waits for the pages. */
    private void pickTime(int hour, int minute) throws InterruptedException {
        main.findViewById(R.id.nowHourMin).performClick();
        TimePickerDialog time = (TimePickerDialog) shown("timePicker").getDialog();
        time.updateTime(hour, minute);
        int before = MainActivity.backgroundJobMonitor.finishedJobs();
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(before);
    }

    private static long daysFrom(LocalDate from, LocalDate to) {
        // Signed: negative when the second date lies before the first.
        return ChronoUnit.DAYS.between(from, to);
    }

    /** The upper bar's time zone (or DST) line for an offset. */
    private String hours(int title, String offset) {
        // Example: hours(R.string.pref_title_tz_name, "+5.5") gives the title text, then " = +5.5
        // ", then the hours unit.
        return app.getString(title) + " = " + offset + " " + app.getString(R.string.hours);
    }

    private int pages() {
        // Counts through the adapter, which reports every page even when only some views are
        // built.
        return MainActivity.pager.getAdapter().getItemCount();
    }

    // M1
    @Test
    public void firstRunOkStoresLocationBuildsScreenAndSendsRestartAndAlarm() throws Exception {
        // Records the action and the needToDo extra of each local broadcast, in arrival order.
        final List<String> sent = new ArrayList<>();
        IntentFilter filter = new IntentFilter("com.teltavio.ekadashi.RESTART_PAGER");
        filter.addAction("com.teltavio.ekadashi.SET_ALARM");
        // Registered before the activity exists. setUp cleared the manager's singleton, so this
        // instance is the one the app obtains.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction() + " " + intent.getStringExtra("needToDo"));
            }
        }, filter);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // No pager yet: on a first run the main screen waits for the install result before
        // building its content.
        assertNull(main.findViewById(R.id.pager));
        ShadowActivity.IntentForResult install = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(InstallActivity.class.getName(), install.intent.getComponent().getClassName());

        // The user adds Mayapur from the preset list
        InstallActivity first = Robolectric.buildActivity(InstallActivity.class, install.intent).setup().get();
        // The title, its text and the two choices the locations screen serves: list and manual
        assertEquals(4, ((ViewGroup) first.findViewById(R.id.install_from_list).getParent()).getChildCount());
        first.findViewById(R.id.install_from_list).performClick();
        ShadowActivity.IntentForResult add = shadowOf(first).getNextStartedActivityForResult();
        MyLocationActivity locations = Robolectric.buildActivity(MyLocationActivity.class, add.intent).setup().get();
        idle();
        ((TextView) locations.findViewById(R.id.idViewAutoComplete)).setText("Mayapur IN");
        idle();
        locations.actionMode.getMenu().performIdentifierAction(R.id.addNewFromMonthView, 0);
        idle();
        shadowOf(first).receiveResult(add.intent, AppLauncher.FinishResult.code.get(locations), AppLauncher.FinishResult.data.get(locations));
        idle();
        // The first-run screen's own result, recorded by the FinishResult shadow when it finished.
        assertEquals(Activity.RESULT_OK, (int) AppLauncher.FinishResult.code.get(first));
        assertEquals(0, prefs.getInt("location_index", -1));

        int before = MainActivity.backgroundJobMonitor.finishedJobs();
        // RESULT_OK is passed directly, while the data is the one the first-run screen held when
        // it finished.
        shadowOf(main).receiveResult(install.intent, Activity.RESULT_OK, AppLauncher.FinishResult.data.get(first));
        settle(before);
        // An exact list, so the restart must come before the alarm and neither may be sent twice.
        assertEquals("[com.teltavio.ekadashi.RESTART_PAGER null, com.teltavio.ekadashi.SET_ALARM set]", sent.toString());
        // Two pakshas per lunar month, one page each.
        assertEquals(2 * Current.chandravarsha.monthCount, pages());
        assertTrue(text(R.id.mainInfoNowLocation).endsWith("Mayapur IN"));
        assertFalse(main.isFinishing());
    }

    /** Stands in for the process end: System.exit is refused and recorded. */
    private static class ExitTrap extends SecurityManager {
        Integer status;

        /**
         * Both permission checks are emptied, so installing this manager allows everything except
         * exit.
         */
        @Override public void checkPermission(Permission perm) { }

        @Override public void checkPermission(Permission perm, Object context) { }

        @Override
        public void checkExit(int status) {
            // Stores the status before throwing, so the test can read it even though the exit
            // never takes place.
            this.status = status;
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    public void firstRunCancelClearsPreferencesAndEnds() throws Exception {
        // A stored preference shows that the cancel path empties the whole preferences file.
        prefs.edit().putString("ui_theme", "0").commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
        ShadowActivity.IntentForResult install = shadowOf(main).getNextStartedActivityForResult();
        InstallActivity first = Robolectric.buildActivity(InstallActivity.class, install.intent).setup().get();
        // Back on the first-run screen finishes it, and FinishResult records its result code.
        first.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(first.isFinishing());

        // Null data, as a cancelled screen hands back.
        shadowOf(main).receiveResult(install.intent, AppLauncher.FinishResult.code.get(first), null);
        assertTrue(main.isFinishing());
        ExitTrap trap = new ExitTrap();
        // Installed only around the lifecycle calls expected to exit, and removed in finally so
        // the rest of the run works normally.
        System.setSecurityManager(trap);
        try {
            // The SecurityException from checkExit cuts these calls short; it is the expected
            // outcome, so the catch below ignores it.
            controller.pause().stop();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(Integer.valueOf(0), trap.status);
        assertTrue(prefs.getAll().isEmpty());
        assertFalse(Current.isFirstAppRun);
    }

    // M2
    @Test
    public void mainScreenShowsOnePagePerPakshaAndTheUpperBar() throws Exception {
        start("Mayapur IN");
        // numPakshaForActionBar_ is one-based while pager positions are zero-based, hence the
        // minus one in the checks below.
        int paksha = Current.numPakshaForActionBar_;
        assertEquals(2 * Current.chandravarsha.monthCount, pages());
        assertEquals(paksha - 1, MainActivity.pager.getCurrentItem());
        assertEquals(pages(), MainActivity.pagerTitleStrip.getTabCount());
        assertEquals(paksha - 1, MainActivity.pagerTitleStrip.getSelectedTabPosition());
        assertEquals(Current.nameEkadashiArray_[paksha - 1], MainActivity.pagerTitleStrip.getTabAt(paksha - 1).getText().toString());
        assertEquals(Current.nameEkadashiArray_[paksha - 1] + ".", text(R.id.toolbar_subtitle));

        // Pages carry their one-based paksha number as their tag.
        View page = MainActivity.pager.findViewWithTag(paksha);
        EkadashiFastCalc fast = Current.fastEkadashiArray_[paksha - 1];
        assertEquals(String.format("%02d", fast.date.getDayOfMonth()), text(page, R.id.fastDayOfMonth));
        assertEquals(TimeFormatter.format(fast.sunriseA.getSunriseLocalTime()), text(page, R.id.fastHourMin));
        assertEquals(String.format("%02d", fast.date.plusDays(1).getDayOfMonth()), text(page, R.id.paranaDayOfMonth));
        // The parana window is checked only by its shape, two times joined by a dash, since its
        // ends depend on the day.
        assertTrue(text(page, R.id.paranaHourMin).matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d"));
        assertTrue(text(page, R.id.mainDescriptionInfo).length() > 100);
        // The fast shown is the next one: no more than a paksha ahead, or the one running now
        assertTrue(daysFrom(Current.chandravarsha.gregorianDate, fast.date) >= -1 && daysFrom(Current.chandravarsha.gregorianDate, fast.date) <= 16);

        Calendar now = MainActivity.selectedCalendar;
        assertEquals(String.format("%02d", now.get(Calendar.DAY_OF_MONTH)), text(R.id.nowDayOfMonth));
        assertEquals(String.valueOf(now.get(Calendar.YEAR)), text(R.id.nowYear));
        assertEquals(String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)), text(R.id.nowHourMin));
        assertEquals("\uD83D\uDD14 Mayapur IN", text(R.id.mainInfoNowLocation));
        // With dst at 0 the line holds only the time zone. Example: the +5.5 offset prints as the
        // zone title, " = +5.5 " and the hours unit.
        assertEquals(hours(R.string.pref_title_tz_name, "+5.5"), text(R.id.mainInfoNow));
        // One location only: no switch button
        assertEquals(View.GONE, MainActivity.fab.getVisibility());

        // Paging through the year builds every page, and the tabs keep a single listener
        int listeners = tabListeners();
        for (int i = 0; i < pages(); i++) {
            // false turns off smooth scrolling, so each page is reached at once and built by the
            // idle that follows.
            MainActivity.pager.setCurrentItem(i, false);
            idle();
        }
        assertEquals(listeners, tabListeners());
        assertEquals(pages(), MainActivity.pagerTitleStrip.getTabCount());
    }

    private static int tabListeners() {
        // Reads the tab layout's private listener list by field name, through reflection.
        List<?> listeners = ReflectionHelpers.getField(MainActivity.pagerTitleStrip, "selectedListeners");
        return listeners.size();
    }

    // M3
    @Test
    public void pickedDateAndTimeRecomputeThePages() throws Exception {
        // Set before start, so seed stores this rule with the location.
        dst = 2;   // USA
        start("Los Angeles CA US");
        // Month 5 is June, so the date checked below is 1 June 2025.
        pickDate(2025, 5, 1);
        assertEquals("01", text(R.id.nowDayOfMonth));
        assertEquals("2025", text(R.id.nowYear));
        assertEquals(LocalDate.of(2025, 6, 1), Current.chandravarsha.gregorianDate);
        // The page shown is the next fast after that day, or the one running on it
        long ahead = daysFrom(LocalDate.of(2025, 6, 1), Current.fastEkadashiArray_[MainActivity.pager.getCurrentItem()].date);
        assertTrue(ahead >= -1 && ahead <= 16);
        // Summer time in June
        assertTrue(text(R.id.mainInfoNow).endsWith("\n" + hours(R.string.pref_title_dst_name_short, "+1.0")));

        pickTime(7, 45);
        assertEquals("07:45", text(R.id.nowHourMin));
        assertEquals("01", text(R.id.nowDayOfMonth));
        // No toast, because 2025 lies inside the supported range.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void dateOutOfRangeShowsToastAndStillApplies() throws Exception {
        start("Mayapur IN");
        // 2120 lies outside the supported range: the toast appears, yet the calendar still moves
        // to that year.
        pickDate(2120, 0, 10);
        assertEquals(app.getString(R.string.supported_dates_error), ShadowToast.getTextOfLatestToast());
        assertEquals("2120", text(R.id.nowYear));
        assertEquals(2120, Current.chandravarsha.gregorianDate.getYear());
        // Years before the table are computed as well
        pickDate(1890, 0, 10);
        assertEquals(app.getString(R.string.supported_dates_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1890, Current.chandravarsha.gregorianDate.getYear());
    }

    // M4
    @Test
    public void nowGoesBackToTheCurrentMoment() throws Exception {
        start("Mayapur IN");
        // Inside the fast of 10 January 2025 the title turns red
        pickDate(2025, 0, 10);
        pickTime(12, 0);
        assertEquals(-65536, MainActivity.toolbarTitle.getCurrentTextColor());
        int before = MainActivity.backgroundJobMonitor.finishedJobs();
        main.findViewById(R.id.nowButton).performClick();
        settle(before);
        // On a day that is neither a fast nor its parana the title is back in the theme colour
        if (Current.numDaysBeforeFastForActionBar_ >= 0) {
            assertEquals(Current.AppThemeColor, MainActivity.toolbarTitle.getCurrentTextColor());
            assertEquals(Current.AppThemeColor, MainActivity.toolbarSubtitle.getCurrentTextColor());
        }
        // Today, or a few days on where the lunar year's last fast is over
        long days = daysFrom(LocalDate.now(), Current.chandravarsha.gregorianDate);
        // Measured from the live clock, so the zero-to-five-day window has to absorb whatever day
        // the run happens on.
        assertTrue(days >= 0 && days <= 5);
        assertEquals(String.valueOf(MainActivity.selectedCalendar.get(Calendar.YEAR)), text(R.id.nowYear));
    }

    // M5
    @Test
    public void fastDetailsOpenFullScreenAndDiagnosticsWithMail() throws Exception {
        // Set before start, so Sydney is stored with this rule.
        dst = 3;   // Australia
        start("Sydney NSW AU");
        // A fast in the southern summer
        pickDate(2025, 11, 1);
        // The pager position plus one gives the one-based paksha, used both as the page tag and in
        // the name lookup.
        int paksha = MainActivity.pager.getCurrentItem() + 1;
        ((ViewGroup) MainActivity.pager.findViewWithTag(paksha)).getChildAt(0).performClick();
        DialogFragment full = shown("DialogFragmentFullScreen");
        String shown = text(full.getView(), R.id.more_info_details);
        assertTrue(shown.startsWith(Current.appTitle + " (Sydney NSW AU)\n" + Current.nameEkadashiArray_[paksha - 1] + ".\n"));
        // The full text ends with the same description that loadFastEkadashiText returns for that
        // paksha.
        assertTrue(shown.endsWith(EkadashiUtils.loadFastEkadashiText(app.getResources(), paksha)));
        // Tapping the text closes the dialog, hence the null lookup once the looper has run.
        full.getView().findViewById(R.id.more_info_details).performClick();
        idle();
        assertNull(shown("DialogFragmentFullScreen"));

        drawerItem(R.id.nav_fast_details);
        DialogFragment info = shown("drawerDialog");
        String details = text(info.getView(), R.id.more_info_details);
        assertTrue(details.contains("Name : " + Current.nameEkadashiArray_[paksha - 1]));
        assertTrue(details.contains("Paksha : " + paksha));
        assertTrue(details.contains("Location : Sydney NSW AU"));
        // The expected 11.0 follows from the December date and the stored rule.
        assertTrue(details.contains("TZ hours : 11.0"));
        info.getView().findViewById(R.id.more_info_details).performClick();
        // The mail goes out through a chooser, and chosen unwraps the mailto intent from it.
        Intent mail = chosen();
        assertEquals("mailto:support@example.com", mail.getDataString());
        // The body ends with the details text, so the dialog's content and the mail must stay in
        // step.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(details));
    }

    // M6
    @Test
    public void pickedThemeIsStoredAndTheScreenRebuiltInItsColours() throws Exception {
        start("Mayapur IN");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        drawerItem(R.id.nav_theme);
        DialogFragment dialog = shown("drawerDialog");
        // The current-theme line and twelve themes
        assertEquals(13, ((ViewGroup) ((ViewGroup) dialog.getView()).getChildAt(0)).getChildCount());
        // A new theme rebuilds the screen and queues a pager job, which settle waits for.
        int before = MainActivity.backgroundJobMonitor.finishedJobs();
        dialog.getView().findViewById(R.id.color_list_item_3).performClick();
        settle(before);
        // The dialog is removed once the theme has been applied.
        assertFalse(dialog.isAdded());
        assertEquals("3", prefs.getString("ui_theme", ""));
        int colour = app.getColor(R.color.theme3);
        assertEquals(colour, ((TextView) main.findViewById(R.id.toolbar_title)).getCurrentTextColor());
        assertEquals(colour, ((TextView) main.findViewById(R.id.nowDayOfMonth)).getCurrentTextColor());
        assertNotNull(notifications.getNotificationChannel("my_channel_01"));
    }

    @Test
    public void pickingTheCurrentThemeDoesNothing() throws Exception {
        prefs.edit().putString("ui_theme", "3").commit();
        start("Mayapur IN");
        drawerItem(R.id.nav_theme);
        DialogFragment dialog = shown("drawerDialog");
        int before = MainActivity.backgroundJobMonitor.finishedJobs();
        dialog.getView().findViewById(R.id.color_list_item_3).performClick();
        // A plain looper advance, not settle: no job is expected here, and settle would fail while
        // waiting for one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(dialog.isAdded());
        assertEquals(before, MainActivity.backgroundJobMonitor.finishedJobs());
        assertEquals("3", prefs.getString("ui_theme", ""));
    }

    // M7
    @Test
    public void aboutAndAcknowledgmentsShowTheirTextsAndOpenLinksAndMail() throws Exception {
        start("Mayapur IN");
        drawerItem(R.id.nav_about);
        DialogFragment about = shown("drawerDialog");
        assertEquals(Current.appName + "\nver. " + Current.PACKAGE_VERSION_ + "\n" + app.getString(R.string.copyright_years)
                + "\n" + app.getString(R.string.acd_email), text(about.getView(), R.id.more_details));
        // Link and mail taps go through choosers; chosen reads the intent each one carries.
        about.getView().findViewById(R.id.more_details_url_rate).performClick();
        assertEquals(app.getString(R.string.app_site_url_rate_ekadashi), chosen().getDataString());
        about.getView().findViewById(R.id.more_details).performClick();
        Intent mail = chosen();
        assertEquals(app.getString(R.string.mailto_acd), mail.getDataString());
        assertEquals(Current.appName + ", ver. " + Current.PACKAGE_VERSION_ + ".", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Dismissed first, so the next drawer dialog is the only fragment under that tag.
        about.dismiss();
        idle();

        drawerItem(R.id.nav_acknowledgments);
        DialogFragment thanks = shown("drawerDialog");
        // Same tag, different class: the drawer uses one tag for all its dialogs.
        assertTrue(thanks instanceof AboutDialogs.AcknowledgmentsDialogFragment);
        thanks.getView().findViewById(R.id.translator1).performClick();
        assertEquals(app.getString(R.string.mailto_translator1), chosen().getDataString());
    }

    // M8
    @Test
    public void firstLaunchOfVersionShowsHelpAndMigratesOldPreferences() throws Exception {
        // Values under the old keys; the first launch of the version must move them to the new
        // keys read below.
        prefs.edit().putBoolean("follow_gurudev", true).putString("notifications_ekadashi_days_before", "3")
                .putBoolean("notifications_ekadashi_enable", false).commit();
        start("Mayapur IN");
        // started skips any permission or other prompts queued before the help screen.
        Intent help = started(HelpActivity.class);
        assertNotNull(help);
        HelpActivity screen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertTrue(text(screen.getWindow().getDecorView(), R.id.help_text).length() > 0);
        // A stored follow_gurudev of true becomes prime location index 1.
        assertEquals(1, prefs.getInt("prime_location_index", -1));
        assertEquals("3", prefs.getString("reminder_notifications_days_before", ""));
        assertFalse(prefs.getBoolean("reminder_notifications_enable", true));
        // Keys that had no old value are written with fixed values: the alarm time and the font
        // size.
        assertEquals("01:10", prefs.getString("reminder_notifications_alarm_fire_time", ""));
        assertEquals(19, prefs.getInt("text_description_font_size", 0));
        // The leading symbol differs from the one shown with reminders on, following the migrated
        // enable flag of false.
        assertEquals("\uD83D\uDD15 Mayapur IN", text(R.id.mainInfoNowLocation));
        // prime location 1: the name goes without the period
        assertEquals(Current.nameEkadashiArray_[Current.numPakshaForActionBar_ - 1], text(R.id.toolbar_subtitle));

        // The same version started again: no help
        controller.pause().stop();
        MainActivity.selectedDate = null;
        // No names: the stored locations stay, and seed only resets the index to 0.
        start();
        // The first launch recorded this version, so the help screen is not started again.
        assertNull(started(HelpActivity.class));
    }

    // M9
    @Test
    public void floatingButtonSwitchesLocation() throws Exception {
        start("Mayapur IN", "Los Angeles CA US");
        // Two stored locations make the switch button visible.
        assertEquals(View.VISIBLE, MainActivity.fab.getVisibility());
        MainActivity.fab.performClick();
        idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Los Angeles CA US", list.getAdapter().getItem(1).toString());
        assertEquals(0, list.getCheckedItemPosition());
        int before = MainActivity.backgroundJobMonitor.finishedJobs();
        // Taps row 1, Los Angeles. The row view comes from the adapter, so the click reaches the
        // list as a real row would.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        settle(before);
        assertEquals(1, prefs.getInt("location_index", -1));
        // Both the plain index and the index inside the stored location list move to the new
        // choice.
        assertEquals(1, MyLocationUtils.readLocations(prefs).indexCurrentLocation);
        assertEquals("\uD83D\uDD14 Los Angeles CA US", text(R.id.mainInfoNowLocation));
        // The seeded rule is 0 here, so the line holds only the standard -8.0 offset with no
        // summer-time line.
        assertEquals(hours(R.string.pref_title_tz_name, "-8.0"), text(R.id.mainInfoNow));
        // The activity drops its dialog reference after the pick.
        assertNull(main.locationDialog);
    }

    @Test
    public void pickingTheCurrentLocationChangesNothing() throws Exception {
        start("Mayapur IN", "Los Angeles CA US");
        MainActivity.fab.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String stored = prefs.getString("locations_list_gson", "");
        int before = MainActivity.backgroundJobMonitor.finishedJobs();
        dialog.getListView().performItemClick(null, 0, 0);
        // A plain looper advance, since no job should be queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertFalse(dialog.isShowing());
        assertEquals(before, MainActivity.backgroundJobMonitor.finishedJobs());
        // The stored list string is compared whole, to show that nothing was written back.
        assertEquals(stored, prefs.getString("locations_list_gson", ""));
        assertEquals("\uD83D\uDD14 Mayapur IN", text(R.id.mainInfoNowLocation));
    }

    // M10
    @Test
    public void drawerOpensSettingsLocationsAndDialogs() throws Exception {
        start("Mayapur IN", "Los Angeles CA US");
        main.drawerLayout.openDrawer(GravityCompat.START, false);
        // The header opens settings on its main page and the upper bar opens the notification
        // page. Each default is the opposite of the expected value, so a missing extra fails.
        MainActivity.navHeaderView.findViewById(R.id.LayoutHeader).performClick();
        assertFalse(started(SettingsActivity.class).getBooleanExtra("startNotificationPreferenceFragment", true));
        main.findViewById(R.id.upperBarLinearLayout).performClick();
        assertTrue(started(SettingsActivity.class).getBooleanExtra("startNotificationPreferenceFragment", false));
        // Reset here after the settings launches, as setUp does between tests.
        MainActivity.returningFromSettings = false;

        drawerItem(R.id.nav_locations);
        ShadowActivity.IntentForResult locations;
        // The drawer action may start other screens first, so the loop runs until the locations
        // screen comes up.
        do locations = shadowOf(main).getNextStartedActivityForResult();
        while (!MyLocationActivity.class.getName().equals(locations.intent.getComponent().getClassName()));
        // A result naming index 1 is enough for the activity to store it as the current location.
        shadowOf(main).receiveResult(locations.intent, Activity.RESULT_OK, new Intent().putExtra("indexCurrentLocation", 1));
        assertEquals(1, prefs.getInt("location_index", -1));

        drawerItem(R.id.nav_fast_details);
        Bundle args = shown("drawerDialog").getArguments();
        assertEquals(R.id.nav_fast_details, args.getInt("whatDialog"));
        // The dialog receives the one-based paksha of the page on screen.
        assertEquals(MainActivity.pager.getCurrentItem() + 1, args.getInt("NumberOfPackshaInTheChandraVarsha"));
    }

    @Test
    public void backClosesAnOpenDrawerElseFinishes() throws Exception {
        start("Mayapur IN");
        main.drawerLayout.openDrawer(GravityCompat.START, false);
        idle();
        main.getOnBackPressedDispatcher().onBackPressed();
        // The drawer slides shut as frames are drawn
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        // At most 40 frames: each draw advances the closing animation, and idle runs the steps it
        // posts.
        for (int i = 0; i < 40 && main.drawerLayout.isDrawerOpen(GravityCompat.START); i++) {
            idle();
            main.getWindow().getDecorView().draw(canvas);
        }
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        // The first back only closed the drawer.
        assertFalse(main.isFinishing());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }

    // M12
    @Test
    public void debugMenuOpensTheTestScreensAndChannelSettings() throws Exception {
        start("Mayapur IN");
        Menu menu = MainActivity.toolbar.getMenu();
        // Items are addressed below by their numeric ids, not by resource ids.
        assertEquals(4, menu.size());
        menu.performIdentifierAction(0, 0);
        assertNotNull(started(TestActivityCalendar.class));
        menu.performIdentifierAction(1, 0);
        assertNotNull(started(TestActivityEkadashi.class));
        menu.performIdentifierAction(3, 0);
        // Read directly, not through started, because this intent names an action and no
        // component.
        Intent channel = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
        assertEquals("my_channel_01", channel.getStringExtra(Settings.EXTRA_CHANNEL_ID));
    }
}
