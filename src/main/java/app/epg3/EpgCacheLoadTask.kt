/*
 * Handles the end of a group cache load for EpgFragment. An error toast shows only while the
 * click, playlist and active user all still match, and an abort only records a trace event.
 */
package app.epg3

import android.widget.Toast
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlin.collections.unsigned.CommonHelpers

fun EpgFragment.verifyCacheLoad(
    expectedClickId: Long,
    expectedPlaylistId: Long,
    forUserId: Long
) {
    // A newer group click or a playlist switch makes this load stale, so nothing is shown.
    if (expectedClickId == lastGroupClickId && currentPlaylistId == expectedPlaylistId) {
        if (sessionManager.activeUserId == forUserId) {
            CommonHelpers.toastFragmentString(this, R.string.toast_erreur_chargement_chaines_groupe, requireContext(), Toast.LENGTH_SHORT)
        }
    }
}

fun EpgFragment.abortCacheLoad(expectedClickId: Long, expectedPlaylistId: Long, forUserId: Long) {

    traceEvent("favorites:abortedCacheLoad", cacheLoadDetails(expectedClickId, expectedPlaylistId, forUserId))
}
