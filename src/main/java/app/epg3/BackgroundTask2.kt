package app.epg3

import android.content.Intent
import android.content.SharedPreferences
import androidx.media3.exoplayer.audio.e_2
import app.diagnostics2.DiagnosticStatus
import app.common.EpgUtils
import account.DispatchTask
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.updatereport.UpdateReportViewModel
import com.albevo.wavetvplayer.R
import java.util.concurrent.ExecutorService
import kotlin.jvm.internal.Ref
import trakt.sync.TraktSyncCache
import trakt.sync.TraktSyncManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.core.PlaylistUtils

// Deferred work for several screens; kind selects the branch executed by run().
class BackgroundTask2 : Runnable {
    @JvmField
    val kind: Int
    @JvmField
    val target: Any?
    @JvmField
    val payload: Any?
    @JvmField
    val groupId: Long
    @JvmField
    val flag: Boolean

    constructor(owner: FilmsActivity, force: Boolean, anchor: Any?, origin: Long) {
        this.kind = 3
        this.target = owner
        this.groupId = origin
        this.flag = force
        this.payload = anchor
    }

    /**
     * The three general constructors differ only in parameter order; with an untyped owner,
     * swapping a Long and a Boolean picks another overload rather than failing.
     */
    constructor(owner: Any?, groupId: Long, customName: String?, success: Boolean, kind: Int) {
        this.kind = kind
        this.target = owner
        this.groupId = groupId
        this.payload = customName
        this.flag = success
    }

    constructor(owner: Any?, groupId: Long, reindex: Boolean, query: Any?, kind: Int) {
        this.kind = kind
        this.target = owner
        this.groupId = groupId
        this.flag = reindex
        this.payload = query
    }

    constructor(owner: Any?, showLoader: Boolean, groupId: Long, token: Any?, kind: Int) {
        this.kind = kind
        this.target = owner
        this.flag = showLoader
        this.groupId = groupId
        this.payload = token
    }

