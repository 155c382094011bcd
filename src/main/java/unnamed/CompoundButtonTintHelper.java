/*
 * Static pass-through helpers that set and read a CompoundButton's button tint list and tint mode
 * through the button's own setters and getters, keeping no state.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.CompoundButton;

public final class CompoundButtonTintHelper {
  public static void setTintList(CompoundButton button, ColorStateList tint) {
    button.setButtonTintList(tint);
  }

  public static ColorStateList getTintList(CompoundButton button) {
    return button.getButtonTintList();
  }

  public static void setTintMode(CompoundButton button, PorterDuff.Mode tintMode) {
    button.setButtonTintMode(tintMode);
  }

  public static PorterDuff.Mode getTintMode(CompoundButton button) {
    return button.getButtonTintMode();
  }
}
