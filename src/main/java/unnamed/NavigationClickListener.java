/*
 * Routes toolbar up clicks into the back-press dispatcher, so MyLocationActivity keeps its back
 * handling in one place.
 */
package unnamed;

import android.view.View;

import com.teltavio.corelib.MyLocationActivity;

/**
 * The toolbar's navigation (up) button of MyLocationActivity: it does what the back key does, so
 * the activity's back callback decides between the detail view, the list and leaving.
 */
public final class NavigationClickListener implements View.OnClickListener {

    public final MyLocationActivity activity;

    public NavigationClickListener(MyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Going through the dispatcher, rather than finishing the activity, runs the registered
        // back callbacks first.
        activity.getOnBackPressedDispatcher().onBackPressed();
    }
}
