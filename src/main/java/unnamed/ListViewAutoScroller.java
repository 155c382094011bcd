/*
 * Keeps a typed ListView reference next to the view handed to AutoScroller for scrolling.
 */
package unnamed;

import android.widget.ListView;

/** An {@link AutoScroller} that scrolls a ListView while a touch is held near its edges. */
public final class ListViewAutoScroller extends AutoScroller {
    public final ListView listView;

    public ListViewAutoScroller(ListView listView) {
        super(listView);
        this.listView = listView;
    }
}
