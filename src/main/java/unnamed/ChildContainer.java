/*
 * Widget holding child widgets in an array whose first childCount slots are in use.
 * collectChildren adds each child to a ChildGroup's member list, then runs
 * DependencyFinder.collect on each child for the axis.
 */
package unnamed;

import java.util.ArrayList;

public class ChildContainer extends Widget implements WidgetHelper {

    public Widget[] children = new Widget[4];
    public int childCount = 0;

    /**
     * Every child joins group.members once before any DependencyFinder.collect call runs.
     */
    public final void collectChildren(int axis, ChildGroup group, ArrayList groupList) {
        for (int i = 0; i < this.childCount; i++) {
            Widget child = this.children[i];
            ArrayList<Widget> members = group.members;
            // The contains check keeps a child listed once even if it is already a member.
            if (!members.contains(child)) {
                members.add(child);
            }
        }
        for (int i = 0; i < this.childCount; i++) {
            DependencyFinder.collect(this.children[i], axis, groupList, group);
        }
    }

    @Override
    public void update() {}
}
