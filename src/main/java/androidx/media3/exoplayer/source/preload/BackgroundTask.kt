/*
 * Runs one of several unrelated background jobs chosen by an integer task code, casting the shared
 * target to the type that job expects and reading the two long arguments in whatever sense that
 * job gives them. For most codes the longs are a user id and a playlist id. For code 9 they are a
 * seek position and a length, and for code 13 the second one is a sync timestamp. Several branches
 * first do database or network work and then hand follow-up Runnables to the UI thread through
 * runOnUiThread or a main-looper Handler.
 */
package androidx.media3.exoplayer.source.preload

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabaseLockedException
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.Player
import androidx.media3.datasource.cache.IndexedComparator
import account.SessionManager
import app.content.EpgChannelMatcher
import app.core.AppUtils
import app.core.TextMatcher
import app.core.PlaylistUtils
import app.core.SearchIndexManager
import app.epg3.ActivityTask
import app.epg3.ChannelVisibilityItem
import app.epg3.ChannelVisibilityListTask
import app.epg3.MultiSortComparator
import app.epg3.ThrowHelper
import app.epg3.UpdateServiceTask
import app.ratings.XtreamApiClient
import app.sync3.PlaylistRefreshContinuation
import app.sync3.PlaylistSyncUtils
import app.sync3.SyncManager
import app.sync3.SyncScope
import app.ui2.MultiTypeAdapter
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChannelVisibilityListFragment
import com.albevo.wave_iptv.FavoriteChannelsFragment
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.PlaylistGeneralFragment
import com.albevo.wave_iptv.UpdateService
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.dao.ChaineFavoriteDao
import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsViewModel
import com.albevo.wavetvplayer.R
import integration.IntegrationStore
import stalker.StalkerUtils
import trakt.sync.TraktSyncCache
import trakt.sync.TraktSyncRunner
import trakt.sync.TraktSyncUtils
import java.util.ArrayList
import java.util.EnumSet
import java.util.Locale
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Immutable task description whose run method reads only these four fields. The target is cast
 * without a type check, so pairing a code with the wrong target type throws ClassCastException
 * from run.
 */
