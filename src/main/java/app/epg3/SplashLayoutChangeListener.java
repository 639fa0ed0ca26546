package app.epg3;

import android.view.View;

/**
 * Keeps the splash light sweep pivoting around its centre: when a layout pass changes its size,
 * the pivot moves to the new centre. A view still without size keeps its pivot.
 */
public final class SplashLayoutChangeListener implements View.OnLayoutChangeListener {
    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = right - left;
        int height = bottom - top;
        if (width == oldRight - oldLeft && height == oldBottom - oldTop) {
            return;
        }
        if (width > 0) {
            view.setPivotX(width / 2f);
        }
        if (height > 0) {
            view.setPivotY(height / 2f);
        }
    }
}
