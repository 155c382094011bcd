package unnamed;

/** A client that handles values of type T; see {@link ClientWrapper}. */
public interface Client<T> {
}
