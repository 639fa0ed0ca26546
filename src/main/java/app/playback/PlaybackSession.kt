/*
 * Runs one playback attempt tied to a player view and reports each stage through an optional state
 * callback. load builds a key from the playlist, channel and stream URL, and skips a repeat that
 * already loaded without error. Otherwise it drops the previous player and launches a coroutine
 * that carries a fresh value of sequence.id. close runs only once: it raises sequence.id so a
 * token captured by an earlier load no longer matches, releases the player and passes the outcome
 * to the controller. notifyState delivers states only while the session is active.
 */
package app.playback

import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import app.callbacks.TvMyWaveItem
import app.callbacks2.RecordingSuspendLambda
import app.epg3.PlaybackStarter
import app.sports.IdFilter
import app.sports.PlaybackAction
import app.sports.PlayerState

class PlaybackSession(
    val playerView: PlayerView,
    @JvmField val lifecycleOwner: androidx.lifecycle.LifecycleCoroutineScope,
    @JvmField val controller: PlaybackStarter,
    var callback: ((PlayerState) -> Unit)?,
) {
    @JvmField val sequence: IdFilter = IdFilter()
    var active: Boolean = true
    var currentKey: String? = null
    @JvmField var loadBlocked: Boolean = false
    var player: Player? = null
    var playerListener: PlaybackListener? = null
    @JvmField var hasLoaded: Boolean = false
    var loadJob: kotlinx.coroutines.Job? = null
    @JvmField var retryJob: kotlinx.coroutines.Job? = null
    // Set by start: the caller's answer to whether this playback is still wanted.
    var isWanted: () -> Boolean = { true }
    // Set once a preview has stopped the main playback; the close then restores it.
    var mainPlaybackStopped: Boolean = false
    // Open and its player view on screen.
    val isPrepared: Boolean
        get() = active && playerView.isAttachedToWindow

    /**
     * A second call returns at once. If applyResult throws after a load, the captured player is
     * paused and stopped unless the reason is COMMITTED. The finally block always clears hasLoaded
     * and the callback, and sends CLOSED for any reason except COMMITTED.
     */
    fun close(reason: PlaybackAction) {
        if (!active) {
            return
        }
        active = false
        sequence.active = true
        sequence.id += 1
        loadJob?.cancel(null)
        loadJob = null
        // Captured before release() nulls the field, so the catch path can still reach the player.
        val currentPlayer = player
        release()
        try {
            controller.applyResult(reason, hasLoaded)
        } catch (err: Exception) {
            if (hasLoaded && reason != PlaybackAction.COMMITTED) {
                runCatching {
                    currentPlayer?.pause()
                    currentPlayer?.stop()
                }
            }
        } finally {
            hasLoaded = false
            val saved = callback
            callback = null
            if (reason != PlaybackAction.COMMITTED && saved != null) {
                saved.invoke(PlayerState.CLOSED)
            }
        }
    }

    fun notifyState(state: PlayerState) {
        if (active) {
            callback?.invoke(state)
        }
    }

    fun fail() {
        retryJob?.cancel(null)
        retryJob = null
        currentKey = null
        notifyState(PlayerState.ERROR)
    }

    fun start(item: TvMyWaveItem, isWanted: () -> Boolean) {
        this.isWanted = isWanted
        load(item)
    }

    fun load(item: TvMyWaveItem) {
        // A closed session, a blocked load or a caller that no longer wants playback ends the call
        // before any state is touched.
        if (!active || loadBlocked || !isWanted()) {
            return
        }
        if (!controller.isReady()) {
            return
        }
        if (controller.contentProtected) {
            notifyState(PlayerState.PROTECTED)
            return
        }
        // For example, playlist 3 and channel 42 give "3:42:" followed by the URL; a null part
        // renders as "null".
        val loadKey = "${item.playlistId}:${item.channelId}:${item.liveStreamUrl}"
        if (currentKey == loadKey) {
            val currentPlayer = player
            // The same key reloads only when the player reports an error or the earlier load never
            // completed.
            if (currentPlayer?.playerError == null && hasLoaded) {
                return
            }
        }
        currentKey = loadKey
        loadJob?.cancel(null)
        // The old job and player are cleared before the id is raised, so the new token is the only
        // current one.
        release()
        sequence.id += 1
        val token = sequence.id
        notifyState(PlayerState.LOADING)
        loadJob = coroutines.CoroutineLauncher.launch(
            lifecycleOwner,
            null,
            RecordingSuspendLambda(this, item, token, 7),
            3
        )
    }

    /**
     * Cancels the retry, detaches the listener and drops the reference; it calls neither stop nor
     * release on the Player.
     */
    fun release() {
        retryJob?.cancel(null)
        retryJob = null
        val listener = playerListener
        if (listener != null) {
            player?.removeListener(listener)
        }
        playerListener = null
        player = null
    }
}
