/*
 * Saved view state that adds one checked flag to the superclass state. The flag is written as int
 * 1 or 0 after the parent's data.
 */
package app.ui.widget;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.recyclerview.widget.SavedStateCreator;

import androidx.customview.view.AbsSavedState;

public final class CheckedSavedState extends AbsSavedState {
    public static final Parcelable.Creator<CheckedSavedState> CREATOR = new SavedStateCreator(2);
    public boolean checked;

    public CheckedSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // Reads in the same order that writeToParcel writes. Any stored value other than 1
        // restores as unchecked.
        this.checked = parcel.readInt() == 1;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.checked ? 1 : 0);
    }

    public CheckedSavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
