/*
 * When a Tasks task is canceled, asks the ListenerClient to remove the listener registered under
 * the stored key.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class CanceledListener implements OnCanceledListener {
    public final ListenerRegistry.Key key;

    public final ListenerClient client;

    public CanceledListener(ListenerClient client, ListenerRegistry.Key key) {
        this.client = client;
        this.key = key;
    }

    @Override
    public final void onCanceled() {
        try {
            // A RemoteException from the removal is swallowed, so a remote failure during cleanup
            // does not reach the canceling code.
            client.removeListener(key, true, new TaskCompletionSource<>());
        } catch (RemoteException ignored) {
        }
    }
}
