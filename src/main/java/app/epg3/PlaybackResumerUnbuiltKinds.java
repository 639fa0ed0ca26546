// PlaybackResumer.resumePlayback(String), which nothing in this tree calls (PlaybackResumer is built only by code already set
// apart, EpgFragmentFunctionUnbuiltKinds, and EpgFragment's own resumePlayback takes no argument) and which cannot compile here
// (EpgFragment has no isAutoResumeEnabled); set apart as it is, out of the build.
package app.epg3;

import android.net.Uri;
import android.os.SystemClock;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import com.albevo.wave_iptv.EpgFragment;
import kotlin.Result;
import kotlin.ResultKt;
import app.playback.PlaybackParams;
import playback.StreamHealthWatchdog;

/**
 * Wraps one EpgFragment and restarts its preview player at the default position, but only when
 * every resume condition holds for the session that is current at the time of the call.
 */
public final class PlaybackResumerUnbuiltKinds {
    public final EpgFragment fragment;

    public PlaybackResumerUnbuiltKinds(EpgFragment epgFragment) {
        this.fragment = epgFragment;
    }

    /**
     * Returns true only after the seek has run on a live session. It returns false when there is
     * no preview player or no selected channel, when playback is paused, when auto-resume is off,
     * when canResume rejects the channel, when the session has changed, or when any step throws.
     */
    public boolean resumePlayback(String str) {
        EpgFragment epgFragment = this.fragment;
        ExoPlayer exoPlayer = epgFragment.previewPlayer;
        boolean z = false;
        if (exoPlayer != null) {
            // The token is read once here, so both isSessionCurrent checks below are made against
            // the same token, player and params.
            long j = epgFragment.playbackToken;
            PlaybackParams playbackParams = (PlaybackParams) epgFragment.getPlayerViewModel().selectedChannel.getValue();
            if (playbackParams != null && !epgFragment.isPlaybackPaused() && epgFragment.isAutoResumeEnabled() && EpgFragment.canResume(playbackParams) && epgFragment.isSessionCurrent(j, exoPlayer, playbackParams)) {
                boolean result;
                try {
                    // The session is checked again inside the try. If this check fails, result
                    // stays false and the player is not touched.
                    if (epgFragment.isSessionCurrent(j, exoPlayer, playbackParams)) {
                        // ExoPlayer's seekToDefaultPosition moves to the default position of the
                        // current media item. For a live stream, this is the live position rather
                        // than the old paused point.
                        exoPlayer.seekToDefaultPosition();
                        z = true;
                        exoPlayer.setPlayWhenReady(true);
                        exoPlayer.play();
                        // When there is a watchdog, its stall bookkeeping is reset so the resume
                        // counts as fresh progress. Progress time becomes the current
                        // elapsedRealtime, the stall and check times take the same large negative
                        // marker, the last position becomes -1, and the stall start and restart
                        // count go back to zero.
                        StreamHealthWatchdog streamHealthWatchdog = epgFragment.streamWatchdog;
                        if (streamHealthWatchdog != null) {
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            streamHealthWatchdog.lastStallTime = -9223372036854775807L;
                            streamHealthWatchdog.lastProgressTime = elapsedRealtime;
                            streamHealthWatchdog.lastCheckTime = -9223372036854775807L;
                            streamHealthWatchdog.lastPosition = -1L;
                            streamHealthWatchdog.stallStartTime = 0L;
                            streamHealthWatchdog.restartCount = 0L;
                        }
                    }
                    result = z;
                } catch (Throwable th) {
                    result = false;
                }
                return result;
            }
        }
        return false;
    }
}
