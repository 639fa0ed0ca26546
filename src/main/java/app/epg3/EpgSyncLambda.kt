/*
 * Runs one of three EPG jobs for an EpgFragment as a single suspend function object, with an
 * integer mode fixed by whichever secondary constructor built it. The private constructor keeps
 * every argument in loosely typed fields, and invoke casts payload and target back to the types
 * that constructor supplied. Group mode applies a group selection, may mark it dirty and sync it
 * or its favorites, then posts the result on Main. Date mode clears cache on IO, loads the EPG and
 * posts completion or an error, while playlist mode applies a playlist list only if its request is
 * still current.
 */
package app.epg3

import android.widget.Button
import app.epg2.CleanCacheSuspend
import app.sync3.SyncManager
import app.sync3.SyncScope
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.MyApplication
import com.albevo.wave_iptv.entity.PlaylistEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate

// One coroutine body shared by three call sites; mode picks which one runs.
class EpgSyncLambda private constructor(
    val mode: Int,
    val fragment: EpgFragment,
    val requestId: Int,
    val payload: Any?,
    val refreshOnly: Boolean,
    val playlist: PlaylistEntity?,
    val target: Any?
) : suspend (CoroutineScope) -> Unit {

    /**
     * Mode 2: requestId is later matched against fragment.playlistRequestId, and the button is
     * kept as target.
     */
    constructor(
        fragment: EpgFragment,
        requestId: Int,
        playlists: List<PlaylistEntity>,
        refreshOnly: Boolean,
        playlist: PlaylistEntity?,
        button: Button
    ) : this(2, fragment, requestId, playlists, refreshOnly, playlist, button)

    /**
     * Mode 1: the text becomes payload and the date becomes target; requestId is 0 and playlist is
     * null.
     */
    constructor(date: LocalDate, fragment: EpgFragment, refreshOnly: Boolean, text: String) :
        this(1, fragment, 0, text, refreshOnly, null, date)

    /**
     * Mode 0: the selection is kept as target and the list as payload.
     */
    constructor(refreshOnly: Boolean, fragment: EpgFragment, selection: GroupSelection, payload: List<*>) :
        this(0, fragment, 0, payload, refreshOnly, null, selection)

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        // Mode 0 comes from the GroupSelection constructor, 1 from the LocalDate one, 2 from
        // the Button one.
        when (mode) {
            0 -> runCustomGroupSyncAndPost(fragment, target as GroupSelection, payload as List<*>, refreshOnly)
            1 -> runLoadFlow(fragment, target as LocalDate, payload as String, refreshOnly)
            else -> runRefreshUi(fragment, payload as List<PlaylistEntity>, playlist, target as Button, requestId, refreshOnly)
        }
    }

    /**
     * Returns false if refreshOnly is set and canSync fails at either check; for favorites groups
     * it returns canSync after the sync, otherwise true.
     */
    private fun runCustomGroupSync(fragment: EpgFragment, target: GroupSelection, payload: List<*>, refreshOnly: Boolean): Boolean {
        if (refreshOnly && !EpgFragment.canSync()) {
            return false
        }
        val update = target.group
        val groupType = update.type
        EpgFragment.applyGroup(fragment, update, payload)
        if (groupType == GroupType.CUSTOM_GROUP) {
            val database = fragment.database
            database.prepareGroupSync()
            val dao = database.groupSyncDao()
            val playlistId = update.playlistId
            val groupId = update.groupId
            val state = dao.findState(groupId)
            // The new version is max(now, localVersion + 1), so it always exceeds the stored one
            // even if the clock lags: localVersion 2000 with now 1500 gives 2001. Sync is
            // requested only for an enabled state with at least one row updated.
            if (state != null && state.enabled &&
                dao.markDirty(groupId, java.lang.Math.max(System.currentTimeMillis(), state.localVersion + 1L)) > 0
            ) {
                SyncManager.getInstance(MyApplication.appContext()).requestSync(playlistId, groupId, SyncScope.GROUPS, false)
            }
        }
        if (refreshOnly && !EpgFragment.canSync()) {
            return false
        }
        // requireContext throws when the fragment is detached, so isAdded is checked first.
        if (groupType == GroupType.FAVORITES_GROUP && fragment.isAdded) {
            if (!EpgFragment.canSync()) return false
            val foreground = SyncManager.getInstance(fragment.requireContext().applicationContext)
            foreground.syncFavorites(update.playlistId, update.groupId)
            return EpgFragment.canSync()
        }
        return true
    }

    suspend fun runCustomGroupSyncAndPost(fragment: EpgFragment, target: GroupSelection, payload: List<*>, refreshOnly: Boolean) {
        // Any Throwable becomes false, so FavoritesUpdate still runs on Main.
        val resultFlag = try {
            runCustomGroupSync(fragment, target, payload, refreshOnly)
        } catch (e: Throwable) {
            false
        }
        withContext(Dispatchers.Main, FavoritesUpdate(fragment, refreshOnly, resultFlag, target, payload))
    }

    suspend fun runLoadFlow(fragment: EpgFragment, target: LocalDate, text: String, refreshOnly: Boolean) {
        try {
            // Cache for the date is cleared on IO before the EPG for that date is loaded.
            withContext(Dispatchers.IO, CleanCacheSuspend(target))
            fragment.loadEpgForDate(-1L, target)
            // Waits 500 ms before posting completion.
            delay(500L)
            withContext(Dispatchers.Main, LoadCompletion(refreshOnly, text, fragment))
        } catch (e: Exception) {
            // Any Exception in the load path reports error code 18 on Main instead of
            // LoadCompletion.
            withContext(Dispatchers.Main, EpgErrorReport(fragment, 18))
        }
    }

    fun runRefreshUi(fragment: EpgFragment, payload: List<PlaylistEntity>, playlist: PlaylistEntity?, target: Button, label: Int, refreshOnly: Boolean) {
        // Ignore results of an outdated request
        if (fragment.isAdded && label == fragment.playlistRequestId) {
            // Returns without touching state if the fragment's views are gone.
            if (!fragment.hasViews()) return
            fragment.playlists = payload
            if (!refreshOnly) {
                val sessionManager = fragment.sessionManager
                val currentId = sessionManager.activePlaylistId
                // Prefers the entry in the new list matching the active id; the passed playlist is
                // used only if it has that same id, else null is passed.
                var entity: PlaylistEntity? = payload.firstOrNull { element -> element.playlistId == currentId }
                if (entity == null && playlist != null && playlist.playlistId == currentId) {
                    entity = playlist
                }
                fragment.selectPlaylist(currentId, entity)
            } else {
                // A refresh-only run shows the list without changing the selection.
                fragment.showPlaylists(payload)
            }
            // The button's selected state follows whether it currently has focus.
            target.isSelected = target.hasFocus()
            fragment.updateButtons()
        }
    }
}
