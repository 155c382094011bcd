/*
 * Runnable that calls show on the held snackbar each time it runs.
 */
package unnamed;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public final class SnackbarRunnable implements Runnable {

  public final BaseTransientBottomBar snackbar;

  public SnackbarRunnable(BaseTransientBottomBar snackbar) {
    this.snackbar = snackbar;
  }

  @Override
  public void run() {
    this.snackbar.show();
  }
}
