package unnamed;

/** Performs the network requests of a {@link RequestQueue}. */
public interface NetworkClient {
}
