/*
 * Recomputes the Ekadashi fast data for the selected date and then refreshes the main screen to
 * match. run() works in two phases. First, holding a lock on the activity, it checks and applies
 * the current location, clears cached fast entries, computes an EkadashiFastCalc and stores it on
 * the shared RestartPagerTask. Then it posts a runnable to the main looper that rebuilds the
 * pager, sets the status bar countdown and progress bars for the fast and parana windows, shows or
 * hides the location button, and schedules StartupCheckTask. Both phases read and write static
 * state in Current and MainActivity.
 */
package com.teltavio.ekadashi;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.os.HandlerCompat;
import androidx.preference.PreferenceManager;

import com.teltavio.corelib.Current;
import com.teltavio.corelib.MyLocationActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import unnamed.AstroUtils;
import unnamed.EkadashiFastCalc;
import unnamed.ReportMerger;
import unnamed.SolarDayCalculator;

public final class BackgroundJobTask implements Runnable {

	/**
	 * Shared with the posted runnable, LocationPickerListener and StartupCheckTask. It carries the
	 * activity, the context and the computed result between threads and tasks.
	 */
	public final MainActivity.RestartPagerTask task;

	public BackgroundJobTask(MainActivity.RestartPagerTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		// The computation runs on the calling thread. Every view update is handed to the main
		// looper further down.
		Log.e("MainActivity", ":::::::::::::::::::::::::::::::::::::::::::::::::: goBackgroundJob() 1");

		EkadashiFastCalc fastCalc;

		// Location selection, cache clearing and the fast computation run under the activity's
		// monitor, so they cannot interleave with any other code that synchronizes on the same
		// activity.
		synchronized (task.mainActivity) {

			// An invalid location index ends the process
			if (Current.indexCurrentLocation < 0  ||  Current.indexCurrentLocation >= Current.LOCATIONS_LIST_MAX_SIZE) {
				// The valid range is 0 to LOCATIONS_LIST_MAX_SIZE - 1. With a maximum of 10, both
				// -1 and 10 end the process with status 1.
				System.exit(1);
			}

			// When the key is missing this defaults to 0. The value read here later decides how
			// the toolbar subtitle is shown.
			Current.prime_location_index = PreferenceManager.getDefaultSharedPreferences(task.context).getInt("prime_location_index", 0);

			if (Current.fastEkadashiArray_ != null) {
				// Clears monthCount * 2 cached entries, so 12 months clear indexes 0 to 23, before
				// the new computation runs. The array must hold at least that many entries.
				for (int pIndex = 0, pLimit = Current.chandravarsha.monthCount * 2; pIndex < pLimit; pIndex += 1) {
					Current.fastEkadashiArray_[pIndex] = null;
				}
			}

			// Places the chosen location as the current one
			switch (MyLocationActivity.selectCurrentLocation(task.context, Current.indexCurrentLocation)) {

				case 0:
					// The location could not be selected
					System.out.println("System.exit: indexCurrentLocation=" + Current.indexCurrentLocation);
					task.mainActivity.finish();
					// The activity is finished before the process exits with status 2.
					System.exit(2);
					break;
				// Result 1 clears showLocationFab, which hides the button later. Any other non-zero
				// result sets it, which shows the button with the location picker. The flag
				// changes only while the button exists.
				case 1:
					if (task.mainActivity.showLocationFab) {
						if (MainActivity.fab != null) {
							task.mainActivity.showLocationFab = false;
						}
					}
					break;
				default:
					if (!task.mainActivity.showLocationFab) {
						if (MainActivity.fab != null) {
							task.mainActivity.showLocationFab = true;
						}
					}
					break;
			}

			// The selected date is only filled in when none exists. In that case it becomes the
			// current astro date, and selectedCalendar is derived from it, so a date chosen
			// earlier survives later runs.
			if (MainActivity.selectedDate == null) {
				MainActivity.selectedDate = AstroUtils.currentAstroDate();
				MainActivity.selectedCalendar = MainActivity.selectedDate.c();
			}

			// The result is taken while the lock is still held, so it matches the location that
			// was just selected.
			fastCalc = MainActivity.computeFastForDate(task.context, MainActivity.selectedDate);
		}

		// Stored on the shared task because the main-thread runnable below reads it from there,
		// not from a local variable.
		task.fastResult = fastCalc;

		Log.e("MainActivity", ":::::::::::::::::::::::::::::::::::::::::::::::::: goBackgroundJob() 2");

		// An async handler's messages are not held back by synchronous barriers on the main
		// looper.
		HandlerCompat.createAsync(Looper.getMainLooper()).post(new Runnable() {

			// Updates the pager, the status bar views and the button on the main thread
			@Override
			public final void run() {
				Log.e("MainActivity", ":::::::::::::::::::::::::::::::::::::::::::::::::: goBackgroundJob() main Thread Handler 1");

				// The monitor is told the job has finished before any view is touched.
				MainActivity.backgroundJobMonitor.onJobFinished();
				Log.e("MainActivity", ":::::::::::::::::::::::::::::::::::::::::::::::::: goUpdateUiJob() 1");

				EkadashiFastCalc fastInfo = task.fastResult;
				MainActivity activity = task.mainActivity;
				// A fresh adapter is built on every run. setCurrentItem with false jumps without
				// animation. The paksha count starts at 1 and pages start at 0, so paksha 1 opens
				// page 0.
				MainActivity.EkadashiPagerAdapter adapter = new MainActivity.EkadashiPagerAdapter(activity);
				MainActivity.pager.setAdapter(adapter);
				MainActivity.pager.setCurrentItem(Current.numPakshaForActionBar_ - 1, false);
				Log.e("MainActivity", "restartPagerShow ::::::::::::::::::::: paksha = " + Current.numPakshaForActionBar_);

				Resources resources = task.context.getResources();
				// All times are Julian days on the local clock. The parana window counts from the
				// start of the next day: dayStart 2460000.25 with a parana start (lastSunrise) of
				// 0.1 gives paranaStart 2460001.35.
				double now = Current.chandravarsha.julianDay;
				SolarDayCalculator fastDay = fastInfo.sunriseA;
				double dayStart = fastDay.jdMidnight;
				// The sunrise is a fraction of the day added to local midnight. For example,
				// dayStart 2460000.25 with sunrise 0.27 gives fastStart 2460000.52.
				double fastStart = fastDay.getSunriseLocalTime() + dayStart;
				double nextDay = dayStart + 1.0;
				double paranaStart = fastInfo.lastSunrise + nextDay;
				// The parana end uses tithiEnd, offset from the same next-day start as
				// paranaStart.
				double paranaEnd = fastInfo.tithiEnd + nextDay;

				// -1: fast day, -2: parana day
				if (Current.numDaysBeforeFastForActionBar_ == -1 || Current.numDaysBeforeFastForActionBar_ == -2) {
					// This setup is shared by both fast states: the bars and titles are made
					// visible, with red for the fast and dark green for the parana.
					MainActivity.statusbarTitle.setVisibility(View.VISIBLE);
					MainActivity.statusbarSubtitle.setBackgroundResource(0);
					MainActivity.progressBarLeft.setVisibility(View.VISIBLE);
					MainActivity.progressBarLeft.setBackgroundResource(R.drawable.border_toolbar_left);
					MainActivity.progressBarRight.setVisibility(View.VISIBLE);
					MainActivity.progressBarRight.setBackgroundResource(R.drawable.border_toolbar_right);
					MainActivity.fastProgressBar.setVisibility(View.VISIBLE);
					PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
					MainActivity.fastProgressBar.getProgressDrawable().setColorFilter(Color.RED, mode);
					MainActivity.paranaProgressBar.setVisibility(View.VISIBLE);
					MainActivity.paranaProgressBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(task.context, R.color.green_dark), mode);
					MainActivity.fastProgressTitle.setVisibility(View.VISIBLE);
					MainActivity.fastProgressTitle.setTextColor(Color.RED);
					MainActivity.fastProgressTitle.setText(resources.getString(R.string.progressbar_fast_title));
					MainActivity.paranaProgressTitle.setVisibility(View.VISIBLE);
					MainActivity.paranaProgressTitle.setTextColor(ContextCompat.getColor(task.context, R.color.green_dark));
					MainActivity.paranaProgressTitle.setText(resources.getString(R.string.progressbar_parana_title));
				}

				int daysBeforeFast = Current.numDaysBeforeFastForActionBar_;
				if (daysBeforeFast == -1) {
					if (now < fastStart) {
						// For example, now 2460000.40 and fastStart 2460000.52 give 0.12 days × 24
						// = 2.88 hours, so wholeHours is 2 and the minutes are (int)(0.88 × 60) =
						// 52: "2 hours 52 minutes left". Under one hour, wholeHours is 0 and only
						// minutes are shown, so 0.5 hours reads "30 minutes left".
						double hoursLeft = (fastStart - now) * 24.0;
						double wholeHours = (int) hoursLeft;
						String timeLeft = wholeHours > 0.0
								? String.valueOf((int) wholeHours) + " " + resources.getString(R.string.hours) + "  "
								+ (int) ((hoursLeft - wholeHours) * 60.0) + " " + resources.getString(R.string.minutes) + "  "
								+ resources.getString(R.string.left)
								: String.valueOf((int) (hoursLeft * 60.0)) + " " + resources.getString(R.string.minutes) + "  "
								+ resources.getString(R.string.left);
						MainActivity.toolbarTitle.setTextColor(Current.AppThemeColor);
						MainActivity.toolbarSubtitle.setTextColor(Current.AppThemeColor);
						MainActivity.statusbarTitle.setText(resources.getString(R.string.statusbar_title_fast_today));
						MainActivity.statusbarTitle.setTextColor(Current.AppThemeColor);
						MainActivity.statusbarSubtitle.setText(timeLeft);
						MainActivity.statusbarSubtitle.setTextColor(Current.AppThemeColor);
						MainActivity.fastProgressBar.setProgress(0);
						MainActivity.paranaProgressBar.setProgress(0);
					} else {
						double hoursLeft = (paranaStart - now) * 24.0;
						double wholeHours = (int) hoursLeft;
						String timeLeft = wholeHours > 0.0
								? String.valueOf((int) wholeHours) + " " + resources.getString(R.string.hours) + "  "
								+ (int) ((hoursLeft - wholeHours) * 60.0) + " " + resources.getString(R.string.minutes) + "  "
								+ resources.getString(R.string.left)
								: String.valueOf((int) (hoursLeft * 60.0)) + " " + resources.getString(R.string.minutes) + "  "
								+ resources.getString(R.string.left);
						MainActivity.toolbarTitle.setTextColor(Color.RED);
						MainActivity.toolbarSubtitle.setTextColor(Color.RED);
						MainActivity.statusbarTitle.setText(resources.getString(R.string.statusbar_title_fast_time));
						MainActivity.statusbarTitle.setTextColor(Color.RED);
						MainActivity.statusbarSubtitle.setText(timeLeft);
						MainActivity.statusbarSubtitle.setTextColor(Color.RED);
						MainActivity.fastProgressBar.setProgress(AstroUtils.percentBetween(fastStart, paranaStart, now));
						MainActivity.paranaProgressBar.setProgress(0);
					}
				} else if (daysBeforeFast == -2) {
					// Before the window opens on the parana day, the text still counts down to
					// paranaStart in red, the same as the fast day after sunrise.
					if (now < paranaStart) {
						double hoursLeft = (paranaStart - now) * 24.0;
						double wholeHours = (int) hoursLeft;
						String timeLeft = wholeHours > 0.0
								? String.valueOf((int) wholeHours) + " " + resources.getString(R.string.hours) + "  "
								+ (int) ((hoursLeft - wholeHours) * 60.0) + " " + resources.getString(R.string.minutes) + "  "
								+ resources.getString(R.string.left)
								: String.valueOf((int) (hoursLeft * 60.0)) + " " + resources.getString(R.string.minutes) + "  "
								+ resources.getString(R.string.left);
						MainActivity.toolbarTitle.setTextColor(Color.RED);
						MainActivity.toolbarSubtitle.setTextColor(Color.RED);
						MainActivity.statusbarTitle.setText(resources.getString(R.string.statusbar_title_fast_time));
						MainActivity.statusbarTitle.setTextColor(Color.RED);
						MainActivity.statusbarSubtitle.setText(timeLeft);
						MainActivity.statusbarSubtitle.setTextColor(Color.RED);
						MainActivity.fastProgressBar.setProgress(AstroUtils.percentBetween(fastStart, paranaStart, now));
						MainActivity.paranaProgressBar.setProgress(0);
					} else if (now < paranaEnd) {
						double hoursLeft = (paranaEnd - now) * 24.0;
						double wholeHours = (int) hoursLeft;
						String timeLeft = wholeHours > 0.0
								? String.valueOf((int) wholeHours) + " " + resources.getString(R.string.hours) + "  "
								+ (int) ((hoursLeft - wholeHours) * 60.0) + " " + resources.getString(R.string.minutes) + "  "
								+ resources.getString(R.string.left)
								: String.valueOf((int) (hoursLeft * 60.0)) + " " + resources.getString(R.string.minutes) + "  "
								+ resources.getString(R.string.left);
						MainActivity.toolbarTitle.setTextColor(resources.getColor(R.color.green_dark));
						MainActivity.toolbarSubtitle.setTextColor(resources.getColor(R.color.green_dark));
						MainActivity.statusbarTitle.setText(resources.getString(R.string.statusbar_title_break_fast));
						MainActivity.statusbarTitle.setTextColor(resources.getColor(R.color.green_dark));
						MainActivity.statusbarSubtitle.setText(timeLeft);
						MainActivity.statusbarSubtitle.setTextColor(resources.getColor(R.color.green_dark));
						MainActivity.fastProgressBar.setProgress(100);
						MainActivity.paranaProgressBar.setProgress(AstroUtils.percentBetween(paranaStart, paranaEnd, now));
					} else {
						MainActivity.toolbarTitle.setTextColor(Current.AppThemeColor);
						MainActivity.toolbarSubtitle.setTextColor(Current.AppThemeColor);
						MainActivity.statusbarTitle.setText(resources.getString(R.string.statusbar_title_fast_finished));
						MainActivity.statusbarTitle.setTextColor(Current.AppThemeColor);
						MainActivity.statusbarSubtitle.setText(resources.getString(R.string.statusbar_subtitle_congrats));
						MainActivity.statusbarSubtitle.setTextColor(Current.AppThemeColor);
						MainActivity.fastProgressBar.setVisibility(View.GONE);
						MainActivity.paranaProgressBar.setVisibility(View.GONE);
						MainActivity.fastProgressTitle.setVisibility(View.GONE);
						MainActivity.paranaProgressTitle.setVisibility(View.GONE);
					}
				} else {
					// Any other value is a day count rather than a fast state. The bars are
					// hidden, and the subtitle shows text built from that count with a border.
					MainActivity.toolbarTitle.setTextColor(Current.AppThemeColor);
					MainActivity.toolbarSubtitle.setTextColor(Current.AppThemeColor);
					MainActivity.statusbarTitle.setVisibility(View.GONE);
					MainActivity.progressBarLeft.setVisibility(View.GONE);
					MainActivity.progressBarRight.setVisibility(View.GONE);
					MainActivity.fastProgressBar.setVisibility(View.GONE);
					MainActivity.paranaProgressBar.setVisibility(View.GONE);
					MainActivity.fastProgressTitle.setVisibility(View.GONE);
					MainActivity.paranaProgressTitle.setVisibility(View.GONE);
					MainActivity.statusbarSubtitle.setText(MainActivity.buildNotificationText(Current.numDaysBeforeFastForActionBar_, resources, false));
					MainActivity.statusbarSubtitle.setTextColor(Current.AppThemeColor);
					MainActivity.statusbarSubtitle.setBackgroundResource(R.drawable.border_toolbar);
				}

				MainActivity.updateNowInfo();

				String[] nameEkadashiArray_ = Current.nameEkadashiArray_;
				// If the names are missing, only an error is logged and the subtitle keeps its
				// previous text.
				if (nameEkadashiArray_ == null) {
					Log.e("MainActivity", "::::::::E R R O R ::::::::::::: restartPagerShow");
				} else {
					// The same one-based paksha number as the pager is used, so it is shifted down
					// by one to index the name array.
					String name = nameEkadashiArray_[Current.numPakshaForActionBar_ - 1];
					String shownName = Current.prime_location_index == 0 ? ReportMerger.concat(name, ".") : name;
					MainActivity.toolbarSubtitle.setText(shownName);
				}
				Log.e("MainActivity", ":::::::::::::::::::::::::::::::::::::::::::::::::: goUpdateUiJob() 2");

				boolean showFab = activity.showLocationFab;
				FloatingActionButton button;
				// A cleared showLocationFab hides the button. A set flag shows it, and a click opens the
				// location picker.
				if (!showFab && (button = MainActivity.fab) != null) {
					button.hide();
				} else if (showFab) {
					FloatingActionButton shownButton = MainActivity.fab;
					if (shownButton != null) {
						shownButton.show();
						MainActivity.fab.setOnClickListener(new LocationPickerListener(task));
					}
				}

				// StartupCheckTask runs on the main looper 500 ms later, after this runnable has
				// returned.
				HandlerCompat.createAsync(Looper.getMainLooper()).postDelayed(new StartupCheckTask(task), 500L);
				Log.e("MainActivity", ":::::::::::::::::::::::::::::::::::::::::::::::::: goUpdateUiJob() 9");

				Log.e("MainActivity", ":::::::::::::::::::::::::::::::::::::::::::::::::: goBackgroundJob() main Thread Handler 9");
			}
		});
		Log.e("MainActivity", ":::::::::::::::::::::::::::::::::::::::::::::::::: goBackgroundJob() 9");
	}
}
