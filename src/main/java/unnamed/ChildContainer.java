package unnamed;

import java.util.ArrayList;

public class ChildContainer extends Widget implements WidgetHelper {

    /**
     * Starts with four slots; only the first childCount entries are live.
     */
    public Widget[] children = new Widget[4];
    public int childCount = 0;

    /**
     * Every child joins scratch.members once before any DependencyFinder.collect call runs.
     */
    public final void collectChildren(int frustumIndex, ChildGroup scratch, ArrayList renderNodes) {
        for (int i = 0; i < this.childCount; i++) {
            Widget child = this.children[i];
            ArrayList<Widget> members = scratch.members;
            if (!members.contains(child)) {
                members.add(child);
            }
        }
        for (int i = 0; i < this.childCount; i++) {
            DependencyFinder.collect(this.children[i], frustumIndex, renderNodes, scratch);
        }
    }

    @Override
    public void update() {}
}
