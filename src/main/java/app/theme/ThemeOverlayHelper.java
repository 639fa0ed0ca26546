/*
 * Builds the Context a view should use. It reads materialThemeOverlay from the view's attributes
 * and style, and if one is set, wraps the context in a ContextThemeWrapper with it. The view's own
 * theme attribute is then applied on top, so it takes precedence over the overlay. When no overlay
 * is set, or the context already uses that overlay, the given context is returned unchanged.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.albevo.wavetvplayer.R;
import androidx.appcompat.view.ContextThemeWrapper;


// Wraps a Context in the `materialThemeOverlay` theme, if one is set, and reapplies the
// view's `theme` attribute on top of it.
public abstract class ThemeOverlayHelper {
    public static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
    public static final int[] overlayAttrs = {R.attr.materialThemeOverlay};

    public static Context wrapWithThemeOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int[] attrsToFetch = overlayAttrs;
        TypedArray resolvedAttrs = context.obtainStyledAttributes(attrs, attrsToFetch, defStyleAttr, defStyleRes);
        int themeOverlayId = resolvedAttrs.getResourceId(0, 0);
        resolvedAttrs.recycle();
        // Skips wrapping when the context is already a ContextThemeWrapper for the same overlay,
        // so repeated calls do not stack wrappers.
        boolean shouldWrapContext = themeOverlayId != 0
                && (!(context instanceof ContextThemeWrapper) || ((ContextThemeWrapper) context).getThemeResId() != themeOverlayId);
        if (!shouldWrapContext) {
            return context;
        }
        Context themedContext = new ContextThemeWrapper(context, themeOverlayId);
        TypedArray themeAttributes = context.obtainStyledAttributes(attrs, themeAttrs);
        int style = themeAttributes.getResourceId(0, 0);
        // Index 0 is android:theme and index 1 is the app's theme attribute; the app attribute is
        // used only when android:theme is unset (0).
        int fallbackStyle = themeAttributes.getResourceId(1, 0);
        themeAttributes.recycle();
        if (style == 0) {
            style = fallbackStyle;
        }
        if (style != 0) {
            // force=true lets the view's theme replace values the overlay has already set.
            themedContext.getTheme().applyStyle(style, true);
        }
        return themedContext;
    }
}
