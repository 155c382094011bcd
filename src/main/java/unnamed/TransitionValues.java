/*
 * Holds a view, a map of captured property values and a list of transitions; equality and hashing
 * use the view and the map only.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.transition.Transition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class TransitionValues {

  public final HashMap values = new HashMap<>();

  public final ArrayList<Transition> transitions = new ArrayList<>();

  public @SuppressLint("UnknownNullness") View view;

  @Deprecated
  public TransitionValues() {
  }

  public TransitionValues(View view) {
    this.view = view;
  }

  @Override
  public final boolean equals(Object other) {
    // The view is compared by reference and the values by map equality, so two holders for the
    // same view with equal maps are equal.
    return other instanceof TransitionValues
            && view == ((TransitionValues) other).view
            && values.equals(((TransitionValues) other).values);
  }

  @Override
  public final int hashCode() {
    int result = 31 * view.hashCode();
    result += values.hashCode();
    return result;
  }

  @Override
  public final String toString() {
    String returnValue = "TransitionValues@" + Integer.toHexString(hashCode()) + ":\n";
    returnValue += "    view = " + view + "\n" + "    values:";
    // Keys are cast to String, so a key of any other type throws ClassCastException while
    // printing.
    for (String propName : (Set<String>) values.keySet()) {
      returnValue += "    " + propName + ": " + values.get(propName) + "\n";
    }
    return returnValue;
  }
}
