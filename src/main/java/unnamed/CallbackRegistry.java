/*
 * Holder for Entry; the private constructor keeps it from being instantiated.
 */
package unnamed;

/** Registered callbacks. */
public final class CallbackRegistry {
    private CallbackRegistry() {
    }

    /** One registration: the listener to call, or null when it has been cleared. */
    public static final class Entry implements CallbackSource {
        /**
         * The field is volatile, so a listener set or cleared on one thread is seen by other
         * threads.
         */
        public volatile StateNotifier.Listener listener;

        public Entry(StateNotifier.Listener listener) {
            this.listener = listener;
        }
    }
}
