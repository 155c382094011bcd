/*
 * Tracks registered listeners by key and removes them on request, reporting the removal through a
 * task.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

/** Client that keeps the listeners registered under their {@link ListenerRegistry.Key}s. */
public final class ListenerClient {
    /**
     * Keys compare by listener identity and type, so one listener under two types has two entries.
     */
    public final Map<ListenerRegistry.Key, Object> listeners = new HashMap<>();

    /**
     * Unregisters the listener under key. When setResult is true the completion gets whether a
     * listener was registered there.
     */
    public synchronized void removeListener(ListenerRegistry.Key key, boolean setResult,
            TaskCompletionSource<Boolean> completion) throws RemoteException {
        boolean removed = listeners.remove(key) != null;
        if (setResult) {
            // trySetResult leaves an already completed task unchanged instead of throwing.
            completion.trySetResult(removed);
        }
    }
}
