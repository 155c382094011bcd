/*
 * Keeps one process-wide ComponentRegistry, created by initialize, and returns ComponentHolder
 * objects through it. initialize uses double-checked locking on the volatile instance field, so
 * concurrent callers build at most one registry. getInstance throws IllegalStateException until
 * initialize has run. Constructing a holder stores the two caches, the clock and the logger, then
 * submits a TaskRunnable to the task runner's executor.
 */
package unnamed;

import android.content.Context;

import java.util.Objects;

public final class ComponentHolder implements ComponentProvider {
    public static volatile ComponentRegistry instance;
    public final Cache primaryStore;
    public final Cache secondaryStore;
    public final Clock clock;
    public final Logger logger;

    public ComponentHolder(
            Cache primaryStore,
            Cache secondaryStore,
            Clock clock,
            Logger logger,
            TaskRunner taskRunner
    ) {
        this.primaryStore = primaryStore;
        this.secondaryStore = secondaryStore;
        this.clock = clock;
        this.logger = logger;
        TaskRunnable task = new TaskRunnable(taskRunner, 2);
        taskRunner.executor.execute(task);
    }

    public static void initialize(Context context) {
        if (instance == null) {
            synchronized (ComponentHolder.class) {
                if (instance == null) {
                    ComponentBuilder builder = new ComponentBuilder();
                    builder.context = Objects.requireNonNull(context);
                    instance = builder.build();
                }
            }
        }
    }

    public static ComponentHolder getInstance() {
        // Reads the volatile field once into a local, so the null check and the provider call see
        // the same registry.
        ComponentRegistry registry = instance;
        if (registry == null)
            throw new IllegalStateException("Not initialized!");
        return registry.provider.get();
    }
}
