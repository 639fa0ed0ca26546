/*
 * Reacts to ExoPlayer events for the fragment's timeshift and catch-up playback, and turns each
 * callback into UI updates, recovery attempts or state resets on the fragment. Every callback
 * first checks isTimeshiftActive, so a listener still attached to a replaced or torn-down player
 * does nothing. Playback state changes drive the overlay, the loading indicator, the watchdog and
 * the black-screen guard. At the end of a stream the listener tries to resume inside the archive
 * window, or else moves on to the next program. Errors pass through an ordered chain: catch-up
 * recovery, HTTP-status handling for timeshift URLs, a one-time reload for unrecognized formats,
 * audio recovery, and finally up to five delayed reconnects before a fatal error.
 */
package app.epg3

import android.net.Uri
import android.os.SystemClock
import android.view.View
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.source.UnrecognizedInputFormatException
import app.content.DispatchTask
import app.playback.PlaybackErrorState
import app.playback.PlaybackMode
import app.playback.PlaybackParams
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import lastSession.ActionCodes
import nortador.Monitor
import stalker.StalkerConfigException
import stalker.StalkerUtils
import app.core.PlayerSettings
import app.core.CatchupUrls
import java.net.HttpURLConnection
import java.net.ProtocolException
import java.net.SocketException
import java.util.Locale

/**
 * The start time and player passed in here are handed to isCurrentPlayback on every event, and
 * that check decides whether this listener still acts.
 */
