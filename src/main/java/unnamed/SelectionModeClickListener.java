/*
 * Routes a plain tap on a locations row to MyLocationActivity.toggleSelection, passing the stored
 * activity, the row's view and its position.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.teltavio.corelib.MyLocationActivity;

/**
 * Set on the locations list while several rows are being selected: a plain click toggles the
 * row's selection, as a long click does.
 */
public final class SelectionModeClickListener implements AdapterView.OnItemClickListener {

    public final MyLocationActivity activity;

    public SelectionModeClickListener(MyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id is not passed on; the position alone identifies the row.
        MyLocationActivity.toggleSelection(activity, view, position);
    }
}
