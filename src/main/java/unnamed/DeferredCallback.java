/*
 * Delivers a stored int to the source entry's listener when run, and skips the call if that
 * listener is null.
 */
package unnamed;

public final class DeferredCallback implements Runnable {
    public final CallbackSource source;
    public final int value;

    public DeferredCallback(CallbackSource source, int value) {
        this.source = source;
        this.value = value;
    }

    @Override
    public final void run() {
        // source must be a CallbackRegistry.Entry, or this cast throws.
        StateNotifier.Listener listener = ((CallbackRegistry.Entry) source).listener;
        if (listener != null) {
            listener.onStateChanged(value);
        }
    }
}
