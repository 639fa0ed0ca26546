/*
 * Keeps the player overlay views positioned on the EPG screen by calling positionOverlay after
 * each layout change of the view it listens to. It skips this while the fragment's overlay holder
 * is visible.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.EpgFragment;

import app.playback.OverlayHolder;
import app.playback.PlayerOverlayViews;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final EpgFragment fragment;
    public final PlayerOverlayViews item;

    public LayoutChangeListener(EpgFragment epgFragment, PlayerOverlayViews playerOverlayViews) {
        this.fragment = epgFragment;
        this.item = playerOverlayViews;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        EpgFragment epgFragment = this.fragment;
        OverlayHolder overlayHolder = epgFragment.overlayHolder;
        // A missing holder counts as hidden, so repositioning still happens.
        if (overlayHolder != null && overlayHolder.visible) {
            return;
        }
        epgFragment.positionOverlay(this.item, false);
    }
}
