/*
 * Runs a preview of a guide item on a second PlayerView and later either keeps it or puts the main
 * player back the way it was. The constructor takes a snapshot of the fragment's playback state
 * before the preview. It also holds a PlaybackSession and two pending slots in Ref.ObjectRef
 * holders shared with the caller. playIfAvailable or prepareAndPlay start the preview, and both
 * check isReady before touching the player. applyResult then ends the session and, for a restore,
 * may call resumeIfCurrent, which a generation counter turns into a no-op once a newer restore has
 * begun.
 */
package app.epg3

import android.net.Uri
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.callbacks.TvMyWaveItem
import app.playback.PlaybackListener
import app.playback.PlaybackRequest
import app.playback.PlaybackSession
import app.sports.PlaybackAction
import app.timeshift.BackgroundWorkLambda
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every field is set at construction. The original* and restore* values are the snapshot of the
 * fragment before the preview, and applyResult writes them back when the preview is not committed.
 */
class PlaybackStarter(
    val fragment: EpgFragment,
    val sessionRef: Ref.ObjectRef<PlaybackSession>,
    val anchorView: View,
    val anchorChannelId: Long,
    val anchorStartTs: Long,
    val anchorEndTs: Long,
    val playWhenReady: Boolean,
    val originalVolume: Float?,
    val playerView: PlayerView,
    val pendingChannel: Ref.ObjectRef<TvPlaybackPreparation?>,
    val pendingProgram: Ref.ObjectRef<PlaybackRequest?>,
    val originalPlayer: ExoPlayer?,
    val originalMediaUri: Uri?,
    val originalPlayerKeepContentOnReset: Boolean,
    val completeState: PlaybackRequest?,
    val originalCurrentProgram: ProgramGuideSchedule?,
    val originalCurrentEpgProgram: ProgramGuideSchedule?,
    val originalCatchupSourceName: String?,
    val originalCatchupSourceId: Long?,
    val originalCatchupSourceIndex: Int,
    val originalMediaUrl: String?,
    val restoreEnabled: Boolean,
    val originalUnsplashAnchorRequest: PlaybackRequest?,
    val originalTrackParameters: TrackSelectionParameters?,
    val originalPlaybackParameters: PlaybackParameters?,
    val restorePlayWhenReady: Boolean,
    val restorePosition: Long,
    val restoreOnError: Boolean,
) {
    // The anchor's request is locked: the preview reports PROTECTED instead of loading.
    val contentProtected: Boolean
        get() = completeState?.isLocked == true

    /**
     * All five conditions must hold: the fragment still reports the anchor view, channel and time
     * range as current, and previews are on. The fragment must also still own this exact session;
     * the check is by reference, so a replaced session fails. Finally, the session is prepared and
     * the view lifecycle is at least RESUMED.
     */
    fun isReady(): Boolean =
        EpgFragment.isPlaybackRequestCurrent(fragment, anchorView, anchorChannelId, anchorStartTs, anchorEndTs) &&
            fragment.previewEnabled &&
            fragment.playbackSession === sessionRef.element &&
            sessionRef.element.isPrepared &&
            fragment.viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    /**
     * Loads the item's stream straight into the preview view. It returns true only if the player
     * ends up on the requested URL with no player error. It returns false before changing anything
     * when the request is not allowed, the starter is not ready, or no URL resolves.
     */
    suspend fun playIfAvailable(item: TvMyWaveItem): Boolean {
        val preferredProgram = EpgFragment.buildPlaybackRequest(fragment, item, fragment.buildSchedule(item, false))
        if (!EpgFragment.isPlaybackAllowed(fragment, preferredProgram) || !isReady()) return false

        val requestedUrl = fragment.resolveStreamUrl(preferredProgram) ?: return false
        // The main player is torn down once per session. mainPlaybackStopped stops a second call
        // from clearing the pending channel switch and stopping the player again.
        if (!sessionRef.element.mainPlaybackStopped) {
            fragment.pendingChannelSwitch = null
            fragment.channelSwitchRunnable?.let(fragment.handler::removeCallbacks)
            fragment.channelSwitchRunnable = null
            fragment.channelSwitchInfo = null
            fragment.resetPlaybackState()
            fragment.hideOverlays()
            fragment.stopMainPlayer()
            fragment.currentPlaybackRequest = null
        }
        sessionRef.element.mainPlaybackStopped = true
        // The finally clears isSwitchingPlayer on every exit, including the early returns inside
        // the try.
        fragment.isSwitchingPlayer = true
        return try {
            fragment.clearPlaybackInfo()
            fragment.clearTrackInfo()
            EpgFragment.configurePlayerView(playerView, fragment, false)
            // Drops per-track overrides from the previous stream so they do not carry over to the
            // new media.
            fragment.player?.let { player ->
                player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                    .clearOverrides()
                    .build()
            }
            fragment.playUrl(requestedUrl, true)
            val activePlayer = fragment.player ?: return false
            val activeUrl = activePlayer.currentMediaItem?.localConfiguration?.uri?.toString()
            // Both URLs are compared in normalized form so equivalent URLs match. If normalizeUrl
            // gives null for the request, the raw URL is the key, so a null activeKey never
            // matches it.
            val activeKey = fragment.normalizeUrl(activeUrl)
            val requestedKey = fragment.normalizeUrl(requestedUrl) ?: requestedUrl
            // A mismatch means playUrl did not leave this stream loaded, so the player is emptied
            // and the caller gets false.
            if (activeKey != requestedKey) {
                activePlayer.pause()
                activePlayer.stop()
                activePlayer.clearMediaItems()
                return false
            }
            originalVolume?.let { activePlayer.volume = it }
            activePlayer.playbackParameters = PlaybackParameters.DEFAULT
            fragment.autoPlayEnabled = true
            fragment.attachPlayer(activePlayer)
            val sessionState = sessionRef.element
            sessionState.release()
            val sequence = sessionState.sequence.id
            val playerListener = PlaybackListener(sessionState, sequence)
            sessionState.player = activePlayer
            sessionState.playerListener = playerListener
            activePlayer.addListener(playerListener)
            // An error already present after playUrl fails the session at once. Otherwise any
            // earlier retryJob is cancelled and replaced, so two jobs from this path never run for
            // the same session.
            if (activePlayer.playerError != null) {
                sessionState.fail()
            } else {
                sessionState.retryJob?.cancel()
                sessionState.retryJob = sessionState.lifecycleOwner.launch {
                    BackgroundWorkLambda(5, sequence, sessionState).run()
                }
            }
            // The result reflects only whether the player held an error at this point, not whether
            // playback has started.
            activePlayer.playerError == null
        } finally {
            fragment.isSwitchingPlayer = false
        }
    }

    /**
     * Prepares the channel on Dispatchers.IO, then moves the existing main player onto the preview
     * view and commits the request through the fragment. Readiness is checked again after the IO
     * step, because the anchor, the session or the lifecycle may have changed while it ran.
     */
    suspend fun prepareAndPlay(item: TvMyWaveItem): Boolean {
        val channelAdapter = fragment.channelAdapter ?: return false
        val requestedSchedule = fragment.buildSchedule(item, false)
        val prepared = withContext(Dispatchers.IO) {
            channelAdapter.preparePlayback(item, requestedSchedule)
        }
        if (!isReady()) return false
        val preparedProgram = EpgFragment.buildPlaybackRequest(fragment, item, prepared.schedule)
        if (!(EpgFragment.isPlaybackAllowed(fragment, preparedProgram) && isReady())) return false

        fragment.isSwitchingPlayer = true
        fragment.isPreparingPreview = true
        var committed = false
        return try {
            val player = fragment.player
            if (player != null) {
                val keepContent = originalPlayerKeepContentOnReset
                PlayerView.switchTargetView(player, fragment.playerView, playerView)
                EpgFragment.configurePlayerView(playerView, fragment, keepContent)
                // The stream is reloaded only when the player has nothing usable: no media items,
                // idle or ended. Otherwise the stream that is already running keeps playing in the
                // preview view.
                if (player.mediaItemCount == 0 || player.playbackState == Player.STATE_IDLE || player.playbackState == Player.STATE_ENDED) {
                    val primaryUrl = fragment.resolveStreamUrl(preparedProgram) ?: return false
                    fragment.playUrl(primaryUrl, true)
                    // If playUrl added no item, that counts as failure, and the finally below
                    // moves the player back.
                    if (fragment.player?.mediaItemCount == 0) return false
                }
            }

            // The pending slots are filled only on commit, so applyResult's COMMITTED branch finds
            // them set only after a successful commit here.
            committed = fragment.commitPlaybackRequest(preparedProgram)
            if (committed) {
                pendingChannel.element = prepared
                pendingProgram.element = preparedProgram
                // A failure from play is swallowed, so onItemStarted still runs and true is still
                // returned.
                runCatching { fragment.player?.play() }
                fragment.onItemStarted(item)
            }
            committed
        } finally {
            fragment.isPreparingPreview = false
            fragment.isSwitchingPlayer = false
            // Stop the old playback unless the original player still holds the original media.
            if (!committed && !sessionRef.element.mainPlaybackStopped) {
                val currentPlayer = fragment.player
                val currentUri = currentPlayer?.currentMediaItem?.localConfiguration?.uri
                if (currentPlayer !== originalPlayer || currentUri != originalMediaUri) {
                    fragment.stopMainPlayer()
                    fragment.currentPlaybackRequest = null
                    sessionRef.element.mainPlaybackStopped = true
                }
            }
            // This runs after the block above, which may have just set the flag. So every
            // uncommitted preview whose main player was stopped gets the player moved back to the
            // main view. For example, if the commit fails after playUrl loaded a new URI, the
            // block above stops the player and this one moves it back.
            if (!committed && sessionRef.element.mainPlaybackStopped) {
                EpgFragment.configurePlayerView(playerView, fragment, false)
                fragment.player?.let { currentPlayer ->
                    PlayerView.switchTargetView(currentPlayer, playerView, fragment.playerView)
                }
            }
        }
    }

    /**
     * Ends the preview session. COMMITTED hands the pending channel and request to the fragment.
     * Any other action resets voice input, and when restoreOldPlayer is true it rebuilds the state
     * from before the preview; RESTORE may also reload the original media.
     */
    fun applyResult(action: PlaybackAction, restoreOldPlayer: Boolean) {
        fragment.previewDialog?.dismiss()
        fragment.previewDialog = null
        if (restoreOldPlayer && action != PlaybackAction.COMMITTED) {
            fragment.restoreMainUi()
            fragment.updatePlayerControls()
        }
        // Clears the fragment's session only if it is still this one, so a session started
        // meanwhile is left in place.
        if (fragment.playbackSession === sessionRef.element) fragment.playbackSession = null
        fragment.isPreparingPreview = false
        fragment.isSwitchingPlayer = false

        try {
            fragment.player?.let { player ->
                if (playerView.player === player) {
                    PlayerView.switchTargetView(player, playerView, fragment.playerView)
                }
            }
        } catch (error: Exception) {
            // Detaching is best effort; the view is cleared below either way.
        } finally {
            playerView.player = null
        }

        // The return skips every restore step below, so a committed preview keeps the player with
        // its current media.
        if (action == PlaybackAction.COMMITTED) {
            fragment.currentPlaybackRequest = null
            pendingChannel.element?.let(fragment::applyPreparation)
            pendingProgram.element?.let { fragment.selectPlaybackRequest(it, false, true) }
            fragment.player?.let(fragment::finishPlayerSwitch)
            return
        }

        fragment.voiceInputPending.reset()
        // Without restoreOldPlayer none of the saved state is written back, and the player stays
        // as the preview left it.
        if (!restoreOldPlayer) return

        fragment.currentPlaybackRequest = completeState
        fragment.clearPlaybackInfo()
        fragment.clearTrackInfo()
        fragment.resetProgramInfo()
        fragment.resetErrorState()
        fragment.setCurrentProgram(originalCurrentProgram)
        fragment.currentEpgProgram = originalCurrentEpgProgram
        fragment.catchupSourceName = originalCatchupSourceName
        fragment.catchupSourceId = originalCatchupSourceId
        fragment.catchupSourceIndex = originalCatchupSourceIndex
        val mediaUrl = originalMediaUrl
        fragment.setCurrentUrl(mediaUrl)
        fragment.autoPlayEnabled = false
        fragment.playerView?.setKeepContentOnPlayerReset(false)
        // The player is emptied before the saved volume, track selection and playback parameters
        // are written back. A null snapshot leaves the current value as it is.
        fragment.player?.let { player ->
            player.pause()
            player.stop()
            player.clearMediaItems()
            originalVolume?.let { player.volume = it }
            originalTrackParameters?.let { player.trackSelectionParameters = it }
            originalPlaybackParameters?.let { player.playbackParameters = it }
        }
        EpgFragment.configurePlayerView(playerView, fragment, originalPlayerKeepContentOnReset)
        fragment.playerView?.setKeepContentOnPlayerReset(true)

        // The original media is reloaded only for RESTORE, and only while the anchor is still
        // current, the view is resumed, restoring is enabled and a non-blank URL was saved.
        if (action == PlaybackAction.RESTORE &&
            EpgFragment.isPlaybackRequestCurrent(fragment, anchorView, anchorChannelId, anchorStartTs, anchorEndTs) &&
            fragment.viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
            restoreEnabled && mediaUrl != null && !mediaUrl.isBlank()
        ) {
            // Each restore bumps restoreGeneration, and the value captured here goes to
            // resumeIfCurrent and both callbacks. For example, a restore holding generation 4 is
            // ignored by resumeIfCurrent once a later restore has set the counter to 5.
            val generation = fragment.restoreGeneration + 1L
            fragment.restoreGeneration = generation
            fragment.pendingRestoreUrl = mediaUrl
            val restoreRequest = originalUnsplashAnchorRequest
            // Falls back to anchorStartTs when there is no saved request or its playlistId is
            // null.
            val restoreStart = restoreRequest?.playlistId ?: anchorStartTs
            // When requestRestore returns true, the stream is resumed right here; otherwise no
            // resume is started by this method.
            if (fragment.voiceInputPending.requestRestore(
                    fragment.requireContext(),
                    fragment.viewLifecycleOwner,
                    anchorChannelId,
                    restoreStart,
                    mediaUrl,
                    restoreRequest,
                    EpgActionSupplier(generation, fragment),
                    LivePlaybackRestorer(
                        generation,
                        fragment,
                        mediaUrl,
                        restorePlayWhenReady,
                        playWhenReady,
                        restorePosition,
                        restoreOnError,
                        restoreRequest,
                        anchorView,
                        anchorChannelId,
                        anchorStartTs,
                        anchorEndTs,
                    ),
                )
            ) {
                resumeIfCurrent(
                    generation,
                    fragment,
                    mediaUrl,
                    restorePlayWhenReady,
                    playWhenReady,
                    restorePosition,
                    restoreOnError,
                    restoreRequest,
                    anchorView,
                    anchorChannelId,
                    anchorStartTs,
                    anchorEndTs,
                )
            }
            fragment.updatePlaybackUi()
            return
        }
        // If there was no player before the preview, the fragment's player is cleared and the
        // saved URL is set again after the clear.
        if (originalPlayer == null) {
            fragment.clearPlayer()
            fragment.setCurrentUrl(mediaUrl)
        }
        fragment.updatePlaybackUi()
    }

    companion object {
        /**
         * Loads the saved URL in program and brings back the position and request. It returns
         * without doing anything if generation no longer equals request.restoreGeneration, if
         * startTs and the three Longs are no longer the current request, or if the lifecycle is
         * below RESUMED. From applyResult, player carries restorePlayWhenReady, segment carries
         * playWhenReady, channel carries restorePosition, epg carries restoreOnError and channelId
         * carries the saved request.
         */
        @JvmStatic
        fun resumeIfCurrent(
            generation: Long,
            request: EpgFragment,
            program: String,
            player: Boolean,
            segment: Boolean,
            channel: Long,
            epg: Boolean,
            channelId: PlaybackRequest?,
            startTs: View,
            endTs: Long,
            playlistId: Long,
            errorIndex: Long,
        ) {
            if (generation != request.restoreGeneration ||
                !EpgFragment.isPlaybackRequestCurrent(request, startTs, endTs, playlistId, errorIndex)
            ) return
            if (!request.viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
            // pendingRestoreUrl is cleared only after the checks pass, so a stale call leaves a
            // newer restore's URL in place.
            request.pendingRestoreUrl = null
            request.playUrl(program, player)
            val resumePlayer = request.player
            // Seeks only when segment is true and channel is positive. A zero or negative value
            // keeps the stream's default start.
            if (segment && channel > 0L && resumePlayer != null) {
                resumePlayer.seekTo(channel)
            }
            request.autoPlayEnabled = player
            if (epg && channelId != null) {
                request.applyRestoredRequest(channelId)
            }
        }
    }
}
