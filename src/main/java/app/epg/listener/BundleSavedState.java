/*
 * Saved view state that carries one Bundle alongside the parent state from AbsSavedState. It is
 * restored through CREATOR and written back in the same order it is read.
 */
package app.epg.listener;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.recyclerview.widget.SavedStateCreator;
import androidx.customview.view.AbsSavedState;

public final class BundleSavedState extends AbsSavedState {
    public static final Parcelable.Creator<BundleSavedState> CREATOR = new SavedStateCreator(4);
    public final Bundle bundle;

    public BundleSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // A null loader falls back to this class's loader, so the Bundle is still read with a
        // usable class loader.
        if (classLoader == null) {
            classLoader = BundleSavedState.class.getClassLoader();
        }
        this.bundle = parcel.readBundle(classLoader);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The parent state is written before the Bundle, matching the constructor, which reads
        // super's data first. Swapping the order would misread the parcel.
        super.writeToParcel(parcel, i);
        parcel.writeBundle(this.bundle);
    }
}
