package app.epg3

import android.widget.Toast
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlin.collections.unsigned.CommonHelpers
import kotlin.jvm.internal.Ref
import nortador.Span

fun EpgFragment.runSessionChange(
    bsoInflight: Ref.ObjectRef<ReloadKey?>,
    deferredInflight: Ref.ObjectRef<GroupLists?>,
    interceptSpan: Span
) {
    // Pending state is read and cleared first, so each request or paused reload is consumed once
    // by this call.
    isCollectingGroups = false
    val localBsoInflight = bsoInflight.element
    var localDeferredInflight = deferredInflight.element
    val localCurrent = pendingGroupRequest
    pendingGroupRequest = null
    val hadPendingKeyWhilePaused = pendingGroupReload
    pendingGroupReload = false

    // If the view is gone, the taken request and reload flag are dropped. The span is still ended
    // below.
    if (isAdded && !isDetached && view != null) {

        // The active session may have changed mid-collection.
        val currentActiveUserId = sessionManager.activeUserId
        val currentActivePlaylistId = sessionManager.activePlaylistId
        val currentKey = ReloadKey(currentActiveUserId, currentActivePlaylistId)

        /**
         *  firstEmission — only use it if its ReloadKey still matches the
         * current active session. If the session changed between when the DB emitted
         * and now (e.g. a rapid A→B→A swap), this snapshot belongs to a stale session
         * so we null it out.
         * */
        val firstEmission = localDeferredInflight?.takeIf {
            localBsoInflight == currentKey
        }

        // applyCurrent — only use the pending request if it targets the
        // currently active playlist.
        val applyCurrent = localCurrent?.takeIf { it.playlistId == currentActivePlaylistId }

        when {
            // A cached first emission is reused only when no forced refresh is requested.
            // runCatching keeps one failing callback from skipping the rest.
            applyCurrent != null && !applyCurrent.forceRefresh && firstEmission != null -> {
                applyCurrent.listeners.forEach { callback ->
                    runCatching { callback(firstEmission.allGroups, firstEmission.visibleGroups) }
                }
                if (hadPendingKeyWhilePaused) {
                    applyGroups(currentKey, firstEmission.visibleGroups)
                }
            }
            // Forced refresh or no usable emission: load fresh for the active playlist.
            applyCurrent != null -> {
                loadGroups(
                    currentActivePlaylistId,
                    forceReload = applyCurrent.forceRefresh,
                    callback = ListenersInvoker(
                        applyCurrent,
                        hadPendingKeyWhilePaused,
                        this,
                        currentKey
                    )
                )
            }

            // There is no request for the current playlist, only a reload deferred while paused.
            hadPendingKeyWhilePaused -> {
                val fallback = firstEmission
                if (fallback != null) {
                    applyGroups(currentKey, fallback.visibleGroups)
                } else {
                    // -> Reload current.
                    val scope = sessionManager.activePlaylistId
                    val currentUser = sessionManager.activeUserId
                    // -1 means no playlist or user is active.
                    if (scope != -1L && currentUser != -1L) {
                        // Selection falls back to the default group before groups are reapplied.
                        selectedGroupId = defaultGroupId
                        selectedGroupPosition = -1
                        // Wait until the running collection finishes
                        if (isCollectingGroups && channelGroupAdapter == null) {
                            pendingGroupReload = true
                        } else {
                            val syncedKey = ReloadKey(currentUser, scope)
                            // Reuse the adapter's groups if nothing is loading and the key and filter are unchanged.
                            if (channelGroupAdapter != null && groupsLoadJob?.isActive != true &&
                                lastLoadedKey == syncedKey && lastLoadedFilter == EpgFragment.currentFilterState()
                            ) {
                                applyGroups(syncedKey, channelGroupAdapter!!.groups.toList())
                                // Ended here because this return skips the end at the bottom.
                                interceptSpan.end()
                                return
                            }
                            reloadGroups(scope) { _, visibleGroups ->
                                applyGroups(syncedKey, visibleGroups)
                            }
                        }
                    } else {
                        CommonHelpers.toastFragmentString(this, R.string.toast_erreur_playlist_non_selectionnee, requireContext(), Toast.LENGTH_SHORT)
                    }
                }
            }
        }
    }
    interceptSpan.end()
}