    /**
     * Each kind reads the same five fields under different meanings, so a task must be built with
     * the constructor whose parameter order matches the branch it will reach.
     */
    override fun run() {
        when (this.kind) {
            0 -> {
                val owner = this.target as DebouncedSearch
                val version = this.groupId
                val query = this.payload as String
                val immediate = this.flag
                // Results from a superseded search are dropped: the task acts only if nothing was
                // cancelled and both the version and the query still equal the owner's current
                // ones.
                if (!owner.cancelled && version == owner.version && query == owner.query) {
                    owner.pendingFuture = null
                    owner.searching = false
                    owner.ready = false
                    owner.callback.onReady(immediate)
                }
            }
            1 -> {
                val owner = this.target as EpgFragment
                val groupId = this.groupId
                val flag = this.flag
                val callback = this.payload as Function2<Any?, Any, Unit>
                owner.loadGroup(groupId, flag, callback)
            }
            2 -> {
                val owner = this.target as EpgFragment
                val groupId = this.groupId
                val requestedChannelId = this.payload as String
                val isNowMode = this.flag
                val shown = owner.isGroupDisplayed(groupId)
                val adapter = owner.channelAdapter
                if (shown) {
                    try {
                        val matchIndex = Ref.IntRef()
                        // -1 means no row matched; the loop stops at the first match, so duplicate
                        // channel ids focus the earliest row.
                        matchIndex.element = -1
                        val size = adapter.items.size
                        for (i in 0 until size) {
                            val item = adapter.getItemAt(i)
                            val channelId = if (item != null) (item as ChannelRow).channelId else null
                            if (channelId == requestedChannelId || EpgFragment.channelIdsMatch(channelId, requestedChannelId)) {
                                matchIndex.element = i
                                break
                            }
                        }
                        if (matchIndex.element == -1) {
                            owner.restoreDefaultFocus()
                        } else {
                            when (owner.layoutMode.ordinal) {
                                0 -> {
                                    // The row is scrolled into place first and focus is posted, so
                                    // the request runs after layout when the row's view can exist.
                                    owner.getRecyclerView().scrollToPosition(matchIndex.element)
                                    owner.getRecyclerView().post(FocusTask(owner, groupId, matchIndex, requestedChannelId, 0))
                                }
                                1 -> {
                                    if (owner.gridState != null) {
                                        val categoryName = runCatching { FocusCache.categoryName }.getOrNull()
                                        val focused = owner.focusedChannel
                                        val index = if (owner.isCategoryFirst(focused)) {
                                            owner.findFocusIndex(owner.categoryId, categoryName, requestedChannelId, focused?.name, owner.focusEntries)
                                        } else {
                                            owner.findFocusIndex(requestedChannelId, focused?.name, owner.categoryId, categoryName, owner.focusEntries)
                                        }
                                        val view = owner.gridView
                                        if (index >= 0) {
                                            if (view != null && !EpgFragment.requestFocusAt(owner, view, index, "restoreFocusBasedOnCache", true,
                                                    null, null, null, 1968)) {
                                                view.scrollToPosition(index)
                                                view.post(ViewFocusTask(owner, view, index, 0, requestedChannelId))
                                            }
                                        } else if (view != null && !EpgFragment.requestFocusAt(owner, view, 0,
                                                "restoreFocusBasedOnCacheFallback", true, null, null, null, 1968)
                                            && view.childCount > 0) {
                                            view.getChildAt(0)?.requestFocus()
                                        }
                                    }
                                }
                                else -> throw NoWhenBranchMatchedException()
                            }
                        }
                    } catch (e: Exception) {
                        // Any failure while matching or focusing falls back to the default focus
                        // instead of leaving the list unfocused.
                        owner.restoreDefaultFocus()
                    }
                    // In now mode the pending flag is kept, even after a failure; when the group
                    // is not displayed, nothing runs and the flag is left as it was.
                    if (!isNowMode) {
                        owner.focusRestorePending = false
                    }
                }
            }
            3 -> {
                val owner = this.target as FilmsActivity
                val anchor = this.payload
                val force = this.flag
                val origin = this.groupId
                // A forced refresh that is not allowed only notifies the UI and stops, so no
                // candidates are loaded.
                if (force) {
                    if (!owner.canRefresh()) {
                        owner.runOnUiThread(FilmsUiTask(owner, 0))
                        return
                    }
                }
                val database = owner.database ?: AppDatabase.getInstance(owner.applicationContext)
                val candidates = owner.collectCandidates(anchor, origin, database, false, force)
                val items = candidates.d as List<*>
                // Several candidates open a choice; none falls back to the anchor itself; exactly
                // one is used directly.
                if (items.size > 1) {
                    owner.runOnUiThread(FilmsChoiceTask(owner, candidates, 0))
                } else {
                    val item = if (items.isEmpty()) anchor else items[0]
                    if (!owner.canOpenDirectly(database, item)) {
                        owner.loadFromOrigin(origin, database, anchor, force)
                    } else {
                        owner.runOnUiThread(FilmsOpenTask(owner, force, item, 0))
                    }
                }
            }
            4 -> {
                val owner = this.target as FilmsActivity
                val customName = this.payload as String
                val success = this.flag
                val groupId = this.groupId
                // A failed rename still ends the rename state for the group after the error is
                // shown.
                if (!success) {
                    kotlin.collections.unsigned.a_2.w(owner, R.string.error_erreur_lors_du_renommage, owner, 0)
                    owner.finishRename(groupId)
                } else {
                    val adapter = owner.groupAdapter
                    if (adapter != null) {
                        val position = adapter.indexOfGroup(groupId)
                        // The list entry is patched in place only if the group is currently in the
                        // adapter.
                        if (position >= 0) {
                            val entity = adapter.getGroup(position)
                            if (entity != null) {
                                entity.customName = customName
                                adapter.notifyItemChanged(position)
                            }
                        }
                    }
                    // The header changes only when the renamed group is the selected one.
                    if (owner.selectedGroupId == groupId) {
                        owner.groupTitle = customName
                        owner.groupLabel = customName
                        owner.updateGroupHeader(customName, owner.headerMode)
                    }
                    owner.refreshGroupList()
                    owner.reloadGroup(groupId)
                    PlaylistUtils.makeWaveToast(owner, owner.getString(R.string.ui_groupe_renomm_avec_succs), 0).show()
                    // Other screens learn of the new name through this local broadcast.
                    LocalBroadcastManager.getInstance(owner).sendBroadcast(Intent("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED"))
                    owner.finishRename(groupId)
                }
            }
            5 -> {
                val owner = this.target as GlobalSearchActivity
                val executor = this.payload as ExecutorService
                val searchId = this.groupId
                // A failed load still yields an empty list, so the UI always gets a result for
                // this search id.
                val results = try {
                    owner.appDatabase.searchDao().loadResults(searchId)
                } catch (e: Exception) {
                    ArrayList()
                }
                owner.runOnUiThread(SearchResultTask(owner, searchId, results, 0))
                // flag marks the last task for this executor, and shutdown comes after the result
                // is handed to the UI.
                if (this.flag) {
                    executor.shutdown()
                }
            }
            6 -> {
                val owner = this.target as VideoPlayerActivity
                val url = this.payload as String
                val isFavorite = this.flag
                val resumePosition = this.groupId
                val handler = owner.handler
                owner.statusText.text = owner.statusMessage()
                owner.statusText.visibility = 0
                owner.setErrorMessage(null)
                owner.resetPlayerUi()
                owner.hideOverlays()
                // A favourite with a saved position above zero resumes 500 ms after playback
                // starts; otherwise the start-up task is posted right away.
                if (isFavorite && resumePosition > 0L) {
                    owner.startPlayback(url, false)
                    handler.postDelayed(e_2(owner, resumePosition, 8), 500L)
                } else {
                    owner.startPlayback(url, false)
                    handler.post(PlayerTask(owner, 0))
                }
                owner.updateControls()
            }
            7 -> {
                val owner = this.target as UpdateReportViewModel
                val status = this.payload as DiagnosticStatus
                val done = this.flag
                // loading is cleared even for a stale result, but only a result whose request id
                // matches the current one reaches the state.
                if (done) {
                    owner.loading = false
                }
                if (!owner.cleared && this.groupId == owner.requestId) {
                    owner.reportState.update(status)
                }
            }
            else -> {
                // Every kind other than 0 to 7 lands here.
                val owner = this.target as TraktSyncManager
                val baseUrl = this.payload as String
                val force = this.flag
                val profileId = this.groupId
                val cache = owner.syncSettings
                // A forced sync drops the per-profile sync times, the last error and the favourite
                // baselines before dispatching, so the next sync starts from nothing.
                if (force) {
                    (cache.prefs as SharedPreferences).edit().remove(TraktSyncCache.userKey(profileId, "last_sync_at"))
                        .remove(TraktSyncCache.userKey(profileId, "last_discovery_sync_at")).remove(TraktSyncCache.userKey(profileId, "last_error"))
                        .remove(TraktSyncCache.userKey(profileId, "favorite_missing_movie"))
                        .remove(TraktSyncCache.userKey(profileId, "favorite_missing_tv"))
                        .remove(TraktSyncCache.userKey(profileId, "favorite_baseline_movie"))
                        .remove(TraktSyncCache.userKey(profileId, "favorite_baseline_tv")).apply()
                    owner.runner.enqueue(DispatchTask(owner, profileId, baseUrl, 5))
                }
                (cache.prefs as SharedPreferences).edit().putBoolean(TraktSyncCache.userKey(profileId, "tutorial_pending"), true)
                    .remove(TraktSyncCache.userKey(profileId, "last_error")).apply()
                // In both paths the tutorial is marked pending and the last error removed before
                // the status is reset and listeners are told.
                cache.setStatus(profileId, null)
                EpgUtils.notifyChanged(profileId, owner.context, true)
                owner.publishState()
            }
        }
    }
}
