package app.epg3;

import androidx.media3.exoplayer.ExoPlayer;

/**
 * Holds the player whose playback the guide follows; attach replaces it when playback moves to
 * another player.
 */
public final class PlaybackTracker {
    public ExoPlayer player;

    public void attach(ExoPlayer player) {
        this.player = player;
    }
}
