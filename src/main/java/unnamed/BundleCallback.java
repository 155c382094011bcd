/*
 * Callback interface that receives a result Bundle together with the calling package name.
 */
package unnamed;

import android.os.Bundle;

public interface BundleCallback {

    void onResult(Bundle bundle, String callingPackage);
}
