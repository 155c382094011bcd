/*
 * Layout node that holds, for each of the two axes, the widgets that depend on it and the group it
 * belongs to.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A node of a layout: it knows the widgets whose position depends on it, per axis (0 horizontal,
 * 1 vertical), and the group it was put in on each axis.
 */
public class Widget {
    /**
     * Java cannot create a generic array directly, so a raw array is built and the unchecked
     * warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    public final ArrayList<Widget>[] dependents = new ArrayList[] {new ArrayList<>(), new ArrayList<>()};
    /** Per axis, the group this widget belongs to; null until {@link DependencyFinder} runs. */
    public final ChildGroup[] groups = new ChildGroup[2];
}
