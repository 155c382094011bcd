package unnamed;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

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
   * Does nothing while chip.i is null. Otherwise passes the same button and checked state on.
   */
  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (chip.i != null) {
      chip.i.onCheckedChanged(buttonView, isChecked);
    }
  }
}
