package app.core;

import android.graphics.Typeface;

/** Holds a size, a typeface and a style value. */
public final class TextStyleSpec {
    /** Taille du texte. */
    public final int textSize;

    /** Police de caractères. */
    public final Typeface typeface;

    /** Code de style à appliquer. */
    public final int style;

    /**
     * Regroupe la taille, la police et le style afin de les réappliquer facilement.
     */
    public TextStyleSpec(int textSize, Typeface typeface, int style) {
        // Values are stored as given, with no check on size or style.
        this.textSize = textSize;
        this.typeface = typeface;
        this.style = style;
    }
}
