package unnamed;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import java.lang.reflect.Field;

/**
 * A listener that forwards checked/unchecked events to the checked-change listener held by the
 * chip.
 */
public final class ChipCheckForwarder implements CompoundButton.OnCheckedChangeListener {
  public final Chip chip;

  public ChipCheckForwarder(Chip chip) {
    this.chip = chip;
  }

  /**
   * Does nothing while the chip's internal listener is null. Otherwise passes the same button and
   * checked state on.
   */
  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    CompoundButton.OnCheckedChangeListener listener = internalListener(chip);
    if (listener != null) {
      listener.onCheckedChanged(buttonView, isChecked);
    }
  }

  /**
   * The listener Chip keeps for its group (set by ChipGroup); Chip has no public getter for it.
   */
  private static CompoundButton.OnCheckedChangeListener internalListener(Chip chip) {
    try {
      Field field = Chip.class.getDeclaredField("onCheckedChangeListenerInternal");
      field.setAccessible(true);
      return (CompoundButton.OnCheckedChangeListener) field.get(chip);
    } catch (ReflectiveOperationException e) {
      return null;
    }
  }
}
