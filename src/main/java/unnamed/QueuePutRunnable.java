/*
 * Runnable that puts one work item into a work queue's items collection when it runs.
 */
package unnamed;

public final class QueuePutRunnable implements Runnable {
  public final WorkQueue queue;
  public final WorkItem item;

  public QueuePutRunnable(WorkQueue queue, WorkItem item) {
    this.queue = queue;
    this.item = item;
  }

  @Override
  public void run() {
    try {
      queue.items.put(item);
    } catch (InterruptedException e) {
      // When interrupted, the item is not added and the thread's interrupt flag is restored.
      Thread.currentThread().interrupt();
    }
  }
}
