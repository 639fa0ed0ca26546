/*
 * Bundles a delayed UI step with its arguments into one Runnable: a constructor fixes kind and
 * stores the object to act on, plus an Int, a Long and an Any? payload, and run() casts them back
 * according to kind. Most kinds first check that the stored Int or Long still matches a counter,
 * token, user id or item id read from the target at run time. That way a step queued before newer
 * work, a detach or a list change does nothing. Kind 1 runs with no such check.
 */
package app.callbacks

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import account.SessionManager
import app.epg3.EpgAssignmentCandidate
import app.core.IntegrationSettingsRow
import app.expand.PortalWrap
import app.expand.ScrollStepTask
import app.privavia.sync.PrivaViaStatus
import app.playback.PlayerOverlayViews
import app.playback.PlaylistPanelController
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment
import com.albevo.wave_iptv.ui.activities.ServerUrlManagementActivity
import trakt.sync.TraktSyncSettings

/** Posted action whose behaviour is chosen by [kind]; the other fields are its arguments. */
class DeferredAction : Runnable {
    /**
     * Selects the branch of run(). Each branch casts target and payload to a different concrete
     * type, so the kind must match what the constructor stored or run() throws ClassCastException.
     */
    val kind: Int
    /**
     * Not always a time: by kind it holds a request token (1, 3), the expected active user id (0,
     * 6), a stable adapter item id (4), the value handed to PortalWrap (5) or a start value (2).
     */
    val timeMillis: Long
    val target: Any?
    val payload: Any?
    val intArg: Int

    /**
     * Kind 3: requestToken is later compared with the fragment's requestToken, and tileIndex is
     * the tile to focus.
     */
    constructor(
        requestToken: Long,
        epgFragment: EpgFragment,
        trackState: PlayerOverlayViews,
        tileIndex: Int
    ) {
        kind = 3
        timeMillis = requestToken
        target = epgFragment
        payload = trackState
        intArg = tileIndex
    }

    /**
     * Kind 2: requestToken becomes intArg and is matched against requestSequence, so only the
     * latest candidate list is applied.
     */
    constructor(editorFragment: EpgChannelAssignmentEditorFragment, requestToken: Int, newCandidates: ArrayList<Any?>, paddedStartMs: Long, paddedEndMs: String) {
        kind = 2
        target = editorFragment
        intArg = requestToken
        payload = newCandidates
        timeMillis = paddedStartMs
    }

    /**
     * Kind 4: requestToken is the stable item id expected at lastFocusedIndex, and groupId is the
     * adapter instance that must still be attached when run() fires.
     */
    constructor(
        activity: FilmsActivity,
        groupId: RecyclerView.Adapter<*>,
        lastFocusedIndex: Int,
        requestToken: Long
    ) {
        kind = 4
        target = activity
        payload = groupId
        intArg = lastFocusedIndex
        timeMillis = requestToken
    }

    /**
     * Kind 1: the arguments pass straight to showEditorDialog in the order workspaceId,
     * originalUrl, requestToken.
     */
    constructor(activity: ServerUrlManagementActivity, requestToken: Long, originalUrl: String, workspaceId: Int) {
        kind = 1
        target = activity
        timeMillis = requestToken
        payload = originalUrl
        intArg = workspaceId
    }

    /**
     * Kinds 0, 5 and 6 have no typed constructor and are built through this one or the next. The
     * two differ only in whether the Int or the Long comes first.
     */
    constructor(target: Any?, intArg: Int, timeMillis: Long, payload: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.intArg = intArg
        this.timeMillis = timeMillis
        this.payload = payload
    }

    constructor(target: Any?, timeMillis: Long, intArg: Int, payload: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.timeMillis = timeMillis
        this.intArg = intArg
        this.payload = payload
    }

