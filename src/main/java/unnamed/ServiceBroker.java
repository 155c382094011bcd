/*
 * Binder interface through which a client asks a broker for a service, passing its callbacks and
 * the request.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

/** A broker that connects a client to a service; see {@link GmsServiceBrokerProxy}. */
public interface ServiceBroker extends IInterface {
    void getService(ServiceCallbacks callbacks, ServiceRequest request) throws RemoteException;
}
