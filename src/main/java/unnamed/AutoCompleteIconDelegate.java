/*
 * Finds the text field's drop-down edit text once, when the delegate is made, and keeps it for
 * later use.
 */
package unnamed;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * End-icon delegate of a text field whose edit text is a drop-down AutoCompleteTextView.
 */
public final class AutoCompleteIconDelegate extends BaseIconDelegate {
    /** The layout's edit text if it is an AutoCompleteTextView, else null. */
    public final AutoCompleteTextView autoCompleteTextView;

    /**
     * super runs first and stores the layout, the context and the end icon view.
     */
    public AutoCompleteIconDelegate(TextInputLayout textInputLayout) {
        super(textInputLayout);
        EditText editText = textInputLayout.getEditText();
        // instanceof is false for a null edit text as well, so a layout without one also yields
        // null.
        this.autoCompleteTextView =
                editText instanceof AutoCompleteTextView ? (AutoCompleteTextView) editText : null;
    }
}
