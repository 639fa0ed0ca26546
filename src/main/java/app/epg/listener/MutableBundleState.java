/*
 * Saved view state with a Bundle field that can be reassigned after construction. The Parcelable
 * constructor leaves it null until a caller sets it. Parcel data is written parent-first and read
 * back in the same order.
 */
package app.epg.listener;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.recyclerview.widget.SavedStateCreator;
import androidx.customview.view.AbsSavedState;

public final class MutableBundleState extends AbsSavedState {
    public static final Parcelable.Creator<MutableBundleState> CREATOR = new SavedStateCreator(5);
    public Bundle bundle;

    public MutableBundleState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // Unlike BundleSavedState, the given class loader is passed through as is, with no
        // fallback.
        this.bundle = parcel.readBundle(classLoader);
    }

    public MutableBundleState(Parcelable parcelable) {
        super(parcelable);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // When the Bundle was never set, writeBundle records a null, which readBundle gives back
        // as null.
        parcel.writeBundle(this.bundle);
    }
}
