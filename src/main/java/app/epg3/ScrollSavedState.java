/*
 * View saved state that adds one int scroll position to the superclass state, written after the
 * parent's data in writeToParcel.
 */
package app.epg3;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import kotlin.jvm.JvmField;

public final class ScrollSavedState extends View.BaseSavedState {
    public int position;

    @JvmField
    public static final Parcelable.Creator<ScrollSavedState> CREATOR = new ParcelableCreator();

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.position);
    }

    /**
     * None of the constructors reads position from the parcel, so it stays 0 until assigned.
     */
    public ScrollSavedState(Parcel parcel) {
        super(parcel);
    }

    public ScrollSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
    }

    public ScrollSavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
