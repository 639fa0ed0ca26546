/*
 * Moves a tab indicator drawable between two tabs for a given fraction, in one of two modes. Mode
 * 0 slides the edges at different rates; any other mode fades out on the start tab and fades in on
 * the target tab. Top and bottom bounds are kept as they are, so only left, right and alpha
 * change.
 */
package app.tabs;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.animation.AnimationUtils;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.a_2;

public final class TabIndicatorInterpolator extends a_2 {
    public final int mode;

    public TabIndicatorInterpolator(int mode) {
        this.mode = mode;
    }

    @Override
    public final void b(TabLayout tabLayout, View startView, View endView, float fraction, Drawable drawable) {
        switch (mode) {
        case 0:
            RectF start = a_2.a(tabLayout, startView);
            RectF end = a_2.a(tabLayout, endView);
            float xFraction;
            float wFraction;
            // Moving right, the right edge follows sin and leads while the left edge follows 1-cos
            // and trails. Moving left, the two curves swap. For tabs 0..100 and 200..300 at
            // fraction 0.5, left becomes lerp(0, 200, 0.293) = 58 and right becomes lerp(100, 300,
            // 0.707) = 241, a stretched width of 183.
            if (start.left < end.left) {
                // Moving right
                xFraction = (float) (1 - Math.cos(fraction * Math.PI / 2));
                wFraction = (float) Math.sin(fraction * Math.PI / 2);
            } else {
                // Moving left
                xFraction = (float) Math.sin(fraction * Math.PI / 2);
                wFraction = (float) (1 - Math.cos(fraction * Math.PI / 2));
            }
            drawable.setBounds(
                    AnimationUtils.lerp((int) start.left, (int) end.left, xFraction),
                    drawable.getBounds().top,
                    AnimationUtils.lerp((int) start.right, (int) end.right, wFraction),
                    drawable.getBounds().bottom);
        break;

        default:
            // Below fraction 0.5 the indicator stays on the start tab and alpha falls from 1 to 0;
            // from 0.5 it sits on the end tab and alpha rises back to 1. At fraction 0.25, alpha
            // is 0.5, giving 127.
            RectF rect = a_2.a(tabLayout, fraction < 0.5f ? startView : endView);
            float alpha = fraction < 0.5f ? AnimationUtils.lerp(1f, 0f, 0f, 0.5f, fraction) : AnimationUtils.lerp(0f, 1f, 0.5f, 1f, fraction);
            drawable.setBounds((int) rect.left,
                    drawable.getBounds().top,
                    (int) rect.right,
                    drawable.getBounds().bottom);
            drawable.setAlpha((int) (alpha * 255));
        }
    }
}
