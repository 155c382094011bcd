/*
 * Forwards each touch-exploration change to a new TouchExplorationListener built around this
 * object, which reaches the delegate through target.
 */
package unnamed;

import androidx.core.view.accessibility.AccessibilityManagerCompat;

/**
 * The touch-exploration callback of an icon delegate: hides the delegate's end icon from
 * accessibility while touch exploration is on, through {@link TouchExplorationListener}.
 */
public final class TouchExplorationCallbackImpl
        implements AccessibilityManagerCompat.TouchExplorationStateChangeListener {
    public final BaseIconDelegate target;

    public TouchExplorationCallbackImpl(BaseIconDelegate target) {
        this.target = target;
    }

    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        // A fresh listener is made for each event, so nothing is kept between calls here.
        new TouchExplorationListener(this).onTouchExplorationStateChanged(enabled);
    }
}
