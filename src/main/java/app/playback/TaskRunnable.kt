/*
 * Each instance holds one target and an integer id, and run() casts the target to the type that id
 * expects, so a mismatched pair fails with a ClassCastException. The branches reset views, drive a
 * pairing retry check, recheck cached keys before refreshing view models, order the profile list
 * and update session state. The else branch runs frame rate detection, which can re-post the same
 * runnable that the controller holds through a handler. The secondary constructor builds an
 * instance that rethrows a stored error on the thread that runs it.
 */
package app.playback

import account.DispatchTask
import account.PremiumManager
import account.SessionManager
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import androidx.media3.common.Player
import app.content.CallbackDispatcher
import app.framerate.FramerateController
import app.privavia.PrivaViaLibraryErrorHandler
import app.privavia.Page
import app.privavia.sync.AutoSeekListener
import app.subtitle.SubtitleSyncer
import app.sync3.EntitlementClient
import app.sync3.PairingRetryScheduler
import app.sync3.PairingTask
import app.sync3.PlaylistSyncUtils
import app.sync3.PremiumPairingTask
import app.sync3.StepListener
import app.sync3.SyncCallbackHandler
import app.sync3.SyncFailureHandler
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.tasks.Task
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.UserEntity
import com.albevo.wave_iptv.privavia.ui.PrivaViaHelpDialogFragment
import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryViewModel
import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsFragment
import com.albevo.wave_iptv.privavia.ui.PrivaViaSyncReportViewModel
import com.albevo.wave_iptv.theme.ThemeStudioFragment
import com.albevo.wave_iptv.trakt.ui.TraktSettingsFragment
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel
import com.albevo.wave_iptv.viewmodels.MyWaveViewModel
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel
import com.albevo.wavetvplayer.R
import errors.DeferredError
import app.core.AppUtils
import app.core.PlaylistUtils
import app.core.UpdateSourceTracker
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.Executors

/**
 * Runnable that performs one of several deferred actions on [target], selected by [taskId].
 */
