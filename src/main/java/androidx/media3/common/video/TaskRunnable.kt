/*
 * Bundles a target object, a Long token and a payload into one Runnable whose run() picks a
 * behaviour by the integer kind and casts target and payload to the types that kind expects. Most
 * kinds compare the token with a live generation, request id, playlist id, user id or position
 * held by the target, and do nothing when they differ, so a task that is stale when it runs is
 * dropped. Other kinds use the token as an id, order stamp or cache metadata for database writes,
 * a gzip cache file or UI updates. Callers must pair each kind with matching target and payload
 * types, and a kind with no branch does nothing.
 */
package androidx.media3.common.video

import android.os.Handler
import android.text.TextUtils
import android.util.AtomicFile
import android.view.View
import android.widget.ImageView
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.video.VideoRendererEventListener
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.MyWaveFragment
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.ProfileSelectionActivity
import com.albevo.wave_iptv.dao.CustomGroupEntryDao
import com.albevo.wave_iptv.dao.GroupDao
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.entity.PlaylistServerUrlEntity
import com.albevo.wave_iptv.entity.UserEntity
import com.albevo.wave_iptv.ui.activities.ServerUrlManagementActivity
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment
import com.albevo.wave_iptv.viewmodels.ConnectionTestViewModel
import com.albevo.wave_iptv.viewmodels.MyWaveViewModel
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel
import com.albevo.wave_iptv.viewmodels.ServerUrlManagementViewModel
import com.albevo.wavetvplayer.R
import app.content.PlaylistServerUrls
import app.content.TaskSupplier
import ui.DialogUtils
import app.epg3.DialogChoiceListener
import app.epg3.GroupAdapterHolder
import app.epg3.GroupItem
import app.epg3.GroupRefreshRunnable
import app.epg3.SearchSectionItemAdapter
import app.epg3.SimpleViewHolder
import app.epg3.ViewMode
import app.epg3.PlayerStateListener3
import app.sports.WatchSyncHelper
import images.ItemViewHolder
import org.json.JSONArray
import trakt.sync.TraktSyncSettings
import app.playlist.ConnectionState
import app.ratings.NetworkException
import app.playlist.PlaylistSnapshot
import stalker.CatalogCache
import stalker.ChannelDescriptor
import stalker.StalkerConfigException
import app.sync3.GroupSyncScheduler
import app.sync3.SyncManager
import app.ui.DispatchTask
import app.ui.PostingBiConsumer
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets
import java.util.Collections
import java.util.concurrent.CompletableFuture
import java.util.concurrent.RejectedExecutionException
import java.util.zip.GZIPOutputStream
import org.threeten.bp.LocalDate

/**
 * Deferred callback that runs one of several tasks, selected by [kind].
 * [generation] carries the id or request token the task checks before acting.
 */
