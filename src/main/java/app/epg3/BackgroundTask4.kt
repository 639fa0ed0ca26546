/*
 * Runs one of many small jobs, chosen by the integer kind, by casting target, payload and extra to
 * the types that job expects. A job is built by constructing the class with matching objects and
 * executing or posting it as a Runnable. run() dispatches through a single when block, so a kind
 * paired with the wrong argument types fails with a ClassCastException only when it runs. Several
 * branches first check that the owning screen, dialog, player or watcher is still live before
 * acting. Kinds 23, 24, 27 and 28 hand off to private helpers, and any kind without a branch does
 * nothing.
 */
package app.epg3

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.SplashActivity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.entity.EpisodeProgressEntity
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.entity.SerieProgressEntity
import com.albevo.wave_iptv.entity.StalkerConfigEntity
import com.albevo.wave_iptv.entity.TraktActionQueueEntity
import com.albevo.wave_iptv.entity.UpdateReportContentEntity
import com.albevo.wave_iptv.entity.UpdateReportItemEntity
import com.albevo.wave_iptv.simkl.ui.SimklSettingsFragment
import com.albevo.wave_iptv.theme.ThemeStudioFragment
import com.albevo.wave_iptv.updatereport.UpdateReportViewModel
import com.albevo.wavetvplayer.R
import app.playback.TaskRunnable
import app.ratings.ServerConfig
import app.cache.BackgroundInitializer
import emojifont.FontLoadCallback
import androidx.emoji2.text.EmojiCompat
import emojifont.FontRequestLoader
import app.callbacks2.FocusButtonsRunnable
import integration.IntegrationStore
import androidx.work.Logger
import app.privavia.sync.PrivaViaRepository
import app.privavia.sync.PrivaViaException
import app.privavia.sync.AutoSeekListener
import app.privavia.sync.SeekTarget
import app.privavia.sync.SyncReporter
import org.json.JSONObject
import app.color.PinnedListStore
import app.onboarding.callbacks.LatencyCache
import app.history.ChannelSyncManager
import app.dao.PlaybackWatcher
import account.FlagSet2
import app.theme2.SelectorChoice
import app.theme2.ActionListener
import app.theme2.ThemeUtils
import trakt.sync.TraktSyncRunner
import app.core.DispatchTask
import androidx.work.impl.ExecutionListener
import work.WorkProcessor
import androidx.work.impl.WorkerWrapper
import app.privavia.PrivaViaSyncController
import app.core.PlaylistUtils
import app.util.ArrayUtils
import app.common.media.MediaUtils
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.ThreadPoolExecutor

/**
 * target, payload and extra have no fixed meaning; each branch of run() gives them one through
 * casts, and kind selects the branch.
 */
