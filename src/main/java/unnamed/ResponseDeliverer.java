package unnamed;

/** Hands the responses of a {@link RequestQueue} back to their requests. */
public interface ResponseDeliverer {
}