class TaskRunnable(
    val target: Any,
    val taskId: Int,
) : Runnable {

    /**
     * Ignores message and stores the error with id 11, so run() throws it.
     */
    constructor(message: String, error: DeferredError) : this(error, 11)

    /**
     * Ids with no branch of their own, such as 1 and 7, fall through to the else branch and are
     * cast to FramerateController.
     */
    override fun run() {
        when (taskId) {
            0 -> {
                val holder = target as PlayerHolder
                // A null container makes this branch do nothing; otherwise it is hidden and its
                // scale goes back to 1.
                holder.container?.apply {
                    visibility = android.view.View.GONE
                    scaleX = 1f
                    scaleY = 1f
                }
            }

            2 -> {
                val holder = target as PlayerOverlayViews
                holder.connectionStatus.visibility = View.GONE
                // Alpha goes back to 1 and the text is emptied, so the next display starts from a
                // plain state.
                holder.connectionStatus.alpha = 1f
                holder.connectionStatus.text = ""
            }

            3 -> {
                val scheduler = target as PairingRetryScheduler
                // Runs only once the scheduler has started and no check is paused. During a
                // restore it reschedules with backoff; with no pairing active it runs a
                // PremiumPairingTask; otherwise it works on the pending pairing request.
                if (scheduler.startCount != 0 && !scheduler.retryPaused) {
                    if (UpdateSourceTracker.isRestoring()) {
                        // failureCount++ yields the count before incrementing and the index is
                        // capped at 8: the first check uses RETRY_DELAYS_MS[0], the second [1], and
                        // the ninth and every later one [8].
                        val attempt = maxOf(0, scheduler.failureCount++)
                        scheduler.scheduleCheck(PlaylistSyncUtils.RETRY_DELAYS_MS[minOf(attempt, 8)])
                    } else if (!scheduler.pairingActive) {
                        // Set before the async call, so later runs stop at the check above until
                        // something clears the flag. SyncCallbackHandler gets id 0 for success and
                        // 1 for failure.
                        scheduler.retryPaused = true
                        val repository = scheduler.repository
                        Tasks.call(
                            EntitlementClient.executor,
                            PremiumPairingTask(repository, 1)
                        )
                            .addOnSuccessListener(SyncCallbackHandler(scheduler, 0))
                            .addOnFailureListener(SyncCallbackHandler(scheduler, 1))
                    } else {
                        // With no pending request this run ends here, leaving retryPaused as it
                        // was.
                        val request = scheduler.pendingPairing ?: return
                        scheduler.retryPaused = true
                        scheduler.lastCheckMillis = SystemClock.elapsedRealtime()
                        val version: Long
                        // The state version is read under the premium lock, and the same captured
                        // value goes to StepListener on both paths below.
                        try {
                            val premium = PremiumManager.getInstance(scheduler.appContext)
                            synchronized(premium.stateLock) {
                                version = premium.stateVersion
                            }
                        } catch (e: RuntimeException) {
                            // retryPaused is already true and lastCheckMillis already updated when
                            // this retry is scheduled.
                            scheduler.scheduleRetry(request)
                            return
                        }
                        // A null or empty confirmed owner uid takes the shared-task path.
                        if (!TextUtils.isEmpty(request.confirmedOwnerUid)) {
                            val repository = scheduler.repository
                            repository.callOnExecutor(request.confirmedOwnerUid)
                                .addOnSuccessListener(StepListener(scheduler, request, version, 0))
                                .addOnFailureListener(SyncFailureHandler(scheduler, request, 0))
                        } else {
                            val repository = scheduler.repository
                            // Share one running task per pairing id.
                            val task = synchronized(EntitlementClient.cacheLock) {
                                val cache = EntitlementClient.taskCache
                                (cache[request.pairingId] as Task<Any?>?) ?: run {
                                    val executor = EntitlementClient.executor
                                    val newTask =
                                        Tasks.call(executor, PairingTask(repository, request, 0))
                                    cache[request.pairingId] = newTask
                                    newTask.addOnCompleteListener(
                                        executor,
                                        app.epg3.CallbackDispatcher(request, newTask, 28)
                                    )
                                    newTask
                                }
                            }
                            // Listeners are attached outside the lock. Id 1 marks the shared-task
                            // path, and id 0 marks the owner path above.
                            task.addOnSuccessListener(StepListener(scheduler, request, version, 1))
                                .addOnFailureListener(SyncFailureHandler(scheduler, request, 1))
                        }
                    }
                }
            }

            4 -> {
                val viewModel = target as CloudSyncViewModel
                viewModel.sessionPrefs.syncProfile("cloud_sync_auth")
            }

            5 -> {
                val viewModel = target as MyWaveViewModel
                // Cleared first, whether or not a refresh follows. Source mode 1 skips the check.
                viewModel.refreshScheduled.set(false)
                if (viewModel.sourceMode != 1) {
                    val ps = viewModel.clock.getActiveUserId()
                    val tz = viewModel.localStore.getSyncState(ps)
                    val et = viewModel.getEffectiveTime()
                    val ct = viewModel.contentType
                    val sm = viewModel.sourceMode
                    val sKey = viewModel.buildSourceKey(sm, ps, tz)
                    val app = viewModel.getApplication<android.app.Application>()
                    val now = viewModel.buildCacheKey(
                        ps, et, ct, sm, sKey,
                        AppUtils.includeHiddenGroups(app, ps),
                        Locale.getDefault().toLanguageTag(),
                        MyWaveViewModel.optionsKey(viewModel.options)
                    ) + "\n" + viewModel.buildSourceState(viewModel.sourceMode, ps)
                    // The key joins the cache key and the source state with a newline. A refresh
                    // runs only when it differs from both pendingKey and statusText, so a key
                    // already pending or shown triggers nothing.
                    if (now != viewModel.pendingKey && now != viewModel.statusText) {
                        viewModel.refresh(false)
                    }
                }
            }

            6 -> {
                val viewModel = target as ProfileSelectionViewModel
                val selection = viewModel.selectionMediator
                val excluded = ProfileSelectionViewModel.pendingSelections
                val userDao = viewModel.userDao
                try {
                    val activeUserId = viewModel.sessionRepository.getActiveUserId()
                    val list1 = ArrayList<UserEntity>()
                    // Profiles whose id is in pendingSelections are left out.
                    for (user in userDao.findAll()) {
                        if (user.userId !in excluded) {
                            list1.add(user)
                        }
                    }
                    val list2 = ArrayList<UserEntity>()
                    // The active profile is listed first.
                    val active = if (activeUserId != -1L) list1.firstOrNull { it.userId == activeUserId } else null
                    if (active != null) {
                        list2.add(active)
                        for (other in list1) {
                            if (other.userId != activeUserId) {
                                list2.add(other)
                            }
                        }
                    } else {
                        list2.addAll(list1)
                    }
                    selection.postValue(list2)
                } catch (_: Exception) {
                    // Any exception in the try block, including one from getActiveUserId, posts
                    // the filtered list unordered. findAll then runs a second time, and an
                    // exception from it here is not caught.
                    val list1 = ArrayList<UserEntity>()
                    for (user in userDao.findAll()) {
                        if (user.userId !in excluded) {
                            list1.add(user)
                        }
                    }
                    selection.postValue(list1)
                }
            }

            8 -> {
                val session = target as SessionManager
                // Both ids are reset to -1. apply() writes the preference removal asynchronously.
                session.setActiveUserId(-1L, false)
                session.setActivePlaylistId(-1L, false)
                session.prefs.edit().remove("syncSessionId").apply()
            }

            9 -> {
                val fragment = target as ThemeStudioFragment
                // requireContext throws once the fragment is detached, so the toast is shown only
                // while it is added.
                if (fragment.isAdded) {
                    PlaylistUtils.makeWaveToast(
                        fragment.requireContext(),
                        fragment.getString(R.string.theme_studio_import_failed),
                        1
                    ).show()
                }
            }

            10 -> {
                (target as AutoSeekListener).finish(true)
            }

            11 -> {
                // The stored error is thrown on whichever thread runs this task, not where it was
                // created.
                throw target as DeferredError
            }

            12 -> {
                (target as SubtitleSyncer).updateCues()
            }

            13 -> {
                val fragment = target as TraktSettingsFragment
                fragment.viewModel.syncStatus.setValue(true)
            }

            14 -> {
                (target as () -> Unit)()
            }

            15 -> {
                val viewModel = target as PrivaViaLibraryViewModel
                val pageState = viewModel.pageState
                val current = pageState.value as Page?
                if (current != null && current.loading) {
                    viewModel.loading = true
                } else {
                    val state = pageState.value as Page?
                    if (state != null && (viewModel.isSessionActive() && state.path.isNotBlank())) {
                        if (state.loading) {
                            viewModel.loading = true
                        } else {
                            // The new token goes to both the fetch and the error handler, so
                            // results from an older request can be told apart.
                            viewModel.requestToken += 1L
                            val l2 = viewModel.requestToken
                            // Reloads as many records as are already shown, starting from offset
                            // 0, and at least one: 0 records ask for 1, and 25 ask for 25.
                            val pageCount = maxOf(state.records.size, 1)
                            pageState.setValue(state.copy(loading = true, offset = 0, hasMore = false))
                            PrivaViaLibraryViewModel.fetchIfCurrent(
                                pageCount, l2, 0L, viewModel, null,
                                emptyList(), state
                            )
                                .whenComplete(
                                    CallbackDispatcher(
                                        PrivaViaLibraryErrorHandler(viewModel, l2, state, 1),
                                        19
                                    )
                                )
                        }
                    }
                }
            }

            16 -> {
                val fragment = target as PrivaViaSettingsFragment
                val manager = fragment.childFragmentManager
                // Showing after state is saved would throw, and the tag lookup keeps a second help
                // dialog from opening.
                if (!manager.isStateSaved && manager.findFragmentByTag("privavia_help") == null) {
                    PrivaViaHelpDialogFragment().apply {
                        arguments = Bundle().apply { putBoolean("tutorial", true) }
                    }.show(manager, "privavia_help")
                }
            }

            17 -> {
                val viewModel = target as PrivaViaSyncReportViewModel
                viewModel.refresh()
            }

            else -> {
                // Frame rate detection: cached value, track formats, decoder output rate,
                // then the estimator; retried while nothing is found.
                val controller = target as FramerateController
                val retry = controller.applyRunnable
                val fragment = controller.host.primary as EpgFragment
                val player = fragment.exoPlayer
                // Does nothing, and queues no retry, unless the fragment's current player is the
                // one the controller tracks.
                if (player != null && player === controller.player) {
                    val switcher = controller.displayModeSwitcher
                    // With auto frame rate off and the info overlay hidden (scheduleCheck's condition), any queued retry is
                    // cancelled.
                    if (!(switcher != null && switcher.autoFrameRateEnabled || fragment.infoOverlayVisible)) {
                        controller.getHandler().removeCallbacks(retry)
                        return
                    }
                    if (player.playbackState != Player.STATE_READY) {
                        val handler = controller.getHandler()
                        val p = controller.smoothCount
                        // Up to four retries 900 ms apart. smoothCount is shared with the retry in
                        // the ready path, so retries posted there count here too; at 4, no more
                        // are posted.
                        if (p < 4) {
                            controller.smoothCount = p + 1
                            handler.postDelayed(retry, 900L)
                        }
                        // Runs on every not-ready pass, whether or not a retry was posted.
                        FramerateController.checkPlaybackState(player)
                    } else {
                        // Returns the sampler's rate, after reporting it as "Estimator", when the
                        // estimator is on and the rate is positive. Otherwise it returns
                        // currentFps, which may be 0; an exception gives 0.
                        fun estimator(): Float {
                            return try {
                                val sampler = controller.sampler
                                if (sampler != null && controller.isEstimatorEnabled() && sampler.currentRate > 0.0f) {
                                    controller.onFrameRateDetected(
                                        "Estimator",
                                        sampler.currentRate.toFloat()
                                    )
                                    sampler.currentRate
                                } else {
                                    controller.currentFps
                                }
                            } catch (_: Exception) {
                                0.0f
                            }
                        }

                        fun detect(): Float {
                            return try {
                                // The URL cache is used only when no rate is known yet.
                                if (controller.currentFps <= 0.0f) {
                                    val entry = controller.getCachedEntry()
                                    if (entry != null) {
                                        controller.onFrameRateDetected(
                                            "UrlCache/" + entry.label,
                                            entry.fps.toFloat()
                                        )
                                    }
                                }
                                // A known rate is kept only when its source ranks at least 2 and
                                // is not the estimator; otherwise the player's formats are tried
                                // again.
                                if (controller.currentFps > 0.0f &&
                                    FramerateController.sourceRank(controller.currentLabel) >= 2 &&
                                    !FramerateController.isEstimatorSource(controller.currentLabel)
                                ) {
                                    controller.currentFps
                                } else {
                                    val currentPlayer = fragment.exoPlayer
                                    if (currentPlayer != null) {
                                        controller.onFormatChanged(
                                            currentPlayer.videoFormat,
                                            "VideoFormat"
                                        )
                                        // currentFps is read again after each onFormatChanged
                                        // call, which is how a format that yields a rate is
                                        // detected.
                                        if (controller.currentFps > 0.0f) {
                                            controller.currentFps
                                        } else {
                                            // Only video track groups are scanned; the first track
                                            // that gives a rate returns from detect at once.
                                            for (group in currentPlayer.currentTracks.groups) {
                                                if (group.type != androidx.media3.common.C.TRACK_TYPE_VIDEO) {
                                                    continue
                                                }
                                                for (i in 0 until group.length) {
                                                    val fmt =
                                                        group.getTrackFormat(i)
                                                    controller.onFormatChanged(
                                                        fmt,
                                                        "Track $i"
                                                    )
                                                    if (controller.currentFps > 0.0f) {
                                                        return controller.currentFps
                                                    }
                                                }
                                            }
                                            val counters = fragment.exoPlayer?.videoDecoderCounters
                                            if (counters != null) {
                                                counters.ensureUpdated()
                                                val rendered = counters.renderedOutputBufferCount.toLong()
                                                val now = SystemClock.elapsedRealtime()
                                                // lastSampleTime holds the previous rendered-frame
                                                // count and lastReportTime the previous clock time.
                                                // For example, 130 frames now against 100 before,
                                                // over 1000 ms, give 30 frames a second, which is
                                                // then snapped to a standard rate.
                                                val t = controller.lastSampleTime
                                                val u = controller.lastReportTime
                                                val g = if (t >= 0 && now > u) {
                                                    val dVal = rendered - t
                                                    val dMs = now - u
                                                    // A rate needs at least 12 new frames over at least
                                                    // 400 ms, and a result between 15 and 120. A
                                                    // negative lastSampleTime skips the measurement.
                                                    if (dVal >= 12L && dMs >= 400L) {
                                                        val avg = dVal * 1000f / dMs
                                                        if (avg in 15.0f..120.0f) {
                                                            FramerateController.snapToStandard(
                                                                avg,
                                                                true
                                                            )
                                                        } else 0f
                                                    } else 0f
                                                } else 0f
                                                // The baseline is updated even when no rate came
                                                // out, so the next pass measures from this point.
                                                controller.lastSampleTime = rendered
                                                controller.lastReportTime = now
                                                if (g > 0.0f) {
                                                    controller.onFrameRateDetected(
                                                        "DecoderCounters",
                                                        g.toFloat()
                                                    )
                                                    g
                                                } else estimator()
                                            } else {
                                                estimator()
                                            }
                                        }
                                    } else {
                                        estimator()
                                    }
                                }
                            } catch (_: Exception) {
                                0.0f
                            }
                        }

                        val g = detect()
                        // A rate from detect has already been reported under its own source label
                        // and is reported again here as "AutoDetection".
                        if (g > 0.0f) {
                            controller.onFrameRateDetected("AutoDetection", g.toFloat())
                        } else {
                            val handler = controller.getHandler()
                            val p = controller.smoothCount
                            if (p < 4) {
                                controller.smoothCount = p + 1
                                handler.postDelayed(retry, 900L)
                            } else if (!controller.stale && controller.isPlayingLive()) {
                                val y = controller.generation
                                val url = fragment.currentUrl
                                controller.stale = true
                                val ex = controller.executor
                                    ?: Executors.newSingleThreadExecutor().also {
                                        controller.executor = it
                                    }
                                ex.submit(DispatchTask(controller, y, url, 8))
                            }
                        }
                    }
                }
            }
        }
    }
}
