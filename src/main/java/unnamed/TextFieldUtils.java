/*
 * Static check on an EditText; isEditable looks only at whether the EditText has a key listener.
 */
package unnamed;

import android.widget.EditText;

/** Helpers for the edit text inside a text field. */
public final class TextFieldUtils {
    private TextFieldUtils() {
    }

    /** An edit text takes typed input only while it has a key listener. */
    public static boolean isEditable(EditText editText) {
        return editText.getKeyListener() != null;
    }
}
