/*
 * Carries one request's URL, its cache flag, the queue it was handed to and its sequence number,
 * plus a debug trail of markers. compareTo orders by sequence alone, so a priority queue of
 * requests returns the lowest sequence first, and two requests with the same sequence compare as
 * equal.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A request for a {@link RequestQueue}. Requests are ordered by their sequence number, so a queue
 * serves them first come, first served.
 */
public class NetworkRequest<T> implements Comparable<NetworkRequest<T>> {
    public final String url;
    /** Whether the response may be served from and stored in the cache. */
    public boolean shouldCache = true;
    public RequestQueue requestQueue;
    public int sequence;
    /** Steps the request went through, for debugging. */
    public final List<String> markers = new ArrayList<>();

    public NetworkRequest(String url) {
        this.url = url;
    }

    public void setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void addMarker(String marker) {
        markers.add(marker);
    }

    public boolean shouldCache() {
        return shouldCache;
    }

    @Override
    public int compareTo(NetworkRequest<T> other) {
        // Integer.compare cannot overflow the way subtracting one sequence number from another
        // could.
        return Integer.compare(sequence, other.sequence);
    }
}
