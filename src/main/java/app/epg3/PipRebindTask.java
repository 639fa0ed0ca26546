/*
 * Restores playback on the full-screen view once PiP ends, and does nothing if the fragment has
 * switched players or its overlay is missing, hidden or closing. When it proceeds, it applies the
 * overlay views and prepares the surface. It then moves the player onto playerView, resumes
 * playback if asked, and attaches the surface. A throwable during the rebind is caught, and the
 * only recovery is a final setPlayer on the view.
 */
package app.epg3;

import android.util.Log;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.media3.common.Player;

import app.playback.OverlayHolder;
import app.playback.PlayerOverlayViews;
import playback.OverlayState;

import com.albevo.wave_iptv.EpgFragment;

import app.util.AppUtils;

/**
 * Rebinds the player to the full-screen {@link PlayerView} after PiP, but only while the
 * fragment still uses the same player and its overlay state allows it.
 */
public final class PipRebindTask implements Runnable {
    public final EpgFragment fragment;
    public final ExoPlayer player;
    public final OverlayHolder overlay;
    public final PlayerView playerView;
    public final boolean playWhenReady;

    public PipRebindTask(EpgFragment fragment, ExoPlayer player, OverlayHolder overlay, PlayerView playerView, boolean playWhenReady) {
        this.fragment = fragment;
        this.player = player;
        this.overlay = overlay;
        this.playerView = playerView;
        this.playWhenReady = playWhenReady;
    }

    @Override
    public final void run() {
        // This is an identity comparison, so a player replaced after the task was posted makes the
        // run a no-op.
        if (this.fragment.pipPlayer != this.player) {
            return;
        }
        OverlayState currentOverlay = this.fragment.overlayState;
        if (currentOverlay == null || !currentOverlay.visible || this.fragment.isClosing()) {
            return;
        }
        EpgFragment.applyOverlay(this.fragment, (PlayerOverlayViews) this.overlay.overlayHolder);
        EpgFragment.prepareSurface(this.playerView);
        ExoPlayer player = this.player;
        PlayerView playerView = this.playerView;
        boolean playWhenReady = this.playWhenReady;
        Throwable failure = null;
        try {
            // With null as the old view, Media3 only binds the player to the new view. The check
            // below then re-binds if the view still holds a different player.
            PlayerView.switchTargetView(player, null, playerView);
            if (playerView.getPlayer() != player) {
                playerView.setPlayer(player);
            }
            // A player that is already READY starts at once through play(). Otherwise
            // setPlayWhenReady(true) makes it start when it reaches READY. When playWhenReady is
            // false, the player's current play state is left untouched.
            if (playWhenReady && player.getPlaybackState() == Player.STATE_READY) {
                player.play();
            } else if (playWhenReady) {
                player.setPlayWhenReady(true);
            }
            AppUtils.attachPlayerSurface(player, playerView);
            Log.d("com.albevo.wave_iptv.EpgFragment", "IntegratedPiP: fullscreen surface rebound after PiP");
        } catch (Throwable t) {
            failure = t;
        }
        // This retry happens only after a failure, and only if the view does not already hold this
        // player. An exception thrown here is not caught.
        if (failure != null && playerView.getPlayer() != player) {
            playerView.setPlayer(player);
        }
    }
}
