/*
 * Turns player events for one playback attempt of a PlaybackSession, tagged by token, into session
 * state reports. Every callback is gated by isActive, so events from a stale attempt are dropped.
 * Buffering reports LOADING or BUFFERING and restarts the session's retry job. The first rendered
 * frame, or READY after it, cancels that job and reports READY, while idle, ended and error events
 * call fail().
 */
package app.playback;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import app.sports.PlayerState;
import app.timeshift.BackgroundWorkLambda;
import coroutines.CoroutineLauncher;
import kotlinx.coroutines.Job;

public final class PlaybackListener implements Player. Listener {
    // Set once a frame has been rendered; later buffering is then reported as BUFFERING instead of LOADING.
    public boolean firstFrameRendered;
    public final PlaybackSession controller;
    public final long token;

    public PlaybackListener(PlaybackSession playbackSession, long token) {
        this.controller = playbackSession;
        this.token = token;
    }

    /**
     * True only while the session's sequence still matches this listener's token, the session has
     * loaded, loading is not blocked and its controller reports ready; a listener left over from
     * an earlier attempt fails the token check.
     */
    public final boolean isActive() {
        return controller.sequence.matchesId(this.token) && controller.hasLoaded && !controller.loadBlocked && controller.controller.isReady();
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        if (!isActive()) {
            return;
        }
        if (playbackState != Player.STATE_IDLE) {
            if (playbackState == Player.STATE_BUFFERING) {
                controller.notifyState(firstFrameRendered ? PlayerState.BUFFERING : PlayerState.LOADING);
                // Only one retry job is kept: the previous one is cancelled before a new one
                // replaces it in controller.retryJob, where READY and first-frame handling can
                // cancel it.
                Job retryJob = controller.retryJob;
                if (retryJob != null) {
                    retryJob.cancel(null);
                }
                controller.retryJob = CoroutineLauncher.launch(controller.lifecycleOwner, null, (scope, continuation) -> new BackgroundWorkLambda(5, token, controller).run((kotlin.coroutines.Continuation) continuation), 3);
                return;
            }
            if (playbackState != Player.STATE_READY) {
                if (playbackState != Player.STATE_ENDED) {
                    return;
                }
            } else if (firstFrameRendered) {
                Job retryJob2 = controller.retryJob;
                if (retryJob2 != null) {
                    retryJob2.cancel(null);
                }
                controller.notifyState(PlayerState.READY);
                return;
            } else {
                return;
            }
        }
        // Reached for STATE_IDLE and STATE_ENDED.
        controller.fail();
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        if (isActive()) {
            controller.fail();
        }
    }

    @Override
    public final void onRenderedFirstFrame() {
        if (isActive()) {
            firstFrameRendered = true;
            Job retryJob = controller.retryJob;
            if (retryJob != null) {
                retryJob.cancel(null);
            }
            controller.notifyState(PlayerState.READY);
        }
    }
}
