/*
 * Starting point for making entries: each call returns a fresh, empty Builder.
 */
package unnamed;

/** Starts new {@link Entry} builders. */
public final class EntryFactory {
    private EntryFactory() {
    }

    public static Entry.Builder newBuilder() {
        return new Entry.Builder();
    }
}
