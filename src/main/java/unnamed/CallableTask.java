/*
 * Callable that captures a cache key, context, data source and mode so DataSourceLoader.load can
 * run later with them.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Callable;

public final class CallableTask implements Callable {
    public final int mode;
    public final String cacheKey;
    public final Context context;
    public final DataSource source;

    public CallableTask(String cacheKey, Context context, DataSource source, int mode) {
        this.cacheKey = cacheKey;
        this.context = context;
        this.source = source;
        this.mode = mode;
    }

    @Override
    public final Object call() {
        // Returns whatever DataSourceLoader.load returns, and unchecked exceptions from it reach
        // the caller of call.
        return DataSourceLoader.load(this.cacheKey, this.context, this.source, this.mode);
    }
}
