package zoom;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Reusable objects for FocusZoomController's fit-to-visible-space zoom, and the pivot it computes.
 */
public final class ZoomScratch {
    public final Matrix matrix = new Matrix();
    public final Matrix inverseMatrix = new Matrix();
    public final float[] values = new float[9];
    public final Rect clipRect = new Rect();
    public final RectF mappedRect = new RectF();
    public float pivotX;
    public float pivotY;

    /**
     * Pivot along one axis of a card of the given size scaled by 1 + growth, so that it grows by at
     * most spaceBefore on one side and spaceAfter on the other: centred when both sides have room,
     * else moved toward the side with less room.
     */
    public static float computePivot(float spaceBefore, float spaceAfter, float growth, int size) {
        float center = size / 2.0F;
        if (growth <= 0.0F) {
            return center;
        }
        float min = size - spaceAfter / growth;
        float max = spaceBefore / growth;
        return Math.max(min, Math.min(max, center));
    }
}
