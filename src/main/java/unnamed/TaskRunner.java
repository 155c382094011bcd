/*
 * Holds the executor and a thread-safe queue of waiting tasks, which TaskRunnable polls in
 * insertion order.
 */
package unnamed;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/** Tasks waiting to run, and the executor they run on (through {@link TaskRunnable}). */
public final class TaskRunner {
    public final Executor executor;
    /**
     * ConcurrentLinkedQueue lets several threads add and poll without locks; poll returns null
     * when the queue is empty.
     */
    public final Queue<Runnable> pending = new ConcurrentLinkedQueue<>();

    public TaskRunner(Executor executor) {
        this.executor = executor;
    }
}
