package unnamed;

/** A worker that takes requests from the network queue of a {@link RequestQueue}. */
public interface NetworkWorker {
}
