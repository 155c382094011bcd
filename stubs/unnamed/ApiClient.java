// Stand-in for com.google.android.gms.common.api.GoogleApi (Google Play services, not served here):
// a client of one API, bound to a context and, for results delivered on screen, an activity.
package unnamed;

import android.app.Activity;
import android.content.Context;

public class ApiClient {

    /** How the client runs its calls; DEFAULT delivers results on the main thread. */
    public static final class Settings {
        /**
         * This holds nothing, whereas Play services' Settings.DEFAULT carries the main looper and
         * an exception mapper.
         */
        public static final Settings DEFAULT = new Settings();

        private Settings() {
        }
    }

    public final Context context;
    public final Activity activity;
    public final ApiDescriptor api;
    public final ApiDescriptor.Options options;
    public final Settings settings;

    public ApiClient(Context context, Activity activity, ApiDescriptor api,
                     ApiDescriptor.Options options, Settings settings) {
        this.context = context.getApplicationContext();
        this.activity = activity;
        this.api = api;
        this.options = options;
        this.settings = settings;
    }
}
