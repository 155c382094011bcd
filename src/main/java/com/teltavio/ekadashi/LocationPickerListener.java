/*
 * Opens a single-choice dialog listing the saved locations when its view is clicked. The current
 * location is pre-checked, and choices go to a DialogConfirmListener built for the activity.
 */
package com.teltavio.ekadashi;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.teltavio.corelib.Current;
import com.teltavio.corelib.MyLocationUtils;
import com.teltavio.corelib.MyLocations2;

import java.util.ArrayList;

import unnamed.DialogConfirmListener;

public final class LocationPickerListener implements View.OnClickListener {
	public final MainActivity.RestartPagerTask task;

	public LocationPickerListener(MainActivity.RestartPagerTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(View view) {
		MainActivity activity = this.task.mainActivity;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, Current.AppThemeRoundedCornersDialog);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		MyLocations2 locations = MyLocationUtils.readLocations(pref);
		CharSequence[] locationsArray = new CharSequence[0];

		// With no saved locations, or a null result, the dialog is given an empty array and shows
		// no items.
		if (locations != null && locations.size >= 1) {
			ArrayList<String> locationlist = new ArrayList<>();
			// Only the first locations.size names are copied, even if the backing array is longer.
			for (int i = 0; i < locations.size; ++i) {
				locationlist.add(locations.location[i]);
			}
			locationsArray = locationlist.toArray(new CharSequence[locationlist.size()]);
		}

		// Single-choice list with the current location checked
		int checkedIndex = Current.indexCurrentLocation;
		DialogConfirmListener listener = new DialogConfirmListener(activity);
		builder.setSingleChoiceItems(locationsArray, checkedIndex, listener);
		// The dialog is kept in activity.locationDialog, replacing any earlier reference.
		activity.locationDialog = builder.create();
		activity.locationDialog.show();
	}
}
