/*
 * A player analytics listener. When a frame is first rendered, it asks the activity whether the
 * event belongs to the current media item, and only then asks it to check whether the video size
 * is ready. Rendered-frame events for any other item end without further calls.
 */
package app.epg3;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class FirstFrameSizeListener implements AnalyticsListener {
    public final VideoPlayerActivity activity;
    public final ExoPlayer player;

    public FirstFrameSizeListener(VideoPlayerActivity videoPlayerActivity, ExoPlayer exoPlayer) {
        this.activity = videoPlayerActivity;
        this.player = exoPlayer;
    }

    @Override
    public final void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Object output, long renderTimeMs) {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        ExoPlayer exoPlayer = this.player;
        boolean isCurrentMediaItem = VideoPlayerActivity.isCurrentMediaItem(videoPlayerActivity, exoPlayer, eventTime);
        if (!isCurrentMediaItem) {
            return;
        }
        VideoPlayerActivity.checkVideoSizeReady(videoPlayerActivity);
    }
}
