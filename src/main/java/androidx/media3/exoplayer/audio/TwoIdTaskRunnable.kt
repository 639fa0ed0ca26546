/*
 * Runs one of about twenty small jobs from a single Runnable, picked by an integer kind. Each
 * instance holds five values: the kind, a target object, a payload and two long ids. run() casts
 * the target and payload to the types that kind expects and works on them. Several branches read
 * or write the database, then hand their result to the UI thread through a handler, runOnUiThread
 * or LiveData. Kind 16 posts a new instance of this class with kind 17, so one job can continue in
 * a second step on the main thread.
 */
package androidx.media3.exoplayer.audio

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.text.TextUtils
import android.view.animation.DecelerateInterpolator

import android.view.View
import androidx.media3.exoplayer.video.VideoRendererEventListener

import app.content.EpgChannelMatcher
import app.content.PlaylistSyncRepository
import app.content.SearchFilter
import app.content.ContentStorageManager
import app.core.AppUtils
import app.dao.DeviceCodeResponse
import app.dao.SyncManager
import app.epg3.ActivityLauncher
import app.epg3.CallbackDispatcher
import app.epg3.DeferredCallback
import app.epg3.GroupItem
import app.epg3.GroupListRunnable
import app.epg3.HomeSection
import app.epg3.PagingState
import app.onboarding.callbacks.DispatchTask
import app.sync3.SyncScope
import app.ui.CatchupCandidate
import app.ui.HeroTitleAnimator
import app.watchnext.TvHomeSync

import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ContentMoreInfoActivity
import com.albevo.wave_iptv.FilmDetailsActivity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.PlaylistGeneralFragment
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.dao.PlaylistDao
import com.albevo.wave_iptv.dao.PlaylistEpgSourceDao
import com.albevo.wave_iptv.dao.TraktActionQueueDao
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity
import com.albevo.wave_iptv.entity.WatchHistoryEntity
import com.albevo.wave_iptv.simkl.ui.SimklSettingsViewModel
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel
import com.albevo.wavetvplayer.R

import stalker.StalkerUtils
import trakt.sync.TraktSyncManager
import trakt.sync.TraktSyncRunner
import trakt.sync.TraktSyncSettings

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService

import kotlin.jvm.internal.Ref

/**
 * Runnable that performs one of several tasks chosen by [a]. [e] is the object the task works on,
 * [b] an extra argument, and [c] and [d] two ids whose meaning and order depend on the task.
 */
class TwoIdTaskRunnable : Runnable {
    /**
     * Chooses the branch in run(); any value without its own branch falls through to the Trakt
     * branch at the end.
     */
    @JvmField
    val a: Int

    /**
     * run() casts this to the type its kind expects, so a target of the wrong type throws
     * ClassCastException when run() starts.
     */
    @JvmField
    val e: Any?

    @JvmField
    val b: Any?

    @JvmField
    val c: Long

    /**
     * run() reads this as its local playlistId and c as userId, but each branch decides what the
     * two ids really mean.
     */
    @JvmField
    val d: Long

    /**
     * Fixes the kind to 14 and stores the group list as the payload; the two ids are stored in c,
     * d order.
     */
    constructor(target: GroupListFragment?, url: String?, groups: ArrayList<*>?, uid: Long, playlistId: Long) {
        a = 14
        e = target
        b = groups
        c = uid
        d = playlistId
    }

    /**
     * Fixes the kind to 19, with the watch-history entry as the payload saved by run().
     */
    constructor(target: VideoPlayerActivity?, history: WatchHistoryEntity?, uid: Long, playlistId: Long, deviceName: String?, placeholderEntity: String?) {
        a = 19
        e = target
        b = history
        c = uid
        d = playlistId
    }

    /**
     * This constructor and the next two set the same five fields from the same arguments. They
     * differ only in where the payload sits among the two ids in the parameter list.
     */
    constructor(subject: Any?, first: Long, second: Long, payload: Any?, kind: Int) {
        a = kind
        e = subject
        c = first
        d = second
        b = payload
    }

    constructor(subject: Any?, first: Long, payload: Any?, second: Long, kind: Int) {
        a = kind
        e = subject
        c = first
        b = payload
        d = second
    }

    constructor(subject: Any?, payload: Any?, first: Long, second: Long, kind: Int) {
        a = kind
        e = subject
        b = payload
        c = first
        d = second
    }

