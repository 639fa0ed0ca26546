/*
 * Rebuilds saved view states from a Parcel for the restore step. The kind is fixed in the
 * constructor, and both createFromParcel and newArray switch on it, so one instance always builds
 * one class. The single-argument form forwards to the loader form, and any kind other than 2, 4 or
 * 5 throws.
 */
package androidx.recyclerview.widget;

import android.os.Parcel;
import android.os.Parcelable;

import app.epg.listener.BundleSavedState;
import app.epg.listener.MutableBundleState;
import app.ui.widget.CheckedSavedState;

/**
 * CREATOR shared by the saved states that name it; the kind given by each one's CREATOR field picks
 * the class built: 2 CheckedSavedState, 4 BundleSavedState, 5 MutableBundleState.
 */
public final class SavedStateCreator implements Parcelable.ClassLoaderCreator {
    /**
     * Never changes after construction, so every parcel this creator reads yields the same class.
     */
    public final int kind;

    public SavedStateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        switch (kind) {
            case 2:
                return new CheckedSavedState(parcel, classLoader);
            case 4:
                return new BundleSavedState(parcel, classLoader);
            case 5:
                return new MutableBundleState(parcel, classLoader);
            default:
                // An unknown kind throws here instead of returning null.
                throw new IllegalStateException("no saved state for kind " + kind);
        }
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Passes a null class loader, which each state's constructor receives as is.
        return createFromParcel(parcel, null);
    }

    @Override
    public final Object[] newArray(int size) {
        // The cases mirror createFromParcel, so the array type matches the elements: kind 4 with
        // size 3 gives a BundleSavedState[3].
        switch (kind) {
            case 2:
                return new CheckedSavedState[size];
            case 4:
                return new BundleSavedState[size];
            case 5:
                return new MutableBundleState[size];
            default:
                throw new IllegalStateException("no saved state for kind " + kind);
        }
    }
}
