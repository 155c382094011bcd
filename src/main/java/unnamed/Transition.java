/*
 * Declares two nested callback types: a listener for transition events, and a notification that
 * tells one listener about one event together with its direction.
 */
package unnamed;

/**
 * A transition whose listeners are told of its events through a {@link ListenerNotification}.
 */
public interface Transition {
    /** Listens to the events of a transition. */
    interface Listener {
        void onTransitionEvent();
    }

    /** Tells one listener of one event of a transition, played forward or reversed. */
    interface ListenerNotification {
        void notifyListener(Listener listener, Transition transition, boolean reversed);
    }
}
