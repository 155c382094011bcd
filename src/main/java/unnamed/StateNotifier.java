/*
 * Holds only the listener type that receives each new integer state.
 */
package unnamed;

/** Reports changes of an integer state to its listener. */
public interface StateNotifier {
    interface Listener {
        void onStateChanged(int state);
    }
}
