/*
 * Wraps a drawable and passes on every state except focused, so the wrapped drawable never shows
 * its focused look.
 */
package app.expand;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

import java.util.Arrays;

public final class FocuslessDrawable extends DrawableWrapper {

    public FocuslessDrawable(Drawable wrapped) {
        super(wrapped);
    }

    @Override
    public final boolean onStateChange(int[] stateSet) {
        int count = 0;
        int[] copy = new int[stateSet.length];
        for (int i : stateSet) {
            // Example: {enabled, focused, pressed} reaches the wrapped drawable as {enabled,
            // pressed}.
            if (i != android.R.attr.state_focused) {
                copy[count++] = i;
            }
        }
        return super.onStateChange(Arrays.copyOf(copy, count));
    }
}
