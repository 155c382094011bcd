/*
 * Drains a bounded batch of tasks from the runner's pending queue, on whatever thread runs it.
 */
package unnamed;

/** Runs at most maxTasks of the runner's pending tasks, oldest first. */
public final class TaskRunnable implements Runnable {
    public final TaskRunner runner;
    public final int maxTasks;

    public TaskRunnable(TaskRunner runner, int maxTasks) {
        this.runner = runner;
        this.maxTasks = maxTasks;
    }

    @Override
    public void run() {
        for (int i = 0; i < maxTasks; i++) {
            Runnable task = runner.pending.poll();
            // An empty queue ends the batch early. With maxTasks 0 or less no task is taken, and a
            // task that throws stops the rest of the batch.
            if (task == null) {
                return;
            }
            task.run();
        }
    }
}
