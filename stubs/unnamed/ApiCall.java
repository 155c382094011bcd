// Stand-in for com.google.android.gms.common.api.internal.TaskApiCall (Google Play services, not
// served here): one call on an API client, identified by its method key (2414 is "get last
// location"), with the features the service must offer and whether problems are resolved for the
// user.
package unnamed;

public final class ApiCall {
    public final boolean autoResolve;
    public final String[] features;
    public final int methodKey;

    private ApiCall(boolean autoResolve, String[] features, int methodKey) {
        this.autoResolve = autoResolve;
        this.features = features;
        this.methodKey = methodKey;
    }

    /** Collects a call's fields; build() makes the call. */
    public static final class Builder<T> {
        public boolean autoResolve;
        public String[] features = new String[0];
        public int methodKey;

        /**
         * Play services' builder requires a run callback before building; this call holds none, so
         * the client acts on methodKey alone.
         */
        public ApiCall build() {
            return new ApiCall(autoResolve, features, methodKey);
        }
    }
}