class TaskRunnable(
    val target: Any?,
    val generation: Long,
    val payload: Any?,
    val kind: Int
) : Runnable {

    /**
     * Takes the payload before the token and only reorders the arguments into the primary
     * constructor, so both argument orders build the same task.
     */
    constructor(target: Any?, payload: Any?, generation: Long, kind: Int) :
        this(target, generation, payload, kind)

    override fun run() {
        // Each branch casts target and payload first, so a wrong type for the kind throws
        // ClassCastException before any work is done.
        when (kind) {
            1 -> {
                val listener = target as VideoRendererEventListener.EventDispatcher
                // The non-null assertion throws NullPointerException if this kind was built
                // without a payload.
                listener.renderedFirstFrame(payload!!)
            }
            3 -> {
                val activity = target as ServerUrlManagementActivity
                val id = generation
                val value = payload as String?
                activity.showEditorDialog(1, value, id)
            }
            4 -> {
                val holder = target as ItemViewHolder
                val id = generation
                val thumb = payload as ImageView?
                if (id == holder.requestId && thumb !== holder.boundView) {
                    // The pending marker is cleared only when it is this exact view instance, so a
                    // newer pending view stays in place.
                    if (holder.pendingView === thumb) {
                        holder.pendingView = null
                    }
                    holder.bind(thumb)
                }
            }
            5 -> {
                val helper = target as WatchSyncHelper
                val id = generation
                val entry = payload as GroupEntity?
                val dao = helper.customGroupEntryDao
                // Entries are read before anything is deleted, because their owners are needed for
                // the menu updates below.
                val members = dao.getEntriesForGroup(id)
                val refs = ArrayList<Triple<Long, Long, String?>>(
                    members.size
                )
                val membersIter = members.iterator()
                while (membersIter.hasNext()) {
                    val member = membersIter.next() as CustomGroupEntryEntity
                    refs.add(Triple(member.userId, member.playlistId, member.contentType))
                }
                // distinct() collapses equal triples, so each user, playlist and content type
                // combination triggers touchGroupMenu once; three entries sharing one triple give
                // one call.
                val uniqueRefsIter = refs.distinct().iterator()
                while (uniqueRefsIter.hasNext()) {
                    val next = uniqueRefsIter.next()
                    val userOwnerId = next.first as Long
                    val playlistId = next.second as Long
                    // Casting a null content type to String throws here, before any deletion.
                    val groupType = next.third as String
                    helper.touchGroupMenu(userOwnerId, playlistId, groupType)
                }
                // Entries are deleted before the group row itself, and only after every affected
                // menu was touched.
                dao.deleteEntriesForGroup(id)
                (helper.groupDao as GroupDao).deleteGroup(entry)
            }
            6 -> {
                val manager = target as PlaylistServerUrls
                val id = generation
                val name = payload as String?
                try {
                    // A RuntimeException from setPreferredUrl is swallowed, so the task ends
                    // normally and nothing reports the failure.
                    manager.setPreferredUrl(id, name)
                } catch (ignored: RuntimeException) {
                }
            }
            7 -> {
                val fragment = target as CloudSyncFragment
                val items = payload as List<Nothing>?
                fragment.playlists.clear()
                if (items != null) {
                    fragment.playlists.addAll(items)
                }
                // The selected id is set before updateSelectedPlaylist and refreshPlaylists so
                // both read the new selection.
                fragment.selectedPlaylistId = generation
                fragment.updateSelectedPlaylist()
                fragment.refreshPlaylists(false)
            }
            11 -> {
                val groups = target as ArrayList<GroupEntity>
                val fragment = payload as EpgFragment
                val id = generation
                // Each group's list index becomes its stored order, so the first group gets 0 and
                // the third gets 2; every update gets the token as its third argument.
                for ((index, entry) in groups.withIndex()) {
                    fragment.database.groupDao().updateGroupOrder(index, entry.id, id)
                }
            }
            13 -> {
                val activity = target as FilmsActivity
                val id = generation
                val playlists = payload
                // Results apply only if the token equals the activity's current request generation
                // and the activity is active; a stale task leaves pendingRequest untouched.
                if (id == activity.requestGeneration && activity.isActive) {
                    activity.pendingRequest = null
                    activity.showResults(-1, playlists)
                }
            }
            14 -> {
                val activity = target as FilmsActivity
                val id = generation
                val playlist = payload as PlaylistEntity?
                if (activity.isFinishing || activity.isDestroyed) return
                // Applied only if the selected playlist is still the one the load was started for.
                if (activity.selectedPlaylistId() == id) {
                    activity.applyPlaylist(playlist)
                }
            }
            15 -> {
                val activity = target as FilmsActivity
                val playlists = payload as List<PlaylistEntity>
                val id = generation
                // Nothing is shown for an empty list or a closing activity.
                if (playlists.isEmpty() || activity.isFinishing || activity.isDestroyed) return
                // The extra all-playlists row appears only when the content type allows it and
                // there are at least two playlists; three playlists then give four rows.
                val showAll = activity.canShowAllPlaylists(activity.contentType) && playlists.size > 1
                val entries = arrayOfNulls<CharSequence>(playlists.size + if (showAll) 1 else 0)
                // Row 0 stays checked when no playlist matches the token.
                var selected = 0
                if (showAll) {
                    entries[0] = activity.getString(R.string.ui_toutes_les_playlists)
                    val unused = activity.allPlaylistsSelected
                }
                for ((index, playlist) in playlists.withIndex()) {
                    val name = playlist.getName()
                    // Playlist rows shift down by one when the all row takes index 0, so playlist
                    // index 2 becomes row 3.
                    val optionIndex = index + if (showAll) 1 else 0
                    // Names are trimmed; a null or blank name falls back to a default label
                    // formatted with the playlist id.
                    entries[optionIndex] =
                        if (name != null && !name.trim().isEmpty()) name.trim()
                        else activity.getString(R.string.text_playlist_default, playlist.getPlaylistId())
                    // The row of the playlist whose id equals the token is checked, unless the all
                    // row exists and all playlists are selected, in which case row 0 stays
                    // checked.
                    if ((!showAll || !activity.allPlaylistsSelected) && playlist.getPlaylistId() == id) {
                        selected = optionIndex
                    }
                }
                val builder = DialogUtils.createDialogBuilder(activity)
                builder.setTitle(R.string.dialog_choisir_playlist_title)
                builder.setSingleChoiceItems(entries, selected, DialogChoiceListener(activity, showAll, playlists, 0))
                DialogUtils.create(builder.setNegativeButton(android.R.string.cancel, null), null).show()
            }
            16 -> {
                val adapter = target as SearchSectionItemAdapter
                val key = payload as String?
                val id = generation
                // The data-version and stored-key check runs under the epgCache lock, but the
                // item scan below runs outside it.
                synchronized(adapter.epgCache) {
                    // Stops when the adapter's data version changed since the task was created or
                    // the key is no longer in the cache.
                    if (id != adapter.dataVersion || !adapter.epgCache.containsKey(key)) return
                }
                // Every item is scanned, so several results that share one key are all refreshed.
                for ((position, item) in adapter.items.withIndex()) {
                    // Items that do not unwrap to an EPG entity are skipped.
                    val searchResult = SearchSectionItemAdapter.unwrapEntity(item)
                    if (searchResult is EPGEntity) {
                        val result = searchResult as EPGEntity
                        val channelName =
                            SearchSectionItemAdapter.trimToNull(result.subtitle)
                        // Only results with a non-empty channel name whose EPG cache key matches
                        // are refreshed, using the refresh payload for a partial rebind.
                        if (!TextUtils.isEmpty(channelName)
                            && key == SearchSectionItemAdapter.epgKey(
                                adapter.getOwnerId(item, result),
                                SearchSectionItemAdapter.getEntityIndex(item, result),
                                result.timestamp,
                                result.channelId?.toInt() ?: 0,
                                channelName,
                            )
                        ) {
                            // notifyItemChanged with a payload hands it to onBindViewHolder's
                            // payload list, so the bind can do a partial update instead of a full
                            // rebind.
                            adapter.notifyItemChanged(position, SearchSectionItemAdapter.REFRESH_PAYLOAD)
                        }
                    }
                }
            }
            17 -> {
                val fragment = target as GroupListFragment
                val groups = payload as ArrayList<GroupItem>
                val id = generation
                // Each group writes its own position as its order, stamped with the token or a
                // later time.
                for (item in groups) {
                    val dao = fragment.db.groupDao()
                    val pid = item.id
                    val uid = item.position
                    var targetTimestamp = id
                    if (item.isSynced) {
                        // A group missing from the database keeps the token as its timestamp.
                        val stored = fragment.db.groupDao().getGroupById(item.id)
                        if (stored != null) {
                            // Synced groups get a stamp past their last sync: token 100 with
                            // syncUpdatedAt 150 writes 151, with syncUpdatedAt 50 it writes 100.
                            targetTimestamp = maxOf(id, stored.syncUpdatedAt + 1L)
                        }
                    }
                    dao.updateGroupOrder(uid, pid, targetTimestamp)
                }
            }
            18 -> {
                val fragment = target as GroupListFragment
                val groupIds = payload as HashSet<Long>
                val id = generation
                for (pid in groupIds) {
                    // Each id gets resetName with the token; a HashSet has no defined order, so
                    // the writes follow hash order.
                    fragment.db.groupDao().resetName(pid, id)
                }
            }
            19 -> {
                val holder = target as GroupAdapterHolder
                val recyclerHolder = payload as SimpleViewHolder
                val id = generation
                // The pending scroll reference is cleared first, whether or not the checks below
                // pass.
                holder.pendingScroll = null
                // The position is read when the task runs, since the row may have moved after the
                // task was posted.
                val position = recyclerHolder.bindingAdapterPosition
                val group = holder.getGroupAt(position)
                val state = holder.recyclerView
                // Proceeds only if the list is attached, the row still holds focus in a focused
                // window, and the group at that position still has the token's id; focus that
                // moved away cancels the refresh.
                if (state != null && state.isAttachedToWindow && recyclerHolder.itemView.hasFocus() &&
                    recyclerHolder.itemView.hasWindowFocus() && group != null && group.getId() == id
                ) {
                    if (group.getCustomName() != null) group.getCustomName()
                    else group.getOriginalName()
                    val fragment = holder.listener.fragment
                    // Any running preview is cancelled before the adapter selection moves to this
                    // group.
                    fragment.cancelPreview()
                    val groupAdapter = fragment.groupAdapter
                    if (groupAdapter != null) {
                        groupAdapter.setSelection(group.playlistId, group.id)
                    }
                    val previous = fragment.pendingGroupRefresh
                    // A previous refresh still queued on the fragment's handler is removed before
                    // the new one is stored.
                    if (previous != null) {
                        fragment.handler.removeCallbacks(previous)
                    }
                    val task = GroupRefreshRunnable(position, id, fragment)
                    fragment.pendingGroupRefresh = task
                    // The new refresh runs at once instead of being posted; it is still stored so
                    // a later task can remove it.
                    task.run()
                }
            }
            20 -> {
                val fragment = target as MyWaveFragment
                val id = generation
                val contentType = payload as String?
                if (fragment.isActive() && id == fragment.sectionGeneration) {
                    val selectedState = fragment.findSelection(fragment.selectedSection, fragment.selectedItemIndex)
                    if (selectedState != null) {
                        // Reloads only if the payload equals the selected item's key and that row
                        // is visible.
                        if (contentType == selectedState.item.buildKey()
                            && fragment.isRowVisible(MyWaveFragment.rowKeyOf(selectedState))
                        ) {
                            fragment.reloadRow(MyWaveFragment.rowKeyOf(selectedState))
                        }
                    }
                }
            }
            21 -> {
                val fragment = target as PlaylistSettingsFragment
                val id = generation
                val error = payload as Throwable?
                if (fragment.isAdded && !fragment.isDetached && fragment.isContentRefreshing &&
                    fragment.getActivePlaylistId() == id
                ) {
                    fragment.isContentRefreshing = false
                    // Setting lastEventTime to -1 marks that no refresh event is pending.
                    fragment.lastEventTime = -1L
                    val bar = fragment.updateProgressBar
                    if (bar != null) {
                        bar.isIndeterminate = false
                        fragment.updateProgressBar.visibility = View.GONE
                    }
                    fragment.showRefreshMode()
                    // A null payload is shown as success; any Throwable is shown as failure in the
                    // status text and an error dialog.
                    if (error == null) {
                        fragment.showUpdateResult(fragment.getString(R.string.stalker_refresh_success), true, false)
                    } else {
                        val errorView = fragment.updateStatusText
                        if (errorView != null) {
                            errorView.setText(R.string.stalker_refresh_failed)
                            fragment.updateStatusText.visibility = View.VISIBLE
                        }
                        fragment.showErrorDialog(fragment.getString(R.string.stalker_refresh_failed))
                    }
                }
            }
            22 -> {
                val activity = target as ProfileSelectionActivity
                val id = generation
                val recyclerView = payload as RecyclerView
                // Focus falls back to index 0 when no playlist has the token's id.
                var focusedIndex = 0
                for ((index, playlist) in activity.playlists.withIndex()) {
                    if (playlist.getPlaylistId() == id) {
                        focusedIndex = index
                        break
                    }
                }
                // findViewHolderForAdapterPosition gives null for a row that is not laid out; then
                // the first child takes focus, and an empty list takes none.
                val focusedHolder = recyclerView.findViewHolderForAdapterPosition(focusedIndex)
                if (focusedHolder != null && focusedHolder.itemView != null) {
                    focusedHolder.itemView.requestFocus()
                } else if (recyclerView.childCount > 0) {
                    recyclerView.getChildAt(0).requestFocus()
                }
            }
            23 -> {
                val listener = target as PlayerStateListener3
                val episode = payload as EpisodeEntity?
                val id = generation
                val activity = listener.activity
                // The save is skipped if the activity was released, the episode object changed
                // (identity comparison) or the playback position differs from the token.
                if (activity.isReleased || activity.currentEpisode !== episode || activity.lastPositionMs != id) return
                try {
                    activity.saveEpisodeProgress()
                } catch (ignored: Exception) {
                    // A failed save switches progress tracking off instead of propagating the
                    // error.
                    activity.progressTracking = false
                }
            }
            24 -> {
                val cache = target as CatalogCache
                val channels = payload as ArrayList<ChannelDescriptor?>
                val id = generation
                // The whole cache write runs under CatalogCache.cacheWriteLock, so concurrent writers of the
                // file take turns.
                synchronized(CatalogCache.cacheWriteLock) {
                    // When mkdirs fails, the write goes on only if the directory exists anyway by
                    // the second check.
                    if (!cache.directory.exists() && !cache.directory.mkdirs()) {
                        if (!cache.directory.isDirectory) return
                    }
                    // AtomicFile makes new content take effect only at finishWrite; failWrite
                    // discards the partial file and keeps the previous one.
                    val plsFile = AtomicFile(cache.channelsFile())
                    var stream: FileOutputStream? = null
                    var gzip: GZIPOutputStream? = null
                    try {
                        val items = JSONArray()
                        for (channel in channels) {
                            // Null channel entries are skipped and produce no JSON item.
                            channel?.let { items.put(CatalogCache.toJson(it)) }
                        }
                        // The token goes into the metadata object, and the channel array is
                        // attached under the key "items".
                        val meta = cache.buildMeta(id)
                        meta.put("items", items)
                        val text = meta.toString()
                        stream = plsFile.startWrite()
                        // Stored as gzip-compressed JSON.
                        gzip = GZIPOutputStream(stream)
                        val out = OutputStreamWriter(gzip, StandardCharsets.UTF_8)
                        out.write(text)
                        out.flush()
                        // finish() writes the gzip trailer so the committed file is a complete
                        // gzip stream before finishWrite commits it.
                        gzip.finish()
                        plsFile.finishWrite(stream)
                        out.close()
                    } catch (ignored: Exception) {
                        runCatching { gzip?.close() }
                        // Any failure closes the gzip stream quietly and then discards the partial
                        // write.
                        if (stream != null) plsFile.failWrite(stream)
                    }
                }
            }
            25 -> {
                val model = target as ConnectionTestViewModel
                val playlist = payload as PlaylistEntity?
                val id = generation
                // Any exception becomes a status: a config error with code 1 gives stage 4, any
                // other config error 6, a network error 7 and anything else 6.
                val status = try {
                    model.fetchAccountInfo(playlist)
                } catch (e: StalkerConfigException) {
                    ConnectionState.forStage(if (e.code == 1) 4 else 6)
                } catch (e: NetworkException) {
                    // The Xtream server answered and refused the account (auth 0): status 7.
                    ConnectionState.forStage(7)
                } catch (ignored: Exception) {
                    ConnectionState.forStage(6)
                }
                // The result is posted to the main-thread handler as a DispatchTask of kind 19
                // carrying the same token and playlist.
                model.mainHandler.post(
                    DispatchTask(
                        model,
                        id,
                        playlist,
                        status,
                        19,
                    ),
                )
            }
            26 -> {
                val viewModel = target as MyWaveViewModel
                val page = payload as TraktSyncSettings?
                if (viewModel.clock.getActiveUserId() == generation) {
                    viewModel.statusLiveData.setValue(page)
                }
            }
            27 -> {
                val viewModel = target as ProfileSelectionViewModel
                val user = payload as UserEntity
                val id = generation
                val errorEvent = viewModel.errorLiveData
                try {
                    // The lookup runs before the request check, so a superseded request still
                    // queries but posts nothing.
                    val playlists = viewModel.playlistDao.findByUser(user.getUserId())
                    if (viewModel.isCurrentRequest(id)) {
                        if (playlists.isEmpty()) {
                            errorEvent.postValue(viewModel.getString(R.string.profile_selection_error_user_has_no_playlist))
                        } else {
                            val validPlaylists = ArrayList(playlists)
                            // With one playlist, or outside ungrouped mode, a playlist is picked
                            // automatically; otherwise the user and list are posted for a chooser.
                            if (validPlaylists.size == 1 || !viewModel.isUngrouped()) {
                                val chosenPlaylist =
                                    viewModel.pickPlaylist(validPlaylists)
                                // Checked again after activation, so a superseded request does not
                                // report readiness (cancelledLiveData, whose observer opens the
                                // next screen, as the playlist chooser's selection does).
                                if (viewModel.changePlaylist(user.getUserId(), chosenPlaylist.getPlaylistId(), id)
                                    && viewModel.isCurrentRequest(id)
                                ) {
                                    viewModel.cancelledLiveData.postValue(true)
                                }
                            } else {
                                viewModel.chooserUserId.postValue(user.getUserId())
                                viewModel.selectedLiveData.postValue(validPlaylists)
                            }
                        }
                    }
                } catch (ignored: Exception) {
                    // Errors are reported only if this request is still the current one.
                    if (viewModel.isCurrentRequest(id)) {
                        errorEvent.postValue(viewModel.getString(R.string.profile_selection_error_select_profile_generic))
                    }
                } finally {
                    // postSelectionCheck runs on every path, including errors.
                    viewModel.postSelectionCheck(id)
                }
            }
            28 -> {
                val viewModel = target as ProfileSelectionViewModel
                val id = generation
                val playlist = payload as PlaylistEntity
                val sessionManager = viewModel.sessionRepository
                val errorEvent = viewModel.errorLiveData
                try {
                    if (viewModel.isCurrentRequest(id)) {
                        val activeUserId = sessionManager.getActiveUserId()
                        // An active user id of -1 is reported as no active user.
                        if (activeUserId == -1L) {
                            errorEvent.postValue(viewModel.getString(R.string.profile_selection_error_no_active_user))
                        } else if (playlist.getUserOwnerId() != activeUserId) {
                            errorEvent.postValue(viewModel.getString(R.string.profile_selection_error_playlist_wrong_user_active))
                        } else {
                            // The group sync is queued before activation and whatever the mode.
                            GroupSyncScheduler.enqueueSync(
                                viewModel.getApplication<android.app.Application>(),
                                activeUserId,
                                playlist.getPlaylistId(),
                            )
                            // Activation happens only in ungrouped mode and only if the request
                            // and the active user are still unchanged after queuing the sync.
                            if (viewModel.isUngrouped() && viewModel.isCurrentRequest(id) &&
                                sessionManager.getActiveUserId() == activeUserId
                            ) {
                                val playlistChanged = sessionManager.activateSession(
                                    activeUserId,
                                    playlist.getPlaylistId(),
                                )
                                // Success needs both a true result from activateSession and a
                                // still-current request; a false result on a current request is
                                // reported as a change error.
                                if (playlistChanged && viewModel.isCurrentRequest(id)) {
                                    viewModel.selectionSuccessLiveData.postValue(true)
                                } else if (viewModel.isCurrentRequest(id)) {
                                    errorEvent.postValue(viewModel.getString(R.string.profile_selection_error_change_playlist))
                                }
                            }
                        }
                    }
                } catch (ignored: Exception) {
                    if (viewModel.isCurrentRequest(id)) {
                        errorEvent.postValue(viewModel.getString(R.string.profile_selection_error_change_playlist))
                    }
                } finally {
                    // postSelectionCheck runs on every path, including errors.
                    viewModel.postSelectionCheck(id)
                }
            }
            29 -> {
                val viewModel = target as ServerUrlManagementViewModel
                val id = generation
                val serverUrls = payload as ArrayList<String>
                val store = viewModel.urlRepository
                val snapshot = try {
                    // The returned flag tells whether the stored URL list actually changed.
                    val changed = store.replaceServerUrls(id, serverUrls)
                    val playlist = viewModel.playlistDao.findByKey(id)
                    // A missing playlist gives a snapshot with no URL, an empty list and false.
                    if (playlist == null) {
                        PlaylistSnapshot(
                            null,
                            Collections.emptyList<String>(),
                            false,
                        )
                    } else {
                        // Sync is requested only when the list changed; a RuntimeException from it
                        // is swallowed so the snapshot is still built.
                        if (changed) {
                            try {
                                SyncManager
                                    .getInstance(viewModel.getApplication<android.app.Application>())
                                    .requestSync(playlist.getUserOwnerId(), playlist.getPlaylistId())
                            } catch (ignored: RuntimeException) {
                            }
                        }
                        // The list and preferred URL are read back after the replace, so the
                        // snapshot shows what the store now holds.
                        val resolvedServerUrl = store.getServerUrls(id)
                        val selectedServerUrl = store.getPreferredUrl(id)
                        // An empty stored list gives the same empty snapshot as a missing
                        // playlist.
                        if (resolvedServerUrl.isEmpty()) {
                            PlaylistSnapshot(
                                null,
                                Collections.emptyList<String>(),
                                false,
                            )
                        } else {
                            PlaylistSnapshot(
                                selectedServerUrl,
                                resolvedServerUrl,
                                true,
                            )
                        }
                    }
                } catch (ignored: Exception) {
                    // Any exception during save or read-back also gives the empty snapshot.
                    PlaylistSnapshot(
                        null,
                        Collections.emptyList<String>(),
                        false,
                    )
                }
                // Both values are posted on every path, with saveInProgress cleared before the
                // result; postValue lets this run off the main thread.
                viewModel.saveInProgress.postValue(false)
                viewModel.resultLiveData.postValue(snapshot)
            }
        }
    }
}
