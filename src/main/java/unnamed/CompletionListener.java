/*
 * Receives completed tasks through dispatchResult until clear detaches the listener.
 */
package unnamed;

import com.google.android.gms.tasks.Task;

/** Is told when a task completes, until it is cleared. */
public interface CompletionListener {
    void dispatchResult(Task result);

    void clear();
}
