/*
 * Single-method interface: update refreshes the helper from the widgets it lays out.
 */
package unnamed;

/** A widget that lays out other widgets and refreshes itself from them. */
public interface WidgetHelper {
    void update();
}
