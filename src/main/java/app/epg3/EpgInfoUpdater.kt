/*
 * Fills the guide's info panel: channel title, program title and description become one text, and
 * a preview logo is chosen and, when a cache key exists, stored on the IO dispatcher before
 * updateEpgUI runs. The listeKey token is checked on entry and again after that suspension, so a
 * stale snapshot halts the update.
 */
package app.epg3

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun EpgFragment.updateEpgInfo(
    listeKey: CacheWriteToken,
    chaineTitre: String,
    programTitre: String?,
    programDescription: String?,
    programDescriptionView: TextView?,
    channelRef: Ref.ObjectRef<ChaineTVEntity?>,
    oldLogoWatchUrl: String?,
    epgFragment: EpgFragment,
    programEntry: ProgramGuideSchedule,
    playLoading: ProgressBar?,
    playPauseButton: View?,
    channelLogo: TextView?
) {
    // A stale token returns before any view is touched.
    if (!EpgCache.isSnapshotValid(listeKey)) return

    val infos = arrayListOf<String>()
    if (chaineTitre.isNotBlank()) infos.add(chaineTitre)
    programTitre?.takeIf { it.isNotEmpty() }?.let {
        infos.add(it)
    }
    val channelInfo = infos.joinToString(" • ")
    val programDescription = programDescription?.takeIf { it.isNotEmpty() }

    // Example: titles "Ch1" and "News" with description "Live" give "Ch1 • News\nLive"; blank
    // titles leave only the description, and all-empty input yields "".
    val combinedText = when {
        channelInfo.isNotEmpty() && programDescription != null -> "$channelInfo\n$programDescription"
        channelInfo.isNotEmpty() -> channelInfo
        programDescription != null -> programDescription
        else -> ""
    }
    programDescriptionView?.text = combinedText

    // GONE rather than INVISIBLE, so an empty panel takes no layout space.
    programDescriptionView?.visibility =
        if (combinedText.isNotBlank()) View.VISIBLE else View.GONE

    val chan = channelRef.element
    val logoUrl = chan?.let { EpgFragment.channelKeyOf(it.sourceId, it.id) } ?: oldLogoWatchUrl

    // With a channel, resolveLogo alone decides; otherwise a fresh cache entry under the key wins
    // over the schedule entry's logo.
    val previewLogo = when {
        chan != null -> epgFragment.resolveLogo(chan, null)
        logoUrl != null -> EpgCache.getFreshEntry(logoUrl) ?: programEntry.channelLogoUrl
        else -> programEntry.channelLogoUrl
    }

    if (!previewLogo.isNullOrBlank()) {
        epgFragment.showPreviewLogo(previewLogo)

        if (logoUrl != null) {
            // Persist the resolved logo off the main thread before refreshing the UI
            withContext(Dispatchers.IO) {
                EpgCache.storeLogo(listeKey, logoUrl, previewLogo)
            }
            // The token can become invalid while the IO block runs; returning here skips
            // updateEpgUI.
            if (!EpgCache.isSnapshotValid(listeKey)) return
        }
    } else {
        epgFragment.showPreviewLogo(null)
    }

    epgFragment.run {
        updateEpgUI(programEntry, playLoading, playPauseButton, channelLogo)
    }
}
