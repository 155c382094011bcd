/*
 * Namespace for a job's scheduling description: Base gives the delay, the deadline and the
 * required conditions, and Flag lists those conditions.
 */
package unnamed;

import java.util.Set;

/** How a kind of background job is scheduled: see {@link ConfigValueImpl}. */
public final class ConfigValue {
    /**
     * Not instantiable; only the nested types are used.
     */
    private ConfigValue() {
    }

    /** Conditions the job waits for. */
    public enum Flag {
        NETWORK_UNMETERED,
        DEVICE_IDLE,
        DEVICE_CHARGING
    }

    /** Delay before the job runs, the latest it may run, and its conditions, in milliseconds. */
    public abstract static class Base {
        public abstract long getDelta();

        public abstract long getMaxAllowedDelay();

        public abstract Set<Flag> getFlags();
    }
}
