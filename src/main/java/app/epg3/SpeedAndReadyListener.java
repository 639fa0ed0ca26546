/*
 * Media3 player listener for a VideoPlayerActivity. A speed change that differs from
 * playbackSpeed3 by 0.01 or more is throttled to one per 500 ms and triggers PlayerActionRunnable
 * kind 22 after 80 ms. Reaching STATE_READY calls onPlayerReady.
 */
package app.epg3;

import android.os.SystemClock;

import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class SpeedAndReadyListener implements Player.Listener {

    public final VideoPlayerActivity activity;

    public SpeedAndReadyListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        if (playbackParameters == null) {
            return;
        }

        float newSpeed = playbackParameters.speed;

        // Example: a new speed of 1.005 against 1.0 differs by 0.005 and is ignored, while 1.25
        // goes on.
        if (Math.abs(newSpeed - activity.playbackSpeed3) < 0.01f) {
            return;
        }

        if (activity.isSubtitleSelected || activity.player == null || activity.isFinishing()) {
            return;
        }

        long now = SystemClock.elapsedRealtime();

        // lastSeekPosition holds the elapsedRealtime time of the last accepted change, so a second
        // change 300 ms later is dropped.
        if (now - activity.lastSeekPosition < 500) {
            return;
        }

        activity.lastSeekPosition = now;

        activity.handler.postDelayed(
                new PlayerActionRunnable(
                        activity,
                        22
                ),
                80
        );
    }

    @Override
    public final void onPlaybackStateChanged(int state) {

        // Other states are ignored, so onPlayerReady can run on each return to READY, for example
        // after buffering.
        if (state != Player.STATE_READY) {
            return;
        }

        activity.onPlayerReady();
    }
}