class BackgroundTask(
    @JvmField val taskType: Int,
    @JvmField val userId: Long,
    @JvmField val playlistId: Long,
    @JvmField val target: Any
) : Runnable {

    /**
     * Fixes the task code at 10, so run takes the search-indexing loop with this manager as the
     * target.
     */
    constructor(target: SearchIndexManager, userId: Long, playlistId: Long, s: String) : this(10, userId, playlistId, target)

    override fun run() {
        // Any code not listed, including 3 and any negative value, reaches the else branch and
        // must come with a PrivaViaSettingsViewModel target.
        when (taskType) {

            1 -> {
                // The cast happens outside the try, so a wrong target type is not turned into the
                // failure task posted from the catch below.
                val fragment = target as ChannelVisibilityListFragment
                val targetUserId = userId
                val targetPlaylistId = playlistId
                val list = fragment.channels
                try {
                    val premium = fragment.isPremium
                    // A non-premium fragment skips every write and posts nothing, so the list is
                    // left exactly as it was.
                    if (premium) {
                        if (fragment.favoritesMode) {
                            // In favorites mode the sorted list's originalPosition values become
                            // the stored favorite order, and each item's in-memory position is set
                            // to match what was written.
                            java.util.Collections.sort(list, IndexedComparator(28))
                            val favDao = fragment.favoriteDao
                            if (favDao != null) {
                                for (item in list) {
                                    val channel = item as ChannelVisibilityItem
                                    val order = channel.originalPosition
                                    favDao.updateFavoriteState(channel.id, order, targetUserId, targetPlaylistId)
                                    channel.position = order
                                }
                                // Premium status is read again after the writes, so a sync is
                                // requested only if the fragment is still premium at that point.
                                if (fragment.isPremium) {
                                    SyncManager.getInstance(fragment.requireContext().applicationContext).requestSync(targetUserId, targetPlaylistId)
                                }
                            } else {
                                // Without a favorite DAO only the in-memory positions are reset,
                                // and nothing is persisted or synced.
                                for (item in list) {
                                    val channel = item as ChannelVisibilityItem
                                    channel.position = channel.originalPosition
                                }
                            }
                        } else if (fragment.hasChanges) {
                            java.util.Collections.sort(list, IndexedComparator(29))
                            val customDao = fragment.customGroupDao
                            if (customDao != null) {
                                var index = 0
                                for (item in list) {
                                    val channel = item as ChannelVisibilityItem
                                    var order = channel.originalPosition
                                    // A negative originalPosition falls back to the item's index
                                    // in the sorted list. For example, values 3, -1, 5 at indices
                                    // 0, 1, 2 give positions 3, 1, 5.
                                    if (order < 0) order = index
                                    val gcId = channel.entryId
                                    // Items without an entryId still get their in-memory position,
                                    // but no group-order row is written for them.
                                    if (gcId != null) {
                                        customDao.updateGroupOrder(order, gcId)
                                    }
                                    channel.position = order
                                    index++
                                }
                            } else {
                                var index = 0
                                for (item in list) {
                                    val channel = item as ChannelVisibilityItem
                                    var order = channel.originalPosition
                                    if (order < 0) order = index
                                    channel.position = order
                                    index++
                                }
                            }
                            val helper = fragment.groupSyncHelper
                            // Minus one in either id acts as a "no selection" value, and in that
                            // case the group sync request is skipped.
                            if (helper != null && targetUserId != -1L && targetPlaylistId != -1L) {
                                helper.requestGroupSync(targetUserId, targetPlaylistId)
                            }
                        } else {
                            // Without pending changes, the stored rows for this user, playlist and
                            // group are deleted. The list is then re-sorted and each item's
                            // position is reset to its original value.
                            fragment.chaineTvDao.deleteByPlaylist(targetUserId, targetPlaylistId, fragment.groupId)
                            java.util.Collections.sort(list, MultiSortComparator(0))
                            for (item in list) {
                                val channel = item as ChannelVisibilityItem
                                channel.position = channel.originalPosition
                            }
                        }
                        if (fragment.isPremium) {
                            fragment.broadcastMetadataChanged()
                            // The isAdded guard matters because requireActivity throws
                            // IllegalStateException once the fragment is detached, and by then
                            // this work may have finished late.
                            if (fragment.isAdded) {
                                fragment.requireActivity().runOnUiThread(
                                    ChannelVisibilityListTask(fragment, 6)
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any exception from the sorting, DAO or sync steps ends the job and posts a
                    // different UI task, again only while the fragment is attached.
                    if (fragment.isAdded) {
                        fragment.requireActivity().runOnUiThread(
                            ChannelVisibilityListTask(fragment, 7)
                        )
                    }
                }
            }

            2 -> {
                val context = target as Context
                try {
                    // The text matcher is warmed up before channel matching starts. Any failure in
                    // either step is swallowed, so this code produces no result or error for the
                    // caller.
                    TextMatcher.warmUpMatcher()
                    EpgChannelMatcher(context).matchChannels(userId, playlistId, "A")
                } catch (e: Exception) {
                }
            }

            4 -> {
                val fragment = target as FavoriteChannelsFragment
                val targetUserId = userId
                val targetPlaylistId = playlistId
                // The context is taken from the first element of the fragment's updateHelper pair.
                val ctx = fragment.updateHelper.first as Context
                var items: List<*>? = try {
                    // Playlists with a Stalker stream reference load their items through
                    // StalkerUtils, while all others read favorites by category from the Room
                    // database.
                    if (StalkerUtils.hasStreamRef(ctx, targetPlaylistId)) {
                        StalkerUtils.loadArchiveStreams(0, targetUserId, targetPlaylistId, ctx)
                    } else {
                        AppDatabase.getInstance(ctx).chaineFavoriteDao().getFavoritesByCategory(targetUserId, targetPlaylistId)
                    }
                } catch (e: Exception) {
                    // A load failure becomes an empty list, so the UI task still runs and can show
                    // an empty state instead of never being updated.
                    ArrayList<Any>()
                }
                if (fragment.isAdded) {
                    // The loaded items are handed back on the UI thread only while the fragment is
                    // attached. A detached fragment simply drops the result.
                    fragment.requireActivity().runOnUiThread(ActivityTask(fragment, items!!, 5))
                }
            }

            5 -> {
                val adapter = target as MultiTypeAdapter
                val targetUserId = userId
                val targetPlaylistId = playlistId
                // The adapter's owner is cast to the favorites fragment, so this code only works
                // for adapters owned by that fragment.
                val fragment = adapter.owner as FavoriteChannelsFragment
                // Channel ids are collected again and then copied into a new list, so the loop
                // below writes a fixed snapshot of the current display order.
                fragment.collectChannelIds()
                val ctx = fragment.updateHelper.first as Context
                val orderedIds = java.util.ArrayList(fragment.channelIds)
                var position = 0
                // A channel's list index becomes its stored order. For example, ids [42, 7, 19]
                // are written with orders 0, 1 and 2. Each failed update is skipped on its own, so
                // the remaining rows are still written.
                while (position < orderedIds.size) {
                    try {
                        AppDatabase.getInstance(ctx).chaineFavoriteDao().updateFavoriteState(orderedIds[position] as Int, position, targetUserId, targetPlaylistId)
                    } catch (e: Exception) {
                    }
                    position++
                }
                // One sync request follows the whole batch, whether or not some of the updates
                // failed.
                SyncManager.getInstance(ctx).requestSync(targetUserId, targetPlaylistId)
                try {
                    // Other components listening on LocalBroadcastManager learn that the favorite
                    // order changed. A failure here, such as a detached fragment, is ignored.
                    LocalBroadcastManager.getInstance(fragment.requireContext())
                        .sendBroadcast(Intent("com.albevo.wave_iptv.ACTION_FAVORITES_ORDER_CHANGED"))
                } catch (e: Exception) {
                }
            }

            6 -> {
                val activity = target as GlobalSearchActivity
                // The pending flag is cleared only while this generation and search id are still
                // the current search (userId and playlistId carry them here).
                if (activity.isCurrentSearch(userId, playlistId)) {
                    activity.searchPending = false
                }
            }

            7 -> {
                val fragment = target as PlaylistGeneralFragment
                // The label is hidden only when the fragment is attached, has the view, and still
                // shows the same user and playlist, so late tasks for another selection do
                // nothing.
                if (fragment.isAdded && fragment.lastUpdateText != null && fragment.matchesActiveUser(userId, playlistId)) {
                    fragment.lastUpdateText?.visibility = android.view.View.GONE
                }
            }

            8 -> {
                val service = target as UpdateService
                try {
                    // The database is checked before it is read, and a null database aborts the
                    // update before any ids are resolved.
                    service.checkDatabase()
                    if (service.database == null) {
                        service.abortUpdate()
                    } else {
                        val db = service.database

                        // Resolve UserEntity
                        val user = if (userId > -1L) {
                            // An id above -1 names an explicit user. Otherwise the current user is
                            // used, and a missing user aborts the update.
                            db.userDao().findById(userId)
                        } else {
                            db.userDao().findCurrentUser()
                        }
                        if (user == null) {
                            service.abortUpdate()
                        } else {
                            var resolvedUserId = user.userId

                            // Resolve PlaylistEntity
                            val playlist = if (playlistId > -1L) {
                                // The playlist is chosen the same way: an explicit key when one is
                                // given, otherwise the user's active playlist.
                                service.database.playlistDao().findByKey(playlistId)
                            } else {
                                service.database.playlistDao().findActiveByUser(resolvedUserId)
                            }
                            if (playlist == null) {
                                service.abortUpdate()
                            } else {
                                // When an explicit playlist belongs to a different user, its owner
                                // becomes the resolved user. For example, user 3 with playlist 10
                                // owned by user 5 continues as user 5, provided user 5 still
                                // exists.
                                if (playlistId > -1L && playlist.userOwnerId != resolvedUserId) {
                                    resolvedUserId = playlist.userOwnerId
                                    val verifyUser = service.database.userDao().findById(resolvedUserId)
                                    if (verifyUser == null) {
                                        service.abortUpdate()
                                        return
                                    }
                                }
                                val resolvedPlaylistId = playlist.playlistId
                                // The resolved ids are stored in service.deadline and
                                // service.deadline2. lastError receives either the per-playlist
                                // key or "single" when the playlist id is negative.
                                service.deadline = resolvedUserId
                                service.deadline2 = resolvedPlaylistId
                                service.lastError = if (resolvedPlaylistId > -1L) {
                                    UpdateService.buildPlaylistKey(resolvedUserId, resolvedPlaylistId)
                                } else {
                                    "single"
                                }

                                val serverUrl = playlist.serverUrl
                                val username = playlist.username
                                val password = playlist.password
                                val type = playlist.type

                                // Playlists of type "id" (case-insensitive) need a non-empty
                                // server URL, username and password. They get an XtreamApiClient
                                // and have auto update turned off.
                                if (type != null && "id".equals(type, ignoreCase = true)) {
                                    if (serverUrl.isNullOrEmpty() || username.isNullOrEmpty() || password.isNullOrEmpty()) {
                                        service.abortUpdate()
                                        return
                                    }
                                    service.apiClient = XtreamApiClient(serverUrl, username, password, true, true)
                                    service.autoUpdateEnabled = false
                                    service.cancelled = false
                                } else if (AppUtils.isStalkerPlaylist(playlist)) {
                                    service.abortUpdate()
                                    return
                                } else if (!UpdateService.isM3uPlaylist(playlist)) {
                                    playlist.type
                                    service.abortUpdate()
                                    return
                                } else {
                                    // M3U playlists run without an API client and with auto update
                                    // turned on.
                                    service.apiClient = null
                                    service.autoUpdateEnabled = true
                                    service.cancelled = false
                                }

                                // The ids are set only after every abort check has passed, so an
                                // aborted run leaves the service's previous userId and playlistId
                                // unchanged.
                                service.userId = resolvedUserId
                                service.playlistId = resolvedPlaylistId
                                service.countEpgEntries(true)

                                // mark the update as started
                                val prefs = service.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                                // The preferences record an update in progress, a preparation
                                // status string and progress 0, and are committed before the
                                // main-thread step is posted.
                                val editor = prefs.edit()
                                editor.putBoolean("is_updating", true)
                                editor.putString("last_update_status", service.getString(R.string.update_preparation))
                                editor.putInt("last_update_progress", 0)
                                UpdateService.commitQuietly(editor)

                                // post to main looper
                                val handler = Handler(Looper.getMainLooper())
                                // The next stage of the update runs on the main thread only after
                                // the preferences above have been written.
                                handler.post(UpdateServiceTask(service, 6))
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any exception during resolution or setup ends in abortUpdate, the same
                    // outcome as a missing database, user or playlist.
                    service.abortUpdate()
                }
            }

            9 -> {
                val activity = target as VideoPlayerActivity
                val targetUserId = userId
                val targetPlaylistId = playlistId
                val player = activity.player
                // Seeking happens only when a player exists and is in STATE_READY. In any other
                // state the request is dropped.
                if (player != null && player.playbackState == Player.STATE_READY) {
                    var seekPos = targetUserId
                    // Here the first long is a position in milliseconds and the second is a
                    // length. A position beyond a positive length restarts at 0: 120000 against
                    // 90000 seeks to 0, while a length of 0 keeps the position as given.
                    if (targetPlaylistId > 0L && targetUserId > targetPlaylistId) {
                        seekPos = 0L
                    }
                    player.seekTo(seekPos)
                    player.playWhenReady = true
                }
            }

            10 -> {
                val manager = target as SearchIndexManager
                val targetUserId = userId
                val targetPlaylistId = playlistId
                try {
                    // Each pass takes the pending index types for the playlist and indexes them in
                    // order until one fails or has to be deferred. The loop ends on interrupt,
                    // playlist deletion, stop, or an empty queue.
                    loop@ while (true) {
                        if (Thread.currentThread().isInterrupted) break
                        if (manager.isPlaylistDeleted(targetPlaylistId)) break
                        if (manager.isStopped()) break

                        // takePendingTypes removes the types it returns, so every exit path that
                        // must not lose work puts them back first.
                        val nextTypes = manager.takePendingTypes(targetPlaylistId)
                        if (nextTypes == null || nextTypes.isEmpty()) break

                        // A stop that arrives between taking the types and starting work puts them
                        // back unprocessed.
                        if (manager.isStopped()) {
                            manager.addPendingTypes(targetPlaylistId, nextTypes)
                            break
                        }

                        // While a playlist update is active, the types are requeued and the thread
                        // sleeps for 4 seconds before checking again. An interrupt during the
                        // sleep restores the flag and ends the loop.
                        if (PlaylistUtils.isUpdateActive(manager.appContext)) {
                            manager.addPendingTypes(targetPlaylistId, nextTypes)
                            try {
                                Thread.sleep(4000L)
                            } catch (e: InterruptedException) {
                                Thread.currentThread().interrupt()
                                break
                            }
                            continue
                        }

                        nextTypes.toString()
                        SystemClock.elapsedRealtime()

                        // The types are copied into a list so that addTypesFrom can requeue from a
                        // position. For example, with [A, B, C] and a failure at B, index 1
                        // requeues B and C.
                        val orderedTypes = ArrayList(nextTypes)
                        var index = 0
                        // Any type that is not indexed ends this pass; the outer loop decides what happens next
                        while (index < orderedTypes.size) {
                            val type = orderedTypes[index]
                            // For a deleted playlist the remaining types are dropped and not
                            // requeued. The break below ends this pass, and the next deletion
                            // check ends the loop.
                            if (manager.isPlaylistDeleted(targetPlaylistId)) {
                                type.toString()
                            } else if (manager.isStopped()) {
                                manager.addTypesFrom(index, targetPlaylistId, orderedTypes)
                                type.toString()
                            } else if (PlaylistUtils.isUpdateActive(manager.appContext)) {
                                manager.addTypesFrom(index, targetPlaylistId, orderedTypes)
                            } else {
                                val indexed = try {
                                    manager.indexContent(targetUserId, targetPlaylistId, type)
                                } catch (e: RuntimeException) {
                                    // Errors other than a locked database mark the type as not
                                    // ready and requeue it with the rest, then escape to the outer
                                    // catch, which logs the error.
                                    if (e !is SQLiteDatabaseLockedException &&
                                        e.message?.lowercase(Locale.ROOT)?.contains("database is locked") != true) {
                                        manager.setTypeReady(targetPlaylistId, type, false)
                                        manager.addTypesFrom(index, targetPlaylistId, orderedTypes)
                                        throw e
                                    }
                                    // Database locked: requeue the remaining types and retry after a pause
                                    manager.setTypeReady(targetPlaylistId, type, false)
                                    manager.addTypesFrom(index, targetPlaylistId, orderedTypes)
                                    type.toString()
                                    try {
                                        Thread.sleep(4000L)
                                    } catch (ie: InterruptedException) {
                                        Thread.currentThread().interrupt()
                                        break@loop
                                    }
                                    continue@loop
                                }
                                // A successful index marks the type ready and moves to the next
                                // type without reaching the break below.
                                if (indexed) {
                                    manager.setTypeReady(targetPlaylistId, type, true)
                                    index++
                                    continue
                                }
                                // An interrupt after an unsuccessful index marks the type as not
                                // ready and exits without requeueing anything.
                                if (Thread.currentThread().isInterrupted) {
                                    manager.setTypeReady(targetPlaylistId, type, false)
                                    break@loop
                                }
                                if (manager.isPlaylistDeleted(targetPlaylistId)) {
                                    type.toString()
                                } else if (manager.isStopped()) {
                                    manager.addTypesFrom(index, targetPlaylistId, orderedTypes)
                                    type.toString()
                                } else {
                                    // An ordinary unsuccessful index marks the type as not ready
                                    // and requeues it with the types after it, and the outer loop
                                    // then takes them again.
                                    manager.setTypeReady(targetPlaylistId, type, false)
                                    manager.addTypesFrom(index, targetPlaylistId, orderedTypes)
                                    type.toString()
                                }
                            }
                            // Every branch except the successful one reaches this break and
                            // returns control to the outer loop.
                            break
                        }
                        SystemClock.elapsedRealtime()
                    }
                } catch (e: Exception) {
                    android.util.Log.w("BackgroundTask", "Search indexing failed", e)
                } finally {
                    // However the loop ends, including when an error was rethrown, the playlist id
                    // is removed from queuedPlaylists while holding the manager's lock.
                    synchronized(manager.lock) {
                        manager.queuedPlaylists.remove(targetPlaylistId)
                    }
                }
            }

            11 -> {
                val manager = target as SyncManager
                val targetUserId = userId
                val targetPlaylistId = playlistId
                EnumSet.noneOf(SyncScope::class.java)
                val updatedScopes: EnumSet<SyncScope>
                val continuation: Boolean
                synchronized(manager.lock) {
                    // Pending state is keyed "userId:playlistId", for example "4:12". When there
                    // is no entry, run returns without doing anything.
                    val state = manager.pendingResults.remove("$targetUserId:$targetPlaylistId") ?: return
                    // The scopes and the running flag are copied while the lock is held, so the
                    // rest of the work uses a snapshot and not the shared state.
                    updatedScopes = EnumSet.copyOf(state.pendingScopes)
                    continuation = state.running
                }
                try {
                    val premiumMgr = manager.premiumManager
                    // Remote work needs an available premium manager, a sync mapping owned by the
                    // same user, and a remote playlist uuid that is not blank.
                    if (premiumMgr != null && premiumMgr.isAvailable) {
                        val link = manager.playlistSyncRepository.playlistSyncDao.findMappingById(targetPlaylistId)
                        if (link != null && link.userId == targetUserId) {
                            val remoteUuid = link.remotePlaylistUuid
                            if (remoteUuid != null && !remoteUuid.trim().isEmpty()) {
                                updatedScopes.toString()
                                val integrated = IntegrationStore.isLinked(manager.context, targetUserId)
                                // A reconcile is considered only when the user has no linked
                                // integration.
                                val needsReconcile = !integrated &&
                                        PlaylistSyncUtils.needsReconcile(manager.context, targetUserId, targetPlaylistId)
                                if (needsReconcile) {
                                    // A push is followed, on success only, by a refresh
                                    // continuation that carries the running flag. Failures of the
                                    // whole chain go to the same failure listener as a pull.
                                    manager.filmDao.pushPlaylistSync(
                                        targetUserId, null, link.remotePlaylistUuid, false
                                    ).onSuccessTask(
                                        PlaylistRefreshContinuation(manager, targetUserId, targetPlaylistId, continuation)
                                    ).addOnFailureListener(ThrowHelper(5))
                                } else {
                                    // Without a reconcile, only a pull runs, and the running flag
                                    // is passed along.
                                    manager.filmDao.pullPlaylistSync(
                                        null, targetUserId, targetPlaylistId, continuation, false
                                    ).addOnFailureListener(ThrowHelper(5))
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }

            12 -> {
                val manager = target as SessionManager
                val targetUserId = userId
                val targetPlaylistId = playlistId
                val ctx = manager.appContext
                try {
                    // When both ids are given and the playlist belongs to another user, run
                    // returns and the session stays unchanged.
                    if (targetUserId != -1L && targetPlaylistId != -1L) {
                        val playlist = AppDatabase.getInstance(ctx).playlistDao().findByKey(targetPlaylistId)
                        if (playlist != null && playlist.userOwnerId != targetUserId) {
                            playlist.userOwnerId
                            return
                        }
                    }
                    // The active user is set first, and cleanup runs only for a real user id.
                    manager.setActiveUserId(targetUserId, false)
                    if (targetUserId != -1L) {
                        manager.cleanUpUser(targetUserId)
                    }
                    if (targetUserId == -1L) {
                        // Clearing the user with -1 also clears the active playlist.
                        manager.setActivePlaylistId(-1L, false)
                    } else if (targetPlaylistId != -1L) {
                        val playlist = AppDatabase.getInstance(ctx).playlistDao().findByKey(targetPlaylistId)
                        if (playlist != null && playlist.userOwnerId == targetUserId) {
                            // A playlist owned by this user becomes active only if runWithRetry
                            // succeeds. A failure, a missing playlist, or no playlist id falls
                            // back to selectPlaylist for the user.
                            if (manager.runWithRetry(targetUserId, targetPlaylistId)) {
                                manager.setActivePlaylistId(targetPlaylistId, false)
                            } else {
                                manager.selectPlaylist(targetUserId)
                            }
                        } else {
                            manager.selectPlaylist(targetUserId)
                        }
                    } else {
                        manager.selectPlaylist(targetUserId)
                    }
                    manager.getStoredUserId()
                    SessionManager.getLongPref(-1L, manager.prefs, "activePlaylistId")
                } catch (e: Exception) {
                }
            }

            13 -> {
                val manager = target as TraktSyncRunner
                val targetUserId = userId
                val targetPlaylistId = playlistId
                // The second long is stored as this user's last_sync_at in the session's
                // preferences, and the user's last_error entry is removed in the same edit.
                val session = manager.session
                (session.syncSettings.prefs as SharedPreferences).edit()
                    .putLong(TraktSyncCache.userKey(targetUserId, "last_sync_at"), targetPlaylistId)
                    .remove(TraktSyncCache.userKey(targetUserId, "last_error"))
                    .apply()
                // The sync status is cleared and a completion broadcast is sent with success true
                // and the same timestamp.
                session.setSyncStatus(targetUserId, null)
                TraktSyncUtils.broadcastSyncCompleted(session.context, targetUserId, true, targetPlaylistId)
            }

            else -> {
                val viewModel = target as PrivaViaSettingsViewModel
                // The ids here are compared with the view model's current ones, so tasks queued
                // for an earlier selection have no effect.
                if (viewModel.isCurrent(userId, playlistId)) {
                    val sync = viewModel.status
                    // The current status is republished to observers only while the ids still match
                    // the view model.
                    sync.setValue(sync.value)
                }
            }
        }
    }
}
