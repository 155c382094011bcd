package unnamed;

import android.os.RemoteException;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class CanceledListener implements OnCanceledListener {
    public final ListenerRegistry.Key request;

    public final ListenerClient session;

    public CanceledListener(ListenerClient session, ListenerRegistry.Key request) {
        this.session = session;
        this.request = request;
    }

    @Override
    public final void onCanceled() {
        ListenerClient client = this.session;
        ListenerRegistry.Key key = this.request;
        try {
            // Unregisters the key on cancel; a RemoteException is dropped because onCanceled
            // cannot report it.
            client.removeListener(key, true, new TaskCompletionSource<>());
        } catch (RemoteException ignored) {
        }
    }
}
