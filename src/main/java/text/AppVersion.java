package text;

import android.text.TextPaint;

/** Checks glyphs with a paint; one string builder per thread is shared by the checks. */
public final class AppVersion {
    public static final ThreadLocal<StringBuilder> builders = new ThreadLocal<>();

    public final TextPaint paint;

    public AppVersion() {
        TextPaint textPaint = new TextPaint();
        this.paint = textPaint;
        textPaint.setTextSize(10.0f);
    }
}
