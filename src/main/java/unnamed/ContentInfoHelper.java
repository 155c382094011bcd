package unnamed;

import android.net.Uri;
import android.view.ContentInfo;

public final class ContentInfoHelper {

    /**
     * Sets the link URI on the builder. ContentInfo exists only on API 31 and above.
     */
    public static void setLinkUri(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }
}
