/*
 * Wraps a Handler as an Executor, so each response is run on the handler's looper thread.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;

/** Delivers responses by posting them to a handler's thread. */
public final class HandlerDeliverer implements ResponseDeliverer {
    public final Executor poster;

    public HandlerDeliverer(Handler handler) {
        this.poster = handler::post;
    }
}
