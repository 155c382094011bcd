package unnamed;

import android.os.IInterface;

/** A service in another process, reached through its binder. */
public interface RemoteService extends IInterface {
}
