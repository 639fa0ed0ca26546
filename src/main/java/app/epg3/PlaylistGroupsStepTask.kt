/*
 * Runs one step of a playlist-groups flow for playlistId, chosen by stateIndex. Each step reads
 * the fragment's database or session state. Steps 0 and 7 act only for their side effects and
 * return Unit. Steps 1, 2, 4 and 6 return loaded data. Any other index returns null.
 */
package app.epg3

import android.widget.Toast
import app.groups.ParentalFilter
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlin.collections.unsigned.CommonHelpers

class PlaylistGroupsStepTask(private val stateIndex: Int,
    private val fragment: EpgFragment,
    private val playlistId: Long,
) {

    // The state dispatch method.
    suspend fun run(): Any? {
        when (stateIndex) {
            0 ->
                {
                    return ensureSession()
                }
            1 ->
                {
                    val db = fragment.database
                    return db.groupDao().getAllGroups(playlistId)
                }
            2 ->
                {
                    val db = fragment.database
                    // bitrateSample is passed as the user argument of ParentalFilter.create,
                    // followed by two false flags.
                    val currentUser = fragment.bitrateSample
                    return ParentalFilter.create(db, playlistId, currentUser, false, false)
                }
            4 ->
                {
                    return epgUrl()
                }
            6 ->
                {
                    val db = fragment.database
                    // Unlike step 4, this lookup is not wrapped in try, so a DAO exception
                    // propagates out of run.
                    return db.playlistDao().findByKey(playlistId)
                }
            7 ->
                {
                    return refreshEpg()
                }
            else -> return null // kinds nothing builds
        }
    }

    private fun ensureSession() {
        // This step only shows a short toast when the ids match; it returns Unit either way and
        // does not throw.
        if (playlistId == fragment.invalidSessionId) {
            CommonHelpers.toastFragmentString(fragment, R.string.toast_erreur_de_session_utilisateur, fragment.requireContext(), Toast.LENGTH_SHORT)
        }
    }

    private fun epgUrl(): String? {
        // Any exception from the lookup yields null, just as a missing playlist or missing EPG URL
        // does, so callers cannot tell these cases apart.
        return try {
            fragment.database.playlistDao().findByKey(playlistId)?.epgUrl
        } catch (e: Exception) {
            null
        }
    }

    private fun refreshEpg() {
        // Only the session's active playlist is refreshed.
        if (fragment.sessionManager.activePlaylistId == playlistId) {
            fragment.refreshEpg()
        }
    }

}