    /**
     * Casts and null checks happen inside each branch, so an exception thrown outside a branch's
     * own try block leaves run() unhandled.
     */
    override fun run() {
        val kind = this.a
        val playlistId = this.d
        val userId = this.c
        val argument = this.b
        val target = this.e
        when (kind) {
            // Passes the payload as the decoder name and c then d as the dispatcher's two long
            // arguments, in that order.
            0 -> {
                (target as AudioRendererEventListener.EventDispatcher).decoderInitialized(argument as String, userId, playlistId)
            }
            1 -> {
                (target as VideoRendererEventListener.EventDispatcher).decoderInitialized(argument as String, userId, playlistId)
            }
            // Swaps layers only when all three checks pass. The hasShown check stops a second swap
            // for a title already shown.
            2 -> {
                val heroTitleAnimator = target as HeroTitleAnimator
                if (heroTitleAnimator.isSameTitle(argument as CatchupCandidate?, userId, playlistId) && heroTitleAnimator.isReady() && !heroTitleAnimator.hasShown) {
                    heroTitleAnimator.swapLayers()
                }
            }
            // Ensures the playlist has at least one EPG source before the EPG URL is synced.
            3 -> {
                val epgChannelMatcher = target as EpgChannelMatcher
                val searchFilter = argument as SearchFilter
                val epgSourceDao: PlaylistEpgSourceDao = epgChannelMatcher.epgSourceDao
                val sources: ArrayList<*> = epgSourceDao.findSourcesByPlaylist(userId, playlistId)
                val timestampMs = System.currentTimeMillis()
                // Adds a default source only when the playlist has none: priority 1, enabled, URL
                // from the filter's query and label from its category. Both timestamps come from
                // one clock reading. Existing sources are left unchanged.
                if (sources.isEmpty()) {
                    val source = PlaylistEpgSourceEntity()
                    source.userId = userId
                    source.playlistId = playlistId
                    source.url = searchFilter.query
                    source.priority = 1
                    source.enabled = true
                    source.label = searchFilter.category
                    source.createdAt = timestampMs
                    source.updatedAt = timestampMs
                    epgSourceDao.insertSource(source)
                }
                // Runs whether or not a source was just inserted.
                epgChannelMatcher.syncPlaylistEpgUrl(userId, playlistId)
            }
            // Deletes the playlist's data on the writable database of the storage manager's
            // database.
            4 -> {
                val storageManager = target as ContentStorageManager
                val booleanRef = argument as Ref.BooleanRef
                storageManager.deletePlaylistData(storageManager.database.openHelper.writableDatabase, userId, playlistId)
                // Set only after the delete returns, so an exception leaves the caller's flag
                // unchanged.
                booleanRef.element = true
            }
            // The fragment is held through a WeakReference, so a cleared reference or a null sync
            // repository ends the task quietly.
            5 -> {
                val weakReference = target as WeakReference<*>
                val title = argument as String?
                val cloudSyncFragment = weakReference.get() as CloudSyncFragment?
                if (cloudSyncFragment != null) {
                    val cloudSyncCoordinator: PlaylistSyncRepository? = cloudSyncFragment.playlistSyncRepository
                    if (cloudSyncCoordinator != null) {
                        // Here c acts as a mapping id, and -1 means no lookup, so the remote UUID
                        // passed on is null.
                        val mapping: PlaylistSyncMappingEntity? = if (userId != -1L) cloudSyncCoordinator.playlistSyncDao.findMappingById(userId) else null
                        val remotePlaylistUuid = mapping?.remotePlaylistUuid
                        // The UI step gets d, the title and the possibly null remote UUID.
                        cloudSyncFragment.runOnUi(app.ui.DispatchTask(cloudSyncFragment, playlistId, title, remotePlaylistUuid, 2))
                    }
                }
            }
            // Builds the film-details intent off the main thread, then posts the launch to the
            // activity's main handler.
            6 -> {
                val contentMoreInfoActivity = target as ContentMoreInfoActivity
                val filmEntity = argument as FilmEntity
                val playlist: PlaylistEntity? = contentMoreInfoActivity.database.playlistDao().findByKey(userId)
                val intent = Intent(contentMoreInfoActivity, FilmDetailsActivity::class.java)
                intent.putExtra("selected_film", filmEntity as Parcelable)
                intent.putExtra("filmId", filmEntity.type)
                intent.putExtra("userId", playlistId)
                intent.putExtra("playlistId", userId)
                val tmdbId = filmEntity.trailerUrl
                // Adds both TMDB extras only when the field is non-null and not blank after
                // trimming; "  " adds neither.
                if (tmdbId != null && !tmdbId.trim().isEmpty()) {
                    intent.putExtra("tmdbId", filmEntity.trailerUrl)
                    intent.putExtra("tmdb_id", filmEntity.trailerUrl)
                }
                // Called before the launch is posted, with the playlist lookup result, which may
                // be null.
                contentMoreInfoActivity.openDetails(intent, playlist, userId)
                contentMoreInfoActivity.mainHandler.post(ActivityLauncher(contentMoreInfoActivity, intent, 0))
            }
            8 -> {
                val filmDetailsActivity = target as FilmDetailsActivity
                val title = argument as String?
                val cachedPage: TraktSyncSettings? = if (userId > -1L) filmDetailsActivity.syncManager.syncSettings.loadState(userId) else null
                // Settings are loaded only when c is greater than -1. Otherwise a null cachedPage
                // is passed on with d, c and the title.
                filmDetailsActivity.mainHandler.post(DispatchTask(filmDetailsActivity, playlistId, userId, title, cachedPage, 3))
            }
            // Mirrors kind 6 but also adds server credentials. The final step runs on the
            // activity's UI thread instead of a handler.
            11 -> {
                val filmsActivity = target as FilmsActivity
                val filmEntity = argument as FilmEntity
                val database = filmsActivity.database
                // Uses the process-wide instance from getInstance when the activity has no
                // database set yet.
                val appDatabase = database ?: AppDatabase.getInstance(filmsActivity.applicationContext)
                val playlistDao: PlaylistDao = appDatabase.playlistDao()
                val playlist: PlaylistEntity? = playlistDao.findByKey(userId)
                val intent = Intent(filmsActivity, FilmDetailsActivity::class.java)
                intent.putExtra("selected_film", filmEntity as Parcelable)
                intent.putExtra("filmId", filmEntity.type)
                intent.putExtra("userId", playlistId)
                intent.putExtra("playlistId", userId)
                // Only playlists whose type equals "id" get the URL, username and password extras;
                // any other type or a missing playlist gets none.
                if (playlist != null && "id" == playlist.type) {
                    intent.putExtra("serverUrl", FilmsActivity.resolvePlaylistUrl(appDatabase, playlist))
                    intent.putExtra("username", playlist.username)
                    intent.putExtra("password", playlist.password)
                }
                val activity: Activity = filmsActivity
                // Passes d, c, the film and the finished intent to the UI-side task.
                activity.runOnUiThread(DispatchTask(activity, playlistId, userId, filmEntity, intent, 6))
            }
            // Does anything only while the ids still match the current search. A result from an
            // older search is dropped.
            12 -> {
                val globalSearchActivity = target as GlobalSearchActivity
                val homeSection = argument as HomeSection?
                if (globalSearchActivity.isCurrentSearch(userId, playlistId)) {
                    val pagingState = globalSearchActivity.categoryStates.get(homeSection) as PagingState?
                    if (pagingState != null) {
                        // Marks the section as loading, then asks the adapter, if there is one, to
                        // redraw just that section.
                        pagingState.loading = true
                        val homeAdapter: app.epg3.GlobalSearchAdapter? = globalSearchActivity.actorsAdapter
                        if (homeAdapter != null) {
                            homeAdapter.refreshSection(homeSection)
                        }
                    }
                }
            }
            // Saves group changes and reports success (runnable kind 1) or failure (kind 2) on the
            // UI thread.
            14 -> {
                val groupListFragment = target as GroupListFragment
                val groups = argument as ArrayList<GroupItem>?
                try {
                    // An empty list returns with no UI callback. A null list throws inside the try
                    // and so takes the failure path.
                    if (groups!!.isEmpty()) {
                        return
                    }
                    val now = System.currentTimeMillis()
                    // The database write runs here in one transaction; applyGroupChanges then
                    // runs with the ids taken from the same list.
                    groupListFragment.db.runInTransaction(androidx.media3.common.video.TaskRunnable(groupListFragment, groups, now, 17))
                    groupListFragment.applyGroupChanges(userId, playlistId, GroupListFragment.extractIds(groups))
                } catch (e: Exception) {
                    // The failure path covers the transaction and applyGroupChanges alike. It is
                    // skipped when the fragment is detached or has no activity.
                    if (groupListFragment.isAdded && groupListFragment.activity != null) {
                        groupListFragment.activity!!.runOnUiThread(GroupListRunnable(groupListFragment, 2))
                    }
                    return
                }
                // The success path checks context, not activity, before it dereferences activity.
                if (groupListFragment.isAdded && groupListFragment.context != null) {
                    groupListFragment.activity!!.runOnUiThread(GroupListRunnable(groupListFragment, 1))
                }
            }
            // Unlike kind 14, the result is always reported while the fragment is attached. saved
            // stays false if the transaction or applyGroupChanges throws, and the exception itself
            // is discarded.
            15 -> {
                val groupListFragment = target as GroupListFragment
                val groupIds = argument as HashSet<Long>?
                var saved = false
                try {
                    val now = System.currentTimeMillis()
                    groupListFragment.db.runInTransaction(androidx.media3.common.video.TaskRunnable(groupListFragment, groupIds, now, 18))
                    groupListFragment.applyGroupChanges(userId, playlistId, groupIds)
                    // Set only after both the transaction and applyGroupChanges return.
                    saved = true
                } catch (e: Exception) {
                }
                // The UI step gets the saved flag and the same id set, so it can react to success
                // or failure.
                if (groupListFragment.isAdded && groupListFragment.activity != null) {
                    groupListFragment.activity!!.runOnUiThread(androidx.fragment.app.ResultRunnable(groupListFragment, saved, groupIds, 15))
                }
            }
            // Looks up the playlist by c and formats its last update date with the payload as the
            // Context, using format style 2.
            16 -> {
                val playlistGeneralFragment = target as PlaylistGeneralFragment
                val context = argument as Context?
                val playlistDao: PlaylistDao = playlistGeneralFragment.appDatabase.playlistDao()
                val playlist: PlaylistEntity? = playlistDao.findByKey(userId)
                // A missing playlist or a null date posts a different task instead of the date
                // label.
                if (playlist != null && playlist.lastUpdateDate != null) {
                    val formattedDate = AppUtils.formatDateTime(context, playlist.lastUpdateDate, 2)
                    // Continues as kind 17 on the main thread. This overload stores its first id
                    // in c, so case 16's d becomes c and its c becomes d in the new instance.
                    playlistGeneralFragment.mainHandler.post(TwoIdTaskRunnable(playlistGeneralFragment, playlistId, userId, formattedDate, 17))
                } else {
                    playlistGeneralFragment.mainHandler.post(androidx.media3.exoplayer.source.preload.BackgroundTask(7, playlistId, userId, playlistGeneralFragment))
                }
            }
            // Updates the label only while the fragment is attached, the view exists and the ids
            // still match the active user. A late post after navigation is ignored.
            17 -> {
                val playlistGeneralFragment = target as PlaylistGeneralFragment
                val formattedDate = argument as String?
                if (playlistGeneralFragment.isAdded && playlistGeneralFragment.lastUpdateText != null && playlistGeneralFragment.matchesActiveUser(userId, playlistId)) {
                    // The label text is the localized prefix, one space, then the date string
                    // posted by kind 16.
                    playlistGeneralFragment.lastUpdateText.setText(playlistGeneralFragment.getString(R.string.ui_derniere_mise_a_jour) + " " + formattedDate)
                    playlistGeneralFragment.lastUpdateText.setVisibility(View.VISIBLE)
                }
            }
            // Same flow as kind 8 but with the series activity's repository, and kind 10 for the
            // posted task.
            18 -> {
                val serieDetailsActivity = target as SerieDetailsActivity
                val title = argument as String?
                val cachedPage: TraktSyncSettings? = if (userId > -1L) serieDetailsActivity.traktRepository.syncSettings.loadState(userId) else null
                serieDetailsActivity.mainHandler.post(DispatchTask(serieDetailsActivity, playlistId, userId, title, cachedPage, 10))
            }
            // Saves watch history, then queues sync requests. Any exception is swallowed, so a
            // failed save also skips both sync calls.
            19 -> {
                val videoPlayerActivity = target as VideoPlayerActivity
                val history = argument as WatchHistoryEntity?
                val executorService: ExecutorService = VideoPlayerActivity.backgroundExecutor
                try {
                    val database = videoPlayerActivity.database
                    val film = videoPlayerActivity.film
                    // When the activity has no film object, the film is taken from the launch
                    // intent; the series is always taken from the intent.
                    VideoPlayerActivity.saveWatchHistory(database, history, film ?: StalkerUtils.extractFilm(videoPlayerActivity.intent), StalkerUtils.extractSeries(videoPlayerActivity.intent))
                    // The history sync is keyed by c and d, and false is passed for its last
                    // argument.
                    app.sync3.SyncManager.getInstance(videoPlayerActivity.applicationContext).requestSync(userId, playlistId, SyncScope.HISTORY, false)
                    TvHomeSync.requestSync(videoPlayerActivity.applicationContext, "vod_history", false, false)
                } catch (e: Exception) {
                }
            }
            // Starts a device-code step only if three checks all pass. A stale request is dropped
            // without notice.
            20 -> {
                val simklSettingsViewModel = target as SimklSettingsViewModel
                val deviceCodeResponse = argument as DeviceCodeResponse?
                if (simklSettingsViewModel.pending) {
                    val activeUserId = simklSettingsViewModel.activeUserId
                    // c must equal the active user and d the current generation, so callbacks from
                    // an older attempt are ignored.
                    if (userId == activeUserId) {
                        val currentId = simklSettingsViewModel.generation
                        if (playlistId == currentId) {
                            val syncManager = simklSettingsViewModel.syncManager
                            // Runs the work on the sync manager's pool and returns at once. The
                            // completion callback carries c, d and the same response, so it can
                            // repeat the staleness checks.
                            val future: CompletableFuture<*> = SyncManager.runAsync(syncManager.pool, CallbackDispatcher(syncManager, deviceCodeResponse, 19))
                            val taskRunnableSimkl2 = DeferredCallback(simklSettingsViewModel, userId, playlistId, deviceCodeResponse, 1)
                            future.whenComplete(app.content.CallbackDispatcher(taskRunnableSimkl2, 6))
                        }
                    }
                }
            }
            // Switches the profile to the payload playlist when the request is still current and
            // the profile is ungrouped.
            21 -> {
                val profileSelectionViewModel = target as ProfileSelectionViewModel
                val targetPlaylist = argument as PlaylistEntity?
                val errorLiveData = profileSelectionViewModel.errorLiveData
                try {
                    // A non-current request or a grouped profile does nothing here, yet still
                    // reaches the finally block.
                    if (profileSelectionViewModel.isCurrentRequest(userId) && profileSelectionViewModel.isUngrouped()) {
                        val userOwnerId = targetPlaylist!!.userOwnerId
                        // d is the expected owner id; a mismatch posts the wrong-owner error and
                        // leaves the playlist unchanged.
                        if (userOwnerId != playlistId) {
                            errorLiveData.postValue(profileSelectionViewModel.getString(R.string.profile_selection_error_playlist_wrong_owner))
                        } else if (profileSelectionViewModel.changePlaylist(playlistId, targetPlaylist.playlistId, userId) && profileSelectionViewModel.isCurrentRequest(userId)) {
                            profileSelectionViewModel.cancelledLiveData.postValue(true)
                        }
                    }
                } catch (e: Exception) {
                    // A null payload or a failing changePlaylist lands here. The generic error is
                    // posted only if the request is still current.
                    if (profileSelectionViewModel.isCurrentRequest(userId)) {
                        errorLiveData.postValue(profileSelectionViewModel.getString(R.string.profile_selection_error_select_playlist_generic))
                    }
                } finally {
                    // Always runs, whether the selection succeeded, failed or was skipped.
                    profileSelectionViewModel.postSelectionCheck(userId)
                }
            }
            else -> {
                // Handles every kind without its own branch, including 7, 9, 10 and 13.
                val traktSyncRunner = target as TraktSyncRunner
                val status = argument as String?
                val session: TraktSyncManager = traktSyncRunner.session
                val traktActionQueueDao: TraktActionQueueDao = session.database.traktActionQueueDao()
                // Schedules the account cooldown in the queue DAO first, then records the same
                // status string on the session.
                traktActionQueueDao.scheduleAccountCooldown(userId, playlistId, status)
                session.setSyncStatus(userId, status)
            }
        }
    }
}
