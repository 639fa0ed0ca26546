/*
 * Player analytics hook that reacts to the first rendered video frame by asking the activity to
 * check whether the video size is ready.
 */
package app.epg3;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PlaybackAnalyticsListener implements AnalyticsListener {
    public final /* synthetic */ VideoPlayerActivity activity;
    public final /* synthetic */ ExoPlayer player;

    public /* synthetic */ PlaybackAnalyticsListener(VideoPlayerActivity videoPlayerActivity, ExoPlayer exoPlayer) {
        this.activity = videoPlayerActivity;
        this.player = exoPlayer;
    }

    public final /* synthetic */ void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Object output, long renderTimeMs) {

        // Frames from a media item other than the activity's current one are ignored;
        // isCurrentMediaItem decides this from the event time.
        if (!VideoPlayerActivity.isCurrentMediaItem(this.activity, this.player, eventTime)) {
            return;
        }
        VideoPlayerActivity.checkVideoSizeReady(this.activity);
    }
}
