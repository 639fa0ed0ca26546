package app.widget;

import android.graphics.drawable.Drawable;

/**
 * Target of AnimationUpdater kind 7: an overlay drawable faded by a float animator. fadeLevel keeps
 * the last animated value (0 to 1); the drawable gets it as an alpha of 0 to 255.
 */
public final class FadeHolder {
    public final Drawable overlay;
    public float fadeLevel;

    public FadeHolder(Drawable overlay) {
        this.overlay = overlay;
    }
}
