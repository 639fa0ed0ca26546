/*
 * Overlay drawable that paints an up arrow centered in the view's top padding and a down arrow
 * centered in its bottom padding, each only while its flag is set. Both icons are loaded once,
 * mutated so tinting does not affect other users of the same resource, and tinted with the theme's
 * secondary color. The view is read through a weak reference, and nothing is drawn when it is
 * gone, not shown, or the bounds are empty.
 */
package app.ui2;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.albevo.wavetvplayer.R;


import java.lang.ref.WeakReference;
import androidx.core.content.ContextCompat;

/** Draws arrows without mutating the target view's drawable or padding. */
public final class ScrollAffordanceDrawable extends Drawable {
    public final WeakReference<View> viewRef;
    /**
     * Read on each draw; a change shows after the drawable is invalidated.
     */
    public boolean topVisible;
    public boolean bottomVisible;
    public Drawable upIcon;
    public Drawable downIcon;
    public ScrollAffordanceDrawable(WeakReference<View> viewRef) {
        // If the view is already collected, both icons stay null, and draw paints nothing.
        this.viewRef = viewRef; View view = viewRef.get(); if (view == null) {
            upIcon = null;
            downIcon = null;
        } else {
            upIcon = ContextCompat.getDrawable(view.getContext(), R.drawable.ic_arrow_up);
            int tintSec = ScrollAffordance.getSecondaryColor(view);
            upIcon = upIcon == null ? null : upIcon.mutate();
            if (upIcon != null) upIcon.setTint(tintSec);
            downIcon = ContextCompat.getDrawable(view.getContext(), R.drawable.ic_arrow_down);
            tintSec = ScrollAffordance.getSecondaryColor(view);
            downIcon = downIcon == null ? null : downIcon.mutate();
            if (downIcon != null) downIcon.setTint(tintSec);
        }
    }
    /**
     * Icons are centered horizontally and within their padding band. With paddingTop 48 and icon
     * size 24, the up arrow spans y 12 to 36; with bounds height 400 and paddingBottom 48, the
     * down arrow spans 364 to 388. Math.max pins the offset at 0 when padding is smaller than the
     * icon, so the icon then starts at the band's edge.
     */
    @Override public final void draw(Canvas canvas) { View view = this.viewRef.get(); if (view != null && view.isShown()) { int width = this.getBounds().width(); int height = this.getBounds().height(); if (width > 0 && height > 0) { int size = view.getResources().getDimensionPixelSize(R.dimen.dialog_scroll_affordance_icon_size); int left = Math.max(0, (width - size) / 2); if (this.upIcon != null && this.topVisible) { int centerY = Math.max(0, (view.getPaddingTop() - size) / 2); this.upIcon.setBounds(left, centerY, left + size, centerY + size); this.upIcon.draw(canvas); }

        if (this.downIcon != null && this.bottomVisible) { int centerY = height - view.getPaddingBottom() + Math.max(0, (view.getPaddingBottom() - size) / 2); this.downIcon.setBounds(left, centerY, left + size, centerY + size); this.downIcon.draw(canvas); } } } }

    /**
     * Translucent because only the arrows are painted and the rest of the bounds shows the view
     * beneath.
     */
    @Override public final int getOpacity() { return PixelFormat.TRANSLUCENT; }

    /**
     * Alpha and the color filter are passed on to whichever icons loaded, then the drawable is
     * repainted.
     */
    @Override public final void setAlpha(int alpha) { if (this.upIcon != null) this.upIcon.setAlpha(alpha); if (this.downIcon != null) this.downIcon.setAlpha(alpha); this.invalidateSelf(); }

    @Override public final void setColorFilter(ColorFilter colorFilter) { if (this.upIcon != null) this.upIcon.setColorFilter(colorFilter); if (this.downIcon != null) this.downIcon.setColorFilter(colorFilter); this.invalidateSelf(); }
}
