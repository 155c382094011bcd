package unnamed;

import android.os.Bundle;
import android.view.ContentInfo;

public final class ContentInfoHelper2 {
    /**
     * Passes the extras straight to the builder; ContentInfo requires API 31 or higher.
     */
    public static void setExtras(ContentInfo.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }
}
