/*
 * Immutable holder of a service id, the calling package and an extras bundle; ServiceRequestWriter
 * writes these three fields into a parcel.
 */
package unnamed;

import android.os.Bundle;

/** A request for a service: which service, for which package, with extra arguments. */
public final class ServiceRequest {
    public final int serviceId;
    public final String callingPackage;
    public final Bundle extras;

    public ServiceRequest(int serviceId, String callingPackage, Bundle extras) {
        this.serviceId = serviceId;
        this.callingPackage = callingPackage;
        this.extras = extras;
    }
}
