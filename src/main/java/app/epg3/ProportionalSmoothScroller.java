package app.epg3;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * A smooth scroller whose speed follows the screen density handed in by the caller: 25 ms per inch
 * (160 dp), so the same distance in dp takes the same time on every screen.
 */
public final class ProportionalSmoothScroller extends LinearSmoothScroller {
    public final float density;

    public ProportionalSmoothScroller(float density, Context context) {
        super(context);
        this.density = density;
    }

    @Override
    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // A density of 0 or less falls back to the display metrics.
        float scale = density > 0f ? density : displayMetrics.density;
        return 25f / (160f * Math.max(scale, 0.1f));
    }
}