    override fun run() {
        when (kind) {
            0 -> {
                val fragment = target as TvMyWaveFragment
                val data = payload as PlaylistEntity
                // The action runs after a delay, so it only acts if the fragment is still
                // attached, still has a view, and intArg still equals sessionRequestCounter. A newer
                // request makes this one a no-op.
                if (fragment.isAdded && fragment.view != null && intArg == fragment.sessionRequestCounter) {
                    val sm = fragment.sessionManager
                    // The Long here is the user id captured when the step was queued; if the user
                    // switched meanwhile, nothing runs.
                    if (sm.activeUserId == timeMillis) {
                        sm.runPlaylistTask(data.playlistId)
                        // The reload is optional even for a current request; the playlist task
                        // runs whenever both checks pass.
                        if (fragment.shouldReload()) {
                            fragment.viewModel.reloadForPlaylist(timeMillis, data.playlistId, false)
                        }
                    }
                }
            }
            1 -> {
                val activity = target as ServerUrlManagementActivity
                val editUrl = payload as String
                activity.showEditorDialog(intArg, editUrl, timeMillis)
            }
            2 -> {
                val fragment = target as EpgChannelAssignmentEditorFragment
                val newCandidates = payload as ArrayList<EpgAssignmentCandidate>
                if (intArg == fragment.requestSequence) {
                    // The same list object is refilled rather than replaced, then handed to
                    // updateCandidates.
                    fragment.candidates.clear()
                    fragment.candidates.addAll(newCandidates)
                    fragment.updateCandidates(fragment.candidates)
                    if (timeMillis > 180L) {
                        fragment.candidates.size
                    }
                }

            }
            3 -> {
                val fragment = target as EpgFragment
                val trackState = payload as PlayerOverlayViews
                // Focus moves to tile intArg only when the token still matches, multi-tile mode is
                // active, the playlist panel is hidden and no tile already holds focus, so a focus
                // change made during the delay is kept.
                if (timeMillis == fragment.requestToken && fragment.multiTileController.active && !PlaylistPanelController.isPanelVisible(trackState) && !fragment.multiTileController.hasFocusedTile()) {
                    fragment.multiTileController.setOverlayState(false)
                    fragment.multiTileController.focusTile(intArg)
                }
            }
            4 -> {
                val activity = target as FilmsActivity
                val groupId = payload as RecyclerView.Adapter<*>
                val groupsRecyclerView = activity.groupRecyclerView
                // The item id check catches reordering. With intArg 5, the step runs only if the
                // same adapter instance has at least 6 items and item 5 still has id timeMillis.
                if (groupsRecyclerView != null && activity.autoRestore && groupsRecyclerView.adapter === groupId && intArg < groupId.itemCount && groupId.getItemId(intArg) == timeMillis) {
                    val holder: RecyclerView.ViewHolder? = activity.groupRecyclerView.findViewHolderForAdapterPosition(intArg)
                    // requestFocus returns false when the view cannot take focus; the overlay is
                    // dismissed only on success.
                    if (holder != null && holder.itemView.requestFocus()) {
                        activity.dismissFocusOverlay()
                    }

                }

            }
            5 -> {
                val holder = target as RecyclerView
                val view = payload as View
                // Runs only while PortalWrap reports a run for this RecyclerView under the token.
                // It then scrolls to position intArg and passes a ScrollStepTask for the view with
                // the same token.
                if (PortalWrap.isPortalRunning(
                        holder,
                        timeMillis
                    )
                ) {
                    PortalWrap.scrollThenRun(
                        holder,
                        intArg,
                        timeMillis,
                        ScrollStepTask(
                            holder,
                            view,
                            timeMillis,
                            2
                        )
                    )
                }

            }
            6 -> {
                val row = target as IntegrationSettingsRow
                val data = payload as Array<*>
                val fragment = row.fragment as MyWaveSettingsFragment
                // isAdded is checked before requireContext, which throws on a detached fragment.
                // The last two checks drop results from an older request or from another account.
                if (!row.detached && fragment.isAdded && intArg == row.requestCounter && SessionManager.getInstance(fragment.requireContext()).activeUserId == timeMillis) {
                    // data must hold a TraktSyncSettings at index 0 and an PrivaViaStatus at index 1.
                    val trakt = data[0] as TraktSyncSettings
                    val privaVia = data[1] as PrivaViaStatus
                    row.bindAccountSummary(
                        row.traktRow as View,
                        trakt.connected,
                        trakt.username
                    )
                    row.bindAccountSummary(
                        row.privaViaRow as View,
                        privaVia.linked,
                        privaVia.username
                    )
                    // pendingCheck follows the PrivaVia link state before the rows are refreshed.
                    row.pendingCheck = privaVia.linked
                    row.refreshIntegrationRows()
                }

            }
            else -> {
                // The remote key handler's long press (RemoteKeyHandler.scheduleLongPress with EpgCallbacks) is in
                // DeferredActionUnbuiltKinds: nothing in the tree builds that kind of DeferredAction.
            }
        }
    }
}
