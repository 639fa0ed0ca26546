/*
 * Receives Media3 analytics events for one ExoPlayer and forwards them to VideoPlayerActivity,
 * ignoring any event once the activity's player field points to another instance. Audio underruns
 * feed the activity's PositionTracker only while offloaded audio is active and the player is
 * capable of it, and reaching the settled state triggers tryRecoverPlayback. Position jumps,
 * non-ready states, pauses, playback suppression and each new audio track reset that tracker. On
 * track initialization the activity's format, offload flag and AudioOffloadRunnable are refreshed
 * before subtitles and audio state are reloaded.
 */
package app.epg3;

import android.os.SystemClock;

import androidx.core.app.AudioOffloadRunnable;
import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.audio.AudioSink;

import app.player.PositionTracker;

import com.albevo.wave_iptv.VideoPlayerActivity;

// ── Player Analytics Listener ───────────────────────────────────────────

public final class PlayerAnalyticsListener implements AnalyticsListener {
        public final VideoPlayerActivity activity;

        public final ExoPlayer player;

        public PlayerAnalyticsListener(VideoPlayerActivity activity, ExoPlayer listenerPlayer) {
            this.activity = activity;
            this.player = listenerPlayer;
        }

        @Override
        public void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
            // The reference comparison drops late events from a player the activity has already
            // replaced.
            if (activity.player != player) return;
            PositionTracker pip = activity.pipHelper;
            // Outside offload every underrun resets the tracker, so stall samples never carry over
            // from non-offloaded output.
            if (!activity.audioOffloadActive || !activity.isOffloadCapable(player)) {
                pip.reset();
                return;
            }
            long now = SystemClock.elapsedRealtime();
            long pos = player.getCurrentPosition();
            // startUs is set from elapsedRealtime at the first accepted sample, and sampleCount
            // saturates at 2, e.g. 0, 1, 2, 2.
            if (pip.update(now, pos)) {
                if (pip.sampleCount == 0) pip.startUs = now;
                pip.sampleCount = Math.min(2, pip.sampleCount + 1);
            }
            // isSettled is checked on every offload underrun, whether or not update accepted this
            // sample.
            if (pip.isSettled(now, pos)) activity.tryRecoverPlayback("audio-underrun-stall");
        }

        @Override
        public void onAudioSinkError(EventTime eventTime, Exception audioSinkError) {
            if (activity.player != player) return;
            audioSinkError.getMessage();
        }

        @Override
        public void onAudioTrackInitialized(EventTime eventTime, AudioSink.AudioTrackConfig audioTrackConfig) {
            if (activity.player != player) return;
            activity.subtitlesEnabled = true;
            activity.currentFormat = player.getAudioFormat();
            // false for the linear PCM encodings
            activity.audioOffloadActive = switch (audioTrackConfig.encoding) {
                case 2, 3, 4, 21, 22, 268435456, 1342177280, 1610612736 -> false;
                default -> true;
            };
            activity.pipHelper.reset();
            // Only removeCallbacks depends on the null check. The field is cleared in every case,
            // so no runnable reference survives a track change.
            if (activity.audioFocusHelper != null) activity.handler.removeCallbacks(activity.audioFocusHelper); activity.audioFocusHelper = null;
            if (activity.audioOffloadActive) {
                // The posted runnable is kept in audioFocusHelper so the next track initialization
                // can remove it.
                activity.handler.post(activity.audioFocusHelper = new AudioOffloadRunnable(activity, player, false, 16));
            }
            activity.loadSubtitles(true);
            activity.refreshAudioState();
            VideoPlayerActivity.logAudioOutput(activity, "output-track-init", activity.currentFormat, audioTrackConfig);
        }

        @Override
        public void onAudioTrackReleased(EventTime eventTime, AudioSink.AudioTrackConfig audioTrackConfig) {
            if (activity.player != player) return;
            // On release the config is only described; the tracker and offload flag are left as
            // they are.
            VideoPlayerActivity.describeAudioConfig(audioTrackConfig);
        }

        @Override
        public void onAudioInputFormatChanged(EventTime eventTime, Format inputFormat, DecoderReuseEvaluation evaluate) {
            if (activity.player != player) return;
            activity.updateAudioIcon(inputFormat);
            activity.updateMediaInfo();
            VideoPlayerActivity.logAudioOutput(activity, "input-format", inputFormat, null);
        }

        @Override
        public void onPositionDiscontinuity(EventTime eventTime, Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            if (activity.player != player) return;
            activity.pipHelper.reset();
        }

        @Override
        public void onPlaybackStateChanged(EventTime eventTime, int state) {
            if (activity.player != player) return;
            if (state != Player.STATE_READY) activity.pipHelper.reset();
        }

        @Override
        public void onPlayWhenReadyChanged(EventTime eventTime, boolean playWhenReady, int reason) {
            if (activity.player != player) return;
            if (!playWhenReady) activity.pipHelper.reset();
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(EventTime eventTime, int playbackSuppressionReason) {
            if (activity.player != player) return;
            if (playbackSuppressionReason != Player.PLAYBACK_SUPPRESSION_REASON_NONE) activity.pipHelper.reset();
        }
    }
