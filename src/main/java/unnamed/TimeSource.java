package unnamed;

/** Where a {@link ClientWrapper} takes the time from. */
public interface TimeSource {
}
