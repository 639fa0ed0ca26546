// A method of StreamHealthWatchdog that nothing in this tree calls (its only recovered caller would be the watchdog's
// recoveryRunnable, TaskDispatcher kind 20, which is not written and does nothing) and that cannot compile here: it reads
// EpgFragment.usesReloadRecovery, tryRecover, reloadChannel, isRestartEnabled and canRestart, a reload-recovery mode
// and a restart setting the guide has under no name. It stands here as it is, out of the build; the 30-second
// restart throttle moved with it.
package playback;

import android.os.Handler;
import android.os.Looper;

import androidx.media3.exoplayer.ExoPlayer;

import app.dispatch3.TaskDispatcher;
import app.epg3.PlaybackResumer;
import app.playback.OverlayHolder;
import app.playback.PlaybackParams;
import app.playback.PlayerOverlayViews;
import app.playback.StallDetector;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.text.StringsKt;

final class StreamHealthWatchdogUnbuiltKinds {
    /**
     * Restarts the fragment's player on its current stream after a health trigger. The now value
     * must be on the same millisecond clock as lastRestartTime: with the last restart at 100000, a
     * call at 120000 returns (20000 < 30000), while a call at 130000 goes on.
     */
    public static void restartPlayback(StreamHealthWatchdog watchdog, String trigger, long now) {
        // At most one restart every 30 seconds.
        if (watchdog.lastRestartTime > 0 && now - watchdog.lastRestartTime < 30000) {
            return;
        }
        // The time is stored before any check below, so a call that later returns early still
        // starts a new 30-second window.
        watchdog.lastRestartTime = now;
        PlaybackResumer host = watchdog.host;
        host.getClass();
        EpgFragment fragment = host.fragment;
        ExoPlayer player = fragment.player;
        if (player == null) {
            return;
        }
        long resumePositionMs = fragment.resumePositionMs;
        PlaybackParams params = (PlaybackParams) fragment.getPlayerViewModel().currentParams.d();
        if (params == null) return;
        // Stops when isPlaybackCurrent rejects the position, player and params read here; the same
        // check runs again just before the player is touched.
        if (!fragment.isPlaybackCurrent(resumePositionMs, player, params)) return;
        // In reload-recovery mode, tryRecover runs first and reloadChannel runs only when it
        // returns false; either way the restart below is skipped.
        if (fragment.usesReloadRecovery()) {
            "health-".concat(trigger);
            if (!fragment.tryRecover(params)) {
                "health-".concat(trigger);
                fragment.reloadChannel(params, null);
                return;
            }
            return;
        } else {
            // Outside that mode, a restart needs both isRestartEnabled and canRestart to hold for
            // these params.
            if (!fragment.isRestartEnabled() || !EpgFragment.canRestart(params)) {
                return;
            }
        }
        String mediaId = fragment.getMediaId(params);
        // When getMediaId gives null, lastMediaId is used instead; a null or blank fallback ends
        // the call. A non-null result from getMediaId is not checked for blanks.
        if (mediaId == null && ((mediaId = fragment.lastMediaId) == null || StringsKt.isBlank(mediaId))) {
            return;
        }
        String url = fragment.buildStreamUrl(params, mediaId);
        Result.Companion companion;
        Object o;
        try
        {
            companion = Result.Companion;
            if (fragment.isPlaybackCurrent(resumePositionMs, player, params)) {
                fragment.recordStreamSwitch(mediaId, url);
                fragment.cancelPendingRetries();
                StallDetector stallDetector = fragment.stallDetector;
                // The stall detector's flags are cleared and reset before the new item loads.
                stallDetector.stalled = false;
                stallDetector.buffering = false;
                stallDetector.reset();
                fragment.updateNowPlaying(params, url);
                fragment.saveLastMediaId(mediaId);
                fragment.currentMediaId = mediaId;
                fragment.logEvent("health-restart");
                fragment.resetErrorState();
                // Listeners come off before stop and clearMediaItems, and go back on after
                // setMediaItem and before prepare.
                fragment.detachListeners(player);
                player.stop();
                player.clearMediaItems();
                player.setMediaItem(EpgFragment.buildMediaItem(url));
                fragment.attachListeners(player, params);
                player.prepare();
                player.setPlayWhenReady(true);
                player.play();
                OverlayHolder overlay = fragment.overlay;
                // The overlay is applied and bound again only when both the holder and its cached
                // views exist.
                if (overlay != null) {
                    PlayerOverlayViews cachedOverlayViews = (PlayerOverlayViews) overlay.overlayHolder;
                    if (cachedOverlayViews != null) {
                        EpgFragment.applyOverlay(fragment, cachedOverlayViews);
                        fragment.bindOverlay(cachedOverlayViews);
                    }
                }
                fragment.refreshControls();
                fragment.scheduleHideControls(200);
            }
            o = Result.constructor_impl(Unit.INSTANCE);
        }
        catch (Throwable error) {
            companion = Result.Companion;
            o = Result.constructor_impl(ResultKt.createFailure(error));
        }
        Result.exceptionOrNull_impl(o);
    }
}
