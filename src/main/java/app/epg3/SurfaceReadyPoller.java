/*
 * One poller is tracked in the fragment's surfacePoller field. Each run reschedules itself on the
 * player view until the surface settles or the attempt cap is reached. It then clears that field
 * only if the field still points at this poller, which leaves a newer poller alone. Once the
 * fragment has switched player views, or the view holds another player, a run only does that
 * cleanup.
 */
package app.epg3;

import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import app.playback.OverlayHolder;
import app.playback.PlayerOverlayViews;

import com.albevo.wave_iptv.EpgFragment;


/**
 * Polls the video surface a limited number of times and, once it is ready but laid out
 * smaller than the player view, re-attaches the player a single time.
 */
public final class SurfaceReadyPoller implements Runnable {
    public int attempts;
    public final EpgFragment fragment;
    public boolean done;
    public final ExoPlayer player;
    public final PlayerView playerView;

    public SurfaceReadyPoller(EpgFragment epgFragment, PlayerView playerView, ExoPlayer exoPlayer) {
        this.fragment = epgFragment;
        this.playerView = playerView;
        this.player = exoPlayer;
    }

    @Override
    public final void run() {
        PlayerOverlayViews overlayViews;
        PlayerView playerView;
        boolean reattach = true;
        // Layout is reapplied on every run, before the surface is measured.
        if (this.fragment.playerView == this.playerView && this.playerView.getPlayer() == this.player) {
            EpgFragment.applySurfaceLayout(this.playerView);
            View videoSurfaceView = this.playerView.getVideoSurfaceView();
            boolean surfaceReady = false;
            if (videoSurfaceView instanceof SurfaceView) {
                try {
                    // Any Throwable while reaching the surface counts as not ready.
                    surfaceReady = ((SurfaceView) videoSurfaceView).getHolder().getSurface().isValid();
                } catch (Throwable th) {
                    surfaceReady = false;
                }
            } else if (videoSurfaceView instanceof TextureView) {
                surfaceReady = ((TextureView) videoSurfaceView).isAvailable();
            } else if (videoSurfaceView != null) {
                // Other surface kinds count as ready once shown on screen.
                surfaceReady = videoSurfaceView.isShown();
            }
            View videoSurfaceView2 = this.playerView.getVideoSurfaceView();
            boolean surfaceTooSmall = false;
            if (videoSurfaceView2 != null) {
                int width = this.playerView.getWidth();
                int height = this.playerView.getHeight();
                int width2 = videoSurfaceView2.getWidth();
                int height2 = videoSurfaceView2.getHeight();
                // Surface covers less than 90% of the view in either dimension
                if (width > 0 && height > 0 && width2 > 0 && height2 > 0) {
                    surfaceTooSmall = width2 * 100 < width * 90 || height2 * 100 < height * 90;
                }
            }
            if (surfaceReady && surfaceTooSmall && !this.done) {
                OverlayHolder holder = this.fragment.overlay;
                // There is no re-attach while the overlay's holder shows this same player view.
                if (!(holder == null || (overlayViews = (PlayerOverlayViews) holder.overlayHolder) == null || (playerView = overlayViews.playerView) != this.playerView || !this.fragment.isOverlayShowing())) {
                    reattach = false;
                }
                if (reattach) {
                    this.done = true;
                    // Clearing and then setting the player detaches the surface before attaching
                    // it again; done blocks a second re-attach.
                    this.playerView.setPlayer(null);
                    this.playerView.setPlayer(this.player);
                    this.fragment.attachPlayer(this.player);
                    EpgFragment.applySurfaceLayout(this.playerView);
                }
            }
            int i = this.attempts + 1;
            this.attempts = i;
            // Runs continue while fewer than 12 have run and the surface is not ready or is too
            // small; a valid first run always schedules a second. Ready surfaces are rechecked
            // after 34 ms and others after 42 ms.
            if (i < 12 && (!surfaceReady || surfaceTooSmall || i < 2)) {
                this.playerView.postDelayed(this, surfaceReady ? 34 : 42);
            } else if (this.fragment.surfacePoller == this) {
                this.fragment.surfacePoller = null;
            }
        } else if (this.fragment.surfacePoller == this) {
            this.fragment.surfacePoller = null;
        }
    }
}
