/*
 * Wraps a holder factory in SingleProvider so the whole app shares one ComponentHolder, made on
 * first demand rather than when the registry is built.
 */
package unnamed;

import java.util.function.Supplier;

/** What {@link ComponentBuilder} builds: the provider of the one {@link ComponentHolder}. */
public final class ComponentRegistry {
    public final SingleProvider provider;

    public ComponentRegistry(Supplier<ComponentHolder> factory) {
        this.provider = new SingleProvider(factory);
    }

    /** Makes the holder on the first get and returns that same holder afterwards. */
    public static final class SingleProvider {
        private final Supplier<ComponentHolder> factory;
        /**
         * Null until the first get, then never replaced.
         */
        private ComponentHolder holder;

        SingleProvider(Supplier<ComponentHolder> factory) {
            this.factory = factory;
        }

        /**
         * Synchronized so two threads calling it first at once cannot both run the factory; if the
         * factory returns null, the next get calls it again.
         */
        public synchronized ComponentHolder get() {
            if (holder == null) {
                holder = factory.get();
            }
            return holder;
        }
    }
}
