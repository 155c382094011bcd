/*
 * Wraps a LinkedBlockingQueue created without a capacity, so its bound is Integer.MAX_VALUE.
 */
package unnamed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Work items waiting, first in first out; put blocks only if the queue is full. */
public final class WorkQueue {
    public final BlockingQueue<WorkItem> items = new LinkedBlockingQueue<>();
}
