package unnamed;

/** Stores responses for the requests of a {@link RequestQueue} that may be cached. */
public interface ResponseCache {
}
