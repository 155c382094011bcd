package com.teltavio.corelib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.os.HandlerCompat;
import androidx.preference.PreferenceManager;

import com.teltavio.ekadashi.R;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.mhuss.AstroLib.AstroDate;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ApiCall;
import unnamed.ApiClient;
import unnamed.ApiDescriptor;
import unnamed.AstroUtils;
import unnamed.DateFormats;
import unnamed.EkadashiUtils;
import unnamed.FusedLocationClient;
import unnamed.LocationFeatures;
import unnamed.LocationNotices;
import unnamed.LocationResultListener;
import unnamed.NavigationClickListener;
import unnamed.SelectionModeClickListener;

public class MyLocationActivity extends AppCompatActivity {

	private static final String TAG = "MyLocationActivity";

	/**
	 * Search state that setupEditLayout clears each time the database form opens; being static, it
	 * is shared by all instances.
	 */
	public static String searchText = "";
	public static String searchCity = "";
	/**
	 * Index of the current location as read from storage, -1 meaning none is stored. saveLocation,
	 * loadLocations and the delete handler update it, and onCreate, onDestroyActionMode and the
	 * back handler accept only values from 0 up to Current.LOCATIONS_LIST_MAX_SIZE minus one as
	 * valid.
	 */
	public static int currentLocationIndex = -1;
	/**
	 * Action bar now open, or null when there is none; the paths that start one check for null
	 * first, so only one is open at a time.
	 */
	public ActionMode actionMode = null;
	/**
	 * Fixed pool of four worker threads; being static, one pool is shared by every instance for
	 * the life of the process.
	 */
	public static final ExecutorService executor = Executors.newFixedThreadPool(4);
	/**
	 * Asynchronous handler on the main looper, so its messages are not held back by
	 * synchronization barriers.
	 */
	public static final Handler mainHandler = HandlerCompat.createAsync(Looper.getMainLooper());

	/**
	 * Toolbar of the newest instance, kept static so static helpers such as showEditMenuOnly can
	 * reach it; it stays null until onCreate assigns it.
	 */
	public static Toolbar toolbar;

	/**
	 * Rows shown in the list, rebuilt from storage by loadLocations. The edit and save paths read
	 * entries by selectedPosition, so this list must keep the same order as the stored arrays.
	 */
	public static ArrayList<MyLocationUtils.LocationItem> locations;
	public static MyLocationAdapter locationAdapter;
	public static ListView locationListView;
	/**
	 * Callback for every action bar this screen starts; it is built in onCreate, so
	 * startActionMode must not run before that.
	 */
	public ActionMode.Callback actionModeCallback = null;

	public static LinearLayout editLayout; // views of activity_my_locations
	public static LinearLayout showLayout; // views of activity_my_locations

	/**
	 * Row last opened by a click, or -1 while a new place is being added. addFromDatabase and
	 * addManually set -1, and onCreateActionMode and onDestroyActionMode branch on it.
	 */
	public static int selectedPosition;
	/**
	 * Button that opens the Places search; it is hidden whenever a form, the detail view or
	 * selection mode is on screen, and shown again with the list.
	 */
	public static FloatingActionButton fab;

	/**
	 * Item just added or edited and shown in the detail view. showLocationList reloads the list
	 * from storage while it is set and then clears it, and onCreateActionMode clears it whenever a
	 * new action bar is created.
	 */
	public static MyLocationUtils.LocationItem pendingLocation; //entries with index from EDIT mode
	/**
	 * Place picked in the Places screen. Its timeZone holds the UTC offset in minutes as text, and
	 * its dstIndex stays -1 until a D.S.T. rule is set; the back handler saves the place only
	 * after that.
	 */
	public static MyLocationUtils.LocationItem internetLocation; //entries with index from AUTO-COMPLETE mode

	/**
	 * addFromInternet sets 1, addFromDatabase 2, and addManually and the edit item set 3. Modes 4
	 * and 5 come from the starting intent or from continueAutodetection, which then calls
	 * addManually and so leaves 3.
	 */
	public int addLocationMode = 0; // 0 - nothing added, 1 - from Internet, 2 - data base, 3 - manual, 4 - fused, 5 - fused with name
	/**
	 * Latitude 100 and longitude 200 lie outside any real coordinate range. setupEditLayout treats
	 * this pair as no autodetected position and prefills the form only when both values differ
	 * from it.
	 */
	public double fusedLatitude = 100.0;
	public double fusedLongitude = 200.0;
	/**
	 * Place name from autodetection; when it is not empty, setupEditLayout fills the name field
	 * and moves focus to the time zone.
	 */
	public String fusedLocationName = "";

	public boolean keyboardForced = false; 			// show the soft keyboard at once
	public boolean startActivityInAddMode = false; 	// started with an add-location request

	/**
	 * Set when autodetection starts, from whether the active network reports internet capability.
	 */
	public boolean networkAvailable = false;
	public boolean locationPermissionGranted = false;
	/**
	 * True while a permission request is on screen; the launcher callback resets it, so
	 * autodetection does not ask twice at once.
	 */
	public boolean locationPermissionRequested = false;
	/**
	 * Both flags are reset at the start of each autodetection. continueAutodetection uses them to
	 * pick mode 5 (fused position with name), mode 4 (fallback coordinates) or the unavailable
	 * notice.
	 */
	public boolean fusedLocationEnabled = false;
	public boolean fallbackLocation = false;
	/**
	 * Fused-location client, created anew for each autodetection request and used by the
	 * permission callback once access is granted.
	 */
	public FusedLocationClient autodetector;
	/** The watcher of the city field in database mode, replaced each time that mode opens. */
	public CityTextWatcher cityTextWatcher;

