package com.teltavio.ekadashi;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.teltavio.corelib.Current;
import com.teltavio.corelib.MyLocationActivity;
import com.mhuss.AstroLib.AstroDate;

import java.time.LocalDateTime;

import unnamed.AstroUtils;
import unnamed.EkadashiUtils;

/**
 * Handles the work queued by AlarmReceiver (the daily alarm) and by the settings screen (the
 * "fireDate" test). It computes the coming fast for the stored location and the date the same way
 * the pager does, and posts the reminder on channel "my_channel_01" when the days left match
 * "reminder_notifications_days_before", on every day for the "every day" choice (4), or at once
 * for "fireDate".
 */
public class AlarmService extends JobIntentService {

    /**
     * The tag of every log line this service writes.
     */
    static final String TAG = "AlarmService";
    /**
     * Every enqueueWork call for this service must use the same job id, so all of its work shares
     * one queue.
     */
    static final int JOB_ID = 1001;
    /**
     * A fixed id, so a new reminder replaces one that is still showing.
     */
    static final int NOTIFICATION_ID = 1;
    static final String CHANNEL_ID = "my_channel_01";
    /** The "every day" entry of the days-before choice. */
    static final int DAYS_BEFORE_EVERY_DAY = 4;

    /**
     * Called by the alarm receiver and the settings screen; the intent is passed on unchanged to
     * onHandleWork.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, AlarmService.class, JOB_ID, work);
    }

    /**
     * Runs on the queue's background thread. First it loads the location and settings into
     * Current. Then it computes the fast under a lock, decides whether today is a reminder day,
     * and posts the notification. An early return at either check means no reminder.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean fireDate = intent.getBooleanExtra("fireDate", false);

        // The location and the settings the calculation reads, as the pager has them
        Current.indexCurrentLocation = intent.getIntExtra("indexCurrentLocation", prefs.getInt("location_index", -1));
        Current.prime_location_index = intent.getIntExtra("prime_location_index", prefs.getInt("prime_location_index", 0));
        Current.CalculationsAlgorithmCelestial = prefs.getBoolean("calculations_algorithm_horizon_celestial", false);
        // The short-circuit skips selectCurrentLocation for a negative index; a result of 0 from
        // it is treated as no location loaded.
        if (Current.indexCurrentLocation < 0 || MyLocationActivity.selectCurrentLocation(context, Current.indexCurrentLocation) == 0) {
            Log.e(TAG, "No location stored, no reminder");
            return;
        }

        // Names and messages in the chosen UI language
        Context localized = EkadashiUtils.applyUiLanguage(context);
        Resources resources = localized.getResources();

        // The test entry sends the pager's date; the alarm uses the present moment
        AstroDate date;
        // The test path keeps the pager's day, month and year but takes the present time of day.
        // If only the year extra is present, the day and month fall back to 1.
        if (intent.hasExtra("notifications_fireYear")) {
            LocalDateTime now = LocalDateTime.now();
            date = new AstroDate(intent.getShortExtra("notifications_fireDay", (short) 1),
                    intent.getShortExtra("notifications_fireMonth", (short) 1),
                    intent.getShortExtra("notifications_fireYear", (short) 2000),
                    now.getHour(), now.getMinute(), now.getSecond());
        } else {
            date = AstroUtils.currentAstroDate();
        }

        String title, text;
        int daysLeft;
        // computeFastForDate writes its results into Current's static fields, which are read right
        // after; holding the MainActivity.class lock keeps the computation and these reads
        // together against other code that takes the same lock.
        synchronized (MainActivity.class) {
            MainActivity.computeFastForDate(localized, date);
            int numOfPaksha = Current.numPakshaForActionBar_;
            daysLeft = Current.numDaysBeforeFastForActionBar_;
            // numOfPaksha counts from 1, so the name is at index numOfPaksha - 1.
            title = Current.nameEkadashiArray_[numOfPaksha - 1] + " (" + Current.location + ")";
            text = MainActivity.buildNotificationText(daysLeft, resources, false);
            if (prefs.getBoolean("reminder_notifications_show_parana", false)) {
                // The last line of the fast info is the parana (fast breaking) line
                String info = MainActivity.buildFastInfo(numOfPaksha, resources, false);
                // If info has no newline, lastIndexOf gives -1, the substring starts at 0, and the
                // whole text is appended.
                text += "\n" + info.substring(info.lastIndexOf('\n') + 1);
            }
        }

        // "1" (the fast is tomorrow) is the default; daysLeft 0 is the day before the fast and -1
        // the fast day, so the choice n matches daysLeft n - 1.
        int daysBefore = Integer.parseInt(prefs.getString("reminder_notifications_days_before", "1"));
        Log.e(TAG, "daysLeft=" + daysLeft + " daysBefore=" + daysBefore + " fireDate=" + fireDate);
        // A reminder is posted for a fireDate test, for the every-day choice, or when daysLeft
        // matches; otherwise nothing is posted.
        if (!fireDate && daysBefore != DAYS_BEFORE_EVERY_DAY && daysLeft != daysBefore - 1) {
            return;
        }

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The channel is created here when it does not exist yet, so that notify below has a
        // channel to post on.
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            EkadashiUtils.createNotificationChannel(context, Current.AppThemeColorRes);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every reminder. A
        // tap opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_alarm)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
