// Kinds of BackgroundTask2 that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import kotlin.jvm.internal.Ref
import android.content.SharedPreferences
import account.DispatchTask
import app.common.EpgUtils
import trakt.sync.TraktSyncCache
import trakt.sync.TraktSyncManager

/**
 * Runnable whose kind picks the job: target is the object acted on and payload its argument, while
 * groupId and flag carry a long and a boolean whose meaning depends on the kind (a group id, an
 * origin or a profile id; a load flag, now mode or force).
 */
class BackgroundTask2UnbuiltKinds(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?,
    @JvmField val groupId: Long,
    @JvmField val flag: Boolean,
) : Runnable {
    override fun run() {
        when (this.kind) {
            // Kind 1 passes the group id, flag and callback straight to EpgFragment.loadGroup;
            // payload must be a two-argument function, or the cast throws.
            1 -> {
                val owner = this.target as EpgFragment
                val groupId = this.groupId
                val flag = this.flag
                val callback = this.payload as Function2<Any?, Any, Unit>
                owner.loadGroup(groupId, flag, callback)
            }
            // Kind 2 moves focus to the channel whose id is in payload, but only while the group
            // in groupId is displayed; otherwise nothing changes, focusRestorePending included.
            2 -> {
                val owner = this.target as EpgFragment
                val groupId = this.groupId
                val requestedChannelId = this.payload as String
                val isNowMode = this.flag
                val shown = owner.isGroupDisplayed(groupId)
                val adapter = owner.channelAdapter
                if (shown) {
                    try {
                        // Held in an IntRef so that the FocusTask posted below gets the same
                        // holder as the scan; -1 means no row matched.
                        val matchIndex = Ref.IntRef()
                        matchIndex.element = -1
                        val size = adapter.items.size
                        // The first row whose id equals the requested one, or that channelIdsMatch
                        // accepts, wins: with rows a, b, c and requested c, the index is 2. A null
                        // row gives a null id, which still goes through channelIdsMatch.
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
                            // Ordinal 0 is the list layout and 1 the grid; any other ordinal
                            // throws, and the catch below turns that into restoreDefaultFocus.
                            when (owner.layoutMode.ordinal) {
                                0 -> {
                                    owner.getRecyclerView().scrollToPosition(matchIndex.element)
                                    owner.getRecyclerView().post(FocusTask(owner, groupId, matchIndex, requestedChannelId, 0))
                                }
                                1 -> {
                                    if (owner.gridState != null) {
                                        val categoryName = runCatching { FocusCache.categoryName }.getOrNull()
                                        val focused = owner.focusedChannel
                                        // isCategoryFirst on the focused channel decides the key
                                        // order for findFocusIndex: category id and name before
                                        // channel id and name, or the reverse.
                                        val index = if (owner.isCategoryFirst(focused)) {
                                            owner.findFocusIndex(owner.categoryId, categoryName, requestedChannelId, focused?.name, owner.focusEntries)
                                        } else {
                                            owner.findFocusIndex(requestedChannelId, focused?.name, owner.categoryId, categoryName, owner.focusEntries)
                                        }
                                        val view = owner.gridView
                                        if (index >= 0) {
                                            // When requestFocusAt returns false, the grid scrolls
                                            // to the index and a ViewFocusTask posted to it tries
                                            // again.
                                            if (view != null && !EpgFragment.requestFocusAt(owner, view, index, "restoreFocusBasedOnCache", true,
                                                    null, null, null, 1968)) {
                                                view.scrollToPosition(index)
                                                view.post(ViewFocusTask(owner, view, index, 0, requestedChannelId))
                                            }
                                        } else if (view != null && !EpgFragment.requestFocusAt(owner, view, 0,
                                                "restoreFocusBasedOnCacheFallback", true, null, null, null, 1968)
                                            && view.childCount > 0) {
                                            // With no cached index, focus goes to position 0
                                            // through requestFocusAt, and only if that fails to
                                            // the first child view.
                                            view.getChildAt(0)?.requestFocus()
                                        }
                                    }
                                }
                                else -> throw NoWhenBranchMatchedException()
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception during the scan or the focus moves falls back to
                        // restoreDefaultFocus.
                        owner.restoreDefaultFocus()
                    }
                    // In now mode the pending flag stays set; otherwise this restore clears it.
                    if (!isNowMode) {
                        owner.focusRestorePending = false
                    }
                }
            }
            // Kind 3 opens the film behind anchor for FilmsActivity: groupId is the origin and
            // flag the force flag, and UI work is sent through runOnUiThread.
            3 -> {
                val owner = this.target as FilmsActivity
                val anchor = this.payload
                val force = this.flag
                val origin = this.groupId
                if (force) {
                    // With force set and canRefresh false, FilmsUiTask kind 0 runs on the UI
                    // thread and nothing is loaded.
                    if (!owner.canRefresh()) {
                        owner.runOnUiThread(FilmsUiTask(owner, 0))
                        return
                    }
                }
                // The activity's database is used when set, else the AppDatabase singleton.
                val database = owner.database ?: AppDatabase.getInstance(owner.applicationContext)
                val candidates = owner.collectCandidates(anchor, origin, database, false, force)
                val items = candidates.d as List<*>
                // Two or more candidates open a choice; exactly one is used as is, and none falls
                // back to anchor. canOpenDirectly then picks between opening on the UI thread and
                // loadFromOrigin on this thread.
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
            else -> {
                // Any other kind resets sync state for TraktSyncManager: payload is the base URL
                // and groupId the profile id that userKey uses to scope each prefs key.
                val owner = this.target as TraktSyncManager
                val baseUrl = this.payload as String
                val force = this.flag
                val profileId = this.groupId
                val cache = owner.syncSettings
                // Force removes this profile's sync times, last error and the favourite missing
                // and baseline keys for movie and tv, then enqueues DispatchTask kind 5.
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
                // Forced or not, tutorial_pending has been set and last_error dropped just above;
                // the status is then cleared, a change notified for the profile and the state
                // published, in that order.
                cache.setStatus(profileId, null)
                EpgUtils.notifyChanged(profileId, owner.context, true)
                owner.publishState()
            }
        }
    }
}
