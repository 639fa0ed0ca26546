package app.content

import app.core.PlaylistUtils
import app.sports.WatchSyncHelper
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R

/**
 * Mode 0 asks [WatchSyncHelper] for the live groups of an entry.
 * Any other mode shows the group loading error toast, but only while the
 * fragment and its session still point at the same owner, channel, user and playlist.
 */
private class EpgGroupLoadTask(
    private val mode: Int,
    private val ownerId: Long,
    private val channelId: Long,
    private val sessionToken: Long,
    private val playlistId: Long,
    private val target: Any,
) {
    suspend fun run(): Any {
        return when (mode) {
            // The target must match the mode: WatchSyncHelper for mode 0, EpgFragment otherwise,
            // or the cast throws.
            0 -> (target as WatchSyncHelper).listGroupsForEntry(
                ownerId,
                channelId,
                sessionToken,
                playlistId,
                "LIVE",
            )

            else -> {
                val f = target as EpgFragment
                // Each check returns Unit without a toast, so a result that arrives after the
                // owner, channel, user or playlist has changed stays silent.
                if (ownerId != f.currentOwnerId) return Unit
                if (channelId != f.currentChannelId) return Unit
                if (f.sessionManager.activeUserId != sessionToken) return Unit
                if (f.sessionManager.activePlaylistId != playlistId) return Unit
                PlaylistUtils.showToast(f, R.string.toast_erreur_chargement_chaines_groupe, f.requireContext(), 0)
                Unit
            }
        }
    }
}
