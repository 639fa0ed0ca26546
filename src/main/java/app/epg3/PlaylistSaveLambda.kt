/*
 * Finishes a playlist save on an EpgFragment. When the fragment is attached, active and the flag
 * is set, a failed save shows an error toast, and a successful one records the saved id, bumps the
 * reload counter and reloads the playlist. EpgFragment.finishPlaylistSave runs on every path.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlin.collections.unsigned.CommonHelpers

internal fun EpgFragment.savePlaylist(
    fragment: EpgFragment,
    textViewIdResId: Long,
    imageViewContainerId: Boolean,
    saveSucceeded: Boolean
) {
    // A detached fragment still gets finishPlaylistSave, so the save is closed out even when there
    // is no UI to update.
    if (!fragment.isAdded) {
        EpgFragment.finishPlaylistSave(textViewIdResId, fragment)
        return
    }
    if (imageViewContainerId && EpgFragment.isActive()) {
        if (!saveSucceeded) {
            CommonHelpers.toastFragmentString(
                fragment,
                R.string.error_erreur_lors_de_la_sauvegarde_de_la_playlist,
                fragment.requireContext(),
                0
            )
            EpgFragment.finishPlaylistSave(textViewIdResId, fragment)
            return
        }
        fragment.resetPlaylistView()
        fragment.savedPlaylistId = textViewIdResId
        fragment.playlistReloadCount++
        fragment.playlistLoaded = false
        fragment.reloadPlaylist(true)
    }
    EpgFragment.finishPlaylistSave(textViewIdResId, fragment)
}
