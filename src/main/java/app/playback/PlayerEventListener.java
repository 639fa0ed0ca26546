/*
 * Forwards player events to the overlay controller: state changes go to its
 * onPlaybackStateChanged, and an error only calls cancelPendingHide without passing the error on.
 */
package app.playback;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

public final class PlayerEventListener implements Player.Listener {

    public final PlayerOverlayController controller;

    public PlayerEventListener(PlayerOverlayController controller) {
        this.controller = controller;
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        this.controller.onPlaybackStateChanged(playbackState);
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        this.controller.cancelPendingHide();
    }

}
