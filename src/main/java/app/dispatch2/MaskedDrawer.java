package app.dispatch2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;

/**
 * Draws one shaded rectangle for its owner (ScrimDrawable, EdgeFadeDecoration). The rectangle and
 * paint of the last draw are kept in rect and paint, so a PaintRectDrawable can be built from
 * them (BackgroundTask mode 7). A second paint is drawn instead of the first only where the first
 * paint's composed shader can't be drawn: a hardware canvas before API 28. That second paint holds
 * a pre-rendered TILE_SIZE square tile, which is scaled to the rectangle.
 */
public final class MaskedDrawer {
    /** Side of the pre-rendered tile behind the fallback paint (ScrimDrawable's bitmap). */
    public static final float TILE_SIZE = 256.0f;

    /** Redraws the owner (ScrimDrawable.invalidateSelf, the recycler's invalidate). */
    public final Runnable invalidator;
    public Object rect;
    public Object paint;

    public MaskedDrawer(Runnable invalidator) {
        this.invalidator = invalidator;
    }

    public final void draw(Canvas canvas, float left, float top, float right, float bottom, Paint paint, Paint fallbackPaint) {
        float width = right - left;
        float height = bottom - top;
        if (width <= 0.0f || height <= 0.0f) {
            return;
        }
        RectF rect = (RectF) this.rect;
        if (rect == null) {
            rect = new RectF();
            this.rect = rect;
        }
        rect.set(left, top, right, bottom);
        boolean useFallback = fallbackPaint != null && fallbackPaint != paint
                && Build.VERSION.SDK_INT < 28 && canvas.isHardwareAccelerated();
        if (useFallback) {
            this.paint = fallbackPaint;
            int save = canvas.save();
            canvas.translate(left, top);
            canvas.scale(width / TILE_SIZE, height / TILE_SIZE);
            canvas.drawRect(0.0f, 0.0f, TILE_SIZE, TILE_SIZE, fallbackPaint);
            canvas.restoreToCount(save);
        } else {
            this.paint = paint;
            canvas.drawRect(rect, paint);
        }
    }
}
