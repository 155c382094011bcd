/*
 * Snackbar notices for the location autodetection, shown in the current theme colour with white
 * text.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.teltavio.corelib.Current;
import com.teltavio.ekadashi.R;

/**
 * Notices of the location autodetection.
 */
public final class LocationNotices {

    private LocationNotices() {
    }

    /**
     * Tells the user that no position could be detected (no permission, or no fix and no name),
     * in a snackbar on the given view in the theme colour.
     */
    public static void showUnavailable(Activity activity, View anchor) {
        // Snackbar.make needs the anchor to sit inside a layout it can attach to, or it throws.
        Snackbar snackbar = Snackbar.make(anchor,
                activity.getResources().getString(R.string.location_autodetection_unavailable),
                Snackbar.LENGTH_LONG);
        // AppThemeColorRes is a colour resource id, resolved here against the activity.
        snackbar.setBackgroundTint(ContextCompat.getColor(activity, Current.AppThemeColorRes));
        snackbar.setTextColor(ContextCompat.getColor(activity, R.color.mywhite));
        snackbar.show();
    }
}
