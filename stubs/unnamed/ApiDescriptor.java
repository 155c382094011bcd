// Stand-in for com.google.android.gms.common.api.Api (Google Play services, not served here): names
// one client API; Options.NONE is the "no options" value an API without options is built with.
package unnamed;

public final class ApiDescriptor {

    /** Options an API client is built with. */
    public interface Options {
        NoOptions NONE = new NoOptions();

        /** The options of an API that takes none. */
        final class NoOptions implements Options {
            private NoOptions() {
            }
        }
    }

    public final String name;

    /**
     * Only a name is taken; Play services' Api also takes a client builder and a client key.
     */
    public ApiDescriptor(String name) {
        this.name = name;
    }
}
