/*
 * Routes each broadcast action to a matching reaction on the EpgFragment it wraps. The broadcasts
 * cover EPG update progress, EPG assignment mutations, cloud pull results, group and channel
 * mutations and EPG preload requests. onReceive runs its checks in a fixed order. The progress
 * branch and several others return early, but the rest fall through, so one intent can hit more
 * than one block; ACTION_CHANNEL_METADATA_CHANGED can pass the mutation filter, the group
 * when-branch and the metadata block. All shared state lives on the fragment (job maps, loading
 * flags, override and pending ids, version counters, the deferred cloud pull), and the receiver
 * reads and writes it directly.
 */
package com.albevo.wave_iptv

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import androidx.lifecycle.lifecycleScope
import app.sync3.CloudSyncUtils
import app.epg3.DeferredCloudSyncPull
import app.groupmenu.GroupMenuCache
import app.epg3.NetworkWarmer
import app.epg3.ViewMode
import kotlin.math.max
import kotlinx.coroutines.launch
import model.SourceMode
import prefs.EpgVersion
import app.core.AppUtils

/**
 * BroadcastReceiver for handling group order changes and EPG updates
 */
class GroupOrderChangedReceiver(private val fragment: EpgFragment) : BroadcastReceiver() {

    /**
     * With a null intent the action is null and no branch matches, so nothing changes; a null
     * context only skips the layout check and the GroupMenuCache invalidation in the cloud pull
     * path.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        if (action == "com.albevo.wave_iptv.ACTION_EPG_UPDATE_IN_PROGRESS") {
            val epgJobs = fragment.epgJobs
            // -1L marks an intent without a playlist id; the same sentinel means "none" for every
            // playlist id field compared below.
            val playlistId = intent?.getLongExtra("extra_epg_playlist_id", -1L) ?: -1L
            val isActive = intent?.getBooleanExtra("extra_epg_update_active", false) ?: false
            // When an update starts for a known playlist, every EPG job whose key belongs to that
            // playlist is cancelled and dropped from the map, including for playlists the rest of
            // this branch ignores.
            if (isActive && playlistId != -1L) {
                for ((key, job) in epgJobs.entries) {
                    if (key.playlistId == playlistId) {
                        job.cancel()
                        epgJobs.remove(key)
                    }
                }
            }

            // Playlist whose EPG is currently shown for the selected group
            val resolvedPlaylistId = run {
                // Candidates are tried in priority order and the first valid one wins: the pinned
                // playlist in grouped mode, a pending override with the same base, the selection's
                // explicit override, the selection's per-base override, the matching group's
                // playlist, the last resolved id, and finally the session's active playlist.
                // Example: not grouped, current id resolves to 5, pendingOverride.baseId also
                // resolves to 5 with overridePlaylistId 9, so the result is 9 whatever the
                // selection holds.
                val currentPlaylistId = fragment.currentPlaylistId
                if (fragment.isGroupedMode && fragment.pinnedPlaylistId != -1L) {
                    return@run fragment.pinnedPlaylistId
                }
                // Every later candidate counts only if its own id resolves to this same base.
                val basePlaylistId = fragment.resolvePlaylistId(currentPlaylistId)
                val pendingOverride = fragment.pendingOverride
                if (pendingOverride != null &&
                    fragment.resolvePlaylistId(pendingOverride.baseId) == basePlaylistId &&
                    pendingOverride.overridePlaylistId != -1L
                ) {
                    return@run pendingOverride.overridePlaylistId
                }
                val selection = fragment.playlistSelection
                if (selection != null) {
                    val selectedPlaylistId = selection.sourcePlaylistId
                    val selectedOverridePlaylistId = selection.epgPlaylistOverrideId
                    if (selectedPlaylistId != null &&
                        fragment.resolvePlaylistId(selectedPlaylistId) == basePlaylistId &&
                        selectedOverridePlaylistId != null && selectedOverridePlaylistId != -1L
                    ) {
                        return@run selectedOverridePlaylistId
                    }
                    val fromSelection = selection.getOverridePlaylistId(basePlaylistId)
                    if (fromSelection != null && fromSelection != -1L) {
                        return@run fromSelection
                    }
                }
                val list = fragment.groupList
                if (list != null) {
                    // Only the first group resolving to the base is used; a -1L playlistId on it
                    // falls through to the last-resolved check.
                    val group = list.groups.firstOrNull { fragment.resolvePlaylistId(it.id) == basePlaylistId }
                    if (group != null && group.playlistId != -1L) {
                        return@run group.playlistId
                    }
                }
                val lastPlaylistId = fragment.lastPlaylistId
                if (lastPlaylistId != null &&
                    fragment.resolvePlaylistId(lastPlaylistId) == basePlaylistId &&
                    fragment.lastResolvedId != -1L
                ) {
                    fragment.lastResolvedId
                } else {
                    // This fallback may itself be -1L, in which case isCurrent below is false.
                    fragment.sessionManager.activePlaylistId
                }
            }

            val isCurrent = resolvedPlaylistId != -1L && playlistId == resolvedPlaylistId
            // With an override active and overrideId -1L (set for excluded playlists below), any
            // playlist id counts as tracked.
            val isOverrideTracked = fragment.hasOverride &&
                (fragment.overrideId == -1L || playlistId == fragment.overrideId)
            val activePlaylistId = fragment.activePlaylistId
            val isActivePlaylist = activePlaylistId != -1L && playlistId == activePlaylistId
            val isSessionDefault = fragment.sessionManager.activePlaylistId != -1L &&
                playlistId == fragment.sessionManager.activePlaylistId
            val isExcluded = fragment.isPlaylistExcluded(playlistId)
            val isPinned = fragment.isGroupedMode && !fragment.allPlaylists &&
                fragment.pinnedPlaylistId != -1L && playlistId == fragment.pinnedPlaylistId

            // Signals for unrelated playlists skip all of this and reach the return below with
            // only the job cancellation applied.
            if (playlistId == -1L || isCurrent || isOverrideTracked || isActivePlaylist ||
                isSessionDefault || isExcluded || isPinned
            ) {
                if (isActive) {
                    if (playlistId == fragment.pendingPlaylistId) {
                        fragment.pendingPlaylistId = -1L
                    }
                    fragment.activePlaylistId = playlistId
                    // && binds tighter than ||, so the session-default case applies only when no
                    // playlist was resolved. Example: resolved 7, session default 3, signal for 3:
                    // isSessionDefault is true but this term is false, so no override is taken
                    // unless excluded or pinned.
                    if (isCurrent || resolvedPlaylistId == -1L && isSessionDefault || isExcluded || isPinned) {
                        // The source mode is saved here so the end-of-update reload can reuse it.
                        fragment.lastRequestedSourceMode = fragment.selectedSourceMode ?: SourceMode.defaultMode()
                        // Excluded playlists store -1L, which makes isOverrideTracked match every
                        // later signal until the override is cleared.
                        fragment.overrideId = if (isExcluded) -1L else playlistId
                        fragment.hasOverride = true
                        fragment.epgLoadJob?.cancel()
                        fragment.epgLoadJob = null
                        for (job in epgJobs.values) {
                            job.cancel()
                        }
                        epgJobs.clear()
                        // The runnable is removed from the view before the reference is dropped,
                        // because removeCallbacks needs that same reference.
                        fragment.view?.removeCallbacks(fragment.pendingRunnable)
                        fragment.pendingRunnable = null
                    }
                    // The flag makes repeated start signals turn the loading state on only once.
                    if (!fragment.isEpgUpdating) {
                        fragment.isEpgUpdating = true
                        fragment.setLoading(true)
                        if (!EpgFragment.isActive()) {
                            fragment.requestEpgRefresh("handleEpgUpdateStateIntent:start")
                            return
                        }
                    }
                } else {
                    // An end signal always clears the updating state and active id, even if the
                    // start signal was never seen.
                    fragment.isEpgUpdating = false
                    fragment.activePlaylistId = -1L
                    if (playlistId == -1L || playlistId == fragment.pendingPlaylistId) {
                        fragment.pendingPlaylistId = -1L
                    }
                    fragment.setLoading(false)
                    fragment.resetSelection()
                    // Only an update that took an override on start triggers a reload here, using
                    // the saved source mode, then the current selection, then the default.
                    if (fragment.hasOverride) {
                        val pendingSource = fragment.lastRequestedSourceMode
                            ?: fragment.selectedSourceMode
                            ?: SourceMode.defaultMode()
                        fragment.cancelPendingEpg()
                        fragment.reloadEpg(-1L, pendingSource)
                        return
                    }
                }
            }
            // Progress intents never reach the blocks below.
            return
        }

        // Handle backend EPG assignment mutation signals
        if (intent != null) {
            val currentAction = intent.action
            if (currentAction == "com.albevo.wave_iptv.ACTION_EPG_UPDATED" ||
                currentAction == "com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED"
            ) {
                // The two actions carry the playlist id under different extra keys.
                val playlistId = if (currentAction == "com.albevo.wave_iptv.ACTION_EPG_UPDATED") {
                    intent.getLongExtra("extra_epg_playlist_id", -1L)
                } else {
                    intent.getLongExtra("extra_playlist_id", -1L)
                }
                // Only assignment mutations are filtered; other EPG_UPDATED and metadata intents
                // go on unchanged.
                if (intent.getBooleanExtra("extra_epg_assignment_mutation", false)) {
                    if (!fragment.isGroupsLoading && !fragment.isEpgLoading) {
                        // When idle, a repeat mutation for the same playlist is dropped while
                        // elapsedRealtime has not passed lastMutationTime, which acts as a
                        // deadline.
                        if (playlistId == fragment.lastMutationPlaylistId &&
                            SystemClock.elapsedRealtime() <= fragment.lastMutationTime
                        ) {
                            return
                        }
                    } else if (playlistId == fragment.changedPlaylistId) {
                        // Non-positive channel ids are skipped.
                        intent.getIntArrayExtra("extra_changed_local_channel_ids")?.forEach { channelId ->
                            if (channelId > 0) fragment.changedLocalChannelIds.add(channelId.toLong())
                        }
                        // The OR keeps the flag sticky, so a later intent without the extra cannot
                        // clear it.
                        fragment.visibleRefreshRequired = fragment.visibleRefreshRequired ||
                            intent.getBooleanExtra("extra_epg_visible_refresh_required", false)
                        fragment.hasPendingChannelChanges = true
                        return
                    }
                }
            }
        }

        // While groups are loading, cloud pull signals are accumulated instead of applied
        if (action == "com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED" && intent != null &&
            intent.getBooleanExtra("cloud_pull_applied", false)
        ) {
            // pendingCloudPull being non-null also counts as busy, so later signals keep merging
            // into it.
            if (fragment.isGroupsLoading || fragment.isEpgLoading || fragment.cloudPullPending ||
                fragment.pendingCloudPull != null
            ) {
                // A signal without cloud_pull_user_id defaults to the active user and is accepted;
                // signals for another user are not stored but still consume the intent below.
                val userId = fragment.sessionManager.activeUserId
                if (userId != -1L && intent.getLongExtra("cloud_pull_user_id", userId) == userId) {
                    // Without an explicit generation, the current CloudSyncUtils sequence value is
                    // used.
                    val generation = intent.getLongExtra(
                        "cloud_pull_generation",
                        CloudSyncUtils.sequence.get(),
                    )
                    val signal = DeferredCloudSyncPull(
                        userId,
                        generation,
                        EpgFragment.parsePlaylistIds(intent, "cloud_pull_playlist_ids"),
                        EpgFragment.parsePlaylistIds(intent, "cloud_pull_group_playlist_ids"),
                    )
                    val existing = fragment.pendingCloudPull
                    // Signals for the same user merge: the generation keeps the larger value and
                    // each id set becomes the union. A null set on either side makes the result
                    // null, so after that the merged signal never gets a set back. Example: {1,2}
                    // with {3} gives {1,2,3}; {1,2} with null gives null.
                    if (existing != null && existing.userId == userId) {
                        existing.generation = max(existing.generation, generation)
                        val updatedPlaylist = existing.affectedPlaylistIds
                        val signalPlaylist = signal.affectedPlaylistIds
                        existing.affectedPlaylistIds = if (updatedPlaylist != null && signalPlaylist != null) {
                            updatedPlaylist.addAll(signalPlaylist)
                            updatedPlaylist
                        } else {
                            null
                        }
                        val updatedGroup = existing.groupPlaylistIds
                        val signalGroup = signal.groupPlaylistIds
                        existing.groupPlaylistIds = if (updatedGroup != null && signalGroup != null) {
                            updatedGroup.addAll(signalGroup)
                            updatedGroup
                        } else {
                            null
                        }
                    } else {
                        // A pull stored for a different user is replaced outright, not merged.
                        fragment.pendingCloudPull = signal
                    }
                }
                // The busy check above can pass only because pendingCloudPull is set; in that case
                // the visible groups are refreshed at once.
                if (!fragment.isGroupsLoading && !fragment.isEpgLoading && !fragment.cloudPullPending) {
                    fragment.refreshVisibleGroups()
                }
                return
            }
        }

        if (action == "com.albevo.wave_iptv.ACTION_EPG_UPDATED") {
            try {
                val playlistId = intent?.getLongExtra("extra_epg_playlist_id", -1L) ?: -1L
                // Only updates for the playlist whose EPG is shown for the current group, or for
                // an excluded playlist, trigger a reload.
                if (playlistId == fragment.resolveEpgPlaylistId(fragment.currentPlaylistId, -1L) ||
                    fragment.isPlaylistExcluded(playlistId)
                ) {
                    fragment.isEpgUpdating = false
                    fragment.pendingPlaylistId = playlistId
                    fragment.cancelPendingEpg()
                    fragment.resetSelection()
                    // These values are read now so the coroutine reloads against the state at
                    // receive time, not whatever it is when the coroutine runs.
                    val groupId = fragment.currentPlaylistId
                    val source = fragment.selectedSourceMode
                    val isEpgView = fragment.viewMode == ViewMode.EPG
                    // If the timeline position cannot be read, the wall clock is used as the start
                    // time.
                    val startTime = try {
                        fragment.timeline.position
                    } catch (e: Exception) {
                        System.currentTimeMillis()
                    }
                    val focusedChannelId = fragment.focusedChannelId
                    val sessionPlaylistId = fragment.sessionManager.activePlaylistId
                    val isGroupedMode = fragment.isGroupedMode
                    val allPlaylists = fragment.allPlaylists
                    val epgVersion = EpgVersion.counter.get()
                    var gridHasFocus = false
                    try {
                        // Focus is taken as absent if the grid cannot be queried.
                        gridHasFocus = fragment.gridRecycler.hasFocus()
                    } catch (e: Exception) {
                    }
                    val isPreviewActive = fragment.isPreviewActive
                    var selectedPlaylistId: Long? = null
                    try {
                        selectedPlaylistId = fragment.playlistSelection?.sourcePlaylistId
                    } catch (e: Exception) {
                    }
                    // Any earlier reload is cancelled so only the latest snapshot is applied.
                    fragment.epgReloadJob?.cancel()
                    fragment.epgReloadJob = fragment.viewLifecycleOwner.lifecycleScope.launch {
                        fragment.reloadEpgAfterUpdate(
                            groupId,
                            source,
                            sessionPlaylistId,
                            isGroupedMode,
                            allPlaylists,
                            playlistId,
                            epgVersion,
                            isPreviewActive,
                            selectedPlaylistId,
                            isEpgView,
                            startTime,
                            gridHasFocus,
                            focusedChannelId,
                        )
                    }
                }
            } catch (e: Exception) {
                // A failed reload after an EPG update is ignored
            }
        }

        // Only these five actions do anything here; every other action skips the block.
        when (action) {
            "com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED",
            "com.albevo.wave_iptv.ACTION_FAVORITES_ORDER_CHANGED",
            "com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED",
            "com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED",
            "com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED" -> {
                // Cloud pull signals that arrive here are the ones not captured by the busy check
                // above.
                val isCloudPullSignal = action == "com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED" &&
                    intent != null && intent.getBooleanExtra("cloud_pull_applied", false)
                // Group mutations shortly after the fragment's own changes are not reloaded again
                val isGroupChangeSuppressed = !isCloudPullSignal &&
                    (action == "com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED" ||
                        action == "com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED" ||
                        action == "com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED") &&
                    SystemClock.uptimeMillis() < fragment.meaningfulMutationCountStabilizationKey
                // Metadata changes use their own deadline; cloud pull signals are never
                // suppressed.
                val isMetadataChangeSuppressed = !isCloudPullSignal &&
                    action == "com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED" &&
                    SystemClock.uptimeMillis() < fragment.metadataCountStabilizationKey

                if (action == "com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED") {
                    if (isCloudPullSignal) {
                        if (intent == null) return

                        val activeUserId = fragment.sessionManager.activeUserId
                        val defaultPlaylistId = fragment.sessionManager.activePlaylistId
                        // Signals for another user end here before any cache or version change.
                        if (activeUserId == -1L ||
                            intent.getLongExtra("cloud_pull_user_id", activeUserId) != activeUserId
                        ) {
                            return
                        }

                        // Groups are reloaded when the intent carries no id extras at all, or at
                        // least one non-empty id array, and the menu layout is grouped by
                        // playlist. Example: both extras present but empty means no reload.
                        val hasExplicitPlaylistIds = intent.hasExtra("cloud_pull_playlist_ids")
                        val playlistIds = intent.getLongArrayExtra("cloud_pull_playlist_ids")
                        val hasExplicitGroupPlaylistIds = intent.hasExtra("cloud_pull_group_playlist_ids")
                        val groupPlaylistIds = intent.getLongArrayExtra("cloud_pull_group_playlist_ids")
                        if ((!hasExplicitPlaylistIds && !hasExplicitGroupPlaylistIds ||
                                (playlistIds != null && playlistIds.isNotEmpty() ||
                                    groupPlaylistIds != null && groupPlaylistIds.isNotEmpty())) &&
                            context != null &&
                            "grouped_by_playlist" == AppUtils.getGroupMenuLayout(context)
                        ) {
                            // The counter is bumped even when reloadGroups is skipped, whether
                            // because invalidation is suppressed or because editing is in
                            // progress.
                            fragment.groupsInvalidationCount++
                            fragment.afterLibraryMutation = true
                            if (!fragment.isUserInvalidationSuppressed) {
                                if (!fragment.isEditing) {
                                    fragment.reloadGroups(false)
                                }
                            }
                        }

                        // shouldPullPlaylist decides whether the signal concerns the session's
                        // default playlist.
                        val isDefaultCacheInvalidationRequired = defaultPlaylistId != -1L &&
                            CloudSyncUtils.shouldPullPlaylist(intent, activeUserId, defaultPlaylistId)
                        val pinned = fragment.pinnedPlaylistId
                        val activePinnedPlaylistId: Long? = if (pinned == -1L) null else pinned
                        // The pinned context applies only in grouped mode: with all playlists
                        // shown, any signal without explicit playlist ids or with a non-empty list
                        // qualifies; with a pinned playlist, shouldPullPlaylist decides for it.
                        val isPinnedContext = if (fragment.isGroupedMode) {
                            if (fragment.allPlaylists) {
                                !hasExplicitPlaylistIds || playlistIds != null && playlistIds.isNotEmpty()
                            } else if (activePinnedPlaylistId != null) {
                                CloudSyncUtils.shouldPullPlaylist(intent, activeUserId, activePinnedPlaylistId)
                            } else {
                                false
                            }
                        } else {
                            false
                        }

                        // Signals that skip the default playlist refresh at most the pinned scope
                        // and then return, bypassing the generic invalidation and the groups
                        // reload below.
                        if (!isDefaultCacheInvalidationRequired) {
                            if (isPinnedContext) {
                                fragment.invalidateGroupCache("groupVisibilityChanged:cloudFavoritesScope")
                                fragment.notifyGroupsChanged("groupVisibilityChanged:cloudFavoritesScope")
                                fragment.scheduleGroupRefresh()
                                fragment.scheduleEpgRefresh()
                            }
                            return
                        }

                        fragment.invalidatePlaylistCounts(activeUserId, defaultPlaylistId)
                        val generation = intent.getLongExtra(
                            "cloud_pull_generation",
                            CloudSyncUtils.sequence.get(),
                        )
                        val countVersion = CloudSyncUtils.getUserVersion(activeUserId, defaultPlaylistId)
                        val sourceVersion = CloudSyncUtils.getPlaylistVersion(activeUserId, defaultPlaylistId)
                        // Group-list invalidation applies only when the signal targets the default playlist
                        val defaultPlaylistTargeted = !intent.hasExtra("cloud_pull_group_playlist_ids") ||
                            intent.getLongExtra("cloud_pull_user_id", activeUserId) == activeUserId && run {
                                val targetedIds = intent.getLongArrayExtra("cloud_pull_group_playlist_ids")
                                targetedIds != null && defaultPlaylistId > 0L && targetedIds.contains(defaultPlaylistId)
                            }
                        // The count version only moves forward. Example: current 10, countVersion
                        // 7, generation 12 gives 12.
                        fragment.groupCountVersion =
                            max(fragment.groupCountVersion, max(countVersion, generation))
                        context?.applicationContext?.let { appContext ->
                            GroupMenuCache.getInstance(appContext).invalidateAll()
                        }
                        NetworkWarmer.warmUp()
                        // The favorite-group flag is refreshed only once a group list exists; this
                        // path returns before the groups reload further down.
                        if (!defaultPlaylistTargeted) {
                            fragment.invalidateGroupCache("groupVisibilityChanged:cloudCounts")
                            fragment.notifyGroupsChanged("groupVisibilityChanged:cloudCounts")
                            fragment.scheduleGroupRefresh()
                            if (fragment.groupList != null) {
                                fragment.refreshFavoriteGroupFlag(false)
                            }
                            fragment.scheduleEpgRefresh()
                            return
                        }

                        // While user invalidation is suppressed, the version is parked in
                        // deferredGroupSourceVersion and the intent ends without a reload.
                        val version = max(sourceVersion, generation)
                        if (fragment.isUserInvalidationSuppressed) {
                            fragment.deferredGroupSourceVersion = max(fragment.deferredGroupSourceVersion, version)
                            return
                        }
                        fragment.groupSourceVersion = max(fragment.groupSourceVersion, version)
                        // The deferred version is cleared once the applied version has caught up.
                        // Example: deferred 15, applied now 15, so it is cleared; deferred 20
                        // would stay.
                        if (fragment.deferredGroupSourceVersion <= fragment.groupSourceVersion) {
                            fragment.deferredGroupSourceVersion = 0L
                        }
                    }
                    // The cloud path has already warmed the network above.
                    if (!isCloudPullSignal) {
                        NetworkWarmer.warmUp()
                    }
                    // Reached by ordinary visibility changes and by cloud signals that target the
                    // default playlist and are not suppressed.
                    fragment.invalidateGroupCache("groupVisibilityChanged")
                    fragment.notifyGroupsChanged("groupVisibilityChanged")
                    fragment.scheduleGroupRefresh()
                }

                if (!isGroupChangeSuppressed && !isMetadataChangeSuppressed) {
                    if (action == "com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED") {
                        NetworkWarmer.warmUp()
                    }
                    // Every action except the favorites order reloads groups; the current group id
                    // and keepSelection are captured before the reload so the callback sees them
                    // as they were when the intent arrived.
                    if (action != "com.albevo.wave_iptv.ACTION_FAVORITES_ORDER_CHANGED") {
                        val isVisibilityChanged = action == "com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"
                        val groupId = fragment.currentPlaylistId
                        val keepSelection = fragment.keepSelection
                        fragment.reloadGroups(true, {
                            fragment.onGroupsReloaded(isVisibilityChanged, groupId, isCloudPullSignal, keepSelection)
                        })
                    }
                    if (action == "com.albevo.wave_iptv.ACTION_FAVORITES_ORDER_CHANGED") {
                        val userId = fragment.sessionManager.activeUserId
                        val pinned = fragment.pinnedPlaylistId
                        // Favorites order is tied to the pinned playlist when there is one,
                        // otherwise to the session's active playlist.
                        val playlistId = if (pinned != -1L) pinned else fragment.sessionManager.activePlaylistId
                        if (userId != -1L && playlistId != -1L) {
                            fragment.updateFavoritesOrderCacheFromPrefs(userId, playlistId)
                        }
                        fragment.scheduleEpgRefresh()
                    }
                }
            }
        }

        // This block also runs for metadata intents handled above; the suppression window only
        // stops the channel and EPG reload, not the cache invalidation.
        if (action == "com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED") {
            val mutatedPlaylistId = intent?.getLongExtra("extra_playlist_id", -1L) ?: -1L
            val changedGroupId = intent?.getLongExtra("extra_group_id", -1L) ?: -1L

            // The change counts if it targets the session playlist, carries no playlist, targets
            // an excluded playlist, or targets the single pinned playlist in grouped mode.
            val isUserSessionScope =
                mutatedPlaylistId == fragment.sessionManager.activePlaylistId ||
                    mutatedPlaylistId == -1L ||
                    fragment.isPlaylistExcluded(mutatedPlaylistId) ||
                    (
                        fragment.isGroupedMode &&
                            !fragment.allPlaylists &&
                            mutatedPlaylistId == fragment.pinnedPlaylistId
                        )

            val suppressCountNotify =
                action == "com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED" &&
                    SystemClock.uptimeMillis() < fragment.metadataCountStabilizationKey

            if (isUserSessionScope) {
                fragment.invalidateGroupCache("channelMetadataChanged")
                fragment.notifyGroupsChanged("channelMetadataChanged")
                fragment.scheduleGroupRefresh()
            }
            if (isUserSessionScope && fragment.isChannelPanelVisible) {
                fragment.refreshChannelPanel()
            }
            if (isUserSessionScope && !suppressCountNotify) {
                if (fragment.isGroupedMode) {
                    fragment.scheduleEpgRefresh()
                } else if (changedGroupId <= 0L || changedGroupId == fragment.currentPlaylistId) {
                    fragment.reloadChannels()
                    // View mode ordinals other than 0 and 1 only reload channels.
                    when (fragment.viewMode.ordinal) {
                        0 -> fragment.showEpg(fragment.selectedSourceMode)
                        1 -> fragment.loadGroupEpg(fragment.currentPlaylistId, -1L, fragment.selectedSourceMode)
                    }
                }
            }
        }

        if (action == "com.albevo.wave_iptv.ACTION_PRELOAD_EPG") {
            try {
                val intentPlaylistId = intent?.getLongExtra("extra_playlist_id", -1L) ?: -1L
                val intentGroupId = intent?.getLongExtra("extra_group_id", -1L) ?: -1L
                // The channel id may be null when the extra is absent; it is passed through as is.
                val intentChannelId = intent?.getStringExtra("extra_channel_id")
                fragment.preloadEpg(intentPlaylistId, intentGroupId, intentChannelId, "broadcast")
            } catch (e: Exception) {
                // Preloading is best effort
            }
        }
    }
}