class TimeshiftPlayerListener(
    val fragment: EpgFragment,
    val startTime: Long,
    val player: ExoPlayer
) : Player.Listener {

    // Vrai seulement si ce listener appartient encore au lecteur actif du fragment
    fun isTimeshiftActive(): Boolean =
        !fragment.isTearingDown() && fragment.isCurrentPlayback(startTime, player, null)

    /**
     * Refreshes the player controls when the allowed commands change, but only while an overlay
     * holder exists.
     */
    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {
        if (!isTimeshiftActive()) return
        fragment.playerOverlay?.overlayHolder?.let { fragment.updatePlayerControls() }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (!isTimeshiftActive()) return
        val frag = fragment
        // Playing after a failure does not count as a resume: while isPlaybackFailed is set, the
        // else branch reports a stall instead.
        if (isPlaying && !frag.isPlaybackFailed) {
            // Start of playback clears each startup and waiting indicator: the buffering watch,
            // the resume hint, the startup overlay, any pending reconnect and the loading spinner.
            frag.onPlaybackResumed()
            EpgFragment.stopBufferingWatch(frag)
            frag.hideResumeHint()
            EpgFragment.hideStartupOverlay(frag)
            frag.cancelPendingReconnect()
            frag.hideLoadingIndicator()
            frag.logPlaybackEvent("playing")
        } else {
            frag.onPlaybackStalled()
        }
        // Runs after both branches, so the overlay's play/pause state follows the player whether
        // it started or stopped.
        frag.playerOverlay?.overlayHolder?.let { ui ->
            EpgFragment.syncOverlayPlayState(frag, ui)
            frag.updatePlayerControls()
        }
    }

    override fun onPlaybackStateChanged(state: Int) {
        if (!isTimeshiftActive()) return
        val frag = fragment
        when (state) {
            Player.STATE_IDLE -> {
                // After a failure the error UI is left as it is; only an idle player that has not
                // failed is treated as a stall.
                if (!frag.isPlaybackFailed) {
                    frag.onPlaybackStalled()
                    frag.hideLoadingIndicator()
                    frag.playerOverlay?.overlayHolder?.let { frag.updatePlayerControls() }
                }
            }
            Player.STATE_BUFFERING -> {
                Monitor.markCurrent("epg.video.first_buffering")
                frag.onPlaybackStalled()
                frag.overlayController?.showLoading()
                EpgFragment.showEndOfStream(frag, false)
                val c = frag.playerOverlay
                // While the overlay is visible, the watchdog's check clock restarts from now each
                // time buffering begins.
                if (c != null && c.visible) {
                    val h = frag.streamWatchdog
                    h?.let { it.lastCheckTime = SystemClock.elapsedRealtime() }
                    return
                }
            }
            Player.STATE_READY -> {
                Monitor.markCurrent("epg.video.ready")
                frag.onPlaybackResumed()
                EpgFragment.stopBufferingWatch(frag)
                // Reaching READY counts as full recovery: the failed flag, the reconnect counter,
                // any pending reconnect and the error state are all cleared, so the next error
                // starts again at attempt one.
                frag.isPlaybackFailed = false
                frag.reconnectAttempts = 0
                frag.cancelPendingReconnect()
                frag.resetErrorState()
                val hider = frag.overlayController
                // The overlay's scheduled hide is removed before the fade-out starts.
                hider?.handler?.removeCallbacks(hider.hideRunnable)
                hider?.fadeOutOverlay()
                frag.controlsHandler?.removeCallbacks(frag.hideControlsTask)
                frag.hideLoadingIndicator()
                frag.resetErrorState()
                // The connection status label becomes hidden, opaque and empty; its running
                // animation is cancelled first so it cannot change visibility or alpha again
                // afterwards.
                frag.currentOverlayViews()?.connectionStatus?.let {
                    it.animate().cancel()
                    it.visibility = View.GONE
                    it.alpha = 1.0f
                    it.text = ""
                }
                frag.updateStreamInfo()
                frag.updateTrackMenus()
                val guard = frag.blackScreenGuard
                // Unsuppresses the black-screen guard before activating its backup, the same
                // pairing used when tracks change.
                guard.suppressed = false
                guard.activateBlackScreenBackup()
                frag.scheduleOverlayRefresh(200L)
                frag.playerOverlay?.overlayHolder?.let { ui ->
                    EpgFragment.syncOverlayPlayState(frag, ui)
                    frag.updatePlayerControls()
                }
                frag.logPlaybackEvent("ready")
                return
            }
            Player.STATE_ENDED -> {
                frag.onPlaybackStalled()
                // At the stream end, the end-of-stream view is shown and no resume or advance is
                // tried.
                if (frag.isAtStreamEnd()) {
                    EpgFragment.showEndOfStream(frag, true)
                    return
                }
                val epgParams = frag.currentPlayback()
                // Worked out before any resume attempt; it later decides whether playNextProgram
                // is called when advancing fails.
                val needsEpgSync = (if (epgParams != null) frag.catchupSourceOf(epgParams) else null) != null
                var resumed = false
                if (epgParams != null) {
                    // Reprise à la position courante si elle est encore dans la fenêtre d'archive
                    if (frag.catchupSourceOf(epgParams) != null) {
                        val range = frag.currentSeekRange()
                        if (range != null) {
                            val position = range.positionMs
                            val window = frag.archiveWindowOf(epgParams)
                            // Example: with an archive window of 1000 to 5000 and a live edge of
                            // 4000, position 3000 resumes, while 4500 is inside the window but
                            // past the live edge and falls through to advancing.
                            if (window != null && position >= window.startMs && position <= window.endMs) {
                                val liveEdge = frag.liveEdgeOf(epgParams)
                                if (liveEdge != null && position <= liveEdge) {
                                    // Pending seek, seek bar and prepared switch are cleared
                                    // first, so the resume starts without leftover seek or switch
                                    // state.
                                    frag.cancelScheduledSeek()
                                    frag.resetSeekBar()
                                    frag.clearPendingSwitch()
                                    resumed = frag.resumeFromPosition(position, epgParams)
                                }
                            }
                        }
                    }
                    if (resumed) {
                        return
                    }
                }
                // Advancing is tried first. If it fails while hasNextProgram reports a next
                // program, it is tried once more. Otherwise, for catch-up playback,
                // playNextProgram(null) is called, and if none of these apply the player stays
                // ended.
                if (!EpgFragment.tryAdvanceToNext(frag)) {
                    if (frag.hasNextProgram()) {
                        EpgFragment.tryAdvanceToNext(frag)
                        return
                    }
                    if (needsEpgSync) {
                        frag.playNextProgram(null)
                        return
                    }
                }
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        if (!isTimeshiftActive()) return
        val frag = fragment
        frag.onPlaybackStalled()
        frag.clearPendingSwitch()
        frag.playerOverlay?.overlayHolder?.let { frag.updatePlayerControls() }
        // Without a context no string can be built, so the handler stops here after the controls
        // refresh.
        val ctx = frag.context ?: return

        val sp = frag.currentPlayback()
        // Catch-up playback gets the first chance: if recoverCatchup succeeds, none of the later
        // steps run.
        if (sp != null && frag.isCatchupParams(sp) &&
            frag.recoverCatchup(sp, null)) {
            return
        }

        var retried = false

        val failedPlayingUrl = frag.currentUrl
        if (failedPlayingUrl != null && EpgFragment.isTimeshiftUrl(failedPlayingUrl)) {
            val player = frag.exoPlayer
            if (player != null) {
                // The failing URL is recorded only when no URL fallbacks are queued.
                if (frag.urlFallbacks.isEmpty()) {
                    frag.recordFailedUrl(-1L, failedPlayingUrl)
                }
                // Code HTTP de la première réponse invalide dans la chaîne des causes
                var errCode: Int? = null
                var t: Throwable? = error.cause ?: error
                while (t != null) {
                    if (t is HttpDataSource.InvalidResponseCodeException) {
                        errCode = t.responseCode
                        break
                    }
                    // Each HttpDataSourceException is stepped into through its cause until an
                    // InvalidResponseCodeException yields a status code; if none is found, errCode
                    // stays null. Example: a 404 wrapped inside the playback error yields errCode
                    // 404.
                    if (t is HttpDataSource.HttpDataSourceException) {
                        val inner = t.cause
                        if (inner != null && inner !== t) {
                            t = inner
                            continue
                        }
                    }
                    t = t.cause
                }
                val isArchive = StalkerUtils.isArchiveUri(failedPlayingUrl)
                var messageShown = false
                if (isArchive) {
                    // For archive URLs, 401, 403 and 458 show the forbidden message, 429 the
                    // rate-limited message with argument 20, and 400, 404, 410, 422 and 451 the
                    // not-available message. Any other code, or null, leaves messageShown false.
                    when (errCode) {
                        HttpURLConnection.HTTP_UNAUTHORIZED -> {
                            frag.timeshiftErrorHandled = true
                            frag.showTimeshiftError(frag.getString(R.string.toast_timeshift_forbidden), null)
                            messageShown = true
                        }
                        HttpURLConnection.HTTP_FORBIDDEN -> {
                            frag.timeshiftErrorHandled = true
                            frag.showTimeshiftError(frag.getString(R.string.toast_timeshift_forbidden), null)
                            messageShown = true
                        }
                        458 -> {
                            frag.timeshiftErrorHandled = true
                            frag.showTimeshiftError(frag.getString(R.string.toast_timeshift_forbidden), null)
                            messageShown = true
                        }
                        429 -> {
                            frag.timeshiftErrorHandled = true
                            frag.showTimeshiftError(frag.getString(R.string.toast_timeshift_rate_limited, 20), null)
                            messageShown = true
                        }
                        HttpURLConnection.HTTP_BAD_REQUEST -> {
                            frag.timeshiftErrorHandled = true
                            frag.showTimeshiftError(frag.getString(R.string.dialog_timeshift_non_disponible), null)
                            messageShown = true
                        }
                        HttpURLConnection.HTTP_NOT_FOUND -> {
                            frag.timeshiftErrorHandled = true
                            frag.showTimeshiftError(frag.getString(R.string.dialog_timeshift_non_disponible), null)
                            messageShown = true
                        }
                        HttpURLConnection.HTTP_GONE -> {
                            frag.timeshiftErrorHandled = true
                            frag.showTimeshiftError(frag.getString(R.string.dialog_timeshift_non_disponible), null)
                            messageShown = true
                        }
                        422 -> {
                            frag.timeshiftErrorHandled = true
                            frag.showTimeshiftError(frag.getString(R.string.dialog_timeshift_non_disponible), null)
                            messageShown = true
                        }
                        451 -> {
                            frag.timeshiftErrorHandled = true
                            frag.showTimeshiftError(frag.getString(R.string.dialog_timeshift_non_disponible), null)
                            messageShown = true
                        }
                    }
                }

                // From here the error counts as handled. Only the reload and alternate-source
                // paths below replace this with their own result, and the path where no socket,
                // protocol or format cause is found sets it back to false so the generic steps
                // run.
                retried = true
                if (!messageShown) {
                    // Only non-archive URLs can reach this 404 branch, because archive 404s
                    // already showed a message above; an alternate source is tried first.
                    if (errCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        if (!frag.tryAlternateSource()) {
                            var fallbackSubUrl: String? = null
                            // A fallback URL is built only when no fallbacks are queued and the
                            // URL either has no /timeshift/ segment or uses timeshift.php. It
                            // needs scheme, authority and the username, password, stream, start
                            // and duration query parameters; any parse failure leaves it null.
                            // Example: stream=7 becomes the stream name 7.m3u8.
                            if (frag.urlFallbacks.isEmpty() && (!failedPlayingUrl.contains("/timeshift/") || failedPlayingUrl.contains("timeshift.php"))) {
                                try {
                                    val uri = Uri.parse(failedPlayingUrl)
                                    val scheme = uri.scheme; val host = uri.authority
                                    val un = uri.getQueryParameter("username"); val pw = uri.getQueryParameter("password")
                                    val stream = uri.getQueryParameter("stream"); val start = uri.getQueryParameter("start"); val dur = uri.getQueryParameter("duration")
                                    if (scheme != null && host != null && un != null && pw != null && stream != null && start != null && dur != null) {
                                        fallbackSubUrl = CatchupUrls.buildTimeshiftUrl(scheme + "://" + host, un, pw, dur, start, "$stream.m3u8", false, null)
                                    }
                                } catch (e: Throwable) { }
                            }
                            // Reloads only when the rebuilt URL differs from the failing one.
                            // Otherwise the not-available message is shown and retried stays true.
                            if (fallbackSubUrl != null && fallbackSubUrl != failedPlayingUrl) {
                                retried = frag.reloadStream(player, fallbackSubUrl, false, true)
                            } else {
                                frag.timeshiftErrorHandled = true
                                frag.showTimeshiftError(frag.getString(R.string.dialog_timeshift_non_disponible), null)
                            }
                        }
                    } else if (errCode == HttpURLConnection.HTTP_FORBIDDEN || errCode == 429) {
                        // Only non-archive URLs arrive here with 403 or 429, so they get a message
                        // but no retry.
                        frag.timeshiftErrorHandled = true
                        val msg = if (errCode == 429) frag.getString(R.string.toast_timeshift_rate_limited, 20) else frag.getString(R.string.toast_timeshift_forbidden)
                        frag.showTimeshiftError(msg, null)
                    } else {
                        var stalkerConfigEx: StalkerConfigException? = null
                        var t2: Throwable? = error
                        // Walks the whole cause chain, starting at the error itself, looking for a
                        // StalkerConfigException, and stops on a cause that refers to itself.
                        while (t2 != null) { if (t2 is StalkerConfigException) { stalkerConfigEx = t2; break }; t2 = if (t2.cause === t2) null else t2.cause }
                        if (isArchive && stalkerConfigEx != null) {
                            frag.timeshiftErrorHandled = true
                            // Outcomes 2 and 3 from severityOf show the forbidden message and any
                            // other outcome the not-available message. For non-archive URLs this
                            // branch is skipped even when the exception is present.
                            val outcome = ActionCodes.severityOf(stalkerConfigEx.code)
                            val msgRes = if (outcome == 2 || outcome == 3) R.string.toast_timeshift_forbidden else R.string.dialog_timeshift_non_disponible
                            frag.showTimeshiftError(frag.getString(msgRes), null)
                        } else {
                            // Playlist HLS reçue là où un autre format était attendu
                            var isUpstreamHtmlError = false
                            t2 = error.cause ?: error
                            while (t2 != null) { val msg = t2.message ?: ""; if (t2.javaClass.name.contains("ParserException") && msg.contains("#EXTM3U")) { frag.timeshiftErrorHandled = true; isUpstreamHtmlError = true; break }; t2 = t2.cause }
                            // A parser exception whose message contains #EXTM3U marks the error
                            // handled, and retried then takes the result of trying an alternate
                            // source.
                            if (isUpstreamHtmlError) { retried = frag.tryAlternateSource() }
                            else {
                                var is404Upstream = false
                                var unrecognized = false
                                var t3: Throwable? = error.cause ?: error
                                // Flags an HTTP data source failure that has no cause or a socket
                                // or protocol cause, or a bare socket or protocol exception
                                // anywhere in the chain.
                                while (t3 != null) { if (t3 is HttpDataSource.HttpDataSourceException) { val cause = t3.cause; if (cause == null || cause is SocketException || cause is ProtocolException) { is404Upstream = true; break } }; if (t3 is SocketException || t3 is ProtocolException) { is404Upstream = true; break }; t3 = t3.cause }
                                t3 = error.cause ?: error
                                while (t3 != null && !unrecognized) { if (t3 is UnrecognizedInputFormatException) { unrecognized = true }; t3 = t3.cause }
                                // When neither scan matches, the timeshift path gives up and the
                                // generic format, audio and reconnect steps take over.
                                if (!is404Upstream && !unrecognized) {
                                    retried = false
                                } else if (!frag.tryAlternateSource()) {
                                    // When no alternate source works, the same URL is reloaded
                                    // once. timeshiftErrorHandled is set before the reload, so a
                                    // second such error on this path returns false, and URLs
                                    // excluded by isRetryExcluded are never reloaded here.
                                    retried = if (!frag.timeshiftErrorHandled && !EpgFragment.isRetryExcluded(failedPlayingUrl)) {
                                        frag.timeshiftErrorHandled = true
                                        frag.reloadStream(player, failedPlayingUrl, true, true)
                                    } else false
                                }
                            }
                        }
                    }
                }
            }
        }
        if (retried) return

        // Format non reconnu : une seule relance par URL
        val playingUrl = frag.currentUrl
        var reloaded = false
        // Timeshift URLs and retry-excluded URLs skip the format reload.
        if (playingUrl != null && !EpgFragment.isTimeshiftUrl(playingUrl) && !EpgFragment.isRetryExcluded(playingUrl)) {
            var unrecognized = false
            var t: Throwable? = error.cause ?: error
            while (t != null) {
                if (t is UnrecognizedInputFormatException) {
                    unrecognized = true
                    break
                }
                t = t.cause
            }
            if (unrecognized) {
                val player = frag.exoPlayer
                // formatRetryDone and formatRetryUrl limit the reload to once per URL. Example:
                // URL A failing twice reloads once and then falls through, while a later URL B
                // gets its own reload. The reconnect counter is zeroed before the reload.
                if (player != null && (!frag.formatRetryDone || playingUrl != frag.formatRetryUrl)) {
                    frag.formatRetryDone = true
                    frag.formatRetryUrl = playingUrl
                    frag.reconnectAttempts = 0
                    reloaded = frag.reloadStream(player, playingUrl, false, false)
                }
            }
        }
        if (reloaded) return

        var audioRecovered = false
        // Discontinuity errors go to handleDiscontinuityError and never to audio recovery, but
        // they still continue to the reconnect steps.
        if (PlaybackErrorState.isDiscontinuityError(error)) {
            frag.handleDiscontinuityError()
        } else {
            val audioCtx = frag.context
            if (audioCtx != null) {
                val audioPassthroughEnabled = PlayerSettings.getInstance(audioCtx).isAudioPassthroughEnabled()
                val hasMultichannelHint = frag.exoPlayer?.audioFormat?.let { it.channelCount != Format.NO_VALUE && it.channelCount > 2 } ?: false
                // Audio recovery is considered only with passthrough enabled or a current audio
                // format of more than two channels. Example: channelCount 6 qualifies, 2 does not,
                // and Format.NO_VALUE counts as no hint.
                if (audioPassthroughEnabled || hasMultichannelHint) {
                    val isAudioErr = when (error.errorCode) { PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED, PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED -> true; else -> false }
                    var rootCause: Throwable = error; var c: Throwable? = error.cause
                    // Follows causes to the deepest one and stops if a cause refers to itself.
                    while (c != null && c !== rootCause) { rootCause = c; c = c.cause }
                    val isInitOrWrite = rootCause is AudioSink.InitializationException || rootCause is AudioSink.WriteException
                    val errorText = StringBuilder()
                    if (error.message != null) errorText.append(error.message)
                    if (rootCause.message != null) { if (errorText.isNotEmpty()) errorText.append(' '); errorText.append(rootCause.message) }
                    val text = if (errorText.isNotEmpty()) errorText.toString().lowercase(Locale.ROOT) else ""
                    val isAudioRelatedByText = text.contains("audiotrack") || text.contains("audiosink")
                    // Any one signal is enough: an audio-track init or write error code, an
                    // AudioSink init or write exception as root cause, or the lowercased combined
                    // messages mentioning audiotrack or audiosink.
                    if (isAudioErr || isInitOrWrite || isAudioRelatedByText) {
                        audioRecovered = frag.recoverFromAudioError(error)
                    }
                }
            }
        }
        if (audioRecovered) return

        // The focused view is captured here and handed to the deferred task posted at the end of
        // this handler.
        val parentDecorView = frag.activity?.currentFocus
        frag.cancelPendingReconnect()
        // Each error that gets this far adds one. Attempts 1 to 4 schedule a reconnect after 1000
        // ms; example: a counter at 4 becomes 5, fails the check and shows the fatal error.
        frag.reconnectAttempts++
        if (frag.reconnectAttempts < 5) {
            frag.showReconnectIndicator()
            frag.showStatusMessage(ctx.getString(R.string.toast_tentative_de_connexion_format, frag.reconnectAttempts), false)
            val player = frag.exoPlayer
            var retryPosted = false
            // A reconnect is posted only while the player or its overlay is visible and there is a
            // current media item or a non-empty URL. The task receives the playback token, the
            // player, the item and the URL.
            if (player != null && (frag.playerVisible || (frag.playerOverlay?.visible == true))) {
                val ci = player.currentMediaItem
                val url = frag.currentUrl
                val sessionId = frag.playbackToken
                if (ci != null || !url.isNullOrEmpty()) {
                    val task = DispatchTask(frag, sessionId, player, ci, url)
                    frag.pendingReconnect = task
                    frag.reconnectHandler.postDelayed(task, 1000L)
                    retryPosted = true
                }
            }
            if (!retryPosted) {
                // When nothing could be posted, the counter is set to 5 so the attempt budget is
                // used up and the fatal error is shown at once.
                frag.reconnectAttempts = 5
                val fm = ctx.getString(R.string.toast_echec_de_la_connexion_apres_5_tentatives)
                frag.showFatalError(fm, EpgFragment.errorDetails(error))
            }
        } else {
            val fm = ctx.getString(R.string.toast_echec_de_la_connexion_apres_5_tentatives)
            frag.showFatalError(fm, EpgFragment.errorDetails(error))
        }
        // Runs after both the retry path and the fatal path.
        val v = frag.view
        if (v != null) {
            v.post(EpgDeferredTask(1, parentDecorView, frag))
        }
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        if (!isTimeshiftActive()) return
        val frag = fragment
        val transition = frag.pendingTransition
        // A prepared switch applies only when every pending field is set, the pending player is
        // still the fragment's player, and the new item's URI string equals the pending URL.
        if (transition != null) {
            val targetTime = transition.targetTimeMs
            val pendingPlayer = frag.pendingPlayer
            if (pendingPlayer != null) {
                val pendingUrl = frag.pendingUrl
                if (pendingUrl != null) {
                    val params = frag.pendingParams
                    if (params != null) {
                        val sourceKey = frag.pendingSourceKey
                        if (sourceKey != null) {
                            val itemUrl = mediaItem?.localConfiguration?.uri?.toString()
                            // Bascule préparée vers ce flux : on l'applique une fois l'élément arrivé
                            if (pendingPlayer === frag.exoPlayer && pendingUrl == itemUrl) {
                                // If canApplyTransition refuses, the pending switch is cleared and
                                // only the media-transition event is logged.
                                if (frag.canApplyTransition(frag.pendingSessionToken, params, sourceKey)) {
                                    frag.clearPendingSwitch()
                                    frag.pendingSeekPositionMs = C.TIME_UNSET
                                    frag.onStreamUrlChanged(pendingUrl)
                                    frag.activeStreamUrl = pendingUrl
                                    // The new params become timeshift and not live, with the
                                    // pending URL and start position 0.
                                    val builder = params.toBuilder()
                                    builder.mode = PlaybackMode.TIMESHIFT
                                    builder.url = pendingUrl
                                    builder.startPositionMs = 0L
                                    builder.isTimeshift = true
                                    builder.isLive = false
                                    val newParams = PlaybackParams(builder)
                                    val window = frag.timeshiftWindowOf(params)
                                    // The seek range is kept only when the target time is in the
                                    // timeshift window, start inclusive and end exclusive, and the
                                    // transition's range is clamped into it. Example: window
                                    // 1000..5000, range 500..6000, target 2000 gives 1000..5000.
                                    // If buildSeekRange returns null, the previous range stays.
                                    if (window != null && targetTime >= window.first && targetTime < window.second) {
                                        val range = EpgFragment.buildSeekRange(
                                            window.first,
                                            window.second,
                                            transition.rangeStartMs.coerceAtLeast(window.first),
                                            transition.rangeEndMs.coerceAtMost(window.second)
                                        )
                                        if (range != null) {
                                            frag.seekRangeKey = EpgFragment.seekRangeKeyFor(newParams)
                                            frag.seekRange = range
                                        }
                                    } else {
                                        frag.seekRangeKey = null
                                        frag.seekRange = null
                                    }
                                    frag.playbackViewModel.setSelectedChannel(newParams)
                                    frag.playbackViewModel().addToHistory(newParams)
                                    // Items before the current one are removed so the playlist
                                    // starts at the new stream; runCatching swallows any failure.
                                    val currentIndex = pendingPlayer.currentMediaItemIndex
                                    if (currentIndex > 0) {
                                        runCatching { pendingPlayer.removeMediaItems(0, currentIndex) }
                                    }
                                    frag.playerOverlay?.overlayHolder?.let { ui ->
                                        EpgFragment.syncOverlayPlayState(frag, ui)
                                        EpgFragment.updateOverlayTrackButtons(frag, ui)
                                        frag.updatePlayerControls()
                                    }
                                    CatchupUrls.markUrlPlayed(pendingUrl)
                                    frag.logPlaybackEvent("transitioned")
                                    return
                                }
                                frag.clearPendingSwitch()
                            }
                        }
                    }
                }
            }
        }
        // Logged for each transition that did not apply a prepared switch.
        frag.logPlaybackEvent("media-transition")
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        if (!isTimeshiftActive()) return
        val frag = fragment
        val monitor = frag.streamWatchdog
        // Any discontinuity resets the watchdog: progress time becomes now, the stall and check
        // times become unset, the last position becomes -1, and the stall start and restart count
        // go to zero.
        if (monitor != null) {
            val now = SystemClock.elapsedRealtime()
            monitor.lastStallTime = C.TIME_UNSET
            monitor.lastProgressTime = now
            monitor.lastCheckTime = C.TIME_UNSET
            monitor.lastPosition = -1L
            monitor.stallStartTime = 0L
            monitor.restartCount = 0L
        }
        frag.logPlaybackEvent("position-discontinuity")
    }

    override fun onTracksChanged(tracks: Tracks) {
        if (!isTimeshiftActive()) return
        val frag = fragment
        // Track changes refresh the track menus and overlay buttons and rearm the black-screen
        // guard, with the overlay refresh after 150 ms instead of the 200 ms used on READY.
        frag.onTracksUpdated()
        frag.updateTrackMenus()
        val guard = frag.blackScreenGuard
        guard.suppressed = false
        guard.activateBlackScreenBackup()
        frag.scheduleOverlayRefresh(150L)
        frag.playerOverlay?.overlayHolder?.let { EpgFragment.updateOverlayTrackButtons(frag, it) }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        if (!isTimeshiftActive()) return
        val frag = fragment
        frag.updateVideoSize(videoSize)
        // The HDR label follows the player's current video format, which may be null when there is
        // no player or no video.
        frag.framerateController?.updateHdrLabel(frag.exoPlayer?.videoFormat)
        frag.playerOverlay?.overlayHolder?.let { EpgFragment.updateOverlayTrackButtons(frag, it) }
    }
}
