/*
 * Writes the name, the index and the ops array to a Parcel and reads them back in the same order;
 * CREATOR rebuilds an entry from the parcel.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The saved form of one back-stack entry: its name, its index in the stack and its operation
 * codes.
 */
@SuppressLint("BanParcelableUsage")
public final class BackStackState implements Parcelable {
    /**
     * The platform finds a Parcelable's CREATOR field by that name when it reads the object back.
     */
    public static final Creator<BackStackState> CREATOR = new Creator<BackStackState>() {
        @Override
        public BackStackState createFromParcel(Parcel in) {
            return new BackStackState(in);
        }

        @Override
        public BackStackState[] newArray(int size) {
            return new BackStackState[size];
        }
    };
    public final String name;
    public final int index;
    public final int[] ops;

    public BackStackState(String name, int index, int[] ops) {
        this.name = name;
        this.index = index;
        this.ops = ops;
    }

    /** Reads in the order writeToParcel writes. */
    public BackStackState(Parcel in) {
        name = in.readString();
        index = in.readInt();
        // writeIntArray writes a null array as length -1 and createIntArray turns that back into
        // null, so a null ops array survives the round trip.
        ops = in.createIntArray();
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(index);
        dest.writeIntArray(ops);
    }
}
