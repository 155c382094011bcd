package unnamed;

import android.os.IBinder;

/** The client's binder through which a {@link ServiceBroker} answers a request. */
public interface ServiceCallbacks extends IBinder {
}
