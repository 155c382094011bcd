/*
 * Wraps ViewGroup calls in static methods. setSuppressLayout calls suppressLayout directly from
 * API 29 (Q) on, and below that tries it while the shared fallbackEnabled flag allows.
 */
package unnamed;

import android.os.Build;
import android.view.ViewGroup;

public final class ViewGroupHelper {

    public static void setTransitionGroup(ViewGroup viewGroup, boolean isTransitionGroup) {
        viewGroup.setTransitionGroup(isTransitionGroup);
    }

    public static boolean isTransitionGroup(ViewGroup viewGroup) {
        return viewGroup.isTransitionGroup();
    }

    public static int getNestedScrollAxes(ViewGroup viewGroup) {
        return viewGroup.getNestedScrollAxes();
    }

    /**
     * Below Q the call is attempted only while fallbackEnabled is true. After one
     * NoSuchMethodError, later calls do nothing.
     */
    public static void setSuppressLayout(ViewGroup group, boolean suppress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Api29Impl.suppressLayout(group, suppress);
        } else if (fallbackEnabled) {
            // Older platforms may lack the method; stop trying once it is missing
            try {
                Api29Impl.suppressLayout(group, suppress);
            } catch (NoSuchMethodError e) {
                fallbackEnabled = false;
            }
        }
    }

    public static final class Api29Impl {
        public static int getChildDrawingOrder(ViewGroup group, int index) {
            return group.getChildDrawingOrder(index);
        }

        public static void suppressLayout(ViewGroup group, boolean suppress) {
            group.suppressLayout(suppress);
        }
    }

    /**
     * Shared by every caller in the process and public, so other code can read or reset it.
     */
    public static boolean fallbackEnabled = true;
}
