/*
 * Creates a MutableLiveData already holding the given value; setValue requires the main thread.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;

public final class ValueHolderFactory {

  public static <T> MutableLiveData<T> create(T value) {
    MutableLiveData<T> holder = new MutableLiveData<>();
    holder.setValue(value);
    return holder;
  }
}
