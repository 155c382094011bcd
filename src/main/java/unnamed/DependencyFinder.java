/*
 * Flood-fills widget dependency graphs one axis at a time: collect walks dependents and container
 * children recursively, tags each widget with one shared ChildGroup and adds each group to the
 * caller's list only once.
 */
package unnamed;

import java.util.ArrayList;

/** Splits widgets into groups of widgets that depend on each other along one axis. */
public final class DependencyFinder {
    private DependencyFinder() {
    }

    /**
     * Puts widget, and everything depending on it along axis, into group (a new group if null),
     * and lists the group in groups. A widget already grouped on that axis is left where it is.
     * A {@link ChildContainer} brings its children into the same group.
     */
    public static ChildGroup collect(Widget widget, int axis, ArrayList groups, ChildGroup group) {
        // Ends the recursion on cycles and keeps a widget in the first group that reached it; the
        // group passed in is then ignored and the existing one is returned.
        if (widget.groups[axis] != null) {
            return widget.groups[axis];
        }
        if (group == null) {
            group = new ChildGroup();
        }
        if (!groups.contains(group)) {
            groups.add(group);
        }
        // Set before recursing, so a dependent that points back here stops at the check above
        // instead of looping.
        widget.groups[axis] = group;
        if (!group.members.contains(widget)) {
            group.members.add(widget);
        }
        if (widget instanceof ChildContainer) {
            ((ChildContainer) widget).collectChildren(axis, group, groups);
        }
        for (Widget dependent : widget.dependents[axis]) {
            collect(dependent, axis, groups, group);
        }
        return group;
    }
}
