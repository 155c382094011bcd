/*
 * Static helper that flattens a ServiceRequest into a parcel.
 */
package unnamed;

import android.os.Parcel;

/** Writes a {@link ServiceRequest} into a parcel: service id, calling package, extras. */
public final class ServiceRequestWriter {
    private ServiceRequestWriter() {
    }

    public static void writeToParcel(ServiceRequest request, Parcel dest, int flags) {
        // The reading side must read an int, a string and a bundle, in this same order.
        dest.writeInt(request.serviceId);
        dest.writeString(request.callingPackage);
        dest.writeBundle(request.extras);
    }
}
