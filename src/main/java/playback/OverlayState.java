package playback;

import app.playback.PlayerOverlayViews;

/** The guide's player overlay: the views it is shown in, and whether it is visible. */
public final class OverlayState {
    public PlayerOverlayViews overlayHolder;
    public boolean visible;

    public OverlayState(PlayerOverlayViews overlayHolder, boolean visible) {
        this.overlayHolder = overlayHolder;
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
