package app.epg;

import android.view.View;

import app.playback.PlayerOverlayViews;

/**
 * Layout tests on the player overlay (EpgCallbacks' key handling).
 */
public final class OverlayUtils {
    /** Overlays narrower than this (in dp) use the compact, phone-sized layout. */
    public static final int COMPACT_WIDTH_DP = 600;

    /** The overlay is compact when its root measures under 600 dp wide (a phone); false without views. */
    public static boolean isCompact(PlayerOverlayViews views) {
        View root = views != null ? views.root : null;
        if (root == null || root.getWidth() <= 0) {
            return false;
        }
        return root.getWidth() / root.getResources().getDisplayMetrics().density < COMPACT_WIDTH_DP;
    }
}
