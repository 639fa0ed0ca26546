package androidx.media3.common;

/**
 * Change callback handed to a My Wave row's card adapter (MyWaveSectionViewHolder, kind 14): c is the
 * row holder, b the kind. The adapter keeps it and reads nothing from it.
 */
public final class RowChangeCallback {
    public final Object c;
    public final int b;

    public RowChangeCallback(Object c, int b) {
        this.c = c;
        this.b = b;
    }
}