	/**
	 * registerForActivityResult runs while the field is initialised, which is before the activity
	 * is created, as the Activity Result API requires.
	 */
	public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
		    new ActivityResultContracts.RequestPermission(),
		    new ActivityResultCallback() {
		        // Runs after the permission dialog closes. With access granted it asks the client
		        // for the last known position and hands the result to LocationResultListener. With
		        // access denied it calls continueAutodetection, which finds
		        // locationPermissionGranted still false and only shows the unavailable notice.
		        @Override
		        public final void onActivityResult(Object isGranted) {
		            locationPermissionRequested = false;
		            if((Boolean) isGranted) {
		            	Log.e(TAG, "==============================  PERMISSIONS_REQUEST_LOCATION_CODE GRANTED ! ==============================" );
		                locationPermissionGranted = true;
		                // Same request as in onOptionsItemSelected: the required location features
		                // and the last-location method key, built and run with key 0.
		                ApiCall.Builder request = new ApiCall.Builder<>();
		                request.autoResolve = true;
		                request.features = LocationFeatures.REQUIRED;
		                request.methodKey = FusedLocationClient.METHOD_GET_LAST_LOCATION;
		            	autodetector.execute(0, request.build())
				            	.addOnSuccessListener(MyLocationActivity.this, new LocationResultListener(MyLocationActivity.this));
		            } else {
		                Log.e(TAG, "==================================  PERMISSIONS_REQUEST_LOCATION_CODE NOT GRANTED ==============================" );
		                continueAutodetection();
		            }
		        }
		    });

	/**
	 * Flips the selection of one row and keeps the action bar in step. On the first call it hides
	 * the button, hands plain clicks to SelectionModeClickListener and opens the action bar if
	 * none is open. A position is selected exactly when it has an entry, so deselecting deletes
	 * the entry and size() counts the selected rows. Example with three rows: rows 0 and 2
	 * selected give size 2, so the title stays Select all and Delete is enabled; selecting row 1
	 * too makes size 3, equal to locations.size(), and the title becomes Unselect all.
	 */
	public static void toggleSelection(MyLocationActivity activity, View view, int position) {
		if(fab.getVisibility() == View.VISIBLE) {
			fab.setVisibility(View.GONE);
			locationListView.setOnItemClickListener(new SelectionModeClickListener(activity));
		}
        // If the multiple selection is not active, start it (change the CAB)
        if (activity.actionMode == null) {
            activity.actionMode = activity.startActionMode(activity.actionModeCallback);
            view.setSelected(true);
        }

        // Toggle the selection state of the item
        boolean checked = !locationAdapter.selectedPositions.get(position);
        if (checked)
        	locationAdapter.selectedPositions.put(position, checked);
        else
        	locationAdapter.selectedPositions.delete(position);

        locationAdapter.notifyDataSetChanged();

        // Change selected item background
        if(locationAdapter.selectedPositions.get(position))
        	view.setBackgroundColor(Color.RED);
        else
        	view.setBackgroundColor(Color.WHITE);

        // swap the text on the buttons in the CAB
        if(locationAdapter.selectedPositions.size() == 0) {
            // Delete is disabled while nothing is selected.
            activity.actionMode.getMenu().findItem(R.id.selectAll).setTitle(activity.getResources().getString(R.string.dict_select_all));
    		activity.actionMode.getMenu().findItem(R.id.delete).setEnabled(false);
        } else if (locations.size() == locationAdapter.selectedPositions.size()) {
            activity.actionMode.getMenu().findItem(R.id.selectAll).setTitle(activity.getResources().getString(R.string.dict_unselect_all));
    		activity.actionMode.getMenu().findItem(R.id.delete).setEnabled(true);
        } else {
            activity.actionMode.getMenu().findItem(R.id.selectAll).setTitle(activity.getResources().getString(R.string.dict_select_all));
    		activity.actionMode.getMenu().findItem(R.id.delete).setEnabled(true);
        }

        // The title shows the count, as in 2 followed by the selected text.
        activity.updateSelectionTitle();
	}

	/**
	 * Opens the detail view for the tapped row. It records the position, which the edit item and
	 * the save handler use later, hides the list, edit form and button, and fills the detail panel
	 * through showLocation.
	 */
	public static void onLocationItemClick(MyLocationActivity activity, AdapterView<?> parent, int position) {
        selectedPosition = position;
        MyLocationUtils.LocationItem item = (MyLocationUtils.LocationItem) parent.getItemAtPosition(position);

        locationListView.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);
        showLayout.setVisibility(View.VISIBLE);
		activity.showLocation(item);
	}

	/**
	 * Appends one place to the stored list. The stored object holds fixed-length parallel arrays,
	 * so it builds a new object one slot larger, copies every old slot and writes the new place
	 * into the last one. With nothing stored it starts a one-slot list whose current index is 0.
	 * Example: two stored places become three, the new one at index 2, and the current index keeps
	 * its old value. commit() writes synchronously, so a following loadLocations sees the new
	 * entry.
	 */
	public static void saveLocation(Context context, MyLocationUtils.LocationItem myLocation) {
		MyLocations2 list = null;
		int i, len;
		String jsonString;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

    	list = MyLocationUtils.readLocations(sharedPref);
		// A null result means nothing readable is stored; a size below 1 is treated the same way.
		if(list == null || list.size < 1) {
			list = new MyLocations2(Current.GSON_FORMAT_VERSION_LOCATION_CURRENT, 1, 0);
			list.location[0]  = myLocation.location;
			list.latitude[0]  = myLocation.latitude;
			list.longitude[0] = myLocation.longitude;
			list.timeZone[0]  = myLocation.timeZone;
			list.dst[0]     = myLocation.dstIndex;
			list.geo_idx[0] = myLocation.geoIndex;
		} else {
			MyLocations2 listFromSharedPref = list;
			// The new object keeps the old current index.
			list = new MyLocations2(Current.GSON_FORMAT_VERSION_LOCATION_CURRENT, listFromSharedPref.size+1, listFromSharedPref.indexCurrentLocation);
			for(i = 0, len = listFromSharedPref.size; i < len; i++) {
    			list.location[i]  = listFromSharedPref.location[i];
    			list.latitude[i]  = listFromSharedPref.latitude[i];
    			list.longitude[i] = listFromSharedPref.longitude[i];
    			list.timeZone[i]  = listFromSharedPref.timeZone[i];
    			list.dst[i]     = listFromSharedPref.dst[i];
    			list.geo_idx[i] = listFromSharedPref.geo_idx[i];
			}
			list.location[listFromSharedPref.size] = myLocation.location;
			list.latitude[listFromSharedPref.size] = myLocation.latitude;
			list.longitude[listFromSharedPref.size] = myLocation.longitude;
			list.timeZone[listFromSharedPref.size] = myLocation.timeZone;
			list.dst[listFromSharedPref.size] = myLocation.dstIndex;
			list.geo_idx[listFromSharedPref.size] = myLocation.geoIndex;
		}

		// Mirrors the stored current index into the static field, which the result codes sent back
		// on exit use.
		currentLocationIndex = list.indexCurrentLocation;

		// Create GSON from the list
		jsonString = new Gson().toJson(list);
		Log.e(TAG, "================= jsonString='" + jsonString + "'");

		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("locations_list_gson", jsonString);
    	editor.commit();
	}

	/**
	 * Reads the stored JSON and turns slot i of each parallel array into one LocationItem, keeping
	 * the stored order so that a list position equals the array index the save paths write to. An
	 * absent or empty list gives an empty ArrayList and sets currentLocationIndex to -1; otherwise
	 * that field takes the stored index.
	 */
	public static ArrayList<MyLocationUtils.LocationItem> loadLocations(Context context) {
		int i, count;
		MyLocations2 list = null;
		String location, latitude, longitude, timeZone;
		MyLocationUtils.LocationItem item;
		ArrayList<MyLocationUtils.LocationItem> arrayList = new ArrayList<>(); // arrayList used in MyLocationAdapter

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		list = MyLocationUtils.readLocations(sharedPref);
		if (list == null || list.size < 1) {
			currentLocationIndex = -1;
			return arrayList;
		}

		currentLocationIndex = list.indexCurrentLocation;
		count = list.size;
		for (i = 0; i < count; i++) {
			location = list.location[i];
			latitude = list.latitude[i];
			longitude = list.longitude[i];
			timeZone = list.timeZone[i];
			int dst = list.dst[i];
			int geoIndex = list.geo_idx[i];
			item = new MyLocationUtils.LocationItem(dst, geoIndex, location, latitude, longitude, timeZone);
			arrayList.add(item);
		}

		return arrayList;
	}

	/**
	 * Choose the current location from the stored list.
	 * Returns the number of stored locations.
	 */
	public static int selectCurrentLocation(Context context, int selectedIndex) {
		// Copies one stored slot into the global Current fields. An index past the end falls back
		// to slot 0 and also resets Current.indexCurrentLocation: with three stored places, an
		// index of 3 gives 3 + 1 > 3 and so slot 0. With nothing stored it changes nothing and
		// returns 0.
		int i, count;
		MyLocations2 list = null;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

		list = MyLocationUtils.readLocations(sharedPref);
		if (list == null || list.size < 1)  return 0;

		count = list.size;

		i = selectedIndex;
		if(i + 1 > count)
			i = Current.indexCurrentLocation = 0;

		Current.location = list.location[i];
		Current.latitude = list.latitude[i];
		Current.longitude = list.longitude[i];
		Current.timeZone = list.timeZone[i];
		// Worked: a timeZone of 5.5 hours gives 5.5 × 0.0416666… = 0.2291666… of a day. A value
		// that is not a number makes parseDouble throw NumberFormatException.
		Current.jdCorrectionTZ = Double.parseDouble(Current.timeZone) * 0.041666666666666664; // hours to days
		Current.dstIndex = list.dst[i];
		Current.geoIndex = list.geo_idx[i];
		return list.size;
	}

	/**
	 * Set location, latitude, longitude, timeZone from resources by location name.
	 */
	public static void setLocationByName(Context context, String locationName) {
		// locations_array, latitudes_array, longitudes_array and tz_array are parallel resources,
		// so the index of the name in the first picks the matching entries in the others. A name
		// that is not in the list shows a toast and ends the process with status 3, so callers
		// must pass a name taken from locations_array.
		Resources res = context.getResources();
		List<String> keys = Arrays.asList(res.getStringArray(R.array.locations_array));
		if(keys.contains(locationName)) {
			int idx = keys.indexOf(locationName);
			String[] locationLatitudeValues  = res.getStringArray(R.array.latitudes_array);
			String[] locationLongitudeValues = res.getStringArray(R.array.longitudes_array);
			String[] timezoneValues          = res.getStringArray(R.array.tz_array);
			Current.location = locationName;
			Current.latitude = locationLatitudeValues[idx];
			Current.longitude = locationLongitudeValues[idx];
			Current.timeZone = timezoneValues[idx];
		} else {
			Toast toast = Toast.makeText(context, "Current data are wrong. Exit.", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
			System.exit(3);
		}
		Current.jdCorrectionTZ = Double.parseDouble(Current.timeZone) * 0.041666666666666664; // hours to days
	}

	/**
	 * Toolbar state for the detail view of one place: only the edit item is visible.
	 * showLocationList restores the add and delete items.
	 */
	public static void showEditMenuOnly() {
		toolbar.getMenu().findItem(R.id.action_edit_location).setVisible(true);
		toolbar.getMenu().findItem(R.id.action_continue).setVisible(false);
		toolbar.getMenu().findItem(R.id.action_add_new_location_from_database).setVisible(false);
		toolbar.getMenu().findItem(R.id.action_add_new_location_autodetection).setVisible(false);
		toolbar.getMenu().findItem(R.id.action_add_new_location_from_internet).setVisible(false);
		toolbar.getMenu().findItem(R.id.action_add_new_location_manually).setVisible(false);
		toolbar.getMenu().findItem(R.id.action_select_delete).setVisible(false);
	}

	/**
	 * Sets the title, with a count subtitle such as My locations: 4 while the list is on screen;
	 * the detail view gets no subtitle. It returns at once while the static toolbar is still null,
	 * which on first creation also keeps showLayout, assigned later in onCreate, from being read.
	 */
	public final void setToolbarTitle(String title) {
		if(toolbar == null) return;
		toolbar.setTitle(title);
		if(showLayout.getVisibility() == View.VISIBLE) {
			toolbar.setSubtitle("");
		} else if(locationAdapter != null)
			toolbar.setSubtitle(this.getResources().getString(R.string.my_locations_) + ": " + locationAdapter.items.size());
		else
			toolbar.setSubtitle("");
	}

	public void deleteMyEvent(View view) {
	}

	// Continues adding a location once autodetection has finished
	public final void continueAutodetection() {
		// Decides how to fill the manual form from the autodetection state in Current. With
		// permission and an enabled fused position it uses mode 5 with the found name; with only
		// fallbackLocation it uses mode 4, coordinates only; otherwise it shows the unavailable
		// notice and stops. The fused coordinates are copied into fusedLatitude and fusedLongitude
		// before addManually runs, because setupEditLayout prefills from them; addManually then
		// sets the mode to 3.
		Log.e(TAG, "continueLocationAutodetection ......... 0");
        if (this.locationPermissionGranted) {
            if (this.fusedLocationEnabled) {
                this.addLocationMode = 5;
            } else {
                if (!this.fallbackLocation) {
                    LocationNotices.showUnavailable(this, toolbar);
                    return;
                }
                this.addLocationMode = 4;
            }
            // The keyboard is left to the delayed runnable in setupEditLayout instead of being
            // forced visible.
            this.keyboardForced = false;
            this.fusedLatitude = Current.latitudeFused;
            this.fusedLongitude = Current.longitudeFused;
            if (this.addLocationMode == 5) {
                this.fusedLocationName = Current.nameFusedLocation;
            }
            EkadashiUtils.setSystemBarColors(this, this.getWindow(), Current.AppThemeColorRes);
            this.addManually();
            Log.e(TAG, "continueLocationAutodetection ......... 9");
        } else {
            LocationNotices.showUnavailable(this, toolbar);
        }
    }

	/**
	 * Fills the detail panel for one item and works out whether its D.S.T. rule applies now. Rule
	 * index 1, 2 or 3 picks a start date in the current year (for rule 3, October of the previous
	 * year), an end date and next year's start. Daylight time counts as active between start and
	 * end, or once next year's start has passed, and then adds one hour. Any other index leaves
	 * the dates at 0, so the jdDsD > 0 test keeps the correction at 0 and the date fields stay
	 * empty.
	 */
	public final void showLocation(MyLocationUtils.LocationItem item) {
		setToolbarTitle(item.location.toString());
		showEditMenuOnly();
		TextView tV;
		int dstIdx;
		String sDate;
		double corrHrs, jd;
		AstroDate today;
		String sDsD="", sDeD="", sDsDNextYear="";
		double jdDsD=0, jdDeD=0, jdDsDNextYear=0;

		tV = showLayout.findViewById(R.id.idViewLatitude);
		tV.setText(String.valueOf(item.latitude));
		applyTextColor(tV);
		tV = showLayout.findViewById(R.id.idViewLongitude);
		tV.setText(String.valueOf(item.longitude));
		applyTextColor(tV);
		tV = showLayout.findViewById(R.id.idViewTimeZone);
		tV.setText(item.timeZone);
		applyTextColor(tV);

		dstIdx = item.dstIndex;
		tV = showLayout.findViewById(R.id.idViewDst);
		// dstIndex must be a valid index into dstOptions; -1, for example, would throw
		// ArrayIndexOutOfBoundsException here.
		tV.setText(locationAdapter.dstOptions[dstIdx]);
		applyTextColor(tV);

		// get and show dst start / end dates
		today = AstroUtils.currentAstroDate();
		jd = today.a();
		int year = today.c;
		corrHrs = 0.0;
		if(dstIdx == 1) {
			jdDsD = AstroUtils.marchLastWeekdayJd(year);
			jdDeD = AstroUtils.decemberLastWeekdayJd(year);
			jdDsDNextYear = AstroUtils.marchLastWeekdayJd(year + 1);
		} else if(dstIdx == 2) {
			jdDsD = AstroUtils.marchWeekdayJd(year);
			jdDeD = AstroUtils.novemberWeekdayJd(year);
			jdDsDNextYear = AstroUtils.marchWeekdayJd(year + 1);
		} else if(dstIdx == 3) {
			jdDsD = AstroUtils.octoberWeekdayJd(year - 1);
			jdDeD = AstroUtils.aprilWeekdayJd(year);
			jdDsDNextYear = AstroUtils.octoberWeekdayJd(year);
		}
		// Example for rule 2: with the start in March and the end in November, a date in July lies
		// between them and sets a correction of 1 hour, while a date in January lies before both
		// the start and next year's start, so the correction stays 0.
		if (jdDsD > 0 && ((jdDsD <= jd && jd <= jdDeD) || jdDsDNextYear <= jd)) {
			corrHrs = 1.0;
		}

		// Local time is the current UTC time plus (correction + zone) hours, counted in minutes.
		// Example: zone -5.0 with a correction of 1 gives 60 - 300 = -240 minutes; zone 5.5 with
		// no correction gives 330 minutes. The cast to long drops any fraction of a minute.
		double zoneHours = Double.parseDouble(item.timeZone);
		sDate = LocalDateTime.now(ZoneId.of("UTC"))
		.plusMinutes((long)(corrHrs*60 + zoneHours*60))
		.format(DateFormats.dateTimeFormatter);

		if(dstIdx > 0) {
			// calendar array: year, month, day, hour, minute
			double[] calStruct = AstroUtils.jdToCalendar(jdDsD);
			// Each part is truncated to int; LocalDateTime.of throws DateTimeException if a part
			// falls out of range.
			int y = (int) calStruct[0];
			int m = (int) calStruct[1];
			int d_ = (int) calStruct[2];
			int h = (int) calStruct[3];
			int min = (int) calStruct[4];
			LocalDateTime ldt = LocalDateTime.of(y,m,d_,h,min);
			sDsD = ldt.format(DateFormats.dateTimeFormatter);

			calStruct = AstroUtils.jdToCalendar(jdDeD);
			y = (int) calStruct[0];
			m = (int) calStruct[1];
			d_ = (int) calStruct[2];
			h = (int) calStruct[3];
			min = (int) calStruct[4];
			ldt = LocalDateTime.of(y,m,d_,h,min);
			sDeD = ldt.format(DateFormats.dateTimeFormatter);

			calStruct = AstroUtils.jdToCalendar(jdDsDNextYear);
			y = (int) calStruct[0];
			m = (int) calStruct[1];
			d_ = (int) calStruct[2];
			h = (int) calStruct[3];
			min = (int) calStruct[4];
			ldt = LocalDateTime.of(y,m,d_,h,min);
			sDsDNextYear = ldt.format(DateFormats.dateTimeFormatter);

		}
		tV = showLayout.findViewById(R.id.idViewDstStart);
		tV.setText(sDsD);
		applyTextColor(tV);
		tV = showLayout.findViewById(R.id.idViewDstEnd);
		tV.setText(sDeD);
		applyTextColor(tV);
		tV = showLayout.findViewById(R.id.idViewDstStartNextYear);
		tV.setText(sDsDNextYear);
		applyTextColor(tV);

		tV = showLayout.findViewById(R.id.idViewDstCorrectionHours);
		tV.setText(String.valueOf(corrHrs));
		applyTextColor(tV);
		tV = showLayout.findViewById(R.id.idViewLocalTime);
		tV.setText(sDate);
		applyTextColor(tV);
	}

	/**
	 * Goes back from the detail view to the list, with the add and delete items visible. When an
	 * item was just added, edited or picked in the Places screen, the list is read again from
	 * storage and a new adapter is set so the saved change shows. The pending reference is then
	 * cleared, so the next return does not reload.
	 */
	public final void showLocationList() {
		locationListView.setVisibility(View.VISIBLE);
		showLayout.setVisibility(View.GONE);
		fab.setVisibility(View.VISIBLE);
		toolbar.getMenu().findItem(R.id.action_continue).setVisible(false);
		toolbar.getMenu().findItem(R.id.action_edit_location).setVisible(false);
		toolbar.getMenu().findItem(R.id.action_add_new_location_from_database).setVisible(true);
		toolbar.getMenu().findItem(R.id.action_add_new_location_autodetection).setVisible(true);
		toolbar.getMenu().findItem(R.id.action_add_new_location_from_internet).setVisible(true);
		toolbar.getMenu().findItem(R.id.action_add_new_location_manually).setVisible(true);
		toolbar.getMenu().findItem(R.id.action_select_delete).setVisible(true);
		if (pendingLocation != null) {
			locations = MyLocationActivity.loadLocations(this.getApplicationContext());
			locationAdapter = new MyLocationAdapter(this.getApplicationContext(), locations);
			setToolbarTitle(this.getResources().getString(R.string.my_locations_list));
			locationListView.setAdapter(locationAdapter);
			pendingLocation = null;
		} else if (internetLocation != null) {
			locations = MyLocationActivity.loadLocations(this.getApplicationContext());
			locationAdapter = new MyLocationAdapter(this.getApplicationContext(), locations);
			setToolbarTitle(this.getResources().getString(R.string.my_locations_list));
			locationListView.setAdapter(locationAdapter);
			internetLocation = null;
		} else {
			setToolbarTitle(this.getResources().getString(R.string.my_locations_list));
		}
	}

    // Hide on-screen keyboard - call when leaving EDIT menu
	public final void hideKeyboard(View view) {
        // Any view in the window will do, since only its window token is used.
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


	/**
	 * Handles the Places autocomplete result for request code 7, the code addFromInternet starts
	 * it with. On cancel it shows the list again and runs the back dispatcher, whose handler, with
	 * addLocationMode 1 and no picked place, resets the mode to 0. On success it opens an action
	 * bar, clears and then fills the detail panel with the place's coordinates and offset, asks
	 * for the D.S.T. rule in a dialog that cannot be cancelled, and keeps the place in
	 * internetLocation.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	    Log.e(TAG, "onActivityResult ================ requestCode=" + requestCode + "   resultCode=" + resultCode);

	    // result of the Places autocomplete screen
	    if (requestCode == 7) {
			Log.e(TAG, "onActivityResult ............................... Activity.RESULT_OK = " + (resultCode == RESULT_OK));
			if(resultCode != RESULT_OK) {
				locationListView.setVisibility(View.VISIBLE);
				fab.setVisibility(View.VISIBLE);
				this.getOnBackPressedDispatcher().onBackPressed();
				return;
			}

	    	// The action bar must exist before setTitle below. With the list hidden and mode 1,
	    	// onCreateActionMode shows only the item that ends the Places flow.
	    	if (actionMode == null) {
		        // Start a new CAB
	    		actionMode = startActionMode(actionModeCallback);
	    	}
			actionMode.setTitle("");

			TextView tV = showLayout.findViewById(R.id.idViewLatitude);
			tV.setText("");
			tV = showLayout.findViewById(R.id.idViewLongitude);
			tV.setText("");
			tV = showLayout.findViewById(R.id.idViewTimeZone);
			tV.setText("");
			tV = showLayout.findViewById(R.id.idViewLocalTime);
			tV.setText("");
			showLayout.setVisibility(View.VISIBLE);

			Log.e(TAG, "onActivityResult .................................................................... RESULT_LOCATION_AUTOCOMPLETE_FIRST_RUN OK!!!");

	        Place place = Autocomplete.getPlaceFromIntent(intent);
	        Log.e("AUTOCOMPLETE", "ID = " + place.getId());
			Log.e("AUTOCOMPLETE", "Name = " + place.getName());
			LatLng latlon = place.getLatLng();
	        double lat = latlon.latitude;
			double lng = latlon.longitude;
			Log.e("AUTOCOMPLETE", "latitude = " + lat + "  longitude = " + lng);
			Log.e("AUTOCOMPLETE", "UTC_OFFSET, minutes = " + place.getUtcOffsetMinutes());

			// Ask for the D.S.T. rule of the new location
			Log.e("UtilsDialogs", ".................................................................... Prepare the DSTindexDalog");
			// setCancelable(false) means the dialog closes only through a choice, which goes to
			// DstDialogListener.
			AlertDialog.Builder dstIndexDialogBuilder = new AlertDialog.Builder(this, Current.AppThemeRoundedCornersDialog);
            dstIndexDialogBuilder.setTitle(R.string.pref_title_dst_name)
                .setCancelable(false)
				  .setItems(this.getResources().getStringArray(R.array.pref_dst_opts_arr),
					new DstDialogListener(this));
			dstIndexDialogBuilder.create().show();

			// Example: an offset of 330 minutes shows 5.5 and -210 minutes shows -3.5. The stored
			// entry below keeps the raw minutes as text, and the back handler turns them into
			// hours before saving.
			double zoneHours = AstroUtils.round3Decimals(place.getUtcOffsetMinutes().intValue() / 60.0); // time zone in hours
			actionMode.setTitle(place.getName());
			tV = showLayout.findViewById(R.id.idViewLatitude);
			tV.setText(String.valueOf(lat));
			applyTextColor(tV);
			tV = showLayout.findViewById(R.id.idViewLongitude);
			tV.setText(String.valueOf(lng));
			applyTextColor(tV);
			tV = showLayout.findViewById(R.id.idViewTimeZone);
			tV.setText(String.valueOf(zoneHours));
			applyTextColor(tV);

			Log.e(TAG, "onActivityResult ================ fill myLocationFromAutocompleteModeForInternet." );
			// -1 for both the D.S.T. rule and the geo index marks the entry as incomplete; the
			// back handler and onDestroyActionMode check dstIndex before they save or continue.
			internetLocation = new MyLocationUtils.LocationItem(-1, -1, place.getName(), String.valueOf(lat), String.valueOf(lng),
	        		String.valueOf(place.getUtcOffsetMinutes()));
	    }

	}

	@Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the app's chosen language from Current.language whenever the configuration
        // changes.
        super.onConfigurationChanged(newConfig);
		EkadashiUtils.createLocaleContext(this, Current.language);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.e(TAG, "onCreate ================");

		// The extras are read first because the add mode they set decides whether the screen opens
		// straight into an add form at the end of onCreate.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// actionAddLocationFrom takes the same values as addLocationMode; any positive value
			// starts in add mode with the keyboard forced visible. Modes 4 and 5 also carry
			// latitude and longitude, and mode 5 also carries a place name.
			addLocationMode = extras.getInt("actionAddLocationFrom", 0);
			if(addLocationMode > 0) {
				startActivityInAddMode = true;
				keyboardForced = true;
				if(addLocationMode == 4 || addLocationMode == 5) {
					fusedLatitude = extras.getDouble("latitude");
					fusedLongitude = extras.getDouble("longitude");
				}
				if(addLocationMode == 5) {
					fusedLocationName = extras.getString("location");
				}
			}
		}

		// Locale and theme are applied before setContentView so the inflated views pick them up.
		EkadashiUtils.createLocaleContext(this, Current.language);
		setTheme(Current.AppTheme);
		setContentView(R.layout.activity_my_locations);
		EkadashiUtils.setSystemBarColors(this, this.getWindow(), Current.AppThemeColorRes);
		Toolbar toolbarView = findViewById(R.id.toolbar);
		// On first creation the static toolbar is still null here, so this call does nothing; the
		// title and subtitle are also set directly through the support action bar below.
		setToolbarTitle(this.getResources().getString(R.string.my_locations_list));
		setSupportActionBar(toolbarView);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbarView.setNavigationOnClickListener(new NavigationClickListener(this));
		toolbar = toolbarView;

		// The list is read from storage on each creation, which also refreshes
		// currentLocationIndex before the test below.
		locations = MyLocationActivity.loadLocations(this.getApplicationContext());
    	locationAdapter = new MyLocationAdapter(this.getApplicationContext(), locations);
		// With no valid current location, the keyboard is forced visible whenever a form opens.
		if (!(currentLocationIndex >= 0 && currentLocationIndex < Current.LOCATIONS_LIST_MAX_SIZE))
    		keyboardForced = true;
    	getSupportActionBar().setTitle(this.getResources().getString(R.string.my_locations_list));
		getSupportActionBar().setSubtitle(this.getResources().getString(R.string.my_locations_) + ": " + locationAdapter.items.size());
		locationListView = findViewById(R.id.listLocationView);
    	locationListView.setAdapter(locationAdapter);
		// Dividers use the theme color and are two pixels high.
		ColorDrawable divider = new ColorDrawable(ContextCompat.getColor(this.getApplicationContext(), Current.AppThemeColorRes));
    	locationListView.setDivider(divider);
    	locationListView.setDividerHeight(2);

    	editLayout = findViewById(R.id.editLocationView);
    	showLayout = findViewById(R.id.showLocationView);
	    fab = findViewById(R.id.fab);
	    if (fab != null) {
	    	// The button opens the Places search, the same as the toolbar item.
	    	fab.setOnClickListener(new View.OnClickListener() {
	      	  @Override
	      	  public void onClick(View view) {
	      		  addFromInternet();
	      	  }
	      	});
	    }

	    // One callback serves all three uses of the action bar: multi-select delete in the list,
	    // the add and edit forms, and the Places result. The menu it inflates and what it does on
	    // exit depend on the visible panel, addLocationMode and selectedPosition at that moment,
	    // so callers set these before startActionMode.
	    actionModeCallback = new ActionMode.Callback() {

	        // Called when the action mode is created; startActionMode() was called
	        @Override
	        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// Any item still pending from an earlier add or edit is dropped whenever a new
				// action bar starts.
				pendingLocation = null;
	            // Inflate a menu resource providing context menu items
	            MenuInflater inflater = mode.getMenuInflater();
	            // A visible list means selection mode, which gets select-all and delete; otherwise
	            // an edit form or the Places result is on screen.
	            if(locationListView.getVisibility() == View.VISIBLE)
	            	inflater.inflate(R.menu.multiple_delete, menu);
	            else {
	            	inflater.inflate(R.menu.edit_locations, menu);
		            MenuItem addNewItem = menu.findItem(R.id.addNew);
					MenuItem addNewFromInternetItem = menu.findItem(R.id.addNewFromInternet);
		            MenuItem saveItem = menu.findItem(R.id.save);
		            // Only one finishing item is shown: the Places item in mode 1, Add for a new
		            // place (selectedPosition -1), or Save when an existing row is being edited.
		            if(addLocationMode == 1) {
		            	addNewFromInternetItem.setVisible(true);
		            	addNewItem.setVisible(false);
		            	saveItem.setVisible(false);
					} else if (selectedPosition == -1) {
		            	addNewItem.setVisible(true);
			            saveItem.setVisible(false);
						addNewFromInternetItem.setVisible(false);
		            } else {
		            	saveItem.setVisible(true);
			            addNewItem.setVisible(false);
			            addNewFromInternetItem.setVisible(false);
		            }
	            }
	            return true;
	        }

	        // Called each time the action mode is shown, after onCreateActionMode
	        @Override
	        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
	        	Log.e(TAG, "onPrepareActionMode ================ myLocationFromAutocompleteModeForInternet = " + internetLocation);
	        	// Returning false tells the framework the menu was not changed.
	        	return false; // Return false if nothing is done
	        }

	        // Called when the user selects a contextual menu item
	        @Override
	        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	        	// Dispatches the action-bar items. Delete, Add, the month-view add and Save each
	        	// write to shared preferences before the bar is closed.
	        	Log.e(TAG, "onActionItemClicked ================ myLocationFromAutocompleteModeForInternet = " + internetLocation);
	        	MyLocationActivity activity = MyLocationActivity.this;
            	MyLocationUtils.LocationItem newItem;
            	int itemId = item.getItemId();
	            if (itemId == R.id.delete) {
		            	// Removal walks the selected entries from last to first, so with keys in
		            	// ascending order each removal leaves the lower positions still to be
		            	// removed in place.
		            	for (int i = locationAdapter.selectedPositions.size() - 1; i >= 0; i--) {
		                    int positionToBeDeleted = locationAdapter.selectedPositions.keyAt(i);
		                    locationAdapter.items.remove(positionToBeDeleted);
		                    locationAdapter.notifyDataSetChanged();
		                }

	                	Log.e(TAG, "================ mode.finish() 1");
	                    // Finishing the bar runs onDestroyActionMode, which with the list visible
	                    // shows the button again and restores normal clicks.
	                    mode.finish();
	                    locationAdapter.clearSelection();
	                    // getChildAt returns null past the rows currently laid out, hence the
	                    // check.
	                    int childCount = locationListView.getCount();
	                    for (int p = 0; p < childCount; p++) {
	                    	if(locationListView.getChildAt(p) != null)
	                    		locationListView.getChildAt(p).setBackgroundColor(Color.WHITE);
	                    }
	                    activity.getSupportActionBar().setSubtitle("" + locationAdapter.items.size() + " " + activity.getResources().getString(R.string.dict_locations_));

	                    // Save the new locations list in shared preferences using GSON
	        			Context context = locationAdapter.context;
	        			String jsonString;

	        			// An empty list removes the key, which loadLocations reads as no
	        			// locations, and sets the current index to -1.
	        			if(locationAdapter.items.size() == 0) {
	        		    	SharedPreferences.Editor editor1 = PreferenceManager.getDefaultSharedPreferences(context).edit();
	        		    	editor1.remove("locations_list_gson");
	        		    	editor1.commit();
	        		    	currentLocationIndex = -1;
	        			} else {
	    	    			int i, len;
	        				// A current index that no longer exists, such as 4 after deleting down
	        				// to 3 places, falls back to 0.
	        				if(currentLocationIndex == -1 || currentLocationIndex >= locationAdapter.items.size())
	        					currentLocationIndex = 0;
	    	    			MyLocations2 list = new MyLocations2(Current.GSON_FORMAT_VERSION_LOCATION_CURRENT, locationAdapter.items.size(), currentLocationIndex);
	 						for(i = 0, len = locationAdapter.items.size(); i < len; i++) {
	 							list.location[i]  = locationAdapter.items.get(i).location;
	 							list.latitude[i]  = locationAdapter.items.get(i).latitude;
	 							list.longitude[i] = locationAdapter.items.get(i).longitude;
	 							list.timeZone[i]  = locationAdapter.items.get(i).timeZone;
	 							list.dst[i]     = locationAdapter.items.get(i).dstIndex;
	 							list.geo_idx[i] = locationAdapter.items.get(i).geoIndex;
	 		    			}

	 						jsonString = new Gson().toJson(list);
	 		    			Log.e("MyLocationAdapter", "================= 1 jsonString='"+jsonString+"'");

	 		    	    	SharedPreferences.Editor editor1 = PreferenceManager.getDefaultSharedPreferences(context).edit();
	 		    	    	editor1.putString("locations_list_gson", jsonString);
	 		    	    	editor1.commit();
	        			}

	                    // The bar is already finished, so the shared updateSelectionTitle call
	                    // below returns at once.
	                    actionMode = null;
	            } else if (itemId == R.id.selectAll) {
		                // getCount is the number of rows in the adapter, not only the visible
		                // ones.
		                int childCountAll = locationListView.getCount();

	                	// When every row is selected this acts as Unselect all. Otherwise it
	                	// clears and then selects each row from 0 to count - 1; after the clear
	                	// each get(p) is false, so every row gets an entry.
	                	if(childCountAll == locationAdapter.selectedPositions.size()) {
	                		locationAdapter.clearSelection();
	            		    for (int p = 0; p < childCountAll; p++) {
	            		    	if(locationListView.getChildAt(p) != null)
	            		    		locationListView.getChildAt(p).setBackgroundColor(Color.WHITE);
	            		    }
	  	    	            actionMode.getMenu().findItem(R.id.selectAll).setTitle(activity.getResources().getString(R.string.dict_select_all));
	     	    			actionMode.getMenu().findItem(R.id.delete).setEnabled(false);
	                	} else {
	                		locationAdapter.clearSelection();
	            		    for (int p = 0; p < childCountAll; p++) {
	            			    // true if the item is not checked
	            			    boolean checked = !locationAdapter.selectedPositions.get(p);
	            			    if (checked) locationAdapter.selectedPositions.put(p, checked);
	            			    else locationAdapter.selectedPositions.delete(p);
	            			    locationAdapter.notifyDataSetChanged();

	            			    // change background color
			                	if(locationListView.getChildAt(p) != null)
			                		locationListView.getChildAt(p).setBackgroundColor(Color.RED);
	            		    }

	    	                // change text on button in actionMode
	                        actionMode.getMenu().findItem(R.id.selectAll).setTitle(activity.getResources().getString(R.string.dict_unselect_all));
	        	    		actionMode.getMenu().findItem(R.id.delete).setEnabled(true);
	                	}
	            } else if (itemId == R.id.addNew) {
		            	// addLocationFromInputs checks the form and saves; null means a message
		            	// was shown and the form stays open with the action bar.
		            	newItem = addLocationFromInputs(MyLocationActivity.this.getApplicationContext());
						if(newItem == null)
							return false;
		            	pendingLocation = newItem;
	                	Log.e(TAG, "acd ================ mode.finish() 2");
	                    mode.finish();
	                	Log.e(TAG, "acd ================ mode.finish() 21");
	                    showLocation(pendingLocation);
	                    // After an add, the toolbar offers Continue, which runs the back handler,
	                    // in place of Edit.
	                    toolbar.getMenu().findItem(R.id.action_edit_location).setVisible(false);
	                    toolbar.getMenu().findItem(R.id.action_continue).setVisible(true);
	                    actionMode = null;
	                    return true;
	            } else if (itemId == R.id.addNewFromInternet) {
					// Finishing here lets onDestroyActionMode either go on to the list, when a
					// D.S.T. rule was set, or leave the detail panel as it is.
					mode.finish();
					return true;
	            } else if (itemId == R.id.addNewFromMonthView) {
		            	// Used when the screen was started in add mode. The outcome goes back to
		            	// the caller as RESULT_OK or RESULT_CANCELED, and the back dispatcher
		            	// closes the screen through the back handler, which finishes when
		            	// startActivityInAddMode is set.
		            	newItem = addLocationFromInputs(MyLocationActivity.this.getApplicationContext());
						if(newItem == null) {
							Intent data = new Intent();
							setResult(RESULT_CANCELED, data);
							MyLocationActivity.this.getOnBackPressedDispatcher().onBackPressed();
							return false;
						}
	                	Log.e(TAG, "================ mode.finish() 3");
	                    mode.finish();
	                	Log.e(TAG, "================ mode.finish() 31");
						Intent data = new Intent();
						setResult(RESULT_OK, data);
						MyLocationActivity.this.getOnBackPressedDispatcher().onBackPressed();
	                    return true;
	            } else if (itemId == R.id.save) {
	                	// Saves changes to the row at selectedPosition. Each field is checked in
	                	// turn; the first problem moves focus there and shows a message. Names of
	                	// 32 or more characters are cut to 30, so a 40-character name keeps its
	                	// first 30 and a 31-character name is kept whole. Each value is compared
	                	// with the pending item, or with the stored row when none is pending, and
	                	// Save with no difference reports that nothing changed.
	                	newItem = null;
	                	{
			                Context context = MyLocationActivity.this.getApplicationContext();
							MyLocationUtils.LocationItem selectedItem = pendingLocation;
							boolean isChanged = false;
	                		TextView nameView = findViewById(R.id.idViewLocation);
			    			String name = nameView.getText().toString();
			    			if(name.isEmpty()) {
			    				nameView.requestFocus();
			    				String s = activity.getResources().getString(R.string.text_ask_to_enter) + " " + activity.getResources().getString(R.string.pref_top_location);
								Toast toast = Toast.makeText(context, s, Toast.LENGTH_LONG);
								toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
								toast.show();
			                	return false;
			    			} else if(name.length() >= 32)
			    				name = name.substring(0, 30);
			    			String newName = name;
			    			String oldName = locations.get(selectedPosition).location;
			   				String currName = (selectedItem != null) ?  selectedItem.location : oldName;
			   				if(!newName.equals(currName))
			   					isChanged = true;
			   				TextView tV = findViewById(R.id.idViewLatitude2);
			    			String latitude = tV.getText().toString();
			   				if(latitude.isEmpty() || !EkadashiUtils.isValidLatitude(latitude)) {
			   					tV.requestFocus();
			   					String s = activity.getResources().getString(R.string.text_ask_to_enter) + " " + activity.getResources().getString(R.string.pref_title_latitude_name);
								Toast toast = Toast.makeText(context, s, Toast.LENGTH_LONG);
								toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
								toast.show();
			                	return false;
			   				}
			   				String newLatitude = latitude;
			    			oldName = locations.get(selectedPosition).latitude;
			   				currName = (selectedItem != null) ?  selectedItem.latitude : oldName;
			   				// Comparisons stop counting once a change is found, since isChanged
			   				// only goes from false to true.
			   				if(!isChanged && !newLatitude.equals(currName))
			   					isChanged = true;
			    			tV = findViewById(R.id.idViewLongitude2);
			    			String longitude = tV.getText().toString();
			   				if(longitude.isEmpty() || !EkadashiUtils.isValidLongitude(longitude)) {
			   					tV.requestFocus();
			   					String s = activity.getResources().getString(R.string.text_ask_to_enter) + " " + activity.getResources().getString(R.string.pref_title_longitude_name);
								Toast toast = Toast.makeText(context, s, Toast.LENGTH_LONG);
								toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
								toast.show();
			                	return false;
			   				}
			   				String newLongitude = longitude;
			    			oldName = locations.get(selectedPosition).longitude;
			   				currName = (selectedItem != null) ?  selectedItem.longitude : oldName;
			   				if(!isChanged && !newLongitude.equals(currName))
			   					isChanged = true;
			   				tV = findViewById(R.id.idViewTimeZone2);
			    			String timeZone = tV.getText().toString();
			   				if(timeZone.isEmpty() || !EkadashiUtils.isValidTimezone(timeZone)) {
			   					tV.requestFocus();
			   					String s = activity.getResources().getString(R.string.text_ask_to_enter) + " " + activity.getResources().getString(R.string.pref_title_tz_name);
								Toast toast = Toast.makeText(context, s, Toast.LENGTH_LONG);
								toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
								toast.show();
			                	return false;
			   				}
			   				String newTimeZone = timeZone;
			    			oldName = locations.get(selectedPosition).timeZone;
			   				currName = (selectedItem != null) ?  selectedItem.timeZone : oldName;
			   				if(!isChanged && !newTimeZone.equals(currName))
			   					isChanged = true;
			   				Spinner sp = findViewById(R.id.idViewDst2);
			   				int newIdxDST = sp.getSelectedItemPosition();
			    			oldName = "" + locations.get(selectedPosition).dstIndex;
			   				currName = (selectedItem != null) ?  "" + selectedItem.dstIndex : oldName;
			   				// This reduces to isChanged or a different D.S.T. index, so the else
			   				// branch runs only when all five values equal the current ones.
			   				if((!isChanged && !(""+newIdxDST).equals(currName)) || isChanged)
			   					isChanged = true;
			   				else {
				   				nameView.requestFocus();
				   				String s = activity.getResources().getString(R.string.message_edit_no_changes);
								Toast toast = Toast.makeText(context, s, Toast.LENGTH_LONG);
								toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
								toast.show();
			                	return false;
			   				}

			   				{
			   					int geoFreeIdx;
								// A zero or negative geo index is kept; a positive one is replaced
								// by a free index from findFreeGeoIndex, as is the index of a row
								// edited with no pending item.
								if (selectedItem != null) {
									if(selectedItem.geoIndex <= 0)
										geoFreeIdx = selectedItem.geoIndex; // don't change this GEO index
									else
										geoFreeIdx = MyLocationUtils.findFreeGeoIndex(context); // replace this GEO index with a free one
								} else geoFreeIdx = MyLocationUtils.findFreeGeoIndex(context);
								newItem = new MyLocationUtils.LocationItem(newIdxDST, geoFreeIdx, newName, newLatitude, newLongitude, newTimeZone);

			   					// change data in the current selectedPosition
			    				MyLocations2 listFromSharedPref;
			    				int k, i;
			    				int len;

			    				// Rewrites the stored arrays at the same size, copying every other
			    				// slot and putting the new values at changeInPosition; list
			    				// positions match storage slots because loadLocations keeps their
			    				// order.
			    				int changeInPosition = selectedPosition;
			    				Log.e(TAG, "changeAndSaveToGSON changeInPosition = " + changeInPosition );

			    				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

			    				listFromSharedPref = MyLocationUtils.readLocations(sharedPref);

			    				// With nothing stored, nothing is written, yet the new item is
			    				// still shown below.
			    				if(listFromSharedPref != null && listFromSharedPref.size >=1) {
			    					MyLocations2 list = new MyLocations2(Current.GSON_FORMAT_VERSION_LOCATION_CURRENT, listFromSharedPref.size, listFromSharedPref.indexCurrentLocation);
				    				for(k = 0, len = listFromSharedPref.size; k < len; k++) {
				    					i = k;
				    					if(i != changeInPosition) {
						    				list.location[i] = listFromSharedPref.location[i];
						    				list.latitude[i] = listFromSharedPref.latitude[i];
						    				list.longitude[i] = listFromSharedPref.longitude[i];
						    				list.timeZone[i] = listFromSharedPref.timeZone[i];
						    				list.dst[i]      = listFromSharedPref.dst[i];
						    				list.geo_idx[i]  = listFromSharedPref.geo_idx[i];
				    					} else { // insert new data
				    						list.location[i] = newItem.location;
						    				list.latitude[i] = newItem.latitude;
						    				list.longitude[i] = newItem.longitude;
						    				list.timeZone[i] = newItem.timeZone;
						    				list.dst[i]      = newItem.dstIndex;
						    				// A positive geo index is replaced by a fresh call to
						    				// findFreeGeoIndex at write time.
						    				if(newItem.geoIndex > 0) {
												list.geo_idx[i] = MyLocationUtils.findFreeGeoIndex(context);
						    				} else
						    					list.geo_idx[i] = newItem.geoIndex;
				    					}
				    				}

		 		    				String jsonString = new Gson().toJson(list);
		 							Log.e("MyLocationActivity", "changeAndSaveToGSON jsonString = " + jsonString);

		 		    				SharedPreferences.Editor editor = sharedPref.edit();
		 	    					editor.putString("locations_list_gson", jsonString);
		 					    	editor.commit();
			    				}
			    			}

	                	}
	                	// The edited item becomes pending, so the detail view shows it and the
	                	// next return to the list reloads from storage.
	                	pendingLocation = newItem;
	                	Log.e(TAG, "================ mode.finish() 4");
	                    mode.finish();
	                    showLocation(pendingLocation);
	                    actionMode = null;
	                    return true;
	            } else {
	                    return false;
	            }
	            // Reached only after Delete and Select all, the two items that keep the bar's
	            // title in step with the selection.
	            updateSelectionTitle();
	            return true;
	        }

	        // Called when the user exits the action mode
	        @Override
	        public void onDestroyActionMode(ActionMode mode) {
	        	int childCount;
	        	// Decides what is on screen after any action bar closes, checking in this order:
	        	// started in add mode, Places mode, a new place (selectedPosition -1), list
	        	// visible, edit form visible. Branches that return early keep the current click
	        	// listener and selection; the others fall through to the common tail.
	        	Log.e(TAG, "onDestroyActionMode ================ myLocationFromAutocompleteModeForInternet = " + internetLocation);
				// In add mode the screen always closes, returning the current index when it lies
				// from 0 to LOCATIONS_LIST_MAX_SIZE - 1 and RESULT_CANCELED otherwise.
				if(startActivityInAddMode) {
					hideKeyboard(editLayout);
					locationListView.setVisibility(View.GONE);
					editLayout.setVisibility(View.GONE);
					fab.setVisibility(View.GONE);
        	    	actionMode = null;
					Log.e(TAG, "acd 1 ================ onDestroyActionMode indexCurrentLocation=" + currentLocationIndex);
	        		Intent data = new Intent();
	        		if (currentLocationIndex >= 0 && currentLocationIndex < Current.LOCATIONS_LIST_MAX_SIZE) {
						data.putExtra("indexCurrentLocation", currentLocationIndex);
				    	setResult(RESULT_OK, data);
						Log.e(TAG, "================ onDestroyActionMode SET indexCurrentLocation=" + currentLocationIndex );
	        		} else
	        			setResult(RESULT_CANCELED, data);
				    finish();
	        		return;
	        	}

	        	// The Places mode is cleared first. With a rule set, the list is shown; without
	        	// one the detail panel stays as it is, so the back handler, now seeing mode 0,
	        	// simply returns to the list.
	        	if(addLocationMode == 1) {
	        		addLocationMode = 0;
					if(internetLocation != null && internetLocation.dstIndex != -1) {
						Log.e(TAG, "acd 99 ================ onDestroyActionMode actionAddLocationFrom INTERNET CONTINUE");
				    	showLocationList();
					} else {
						Log.e(TAG, "acd 99 ================ onDestroyActionMode actionAddLocationFrom INTERNET EXIT");
						return;
					}
				} else if(selectedPosition == -1) {
	            	Log.e(TAG, "acd 2 ================ onDestroyActionMode indexCurrentLocation=" + currentLocationIndex);
	            	hideKeyboard(editLayout);
	            	editLayout.setVisibility(View.GONE);
		        	// After Add, the new place stays in the detail view and the tail is skipped,
		        	// so selectedPosition stays -1 until the list comes back.
		        	if(pendingLocation != null) {
		        		showEditMenuOnly();
		            	showLayout.setVisibility(View.VISIBLE);
		        		return;
		        	} else {
						locationListView.setVisibility(View.VISIBLE);
						fab.setVisibility(View.VISIBLE);
		        	}
	        	} else if(locationListView.getVisibility() == View.VISIBLE) {
                        Log.e(TAG, "acd 3 ================ onDestroyActionMode indexCurrentLocation=" + currentLocationIndex);
                        fab.setVisibility(View.VISIBLE);
	            } else if(editLayout.getVisibility() == View.VISIBLE) {
					Log.e(TAG, "acd 4 ================ onDestroyActionMode indexCurrentLocation=" + currentLocationIndex);
					hideKeyboard(editLayout);
					showEditMenuOnly();
					editLayout.setVisibility(View.GONE);
					showLayout.setVisibility(View.VISIBLE);
					if(pendingLocation == null)
						actionMode = null;
					return;
	            }

	        	Log.e(TAG, "================ onDestroyActionMode FINISHED");

	        	// Common tail: no row is selected any more, and plain clicks open rows again,
	        	// replacing the toggle listener set by selection mode.
	        	selectedPosition = -1;
	            actionMode = null;
				locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						onLocationItemClick(MyLocationActivity.this, parent, position);
					}
				});

	            // deselect all
				locationAdapter.clearSelection();
	            childCount = locationListView.getCount();
				// change background color
				for (int p = 0; p < childCount; p++)
					if(locationListView.getChildAt(p) != null) {
						locationListView.getChildAt(p).setBackgroundColor(Color.WHITE);
				}
	        }
	    };

	    // Toggle selection
	    locationListView.setLongClickable(true);
	    // A long press starts or extends multi-selection; returning true consumes it, so no click
	    // follows.
	    locationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				toggleSelection(MyLocationActivity.this, view, position);
				return true;
			}
		});

	    // The views within the listview shall not be focusable
	    locationListView.setClickable(true);
		// A plain click opens the row in the detail view; selection mode replaces this listener
		// and the tail of onDestroyActionMode restores it.
		locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	onLocationItemClick(MyLocationActivity.this, parent, position);
		    }
		});


	    locationListView.setFocusableInTouchMode(false);
	    locationListView.setFocusable(false);

	    // Automatically start editing when started with an add-location request
		if(startActivityInAddMode) {
		    // Mode 2 opens the database form; every other positive mode opens the manual form,
		    // prefilled from the intent's coordinates when they were given.
		    if(addLocationMode == 2)
		    	addFromDatabase();
			else
		    	addManually(); // uses fusedLatitude / fusedLongitude, see setupEditLayout()
		}

		// Handles Back in every state. finish() only schedules the close, so the checks below
		// still run in this call. In Places mode with a rule set, it saves the place: the offset
		// in minutes becomes hours, and if the rule's daylight time is active now, one hour is
		// taken off so that the stored value is the standard offset.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				Log.e(TAG, "OnBackPressedCallback : handleOnBackPressed()");
				if(startActivityInAddMode) finish();
	            if(addLocationMode == 1) {
			    	if(internetLocation == null || internetLocation.dstIndex == -1) {
						addLocationMode = 0;
						Log.e(TAG, "onBackPressed() acd 99 ================ actionAddLocationFrom INTERNET EXIT");
					} else {
						Log.e(TAG, "onBackPressed()acd 99 ================ onDestroyActionMode actionAddLocationFrom CONTINUE");

						Log.e(TAG, "onBackPressed()acd 99 ================ onDestroyActionMode indexCurrentLocation=" + currentLocationIndex);
						Log.e(TAG, "onBackPressed()acd 99 ================ onDestroyActionMode name = " + actionMode.getTitle());
						Log.e(TAG, "onBackPressed()acd 99 ================ onDestroyActionMode DST index = " + internetLocation.dstIndex);
						// DST
						int dstIdx = internetLocation.dstIndex;
						// the stored offset is in minutes
						double zoneHours = AstroUtils.round3Decimals(Integer.parseInt(internetLocation.timeZone) / 60.0);
						double tz; // offset without the DST hour

						// get and show dst start / end dates
						AstroDate today;
						String sDate;
						double corrHrs, jd;
						int year;
						double jdDsD=0, jdDeD=0, jdDsDNextYear=0;
						if (dstIdx > 0) {
							today = AstroUtils.currentAstroDate();
							jd = today.a();
							year = today.c;
							if (dstIdx == 1) {
								jdDsD = AstroUtils.marchLastWeekdayJd(year);
								jdDeD = AstroUtils.decemberLastWeekdayJd(year);
								jdDsDNextYear = AstroUtils.marchLastWeekdayJd(year + 1);
							} else if (dstIdx == 2) {
								jdDsD = AstroUtils.marchWeekdayJd(year);
								jdDeD = AstroUtils.novemberWeekdayJd(year);
								jdDsDNextYear = AstroUtils.marchWeekdayJd(year + 1);
							} else if(dstIdx == 3) {
								jdDsD = AstroUtils.octoberWeekdayJd(year - 1);
								jdDeD = AstroUtils.aprilWeekdayJd(year);
								jdDsDNextYear = AstroUtils.octoberWeekdayJd(year);
							}
							// Same window as in showLocation: between this year's start and end,
							// or after next year's start.
							if ((jdDsD <= jd && jd <= jdDeD) || jdDsDNextYear <= jd) {
								tz = zoneHours - 1.0;
							} else {
								tz = zoneHours;
							}
						} else {
							tz = zoneHours;
						}

						double roundedTz = AstroUtils.round3Decimals(tz);
						String sTZ = String.valueOf(roundedTz);
						Log.e(TAG, "================  timeZone fixed = " + sTZ);
						internetLocation.timeZone = sTZ;
						TextView tV = showLayout.findViewById(R.id.idViewTimeZone);
						tV.setText(internetLocation.timeZone);
						applyTextColor(tV);
						tV = showLayout.findViewById(R.id.idViewDst);
						tV.setText(locationAdapter.dstOptions[dstIdx]);
						applyTextColor(tV);

						// corrHrs is 1 exactly when an hour was taken off above.
						corrHrs = (tz == zoneHours) ? 0.0 : 1.0;
						sDate = LocalDateTime.now(ZoneId.of("UTC"))
								.plusMinutes((long)(corrHrs*60 + roundedTz*60))
								.format(DateFormats.dateTimeFormatter);

						String sDsD = "", sDeD = "", sDsDNextYear = "";
						if(dstIdx > 0) {
							// calendar array: year, month, day, hour, minute
							double[] calStruct = AstroUtils.jdToCalendar(jdDsD);
							int y = (int) calStruct[0];
							int m = (int) calStruct[1];
							int d_ = (int) calStruct[2];
							int h = (int) calStruct[3];
							int min = (int) calStruct[4];
							LocalDateTime ldt = LocalDateTime.of(y,m,d_,h,min);
							sDsD = ldt.format(DateFormats.dateTimeFormatter);

							calStruct = AstroUtils.jdToCalendar(jdDeD);
							y = (int) calStruct[0];
							m = (int) calStruct[1];
							d_ = (int) calStruct[2];
							h = (int) calStruct[3];
							min = (int) calStruct[4];
							ldt = LocalDateTime.of(y,m,d_,h,min);
							sDeD = ldt.format(DateFormats.dateTimeFormatter);

							calStruct = AstroUtils.jdToCalendar(jdDsDNextYear);
							y = (int) calStruct[0];
							m = (int) calStruct[1];
							d_ = (int) calStruct[2];
							h = (int) calStruct[3];
							min = (int) calStruct[4];
							ldt = LocalDateTime.of(y,m,d_,h,min);
							sDsDNextYear = ldt.format(DateFormats.dateTimeFormatter);

						}
						tV = showLayout.findViewById(R.id.idViewDstStart);
						tV.setText(sDsD);
						applyTextColor(tV);
						tV = showLayout.findViewById(R.id.idViewDstEnd);
						tV.setText(sDeD);
						applyTextColor(tV);
						tV = showLayout.findViewById(R.id.idViewDstStartNextYear);
						tV.setText(sDsDNextYear);
						applyTextColor(tV);

						tV = showLayout.findViewById(R.id.idViewDstCorrectionHours);
						tV.setText((tz == zoneHours) ? "0" : "1");
						applyTextColor(tV);
						tV = showLayout.findViewById(R.id.idViewLocalTime);
						tV.setText(sDate);
						applyTextColor(tV);

						// saveLocation appends the corrected entry; the place stays on screen, and
						// the list reloads when showLocationList later finds internetLocation set.
						MyLocationActivity.saveLocation(MyLocationActivity.this.getApplicationContext(), internetLocation);
					}
	            } else {
	            	// Otherwise Back goes from the detail view to the list and from the list out
	            	// of the screen, returning the current index when it is in range.
	            	if(showLayout.getVisibility() == View.VISIBLE) {
	            		showLocationList();
	            	} else if(locationListView.getVisibility() == View.VISIBLE) {
	    				if(currentLocationIndex >=0 && currentLocationIndex < Current.LOCATIONS_LIST_MAX_SIZE) {
	    					Intent data = new Intent();
	    					data.putExtra("indexCurrentLocation", currentLocationIndex);
	    			    	setResult(RESULT_OK, data);
	    				} else {
	    					Intent data = new Intent();
	    					setResult(RESULT_CANCELED, data);
	    				}
	    				finish();
	            	} else
	            		finish();
	            }
			}
		});
	}

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_locations, menu);
        // Edit stays hidden until showEditMenuOnly shows it for a row's detail view.
        menu.findItem(R.id.action_edit_location).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

	  @Override
	  public final void onDestroy() {
		  super.onDestroy();
		  Log.e(TAG, "onDestroy ================");
	  }

	  @Override
	  public final void onSaveInstanceState(Bundle savedInstanceState) {
		  super.onSaveInstanceState(savedInstanceState);
	  }

	  @Override
	  public final void onRestoreInstanceState(Bundle savedInstanceState) {
		  super.onRestoreInstanceState(savedInstanceState);
	  }

	  @Override
	  public final void onResume() {
		  super.onResume();
		  Log.e(TAG, "onResume ================");
	  }

	  @Override
	  public final void onPause() {
	      super.onPause();
	      Log.e(TAG, "onPause ================");
	  }

	  @Override
	  public final void onStart() {
	      super.onStart();
	      Log.e(TAG, "onStart ================");
	  }

	  @Override
	  public final void onStop() {
	      super.onStop();
	      Log.e(TAG, "onStop ================");
	  }

		@Override
		public final void onPostCreate(final Bundle savedInstanceState) {
			super.onPostCreate(savedInstanceState);
			Log.e(TAG, "onPostCreate ================");
			// theme_index picks the color from DateFormats.themeColors; an alpha of 128 out of 255
			// makes the button about half transparent.
			int themeColor = DateFormats.themeColors[Current.theme_index];
			fab.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.setAlphaComponent(themeColor, 128)));
		}

		@Override
		public final void onRestart() {
			super.onRestart();
			Log.e(TAG, "onRestart ================");
		}

	  @Override
	  public final boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    if (id == android.R.id.home) {
	    	Log.e(TAG, "onOptionsItemSelected .................... id == android.R.id.home");
        	// Up from the detail view returns to the list; in any other state it only sets
        	// RESULT_OK and consumes the event.
        	if(!startActivityInAddMode && showLayout.getVisibility() == View.VISIBLE) {
        		Log.e(TAG, "onOptionsItemSelected .................... id == android.R.id.home ....... !startActivityInAddMode");
        		showLocationList();
        		return true;
			} else {
				setResult(RESULT_OK, new Intent());
				return true;
			}

		} else if (id == R.id.action_edit_location) {
	    	// Edit needs a row opened from the list; the form is prefilled from pendingLocation,
	    	// or from the stored row at selectedPosition when that is null.
	    	if(selectedPosition > -1) {
	    		locationListView.setVisibility(View.GONE);
				fab.setVisibility(View.GONE);
	        	showLayout.setVisibility(View.GONE);
		        if (actionMode == null) {
		            // Start a new CAB
		            actionMode = startActionMode(actionModeCallback);
		        }
	    		enableAddItem();
			    editLayout.setVisibility(View.VISIBLE);
			    addLocationMode = 3;
		    	setupEditLayout(this.getApplicationContext(), editLayout, selectedPosition, pendingLocation);

		    	return true;
	    	}
	    	return false;

	    } else if (id == R.id.action_select_delete) {
	    	// Start the CAB using the ActionMode.Callback defined above
	        if (actionMode == null) {
	            // From now on a click toggles a row instead of opening it, until
	            // onDestroyActionMode restores the open listener.
	            actionMode = startActionMode(actionModeCallback);

	            // change text
	            updateSelectionTitle();
	            // deselect all
	            locationAdapter.clearSelection();
	            actionMode.getMenu().findItem(R.id.selectAll).setTitle(this.getResources().getString(R.string.dict_select_all));
	    		actionMode.getMenu().findItem(R.id.delete).setEnabled(false);

	    		// a click now toggles the selection
	    	    locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    			@Override
	    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	            toggleSelection(MyLocationActivity.this, view, position);
	    			}
	    		});
	        }
	        if(fab.getVisibility() == View.VISIBLE)
				fab.setVisibility(View.GONE);
	        return true;
	    } else if (id == R.id.action_add_new_location_autodetection) {
			Log.e(TAG, "onAddNewLocationAutodetection ......... START");

			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkCapabilities capabilities;
			// True only when the active network reports internet capability; a missing manager or
			// network gives false.
			networkAvailable = connectivityManager != null
					&& (capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork())) != null
					&& capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
			// Each request starts from a clean state: both permission flags are cleared, a new
			// client is created and the fused values in Current are reset, latitude 100 and
			// longitude 200 being the values setupEditLayout reads as no position.
			locationPermissionGranted = false;
			locationPermissionRequested = false;
			int apiVersion = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
			ApiDescriptor.Options.NoOptions options = ApiDescriptor.Options.NONE;
			ApiClient.Settings settings = ApiClient.Settings.DEFAULT;
			ApiDescriptor api = FusedLocationClient.API;
			autodetector = new FusedLocationClient(this,
					this,
					api,
					options,
					settings);
			fallbackLocation = false;
			fusedLocationEnabled = false;
			Current.nameFusedLocation = "";
			Current.timeZoneFusedLocation = 13.0;
			Current.latitudeFused = 100.0;
			Current.longitudeFused = 200.0;
			Log.e(TAG, "==============================  checkPermissionsLocation ==============================" );
			if (!locationPermissionGranted && !locationPermissionRequested) {
				// If permission is missing, the request is launched and
				// the flow continues in permissionLauncher.
				locationPermissionGranted = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
				if (!locationPermissionGranted) {
					permissionLauncher.launch(android.Manifest.permission.ACCESS_COARSE_LOCATION);
					locationPermissionRequested = true;
					Log.e(TAG, "onAddNewLocationAutodetection ......... checkPermissionsLocation() - FALSE");
					Log.e(TAG, "onAddNewLocationAutodetection ......... END");
					return true;
				}
				locationPermissionRequested = false;
			}
			Log.e(TAG, "onAddNewLocationAutodetection ......... checkPermissionsLocation() - TRUE");

			if (locationPermissionGranted) {
				Log.e(TAG, "onAddNewLocationAutodetection ......... APPROVED location");
				// With access already granted, the last known position is requested at once, and
				// LocationResultListener receives it on success.
				ApiCall.Builder request = new ApiCall.Builder<>();
				request.autoResolve = true;
				request.features = LocationFeatures.REQUIRED;
				request.methodKey = FusedLocationClient.METHOD_GET_LAST_LOCATION;
				autodetector.execute(0, request.build())
						.addOnSuccessListener(MyLocationActivity.this, new LocationResultListener(MyLocationActivity.this));
			}

			Log.e(TAG, "onAddNewLocationAutodetection ......... END");
			return true;

	    } else if (id == R.id.action_add_new_location_from_internet) {
	    	addFromInternet();
	    	return true;

	    } else if (id == R.id.action_add_new_location_from_database) {
	    	addFromDatabase();
	    	return true;
	    } else if (id == R.id.action_add_new_location_manually) {
	    	addManually();
	    	return true;
	    } else if (id == R.id.action_continue) {
	    	Log.e(TAG, "================  id == R.id.action_continue");
    		this.getOnBackPressedDispatcher().onBackPressed();
	    	return true;
	    }

		Log.e(TAG, "================  item = " + item.toString());

	    return super.onOptionsItemSelected(item);
	  }

	/**
	 * Reads and checks the open form, saves the new place with saveLocation and returns it; on a
	 * problem it shows a message, moves focus to the field and returns null. In mode 2 the text
	 * must equal an entry of locations_array; its index picks the coordinates and time zone from
	 * the parallel arrays and also becomes the geo index. Other modes read the typed fields, cut
	 * names of 32 or more characters to 30, and take a geo index from findFreeGeoIndex.
	 */
	public final MyLocationUtils.LocationItem addLocationFromInputs(Context context) {
		String location, latitude, longitude, timeZone;
		int dst, idx;

		if(addLocationMode == 2) {

	    	// use AutoCompleteTextView
			TextView tV = findViewById(R.id.idViewAutoComplete);
			location = tV.getText().toString();
	    	if(location.isEmpty()) {
	    		tV.requestFocus();
	    		String s = this.getResources().getString(R.string.text_ask_to_enter) + " " + this.getResources().getString(R.string.pref_top_location);
				Toast toast = Toast.makeText(context, s, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
		        return null;
	    	}

			List<String> keys = Arrays.asList(this.getResources().getStringArray(R.array.locations_array));
			// contains and indexOf compare with equals, so case and spacing must match the list
			// entry exactly.
			if (keys.contains(location)) {
				idx = keys.indexOf(location);

				String[] locationLatitudeValues = context.getResources().getStringArray(R.array.latitudes_array);
				String[] locationLongitudeValues = context.getResources().getStringArray(R.array.longitudes_array);
				String[] timezoneValues = context.getResources().getStringArray(R.array.tz_array);

				// assign data
				latitude = locationLatitudeValues[idx];
				longitude = locationLongitudeValues[idx];
				timeZone = timezoneValues[idx];

				Spinner sp = findViewById(R.id.idViewDstAutoComplete);
				dst = sp.getSelectedItemPosition();

				// store data in the store of locations
				Log.e(TAG, "================  addAndSaveToGSON 1");
				MyLocationUtils.LocationItem item = new MyLocationUtils.LocationItem(dst, idx, location, latitude, longitude, timeZone);
				saveLocation(context, item);

				return item;
			} else {
				tV.requestFocus();
				String s = this.getResources().getString(R.string.text_ask_to_correct) + " " + this.getResources().getString(R.string.pref_top_location);
				Toast toast = Toast.makeText(context, s, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
		        return null;
			}
		} else {
			// use EditTexts
			TextView tV = findViewById(R.id.idViewLocation);
			location = tV.getText().toString();
	    	if(location.isEmpty()) {
	    		tV.requestFocus();
	    		String s = this.getResources().getString(R.string.text_ask_to_enter) + " " + this.getResources().getString(R.string.pref_top_location);
				Toast toast = Toast.makeText(context, s, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
		        return null;
	    	} else if(location.length() >= 32)
	    		location = location.substring(0, 30);

			tV = findViewById(R.id.idViewLatitude2);
			latitude = tV.getText().toString();
			if(latitude.isEmpty() || !EkadashiUtils.isValidLatitude(latitude)) {
				tV.requestFocus();
				String s = this.getResources().getString(R.string.text_ask_to_enter) + " " + this.getResources().getString(R.string.pref_title_latitude_name);
				Toast toast = Toast.makeText(context, s, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
				return null;
			}

			tV = findViewById(R.id.idViewLongitude2);
			longitude = tV.getText().toString();
			if(longitude.isEmpty() || !EkadashiUtils.isValidLongitude(longitude)) {
				tV.requestFocus();
				String s = this.getResources().getString(R.string.text_ask_to_enter) + " " + this.getResources().getString(R.string.pref_title_longitude_name);
				Toast toast = Toast.makeText(context, s, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
				return null;
			}

			tV = findViewById(R.id.idViewTimeZone2);
			timeZone = tV.getText().toString();
			if(timeZone.isEmpty() || !EkadashiUtils.isValidTimezone(timeZone)) {
				tV.requestFocus();
				String s = this.getResources().getString(R.string.text_ask_to_enter) + " " + this.getResources().getString(R.string.pref_title_tz_name);
				Toast toast = Toast.makeText(context, s, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
				return null;
			}

			Spinner sp = findViewById(R.id.idViewDst2);
			dst = sp.getSelectedItemPosition();

			// store data in the store of locations
			int freeGeoIndex = MyLocationUtils.findFreeGeoIndex(context);
			Log.e(TAG, "================  addAndSaveToGSON 2");
			MyLocationUtils.LocationItem item = new MyLocationUtils.LocationItem(dst, freeGeoIndex, location, latitude, longitude, timeZone);
			saveLocation(context, item);
			return item;
		}
	}

	/**
	 * Hides the list and opens the Places autocomplete screen, full screen and limited to cities,
	 * asking only for id, name, coordinates and UTC offset. Request code 7 routes its result to
	 * onActivityResult. The Places SDK is initialised only on first use, since it must be set up
	 * before the intent builder runs.
	 */
	public final void addFromInternet() {
		Log.e(TAG, "onAddNewLocationFromInternet ......... START");
		addLocationMode = 1;
		locationListView.setVisibility(View.GONE);
		fab.setVisibility(View.GONE);
		// Set the fields to specify which types of place data to
		// return after the user has made a selection.
		List<Place.Field> 	fields = Arrays.asList(
				Place.Field.ID,
				Place.Field.NAME,
				Place.Field.LAT_LNG,
				Place.Field.UTC_OFFSET);

		// Initialize the SDK, if need be
		if (!Places.isInitialized()) {
			Places.initialize(MyLocationActivity.this, "YOUR_PLACES_API_KEY");
		}

		// Start the autocomplete intent.
		Intent intent = new Autocomplete.IntentBuilder(
				AutocompleteActivityMode.FULLSCREEN, fields)
				.setHint(getResources().getString(R.string.enter_city_name))
				.setTypeFilter(TypeFilter.CITIES)
				.build(MyLocationActivity.this);
		startActivityForResult(intent, 7);
	}



	/**
	 * Opens the form in database mode. selectedPosition is set to -1 before startActionMode, so
	 * onCreateActionMode shows Add, and addLocationMode is set before setupEditLayout, which picks
	 * the city-search layout by that value.
	 */
	public final void addFromDatabase() {
		locationListView.setVisibility(View.GONE);
		selectedPosition = -1;
		fab.setVisibility(View.GONE);
        if (actionMode == null)
            // Start a new CAB
            actionMode = startActionMode(actionModeCallback);

        enableAddItem();
	    editLayout.setVisibility(View.VISIBLE);
	    addLocationMode = 2;
    	setupEditLayout(MyLocationActivity.this.getApplicationContext(), editLayout, selectedPosition, null);
	}

	/**
	 * Same as addFromDatabase but in mode 3, which gives the editable fields prefilled from any
	 * autodetected coordinates.
	 */
	public final void addManually() {
		locationListView.setVisibility(View.GONE);
		selectedPosition = -1;
        fab.setVisibility(View.GONE);
        if (actionMode == null)
            // Start a new CAB
            actionMode = startActionMode(actionModeCallback);

        enableAddItem();
	    editLayout.setVisibility(View.VISIBLE);
	    addLocationMode = 3;
    	setupEditLayout(MyLocationActivity.this.getApplicationContext(), editLayout, selectedPosition, null);
	}

	/**
	 * Prepares the shared edit panel in one of two layouts. Start values come from item when
	 * given, else from the row at idxPosition, else from autodetected coordinates when both differ
	 * from 100 and 200, else blanks. Mode 2 shows the city search over the bundled list, with the
	 * four fields disabled and cleared, and hands them and the D.S.T. spinner to CityTextWatcher;
	 * every other mode shows the editable fields filled with the values and with range hints.
	 */
	public final void setupEditLayout(Context context, LinearLayout layoutParent, int idxPosition, MyLocationUtils.LocationItem item) {
		Resources res;
		String location, latitude, longitude, timeZone;
	    boolean useTabTZ = false;
	    int dst;

	    //assign default edit text view values
	    if(item != null) {
	    	timeZone = item.timeZone;
	    	dst = item.dstIndex;
			location = item.location;
			latitude = item.latitude;
			longitude = item.longitude;
	    } else {
	    	if(idxPosition >= 0) {
	    		location  = locations.get(idxPosition).location;
	    		latitude  = locations.get(idxPosition).latitude;
	    		longitude = locations.get(idxPosition).longitude;
	    		timeZone = locations.get(idxPosition).timeZone;
	    		dst = locations.get(idxPosition).dstIndex;
	    	} else if(fusedLatitude != 100.0 && fusedLongitude != 200.0) {
	    		// coordinates from location autodetection
	    		timeZone = "";
	    		location = "";
	    		dst = 0;
	    		latitude = Double.toString(fusedLatitude);
	    		longitude = Double.toString(fusedLongitude);
				if(!fusedLocationName.isEmpty()) {
					location = fusedLocationName;
					useTabTZ = true;
				}
	    	} else {
	    		timeZone = "";
	    		location = "";
	    		latitude = "";
	    		longitude = "";
				dst = 0;
	    	}
	    }

		res = MyLocationActivity.this.getResources();
		AppCompatEditText locationField = layoutParent.findViewById(R.id.idViewLocation);
		AppCompatEditText latitudeField = layoutParent.findViewById(R.id.idViewLatitude2);
		AppCompatEditText longitudeField = layoutParent.findViewById(R.id.idViewLongitude2);
		AppCompatEditText timeZoneField = layoutParent.findViewById(R.id.idViewTimeZone2);
		TextView autoCompleteLabel = layoutParent.findViewById(R.id.textViewAutoComplete);
    	AutoCompleteTextView autoComplete = layoutParent.findViewById(R.id.idViewAutoComplete);
    	LinearLayout autoCompleteDstLayout = layoutParent.findViewById(R.id.idLinearLayoutDstAutoComplete);
    	LinearLayout manualDstLayout = layoutParent.findViewById(R.id.idLinearLayoutDst2);
    	Spinner autoCompleteDstSpinner = layoutParent.findViewById(R.id.idViewDstAutoComplete);
    	Spinner manualDstSpinner = layoutParent.findViewById(R.id.idViewDst2);

		List<String> spinnerValues = Arrays.asList(this.getResources().getStringArray(R.array.pref_dst_opts_arr));
		MyLocationUtils.LocationSpinnerAdapter spinnerArrayAdapter = new MyLocationUtils.LocationSpinnerAdapter(
    		    context,
    		    android.R.layout.simple_spinner_item,
			spinnerValues);

    	// In database mode the start values are not put into the fields, which are cleared
    	// instead; only dst reaches the spinner.
    	if(addLocationMode == 2) {
      	    searchCity = "";
      		searchText = "";

    		autoCompleteLabel.setVisibility(View.VISIBLE);
    		autoComplete.setVisibility(View.VISIBLE);
    		autoCompleteDstLayout.setVisibility(View.VISIBLE);
    		manualDstLayout.setVisibility(View.GONE);
    		autoCompleteDstSpinner.setVisibility(View.VISIBLE);
    		manualDstSpinner.setVisibility(View.GONE);
    		autoCompleteDstSpinner.setFocusable(true);
    		autoCompleteDstSpinner.setFocusableInTouchMode(true);
    		autoCompleteDstSpinner.setAdapter(spinnerArrayAdapter);
    		autoCompleteDstSpinner.setSelection(dst, true);

			autoComplete.setText("");
			locationField.setText("");
			latitudeField.setText("");
			longitudeField.setText("");
			timeZoneField.setText("");
			autoComplete.setTextColor(ContextCompat.getColor(this, R.color.main_text_edit_color));
			applyTextColor(locationField);
			applyTextColor(latitudeField);
			applyTextColor(longitudeField);
			applyTextColor(timeZoneField);

			locationField.setEnabled(false);
			latitudeField.setEnabled(false);
			longitudeField.setEnabled(false);
			timeZoneField.setEnabled(false);

	        String[] locationKeyValues = this.getResources().getStringArray(R.array.locations_array);
	        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context,
	        		android.R.layout.simple_dropdown_item_1line, locationKeyValues);
	        arrayAdapter.notifyDataSetChanged();
			autoComplete.setAdapter(arrayAdapter);
			// Suggestions appear once two characters are typed.
			autoComplete.setThreshold(2);
			autoComplete.setActivated(true);
			// The previous watcher is removed before a new one is added, so reopening the form
			// does not stack watchers on the same field.
			autoComplete.removeTextChangedListener(cityTextWatcher);
			autoComplete.addTextChangedListener(cityTextWatcher = new CityTextWatcher(
					this,
					autoComplete,
					locationKeyValues,
					context,
					locationField,
					latitudeField,
					longitudeField,
					timeZoneField,
					autoCompleteDstSpinner));

			autoComplete.setSelectAllOnFocus(true);
			autoComplete.requestFocus();
    		// In forced mode the window is told to keep the keyboard up; otherwise a runnable
    		// shows it 150 ms after posting.
    		if(keyboardForced)
    			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    		else
				autoComplete.postDelayed(new ShowAutoCompleteKeyboardRunnable(this, autoComplete), 150L);

	        return;
    	} else {
    		autoCompleteLabel.setVisibility(View.GONE);
    		autoComplete.setVisibility(View.GONE);
    		autoCompleteDstLayout.setVisibility(View.GONE);
    		manualDstLayout.setVisibility(View.VISIBLE);
    		autoCompleteDstSpinner.setVisibility(View.GONE);
    		manualDstSpinner.setVisibility(View.VISIBLE);
    		manualDstSpinner.setFocusable(true);
    		manualDstSpinner.setFocusableInTouchMode(true);
    		manualDstSpinner.setAdapter(spinnerArrayAdapter);

    		// The spinner position equals the D.S.T. index, so 0 selects the first option of
    		// pref_dst_opts_arr.
    		manualDstSpinner.setSelection(dst);
    	}

		locationField.setText(location);
		locationField.setTextColor(ContextCompat.getColor(this, R.color.main_text_edit_color));
		latitudeField.setText(latitude);
		latitudeField.setTextColor(ContextCompat.getColor(this, R.color.main_text_edit_color));
		longitudeField.setText(longitude);
		longitudeField.setTextColor(ContextCompat.getColor(this, R.color.main_text_edit_color));
		timeZoneField.setText(timeZone);
		timeZoneField.setTextColor(ContextCompat.getColor(this, R.color.main_text_edit_color));

		locationField.setEnabled(true);
		latitudeField.setEnabled(true);
		longitudeField.setEnabled(true);
		timeZoneField.setEnabled(true);

		locationField.setHint(R.string.pref_default_place_name);
		latitudeField.setHint(res.getString(R.string.pref_default_latitude_name) + "  (" + res.getString(R.string.title_latitude_range) + ")");
		longitudeField.setHint(res.getString(R.string.pref_default_longitude_name) + "  (" + res.getString(R.string.title_longitude_range) + ")");
		timeZoneField.setHint(res.getString(R.string.pref_default_tz_name) + "  (" + res.getString(R.string.title_tz_range) + ")");
		// When autodetection supplied a name, the name, latitude and longitude are already filled,
		// so focus goes to the time zone, which gets a SpinnerFocusListener for the manual D.S.T.
		// spinner.
		if(!useTabTZ) {
			locationField.setSelectAllOnFocus(true);
			locationField.requestFocus();
			if(keyboardForced)
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			else
				locationField.postDelayed(new ShowEditKeyboardRunnable(this, locationField), 150L);
		} else { // the place name is known, continue with the time zone
			timeZoneField.setSelectAllOnFocus(true);
			timeZoneField.requestFocus();
			timeZoneField.setOnFocusChangeListener(new SpinnerFocusListener(manualDstSpinner));

			if(keyboardForced)
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			else
				timeZoneField.postDelayed(new ShowEditKeyboardAltRunnable(this, timeZoneField), 150L);
		}

	}

	/**
	 * Clears the action-bar texts and enables the item that completes an add: the month-view item
	 * when the screen was started in add mode, Add otherwise. Each step returns quietly when the
	 * bar, its menu or the item is missing.
	 */
	public final void enableAddItem() {
	    if(actionMode == null) return;
	    actionMode.setTitle("");
	    actionMode.setSubtitle("");
        if(actionMode.getMenu() == null) return;
        if(startActivityInAddMode) {
        	if(actionMode.getMenu().findItem(R.id.addNewFromMonthView) == null) return;
        	actionMode.getMenu().findItem(R.id.addNewFromMonthView).setEnabled(true);
	    } else {
	    	if(actionMode.getMenu().findItem(R.id.addNew) == null) return;
	    	actionMode.getMenu().findItem(R.id.addNew).setEnabled(true);
	    }
	}

	/**
	 * Example: three selected rows give the title 3 followed by dict_X_selected; none gives
	 * dict_nothing_selected.
	 */
	public final void updateSelectionTitle() {
        if (actionMode == null) return;
		int selectedCount = locationAdapter.selectedPositions.size();
        if(selectedCount != 0) {
		    actionMode.setTitle("" + selectedCount + " " + this.getResources().getString(R.string.dict_X_selected));
	        actionMode.setSubtitle("");
        } else {
        	actionMode.setTitle(this.getResources().getString(R.string.dict_nothing_selected));
	        actionMode.setSubtitle("");
        }
	}

	public final void applyTextColor(TextView tV) {
		// Values shown for reading use myblack; fields being edited use main_text_edit_color
		// instead.
		tV.setTextColor(ContextCompat.getColor(this, R.color.myblack));
	}

	/**
	 * Single-method callback that receives a resolved place name of type T.
	 */
	public interface LocationCallback<T> {
		void onNameResolved(T name);
	}

}
