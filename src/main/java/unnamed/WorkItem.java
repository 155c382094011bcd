package unnamed;

/** An item waiting in a {@link WorkQueue}. */
public interface WorkItem {
}
