package provider;

import android.graphics.Typeface;

/** Outcome of a font fetch: {@code result} 0 with the loaded {@code typeface}, else the failure code and no typeface. */
public final class Result2 {
    public final Typeface typeface;
    public final int result;

    public Result2(Typeface typeface) {
        this.typeface = typeface;
        this.result = 0;
    }

    public Result2(int result) {
        this.typeface = null;
        this.result = result;
    }
}
