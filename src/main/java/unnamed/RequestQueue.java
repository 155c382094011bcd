package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A request dispatch queue.
 *
 * <p>Calling {@link #add(NetworkRequest)} puts the given request on the cache queue, or on the
 * network queue if it should not be cached.
 */
public final class RequestQueue {

    /**
     * Used for generating monotonically-increasing sequence numbers for requests.
     */
    public final AtomicInteger sequence;

    /**
     * The requests added to this RequestQueue.
     */
    public final HashSet currentRequests;

    /**
     * The queue of requests that are not served from the cache.
     */
    public final PriorityBlockingQueue<NetworkRequest<?>> networkQueue;

    /**
     * The network interface for processing requests.
     */
    public final NetworkClient network;

    /**
     * 缓存请求队列
     */
    public final PriorityBlockingQueue<NetworkRequest<?>> cacheQueue;
    /**
     * Response delivery mechanism.
     */
    public final ResponseDeliverer delivery;
    public final ResponseCache cache;
    public final NetworkWorker[] networkDispatchers;
    public final ArrayList finishedListeners;
    /**
     * Listeners notified by {@link #finish}.
     */
    public final ArrayList requestFinishedListeners;
    /**
     * The cache dispatcher.
     */
    public CacheWorker cacheDispatcher;

    /**
     * Creates the worker pool with four network dispatcher slots, delivering on the main thread.
     *
     * @param cache   A Cache to use for responses
     * @param network A Network interface for performing requests
     */
    public RequestQueue(ResponseCache cache, NetworkClient network) {
        // Responses are posted through a handler on the main looper.
        HandlerDeliverer deliveryPoster = new HandlerDeliverer(new Handler(Looper.getMainLooper()));
        this.sequence = new AtomicInteger();
        this.currentRequests = new HashSet();
        // Both queues order requests by NetworkRequest's natural ordering.
        this.cacheQueue = new PriorityBlockingQueue<>();
        this.networkQueue = new PriorityBlockingQueue<>();
        this.finishedListeners = new ArrayList();
        this.requestFinishedListeners = new ArrayList();
        this.cache = cache;
        this.network = network;
        // Four empty slots; no workers are created here, and cacheDispatcher stays null.
        this.networkDispatchers = new NetworkWorker[4];
        this.delivery = deliveryPoster;
    }

    /**
     * Steps run in order: attach the queue, track the request under the set's lock, number it,
     * mark it, notify listeners, then enqueue it.
     */
    public final void add(NetworkRequest request) {
        request.setRequestQueue(this);
        synchronized (this.currentRequests) {
            this.currentRequests.add(request);
        }
        // Numbers start at 1, since incrementAndGet runs on an initial 0.
        request.setSequence(this.sequence.incrementAndGet());
        request.addMarker("add-to-queue");
        // Listeners are also notified here, when the request is added.
        finish(request, 0);
        // Requests that skip the cache go straight to the network queue.
        if (!request.shouldCache()) {
            this.networkQueue.add(request);
        } else {
            this.cacheQueue.add(request);
        }
    }


    /**
     * Notifies every registered {@link RequestFinishedListener}.
     */
    public final void finish(NetworkRequest<?> request, int flags) {
        // Listeners run under the list's lock; a listener that changes the list on this thread
        // causes ConcurrentModificationException.
        synchronized (this.requestFinishedListeners) {
            Iterator iterator = this.requestFinishedListeners.iterator();
            while (iterator.hasNext()) {
                ((RequestFinishedListener) iterator.next()).onRequestFinished();
            }
        }
    }

    /**
     * Listener notified by {@link #finish}.
     */
    public interface RequestFinishedListener {
        void onRequestFinished();
    }

    @Deprecated
    public interface LegacyCallback<T> {
        void onComplete();
    }
}
