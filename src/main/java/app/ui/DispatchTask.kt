/*
 * Wraps a deferred callback in one Runnable. Each constructor stores a kind code, a long request
 * value and up to three objects. run() switches on kind, casts those objects back and does that
 * branch's work. Many branches first compare requestId with a generation, version or position held
 * by the target, and do nothing when it no longer matches, so a late callback from an older
 * request is dropped. Some branches call DAOs, repositories or blocking locks and then post a
 * result to a main handler. Others set views and LiveData values directly, so they must run on the
 * main thread.
 */
package app.ui

import android.text.TextUtils
import android.view.View
import android.widget.ViewSwitcher
import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import androidx.media3.common.Player
import app.core.CatchupUrls
import app.channels.ChannelListener
import app.callbacks2.CloudSyncTaskListener
import app.playlist.ConnectionState
import app.content.LoadState
import app.epg3.BackgroundAction
import app.epg3.DisplayedProgramGuideSnapshot
import app.epg3.EpgFocusAction
import app.epg3.EpgViewRunnable
import app.epg3.FilmGroupActionTask
import app.epg3.GroupAutoLoadRunnable
import app.epg3.SidebarGroupListAdapter
import app.epg3.PendingAnimation
import app.epg3.PendingFocusRequest
import app.privavia.Page
import app.common.media.MediaUtils
import app.privavia.sync.PrivaViaRepository
import app.playback.PlaybackParams
import app.ratings.ServerConfig
import app.sync3.PlaylistSyncContinuation
import app.sync3.PairingJournal
import app.sync3.PairingRetryScheduler
import app.sync3.RemoteResponse
import app.sync3.SyncExecutors
import app.ui2.PinVerificationTask
import account.ParentalLockManager
import account.PremiumManager
import account.ResultTask
import account.ValueCallback
import com.google.android.gms.tasks.Tasks
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.ParentalCodeEntity
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.entity.StalkerConfigEntity
import com.albevo.wave_iptv.entity.TraktActionQueueEntity
import com.albevo.wave_iptv.privavia.ui.PrivaViaLayoutDialogFragment
import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryViewModel
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment
import com.albevo.wave_iptv.viewmodels.ConnectionTestViewModel
import com.albevo.wave_iptv.viewmodels.EditStalkerPlaylistViewModel
import com.albevo.wavetvplayer.R
import kotlin.jvm.internal.Ref
import trakt.sync.TraktHttpException
import trakt.sync.TraktSyncManager
import trakt.sync.TraktSyncUtils
import util.CallbackRunnable
import app.core.DatabaseLocks
import app.core.UpdateSourceTracker
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.concurrent.CompletableFuture
import app.core.PlaylistUtils
import org.threeten.bp.LocalDate
import app.util.ArrayUtils

/**
 * Shared runnable whose work is selected by [kind]; each branch handles one deferred callback.
 */
class DispatchTask : Runnable {
    /**
     * Selects the branch of run(). Constructors with a fixed kind ignore any kind argument, and a
     * value with no matching case falls to the final else branch.
     */
    @JvmField val kind: Int
    /**
     * Its meaning depends on kind. It is either a generation or request number compared against
     * the target's current one, or an id or timestamp such as a user, group, playlist or cutoff
     * time.
     */
    @JvmField val requestId: Long
    /**
     * The object the branch acts on, cast back to a concrete type inside run(). A target of the
     * wrong type makes that cast throw ClassCastException.
     */
    @JvmField val target: Any?
    @JvmField val firstArg: Any?
    @JvmField val secondArg: Any?

    constructor(database: AppDatabase?, timestamp: Long, key: String?, value: String?, ignoredKind: Int) {
        // The kind is always 16 here, which is the EPG cleanup branch, whatever ignoredKind holds.
        // The timestamp becomes requestId.
        kind = 16
        target = database
        requestId = timestamp
        firstArg = key
        secondArg = value
    }

