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

import kotlin.text.StringsKt;

/**
 * Holds the timeout settings and restart state for the playback health check. The time fields hold
 * Long.MIN_VALUE + 1, the media3 unset-time value, and lastPosition holds -1 before anything is
 * recorded.
 */
public final class StreamHealthWatchdog {

    public final long initialTimeoutMs;
    public final long stallTimeoutMs;
    public final long hardTimeoutMs;
    public final long retryDelayMs;
    public final long maxWaitMs;
    public final long minStallMs;
    public final long restartDelayMs;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final PlaybackResumer host;
    public boolean recovering = false;
    public long lastStallTime = -9223372036854775807L;
    public long lastProgressTime = -9223372036854775807L;
    public long lastCheckTime = -9223372036854775807L;
    public long lastPosition = -1L;
    public long stallStartTime = 0;
    public long restartCount = 0;
    public long lastRestartTime = 0;
    public final TaskDispatcher recoveryRunnable = new TaskDispatcher(this, 20);

    public StreamHealthWatchdog(PlaybackResumer host) {
        this.host = host;
        this.initialTimeoutMs = 5000;
        this.stallTimeoutMs = 15000;
        this.hardTimeoutMs = 40000;
        this.retryDelayMs = 20000;
        this.maxWaitMs = 45000;
        this.minStallMs = 7000;
        this.restartDelayMs = 10000;
    }

    /**
     * Restarts the current stream in place, throttled to one attempt per 30 s. It returns without
     * effect when there is no player, no params, or the playback has moved on.
     */
    public static void restartPlayback(StreamHealthWatchdog watchdog, String trigger, long now) {
        // At most one restart every 30 seconds.
        if (watchdog.lastRestartTime > 0 && now - watchdog.lastRestartTime < 30000) {
            return;
        }
        // This is stamped before the player and params checks, so an attempt that bails out still
        // blocks the next one. For example, a stamp at 100000 skips now=125000 and allows
        // now=130000. A stamp of 0 means no attempt has been made yet.
        watchdog.lastRestartTime = now;
        PlaybackResumer host = watchdog.host;
        // Throws NullPointerException here if host is null.
        host.getClass();
        EpgFragment fragment = host.fragment;
        ExoPlayer player = fragment.player;
        if (player == null) {
            return;
        }
        long resumePositionMs = fragment.resumePositionMs;
        PlaybackParams params = (PlaybackParams) fragment.getPlayerViewModel().selectedChannel.getValue();
        if (params == null) return;
        if (!fragment.isPlaybackCurrent(resumePositionMs, player, params)) return;
        // In reload-recovery mode the stream is never restarted directly. tryRecover runs first,
        // and the channel is reloaded only when it returns false.
        if (fragment.usesReloadRecovery()) {
            "health-".concat(trigger);
            if (!fragment.tryRecover(params)) {
                "health-".concat(trigger);
                fragment.reloadChannel(params, null);
                return;
            }
            return;
        } else {
            if (!fragment.isRestartEnabled() || !EpgFragment.canRestart(params)) {
                return;
            }
        }
        String mediaId = fragment.getMediaId(params);
        // Falls back to the last known media id when params yield none. A null or blank fallback
        // aborts the restart.
        if (mediaId == null && ((mediaId = fragment.lastMediaId) == null || StringsKt.isBlank(mediaId))) {
            return;
        }
        String url = fragment.buildStreamUrl(params, mediaId);
        try
        {
            // Checked again inside the try, so a playback change after the earlier check skips the
            // restart.
            if (fragment.isPlaybackCurrent(resumePositionMs, player, params)) {
                fragment.recordStreamSwitch(mediaId, url);
                fragment.cancelPendingRetries();
                StallDetector stallDetector = fragment.stallDetector;
                stallDetector.stalled = false;
                stallDetector.buffering = false;
                stallDetector.reset();
                fragment.updateNowPlaying(params, url);
                fragment.saveLastMediaId(mediaId);
                fragment.currentMediaId = mediaId;
                fragment.logEvent("health-restart");
                fragment.resetErrorState();
                // Listeners are detached before stop and clear and reattached only once the new
                // item is set.
                fragment.detachListeners(player);
                player.stop();
                player.clearMediaItems();
                player.setMediaItem(EpgFragment.buildMediaItem(url));
                fragment.attachListeners(player, params);
                player.prepare();
                player.setPlayWhenReady(true);
                player.play();
                OverlayHolder overlay = fragment.overlay;
                if (overlay != null) {
                    PlayerOverlayViews cachedOverlayViews = (PlayerOverlayViews) overlay.overlayHolder;
                    if (cachedOverlayViews != null) {
                        EpgFragment.applyOverlay(fragment, cachedOverlayViews);
                        fragment.bindOverlay(cachedOverlayViews);
                    }
                }
                fragment.updatePlayerControls();
                fragment.scheduleHideControls(200);
            }
        }
        catch (Throwable error) {
            // Any throwable from the restart is dropped and not rethrown to the caller.
        }
    }
}
