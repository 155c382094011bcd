/*
 * Exposes an API-level flag and a helper that renders a Picture into a new Bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.os.Build;

public final class PictureUtils {
    public static final boolean IS_API_28_OR_LATER = Build.VERSION.SDK_INT >= 28;

    public static final class PictureBitmap {
        public static Bitmap toBitmap(Picture picture) {
            // Bitmap.createBitmap(Picture) exists only from API 28, the level that
            // IS_API_28_OR_LATER tests.
            return Bitmap.createBitmap(picture);
        }
    }
}
