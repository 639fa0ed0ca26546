/*
 * Parcelable creator for ScrollSavedState. Each read builds the superclass part through the
 * state's constructor, then reads one int as the saved position; newArray provides typed arrays
 * for the framework.
 */
package app.epg3;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableCreator implements Parcelable.ClassLoaderCreator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        parcel.getClass();
        ScrollSavedState scrollSavedState = new ScrollSavedState(parcel);
        // The int must be read right after the superclass state, in the order the state was
        // written, or the position gets the wrong value.
        scrollSavedState.position = parcel.readInt();
        return scrollSavedState;
    }

    @Override
    public final Object[] newArray(int i) {
        return new ScrollSavedState[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        parcel.getClass();
        // Same read as above, with the class loader handed to the state's constructor.
        ScrollSavedState scrollSavedState = new ScrollSavedState(parcel, classLoader);
        scrollSavedState.position = parcel.readInt();
        return scrollSavedState;
    }
}
