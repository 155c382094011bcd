/*
 * End-icon delegate for a Material TextInputLayout that adds nothing to BaseIconDelegate.
 */
package unnamed;

    public final class TextFieldEndIconDelegate extends BaseIconDelegate {
        public TextFieldEndIconDelegate(com.google.android.material.textfield.TextInputLayout textInputLayout) {
            super(textInputLayout);
        }
    }
