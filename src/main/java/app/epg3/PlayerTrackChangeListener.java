/*
 * Listens to ExoPlayer analytics events. When the audio input format changes, it passes the
 * player's current tracks to a TrackOptionAdapter so the option list matches what is playing.
 */
package app.epg3;

import androidx.media3.common.Format;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import com.albevo.wave_iptv.VideoPlayerActivity;
import app.player.AudioTrackSelector;
import app.player.TrackOptionAdapter;

public final class PlayerTrackChangeListener implements AnalyticsListener {
    public final VideoPlayerActivity activity;
    public final ExoPlayer player;
    public final TrackOptionAdapter listener;
    public final AudioTrackSelector trackSelector;

    public PlayerTrackChangeListener(VideoPlayerActivity activity, ExoPlayer player, TrackOptionAdapter listener, AudioTrackSelector trackSelector) {
        this.activity = activity;
        this.player = player;
        this.listener = listener;
        this.trackSelector = trackSelector;
    }

    @Override
    public final void onAudioInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        // Events are dropped when the activity no longer holds this player, the player is
        // released, or the activity is finishing or destroyed, so a replaced player cannot
        // overwrite the current list.
        if (activity.player != player
                || player.isReleased()
                || activity.isFinishing()
                || activity.isDestroyed()) {
            return;
        }
        Tracks tracks = player.getCurrentTracks();
        // The selector's exceedRendererCapabilitiesIfNecessary flag is passed along with the
        // tracks.
        boolean exceeds = trackSelector.getParameters().exceedRendererCapabilitiesIfNecessary;
        listener.setTracks(tracks, exceeds);
    }
}
