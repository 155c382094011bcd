/*
 * Computes the total byte size of a file or of a whole directory tree.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public final class DirectorySizer {

  public final Context context;

  public DirectorySizer(Context context) {
    this.context = context;
  }

  /**
   * A plain file returns its length. A directory sums its entries recursively, and a null listing
   * counts as 0.
   */
  public static long directorySize(File dir) {
    if (!dir.isDirectory()) {
      return dir.length();
    }
    long size = 0;
    File[] files = dir.listFiles();
    if (files != null) {
      for (int i = 0; i < files.length; i++) {
        size += directorySize(files[i]);
      }
    }
    return size;
  }
}