    /**
     * Runs on whatever thread the task was handed to. No branch switches threads itself except by
     * posting follow-up work to a handler, an executor or a view.
     */
    override fun run() {
        when (kind) {
            // Manual cloud pull for CloudSyncFragment. firstArg is the pairing code, secondArg is
            // the encryption key, and requestId is handed on to the sync continuation.
            2 -> {
                val fragment = target as CloudSyncFragment
                val pairingCode = firstArg as String?
                val encryptKey = secondArg as String?
                when {
                    // With an empty key only a toast is shown, and the rate-limit state is left
                    // untouched.
                    TextUtils.isEmpty(encryptKey) ->
                        PlaylistUtils.makeToast(fragment.requireContext(), R.string.cloud_sync_status_not_linked, 0).show()

                    // A pull already in flight makes this a no-op, so repeated taps neither start
                    // overlapping pulls nor use up quota.
                    fragment.operationPending -> Unit
                    else -> {
                        // A fragment without a context skips the quota check and falls through to
                        // the rate-limited message below.
                        val context = fragment.context
                        if (context != null) {
                            // Manual pulls are limited to 3 per minute and 10 per hour.
                            var now = System.currentTimeMillis()
                            // Both windows are fixed, not sliding. Each starts at the first pull
                            // after the previous window expired, and is kept in private
                            // preferences, so it survives restarts.
                            val prefs = context.getSharedPreferences("cloud_sync_rate", Context.MODE_PRIVATE)
                            var minuteStart = prefs.getLong("pull_minute_start", 0L)
                            var minuteCount = prefs.getInt("pull_minute_count", 0)
                            // A zero start means no pull has been recorded. Example: pulls at 0s,
                            // 10s and 20s raise the minute count to 3, so a fourth at 30s is
                            // refused, while one at 61s opens a new minute window with count 0.
                            if (minuteStart == 0L || now - minuteStart >= 60_000L) {
                                minuteStart = now
                                minuteCount = 0
                            }
                            var hourStart = prefs.getLong("pull_hour_start", 0L)
                            var hourCount = prefs.getInt("pull_hour_count", 0)
                            // The hour window resets the same way. After ten pulls in an hour,
                            // each new minute window still allows no pull until 3,600,000 ms have
                            // passed since hourStart.
                            if (hourStart == 0L || now - hourStart >= 3_600_000L) {
                                hourStart = now
                                hourCount = 0
                            }
                            // Both counters are written before the pull starts, so a pull that
                            // later fails still counts against the quota.
                            if (minuteCount < 3 && hourCount < 10) {
                                prefs.edit()
                                    .putLong("pull_minute_start", minuteStart)
                                    .putInt("pull_minute_count", minuteCount + 1)
                                    .putLong("pull_hour_start", hourStart)
                                    .putInt("pull_hour_count", hourCount + 1)
                                    .apply()
                                // Setting this flag is what makes the operationPending check above
                                // reject further taps while this pull runs.
                                fragment.operationPending = true
                                fragment.manualPullButton?.isEnabled = false
                                fragment.syncProgress.visibility = View.VISIBLE
                                fragment.showStatusMessageRes(R.string.cloud_sync_loading)
                                val client = fragment.filmDao
                                // The non-null assertion cannot fail, because the isEmpty branch
                                // above already handled a null key. Surrounding whitespace is
                                // trimmed before the key is used.
                                val key = encryptKey!!.trim()
                                val executor = SyncExecutors.threadPool
                                // The first call and the continuation run on the sync thread pool.
                                // Each onSuccessTask step runs only if the previous one succeeded,
                                // so a failure at any step goes straight to the failure listener.
                                val pull = Tasks.call(executor, androidx.media3.datasource.DispatchingCallable(client, key, 16))
                                    .onSuccessTask(executor, PlaylistSyncContinuation(client, requestId, key, pairingCode))
                                    .onSuccessTask(com.google.protobuf.ThrowHelper(29))
                                // The listeners hold the fragment only through a weak reference,
                                // so a pull that finishes after the fragment is gone does not keep
                                // it reachable.
                                val ref = WeakReference<CloudSyncFragment?>(fragment)
                                pull.addOnSuccessListener(CloudSyncTaskListener(ref, 4))
                                    .addOnFailureListener(CloudSyncTaskListener(ref, 5))
                                // Returning here skips the rate-limited message, which is reached
                                // only when a quota is spent or there is no context.
                                return
                            }
                        }
                        fragment.showStatusMessageRes(R.string.cloud_sync_error_rate_limited)
                    }
                }
            }

            // Automatic channel assignment for a group. The uploaded ids are assigned first. Then,
            // if requestId is positive, channels are also assigned from that group, and the two
            // results are merged.
            3 -> {
                val fragment = target as EpgChannelAssignmentGroupAutoFragment
                val uploadedIds = firstArg as ArrayList<Any?>
                val importRunId = secondArg as String?
                try {
                    val uploadResult = fragment.proposalRepository.assignChannels(
                        fragment.userId,
                        fragment.playlistId,
                        uploadedIds,
                        false
                    )
                    // The casts expect the repository to return LinkedHashSet instances. The merge
                    // below relies on set semantics to drop duplicates while keeping insertion
                    // order.
                    val channelIds = uploadResult.ids as java.util.LinkedHashSet<Any?>
                    try {
                        // A zero or negative requestId skips the group step and uses
                        // ChannelListener(6) as its result.
                        val restoreResult = if (requestId > 0L) {
                            fragment.proposalRepository.assignFromGroup(
                                fragment.userId,
                                fragment.playlistId,
                                fragment.groupId,
                                requestId
                            )
                        } else {
                            ChannelListener(6)
                        }
                        val restoredIds = restoreResult.ids as java.util.LinkedHashSet<Any?>
                        // Counts are taken before merging, so each stays per source. Example:
                        // uploaded {a, b} and group {b, c} give counts 2 and 2, while the merged
                        // set holds 3 ids.
                        val uploadedCount = channelIds.size
                        val restoredCount = restoredIds.size
                        channelIds.addAll(restoredIds)
                        (uploadResult.names as java.util.LinkedHashSet<Any?>)
                            .addAll(restoreResult.names as java.util.LinkedHashSet<Any?>)
                        // The merged result counts as changed if either step changed anything.
                        uploadResult.changed = uploadResult.changed or restoreResult.changed
                        // This branch makes the repository calls itself and hands only the outcome
                        // to runOnUi.
                        fragment.runOnUi(
                            BackgroundAction(
                                fragment,
                                channelIds.size,
                                uploadResult.indexes(),
                                importRunId,
                                uploadedCount,
                                restoredCount
                            )
                        )
                    } catch (error: Exception) {
                        // Both failure points post the same GroupAutoLoadRunnable, so a failure in
                        // the group step also discards the successful upload result.
                        fragment.runOnUi(GroupAutoLoadRunnable(fragment, 4))
                    }
                } catch (error: Exception) {
                    fragment.runOnUi(GroupAutoLoadRunnable(fragment, 4))
                }
            }

            // Playback watchdog for EpgFragment. It acts only if the watchdog that scheduled this
            // task is still the fragment's current one, and the session it was started for is
            // still current.
            7 -> {
                val fragment = target as EpgFragment
                val watchdogRef = firstArg as Ref.ObjectRef<Runnable?>
                val player = secondArg as ExoPlayer
                val activeWatchdog = fragment.watchdogRunnable
                // A null element means the watchdog was never assigned, and the exception mirrors
                // an uninitialized lateinit property.
                val watchdog = watchdogRef.element
                    ?: throw UninitializedPropertyAccessException("lateinit property watchdog has not been initialized")
                // Identity comparison. A watchdog that was replaced or cleared meets a different
                // or null runnable here and does nothing.
                if (activeWatchdog === watchdog) {
                    // The watchdog and its pending URL are cleared before the session check, so
                    // even a stale session consumes them.
                    fragment.watchdogRunnable = null
                    val pendingUrl = fragment.pendingUrl
                    fragment.pendingUrl = null
                    if (fragment.isSessionCurrent(requestId, player, null)) {
                        val currentPlayer = fragment.player
                        // Acts only while the player exists, a URL is pending, the player is not
                        // being released, has no error and is neither ready nor playing.
                        if (currentPlayer != null && !pendingUrl.isNullOrBlank() &&
                            !fragment.playerIsReleasing && currentPlayer.playerError == null &&
                            currentPlayer.playbackState != Player.STATE_READY && !currentPlayer.isPlaying
                        ) {
                            // The fragment's recorded URL, or the media item URI when that is
                            // null, must equal the pending URL. Failing that, the media item URI
                            // itself must match. The user must also not be scrolling.
                            val currentUrl = fragment.currentUrl
                                ?: currentPlayer.currentMediaItem?.localConfiguration?.uri?.toString()
                            val mediaItemUrl = currentPlayer.currentMediaItem?.localConfiguration?.uri?.toString()
                            if ((currentUrl == pendingUrl || mediaItemUrl == pendingUrl) &&
                                !fragment.isUserScrolling()
                            ) {
                                CatchupUrls.maskTimeshiftUrl(pendingUrl)
                            }
                        }
                    }
                }
            }

            // Deferred focus for EpgFragment. The focus action runs only if the request id is
            // still current and the pending focus request has the same start time as the one
            // captured when this task was built.
            8 -> {
                val fragment = target as EpgFragment
                val focusedRow = firstArg as Ref.ObjectRef<PendingFocusRequest>
                val focusAction = secondArg as EpgFocusAction
                if (fragment.isCurrentRequest(requestId)) {
                    val focusRequest = fragment.focusRequest
                    if (focusRequest != null && focusRequest.startedAt == focusedRow.element.startedAt) {
                        focusAction.invoke()
                    }
                }
            }

            // Scrolls the sidebar group list to the header of group requestId. This happens only
            // while the grid is visible, content is ready and the list still uses this exact
            // adapter instance.
            9 -> {
                val fragment = target as EpgFragment
                val attempt = firstArg as RecyclerView
                val groupAdapter = secondArg as SidebarGroupListAdapter
                if (fragment.isGridVisible && fragment.isContentReady(false) && attempt.adapter === groupAdapter) {
                    val groupId = requestId
                    val position = groupAdapter.indexOfHeader(groupId)
                    // A negative index means the group has no header in the adapter, so nothing is
                    // scrolled.
                    if (position >= 0) {
                        attempt.scrollToPosition(position)
                        // The follow-up is posted to the list rather than run now, so it executes
                        // after this call returns, once the scroll request has been queued.
                        attempt.post(
                            EpgViewRunnable(
                                fragment,
                                attempt,
                                groupAdapter,
                                groupId,
                                position
                            )
                        )
                    }
                }
            }

            // Reloads films content for generation requestId, resolving the entity playlist id for
            // that same generation first.
            12 -> {
                val activity = target as FilmsActivity
                val playlistId = firstArg as String?
                val requestKey = secondArg as String?
                val generation = requestId
                activity.loadContent(
                    generation,
                    activity.resolveEntityPlaylistId(generation),
                    playlistId,
                    requestKey
                )
            }

            // Runs the given work on the current thread. Any exception is reported by posting
            // FilmGroupActionTask, for the same generation and playlist, to the main handler.
            13 -> {
                val activity = target as FilmsActivity
                val contentType = firstArg as Runnable
                val playlistId = secondArg as String?
                val generation = requestId
                try {
                    contentType.run()
                } catch (error: Exception) {
                    activity.mainHandler.post(FilmGroupActionTask(activity, generation, playlistId, 3))
                }
            }

            // Applies a loaded group only if the generation and content type still match the
            // activity's current request.
            14 -> {
                val activity = target as FilmsActivity
                val contentType = firstArg as String?
                val group = secondArg as GroupEntity?
                val generation = requestId
                if (activity.isCurrentRequest(generation, contentType)) {
                    if (group != null) {
                        activity.applyGroupSelection(generation, group, contentType)
                    } else {
                        // A null group ends this generation with false, shows the empty-content
                        // message, stops the loading indicator and hides the list.
                        activity.contentComparator.finish(generation, false)
                        activity.emptyMessageView.text = activity.getString(
                            R.string.text_aucun_contenu_films_sries_disponible_pour_cette_p
                        )
                        activity.setLoadingVisibility(0, false)
                        activity.contentRecycler.visibility = View.GONE
                    }
                }
            }

            // Finishes a view-switcher animation. A task whose generation or view no longer
            // matches the pending animation returns without touching the view.
            15 -> {
                val pending = target as PendingAnimation
                val switcher = firstArg as ViewSwitcher
                val onComplete = secondArg as Function0<*>
                if (pending.generation != requestId || pending.view !== switcher) return
                // Alpha is set back to fully opaque and the pin is cleared before the completion
                // callback, so the callback sees the final state.
                switcher.alpha = 1.0f
                pending.pinned = false
                onComplete()
            }

            // Passes the cutoff timestamp and the key/value pair to deleteEntriesOutside on the
            // EPG DAO. The task is built by the constructor that fixes kind at 16.
            16 -> {
                val db = target as AppDatabase
                val key = firstArg as String?
                val value = secondArg as String?
                val timestamp = requestId
                db.epgDao().deleteEntriesOutside(timestamp, key, value)
            }

            // Plays the next episode only if the activity still shows the episode and position
            // captured when this task was created. Otherwise the task is stale and is ignored.
            17 -> {
                val activity = target as VideoPlayerActivity
                val pendingEpisode = firstArg as EpisodeEntity?
                val currentEpisode = secondArg as EpisodeEntity?
                if (activity.currentEpisode === pendingEpisode && activity.lastPositionMs == requestId) {
                    try {
                        activity.playEpisode(currentEpisode, 4)
                    } catch (error: Exception) {
                        // On failure the changing flag is reset, so another episode change can
                        // start, and a toast reports the error.
                        activity.isChanging = false
                        kotlin.collections.unsigned.CommonHelpers.toastString(
                            activity,
                            R.string.toast_erreur_lors_du_chargement_de_lpisode_suivant,
                            activity,
                            0
                        )
                    }
                }
            }

            // Restores premium access for user requestId from a pairing response, then posts the
            // outcome together with the journal to the scheduler's main handler.
            18 -> {
                val scheduler = target as PairingRetryScheduler
                val response = firstArg as RemoteResponse
                val userId = requestId
                val journal = secondArg as PairingJournal
                // The restore state is checked before and again after taking the read lock,
                // because a restore may begin in between. If either check finds a restore, or the
                // lock cannot be acquired, restored is false.
                val restored = if (!UpdateSourceTracker.isRestoring() && DatabaseLocks.tryAcquireReadLock()) {
                    try {
                        if (UpdateSourceTracker.isRestoring()) {
                            false
                        } else {
                            PremiumManager.getInstance(scheduler.appContext).restoreAccess(
                                userId,
                                response.deviceKey,
                                response.plan,
                                response.expiry
                            )
                        }
                    } catch (ignored: RuntimeException) {
                        // A runtime failure counts as not restored instead of propagating.
                        false
                    } finally {
                        // Released in finally, and only on the path that acquired the lock.
                        DatabaseLocks.releaseReadLock()
                    }
                } else {
                    false
                }
                // The result is posted whether it is true or false, so the scheduler hears about
                // every attempt.
                scheduler.mainHandler.post(androidx.fragment.app.ResultRunnable(scheduler, journal, restored, 23))
            }

            // Publishes a connection-test result only for the latest test generation. An older
            // test that finishes late is dropped.
            19 -> {
                val viewModel = target as ConnectionTestViewModel
                val targetInfos = firstArg as PlaylistEntity?
                val pin = secondArg as ConnectionState?
                if (requestId == viewModel.testGeneration) {
                    viewModel.pendingTest = null
                    viewModel.stateLiveData.setValue(
                        if (!viewModel.isActivePlaylist(targetInfos)) {
                            // If the tested playlist is no longer the active one, stage 1 is
                            // published instead of the test's own state.
                            ConnectionState.forStage(1)
                        } else {
                            pin
                        }
                    )
                }
            }

            20 -> {
                val viewModel = target as EditStalkerPlaylistViewModel
                val updatedPlaylist = firstArg as PlaylistEntity?
                val newConfig = secondArg as StalkerConfigEntity?
                val db = viewModel.database
                // Here requestId carries the id of the playlist whose stored stream refs are
                // deleted.
                val playlistId = requestId
                // Steps run in order: playlist, then Stalker config, then clearing that playlist's
                // stored stream refs (they were resolved against the previous portal config).
                db.playlistDao().savePlaylist(updatedPlaylist)
                db.stalkerConfigDao().saveConfig(newConfig)
                db.stalkerStreamRefDao().deleteByPlaylist(playlistId)
            }

            // Stores a parental PIN for account requestId as its SHA-256 hash, and reports the
            // outcome to the callback on the main handler.
            21 -> {
                val manager = target as ParentalLockManager
                val code = firstArg as String
                val callback = secondArg as ValueCallback
                val accountId = requestId
                val dao = manager.parentalCodeDao
                val handler = manager.mainHandler
                try {
                    val hash = ParentalLockManager.sha256(code)
                    // A null hash reports result 0 without touching the database.
                    if (hash == null) {
                        handler.post(ResultTask(callback, 0))
                    } else {
                        val existing = dao.findByUser(accountId)
                        // The first code for an account inserts a new active row with zero failed
                        // attempts. Later codes only replace the hash.
                        if (existing == null) {
                            val entity = ParentalCodeEntity()
                            entity.userId = accountId
                            entity.pinCode = hash
                            entity.isActive = true
                            entity.failedAttempts = 0
                            dao.saveCode(entity)
                        } else {
                            dao.updateCode(accountId, hash)
                        }
                        // The shared counter is bumped only after a successful save, before the
                        // success result is posted.
                        ParentalLockManager.counter.incrementAndGet()
                        handler.post(ResultTask(callback, 1))
                    }
                } catch (error: Exception) {
                    // Any exception, including one from the DAO, is passed to the callback on the
                    // main handler instead of being thrown on this thread.
                    handler.post(CallbackRunnable(callback, error, 21))
                }
            }

            // Checks an entered parental PIN for owner requestId. The result is computed on this
            // thread, then posted to the main handler in an app.core.DispatchTask together with
            // the PinVerificationTask.
            22 -> {
                val manager = target as ParentalLockManager
                val code = firstArg as String
                val result = secondArg as PinVerificationTask
                val dao = manager.parentalCodeDao
                val ownerId = requestId
                // The stored PIN may be plain text or a hash of the entered code.
                fun computeCheckResult(): LoadState {
                    return try {
                        val entity = dao.findByUser(ownerId)
                        when {
                            // A missing row, a null PIN, or a PIN made only of whitespace or
                            // control characters gives code 2, before the active flag is looked
                            // at.
                            entity == null || entity.pinCode == null || entity.pinCode.trim { it <= ' ' }.isEmpty() ->
                                LoadState(false, 2)

                            !entity.isActive -> LoadState(false, 3)
                            // Checks run in this order: blank, inactive, exact plain match, then
                            // case-insensitive hash match. Any other mismatch gives code 4.
                            entity.pinCode != code -> {
                                val hash = ParentalLockManager.sha256(code)
                                // A null hash counts as a mismatch. Letter case is ignored when
                                // the stored value is compared with the computed hash.
                                if (hash == null || !entity.pinCode.equals(hash, ignoreCase = true)) {
                                    LoadState(false, 4)
                                } else {
                                    try {
                                        // A match clears the failed attempts. A failure to clear is
                                        // ignored and the match is still reported.
                                        dao.clearCode(ownerId)
                                    } catch (ignored: Exception) {
                                    }
                                    LoadState(true, 1)
                                }
                            }

                            else -> {
                                try {
                                    // A plain-text match clears attempts the same way as a hash
                                    // match, and also ignores a failure to clear.
                                    dao.clearCode(ownerId)
                                } catch (ignored: Exception) {
                                }
                                LoadState(true, 1)
                            }
                        }
                    } catch (error: Exception) {
                        error.message
                        // Any exception from the lookup yields code 5. The message is read but not
                        // used.
                        LoadState(false, 5)
                    }
                }

                manager.mainHandler.post(app.core.DispatchTask(result, computeCheckResult(), 20))
            }

            // Records a failed Trakt request. The error message becomes the user's sync status,
            // and watchlist actions also bump the presentation revision.
            23 -> {
                val manager = target as TraktSyncManager
                val error = firstArg as TraktHttpException
                val action = secondArg as TraktActionQueueEntity
                val userId = requestId
                manager.setSyncStatus(userId, error.message)
                if (TraktSyncUtils.isWatchlistAction(action.actionType)) {
                    TraktSyncUtils.bumpPresentationRevision(manager, userId)
                }
            }

            // Refreshes dialog title overrides when the dialog is ready and values were fetched.
            // Null values leave the existing overrides untouched.
            24 -> {
                val dialog = target as PrivaViaLayoutDialogFragment
                val values = firstArg as Map<String, Any?>?
                val fetchedDialogId = requestId
                val fetchedListId = secondArg as PrivaViaRepository
                if (dialog.isReady() && values != null) {
                    // The map is cleared, then refilled with the fetched values followed by the
                    // list values for requestId. List values overwrite any equal keys.
                    dialog.titleOverrides.clear()
                    dialog.titleOverrides.putAll(values)
                    dialog.titleOverrides.putAll(fetchedListId.getListValues(fetchedDialogId) as Map<String, Any?>)
                    dialog.refreshRows()
                }
            }

            // Completion of a queued PrivaVia action. Only the current fetch id updates any state.
            25 -> {
                val viewModel = target as PrivaViaLibraryViewModel
                val messageDialog = firstArg as Throwable?
                val fetchRecords = secondArg as Function0<*>
                val fetchId = requestId
                if (viewModel.isCurrent(fetchId)) {
                    val pageState = viewModel.pageState
                    val current = pageState.getValue() as Page?
                    pageState.setValue(current?.copy(loading = false))
                    // A null throwable means success, so the queued message is shown and the
                    // records are fetched. Otherwise the throwable's mapped message resource is
                    // shown.
                    viewModel.messages.setValue(
                        if (messageDialog == null) R.string.privavia_queued else ArrayUtils.errorResId(messageDialog)
                    )
                    if (messageDialog == null) fetchRecords()
                    // A refresh requested during loading is posted once now. The flag is cleared
                    // first, so a later completion does not post it again.
                    if (viewModel.loading) {
                        viewModel.loading = false
                        viewModel.mainHandler.post(viewModel.refreshTask)
                    }
                }
            }

            else -> {
                // Fallback for every other kind. It applies a fetched page result when the fetch
                // id is still current.
                val viewModel = target as PrivaViaLibraryViewModel
                val fetchResult = firstArg as JSONObject?
                val fetchPayload = secondArg as Page
                if (viewModel.isCurrent(requestId)) {
                    val pageState = viewModel.pageState
                    val current = pageState.getValue() as Page?
                    if (current?.loading == true && fetchResult != null) {
                        // Only a page still marked as loading is replaced, so a result arriving
                        // after loading ended is dropped. The new page keeps loading set to true.
                        pageState.setValue(
                            fetchPayload.copy(
                                records = MediaUtils.extractResults(fetchResult),
                                payload = fetchResult,
                                loading = true
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Kind is fixed at 6, and version becomes requestId.
     */
    constructor(version: Long, fragment: EpgFragment?, channelKey: String?, channel: ChaineTVEntity?) {
        kind = 6
        requestId = version
        target = fragment
        firstArg = channelKey
        secondArg = channel
    }

    /**
     * Kind is fixed at 5, and ignoredKey is not stored.
     */
    constructor(fragment: EpgFragment?, requestId: Long, params: PlaybackParams?, requestKey: String?, ignoredKey: String?) {
        kind = 5
        target = fragment
        this.requestId = requestId
        firstArg = params
        secondArg = requestKey
    }

    /**
     * General form. The next two constructors store the same five values and differ only in where
     * requestId sits in the parameter list.
     */
    constructor(target: Any?, requestId: Long, firstArg: Any?, secondArg: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.requestId = requestId
        this.firstArg = firstArg
        this.secondArg = secondArg
    }

    constructor(target: Any?, firstArg: Any?, requestId: Long, secondArg: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.firstArg = firstArg
        this.requestId = requestId
        this.secondArg = secondArg
    }

    constructor(target: Any?, firstArg: Any?, secondArg: Any?, requestId: Long, kind: Int) {
        this.kind = kind
        this.target = target
        this.firstArg = firstArg
        this.secondArg = secondArg
        this.requestId = requestId
    }
}
