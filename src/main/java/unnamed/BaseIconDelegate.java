/*
 * Looks up the layout's context and its end icon view once, in the constructor; subclasses add
 * their own views after calling super.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Base of the end-icon delegates of a text field: keeps the layout, its context and the layout's
 * end icon view.
 */
public class BaseIconDelegate {
    public final TextInputLayout textInputLayout;
    public final Context context;
    /** The layout's end icon button; null if the layout has none. */
    public final View iconView;

    public BaseIconDelegate(TextInputLayout textInputLayout) {
        this.textInputLayout = textInputLayout;
        this.context = textInputLayout.getContext();
        // The search goes through the layout's child views for the Material library's end icon id.
        this.iconView = textInputLayout.findViewById(
                com.google.android.material.R.id.text_input_end_icon);
    }
}
