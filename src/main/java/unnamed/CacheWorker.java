package unnamed;

/** A worker that takes requests from the cache queue of a {@link RequestQueue}. */
public interface CacheWorker {
}
