/*
 * Turns a database cursor into a list of built entries, forwards transition notifications to a
 * listener's event callback, and holds two static helpers.
 */
package unnamed;

import android.database.Cursor;
import android.util.Base64;

import androidx.arch.core.util.Function;

import java.util.ArrayList;

public final class CursorListMapper implements Transition.ListenerNotification, Function {

  public static StringBuilder startBuilder(String s) {
    return new StringBuilder().append(s);
  }

  // Always throws a NullPointerException.
  public static void throwNull(Object target, int first, int second, int third) {
    throw null;
  }

  @Override
  public Object apply(Object o) {
    Cursor cursor = (Cursor) o;

    ArrayList entries = new ArrayList<>();
    // Reads every row after the cursor's current position: column 1 is the name, column 2 an int
    // mapped to a type, and column 3 Base64 text decoded to bytes, with null text kept as null
    // data.
    while (cursor.moveToNext()) {
      Entry.Builder builder = EntryFactory.newBuilder();
      builder.setName(cursor.getString(1));
      builder.setType(EntryTypes.typeFor(cursor.getInt(2)));
      String encoded = cursor.getString(3);
      builder.data = encoded != null ? Base64.decode(encoded, Base64.DEFAULT) : null;
      entries.add(builder.build());
    }
    return entries;
  }

  @Override
  public void notifyListener(Transition.Listener listener, Transition transition, boolean reversed) {
    listener.onTransitionEvent();
  }
}
