/*
 * Parcelable that carries a string list and a BackStackState list, and is rebuilt from a Parcel
 * through CREATOR.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

@SuppressLint("BanParcelableUsage")
public final class ListsParcel implements Parcelable {
  public static final Creator<ListsParcel> CREATOR = new Creator() {
    @Override
    public ListsParcel createFromParcel(Parcel in) {
      return new ListsParcel(in);
    }

    @Override
    public ListsParcel[] newArray(int size) {
      return new ListsParcel[size];
    }
  };
  public final ArrayList<String> names;
  public final ArrayList<BackStackState> backStackStates;

  /**
   * Reads in the order writeToParcel writes, strings first and then the typed list, so the two
   * methods must change together.
   */
  public ListsParcel(Parcel in) {
    names = in.createStringArrayList();
    backStackStates = in.createTypedArrayList(BackStackState.CREATOR);
  }

  @Override
  public final int describeContents() {
    // 0 marks that the contents hold no file descriptors.
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    dest.writeStringList(names);
    dest.writeTypedList(backStackStates);
  }
}
