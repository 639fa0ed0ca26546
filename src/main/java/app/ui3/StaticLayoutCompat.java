/*
 * Builds a StaticLayout for a whole text sequence at a given width. It copies line spacing, font
 * padding, break strategy and hyphenation from a TextView, then lets a Configurer add further
 * settings to the same builder.
 */
package app.ui3;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.TextView;

public abstract class StaticLayoutCompat {
    /** Applies the text view's remaining settings (text direction) to the builder. */
    public interface Configurer {
        void configure(StaticLayout.Builder builder, TextView textView);
    }

    public static StaticLayout createStaticLayout(CharSequence str, Layout.Alignment alignment, int width, int maxLines, TextView textView, TextPaint paint, Configurer configurer) {
        StaticLayout.Builder builder_obtain = StaticLayout.Builder.obtain(str, 0, str.length(), paint, width);
        builder_obtain.setAlignment(alignment).setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier()).setIncludePad(textView.getIncludeFontPadding()).setBreakStrategy(textView.getBreakStrategy()).setHyphenationFrequency(textView.getHyphenationFrequency()).setMaxLines(maxLines == -1 ? Integer.MAX_VALUE : maxLines);
        try {
            configurer.configure(builder_obtain, textView);
        } catch (ClassCastException unused) {
        }
        return builder_obtain.build();
    }
}
