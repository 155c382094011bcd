package unnamed;

/** Something a {@link DeferredCallback} takes its listener from. */
public interface CallbackSource {
}
