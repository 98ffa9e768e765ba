/*
 * Wraps a parent Parcelable as superState and uses the EMPTY instance to mean no parent state. The
 * Parcelable constructor rejects null and stores EMPTY as null, writeToParcel writes superState as
 * a nested parcelable, and the Parcel constructor reads it back; CREATOR accepts only a nested
 * null and returns EMPTY.
 */
package app.ui.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.activity.e_2;


public abstract class SuperSavedState implements Parcelable {
    public static final SuperSavedState EMPTY = new SuperSavedState() {
    };
    /** Reads only EMPTY: a parcel that holds a super state is refused. */
    public static final Parcelable.Creator<SuperSavedState> CREATOR = new Parcelable.ClassLoaderCreator<SuperSavedState>() {
        @Override
        public SuperSavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
            if (parcel.readParcelable(classLoader) != null) {
                throw new IllegalStateException("superState must be null");
            }
            return EMPTY;
        }

        @Override
        public SuperSavedState createFromParcel(Parcel parcel) {
            return createFromParcel(parcel, null);
        }

        @Override
        public SuperSavedState[] newArray(int size) {
            return new SuperSavedState[size];
        }
    };
    public final Parcelable superState;

    public SuperSavedState(Parcelable parcelable) {
        if (parcelable == null) {
            e_2.throwIllegalArgument("superState must not be null");
            // throw null stops the constructor here even if the call above returns normally, so
            // superState is never built from a null argument.
            throw null;
        }
        this.superState = parcelable == EMPTY ? null : parcelable;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.superState, flags);
    }

    public SuperSavedState() {
        this.superState = null;
    }

    public SuperSavedState(Parcel parcel, ClassLoader classLoader) {
        Parcelable readParcelable = parcel.readParcelable(classLoader);
        // Unlike the Parcelable constructor, a null read becomes EMPTY rather than null, so
        // superState holds EMPTY after reading what an empty wrapper wrote.
        this.superState = readParcelable == null ? EMPTY : readParcelable;
    }
}
