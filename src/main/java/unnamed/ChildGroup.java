/*
 * A list that holds a group's widgets.
 */
package unnamed;

import java.util.ArrayList;

/** Widgets that depend on each other along one axis and are laid out together. */
public final class ChildGroup {
    public final ArrayList<Widget> members = new ArrayList<>();
}
