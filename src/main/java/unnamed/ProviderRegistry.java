/*
 * Holds the current entries in a copy-on-write list, so readers can iterate while another thread
 * removes, and runs a change callback after each removal.
 */
package unnamed;

import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The live registry entries, with a callback run whenever the set of entries changes.
 */
public final class ProviderRegistry {
    public final CopyOnWriteArrayList<RegistryEntry> entries = new CopyOnWriteArrayList<>();
    public final Runnable changeCallback;

    public ProviderRegistry(Runnable changeCallback) {
        this.changeCallback = changeCallback;
    }

    /** Drops the entry (every copy of it) and runs the change callback. */
    public void remove(RegistryEntry entry) {
        // This also removes duplicates, and the callback runs even when the entry was not present.
        entries.removeAll(Collections.singleton(entry));
        changeCallback.run();
    }
}
