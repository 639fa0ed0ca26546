/*
 * Runnable that acts on a PlayerOverlayController according to kind: 0 runs a deferred loading
 * check, and any other value fades the overlay out.
 */
package app.playback;

import androidx.media3.common.Player;

public final class PlaybackRetryTask implements Runnable {

    public final int kind;
    public final PlayerOverlayController owner;

    public PlaybackRetryTask(PlayerOverlayController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                PlayerOverlayController executor = this.owner;
                // The pending flag is consumed here, and loading shows only if the player is still
                // buffering when this runs.
                if (executor.pending) {
                    executor.pending = false;
                    boolean bool = executor.player != null && executor.player.getPlaybackState() == Player.STATE_BUFFERING;
                    if (bool) executor.showLoading();
                }
                break;
            }
            default:
                this.owner.fadeOutOverlay();
                break;
        }
    }
}
