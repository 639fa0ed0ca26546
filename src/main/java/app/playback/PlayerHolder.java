/*
 * Groups one player slot. The index, container, player view, title and subtitle texts, and
 * fullscreen flag are fixed at construction, while the player, label, controls, paused and ready
 * fields are left at null or false and can be reassigned later.
 */
package app.playback;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

/**
 * Holds one player slot: its container, view, overlay texts and ExoPlayer instance.
 */
public final class PlayerHolder {
    /**
     * Stays null until assigned, because the constructor never creates a player.
     */
    public ExoPlayer player;
    public String label;
    public PlaybackParams controls;

    /**
     * Both flags start false and nothing in this class updates them.
     */
    public boolean paused;
    public boolean ready;

    public final int index;
    public final FrameLayout container;
    public final PlayerView playerView;

    public final TextView titleView;
    public final TextView subtitleView;
    public final boolean fullscreen;

    public PlayerHolder(
            int index,
            FrameLayout container,
            PlayerView playerView,
            TextView titleView,
            TextView subtitleView,
            boolean fullscreen
    ) {
        this.index = index;
        this.container = container;
        this.playerView = playerView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.fullscreen = fullscreen;
    }
}
