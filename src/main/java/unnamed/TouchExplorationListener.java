/*
 * Adapts an AccessibilityManagerCompat touch-exploration listener to the platform interface.
 * Equality and hash follow the wrapped delegate, so a new wrapper around the same delegate matches
 * an earlier one. When touch exploration changes, it finds the AutoCompleteIconDelegate behind the
 * delegate and sets the icon's accessibility importance.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.AutoCompleteTextView;

import androidx.core.view.accessibility.AccessibilityManagerCompat;

public final class TouchExplorationListener
    implements AccessibilityManager.TouchExplorationStateChangeListener {

  public final AccessibilityManagerCompat.TouchExplorationStateChangeListener delegate;

  public TouchExplorationListener(
      AccessibilityManagerCompat.TouchExplorationStateChangeListener delegate) {
    this.delegate = delegate;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof TouchExplorationListener)) {
      return false;
    }

    return this.delegate.equals(((TouchExplorationListener) obj).delegate);
  }

  @Override
  public final int hashCode() {
    return this.delegate.hashCode();
  }

  @Override
  public final void onTouchExplorationStateChanged(boolean enabled) {
    // Expects the delegate to be a TouchExplorationCallbackImpl whose target is an
    // AutoCompleteIconDelegate. Any other type throws ClassCastException.
    AutoCompleteIconDelegate iconDelegate =
            (AutoCompleteIconDelegate) ((TouchExplorationCallbackImpl) this.delegate).target;
    AutoCompleteTextView editText = iconDelegate.autoCompleteTextView;
    // Nothing changes when there is no text view or when the text can be edited.
    if (editText == null || TextFieldUtils.isEditable(editText)) {
      return;
    }

    // With touch exploration on, the icon is hidden from accessibility, and with it off the icon
    // is exposed.
    int importantForAccessibility =
            enabled ? View.IMPORTANT_FOR_ACCESSIBILITY_NO : View.IMPORTANT_FOR_ACCESSIBILITY_YES;
    iconDelegate.iconView.setImportantForAccessibility(importantForAccessibility);
  }
}
