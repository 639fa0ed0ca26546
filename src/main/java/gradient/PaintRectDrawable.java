/*
 * Drawable that fills one rectangle with one paint. Both are copied at construction, so later
 * edits to the caller's objects have no effect, and alpha and colour-filter changes go to the
 * private paint copy.
 */
package gradient;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Trivial drawable that paints the given paint at the given rectangle.
 */
public final class PaintRectDrawable extends Drawable {
    public final RectF rect;
    public final Paint paint;

    public PaintRectDrawable(RectF rect, Paint paint) {
        this.rect = new RectF(rect);
        this.paint = new Paint(paint);
    }

    @Override
    public void draw(Canvas canvas) {
        final int saveCount = canvas.save();
        // Shifting by the rectangle's top-left corner draws it at the canvas origin: rect (10, 20,
        // 110, 70) fills (0, 0) to (100, 50), whatever the drawable's bounds are.
        canvas.translate(-rect.left, -rect.top);
        final Paint paint = this.paint;
        final RectF rect = this.rect;
        canvas.drawRect(rect, paint);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, whatever the paint's alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
