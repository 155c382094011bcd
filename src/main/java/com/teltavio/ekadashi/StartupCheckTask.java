/*
 * Runs on the main looper after BackgroundJobTask has refreshed the screen. It hides the progress
 * indicator, then takes one of two paths. In alarm-only mode it just broadcasts a set or unset
 * request for reminders. Otherwise, on the first run after the activity's created flag is set, it
 * checks the notification permission and settings and the battery optimization state, reconciles
 * the scheduled alarm with the reminder preference, and starts an app update check. Either way, a
 * pending deep-link run then opens the test screen once.
 */
package com.teltavio.ekadashi;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import com.teltavio.corelib.Current;
import com.teltavio.corelib.TestActivityEkadashi;

import unnamed.AlarmCheckDebugListener;
import unnamed.AlarmCheckNegativeListener;
import unnamed.AlarmCheckPositiveListener;
import unnamed.AppUpdateSuccessListener;
import unnamed.BatteryOptimization;
import unnamed.EkadashiUtils;
import unnamed.ErrorLogUtil;

public final class StartupCheckTask implements Runnable {

	public final MainActivity.RestartPagerTask task;

	public StartupCheckTask(MainActivity.RestartPagerTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		task.mainActivity.progressIndicator.setVisibility(View.GONE);
		MainActivity instance = task.mainActivity;

		Log.e("MainActivity", ":::::::::::::::::::::::::::::::::::::::::::::::::: handler in MainActivity() 1");
		// An alarm-only run skips every startup check. The "needToDo" extra simply mirrors
		// Current.reminder_notifications_enable.
		if (task.alarmOnly) {
			// Asks MainActivity's restartReceiver to set or unset the reminders
			Intent intent = new Intent("com.teltavio.ekadashi.SET_ALARM");
			if (Current.reminder_notifications_enable) {
				intent.putExtra("needToDo", "set");
			} else{
				intent.putExtra("needToDo", "unset");
			}
			LocalBroadcastManager.getInstance(instance.getApplicationContext()).sendBroadcast(intent);
		} else {
			Log.e("MainActivity", "???????????????????? 0 checkOncePerRun=" + task.mainActivity.created);

			// The flag is cleared after this block, so later runs with the same activity skip it
			// until the flag is set true again.
			if (task.mainActivity.created) {
				// One-time actions upon program start

				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(instance);

				// Leaving this block early skips the remaining notification and alarm checks
				notificationChecks:
				{
					if (Current.reminder_notifications_enable) {

						// The flag is reset just before the check, so the checks below always run.
						// It becomes true only when none of them leaves the block early.
						instance.notificationsGranted = false;

						Log.e("MainActivity", "==============================  checkAndRequestEnablingPermissionsNotifications ============================== ");

						if (!instance.notificationsGranted) {
							// On Android 13 and later, a missing POST_NOTIFICATIONS grant launches
							// the request. The battery and alarm checks are then skipped on this
							// run.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
								if (ContextCompat.checkSelfPermission(instance, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
									// Directly ask for the permission
									instance.notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
									break notificationChecks;
								}
							} else {

								// For android older than 13
								NotificationManager manager = instance.getSystemService(NotificationManager.class);

								Log.e("MainActivity", "============================== areNotificationsEnabled = " + manager.areNotificationsEnabled());

								// Below Android 13 there is no runtime permission, so the app-wide
								// notification switch decides instead.
								if (!manager.areNotificationsEnabled()) {
									// Disable reminders
									instance.disableReminderNotifications();
									instance.showNotificationsDisabledSnackbar();
									MainActivity.updateNowInfo();
									break notificationChecks;
								}

								NotificationChannel mChannel = manager.getNotificationChannel("my_channel_01");

								Log.e("MainActivity", "==============================  mChannel.getImportance = " + mChannel.getImportance());

								// A channel set below default importance, for example low or none,
								// is treated like disabled notifications.
								if (mChannel.getImportance() < NotificationManager.IMPORTANCE_DEFAULT) {
									// Disable reminders
									instance.disableReminderNotifications();
									instance.showNotificationsDisabledSnackbar();
									MainActivity.updateNowInfo();
									break notificationChecks;
								}
							}
							instance.notificationsGranted = true;
						}

						if (!BatteryOptimization.isIgnoring(instance.getApplicationContext())) {
							// The ask counter is set to 1 before the request is made.
							instance.dozeAskCount = 1;
							instance.requestIgnoreBatteryOptimization();
						} else {
							Log.e("MainActivity", "==============================  DOZE ALREADY DISABLED!");
						}
					}

					boolean alarmIsSet = false;
					// Checks whether the reminder alarm is already scheduled
					Intent intentAlarmReceiver_checkSetAlarmOnly = new Intent(instance.getApplicationContext(), AlarmReceiver.class);

					// FLAG_NO_CREATE returns null instead of creating an intent, so this only
					// probes. A match needs request code 0 and an intent for AlarmReceiver that is
					// equal by filter, and extras are ignored.
					PendingIntent pendingIntentCheckSetAlarmOnly = PendingIntent.getBroadcast(instance.getApplicationContext(), 0, intentAlarmReceiver_checkSetAlarmOnly, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
					if (pendingIntentCheckSetAlarmOnly == null) {
						alarmIsSet = false;
					} else {
						alarmIsSet = true;
					}

					// Nothing happens when the alarm state and the preference agree.
					if (alarmIsSet != Current.reminder_notifications_enable) {

						if (!alarmIsSet) {
							// Reminders are enabled but no alarm is scheduled: ask the user

							Resources resources = instance.getResources();

							AlertDialog.Builder builder = new AlertDialog.Builder(instance, Current.AppThemeRoundedCornersDialog);
							String dialogTitle = resources.getString(R.string.title_activity_settings) + ": " + resources.getString(R.string.pref_top_notifications);

							String checkAlarmDisagree = resources.getString(R.string.message_settings_notification_check_alarm_4);

							builder.setTitle(dialogTitle);
							builder.setIcon(R.drawable.notifications_active_48px);
							// The dialog cannot be dismissed by tapping outside or pressing back.
							// One of the buttons must be chosen.
							builder.setCancelable(false);
							builder.setMessage(resources.getString(R.string.message_settings_notification_check_alarm_1) + "\n\n" + resources.getString(R.string.message_settings_notification_check_alarm_2));
							builder.setPositiveButton(resources.getString(R.string.message_settings_notification_check_alarm_3), new AlarmCheckPositiveListener(instance, pref));
							builder.setNegativeButton(checkAlarmDisagree, new AlarmCheckNegativeListener(instance, pref));

							// Extra button in debug builds only
							Resources appResources = instance.getApplicationContext().getResources();
							// The neutral button is only added when the _build_type resource
							// equals "DEBUG" exactly.
							if (appResources.getString(R.string._build_type).equals("DEBUG")) {
								builder.setNeutralButton(resources.getString(R.string.message_settings_notification_check_alarm_5), new AlarmCheckDebugListener());
							}
							builder.create().show();

						} else {
							// An alarm is scheduled although reminders are disabled: remove it
							EkadashiUtils.cancelReminders(instance.getApplicationContext());
							MainActivity.updateNowInfo();
							SharedPreferences.Editor editor = pref.edit();
							// The preference is written as false so it matches the alarm that was
							// just cancelled.
							editor.putBoolean("reminder_notifications_enable", false).commit();
							editor.commit();
						}
					}
				}

				// The flag is cleared even when the checks above left the block early.
				task.mainActivity.created = false;

				Context context = task.context;
				{
					Log.e("MainActivity", "appUpdate: checkForUpdateAvailability ");

					// The library's factory keeps one shared manager per process and uses the
					// application context.
					AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);
					task.mainActivity.appUpdateManager = appUpdateManager;
					// The result arrives asynchronously. The manager is kept on the activity for
					// later use.
					appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new AppUpdateSuccessListener(task.mainActivity));
				}
			}
		}

		// Opens the test screen once after a deep link start
		if (Current.isDeepLinkAppRun < 0) {
			ErrorLogUtil.log(new StringBuilder(":::::::::::::::::::::::::::::::::::::::::::::::::: Processing Current.isDeepLinkAppRun = "), Current.isDeepLinkAppRun, "MainActivity");
			Current.isDeepLinkAppRun = 0;

			Intent intent = new Intent(task.mainActivity.getApplicationContext(), TestActivityEkadashi.class);
			task.mainActivity.startActivity(intent);
		}
	}
}