class BackgroundTask4(
    val target: Any?,
    val payload: Any?,
    val extra: Any?,
    val kind: Int,
) : Runnable {

    /**
     * Only reorders arguments into the primary constructor, so BackgroundTask4(5, a, b, "x") keeps
     * a as target, "x" as payload and b as extra.
     */
    constructor(kind: Int, target: Any?, extra: Any?, payload: String?) : this(target, payload, extra, kind)

    /**
     * Builds kind 0 for the ratings screen: token becomes payload and details becomes extra, while
     * ignoredText is dropped and never reaches run().
     */
    constructor(
        activity: SerieDetailsActivity,
        token: String?,
        ignoredText: String?,
        details: ServerConfig?,
    ) : this(activity, token, details, 0)

    override fun run() {
        // Kind values are distinct constants, so branch order does not matter; any value without a
        // branch falls to else.
        when (kind) {
            28 -> {
                showListItems()
            }
            24 -> loadListNames()
            26 -> {
                val runId = payload as String
                val userId = extra as LatencyCache
                val stateKey = "report:state"
                val store = target as SyncReporter
                val state = store.loadSnapshot(userId, stateKey)
                // The stored state is closed only when it still belongs to runId; if a newer run
                // has replaced the snapshot, its id differs and nothing is written.
                if (runId == state.optString("id")) {
                    // running is cleared and finishedAt stamped with the wall clock, then the
                    // snapshot is written back under the same key it was read from.
                    SyncReporter.putValue(state, "running", false)
                    SyncReporter.putValue(state, "finishedAt", System.currentTimeMillis())
                    store.saveSnapshot(userId, stateKey, state)
                }
            }
            3 -> {
                // Scrolls so the anchor sits centered in the area between the top and bottom insets.
                val activity = target as VideoPlayerActivity
                val anchor = payload as View
                val scroller = extra as NestedScrollView
                val anchorLocation = IntArray(2)
                val scrollerLocation = IntArray(2)
                anchor.getLocationOnScreen(anchorLocation)
                scroller.getLocationOnScreen(scrollerLocation)
                // offset is the anchor's on-screen distance below the scroller's top; adding
                // scrollY turns it into a position inside the scrolled content.
                val offset = anchorLocation[1] - scrollerLocation[1]
                val anchorTop = scroller.scrollY + offset
                val scrollY = scroller.scrollY
                val topInset = activity.dpToPx(18.0f)
                val bottomInset = activity.dpToPx(38.0f)
                // The max with 1 keeps visibleHeight positive when the two insets together exceed
                // the scroller height.
                val visibleHeight = Math.max(1, scroller.height - topInset - bottomInset)
                val contentHeight = if (scroller.childCount > 0) scroller.getChildAt(0).height else 0
                // Example: anchor height 100, anchorTop 900, topInset 50, visibleHeight 400 gives
                // 50 + 900 - 50 - 200 = 700; with content 1200 and scroller 500 the upper clamp is
                // 700, so 700 is kept, and a negative result clamps to 0.
                val targetScroll = Math.max(
                    0,
                    Math.min(
                        anchor.height / 2 + anchorTop - topInset - visibleHeight / 2,
                        Math.max(0, contentHeight - scroller.height),
                    ),
                )
                // Moves of 4 dp or less are skipped, so an anchor already near the center is left
                // still.
                if (Math.abs(targetScroll - scrollY) > activity.dpToPx(4.0f)) {
                    // smoothScrollBy takes deltas; subtracting scrollX brings horizontal scroll
                    // back to 0 while the vertical delta lands exactly on targetScroll.
                    scroller.smoothScrollBy(0 - scroller.scrollX, targetScroll - scroller.scrollY)
                }
            }
            5 -> {
                val activity = target as VideoPlayerActivity
                val exoPlayer = extra as ExoPlayer?
                val url = payload as String?
                if (exoPlayer != null) {
                    // Prepares only if this player is still the activity's current one, the
                    // activity is not closing, and the player is unreleased, error-free and idle;
                    // a player replaced or already started since posting is left alone.
                    if (activity.player === exoPlayer && !activity.isReleasing && !activity.isFinishing &&
                        !exoPlayer.isReleased && exoPlayer.playerError == null &&
                        exoPlayer.playbackState == Player.STATE_IDLE
                    ) {
                        // Parameters start from the current ones, and the activity's video and
                        // audio preferences are applied after these four flags, so those
                        // preferences can override them before setParameters.
                        val builder = activity.trackSelector.buildUponParameters()
                            .setExceedRendererCapabilitiesIfNecessary(true)
                            .setTunnelingEnabled(false)
                            .setForceHighestSupportedBitrate(false)
                            .setConstrainAudioChannelCountToDeviceCapabilities(true)
                        activity.applyVideoPreferences(builder)
                        activity.applyAudioPreferences(builder)
                        activity.trackSelector.setParameters(builder.build())
                        // preparePlayback runs after the selector update, so the new parameters
                        // are in place when this url is prepared.
                        activity.preparePlayback(url, true)
                    }
                }
            }
            9 -> {
                val dialog = target as Dialog
                val viewModel = payload as UpdateReportViewModel
                val run = extra as UpdateReportContentEntity
                // A dismissed dialog skips the request.
                if (dialog.isShowing) {
                    viewModel.requestReportIfNeeded(run.runId)
                }
            }
            11 -> {
                // Acts only while the watcher is active. Any error, a disallowed auto-play, or a
                // value that is null, NaN, infinite, or outside the open range 0 to 100 ends it
                // with finish(true); 42.5 passes, while 0.0 and 100.0 do not.
                val exoPlayerError = payload as Throwable?
                val durationMs = extra as Double?
                (target as PlaybackWatcher).takeIf { it.active }?.let { moreProvidersDialog ->
                    if (
                        exoPlayerError != null ||
                        !moreProvidersDialog.canAutoPlay() ||
                        durationMs == null ||
                        !durationMs.isFinite() ||
                        durationMs <= 0.0 ||
                        durationMs >= 100.0
                    ) {
                        moreProvidersDialog.finish(true)
                        // Non-local return from the inline let leaves run() itself.
                        return
                    }
                    moreProvidersDialog.seekPercent = durationMs
                    moreProvidersDialog.checkPlayback()
                }
            }
            12 -> {
                val parent = target as View
                val primaryButton = payload as Button
                val button = extra as Button
                // The parent is made focusable first, then the button focus work is deferred 50 ms
                // on the view's handler instead of running inside this job.
                parent.isFocusable = true
                parent.isFocusableInTouchMode = true
                parent.postDelayed(FocusButtonsRunnable(primaryButton, button, 2), 50L)
            }
            13 -> {
                val actionBar = target as BackgroundInitializer
                val sender = payload as EmojiCompat.MetadataRepoLoaderCallback
                val extraExecutor = extra as ThreadPoolExecutor
                // Any failure in the lookup or load below reaches the catch, which reports it to
                // sender through onFailed and shuts the executor down.
                try {

                    // A null result is turned into a RuntimeException, so it takes the same
                    // failure path as any thrown error.
                    val emojiCompat =
                        com.bumptech.glide.e_2.g(actionBar.context)
                            ?: throw RuntimeException(
                                "EmojiCompat font provider not available on this device.",
                            )

                    val factory = emojiCompat.b as EmojiCompat.MetadataRepoLoader
                    val loaderHelper = factory as FontRequestLoader
                    // The executor is assigned while holding the loader's lock, so code
                    // synchronized on the same lock sees the assignment.
                    synchronized(loaderHelper.lock) {
                        loaderHelper.executor = extraExecutor
                    }
                    // The callback is given the same executor that the loader now holds.
                    factory.load(
                        FontLoadCallback(sender, extraExecutor),
                    )
                } catch (throwable: Throwable) {
                    sender.onFailed(throwable)
                    extraExecutor.shutdown()
                }
            }
            14 -> {
                val previewRoot = target as View
                val previewImage = payload as ImageView
                val previewFrameView = extra as View
                // Copies the root's height to the image and the frame; a height of 0 (not yet laid
                // out) changes nothing.
                val previewHeight = previewRoot.height
                if (previewHeight > 0) {
                    // Layout params are reassigned only when the height differs, because assigning
                    // them requests a new layout pass.
                    previewImage.layoutParams?.let { lp ->
                        if (lp.height != previewHeight) {
                            lp.height = previewHeight
                            previewImage.layoutParams = lp
                        }
                    }
                    previewFrameView.layoutParams?.let { lp ->
                        if (lp.height != previewHeight) {
                            lp.height = previewHeight
                            previewFrameView.layoutParams = lp
                        }
                    }
                }
            }
            15 -> {
                val fragment = target as SimklSettingsFragment
                val request = payload as Pair<Long, Long>
                val onApplied = extra as () -> Unit
                // A stale key (another user, or a newer state revision) reloads the settings instead of calling onApplied.
                if (fragment.model.isCurrent(request)) {
                    onApplied()
                } else {
                    fragment.model.refresh()
                }
            }
            16 -> {
                val processor = target as WorkProcessor
                val key = payload as Future<Boolean>
                val fetchResult = extra as WorkerWrapper
                // An interrupted or failed future counts as true instead of propagating, so
                // listeners are still notified.
                val value: Boolean = try {
                    key.get()
                } catch (e: InterruptedException) {
                    true
                } catch (e: ExecutionException) {
                    true
                }
                // Runner removal and listener notification happen together under the processor
                // lock.
                synchronized(processor.lock) {
                    val cacheKey = fetchResult.workGenerationalId
                    val id = cacheKey.workSpecId
                    // Identity check: the runner is removed only when the stored one is this same
                    // wrapper, so a newer runner under the same id stays registered.
                    if (processor.findRunner(id) === fetchResult) {
                        processor.removeRunner(id)
                    }
                    Logger.get()
                    // Each listener receives the generational id and the outcome value.
                    for (listener in processor.listeners) {
                        (listener as ExecutionListener).onExecuted(cacheKey, value)
                    }
                }
            }
            19 -> {
                val db = target as AppDatabase
                val playlistEntity = payload as PlaylistEntity
                val stalkerConfig = extra as StalkerConfigEntity
                // The two writes are separate calls with no transaction here, so a failure in
                // saveConfig leaves the inserted playlist in place.
                db.playlistDao().insertPlaylist(playlistEntity)
                // The recovered kind 19 also clears the playlist's content and state rows through
                // playlistContentDao/playlistStateDao, DAOs that AppDatabase has under no name; it
                // stands in BackgroundTask4UnbuiltKinds. Here the Stalker config is stored next.
                db.stalkerConfigDao().saveConfig(stalkerConfig)
            }
            20 -> {
                val fragment = target as ThemeStudioFragment
                val fragmentContext = payload as Context
                val sourceUri = extra as Uri
                val mainThreadHandler = fragment.mainHandler
                // Import runs on the calling thread; the outcome is posted to the fragment's main
                // handler either way, DispatchTask kind 23 carrying the imported theme, or
                // TaskRunnable kind 9 when importTheme throws.
                try {
                    val imported = ThemeUtils.importTheme(fragmentContext, sourceUri)
                    mainThreadHandler.post(DispatchTask(fragment, imported, 23))
                } catch (e: Exception) {
                    mainThreadHandler.post(TaskRunnable(fragment, 9))
                }
            }
            21 -> {
                val target = target as View
                // A one-slot array serves as a mutable holder shared with whoever filled it; after
                // focus is requested, a pending choice is delivered once and the slot cleared, so
                // a second run finds null and does nothing.
                val pendingAction = payload as Array<SelectorChoice?>
                val fragment = extra as ActionListener
                target.requestFocus()
                pendingAction[0]?.let {
                    fragment.onAction(it)
                    pendingAction[0] = null
                }
            }
            27 -> {
                traktAction()
            }
            // Acts only while the listener is active and not released; an error, a missing target,
            // an ineligible listener or a target not seekable in its context ends it with
            // finish(true), otherwise the target is stored and seekToResume runs.
            25 -> {
                (target as AutoSeekListener).takeIf { it.active && !it.released }?.let { check ->
                    val throwable = payload as Throwable?
                    val availableMirrors = extra as SeekTarget?
                    if (
                        throwable != null ||
                        availableMirrors == null ||
                        !check.isEligible() ||
                        !availableMirrors.isSeekable(check.context)
                    ) {
                        check.finish(true)
                        // Leaves run() entirely, as in kind 11.
                        return
                    }
                    check.seekTarget = availableMirrors
                    check.seekToResume()
                }
            }
            23 -> updateSeriesProgress()
            0 -> {
                // Ratings are applied only while the screen is alive and token still equals
                // lastRatingsTmdbId; TextUtils.equals treats two nulls as equal, so a null token
                // matches a null id.
                val activity = target as SerieDetailsActivity
                val token = payload as String?
                val details = extra as ServerConfig?
                if (!activity.isFinishing && !activity.isDestroyed && TextUtils.equals(token, activity.lastRatingsTmdbId)) {
                    activity.externalRatings = details
                    activity.bindRatings()
                }
            }
            1 -> {
                val activity = target as SplashActivity
                val record = extra as FlagSet2?
                val targetActivity = payload as String
                // record may be null and is passed through as is; the target activity name is cast
                // as a non-null String.
                activity.handleSessionResult(record, targetActivity)
            }
            else -> Unit // kinds nothing builds (kinds 22 and 29: BackgroundTask4UnbuiltKinds)
        }
    }

    // Rebuilds the series progress from its episodes unless the stored progress is newer.
    private fun updateSeriesProgress() {
        val task = target as ChannelSyncManager
        val profile = payload as LatencyCache
        val ids = extra as LongArray
        // The database is reached through the context of the repository held by the task.
        val database = AppDatabase.getInstance((task.holder as PrivaViaRepository).context as Context)
        val userId = profile.maxSize
        val playlistId = ids[0]
        val serieId = ids[1]
        val changedAt = ids[2]
        // The progress tables take an Int series id, so only 1 to 2147483647 proceeds; 0,
        // negatives and larger values skip all work.
        if (serieId > 0L && serieId <= 2147483647L) {
            val serieIdInt = serieId.toInt()
            var progress = database.serieProgressDao().findProgress(serieIdInt, userId, playlistId)
            if (progress != null) {
                val lastWatchedDate = progress.lastWatchedDate
                // Example: stored date 2000 with changedAt 1500 returns without changes; equal
                // times continue and rebuild.
                if (lastWatchedDate != null && lastWatchedDate.time > changedAt) {
                    return
                }
            }
            val episodes = database.episodeDao().getEpisodesForSeries(userId, playlistId, serieId.toString())
            // Progress rows are keyed by episodeId text and looked up by episodeKey text below, so
            // both must render the same string to match.
            val progressByEpisode = HashMap<String, EpisodeProgressEntity>()
            val episodeProgressList = database.episodeProgressDao().getProgressBySeries(userId, playlistId, serieId.toString())
            for (entry in episodeProgressList) {
                val episodeProgress = entry as EpisodeProgressEntity
                progressByEpisode[episodeProgress.episodeId.toString()] = episodeProgress
            }
            var latest: EpisodeEntity? = null
            var latestTime = 0L
            var countedEpisodes = 0
            var watchedEpisodes = 0
            for (entry in episodes) {
                val episode = entry as EpisodeEntity
                // Only episodes with season 0 or more and episode number above 0 enter the counts;
                // others are ignored entirely.
                if (episode.seasonNumber >= 0 && episode.episodeNumber > 0) {
                    countedEpisodes++
                    val episodeProgress = progressByEpisode[episode.episodeKey.toString()]
                    // A progress row overrides the episode's own flag; a deleted row counts as
                    // unwatched with position 0.
                    val watched = if (episodeProgress == null) {
                        episode.watched
                    } else {
                        !episodeProgress.isDeleted && episodeProgress.isWatched
                    }
                    val position = if (episodeProgress == null) {
                        episode.addedAt
                    } else if (episodeProgress.isDeleted) {
                        0L
                    } else {
                        episodeProgress.progress
                    }
                    if (watched) {
                        watchedEpisodes++
                    }
                    if (watched || position > 0L) {
                        // Episodes without a progress row get touchedAt 0; rows use
                        // lastWatchedDate, falling back to updatedAt.
                        val touchedAt = if (episodeProgress == null) {
                            0L
                        } else {
                            episodeProgress.lastWatchedDate?.time ?: episodeProgress.updatedAt
                        }
                        // A later touch wins; on equal times the higher season, then the higher
                        // episode wins. With both at 500, S2E3 replaces S2E1, but S1E9 does not.
                        if (latest != null && touchedAt <= latestTime) {
                            if (touchedAt != latestTime) {
                                continue
                            }
                            val season = episode.seasonNumber
                            val latestSeason = latest.seasonNumber
                            if (season <= latestSeason &&
                                (season != latestSeason || episode.episodeNumber <= latest.episodeNumber)
                            ) {
                                continue
                            }
                        }
                        latest = episode
                        latestTime = touchedAt
                    }
                }
            }
            // Needs at least one counted episode, all watched, so a series with no counted
            // episodes is never finished.
            val finished = countedEpisodes > 0 && watchedEpisodes == countedEpisodes
            // The finished flag is written before the progress row, and also when no latest
            // episode is found.
            database.serieDao().updateFavorite(userId, serieIdInt, playlistId, finished)
            // With no watched or started episode, stored progress is reset instead of saved.
            if (latest == null) {
                database.serieProgressDao().resetProgress(serieIdInt, userId, playlistId)
            } else {
                if (progress == null) {
                    progress = SerieProgressEntity()
                }
                progress.userId = userId
                progress.playlistId = playlistId
                progress.serieId = serieIdInt
                progress.lastSeasonWatched = latest.seasonNumber
                progress.lastEpisodeWatched = latest.episodeNumber
                // When the latest episode has no touch time, changedAt becomes its watch date.
                if (latestTime <= 0L) {
                    latestTime = changedAt
                }
                progress.lastWatchedDate = Date(latestTime)
                progress.isWatched = finished
                database.serieProgressDao().saveProgress(progress)
            }
            val history = database.watchHistoryDao().findWatchHistory(userId, playlistId, "SERIE", serieId.toString())
            // Changes history only when it exists, is not deleted, is not newer than changedAt and
            // disagrees on finished; updatedAt takes changedAt and dirty is cleared with it.
            if (history != null && !history.isDeleted && history.updatedAt <= changedAt && history.isFinished != finished) {
                history.isFinished = finished
                history.updatedAt = changedAt
                history.dirty = false
                database.watchHistoryDao().updateWatchHistory(history)
            }
        }
    }

    // Fetches display names for pinned lists that have none yet; a 404 skips the list,
    // any other failure stops the run.
    private fun loadListNames() {
        val store = target as PinnedListStore
        val paths = payload as ArrayList<*>
        val profile = extra as LatencyCache
        for (entry in paths) {
            val path = entry as String
            try {
                val lock = IntegrationStore.LOCK
                // Under the shared lock the session is checked, then the path is skipped when it
                // is no longer pinned or already has a name.
                val skip = synchronized(lock) {
                    (store.target as PrivaViaRepository).checkSession(profile)
                    !store.loadPins(profile).contains(path) || store.loadPinNames(profile).containsKey(path)
                }
                if (skip) {
                    continue
                }
                // Only paths matching the list-items patterns are fetched, with the trailing
                // /items (6 characters) cut, so /lists/42/items becomes /lists/42; any other path
                // sends an empty path. The call runs outside the lock.
                var body = (store.target as PrivaViaRepository)
                    .callApi(
                        profile,
                        "GET",
                        if (path.matches(Regex("/(?:external/)?lists/[1-9][0-9]{0,15}/items|/lists/official/[a-z0-9_-]{1,80}/items"))) {
                            path.substring(0, path.length - 6)
                        } else {
                            ""
                        },
                        null,
                    ).purchase as JSONObject
                // A response may wrap the list in a list object; the name falls back to title when
                // empty or the literal text null.
                val listObject = body.optJSONObject("list")
                if (listObject != null) {
                    body = listObject
                }
                var name = body.optString("name", "").trim { it <= ' ' }
                if (name.isEmpty() || "null" == name) {
                    name = body.optString("title", "").trim { it <= ' ' }
                }
                if (name.isNotEmpty() && "null" != name) {
                    // Pins and names are reloaded under the lock, and the name is saved only if
                    // the path is still pinned and unnamed, so changes made during the request are
                    // kept.
                    synchronized(lock) {
                        (store.target as PrivaViaRepository).checkSession(profile)
                        val pinned = store.loadPins(profile)
                        val names = store.loadPinNames(profile)
                        if (pinned.contains(path) && !names.containsKey(path)) {
                            names[path] = name
                            store.savePins(profile, pinned, names)
                        }
                    }
                }
                continue
            } catch (e: Exception) {
                // A 404 moves on to the next path; any other exception, including a failed session
                // check, falls to break and leaves later paths unnamed.
                if (e is PrivaViaException && e.httpStatus == 404) {
                    continue
                }
            }
            break
        }
    }

    /**
     * Records the queue entry as failed through the DAO, matched by the entry's user, dedupe key,
     * action type, creation time and payload.
     */
    private fun traktAction() {
        val task = target as TraktSyncRunner
        // result is an out-parameter and needs at least one slot.
        val result = payload as IntArray
        val action = extra as TraktActionQueueEntity
        val dao = task.session.database.traktActionQueueDao()
        val userId = action.userId
        val dedupeKey = action.dedupeKey
        val createdAt = action.createdAt
        // The count of deleted rows is handed back to the caller through the first array slot.
        result[0] = dao.markFailed(userId, dedupeKey, action.actionType, createdAt, action.payloadJson)
    }

    /**
     * Cancels the controller on every path: silently when sync is not allowed, after an error
     * toast, or after the empty-result toast.
     */
    private fun showListItems() {
        val menu = target as PrivaViaSyncController
        val context = menu.context
        val error = payload as Throwable?
        if (!menu.isSyncAllowed()) {
            menu.cancel()
            return
        }
        if (error != null) {
            // The toast text comes from the resource that errorMessageRes picks for this error.
            PlaylistUtils.makeWaveToast(context, context.getString(ArrayUtils.errorMessageRes(error)), 1).show()
            menu.cancel()
            return
        }
        // The recovered body offers the lists of the response that JsonSupport.isOwnedList marks
        // as the user's own; that check exists nowhere in the tree, so it stands with the list
        // choice in BackgroundTask4UnbuiltKinds, and here no list is offered.
        PlaylistUtils.makeWaveToast(context, context.getString(R.string.privavia_empty), 1).show()
        menu.cancel()
    }
}
