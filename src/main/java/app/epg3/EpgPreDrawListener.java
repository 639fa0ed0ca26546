/*
 * Pre-draw hook that refreshes the fragment's player overlay before each frame, but only once
 * isViewReady accepts the watched view, while the overlay root is visible and the overlay is not
 * paused. It returns true every time, so drawing is never cancelled.
 */
package app.epg3;

import android.view.View;
import android.view.ViewTreeObserver;

import com.albevo.wave_iptv.EpgFragment;

import app.playback.PlayerOverlayViews;

public final class EpgPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final View view;
    public final EpgFragment fragment;
    public final PlayerOverlayViews holder;

    public EpgPreDrawListener(View view, EpgFragment fragment, PlayerOverlayViews holder) {
        this.fragment = fragment;
        this.view = view;
        this.holder = holder;
    }

    @Override
    public final boolean onPreDraw() {
        final EpgFragment fragment = this.fragment;

        kotlin.text.Regex regex = EpgFragment.REGEX;
        if (fragment.isViewReady(this.view)) {
            final PlayerOverlayViews holder = this.holder;
            // 0 is View.VISIBLE; INVISIBLE and GONE skip the refresh.
            if (holder.root.getVisibility() == 0 && !fragment.overlayPaused) {
                fragment.refreshOverlay(holder);
            }
        }

        return true;
    }
}
