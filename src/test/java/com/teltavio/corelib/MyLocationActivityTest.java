/*
 * Robolectric tests that open the saved-locations activity and drive its menus, action-mode items,
 * forms, dialogs and result callbacks. Each test checks both the views and the list stored in the
 * default shared preferences. setUp wipes the stored list and resets the static Current fields and
 * pending locations before every test. The helpers then open the activity, flush the main looper
 * after each step and read back what was saved. Each test covers one way a location is added,
 * edited, deleted or made current.
 */
package com.teltavio.corelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.teltavio.ekadashi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The saved-locations screen, driven through its menus, forms and dialogs as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {

    private Application app;
    private SharedPreferences prefs;
    private ActivityController<MyLocationActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so every test starts with no stored list, and stored()
        // returns null until something is saved.
        prefs.edit().clear().commit();
        // What MainActivity sets up before it opens this screen.
        Current.packageName = app.getPackageName();
        Current.AppTheme = R.style.AppTheme0;
        Current.AppThemeRoundedCornersDialog = R.style.RoundedCornersDialog0;
        Current.AppThemeColorRes = R.color.theme0;
        Current.AppThemeColor = ContextCompat.getColor(app, R.color.theme0);
        // Static fields keep their values between tests, so these are cleared as well.
        MyLocationActivity.pendingLocation = null;
        MyLocationActivity.internetLocation = null;
        // Without this reset, getTextOfLatestToast could return a toast from an earlier test.
        ShadowToast.reset();
    }

    // ---------------------------------------------------------------- helpers

    private MyLocationActivity open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible; idle then runs any
        // posted work.
        controller = Robolectric.buildActivity(MyLocationActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private MyLocationActivity open() {
        return open(new Intent(app, MyLocationActivity.class));
    }

    private static void idle() {
        // Runs the main-looper tasks due within the next 20 ms; every helper calls this after
        // acting, so the screen has settled before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void menu(Activity a, int id) {
        // The assertion fails when the activity does not handle the menu item.
        assertTrue(shadowOf(a).clickMenuItem(id));
        idle();
    }

    private static boolean action(MyLocationActivity a, int id) {
        // Needs an open action mode; the boolean is what the form returns, and tests expect false
        // when a field is refused.
        boolean done = a.actionMode.getMenu().performIdentifierAction(id, 0);
        idle();
        return done;
    }

    /**
     * Sets the text directly, with no key events; text watchers still fire, which is how the
     * preset form fills its other fields.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void back(Activity a) {
        ((MyLocationActivity) a).getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    private MyLocations2 stored() {
        // Reads the list that the activity saved in preferences; the result is null when nothing
        // was ever stored.
        return MyLocationUtils.readLocations(prefs);
    }

    private void seed(String... names) {
        for (String name : names) {
            // setLocationByName loads the preset into Current, and its coordinates and zone are
            // then saved as a new entry.
            MyLocationActivity.setLocationByName(app, name);
            MyLocationActivity.saveLocation(app, new MyLocationUtils.LocationItem(0, 0, name,
                    Current.latitude, Current.longitude, Current.timeZone));
        }
    }

    private static boolean shows(View view, String text) {
        // Depth-first search of the view tree for a TextView with exactly this text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    private static int iconTint(View row) {
        ImageView icon = row.findViewById(R.id.iconCurrentLocation);
        // The tint is read from the constant state's mTint field by reflection, so this check
        // depends on that internal field name.
        Drawable ring = ((LayerDrawable) icon.getDrawable()).getDrawable(0);
        ColorStateList tint = ReflectionHelpers.getField(ring.getConstantState(), "mTint");
        return tint.getDefaultColor();
    }

    private static void pickDialogItem(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.getListView();
        // Builds the item view from the adapter and clicks it with the position as its id, as a
        // tap on that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    // ---------------------------------------------------------------- L1, restart

    @Test
    public void listShowsEachLocationAndTheTappedIconBecomesCurrent() {
        // The first saved entry becomes the current one, as the tint check on row 0 shows.
        seed("Mayapur IN", "Los Angeles CA US");
        MyLocationActivity a = open();
        ListView list = a.findViewById(R.id.listLocationView);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Los Angeles CA US", ((TextView) row.findViewById(R.id.location)).getText().toString());
        // The Los Angeles preset zone is -8.0 hours, shown at the end of the zone text.
        assertTrue(((TextView) row.findViewById(R.id.timeZone)).getText().toString().endsWith("= -8.0"));
        // The current location's icon has the theme colour, the other one stays dark
        assertEquals(Current.AppThemeColor, iconTint(list.getAdapter().getView(0, null, list)));
        assertEquals(ContextCompat.getColor(app, R.color.black_overlay), iconTint(row));

        // Tapping the row shows its details.
        list.performItemClick(row, 1, 1);
        idle();
        // The detail view shows the preset's stored coordinates, 34.05 and -118.24.
        assertEquals(View.VISIBLE, a.findViewById(R.id.showLocationView).getVisibility());
        assertEquals("34.05", text(a, R.id.idViewLatitude));
        assertEquals("-118.24", text(a, R.id.idViewLongitude));
        back(a);
        assertEquals(View.VISIBLE, list.getVisibility());

        // Tapping the icon makes it current; leaving returns its index to the main screen.
        row.findViewById(R.id.iconCurrentLocation).performClick();
        // The icon tap stores the new index at once, before the activity is left.
        assertEquals(1, stored().indexCurrentLocation);
        back(a);
        // The second back press, made from the list, finishes the activity with RESULT_OK and the
        // index as an extra.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("indexCurrentLocation", -1));
    }

    @Test
    public void savedListSurvivesRestart() {
        seed("Mayapur IN");
        open();
        menu(controller.get(), R.id.action_add_new_location_manually);
        MyLocationActivity a = controller.get();
        type(a, R.id.idViewLocation, "Radhakund");
        type(a, R.id.idViewLatitude2, "27.5244");
        type(a, R.id.idViewLongitude2, "77.4844");
        type(a, R.id.idViewTimeZone2, "5.5");
        assertTrue(action(a, R.id.addNew));

        // recreate destroys the activity and builds a new one, so the list is looked up again
        // through controller.get().
        controller.recreate();
        idle();
        ListView list = controller.get().findViewById(R.id.listLocationView);
        assertEquals(2, list.getAdapter().getCount());
        // The manual entry is appended after the seeded one and reloaded from preferences.
        assertEquals("Radhakund", ((MyLocationUtils.LocationItem) list.getAdapter().getItem(1)).location);
    }

    // ---------------------------------------------------------------- L2

    @Test
    public void addFromPresetListFillsTheCityAndSavesIt() {
        MyLocationActivity a = open();
        menu(a, R.id.action_add_new_location_from_database);
        // Entering an exact preset name fills latitude, longitude and time zone from the preset.
        type(a, R.id.idViewAutoComplete, "Mayapur IN");
        assertEquals("23.4234", text(a, R.id.idViewLatitude2));
        assertEquals("88.3884", text(a, R.id.idViewLongitude2));
        assertEquals("5.5", text(a, R.id.idViewTimeZone2));
        assertTrue(action(a, R.id.addNew));

        menu(a, R.id.action_continue); // back to the list
        menu(a, R.id.action_add_new_location_from_database);
        type(a, R.id.idViewAutoComplete, "Los Angeles CA US");
        ((Spinner) a.findViewById(R.id.idViewDstAutoComplete)).setSelection(2);
        assertTrue(action(a, R.id.addNew));

        MyLocations2 list = stored();
        assertEquals(2, list.size);
        assertEquals("Mayapur IN", list.location[0]);
        assertEquals(0, list.dst[0]);
        assertEquals("-118.24", list.longitude[1]);
        assertEquals("-8.0", list.timeZone[1]);
        assertEquals(2, list.dst[1]);

        // A name that is not in the list is refused.
        menu(a, R.id.action_continue);
        menu(a, R.id.action_add_new_location_from_database);
        type(a, R.id.idViewAutoComplete, "Atlantis");
        assertFalse(action(a, R.id.addNew));
        assertEquals("Please correct: Location", ShadowToast.getTextOfLatestToast());
        assertEquals(2, stored().size);
    }

    // ---------------------------------------------------------------- L3

    @Test
    public void addManuallyValidatesEachField() {
        MyLocationActivity a = open();
        menu(a, R.id.action_add_new_location_manually);
        type(a, R.id.idViewLocation, "Quito");
        type(a, R.id.idViewLatitude2, "95");
        type(a, R.id.idViewLongitude2, "-78.4678");
        type(a, R.id.idViewTimeZone2, "-5");
        // Each bad field is fixed in turn, so every toast names the next refused field: latitude
        // 95, then longitude -181, then zone 13.
        assertFalse(action(a, R.id.addNew));
        assertEquals("Please enter: Latitude", ShadowToast.getTextOfLatestToast());
        type(a, R.id.idViewLatitude2, "-0.1807");
        type(a, R.id.idViewLongitude2, "-181");
        assertFalse(action(a, R.id.addNew));
        assertEquals("Please enter: Longitude", ShadowToast.getTextOfLatestToast());
        type(a, R.id.idViewLongitude2, "-78.4678");
        type(a, R.id.idViewTimeZone2, "13");
        assertFalse(action(a, R.id.addNew));
        assertEquals("Please enter: Time zone", ShadowToast.getTextOfLatestToast());
        // The refused attempts saved nothing, so the stored list is still absent.
        assertEquals(null, stored());

        type(a, R.id.idViewTimeZone2, "-5");
        assertTrue(action(a, R.id.addNew));
        assertEquals("-0.1807", text(a, R.id.idViewLatitude)); // the saved location is shown

        menu(a, R.id.action_continue);
        menu(a, R.id.action_add_new_location_manually);
        type(a, R.id.idViewLocation, "Hobart");
        type(a, R.id.idViewLatitude2, "-42.8821");
        type(a, R.id.idViewLongitude2, "147.3272");
        type(a, R.id.idViewTimeZone2, "10");
        ((Spinner) a.findViewById(R.id.idViewDst2)).setSelection(3);
        assertTrue(action(a, R.id.addNew));

        MyLocations2 list = stored();
        assertEquals(2, list.size);
        assertEquals("Quito", list.location[0]);
        assertEquals("-5", list.timeZone[0]);
        assertEquals("147.3272", list.longitude[1]);
        assertEquals(3, list.dst[1]);
        // Manual entries get a negative geo index, and the two indexes differ.
        assertTrue(list.geo_idx[0] < 0 && list.geo_idx[1] < 0 && list.geo_idx[0] != list.geo_idx[1]);
    }

    // ---------------------------------------------------------------- L4

    private void answerAutocomplete(MyLocationActivity a, String name, double lat, double lng, int offsetMinutes) {
        // The FAB or menu started the Places autocomplete screen for a result; this answers it as
        // if the user had picked a place.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Autocomplete.ACTION_AUTOCOMPLETE, request.intent.getAction());
        // The UTC offset is in minutes: 345 becomes the stored zone 5.75 hours, and -300 becomes
        // -5.0.
        Place place = Place.builder().setId("id-" + name).setName(name)
                .setLatLng(new LatLng(lat, lng)).setUtcOffsetMinutes(offsetMinutes).build();
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
        idle();
    }

    @Test
    public void addFromInternetSavesThePickedPlaceAfterTheDstChoice() {
        MyLocationActivity a = open();
        a.findViewById(R.id.fab).performClick();
        answerAutocomplete(a, "Kathmandu", 27.7172, 85.324, 345);
        assertEquals("27.7172", text(a, R.id.idViewLatitude));
        // Choosing the first item of the DST dialog saves the place, so the stored zone is set
        // before addNewFromInternet runs.
        pickDialogItem(0);
        assertEquals("5.75", stored().timeZone[0]);
        assertEquals("5.75", text(a, R.id.idViewTimeZone));
        assertTrue(action(a, R.id.addNewFromInternet));
        // addNewFromInternet returns to the list, which now holds the one saved place.
        assertEquals(1, ((ListView) a.findViewById(R.id.listLocationView)).getAdapter().getCount());

        menu(a, R.id.action_add_new_location_from_internet);
        answerAutocomplete(a, "Lima", -12.0464, -77.0428, -300);
        pickDialogItem(0);
        assertTrue(action(a, R.id.addNewFromInternet));
        MyLocations2 list = stored();
        assertEquals(2, list.size);
        assertEquals("Lima", list.location[1]);
        assertEquals("-12.0464", list.latitude[1]);
        assertEquals("-5.0", list.timeZone[1]);

        // Leaving the autocomplete screen without a place adds nothing.
        menu(a, R.id.action_add_new_location_from_internet);
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        // This checks RESULT_CANCELED with null data; the list must be visible again afterwards.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.listLocationView).getVisibility());
        assertEquals(2, stored().size);
    }

    // ---------------------------------------------------------------- L5

    private boolean waitFor(MyLocationActivity a, int viewId) {
        // Polls about 200 times with a 10 ms sleep in between, because the form may appear only
        // after work outside the looper finishes; an interrupt ends the wait with false.
        for (int i = 0; i < 200; i++) {
            idle();
            if (a.findViewById(viewId).getVisibility() == View.VISIBLE) return true;
            try { Thread.sleep(10); } catch (InterruptedException e) { return false; }
        }
        return false;
    }

    @Test
    public void autodetectionFillsTheDetectedPositionOrSaysItIsUnavailable() {
        String unavailable = app.getString(R.string.location_autodetection_unavailable);
        // Permission refused.
        MyLocationActivity a = open();
        menu(a, R.id.action_add_new_location_autodetection);
        // The activity asks for coarse location first; the denial is delivered by calling
        // onRequestPermissionsResult directly.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        // shows searches only the activity's own window, so the message must be drawn there rather
        // than in a separate dialog or toast window.
        assertTrue(shows(a.getWindow().getDecorView(), unavailable));

        // Permission granted, but the device has no fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        a = open();
        menu(a, R.id.action_add_new_location_autodetection);
        assertTrue(shows(a.getWindow().getDecorView(), unavailable));
        assertEquals(View.GONE, a.findViewById(R.id.editLocationView).getVisibility());

        // With a last known fix the form opens with its coordinates.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.4501);
        fix.setLongitude(30.5234);
        fix.setTime(System.currentTimeMillis());
        // The fix is set on the shadow LocationManager's GPS provider, and the same activity is
        // asked again.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        menu(a, R.id.action_add_new_location_autodetection);
        // The test fails if the form is not visible within the polling limit.
        assertTrue(waitFor(a, R.id.editLocationView));
        assertEquals("50.4501", text(a, R.id.idViewLatitude2));
        assertEquals("30.5234", text(a, R.id.idViewLongitude2));
        type(a, R.id.idViewLocation, "Kyiv");
        type(a, R.id.idViewTimeZone2, "2");
        assertTrue(action(a, R.id.addNew));
        assertEquals("Kyiv", stored().location[0]);
        assertEquals("50.4501", stored().latitude[0]);
    }

    @Test
    public void addRequestWithDetectedNameAsksOnlyForTheTimeZoneAndReturns() {
        // actionAddLocationFrom 5 with coordinates and a name opens the form already filled in,
        // with focus on the time zone field.
        Intent intent = new Intent(app, MyLocationActivity.class)
                .putExtra("actionAddLocationFrom", 5)
                .putExtra("latitude", 26.9124).putExtra("longitude", 75.7873)
                .putExtra("location", "Jaipur");
        MyLocationActivity a = open(intent);
        assertEquals("Jaipur", text(a, R.id.idViewLocation));
        assertEquals("26.9124", text(a, R.id.idViewLatitude2));
        assertTrue(a.findViewById(R.id.idViewTimeZone2).isFocused());
        type(a, R.id.idViewTimeZone2, "5.5");
        // addNewFromMonthView saves and finishes with RESULT_OK instead of returning to the list.
        action(a, R.id.addNewFromMonthView);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Jaipur", stored().location[0]);
        assertEquals("75.7873", stored().longitude[0]);
    }

    // ---------------------------------------------------------------- L6

    @Test
    public void editAndMultipleDeleteKeepTheCurrentIndexInRange() {
        seed("Mayapur IN", "Los Angeles CA US", "Melbourne V AU");
        MyLocationActivity a = open();
        ListView list = a.findViewById(R.id.listLocationView);
        // Entry 2 is made current first, so the delete below removes the current index.
        list.getAdapter().getView(2, null, list).findViewById(R.id.iconCurrentLocation).performClick();

        // A null view is enough to select row 1 and open its details for editing.
        list.performItemClick(null, 1, 1);
        idle();
        menu(a, R.id.action_edit_location);
        assertEquals("Los Angeles CA US", text(a, R.id.idViewLocation));
        type(a, R.id.idViewLatitude2, "-91");
        // save is the edit form's action; like addNew, it returns false on a bad field.
        assertFalse(action(a, R.id.save));
        assertEquals("Please enter: Latitude", ShadowToast.getTextOfLatestToast());
        // The refused save leaves the stored latitude at the preset's value.
        assertEquals("34.05", stored().latitude[1]);
        type(a, R.id.idViewLatitude2, "34.0522");
        assertTrue(action(a, R.id.save));
        assertEquals("34.0522", stored().latitude[1]);
        assertEquals("34.0522", text(a, R.id.idViewLatitude));

        back(a); // to the list
        menu(a, R.id.action_select_delete);
        // In selection mode each tap toggles a row; here rows 0 and 2 are marked.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        idle();
        assertTrue(action(a, R.id.delete));
        MyLocations2 left = stored();
        assertEquals(1, left.size);
        assertEquals("Los Angeles CA US", left.location[0]);
        assertEquals(0, left.indexCurrentLocation); // 2 no longer exists
    }

    // ---------------------------------------------------------------- L7

    @Test
    public void currentLocationComesFromPresetsOrTheStoredList() {
        MyLocationActivity.setLocationByName(app, "Melbourne V AU");
        assertEquals("-37.8136", Current.latitude);
        // jdCorrectionTZ is the zone in days, so 10 hours is 10/24.
        assertEquals(10.0 / 24.0, Current.jdCorrectionTZ, 1e-9);

        // With no stored list the call returns 0.
        assertEquals(0, MyLocationActivity.selectCurrentLocation(app, 0));
        seed("Mayapur IN", "Dnepropetrovsk UK");
        // With two entries stored, asking for index 1 returns 2 and loads Dnepropetrovsk, with a
        // zone of 2 hours, into Current.
        assertEquals(2, MyLocationActivity.selectCurrentLocation(app, 1));
        assertEquals("Dnepropetrovsk UK", Current.location);
        assertEquals("35.0462", Current.longitude);
        assertEquals(2.0 / 24.0, Current.jdCorrectionTZ, 1e-9);
        // Index 5 is out of range, so the first entry becomes current and Current stores its index
        // 0.
        MyLocationActivity.selectCurrentLocation(app, 5);
        assertEquals("Mayapur IN", Current.location);
        assertEquals(0, Current.indexCurrentLocation);
    }
}
