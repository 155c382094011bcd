/*
 * Wraps a remote IBinder together with its descriptor; asBinder returns the same binder that was
 * passed in, so the proxy can be handed back to binder calls.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

/** Client side of a remote binder interface: the binder and the interface descriptor. */
public class BaseBinderProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public BaseBinderProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
