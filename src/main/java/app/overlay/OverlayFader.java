package app.overlay;

import android.view.View;

/**
 * Target of AnimationUpdater kind 8: the view whose alpha a float animator drives.
 */
public final class OverlayFader {
    public final View view;

    public OverlayFader(View view) {
        this.view = view;
    }
}
