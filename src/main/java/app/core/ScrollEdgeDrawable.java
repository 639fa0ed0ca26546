/*
 * Draws fading edges over a horizontally scrolling RecyclerView. It finds the list's rectangle in
 * the overlay's coordinates and caches two linear gradients built for that rectangle. Each edge is
 * painted only when the list can still scroll that way. Both views are held weakly, so drawing
 * stops quietly once either is gone. The strip for each side is drawn by its own MaskedDrawer
 * using the shared paint.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import app.dispatch2.MaskedDrawer;
import app.epg3.DeferredTargetRunnable;

public final class ScrollEdgeDrawable extends Drawable {
    public LinearGradient leftGradient;
    public LinearGradient rightGradient;
    public final Paint paint = new Paint(1);
    public final MaskedDrawer leftDrawer = new MaskedDrawer(new DeferredTargetRunnable(this, 19));
    public final MaskedDrawer rightDrawer = new MaskedDrawer(new DeferredTargetRunnable(this, 19));
    public final Rect bounds = new Rect();
    public final Rect cachedBounds = new Rect();
    public final WeakReference<RecyclerView> recyclerViewRef;
    public final WeakReference<View> overlayRef;
    /**
     * Pixels the fade reaches inside the list edge. Each draw clamps it to the current width.
     */
    public final int fadeInset;
    /**
     * Pixels the fade reaches outside the list edge. Each draw clamps it to the current width.
     */
    public final int fadeOutset;
    public final int opaqueColor;
    public final int transparentColor;

    public ScrollEdgeDrawable(WeakReference<RecyclerView> paramWeakReference1, WeakReference<View> paramWeakReference2, int paramInt1, int paramInt2, int paramInt3) {
        this.recyclerViewRef = paramWeakReference1;
        this.overlayRef = paramWeakReference2;
        this.fadeInset = paramInt1;
        this.fadeOutset = paramInt2;
        // Reading the registry makes sure its class is initialized.
        WeakHashMap registry = ScrollEdgeFade.fadeStates;
        // The input alpha is replaced, so the fade always runs from the fully opaque color to the
        // fully transparent one of the same RGB.
        this.opaqueColor = Color.argb(255, Color.red(paramInt3), Color.green(paramInt3), Color.blue(paramInt3));
        this.transparentColor = Color.argb(0, Color.red(paramInt3), Color.green(paramInt3), Color.blue(paramInt3));
    }

    /**
     * Skips drawing when either view is gone, the list is hidden, the overlay is a plain View
     * other than the list, or the mapped rectangle has no area.
     */
    public final void draw(Canvas paramCanvas) {
        RecyclerView localRecyclerView = this.recyclerViewRef.get();
        View localView = this.overlayRef.get();
        if ((localRecyclerView == null) || (localView == null) || (!localRecyclerView.isShown())) {
            return;
        }
        Rect localRect1 = this.bounds;
        if (localView == localRecyclerView) {
            localRect1.set(0, 0, localRecyclerView.getWidth(), localRecyclerView.getHeight());
        } else {
            if (!(localView instanceof ViewGroup)) {
                return;
            }
            // For an overlay other than the list, the list's own bounds are mapped into the
            // overlay's coordinates through offsetDescendantRectToMyCoords. This needs the overlay
            // to be an ancestor of the list.
            localRect1.set(0, 0, localRecyclerView.getWidth(), localRecyclerView.getHeight());
            ((ViewGroup) localView).offsetDescendantRectToMyCoords(localRecyclerView, localRect1);
        }
        int width = localRect1.width();
        int height = localRect1.height();
        if ((width <= 0) || (height <= 0)) {
            return;
        }
        Rect localRect2 = this.cachedBounds;
        // Gradients are rebuilt only when the edge bounds change.
        if ((this.leftGradient == null) || (this.rightGradient == null) || (!localRect2.equals(localRect1))) {
            localRect2.set(localRect1);
            int boundsWidth = localRect1.width();
            int inset = Math.min(this.fadeInset, boundsWidth);
            int outset = Math.min(this.fadeOutset, boundsWidth);
            int left = localRect1.left;
            Shader.TileMode mode = Shader.TileMode.CLAMP;
            // Example: bounds 0..500 with inset 40 and outset 10. The left gradient runs from
            // x=-10, opaque, to x=40, transparent. The right one runs from x=460, transparent, to
            // x=510, opaque. CLAMP holds the end colors beyond those points.
            this.leftGradient = new LinearGradient(left - outset, 0.0F, left + inset, 0.0F, this.opaqueColor, this.transparentColor, mode);
            int right = localRect1.right;
            this.rightGradient = new LinearGradient(right - inset, 0.0F, right + outset, 0.0F, this.transparentColor, this.opaqueColor, mode);
        }
        Paint localPaint = this.paint;
        // Direction -1 checks whether content lies to the left. The left fade is drawn only when
        // there is more to scroll that way.
        if (localRecyclerView.canScrollHorizontally(-1)) {
            int outset = Math.min(this.fadeOutset, width);
            int inset = Math.min(this.fadeInset, width);
            localPaint.setShader(this.leftGradient);
            int left = localRect1.left;
            this.leftDrawer.draw(paramCanvas, left - outset, localRect1.top, left + inset, localRect1.bottom, localPaint, localPaint);
        }
        if (localRecyclerView.canScrollHorizontally(1)) {
            int outset = Math.min(this.fadeOutset, width);
            int inset = Math.min(this.fadeInset, width);
            localPaint.setShader(this.rightGradient);
            int right = localRect1.right;
            this.rightDrawer.draw(paramCanvas, right - inset, localRect1.top, right + outset, localRect1.bottom, localPaint, localPaint);
        }
        // Clears the shader so the shared paint does not keep a gradient between frames.
        localPaint.setShader(null);
    }

    public final int getOpacity() {
        return -3;
    }

    /**
     * Alpha and color filter go to the shared paint, and invalidateSelf then asks for a redraw.
     */
    public final void setAlpha(int paramInt) {
        this.paint.setAlpha(paramInt);
        invalidateSelf();
    }

    public final void setColorFilter(ColorFilter paramColorFilter) {
        this.paint.setColorFilter(paramColorFilter);
        invalidateSelf();
    }
}
