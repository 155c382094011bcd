/*
 * Binder proxy for RemoteService that passes its binder and interface descriptor to
 * BaseBinderProxy.
 */
package unnamed;

import android.os.IBinder;

public final class RemoteServiceProxy extends BaseBinderProxy implements RemoteService {
    public RemoteServiceProxy(IBinder iBinder, String iBinderDescriptor) {
        super(iBinder, iBinderDescriptor);
    }
}
