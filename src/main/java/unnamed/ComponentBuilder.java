/*
 * Assembles the app's component graph for a context: build captures the package name as the log
 * tag and returns a registry whose provider makes the ComponentHolder only when first asked.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.Executors;

/** Builds the {@link ComponentRegistry} for an app context. */
public final class ComponentBuilder {
    /**
     * Must be set before build, which reads it at once.
     */
    public Context context;

    /**
     * The holder gets two 64-entry stores, the wall clock, a logger tagged with the package name
     * and a single background thread for its tasks.
     */
    public ComponentRegistry build() {
        String tag = context.getPackageName();
        // The supplier runs only at the first get, so the two caches and the single-thread
        // executor are created then, not when build returns.
        return new ComponentRegistry(() -> new ComponentHolder(new Cache(64), new Cache(64),
                System::currentTimeMillis, message -> Log.i(tag, message),
                new TaskRunner(Executors.newSingleThreadExecutor())));
    }
}
