/*
 * Forwards a player error from one ExoPlayer of a MultiTileController to that player's tile. It
 * acts only while the controller is active and while the listener's request id still equals
 * owner.generation, so errors from players of an earlier generation are dropped.
 */
package app.playback;

import android.view.View;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import app.privavia.HttpException;

public final class PlayerErrorListener implements Player.Listener {
    public final MultiTileController owner;
    public final ExoPlayer player;
    public final int requestId;

    public PlayerErrorListener(MultiTileController owner, ExoPlayer player, int requestId) {
        this.owner = owner;
        this.player = player;
        this.requestId = requestId;
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        MultiTileController owner = this.owner;
        if (!owner.active) {
            return;
        }
        ExoPlayer player = this.player;
        int requestId = this.requestId;
        if (requestId == owner.generation) {
            PlayerHolder holder = owner.findTileByPlayer(player);
            if (holder == null) {
                return;
            }
            View container = holder.container;
            if (container == null) {
                return;
            }
            // View.post runs the handler later on the UI thread, outside the player callback;
            // nothing is posted when no tile owns the player or the tile has no container.
            container.post(new HttpException(owner, requestId, player, error));
        }
    }
}
