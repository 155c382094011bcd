/*
 * Forwards successful tasks on the given executor while an OnSuccessListener is set. clear drops
 * the listener under the same lock, and later results are then ignored.
 */
package unnamed;

import java.util.concurrent.Executor;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public final class ResultDispatcher implements CompletionListener {
  public final Executor executor;

  @Nullable // GuardedBy("lock")
  public OnSuccessListener listener;

  public final Object lock = new Object();

  public ResultDispatcher(Executor executor, OnSuccessListener listener) {
    this.executor = executor;
    this.listener = listener;
  }

  @Override
  public final void dispatchResult(Task result) {
    // Failed or canceled tasks are dropped without checking the listener.
    if (result.isSuccessful()) {
      synchronized (lock) {
        // Only this null check runs under the lock. The executor call happens after the lock is
        // released.
        if (listener == null) {
          return;
        }
      }
      executor.execute(new DispatchRunnable(this, result));
    }
  }

  @Override
  public final void clear() {
    synchronized (lock) {
      listener = null;
    }
  }
}
