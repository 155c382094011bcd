package unnamed;

import android.content.Context;

/** Something that can be loaded in a given mode; see {@link DataSourceLoader}. */
public interface DataSource {
    /** Loads the data, or returns null if it is not available. */
    Object load(Context context, int mode);
}
