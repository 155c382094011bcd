/*
 * Posted work item that hands a finished task's result to a ResultDispatcher's success listener.
 */
package unnamed;

import com.google.android.gms.tasks.Task;

/**
 * Passes a successful task's result to the dispatcher's listener, unless the dispatcher has been
 * cleared in the meantime.
 */
public final class DispatchRunnable implements Runnable {
    public final ResultDispatcher dispatcher;
    public final Task result;

    public DispatchRunnable(ResultDispatcher dispatcher, Task result) {
        this.dispatcher = dispatcher;
        this.result = result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        // Holding the dispatcher's lock makes the null check and the call one step, so the
        // listener cannot change between them.
        synchronized (dispatcher.lock) {
            if (dispatcher.listener != null) {
                dispatcher.listener.onSuccess(result.getResult());
            }
        }
    }
}
