package provider;

import android.graphics.Typeface;

/** Outcome of a font fetch: {@code result} 0 with the loaded {@code typeface}, else the failure code and no typeface. */
public final class TypefaceResult {
    public final Typeface typeface;
    public final int result;

    public TypefaceResult(Typeface typeface) {
        this.typeface = typeface;
        this.result = 0;
    }

    public TypefaceResult(int result) {
        this.typeface = null;
        this.result = result;
    }
}
