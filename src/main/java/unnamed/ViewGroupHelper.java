package unnamed;

import android.view.ViewGroup;

public final class ViewGroupHelper {

    /**
     * Thin pass-through wrappers for ViewGroup methods available from API 21.
     */
    public static void setTransitionGroup(ViewGroup viewGroup, boolean isTransitionGroup) {
        viewGroup.setTransitionGroup(isTransitionGroup);
    }

    public static boolean isTransitionGroup(ViewGroup viewGroup) {
        return viewGroup.isTransitionGroup();
    }

    public static int getNestedScrollAxes(ViewGroup viewGroup) {
        return viewGroup.getNestedScrollAxes();
    }
}
