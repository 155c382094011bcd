/*
 * Click handler for MainActivity's location dialog. When the picked index differs from
 * Current.indexCurrentLocation, it writes that index into the stored JSON location list when the
 * list allows it, sets the shared static, saves it under location_index and restarts the pager.
 * Every click then dismisses the dialog and clears the activity's reference.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.teltavio.corelib.Current;
import com.teltavio.corelib.MyLocationActivity;
import com.teltavio.corelib.MyLocationUtils;
import com.teltavio.corelib.MyLocations2;
import com.teltavio.ekadashi.MainActivity;
import com.google.gson.Gson;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public DialogConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int indexCurrentLocation) {
        // The second argument is the clicked item's position, so picking the item that is already
        // current skips straight to dismissal.
        if (Current.indexCurrentLocation != indexCurrentLocation) {
            // Another location was picked: store it and restart the pager.
            Context applicationContext = this.activity.getApplicationContext();
            Toolbar toolbar = MyLocationActivity.toolbar;

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
            // readLocations may give null, and then only the location_index preference below is
            // written.
            MyLocations2 localLocations = MyLocationUtils.readLocations(sharedPreferences);
            if (localLocations != null) {
                int size = localLocations.size;
                // The list is rewritten only when it is non-empty, its stored index differs and
                // the new index is in range. For a size of 3, index 3 is ignored.
                if ((size >= 1) && (localLocations.indexCurrentLocation != indexCurrentLocation)) {
                    if (indexCurrentLocation < size) {
                        localLocations.indexCurrentLocation = indexCurrentLocation;
                        // The whole list is serialised with Gson and stored under
                        // locations_list_gson, and commit writes it synchronously.
                        String jsonString = new Gson().toJson(localLocations);
                        Log.e("MyLocationActivity", "================= 1 jsonString='" + jsonString + '\'');
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("locations_list_gson", jsonString);
                        editor.commit();
                    }
                }
            }
            // Set before restartPagerForNow, so that call runs with the new index already in
            // place.
            Current.indexCurrentLocation = indexCurrentLocation;

            Context context = this.activity.getApplicationContext();

            SharedPreferences sharedPref= PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();

            // Written even when the list was absent or the index out of range, so it can differ
            // from the list's own indexCurrentLocation.
            editor.putInt("location_index", Current.indexCurrentLocation);

            editor.commit();
            this.activity.restartPagerForNow(null);
        }
        // Runs for every click, and the field is nulled after dismissal.
        this.activity.locationDialog.dismiss();
        this.activity.locationDialog = null;
    }


}
